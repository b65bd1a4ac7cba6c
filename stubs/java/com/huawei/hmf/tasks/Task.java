// Stand-in for Huawei HMF's com.huawei.hmf.tasks.Task (the library is not served by the registry):
// a task that is already complete when it is made; a success listener is called with its result.
package com.huawei.hmf.tasks;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        listener.onSuccess(result);
        return this;
    }

    /** The task has succeeded, so the failure listener is never called. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}

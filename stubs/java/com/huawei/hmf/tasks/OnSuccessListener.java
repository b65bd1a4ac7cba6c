// Stand-in for Huawei HMF's com.huawei.hmf.tasks.OnSuccessListener (the library is not served by the
// registry): the callback that a Task hands its result to.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}

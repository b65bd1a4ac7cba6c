// Stand-in for Huawei HMF's com.huawei.hmf.tasks.OnFailureListener (the library is not served by the
// registry): the callback that a failed Task hands its exception to.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

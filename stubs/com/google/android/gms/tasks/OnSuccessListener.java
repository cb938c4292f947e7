// Stand-in for Google Play services tasks (device location): told the result of a task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}

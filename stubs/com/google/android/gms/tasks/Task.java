// Stand-in for Google Play services tasks (device location): a task already done, answering on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult resultado;

    public Task(TResult resultado) {
        this.resultado = resultado;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
        // The activity is ignored, so the listener is not removed when the activity stops.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(resultado);
            }
        });
        return this;
    }
}

// Stand-in for Play services' Task: holds its result or failure at once; listeners run later, posted to the main Looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception error;

    public Task(T result, Exception error) { this.result = result; this.error = error; }

    public boolean isSuccessful() { return error == null; }

    private Task<T> post(Activity a, Runnable r) {
        // Activity-bound listeners are dropped here only once the Activity is destroyed; Play
        // services removes them at onStop.
        new Handler(Looper.getMainLooper()).post(() -> { if (a == null || !a.isDestroyed()) r.run(); });
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> l) { return addOnSuccessListener(null, l); }

    public Task<T> addOnSuccessListener(Activity a, OnSuccessListener<? super T> l) {
        return error == null ? post(a, () -> l.onSuccess(result)) : this;
    }

    public Task<T> addOnFailureListener(OnFailureListener l) {
        return error != null ? post(null, () -> l.onFailure(error)) : this;
    }

    public Task<T> addOnCompleteListener(Activity a, OnCompleteListener<T> l) { return post(a, () -> l.onComplete(this)); }
}

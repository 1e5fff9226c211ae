// Stand-in for Play services' OnCompleteListener: called with the Task once it is done, success or not.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> { void onComplete(Task<T> task); }

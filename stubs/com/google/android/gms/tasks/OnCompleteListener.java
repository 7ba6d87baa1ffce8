/* Stand-in for Google Play services' OnCompleteListener (stubs/): the real Play services library can't be had here. */
package com.google.android.gms.tasks;

/** Called when a Task has completed, whether it succeeded or failed. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}

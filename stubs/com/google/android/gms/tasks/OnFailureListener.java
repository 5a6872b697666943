/* Stand-in for Google Play services' Tasks (a service, not served). */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

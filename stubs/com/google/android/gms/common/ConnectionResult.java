// Stand-in for Google Play services' ConnectionResult, which is not served here: sign-in is never
// available, so every result this stand-in makes is a failure that has no resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    /** The error code the stand-in reports: Play services are missing. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** There is never a resolution (no account picker, no consent screen) to start. */
    public boolean hasResolution() {
        return false;
    }

    /** With no resolution there is nothing to start, so this does nothing. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}

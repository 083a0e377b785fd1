// Stand-in for Google Play services' GooglePlayServicesUtil, which is not served here: the error
// dialog is a plain AlertDialog saying that Google sign-in is unavailable.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** A real dialog, not yet shown; the request code is unused because the dialog starts nothing. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // The error code is ignored, so every code gives this same dialog, whereas the real method
        // words its dialog by the code.
        return new AlertDialog.Builder(activity)
                .setTitle("Google sign-in")
                .setMessage("Google sign-in is not available on this device.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

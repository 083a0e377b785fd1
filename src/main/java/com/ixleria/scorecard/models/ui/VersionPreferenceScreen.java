/*
 * A preference that shows the app's own version name as its summary, read from the package manager
 * when the preference is inflated.
 */
package com.ixleria.scorecard.models.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;

public class VersionPreferenceScreen extends Preference {

    public VersionPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        final PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return;
        }

        // If the package lookup fails, the summary is set to null; with no package manager the
        // summary is left untouched.
        String versionName = null;
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }

        setSummary(versionName);
    }

}

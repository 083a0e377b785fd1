/*
 * Holds an Activity weakly, so getActivity returns null once the activity has been collected.
 */
package com.ixleria.scorecard.activities;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityRef extends WeakReference<Activity> {
    public ActivityRef(Activity activity) {
        super(activity);
    }

    public Activity getActivity() {
        return get();
    }
}

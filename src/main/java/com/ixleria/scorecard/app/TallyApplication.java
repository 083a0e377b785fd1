package com.ixleria.scorecard.app;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.helpers.PrefsStore;

/**
 * The application: its instance is the context of the helpers, DAOs and constants, and it holds
 * the one Gson and the premium flag (in memory only, false until the billing check sets it).
 */
public class TallyApplication extends Application {
    public static Gson gson = new Gson();

    private static TallyApplication instance;
    private static boolean premium;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PrefsStore.init(this);
        PrefsStore.putLong(PreferenceKeys.LAUNCH_COUNT, PrefsStore.getLong(PreferenceKeys.LAUNCH_COUNT, 0) + 1);
    }

    public static TallyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static boolean isPremium() {
        return premium;
    }

    public static void setPremium(boolean isPremium) {
        premium = isPremium;
    }
}

/*
 * Starts the app process: onCreate stores the instance for the static accessors, initialises
 * PrefsStore and bumps the launch count. The static Gson and the premium flag live for the whole
 * process.
 */
package com.ixleria.scorecard.app;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.helpers.PrefsStore;

import java.io.IOException;

/**
 * The application: its instance is the context of the helpers, DAOs and constants, and it holds
 * the one Gson and the premium flag (in memory only, false until the billing check sets it).
 */
public class TallyApplication extends Application {
    /**
     * A BluetoothDevice (in saved devices and remote games) is written as its address and read
     * back from the adapter, as its own fields cannot be rebuilt.
     */
    public static Gson gson = new GsonBuilder().registerTypeAdapter(BluetoothDevice.class, new TypeAdapter<BluetoothDevice>() {
        // Behind the nullSafe wrapper, a null device never reaches write or read; it is written
        // and read as JSON null.
        @Override
        public void write(JsonWriter out, BluetoothDevice device) throws IOException {
            out.value(device.getAddress());
        }

        @Override
        public BluetoothDevice read(JsonReader in) throws IOException {
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(in.nextString());
        }
    }.nullSafe()).create();

    private static TallyApplication instance;
    private static boolean premium;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before PrefsStore.init, so every static accessor used from here on returns this
        // instance.
        instance = this;
        PrefsStore.init(this);
        // Counts process starts from 0: the first launch stores 1, the next stores 2.
        PrefsStore.putLong(PreferenceKeys.LAUNCH_COUNT, PrefsStore.getLong(PreferenceKeys.LAUNCH_COUNT, 0) + 1);
    }

    public static TallyApplication getInstance() {
        return instance;
    }

    /**
     * Valid only after onCreate has run; before that, instance is null.
     */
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

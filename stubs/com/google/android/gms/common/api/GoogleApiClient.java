// Stand-in for Google Play services' GoogleApiClient, which is not served here: sign-in is not
// available unless a test gave the device an account (Plus.setAccountForTest). connect() reports,
// on the main looper after the caller returns, onConnected to every registered callback when there
// is such an account, and otherwise onConnectionFailed to every registered listener with a
// ConnectionResult that has no resolution.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    /**
     * This stub never calls onConnectionSuspended; the real client calls it when its link to Play
     * services is lost.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** The API is not served, so nothing is kept of it. */
        public Builder addApi(Api api) {
            return this;
        }

        /** No scope can be granted, so nothing is kept of it. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks, failedListeners);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connecting;
    private boolean connected;

    private final Runnable reportConnected = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            connected = true;
            for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
                callback.onConnected(null);
            }
        }
    };

    private final Runnable reportFailure = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
            for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                listener.onConnectionFailed(result);
            }
        }
    };

    private GoogleApiClient(List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
        this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(failedListeners);
    }

    /** Starts an attempt that signs in with the device's account, or fails without one; a call while one is pending or connected does nothing. */
    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        mainHandler.post(Plus.hasAccount() ? reportConnected : reportFailure);
    }

    /** Ends the connection, or drops a pending attempt, so its outcome is not reported. */
    public void disconnect() {
        mainHandler.removeCallbacks(reportConnected);
        mainHandler.removeCallbacks(reportFailure);
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }
}

// Stand-in for Google Play services' GoogleApiClient, which is not served here: sign-in is never
// available. connect() leaves the client unconnected and, on the main looper after the caller
// returns, reports onConnectionFailed to every registered listener with a ConnectionResult that
// has no resolution. onConnected is never called.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
        }

        /** A connection never succeeds, so these callbacks are never called and nothing is kept. */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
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
            return new GoogleApiClient(failedListeners);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connecting;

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

    private GoogleApiClient(List<OnConnectionFailedListener> failedListeners) {
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(failedListeners);
    }

    /** Starts an attempt that will fail; a call while one is pending does nothing. */
    public void connect() {
        if (connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(reportFailure);
    }

    /** Drops a pending attempt, so its failure is not reported. */
    public void disconnect() {
        mainHandler.removeCallbacks(reportFailure);
        connecting = false;
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return connecting;
    }
}

// Stand-in for Google Play services' PendingResult, which is not served here: it holds a result
// that is already known and hands it to the callback on the main looper, after the caller returns.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult {

    private final Result result;

    /**
     * The result is fixed here; the real class waits for the API call to finish.
     */
    public PendingResult(Result result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}

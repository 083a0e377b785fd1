// Stand-in for Google Play services' ResultCallback, which is not served here. The callers use it
// raw, with onResult(Result).
package com.google.android.gms.common.api;

public interface ResultCallback {

    void onResult(Result result);
}

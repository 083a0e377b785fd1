// Stand-in for Google Mobile Ads' AdListener, which is not served here. The stand-in AdView calls
// only onAdLoaded; the callers override both methods and call these empty defaults.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

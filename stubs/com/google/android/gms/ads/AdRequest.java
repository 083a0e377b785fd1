// Stand-in for Google Mobile Ads' AdRequest, which is not served here. A request carries nothing,
// because the stand-in AdView loads nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    private AdRequest() {
    }

    public static final class Builder {

        /** Test devices only matter to a real ad server, so nothing is kept. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

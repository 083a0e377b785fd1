// Stand-in for Google Mobile Ads' AdSize, which is not served here. Only the smart banner size is
// used; the stand-in banner has one fixed height whatever the size.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

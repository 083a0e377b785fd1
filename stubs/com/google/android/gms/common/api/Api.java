// Stand-in for Google Play services' Api (the descriptor passed to GoogleApiClient.Builder.addApi),
// which is not served here. It carries only a name.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

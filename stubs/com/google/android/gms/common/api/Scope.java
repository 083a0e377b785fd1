// Stand-in for Google Play services' Scope (an OAuth scope passed to GoogleApiClient.Builder.addScope),
// which is not served here. It carries only the scope's URI.
package com.google.android.gms.common.api;

public final class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}

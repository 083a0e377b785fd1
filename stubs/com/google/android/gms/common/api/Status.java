// Stand-in for Google Play services' Status (the Result of an API call), which is not served here.
// The callers receive it and read nothing from it.
package com.google.android.gms.common.api;

public final class Status implements Result {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}

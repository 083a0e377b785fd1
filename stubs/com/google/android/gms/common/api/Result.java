// Stand-in for Google Play services' Result (what a PendingResult delivers), which is not served
// here. The callers only cast it to Status.
package com.google.android.gms.common.api;

public interface Result {
}

// Stand-in for Crashlytics Answers' PurchaseEvent, which is not served here: it records nothing;
// each setter only returns the event so that calls can be chained.
package com.crashlytics.android.answers;

public class PurchaseEvent {

    public PurchaseEvent putItemId(String itemId) {
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        return this;
    }

    public PurchaseEvent putCustomAttribute(String key, String value) {
        return this;
    }
}

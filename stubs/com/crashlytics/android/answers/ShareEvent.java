// Stand-in for Crashlytics Answers' ShareEvent, which is not served here: it records nothing;
// each setter only returns the event so that calls can be chained.
package com.crashlytics.android.answers;

public class ShareEvent {

    public ShareEvent putCustomAttribute(String key, String value) {
        return this;
    }

    public ShareEvent putContentType(String contentType) {
        return this;
    }
}

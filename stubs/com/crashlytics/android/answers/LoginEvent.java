// Stand-in for Crashlytics Answers' LoginEvent, which is not served here: it records nothing;
// each setter only returns the event so that calls can be chained.
package com.crashlytics.android.answers;

public class LoginEvent {

    public LoginEvent putMethod(String method) {
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        return this;
    }
}

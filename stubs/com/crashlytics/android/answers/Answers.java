// Stand-in for Crashlytics Answers (the analytics client), which is not served here: logging an
// event records nothing and sends nothing.
package com.crashlytics.android.answers;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logPurchase(PurchaseEvent event) {
    }

    public void logLogin(LoginEvent event) {
    }

    public void logShare(ShareEvent event) {
    }
}

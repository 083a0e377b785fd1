// Stand-in for the Google Play billing client, which is not served here. Nothing is ever bought
// through it: setup succeeds, the inventory owns nothing and the purchase flow ends as cancelled
// by the user. Only a test may give it a purchase, with grantPurchaseForTest (undone with
// revokePurchaseForTest); nothing in the app calls those. The licence key is neither kept nor
// checked.
package com.ixleria.scorecard.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingHelper {

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;

    /** Skus a test has granted; empty unless a test fills it. */
    private static final Set<String> grantedSkus = new LinkedHashSet<String>();

    /** For tests only: from now on the user owns the sku. */
    public static void grantPurchaseForTest(String sku) {
        synchronized (grantedSkus) {
            grantedSkus.add(sku);
        }
    }

    /** For tests only: undoes grantPurchaseForTest, so the user no longer owns the sku. */
    public static void revokePurchaseForTest(String sku) {
        synchronized (grantedSkus) {
            grantedSkus.remove(sku);
        }
    }

    private static boolean isGranted(String sku) {
        synchronized (grantedSkus) {
            return grantedSkus.contains(sku);
        }
    }

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** Setup always succeeds, at once, before this returns. */
    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(RESPONSE_OK, "Setup successful."));
    }

    /** The inventory holds exactly the purchases that tests granted. */
    public BillingInventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws BillingException {
        synchronized (grantedSkus) {
            return new BillingInventory(new ArrayList<String>(grantedSkus));
        }
    }

    /**
     * No purchase screen is shown and nothing is granted. Before this returns, the listener gets a
     * "user cancelled" failure with no purchase, unless a test granted the sku: then it gets a
     * success with that purchase, as if the user had paid.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String developerPayload) {
        if (isGranted(sku)) {
            listener.onPurchaseFinished(new BillingResult(RESPONSE_OK, "Success"), new BillingPurchase(sku));
        } else {
            listener.onPurchaseFinished(new BillingResult(RESPONSE_USER_CANCELED, "User cancelled."), null);
        }
    }

    /** No purchase screen is ever started, so no activity result is ever this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}

// Stand-in for the Google Play billing client's purchase record, which is not served here. The
// stand-in only makes one for a sku that a test granted with BillingHelper.grantPurchaseForTest.
package com.ixleria.scorecard.billing;

public class BillingPurchase {

    private final String sku;

    BillingPurchase(String sku) {
        this.sku = sku;
    }

    /** There is no store to tell, so completing a purchase does nothing. */
    public void complete() {
    }

    @Override
    public String toString() {
        return "BillingPurchase: " + sku;
    }
}

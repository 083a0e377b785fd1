// Stand-in for the Google Play billing client's inventory (the purchases the user owns), which is
// not served here. It holds only the purchases that a test granted when it was queried.
package com.ixleria.scorecard.billing;

import java.util.HashMap;
import java.util.Map;

public class BillingInventory {

    private final Map<String, BillingPurchase> purchases = new HashMap<String, BillingPurchase>();

    BillingInventory(Iterable<String> ownedSkus) {
        for (String sku : ownedSkus) {
            purchases.put(sku, new BillingPurchase(sku));
        }
    }

    /** The purchase of the sku, or null when it is not owned. */
    public BillingPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

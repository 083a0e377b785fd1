// Stand-in for the Google Play billing client's exception, which is not served here. The stand-in
// BillingHelper never throws it; the callers catch it around the inventory query.
package com.ixleria.scorecard.billing;

public class BillingException extends Exception {

    public BillingException(String message) {
        super(message);
    }
}

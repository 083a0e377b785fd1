package com.ixleria.scorecard.server.payloads;

/**
 * Has no fields, so every instance carries no data at all.
 */
public class PlaceholderPayload {

    public PlaceholderPayload() {
    }

}

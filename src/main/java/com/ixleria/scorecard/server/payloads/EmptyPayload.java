package com.ixleria.scorecard.server.payloads;

/**
 * An empty payload.
 */
public class EmptyPayload {
}

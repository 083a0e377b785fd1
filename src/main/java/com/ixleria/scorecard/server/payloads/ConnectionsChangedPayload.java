package com.ixleria.scorecard.server.payloads;

/**
 * Posted when a server connection is added or removed, or gets its player. It carries no data.
 */
public class ConnectionsChangedPayload {
}

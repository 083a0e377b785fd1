/*
 * Value object carrying one flag that is set only through the constructor; there is no setter, so
 * a payload's meaning is fixed once it is created.
 */
package com.ixleria.scorecard.server.payloads;

/**
 * Posted when a room is closed. closedByHost is true when the host's close reached this client;
 * the no-arg constructor, for a close made here, leaves it false.
 */
public class RoomClosedPayload {

    private boolean closedByHost;

    public RoomClosedPayload() {
    }

    public RoomClosedPayload(boolean closedByHost) {
        this.closedByHost = closedByHost;
    }

    public boolean isClosedByHost() {
        return closedByHost;
    }

}

/*
 * Data-free event; RequestListener answers it by sending GAME_CLOSED to its client.
 */
package com.ixleria.scorecard.server.implementations.servers.bluetooth.event;

public class GameClosedEvent {

    public GameClosedEvent() {
    }
}

/*
 * Marker type: receivers react to its class alone.
 */
package com.ixleria.scorecard.server.payloads;

/**
 * Posted once the Bluetooth client has connected to a room and sent its join. It carries no data.
 */
public class RoomConnectedPayload {

    public RoomConnectedPayload() {
    }

}

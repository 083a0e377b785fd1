/*
 * Event carrying the Bluetooth address of a remote device whose connection has ended.
 */
package com.ixleria.scorecard.server.implementations.servers.bluetooth.event;

public class DisconnectEvent {

    private String address;

    public DisconnectEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

/*
 * Event carrying a remote device address string that is fixed when the event is built.
 */
package com.ixleria.scorecard.server.implementations.servers.bluetooth.event;

public class RemoteAddressEvent {

    private String address;



    public RemoteAddressEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

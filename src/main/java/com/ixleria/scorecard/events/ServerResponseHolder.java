/*
 * Wraps one ServerResponse that is fixed at construction and read back through getResponse; there
 * is no setter.
 */
package com.ixleria.scorecard.events;

import com.ixleria.scorecard.server.models.transaction.ServerResponse;

public class ServerResponseHolder {
    public ServerResponseHolder(ServerResponse response) {
        this.response = response;
    }

    private ServerResponse response;

    public ServerResponse getResponse() {
        return response;
    }
}

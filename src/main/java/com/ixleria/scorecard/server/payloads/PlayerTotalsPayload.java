/*
 * Holds a list of PlayerTotal entries under a field named playerTotals, keeping the caller's list
 * rather than a copy.
 */
package com.ixleria.scorecard.server.payloads;

import com.ixleria.scorecard.server.models.PlayerTotal;

import java.util.List;

public class PlayerTotalsPayload {

    private List<PlayerTotal> playerTotals;

    public PlayerTotalsPayload(List<PlayerTotal> playerTotals) {
        this.playerTotals = playerTotals;
    }

}

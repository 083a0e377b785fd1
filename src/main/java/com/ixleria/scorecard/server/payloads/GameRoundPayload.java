/*
 * Holds one GameRound under a field named round and offers no accessor for it.
 */
package com.ixleria.scorecard.server.payloads;

import com.ixleria.scorecard.server.models.GameRound;

public class GameRoundPayload {

    private GameRound round;

    public GameRoundPayload(GameRound round) {
        this.round = round;
    }

}

/*
 * Holds a list of GameRound objects under a field named rounds, keeping the given list reference
 * rather than a copy.
 */
package com.ixleria.scorecard.server.payloads;

import com.ixleria.scorecard.server.models.GameRound;

import java.util.List;

public class GameRoundsPayload {

    private List<GameRound> rounds;

    public GameRoundsPayload(List<GameRound> rounds) {
        this.rounds = rounds;
    }

}

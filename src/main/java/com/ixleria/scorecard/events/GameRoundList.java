/*
 * Carries a list of GameRound objects; the list reference is kept as passed, so later changes to
 * it show through getRounds.
 */
package com.ixleria.scorecard.events;

import com.ixleria.scorecard.server.models.GameRound;

import java.util.ArrayList;

public class GameRoundList {

    private ArrayList<GameRound> rounds;

    public GameRoundList(ArrayList<GameRound> rounds) {
        this.rounds = rounds;
    }

    public ArrayList<GameRound> getRounds() {
        return rounds;
    }
}

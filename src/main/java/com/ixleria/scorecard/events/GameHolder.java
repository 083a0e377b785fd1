/*
 * Holds one Game, set in the constructor and read through getGame.
 */
package com.ixleria.scorecard.events;

import com.ixleria.scorecard.server.models.Game;

public class GameHolder {
    private Game game;
    public GameHolder(Game game) {
        this.game = game;
    }

    public Game getGame() {
        return game;
    }
}

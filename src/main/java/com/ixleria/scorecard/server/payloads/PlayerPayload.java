/*
 * Stores the given Player reference as is; getPlayer returns that same object, so changes to it
 * are shared.
 */
package com.ixleria.scorecard.server.payloads;

import com.ixleria.scorecard.models.Player;

/**
 * A POJO holding a single player.
 */
public class PlayerPayload {

    private Player player;

    public PlayerPayload(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return this.player;
    }

}

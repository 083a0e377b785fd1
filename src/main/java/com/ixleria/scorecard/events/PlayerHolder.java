/*
 * Holds one Player, set in the constructor and returned by getPlayer; there is no setter.
 */
package com.ixleria.scorecard.events;

import com.ixleria.scorecard.models.Player;

public class PlayerHolder {
    private Player player;

    public PlayerHolder(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}

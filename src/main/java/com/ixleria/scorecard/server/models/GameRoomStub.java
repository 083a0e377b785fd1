/*
 * Light row for the game room list: a name, a score, a local flag and an optional Bluetooth device
 * wrapper set after construction.
 */
package com.ixleria.scorecard.server.models;

import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.models.BluetoothDeviceWrapper;

/**
 * The light game object used for the game room list
 * Represents both local and bluetooth devices.
 */
public class GameRoomStub {

    /**
     * The score is the player's total over all rounds, computed once here, so later changes to the
     * game do not update it; computing it also re-evaluates win flags on the player's submitted
     * scores.
     */
    public GameRoomStub(Game game, Player player, boolean isLocal){
        this.name = game.getTitle();
        score = game.getPlayerTotal(player);
        this.local = isLocal;
    }

    /**
     * A title-only stub keeps score 0, local false and no device wrapper.
     */
    public GameRoomStub(String title){
        name = title;
    }

    private boolean local;

    private String name;

    private int score;

    private BluetoothDeviceWrapper deviceWrapper;

    public BluetoothDeviceWrapper getDeviceWrapper() {
        return deviceWrapper;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public boolean isLocal() {
        return local;
    }

    public void setDeviceWrapper(BluetoothDeviceWrapper deviceWrapper) {
        this.deviceWrapper = deviceWrapper;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(int score) {
        this.score = score;
    }
}

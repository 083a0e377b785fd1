/*
 * A Game that is hosted on another device reached over Bluetooth, together with a GameRoomStub
 * that ties the game to the local player and to the remote device. The main constructor copies the
 * given game's fields under a new key and marks the game remote. It then wraps the socket's remote
 * device in the stub. getSubtitle and getRemoteDeviceName read the device name from that wrapper,
 * so a game built with the no-argument constructor needs setStub first.
 */
package com.ixleria.scorecard.server.models;

import android.bluetooth.BluetoothSocket;

import org.apache.commons.lang3.StringUtils;

import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.models.BluetoothDeviceWrapper;

public class RemoteGame extends Game {

    private static final String REMOTE_GAME_HOST_LABEL_FORMAT = "%s (%s)";

    private GameRoomStub stub;

    public RemoteGame(){

    }

    public RemoteGame(String key, Game game, BluetoothSocket bluetoothSocket, Player selfPlayer){
        this.setKey(key);
        this.setId(game.getId());
        this.setTitle(game.getTitle());
        this.setGameScoreBoard(game.getGameScoreBoard());
        this.setStartTime(game.getStartTime());
        this.setPlayerMap(game.getPlayerMap());
        this.setRoundIndex(game.getRoundIndex());
        this.setCentralServerGameIndex(game.getCentralServerGameIndex());
        this.setCardPreferences(game.getCardPreferences());
        this.setScoreDescending(game.isScoreDescending());
        this.setHostId(game.getHostId());
        this.setRemote(true);
        // The device wrapper is set right after the stub is created, before any name lookup can
        // reach it.
        this.stub = new GameRoomStub(this,selfPlayer,false);
        this.stub.setDeviceWrapper(new BluetoothDeviceWrapper(bluetoothSocket.getRemoteDevice()));
    }

    public String getRemoteDeviceName(){
        return this.getStub().getDeviceWrapper().getName();
    }

    public GameRoomStub getStub() {
        return stub;
    }

    /**
     * With host "Red" and device "Tab" the result is "Red (Tab)"; with a host and no device name
     * it is "Red"; with no host and device "Tab" it is "Tab"; with neither it stays null.
     */
    public String getSubtitle(){
        String subtitle = null;
        String deviceName = this.stub.getDeviceWrapper().getName();

        // StringUtils.isEmpty checks whether a string is empty
        if(!StringUtils.isEmpty(this.getHostId())){
            // The host id must be a key in the player map; otherwise hostPlayer is null and
            // getName fails.
            Player hostPlayer = this.getPlayerMap().get(this.getHostId());
            subtitle = hostPlayer.getName();
            if(!StringUtils.isEmpty(deviceName)){
                subtitle = String.format(REMOTE_GAME_HOST_LABEL_FORMAT,subtitle,deviceName);
            }
        } else{
            if(!StringUtils.isEmpty(deviceName)){
                subtitle = deviceName;
            }
        }
        return subtitle;

    }

    public void setStub(GameRoomStub stub) {
        this.stub = stub;
    }
}

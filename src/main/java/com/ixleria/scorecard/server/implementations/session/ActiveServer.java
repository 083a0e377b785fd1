/*
 * Keeps one GameServer slot for the process behind static helpers: setCurrentServer replaces it
 * and the other methods read or test it. The instance is created lazily on first access.
 */
package com.ixleria.scorecard.server.implementations.session;

import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.remote.BluetoothRemoteGame;

//Holds a reference to the currently active game server
public class ActiveServer {
    private static ActiveServer instance;

    private GameServer server;

    public static ActiveServer getInstance() {
        if(instance == null) {
            instance = new ActiveServer();
        }

        return instance;
    }

    public static void setCurrentServer(GameServer server) {
        getInstance().setServer(server);
    }

    /**
     * True only for a LocalGameServer that also reports online enabled.
     */
    public static boolean isLocalGameActive() {
        return getCurrentServer() instanceof LocalGameServer && isServerConnected();
    }

    /**
     * False when no server has been set.
     */
    public static boolean isServerConnected() {
        GameServer server = getCurrentServer();
        return server != null && server.isOnlineEnabled();
    }

    /**
     * Throws ClassCastException when another server type is current; an empty slot returns null.
     */
    public static LocalGameServer getLocalServer() {
        return (LocalGameServer) getCurrentServer();
    }

    public static GameServer getCurrentServer() {
        return getInstance().getServer();
    }

    /**
     * Same cast as getLocalServer, but to the Bluetooth remote type, so it is valid only while a
     * BluetoothRemoteGame is current.
     */
    public static BluetoothRemoteGame getRemoteGame() {
        return (BluetoothRemoteGame) getInstance().getServer();
    }

    public static boolean hasServer() {
        return getInstance().getServer() != null;
    }

    public void setServer(GameServer server) {
        this.server = server;
    }

    public GameServer getServer() {
        return server;
    }
}

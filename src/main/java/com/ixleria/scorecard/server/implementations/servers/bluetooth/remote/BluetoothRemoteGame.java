/*
 * Client-side GameServer for a game hosted on another device over Bluetooth. When online, each
 * call becomes a RequestPayload written to the host's socket. Answers arrive later through
 * ResponseListener and the EventBus, not as return values. When offline, read calls are served by
 * an OfflineGameServer built from the last known game, and write calls are dropped. attachGame
 * records the received game and saves it under the local user key.
 */
package com.ixleria.scorecard.server.implementations.servers.bluetooth.remote;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;

import org.apache.commons.lang3.StringUtils;

import com.ixleria.scorecard.database.dao.GameDao;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.implementations.local.Placeholder;
import com.ixleria.scorecard.server.implementations.local.OfflineGameServer;
import com.ixleria.scorecard.server.implementations.client.BluetoothClient;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.util.SocketIoUtil;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.LocalGame;
import com.ixleria.scorecard.server.models.RemoteGame;
import com.ixleria.scorecard.server.models.transaction.CardPlayerScore;
import com.ixleria.scorecard.server.models.transaction.RequestAction;
import com.ixleria.scorecard.server.models.transaction.RequestPayload;

import java.io.IOException;

public class BluetoothRemoteGame extends Placeholder implements GameServer {

    /**
     * Taken from SignInManager at construction and saved with every persisted RemoteGame.
     */
    private Player localPlayer;

    private BluetoothSocket socket;

    /**
     * Null until setGame or attachGame runs. While null, offline calls do nothing and getGame
     * returns null.
     */
    private Game game;

    /**
     * False by default. It decides between sending requests and using the local offline copy.
     */
    private boolean offline;

    private OfflineGameServer offlineServer;

    public BluetoothRemoteGame(BluetoothSocket socket) {
        localPlayer = SignInManager.getCurrentPlayer();
        this.socket = socket;
    }

    /**
     * Built lazily from the current game, and null while there is no game. setGame does not reset
     * it, so an existing offline server keeps the older game until attachGame rebuilds it.
     */
    private OfflineGameServer getOfflineServer() {

        if(game != null) {
            if(offlineServer == null) {

                offlineServer = new OfflineGameServer(new LocalGame(game));
            }

            return offlineServer;
        }

        return null;
    }

    @Override
    public ServerType getType() {
        // Offline mode is still reported as a remote type, REMOTE_OFFLINE.
        return (!this.offline) ? ServerType.REMOTE : ServerType.REMOTE_OFFLINE;
    }

    @Override
    public boolean isOnlineEnabled() {
        return false;
    }


    @Override
    public void publishRounds(Activity context) {

        // Online, the rounds come back as a GAME_ROUNDS response that ResponseListener posts.
        // Offline, the local copy publishes them instead.
        if(! offline) {
            RequestPayload payload = new RequestPayload();
            payload.setAction(RequestAction.GET_GAME_ROUNDS);
            this.sendRequest(context, payload);
        } else if(game != null){
            getOfflineServer().publishRounds(context);
        }

    }

    @Override
    public void updatePlayer(Activity context, Player player) {
        // When offline, player updates are discarded, not queued for later.
        if(! offline) {
            RequestPayload payload = new RequestPayload();
            payload.setAction(RequestAction.PUSH_PLAYER_INFO);
            payload.setPlayer(player);

            this.sendRequest(context, payload);
        }
    }

    @Override
    public void updatePlayerScore(Activity context, CardPlayerScore score) {
        if(! offline) {
            RequestPayload payload = new RequestPayload();
            payload.setAction(RequestAction.PUSH_PLAYER_SCORE);
            payload.setCardPlayerScore(score);
            this.sendRequest(context, payload);
        }
    }

    /**
     * After each successful write, the calling thread is blocked for half a second. On an
     * IOException, the device, the context and the unsent payload are handed to
     * BluetoothClient.connectDevice instead of raising the error.
     */
    public void sendRequest(Activity context, RequestPayload payload) {
        try {
            SocketIoUtil.writeRequest(socket, payload);

            try {
                Thread.sleep(500);
            } catch (InterruptedException ee) {
                ee.printStackTrace();
            }
        } catch (IOException e) {

            BluetoothClient.getInstance().connectDevice(socket.getRemoteDevice(), context, payload);
        }
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    @Override
    public void publishCardPreferences(Activity context) {
        if(! offline) {
            RequestPayload payload = new RequestPayload();
            payload.setAction(RequestAction.GET_GAME_PREFERENCES);
            this.sendRequest(context, payload);
        } else if(game != null){
            this.getOfflineServer().publishCardPreferences(context);
        }
    }

    /**
     * Offline, there is nothing to join, so the cached game is published instead.
     */
    public void joinGame(Activity context, Player player) {

        if(! offline) {
            RequestPayload payload = new RequestPayload();
            payload.setAction(RequestAction.JOIN_GAME);
            payload.setPlayer(player);

            this.sendRequest(context, payload);
        }  else if(game != null){
            getOfflineServer().publishGame(context);
        }
    }

    public void attachGame(Game game) {
        this.game = game;
        // Rebuilt on every attach, so offline reads use the newest game received from the host.
        offlineServer = new OfflineGameServer(new LocalGame(game));

        // StringUtils.isEmpty is true for both null and "", so without a local user key the game
        // is kept in memory but not saved.
        String key = AppActions.getLocalUserKey();

        if(! StringUtils.isEmpty(key)) {
            RemoteGame remoteGame = new RemoteGame(key, this.game, this.socket, this.localPlayer);

            GameDao gameDao = new GameDao();

            // Works as an upsert: an existing record with this key is updated, otherwise a new
            // REMOTE game is inserted.
            if (gameDao.getGameByKey(key, RemoteGame.class) != null) {
                gameDao.updateRemoteGame(remoteGame);
            } else {

                gameDao.insertGame(remoteGame, GameDao.GameType.REMOTE);

            }
        }
    }

    public BluetoothSocket getSocket() {
        return socket;
    }

    @Override
    public void publishGame(Activity activity) {
        if(! offline) {
            RequestPayload payload = new RequestPayload();
            payload.setAction(RequestAction.GET_GAME);
            this.sendRequest(activity, payload);
        } else if(game != null) {
            getOfflineServer().publishGame(activity);
        }

    }


    @Override
    public Game getGame(Activity context) {

        // Always reads the local offline copy, even when online. It returns null until a game has
        // been set or attached.
        return getOfflineServer() != null ? this.getOfflineServer().getLocalGame() : null;
    }

}

/*
 * Chooses and installs the server for a game loaded from GameDao or passed in. Remote games go to
 * the Bluetooth client to open or join; local games get a LocalGameServer, and room games also
 * start or resume the Bluetooth server around it while a ProxyGameServer over the same game
 * becomes current. isServerReady checks the current server, and createDefaultLocalGame builds a
 * game from the remembered or selected preset.
 */
package com.ixleria.scorecard.server.launcher;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.database.dao.GameDao;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.helpers.PresetStore;
import com.ixleria.scorecard.models.CardPreset;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.api.GameServer.ServerType;
import com.ixleria.scorecard.server.implementations.client.BluetoothClient;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.local.ProxyGameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.BluetoothServer;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.LocalGame;
import com.ixleria.scorecard.server.models.RemoteGame;

public class GameLauncher {

    public static final String TAG = GameLauncher.class.getSimpleName();

    /**
     * Null and DUMMY servers are not ready; a LOCAL_PROXY server is ready while the Bluetooth
     * server is paused or listening; every other type counts as ready.
     */
    public static boolean isServerReady(){
        GameServer server = ActiveServer.getCurrentServer();
        if (server == null || server.getType() == ServerType.DUMMY) return false;

        if (server.getType() == ServerType.LOCAL_PROXY){
            if (BluetoothServer.isPaused()) return true;
            return BluetoothServer.isListening();
        }

        return true;
    }

    /**
     * Returns false only when no game has that id; otherwise returns startGame's result, which is
     * always true.
     */
    public static boolean startGameById(long gameId, boolean resume, Activity activity) {
        GameDao gameDao = new GameDao();
        final Game game = gameDao.getGame(gameId);
        if (game != null) {
            return startGame(game,resume,activity);
        }
        return false;
    }

    /**
     * Remote games leave the current server unchanged here; resume chooses openGame with the
     * stored game, otherwise joinRoom.
     */
    public static boolean startGame(Game game, boolean resume, Activity activity) {
        if (game.isRemote()) {
            RemoteGame remoteGame = (RemoteGame) game;
            BluetoothClient client = BluetoothClient.getInstance();
            BluetoothDevice device = remoteGame.getStub().getDeviceWrapper().getDevice();
            if (resume){
                client.openGame(device,activity, game);
            } else {
                client.joinRoom(device, activity);
            }
        } else {
            LocalGame localGame = (LocalGame) game;
            LocalGameServer localServer = new LocalGameServer(localGame);

            // For a room the Bluetooth server gets the plain LocalGameServer, while the current
            // server becomes a ProxyGameServer on that server's dispatcher; the proxy's
            // constructor applies the card preset.
            if (localGame.isRoom()) {
                final BluetoothServer bluetoothServer = BluetoothServer.getInstance();
                if (resume) {
                    bluetoothServer.resume(localServer);
                } else {
                    bluetoothServer.start(localServer);
                }
                ActiveServer.setCurrentServer(new ProxyGameServer(localGame,
                        bluetoothServer.getDispatcher()));
            } else {
                localServer.applyCardPreset();
                ActiveServer.setCurrentServer(localServer);
            }
        }
        return true;
    }

    public static boolean startGameByKey(String key, boolean resume, Activity activity) {
        GameDao gameDao = new GameDao();
        RemoteGame game = gameDao.getGameByKey(key,RemoteGame.class);
        if (game != null) {
            return GameLauncher.startGame(game,resume,activity);
        }
        return false;
    }


    /**
     * Example: a stored id of 0, the default, goes straight to the selected preset; a stored id of
     * 5 with no matching preset falls back to it too. If no preset results, getCardPreferences
     * throws NullPointerException.
     */
    public static LocalGame createDefaultLocalGame() {
        CardPreset preset = null;
        long presetId = PrefsStore.getLong(PreferenceKeys.QUICK_COUNT_PRESET_ID, 0l);
        if ( presetId > 0){
           preset = PresetStore.getPreset(presetId);
            if (preset == null){
                preset = PresetStore.getSelectedPreset();
            }
        } else {
            preset = PresetStore.getSelectedPreset();
        }

        return new LocalGame(preset.getCardPreferences());
    }

}

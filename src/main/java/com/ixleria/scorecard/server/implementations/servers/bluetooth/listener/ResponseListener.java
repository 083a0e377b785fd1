/*
 * Client side of a Bluetooth game connection. It reads back-to-back JSON ServerResponse values
 * from the host's socket and turns each one into an EventBus event chosen by its response type. A
 * GAME response is also given a connection key, marked as remote and attached to ActiveServer's
 * remote game before being posted. The loop has no exit of its own. An IOException from the socket
 * ends it and disconnects the client through the BluetoothClient singleton.
 */
package com.ixleria.scorecard.server.implementations.servers.bluetooth.listener;

import de.greenrobot.event.EventBus;

import android.bluetooth.BluetoothSocket;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.events.GameHolder;
import com.ixleria.scorecard.events.GameRoundList;
import com.ixleria.scorecard.events.ScoreSubmittedEvent;
import com.ixleria.scorecard.events.ServerResponseHolder;
import com.ixleria.scorecard.server.payloads.CardPreferencesPayload;
import com.ixleria.scorecard.server.payloads.RoomClosedPayload;
import com.ixleria.scorecard.server.payloads.GameRoundPayload;
import com.ixleria.scorecard.server.payloads.GameRoundsPayload;
import com.ixleria.scorecard.server.payloads.PlayerScoresPayload;
import com.ixleria.scorecard.server.payloads.PlayerTotalsPayload;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.implementations.client.BluetoothClient;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.util.SocketIoUtil;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.models.PausableTask;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.transaction.ServerResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * here place the handler for what to do with an object received from a
 * server
 */
public class ResponseListener extends PausableTask implements Runnable {

    private static String tag = "BluetoothSocketClientListener";

    /**
     * Only the input side of this socket is used here.
     */
    private BluetoothSocket socket;

    public ResponseListener(BluetoothSocket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {

        try {

            InputStream is = socket.getInputStream();

            // One reader for the whole connection: what it has read ahead past one response is
            // the start of the next one.
            BufferedInputStream bstream = new BufferedInputStream(is, SocketIoUtil.BUFFER_SIZE);
            // Bytes are decoded as ASCII, so any non-ASCII byte in a response becomes a
            // replacement character.
            JsonReader reader = new JsonReader(new InputStreamReader(bstream, "ASCII"));

            // Lenient mode is needed to read many top-level values in a row from one stream.
            reader.setLenient(true);

            // Ends only when an exception leaves run(): an IOException from the socket, or any
            // unchecked exception from decoding or dispatch.
            while(true) {

                if(reader.hasNext()) {

                    try {
                        // A JSON null decodes to null and is skipped without posting anything.
                        ServerResponse response = TallyApplication.gson.fromJson(reader, ServerResponse.class);

                        if (response != null) {

                            switch (response.getResponseType()) {
                                case GAME:

                                    Game remoteGame = response.getGame();

                                    // The key and remote flag are set before the game is attached
                                    // and posted, so both receivers get the marked game.
                                    remoteGame.setKey(BluetoothClient.getInstance().buildConnectionKey(remoteGame));
                                    remoteGame.setRemote(true);

                                    ActiveServer.getRemoteGame().attachGame(remoteGame);

                                    // Posted after the attach call, so the attach has already run
                                    // when subscribers receive the GameHolder.
                                    EventBus.getDefault().post(new GameHolder(remoteGame));

                                    break;
                                // ERROR responses and unknown types (see default) are both wrapped
                                // whole in a ServerResponseHolder, so the same subscribers receive
                                // both.
                                case ERROR:
                                    EventBus.getDefault().post(new ServerResponseHolder(response));
                                    break;
                                case GAME_PREFERENCES:
                                    EventBus.getDefault().post(new CardPreferencesPayload(response.getCardPreferences()));
                                    break;
                                case ROUND:
                                    EventBus.getDefault().post(new GameRoundPayload(response.getRound()));
                                    break;
                                case GAME_ROUNDS:
                                    EventBus.getDefault().post(new GameRoundList(response.getGameRounds()));
                                    break;
                                case PLAYER_TOTALS:
                                    EventBus.getDefault().post(new PlayerTotalsPayload(response.getPlayerTotals()));
                                    break;
                                case PLAYER_SCORE_SUBMITTED:
                                    // PLAYER_SCORE_SUBMITTED carries no data, so the event is only
                                    // a signal.
                                    EventBus.getDefault().post(new ScoreSubmittedEvent());
                                    break;
                                case PLAYER_SCORES:
                                    EventBus.getDefault().post(new PlayerScoresPayload(response.getPlayerScores()));
                                    break;
                                case PLAYER_ROUNDS:
                                    EventBus.getDefault().post(new GameRoundsPayload(response.getPlayerRounds()));
                                    break;
                                case GAME_CLOSED:
                                    // GAME_CLOSED is the response RequestListener sends when the
                                    // host's game closes.
                                    EventBus.getDefault().post(new RoomClosedPayload(true));
                                    break;
                                default:
                                    EventBus.getDefault().post(new ServerResponseHolder(response));
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // The reader may be left inside the malformed value, so reading starts
                        // over on a fresh one.
                        reader = new JsonReader(new InputStreamReader(bstream, "ASCII"));
                        reader.setLenient(true);
                    }
                }

                pause(0);
            }

        } catch (IOException e) {

            // Any read failure tears down the whole client connection, not just this listener.
            BluetoothClient.getInstance().disconnect();
        }
    }
}

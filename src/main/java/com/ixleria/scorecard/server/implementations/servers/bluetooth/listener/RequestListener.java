/*
 * Serves one connected Bluetooth client on the host side. It reads back-to-back JSON request
 * values from the client's socket and answers read-only queries about the current game itself.
 * Score, player-info and join requests go to the PayloadDispatcher instead, tagged with the
 * client's device address. Because the listener observes the dispatcher's game session, every
 * change to that game pushes a full GAME snapshot to the client. A GameClosedEvent on the EventBus
 * makes it send GAME_CLOSED at once. When the read loop ends, or its thread dies, a
 * DisconnectEvent with the client's address is posted.
 */
package com.ixleria.scorecard.server.implementations.servers.bluetooth.listener;

import de.greenrobot.event.EventBus;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.client.ServerConnection;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.event.DisconnectEvent;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.event.GameClosedEvent;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.util.SocketIoUtil;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.models.PausableTask;
import com.ixleria.scorecard.server.implementations.servers.dispatch.PayloadDispatcher;
import com.ixleria.scorecard.server.models.LocalGame;
import com.ixleria.scorecard.server.models.transaction.RequestPayload;
import com.ixleria.scorecard.server.models.transaction.ServerResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class RequestListener extends PausableTask implements Runnable, Observer {

    private static String tag = "BluetoothSocketServerListener";

    /**
     * Captured once at construction so that UncaughtHandler can report the address without
     * touching the connection again.
     */
    private String remoteAddress;

    private UUID uuid;

    private PayloadDispatcher router;

    private ServerConnection connection;

    private String remoteKey;

    /**
     * Session taken from the router. Queries read its LocalGame, and its change notifications
     * drive update().
     */
    private LocalGameServer gameSource;

    public RequestListener(UUID uuid, PayloadDispatcher router, ServerConnection connection) {
        // Each listener registers itself, so every connected client gets its own GAME_CLOSED when
        // a GameClosedEvent is posted.
        EventBus.getDefault().register(this);

        this.connection = connection;
        this.uuid = uuid;

        this.remoteAddress = connection.getSocket().getRemoteDevice().getAddress();

        this.router = router;

        this.remoteKey = "";

        this.gameSource = this.router.getSession();
        // From here until close() removes it, every notification from the session sends this
        // client a full game snapshot.
        this.gameSource.addObserver(this);
    }

    private void sendResponse(ServerResponse response) {

        // Both reply paths, query answers from run() and change pushes from update(), go through
        // this one method.
        connection.addResponse(response);

    }

    public void close() {
        this.gameSource.deleteObserver(this);
    }

    public void onEvent(GameClosedEvent event) {

        ServerResponse response = new ServerResponse();
        response.setResponseType(ServerResponse.ResponseType.GAME_CLOSED);

        // Sent at once: the connection is closed right after this event, before its sender would
        // take the response from the outbox.
        connection.sendNow(response);
    }

    @Override
    public void run() {

        // Set on the reading thread so that any unchecked exception escaping the loop still posts
        // a DisconnectEvent for this client, since the post after the loop would then be skipped.
        Thread.currentThread().setUncaughtExceptionHandler(new UncaughtHandler(remoteAddress));

        try {

            InputStream is = connection.getSocket().getInputStream();

            // One reader for the whole connection: what it has read ahead past one request is the
            // start of the next one.
            BufferedInputStream bstream = new BufferedInputStream(is, SocketIoUtil.BUFFER_SIZE);
            // InputStreamReader replaces undecodable bytes. Any non-ASCII byte in a request, such
            // as in a player name, therefore arrives as a replacement character rather than
            // failing the read.
            JsonReader reader = new JsonReader(new InputStreamReader(bstream, "ASCII"));

            // Lenient mode lets one reader accept many top-level JSON values one after another on
            // the same stream. A strict reader rejects anything after the first value.
            reader.setLenient(true);

            // The loop stops once the connection reports it is no longer running, or when the
            // outer catch takes an IOException from the socket.
            while(connection != null && connection.isRunning()) {

                // hasNext() reads from the socket until the next value begins, so the loop waits
                // here between requests.
                if(reader.hasNext()) {

                    try {
                        // Gson returns null for a JSON null value, which lands in the error branch
                        // below.
                        RequestPayload payload = TallyApplication.gson.fromJson(reader, RequestPayload.class);

                        ServerResponse response = new ServerResponse();

                        boolean sendResponse = true;

                        // A request needs both a payload and an action. Otherwise an ERROR is
                        // built but never sent, so the client gets no reply.
                        if(payload != null && payload.getAction() != null) {

                            // Any request that names a player records that player on the
                            // connection, not just join or player-info requests.
                            if(payload.getPlayer() != null) {
                                this.connection.setPlayer(payload.getPlayer());
                            }

                            // Fetched once per request and shared by the query cases below.
                            // GET_GAME fetches again itself.
                            LocalGame game = this.gameSource.getLocalGame();

                            switch(payload.getAction()) {
                                // State-changing actions get no direct reply here. If the change
                                // reaches the observed session, update() then pushes the new game
                                // to this and every other observing client.
                                case JOIN_GAME:
                                    this.router.enqueue(payload, connection.getSocket().getRemoteDevice().getAddress());
                                    sendResponse = false;
                                    break;
                                case GET_GAME:
                                    //create response

                                    response.setResponseType(ServerResponse.ResponseType.GAME);
                                    response.setGame(this.gameSource.getLocalGame());
                                    break;
                                case PUSH_PLAYER_SCORE:
                                    this.router.enqueue(payload, connection.getSocket().getRemoteDevice().getAddress());
                                    sendResponse = false;
                                    break;
                                case PUSH_PLAYER_INFO:
                                    this.router.enqueue(payload, connection.getSocket().getRemoteDevice().getAddress());
                                    sendResponse = false;
                                    break;
                                case GET_PLAYER_TOTALS:
                                    response.setResponseType(ServerResponse.ResponseType.PLAYER_TOTALS);
                                    response.setPlayerTotals(game.getPlayerTotals());
                                    break;
                                case GET_GAME_ROUNDS:
                                    response.setResponseType(ServerResponse.ResponseType.GAME_ROUNDS);
                                    response.setGameRounds(game.getGameScoreBoard().getGameRoundList());
                                    break;
                                case GET_ROUND:
                                    try {
                                        // If getGameRoundAtIndex throws IndexOutOfBoundsException,
                                        // for example for round index 5 when only three rounds
                                        // exist, the ERROR response is built but suppressed, so
                                        // the client gets no answer.
                                        response.setRound(game.getGameRoundAtIndex(payload.getRoundIndex()));
                                        response.setResponseType(ServerResponse.ResponseType.ROUND);
                                    } catch (IndexOutOfBoundsException e) {
                                        response.setResponseType(ServerResponse.ResponseType.ERROR);
                                        response.setMessage("Invalid Round Index");
                                        sendResponse = false;
                                    }
                                    break;
                                case GET_PLAYER_SCORES:
                                    response.setResponseType(ServerResponse.ResponseType.PLAYER_SCORES);
                                    // The player named in the request selects whose scores are
                                    // returned. The same player was recorded on the connection
                                    // above.
                                    response.setPlayerScores(game.getPlayerScores(payload.getPlayer()));
                                    break;
                                case GET_PLAYER_ROUNDS:
                                    response.setResponseType(ServerResponse.ResponseType.PLAYER_ROUNDS);
                                    response.setPlayerRounds(game.getPlayerGameRounds(payload.getPlayer()));
                                    break;
                                case GET_GAME_PREFERENCES:
                                    response.setResponseType(ServerResponse.ResponseType.GAME_PREFERENCES);
                                    response.setCardPreferences(game.getCardPreferences());
                                    break;
                                // Any action not listed above gets the same silent ERROR treatment
                                // as a bad index.
                                default:
                                    response.setResponseType(ServerResponse.ResponseType.ERROR);
                                    response.setMessage("Invalid/Missing Request Type");
                                    sendResponse = false;
                                    break;
                            }
                        } else {
                            response.setResponseType(ServerResponse.ResponseType.ERROR);
                            response.setMessage("An error occurred");
                            sendResponse = false;
                        }

                        // Only successful queries reach the client, because every error branch
                        // above clears this flag.
                        if(sendResponse) {
                            sendResponse(response);
                        }

                    } catch (JsonSyntaxException e) {
                        //probably malformed readable data; the reader may be left inside it, so
                        //reading starts over on a fresh one
                        reader = new JsonReader(new InputStreamReader(bstream, "ASCII"));
                        reader.setLenient(true);
                    }
                }

                pause(0);
            }
        } catch (IOException e) {
            //ignore exception and proceed to close thread
        }

        // Reached after a normal loop exit or an IOException. The address is read again from the
        // socket, the same device as remoteAddress.
        EventBus.getDefault().post(new DisconnectEvent(connection.getSocket().getRemoteDevice().getAddress()));
    }


    @Override
    public void update(Observable observable, Object o) {

        // The observable and its argument are ignored: any notification sends the whole current
        // game. It runs on whichever thread called notifyObservers, not on the reading thread.
        ServerResponse response = new ServerResponse();
        response.setResponseType(ServerResponse.ResponseType.GAME);
        response.setGame(gameSource.getLocalGame());

        sendResponse(response);
    }

    /**
     * Posts a DisconnectEvent for the stored address when the reading thread dies from an uncaught
     * exception.
     */
    class UncaughtHandler implements Thread.UncaughtExceptionHandler {

        private String address;

        UncaughtHandler(String address) {
            this.address = address;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {

            // The exception itself is dropped after the event is posted, and the thread still
            // ends.
            EventBus.getDefault().post(new DisconnectEvent(address));
        }
    }

}

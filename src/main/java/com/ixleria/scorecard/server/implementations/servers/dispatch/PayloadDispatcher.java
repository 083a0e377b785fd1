/*
 * Applies client requests to a LocalGameServer on one worker thread: connections call enqueue,
 * which stamps the device address and appends to a synchronized list, and the worker drains that
 * list on each pass, mapping every action onto a session method. start stops any earlier worker,
 * submits the session and spawns a new worker bound to it; stop clears running and interrupts the
 * thread. If the worker dies from an uncaught exception while running is still true,
 * RestartHandler calls start again with the same session, and payloads still in the list wait for
 * the new worker.
 */
package com.ixleria.scorecard.server.implementations.servers.dispatch;

import com.ixleria.scorecard.server.payloads.PlayerPayload;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.BluetoothServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.models.PausableTask;
import com.ixleria.scorecard.server.implementations.client.ServerConnection;
import com.ixleria.scorecard.server.models.GameRound;
import com.ixleria.scorecard.server.models.transaction.RequestPayload;
import com.ixleria.scorecard.server.models.transaction.ServerResponse;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Handles the queued payloads coming from each connected player and edits the model accordingly.
 */
public class PayloadDispatcher extends PausableTask {

    private Thread worker;
    /**
     * Shared by start, stop and the worker loop; when false, the worker leaves its loop and
     * RestartHandler does not restart it.
     */
    private boolean running;

    private LocalGameServer session;

    /**
     * Writers and the draining worker both lock on the list itself, so no payload is added while
     * the worker iterates it.
     */
    private List<RequestPayload> pending = Collections.synchronizedList(new ArrayList<>());

    public void stop() {
        this.running = false;
        // The worker field is cleared only when its thread is still alive.
        if(this.worker != null && this.worker.isAlive()){
            this.worker.interrupt();
            this.worker = null;
        }
    }

    public void start(LocalGameServer session) {
        // Stopping first makes a second start replace the worker; submitToServer runs before the
        // new worker exists, so it never overlaps payload handling from this dispatcher.
        this.stop();
        session.submitToServer();
        this.running = true;
        this.session = session;
        PayloadWorker payloadWorker = new PayloadWorker(session);
        this.worker = new Thread(payloadWorker);
        this.worker.start();
    }

    public void enqueue(RequestPayload payload, String deviceAddress){
        synchronized(pending){
            // The address is set under the same lock as the add, so the worker never takes a
            // payload before its address is stamped.
            payload.setDeviceAddress(deviceAddress);
            pending.add(payload);
        }
    }

    private class RestartHandler implements Thread.UncaughtExceptionHandler{

        private LocalGameServer session;

        RestartHandler(LocalGameServer session){
            this.session = session;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // A crash after stop is not restarted; otherwise start spawns a fresh worker on the
            // same session.
            if(running){
                start(this.session);
            }
        }
    }

    /**
     * worker thread to handle payloads
     */
    private class PayloadWorker implements Runnable {

        private LocalGameServer session;

        public PayloadWorker(LocalGameServer session) {
            this.session = session;
        }

        private void respond(String deviceAddress, ServerResponse response){
            BluetoothServer server = BluetoothServer.getInstance();
            // A response is queued only while the Bluetooth server is listening and still has a
            // connection for the address; otherwise it is dropped.
            if(BluetoothServer.isListening()){
                ServerConnection connection = server.getConnection(deviceAddress);
                if(connection != null){
                    connection.addResponse(response);
                }
            }
        }

        @Override
        public void run() {

            // Set on the worker thread itself, so an exception thrown by any session call reaches
            // RestartHandler.
            Thread.currentThread().setUncaughtExceptionHandler(new RestartHandler(this.session));

            while(running){
                RequestPayload payload;

                // The check outside the lock only skips locking on idle passes; the drain itself
                // happens under the lock.
                if(pending != null && !pending.isEmpty()){
                    synchronized(pending){

                        for(Iterator<RequestPayload> it = pending.iterator(); it.hasNext(); ){
                            boolean isLocal = false;

                            payload = it.next();
                            // Removed before it is handled, so a payload that throws is not run
                            // again by the restarted worker.
                            it.remove();

                            switch(payload.getAction()){
                                case UPDATE_GAME_INFO:
                                    session.updateGameInfo(payload.getGameName(), payload.isScoreDescending());
                                    break;
                                case JOIN_GAME:
                                            session.addPlayer(payload.getPlayer());
                                            // A join differs from ADD_PLAYER only by also posting
                                            // a PlayerPayload on the EventBus.
                                            EventBus.getDefault().post(new PlayerPayload(payload.getPlayer()));
                                    break;
                                case PUSH_PLAYER_INFO:
                                    session.refreshPlayer(payload.getPlayer());
                                    break;
                                case REMOVE_ROUNDS:
                                    session.removeRounds(payload.getRoundPositionList());
                                    break;
                                case SWAP_ROUNDS:
                                    session.swapRounds(payload.getRoundPosition1(), payload.getRoundPosition2());
                                    break;
                                case PUSH_PLAYER_SCORE:
                                    // The acknowledgement is queued before the score is applied,
                                    // and only for payloads that carry a device address.
                                    if(payload.getDeviceAddress() != null){
                                        ServerResponse response = new ServerResponse();
                                        response.setResponseType(ServerResponse.ResponseType.PLAYER_SCORE_SUBMITTED);
                                        this.respond(payload.getDeviceAddress(), response);
                                    }
                                    session.updatePlayerScore(null, payload.getCardPlayerScore());
                                    break;
                                case ADD_NEW_ROUND:
                                    session.addGameRound(payload.getGameRound());
                                    break;
                                case REMOVE_ROUND:
                                    session.removeRound(payload.getRoundIndex());
                                    break;
                                case RENAME_ROUND:
                                    GameRound round = payload.getGameRound();
                                    session.renameRound(round.getIndex(), round.getLabel());
                                    break;
                                case UPDATE_CARD_PREFS:
                                    session.updateCardPreferences(payload.getCardPreferences());
                                    break;
                                case RENAME_GAME:
                                    session.renameGame(payload.getGameName());
                                    break;
                                case ADD_PLAYER:
                                    session.addPlayer(payload.getPlayer());
                                    break;
                                case REMOVE_PLAYER:
                                    session.removePlayer(payload.getPlayer());
                                    break;
                                case RENAME_PLAYER:
                                    session.renamePlayer(payload.getPlayer(), payload.getPlayer().getName());
                                    break;
                                case UPDATE_PLAYER:
                                    session.refreshPlayer(payload.getPlayer());
                                    break;
                                case ADD_PENALTY_BONUS:
                                    session.addPlayerPenaltyBonus(payload.getPlayer(), payload.getPenaltyBonus(), payload.getRoundIndex());
                                    break;
                                case REMOVE_PENALTY_BONUS:
                                    session.removePlayerPenaltyBonus(payload.getPlayer(), payload.getPenaltyBonus(), payload.getRoundIndex());
                                    break;
                                case REMOVE_PLAYER_SCORE:
                                    session.removePlayerScore(payload.getPlayer(), payload.getRoundIndex());
                                    break;

                            }

                            if(payload.getDeviceAddress() != null){
                                if(isLocal){
                                    this.respond(payload.getDeviceAddress(), null);
                                }
                            }
                        }
                    }
                }

                // Waits between passes so an empty queue does not keep the thread busy.
                PayloadDispatcher.this.pause(50L);
            }


        }
    }

    /**
     * Returns the session of the last start, even after stop.
     */
    public LocalGameServer getSession(){
        return this.session;
    }

}

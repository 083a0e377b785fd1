/*
 * Tracks one client connected to this host: its socket, service UUID, dispatcher, a queue of
 * responses waiting to go out, and the player once known. start marks it running and launches two
 * threads, a BluetoothMessageSender and a RequestListener, each built with this connection so they
 * can reach its socket and queue. Responses enter through addResponse's filter and are read back
 * through getResponses, while sendNow writes one directly under this object's lock. close reverses
 * start, stopping both threads and closing the socket.
 */
package com.ixleria.scorecard.server.implementations.client;

import de.greenrobot.event.EventBus;

import android.bluetooth.BluetoothSocket;

import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.payloads.ConnectionsChangedPayload;
import com.ixleria.scorecard.server.implementations.servers.dispatch.PayloadDispatcher;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.sender.BluetoothMessageSender;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.util.SocketIoUtil;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.listener.RequestListener;
import com.ixleria.scorecard.server.models.transaction.ServerResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ServerConnection {
    /**
     * Synchronized list; iterating it still needs a lock on the list itself, which hasGameResponse
     * and addResponse take.
     */
    private List<ServerResponse> responses;
    private Date startTime;
    private BluetoothSocket socket;
    private RequestListener listener;
    private Thread listenerThread;
    private Thread heartbeatThread;
    private UUID uuid;
    /**
     * True from start until close; reported by isRunning.
     */
    private boolean connected;

    private Player player;

    private PayloadDispatcher dispatcher;


    public ServerConnection(BluetoothSocket socket, UUID uuid, PayloadDispatcher dispatcher) {
        this.socket = socket;
        this.uuid = uuid;
        this.dispatcher = dispatcher;
        this.responses = Collections.synchronizedList(new ArrayList<ServerResponse>());
    }

    /**
     * The flag is set before the threads start, so isRunning is already true when either thread
     * begins.
     */
    public void start() {
        this.connected = true;
        this.startTime = new Date();
        startHeartbeat();
        restartListener();
    }

    public void setPlayer(Player player) {
        this.player = player;

        EventBus.getDefault().post(new ConnectionsChangedPayload());
    }

    /**
     * Any earlier listener is closed and interrupted before the new one starts.
     */
    private void restartListener() {
        stopListener();

        listener = new RequestListener(uuid, dispatcher, this);
        listenerThread = new Thread(listener);
        listenerThread.start();
    }

    /**
     * Only interrupts; the field keeps the old thread until startHeartbeat replaces it.
     */
    private void stopHeartbeat() {
        if (heartbeatThread != null && heartbeatThread.isAlive()) {
            heartbeatThread.interrupt();
        }
    }

    private void stopListener() {
        if (listener != null) {
            listener.close();
            listener = null;
        }

        if (listenerThread != null && listenerThread.isAlive()) {
            listenerThread.interrupt();
            listenerThread = null;
        }
    }

    /**
     * Stops at the first GAME response; false for an empty queue.
     */
    private boolean hasGameResponse() {
        boolean hasGameResponse = false;
        synchronized (responses) {
            Iterator<ServerResponse> iterator = responses.iterator();
            while (!hasGameResponse && iterator.hasNext()) {
                ServerResponse response = iterator.next();
                hasGameResponse = response.getResponseType() == ServerResponse.ResponseType.GAME;
            }
        }

        return hasGameResponse;
    }

    public void addResponse(ServerResponse response) {
        synchronized (responses) {
            // Check and add happen under one lock, so two threads cannot both find no GAME queued
            // and both add one. With a GAME already queued, a second GAME or any other type is
            // dropped, while PLAYER_SCORE_SUBMITTED, GAME_CLOSED and ERROR are always queued.
            boolean canQueue;

            // Other responses are skipped while a game response is already queued
            canQueue = !(response.getResponseType() != ServerResponse.ResponseType.PLAYER_SCORE_SUBMITTED &&
                    response.getResponseType() != ServerResponse.ResponseType.GAME_CLOSED &&
                    response.getResponseType() != ServerResponse.ResponseType.ERROR &&
                    hasGameResponse());

            if (canQueue) {
                responses.add(response);
            }
        }
    }

    /**
     * Writes a response at once instead of queuing it: the last word to a client whose connection
     * is about to close, which its sender would never get to. Holding this connection's lock keeps
     * it from interleaving with the sender's writes.
     */
    public void sendNow(ServerResponse response) {
        synchronized (this) {
            try {
                SocketIoUtil.writeResponse(socket, response);
            } catch (IOException e) {
                // Ignored, the connection is closing anyway
            }
        }
    }

    /**
     * The flag drops first, then both threads stop and the socket closes last.
     */
    public void close() {
        this.connected = false;
        stopListener();
        stopHeartbeat();

        SocketIoUtil.closeSocket(socket, "BTSocketServerClient");
    }

    public Player getPlayer() {
        return player;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * Public so the heartbeat can be restarted alone; any running one is interrupted first.
     */
    public void startHeartbeat() {
        stopHeartbeat();

        BluetoothMessageSender sender = new BluetoothMessageSender(uuid, this);

        heartbeatThread = new Thread(sender);
        heartbeatThread.start();
    }

    public boolean isRunning() {
        return connected;
    }

    /**
     * Returns the live list, not a copy; callers that iterate must synchronize on it.
     */
    public List<ServerResponse> getResponses() {
        return responses;
    }

    public UUID getUuid() {
        return uuid;
    }

    public BluetoothSocket getSocket() {
        return socket;
    }


}

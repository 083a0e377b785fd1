/*
 * Runs the host side of a Bluetooth game: one accept thread opens an RFCOMM listener per free UUID
 * from a shared pool, wraps each accepted socket in a ServerConnection keyed by the remote device
 * address, and hands incoming requests to a single PayloadDispatcher bound to the current
 * LocalGameServer. EventBus events drive teardown: a closed room, a dropped client or an accept
 * failure ends in shutdown, which stops the accept loop, closes every connection and stops the
 * dispatcher. start and resume both call shutdown first, so a second call replaces the earlier
 * threads rather than adding to them.
 */
package com.ixleria.scorecard.server.implementations.servers.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.google.gson.Gson;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.payloads.ConnectionsChangedPayload;
import com.ixleria.scorecard.server.payloads.RoomClosedPayload;
import com.ixleria.scorecard.server.implementations.client.ServerConnection;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.servers.dispatch.PayloadDispatcher;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.event.DisconnectEvent;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.event.GameClosedEvent;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.event.RemoteAddressEvent;
import com.ixleria.scorecard.server.models.GameModelBase;
import com.ixleria.scorecard.server.models.transaction.ServerResponse;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Singleton class for listening to bluetooth connections on separate threads.
 */
public class BluetoothServer extends GameModelBase {



    /**
     * Available to any caller through the class; nothing in this class uses it.
     */
    public static Gson gson = new Gson();

    private LocalGameServer session;
    private BluetoothAdapter adapter;

    /**
     * Holds the UUIDs still free for new listeners; each accepted connection keeps its UUID until
     * removeConnection puts it back, and start replaces the whole pool with a fresh one.
     */
    private static UuidPool uuidPool = new UuidPool(AppConstants.PREDEFINED_UUIDS);
    /**
     * Keyed by remote device address, so each device has at most one connection; writers lock on
     * the map itself.
     */
    private Map<String,ServerConnection> connections;
    /**
     * Kept in a field so that stop can close it and so end an accept call that is still waiting.
     */
    private BluetoothServerSocket serverSocket;
    private PayloadDispatcher dispatcher;

    /**
     * Set by pause and resume, cleared by start, and read only through isPaused.
     */
    boolean paused;

    final String serviceName = "Scorecard_BluetoothServer";
    private static BluetoothServer instance = null;


    protected BluetoothServer(){
        connections = new HashMap<>();
        // Registration happens once, because getInstance constructs only one object; the onEvent
        // methods below are its subscribers.
        EventBus.getDefault().register(this);
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        dispatcher = new PayloadDispatcher();
    }

    /**
     * Creates the instance on the first call; later calls return the same object, so its EventBus
     * registration and dispatcher last across sessions.
     */
    public static BluetoothServer getInstance(){
        if(instance == null){
            instance = new BluetoothServer();
        }
        return instance;
    }

    /**
     * The accept loop reads this on every pass and again after each accept returns; clearing it is
     * how stop ends the loop.
     */
    private boolean listening;
    private Thread acceptThread;

    public static boolean isPaused(){
        return BluetoothServer.getInstance().paused;
    }
    public static boolean isListening(){return BluetoothServer.getInstance().listening;}

    public ServerConnection getConnection(String address){
        return this.connections.containsKey(address) ?
                this.connections.get(address) : null;
    }


    /**
     * Finds the connection by the player's unique id rather than by address; a player with no
     * connection is ignored.
     */
    public void disconnectPlayer(Player player){
        ServerConnection connection = this.findByPlayerId(player.getUniqueId());
        if(connection != null){
            this.disconnect(connection);
        }
    }

    /**
     *
     * @param session a local game server to which incoming payloads should dispatch
     */
    public void start(LocalGameServer session){
        // Stopping with respawn true also stops the dispatcher, so the old accept thread,
        // connections and worker are gone before new ones start.
        this.shutdown();
        this.paused = false;
        // A fresh pool makes every predefined UUID free again, including those held by connections
        // that stop closed without putting their UUIDs back.
        BluetoothServer.uuidPool = new UuidPool(AppConstants.PREDEFINED_UUIDS);
        this.session = session;
        session.applyCardPreset();

        // listening must be true before the thread starts, or AcceptLoop.run would see false and
        // exit at once.
        this.listening = true;
        AcceptLoop loop = new AcceptLoop(this.serviceName);
        this.acceptThread = new Thread(loop);
        this.acceptThread.start();
        this.dispatcher.start(session);
    }

    /**
     * remove connection and return uuid to the pool.
     * @param connection connection to disconnect.
     */
    public void disconnect(ServerConnection connection){
        // The map key is the device address, so it is read from the socket to find the entry to
        // remove.
        String address = connection.getSocket().getRemoteDevice().getAddress();
        this.removeConnection(connection,address);

    }

    public void removeConnection(ServerConnection connection, String address){
        // Closes first, then returns the UUID so a later accept can reuse it, removes the map
        // entry and posts ConnectionsChangedPayload so listeners see the new list.
        connection.close();
        BluetoothServer.uuidPool.put(connection.getUuid());
        synchronized(this.connections){
            this.connections.remove(address);
        }
        EventBus.getDefault().post(new ConnectionsChangedPayload());
    }

    /**
     * respawn true also stops the dispatcher; pause passes false, so the dispatcher thread keeps
     * running while no client can connect.
     */
    public void stop(boolean respawn){

        this.listening = false;
        if(this.acceptThread != null && this.acceptThread.isAlive()){
            // Closing the server socket makes a waiting accept throw IOException; listening is
            // already false by then, so the loop's catch block neither posts GameClosedEvent nor
            // shuts down a second time.
            if(this.serverSocket != null){
                try {
                    this.serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    this.serverSocket = null;
                }
            }
            this.acceptThread.interrupt();
        }
        // Connections are closed here without removing their map entries or returning their UUIDs;
        // start rebuilds the pool.
        synchronized(this.connections){
            for(ServerConnection connection : this.connections.values()){
                if(connection != null){
                    connection.close();
                }
            }
        }

        if(respawn){
            this.dispatcher.stop();
        }


    }

    /**
     * find server connection by player unique id
     * @param playerId id of player to look up
     * @return server connection of corresponding player
     */
    public ServerConnection findByPlayerId(String playerId){
        // Scans the connections in order, stops at the first whose player id matches, and returns
        // null when none does, including on an empty map.
        ServerConnection connection = null;

        boolean found = false;
        for(Iterator<ServerConnection> it = this.connections.values().iterator(); !found && it.hasNext();){

            connection = it.next();
            found = connection.getPlayer().getUniqueId().equals(playerId);
            if(!found) connection = null;

        }

        return connection;
    }
    public void pause() {
        this.stop(false);
        this.paused = true;
    }

    /**
     * Unlike start, this only restarts the dispatcher with the given session; no accept thread is
     * started, so listening stays false until start or restart runs.
     */
    public void resume(LocalGameServer session) {
        this.shutdown();
        this.paused = true;
        this.session = session;
        this.session.applyCardPreset();
        this.dispatcher.start(session);
    }

    public void shutdown() {
        this.stop(true);
    }

    /**
     * Reuses the last session given to start or resume, so one of them must have run before.
     */
    public void restart(){
        this.start(this.session);
    }

    public PayloadDispatcher getDispatcher(){
        return this.dispatcher;
    }

    /**
     * Returns a copy, so callers can iterate while connections are added or removed.
     */
    public ArrayList<ServerConnection> getConnections(){
        return new ArrayList<>(this.connections.values());
    }

    public void onEvent(RoomClosedPayload payload){
        // Clients are told while their connections are still open, as shutdown clears the
        // listening flag and closes them. GameClosedEvent is not posted from here: EventBus would
        // only deliver it after this handler, and so after the shutdown.
        if(this.listening){
            ServerResponse closed = new ServerResponse();
            closed.setResponseType(ServerResponse.ResponseType.GAME_CLOSED);
            for(ServerConnection connection : this.getConnections()){
                connection.sendNow(closed);
            }
        }
        this.shutdown();
    }

    public void onEvent(DisconnectEvent e){
        // removeConnection takes this same lock again, which works because Java monitors are
        // reentrant.
        synchronized(this.connections){
            ServerConnection connection = this.connections.get(e.getAddress());
            if(connection != null){
                this.removeConnection(connection, e.getAddress());
            }
        }
    }

    public void onEvent(GameClosedEvent e){

    }

    public void onEvent(RemoteAddressEvent e){
        ServerConnection connection = this.connections.get(e.getAddress());
        // The heartbeat starts only when the connection for the reported address is running.
        if(connection.isRunning()){
            connection.startHeartbeat();
        }

    }

    /**
     * Loop to accept incoming bluetooth connections
     */
    private class AcceptLoop implements Runnable{

        private String serviceName;

        public AcceptLoop(String serviceName){
            this.serviceName = serviceName;
        }

        @Override
        public void run() {
            try{
                // Each pass takes one UUID, listens on it for exactly one client and then closes
                // the listener, so every client holds its own UUID and the pool size caps the
                // number of clients; while the pool is empty, take returns null and the loop tries
                // again.
                while(BluetoothServer.this.listening){
                    UUID uuid = uuidPool.take();
                    if(uuid != null){
                        BluetoothServer.this.serverSocket = adapter.listenUsingInsecureRfcommWithServiceRecord(serviceName, uuid);
                        BluetoothSocket bSocket = BluetoothServer.this.serverSocket.accept();
                        // The listener is closed after a single accept; the next pass opens a new
                        // one on the next free UUID.
                        BluetoothServer.this.serverSocket.close();

                        // Checked again because stop may have run while accept was waiting.
                        if(BluetoothServer.this.listening){
                            if(bSocket != null){

                                ServerConnection connection = new ServerConnection(bSocket, uuid,
                                        BluetoothServer.this.dispatcher);

                                String address = bSocket.getRemoteDevice().getAddress();

                                // A device that reconnects replaces its old connection, which is
                                // closed and has its UUID returned before the new one is stored.
                                if(connections.containsKey(address)) {
                                    ServerConnection existing = connections.get(address);
                                    BluetoothServer.this.removeConnection(existing,address);
                                }

                                synchronized(connections){
                                    connections.put(address,connection);
                                    EventBus.getDefault().post(new ConnectionsChangedPayload());
                                }

                                // Started only after it is in the map, so events and responses
                                // sent to its address can find it.
                                connection.start();

                            } else {
                                // A null socket took no client, so its UUID goes back to the pool.
                                uuidPool.put(uuid);
                            }
                        }
                    }
                }
            } catch(IOException e){
                // An IOException while still listening is a real failure rather than stop closing
                // the socket, so the server shuts itself down.
                if(BluetoothServer.this.listening){
                    // Posted before the shutdown, while the clients' connections are still open.
                    EventBus.getDefault().post(new GameClosedEvent());
                    BluetoothServer.this.shutdown();
                }
            }
        }
    }

}

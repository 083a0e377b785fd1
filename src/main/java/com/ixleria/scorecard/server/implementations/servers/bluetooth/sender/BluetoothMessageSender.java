package com.ixleria.scorecard.server.implementations.servers.bluetooth.sender;

import de.greenrobot.event.EventBus;
import android.bluetooth.BluetoothSocket;

import com.ixleria.scorecard.server.implementations.client.ServerConnection;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.util.SocketIoUtil;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.event.RemoteAddressEvent;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.models.PausableTask;
import com.ixleria.scorecard.server.models.transaction.ServerResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * MessageSender is initialized for a server connection, its thread watches for new responses and sends them over the socket whenever they are available.
 */
public class BluetoothMessageSender extends PausableTask implements Runnable {

    private static String TAG = "BluetoothSocketMessageSender";
    // The bluetooth socket
    private BluetoothSocket socket;

    private UUID uuid;

    // The connection we want to accept responses from
    private ServerConnection outbox;

    public BluetoothMessageSender(UUID uuid, ServerConnection serverConnection){
        socket = serverConnection.getSocket();
        this.uuid = uuid;
        outbox = serverConnection;
    }

    private void sendResponse(ServerResponse serverResponse){
        // The connection's lock is shared with its sendNow, so the two never write at once.
        try {
            synchronized (outbox) {
                SocketIoUtil.writeResponse(socket, serverResponse);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Pauses 750 ms after every response, whether the write worked or not, so one connection
        // sends at most about one response per 750 ms.
        pause(750);
    }

    @Override
    public void run() {
        // Only exceptions that escape run() reach this handler; write failures in sendResponse are
        // caught and printed, so they never post the event.
        Thread.currentThread().setUncaughtExceptionHandler(new CrashHandler(socket.getRemoteDevice().getAddress()));
        while(outbox != null && outbox.isRunning()) {
            List<ServerResponse> outgoingMessages = outbox.getResponses();

            if (outgoingMessages != null && !outgoingMessages.isEmpty()) {
                List<ServerResponse> tempResponses = new ArrayList<>();

                // Drains the outbox while holding the list's own monitor. The slow sends then run
                // on the copy outside the lock, so the pauses never hold the list.
                synchronized (outgoingMessages) {
                    for (Iterator<ServerResponse> it = outgoingMessages.iterator(); it.hasNext();) {
                        tempResponses.add(it.next());
                        it.remove();
                    }
                }

                // Stops mid-batch when the connection stops running. Unsent responses in the copy
                // are lost, because they were already removed from the outbox.
                for (Iterator<ServerResponse> it = tempResponses.iterator(); outbox != null && outbox.isRunning() && it.hasNext();) {
                    sendResponse(it.next());
                    it.remove();
                }
            }

            // Poll interval while the outbox is empty.
            pause(50);
        }
    }

    /**
     * Posts an event with the remote device address when the sender thread crashes.
     */
    class CrashHandler implements Thread.UncaughtExceptionHandler {

        private String deviceAddress;

        CrashHandler(String deviceAddress) {
            this.deviceAddress = deviceAddress;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            EventBus.getDefault().post(new RemoteAddressEvent(deviceAddress));
        }
    }
}

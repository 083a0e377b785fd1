/*
 * Connects this device as a client to a Bluetooth host through one shared instance registered on
 * the EventBus. connectDevice tears down the previous socket and threads, then runs ConnectTask on
 * a new thread, which shows a progress dialog and tries the predefined RFCOMM service UUIDs. On
 * success it starts a ResponseListener thread, makes a BluetoothRemoteGame the ActiveServer, joins
 * as the current player, sends any pending request and posts RoomConnectedPayload. On failure a
 * dialog offers retry, exit or, when a request is in hand, offline mode, which queues the request
 * and opens the scoreboard through bindActivity.
 */
package com.ixleria.scorecard.server.implementations.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;

import de.greenrobot.event.EventBus;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.activities.ActivityRef;
import com.ixleria.scorecard.activities.MainActivity;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.server.payloads.RoomConnectedPayload;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.util.SocketIoUtil;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.listener.ResponseListener;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.remote.BluetoothRemoteGame;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.transaction.RequestPayload;

import java.io.IOException;
import java.util.UUID;

public class BluetoothClient {
    /**
     * Created on the first getInstance call and kept for the process, so the socket, device and
     * thread fields are shared by every caller, the connect thread and the UI thread.
     */
    private static BluetoothClient instance = null;
    /**
     * Null on hardware without Bluetooth, which is why the static checks below test for null
     * before use.
     */
    private static BluetoothAdapter adapter;

    /**
     * Last device connected to or opened; ConnectTask and the retry button read this field, and
     * reconnect falls back to it.
     */
    private BluetoothDevice device;
    /**
     * Cached result of buildConnectionKey; stays null until that is called.
     */
    private String connectionKey;
    private Thread connectThread;
    private Thread readThread;
    /**
     * Reassigned for every UUID tried, so after a failed pass it holds the last, already closed,
     * attempt.
     */
    private BluetoothSocket socket;

    static {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Registration lets the two onEvent methods receive the ActivityEvent and JoinRequestEvent
     * posts; greenrobot EventBus finds handlers by the onEvent name.
     */
    protected BluetoothClient() {
        EventBus.getDefault().register(this);
    }

    public static BluetoothClient getInstance() {
        if(instance == null) {
            instance = new BluetoothClient();
        }

        return instance;
    }

    public static boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * True only when the adapter is both connectable and discoverable, not merely connectable.
     */
    public static boolean isDiscoverable() {
        return adapter != null &&  adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
    }

    public static BluetoothSocket getSocket() {
        return getInstance().socket;
    }

    /**
     * Needs a socket to exist, so call it after a connect attempt. For game id 7 the key is the
     * remote device address followed by "__7"; it is also stored for getConnectionKey.
     */
    public String buildConnectionKey(Game game) {
        return connectionKey = socket.getRemoteDevice().getAddress() + "__" + game.getId();
    }

    public boolean isConnected() {
        return this.socket != null && this.socket.isConnected();
    }

    public void bindActivity(Activity activity) {
        // Requires the current server to be a BluetoothRemoteGame. The posted event is handled in
        // onEvent(ActivityEvent), which opens the scoreboard on that offline game.
        ActiveServer.getRemoteGame().setOffline(true);
        EventBus.getDefault().post(new ActivityEvent(activity));
    }

    /**
     * Interrupts the thread started by connectDevice; ConnectTask ends quietly through its
     * InterruptedException handler once it reaches a sleep. The app restarts only when asked and
     * the caller is not MainActivity, so stopping from the main screen leaves it in place.
     */
    public void stopConnecting(Activity activity, boolean restart) {
        connectThread.interrupt();

        if(restart && activity != null && !(activity instanceof MainActivity)) {
            AppActions.restartApp(activity);
        }
    }

    /**
     * Used by the progress dialog's cancel listener and the failure dialog's exit button, so both
     * restart the app unless on MainActivity.
     */
    public void cancelConnecting(Activity activity) {
        stopConnecting(activity, true);
    }

    /**
     * With no payload the dialogs offer no offline button, and after joining only a request
     * already queued in AppActions is sent.
     */
    public void joinRoom(BluetoothDevice device, Activity activity) {
        connectDevice(device, activity, null);
    }

    /**
     * Wraps whatever socket is held now without connecting, installs it as the current server with
     * the given game, then goes straight to the offline scoreboard through bindActivity.
     */
    public void openGame(BluetoothDevice device, Activity activity, Game game) {
        this.device = device;

        BluetoothRemoteGame remoteGame = new BluetoothRemoteGame(socket);
        remoteGame.setGame(game);

        ActiveServer.setCurrentServer(remoteGame);

        bindActivity(activity);
    }

    public void connectDevice(BluetoothDevice device, Activity activity, RequestPayload payload) {
        // The old socket and threads are torn down first because the new attempt reuses the same
        // fields.
        disconnect();

        this.device = device;
        SocketIoUtil.rememberDevice(device);

        // The task reads the device from this object's field, set above, not from its own
        // constructor argument.
        ConnectTask connectTask = new ConnectTask(device, activity, payload);

        connectThread = new Thread(connectTask);
        connectThread.start();
    }

    /**
     * Closes the socket, then interrupts whichever threads are still alive and clears only those
     * fields; the socket field keeps the closed socket.
     */
    public void disconnect() {

        SocketIoUtil.closeSocket(socket, "BluetoothClient");

        if(readThread != null && readThread.isAlive()) {
            readThread.interrupt();
            readThread = null;
        }

        if(connectThread != null && connectThread.isAlive()) {
            connectThread.interrupt();
            connectThread = null;
        }
    }

    /**
     * The device comes from the field or, failing that, the current socket's remote end; with
     * neither known nothing happens. A queued request, or a new empty one, is passed on, so the
     * dialogs always offer offline mode on a reconnect.
     */
    public void reconnect(Activity activity) {
        if(device == null && this.socket != null) {
            device = this.socket.getRemoteDevice();
        }

        if(device != null) {
            RequestPayload payload = AppActions.pollRequest();

            if(payload == null) {
                payload = new RequestPayload();
            }

            connectDevice(device, activity, payload);
        }
    }

    public String getConnectionKey() {
        return connectionKey;
    }

    /**
     * Handles bindActivity's post. Delivery happens on the posting thread, so the dialog and
     * scoreboard work is moved to the UI thread; nothing happens if the ActivityRef yields no
     * activity.
     */
    public void onEvent(final ActivityEvent event) {
        final Activity activity = event.getActivity().getActivity();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiUtils.dismissProgressDialog(activity);
                    AppActions.openScoreboard(activity);
                }
            });
        }
    }

    /**
     * Connect attempt run on connectThread; each connectDevice call builds a new one with its own
     * activity and payload.
     */
    private class ConnectTask implements Runnable {
        private ActivityRef activityWrapper;
        private RequestPayload payload;

        public ConnectTask(BluetoothDevice device, Activity activity, RequestPayload requestPayload) {
            // The activity is read back through ActivityRef on each use and may come back null, in
            // which case connect does nothing.
            activityWrapper = new ActivityRef(activity);
            this.payload = requestPayload;
        }

        private void connect() {
            final Activity activity = activityWrapper.getActivity();
            if(activity != null) {
                // One-element array so the UI-thread Cancel button can set a flag that the
                // captured local could not; the loop reads it only between attempts.
                final boolean [] cancelled = {false};

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle(activity.getString(R.string.dialog_title_joining_room));
                        progressDialog.setMessage(activity.getString(R.string.dialog_message_please_wait));
                        progressDialog.setCancelable(true);
                        progressDialog.setIndeterminate(true);
                        // Back or an outside tap cancels the dialog and restarts the app through
                        // cancelConnecting; the Cancel button below only dismisses, which does not
                        // fire this listener, and ends the loop without a restart.
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancelConnecting(activity);
                            }
                        });

                        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,activity.getResources().getString(R.string.dialog_cancel),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancelled[0] = true;
                            }
                        });

                        if(payload != null) {
                            progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL,activity.getResources().getString(R.string.dialog_offline),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if(payload != null) {
                                        // Queued so a later connect can send it through
                                        // AppActions.pollRequest.
                                        AppActions.enqueueRequest(payload);
                                    }
                                    stopConnecting(activity, false);
                                    bindActivity(activity);
                                }
                            });
                        }

                        UiUtils.replaceProgressDialog(progressDialog, activity);
                    }
                });

                try {
                    boolean connected = false;
                    int timeout = 450;
                    int retry = 0;
                    int pos = 0;
                    // Tries each UUID in PREDEFINED_UUIDS in order, for at most 2 passes. A failed
                    // attempt waits 450 ms in the first pass and 700 ms in the second. With 7
                    // UUIDs the worst case is 7*450 + 7*700 = 8050 ms of sleeping, plus the
                    // connect attempts themselves. The cancel flag is checked only between
                    // attempts.
                    while (!cancelled[0] && !connected && retry < 2) {
                        while (!cancelled[0] && !connected && pos < AppConstants.PREDEFINED_UUIDS.size()) {
                            UUID uuid = AppConstants.PREDEFINED_UUIDS.get(pos);

                            try {
                                socket = device.createInsecureRfcommSocketToServiceRecord(uuid);

                                socket.connect();

                                connected = true;
                            } catch (IOException e) {
                                // The failed socket is closed before the next one is made. An
                                // interrupt from stopConnecting or disconnect usually surfaces in
                                // this sleep, and is handled by the outer catch.
                                SocketIoUtil.closeSocket(socket, "BluetoothClient");
                                Thread.sleep(timeout);
                                pos++;
                            }
                        }

                        // Runs after a full pass fails or after a cancel; on the second failed
                        // pass retry reaches 2 and the outer loop ends.
                        if (!connected) {
                            timeout += 250;
                            pos = 0;
                            retry++;
                        }
                    }

                    // When the Cancel button set the flag and no socket connected, nothing more is
                    // shown, since the button has already dismissed the dialog.
                    if (!cancelled[0]) {
                        if (connected) {
                            // The read thread is started before anything is sent on the socket.
                            ResponseListener listener = new ResponseListener(socket);
                            readThread = new Thread(listener);
                            readThread.start();

                            BluetoothRemoteGame remoteGame = new BluetoothRemoteGame(socket);

                            // From here the cast in getRemoteGame, used by bindActivity, succeeds.
                            ActiveServer.setCurrentServer(remoteGame);

                            UiUtils.dismissProgressDialog(activity);

                            remoteGame.joinGame(activity, SignInManager.getCurrentPlayer());

                            // A request carrying an action goes out first; otherwise one queued
                            // request is polled, so at most one request is sent per connect.
                            if(payload != null && payload.getAction() != null) {
                                remoteGame.sendRequest(activity, payload);
                            } else {
                                RequestPayload pendingPayload = AppActions.pollRequest();
                                if(pendingPayload != null) {
                                    remoteGame.sendRequest(activity, pendingPayload);
                                }
                            }

                            EventBus.getDefault().post(new RoomConnectedPayload());
                        } else {

                            UiUtils.dismissProgressDialog(activity);

                            showFailureDialog();
                        }
                    } else if (connected) {
                        // cancelled while this attempt went through: the socket has no owner
                        SocketIoUtil.closeSocket(socket, "BluetoothClient");
                    }
                } catch (InterruptedException e) {
                    // Interrupted by a stop the user chose (offline mode, back) or by a new attempt:
                    // there is no failure to report.
                    UiUtils.dismissProgressDialog(activity);
                }
            }
        }

        /**
         * Skipped when the activity is gone or finishing. Retry posts a JoinRequestEvent whose
         * handler calls connectDevice, so it tears down and starts over like a fresh attempt with
         * the same device field and payload; exit restarts the app unless on MainActivity.
         */
        private void showFailureDialog() {
            final Activity activity = activityWrapper.getActivity();
            if(activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = "Please ensure that your Bluetooth is enabled and try again.";
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setTitle("Failed to join room.")
                                .setPositiveButton(R.string.dialog_retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        EventBus.getDefault().post(new JoinRequestEvent(device, activity, payload));
                                    }
                                })
                                .setNegativeButton(R.string.dialog_exit, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cancelConnecting(activity);
                                    }
                                });

                        if(payload != null) {
                            message += "\r\n\r\nNOTE: Offline mode will save and resend your request the next time you connect.";
                            builder.setNeutralButton(R.string.dialog_offline, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same offline path as the progress dialog: queue the request,
                                    // stop without restart, open the scoreboard.
                                    AppActions.enqueueRequest(payload);

                                    stopConnecting(activity, false);

                                    bindActivity(activity);
                                }
                            });
                        }

                        builder.setMessage(message).show();
                    }
                });
            }
        }

        @Override
        public void run() {
            // With Bluetooth off or missing, the failure dialog appears at once, without a
            // progress dialog or any connect attempt.
            if(isBluetoothEnabled()) {
                connect();
            } else {
               showFailureDialog();
            }
        }
    }

    private class ActivityEvent {
        private ActivityRef activity;

        private ActivityEvent(Activity activity) {
            this.activity = new ActivityRef(activity);
        }

        public ActivityRef getActivity() {
            return activity;
        }
    }

    /**
     * Carries the retry button's arguments to onEvent(JoinRequestEvent) through the EventBus.
     */
    private class JoinRequestEvent {
        private BluetoothDevice device;
        private ActivityRef activityWrapper;
        private RequestPayload payload;

        public JoinRequestEvent(BluetoothDevice device, Activity activity, RequestPayload payload) {
            this.device = device;
            this.activityWrapper = new ActivityRef(activity);
            this.payload = payload;
        }
    }

    /**
     * Runs on the UI thread that posted the retry; if the activity is gone, the new ConnectTask
     * skips connecting.
     */
    public void onEvent(JoinRequestEvent event) {
        connectDevice(event.device, event.activityWrapper.getActivity(), event.payload);
    }
}

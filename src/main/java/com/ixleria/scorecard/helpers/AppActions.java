/*
 * Static app-level actions. It saves the last game stub, keeps a request queue, creates and starts
 * local rooms, relaunches the main and scoreboard screens, shares text links with analytics, and
 * handles a closed room. The request queue is a JSON map stored under "pref_request_queue_map",
 * keyed by BluetoothClient's connection key, with each key holding an ordered list of
 * RequestPayload. enqueueRequest, pollRequest and hasPushScoreForRound each reload the whole map
 * and, when they change it, write the whole map back. The URL fields are read from resources when
 * the class loads, so TallyApplication must already have an instance by then.
 */
package com.ixleria.scorecard.helpers;

import org.apache.commons.lang3.StringUtils;
import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.activities.MainActivity;
import com.ixleria.scorecard.activities.ScoreboardActivity;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.database.dao.GameDao;
import com.ixleria.scorecard.events.GamesChangedEvent;
import com.ixleria.scorecard.models.CardPreset;
import com.ixleria.scorecard.server.implementations.client.BluetoothClient;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.BluetoothServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.util.SocketIoUtil;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.models.BluetoothDeviceWrapper;
import com.ixleria.scorecard.server.implementations.local.DummyGameServer;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.local.ProxyGameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.GameRoomStub;
import com.ixleria.scorecard.server.models.LocalGame;
import com.ixleria.scorecard.server.models.transaction.RequestAction;
import com.ixleria.scorecard.server.models.transaction.RequestPayload;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppActions {

    /**
     * The stub records the game, the current player and whether a local game is active. Each call
     * overwrites the single stored "pref_last_game_stub" value.
     */
    public static void saveLastGameStub(Game game) {
        boolean localGameActive = ActiveServer.isLocalGameActive();
        GameRoomStub stub = new GameRoomStub(game, SignInManager.getCurrentPlayer(), localGameActive);
        //Add socket to stub if this is a bluetooth game
        if (!localGameActive) {
            // With no socket, the Bluetooth stub is saved without a device wrapper, and nothing is
            // recorded in SocketIoUtil.
            BluetoothSocket socket = BluetoothClient.getSocket();
            if (socket != null) {
                stub.setDeviceWrapper(new BluetoothDeviceWrapper(socket.getRemoteDevice()));
                SocketIoUtil.saveDeviceForGame(socket.getRemoteDevice(), game);
            }

        }

        PrefsStore.putString("pref_last_game_stub", TallyApplication.gson.toJson(stub));
    }

    public static void enqueueRequest(RequestPayload request) {
        // Appended to this connection key's list, after any request already queued for the key.
        String key = getLocalUserKey();
        Map<String, ArrayList<RequestPayload>> queue = loadRequestQueue();
        // A key's first request starts a new list, and later requests for the same key are added
        // after it.
        ArrayList<RequestPayload> requests = queue.containsKey(key) ? queue.get(key) : new ArrayList<RequestPayload>();
        requests.add(request);
        queue.put(key, requests);
        // The full map is written back, so queues under other connection keys are kept unchanged.
        saveRequestQueue(queue);
    }

    public static void saveRequestQueue(Map<String, ArrayList<RequestPayload>> queue) {
        PrefsStore.putString("pref_request_queue_map", TallyApplication.gson.toJson(queue));
    }

    /**
     * Looks for any score request in the queue for this round index
     *
     * @return whether or not this round has had a push score queued up
     */
    public static boolean hasPushScoreForRound(int roundIndex) {
        // The loop stops at the first match. Because && short-circuits, getCardPlayerScore is read
        // only from payloads whose action is PUSH_PLAYER_SCORE.
        boolean found = false;
        String key = getLocalUserKey();
        // A key with no queued list gives null here, and the method returns false.
        ArrayList<RequestPayload> payloads = loadRequestQueue().get(key);
        if (payloads != null) {
            Iterator<RequestPayload> iterator = payloads.iterator();
            while (iterator.hasNext() && !found) {
                RequestPayload payload = iterator.next();
                found = payload.getAction().equals(RequestAction.PUSH_PLAYER_SCORE)
                        && payload.getCardPlayerScore().getRoundIndex() == roundIndex;
            }
        }
        return found;
    }

    /**
     * Every queue operation buckets by this key, so requests queued under one connection are not
     * seen under another.
     */
    public static String getLocalUserKey() {
        return BluetoothClient.getInstance().getConnectionKey();
    }

    /**
     * With nothing stored, the "" default gives an empty HashMap. Otherwise the TypeToken tells
     * Gson to build RequestPayload elements rather than generic maps.
     */
    public static Map<String, ArrayList<RequestPayload>> loadRequestQueue() {
        Map<String, ArrayList<RequestPayload>> map = new HashMap<>();
        String json = PrefsStore.getString("pref_request_queue_map", "");
        if (!StringUtils.isEmpty(json)) {
            map = gson.fromJson(json, new TypeToken<HashMap<String, ArrayList<RequestPayload>>>() {

            }.getType());
        }
        return map;
    }

    /**
     * Removes and returns the oldest request for the current key, so the queue is first in, first
     * out. It returns null when the key has no list or an empty one, and it saves only when
     * something was removed.
     */
    public static RequestPayload pollRequest() {
        Map<String, ArrayList<RequestPayload>> requestQueue = loadRequestQueue();
        RequestPayload payload = null;
        String key = getLocalUserKey();
        ArrayList<RequestPayload> payloads = requestQueue.get(key);
        if (payloads != null && payloads.size() > 0) {
            Iterator<RequestPayload> iterator = payloads.iterator();
            payload = iterator.next();
            // The emptied list stays in the map under its key, so the next poll finds size 0 and
            // returns null.
            iterator.remove();
            saveRequestQueue(requestQueue);
        }

        return payload;
    }

    /**
     * Read once during class initialisation from string resources, and used as the base for every
     * shared or opened game URL.
     */
    private static final String centralWebappUrl = TallyApplication.getInstance().getString(R.string.url_central_webapp);
    private static final String playStoreUrl = TallyApplication.getInstance().getString(R.string.url_play_store);
    /**
     * Used by loadRequestQueue to parse the stored queue JSON.
     */
    public static Gson gson = new Gson();

    /**
     * Copies the game as a new room hosted by the current player, and saves a preset from its card
     * preferences. For a game titled "Hearts Night", the preset keeps "Hearts Night" and the copy
     * becomes "[Copy] Hearts Night". The copy gets id 0, central index 0 and a null key before it
     * is inserted, and GamesChangedEvent is posted afterwards.
     */
    public static void duplicateGame(Game game) {
        LocalGame newGame = new LocalGame(game);
        // This runs before setTitle, so the preset takes the untouched title.
        PresetStore.addPreset(new CardPreset(newGame.getTitle(), newGame.getCardPreferences()));
        newGame.setTitle("[Copy] " + newGame.getTitle());
        newGame.setId(0);
        newGame.setCentralServerGameIndex(0);
        newGame.setRoom(true);
        newGame.setRemote(false);
        newGame.setHostId(SignInManager.getCurrentPlayer().getUniqueId());
        newGame.addPlayer(SignInManager.getCurrentPlayer());
        newGame.setKey(null);
        new GameDao().insertGame(newGame, GameDao.GameType.ROOM);
        EventBus.getDefault().post(new GamesChangedEvent());
    }

    /**
     * Does nothing for a null game. Otherwise it marks and stores the game as a room, resumes the
     * Bluetooth server with a LocalGameServer for it, and opens ScoreboardActivity in a cleared
     * task with autoBluetooth passed as an extra.
     */
    public static void startLocalRoom(Activity activity, LocalGame game, boolean autoBluetooth) {
        if (game != null) {
            game.setRoom(true);
            new GameDao().updateGame(game, GameDao.GameType.ROOM);
            EventBus.getDefault().post(new GamesChangedEvent());
            BluetoothServer server = BluetoothServer.getInstance();
            server.resume(new LocalGameServer(game));
            // The proxy takes the dispatcher of the server resumed just above, so the resume has
            // to happen first.
            ActiveServer.setCurrentServer(new ProxyGameServer(game, server.getDispatcher()));
            Intent roomActivityIntent = new Intent(activity, ScoreboardActivity.class);
            roomActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            roomActivityIntent.putExtra(AppConstants.AUTO_START_BT_EXTRA, autoBluetooth);
            activity.startActivity(roomActivityIntent);
        }
    }

    public static void restartApp(Activity activity) {
        restartToMain(activity, null);
    }

    /**
     * Resets the active server to DummyGameServer before MainActivity starts in a cleared task, so
     * the new screen starts with no live game session. Extras are copied only when non-null, and
     * the old activity is finished one second later.
     */
    public static void restartToMain(Activity activity, Bundle extras) {
        ActiveServer.setCurrentServer(new DummyGameServer());
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(extras != null){
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        // The weak reference keeps the delayed task from holding the activity. If the activity is
        // gone after the 1000 ms delay, finish() is skipped.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity oldActivity = activityRef.get();
                if (oldActivity != null) {
                    oldActivity.finish();
                }
            }
        }, 1000);

    }

    public static void sharePurchase(Activity activity) {
        shareText(
                String.format("Just purchased ez.Board [PRO]! Check it out - %s",
                        playStoreUrl),
                activity,
                activity.getString(R.string.share_app_title),
                ShareType.PRO_PURCHASE);
    }

    /**
     * " [PRO]" is inserted after the app name only when SignInManager reports premium.
     */
    public static void shareApp(Activity activity) {
        shareText(
                String.format("Keep it real, lose the paper... Check out ez.Board%s! - %s",
                        SignInManager.isPremium() ? " [PRO]" : "",
                        playStoreUrl),
                activity,
                activity.getString(R.string.share_app_title),
                ShareType.APP);
    }

    public static void shareGame(Activity activity, Game game) {
        shareText(
                String.format("Check out \"%s\" on ez.Board - %s",
                        game.getTitle(),
                        game.getCentralServerGameUrl(centralWebappUrl)),
                activity,
                activity.getString(R.string.share_game_title),
                ShareType.GAME);
    }

    /**
     * The round is appended as a query parameter, so round 3 gives "<game url>?r=3".
     */
    public static void shareRound(Activity activity, Game game, int round) {
        shareText(
                String.format("Check out \"%s\" on ez.Board - %s?r=%s",
                        game.getTitle(),
                        game.getCentralServerGameUrl(centralWebappUrl),
                        round),
                activity,
                activity.getString(R.string.share_round_title),
                ShareType.ROUND);
    }

    public static void sharePlayer(Activity activity, Game game, String playerId) {
        shareText(
                String.format("Check out \"%s\" on ez.Board - %s?p=%s",
                        game.getTitle(),
                        game.getCentralServerGameUrl(centralWebappUrl),
                        playerId),
                activity,
                activity.getString(R.string.share_player_title),
                ShareType.PLAYER);
    }

    /**
     * Puts the round first, so round 3 and player "p1" give "?r=3&p=p1". sharePlayerRound builds
     * "?p=p1&r=3" with the same data.
     */
    public static void shareRoundPlayer(Activity activity, Game game, int round, String playerId) {
        shareText(
                String.format("Check out \"%s\" on ez.Board - %s?r=%s&p=%s",
                        game.getTitle(),
                        game.getCentralServerGameUrl(centralWebappUrl),
                        round,
                        playerId),
                activity,
                activity.getString(R.string.share_roundplayer_title),
                ShareType.ROUND_PLAYER);
    }

    public static void sharePlayerRound(Activity activity, Game game, String playerId, int round) {
        shareText(
                String.format("Check out \"%s\" on ez.Board - %s?p=%s&r=%s",
                        game.getTitle(),
                        game.getCentralServerGameUrl(centralWebappUrl),
                        playerId,
                        round),
                activity,
                activity.getString(R.string.share_playerround_title),
                ShareType.PLAYER_ROUND);
    }

    /**
     * The share is logged before the chooser opens, so the event is recorded even if the user
     * cancels the chooser.
     */
    public static void shareText(String text, Activity activity, String title, ShareType shareType) {
        logShare(shareType);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, title));
    }

    /**
     * The constant's name, such as "ROUND_PLAYER", is the ShareType attribute value sent to
     * analytics.
     */
    private enum ShareType {
        GAME, ROUND, PLAYER, ROUND_PLAYER, PLAYER_ROUND, APP, PRO_PURCHASE
    }

    /**
     * Any exception from analytics is swallowed, so sharing goes ahead even when logging fails.
     */
    private static void logShare(ShareType type) {
        try {
            Answers.getInstance().logShare(new ShareEvent()
                    .putCustomAttribute("ShareType", type.toString())
                    .putContentType("text/plain"));
        } catch (Exception ex) {
            // analytics failures are ignored
        }
    }

    public static void handleRoomClosed(final Activity activity, final boolean closedByHost) {
        // A null or finishing activity makes this a no-op. The work is posted to the UI thread
        // because it may build a dialog and relaunch activities.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A client in a Bluetooth room disconnects first, and shows the dialog only
                    // when closedByHost. With a local game active, the app restarts at once.
                    if (!ActiveServer.isLocalGameActive()) {
                        BluetoothClient.getInstance().disconnect();
                        if (closedByHost) {
                            new AlertDialog.Builder(activity)
                                    .setTitle("Room closed.")
                                    .setMessage("The host has closed the room.")
                                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The restart waits until the user taps OK, so the
                                            // dialog stays up until it is acknowledged.
                                            AppActions.restartApp(activity);
                                        }
                                    })
                                    .show();
                        } else {
                            AppActions.restartApp(activity);
                        }
                    } else {
                        AppActions.restartApp(activity);
                    }
                }
            });
        }
    }

    public static void openGameInBrowser(Activity activity, Game game) {
        // Opens the game's central webapp URL in whatever app handles ACTION_VIEW for it.
        String url = game.getCentralServerGameUrl(centralWebappUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Opens ScoreboardActivity in a cleared task and finishes the calling activity after one
     * second, without changing the active server.
     */
    public static void openScoreboard(Activity activity) {
        Intent intent = new Intent(activity, ScoreboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside runOnUiThread, so it binds to the main Looper
                // whichever thread called openScoreboard.
                WeakReference<Activity> activityRef = new WeakReference<>(activity);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity oldActivity = activityRef.get();
                        if (oldActivity != null) {
                            oldActivity.finish();
                        }
                    }
                }, 1000);
            }
        });
    }

    public static void notifyActivityPaused(Activity activity) {
    }
}

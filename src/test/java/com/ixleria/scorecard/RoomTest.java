/*
 * Exercises Bluetooth rooms end to end, with the app as host or as client and FarEnd as the other
 * device. FarEnd reads the app's output off a shadow socket, splits it into JSON objects and
 * writes replies in the same Gson form. Host tests wait for BluetoothServer's listener field and
 * connect shadow devices to it; client tests feed discovery broadcasts or camera frames and take
 * the app's socket from BluetoothClient. await drives the main looper while background socket
 * threads work, and @After hangs up every FarEnd and stops client and server so that no thread
 * outlives its test. The fields host, me, canasta and game carry joinCanasta's room into the
 * client tests.
 */
package com.ixleria.scorecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.gson.JsonParser;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.activities.MainActivity;
import com.ixleria.scorecard.activities.ScoreboardActivity;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.database.dao.GameDao;
import com.ixleria.scorecard.fragments.SelectGameFragment;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.BarcodeEncoder;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.helpers.PresetStore;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.implementations.client.BluetoothClient;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.BluetoothServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.GameRound;
import com.ixleria.scorecard.server.models.LocalGame;
import com.ixleria.scorecard.server.models.RemoteGame;
import com.ixleria.scorecard.server.models.transaction.CardPlayerScore;
import com.ixleria.scorecard.server.models.transaction.RequestAction;
import com.ixleria.scorecard.server.models.transaction.RequestPayload;
import com.ixleria.scorecard.server.models.transaction.ServerResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import webserver.WebServer;

/**
 * Rooms over Bluetooth. Host and client are this one app; the test plays the other device over the
 * shadow sockets' streams, in the app's own wire format (the JSON of SocketIoUtil).
 */
public class RoomTest extends AppTest {

    /** The far end of a shadow Bluetooth socket: reads what the app writes, writes in its wire form. */
    static class FarEnd {
        /**
         * Complete objects in arrival order, filled by the pump thread and consumed by take;
         * iterating must hold the list's own lock.
         */
        final List<JsonObject> received = Collections.synchronizedList(new ArrayList<>());
        final OutputStream out;
        final InputStream in;
        // the far device's own thread: once it ends, the app's reads fail as on a lost link
        final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        });
        /**
         * Volatile so the test thread polling it through await sees the pump's write.
         */
        volatile boolean ended;

        FarEnd(BluetoothSocket socket) {
            // The shadow socket's input feeder is what the app reads and its output sink is what
            // the app wrote, so the roles cross here.
            out = shadowOf(socket).getInputStreamFeeder();
            in = shadowOf(socket).getOutputStreamSink();
            // Splits the byte stream into top-level JSON objects by brace depth, ignoring braces
            // inside strings and the character after a backslash. For {"a":"}"} the quoted brace
            // is skipped and only the final brace closes the object. Each byte is cast to a char,
            // so only single-byte text comes through as written.
            Thread pump = new Thread(() -> {
                StringBuilder text = new StringBuilder();
                int depth = 0;
                boolean quoted = false, escaped = false;
                while (true) {
                    int c;
                    try {
                        c = in.read();
                    } catch (IOException e) {
                        // the app's last writing thread has ended: another one may write next
                        if ("Pipe closed".equals(e.getMessage())) break;
                        sleep(20);
                        continue;
                    }
                    if (c < 0) break;
                    text.append((char) c);
                    if (escaped) escaped = false;
                    else if (quoted) { escaped = c == '\\'; quoted = c != '"'; }
                    else if (c == '"') quoted = true;
                    else if (c == '{') depth++;
                    else if (c == '}' && --depth == 0) {
                        // At depth zero the buffered text is one whole object; it is parsed and
                        // the buffer restarts, so back-to-back objects from one write are split
                        // apart.
                        received.add(JsonParser.parseString(text.toString()).getAsJsonObject());
                        text.setLength(0);
                    }
                }
                // Reached on end of stream or on a closed pipe, so tests awaiting ended see either
                // the app dropping the link or hangUp taking effect.
                ended = true;
            });
            // Daemon, so a pump blocked on a read never keeps the JVM alive after the run.
            pump.setDaemon(true);
            pump.start();
        }

        /** Writes the messages at once, back to back, as a fast device does. */
        void send(Object... messages) throws Exception {
            StringBuilder text = new StringBuilder();
            // Concatenated with no separator, so all the messages arrive in one write.
            for (Object message : messages) text.append(TallyApplication.gson.toJson(message));
            // US-ASCII turns any non-ASCII character into '?'.
            byte[] bytes = text.toString().getBytes("US-ASCII");
            // Runs the write on the far end's own thread and waits up to 10 s; a write that blocks
            // longer fails the test with a TimeoutException.
            writer.submit(() -> {
                out.write(bytes);
                return null;
            }).get(10, TimeUnit.SECONDS);
        }

        /** Takes the first message so far (or within 10 s) of this type that matches. */
        <T> T take(Class<T> type, Predicate<T> match) {
            // Scans the whole list from the oldest on every pass and converts each object to the
            // requested type. Objects of other types still convert, with missing fields, so the
            // predicate must tell them apart; unmatched objects stay for later calls.
            long end = System.currentTimeMillis() + 10000;
            do {
                synchronized (received) {
                    for (Iterator<JsonObject> it = received.iterator(); it.hasNext(); ) {
                        T message = TallyApplication.gson.fromJson(it.next(), type);
                        if (match.test(message)) {
                            it.remove();
                            return message;
                        }
                    }
                }
                // Polls every 20 ms until 10 s have passed since the call.
                sleep(20);
            } while (System.currentTimeMillis() < end);
            throw new AssertionError("no matching " + type.getSimpleName() + " in " + received);
        }

        /** The far device goes away: it neither reads nor writes any more. */
        void hangUp() throws IOException {
            // Ends the writer thread and closes the sink the pump reads, which stops the pump and
            // sets ended.
            writer.shutdown();
            in.close();
        }
    }

    /**
     * Every FarEnd made in a test, hung up by stopRooms.
     */
    final List<FarEnd> farEnds = new ArrayList<>();
    /**
     * Listeners already connected to, so each clientJoins waits for the server to open a new one.
     */
    final Set<BluetoothServerSocket> usedListeners = new HashSet<>();
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    Activity main;

    FarEnd farEnd(BluetoothSocket socket) {
        FarEnd end = new FarEnd(socket);
        farEnds.add(end);
        return end;
    }

    /** A device connects to the host's next listener and asks to join (and more, in the same breath). */
    FarEnd clientJoins(String address, Player player, RequestPayload... more) throws Exception {
        // One-element array so the lambda can store the listener it finds.
        BluetoothServerSocket[] listener = new BluetoothServerSocket[1];
        // Waits until the server field is set and holds a listener not used before. Set.add
        // returns false for a repeat, so after a connection the wait goes on until the server
        // opens its next listener.
        await(() -> (listener[0] = field(BluetoothServer.getInstance(), "serverSocket")) != null
                && usedListeners.add(listener[0]));
        // deviceConnected hands back the app-side socket for a device with this address, and the
        // FarEnd plays that device on it.
        FarEnd client = farEnd(shadowOf(listener[0]).deviceConnected(adapter.getRemoteDevice(address)));
        RequestPayload join = request(RequestAction.JOIN_GAME);
        join.setPlayer(player);
        List<Object> requests = new ArrayList<>(Arrays.asList(more));
        // JOIN_GAME goes first and the extra requests follow, all in one write, so the host sees
        // them in a single burst.
        requests.add(0, join);
        client.send(requests.toArray());
        return client;
    }

    static RequestPayload request(RequestAction action) {
        RequestPayload request = new RequestPayload();
        request.setAction(action);
        return request;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption becomes an unchecked failure, so lambdas and helpers need not declare
            // it.
            throw new RuntimeException(e);
        }
    }

    /** Waits (at most 10 s) until the condition holds, running the main looper meanwhile. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked before each idle, so a condition that never holds fails with "timed out"
            // after 10 s.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets socket threads make progress between looper runs.
            sleep(20);
        }
        // One more idle once the condition holds, so main-thread work it triggered runs before the
        // caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A field of the app's, of an object or (owner a class) a static one. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the class itself, so a field inherited from a
            // superclass is not found and the lookup fails with a RuntimeException.
            Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            // A null receiver reads the static field when owner is a class.
            return (T) field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the screen the app started next; PRO is set again after its billing check. */
    static Activity next(Activity from) throws Exception {
        // peek leaves the intent queued and get then takes it, so the screen started is exactly
        // the one waited for.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Activity next = start(shadowOf(from).getNextStartedActivity());
        TallyApplication.setPremium(true);
        return next;
    }

    static AlertDialog dialog() {
        // The latest dialog the shadow recorded, possibly already dismissed; callers test
        // isShowing where that matters.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickDialog(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scan screen's camera, its preview callback set as the preview surface's change does on a device. */
    static Camera previewing(Activity scan) {
        Camera camera = field(scan, "camera");
        // Robolectric's surface holder has no surface, so the preview never sets it itself
        camera.setPreviewCallback(field(scan, "previewCallback"));
        return camera;
    }

    /** A camera frame at the preview's 640x480, greyscale (one byte a pixel): white, with the code at its corner. */
    static byte[] frame(Bitmap code) {
        // The frame is 640x480 luminance bytes, one per pixel, all white (255) at first. The
        // code's pixels go to the top-left corner with a row stride of 640, so pixel (3, 2) lands
        // at index 2 * 640 + 3 = 1283, and a code wider than 640 would wrap into the next row. The
        // byte cast keeps getPixel's low 8 bits, the blue channel, so black 0xFF000000 gives 0 and
        // white 0xFFFFFFFF gives 255. A null code yields a blank frame.
        byte[] frame = new byte[640 * 480];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; code != null && y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) frame[y * 640 + x] = (byte) code.getPixel(x, y);
        }
        return frame;
    }

    static void discoverable(Activity activity) {
        // Answers the discoverable request the app started; Android reports the granted duration
        // in seconds as the result code, so this non-cancel value lets the app go on to listen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 120, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Switches the device's Bluetooth. Robolectric gives each test a new adapter, while two of the
     * app's classes keep the one of their first use (a process has one): all are kept alike.
     */
    void bluetooth(boolean on) {
        for (Object each : new Object[]{adapter, field(BluetoothClient.class, "adapter"),
                field(SelectGameFragment.class, "defaultBluetoothAdapter")}) {
            shadowOf((BluetoothAdapter) each).setEnabled(on);
        }
    }

    @Before
    public void bluetoothOn() {
        // Set before any screen starts in the test.
        PrefsStore.putBoolean(PreferenceKeys.HIDE_WELCOME, true);
        bluetooth(true);
    }

    /** Stops both sides and lets their threads end before the next test. */
    @After
    public void stopRooms() throws Exception {
        // Far ends hang up first so their pumps stop, and then client and server are closed.
        for (FarEnd end : farEnds) end.hangUp();
        BluetoothClient.getInstance().disconnect();
        BluetoothServer.getInstance().shutdown();
        sleep(300);
    }

    /** Stores a game with one round and opens it from the main screen's list (PRO from here on). */
    Activity openGame(GameDao.GameType type, boolean startServer) throws Exception {
        LocalGame game = StorageTest.game("Canasta", "Ann");
        // One round is added before the insert, and the room flag follows the requested type.
        game.addGameRound(new GameRound(""));
        game.setRoom(type == GameDao.GameType.ROOM);
        new GameDao().insertGame(game, type);
        main = startFromLauncher();
        // Set only after the launcher screen exists, as next does after each start.
        TallyApplication.setPremium(true);
        RecyclerView list = main.findViewById(R.id.rv_game_history);
        // Each pass forces a measure and a 1000x1000 layout so the RecyclerView binds row 0; the
        // wait ends once that row's title text is filled in.
        await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            return row != null && ((TextView) row.itemView.findViewById(R.id.tv_game_list_item_title)).length() > 0;
        });
        // the row is a ripple layout, which hands its click listener to its child
        ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        ((CheckBox) dialog().findViewById(R.id.cb_new_room_start_server)).setChecked(startServer);
        // The open dialog's start-server box decides whether hosting begins; only when it does
        // does the app ask to be discoverable, which is answered next.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        if (startServer) discoverable(main);
        return next(main);
    }

    @Test
    public void hostedRoomAppliesAClientsScorePausesAndTellsItWhenClosed() throws Exception {
        Activity solo = openGame(GameDao.GameType.SOLO, false);
        // Converting a solo game to a room with the start-server box checked opens the room
        // scoreboard, which is started by hand.
        solo.onOptionsItemSelected(new RoboMenuItem(R.id.action_convert_solo_room));
        ((CheckBox) dialog().findViewById(R.id.cb_convert_room_start_server)).setChecked(true);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Activity room = next(solo);
        discoverable(room);
        assertTrue(BluetoothServer.isListening());

        // the client joins and at once submits a score of its player's
        Player bob = new Player("Bob");
        RequestPayload push = request(RequestAction.PUSH_PLAYER_SCORE);
        // The same cards give 15 in the offline test below with a last argument of 1, so the total
        // of 30 here follows from the last argument 2.
        push.setCardPlayerScore(new CardPlayerScore(bob, ScoringTest.cards(5, 3), 0, 2));
        FarEnd client = clientJoins("11:22:33:44:55:66", bob, push);
        client.take(ServerResponse.class, r -> r.getResponseType() == ServerResponse.ResponseType.PLAYER_SCORE_SUBMITTED);
        // Game snapshots sent before the push can come first, so this take waits for one whose
        // total already includes it; the receipt is taken separately.
        Game pushed = client.take(ServerResponse.class, r -> r.getGame() != null && r.getGame().getPlayerTotal(bob) == 30).getGame();
        assertEquals("Canasta", pushed.getTitle());
        // The database copy matches, so the host stored the score as well as sending it.
        assertEquals(30, new GameDao().getGame(pushed.getId()).getPlayerTotal(bob));

        // pause: the client is dropped and no one can join; hosting again lets a client in
        room.onOptionsItemSelected(new RoboMenuItem(R.id.action_bt_toggle));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> client.ended);
        assertFalse(BluetoothServer.isListening());
        room.onOptionsItemSelected(new RoboMenuItem(R.id.action_bt_toggle));
        discoverable(room);
        // A new address and player; clientJoins waits for the listener reopened by the second
        // toggle, since usedListeners rules out the old one.
        FarEnd again = clientJoins("11:22:33:44:55:77", new Player("Cy"));
        // The score pushed before the pause is still in the game sent to the new client.
        assertEquals(30, again.take(ServerResponse.class, r -> r.getGame() != null).getGame().getPlayerTotal(bob));

        // close: the client is told, and the host goes back to the main screen
        room.onBackPressed();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        again.take(ServerResponse.class, r -> r.getResponseType() == ServerResponse.ResponseType.GAME_CLOSED);
        await(() -> again.ended);
        assertFalse(BluetoothServer.isListening());
        assertEquals(MainActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void roomChangeReachesTheWebServerWhoseIdEnablesWebViewAndShare() throws Exception {
        WebServer web = new WebServer(8089).start();
        try {
            // two changes at once to a room not yet posted: the second goes with the id the first got
            LocalGame quick = StorageTest.game("Quick", "Ann");
            quick.setRoom(true);
            // A LocalGameServer over a room game that was never inserted or posted; each rename
            // makes it post to the web server.
            LocalGameServer server = new LocalGameServer(quick);
            server.renameGame("Quick one");
            server.renameGame("Quick two");
            await(() -> web.getGame(1) != null && web.getGame(1).contains("Quick two"));
            sleep(1000);                                           // time for a second post
            assertNull(web.getGame(2));

            Activity room = openGame(GameDao.GameType.ROOM, false);
            Game game = ActiveServer.getCurrentServer().getGame(room);
            Toolbar toolbar = room.findViewById(R.id.activity_scoreboard_toolbar);
            // Waits both for the central index from the web server and for the web view menu item
            // to become visible.
            await(() -> game.getCentralServerGameIndex() > 0 && toolbar.getMenu().findItem(R.id.action_web_view).isVisible());
            long id = game.getCentralServerGameIndex();

            room.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_game));
            ((EditText) dialog().findViewById(R.id.et_new_game_title)).setText("Canasta final");
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            // The edited title reaches the web copy under the same id.
            await(() -> web.getGame(id).contains("Canasta final"));

            room.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_web_view));
            // The web view opens the server's page for the game's central id, and share ends with
            // the same link.
            assertEquals("http://127.0.0.1:8089/" + id, shadowOf(room).getNextStartedActivity().getDataString());
            room.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_share));
            Intent share = shadowOf(room).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://127.0.0.1:8089/" + id));
        } finally {
            web.stop();
        }
    }

    /**
     * State of the room that joinCanasta sets up, kept for the test that called it.
     */
    FarEnd host;
    Player me;
    LocalGame canasta;
    /**
     * The reply wrapping canasta; Gson serialises it at each send, so changes made to canasta
     * afterwards go out with the next send.
     */
    ServerResponse game = new ServerResponse();

    /** Joins the room of the device found first, whose host sends its game of one round; gives the scoreboard. */
    Activity joinCanasta() throws Exception {
        main = startFromLauncher();
        // The join control starts discovery; a found-device broadcast fills the dialog's list,
        // whose first item is then chosen.
        main.findViewById(R.id.action_join_room).performClick();
        BluetoothDevice hostDevice = adapter.getRemoteDevice("00:11:22:33:44:55");
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, hostDevice));
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) dialog().findViewById(R.id.lv_found_devices)).performItemClick(null, 0, 0);
        await(() -> BluetoothClient.getInstance().isConnected());
        // The client socket the app opened is taken from BluetoothClient, and its first request
        // tells which player the app joins as.
        host = farEnd(BluetoothClient.getSocket());
        me = host.take(RequestPayload.class, r -> r.getAction() == RequestAction.JOIN_GAME).getPlayer();
        Activity scoreboard = next(main);

        canasta = StorageTest.game("Canasta", "Ann");
        // The host's game uses the card preferences of the app's selected preset and includes the
        // joining player with one round.
        canasta.setCardPreferences(PresetStore.getSelectedPreset().getCardPreferences());
        canasta.setRoom(true);
        canasta.addPlayer(me);
        canasta.addGameRound(new GameRound(""));
        game.setGame(canasta);
        host.take(RequestPayload.class, r -> r.getAction() == RequestAction.GET_GAME);
        host.send(game);
        TextView title = scoreboard.findViewById(R.id.tv_scoreboard_game_title);
        // The title shown on the scoreboard confirms the host's game was received and applied.
        await(() -> "Canasta".contentEquals(title.getText()));
        return scoreboard;
    }

    @Test
    public void clientJoinsOpensTheRemoteScoreboardAndSendsAnOfflineScoreOnReconnect() throws Exception {
        Activity scoreboard = joinCanasta();
        // The remote game is stored under the host's address, two underscores and the game id.
        RemoteGame stored = new GameDao().getGameByKey("00:11:22:33:44:55__" + canasta.getId(), RemoteGame.class);
        assertEquals("00:11:22:33:44:55", stored.getStub().getDeviceWrapper().getDevice().getAddress());

        // the host goes away; with Bluetooth off the score cannot be sent and is kept offline
        host.hangUp();
        await(() -> !BluetoothClient.getInstance().isConnected());
        bluetooth(false);
        // A score submitted with no link and Bluetooth off does not reach the host, and the app
        // shows the join-failure dialog.
        ActiveServer.getCurrentServer().updatePlayerScore(scoreboard, new CardPlayerScore(me, ScoringTest.cards(5, 3), 0, 1));
        await(() -> dialog() != null && "Failed to join room.".equals(shadowOf(dialog()).getTitle()));
        // After the neutral press the scoreboard starts another screen, which turns out to be the
        // offline one.
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        AppActions.enqueueRequest(request(RequestAction.GET_GAME));     // a later request keeps the score's
        assertTrue(AppActions.hasPushScoreForRound(0));
        Activity offline = next(scoreboard);
        assertEquals(GameServer.ServerType.REMOTE_OFFLINE, ActiveServer.getCurrentServer().getType());
        RecyclerView players = ScoreboardTest.list(offline, R.id.rv_players);
        // The order of the two players in the list is not fixed, so the joining player's row is
        // found by name.
        int mine = ScoreboardTest.text(players.getChildAt(0), R.id.tv_title).equals(me.getName()) ? 0 : 1;
        players.getChildAt(mine).performClick();
        Activity summary = next(offline);
        TextView submit = ScoreboardTest.list(summary, R.id.rv_round_summaries).getChildAt(0).findViewById(R.id.btn_round_summary_item_submit);
        // Pending and disabled mark the round's score as queued for sending.
        assertEquals("Pending", submit.getText().toString());
        assertFalse(submit.isEnabled());

        bluetooth(true);
        offline.onOptionsItemSelected(new RoboMenuItem(R.id.action_reconnect));
        await(() -> BluetoothClient.getInstance().isConnected());
        // A reconnect opens a new socket, so a new FarEnd reads it; the old one is still in
        // farEnds for cleanup.
        FarEnd back = farEnd(BluetoothClient.getSocket());
        back.take(RequestPayload.class, r -> r.getAction() == RequestAction.JOIN_GAME);
        // The queued score follows the join on reconnect and leaves the queue once sent.
        CardPlayerScore sent = back.take(RequestPayload.class, r -> r.getAction() == RequestAction.PUSH_PLAYER_SCORE).getCardPlayerScore();
        assertFalse(AppActions.hasPushScoreForRound(0));
        back.send(game);                                            // the game as it was before the score
        // The game without the score re-enables submit for the round.
        await(() -> submit.isEnabled() && "Submit".contentEquals(submit.getText()));
        // the host applies it, and answers with the receipt and the game back to back
        canasta.updatePlayerScore(me, sent.getRoundIndex(), sent.getCardList(), sent.getMultiplier());
        ServerResponse receipt = new ServerResponse();
        receipt.setResponseType(ServerResponse.ResponseType.PLAYER_SCORE_SUBMITTED);
        back.send(receipt, game);
        await(() -> {
            Game now = ActiveServer.getCurrentServer().getGame(offline);
            // The total reaches 15 only once the host's copy, with the score applied, replaces the
            // local one.
            return now != null && now.getPlayerTotal(me) == 15;
        });
    }

    @Test
    public void aClientsSubmitCheckAfterTheHostRemovedTheRoundKeepsTheRemovalDialog() throws Exception {
        Activity scoreboard = joinCanasta();
        ScoreboardTest.list(scoreboard, R.id.rv_rounds).getChildAt(0).findViewById(R.id.btn_round_submit_score).performClick();
        Activity counter = next(scoreboard);
        // Index 4 of the card list picks one card; the score then goes to the host, which removes
        // round 0 instead of applying it.
        ScoreboardTest.list(counter, R.id.rv_cards).getChildAt(4).performClick();
        counter.findViewById(R.id.fab_submit_score).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        host.take(RequestPayload.class, r -> r.getAction() == RequestAction.PUSH_PLAYER_SCORE);
        canasta.removeRound(0);
        host.send(game);
        await(() -> "Round removed".equals(shadowOf(dialog()).getTitle()));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);           // the submission check
        // After 15 s of looper time the removal dialog is still the one showing.
        assertTrue(dialog().isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roomQrCodeScannedInThePreviewStartsTheJoin() throws Exception {
        // The host reports this address, which the decoded QR content must carry.
        Settings.Secure.putString(TallyApplication.getInstance().getContentResolver(), "bluetooth_address", "00:11:22:33:44:55");
        Activity room = openGame(GameDao.GameType.ROOM, false);
        View showQr = room.findViewById(R.id.ll_show_qr_button);
        await(() -> showQr.getVisibility() == View.VISIBLE);
        showQr.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(room.getWindow().getDecorView(), "room_scoreboard");
        screenshot(dialog().getWindow().getDecorView(), "room_qr_code");
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog().findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        dialog().dismiss();
        ImageScanner scanner = new ImageScanner();
        // Y800 is ZBar's 8-bit greyscale format, matching frame's one byte per pixel at 640x480.
        Image image = new Image(640, 480, "Y800");
        image.setData(frame(qr));
        // scanImage returns the number of symbols found, which must be exactly one.
        assertEquals(1, scanner.scanImage(image));
        assertEquals("_ezbrd:00:11:22:33:44:55", scanner.getResults().iterator().next().getData());

        main.findViewById(R.id.action_qr_join_room).performClick();
        Activity scan = next(main);
        // Pausing and resuming first checks that the scan still works after a return from the
        // background.
        new Instrumentation().callActivityOnPause(scan);            // to the background and back
        new Instrumentation().callActivityOnResume(scan);
        Camera camera = previewing(scan);
        // A blank frame holds no code, so no socket is opened and the latest dialog is still the
        // dismissed QR dialog.
        shadowOf(camera).invokePreviewCallback(frame(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BluetoothClient.getSocket());
        assertFalse(dialog().isShowing());

        // a code that is not a room's: the scan fails, and Retry opens the camera again
        shadowOf(camera).invokePreviewCallback(frame(BarcodeEncoder.encodeBitmap("ezbrd", BarcodeFormat.QR_CODE, 350, 350)));
        shadowOf(Looper.getMainLooper()).idle();
        // A code whose text is not in the room form is rejected with a failure dialog.
        assertEquals("QR Scan Failed", shadowOf(dialog()).getTitle());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Retry sets up the camera again, so the preview callback is set on the camera the scan
        // screen now holds.
        camera = previewing(scan);
        assertNull(BluetoothClient.getSocket());

        // The host's own code makes the client connect to the address it carries and send its
        // join.
        shadowOf(camera).invokePreviewCallback(frame(qr));
        await(() -> BluetoothClient.getInstance().isConnected());
        assertEquals("00:11:22:33:44:55", BluetoothClient.getSocket().getRemoteDevice().getAddress());
        farEnd(BluetoothClient.getSocket()).take(RequestPayload.class, r -> r.getAction() == RequestAction.JOIN_GAME);
        await(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals(ScoreboardActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void connectionManagementListsTheClientsAndDisconnectsOne() throws Exception {
        Activity room = openGame(GameDao.GameType.ROOM, true);
        FarEnd bob = clientJoins("11:22:33:44:55:66", new Player("Bob"));
        FarEnd cy = clientJoins("11:22:33:44:55:77", new Player("Cy"));
        room.onOptionsItemSelected(new RoboMenuItem(R.id.action_connection_mgmt));
        Activity connections = next(room);
        ListView list = connections.findViewById(R.id.lv_bt_connections);
        Toolbar toolbar = connections.findViewById(R.id.activity_connection_mgmt_toolbar);
        // Waits for both clients to appear in the count and the list, and for the first row's text
        // to contain " (" before any row is read.
        await(() -> "Connections (2/7)".contentEquals(toolbar.getTitle()) && list.getChildCount() == 2
                && ((TextView) list.getChildAt(0)).getText().toString().contains(" ("));
        screenshot(connections.getWindow().getDecorView(), "connection_management");

        // Row order is not fixed, so the second client's row is found by its name.
        int cyRow = ((TextView) list.getChildAt(0)).getText().toString().startsWith("Cy") ? 0 : 1;
        list.getChildAt(cyRow).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Only the removed client's link ends; the count drops to one and the other client stays
        // connected.
        await(() -> cy.ended && "Connections (1/7)".contentEquals(toolbar.getTitle()));
        assertEquals(1, BluetoothServer.getInstance().getConnections().size());
        assertFalse(bob.ended);
    }

    @Test
    public void joinedDeviceIsRememberedAndClearSavedDevicesForgetsIt() throws Exception {
        main = startFromLauncher();
        BluetoothDevice hostDevice = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Names the host device so the saved-devices list shows a name the test can compare.
        shadowOf(hostDevice).setName("Ann's phone");
        main.findViewById(R.id.action_join_room).performClick();
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, hostDevice));
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) dialog().findViewById(R.id.lv_found_devices)).performItemClick(null, 0, 0);
        await(() -> BluetoothClient.getInstance().isConnected());

        main.findViewById(R.id.action_join_room).performClick();
        ListView saved = dialog().findViewById(R.id.lv_found_devices);
        // The second join dialog lists the remembered device first, read through its adapter's
        // view for position 0.
        assertEquals("Ann's phone", ((TextView) saved.getAdapter().getView(0, null, saved)).getText().toString());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_saved_devices));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        main.findViewById(R.id.action_join_room).performClick();
        assertEquals(0, ((ListView) dialog().findViewById(R.id.lv_found_devices)).getAdapter().getCount());

        // the third join dialog holds the only receivers; back ends its discovery
        assertEquals(1, shadowOf(TallyApplication.getInstance()).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).size());
        BluetoothAdapter discovery = field(SelectGameFragment.class, "defaultBluetoothAdapter");
        // Cancelling the dialog, stopping discovery and sending the finished broadcast together
        // must leave the adapter the app keeps no longer discovering.
        dialog().cancel();
        discovery.cancelDiscovery();
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(discovery.isDiscovering());
    }
}

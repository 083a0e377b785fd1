/*
 * Drives the main screen under Robolectric through a few shared helpers. row and menu act on the
 * game list and the toolbar, press clicks a button of the latest alert dialog, and each runs the
 * main looper afterwards so dialogs and list updates appear before the next step. Games are set up
 * with GameDao and checked with stored(). The copy and import test runs a local WebServer that
 * submit() fills the way a room's host would, and the rate-dialog helper replays an app launch by
 * re-running the application's onCreate.
 */
package com.ixleria.scorecard;

import static com.ixleria.scorecard.StartTest.idle;
import static com.ixleria.scorecard.StartTest.listed;
import static com.ixleria.scorecard.StartTest.mainScreen;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.activities.MainActivity;
import com.ixleria.scorecard.activities.ScoreboardActivity;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.database.dao.GameDao;
import com.ixleria.scorecard.database.helper.DatabaseHelper;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.util.SocketIoUtil;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.LocalGame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import webserver.WebServer;

/** The main screen's jobs: delete, share, saved devices, copy and import, the rate dialog. */
public class MainScreenTest extends AppTest {

    /** Taps or long-presses a row of the game list (the row's ripple hands its clicks to its child). */
    static void row(Activity main, int position, boolean longPress) {
        // Advances the looper clock 100 ms so the list's pending layout runs; without it
        // findViewHolderForAdapterPosition can return null for a row not yet bound, and the cast
        // then throws.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView list = main.findViewById(R.id.rv_game_history);
        View item = ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0);
        if (longPress) item.performLongClick(); else item.performClick();
        idle();
    }

    static void menu(MainActivity main, int id) {
        // Calls the handler directly with the item from the toolbar's own menu, so only ids
        // inflated into that menu work; an id missing from it passes null.
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.activity_start_toolbar)).getMenu().findItem(id));
        idle();
    }

    static AlertDialog press(int button) {
        // Uses whichever alert dialog was created last, and returns it so a caller can read the
        // title of the dialog it just answered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static List<Game> stored() {
        // Lists games of every type through GameDao; the tests below rely on its order putting the
        // latest insert first, so after two imports index 0 holds the second one.
        return new GameDao().listGames(GameDao.GameType.ALL, null, 0, 10);
    }

    static String sharedText(Activity activity) {
        // Consumes the next started activity, a chooser whose EXTRA_INTENT wraps the share intent,
        // so two calls read two separate shares.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static boolean purchaseDialogShown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("PurchaseProDialog") != null;
    }

    @Test
    public void longPressSelectsGamesAndDeleteRemovesThemAfterConfirm() throws Exception {
        for (String title : new String[]{"Old", "Middle", "New"}) {
            new GameDao().insertGame(StorageTest.game(title, "Ann"), GameDao.GameType.SOLO);
        }
        MainActivity main = mainScreen();
        // The list shows the newest first, so row 0 is "New" and row 1 is "Middle"; deleting both
        // leaves only "Old".
        row(main, 0, true);
        assertTrue(main.isSelecting());
        row(main, 1, false);
        menu(main, R.id.action_delete_games);
        // The confirm dialog's positive button does the delete; the title read back shows which
        // dialog was answered.
        assertEquals("Remove games", title(press(DialogInterface.BUTTON_POSITIVE)));

        assertFalse(main.isSelecting());
        assertEquals(1, listed(main));
        assertEquals("Old", stored().get(0).getTitle());
        assertEquals(1, stored().size());
    }

    @Test
    public void aTapOpensAGameAfterARotationDuringASelection() throws Exception {
        new GameDao().insertGame(StorageTest.game("Old", "Ann"), GameDao.GameType.SOLO);
        new GameDao().insertGame(StorageTest.game("New", "Ann"), GameDao.GameType.SOLO);
        MainActivity main = mainScreen();
        row(main, 0, true);
        // Rotation recreates the activity; the new instance starts with no selection, so the next
        // tap opens a game instead of selecting it, and row 1 is the earlier insert, "Old".
        main = (MainActivity) SettingsTest.rotate(main);
        assertFalse(main.isSelecting());
        row(main, 1, false);
        // Positive in the open dialog sets the current server and records a scoreboard start,
        // which Robolectric does not launch by itself.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ScoreboardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Old", ActiveServer.getCurrentServer().getGame(null).getTitle());
    }

    @Test
    public void shareAppAndGameSendTheTextsAppActionsBuilds() throws Exception {
        LocalGame room = StorageTest.game("Canasta", "Bob");
        room.setRoom(true);
        // The central index becomes the last path segment of the game's web link in the share text
        // checked at the end.
        room.setCentralServerGameIndex(42);
        new GameDao().insertGame(room, GameDao.GameType.ROOM);
        MainActivity main = mainScreen();
        String store = main.getString(R.string.url_play_store);
        main.findViewById(R.id.rl_drawer_share).performClick();
        assertEquals("Keep it real, lose the paper... Check out ez.Board! - " + store, sharedText(main));

        // With premium on, the toolbar share action sends the PRO wording of the app text.
        TallyApplication.setPremium(true);
        menu(main, R.id.action_share);
        assertEquals("Keep it real, lose the paper... Check out ez.Board [PRO]! - " + store, sharedText(main));

        row(main, 0, false);
        press(DialogInterface.BUTTON_POSITIVE);
        // The scoreboard is started by hand from the recorded intent so that its share menu action
        // can run.
        Activity scoreboard = start(shadowOf(main).getNextStartedActivity());
        scoreboard.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_share));
        assertEquals("Check out \"Canasta\" on ez.Board - http://127.0.0.1:8089/42", sharedText(scoreboard));
    }

    @Test
    public void clearSavedDevicesAfterConfirm() throws Exception {
        ContentValues device = new ContentValues();
        // A raw row written straight through the database helper is enough for loadDevices to
        // count it.
        device.put("data", "{\"name\":\"Phone\"}");
        device.put("address", "00:11:22:33:44:55");
        DatabaseHelper.getInstance(TallyApplication.getInstance()).getWritableDatabase().insert("saveddevice", null, device);
        assertEquals(1, SocketIoUtil.loadDevices().size());
        MainActivity main = mainScreen();
        menu(main, R.id.action_clear_saved_devices);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, SocketIoUtil.loadDevices().size());
    }

    /** Posts a game to the web server stand-in as a room's host does; gives its central id. */
    static long submit(Game game) throws Exception {
        // The body is a bracketed pair of gd, the URL-encoded game JSON, and cid=0; the reply body
        // is the new central id as decimal text, and anything else makes parseLong throw.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8089/submitGame").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("[gd=" + URLEncoder.encode(TallyApplication.gson.toJson(game), "UTF-8") + ", cid=0]").getBytes("UTF-8"));
        return Long.parseLong(new String(post.getInputStream().readAllBytes(), "UTF-8"));
    }

    static void importById(MainActivity main, String id) {
        // The import control opens a dialog whose content view is the EditText for the id; the id
        // is set before the positive button sends it.
        main.findViewById(R.id.action_import_game_room).performClick();
        idle();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(id);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void copyAndImportStopAtThePurchaseDialogForAnUnpaidUser() throws Exception {
        new GameDao().insertGame(StartTest.remoteGame("Hearts", "Cy"), GameDao.GameType.REMOTE);
        MainActivity main = mainScreen();
        // Tapping the row opens a dialog whose neutral button is the copy action; for an unpaid
        // user it opens the purchase dialog instead, and nothing is stored.
        row(main, 0, false);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(purchaseDialogShown(main));
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PurchaseProDialog")).dismiss();
        // The fragment must be dismissed and the looper run before the import check, or the
        // earlier dialog would make that check pass by itself.
        idle();
        main.findViewById(R.id.action_import_game_room).performClick();
        idle();
        assertTrue(purchaseDialogShown(main));
        assertEquals(1, stored().size());
    }

    @Test
    public void copyAndImportByIdStoreNewRoomsOfTheUser() throws Exception {
        WebServer web = new WebServer(8089).start();
        try {
            long id = submit(StorageTest.game("Bridge", "Dee"));
            new GameDao().insertGame(StartTest.remoteGame("Hearts", "Cy"), GameDao.GameType.REMOTE);
            MainActivity main = mainScreen();
            TallyApplication.setPremium(true);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Filters the list to remote rooms, so row 0 is the stored remote game.
            main.findViewById(R.id.ll_drawer_remoterooms).performClick();
            row(main, 0, false);
            // Neutral asks to copy; the positive press answers the copy confirmation, whose title
            // is returned.
            press(DialogInterface.BUTTON_NEUTRAL);
            assertEquals("Copy Game Room", title(press(DialogInterface.BUTTON_POSITIVE)));
            assertEquals("All Games", StartTest.title(main)); // the list is reset to all games
            importById(main, String.valueOf(id));
            assertEquals("Import Game", title(press(DialogInterface.BUTTON_POSITIVE)));

            assertEquals(3, listed(main));
            String me = SignInManager.getCurrentPlayer().getUniqueId();
            // Each room copy belongs to this user: it is hosted by the signed-in player and has
            // that player in its player map.
            for (Game copy : new GameDao().listGames(GameDao.GameType.ROOM, null, 0, 10)) {
                assertEquals(me, copy.getHostId());
                assertTrue(copy.getPlayerMap().containsKey(me));
            }
            assertEquals("[Copy] Bridge", stored().get(0).getTitle());
            assertEquals("[Copy] Hearts", stored().get(1).getTitle());

            // An id the server never issued and an empty id both end in the not-found dialog, not
            // in an exception.
            for (String unknown : new String[]{"999", ""}) {
                importById(main, unknown);
                assertEquals("Game Not Found", title(ShadowAlertDialog.getLatestAlertDialog()));
            }
            web.stop();                                                // the web app cannot be reached
            importById(main, String.valueOf(id));
            assertEquals("Download Failed", title(ShadowAlertDialog.getLatestAlertDialog()));
            // The progress indicator is cleared on the failure path too.
            assertFalse(progressShown());
        } finally {
            web.stop();
        }
    }

    static boolean rateDialogOnNextLaunch() throws Exception {
        // Clears the shadow's record of dialogs, so a dialog from an earlier launch cannot be
        // taken for this one.
        ShadowAlertDialog.reset();
        // Re-running the application's onCreate and opening the main screen again plays one more
        // launch.
        RuntimeEnvironment.getApplication().onCreate();
        mainScreen();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && title(dialog).equals("Rate EZ Board");
    }

    @Test
    public void rateDialogOnTheLaunchThatReachesTheCountUntilLaterOrNever() throws Exception {
        // the first launch reaches the minimum count; the install time is unknown here, so no week is waited
        PrefsStore.remove(PreferenceKeys.LAUNCH_COUNT);
        assertTrue(rateDialogOnNextLaunch());
        press(DialogInterface.BUTTON_NEUTRAL);
        // Later moves the reminder at least 23 hours ahead (82,800,000 ms past now), so the very
        // next launch shows nothing.
        assertTrue(PrefsStore.getLong(PreferenceKeys.RATE_REMIND_DATETIME, 0) > System.currentTimeMillis() + 23 * 3600 * 1000L);
        assertFalse(rateDialogOnNextLaunch());

        // A reminder time of 1 ms after the epoch is long past, so only the dialog's own choices
        // can keep it hidden.
        PrefsStore.putLong(PreferenceKeys.RATE_REMIND_DATETIME, 1);
        assertTrue(rateDialogOnNextLaunch());
        press(DialogInterface.BUTTON_POSITIVE); // Rate now
        PrefsStore.putLong(PreferenceKeys.RATE_REMIND_DATETIME, 1);
        // Even with the reminder past, Rate now keeps the dialog away; removing NEVER_RATE below
        // is what brings it back, and Never then hides it the same way.
        assertFalse(rateDialogOnNextLaunch());

        PrefsStore.remove(PreferenceKeys.NEVER_RATE);
        assertTrue(rateDialogOnNextLaunch());
        press(DialogInterface.BUTTON_NEGATIVE);
        PrefsStore.putLong(PreferenceKeys.RATE_REMIND_DATETIME, 1);
        assertFalse(rateDialogOnNextLaunch());
    }
}

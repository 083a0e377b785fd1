/*
 * Drives the app's start screens under Robolectric with a paused main looper, so each click is
 * followed by idling the looper before its effects are checked. Games are written through GameDao
 * before the main screen starts, so that its first list load sees them. mainScreen skips the
 * welcome pages and sends AsyncTasks onto the main looper, so idling also runs their background
 * work. The helpers listed and title read what the main screen shows: how many games the list has
 * loaded, and the toolbar title that names the current filter. One test instead holds AsyncTasks
 * back and releases them in an order it picks, to check that a late result from an earlier filter
 * is not applied.
 */
package com.ixleria.scorecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.activities.MainActivity;
import com.ixleria.scorecard.activities.WelcomeActivity;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.database.dao.GameDao;
import com.ixleria.scorecard.fragments.WelcomeSignInFragment;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.models.BluetoothDeviceWrapper;
import com.ixleria.scorecard.server.models.GameRoomStub;
import com.ixleria.scorecard.server.models.LocalGame;
import com.ixleria.scorecard.server.models.RemoteGame;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The start: the welcome pages on a first run, then the main screen with its drawer and game list. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    /**
     * Runs only the main looper tasks that are due now, including ones they post; delayed tasks
     * need ShadowLooper.idleMainLooper with a duration, as the drawer and paging tests use.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen from the launcher once the welcome is done; AsyncTasks run as main looper tasks. */
    static MainActivity mainScreen() throws Exception {
        // Each AsyncTask's whole run is posted to the main looper instead of going to a worker
        // thread, so a single idle() runs both the background work and its result on the test
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(task));
        // Must be set before the launch: with HIDE_WELCOME false the launcher opens
        // WelcomeActivity, as the first-run test shows, and the cast to MainActivity would fail.
        PrefsStore.putBoolean(PreferenceKeys.HIDE_WELCOME, true);
        return (MainActivity) startFromLauncher();
    }

    /** A game hosted on another device, as a join stores it (without its device: Gson cannot write one on this host). */
    static RemoteGame remoteGame(String title, String host) {
        // Players, card preferences and host id are taken from a local game, so the host named
        // here is also a player in the remote game's map.
        LocalGame hosted = StorageTest.game(title, host);
        RemoteGame game = new RemoteGame();
        game.setPlayerMap(hosted.getPlayerMap());
        game.setCardPreferences(hosted.getCardPreferences());
        game.setHostId(hosted.getHostId());
        game.setTitle(title);
        game.setRemote(true);
        // One key per title, e.g. "Hearts 0" gives "key-Hearts 0", so no two games built here
        // share a key.
        game.setKey("key-" + title);
        game.setStub(new GameRoomStub(title));
        // The wrapper is built from a device and then emptied, so the stored game keeps a wrapper
        // but has no device left for Gson to write.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        game.getStub().setDeviceWrapper(new BluetoothDeviceWrapper(device));
        game.getStub().getDeviceWrapper().setDevice(null);
        return game;
    }

    /**
     * Counts the items the adapter holds, which are the games loaded so far rather than all stored
     * ones; the paging test sees 10 of 12 before it scrolls.
     */
    static int listed(Activity main) {
        return ((RecyclerView) main.findViewById(R.id.rv_game_history)).getAdapter().getItemCount();
    }

    /**
     * The toolbar title names the filter that is showing, e.g. "My Rooms".
     */
    static String title(Activity main) {
        return ((Toolbar) main.findViewById(R.id.activity_start_toolbar)).getTitle().toString();
    }

    @Test
    public void firstRunWelcomePagesThenFinishOpensMainScreenWithNickname() throws Exception {
        Activity first = startFromLauncher();
        assertTrue(first instanceof WelcomeActivity);
        screenshot(first.getWindow().getDecorView(), "welcome");
        ViewPager pager = first.findViewById(R.id.pager_introduction);

        // Next moves the pager from page 0 to page 1, the sign-in page, where Skip becomes
        // visible.
        first.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_skip).getVisibility());
        // Google+ sign-in fails through the stand-in: the error dialog says so, nothing crashes.
        first.findViewById(R.id.btn_gplus_signin).performClick();
        idle();
        assertEquals("Google sign-in is not available on this device.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The failed sign-in leaves no player signed in and no progress showing.
        assertFalse(SignInManager.isSignedIn());
        assertFalse(progressShown());

        // Skip goes from page 1 to page 2, the last one, where Finish takes the place of Next.
        first.findViewById(R.id.btn_skip).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_finish).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.btn_next).getVisibility());
        ((EditText) first.findViewById(R.id.et_welcome_nickname)).setText("Zed");
        // Finish stores HIDE_WELCOME, so later launches skip the welcome, and makes the nickname
        // the current player's name.
        first.findViewById(R.id.btn_finish).performClick();
        idle();
        assertTrue(PrefsStore.getBoolean(PreferenceKeys.HIDE_WELCOME, false));
        assertEquals("Zed", SignInManager.getCurrentPlayer().getName());

        // The activity that Finish asked for is not started by itself here: it is taken from the
        // welcome screen's queue and started, and its drawer header must show the nickname.
        Activity main = start(shadowOf(first).getNextStartedActivity());
        assertTrue(main instanceof MainActivity);
        assertEquals("Zed", ((TextView) main.findViewById(R.id.aftv_player_name)).getText().toString());
    }

    @Test
    public void drawerFiltersAndSearchChangeTheListAndTitle() throws Exception {
        // one solo game, two rooms, three remote rooms
        GameDao dao = new GameDao();
        // One solo game, two local rooms (the loop inserts a room only for i of 0 and 1) and three
        // remote games, so the filters expect 1, 2, 3 and 6.
        dao.insertGame(StorageTest.game("Rummy night", "Ann"), GameDao.GameType.SOLO);
        for (int i = 0; i < 3; i++) {
            LocalGame room = StorageTest.game("Canasta " + i, "Bob");
            room.setRoom(true);
            if (i < 2) dao.insertGame(room, GameDao.GameType.ROOM);
            dao.insertGame(remoteGame("Hearts " + i, "Cy"), GameDao.GameType.REMOTE);
        }
        MainActivity main = mainScreen();
        // Advances the clock by one second so that delayed work runs too, not only what is due
        // now, before the first list is counted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("All Games", title(main));
        assertEquals(6, listed(main));

        DrawerLayout drawer = main.findViewById(R.id.dl_main_drawer);
        drawer.openDrawer(Gravity.START);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screenshot(main.getWindow().getDecorView(), "main_drawer");
        int[] filters = {R.id.ll_drawer_mygames, R.id.ll_drawer_myrooms, R.id.ll_drawer_remoterooms, R.id.ll_drawer_allgames};
        String[] titles = {"My Games", "My Rooms", "Remote Rooms", "All Games"};
        int[] counts = {1, 2, 3, 6};
        for (int i = 0; i < filters.length; i++) {
            main.findViewById(filters[i]).performClick();
            idle();
            assertEquals(titles[i], title(main));
            assertEquals(counts[i], listed(main));
        }
        // Picking a filter closes the drawer, so it is shut after the loop.
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.activity_start_toolbar))
                .getMenu().findItem(R.id.action_game_search).getActionView();
        // With All Games picked last, "rummy" matches only the title "Rummy night", whatever the
        // case; the query is not submitted, so changing the text alone filters the list.
        search.setQuery("rummy", false);
        idle();
        assertEquals(1, listed(main));

        // a page of all games still loading when My Games is picked leaves the new list alone
        List<Runnable> held = new ArrayList<>();
        // From here on each AsyncTask is only queued in held, so the test chooses when each load
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        main.findViewById(R.id.ll_drawer_allgames).performClick();
        // The All Games load does its background work on its own thread and ends, so its result is
        // already waiting on the main looper when My Games is picked.
        runInBackground(held.remove(0));
        main.findViewById(R.id.ll_drawer_mygames).performClick();
        // Delivers the All Games result after the switch; the My Games load is still held.
        idle();
        // The My Games load runs last, and the list must show only its one game.
        runInBackground(held.remove(0));
        idle();
        assertEquals(1, listed(main));
    }

    /**
     * Runs the task on a new thread and waits for it to end; anything it posts to the main looper
     * still waits for the next idle.
     */
    static void runInBackground(Runnable task) throws InterruptedException {
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
    }

    /**
     * Returns the first sign-in page among the activity's support fragments, or null when none is
     * attached.
     */
    static Fragment signInPage(Activity welcome) {
        for (Fragment page : ((FragmentActivity) welcome).getSupportFragmentManager().getFragments()) {
            if (page instanceof WelcomeSignInFragment) return page;
        }
        return null;
    }

    @Test
    public void aRebuiltSignInPageLetsGoOfItsOldClient() throws Exception {
        // With an account on the device, GoogleApiClient.connect reports success instead of
        // failure.
        Plus.setAccountForTest("Ann Lee", null, "ann@example.com");
        Activity welcome = startFromLauncher();
        welcome.findViewById(R.id.btn_next).performClick();
        idle();
        welcome.findViewById(R.id.btn_gplus_signin).performClick();
        // Delivers the posted connection outcome, so the page's client is connected before it is
        // read.
        idle();
        GoogleApiClient client = RoomTest.field(signInPage(welcome), "apiClient");
        assertTrue(client.isConnected());
        // Rotating rebuilds the activity and its pages: the old page's client must be
        // disconnected, and the new page must have its own client, already connected.
        Activity rotated = SettingsTest.rotate(welcome);
        assertFalse(client.isConnected());
        assertTrue(((GoogleApiClient) RoomTest.field(signInPage(rotated), "apiClient")).isConnected());
    }

    @Test
    public void listShowsTenGamesAndTheNextPageOnScrollToTheBottom() throws Exception {
        // Twelve games, two more than the ten the first load shows.
        for (int i = 0; i < 12; i++) {
            new GameDao().insertGame(StorageTest.game("Game " + i, "Ann"), GameDao.GameType.SOLO);
        }
        MainActivity main = mainScreen();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(10, listed(main));
        ((RecyclerView) main.findViewById(R.id.rv_game_history)).scrollToPosition(9);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(12, listed(main));
    }
}

/*
 * Drives the app's solo-game screens through Robolectric the way a user would, with taps, long
 * presses, dialog buttons and toolbar menu items, then reads row texts and what GameDao stores.
 * The static helpers at the top hold the shared steps. idle() runs queued main-looper work,
 * dialog() and ok() act on the latest alert dialog, and list() lays a RecyclerView out so its rows
 * exist. openStoredGame() seeds a two-round game and opens its scoreboard. Most tests start there,
 * walk into a round summary, player summary or counter, and follow each click that posts work with
 * idle() before reading the screen. Lists are re-read with list() after every change because
 * earlier row views go stale.
 */
package com.ixleria.scorecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.activities.CounterActivity;
import com.ixleria.scorecard.activities.RoundSummaryActivity;
import com.ixleria.scorecard.activities.ScoreboardActivity;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.database.dao.GameDao;
import com.ixleria.scorecard.events.GameRoundList;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.helpers.PresetStore;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.models.Card;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.implementations.local.OfflineGameServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.BluetoothServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.GameRound;
import com.ixleria.scorecard.server.models.LocalGame;
import com.ixleria.scorecard.server.models.transaction.CardPlayerScore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.greenrobot.event.EventBus;
import webserver.WebServer;

/**
 * The scoreboard of a solo game (jobs 4, 5, 9, 15 to 21): open, rounds, counting, scores, totals,
 * summaries; then the rules they rest on.
 */
public class ScoreboardTest extends AppTest {

    /**
     * Runs everything queued on the main looper. Clicks that show a dialog or refresh a list only
     * take effect after this, so reading the screen without it sees the old state.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every dialog helper below acts on this one dialog, so a dialog must have been shown before
     * they are called, or the casts and lookups fail.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The text field a dialog was given as its view. */

    static EditText input() {
        // android.R.id.custom is the frame AlertDialog puts around a view given to it, so its
        // first child is that view. The cast fails if that view is not an EditText, as with the
        // number picker dialogs, which the tests read the same way but cast to NumberPicker.
        return (EditText) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
    }

    static void ok() {
        // Presses the positive button, then idles so the confirmed action has run when ok()
        // returns. That action may be a store, a list refresh, a finished activity or a newly
        // started one.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Stores a solo game of the signed-in player and Bob, two rounds, the player's 3 x 5 in the first; opens it from the list. */

    static Activity openStoredGame() throws Exception {
        // Set before the launcher starts, as in every test of this class that opens the main
        // screen.
        PrefsStore.putBoolean(PreferenceKeys.HIDE_WELCOME, true);
        Player me = SignInManager.getCurrentPlayer();
        // The card preferences come from the selected preset, and so does the counter's card grid.
        // The tests rely on that grid: child 0 counts 1, child 1 counts 2, child 4 counts 5, child
        // 9 counts 10, and the last child is the multiplier.
        LocalGame game = new LocalGame(PresetStore.getSelectedPreset().getCardPreferences(), false, new Date());
        game.setTitle("Stored");
        game.setHostId(me.getUniqueId());
        game.addPlayer(me);
        game.addPlayer(new Player("Bob"));
        game.addGameRound(new GameRound("First"));
        game.addGameRound(new GameRound(""));
        // Round index 0 gets the signed-in player's cards, one Card("5", 5, 3), read by the tests
        // as three 5s. That gives the 15 points asserted in the rounds list, the totals and the
        // player summary.
        game.updatePlayerScore(me, 0, new ArrayList<>(Arrays.asList(new Card("5", 5, 3))), 1);
        // Stored as a solo game, so stored() and the history list both find it as their first
        // entry.
        new GameDao().insertGame(game, GameDao.GameType.SOLO);
        // AsyncTasks then run inline on the calling thread, so any loading they do is finished
        // when the launcher activity returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity main = startFromLauncher();
        // a row is a MaterialRippleLayout, which hands its click listener to its child
        ((ViewGroup) list(main, R.id.rv_game_history).getChildAt(0)).getChildAt(0).performClick();
        // Idling shows the dialog the tapped row opens. ok() confirms it, and the confirmed action
        // starts the scoreboard, which is picked up as the next started activity.
        idle();
        ok();
        return start(shadowOf(main).getNextStartedActivity());
    }

    static RecyclerView list(Activity activity, int id) {
        // Each call measures and lays out again. A RecyclerView only binds the rows it has room
        // for, so calling this after every data change is what keeps getChildCount and getChildAt
        // in step with the data.
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // laid out at its width and a free height, so every row has a view
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), 0);
        // The layout keeps the list's left, top and right and uses the measured height, so no row
        // falls outside and goes unbound.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + list.getMeasuredHeight());
        return list;
    }

    static String text(View row, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if the row has no such id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks an item of the screen's toolbar menu as a tap would. */

    static void menu(Activity activity, int toolbar, int item) {
        // Idles first so the menu reflects earlier clicks, such as a long press that entered
        // selection mode. Otherwise the item looked up could still be hidden.
        idle();
        MenuItem menuItem = ((Toolbar) activity.findViewById(toolbar)).getMenu().findItem(item);
        // A hidden item cannot be tapped, so the test fails here rather than running an action a
        // user could not reach.
        assertTrue(menuItem.isVisible());
        // FEATURE_OPTIONS_PANEL sends the item through the activity's normal options-item
        // handling, as a tap on the toolbar does.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem);
        idle();
    }

    /**
     * Titles in on-screen order. Only rows that have views are counted, which list() ensures for
     * every row.
     */
    static List<String> roundLabels(RecyclerView rounds) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rounds.getChildCount(); i++) {
            labels.add(text(rounds.getChildAt(i), R.id.tv_title));
        }
        return labels;
    }

    static Game stored() {
        // get(0) throws if no solo game is stored. Each test stores at most one, so this is the
        // game the screens are editing.
        return new GameDao().listGames(GameDao.GameType.SOLO, "", 0, 1).get(0);
    }

    static String total(Activity counter) {
        // Read from the decor view because tv_total_score is found anywhere in the counter's
        // window.
        return text(counter.getWindow().getDecorView(), R.id.tv_total_score);
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void aNewSoloGameOpensItsScoreboardAndIsStored() throws Exception {
        // The main screen's new-game action opens a title dialog, and ok() on it starts the
        // scoreboard.
        PrefsStore.putBoolean(PreferenceKeys.HIDE_WELCOME, true);
        Activity main = startFromLauncher();
        main.findViewById(R.id.action_new_game).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.et_new_game_title)).setText("Friday");
        ok();
        Activity board = start(shadowOf(main).getNextStartedActivity());
        assertTrue(board instanceof ScoreboardActivity);
        assertEquals("Friday", ((TextView) board.findViewById(R.id.tv_scoreboard_game_title)).getText().toString());
        // Checks the database, not just the screen: the title typed in the dialog is the stored
        // solo game's title.
        assertEquals("Friday", new GameDao().listGames(GameDao.GameType.SOLO, "", 0, 10).get(0).getTitle());
    }

    @Test
    public void aStoredGameResumesFromTheListWithItsRoundsAndPlayers() throws Exception {
        Activity board = openStoredGame();
        RecyclerView rounds = list(board, R.id.rv_rounds);
        assertEquals(2, rounds.getChildCount());
        assertEquals("First", text(rounds.getChildAt(0), R.id.tv_title));
        // Three 5s give 3 x 5 = 15.
        assertEquals("15 point(s)", text(rounds.getChildAt(0), R.id.tv_label));
        // The second round was stored with an empty label and is shown as Round 2.
        assertEquals("Round 2", text(rounds.getChildAt(1), R.id.tv_title));
        RecyclerView players = list(board, R.id.rv_players);
        assertEquals(2, players.getChildCount());
        // Bob comes first because the default order is ascending and he has 0 against 15.
        assertEquals("Bob", text(players.getChildAt(0), R.id.tv_title));
        assertEquals("0 point(s)", text(players.getChildAt(0), R.id.tv_subtitle));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theScoreboardShowsItsHeaderAndTabs() throws Exception {
        Activity board = openStoredGame();
        View root = board.getWindow().getDecorView();
        assertEquals("Stored", text(root, R.id.tv_scoreboard_game_title));
        assertEquals(stored().getStartDateTimeString(), text(root, R.id.tv_scoreboard_game_startdate));
        // A solo game shows neither the share container nor the game id tooltip.
        assertEquals(View.GONE, board.findViewById(R.id.ll_game_share_cont).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.cv_game_id_tooltip).getVisibility());
        // The tabs view's first child is the strip holding one view per tab. That is why its
        // children are clicked to switch pages.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) board.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Rounds", ((TextView) tabs.getChildAt(0)).getText().toString());
        screenshot(root, "scoreboard");
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, ((ViewPager) board.findViewById(R.id.pager)).getCurrentItem());

        // A tap on a round row opens its summary. The submit button inside the second row opens
        // the counter for that round instead.
        list(board, R.id.rv_rounds).getChildAt(0).performClick();
        Activity round = start(shadowOf(board).getNextStartedActivity());
        screenshot(round.getWindow().getDecorView(), "round_summary");
        list(board, R.id.rv_rounds).getChildAt(1).findViewById(R.id.btn_round_submit_score).performClick();
        Activity counter = start(shadowOf(board).getNextStartedActivity());
        list(counter, R.id.rv_cards).getChildAt(0).performClick();
        idle();
        screenshot(counter.getWindow().getDecorView(), "counter");

        // The current server is cleared before switching tabs. The pager still reaching page 0
        // shows a tab switch needs no active session.
        ActiveServer.setCurrentServer(null);                       // the session has ended
        tabs.getChildAt(0).performClick();
        idle();
        assertEquals(0, ((ViewPager) board.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void roundsAreAddedMovedAndDeletedOnTheScoreboard() throws Exception {
        Activity board = openStoredGame();
        board.findViewById(R.id.fragment_round_fab).performClick();
        idle();
        // The round dialog is confirmed with an empty name, and the new round is shown as Round 3.
        ok();                                                   // an empty name
        RecyclerView rounds = list(board, R.id.rv_rounds);
        assertEquals(Arrays.asList("First", "Round 2", "Round 3"), roundLabels(rounds));

        // A long press on Round 3 starts selection mode, which makes the move and delete items
        // visible. Each move-up then shifts the selected row by one: [First, Round 2, Round 3]
        // becomes [First, Round 3, Round 2] and then [Round 3, First, Round 2].
        rounds.getChildAt(2).performLongClick();
        menu(board, R.id.activity_scoreboard_toolbar, R.id.action_move_round_up);
        assertEquals(Arrays.asList("First", "Round 3", "Round 2"), roundLabels(list(board, R.id.rv_rounds)));
        menu(board, R.id.activity_scoreboard_toolbar, R.id.action_move_round_up);
        rounds = list(board, R.id.rv_rounds);
        assertEquals(Arrays.asList("Round 3", "First", "Round 2"), roundLabels(rounds));
        // Index 2 is now Round 2. Tapping it while selecting adds it, so Round 3 and Round 2 are
        // deleted together and only First is left.
        rounds.getChildAt(2).performClick();                   // a second selected row
        menu(board, R.id.activity_scoreboard_toolbar, R.id.action_delete_rounds);
        ok();
        assertEquals(Arrays.asList("First"), roundLabels(list(board, R.id.rv_rounds)));
        // Deleting ends selection mode.
        assertFalse(((ScoreboardActivity) board).isSelecting());
        Game stored = new GameDao().listGames(GameDao.GameType.SOLO, "", 0, 1).get(0);
        // The stored game matches the screen, holding exactly one round, First.
        assertEquals("First", stored.getGameScoreBoard().getGameRoundList().get(0).getLabel());
        assertEquals(1, stored.getGameScoreBoard().getGameRoundList().size());
    }

    @Test
    public void aRoundIsRenamedSharedAndDeletedFromItsSummary() throws Exception {
        Activity board = openStoredGame();
        list(board, R.id.rv_rounds).getChildAt(0).performClick();
        AppCompatActivity round = (AppCompatActivity) start(shadowOf(board).getNextStartedActivity());
        // The round summary's action bar carries the round label. Renaming changes both the title
        // and the stored label of round 0.
        assertEquals("First", round.getSupportActionBar().getTitle());
        menu(round, R.id.toolbar, R.id.action_rename_round);
        input().setText("Opening");
        ok();
        assertEquals("Opening", round.getSupportActionBar().getTitle());
        assertEquals("Opening", stored().getGameRoundAtIndex(0).getLabel());

        menu(round, R.id.toolbar, R.id.action_share);
        // The share action starts a chooser, and the shared intent is nested in its EXTRA_INTENT.
        // The text ends with ?r= and the round's index, 0 here.
        Intent share = shadowOf(round).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?r=0"));

        menu(round, R.id.toolbar, R.id.action_delete_round);
        // Confirming the delete finishes the summary screen.
        ok();
        assertTrue(round.isFinishing());
        // Round index 0 then returns null, and the remaining round is not renumbered: the board
        // still shows it as Round 2.
        assertNull(stored().getGameRoundAtIndex(0));
        assertEquals(Arrays.asList("Round 2"), roundLabels(list(board, R.id.rv_rounds)));
    }

    @Test
    public void aPlayersCardsAreCountedAndSubmitted() throws Exception {
        Activity board = openStoredGame();
        list(board, R.id.rv_rounds).getChildAt(1).findViewById(R.id.btn_round_submit_score).performClick();
        AppCompatActivity counter = (AppCompatActivity) start(shadowOf(board).getNextStartedActivity());
        // The counter's title is the player's name followed by the round label in brackets.
        assertEquals(SignInManager.getCurrentPlayer().getName() + " (Round 2)", counter.getSupportActionBar().getTitle());
        RecyclerView cards = list(counter, R.id.rv_cards);
        // Two taps on the 5 give 10.
        cards.getChildAt(4).performClick();                     // the 5, twice
        cards.getChildAt(4).performClick();
        idle();
        assertEquals("10", total(counter));
        // A long press on card 1, a 2, opens a count picker. Setting 3 adds 3 x 2 = 6, so the
        // total goes from 10 to 16.
        cards.getChildAt(1).performLongClick();                 // three 2s
        idle();
        ((NumberPicker) dialog().findViewById(R.id.np_card_count)).setValue(3);
        ok();
        assertEquals("16", total(counter));
        cards = list(counter, R.id.rv_cards);
        // Setting the multiplier to 2 doubles the total: 16 becomes 32. Undo steps back to 16 and
        // redo forward to 32, one change at a time.
        cards.getChildAt(cards.getChildCount() - 1).performClick();   // the multiplier
        idle();
        ((NumberPicker) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setValue(2);
        ok();
        assertEquals("32", total(counter));
        counter.findViewById(R.id.tv_undo_score).performClick();
        idle();
        assertEquals("16", total(counter));
        counter.findViewById(R.id.tv_redo_score).performClick();
        idle();
        assertEquals("32", total(counter));
        // After a confirmed reset the total is 0, and the multiplier cell reads x1 again.
        menu(counter, R.id.activity_main_toolbar, R.id.action_reset_score);
        ok();
        assertEquals("0", total(counter));
        cards = list(counter, R.id.rv_cards);
        assertEquals("x1", text(cards.getChildAt(cards.getChildCount() - 1), R.id.tv_card_title));
        // A single 5 is submitted. Confirming finishes the counter and sets round 2 to 5 points.
        // The signed-in player's total becomes 15 + 5 = 20, still in row 1 because Bob's 0 sorts
        // first.
        cards.getChildAt(4).performClick();
        counter.findViewById(R.id.fab_submit_score).performClick();
        idle();
        ok();
        assertTrue(counter.isFinishing());
        assertEquals("5 point(s)", text(list(board, R.id.rv_rounds).getChildAt(1), R.id.tv_label));
        assertEquals("20 point(s)", text(list(board, R.id.rv_players).getChildAt(1), R.id.tv_subtitle));
    }

    @Test
    public void aScoreTakesAPenaltyAndIsEditedAndDeleted() throws Exception {
        Activity board = openStoredGame();
        list(board, R.id.rv_rounds).getChildAt(0).performClick();
        Activity round = start(shadowOf(board).getNextStartedActivity());
        View score = list(round, R.id.rv_round_summaries).getChildAt(0);
        // The dialog adds a penalty labelled Late of 4 with minus checked, so 15 becomes 11.
        score.findViewById(R.id.btn_round_summary_item_add_penalty_bonus).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.et_penaltybonus_label)).setText("Late");
        ((EditText) dialog().findViewById(R.id.et_penaltybonus_value)).setText("4");
        ((RadioButton) dialog().findViewById(R.id.rb_minus)).setChecked(true);
        ok();
        score = list(round, R.id.rv_round_summaries).getChildAt(0);
        // Tapping the entry in the penalty list and confirming removes it, bringing the total back
        // to 15.
        assertEquals("11 point(s)", text(score, R.id.tv_round_summary_player_total));
        ((ViewGroup) score.findViewById(R.id.ll_penalty_bonus_list)).getChildAt(0).performClick();
        idle();
        ok();
        score = list(round, R.id.rv_round_summaries).getChildAt(0);
        assertEquals("15 point(s)", text(score, R.id.tv_round_summary_player_total));
        score.findViewById(R.id.btn_round_summary_item_add_penalty_bonus).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.et_penaltybonus_value)).setText("99999999999");
        // 99999999999 is larger than the largest int, 2147483647.
        ok();                                                      // beyond int range: counts 0
        score = list(round, R.id.rv_round_summaries).getChildAt(0);
        assertEquals("15 point(s)", text(score, R.id.tv_round_summary_player_total));

        // The edit button opens the counter already holding the score of 15. One more 5 submits
        // 20.
        score.findViewById(R.id.iv_summary_edit_player_score).performClick();
        Activity counter = start(shadowOf(round).getNextStartedActivity());
        assertEquals("15", total(counter));
        list(counter, R.id.rv_cards).getChildAt(4).performClick();
        counter.findViewById(R.id.fab_submit_score).performClick();
        idle();
        ok();
        score = list(round, R.id.rv_round_summaries).getChildAt(0);
        assertEquals("20 point(s)", text(score, R.id.tv_round_summary_player_total));

        // Once the only score is deleted, the summary lists no scores and shows its submit button
        // again. The stored round's score map is empty.
        score.findViewById(R.id.iv_summary_delete_player_score).performClick();
        idle();
        ok();
        assertEquals(0, list(round, R.id.rv_round_summaries).getChildCount());
        assertEquals(View.VISIBLE, round.findViewById(R.id.btn_round_submit_score).getVisibility());
        assertTrue(stored().getGameRoundAtIndex(0).getPlayerScoreMap().isEmpty());
    }

    @Test
    public void totalsFollowTheOrderSetInTheGameInfo() throws Exception {
        Activity board = openStoredGame();
        RecyclerView players = list(board, R.id.rv_players);
        // tv_index is the rank shown in each row, so Bob is rank 1 and the signed-in player rank
        // 2.
        assertEquals("Bob", text(players.getChildAt(0), R.id.tv_title));   // ascending: 0 before 15
        assertEquals("2", text(players.getChildAt(1), R.id.tv_index));
        // The game info dialog edits the title and the score order. Choosing descending puts the
        // signed-in player's 15 first with rank 1, and both changes are stored.
        menu(board, R.id.activity_scoreboard_toolbar, R.id.action_edit_game);
        ((EditText) dialog().findViewById(R.id.et_new_game_title)).setText("Renamed");
        ((RadioButton) dialog().findViewById(R.id.rb_game_score_ordering_desc)).setChecked(true);
        ok();
        assertEquals("Renamed", text(board.getWindow().getDecorView(), R.id.tv_scoreboard_game_title));
        players = list(board, R.id.rv_players);
        assertEquals(SignInManager.getCurrentPlayer().getName(), text(players.getChildAt(0), R.id.tv_title));
        assertEquals("1", text(players.getChildAt(0), R.id.tv_index));
        assertEquals("15 point(s)", text(players.getChildAt(0), R.id.tv_subtitle));
        assertEquals("2", text(players.getChildAt(1), R.id.tv_index));
        assertTrue(stored().isScoreDescending());
        assertEquals("Renamed", stored().getTitle());
    }

    @Test
    public void aPlayerSummaryShowsScoresByRoundAndRenamesAndDeletesAPlayer() throws Exception {
        Activity board = openStoredGame();
        // Row 1 is the signed-in player, since ascending order puts Bob's 0 first.
        list(board, R.id.rv_players).getChildAt(1).performClick();      // the signed-in player
        AppCompatActivity mine = (AppCompatActivity) start(shadowOf(board).getNextStartedActivity());
        // The player summary lists one row per round with that player's total. Unlike a round
        // summary, it hides the submit button.
        RecyclerView rounds = list(mine, R.id.rv_round_summaries);
        assertEquals("First", text(rounds.getChildAt(0), R.id.tv_round_summary_title));
        assertEquals("15 point(s)", text(rounds.getChildAt(0), R.id.tv_round_summary_player_total));
        assertEquals("Round 2", text(rounds.getChildAt(1), R.id.tv_round_summary_title));
        assertEquals(View.GONE, mine.findViewById(R.id.btn_round_submit_score).getVisibility());
        menu(mine, R.id.toolbar, R.id.action_share);
        Intent share = shadowOf(mine).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with ?p= and the player's unique id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?p=" + SignInManager.getCurrentPlayer().getUniqueId()));

        list(board, R.id.rv_players).getChildAt(0).performClick();      // Bob
        AppCompatActivity bob = (AppCompatActivity) start(shadowOf(board).getNextStartedActivity());
        menu(bob, R.id.toolbar, R.id.action_rename_player);
        // Renaming Bob changes his summary title and, once the list is laid out again, his row on
        // the board.
        input().setText("Robert");
        ok();
        assertEquals("Robert", bob.getSupportActionBar().getTitle());
        assertEquals("Robert", text(list(board, R.id.rv_players).getChildAt(0), R.id.tv_title));
        // Deleting the player finishes his summary. It leaves one row on the board and one player
        // in the stored game.
        menu(bob, R.id.toolbar, R.id.action_delete_player);
        ok();
        assertTrue(bob.isFinishing());
        assertEquals(1, list(board, R.id.rv_players).getChildCount());
        assertEquals(1, stored().getPlayerMap().size());
    }

    @Test
    public void convertingASoloGameToARoomMeetsThePurchaseCheck() throws Exception {
        AppCompatActivity board = (AppCompatActivity) openStoredGame();
        // Without a premium setting made here, converting shows the PurchaseProDialog fragment
        // instead of converting.
        menu(board, R.id.activity_scoreboard_toolbar, R.id.action_convert_solo_room);
        DialogFragment purchase = (DialogFragment) board.getSupportFragmentManager().findFragmentByTag("PurchaseProDialog");
        assertNotNull(purchase);
        purchase.dismiss();
        idle();
        // The player fab leads to the same dialog, and the stored game stays a solo game, not a
        // room.
        board.findViewById(R.id.fragment_player_fab).performClick();
        idle();
        assertNotNull(board.getSupportFragmentManager().findFragmentByTag("PurchaseProDialog"));
        assertFalse(stored().isRoom());
    }

    @Test
    public void aQuickCountFromTheMainScreenStoresNothing() throws Exception {
        PrefsStore.putBoolean(PreferenceKeys.HIDE_WELCOME, true);
        Activity main = startFromLauncher();
        main.findViewById(R.id.action_quick_count).performClick();
        AppCompatActivity counter = (AppCompatActivity) start(shadowOf(main).getNextStartedActivity());
        // The quick count counter has its own title and no submit button.
        assertEquals(counter.getString(R.string.app_quickcount_title), counter.getSupportActionBar().getTitle());
        assertEquals(View.GONE, counter.findViewById(R.id.fab_submit_score).getVisibility());
        list(counter, R.id.rv_cards).getChildAt(9).performClick();      // the 10
        idle();
        assertEquals("10", total(counter));
        // Leaving with back finishes the counter, and no game of any type is stored.
        counter.onBackPressed();
        assertTrue(counter.isFinishing());
        assertTrue(new GameDao().listGames(GameDao.GameType.ALL, "", 0, 10).isEmpty());
    }

    @Test
    public void deletingEveryRoundEmptiesTheList() throws Exception {
        Activity board = openStoredGame();
        RecyclerView rounds = list(board, R.id.rv_rounds);
        // A long press selects the first round and a tap adds the second, so the delete covers
        // every round.
        rounds.getChildAt(0).performLongClick();
        rounds.getChildAt(1).performClick();
        menu(board, R.id.activity_scoreboard_toolbar, R.id.action_delete_rounds);
        ok();
        assertEquals(0, list(board, R.id.rv_rounds).getChildCount());
        // The empty message shows once no rounds are left. The signed-in player's total falls to 0
        // because the deleted round held his 15.
        assertEquals(View.VISIBLE, board.findViewById(R.id.ll_empty_container).getVisibility());
        assertEquals("0 point(s)", text(list(board, R.id.rv_players).getChildAt(1), R.id.tv_subtitle));

        // a room's client gets the host's rounds as a list: one round hides the empty message
        EventBus.getDefault().post(new GameRoundList(new ArrayList<>(Arrays.asList(new GameRound("Late")))));
        // The board gets the posted list from the default EventBus, and idling lets its refresh
        // run.
        idle();
        assertEquals(Arrays.asList("Late"), roundLabels(list(board, R.id.rv_rounds)));
        assertEquals(View.GONE, board.findViewById(R.id.ll_empty_container).getVisibility());
    }

    @Test
    public void deletingASelectionEmptiedByATapRemovesNothing() throws Exception {
        Activity board = openStoredGame();
        list(board, R.id.rv_rounds).getChildAt(0).performLongClick();
        // A long press then a tap on the same row leaves the selection empty. Delete and confirm
        // then remove nothing and still end selection mode.
        list(board, R.id.rv_rounds).getChildAt(0).performClick();      // nothing selected, the menu stays
        menu(board, R.id.activity_scoreboard_toolbar, R.id.action_delete_rounds);
        ok();
        assertEquals(Arrays.asList("First", "Round 2"), roundLabels(list(board, R.id.rv_rounds)));
        assertFalse(((ScoreboardActivity) board).isSelecting());
    }

    @Test
    public void aTapOpensARoundAfterARotationDuringASelection() throws Exception {
        Activity board = openStoredGame();
        // A long press enters selection mode before the rotation recreates the board.
        list(board, R.id.rv_rounds).getChildAt(0).performLongClick();
        board = SettingsTest.rotate(board);
        // On the recreated board, a tap opens the round summary rather than selecting the row.
        assertTrue(SettingsTest.click(board, list(board, R.id.rv_rounds).getChildAt(1)) instanceof RoundSummaryActivity);
    }

    @Test
    public void theGameIdTooltipTakesThePlaceOfTheQrTooltip() throws Exception {
        Activity board = openStoredGame();
        // With premium set, converting asks for confirmation and then starts the room's activity.
        TallyApplication.setPremium(true);
        menu(board, R.id.activity_scoreboard_toolbar, R.id.action_convert_solo_room);
        ok();
        Activity room = start(shadowOf(board).getNextStartedActivity());
        assertEquals(View.VISIBLE, visibility(room, R.id.cv_scan_qr_tooltip));   // the room has no id yet
        // A local web server listens on port 8089 while the new round is posted.
        WebServer web = new WebServer(8089).start();
        try {
            room.findViewById(R.id.fragment_round_fab).performClick();
            idle();
            ok();                                                              // posted, the room gets its id
            // Polls until the game id tooltip shows. The QR tooltip must then be hidden, so the
            // two are never visible together.
            RoomTest.await(() -> visibility(room, R.id.cv_game_id_tooltip) == View.VISIBLE);
            assertEquals(View.GONE, visibility(room, R.id.cv_scan_qr_tooltip));
        } finally {
            // Stopped in finally, so both servers are shut down even when an assertion fails.
            web.stop();
            BluetoothServer.getInstance().shutdown();
        }
    }

    @Test
    public void theUndoHistoryStopsAtItsEnds() throws Exception {
        Activity board = openStoredGame();
        list(board, R.id.rv_rounds).getChildAt(1).findViewById(R.id.btn_round_submit_score).performClick();
        Activity counter = start(shadowOf(board).getNextStartedActivity());
        // Undo is hidden while the history is empty.
        assertEquals(View.GONE, visibility(counter, R.id.tv_undo_score));
        RecyclerView cards = list(counter, R.id.rv_cards);
        cards.getChildAt(4).performClick();
        // Undoing the only step brings the total back to 0 and hides undo again. Redo restores 5
        // and then hides itself.
        counter.findViewById(R.id.tv_undo_score).performClick();
        idle();
        assertEquals("0", total(counter));
        assertEquals(View.GONE, visibility(counter, R.id.tv_undo_score));      // nothing left to undo
        counter.findViewById(R.id.tv_redo_score).performClick();
        idle();
        assertEquals("5", total(counter));
        assertEquals(View.GONE, visibility(counter, R.id.tv_redo_score));      // nothing left to redo
        counter.findViewById(R.id.tv_undo_score).performClick();
        // Card 0 counts 1. Adding it after an undo gives 1, clears the redo step and shows undo.
        list(counter, R.id.rv_cards).getChildAt(0).performClick();            // a new count drops the redo
        idle();
        assertEquals("1", total(counter));
        assertEquals(View.GONE, visibility(counter, R.id.tv_redo_score));
        assertEquals(View.VISIBLE, visibility(counter, R.id.tv_undo_score));

        cards = list(counter, R.id.rv_cards);
        cards.getChildAt(cards.getChildCount() - 1).performLongClick();     // the multiplier, set as a tap sets it
        idle();
        ((NumberPicker) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setValue(3);
        ok();
        // A multiplier of 3 on a total of 1 gives 3. One undo reverts it to 1, so setting the
        // multiplier is a single history step.
        assertEquals("3", total(counter));
        counter.findViewById(R.id.tv_undo_score).performClick();
        idle();
        assertEquals("1", total(counter));
    }

    @Test
    public void aResetClearsEveryCardWhereTheCountHasNoAddEntry() throws Exception {
        // a server that is not online, as a room's client has: the grid ends with "x" alone
        Player me = SignInManager.getCurrentPlayer();
        // No game is stored here. The counter is started directly on an offline server holding a
        // one-round game with only the signed-in player.
        LocalGame game = new LocalGame(PresetStore.getSelectedPreset().getCardPreferences());
        game.setHostId(me.getUniqueId());
        game.addPlayer(me);
        game.addGameRound(new GameRound("R"));
        ActiveServer.setCurrentServer(new OfflineGameServer(game));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CounterActivity.class)
                .putExtra(AppConstants.CARD_PLAYER_SCORE_EXTRA, new CardPlayerScore(me, null, 0, 1))
                .putExtra(AppConstants.ROUND_LABEL_EXTRA, "R");
        Activity counter = start(intent);
        RecyclerView cards = list(counter, R.id.rv_cards);
        // On this server the grid has 14 cells: child 12 is K and child 13 is the multiplier.
        assertEquals("K", text(cards.getChildAt(12), R.id.tv_card_title));
        cards.getChildAt(12).performClick();
        menu(counter, R.id.activity_main_toolbar, R.id.action_reset_score);
        // After the reset, setting x2 must still give 0. Any count left on K would be doubled
        // instead.
        ok();
        cards = list(counter, R.id.rv_cards);
        cards.getChildAt(13).performClick();                                  // x2 counts the cards again
        idle();
        ((NumberPicker) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setValue(2);
        ok();
        assertEquals("0", total(counter));
    }
}

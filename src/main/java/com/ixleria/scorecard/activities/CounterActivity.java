/*
 * Hosts a total score and a card list, either for one player's score in a round or for a
 * standalone quick count. onCreate reads QUICK_COUNT_EXTRA. In normal mode it builds the title
 * from the player score and round label in the extras. In quick count it creates a default local
 * game, wraps it in a QuickCountGameServer and makes that the ActiveServer. Both fragments are
 * added under fixed tags that later code looks up: currentMode colours the total fragment, and
 * onBackPressed asks the card list whether it is finished. Room-closed and game-closed events
 * arrive between onStart and onStop.
 */
package com.ixleria.scorecard.activities;

import de.greenrobot.event.EventBus;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.constants.ThemeColors;
import com.ixleria.scorecard.fragments.CardListFragment;
import com.ixleria.scorecard.fragments.TotalScoreFragment;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.models.ui.ColorPair;
import com.ixleria.scorecard.server.payloads.RoomClosedPayload;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.local.QuickCountGameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.event.GameClosedEvent;
import com.ixleria.scorecard.server.launcher.GameLauncher;
import com.ixleria.scorecard.server.models.LocalGame;
import com.ixleria.scorecard.server.models.transaction.CardPlayerScore;

public class CounterActivity extends AdAwareActivity {

    /**
     * Set only in normal mode and left null in quick count; currentMode checks isQuickCount before
     * using it.
     */
    private CardPlayerScore playerScore;
    private boolean isQuickCount;
    public String tag = this.getClass().getSimpleName();


    /**
     * Lets the dialog's anonymous listener reach the superclass back handling, skipping this
     * class's own check that would show the dialog again.
     */
    private void callSuperBackPressed() {
        super.onBackPressed();
    }

    private void showGoBackDialog() {
        new AlertDialog.Builder(CounterActivity.this)
                .setTitle("Go Back")
                .setMessage("You haven't submitted this score yet. Are you sure you want to go back?")
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callSuperBackPressed();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }



    /**
     * Picks the theme. Quick count always uses QUICK_COUNT_THEME. Otherwise BLUE_THEME is used
     * when SignInManager says the score's player is not the current one, and PRIMARY_THEME for the
     * current player or when no player is known. It also paints the TotalScoreFragment background
     * with the start colour, so that fragment must already be added under the tag
     * "TotalScoreFragment", or the lookup yields null.
     */
    @Override
    public ColorPair currentMode() {
        ColorPair colorPair;
        if (!isQuickCount) {
            if (playerScore != null && playerScore.getPlayer() != null) {
                if (!SignInManager.isCurrentPlayer(playerScore.getPlayer().getUniqueId())) {
                    colorPair = ThemeColors.BLUE_THEME;
                } else {
                    colorPair = ThemeColors.PRIMARY_THEME;
                }
            } else {
                colorPair = ThemeColors.PRIMARY_THEME;
            }
        } else {
            colorPair = ThemeColors.QUICK_COUNT_THEME;
        }

        TotalScoreFragment fragment = ((TotalScoreFragment) getSupportFragmentManager().findFragmentByTag("TotalScoreFragment"));
        fragment.setRootBackground(colorPair.getStartColor());

        return colorPair;
    }

    @Override
    public void onBackPressed() {
        // In quick count the screen always leaves directly. In normal mode it leaves when the card
        // list is missing or reports isFinished(); otherwise the confirmation dialog decides.
        boolean callSuper = false;
        if (!isQuickCount) {

            CardListFragment cardListFragment = ((CardListFragment) getSupportFragmentManager().findFragmentByTag(CardListFragment.TAG));

            if (cardListFragment == null || cardListFragment.isFinished()) {
                callSuper = true;
            }
        } else {
            callSuper = true;
        }

        if (callSuper) {
            super.onBackPressed();
        } else {
            showGoBackDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counter);

        Toolbar toolbar = ((Toolbar) findViewById(R.id.activity_main_toolbar));

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title;

        Bundle extras = getIntent().getExtras();
        // A missing extra means normal mode.
        isQuickCount = extras.getBoolean(AppConstants.QUICK_COUNT_EXTRA, false);

        if (!isQuickCount) {
            String playerName;
            String roundLabel;
            roundLabel = extras.getString(AppConstants.ROUND_LABEL_EXTRA);
            playerScore = extras.getParcelable(AppConstants.CARD_PLAYER_SCORE_EXTRA);
            // In normal mode the parcelled score must have a player, because the name is read
            // without a null check.
            playerName = playerScore.getPlayer().getName();


            title = playerName + " (" + roundLabel + ")";

            // When checkSavedState returns false, onCreate stops here, with no title set and no
            // fragments added.
            if (!checkSavedState(savedInstanceState)) {
                return;
            }

        } else {

            // Each quick-count creation builds a fresh default game and replaces the current
            // server with a new QuickCountGameServer around it.
            LocalGame game = GameLauncher.createDefaultLocalGame();

            LocalGameServer server = new QuickCountGameServer(game);

            ActiveServer.setCurrentServer(server);

            title = getResources().getString(R.string.app_quickcount_title);
        }

        getSupportActionBar().setTitle(title);

        // The fragment is added only when hasFragment finds nothing under the same tag that it is
        // added with, which is also the tag currentMode looks up.
        if (!hasFragment("TotalScoreFragment")) {
            TotalScoreFragment totalScoreFragment = new TotalScoreFragment();
            Bundle args = getIntent().getExtras();
            // Both fragments receive the full intent extras, including the quick-count flag and,
            // in normal mode, the player score.
            totalScoreFragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.score_container, totalScoreFragment, "TotalScoreFragment")
                    .commit();
        }

        if (!hasFragment(CardListFragment.TAG)) {
            CardListFragment cardListFragment = new CardListFragment();
            Bundle args = getIntent().getExtras();
            cardListFragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.cards_container, cardListFragment, CardListFragment.TAG)
                    .commit();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_counter, menu);
        return true;
    }

    public void onEvent(RoomClosedPayload payload) {
        // Passes on whether the host closed the room, so AppActions can react accordingly.
        AppActions.handleRoomClosed(this, payload.isClosedByHost());
    }

    public void onEvent(GameClosedEvent event) {
        AppActions.notifyActivityPaused(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so an unfinished card list still triggers the
                // go-back confirmation.
                onBackPressed();
                success = true;
        }
        return success;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStart() {
        // Paired with the unregister call in onStop, so every start is balanced by one stop.
        EventBus.getDefault().register(this);
        loadAds();
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


}

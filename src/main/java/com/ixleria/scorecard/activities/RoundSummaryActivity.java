/*
 * Shows one game round's scores per player in a list and lets the user submit their own score,
 * rename, share or delete the round. onCreate reads the round from the intent, fills the adapter
 * from it, expands the top player in score order and sets the submit button from the server type
 * and whether the current player already scored. While started the activity listens on the
 * EventBus: a GameHolder refreshes the title, list and button from the game's round at the same
 * index, while room-closed and game-closed events are handed to AppActions. onResume asks the
 * current server to publish its game before resuming.
 */
package com.ixleria.scorecard.activities;

import com.ixleria.scorecard.server.payloads.RoomClosedPayload;
import com.ixleria.scorecard.events.GameHolder;
import de.greenrobot.event.EventBus;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.adapters.RoundSummaryAdapter;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.event.GameClosedEvent;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.models.GameRound;
import com.ixleria.scorecard.server.models.PlayerScore;
import com.ixleria.scorecard.server.models.transaction.CardPlayerScore;

import java.util.ArrayList;
import java.util.List;

public class RoundSummaryActivity extends AdAwareActivity {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Read from the intent in onCreate and never replaced; its index finds the round in later game
     * updates and addresses the round for submit, rename, delete and share.
     */
    private GameRound currentRound;
    /**
     * The same list instance is given to the adapter, so updates clear and refill it in place and
     * then notify the adapter.
     */
    private ArrayList<GameRound> rounds;
    private RoundSummaryAdapter adapter;

    @InjectView(R.id.rv_round_summaries)
    RecyclerView recyclerView;
    @InjectView(R.id.btn_round_submit_score)
    ButtonRectangle roundSubmitScoreBtn;

    private static String TAG = RoundSummaryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs only when checkSavedState returns true; otherwise no layout or views are
        // set here.
        if(super.checkSavedState(savedInstanceState)) {
            setContentView(R.layout.activity_round_summary);
            ButterKnife.inject(this);
            currentRound = getIntent().getParcelableExtra(AppConstants.ROUND_EXTRA);

            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(currentRound.getLabel());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            rounds = currentRound.toList();
            adapter = new RoundSummaryAdapter(this, rounds, RoundSummaryAdapter.ScoreGrouping.ROUND);
            boolean isDescending = ActiveServer
                    .getCurrentServer()
                    .getGame(this).isScoreDescending();
            // Sorted by the game's score direction; with descending scores 40 and 25, the 40
            // player's row is the one expanded.
            ArrayList<PlayerScore> playerScores = currentRound.getPlayerScores(isDescending);
            if(playerScores != null && !playerScores.isEmpty()) {
                PlayerScore playerScore = playerScores.get(0);
                adapter.setExpanded(playerScore.getPlayerUniqueId(), true);
            }
            recyclerView.setAdapter(adapter);

            GameServer server = ActiveServer.getCurrentServer();
            if(server != null) {

                // Remote offline servers get no click handler: the button shows a disabled Pending
                // when a score push is queued for this round index, otherwise it is hidden.
                if(server.getType() == GameServer.ServerType.REMOTE_OFFLINE) {
                    if(AppActions.hasPushScoreForRound(currentRound.getIndex())) {
                        roundSubmitScoreBtn.setText("Pending");
                        roundSubmitScoreBtn.setEnabled(false);
                        roundSubmitScoreBtn.setVisibility(View.VISIBLE);
                    }
                    else {
                        roundSubmitScoreBtn.setVisibility(View.GONE);
                    }
                }
                else {
                    // Opens CounterActivity with a score object holding the current player and
                    // this round's index, plus the round label for display.
                    roundSubmitScoreBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Player currentPlayer = SignInManager.getCurrentPlayer();

                            Intent intent = new Intent(view.getContext(), CounterActivity.class);
                            Bundle bundle = new Bundle();
                            CardPlayerScore score = new CardPlayerScore();
                            score.setPlayer(currentPlayer);
                            score.setRoundIndex(currentRound.getIndex());
                            bundle.putParcelable(AppConstants.CARD_PLAYER_SCORE_EXTRA, score);
                            bundle.putString(AppConstants.ROUND_LABEL_EXTRA,
                                    RoundSummaryActivity.this.currentRound.getLabel());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                    // Submit is shown only while the current player's unique id is not yet a key
                    // in the round's score map.
                    if (!currentRound.getPlayerScoreMap().containsKey(SignInManager.getCurrentPlayer().getUniqueId())) {
                        roundSubmitScoreBtn.setText("Submit");
                        roundSubmitScoreBtn.setVisibility(View.VISIBLE);
                    }
                    else {
                        roundSubmitScoreBtn.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A connected server picks the host menu; otherwise the client menu is inflated.
        boolean isCurrentUserHost = ActiveServer.isServerConnected();
        int menuRes = isCurrentUserHost ? R.menu.menu_round_summary_host :
                R.menu.menu_round_summary_client;
        getMenuInflater().inflate(menuRes, menu);
        return true;
    }

    /**
     * Work is moved to the UI thread because the event may be delivered on the thread that posted
     * it; if the game has no round at this index, nothing changes.
     */
    public void onEvent(final GameHolder gameHolder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameRound round = gameHolder.getGame().getGameRoundAtIndex(currentRound.getIndex());
                if(round != null) {
                    GameServer server = ActiveServer.getCurrentServer();
                    if(server != null) {
                        if(server.getType() == GameServer.ServerType.REMOTE_OFFLINE) {
                            if(AppActions.hasPushScoreForRound(currentRound.getIndex())) {
                                roundSubmitScoreBtn.setText("Pending");
                                roundSubmitScoreBtn.setEnabled(false);
                                roundSubmitScoreBtn.setVisibility(View.VISIBLE);
                            }
                            else {
                                roundSubmitScoreBtn.setVisibility(View.GONE);
                            }
                        } else
                        if (!round.getPlayerScoreMap().containsKey(SignInManager.getCurrentPlayer().getUniqueId())) {
                            roundSubmitScoreBtn.setVisibility(View.VISIBLE);
                        }
                        else {
                            roundSubmitScoreBtn.setVisibility(View.GONE);
                        }
                    }

                    RoundSummaryActivity.this.getSupportActionBar().setTitle(round.getLabel());
                    rounds.clear();
                    rounds.addAll(round.toList());
                    List<PlayerScore> playerScores = round.getPlayerScores(gameHolder.getGame().isScoreDescending());
                    // Expands only when the round holds exactly one score; with two or more, the
                    // expansion state is left as it was.
                    if(playerScores != null && !playerScores.isEmpty() && playerScores.size() == 1 ) {
                        PlayerScore playerScore = playerScores.get(0);
                        adapter.setExpanded(playerScore.getPlayerUniqueId(),true);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled items break to the super call; home returns at once, and the other handled
        // items also fall through to super after acting.
        switch (item.getItemId()) {
            default:
            break;
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_rename_round:
                final EditText input = new EditText(this);
                // The label's maximum length comes from an integer resource.
                UiUtils.setMaxLength(input, R.integer.input_round_label_max_length);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                input.setText(currentRound.getLabel());
                input.setSelectAllOnFocus(true);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_roundlabel)
                        .setView(input)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                UiUtils.hideKeyboard(input, RoundSummaryActivity.this);
                                String roundLabel = input.getText().toString();
                                // The entered text is passed unchanged to the local server
                                // together with the round index.
                                ActiveServer.getLocalServer().renameRound(
                                        currentRound.getIndex(),
                                        roundLabel);
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                UiUtils.hideKeyboard(input, RoundSummaryActivity.this);
                            }
                        })
                        .show();
                // Focus and keyboard are requested after the dialog is shown so the input is ready
                // for typing.
                UiUtils.focusAndShowKeyboard(input, this);
                break;
            case R.id.action_share:
                AppActions.shareRound(this, ActiveServer.getCurrentServer().getGame(this), currentRound.getIndex());
                break;
            case R.id.action_delete_round:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_remove_round)
                        .setMessage("Removing a round will delete all scores for the round. Are you sure?")
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The round is removed by index and the activity closes since the
                                // round it shows no longer exists.
                                ActiveServer.getLocalServer().removeRound(currentRound.getIndex());
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Publishing runs before super.onResume.
        ActiveServer.getCurrentServer().publishGame(this);
        super.onResume();
    }

    public void onEvent(RoomClosedPayload payload) {
        // Passes on whether the host closed the room.
        AppActions.handleRoomClosed(this, payload.isClosedByHost());
    }

    public void onEvent(GameClosedEvent gameClosedEvent) {
        AppActions.notifyActivityPaused(this);
    }

    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        // Ads are loaded on every start, after the EventBus registration.
        loadAds();
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

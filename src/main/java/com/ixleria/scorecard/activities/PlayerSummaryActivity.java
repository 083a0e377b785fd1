/*
 * Shows one player's scores round by round and offers actions to share, rename or remove that
 * player. onCreate takes the player and its rounds from the launching intent and hands the rounds
 * list to a RoundSummaryAdapter grouped by player. Between onStart and onStop the activity listens
 * on the default EventBus: a GameHolder event refills that same list in place and retitles the
 * toolbar, and a RoomClosedPayload is passed to AppActions. Renaming sends the new name to the
 * local server and changes nothing on screen by itself; removing also closes the screen.
 */
package com.ixleria.scorecard.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.adapters.RoundSummaryAdapter;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.events.GameHolder;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.payloads.RoomClosedPayload;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.BluetoothServer;
import com.ixleria.scorecard.server.models.GameRound;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class PlayerSummaryActivity extends AdAwareActivity {

    /**
     * Both views are set by ButterKnife.inject in onCreate and stay null until then.
     */
    @InjectView(R.id.rv_round_summaries) RecyclerView recyclerView;
    @InjectView(R.id.toolbar) Toolbar toolbar;

    private static String TAG = PlayerSummaryActivity.class.getSimpleName();

    /**
     * The player shown here. Its unique id is the key used to find it again in each GameHolder
     * update and to choose the menu.
     */
    private Player player;
    /**
     * onEvent clears and refills this list object in place, then notifies the adapter that was
     * built over it, so the reference is never replaced after onCreate.
     */
    private ArrayList<GameRound> gameRounds;
    private RoundSummaryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup sits behind checkSavedState. When it returns false, no layout, player, rounds
        // or adapter are set here.
        if(checkSavedState(savedInstanceState)) {
            setContentView(R.layout.activity_round_summary);
            ButterKnife.inject(this);

            player = getIntent().getParcelableExtra(AppConstants.PLAYER_EXTRA);

            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(player.getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            gameRounds = getIntent().getParcelableArrayListExtra(AppConstants.GAME_ROUNDS_EXTRA);

            // setHasFixedSize tells the RecyclerView that adapter changes never alter its own
            // size, so refreshes do not relayout the list view itself.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            adapter = new RoundSummaryAdapter(this, gameRounds, RoundSummaryAdapter.ScoreGrouping.PLAYER);

            // Rounds are expanded by the string form of their index; with a first round of index 3
            // the key is "3". An absent or empty list expands nothing.
            if(gameRounds != null && ! gameRounds.isEmpty()) {
                adapter.setExpanded(String.valueOf(gameRounds.get(0).getIndex()), true);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The host menu is used only when a server is connected and the shown player is not the
        // signed-in player. Viewing yourself, or having no connection, gives the client menu.
        int resId = (ActiveServer.isServerConnected() && !SignInManager.isCurrentPlayer(player.getUniqueId()))
                ? R.menu.menu_player_summary_host : R.menu.menu_player_summary_client;
        getMenuInflater().inflate(resId, menu);
        return true;
    }

    @SuppressWarnings("unused")
    public void onEvent(final GameHolder gameHolder) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Looking up by unique id still finds the player after a rename. A null result
                // means the player is no longer in the game's map, and the screen is then left
                // unchanged.
                Player updatedPlayer = gameHolder.getGame().getPlayerMap().get(player.getUniqueId());
                if (updatedPlayer != null) { // check that player actually still exists
                    getSupportActionBar().setTitle(updatedPlayer.getName());
                    // The rounds are fetched with the stored player object, while the title takes
                    // its name from updatedPlayer.
                    ArrayList<GameRound> updatedRounds = gameHolder.getGame().getPlayerGameRounds(player);
                    gameRounds.clear();
                    gameRounds.addAll(updatedRounds);
                    // A round is expanded only when the update holds exactly one. With two or more
                    // rounds, the expanded state is left as the adapter already has it.
                    if (updatedRounds.size() == 1) {
                        GameRound round = updatedRounds.get(0);
                        adapter.setExpanded(String.valueOf(round.getIndex()), true);
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public void onEvent(RoomClosedPayload payload){
        AppActions.handleRoomClosed(this, payload.isClosedByHost());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up sets handled. Share, rename and delete do their work and still return whatever
        // super.onOptionsItemSelected returns.
        boolean handled = false;
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            case R.id.action_share:
                // Shares the current server's game, identified to AppActions by the player's
                // unique id.
                AppActions.sharePlayer(this, ActiveServer.getCurrentServer().getGame(this), player.getUniqueId());
                break;
            case R.id.action_rename_player:
                final EditText input = new EditText(this);
                UiUtils.setMaxLength(input, R.integer.input_player_nickname_max_length);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                input.setText(player.getName());
                input.setSelectAllOnFocus(true);
                new AlertDialog.Builder(PlayerSummaryActivity.this)
                        .setTitle(R.string.dialog_title_playername)
                        .setView(input)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                UiUtils.hideKeyboard(input, PlayerSummaryActivity.this);
                                String renamedPlayer = input.getText().toString();
                                // Sends the name as typed to the local server. The toolbar title
                                // here changes only when a later GameHolder event carries the new
                                // name.
                                ActiveServer.getLocalServer().renamePlayer(player, renamedPlayer);
                            }
                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                UiUtils.hideKeyboard(input, PlayerSummaryActivity.this);
                            }
                        }).show();
                UiUtils.focusAndShowKeyboard(input, this);
                break;
            case R.id.action_delete_player:
                new AlertDialog.Builder(PlayerSummaryActivity.this)
                        .setTitle(R.string.dialog_title_remove_player)
                        .setMessage(R.string.dialog_message_remove_player)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // always notify
                                ActiveServer.getLocalServer().removePlayer(player);
                                // while the bluetooth server is listening, also disconnect the player there
                                BluetoothServer bluetoothServer = BluetoothServer.getInstance();
                                if(BluetoothServer.isListening()) {
                                    bluetoothServer.disconnectPlayer(player);
                                }
                                // The screen closes only on OK; Cancel leaves both the player and
                                // the screen untouched.
                                finish();
                            }
                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // do nothing
                            }
                        }).show();
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Asks the current server to publish the game on every resume, before super.onResume;
        // onEvent(GameHolder) then refreshes the title and rounds.
        ActiveServer.getCurrentServer().publishGame(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        // Paired with EventBus.getDefault().unregister(this) in onStop; keep the two in step across start and stop.
        EventBus.getDefault().register(this);
        // Ads are loaded on every start, before super.onStart.
        loadAds();
        super.onStart();
    }

    @Override
    public void onStop() {
        // After unregistering, no GameHolder or RoomClosedPayload event reaches the activity until
        // the next onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}

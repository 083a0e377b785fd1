/*
 * Shows the current game's player totals in a list, with an add button and a reconnect button
 * whose behaviour and visibility follow the current server. onCreateView binds the views and sets
 * up the buttons from the server's online flag and type. It then builds the list over the shared
 * playerTotals list, and either feeds in the game it can already get or asks the server to publish
 * it. Updates arrive as GameHolder events on the EventBus while the fragment is started, and each
 * one refills that same list on the UI thread. RoomConnectedPayload events only hide the reconnect
 * button.
 */
package com.ixleria.scorecard.fragments;

import de.greenrobot.event.EventBus;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.adapters.PlayerTotalAdapter;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.events.GameHolder;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.helpers.ViewAnimations;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.payloads.RoomConnectedPayload;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.implementations.client.BluetoothClient;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.PlayerTotal;
import com.ixleria.scorecard.ui.RoundSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class PlayerListFragment extends BaseDialogFragment implements View.OnClickListener {

    @InjectView(R.id.fragment_player_fab)
    AddFloatingActionButton floatingActionButton;

    @InjectView(R.id.rv_players)
    RecyclerView recyclerView;

    @InjectView(R.id.fab_reconnect)
    FloatingActionButton reconnectButton;

    /**
     * The list the adapter reads. It is only cleared and refilled in place, never replaced after
     * onCreateView, so the adapter built there keeps showing current data.
     */
    private List<PlayerTotal> playerTotals;
    private RecyclerView.Adapter adapter;

    /**
     * Asks for a nickname capped at the configured max length, with each word capitalised. On OK
     * it adds a Player with the typed text to the local server; Cancel only hides the keyboard.
     */
    private void showNewPlayerDialog() {
        final EditText input = new EditText(getActivity());
        UiUtils.setMaxLength(input, R.integer.input_player_nickname_max_length);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_new_player)
                .setMessage("Note: Only (you) the host can control this player.")
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UiUtils.hideKeyboard(input, getActivity());
                        String name = input.getEditableText().toString();
                        Player player = new Player(name);
                        // The player always goes to the local server, not to whichever server is
                        // current.
                        ActiveServer.getLocalServer().addPlayer(player);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UiUtils.hideKeyboard(input, getActivity());
                    }
                })
                .setView(input);
        builder.create();
        builder.show();
        // Runs after show, once the input is inside a displayed dialog.
        UiUtils.focusAndShowKeyboard(input, getActivity());
    }

    @Override
    public void onClick(View v) {
        // Only the add button and the reconnect button are handled; any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.fragment_player_fab:
                final GameServer currentServer = ActiveServer.getCurrentServer();
                // Without a current, online-enabled server the add button click does nothing.
                if(currentServer != null && currentServer.isOnlineEnabled()) {
                    // There are three cases. If the game is already a room, a player is added. If
                    // not and the user isn't premium, the purchase dialog opens with the
                    // host-rooms feature highlighted. Otherwise the user is offered a conversion
                    // to a room.
                    if (ActiveServer.getLocalServer().getLocalGame().isRoom()) {
                        showNewPlayerDialog();
                    } else if(!SignInManager.isPremium()) {
                        PurchaseProDialogFragment.show((android.support.v7.app.AppCompatActivity) getActivity(), AppConstants.FEATURE_HOST_GAME_ROOMS);
                    }else {
                        RelativeLayout dialogLayout = (RelativeLayout)View.inflate(getActivity(), R.layout.dialog_convert_solo_room, null);
                        final CheckBox startServerCheckBox = (CheckBox) dialogLayout.findViewById(R.id.cb_convert_room_start_server);

                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle("Convert to Room")
                                .setIcon(R.drawable.ic_people_black_24dp)
                                .setView(dialogLayout)
                                .setPositiveButton("Convert", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The current server is read again at confirm time,
                                        // because it may have changed while the dialog was open.
                                        final GameServer currentServer = ActiveServer.getCurrentServer();
                                        if(currentServer != null && currentServer.isOnlineEnabled()) {
                                            // The checkbox state from the dialog layout is passed
                                            // through as the last argument.
                                            AppActions.startLocalRoom(getActivity(), ((LocalGameServer) currentServer).getLocalGame() , startServerCheckBox.isChecked());
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        builder.show();
                    }
                }
                break;
            case R.id.fab_reconnect:
                BluetoothClient.getInstance().reconnect(getActivity());
                break;
        }
    }

    @Override
    public void onOptionSelected(int optionId) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes, but onCreateView still runs
        // again and rebuilds the list and adapter.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playerlist, container, false);
        ButterKnife.inject(this, view);
        // The reconnect listener is always set; visibility alone decides whether the button can be
        // pressed.
        reconnectButton.setOnClickListener(this);
        final GameServer gameServer = ActiveServer.getCurrentServer();

        // With no current server, both buttons keep the layout's visibility, and the add button
        // gets no listener.
        if(gameServer != null) {
                if (gameServer.isOnlineEnabled()) {
                    floatingActionButton.setOnClickListener(this);
                    reconnectButton.setVisibility(View.GONE);
                    // On an online server whose game is not yet a room, the add button is tinted
                    // to mark that it leads to purchase or conversion rather than adding a player.
                    if (!ActiveServer.getLocalServer().getLocalGame().isRoom()) {

                        floatingActionButton.setColorNormal(UiUtils.getColor(R.color.pro_red));
                        floatingActionButton.setColorPressed(UiUtils.getColor(R.color.pro_red_darker));
                    }
                }else {
                    // Offline servers hide the add button, and only a REMOTE_OFFLINE server shows
                    // the reconnect button.
                    if (gameServer.getType() == GameServer.ServerType.REMOTE_OFFLINE) {
                        reconnectButton.setVisibility(View.VISIBLE);
                    }else {
                        reconnectButton.setVisibility(View.GONE);
                    }
                    floatingActionButton.setVisibility(View.GONE);
                }
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        int spacing = getResources().getDimensionPixelSize(R.dimen.list_spacing);
        recyclerView.addItemDecoration(new RoundSpacingDecoration(getActivity(), spacing));

        // A fresh list and adapter are made together, so onEvent's clear and addAll act on the
        // list that the current adapter shows.
        playerTotals = new ArrayList<PlayerTotal>();
        adapter = new PlayerTotalAdapter(getActivity(), playerTotals);
        recyclerView.setAdapter(adapter);

        if(gameServer != null) {
            // If the game is already available, it goes through the same onEvent path.
            // Activity.runOnUiThread runs the update at once when already on the UI thread, so the
            // list is filled before this method returns. Otherwise the list stays empty until a
            // GameHolder event arrives.
            Game game = gameServer.getGame(getActivity());
            if (game != null) {
                this.onEvent(new GameHolder(game));
            } else {
                ActiveServer.getCurrentServer().publishGame(getActivity());
            }
        }
        ViewAnimations.scaleIn(floatingActionButton);
        return view;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Called by the EventBus for each GameHolder, possibly off the UI thread, so all view and list
     * work is posted to the UI thread. Reconnect visibility is recomputed from the server that is
     * current when the event runs.
     */
    public void onEvent(final GameHolder holder){
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final GameServer currentServer = ActiveServer.getCurrentServer();
                if (currentServer != null && currentServer.getType() == GameServer.ServerType.REMOTE_OFFLINE) {
                    reconnectButton.setVisibility(View.VISIBLE);
                } else {
                    reconnectButton.setVisibility(View.GONE);
                }
                // Clearing and then adding all keeps the list object the adapter holds. Example: 3
                // old totals and 4 new ones leave exactly the 4 new ones.
                playerTotals.clear();
                playerTotals.addAll(holder.getGame().getPlayerTotals());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Any RoomConnectedPayload hides the reconnect button, whatever its contents.
     */
    public void onEvent(final RoomConnectedPayload holder){
        // Posted to the UI thread like the GameHolder handler, because the EventBus may deliver
        // from another thread.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reconnectButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStart() {
        // Registered here and unregistered in onStop, so events reach the fragment only while it
        // is started, and the register and unregister calls stay paired.
        EventBus.getDefault().register(this);
        super.onStart();

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}

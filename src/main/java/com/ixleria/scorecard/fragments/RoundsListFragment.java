package com.ixleria.scorecard.fragments;

import com.ixleria.scorecard.server.payloads.RoomConnectedPayload;
import com.ixleria.scorecard.events.GameRoundList;
import com.ixleria.scorecard.events.GameHolder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.adapters.RoundsAdapter;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.helpers.ViewAnimations;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.implementations.client.BluetoothClient;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.GameRound;
import com.ixleria.scorecard.ui.RoundSpacingDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the rounds of one game for the player set with setPlayer. The host can add, reorder and
 * delete rounds. A client instead gets a reconnect button while the remote side is offline.
 */
public class RoundsListFragment extends BaseDialogFragment implements OnClickListener {

	@InjectView(R.id.fragment_round_fab)AddFloatingActionButton floatingActionButton;
	@InjectView(R.id.rv_rounds)RecyclerView recyclerView;
	@InjectView(R.id.ll_empty_container)LinearLayout emptyContainer;
	@InjectView(R.id.tv_round_view_empty)TextView roundListEmptyInfo;
	@InjectView(R.id.fab_reconnect)FloatingActionButton reconnectButton;
	private List<GameRound> gameRounds;
	private RoundsAdapter roundsAdapter;
	private Player player;
	
	/** 
	 * The arguments bundle set with setPlayer holds the Player instance
	 * for which the round list will be built.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_roundview, container, false);
		ButterKnife.inject(this, rootView);
		
		setSelectionMenu(R.menu.menu_rounds_edit);
		// A selection pending from before a rotation ends here: the new activity is not selecting.
		super.endSelection();
		// The reconnect listener is always set, so visibility alone decides whether the button can
		// be used.
		reconnectButton.setOnClickListener(this);
		
		String emptyMsg = "";
		
		GameServer server = ActiveServer.getCurrentServer();
		// With no server, the add button gets no click listener and the reconnect button keeps its
		// layout visibility.
		if(server != null){
			
			if(server.isOnlineEnabled()){
				
				floatingActionButton.setOnClickListener(this);
				emptyMsg = getString(R.string.info_host_round_view_empty);
				reconnectButton.setVisibility(View.GONE);
				
			} else {
				
				floatingActionButton.setVisibility(View.GONE);
				emptyMsg = getString(R.string.info_client_round_view_empty);
				
				if(server.getType() == GameServer.ServerType.REMOTE_OFFLINE)
					reconnectButton.setVisibility(View.VISIBLE);
				else
					reconnectButton.setVisibility(View.GONE);
				
			}
		
		}
		
		roundListEmptyInfo.setText(emptyMsg);
		
		recyclerView.setHasFixedSize(true);
		
		LinearLayoutManager layout = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layout);
		
		recyclerView.addItemDecoration(new RoundSpacingDecoration(getActivity(), getResources().getDimensionPixelSize(R.dimen.list_spacing)));
		
		
		// This list is shared with the adapter. The event handlers clear and refill it in place,
		// so the adapter always reads the same instance.
		gameRounds = new ArrayList<GameRound>();
		roundsAdapter = new RoundsAdapter(RoundsListFragment.this, player, gameRounds);
		recyclerView.setAdapter(roundsAdapter);
		
		
		//request the needed data
		if(server != null){
			
			// A cached game is shown at once through the same handler as a fetched one. Otherwise
			// the rounds appear only when a GameHolder arrives.
			Game game = server.getGame(getActivity());
			
			if(game != null)
				onEvent(new GameHolder(game));
			else
				ActiveServer.getCurrentServer().publishGame(getActivity());
		
		}
		
		
		ViewAnimations.scaleIn(floatingActionButton);
		
		return rootView;
	}
	
	/**
	 * Handles the add round button and the reconnect button.
	 * */
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			
			case R.id.fragment_round_fab: {

				final EditText input = new EditText(getActivity());
				UiUtils.setMaxLength(input, R.integer.input_round_label_max_length);
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
												.setMessage(R.string.dialog_title_new_round)
												.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														UiUtils.hideKeyboard(input, getActivity());
														
														String roundName = input.getEditableText().toString();

														GameRound round = new GameRound(roundName);
														
														ActiveServer.getLocalServer().addGameRound(round);
													}
												})
												.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														UiUtils.hideKeyboard(input, getActivity());
													}
												}).setView(input);
												
				builder.create();
				builder.show();
				
				// The keyboard is opened only after the dialog is shown, so the input is already
				// on screen.
				UiUtils.focusAndShowKeyboard(input, getActivity());
				
				}break;
			
			case R.id.fab_reconnect:
				
				// This falls through to default, which only breaks.
				BluetoothClient.getInstance().reconnect(getActivity());
				
			default: {} break;
			
		}
		
	}
	
	/**
	 * Initial Method
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The retained instance keeps player and the other fields across configuration changes.
		setRetainInstance(true);
		// setPlayer must have been called before the fragment is created, or getArguments returns
		// null here.
		player = readPlayer();
	}
	
	/**
	 * Starts the FragmentView for ordering / deleting game rounds
	 */
	@Override
	public void startSelection() {
		roundsAdapter.notifyDataSetChanged();
		floatingActionButton.setVisibility(View.GONE);
		super.startSelection();
	}
	
	/**
	 * Stop the FragmentView
	 */
	@Override
	public void endSelection() {
		roundsAdapter.clearSelection();
		floatingActionButton.setVisibility(View.VISIBLE);
		super.endSelection();
	}
	
	/**
	 * Listener for MenuEvents
	 */
	@Override
	public void onOptionSelected(int id) {
		
		switch(id){
		
			case R.id.action_move_round_up: {
				
				// Moves act only on the first selected position.
				final int selected = roundsAdapter.getSelectedPositions().get(0);
				// Position 0 cannot move up.
				if(selected > 0){
					// The adapter moves first and the selection is refreshed to follow the row,
					// then the controller gets the same indices. For example, 2 becomes 1 in both.
					roundsAdapter.moveRound(selected, selected -1);
					roundsAdapter.refreshSelection();
					ActiveServer.getLocalServer().swapRounds(selected, selected -1);
				}
				
				}break;
			
			case R.id.action_move_round_down: {
				
				final int selected = roundsAdapter.getSelectedPositions().get(0);
				// The last position cannot move down. With 3 rounds, position 2 stays put.
				if(selected < gameRounds.size() - 1 ){
					roundsAdapter.moveRound(selected, selected +1);
					roundsAdapter.refreshSelection();
					ActiveServer.getLocalServer().swapRounds(selected, selected +1);
				}
				
				}break;
			
			case R.id.action_delete_rounds: {
			
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
												.setTitle(R.string.dialog_title_remove_rounds)
												.setMessage(R.string.dialog_message_remove_rounds)
												.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														
														// The selected positions are read before
														// endSelection clears the selection. Reversing these
														// two calls would remove nothing.
														ActiveServer.getLocalServer().removeRounds(roundsAdapter.getSelectedPositions());
														endSelection();
														
													}
												})
												.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {}
												});
												
												builder.show();
			
				}break;
			
			default: {} break;
		
		}
		
	}
	
	/**
	 * Adds a new Player as argument to the arguments bundle
	 * @param player the player for which the game rounds are shown
	 */
	public void setPlayer(Player player){
		Bundle arguments = new Bundle();
		arguments.putParcelable(AppConstants.PLAYER_EXTRA, player);
		setArguments(arguments);
	}
	
	/**
	 * Reads a new Player out of the bundle
	 */
	private Player readPlayer(){
		return getArguments().getParcelable(AppConstants.PLAYER_EXTRA);
	}
	
	/**
	 * Needed to receive EventBus calls
	 */
	@Override
	public void onStart() {
		// Events are received only between onStart and onStop.
		EventBus.getDefault().register(this);
		super.onStart();
	}

	/**
	 * Needed to unregister from EventBus
	 */
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	/**
	 * Populates the view with the rounds of the fetched game
	 */
	public void onEvent(final GameHolder e){
		// Events may arrive off the UI thread, so all view changes are posted to it.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// A null or empty round list empties the list and shows the empty message.
				if(e.getGame().getGameScoreBoard().getGameRoundList() != null && e.getGame().getGameScoreBoard().getGameRoundList().size() != 0){
					
					gameRounds.clear();
					gameRounds.addAll(e.getGame().getGameScoreBoard().getGameRoundList());
					roundsAdapter.notifyDataSetChanged();
					emptyContainer.setVisibility(View.GONE);
				} else {
					
					gameRounds.clear();
					roundsAdapter.notifyDataSetChanged();
					emptyContainer.setVisibility(View.VISIBLE);
				}
				
				GameServer server = ActiveServer.getCurrentServer();
				
				// Reconnect visibility is recomputed on every fetch, for host and client alike.
				if(server != null && server.getType() == GameServer.ServerType.REMOTE_OFFLINE)
					reconnectButton.setVisibility(View.VISIBLE);
				else
					reconnectButton.setVisibility(View.GONE);
				
			}
		});
	}
	
	
	/**
	 * Repopulates the View with data retrieved from local / remote session
	 */
	public void onEvent(final GameRoundList e){
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// As a fetch does, an update with no rounds empties the list and shows the empty
				// message, and one with rounds hides it.
				gameRounds.clear();
				gameRounds.addAll(e.getRounds());
				roundsAdapter.notifyDataSetChanged();
				emptyContainer.setVisibility(gameRounds.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	/**
	 * Hides the reconnect button
	 */
	public void onEvent(RoomConnectedPayload e){
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			
				reconnectButton.setVisibility(View.GONE);
				
			}
		});
	}
	
}

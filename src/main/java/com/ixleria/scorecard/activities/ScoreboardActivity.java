/*
 * Shows the scoreboard screen: it adds one ScoreboardFragment under the tag "ScoreboardFragment",
 * sets a toolbar as the action bar, and builds an options menu whose layout depends on whether the
 * active server is connected and whether its game is a room. Between onStart and onStop it listens
 * on the default EventBus for room-closed, player-joined, room-connected and game-closed events. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, updates the discoverable
 * icon when the Bluetooth scan mode changes. Bluetooth hosting starts through the system
 * discoverable request; its result comes back under AppConstants.VIEW_MODE_TOTAL and starts or
 * restarts the BluetoothServer. While selection mode from ContextualActivity is active, fragment
 * paging is off and back or home leaves the selection instead of the game.
 */
package com.ixleria.scorecard.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.fragments.BaseDialogFragment;
import com.ixleria.scorecard.fragments.PurchaseProDialogFragment;
import com.ixleria.scorecard.fragments.ScoreboardFragment;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.BitmapCache;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.models.ui.ColorPair;
import com.ixleria.scorecard.models.ui.layouts.NewGameLayout;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.implementations.client.BluetoothClient;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.BluetoothServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.event.GameClosedEvent;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.LocalGame;
import com.ixleria.scorecard.server.payloads.RoomClosedPayload;
import com.ixleria.scorecard.server.payloads.RoomConnectedPayload;
import com.ixleria.scorecard.server.payloads.PlayerPayload;

import de.greenrobot.event.EventBus;

public class ScoreboardActivity extends ContextualActivity{
    private static String TAG = "ScoreboardActivity";

    @InjectView(R.id.activity_scoreboard_toolbar) protected Toolbar mToolbar;

    /**
     * Created and registered only after checkSavedState passes in onCreate, so it stays null when
     * onCreate returns early.
     */
    private BroadcastReceiver scanModeReceiver;

    /**
     * Set in each onPrepareOptionsMenu so that scanModeReceiver can change the icon later; it is
     * null when the current menu has no discoverable item.
     */
    private MenuItem discoverableMenuItem;

    /**
     * Used to open a dialog when the back button is hit in order to check if the user wants to
     * leave the game
     */
    private void showCloseGameDialog(){
        // Only OK does anything here; Cancel's listener is empty, so the dialog just closes and
        // the game stays open.
        new AlertDialog.Builder(this)
        .setTitle("Close Game")
        .setMessage("Going back will close the current game. Are you sure?")
        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A confirmed close sends a RoomClosedPayload, the same payload type that
                // onEvent(RoomClosedPayload) hands to AppActions.handleRoomClosed.
                EventBus.getDefault().post(new RoomClosedPayload());
            }
        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Needs the local server's game to be a LocalGame, because the cast below fails for any other
     * Game type.
     */
    private void showEditGameDialog(){
        final LocalGameServer localGameServer = ActiveServer.getLocalServer();
        final LocalGame game = (LocalGame) localGameServer.getGame(this);

        final NewGameLayout gameLayout = new NewGameLayout(this);
        gameLayout.getTitleInput().setText(game.getTitle());
        // The new-game layout is reused, so the type selector and its label are hidden and only
        // the title and the score ordering can be edited.
        gameLayout.getTypeGroup().setVisibility(View.GONE); // hide the game type
        gameLayout.getRoot().findViewById(R.id.tv_new_game_type).setVisibility(View.GONE); // and its label
        gameLayout.setDescending(game.isScoreDescending()); // set the ordering
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_edit_game)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ordering is read from the checked radio button: the descending id gives
                        // true and any other checked id, or none, gives false.
                        boolean descending = gameLayout.getOrderingGroup().getCheckedRadioButtonId() ==
                                R.id.rb_game_score_ordering_desc;
                        String title = gameLayout.getTitleInput().getEditableText().toString();
                        localGameServer.updateGameInfo(title, descending);
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setView(gameLayout.getRoot());

        builder.create();
        builder.show();
    }

    @Override
    public void startSelection(int menuResId, String fragmentTag) {
        // Relies on the scoreboard fragment already being attached, because the result is
        // dereferenced without a null check.
        ScoreboardFragment fragment = (ScoreboardFragment) getSupportFragmentManager().findFragmentByTag("ScoreboardFragment");
        fragment.disablePaging();
        super.startSelection(menuResId, fragmentTag);
    }

    @Override
    public BaseDialogFragment findFragment(String tag) {
        ScoreboardFragment scoreboardFragment = (ScoreboardFragment) getSupportFragmentManager().findFragmentByTag("ScoreboardFragment");
        // Gives back whatever page the scoreboard pager is showing, cast to BaseDialogFragment, so
        // every page must be of that type.
        return (BaseDialogFragment) scoreboardFragment.getCurrentFragment();
    }

    @Override
    public ColorPair applyMode() {
        ColorPair pair = super.applyMode();

        ScoreboardFragment fragment = (ScoreboardFragment) getSupportFragmentManager().findFragmentByTag("ScoreboardFragment");
        // The fragment may not be attached yet; in that case only the superclass colours are
        // applied and the header is left as it is.
        if(fragment != null){
            fragment.setHeaderColor(pair.getStartColor());
        }

        return pair;
    }

    @Override
    public void endSelection() {
        ScoreboardFragment fragment = (ScoreboardFragment) getSupportFragmentManager().findFragmentByTag("ScoreboardFragment");
        // Turns paging back on, which startSelection turned off, before the superclass leaves
        // selection mode.
        fragment.enablePaging();
        super.endSelection();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == AppConstants.VIEW_MODE_TOTAL){
            // The discoverable request returns the granted duration in seconds as its result code
            // and RESULT_CANCELED (0) when refused, so a code such as 120 means accepted and 0
            // means refused.
            boolean hostRoom = resultCode > 0;

            if(hostRoom){
                BluetoothServer server = BluetoothServer.getInstance();

                // A server that is already listening is restarted; otherwise a new LocalGameServer
                // wraps the current game, which must be a LocalGame.
                if(BluetoothServer.isListening()){
                    server.restart();
                }else{
                    Game game = ActiveServer.getCurrentServer().getGame(this);
                    LocalGame localGame = (LocalGame) game;
                    server.start(new LocalGameServer(localGame));
                }

                // Invalidating the menu rebuilds it, so onPrepareOptionsMenu shows the Bluetooth
                // icon for the new listening state.
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Not that this is a little different. If we are selecting scores then
     * we want to exit the selection. If we are not then we want to check
     * if we really want to finish the game so we show another
     */
    @Override
    public void onBackPressed() {
        if(isSelecting()){
            endSelection();
        }else{
            // check if they really want to leave
            showCloseGameDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the saved-state check fails, no layout, fragment or receiver is set up; onDestroy
        // handles this by null-checking scanModeReceiver.
        if(!super.checkSavedState(savedInstanceState)){
            return;
        }

        BitmapCache.initialize();
        setContentView(R.layout.activity_scoreboard);
        // Injection has to come after setContentView, because findRequiredView looks the toolbar
        // up in the inflated layout.
        ButterKnife.inject(this);

        // itemVisibility maps menu item ids to visibility flags and is applied to every prepared
        // menu in onPrepareOptionsMenu.
        itemVisibility = new SparseBooleanArray();

        setToolbar(mToolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        // The up arrow sends android.R.id.home to onOptionsItemSelected, which handles it like the
        // back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the tagged fragment itself, so adding it
        // again would give two scoreboard fragments.
        if (savedInstanceState == null) {
            ScoreboardFragment scFragment = new ScoreboardFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.start_container,
                    scFragment, "ScoreboardFragment").commit();
        }

        scanModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(intent.getAction())) {
                    // The icon can only change once a menu has been prepared; broadcasts that
                    // arrive before then are ignored.
                    if (discoverableMenuItem != null) {
                        // this should only happen when the action is mode changed
                        // so update it
                        if (BluetoothClient.isDiscoverable()) {
                            discoverableMenuItem.setIcon(R.drawable.ic_visibility_white_24dp);
                        } else {
                            discoverableMenuItem.setIcon(R.drawable.ic_visibility_off_white_24dp);
                        }
                    }
                }
            }
        };

        registerReceiver(scanModeReceiver,  new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED));

        Intent intent = getIntent();
        // Auto-start only asks for discoverability when the extra is true and no server is
        // listening; accepting leads to onActivityResult, which starts the server.
        if(intent.getBooleanExtra(AppConstants.AUTO_START_BT_EXTRA, false)
                && !BluetoothServer.isListening()){
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            startActivityForResult(discoverableIntent,
                    AppConstants.VIEW_MODE_TOTAL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // while selecting, the menu set for the selection is kept
        if(!isSelecting()){
            if(ActiveServer.isServerConnected()){
                if(ActiveServer.getCurrentServer().getGame(this).isRoom()){
                    menuResId = R.menu.menu_scoreboard_host;
                }else{
                    menuResId = R.menu.menu_scoreboard_solo;
                }
            }else{
                menuResId = R.menu.menu_scoreboard_client;
            }
        }

        getMenuInflater().inflate(menuResId, menu);
        // Keeps the inflated menu so that showShareItems and hideShareItems can change it later.
        setOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if(scanModeReceiver != null){
            unregisterReceiver(scanModeReceiver);
        }

        super.onDestroy();
    }

    public void onEvent(RoomClosedPayload payload){
        // Both a confirmed close from the back dialog and a close from the remote host reach this
        // handler, told apart by isClosedByHost.
        AppActions.handleRoomClosed(this, payload.isClosedByHost());
    }

    /**
     * This will alert the player that someone else joined
     */
    public void onEvent(PlayerPayload payload){
        String data = payload.getPlayer().getName();
        // The joining player's name is put into the formatted snackbar text, and the snackbar's
        // action opens ConnectionManagementActivity.
        String formatted = String.format(getResources().getString(R.string.snackbar_player_joined_format), data);

        SnackbarManager.show(Snackbar.with(getApplicationContext()).duration(-1)
                .text(formatted)
                .actionLabel(R.string.snackbar_player_joined_info)
                .actionColorResource(R.color.color_blue)
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        Intent connectionManagement = new Intent(ScoreboardActivity.this,
                                ConnectionManagementActivity.class);
                        startActivity(connectionManagement);
                    }
                })
                , this);
    }

    public void onEvent(RoomConnectedPayload payload){
        // the ui update has to run on the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyMode();

                // After the colours change for the connected room, the current game is published
                // through the active server.
                ActiveServer.getCurrentServer().publishGame(ScoreboardActivity.this);
            }
        });
    }

    public void onEvent(GameClosedEvent event){
        // Rebuilding the menu lets onCreateOptionsMenu choose host, solo or client again now that
        // the game is closed.
        supportInvalidateOptionsMenu();
    }

    /**
     * Called when an options item is selected. The most complex example
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home case sets result to true and the default case takes the superclass answer;
        // every other handled case returns false.
        boolean result = false;

        switch (id){
            case R.id.action_reconnect: {
                BluetoothClient.getInstance().reconnect(this);
                break;
            }
            case R.id.action_bt_toggle:{
                // While listening, stopping needs a confirmation and then pauses the server; when
                // not listening, the discoverable request returns under VIEW_MODE_TOTAL and starts
                // or restarts the server.
                if(BluetoothServer.isListening()){
                    // we need to prompt the user to confirm that they want to stop allowing connections
                    new AlertDialog.Builder(this)
                            .setTitle("Close Connections")
                            .setMessage("This will disconnect all connected users " +
                                    "and no one will be able to join. Continue?")
                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BluetoothServer server = BluetoothServer.getInstance();
                                    server.pause();
                                    supportInvalidateOptionsMenu();
                                }
                            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }else{
                    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                    startActivityForResult(discoverableIntent,
                            AppConstants.VIEW_MODE_TOTAL);
                }

                break;
            }

            case R.id.action_connection_mgmt:{
                Intent connectionManagement = new Intent(this, ConnectionManagementActivity.class);
                startActivity(connectionManagement);
                break;
            }

            case R.id.action_discoverable_toggle:{
                // Started without asking for a result, so the server is not started here; the icon
                // changes later through scanModeReceiver when the scan mode broadcast arrives.
                Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                startActivity(discoverableIntent);
                break;
            }

            case R.id.action_settings: {
                Intent preferences = new Intent(this, PreferenceActivity.class);
                // onActivityResult acts only on VIEW_MODE_TOTAL, so this request code does not
                // lead to any server action there.
                startActivityForResult(preferences,
                        AppConstants.VIEW_MODE_SCORE);
                break;
            }

            case R.id.action_convert_solo_room:{
                // Users who are not premium get the purchase dialog; premium users get a
                // confirmation with a checkbox that decides whether a server starts with the new
                // room.
                if(!SignInManager.isPremium()){
                    PurchaseProDialogFragment.show(this, AppConstants.FEATURE_HOST_GAME_ROOMS);
                }else{
                    RelativeLayout layout = (RelativeLayout)
                            View.inflate(this, R.layout.dialog_convert_solo_room, null);

                    final CheckBox startServerCheckBox = (CheckBox) layout.findViewById
                            (R.id.cb_convert_room_start_server);


                    new AlertDialog.Builder(this)
                            .setTitle("Convert to Room")
                            .setIcon(R.drawable.ic_people_black_24dp)
                            .setView(layout)
                            .setPositiveButton("Convert", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GameServer server = ActiveServer.getCurrentServer();
                                    // Conversion goes ahead only if a current server exists and
                                    // reports online enabled, and that server must then be a
                                    // LocalGameServer for the cast to work.
                                    if(server != null){
                                        if(server.isOnlineEnabled()){
                                            AppActions.startLocalRoom(ScoreboardActivity.this,
                                                    ((LocalGameServer)server).getLocalGame(),
                                                    startServerCheckBox.isChecked()
                                            );
                                        }
                                    }
                                }
                            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
                break;
            }

            case R.id.action_share:{
                AppActions.shareGame(this,
                        ActiveServer.getCurrentServer().getGame(this)
                );
                break;
            }

            case R.id.action_web_view: {
                AppActions.openGameInBrowser(this,
                        ActiveServer.getCurrentServer().getGame(this));
                break;
            }

            case R.id.action_edit_game: {
                showEditGameDialog();
                break;
            }

            case R.id.action_delete_rounds:
            case R.id.action_move_round_up:
            case R.id.action_move_round_down: {
                // All three round actions go to updateFragmentOption with the selected id, which
                // tells the fragment which operation was picked.
                updateFragmentOption(id);
                break;
            }
            // this will trigger to go back to the last screen
            case android.R.id.home: {
                // Same branching as onBackPressed: leave the selection if one is active, otherwise
                // ask before closing the game.
                if(isSelecting()){
                    endSelection();
                }else{
                    showCloseGameDialog();
                }

                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if(itemVisibility != null){
            // Each id stored in itemVisibility sets its item's visibility; ids that the current
            // menu does not contain are skipped.
            for(int i = 0; i < itemVisibility.size(); i++){
                int itemId = itemVisibility.keyAt(i);

                MenuItem item = menu.findItem(itemId);

                if(item != null){
                    item.setVisible(itemVisibility.get(itemId));
                }

            }
        }

        MenuItem item = menu.findItem(R.id.action_bt_toggle);

        if(item != null){
            // The icon follows the server state at the time the menu is prepared, which is why a
            // state change calls supportInvalidateOptionsMenu.
            if(BluetoothServer.isListening()){
                item.setIcon(R.drawable.ic_bluetooth_connected_white_24dp);
            }else{
                item.setIcon(R.drawable.ic_bluetooth_disabled_white_24dp);
            }
        }


        // based on the current scan mode get the icon and set the mode

        discoverableMenuItem = menu.findItem(R.id.action_discoverable_toggle);
        if(discoverableMenuItem != null){
            if(BluetoothClient.isDiscoverable()){
                discoverableMenuItem.setIcon(R.drawable.ic_visibility_white_24dp);
            }else {
                discoverableMenuItem.setIcon(R.drawable.ic_visibility_off_white_24dp);
            }

        }

        GameServer gameServer = ActiveServer.getCurrentServer();

        if(gameServer != null) {
            Game game = gameServer.getGame(this);
            // A game with no central-server index shows no share or web-view items; for example an
            // index of 0 hides them and an index of 7 shows them. Without a current server their
            // visibility is left unchanged.
            if (game == null || game.getCentralServerGameIndex() <= 0) {
                hideShareItems();
            } else {
                showShareItems();
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        // Events are delivered only between onStart and onStop, because registration here is
        // matched by unregistering in onStop.
        EventBus.getDefault().register(this);

        loadAds();
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }



    public void showShareItems(){
        // Does nothing before onCreateOptionsMenu has stored a menu, and only changes the share
        // and web-view items that are present in it.
        if(optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.action_share);
            if(item != null) {
                item.setVisible(true);
            }

            item = optionsMenu.findItem(R.id.action_web_view);
            if(item != null){
                item.setVisible(true);
            }
        }
    }

    public void hideShareItems(){
        // Hides the same two items that showShareItems reveals, and likewise does nothing if no
        // menu has been stored yet.
        if(optionsMenu != null) {
            MenuItem item =  optionsMenu.findItem(R.id.action_share);
            if(item != null){
                item.setVisible(false);
            }
            item = optionsMenu.findItem(R.id.action_web_view);
            if(item != null){
                item.setVisible(false);
            }
        }
    }
}

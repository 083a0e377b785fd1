/*
 * Runs the app's main screen: a toolbar with a navigation drawer around a game list fragment, a
 * drawer header showing the player and an optional Google+ sign-in, and pro-upgrade badges.
 * onCreate may send the user to a welcome screen or close a duplicate launch before building
 * anything. Otherwise it adds the list fragment, binds views, installs a placeholder game server
 * and builds a Google API client, which onStart connects only when the user is signed in. Drawer
 * clicks and the search box pass filters and queries to the fragment found by its tag, while
 * selection mode swaps the drawer icon and the menu. Player name changes arrive over EventBus
 * between onStart and onStop.
 */
package com.ixleria.scorecard.activities;

import org.apache.commons.lang3.StringUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.events.PlayerHolder;
import com.ixleria.scorecard.fragments.ProPurchasedDialogFragment;
import com.ixleria.scorecard.fragments.PurchaseProDialogFragment;
import com.ixleria.scorecard.fragments.SelectGameFragment;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.BitmapUtils;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.models.PlayerProfile;
import com.ixleria.scorecard.models.ProfileSummary;
import com.ixleria.scorecard.models.ui.IconView;
import com.ixleria.scorecard.server.implementations.local.DummyGameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.util.SocketIoUtil;

import de.greenrobot.event.EventBus;
import me.grantland.widget.AutofitTextView;

public class MainActivity extends ContextualActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static String TAG = "MainActivity";
    @InjectView(R.id.dl_main_drawer) DrawerLayout mDrawerLayout;
    @InjectView(R.id.lv_drawer_menu) ListView drawerListView;
    @InjectView(R.id.activity_start_toolbar) Toolbar toolbar;
    @InjectView(R.id.aftv_player_name) AutofitTextView playerName;
    @InjectView(R.id.ll_last_game_content) LinearLayout lastGameContent;
    @InjectView(R.id.tv_last_game) TextView lastGame;
    @InjectView(R.id.tv_last_game_score) TextView lastGameScore;
    @InjectView(R.id.iv_profile_image) ImageView profileImage;
    @InjectView(R.id.tv_google_profile_name) TextView profileName;
    @InjectView(R.id.tv_google_profile_email) TextView profileEmail;
    @InjectView(R.id.ll_edit_player_profile) LinearLayout editProfileBtn;
    @InjectView(R.id.ll_drawer_allgames) LinearLayout allGames;
    @InjectView(R.id.ll_drawer_mygames) LinearLayout myGames;
    @InjectView(R.id.ll_drawer_myrooms) LinearLayout myRooms;
    @InjectView(R.id.ll_drawer_remoterooms) LinearLayout remoteRooms;
    @InjectView(R.id.ll_drawer_settings) RelativeLayout drawerSettings;
    @InjectView(R.id.rl_drawer_share) RelativeLayout drawerShare;
    @InjectView(R.id.tv_share_pro_badge) TextView drawerShareProBadge;
    @InjectView(R.id.tv_profile_image_pro_badge) TextView drawerProfileImageProBadge;
    @InjectView(R.id.rl_drawer_upgrade_pro) RelativeLayout drawerUpgradePro;

    /**
     * Built in onCreate and used by onPostCreate, onConfigurationChanged, onOptionsItemSelected
     * and the selection methods, so those calls assume onCreate ran past its early returns.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The drawer filter row that is currently highlighted. It starts as allGames in onCreate, and
     * highlightDrawerItem needs it non-null because it restyles this row first.
     */
    private LinearLayout selectedDrawerItem;
    private GoogleApiClient googleApiClient;
    /**
     * True while a Google Play services resolution screen is open, so repeated connection failures
     * don't start a second one. It is cleared when the result comes back on request code 0 or when
     * the resolution intent cannot be sent.
     */
    private boolean isResolvingConnection;
    /**
     * Marks a sign-in the user asked for. Only then does onConnectionFailed start a resolution,
     * and the flag is also passed to the welcome toast. It is cleared after connecting or when the
     * resolution returns anything but RESULT_OK.
     */
    private boolean signInRequested;


    /**
     * Moves the highlight from the previous filter row to the tapped one and shows the new row's
     * label as the toolbar title. Each row must hold child views tagged text and icon, with the
     * icon an IconView. A missing tag gives null, which fails on first use.
     */
    private void highlightDrawerItem(View drawerItemView) {
        //default layout
        selectedDrawerItem.setBackgroundColor(Color.TRANSPARENT);
        TextView currText = (TextView) selectedDrawerItem.findViewWithTag("text");
        currText.setTextColor(UiUtils.getColor(R.color.text_dark));

        //focus on selected item
        selectedDrawerItem = (LinearLayout) drawerItemView;
        TextView text = (TextView) selectedDrawerItem.findViewWithTag("text");
        this.getSupportActionBar().setTitle(text.getText());
        IconView iconView = (IconView) selectedDrawerItem.findViewWithTag("icon");
        // The tint is handed to the same UiUtils.getColor that takes R.color ids above, not used
        // as a ready colour.
        int fontColor = iconView.getTintColor();

        selectedDrawerItem.setBackgroundColor(UiUtils.getColor(R.color.background));
        // A tint of zero or less leaves the text in the default dark colour set above; only a
        // positive value is resolved through UiUtils.getColor.
        if(fontColor > 0) {
            text.setTextColor(UiUtils.getColor(fontColor));
        }
        // Closing the drawers here means every filter tap also dismisses the drawer.
        mDrawerLayout.closeDrawers();
    }

    /**
     * Opens the Google Play services screen that can fix a failed connection, using request code 0
     * so onActivityResult can pick out the result. Does nothing when the result has no resolution.
     */
    private void startConnectionResolution(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                isResolvingConnection = true;
                connectionResult.startResolutionForResult(this, 0);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                isResolvingConnection = false;
                googleApiClient.connect();
            }
        }
    }

    @Override
    public void startSelection(int menuResId, String fragmentTag) {
        // With the indicator off, the toggle no longer claims android.R.id.home, so the toolbar
        // home button reaches the home case in onOptionsItemSelected, which ends the selection.
        drawerToggle.setDrawerIndicatorEnabled(false);
        super.startSelection(menuResId, fragmentTag);
    }

    /**
     * Looks the badge views up by id on each call instead of using the injected fields, and leaves
     * them alone when the share badge or the upgrade row is not found. Users without premium see
     * the upgrade row and no pro badges; premium users see the reverse.
     */
    @Override
    protected void hideAdsIfPurchased() {
        TextView shareProBadge = (TextView) findViewById(R.id.tv_share_pro_badge);
        TextView profileImageProBadge = (TextView) findViewById(R.id.tv_profile_image_pro_badge);
        RelativeLayout upgradeProLayout = (RelativeLayout) findViewById(R.id.rl_drawer_upgrade_pro);
        if(shareProBadge != null && upgradeProLayout != null) {
            if(!SignInManager.isPremium()) {
                upgradeProLayout.setVisibility(View.VISIBLE);
                shareProBadge.setVisibility(View.GONE);
                profileImageProBadge.setVisibility(View.GONE);
            }else{
                upgradeProLayout.setVisibility(View.GONE);
                shareProBadge.setVisibility(View.VISIBLE);
                profileImageProBadge.setVisibility(View.VISIBLE);
            }
        }
        super.hideAdsIfPurchased();
    }

    @Override
    public void endSelection() {
        // Restores the drawer icon that startSelection turned off, so home toggles the drawer
        // again.
        drawerToggle.setDrawerIndicatorEnabled(true);
        super.endSelection();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Only request code 0, used for connection resolutions and the Play services error dialog,
        // is handled here. Every other code goes to the superclass.
        if (requestCode != 0) {
            super.onActivityResult(requestCode, responseCode, intent);
            return;
        }
        // After any result other than RESULT_OK, signInRequested is cleared, so a later failure
        // only dismisses the progress dialog instead of opening the resolution again.
        if (responseCode != RESULT_OK) {
            signInRequested = false;
        }
        isResolvingConnection = false;
        // Retries the connection unless one is already under way, so a resolution that fixed the
        // problem leads on to onConnected.
        if (!googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onBackPressed() {
        // In selection mode, Back leaves the selection and keeps the activity open.
        if(isSelecting()) {
            this.endSelection();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The four filter rows share one path: the clicked view's own id is handed to the list
        // fragment as its filter, then that row is highlighted.
        int id = v.getId();
        switch (id) {
            case R.id.ll_drawer_allgames:
            case R.id.ll_drawer_mygames:
            case R.id.ll_drawer_myrooms:
            case R.id.ll_drawer_remoterooms:
                ((SelectGameFragment) getSupportFragmentManager().findFragmentByTag("SelectGameFragment")).setGameFilter(id);
                highlightDrawerItem(v);
                break;
            case R.id.rl_drawer_upgrade_pro:
                PurchaseProDialogFragment.show(this);
                mDrawerLayout.closeDrawers();
                break;
            case R.id.rl_drawer_share:
                mDrawerLayout.closeDrawers();
                AppActions.shareApp(this);
                break;
            // Settings opens for a result with AppConstants.VIEW_MODE_SCORE as its request code,
            // the same as the toolbar settings item.
            case R.id.ll_drawer_settings:
                mDrawerLayout.closeDrawers();
                Intent settingsIntent = new Intent(TallyApplication.getInstance(), PreferenceActivity.class);
                startActivityForResult(settingsIntent, AppConstants.VIEW_MODE_SCORE);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        drawerToggle.onConfigurationChanged(config);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs once the Plus client connects. The stored profile is marked signed in, refreshed
        // from the current person and account name, and saved before the drawer header is filled.
        UiUtils.dismissProgressDialog(this);
        PlayerProfile profile = SignInManager.getProfile();
        profile.setSignedIn(true);
        profile.updateProfile(Plus.PeopleApi.getCurrentPerson(this.googleApiClient), Plus.AccountApi.getAccountName(this.googleApiClient));
        SignInManager.saveProfile(this, profile);
        ProfileSummary profileSummary = new ProfileSummary(profile);
        // The welcome toast is requested only while hasShownWelcome returns false, with
        // signInRequested passed along.
        if(!SignInManager.hasShownWelcome()) {
            SignInManager.showWelcomeToast(this, profileSummary, this.signInRequested);
        }
        profileName.setText(profile.getFullName());
        profileEmail.setText(profile.getEmail());
        // The image's pixel height sets both the URL size and the cache key. For a height of 96,
        // the URL is built for 96 and a bitmap cached under key 96 is shown first. Before layout,
        // getHeight returns 0, so both use 0.
        int imageSize = profileImage.getHeight();
        final String imageUrl = profileSummary.getImageUrl(imageSize);
        if (!StringUtils.isEmpty(imageUrl)) {
            Drawable profileImageToLoad;
            // A cached bitmap for this size is shown while the image loads; otherwise the square
            // placeholder is.
            if (profile != null && profile.getProfileImageCache().containsKey(imageSize)) {
                Bitmap profileImage = BitmapUtils.decodeBitmap(profile.getProfileImageCache().get(imageSize).getData());
                profileImageToLoad = new BitmapDrawable(getResources(), profileImage);
            } else {
                profileImageToLoad = getResources().getDrawable(R.drawable.material_placeholder_square);
            }
            SignInManager.loadProfileImage(profileImage, imageUrl, this, profile.getUserId(), profileImageToLoad);
        }
        // Cleared after each successful connect, so a later failure the user didn't start won't
        // open a resolution.
        signInRequested = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Without a resolution, the Play services error dialog opens, also with request code 0.
        // With one, nothing happens while a resolution is already open. Otherwise a resolution
        // starts only for a requested sign-in, and a background connect just dismisses the
        // progress dialog.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
        } else if (!isResolvingConnection) {
            if (signInRequested) {
                startConnectionResolution(result);
            } else {
                UiUtils.dismissProgressDialog(this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        googleApiClient.connect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until the welcome screen is marked hidden in preferences, the welcome activity replaces
        // this one in a fresh task and nothing below runs.
        if (!PrefsStore.getBoolean(PreferenceKeys.HIDE_WELCOME, false)) {
            Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(welcomeIntent);
            finish();
            return;
        } else if (!isTaskRoot() && getIntent().hasCategory("android.intent.category.LAUNCHER") && getIntent().getAction() != null && getIntent().getAction().equals("android.intent.action.MAIN")) {
            finish();
            return;
        }
        setContentView(R.layout.activity_start);

        // After a recreation the fragment manager restores the tagged fragment, so the fragment is
        // added only when it is missing; this avoids two list fragments.
        if(!hasFragment("SelectGameFragment")){
            getSupportFragmentManager().beginTransaction().add(R.id.start_container, new SelectGameFragment(), "SelectGameFragment").commit();
        }

        // Must follow setContentView, since each required view lookup fails if the layout isn't in
        // place.
        ButterKnife.inject(this);

        // Sets a DummyGameServer as the active server each time this screen is created.
        ActiveServer.setCurrentServer(new DummyGameServer());

        // Built here but not connected; onStart connects it only for a signed-in user.
        googleApiClient = new GoogleApiClient.Builder(getApplicationContext()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();

        setToolbar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getTitle().toString());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Switch the title to the default filter after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.getSupportActionBar().setTitle("All Games");
            }
        }, 1000l);

        Player player = SignInManager.getCurrentPlayer();
        // The header starts in the signed-out state; onConnected replaces the name and email once
        // Plus connects.
        playerName.setText(player.getName());

        profileName.setText(player.getName());
        profileEmail.setText("Not signed in");

        editProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent prefsIntent = new Intent(v.getContext(), PreferenceActivity.class);
                v.getContext().startActivity(prefsIntent);
            }
        });

        // Invalidating the options menu on each open and close makes onCreateOptionsMenu run
        // again.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout , R.string.drawer_open,  R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MainActivity.this.supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                MainActivity.this.supportInvalidateOptionsMenu();
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(drawerToggle);
        drawerShare.setOnClickListener(this);
        drawerSettings.setOnClickListener(this);
        drawerUpgradePro.setOnClickListener(this);


        // allGames starts as the highlighted row, matching the All Games title posted above.
        selectedDrawerItem = allGames;
        allGames.setOnClickListener(this);
        myGames.setOnClickListener(this);
        myRooms.setOnClickListener(this);
        remoteRooms.setOnClickListener(this);

        Intent intent = getIntent();
        if(intent != null) {
            Bundle extras = intent.getExtras();
            // A launch whose pro-purchased extra is true shows the purchase confirmation dialog.
            if(extras != null && extras.getBoolean(AppConstants.PRO_PURCHASED_KEY, false)) {
                ProPurchasedDialogFragment.show(this);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // While selecting, the menuResId already set elsewhere is kept, so the selection menu is
        // inflated instead.
        if(!isSelecting()){
            menuResId = R.menu.menu_start;
        }

        getMenuInflater().inflate(menuResId, menu);

        // The inflated menu goes to setOptionsMenu before the search view is wired.
        setOptionsMenu(menu);

        if(!isSelecting()) {
            // Only the start menu holds the search item, so this lookup runs only outside
            // selection mode.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_game_search));
            searchView.setQueryHint("Search Games");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                // Each change to the query text, including clearing it to empty, is sent to the
                // list fragment. Returning false leaves the SearchView's own handling in place.
                @Override
                public boolean onQueryTextChange(String s) {
                    ((SelectGameFragment) MainActivity.this.getSupportFragmentManager().findFragmentByTag("SelectGameFragment")).setSearchQuery(s);
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // googleApiClient is null when onCreate returned early for the welcome screen or a
        // duplicate launch.
        if(googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * EventBus delivers PlayerHolder events here while the activity is registered between onStart
     * and onStop. The update is posted to the UI thread because the event may arrive on the thread
     * that posted it.
     */
    public void onEvent(final PlayerHolder holder){
        this.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                MainActivity.this.playerName.setText(holder.getPlayer().getName());
                MainActivity.this.playerName.setSizeToFit();
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // While its indicator is enabled, the toggle claims the home button and opens or closes
        // the drawer. During selection the indicator is off, so home falls through to the switch.
        if(drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (itemId) {
            case R.id.action_share:
                AppActions.shareApp(this);
                break;
            case R.id.action_settings:
                Intent settingsIntent = new Intent(this, PreferenceActivity.class);
                startActivityForResult(settingsIntent, AppConstants.VIEW_MODE_SCORE);
                break;
            case android.R.id.home:
                if(isSelecting()) {
                    this.endSelection();
                    return true;
                }
                break;
            case R.id.action_clear_saved_devices:
                // Saved devices are reset only after the user confirms; cancelling does nothing.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.action_clear_saved_devices)
                        .setMessage(R.string.dialog_message_clear_saved_devices)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SocketIoUtil.resetDevices();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
               break;
            case R.id.action_delete_games:

                // Deleting games is passed on through updateFragmentOption with the menu item's
                // id.
                this.updateFragmentOption(itemId);
                break;
        }
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onStart() {
        // Registered here and unregistered in onStop, so onEvent fires only while the screen is
        // visible.
        EventBus.getDefault().register(this);
        playerName.setText(SignInManager.getCurrentPlayer().getName()); // a name set while stopped missed onEvent
        if(SignInManager.isSignedIn()) {
            // For a signed-in user, the outcome arrives in onConnected or onConnectionFailed.
            googleApiClient.connect();
        }else {
            // After a sign-out, the client drops its default account and disconnects, and the
            // header goes back to the placeholder image and Not signed in.
            if(googleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(googleApiClient);
                googleApiClient.disconnect();
            }
            profileImage.setImageDrawable(getResources().getDrawable(R.drawable.material_placeholder_square));
            profileName.setText(SignInManager.getCurrentPlayer().getName());
            profileEmail.setText("Not signed in");
        }

        // Same badge rule as hideAdsIfPurchased, applied through the injected fields.
        if(!SignInManager.isPremium()) {
            drawerUpgradePro.setVisibility(View.VISIBLE);
            drawerShareProBadge.setVisibility(View.GONE);
            drawerProfileImageProBadge.setVisibility(View.GONE);
        }else {
            drawerUpgradePro.setVisibility(View.GONE);
            drawerShareProBadge.setVisibility(View.VISIBLE);
            drawerProfileImageProBadge.setVisibility(View.VISIBLE);
        }

        // Called on every start, before the superclass onStart.
        UiUtils.showRateAppDialog(this);
        super.onStart();
    }


    @Override
    public void onStop() {
        // Unregisters before the superclass stops, so no PlayerHolder event reaches a stopped
        // screen.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}

/*
 * Shows one preset's card list, custom or standard, chosen by the intent's "type" extra; that
 * extra picks both the fragment and the menu resource that onCreateOptionsMenu inflates later. The
 * preset from PRESET_EXTRA is kept for the menu actions. Resetting the standard cards rewrites the
 * stored preset, pushes new preferences to a connected game that uses this preset, and posts
 * DataChangedEvent. Adding a custom card opens CardDialogFragment for the preset.
 */
package com.ixleria.scorecard.activities;

import de.greenrobot.event.EventBus;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.events.DataChangedEvent;
import com.ixleria.scorecard.fragments.CardDialogFragment;
import com.ixleria.scorecard.fragments.CustomCardListFragment;
import com.ixleria.scorecard.fragments.StandardCardListFragment;
import com.ixleria.scorecard.helpers.CardUtils;
import com.ixleria.scorecard.helpers.PresetStore;
import com.ixleria.scorecard.models.CardPreset;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;

public class CustomCardPreferenceActivity extends AdAwareActivity {

    /**
     * Chosen in onCreate before the menu is built; any type other than "custom" gets the standard
     * menu.
     */
    private int menuResId;
    private CardPreset preset;
    @InjectView(R.id.activity_custom_card_pref_toolbar)
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_prefs);
        ButterKnife.inject(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // menuResId and preset are set on every create; the fragment only on the first, as the
        // fragment manager restores it after recreation.
        {
            Bundle extras = getIntent().getExtras();

            setTitle(extras.getCharSequence("title"));
            Fragment fragment;
            // The "type" extra must be present, since equals is called on it. Only the exact
            // string "custom" picks the custom list; "Custom" falls to the standard list.
            if (extras.getString("type").equals("custom")) {
                fragment = new CustomCardListFragment();
                menuResId = R.menu.menu_custom_card_prefs;
            } else {
                fragment = new StandardCardListFragment();
                menuResId = R.menu.menu_standard_card_prefs;
            }

            preset = extras.getParcelable(AppConstants.PRESET_EXTRA);

            // The fragment gets every extra, including the preset, so it can read PRESET_EXTRA
            // itself.
            fragment.setArguments(extras);

            if (savedInstanceState == null) CustomCardPreferenceActivity.this.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_card_List, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(menuResId, menu);
        // After inflating its own items, it defers to the superclass for the return value.
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {

            case R.id.action_reset_standard_cards:
                new AlertDialog.Builder(CustomCardPreferenceActivity.this)
                        .setTitle(R.string.action_reset_standard_cards)
                        .setMessage(R.string.dialog_message_reset_standard_cards)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                preset = PresetStore.getPreset(preset.getId()); // with the custom cards edited since this opened
                                // The reset is applied to the stored copy and saved before the
                                // game update below, which looks the preferences up again by
                                // preset id.
                                preset.getCardPreferences().resetStandardCardList();
                                PresetStore.savePreset(preset);
                                // push the reset cards to the running game if it uses this preset
                                if (ActiveServer.isServerConnected()) {
                                    // When a server is connected, the current server must be a
                                    // LocalGameServer for this cast to hold.
                                    LocalGameServer server = (LocalGameServer) ActiveServer.getCurrentServer();
                                    // Only a running game on this same preset is updated; for
                                    // example, a game on preset 2 ignores a reset of preset 5.
                                    boolean isActive = ActiveServer.getLocalServer().getLocalGame().getCardPreferences().getPresetId() == preset.getId();
                                    if (isActive) {
                                        server.updateCardPreferences(CardUtils.getPresetPreferences(preset.getId()));
                                    }
                                }

                                // Posted whether or not a game was updated, so open card lists
                                // reload the reset data.
                                EventBus.getDefault().post(new DataChangedEvent());
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
                break;
            case R.id.action_add_custom_card:
                // Passes the preset that was read from the intent.
                CardDialogFragment.showDialog(getSupportFragmentManager(), preset);
                break;

            case android.R.id.home:
                // Up closes the screen directly, without going through back handling.
                finish();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }
}

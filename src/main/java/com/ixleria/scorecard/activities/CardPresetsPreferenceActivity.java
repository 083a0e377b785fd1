/*
 * Hosts the preset list screen. onCreate inflates the layout, binds the toolbar through
 * ButterKnife, makes it the action bar with an up arrow, and adds a PresetListFragment into
 * fl_preset_list. The up arrow is sent through onBackPressed, so it behaves the same as the system
 * back key.
 */
package com.ixleria.scorecard.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.fragments.PresetListFragment;

public class CardPresetsPreferenceActivity extends AdAwareActivity {

    @InjectView(R.id.activity_card_preset_toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_preset);
        ButterKnife.inject(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The list is added only on a fresh start; after recreation the fragment manager restores
        // the existing fragment, and adding again would stack a second list.
        if (savedInstanceState == null) {
            CardPresetsPreferenceActivity.this.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_preset_list, new PresetListFragment())
                    .commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

}

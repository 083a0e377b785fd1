/*
 * Shows the settings of one CardPreset passed in the intent under PRESET_EXTRA. onCreate reads the
 * preset, decides once whether it is the default, sets the title, and adds a
 * PresetSettingsFragment that gets the same extras. The fragment points the custom and standard
 * card entries at this preset and handles deletion through PresetStore. The activity handles
 * renaming through PresetDao and posts PresetsChangedEvent so subscribers can reload.
 */
package com.ixleria.scorecard.activities;

import com.ixleria.scorecard.events.PresetsChangedEvent;
import de.greenrobot.event.EventBus;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.database.dao.PresetDao;
import com.ixleria.scorecard.helpers.PresetStore;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.CardPreset;

/**
 * Settings screen for one preset. Rename and delete are offered only when the preset's id differs
 * from PresetStore.getDefaultPresetId().
 */
public class CardSettingsPreferenceActivity extends AdAwareActivity {

    /**
     * Loaded from the intent in onCreate and replaced by the stored copy on rename; updateTitle
     * and showRenameDialog both read it, so it must be set before either runs.
     */
    private CardPreset preset;
    /**
     * Computed once in onCreate; onCreateOptionsMenu reads it to decide whether menu_card_presets
     * is inflated at all.
     */
    private boolean isDefaultPreset;

    @InjectView(R.id.activity_settings_toolbar)
    Toolbar toolbar;

    /**
     * Does nothing while preset is null; otherwise the current label is formatted into
     * title_card_preset_format.
     */
    private void updateTitle() {
        if (preset != null) {
            setTitle(String.format(getString(R.string.title_card_preset_format), preset.getLabel()));
        }
    }

    public void showRenameDialog() {
        final EditText input = new EditText(this);
        UiUtils.setMaxLength(input, R.integer.input_preset_label_max_length);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // Prefilled with the current label and fully selected on focus, so typing replaces the old
        // name at once.
        input.setText(preset.getLabel());
        input.setSelectAllOnFocus(true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_rename_preset)
                .setView(input)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UiUtils.hideKeyboard(input, CardSettingsPreferenceActivity.this);
                        String label = input.getText().toString();
                        preset = PresetStore.getPreset(preset.getId()); // with the cards edited since this opened
                        // Only the label is changed on the freshly loaded object, so the DAO write
                        // keeps whatever card settings the store holds now.
                        preset.setLabel(label);
                        PresetDao presetDao = new PresetDao();
                        presetDao.updatePreset(preset);
                        // notify subscribers that the preset was changed
                        EventBus.getDefault().post(new PresetsChangedEvent());
                        // Runs after preset was replaced, so the title shows the new label.
                        updateTitle();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UiUtils.hideKeyboard(input, CardSettingsPreferenceActivity.this);
                    }
                })
                .show();

        // Called after show(), so the keyboard opens for the input that is already inside the
        // visible dialog.
        UiUtils.focusAndShowKeyboard(input, CardSettingsPreferenceActivity.this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.inject(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry a CardPreset under PRESET_EXTRA; the next line
        // dereferences it directly.
        preset = getIntent().getExtras().getParcelable(AppConstants.PRESET_EXTRA);

        isDefaultPreset = preset.getId() ==  PresetStore.getDefaultPresetId();

        updateTitle();

        PresetSettingsFragment fragment = new PresetSettingsFragment();
        Bundle extras = getIntent().getExtras();

        // The fragment gets the whole extras bundle and reads the preset from PRESET_EXTRA on its
        // own.
        fragment.setArguments(extras);
        // The platform fragment manager is used here, not the support one, because
        // PreferenceFragment is a framework fragment.
        CardSettingsPreferenceActivity.this.getFragmentManager()
                .beginTransaction()
                .add(R.id.fl_settings, fragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // For the default preset no menu is inflated, so the rename action cannot be reached. True
        // is still returned, so an empty menu is shown.
        if (!isDefaultPreset) {
            getMenuInflater().inflate(R.menu.menu_card_presets, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {
            // Only the rename action is acted on; the method returns false for every item.
            case R.id.action_rename_preset:
                showRenameDialog();
                break;
        }
        return success;
    }


    /**
     * Framework preference fragment built from pref_preset_settings. It needs PRESET_EXTRA in its
     * arguments; without it, only the XML is loaded and no entry is wired.
     */
    public static class PresetSettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_preset_settings);
            // Declared final so the delete click listener and its dialog can capture it.
            final CardPreset preset = getArguments().getParcelable(AppConstants.PRESET_EXTRA);

            if (preset != null) {

                // Each card screen's intent gets the preset attached, so the activity it launches
                // receives it under PRESET_EXTRA.
                Preference customCards = (PreferenceScreen) findPreference("pref_custom_cards");
                customCards.getIntent().putExtra(AppConstants.PRESET_EXTRA, preset);

                Preference standardCards = (PreferenceScreen) findPreference("pref_standard_cards");
                standardCards.getIntent().putExtra(AppConstants.PRESET_EXTRA, preset);

                PreferenceScreen delete = (PreferenceScreen) findPreference("pref_remove_preset");
                // For the preset matching getDefaultPresetId the delete entry is removed outright; it
                // must be a child of the pref_key_cards category.
                if (preset.getId() == PresetStore.getDefaultPresetId()) {

                    Preference delPreference = findPreference("pref_remove_preset");
                    PreferenceCategory category = (PreferenceCategory) findPreference("pref_key_cards");
                    category.removePreference(delPreference);

                } else {
                    // Non-default presets keep the delete entry and get a confirming dialog on
                    // click.
                    delete.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {

                            // The active-preset warning is prepended only when isSelected() is
                            // true on the preset from the arguments; the removal notice is always
                            // shown.
                            String message =
                                    (preset.isSelected() ? "This preset is currently Active. Default preset will become active. " : "") +
                                    "All settings for this preset will be removed. (Cannot be undone)";

                            new AlertDialog.Builder(PresetSettingsFragment.this.getActivity())
                                    .setTitle(R.string.dialog_title_remove_preset)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Deletes through PresetStore, then finishes the host
                                            // activity, so the settings screen of the removed
                                            // preset closes.
                                            PresetStore.deletePreset(preset);
                                            PresetSettingsFragment.this.getActivity().finish();
                                        }
                                    })
                                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();

                            // Returning false leaves the click unconsumed, so the preference's
                            // default click handling still runs after the dialog is shown.
                            return false;
                        }
                    });
                }
            }
        }
    }
}

/*
 * Lists the stored presets with an "add preset" footer row and a one-time tooltip card that lives
 * in the host activity's layout. Tapping a preset selects it through PresetStore. Tapping the
 * footer asks for a new preset name when SignInManager reports premium and otherwise opens the
 * purchase dialog. The list is rebuilt on every resume and, while the fragment is between onStart
 * and onStop, on each PresetsChangedEvent.
 */
package com.ixleria.scorecard.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.adapters.PresetAdapter;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.events.PresetsChangedEvent;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.helpers.PresetStore;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.CardPreset;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class PresetListFragment extends ListFragment {

    public String tag = getClass().getSimpleName();

    private void setPresets(ArrayList<CardPreset> presets) {
        setListAdapter(new PresetAdapter(getActivity(), R.layout.list_item_preset, presets));
    }

    private void refreshPresets() {
        setPresets(PresetStore.getAllPresets());
    }

    private void showNewPresetDialog() {
        final EditText input = new EditText(getActivity());
        // The name field's length limit comes from an integer resource.
        UiUtils.setMaxLength(input, R.integer.input_preset_label_max_length);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_new_preset)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UiUtils.hideKeyboard(input, getActivity());
                        // The typed text becomes the label of the new preset that is handed to
                        // PresetStore.
                        CardPreset newPreset = new CardPreset(input.getText().toString());
                        PresetStore.addPreset(newPreset);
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
        // The keyboard is requested after the dialog is shown, so it opens on top of the dialog.
        UiUtils.focusAndShowKeyboard(input, getActivity());

    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        PresetAdapter adapter = (PresetAdapter) getListAdapter();
        // The adapter holds only presets, so position equal to its count is the footer row.
        if (position == adapter.getCount()) {
            if (SignInManager.isPremium()) {
                showNewPresetDialog();

            } else {
                PurchaseProDialogFragment.show((android.support.v7.app.AppCompatActivity) getActivity(), AppConstants.FEATURE_UNLIMITED_PRESETS);
            }
        } else {
            CardPreset preset = adapter.getItem(position);
            PresetStore.selectPreset(preset);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MaterialRippleLayout ripple = (MaterialRippleLayout) View.inflate(getActivity().getApplicationContext(), R.layout.list_item_add_preset, null);
        getListView().addFooterView(ripple);
        // Each tooltip has its own dismissed flag: the primary-preset key is the default and the
        // active-preset key replaces it when a server is connected, so dismissing one leaves the
        // other to show.
        String tooltip = PreferenceKeys.PRIMARY_PRESET_TOOLTIP;
        final CardView tooltipCard = (CardView) getActivity().findViewById(R.id.cv_preset_tooltip);
        final TextView title = (TextView) getActivity().findViewById(R.id.tv_preset_tooltip_title);
        final TextView text = (TextView) getActivity().findViewById(R.id.tv_preset_tooltip);
        // Both checks must pass for the blue active-preset tooltip; otherwise the teal
        // primary-preset tooltip is shown.
        if (ActiveServer.isServerConnected() && ActiveServer.hasServer()) {
            tooltipCard.setCardBackgroundColor(UiUtils.getColor(R.color.color_blue));
            tooltip = PreferenceKeys.ACTIVE_PRESET_TOOLTIP;
            title.setText(getActivity().getResources().getString(R.string.tooltip_active_preset_title));
            text.setText(getActivity().getResources().getString(R.string.tooltip_active_preset_text));
        } else {
            tooltipCard.setCardBackgroundColor(UiUtils.getColor(R.color.settings_teal));
            title.setText(getActivity().getResources().getString(R.string.tooltip_primary_preset_title));
            text.setText(getActivity().getResources().getString(R.string.tooltip_primary_preset_text));
        }

        if (!PrefsStore.getBoolean(tooltip, false)) {
            tooltipCard.setVisibility(View.VISIBLE);
            // A final copy of the key is needed for the click listener below.
            final String key = tooltip;
            LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.ll_presets_got_it);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tooltipCard.setVisibility(View.GONE);
                    // Storing true keeps this tooltip hidden from now on, since the check above
                    // reads the same key.
                    PrefsStore.putBoolean(key, true);
                }
            });

        } else {
            tooltipCard.setVisibility(View.GONE);
        }


    }

    public void onEvent(PresetsChangedEvent event) {
        // EventBus calls onEvent on the posting thread, so the adapter swap is moved to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPresets();
            }
        });
    }

    @Override
    public void onResume() {
        // Events posted while the fragment was stopped were missed, so the list is reloaded here.
        refreshPresets();

        super.onResume();
    }


    @Override
    public void onStart() {
        // The fragment is subscribed only between onStart and onStop.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}

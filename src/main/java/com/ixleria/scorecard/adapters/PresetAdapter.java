/*
 * Fills each preset row from a CardPreset, inflating the given layout only when no view can be
 * reused, and gives the row's settings icon its own click handler. The selected mark reflects only
 * the preset's own isSelected flag; this adapter does not decide which preset is selected.
 */
package com.ixleria.scorecard.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.activities.CardSettingsPreferenceActivity;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.models.CardPreset;

import java.util.List;

/**
 * Rows of the preset list: the label, a mark on the selected preset, and a settings button that
 * opens that preset's CardSettingsPreferenceActivity. Tapping the row itself is left to the list's
 * item click, which selects the preset.
 */
public class PresetAdapter extends ArrayAdapter<CardPreset> {

    private final int resource;

    public PresetAdapter(Context context, int resource, List<CardPreset> presets) {
        super(context, resource, presets);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        final CardPreset preset = getItem(position);

        TextView label = (TextView) view.findViewById(R.id.tv_preset_label);
        ImageView selectedMark = (ImageView) view.findViewById(R.id.iv_preset_selected);
        ImageView settingsButton = (ImageView) view.findViewById(R.id.iv_preset_settings);

        label.setText(preset.getLabel());
        // INVISIBLE keeps the mark's space, so labels line up whether or not a row is selected.
        selectedMark.setVisibility(preset.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // The handler is replaced on each bind and captures the preset as final, so a reused row
        // opens the preset it now shows.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CardSettingsPreferenceActivity.class);
                // The preset is handed to the settings screen under PRESET_EXTRA, so CardPreset
                // must be Serializable or Parcelable for this putExtra call to compile.
                intent.putExtra(AppConstants.PRESET_EXTRA, preset);
                v.getContext().startActivity(intent);
            }
        });

        return view;
    }
}

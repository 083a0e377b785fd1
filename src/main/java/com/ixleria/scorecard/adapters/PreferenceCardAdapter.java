/*
 * Fills a two-line row for each PreferenceCard, inflating the given layout itself only when there
 * is no view to reuse.
 */
package com.ixleria.scorecard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixleria.scorecard.models.PreferenceCard;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Rows of a preset's card list: the card name on the first line, its value (and its suits, when it
 * has any) on the second. The resource must hold android.R.id.text1 and android.R.id.text2, as
 * android.R.layout.simple_list_item_2 does.
 */
public class PreferenceCardAdapter extends ArrayAdapter<PreferenceCard> {

    private final int resource;

    public PreferenceCardAdapter(Context context, int resource, List<PreferenceCard> cards) {
        super(context, resource, cards);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated without attaching to the parent, because the list adds the row itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        PreferenceCard card = getItem(position);

        TextView name = (TextView) view.findViewById(android.R.id.text1);
        TextView value = (TextView) view.findViewById(android.R.id.text2);
        name.setText(card.getName());

        // The value is always shown. The suits are added after two spaces and joined with commas
        // by their string form: value 10 with two suits A and B gives "10  A, B", and a null or
        // empty suit list leaves just "10".
        String detail = String.valueOf(card.getValue());
        if (card.getSuites() != null && !card.getSuites().isEmpty()) {
            detail += "  " + StringUtils.join(card.getSuites(), ", ");
        }
        value.setText(detail);

        return view;
    }
}

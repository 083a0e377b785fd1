/*
 * Fills each feature row, a single TextView reused through ArrayAdapter, from one OptionItem, and
 * compares the item's id with the fixed highlightId. Every drawable and the background are set on
 * each call, so a reused row never keeps the previous item's check or highlight.
 */
package com.ixleria.scorecard.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.OptionItem;

import java.util.List;

/**
 * Rows of the PRO feature list: icon, title and description, a check on the features that are
 * already free, and a highlight on the feature whose id is highlightId (an AppConstants.FEATURE_*
 * id, not a list position; an id no item has highlights nothing). The resource must be a layout
 * whose root is a TextView, as android.R.layout.simple_list_item_1 is.
 */
public class FeatureAdapter extends ArrayAdapter<OptionItem> {

    private final int highlightId;

    public FeatureAdapter(Context context, int resource, List<OptionItem> items, int highlightId) {
        super(context, resource, items);
        this.highlightId = highlightId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        OptionItem item = getItem(position);

        // The title and description share one TextView, split by a line break.
        view.setText(item.getTitle() + "\n" + item.getDescription());
        // Icon on the left, check on the right; passing null for an unchecked item clears a check
        // left over from a reused row.
        view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null,
                item.isChecked() ? UiUtils.getDrawable(R.drawable.ic_check_circle_black_36dp) : null, null);
        // 16dp converted to pixels for this screen's density.
        view.setCompoundDrawablePadding(UiUtils.dpToPx(16, getContext()));
        view.setBackgroundColor(item.getId() == highlightId ? UiUtils.getColor(R.color.color_item_selected) : Color.TRANSPARENT);

        return view;
    }
}

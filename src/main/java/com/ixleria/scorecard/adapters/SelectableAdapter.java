/*
 * Keeps a set of selected adapter positions for a RecyclerView adapter whose rows a subclass
 * draws. toggleSelection and clearSelection change the set and ask for a redraw, and subclasses
 * can read selectedItems when binding a row. The count and the position list both come from that
 * same set.
 */
package com.ixleria.scorecard.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import com.ixleria.scorecard.fragments.BaseDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for list adapters whose rows can be selected while the owning fragment has a result
 * pending. Selection is kept by adapter position; only selected positions are stored.
 */
public abstract class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held weakly so the adapter does not keep a destroyed fragment alive.
     */
    protected WeakReference<BaseDialogFragment> fragmentRef;
    protected SparseBooleanArray selectedItems;

    public SelectableAdapter(BaseDialogFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
        selectedItems = new SparseBooleanArray();
    }

    /**
     * Flips the selection of one position and redraws that row.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            // Entries are deleted, never stored as false, so size() is exactly the selected count;
            // toggling 5, then 2, then 5 again leaves only 2.
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Drops every selection and redraws the list.
     */
    public void clearSelection() {
        selectedItems.clear();
        // The whole list is redrawn, since any row may have been selected.
        refresh();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Selected positions in ascending order.
     */
    public List<Integer> getSelectedPositions() {
        // SparseBooleanArray keeps its keys sorted, so keyAt yields them in ascending order:
        // selecting 5 and then 2 gives [2, 5].
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}

/*
 * Copies five views of a RoundsListFragment out of a view hierarchy into its fields by resource
 * id, and can clear them again. The fragment's onCreateView reaches inject through
 * ButterKnife.inject right after inflating its layout, so every field is set before it is used.
 */
package com.ixleria.scorecard.fragments;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.ixleria.ezboard.R;

public class RoundsListFragment$$ViewInjector {
  /**
   * Each lookup is required: a missing id stops injection with an error that names the field from
   * the string argument. Each result is cast to the field's widget type.
   */
  public static void inject(ButterKnife.Finder finder, final com.ixleria.scorecard.fragments.RoundsListFragment target, Object source) {
    target.floatingActionButton = (AddFloatingActionButton) finder.findRequiredView(source, R.id.fragment_round_fab, "field 'floatingActionButton'");
    target.recyclerView = (RecyclerView) finder.findRequiredView(source, R.id.rv_rounds, "field 'recyclerView'");
    target.emptyContainer = (LinearLayout) finder.findRequiredView(source, R.id.ll_empty_container, "field 'emptyContainer'");
    target.roundListEmptyInfo = (TextView) finder.findRequiredView(source, R.id.tv_round_view_empty, "field 'roundListEmptyInfo'");
    target.reconnectButton = (FloatingActionButton) finder.findRequiredView(source, R.id.fab_reconnect, "field 'reconnectButton'");
  }

  /**
   * Sets all five view fields back to null, so the fragment no longer holds the views of that
   * hierarchy.
   */
  public static void reset(com.ixleria.scorecard.fragments.RoundsListFragment target) {
    target.floatingActionButton = null;
    target.recyclerView = null;
    target.emptyContainer = null;
    target.roundListEmptyInfo = null;
    target.reconnectButton = null;
  }
}

/*
 * Binds the three required views of PlayerListFragment's layout to its fields by id, and clears
 * them again. inject looks up each id in the given source through the ButterKnife finder, which
 * throws with the quoted field description if the view is missing, then casts it to the field's
 * type. reset nulls the same three fields.
 */
package com.ixleria.scorecard.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.ixleria.ezboard.R;

public class PlayerListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixleria.scorecard.fragments.PlayerListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_player_fab, "field 'floatingActionButton'");
    target.floatingActionButton = (AddFloatingActionButton) view;
    view = finder.findRequiredView(source, R.id.rv_players, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.fab_reconnect, "field 'reconnectButton'");
    target.reconnectButton = (FloatingActionButton) view;
  }

  public static void reset(com.ixleria.scorecard.fragments.PlayerListFragment target) {
    target.floatingActionButton = null;
    target.recyclerView = null;
    target.reconnectButton = null;
  }
}

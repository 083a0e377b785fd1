/*
 * Binds the views of a PlayerSummaryActivity. inject looks up the toolbar and the round-summary
 * list by id in the given source through the ButterKnife finder and casts them into the activity's
 * fields; reset sets both fields back to null.
 */
package com.ixleria.scorecard.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

public class PlayerSummaryActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PlayerSummaryActivity target, Object source) {
    View view;
    // findRequiredView receives a field description so that a missing id can be reported against
    // the field it was meant for.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.rv_round_summaries, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
  }

  public static void reset(PlayerSummaryActivity target) {
    target.toolbar = null;
    target.recyclerView = null;
  }
}

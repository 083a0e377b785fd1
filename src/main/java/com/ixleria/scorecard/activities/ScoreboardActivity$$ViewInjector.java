/*
 * Binds the scoreboard toolbar to the activity's mToolbar by looking up its id in the given source
 * through ButterKnife's findRequiredView, and reset sets the field back to null.
 */
package com.ixleria.scorecard.activities;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

public class ScoreboardActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixleria.scorecard.activities.ScoreboardActivity target, Object source) {
    target.mToolbar = (android.support.v7.widget.Toolbar) finder.findRequiredView(source, R.id.activity_scoreboard_toolbar, "field 'mToolbar'");
  }

  public static void reset(com.ixleria.scorecard.activities.ScoreboardActivity target) {
    target.mToolbar = null;
  }
}

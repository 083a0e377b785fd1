/*
 * Binds and clears the toolbar of CardPresetsPreferenceActivity: inject looks up the required
 * toolbar id in source and stores it on the target, and reset sets the field back to null.
 */
package com.ixleria.scorecard.activities;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

public class CardPresetsPreferenceActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixleria.scorecard.activities.CardPresetsPreferenceActivity target, Object source) {
    target.toolbar = (android.support.v7.widget.Toolbar) finder.findRequiredView(source, R.id.activity_card_preset_toolbar, "field 'toolbar'");
  }

  public static void reset(com.ixleria.scorecard.activities.CardPresetsPreferenceActivity target) {
    target.toolbar = null;
  }
}

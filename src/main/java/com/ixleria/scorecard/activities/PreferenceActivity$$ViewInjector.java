/*
 * Binds the settings toolbar. inject looks it up by id through the ButterKnife finder and casts it
 * into the activity's field, and reset clears that field again.
 */
package com.ixleria.scorecard.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

public class PreferenceActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PreferenceActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_settings_toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
  }

  public static void reset(PreferenceActivity target) {
    target.toolbar = null;
  }
}

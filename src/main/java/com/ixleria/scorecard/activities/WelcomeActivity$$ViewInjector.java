/*
 * Binds WelcomeActivity's next and finish image buttons, its skip button, the introduction
 * ViewPager and the dot-indicator LinearLayout by id through ButterKnife's findRequiredView, which
 * fails the inject call if any of these views is missing instead of leaving a field null. reset
 * sets the same five fields back to null.
 */
package com.ixleria.scorecard.activities;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

public class WelcomeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixleria.scorecard.activities.WelcomeActivity target, Object source) {
    target.btnNext = (android.widget.ImageButton) finder.findRequiredView(source, R.id.btn_next, "field 'btnNext'");
    target.btnFinish = (android.widget.ImageButton) finder.findRequiredView(source, R.id.btn_finish, "field 'btnFinish'");
    target.btnSkip = (android.widget.Button) finder.findRequiredView(source, R.id.btn_skip, "field 'btnSkip'");
    target.pager = (android.support.v4.view.ViewPager) finder.findRequiredView(source, R.id.pager_introduction, "field 'pager'");
    target.pager_indicator = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.viewPagerCountDots, "field 'pager_indicator'");
  }

  public static void reset(com.ixleria.scorecard.activities.WelcomeActivity target) {
    target.btnNext = null;
    target.btnFinish = null;
    target.btnSkip = null;
    target.pager = null;
    target.pager_indicator = null;
  }
}

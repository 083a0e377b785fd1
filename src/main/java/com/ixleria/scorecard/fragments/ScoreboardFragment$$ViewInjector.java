/*
 * Binds the fifteen view fields of ScoreboardFragment to views in an inflated layout, and clears
 * them again. inject looks up each view by resource id through the Finder, casts it to the field's
 * declared type and stores it on the target. reset nulls the same fields, so it undoes exactly
 * what inject did. The field set here has to match the annotated fields declared in the fragment.
 */
package com.ixleria.scorecard.fragments;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.ui.SlidingTabLayout;

import me.grantland.widget.AutofitTextView;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ScoreboardFragment$$ViewInjector {
  /**
   * One local view variable is reused for every lookup. The description string passed with each id
   * names the field, so an error about a missing required view can say which field it was for.
   */
  public static void inject(ButterKnife.Finder finder, final com.ixleria.scorecard.fragments.ScoreboardFragment target, Object source) {
    View view;
    // Each cast is checked only at run time: if the layout holds a view of another class at this
    // id, the assignment throws ClassCastException.
    view = finder.findRequiredView(source, R.id.tv_scoreboard_game_startdate, "field 'gameStartDate'");
    target.gameStartDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.lv_scoreboard_game_title_container, "field 'gameTitleContainer'");
    target.gameTitleContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_scoreboard_game_title, "field 'gameTitle'");
    // The layout must use an AutofitTextView at this id, because the fragment calls setSizeToFit
    // on it; a plain TextView would fail the cast.
    target.gameTitle = (AutofitTextView) view;
    view = finder.findRequiredView(source, R.id.tv_scoreboard_game_id, "field 'gameId'");
    target.gameId = (TextView) view;
    view = finder.findRequiredView(source, R.id.cv_game_id_tooltip, "field 'gameIdTooltip'");
    target.gameIdTooltip = (CardView) view;
    view = finder.findRequiredView(source, R.id.tv_game_id_tooltip, "field 'gameIdTooltipText'");
    target.gameIdTooltipText = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_game_id_tooltip_got_it, "field 'gameIdTooltipGotIt'");
    target.gameIdTooltipGotIt = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.cv_scan_qr_tooltip, "field 'scanQRTooltip'");
    target.scanQRTooltip = (CardView) view;
    view = finder.findRequiredView(source, R.id.ll_scan_qr_tooltip_got_it, "field 'scanQRTooltipGotIt'");
    target.scanQRTooltipGotIt = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_scoreboard_game_id_unavailable_why, "field 'gameIdUnavailableWhy'");
    target.gameIdUnavailableWhy = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_round_header_container, "field 'roundHeaderContainer'");
    target.roundHeaderContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    // Likewise the view at R.id.tabs must be a SlidingTabLayout, since the fragment wires the
    // pager and tab colours through it.
    target.tabs = (SlidingTabLayout) view;
    view = finder.findRequiredView(source, R.id.ll_header_container, "field 'headerContainer'");
    target.headerContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_game_share_cont, "field 'shareContainer'");
    target.shareContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_show_qr_button, "field 'showQrCodeButton'");
    target.showQrCodeButton = (LinearLayout) view;
  }

  /**
   * Every field inject sets is nulled here, so the fragment keeps no reference to a torn-down
   * hierarchy. A field added to inject needs a matching line in this method.
   */
  public static void reset(com.ixleria.scorecard.fragments.ScoreboardFragment target) {
    target.gameStartDate = null;
    target.gameTitleContainer = null;
    target.gameTitle = null;
    target.gameId = null;
    target.gameIdTooltip = null;
    target.gameIdTooltipText = null;
    target.gameIdTooltipGotIt = null;
    target.scanQRTooltip = null;
    target.scanQRTooltipGotIt = null;
    target.gameIdUnavailableWhy = null;
    target.roundHeaderContainer = null;
    target.tabs = null;
    target.headerContainer = null;
    target.shareContainer = null;
    target.showQrCodeButton = null;
  }
}

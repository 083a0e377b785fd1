/*
 * Binds the toolbar and the share button of ProPurchasedDialogFragment's layout by id, throwing
 * through the finder if either is missing. reset clears both fields again.
 */
package com.ixleria.scorecard.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

public class ProPurchasedDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixleria.scorecard.fragments.ProPurchasedDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_pro_purchased_toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.btn_pro_purchased_share, "field 'proPurchasedShare'");
    target.proPurchasedShare = (Button) view;
  }

  public static void reset(com.ixleria.scorecard.fragments.ProPurchasedDialogFragment target) {
    target.toolbar = null;
    target.proPurchasedShare = null;
  }
}

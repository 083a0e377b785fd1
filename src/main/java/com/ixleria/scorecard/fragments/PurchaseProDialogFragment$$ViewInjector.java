/*
 * Binds the toolbar, the feature list and the upgrade button of PurchaseProDialogFragment's layout
 * to its fields by id. A missing view makes the finder throw with the quoted field description.
 * reset nulls all three fields.
 */
package com.ixleria.scorecard.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

public class PurchaseProDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixleria.scorecard.fragments.PurchaseProDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_purchase_pro_toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.lv_feature_list, "field 'featureList'");
    target.featureList = (ListView) view;
    view = finder.findRequiredView(source, R.id.btn_upgrade_pro, "field 'upgradeButton'");
    target.upgradeButton = (Button) view;
  }

  public static void reset(com.ixleria.scorecard.fragments.PurchaseProDialogFragment target) {
    target.toolbar = null;
    target.featureList = null;
    target.upgradeButton = null;
  }
}

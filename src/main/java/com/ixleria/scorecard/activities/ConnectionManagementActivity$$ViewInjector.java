/*
 * Binds the two required views of ConnectionManagementActivity, the connection ListView and the
 * toolbar, by looking each up by id in source. reset nulls both fields, so the activity keeps no
 * view references.
 */
package com.ixleria.scorecard.activities;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

public class ConnectionManagementActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixleria.scorecard.activities.ConnectionManagementActivity target, Object source) {
    target.btConnections = (android.widget.ListView) finder.findRequiredView(source, R.id.lv_bt_connections, "field 'btConnections'");
    target.mToolbar = (android.support.v7.widget.Toolbar) finder.findRequiredView(source, R.id.activity_connection_mgmt_toolbar, "field 'mToolbar'");
  }

  public static void reset(com.ixleria.scorecard.activities.ConnectionManagementActivity target) {
    target.btConnections = null;
    target.mToolbar = null;
  }
}

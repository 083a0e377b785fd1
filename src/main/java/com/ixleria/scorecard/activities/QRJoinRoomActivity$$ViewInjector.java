/*
 * Binds the QRJoinRoomActivity toolbar through the ButterKnife finder, which fails when the view
 * is missing, and nulls it again on reset.
 */
package com.ixleria.scorecard.activities;

import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

public class QRJoinRoomActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final QRJoinRoomActivity target, Object source)
    {
        target.toolbar = (Toolbar)finder.findRequiredView(source, R.id.activity_qr_scan_toolbar, "field 'toolbar'");
    }

    public static void reset(QRJoinRoomActivity target)
    {
        target.toolbar = null;
    }
}

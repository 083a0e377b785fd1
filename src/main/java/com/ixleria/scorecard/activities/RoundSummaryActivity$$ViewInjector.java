/*
 * Binds the RoundSummaryActivity toolbar, round list and submit button through the ButterKnife
 * finder, which fails if any view is missing, and nulls all three on reset.
 */
package com.ixleria.scorecard.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.gc.materialdesign.views.ButtonRectangle;
import com.ixleria.ezboard.R;

public class RoundSummaryActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final RoundSummaryActivity target, Object source)
    {
        target.toolbar = (Toolbar)finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.recyclerView = (RecyclerView)finder.findRequiredView(source, R.id.rv_round_summaries, "field 'recyclerView'");
        target.roundSubmitScoreBtn = (ButtonRectangle)finder.findRequiredView(source, R.id.btn_round_submit_score, "field 'roundSubmitScoreBtn'");
    }

    /**
     * Nulls each injected view so the activity no longer holds references to them.
     */
    public static void reset(RoundSummaryActivity target)
    {
        target.toolbar = null;
        target.recyclerView = null;
        target.roundSubmitScoreBtn = null;
    }
}

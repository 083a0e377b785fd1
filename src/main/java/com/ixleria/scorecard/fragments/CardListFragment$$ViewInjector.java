/*
 * Binds CardListFragment's two view fields to views found by id in the given source, failing
 * through findRequiredView if either is missing; reset nulls both fields so the fragment holds no
 * stale view references.
 */
package com.ixleria.scorecard.fragments;

import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.ixleria.ezboard.R;

public class CardListFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final CardListFragment target, Object source)
    {
        target.mRecyclerView = (RecyclerView) finder.findRequiredView(source, R.id.rv_cards, "field 'mRecyclerView'");
        target.mSubmitScoreFab = (FloatingActionButton) finder.findRequiredView(source, R.id.fab_submit_score, "field 'mSubmitScoreFab'");
    }

    public static void reset(CardListFragment target)
    {
        target.mRecyclerView = null;
        target.mSubmitScoreFab = null;
    }
}

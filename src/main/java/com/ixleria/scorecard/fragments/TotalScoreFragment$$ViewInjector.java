/*
 * Binds TotalScoreFragment's score text and its undo and redo image buttons to views by resource
 * id, casting each one to its field type. reset nulls all three fields so the fragment drops its
 * view references.
 */
package com.ixleria.scorecard.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class TotalScoreFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixleria.scorecard.fragments.TotalScoreFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_total_score, "field 'mTotalScoreTv'");
    target.mTotalScoreTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_undo_score, "field 'undoScoreBtn'");
    target.undoScoreBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_redo_score, "field 'redoScoreBtn'");
    target.redoScoreBtn = (ImageView) view;
  }

  public static void reset(com.ixleria.scorecard.fragments.TotalScoreFragment target) {
    target.mTotalScoreTv = null;
    target.undoScoreBtn = null;
    target.redoScoreBtn = null;
  }
}

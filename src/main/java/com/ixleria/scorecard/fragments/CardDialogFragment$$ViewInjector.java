/*
 * Binds CardDialogFragment's six view fields: inject looks each view up by id in source through
 * the ButterKnife finder, casts it and assigns it, and reset sets them all back to null. The
 * fields must stay non-private for these direct assignments.
 */
package com.ixleria.scorecard.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

public class CardDialogFragment$$ViewInjector {
  /**
   * findRequiredView fails with a message naming the field when the layout lacks the id, and each
   * cast fails if the view has another type.
   */
  public static void inject(ButterKnife.Finder finder, final CardDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cb_card_suite_clubs, "field 'clubsCheckBox'");
    target.clubsCheckBox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.cb_card_suite_diamonds, "field 'diamondsCheckBox'");
    target.diamondsCheckBox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.cb_card_suite_spades, "field 'spadesCheckBox'");
    target.spadesCheckBox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.cb_card_suite_hearts, "field 'heartsCheckBox'");
    target.heartsCheckBox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.et_card_label, "field 'mCardLabel'");
    target.mCardLabel = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_card_value, "field 'mCardValue'");
    target.mCardValue = (EditText) view;
  }

  public static void reset(CardDialogFragment target) {
    target.clubsCheckBox = null;
    target.diamondsCheckBox = null;
    target.spadesCheckBox = null;
    target.heartsCheckBox = null;
    target.mCardLabel = null;
    target.mCardValue = null;
  }
}

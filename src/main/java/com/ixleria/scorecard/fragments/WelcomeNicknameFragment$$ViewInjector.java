/*
 * Binds WelcomeNicknameFragment's nickname EditText to the view with that id, casting it to
 * EditText. reset clears the field so the view is no longer held.
 */
package com.ixleria.scorecard.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class WelcomeNicknameFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixleria.scorecard.fragments.WelcomeNicknameFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_welcome_nickname, "field 'nicknameText'");
    target.nicknameText = (EditText) view;
  }

  public static void reset(com.ixleria.scorecard.fragments.WelcomeNicknameFragment target) {
    target.nicknameText = null;
  }
}

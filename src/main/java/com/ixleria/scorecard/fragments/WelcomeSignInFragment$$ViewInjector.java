/*
 * Binds WelcomeSignInFragment's profile image, sign-in and sign-out buttons and caption text to
 * their views by id, and clears them again. inject casts each found view to the field's type.
 * findRequiredView makes ButterKnife throw when an id is missing from the source. reset sets all
 * four fields to null.
 */
package com.ixleria.scorecard.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

public class WelcomeSignInFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WelcomeSignInFragment target, Object source) {
    View view;
    // The quoted field name is what ButterKnife puts in its error message when the view is
    // missing.
    view = finder.findRequiredView(source, R.id.iv_welcome_profile_image, "field 'profileImage'");
    target.profileImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btn_gplus_signin, "field 'signInButton'");
    target.signInButton = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_gplus_signout, "field 'signOutButton'");
    target.signOutButton = (Button) view;
    view = finder.findRequiredView(source, R.id.activity_welcome_caption, "field 'captionText'");
    target.captionText = (TextView) view;
  }

  public static void reset(WelcomeSignInFragment target) {
    target.profileImage = null;
    target.signInButton = null;
    target.signOutButton = null;
    target.captionText = null;
  }
}

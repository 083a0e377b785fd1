/*
 * View helpers. TEXT_COLOR_SETTER lets ButterKnife apply one color to a group of TextViews,
 * ignoring each view's index. scaleIn returns an animator that, after a 30 ms delay, scales a view
 * to full size on both axes, so callers can chain further settings before it runs.
 */
package com.ixleria.scorecard.helpers;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ViewAnimations {

    public static final ButterKnife.Setter<TextView, Integer> TEXT_COLOR_SETTER =
            new ButterKnife.Setter<TextView, Integer>() {
                public void applyTextColor(TextView view, Integer value, int index) {
                    view.setTextColor(value);
                }

                @Override
                public void set(TextView view, Integer value, int index) {
                    applyTextColor(view, value, index);
                }
            };

    public static ViewPropertyAnimator scaleIn(View view) {
        return view.animate()
                .setStartDelay(30L)
                .scaleX(1.0f)
                .scaleY(1.0f);
    }
}

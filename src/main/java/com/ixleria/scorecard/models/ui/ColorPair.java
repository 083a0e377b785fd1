/*
 * Turns two color resource ids into resolved color values once, at construction, through the
 * application singleton's resources, and holds them as a fixed start and end color.
 */
package com.ixleria.scorecard.models.ui;

import com.ixleria.scorecard.app.TallyApplication;

public class ColorPair {

    private int startColor;
    private int endColor;

    /**
     * The lookup happens here, so the application instance must already exist when a pair is
     * built.
     */
    public ColorPair(int startColorRes, int endColorRes) {
        startColor = TallyApplication.getInstance().getResources().getColor(startColorRes);
        endColor = TallyApplication.getInstance().getResources().getColor(endColorRes);
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

}

/*
 * Pairs colour resource ids into named themes, each made of a base colour and a darker shade, for
 * the normal, edit-mode, offline, blue and quick-count looks.
 */
package com.ixleria.scorecard.constants;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.models.ui.ColorPair;

public class ThemeColors {
    public static ColorPair PRIMARY_THEME       = new ColorPair(R.color.color_primary, R.color.color_primary_darker);
    public static ColorPair EDIT_MODE_THEME     = new ColorPair(R.color.color_edit_mode, R.color.color_edit_mode_darker);
    public static ColorPair PRIMARY_OFFLINE_THEME     = new ColorPair(R.color.color_primary_offline, R.color.color_primary_offline_darker);
    public static ColorPair BLUE_THEME          = new ColorPair(R.color.color_blue, R.color.color_blue_darker);

    public static ColorPair QUICK_COUNT_THEME          = new ColorPair(R.color.color_quickcount, R.color.color_quickcount_darker);

    /**
     * This theme shares its darker shade with PRIMARY_THEME; only the base colour differs.
     */
    public static ColorPair PRIMARY_DARK_THEME  = new ColorPair(R.color.color_primary_dark, R.color.color_primary_darker);
}

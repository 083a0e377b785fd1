// Stands in for the materialdesign library's ButtonRectangle (com.gc.materialdesign.views),
// which is not served: a plain button offering the members the app calls (setText, setEnabled,
// setBackgroundColor, click listener, visibility), inflatable from XML. Disabled, it is drawn
// light grey with dark grey text over whatever colour the layout or the code gave it.
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {
    private static final int DISABLED_BACKGROUND = 0xFFE0E0E0, DISABLED_TEXT = 0xFF616161;
    private ColorStateList enabledTextColors;

    public ButtonRectangle(Context context) {
        super(context);
    }

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabledTextColors == null) enabledTextColors = getTextColors();
        Drawable background = getBackground();
        if (background != null) {
            // setBackgroundColor keeps a colour background's drawable, so the filter stays on it
            background.mutate().setColorFilter(enabled ? null
                    : new PorterDuffColorFilter(DISABLED_BACKGROUND, PorterDuff.Mode.SRC));
        }
        if (enabled) setTextColor(enabledTextColors); else setTextColor(DISABLED_TEXT);
    }
}

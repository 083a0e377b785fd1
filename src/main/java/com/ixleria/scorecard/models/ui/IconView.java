/*
 * An ImageView that reads the android tint attribute as a resource id when inflated and, only on
 * ICE_CREAM_SANDWICH or older, applies it as a color filter itself.
 */
package com.ixleria.scorecard.models.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.helpers.UiUtils;

public class IconView extends ImageView {

    private int tintColor;

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Zero is returned when the attribute is absent or not a resource reference, and it skips
        // the filter below.
        tintColor = attrs.getAttributeResourceValue(AppConstants.ANDROID_NAMESPACE, "tint",
                0);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && tintColor > 0) {
            setColorFilter(UiUtils.createColorFilter(tintColor));
        }

    }

    public int getTintColor() {
        return tintColor;
    }

    /**
     * Only stores the value; the color filter is not reapplied here.
     */
    public void setTintColor(int color) {
        tintColor = color;
    }

}

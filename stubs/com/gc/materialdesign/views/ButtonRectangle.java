// Stands in for the materialdesign library's ButtonRectangle (com.gc.materialdesign.views),
// which is not served: a plain button offering the members the app calls (setText, setEnabled,
// setBackgroundColor, click listener, visibility), inflatable from XML.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context) {
        super(context);
    }

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

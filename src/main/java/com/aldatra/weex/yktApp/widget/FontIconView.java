/*
 * TextView that, in all three constructors, loads a font file from the app assets and sets it as
 * its typeface, so every instance draws its text in that font.
 */
package com.aldatra.weex.yktApp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontIconView extends TextView {
    public FontIconView(Context context) {
        super(context);
        init(context);
    }

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        String fontPath = "font_533566_yfq2d9wdij.ttf";
        // Reads the asset again for each view created; if the file is absent, construction fails
        // with a runtime exception.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
        setTypeface(tf);
    }
}

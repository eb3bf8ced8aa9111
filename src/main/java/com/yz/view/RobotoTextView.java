/*
 * A TextView whose typeface comes from a font name given in XML. The attribute is read from the
 * ViewStyles.ROBOTO_TEXT_VIEW styleable, and the typeface is looked up in the shared
 * TypefaceCache.
 */
package com.yz.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import sdk.ViewStyles;

import fonts.TypefaceCache;

public class RobotoTextView extends TextView {
    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        // Returns early in the layout editor preview, so no custom font is loaded there.
        if (isInEditMode()) return;

        TypedArray a = context.obtainStyledAttributes(attrs, ViewStyles.ROBOTO_TEXT_VIEW);
        String fontName = a.getString(ViewStyles.ROBOTO_TEXT_VIEW_FONT);
        setTypeface(TypefaceCache.getInstance(context).getTypeface(fontName));
        // Recycled only after getString has copied out the font name.
        a.recycle();
    }
}

/*
 * A Button whose typeface comes from a font name set in XML. The constructor reads the font
 * attribute from the ViewStyles.ROBOTO_BUTTON styleable and applies the matching typeface from the
 * shared TypefaceCache.
 */
package com.yz.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import sdk.ViewStyles;

import fonts.TypefaceCache;

public class RobotoButton extends Button {
    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        // Skipped in the layout editor preview, which keeps the default typeface there.
        if (isInEditMode()) return;

        TypedArray a = context.obtainStyledAttributes(attrs, ViewStyles.ROBOTO_BUTTON);
        String fontName = a.getString(ViewStyles.ROBOTO_BUTTON_FONT);
        setTypeface(TypefaceCache.getInstance(context).getTypeface(fontName));
        // The TypedArray is recycled once the font name has been read, as the framework expects.
        a.recycle();
    }
}

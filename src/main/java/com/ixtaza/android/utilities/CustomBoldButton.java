/*
 * Sets the bold font from CustomTextView's shared cache on an AppCompat button in each of the
 * three constructors. That way the font applies whether the button is built in code or inflated
 * from a layout.
 */
package com.ixtaza.android.utilities;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button in the app's bold font. The font is skipped in the layout editor preview.
 */
public class CustomBoldButton extends AppCompatButton {

    public CustomBoldButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            setTypeface(CustomTextView.getFont(context, CustomTextView.BOLD_FONT_PATH));
        }
    }

    public CustomBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(CustomTextView.getFont(context, CustomTextView.BOLD_FONT_PATH));
        }
    }

    /**
     * defStyleAttr is passed on so a theme style still applies, and only the typeface is replaced
     * afterwards.
     */
    public CustomBoldButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            setTypeface(CustomTextView.getFont(context, CustomTextView.BOLD_FONT_PATH));
        }
    }
}

/*
 * Sets the regular font from CustomTextView's shared cache on an AppCompat edit field in each of
 * the three constructors. That way the font applies whether the field is built in code or inflated
 * from a layout.
 */
package com.ixtaza.android.utilities;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText in the app's regular font. The font is skipped in the layout editor preview.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
        if (!isInEditMode()) {
            setTypeface(CustomTextView.getFont(context, CustomTextView.REGULAR_FONT_PATH));
        }
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(CustomTextView.getFont(context, CustomTextView.REGULAR_FONT_PATH));
        }
    }

    /**
     * defStyleAttr is passed on so a theme style still applies, and only the typeface is replaced
     * afterwards.
     */
    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            setTypeface(CustomTextView.getFont(context, CustomTextView.REGULAR_FONT_PATH));
        }
    }
}

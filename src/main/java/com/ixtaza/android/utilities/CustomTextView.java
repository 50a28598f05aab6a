package com.ixtaza.android.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.HashMap;

/**
 * TextView in the app's regular font. The font is skipped in the layout editor preview.
 */
public class CustomTextView extends AppCompatTextView {

    static final String REGULAR_FONT_PATH = "fonts/ComicNeue_Regular.otf";
    static final String BOLD_FONT_PATH = "fonts/ComicNeue_Bold.otf";

    /**
     * Fonts already read from the assets, by path, so each file is loaded only once for all the
     * app's custom views.
     */
    private static final HashMap<String, Typeface> sFonts = new HashMap<>();

    public CustomTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            setTypeface(getFont(context, REGULAR_FONT_PATH));
        }
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(getFont(context, REGULAR_FONT_PATH));
        }
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            setTypeface(getFont(context, REGULAR_FONT_PATH));
        }
    }

    /**
     * Returns the font at fontPath in the assets, loading it on first use.
     */
    static Typeface getFont(Context context, String fontPath) {
        Typeface font = sFonts.get(fontPath);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), fontPath);
            sFonts.put(fontPath, font);
        }
        return font;
    }
}

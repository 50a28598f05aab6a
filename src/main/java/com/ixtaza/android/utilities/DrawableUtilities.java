package com.ixtaza.android.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Utility class to provide helper methods regarding drawables.
 */
public class DrawableUtilities {

    /**
     * Returns the drawable tinted in the given color. The drawable is mutated first, so other
     * users of the same resource keep their own color.
     */
    public static Drawable colorDrawable(Context context, int drawableId, int color) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }
}

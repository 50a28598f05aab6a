package com.ixtaza.android.utilities;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.gordonwong.materialsheetfab.AnimatedFab;

/**
 * Floating action button that MaterialSheetFab can morph into its sheet and back. show() and
 * hide() are the FloatingActionButton ones.
 */
public class CustomFab extends FloatingActionButton implements AnimatedFab {

    public CustomFab(Context context) {
        super(context);
    }

    public CustomFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called by MaterialSheetFab when the sheet is closed. The button stays where the layout put
     * it, so the translation is not used.
     */
    @Override
    public void show(float translationX, float translationY) {
        show();
    }
}

package com.ixtaza.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host fix for the tests and the start command: Robolectric's spinner reports a selection at once
 * from setSelection, before the spinner has laid out its selected view. On a device the selection is
 * reported after the next layout, which the translate tab relies on. This shadow keeps the device's
 * behaviour (registered in robolectric.properties).
 */
@Implements(AbsSpinner.class)
public class SpinnerAsOnDevice extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(SpinnerReflector.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}

/*
 * Checks, under Robolectric, what the shared-preference getters return for an application where
 * nothing has been saved.
 */
package com.ixtaza.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesManagerTest {

    /** Nothing saved yet: no theme, no name, Malay to English, and a first launch. */
    @Test
    public void defaultsBeforeAnythingIsSaved() {
        // The getters read their preferences through the Robolectric application context.
        Context context = RuntimeEnvironment.getApplication();
        // -1 is the value returned when no theme id has been saved; the theme test stores real
        // style ids instead.
        assertEquals(-1, SharedPreferencesManager.getThemeIdFromUserPreferences(context));
        assertEquals("", SharedPreferencesManager.getUserNameFromUserPreferences(context));
        assertEquals("ms", SharedPreferencesManager.getSourceLanguageFromUserPreferences(context));
        assertEquals("en", SharedPreferencesManager.getTargetLanguageFromUserPreferences(context));
        assertTrue(SharedPreferencesManager.isFirstLaunch(context));
    }
}

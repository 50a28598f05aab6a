/*
 * Checks that a saved theme preference reaches every activity's theme. For each style id, the test
 * saves it, asks ThemeUtilities for that theme's primary colour, then builds each activity through
 * its lifecycle and compares the colorPrimary its theme resolves to. The preference is saved
 * before any activity of that round is built, so each one opens in that theme. Activities that
 * read extras get intents carrying the entry id, image path or help layout they expect.
 */
package com.ixtaza.android.utilities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;

import com.ixtaza.android.R;
import com.ixtaza.android.editEntry.EditEntryActivity;
import com.ixtaza.android.main.MainActivity;
import com.ixtaza.android.setting.AboutActivity;
import com.ixtaza.android.setting.DeveloperActivity;
import com.ixtaza.android.setting.HelpActivity;
import com.ixtaza.android.setting.HelpElementActivity;
import com.ixtaza.android.setting.LicenseActivity;
import com.ixtaza.android.setting.PrivacyActivity;
import com.ixtaza.android.tagging.TaggingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilitiesTest {

    /** Every screen opens in each of the six stored themes and takes that theme's primary colour. */
    @Test
    public void everyScreenOpensInEachThemeWithItsColour() {
        Context context = RuntimeEnvironment.getApplication();
        Intent sampleEntry = new Intent().putExtra(TaggingActivity.EXTRA_ENTRYID, 111111111L);
        Intent picture = new Intent().putExtra(MainActivity.EXTRA_IMAGEPATH, "assets://img/sample_photo.jpg");
        Intent helpSection = new Intent().putExtra(HelpElementActivity.ELEMENT_LAYOUTID, R.layout.element_verb_layout);
        int[] themes = {R.style.AppTheme, R.style.AppThemePink, R.style.AppThemeBlueGrey,
                R.style.AppThemeDarkBlue, R.style.AppThemeDarkPink, R.style.AppThemeDarkBrown};
        for (int theme : themes) {
            SharedPreferencesManager.setThemeIdInUserPreferences(context, theme);
            // The theme id is passed explicitly, so the expected colour does not depend on what
            // the activities resolve.
            int primary = ThemeUtilities.getPrimaryColorForCurrentTheme(context, theme);
            // The first launch writes the sample entry that the entry screen opens.
            assertPrimary(primary, Robolectric.buildActivity(MainActivity.class).setup().get());
            // This build depends on MainActivity having been built just above in the same round.
            assertPrimary(primary, Robolectric.buildActivity(TaggingActivity.class, sampleEntry).setup().get());
            assertPrimary(primary, Robolectric.buildActivity(EditEntryActivity.class, picture).setup().get());
            assertPrimary(primary, Robolectric.buildActivity(HelpElementActivity.class, helpSection).setup().get());
            Class<?>[] screens = {AboutActivity.class, HelpActivity.class, DeveloperActivity.class,
                    PrivacyActivity.class, LicenseActivity.class};
            for (Class<?> screen : screens) {
                // asSubclass turns the Class<?> into the activity class type that buildActivity
                // requires.
                assertPrimary(primary, Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get());
            }
        }
    }

    private static void assertPrimary(int primary, Activity activity) {
        TypedValue value = new TypedValue();
        // Passing true follows attribute references, so value.data holds the colour value itself
        // and not a resource id.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        // The activity's simple name is the failure message, so a failure names the screen whose
        // colour differs.
        assertEquals(activity.getClass().getSimpleName(), primary, value.data);
    }
}

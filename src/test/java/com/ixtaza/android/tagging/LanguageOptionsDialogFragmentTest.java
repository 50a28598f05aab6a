/*
 * Checks the language dialog that the settings tab opens, with no entry id. Each test builds
 * MainActivity, moves to the settings tab, clicks the translation row and idles the looper so the
 * dialog commits, then finds it in SettingsFragment's child fragment manager. The first test
 * changes the target spinner and checks the stored preference, the row text and the sample entry
 * in Realm. The second closes the dialog and compares TestSupport's count of open Realms before
 * and after.
 */
package com.ixtaza.android.tagging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.ixtaza.android.R;
import com.ixtaza.android.TestSupport;
import com.ixtaza.android.main.MainActivity;
import com.ixtaza.android.model.Entry;
import com.ixtaza.android.utilities.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

/**
 * The language dialog without an entry id writes the user's default languages, not an entry.
 * (With an entry id it writes that entry only: TaggingActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageOptionsDialogFragmentTest {

    @Test
    public void withoutEntryIdItWritesThePreferencesAndTellsTheSettingsScreen() {
        // The first-launch flag is not cleared here, so this launch also writes the sample entry
        // that the last assertion reads.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        // The settings fragment is found by tag after the bottom navigation moves to item 2.
        Fragment settings = activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        settings.getView().findViewById(R.id.row_translation).performClick();
        // Without this idle, the dialog transaction has not run yet and the lookup below returns
        // null.
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog lives in the settings fragment's child manager, not in the activity's.
        Fragment dialog = settings.getChildFragmentManager().findFragmentByTag("LanguageOptionsDialogFragment");
        ((Spinner) dialog.getView().findViewById(R.id.translation_options_spinner_2)).setSelection(5);
        // The selection callback, which writes the preference and updates the row, runs on the
        // looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Position 5 of the target spinner stores the code "fr".
        assertEquals("fr", SharedPreferencesManager.getTargetLanguageFromUserPreferences(activity));
        // Only the target changed, so the source stays Malay.
        assertEquals("Malay to French", ((TextView) settings.getView()
                .findViewById(R.id.settings_translation_languages)).getText().toString());
        // The sample entry written on this first launch keeps its own languages.
        assertEquals("en", Realm.getDefaultInstance().where(Entry.class).findFirst().getTargetLanguageCode());
    }

    @Test
    public void closingTheDialogReleasesItsRealm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.showTab(activity, 2);
        // Taken after the tab is shown but before the dialog opens, so only the dialog's own Realm
        // use can change the count.
        int handles = TestSupport.realmOpenCount();
        Fragment settings = activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        settings.getView().findViewById(R.id.row_translation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.getChildFragmentManager().findFragmentByTag("LanguageOptionsDialogFragment").getView()
                .findViewById(R.id.translation_options_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An equal count means every Realm the dialog opened was closed when it was dismissed.
        assertEquals(handles, TestSupport.realmOpenCount());
    }
}

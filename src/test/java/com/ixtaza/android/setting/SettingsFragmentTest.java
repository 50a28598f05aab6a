/*
 * Drives the settings tab of MainActivity under Robolectric. setUp marks the first launch as done,
 * builds the activity and switches to tab index 2, and each test then clicks a settings row. Rows
 * that show a dialog go through openDialog, which finds the dialog in the SettingsFragment's child
 * fragment manager. Rows that start a screen go through open and start, which take the intent the
 * activity recorded and build that activity for real. settle advances the main looper by one
 * second so posted work runs before the assertions, and the last test drives its own controller
 * through pause, stop and destroy.
 */
package com.ixtaza.android.setting;

import static com.ixtaza.android.TestSupport.scrollListeners;
import static com.ixtaza.android.TestSupport.showTab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.ixtaza.android.R;
import com.ixtaza.android.main.MainActivity;
import com.ixtaza.android.utilities.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Job 13: the settings tab of the main screen, its dialogs and its info screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Built in setUp and already on the settings tab. Screens started from it are built separately
     * by start and never replace this field.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() {
        // Must run before the activity is built, because setup() runs onCreate, which is where the
        // flag can be read.
        SharedPreferencesManager.setIsFirstLaunch(RuntimeEnvironment.getApplication(), false);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test begins here, so row ids can be looked up on mActivity directly.
        showTab(mActivity, 2);
    }

    /**
     * The language and name dialogs update their rows and the greeting; a new theme restarts the
     * main screen in that theme's colours.
     */
    @Test
    public void dialogsChangeLanguagesNameAndTheme() {
        // The default pair reads "Malay to English". Picking position 1 in the first spinner and
        // position 5 in the second must give "English to French", which ties those positions to
        // those names.
        TextView languages = mActivity.findViewById(R.id.settings_translation_languages);
        assertEquals("Malay to English", languages.getText().toString());
        View dialog = openDialog(R.id.row_translation, "LanguageOptionsDialogFragment");
        ((Spinner) dialog.findViewById(R.id.translation_options_spinner_1)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.translation_options_spinner_2)).setSelection(5);
        // The row text only changes once the spinner selection callbacks have run on the looper.
        settle();
        assertEquals("English to French", languages.getText().toString());

        // The name is typed with spaces on both sides; the row and the greeting both show "Budi",
        // so the saved name is trimmed.
        dialog = openDialog(R.id.row_profile, "EditUserNameFragment");
        ((TextView) dialog.findViewById(R.id.edit_user_name_text_field)).setText(" Budi ");
        dialog.findViewById(R.id.user_name_save_button).performClick();
        settle();
        assertEquals("Budi", text(mActivity, R.id.settings_profile_name));
        // The greeting is in the toolbar title of tab 0, so the test switches tabs before reading
        // it, then switches back to reach the theme row.
        showTab(mActivity, 0);
        assertEquals("Hi Budi!", text(mActivity, R.id.toolbar_title));

        showTab(mActivity, 2);
        // Picking a theme finishes the activity instead of restyling it in place. start builds the
        // replacement from the intent that the finishing activity issued.
        openDialog(R.id.row_theme, "SelectThemeDialogFragment").findViewById(R.id.row_darkbrown).performClick();
        assertTrue(mActivity.isFinishing());
        MainActivity restarted = (MainActivity) start(mActivity);
        int brown = ContextCompat.getColor(restarted, R.color.colorDarkBrownPrimary);
        TypedValue primary = new TypedValue();
        // With resolveRefs set to true, primary.data holds the final colour value. Matching it,
        // and the bottom bar's accent, against the brown resource shows the new theme was applied.
        restarted.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(brown, primary.data);
        assertEquals(brown, ((AHBottomNavigation) restarted.findViewById(R.id.bottom_navigation)).getAccentColor());
    }

    /**
     * About, Help with its six sections, Developer with its links, Privacy and License.
     */
    @Test
    public void infoScreensShowTheirContent() {
        // open clicks a row and builds the activity that the click started.
        Activity about = open(R.id.row_about);
        assertEquals(about.getString(R.string.about_intro), text(about, R.id.about_text_view_1));

        Activity help = open(R.id.row_help);
        // Three parallel arrays: index i gives a card id, the action bar title it should show, and
        // the string its body should show.
        int[] cards = {R.id.card_view_where, R.id.card_view_who, R.id.card_view_what, R.id.card_view_when,
                R.id.card_view_verb, R.id.card_view_adjective};
        String[] titles = {"Where?", "Who?", "What?", "When?", "Verbs", "Adjectives"};
        int[] texts = {R.string.help_where_text, R.string.help_who_text, R.string.help_what_text,
                R.string.help_when_text, R.string.help_verb_text, R.string.help_adjective_text};
        for (int i = 0; i < cards.length; i++) {
            help.findViewById(cards[i]).performClick();
            // start consumes the queued intent, so each loop pass reads only the screen started by
            // its own card.
            AppCompatActivity element = (AppCompatActivity) start(help);
            // The title sits in the action bar's custom view, not in the standard title.
            assertEquals(titles[i], ((TextView) element.getSupportActionBar().getCustomView()
                    .findViewById(R.id.tagging_action_bar_title)).getText().toString());
            ScrollView content = element.findViewById(R.id.help_element_scroll_view);
            // The body text is the first child of the help screen's scroll view.
            assertEquals(help.getString(texts[i]), ((TextView) content.getChildAt(0)).getText().toString());
        }

        Activity developer = open(R.id.row_developer);
        // Each intent is given a ResolveInfo, so a package manager lookup for a handler of that
        // intent finds one.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.developer.example"));
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        for (Intent intent : new Intent[]{web, mail}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "host.app";
            app.activityInfo.name = "host.app.Main";
            shadowOf(developer.getPackageManager()).addResolveInfoForIntent(intent, app);
        }
        developer.findViewById(R.id.developer_website_container).performClick();
        // filterEquals compares action, data, type, component and categories but not extras, so
        // the mail recipient is checked separately below.
        assertTrue(web.filterEquals(shadowOf(developer).getNextStartedActivity()));
        developer.findViewById(R.id.developer_email_container).performClick();
        Intent sent = shadowOf(developer).getNextStartedActivity();
        assertTrue(mail.filterEquals(sent));
        // The address is passed as a one-element string array under EXTRA_EMAIL.
        assertArrayEquals(new String[]{"hello@developer.example"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));

        String privacy = text(open(R.id.row_policy), R.id.privacy_text);
        assertTrue(privacy.startsWith("Privacy policy"));
        // No "<" in the shown text means any markup in the policy was rendered rather than
        // displayed as raw tags.
        assertFalse(privacy.contains("<"));

        Activity license = open(R.id.row_license);
        // Each library's license string must appear somewhere in the single combined license text.
        for (int part : new int[]{R.string.license_universal_image_loader, R.string.license_bottom_nav,
                R.string.license_circle_indicator, R.string.license_info_fab, R.string.license_realm}) {
            assertTrue(text(license, R.id.license_text).contains(license.getString(part)));
        }
    }

    /** Leaving the main screen from this tab takes the tab's scroll listener off the window. */
    @Test
    public void leavingTheScreenRemovesTheTabsScrollListener() {
        // A separate controller is needed because the test has to drive this activity to destroy,
        // which the setUp activity is never put through.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        showTab(controller.get(), 2);
        ViewTreeObserver window = controller.get().getWindow().getDecorView().getViewTreeObserver();
        // The count is taken after the tab is shown, so it already includes the tab's listener.
        int listeners = scrollListeners(window);
        // Destroying must remove exactly one listener; the assertion fails if it removes none, or
        // if it removes more than one.
        controller.pause().stop().destroy();
        assertEquals(listeners - 1, scrollListeners(window));
    }

    /**
     * Clicks the row, lets the dialog transaction commit, then looks up the dialog by tag in
     * SettingsFragment's child fragment manager. If it were looked up in the activity's manager,
     * it would not be found.
     */
    private View openDialog(int rowId, String tag) {
        mActivity.findViewById(rowId).performClick();
        settle();
        SettingsFragment settings = (SettingsFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("SettingsFragment");
        return ((DialogFragment) settings.getChildFragmentManager().findFragmentByTag(tag)).getView();
    }

    /**
     * Returns a running instance of the screen the row starts. The instance is built through
     * start.
     */
    private Activity open(int rowId) {
        mActivity.findViewById(rowId).performClick();
        return start(mActivity);
    }

    /** Starts the activity the given one asked for, as the host would. */
    private static Activity start(Activity from) {
        // This takes the intent off the queue. If the click started nothing, intent is null and
        // the next line throws a NullPointerException. An implicit intent with no component fails
        // the same way.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // asSubclass throws a ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turns a missing class into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Throws a ClassCastException if the view is not a TextView, and a NullPointerException if the
     * id is not found.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void settle() {
        // Runs everything posted to the paused main looper up to one second ahead, which covers
        // delayed posts such as the tab animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

/*
 * Runs the app under Robolectric and prints the main screen as text. It sets the translation URL,
 * resolves the launcher activity from the package manager, builds it through the full lifecycle,
 * and waits until the first row shows a translation. It then prints the toolbar title and
 * subtitle, and one line per entry row.
 */
package com.ixtaza.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README), not a test: starts the translation stand-in, then the app from
 * its launcher as the device does (the application, then the launcher activity) on a first launch,
 * and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Sets the translation URL property before any activity is built, so the app's first
        // requests already use it.
        TestSupport.useTranslationStandIn();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class comes from the manifest, not from a fixed name, so the command
        // follows whichever activity is marked as launcher.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launchIntent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible in turn, so the list view
        // exists after it.
        final Activity activity = Robolectric.buildActivity(launcher, launchIntent).setup().get();

        final ListView list = activity.findViewById(R.id.entry_list);
        // Rows are shown once their translations have arrived.
        TestSupport.idleUntil(() -> list.getChildCount() > 0
                && !TestSupport.text(list.getChildAt(0), R.id.entry_list_translated_tag).isEmpty());

        System.out.println();
        System.out.println(TestSupport.text(activity.findViewById(R.id.toolbar), R.id.toolbar_title));
        System.out.println(TestSupport.text(activity.findViewById(R.id.toolbar), R.id.toolbar_subtitle));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without a title view are skipped, so only rows using the entry layout are
            // printed.
            if (row.findViewById(R.id.entry_item_title_text_view) == null) {
                continue;
            }
            // Each line reads "date | title |", followed by " source = translated;" for each shown
            // tag and then the more label if it is visible.
            StringBuilder line = new StringBuilder(TestSupport.text(row, R.id.entry_item_date_text_view) + " | "
                    + TestSupport.text(row, R.id.entry_item_title_text_view) + " |");
            ViewGroup tags = row.findViewById(R.id.entry_item_tags_container);
            for (int j = 0; j < tags.getChildCount(); j++) {
                View tag = tags.getChildAt(j);
                // Hidden tag slots and children without a source tag view are left out of the
                // line.
                if (tag.getVisibility() == View.VISIBLE && tag.findViewById(R.id.entry_list_source_tag) != null) {
                    line.append(" ").append(TestSupport.text(tag, R.id.entry_list_source_tag)).append(" = ")
                            .append(TestSupport.text(tag, R.id.entry_list_translated_tag)).append(";");
                }
            }
            View more = row.findViewById(R.id.entry_item_tag_more);
            if (more.getVisibility() == View.VISIBLE) {
                line.append(" ").append(((TextView) more).getText());
            }
            System.out.println(line);
        }
        System.out.println();
    }
}

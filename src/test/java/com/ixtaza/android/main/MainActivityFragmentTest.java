/*
 * Robolectric tests of the entry list on the main screen. One test seeds the default Realm with
 * three entries, then scrolls to each row and polls until its date, title, picture, tag slots and
 * "more words" label match an expected string built by describe(). It then checks that tapping a
 * row starts TaggingActivity with that entry's id, and that tapping the current tab scrolls back
 * to the top. The other test drives pause, resume and destroy, and counts scroll listeners and
 * open Realm handles before and after.
 */
package com.ixtaza.android.main;

import static com.ixtaza.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.ixtaza.android.R;
import com.ixtaza.android.TestSupport;
import com.ixtaza.android.model.Entry;
import com.ixtaza.android.model.Tag;
import com.ixtaza.android.tagging.TaggingActivity;
import com.ixtaza.android.utilities.SharedPreferencesManager;

import io.realm.Realm;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFragmentTest {

    /**
     * Job 3: empty state, then entries newest first with date, title, picture and their tag slots
     * (none, four, more than four); a tap opens the entry; tapping the tab again goes to the top.
     */
    @Test
    public void entryListShowsEntriesNewestFirst() throws Exception {
        TestSupport.useTranslationStandIn();
        // Marking first launch as done keeps MainActivity from onboarding and writing its sample
        // entry, so the list starts with no entries.
        SharedPreferencesManager.setIsFirstLaunch(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.entry_list);
        View empty = activity.findViewById(R.id.empty_view_container);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The ids do not follow date order, so the order checked below can only come from the
        // creation dates: entry 2 (now), then 3 (now − day), then 1 (now − 2 days).
        long now = System.currentTimeMillis();
        long day = 86400000L;
        Realm.getDefaultInstance().executeTransaction(realm -> {
            addEntry(realm, 1, "Kelas", now - 2 * day, "buku", "meja", "kerusi", "pintu");
            addEntry(realm, 2, "Kosong", now);
            addEntry(realm, 3, "Rumah", now - day, "kucing", "anjing", "burung", "ikan", "pokok");
        });
        // Running the main looper's pending work lets the list react to the new rows before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, empty.getVisibility());

        // Kosong has no tags, so no slots show. Rumah's five tags show the newest three plus "2
        // more words". Kelas's four all show. Both run newest first, because addEntry dates later
        // words one millisecond later.
        assertRow(list, 0, now, "|Kosong|picture|");
        assertRow(list, 1, now - day, "|Rumah|picture|Pokok=Tree Ikan=Fish Burung=Bird 2 more words");
        assertRow(list, 2, now - 2 * day, "|Kelas|picture|Pintu=Door Kerusi=Chair Meja=Table Buku=Book ");

        // After assertRow has scrolled to position 2, the first visible row is past 0; the tab tap
        // at the end must undo this.
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0);
        // getChildAt indexes visible children only, so 2 − first finds the view for adapter
        // position 2. That is Kelas, whose id 1 must arrive as the extra.
        list.performItemClick(list.getChildAt(2 - first), 2, list.getItemIdAtPosition(2));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaggingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1L, opened.getLongExtra(TaggingActivity.EXTRA_ENTRYID, 0));

        ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).getViewAtPosition(0).performClick();
        // Idling lets the click on the already selected tab scroll the list; position 0 must then
        // be the first visible row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getFirstVisiblePosition());
    }

    /** The list stops listening to scrolling while paused, and closes its database when destroyed. */
    @Test
    public void entryListReleasesItsListenerAndDatabase() {
        SharedPreferencesManager.setIsFirstLaunch(RuntimeEnvironment.getApplication(), false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewTreeObserver observer = controller.get().findViewById(R.id.entry_list).getViewTreeObserver();
        // This baseline must survive two pause/resume cycles, so each resume must add its listener
        // only after the matching pause removed it.
        int listeners = TestSupport.scrollListeners(observer);
        controller.pause().resume().pause().resume();
        assertEquals(listeners, TestSupport.scrollListeners(observer));

        // Destroying the activity must close exactly one Realm handle, the list's own.
        int handles = TestSupport.realmOpenCount();
        controller.pause().stop().destroy();
        assertEquals(handles - 1, TestSupport.realmOpenCount());
    }

    /**
     * Must run inside the caller's transaction. Each word becomes a managed Tag with id id*10+i
     * and time time+i; for entry 3 the fifth word gets id 34 and is the newest tag.
     */
    private static void addEntry(Realm realm, long id, String title, long time, String... words) {
        Entry entry = new Entry();
        entry.setId(id);
        entry.setTitle(title);
        entry.setCreatedDate(new Date(time));
        entry.setImagePath("assets://img/sample_photo.jpg");
        entry.setSourceLanguageCode("ms");
        entry.setTargetLanguageCode("en");
        Entry stored = realm.copyToRealm(entry);
        for (int i = 0; i < words.length; i++) {
            Tag tag = new Tag();
            tag.setId(id * 10 + i);
            tag.setCreatedDate(new Date(time + i));
            tag.setSourceText(words[i]);
            stored.getTags().add(realm.copyToRealm(tag));
        }
    }

    /** Scrolls to the row and waits until it shows what is expected (picture, translations). */
    private static void assertRow(ListView list, int position, long date, String shown) {
        // The date is formatted with the default date format, which must match what the row's date
        // view shows.
        String expected = DateFormat.getDateInstance().format(new Date(date)) + shown;
        // Scrolling makes the row a visible child; until then describe() returns null.
        list.setSelection(position);
        try {
            // idleUntil keeps looping while the picture and translations load. If it times out
            // with an AssertionError, the assertEquals reports expected against actual text
            // instead of a bare timeout.
            TestSupport.idleUntil(() -> expected.equals(describe(list, position)));
        } catch (AssertionError timeout) {
            assertEquals(expected, describe(list, position));
        }
    }

    /** What a row shows: date|title|picture|visible tag words=translations, then "N more words". */
    private static String describe(ListView list, int position) {
        // A position that is not on screen gives a null child, hence the null return.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            return null;
        }
        String text = text(row, R.id.entry_item_date_text_view) + "|" + text(row, R.id.entry_item_title_text_view)
                + (((ImageView) row.findViewById(R.id.entry_item_image_view)).getDrawable() != null ? "|picture|" : "||");
        ViewGroup tags = row.findViewById(R.id.entry_item_tags_container);
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            // Hidden slots are skipped. Each visible slot adds "source=translation " with a
            // trailing space, so a four-tag row ends in a space.
            if (tag.getVisibility() == View.VISIBLE) {
                text += text(tag, R.id.entry_list_source_tag) + "=" + text(tag, R.id.entry_list_translated_tag) + " ";
            }
        }
        View more = row.findViewById(R.id.entry_item_tag_more);
        // The label is appended right after that trailing space, giving "...Bird 2 more words".
        return more.getVisibility() == View.VISIBLE ? text + ((TextView) more).getText() : text;
    }
}

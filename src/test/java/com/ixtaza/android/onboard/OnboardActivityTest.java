/*
 * Robolectric tests of onboarding. The first test lets MainActivity see a first launch: it must
 * start OnboardActivity and write the sample entry. The onboarding built from that intent is then
 * walked through both pages with a name, after which the name, the cleared first-launch flag and
 * the toolbar greeting are checked. The second test sends a synthetic leftward swipe to
 * CustomViewPager, first with paging off, then with it on.
 */
package com.ixtaza.android.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtaza.android.R;
import com.ixtaza.android.TestSupport;
import com.ixtaza.android.main.MainActivity;
import com.ixtaza.android.model.Entry;
import com.ixtaza.android.utilities.CustomViewPager;
import com.ixtaza.android.utilities.SharedPreferencesManager;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardActivityTest {

    /** Job 2: first launch opens onboarding, writes the sample entry; the name is saved and greeted. */
    @Test
    public void firstLaunchOnboardsTheUser() throws Exception {
        // First launch is left true here, so MainActivity starts onboarding.
        TestSupport.useTranslationStandIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardActivity.class.getName(), started.getComponent().getClassName());
        // The sample entry already exists at this point, under the fixed id looked up here, with
        // five tags.
        Entry sample = Realm.getDefaultInstance().where(Entry.class).equalTo("id", 111111111L).findFirst();
        assertEquals("Bilik Darjah", sample.getTitle());
        assertEquals(5, sample.getTags().size());

        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, started).setup().get();
        ViewPager pager = onboard.findViewById(R.id.onboard_view_pager);
        assertEquals(0, pager.getCurrentItem());
        onboard.findViewById(R.id.onboard_next_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        ((EditText) onboard.findViewById(R.id.onboard_user_edit_text)).setText(" Aina ");
        // The name is stored trimmed. Finishing the second page also clears the first-launch flag
        // and makes MainActivity's toolbar greet by name.
        onboard.findViewById(R.id.onboard_next_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(onboard.isFinishing());
        assertEquals("Aina", SharedPreferencesManager.getUserNameFromUserPreferences(main));
        assertFalse(SharedPreferencesManager.isFirstLaunch(main));
        assertEquals("Hi Aina!", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }

    /** Onboarding pages turn by their buttons only; with paging on, a swipe over a button turns them. */
    @Test
    public void swipesTurnPagesOnlyWhilePagingIsOn() {
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CustomViewPager pager = onboard.findViewById(R.id.onboard_view_pager);
        // With paging at its default, a swipe starting over the first Next button must not turn
        // the page.
        swipeLeftFrom(pager, onboard.findViewById(R.id.onboard_next_1));
        assertEquals(0, pager.getCurrentItem());

        pager.setPagingEnabled(true);
        swipeLeftFrom(pager, onboard.findViewById(R.id.onboard_next_1));
        assertEquals(1, pager.getCurrentItem());
    }

    /** A quick swipe to the left, 200 px in 50 ms, that starts on the given view. */
    private static void swipeLeftFrom(View pager, View start) {
        // Both locations are window coordinates. Their difference plus half the view's size is the
        // start view's centre in the pager's own coordinates, which dispatchTouchEvent expects.
        int[] p = new int[2];
        int[] s = new int[2];
        pager.getLocationInWindow(p);
        start.getLocationInWindow(s);
        float x = s[0] - p[0] + start.getWidth() / 2f;
        float y = s[1] - p[1] + start.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Six events 10 ms apart: DOWN at i=0, MOVE for 1–4, UP at 5. Each step is 40 px further
        // left, so the swipe covers 200 px in 50 ms.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x - i * 40, y, 0));
        }
    }
}

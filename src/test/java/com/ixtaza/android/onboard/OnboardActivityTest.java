package com.ixtaza.android.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtaza.android.R;
import com.ixtaza.android.TestSupport;
import com.ixtaza.android.main.MainActivity;
import com.ixtaza.android.model.Entry;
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
        TestSupport.useTranslationStandIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardActivity.class.getName(), started.getComponent().getClassName());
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
        onboard.findViewById(R.id.onboard_next_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(onboard.isFinishing());
        assertEquals("Aina", SharedPreferencesManager.getUserNameFromUserPreferences(main));
        assertFalse(SharedPreferencesManager.isFirstLaunch(main));
        assertEquals("Hi Aina!", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }
}

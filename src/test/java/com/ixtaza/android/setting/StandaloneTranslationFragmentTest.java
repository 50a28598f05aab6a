package com.ixtaza.android.setting;

import static com.ixtaza.android.TestSupport.showTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtaza.android.R;
import com.ixtaza.android.TestSupport;
import com.ixtaza.android.main.MainActivity;
import com.ixtaza.android.utilities.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Jobs 12 and 15: the translate tab of the main screen, with its speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class StandaloneTranslationFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useTranslationStandIn();
        SharedPreferencesManager.setIsFirstLaunch(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Job 12 and job 15: translating, speaking, keeping the tab's state across tab switches and
     * clearing it on the next start; the speech worker follows the picked target language.
     */
    @Test
    public void translatesSpeaksAndKeepsStateUntilNextStart() {
        // Speech supports Malay only, so the default target English cannot be spoken.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ms"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        showTab(activity, 1);
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        settle();
        View speaker = activity.findViewById(R.id.standalone_translation_speaker_button);
        assertFalse(speaker.isEnabled());

        // From English to Malay: the worker follows the new target, which speech supports.
        pick(activity, R.id.standalone_translation_from_spinner, 1);
        pick(activity, R.id.standalone_translation_to_spinner, 0);
        assertEquals(new Locale("ms"), shadowOf(tts).getCurrentLanguage());
        assertTrue(speaker.isEnabled());

        activity.findViewById(R.id.standalone_source_text_hint).performClick();
        ((TextView) activity.findViewById(R.id.standalone_source_text)).setText("classroom");
        activity.findViewById(R.id.standalone_translate_action).performClick();
        final TextView result = activity.findViewById(R.id.standalone_translated_text);
        TestSupport.idleUntil(() -> "Bilik Darjah".equals(result.getText().toString()));
        speaker.performClick();
        assertEquals("Bilik Darjah", shadowOf(tts).getLastSpokenText());

        // Back from the settings tab, the text, the result and both languages are still there.
        showTab(activity, 2);
        showTab(activity, 1);
        assertTab(activity, "classroom", "Bilik Darjah", 1, 0);

        // The next start clears them: the tab shows the user's default languages, Malay to English.
        controller.pause().stop().destroy();
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTab(next, 1);
        assertTab(next, "", "", 0, 1);
        assertEquals(View.VISIBLE, next.findViewById(R.id.standalone_source_text_hint).getVisibility());
    }

    /** Translate tapped twice, then the tab left before either result: neither shows up late. */
    @Test
    public void translationsStillRunningWhenTheTabIsLeftShowNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTab(activity, 1);
        List<Runnable> translations = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(translations::add);
        activity.findViewById(R.id.standalone_source_text_hint).performClick();
        ((TextView) activity.findViewById(R.id.standalone_source_text)).setText("classroom");
        activity.findViewById(R.id.standalone_translate_action).performClick();
        activity.findViewById(R.id.standalone_translate_action).performClick();
        showTab(activity, 2);
        assertEquals(2, translations.size());
        translations.forEach(Runnable::run);
        settle();
    }

    private static void pick(MainActivity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        settle();
    }

    private static void assertTab(MainActivity activity, String text, String result, int from, int to) {
        assertEquals(text, ((TextView) activity.findViewById(R.id.standalone_source_text)).getText().toString());
        assertEquals(result, ((TextView) activity.findViewById(R.id.standalone_translated_text)).getText().toString());
        assertEquals(from, ((Spinner) activity.findViewById(R.id.standalone_translation_from_spinner))
                .getSelectedItemPosition());
        assertEquals(to, ((Spinner) activity.findViewById(R.id.standalone_translation_to_spinner))
                .getSelectedItemPosition());
    }

    /** Lets layout, the tab animation and the selection callbacks run. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

/*
 * Exercises TaggingActivity under Robolectric, for a new entry built from title, caption and
 * picture extras, and for an existing entry that openEntry first writes to the default Realm. open
 * builds the activity, answers the speech data check and initialises text to speech unless
 * mNoSpeechCheckResult is set, then waits for the picture to load. Tests act through views, and
 * through dialogs found by tag in the activity's fragment manager, waiting with idle or
 * TestSupport.idleUntil for translations and layout. Each outcome is checked both on screen and in
 * Realm.
 */
package com.ixtaza.android.tagging;

import static com.ixtaza.android.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtaza.android.R;
import com.ixtaza.android.TestSupport;
import com.ixtaza.android.editEntry.EditEntryActivity;
import com.ixtaza.android.helper.TranslationAsyncTask;
import com.ixtaza.android.model.Entry;
import com.ixtaza.android.model.Tag;
import com.ixtaza.android.utilities.PointInDouble;
import com.ixtaza.android.utilities.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The entry screen: tagging a new entry and what the user does with an existing one.
 */
@RunWith(RobolectricTestRunner.class)
public class TaggingActivityTest {

    /**
     * The id of the entry openEntry writes; tests query Realm by it and expect it in the edit
     * intent.
     */
    private static final long ENTRY_ID = 5L;
    /**
     * The picture every test opens with; open waits until its drawable is set.
     */
    private static final String PICTURE = "assets://img/sample_photo.jpg";

    /**
     * Kept so tests can recreate, pause, stop and destroy the activity themselves.
     */
    private ActivityController<TaggingActivity> mController;
    private TaggingActivity mActivity;
    /** When set, open leaves the speech data check unanswered, as on a device still waiting for it. */
    private boolean mNoSpeechCheckResult;

    @Before
    public void setUp() throws Exception {
        // Routes translation through TestSupport, so translations give the fixed results the
        // assertions expect, such as "Ceria" to "Cheerful".
        TestSupport.useTranslationStandIn();
    }

    @Test
    public void tappingThePictureAddsATranslatedTagThatSaveKeeps() {
        // A new entry: no entry id, only a title, a caption and the image path under its literal
        // key.
        open(new Intent().putExtra(EditEntryActivity.EXTRA_TITLE, "Kelas")
                .putExtra(EditEntryActivity.EXTRA_CAPTION, "Hari ini")
                .putExtra("com.ixtaza.android.EXTRA_IMAGEPATH", PICTURE));

        // A tap at (100, 80) on the picture opens the tag type dialog.
        tap(mActivity.findViewById(R.id.tag_photo_image_view), 100, 80);
        SelectTagTypeDialogFragment types = dialog("SelectTagTypeDialogFragment");
        ListView list = types.getView().findViewById(R.id.tag_type_list_view);
        // The saved tag type is "WHAT?", so list position 2 is that type.
        list.performItemClick(null, 2, 2);
        idle();

        AddTagDialogFragment add = dialog("AddTagDialogFragment");
        View done = add.getView().findViewById(R.id.add_tag_done_button);
        // Done stays disabled while the text field is empty.
        assertFalse(done.isEnabled());
        ((TextView) add.getView().findViewById(R.id.add_tag_edit_text)).setText("Ceria ");
        assertTrue(done.isEnabled());
        done.performClick();
        // Translation runs off the main thread, so the test waits for its result. The source text
        // is shown as "Ceria", without the trailing space.
        TestSupport.idleUntil(() -> "Cheerful".equals(text(tagView(0), R.id.tag_translated_text)));
        assertEquals("Ceria", text(tagView(0), R.id.tag_source_text));

        // The entry is saved before destroy, so it survives and can be found by its title.
        mActivity.findViewById(R.id.tagging_save_button).performClick();
        mController.pause().stop().destroy();
        Entry entry = Realm.getDefaultInstance().where(Entry.class).equalTo("title", "Kelas").findFirst();
        assertEquals("Hari ini", entry.getCaption());
        Tag tag = entry.getTags().get(0);
        assertEquals("Ceria", tag.getSourceText());
        assertEquals("WHAT?", tag.getType());
    }

    @Test
    public void leavingANewEntryWithoutSaveDiscardsIt() {
        open(new Intent().putExtra(EditEntryActivity.EXTRA_TITLE, "Kelas")
                .putExtra("com.ixtaza.android.EXTRA_IMAGEPATH", PICTURE));
        // The new entry is already stored while it is being tagged.
        assertEquals(1, Realm.getDefaultInstance().where(Entry.class).findAll().size());

        // Back without save followed by destroy must remove that stored entry.
        mActivity.onBackPressed();
        mController.pause().stop().destroy();
        assertEquals(0, Realm.getDefaultInstance().where(Entry.class).findAll().size());
    }

    @Test
    public void rotatingWhileTaggingANewEntryKeepsItsTags() {
        open(new Intent().putExtra(EditEntryActivity.EXTRA_TITLE, "Kelas")
                .putExtra("com.ixtaza.android.EXTRA_IMAGEPATH", PICTURE));
        // Adds a tag through the dialog callback directly, skipping the dialogs.
        mActivity.onFinishAddTagDialog(tag(3L, "Ceria", 0.5, 0.5));

        // recreate replaces the activity instance, so mActivity must be reassigned before its
        // views are read.
        mActivity = mController.recreate().get();
        final ImageView image = mActivity.findViewById(R.id.tag_photo_image_view);
        // The new instance reloads the picture before tag views can be checked.
        TestSupport.idleUntil(() -> image.getDrawable() != null);
        assertEquals("Ceria", text(tagView(0), R.id.tag_source_text));
        // The tag added before recreation is also in Realm.
        assertEquals(1, Realm.getDefaultInstance().where(Entry.class).findFirst().getTags().size());

        mController.pause().stop().destroy();
        // The entry was never saved, so destroy deletes it along with its tag.
        assertEquals(0, Realm.getDefaultInstance().where(Entry.class).findAll().size());
    }

    @Test
    public void entryScreenShowsTheEntryAndItsTagsAsCirclesOrCards() {
        openEntry();
        assertEquals("Bilik Darjah", text(mActivity.findViewById(R.id.tagging_text_card_view), R.id.tagging_title_text_view));
        assertEquals("Hari ini", text(mActivity.findViewById(R.id.tagging_text_card_view), R.id.tagging_caption_text_view));
        // Tag view 0 is tag 1, "Bilik Darjah", and tag view 1 is tag 2, "Ceria".
        assertEquals("Bilik Darjah", text(tagView(0), R.id.tag_source_text));
        assertEquals("Classroom", text(tagView(0), R.id.tag_translated_text));
        assertEquals("Cheerful", text(tagView(1), R.id.tag_translated_text));
        // By default the cards are invisible and each tag shows only its circle.
        assertCards(View.INVISIBLE, View.INVISIBLE);
        assertEquals(View.VISIBLE, circle(0).getVisibility());

        // The toggle shows every card and hides the circles; a second click restores both.
        View toggle = mActivity.findViewById(R.id.tagging_fab_toggle_tags);
        toggle.performClick();
        assertCards(View.VISIBLE, View.VISIBLE);
        assertEquals(View.INVISIBLE, circle(0).getVisibility());
        toggle.performClick();
        assertCards(View.INVISIBLE, View.INVISIBLE);

        // A circle click shows only its own card and sets the others to GONE.
        circle(1).performClick();
        assertEquals(View.VISIBLE, tagView(1).getVisibility());
        assertEquals(View.GONE, tagView(0).getVisibility());
    }

    @Test
    public void draggingATagStoresItsNewPlace() {
        openEntry();
        View card = tagView(0);
        // The move is applied to the card's parent, so its translation is what gets compared.
        View root = (View) card.getParent();
        float startX = root.getTranslationX();
        float startY = root.getTranslationY();
        // The long click must report true for the drag to start.
        assertTrue(card.performLongClick());
        // The first move sets the starting point. The second, from (50, 50) to (80, 70), shifts
        // the tag by 30 and 20.
        touch(card, MotionEvent.ACTION_MOVE, 50, 50);
        touch(card, MotionEvent.ACTION_MOVE, 80, 70);
        touch(card, MotionEvent.ACTION_UP, 80, 70);

        assertEquals(startX + 30, root.getTranslationX(), 0.01);
        assertEquals(startY + 20, root.getTranslationY(), 0.01);
        // Stored as fractions of the picture as shown: its view width and the height that follows.
        ImageView image = mActivity.findViewById(R.id.tag_photo_image_view);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The shown height follows the view width: a view 400 wide showing an 800 by 600 bitmap
        // gives 400 * 600 / 800 = 300.
        double shownHeight = (double) image.getWidth() * bitmap.getHeight() / bitmap.getWidth();
        // Tag id 1 is the card that was dragged.
        Tag stored = Realm.getDefaultInstance().where(Tag.class).equalTo("id", 1L).findFirst();
        assertEquals((startX + 30) / image.getWidth(), stored.getLocationInImage().getX(), 0.0001);
        assertEquals((startY + 20) / shownHeight, stored.getLocationInImage().getY(), 0.0001);
    }

    private void open(Intent intent) {
        // setClass makes the intent explicit for TaggingActivity.
        mController = Robolectric.buildActivity(TaggingActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), TaggingActivity.class)).setup();
        mActivity = mController.get();
        // The first activity started for a result is the speech data check. It is taken off the
        // queue even when it is left unanswered.
        Intent check = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        if (!mNoSpeechCheckResult) {
            shadowOf(mActivity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
            // The host's speech engine speaks English and reports that it is ready.
            ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
            // English is registered as available before onInit reports success.
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        final ImageView image = mActivity.findViewById(R.id.tag_photo_image_view);
        // Every test needs the picture loaded before it taps it or measures it.
        TestSupport.idleUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void flashCardsPageTheTagsNewestFirstAndEditDeleteOrSpeakThem() {
        openEntry();
        // Cards must be visible before one can be clicked.
        mActivity.findViewById(R.id.tagging_fab_toggle_tags).performClick();
        tagView(0).performClick();
        idle();
        FlashCardDialogFragment cards = dialog("FlashCardDialogFragment");
        ViewPager pager = cards.getView().findViewById(R.id.view_pager);
        // The pager opens on the tapped tag. It is at index 1 because page 0 holds the newer tag
        // 2.
        assertEquals(1, pager.getCurrentItem());
        TestSupport.idleUntil(() -> "Cheerful".equals(text(page(pager, 0), R.id.flash_card_translated_text))
                && "Classroom".equals(text(page(pager, 1), R.id.flash_card_translated_text)));
        assertEquals("Ceria", text(page(pager, 0), R.id.flash_card_source_text));

        // The speaker reads the page's translated text aloud, not the source word.
        page(pager, 0).findViewById(R.id.flash_card_speaker_button).performClick();
        assertEquals("Cheerful", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // The first click enters editing and the second saves. That stores "Belajar" on tag 1 and
        // translates it again, to "Learn".
        View edit = page(pager, 1).findViewById(R.id.flash_card_edit_button);
        edit.performClick();
        ((TextView) page(pager, 1).findViewById(R.id.flash_card_edit_text)).setText("Belajar");
        edit.performClick();
        TestSupport.idleUntil(() -> "Learn".equals(text(tagView(0), R.id.tag_translated_text)));
        assertEquals("Belajar", Realm.getDefaultInstance().where(Tag.class).equalTo("id", 1L).findFirst().getSourceText());

        // After the edit, the page at index 0 may not have a view yet, so the test waits for it.
        TestSupport.idleUntil(() -> page(pager, 0) != null);
        // Deleting page 0 removes tag 2, leaving tag 1 as the only child.
        page(pager, 0).findViewById(R.id.flash_card_delete_button).performClick();
        TestSupport.idleUntil(() -> ((ViewGroup) mActivity.findViewById(R.id.tags_view)).getChildCount() == 1);
        assertEquals("Belajar", text(tagView(0), R.id.tag_source_text));
        Entry entry = Realm.getDefaultInstance().where(Entry.class).equalTo("id", ENTRY_ID).findFirst();
        assertEquals(1, entry.getTags().size());
        assertEquals(1L, entry.getTags().get(0).getId());
    }

    /** Flash cards closed before their translations fail release their database handle and show nothing late. */
    @Test
    public void closingFlashCardsReleasesThemAndTheirPendingTranslations() {
        // Points translation requests at port 1 of localhost, so they cannot succeed.
        System.setProperty(TranslationAsyncTask.TRANSLATION_URL_PROPERTY, "https://localhost:1/?key=");
        openEntry();
        // Taken after the entry screen is open, so only the flash cards can change it.
        int handles = TestSupport.realmOpenCount();
        List<Runnable> translations = new ArrayList<>();
        // AsyncTasks are collected in the list instead of running, so their translations stay
        // pending until the cards are closed.
        ShadowPausedAsyncTask.overrideExecutor(translations::add);
        mActivity.findViewById(R.id.tagging_fab_toggle_tags).performClick();
        tagView(0).performClick();
        idle();
        dialog("FlashCardDialogFragment").getView().findViewById(R.id.flash_card_cancel_button).performClick();
        idle();
        // An equal count means closing the cards released their Realm.
        assertEquals(handles, TestSupport.realmOpenCount());

        // One pending translation per tag.
        assertEquals(2, translations.size());
        // They run after the dialog is gone. The test passes if nothing throws and nothing is
        // shown.
        translations.forEach(Runnable::run);
        idle();
    }

    @Test
    public void editActionsEditTitleAndCaptionOrTurnOnTapToTag() {
        openEntry();
        mActivity.findViewById(R.id.tagging_edit_button).performClick();
        idle();
        dialog("EditActionDialogFragment").getView().findViewById(R.id.edit_action_edit_title_and_caption).performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(EditEntryActivity.class.getName(), started.getComponent().getClassName());
        // The edit screen receives the entry id as a long extra; 0 is only the fallback value.
        assertEquals(ENTRY_ID, started.getLongExtra(TaggingActivity.EXTRA_ENTRYID, 0));

        // The edit screen is built from the intent TaggingActivity sent, so it loads the same
        // entry.
        EditEntryActivity edit = Robolectric.buildActivity(EditEntryActivity.class, started).setup().get();
        ((TextView) edit.findViewById(R.id.edit_entry_title_input)).setText("Kelas Baru");
        ((TextView) edit.findViewById(R.id.edit_entry_caption_input)).setText("Hari kedua");
        // The edit screen's save button reuses the id tagging_save_button.
        edit.findViewById(R.id.tagging_save_button).performClick();
        idle();
        assertTrue(edit.isFinishing());
        // The entry screen shows the new title and caption without being reopened.
        assertEquals("Kelas Baru", text(mActivity.findViewById(R.id.tagging_text_card_view), R.id.tagging_title_text_view));
        assertEquals("Hari kedua", text(mActivity.findViewById(R.id.tagging_text_card_view), R.id.tagging_caption_text_view));
        assertEquals("Kelas Baru", Realm.getDefaultInstance().where(Entry.class).equalTo("id", ENTRY_ID).findFirst().getTitle());

        mActivity.findViewById(R.id.tagging_edit_button).performClick();
        idle();
        // Add tags turns on tap to tag, which shows the top message.
        dialog("EditActionDialogFragment").getView().findViewById(R.id.edit_action_add_tags).performClick();
        idle();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.tagging_top_message).getVisibility());
        tap(mActivity.findViewById(R.id.tag_photo_image_view), 100, 80);
        // dialog fails the test if the tag type dialog did not open.
        dialog("SelectTagTypeDialogFragment");
    }

    @Test
    public void shareDrawsTheEntryToAPngAndOffersItToAChooser() throws Exception {
        openEntry();
        mActivity.findViewById(R.id.tagging_share_button).performClick();
        // Sharing first asks for write storage permission; TestSupport grants it and returns the
        // requested permissions.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                TestSupport.answerPermissionDialog(mActivity, PackageManager.PERMISSION_GRANTED)[0]);
        // This option hides the tag layer while the picture is drawn.
        dialog("ShareEntryDialogFragment").getView().findViewById(R.id.share_action_hide_tags_title).performClick();
        assertEquals(View.INVISIBLE, ((View) tagView(0).getParent()).getVisibility());

        // The image is written in the background, so the chooser starts later.
        TestSupport.idleUntil(() -> shadowOf(mActivity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps the ACTION_SEND intent under EXTRA_INTENT.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        File file = new File(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).getPath());
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(file)) {
            // The file must hold at least eight bytes.
            assertEquals(8, in.read(head));
        }
        // The first eight bytes must equal the listed header, and the file must be over 1000
        // bytes.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, head);
        assertTrue(file.length() > 1000);

        // Once the chooser returns, the tags and circles are shown again.
        shadowOf(mActivity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, ((View) tagView(0).getParent()).getVisibility());
        assertEquals(View.VISIBLE, circle(0).getVisibility());
    }

    @Test
    public void deleteAsksNamingTheEntryThenRemovesItAndCloses() {
        openEntry();
        mActivity.findViewById(R.id.tagging_delete_button).performClick();
        idle();
        View confirm = dialog("DeleteEntryDialogFragment").getView();
        // The confirmation names the entry by its title.
        assertEquals("Delete \"Bilik Darjah\"?", text(confirm, R.id.delete_entry_message));
        confirm.findViewById(R.id.delete_entry_delete_button).performClick();
        // Delete closes the screen, and destroy is driven so the removal can be checked in Realm.
        assertTrue(mActivity.isFinishing());
        mController.pause().stop().destroy();
        assertNull(Realm.getDefaultInstance().where(Entry.class).equalTo("id", ENTRY_ID).findFirst());
    }

    @Test
    public void languageBarChangesTheEntryLanguagesAndEveryTranslation() {
        openEntry();
        // The bar shows the target language name in capitals.
        assertEquals("ENGLISH", text(mActivity.findViewById(R.id.language_options_bar), R.id.translate_to));
        mActivity.findViewById(R.id.language_options_bar).performClick();
        idle();
        Spinner target = dialog("LanguageOptionsDialogFragment").getView().findViewById(R.id.translation_options_spinner_2);
        // Position 2 of the target spinner gives "zh-cn", which is written to the entry and drives
        // the new translations.
        target.setSelection(2);
        TestSupport.idleUntil(() -> "教室".equals(text(tagView(0), R.id.tag_translated_text))
                && "开朗".equals(text(tagView(1), R.id.tag_translated_text)));
        assertEquals("zh-cn", Realm.getDefaultInstance().where(Entry.class).equalTo("id", ENTRY_ID).findFirst().getTargetLanguageCode());
        assertTrue("chinese".equalsIgnoreCase(text(mActivity.findViewById(R.id.language_options_bar), R.id.translate_to)));
        // The user's default target stays "en": only the entry changed.
        assertEquals("en", SharedPreferencesManager.getTargetLanguageFromUserPreferences(mActivity));
        // Job 15: speech follows the entry's target language.
        assertEquals("zh-cn", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage().getLanguage());
    }

    /** Before the speech check answers, a tag card still opens its flash cards and the languages still change. */
    @Test
    public void withoutSpeechTagCardsOpenAndLanguagesChange() {
        // Must be set before openEntry, because open reads it.
        mNoSpeechCheckResult = true;
        openEntry();
        mActivity.findViewById(R.id.tagging_fab_toggle_tags).performClick();
        tagView(0).performClick();
        idle();
        FlashCardDialogFragment cards = dialog("FlashCardDialogFragment");
        // With no speech engine initialised, the speaker button is disabled.
        assertFalse(cards.getView().findViewById(R.id.flash_card_speaker_button).isEnabled());
        // Dismissed directly, so the language bar can be clicked next.
        cards.dismiss();

        mActivity.findViewById(R.id.language_options_bar).performClick();
        idle();
        ((Spinner) dialog("LanguageOptionsDialogFragment").getView().findViewById(R.id.translation_options_spinner_2)).setSelection(2);
        // Translations still follow the new target without speech.
        TestSupport.idleUntil(() -> "教室".equals(text(tagView(0), R.id.tag_translated_text)));
    }

    /** Writes an entry (ms to en) with two tags, the newer one second, and opens it. */
    private void openEntry() {
        final Entry entry = new Entry();
        entry.setId(ENTRY_ID);
        entry.setTitle("Bilik Darjah");
        entry.setCaption("Hari ini");
        entry.setImagePath(PICTURE);
        entry.setSourceLanguageCode("ms");
        entry.setTargetLanguageCode("en");
        entry.setCreatedDate(new Date());
        Realm.getDefaultInstance().executeTransaction(realm -> {
            // copyToRealmOrUpdate replaces any entry already stored with this id. The tags are
            // copied in, then added to the managed entry's list.
            Entry stored = realm.copyToRealmOrUpdate(entry);
            stored.getTags().add(realm.copyToRealm(tag(1L, "Bilik Darjah", 0.2, 0.2)));
            stored.getTags().add(realm.copyToRealm(tag(2L, "Ceria", 0.5, 0.5)));
        });
        open(new Intent().putExtra(TaggingActivity.EXTRA_ENTRYID, ENTRY_ID));
        // Waits until both tag views exist and both translations have filled in.
        TestSupport.idleUntil(() -> ((ViewGroup) mActivity.findViewById(R.id.tags_view)).getChildCount() == 2
                && !text(tagView(0), R.id.tag_translated_text).isEmpty()
                && !text(tagView(1), R.id.tag_translated_text).isEmpty());
    }

    private static Tag tag(long id, String word, double x, double y) {
        Tag tag = new Tag();
        tag.setId(id);
        // The created time is id * 1000 ms, so a higher id is newer: tag 2 is newer than tag 1.
        tag.setCreatedDate(new Date(id * 1000));
        tag.setType("WHAT?");
        tag.setSourceText(word);
        tag.setLocationInImage(new PointInDouble(x, y));
        return tag;
    }

    private static void tap(View view, float x, float y) {
        // A down then an up at the same point makes a tap; the idle lets any dialog it opens
        // commit.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T dialog(String tag) {
        // The cast is unchecked, so a wrong type surfaces as a ClassCastException at the caller.
        // assertNotNull uses the tag as its failure message.
        T fragment = (T) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment;
    }

    private void assertCards(int first, int second) {
        assertEquals(first, tagView(0).getVisibility());
        assertEquals(second, tagView(1).getVisibility());
    }

    private View circle(int i) {
        // The circle is a sibling of the card inside the same per-tag parent.
        return ((View) tagView(i).getParent()).findViewById(R.id.tagging_circle_indicator);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static View page(ViewPager pager, int i) {
        // This is the view of the adapter's fragment at index i. It can be null before the pager
        // has created that page.
        return ((FlashCardDetailFragmentAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private View tagView(int i) {
        // Each child of tags_view wraps one tag, and the card is found inside it.
        return ((ViewGroup) mActivity.findViewById(R.id.tags_view)).getChildAt(i).findViewById(R.id.tag_item_card_view);
    }

    private static void idle() {
        // Runs only what is already due on the main looper. Unlike settle in the settings tests,
        // it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

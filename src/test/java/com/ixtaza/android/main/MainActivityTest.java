/*
 * Robolectric tests of the main screen's startup and its routes into other screens. They cover
 * clearing saved translate-tab text on app start, the tab bar and the FAB sheet, and taking a
 * photo through the permission dialog and a rotation into the edit screen and on to tagging. They
 * also cover picking a picture through the Gallery provider, and speech data and engine failures.
 * launch() skips onboarding by clearing the first-launch flag first. choose() opens the FAB sheet
 * and taps one of its items, idling the main looper after each click so posted work runs before
 * anything is asserted.
 */
package com.ixtaza.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.ixtaza.android.R;
import com.ixtaza.android.TestSupport;
import com.ixtaza.android.editEntry.EditEntryActivity;
import com.ixtaza.android.helper.TextToSpeechWorker;
import com.ixtaza.android.tagging.TaggingActivity;
import com.ixtaza.android.utilities.SharedPreferencesManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application supplies preferences, the package manager, permissions and the
     * content resolver for every test.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Job 1: a new start clears the translate tab's state; the main screen has its tabs and sheet. */
    @Test
    public void startClearsTranslateTabAndShowsMainScreen() {
        // Each key gets a value first, so the test can see each one removed by the app's start.
        String[] keys = {"standalone_source_text", "standalone_translated_text",
                "standalone_source_lang", "standalone_target_lang"};
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        for (String key : keys) {
            prefs.edit().putString(key, "ms").commit();
        }
        // Running the application's onCreate again executes its startup code as a new process
        // would. Afterwards none of the four keys may remain.
        mApp.onCreate(); // the next start of the app
        for (String key : keys) {
            assertFalse(key, prefs.contains(key));
        }

        MainActivity activity = launch();
        AHBottomNavigation bar = activity.findViewById(R.id.bottom_navigation);
        assertEquals(3, bar.getItemsCount());
        // The three tab titles are joined with spaces in tab order, so a wrong order fails too.
        assertEquals("Entries Translate Settings", bar.getItem(0).getTitle(activity) + " "
                + bar.getItem(1).getTitle(activity) + " " + bar.getItem(2).getTitle(activity));
        // The sheet is shown by work posted from the click, hence the idle before checking its
        // visibility.
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_sheet).getVisibility());
        assertEquals("Take photo", text(activity, R.id.fab_sheet_item_take_photo));
        assertEquals("Select photo", text(activity, R.id.fab_sheet_item_select_photo));
    }

    /**
     * Job 4, camera: permission asked (denied, then granted), photo taken while the screen turns,
     * edit screen, Next.
     */
    @Test
    public void photoFromCameraGoesThroughEditScreenToTagging() throws Exception {
        // Without a resolvable camera activity the capture intent could not be resolved. This
        // ResolveInfo makes the package manager report one for ACTION_IMAGE_CAPTURE.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // As on a device, Pictures lies in the external storage root (the FileProvider's root).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        SharedPreferencesManager.setIsFirstLaunch(mApp, false);
        // The controller is kept so the activity can be recreated later while the camera is open.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // On the first attempt the dialog is denied and no activity is started for a result. The
        // second attempt is granted, and only then does the capture intent go out.
        choose(activity, R.id.fab_sheet_item_take_photo);
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        choose(activity, R.id.fab_sheet_item_take_photo);
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);

        // Only the last segment of the EXTRA_OUTPUT Uri is used: the photo is expected under
        // Pictures/MyD/ with that name. The test fills it with a 40×30 JPEG, as the camera would.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MyD/" + output.getLastPathSegment());
        String path = "file://" + photo.getAbsolutePath();
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Recreating the activity stands for the screen turning while the camera app is open. The
        // new instance must still know the photo's path when the result arrives.
        activity = controller.recreate().get();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditEntryActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(path, edit.getStringExtra(MainActivity.EXTRA_IMAGEPATH));

        // The image card turns visible only once the picture has loaded, so the test waits for it.
        EditEntryActivity editor = Robolectric.buildActivity(EditEntryActivity.class, edit).setup().get();
        TestSupport.idleUntil(() -> editor.findViewById(R.id.entry_image_card_view).getVisibility() == View.VISIBLE);
        View next = editor.findViewById(R.id.tagging_next_button);
        // Next stays disabled until the title and caption are filled in.
        assertFalse(next.isEnabled());
        ((EditText) editor.findViewById(R.id.edit_entry_title_input)).setText(" Pasar ");
        ((EditText) editor.findViewById(R.id.edit_entry_caption_input)).setText("Hari Sabtu");
        assertTrue(next.isEnabled());
        next.performClick();
        Intent tagging = shadowOf(editor).getNextStartedActivity();
        assertEquals(TaggingActivity.class.getName(), tagging.getComponent().getClassName());
        // The title " Pasar " arrives trimmed; the caption and the image path pass through
        // unchanged.
        assertEquals("Pasar", tagging.getStringExtra(EditEntryActivity.EXTRA_TITLE));
        assertEquals("Hari Sabtu", tagging.getStringExtra(EditEntryActivity.EXTRA_CAPTION));
        assertEquals(path, tagging.getStringExtra(MainActivity.EXTRA_IMAGEPATH));
    }

    /** Job 4, gallery: the picked picture's file path opens the edit screen. */
    @Test
    public void photoFromGalleryOpensEditScreen() {
        // Both storage permissions are granted up front, so no dialog stands between the tap and
        // the picker.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Gallery.class, "media");
        MainActivity activity = launch();

        choose(activity, R.id.fab_sheet_item_select_photo);
        // The picker is a chooser whose EXTRA_INTENT wraps the ACTION_PICK intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditEntryActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("file:///sdcard/DCIM/IMG_7.jpg", edit.getStringExtra(MainActivity.EXTRA_IMAGEPATH));

        // A picture without a file path (an online gallery), or from a provider that answers with
        // no cursor, is first copied into a file of its own.
        for (String picked : new String[] {"content://media/external/images/media/8", "content://cloud/9"}) {
            Uri online = Uri.parse(picked);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // The resolver serves a 40×30 JPEG for this Uri; the activity reads it to make its own
            // copy.
            shadowOf(mApp.getContentResolver()).registerInputStream(online, new ByteArrayInputStream(jpeg.toByteArray()));
            choose(activity, R.id.fab_sheet_item_select_photo);
            chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(online));
            // getNextStartedActivity removes the intent it returns, so later polls see null. The
            // array keeps the path once the edit intent has appeared.
            final String[] copy = new String[1];
            TestSupport.idleUntil(() -> {
                Intent next = shadowOf(activity).getNextStartedActivity();
                copy[0] = next == null ? copy[0] : next.getStringExtra(MainActivity.EXTRA_IMAGEPATH);
                return copy[0] != null;
            });
            // The copy's Uri is turned back into a file path, and that file must not be empty.
            assertTrue(new File(Uri.parse(copy[0]).getPath()).length() > 0);
        }
    }

    /** Job 15: a failing speech data check asks to install the data; a failing engine says so. */
    @Test
    public void failingSpeechDataOrEngineIsReported() {
        MainActivity activity = launch();
        // Showing the Translate tab (index 1) starts a speech data check for a result.
        TestSupport.showTab(activity, 1);
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A CHECK_VOICE_DATA_FAIL answer must lead to ACTION_INSTALL_TTS_DATA being started.
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());

        // The array holds the callback's value; it stays null if the callback is never called.
        final Boolean[] ready = new Boolean[1];
        new TextToSpeechWorker(activity, "ms", result -> ready[0] = result);
        // Delivering ERROR to the engine's init listener must report false to the callback.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals(Boolean.FALSE, ready[0]);
    }

    /** The host's gallery: the file path (DATA) of the picked picture, none for picture 8. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets a single-row cursor with only the DATA column: the path for picture 7,
         * and null for any other id.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {"7".equals(uri.getLastPathSegment()) ? "/sdcard/DCIM/IMG_7.jpg" : null});
            return cursor;
        }
        /**
         * Only query and getType are used by the test; inserts, deletes and updates change
         * nothing.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private MainActivity launch() {
        SharedPreferencesManager.setIsFirstLaunch(mApp, false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The first idle shows the sheet before its item is tapped; the second lets the item's action
     * run.
     */
    private static void choose(MainActivity activity, int item) {
        activity.findViewById(R.id.fab).performClick();
        idle();
        activity.findViewById(item).performClick();
        idle();
    }

    /** Answers the host's permission dialog. */
    private void answerPermission(MainActivity activity, int result) {
        // TestSupport answers the dialog with the given result and returns the requested
        // permission names. WRITE_EXTERNAL_STORAGE must be the first of them.
        String[] names = TestSupport.answerPermissionDialog(activity, result);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, names[0]);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

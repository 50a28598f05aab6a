/*
 * Runs the app's main screen. A bottom navigation bar swaps three fragments in one container by
 * tag, and a floating button opens a sheet for taking or picking a photo. A photo action first
 * checks storage permissions, resuming from onRequestPermissionsResult when a request was needed,
 * then starts a camera or gallery activity whose result arrives in onActivityResult. The resolved
 * file path is wrapped as a file URI and passed to EditEntryActivity. Text-to-speech is set up
 * only when the translation tab first opens, through a data-check activity whose result creates
 * the worker that the translation fragment's callbacks then use.
 */
package com.ixtaza.android.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.ixtaza.android.R;
import com.ixtaza.android.editEntry.EditEntryActivity;
import com.ixtaza.android.helper.OnAsyncTaskListener;
import com.ixtaza.android.helper.SaveImageFileAsyncTask;
import com.ixtaza.android.helper.TextToSpeechWorker;
import com.ixtaza.android.model.Entry;
import com.ixtaza.android.model.Tag;
import com.ixtaza.android.onboard.OnboardActivity;
import com.ixtaza.android.setting.SettingsFragment;
import com.ixtaza.android.setting.StandaloneTranslationFragment;
import com.ixtaza.android.utilities.CustomFab;
import com.ixtaza.android.utilities.PhotoFileManager;
import com.ixtaza.android.utilities.PointInDouble;
import com.ixtaza.android.utilities.SharedPreferencesManager;
import com.ixtaza.android.utilities.ThemeUtilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for the two sheet items, the tab listener for the bottom bar and the
 * listener of the translation fragment, so all three kinds of events are handled in this one
 * class.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener
        , AHBottomNavigation.OnTabSelectedListener,StandaloneTranslationFragment.StandaloneTranslationFragmentListener {

    public static final String LOG_TAG = MainActivity.class.getName();

    // Text to speech data check request code
    private static final int TTS_CHECKCODE = 189;

    /**
     * Shown when tab 0 is chosen and hidden for tabs 1 and 2; the sheet held by materialSheetFab
     * expands out of this button.
     */
    CustomFab floatingActionButton;
    private MaterialSheetFab materialSheetFab;
    private AHBottomNavigationAdapter navigationAdapter;

    // Request codes used for adding an image
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * These two codes are also the values stored in userChosenTask, so one constant names both the
     * pending action and the activity result to expect.
     */
    private static final int REQUEST_SELECT_PHOTO = 2;

    /**
     * Target file of the current camera capture, set in openCameraIntent and read in
     * onCapturedImageResult once the camera returns RESULT_OK.
     */
    private File photoFile;
    /**
     * Holds REQUEST_TAKE_PHOTO or REQUEST_SELECT_PHOTO from the last sheet click; until the first
     * click it is 0, and a granted permission then starts neither action.
     */
    private int userChosenTask;
    /**
     * URI handed to the camera with read and write access; that access is revoked after a
     * successful capture.
     */
    private Uri photoUri;

    /**
     * Both permission codes share one branch in onRequestPermissionsResult, so a grant of either
     * one resumes the chosen task.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 101;
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 102;

    // Intent extra key for the image path passed to Edit Entry Activity
    public static final String EXTRA_IMAGEPATH = "com.ixtaza.android.EXTRA_IMAGEPATH";

    /**
     * Null until a passing voice data check in onActivityResult creates it, and set back to null
     * in onDestroy.
     */
    private TextToSpeechWorker textToSpeechWorker;
    public TextToSpeechWorker tts;
    /**
     * Read once in onCreate; it picks the window theme and the colors of the bottom bar and the
     * floating button.
     */
    private int themeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The camera app may outlive this activity, so its result is matched to the saved photo file.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
            photoUri = savedInstanceState.getParcelable("photoUri");
        }

        // Setting Theme
        themeId = SharedPreferencesManager.getThemeIdFromUserPreferences(this);

        // setTheme must run before setContentView so the inflated layout uses it; each stored
        // theme maps to its NoActionBar variant, and any value not listed here falls back to the
        // default NoActionBar theme.
        if(themeId == R.style.AppThemePink ) {
            setTheme(R.style.AppThemePink_NoActionBar);
        } else if(themeId == R.style.AppThemeBlueGrey) {
            setTheme(R.style.AppThemeBlueGrey_NoActionBar);
        } else if(themeId == R.style.AppThemeDarkBlue) {
            setTheme(R.style.AppThemeDarkBlue_NoActionBar);
        } else if(themeId == R.style.AppThemeDarkPink) {
            setTheme(R.style.AppThemeDarkPink_NoActionBar);
        } else if(themeId == R.style.AppThemeDarkBrown) {
            setTheme(R.style.AppThemeDarkBrown_NoActionBar);
        } else {
            setTheme(R.style.AppTheme_NoActionBar);
        }

        // The layout must exist before the transaction below puts a new MainActivityFragment into
        // main_fragment_container under the tag that onTabSelected looks up; this runs on every
        // onCreate, recreation included.
        setContentView(R.layout.activity_main);

        // Load Main Activity Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, new MainActivityFragment(), "MainActivityFragment")
                .commit();

        // Setup bottom navigation bar
        initializeBottomNavigationBar();

        // Setup FAB stuff
        initializeFloatingActionButton();

        // Check if app is first time lauched, if true launch Onboard Activity
        Boolean isFirstLaunch = SharedPreferencesManager.isFirstLaunch(this);
        // OnboardActivity opens on top of this one while the sample entry is written here straight
        // away.
        if (isFirstLaunch) {
            Intent intent = new Intent(this, OnboardActivity.class);
            startActivity(intent);
            createSampleEntry();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the capture target across recreation while the camera app is in front; File is
        // Serializable and Uri is Parcelable, which is why these two put calls are used.
        outState.putSerializable("photoFile", photoFile);
        outState.putParcelable("photoUri", photoUri);
    }

    private void initializeBottomNavigationBar() {
        // Setup bottom navigation bar
        AHBottomNavigation bottomNavigation = findViewById(R.id.bottom_navigation);
        // The adapter builds the bar items from menu_bottom_navigation_view, so the positions 0, 1
        // and 2 handled in onTabSelected follow that menu's item order.
        navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.menu_bottom_navigation_view);
        navigationAdapter.setupWithBottomNavigation(bottomNavigation);

        // Set color of bottom navigation bar according to current theme
        int accentColor = ThemeUtilities.getPrimaryColorForCurrentTheme(this, themeId);
        // Selected tabs use the theme's primary color and unselected tabs its inactive variant,
        // both worked out from themeId.
        int inactiveColor = ThemeUtilities.getInactivePrimaryColorForCurrentTheme(this, themeId);

        // Set font of the bottom navigation bar
        String fontPath = "fonts/ComicNeue_Bold.otf";
        Typeface customFont = Typeface.createFromAsset(getAssets(), fontPath);
        bottomNavigation.setAccentColor(accentColor);
        bottomNavigation.setInactiveColor(inactiveColor);
        bottomNavigation.setTitleTypeface(customFont);

        // Other attributes for bottom navigation bar
        bottomNavigation.setUseElevation(false);
        bottomNavigation.setBehaviorTranslationEnabled(true);
        // Tab taps, including taps on the tab already selected, are delivered to onTabSelected.
        bottomNavigation.setOnTabSelectedListener(this);
    }

    private void initializeFloatingActionButton() {
        // Setup FAB stuff
        floatingActionButton = findViewById(R.id.fab);
        View sheetView = findViewById(R.id.fab_sheet);
        View overlay = findViewById(R.id.overlay);
        int color = ThemeUtilities.getAccentColorForCurrentTheme(this, themeId);
        // The same accent color is passed for the sheet and for the button, so both keep one color
        // while the sheet morphs.
        materialSheetFab = new MaterialSheetFab<>(floatingActionButton, sheetView, overlay, color, color);

        // Set up onclick listener for subFABs
        findViewById(R.id.fab_sheet_item_take_photo).setOnClickListener(this);
        // Only these two sheet items are routed to onClick; its switch tells them apart by view
        // id.
        findViewById(R.id.fab_sheet_item_select_photo).setOnClickListener(this);
    }

    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {

        // The transaction is only committed when a different tab is chosen; on reselection it
        // stays unused.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // wasSelected means the tapped tab is already current, so the fragment in the container is
        // the one carrying that tab's tag; position 1 has no reselect action.
        if(wasSelected) {
            // If Bottom Nav Item is reselected, then scroll fragment to the top item
            if(position == 0) {
                MainActivityFragment mainActivityFragment = (MainActivityFragment) getSupportFragmentManager()
                        .findFragmentByTag("MainActivityFragment");
                mainActivityFragment.scrollToTop();
            } else if( position == 2 ) {
                SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager()
                        .findFragmentByTag("SettingsFragment");
                settingsFragment.scrollToTop();
            }

        } else {
            switch(position) {
                case 0:
                    // The open transition is applied only on API 21 and above (SDK_INT greater
                    // than 20).
                    if (android.os.Build.VERSION.SDK_INT > 20) {
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    }
                    ft.replace(R.id.main_fragment_container, new MainActivityFragment(), "MainActivityFragment");
                    // commitNow runs the replace at once, so the new fragment is in the container
                    // before the action bar and button are updated.
                    ft.commitNow();

                    // Update the ActionBar and FloatingActionButton
                    if( getSupportActionBar() != null) {
                        getSupportActionBar().show();
                    }
                    floatingActionButton.show();
                    break;
                case 1:
                    if (android.os.Build.VERSION.SDK_INT > 20) {
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    }
                    StandaloneTranslationFragment standaloneTranslationFragment = new StandaloneTranslationFragment();
                    // The listener must be set on each new instance so tag reading and language
                    // changes in the fragment reach onReadingTagListener and
                    // onSelectingNewLanguage here.
                    standaloneTranslationFragment.setStandaloneTranslationFragmentListener(this);
                    ft.replace(R.id.main_fragment_container, standaloneTranslationFragment, "StandaloneTranslationFragment");
                    ft.commitNow();

                    // Hide the ActionBar and FloatingActionButton
                    if( getSupportActionBar() != null) {
                        getSupportActionBar().hide();
                    }
                    floatingActionButton.hide();

                    // Initialize Text-to-speech worker
                    if( textToSpeechWorker == null ){
                        // Only the check is started here; the worker itself is created later in
                        // onActivityResult when the check result comes back.
                        initializeTextToSpeechWorker();
                    }
                    break;
                case 2:
                    if (android.os.Build.VERSION.SDK_INT > 20) {
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    }
                    ft.replace(R.id.main_fragment_container, new SettingsFragment(), "SettingsFragment");
                    ft.commitNow();

                    // Hide the ActionBar and FloatingActionButton
                    if( getSupportActionBar() != null) {
                        getSupportActionBar().hide();
                    }
                    floatingActionButton.hide();
                    break;
                // Any position other than 0 to 2 returns false, telling the bar the selection was
                // not handled.
                default : return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.fab_sheet_item_take_photo:
                userChosenTask = REQUEST_TAKE_PHOTO;
                // userChosenTask is set before the checks so onRequestPermissionsResult knows
                // which action to resume. Because && short-circuits, a denied write permission
                // stops the read check, and so the read request, for this click.
                if( canWriteToExternalStorage() && canReadFromExternalStorage()) {
                    openCameraIntent();
                }
                break;
            case R.id.fab_sheet_item_select_photo:
                userChosenTask = REQUEST_SELECT_PHOTO;
                if( canWriteToExternalStorage() && canReadFromExternalStorage()) {
                    openGallery();
                }
                break;
        }
        // The sheet is hidden after either item, whether or not its action started or is waiting
        // for a permission answer.
        materialSheetFab.hideSheet();
    }

    /**
     * Returns true only when the permission is already held; otherwise it starts a request and
     * returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    private boolean canWriteToExternalStorage() {
        boolean canWriteToExternalStorage = false;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE);
        }else {
            canWriteToExternalStorage = true;
        }
        return canWriteToExternalStorage;
    }

    /**
     * Same pattern as canWriteToExternalStorage, for read access and its own request code.
     */
    private boolean canReadFromExternalStorage() {
        boolean canReadFromExternalStorage = false;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_READ_EXTERNAL_STORAGE);
        }else {
            canReadFromExternalStorage = true;
        }
        return canReadFromExternalStorage;
    }

    /**
     * Does nothing when no installed activity can handle ACTION_IMAGE_CAPTURE; otherwise prepares
     * a fresh file and starts the camera for a result.
     */
    private void openCameraIntent() {

        // If there is a camera activity to handle the intent and create the file
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                photoFile = PhotoFileManager.createPhotoFile();
            } catch (IOException e) {
                // Error occurred while creating the File; the previous capture's file is not reused
                photoFile = null;
                Log.e(LOG_TAG, "Error occured while creating the photo file");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Every activity that can handle the capture intent gets read and write access to
                // the URI, so whichever camera app the user picks can write the photo through it.
                photoUri = PhotoFileManager.createPhotoUriForFile(this, photoFile);
                List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // With EXTRA_OUTPUT the camera writes the full image to photoUri, which is why
                // onCapturedImageResult reads photoFile instead of the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            } else {
                Log.e(LOG_TAG, "Photo file is null");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for a single permission, so grantResults[0] is that permission's
        // answer.
        switch(requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE:
            case REQUEST_READ_EXTERNAL_STORAGE: {
                // The results array is empty when the permission dialog is dismissed without an
                // answer, and nothing is started then.
                if( grantResults.length > 0 ) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // The chosen action starts directly from here, without running the two
                        // checks in onClick again.
                        if (userChosenTask == REQUEST_TAKE_PHOTO) {
                            openCameraIntent();
                        } else if (userChosenTask == REQUEST_SELECT_PHOTO) {
                            openGallery();
                        }
                    }
                }
                break;
            }
        }
    }

    private void openGallery() {
        // Open the Gallery app from the device
        Intent intent = new Intent();
        // ACTION_PICK on the external images collection lets the user choose one image; the
        // chooser wraps it with the title "Select File".
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_SELECT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code first. TextToSpeech.Engine.CHECK_VOICE_DATA_PASS is 1, which
        // is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so a passing TTS data check reaches
        // the default branch; a failing one (CHECK_VOICE_DATA_FAIL, 0) falls through to it. Photo
        // requests are acted on only when the result is RESULT_OK.
        switch(resultCode) {
            case RESULT_OK:
                // Gallery results carry the picked image's URI in data, while camera results rely
                // on photoFile set before the camera started.
                if(requestCode == REQUEST_SELECT_PHOTO){
                    // After selecting image from Gallery Activity
                    onSelectFromGallery(data);
                } else if( requestCode == REQUEST_TAKE_PHOTO  ){
                    // After capture image from Camera Activity
                    onCapturedImageResult();
                    // Access granted in openCameraIntent is withdrawn only after
                    // onCapturedImageResult has used the file.
                    revokeUriPermission(photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    Log.d(LOG_TAG, "Request code is not matched.");
                }
                break;
            case RESULT_CANCELED:
                if (requestCode != TTS_CHECKCODE) {
                    Log.d(LOG_TAG, "user cancelled the image capture.");
                    break;
                }
            default:
                if ( requestCode == TTS_CHECKCODE ) {
                    if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                        // A worker that already exists is kept, so a later passing check only
                        // wakes the engine again.
                        if( textToSpeechWorker == null ) {
                            // Speech uses the target language saved in the user's preferences.
                            String languageCode = SharedPreferencesManager.getTargetLanguageFromUserPreferences(this);
                            textToSpeechWorker = new TextToSpeechWorker(this, languageCode, new TextToSpeechWorker.OnTTSInitListener() {
                                @Override
                                public void onFinishInit(boolean isLanguageAvailable) {
                                    // After finished initialize textToSpeech, update the TextToSpeech Button for StandaloneFragment
                                    StandaloneTranslationFragment standaloneTranslationFragment = (StandaloneTranslationFragment) getSupportFragmentManager()
                                            .findFragmentByTag("StandaloneTranslationFragment");
                                    // The callback may fire after the user has left the
                                    // translation tab, when the fragment is missing or detached,
                                    // and the button update is skipped then.
                                    if ( standaloneTranslationFragment != null && standaloneTranslationFragment.isAdded()) {
                                        standaloneTranslationFragment.updateSpeakerButton(isLanguageAvailable);
                                    }
                                }
                            });
                        }

                        // Wake up the TTS engine by saying nothing
                        this.textToSpeechWorker.speak("");

                    } else {
                        // Any result other than a pass starts the install activity without waiting
                        // for a result, so the worker stays null until another check passes.
                        Intent installTTSIntent = new Intent();
                        installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        this.startActivity(installTTSIntent);
                    }
                } else {
                    Log.d(LOG_TAG, "Result code not matched");
                }
                break;
        }
    }

    /**
     * Makes the captured photo visible to other apps through the media scanner, then opens the
     * editor on the file the camera wrote into.
     */
    private void onCapturedImageResult() {
        // Add photo into the Gallery
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Uri.fromFile builds a file URI from the absolute path, so getPath below gives back that
        // absolute path.
        Uri contentUri = Uri.fromFile(photoFile);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);

        startEditEntryActivity(contentUri.getPath());
    }

    /**
     * A null intent means nothing happens; otherwise the picked content URI is turned into a file
     * path, or copied into a new file when it has none.
     */
    private void onSelectFromGallery(Intent data) {
        Log.d(LOG_TAG, "Image selected from Android gallery.");

        if( data != null ){

            Cursor cursor = null;

            try {
                String[] proj = { MediaStore.Images.Media.DATA };
                // Asks the provider for the DATA column of the picked URI, which holds the image's
                // file path when the provider keeps one.
                cursor = this.getContentResolver().query(data.getData(), proj, null, null, null);
                // A provider may answer with no cursor, no row or no DATA column: no file path then.
                int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;

                // A picture with no file path, e.g. from an online gallery, is copied into a file
                // first; otherwise open Edit Entry Activity with the selected image path
                if (path == null) {
                    downloadImageFromGooglePhoto(data);
                } else {
                    startEditEntryActivity(path);
                }

            } finally {
                if( cursor != null) {
                    // Closing in finally releases the cursor even when a later step throws.
                    cursor.close();
                }
            }
        }
    }

    /**
     * Only URIs with an authority are read; the image is decoded into a bitmap, written to a new
     * photo file on a background task, and the editor opens once saving succeeds.
     */
    private void downloadImageFromGooglePhoto(Intent data) {
        if( data.getData().getAuthority() != null ) {
            InputStream in = null;
            try {
                in = this.getContentResolver().openInputStream(data.getData());
                Bitmap bmp = BitmapFactory.decodeStream(in);
                // Converting bitmap to byte[] (for File)
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // JPEG at quality 100, the highest setting, is written into the byte stream.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                // Creating file for bitmap
                File file = null;
                try {
                    // On failure file stays null and no save or editor start follows.
                    file = PhotoFileManager.createPhotoFile();
                } catch (IOException e) {
                    Log.d(LOG_TAG, "Error creating media file");
                }

                if( file != null) {

                    // A final copy lets the anonymous listener below read the file after this
                    // method returns.
                    final File finalFile = file;
                    // Save the image file from bitmap in background
                    new SaveImageFileAsyncTask(bmp, file, new OnAsyncTaskListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(List list) {
                            // The list passed to onSuccess is not read; the path comes from the
                            // file created above.
                            Uri imageUri = Uri.fromFile(finalFile);
                            // Open Edit Entry Activity with the saved image path
                            startEditEntryActivity(imageUri.getPath());
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // A failed save is only logged, so no editor opens and the user gets
                            // no message.
                            Log.d(LOG_TAG, "failed");
                        }
                    }).execute();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    // The stream is closed in finally whether or not decoding and saving were
                    // started.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startEditEntryActivity(String filePath) {
        Intent intent = new Intent(this, EditEntryActivity.class);
        String uriString = ImageDownloader.Scheme.FILE.wrap(filePath);
        intent.putExtra(EXTRA_IMAGEPATH, uriString);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // A first back press only closes an open sheet; with the sheet closed, image loading is
        // stopped and the default back handling runs.
        if(materialSheetFab.isSheetVisible()) {
            materialSheetFab.hideSheet();
        } else {
            // Stopping the ImageLoader before exit from the MainActivity
            ImageLoader.getInstance().stop();
            super.onBackPressed();
        }

        // Hide the keyboard if there is any
        if( MainActivity.this.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(),
                    0);
        }

    }

    /**
     * Writes one demo entry with five tags into the default Realm; the entry id is fixed at
     * 111111111, so copyToRealmOrUpdate overwrites that same entry instead of adding a second one.
     */
    private void createSampleEntry() {
        // Retrieve default realm instance
        Realm realm = Realm.getDefaultInstance();

        final Entry entry = new Entry();
        entry.setCreatedDate(new Date());
        entry.setId(111111111L);
        entry.setTitle("Bilik Darjah");
        entry.setCaption("Hari ini ialah hari pertama saya di sekolah.");
        // The assets scheme makes the image loader read img/sample_photo.jpg from the app's
        // assets, in the same string format as file paths elsewhere.
        String urlString = ImageDownloader.Scheme.ASSETS.wrap("img/sample_photo.jpg");
        entry.setImagePath(urlString);
        entry.setSourceLanguageCode("ms");
        entry.setTargetLanguageCode("en");

        final Tag tag1 = new Tag();
        tag1.setCreatedDate(new Date());
        // Each tag id is the current time in milliseconds plus a fixed offset, read separately for
        // each tag.
        tag1.setId(new Date().getTime() + 895l);
        tag1.setLocationInImage( new PointInDouble(0.4728682170542636, 0.26170556441425585));
        tag1.setType("WHAT?");
        tag1.setSourceText("Bilik Darjah");

        final Tag tag2 = new Tag();
        tag2.setCreatedDate(new Date());
        tag2.setId(new Date().getTime() + 154l);
        tag2.setLocationInImage( new PointInDouble(0.11821705426356588, 0.2049956933677864));
        tag2.setType("WHAT?");
        tag2.setSourceText("Papan Buletin");

        final Tag tag3 = new Tag();
        tag3.setCreatedDate(new Date());
        tag3.setId(new Date().getTime() + 108l);
        tag3.setLocationInImage( new PointInDouble(0.7655038759689922, 0.31835486649440137));
        tag3.setType("ADJECTIVES");
        tag3.setSourceText("Ceria");

        final Tag tag4 = new Tag();
        tag4.setCreatedDate(new Date());
        tag4.setId(new Date().getTime() + 142l);
        tag4.setLocationInImage( new PointInDouble(0.1693798449612403, 0.503697184313888));
        tag4.setType("VERBS");
        tag4.setSourceText("Belajar");

        final Tag tag5 = new Tag();
        tag5.setCreatedDate(new Date());
        tag5.setId(new Date().getTime() + 400l);
        tag5.setLocationInImage( new PointInDouble(0.4728682170542636, 0.6467055644142559));
        tag5.setType("VERBS");
        tag5.setSourceText("Menimba Ilmu");

        // All copies and list additions commit together in one transaction; the tags are added to
        // the list of the managed entry that copyToRealmOrUpdate returns.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Entry currentEntry = realm.copyToRealmOrUpdate(entry);
                currentEntry.getTags().add(realm.copyToRealmOrUpdate(tag1));
                currentEntry.getTags().add(realm.copyToRealmOrUpdate(tag2));
                currentEntry.getTags().add(realm.copyToRealmOrUpdate(tag3));
                currentEntry.getTags().add(realm.copyToRealmOrUpdate(tag4));
                currentEntry.getTags().add(realm.copyToRealmOrUpdate(tag5));
            }
        });
        // Closes the instance opened at the start of this method once the transaction has
        // finished.
        realm.close();
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine and clears the field so the next creation of this activity
        // runs a fresh check.
        if( textToSpeechWorker != null) {
            this.textToSpeechWorker.destroy();
            this.textToSpeechWorker = null;
        }
        super.onDestroy();
    }

    /**
     * The check activity's result returns to onActivityResult under TTS_CHECKCODE, where the
     * worker is built.
     */
    private void initializeTextToSpeechWorker() {
        // Initialize Text to Speech
        Intent ttsIntent = new Intent();
        ttsIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(ttsIntent, TTS_CHECKCODE);
    }

    @Override
    public void onReadingTagListener(String sourceText) {
        // Called by the translation fragment to speak a tag's source text through the shared
        // worker.
        this.textToSpeechWorker.speak(sourceText);
    }

    @Override
    public void onSelectingNewLanguage(String languageCode) {

        // Without a worker nothing changes; with one, the worker switches language and the
        // fragment's speaker button shows whether that language is available.
        if( this.textToSpeechWorker != null ) {
            StandaloneTranslationFragment standaloneTranslationFragment = (StandaloneTranslationFragment) getSupportFragmentManager()
                    .findFragmentByTag("StandaloneTranslationFragment");

            if( standaloneTranslationFragment.isAdded()) {
                boolean isLanguageAvailable = this.textToSpeechWorker.setLanguage(languageCode);
                if( isLanguageAvailable ) {
                    // Update the Speaker button when user selects an available language while the worker is still initialized
                    standaloneTranslationFragment.updateSpeakerButton(true);

                } else {
                    standaloneTranslationFragment.updateSpeakerButton(false);
                }
            }
        }
    }
}

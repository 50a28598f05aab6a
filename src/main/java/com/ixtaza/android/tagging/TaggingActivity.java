/*
 * Shows one photo entry with its tags pinned over the image, and lets the user add, drag, edit,
 * delete, translate, hear and share those tags. onCreate reads the entry from Realm or creates a
 * new one, builds the toolbar and language bar, then waits for the image view's first draw before
 * loading the photo; once the bitmap arrives, each stored tag becomes a view in mTagViewContainer.
 * Each tag view keeps its Tag through setTag, and tag positions are stored as fractions of the
 * displayed image, converted using mBitmap and the image view width. The Realm instance, the
 * managed entry and the isInEditMode, isTagsHidden and save flags are shared by all the callbacks,
 * and onDestroy uses save to decide whether a new entry is kept.
 */
package com.ixtaza.android.tagging;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ixtaza.android.R;
import com.ixtaza.android.editEntry.EditEntryActivity;
import com.ixtaza.android.helper.OnAsyncTaskListener;
import com.ixtaza.android.helper.SaveImageFileAsyncTask;
import com.ixtaza.android.helper.TextToSpeechWorker;
import com.ixtaza.android.helper.TranslationAsyncTask;
import com.ixtaza.android.main.MainActivity;
import com.ixtaza.android.model.Entry;
import com.ixtaza.android.model.Tag;
import com.ixtaza.android.utilities.CustomBoldButton;
import com.ixtaza.android.utilities.CustomBoldTextView;
import com.ixtaza.android.utilities.CustomTextView;
import com.ixtaza.android.utilities.OnSingleTapListener;
import com.ixtaza.android.utilities.PhotoFileManager;
import com.ixtaza.android.utilities.PointInDouble;
import com.ixtaza.android.utilities.SharedPreferencesManager;
import com.ixtaza.android.utilities.ThemeUtilities;
import com.ixtaza.android.utilities.WordUtilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen for Entry details
 * <p>
 * Displays the Tags of an Entry
 */
public class TaggingActivity extends AppCompatActivity implements AddTagDialogFragment.AddTagDialogListener,
        SelectTagTypeDialogFragment.SelectTagTypeDialogListener, FlashCardDialogFragment.FlashCardDialogFragmentListener,
        EditActionDialogFragment.EditActionDialogFragmentListener, ShareEntryDialogFragment.ShareEntryDialogFragmentInteractionListener,
        View.OnClickListener {

    /**
     * Log tag for this class's debug messages.
     */
    public static final String LOG_TAG = TaggingActivity.class.getName();

    /**
     * Intent extra carrying the id of an existing entry; when it is absent, the getLongExtra
     * default of 0 means a new entry is being created, and onCreate, the toolbar, updateViews and
     * onDestroy all branch on that value.
     */
    public static final String EXTRA_ENTRYID = "com.ixtaza.android.TaggingActivity.ENTRA_ENTRYID";

    /**
     * Request codes passed to startActivityForResult and requestPermissions; onActivityResult and
     * onRequestPermissionsResult tell the replies apart by these values, so they must stay
     * distinct.
     */
    private static final int TTS_CHECKCODE = 189;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 101;
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 102;
    private static final int REQUEST_SHARE = 104;

    /**
     * Parent of one inflated tag_item layout per tag; its children are looked up by index, and the
     * CardView inside each one holds its Tag.
     */
    private RelativeLayout mTagViewContainer;
    private ScrollView mScrollView;
    /**
     * Loading overlay, shown while the photo loads and while a share screenshot is being saved.
     */
    private RelativeLayout mProgressBar;
    private CustomBoldTextView mTopMessage;
    private CardView mTextCardView;
    private LinearLayout mLanguageBar;
    private ImageView mImageView;
    /**
     * Floating button that switches all tags between card display and circle display.
     */
    private FloatingActionButton mToggleTagsVisibilityButton;

    /**
     * Bitmap delivered by the image loader; it is null until loading completes, and its width and
     * height are the basis of every tag coordinate conversion.
     */
    private Bitmap mBitmap;

    private CustomBoldTextView actionBarTitle;
    private ImageButton backButton;
    private CustomBoldButton saveButton;
    private ImageButton editButton;
    private ImageButton shareButton;
    private ImageButton deleteButton;

    private Realm mRealm;
    /**
     * Realm-managed entry for this screen, obtained in initializeEntry; it stays tied to mRealm,
     * so it is only read while that instance is open.
     */
    private Entry mManagedEntry;

    /**
     * Last failure toast from a translation; updateTagsTranslation uses it so that a run of
     * failures shows a single message.
     */
    private Toast toast;

    /**
     * True while the image accepts taps to add tags and the toolbar shows the save-style back
     * icon.
     */
    private boolean isInEditMode = false;

    /**
     * Set only by the save button; onDestroy keeps a newly created entry only when this is true.
     */
    private boolean save = false;

    /**
     * Created in onActivityResult once the speech data check passes; stays null otherwise.
     */
    private TextToSpeechWorker textToSpeechWorker;

    /**
     * Theme resource chosen in user preferences; it is also used to colour the tag circle
     * indicators.
     */
    private int themeId;

    /**
     * Most recent translation task; each call to createTranslationAsyncTask replaces it, so
     * onDestroy and onBackPressed cancel only the latest one.
     */
    TranslationAsyncTask mTranslationAsyncTask;
    /**
     * Task that writes the share screenshot; it is cancelled on back and on destroy.
     */
    SaveImageFileAsyncTask mSaveImageFileAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be applied before setContentView so that the inflated layout picks up its
        // attributes.
        themeId = SharedPreferencesManager.getThemeIdFromUserPreferences(this);
        initializeTheme(themeId);

        setContentView(R.layout.activity_tag_photo);

        // Opened here and closed in onDestroy; initializeEntry needs it, so it must come before
        // that call.
        mRealm = Realm.getDefaultInstance();

        // Must run before the toolbar, language bar and updateViews, because all of them read
        // mManagedEntry.
        initializeEntry();

        initializeToolbar();
        updateToolbarTitle(false);

        initializeLanguageBottomBar();
        initializeFloatingActionButton();

        // Only starts the speech data check; the worker itself is created later in
        // onActivityResult.
        initializeTextToSpeechWorker();

        mTagViewContainer = (RelativeLayout) findViewById(R.id.tags_view);
        mScrollView = (ScrollView) findViewById(R.id.tagging_scroll_view);
        // This listener is removed again in onDestroy.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);

        mProgressBar = (RelativeLayout) findViewById(R.id.tagging_loading_spinner);
        mTopMessage = (CustomBoldTextView) findViewById(R.id.tagging_top_message);

        // Fills the title card and defers the image load until the first draw.
        updateViews();
    }

    /**
     * Maps each base theme to its _Tagging variant; any other id, including the default theme,
     * falls back to AppTheme_Tagging.
     */
    private void initializeTheme(int themeId) {
        switch (themeId) {
            case R.style.AppThemePink:
                setTheme(R.style.AppThemePink_Tagging);
                break;
            case R.style.AppThemeBlueGrey:
                setTheme(R.style.AppThemeBlueGrey_Tagging);
                break;
            case R.style.AppThemeDarkBlue:
                setTheme(R.style.AppThemeDarkBlue_Tagging);
                break;
            case R.style.AppThemeDarkPink:
                setTheme(R.style.AppThemeDarkPink_Tagging);
                break;
            case R.style.AppThemeDarkBrown:
                setTheme(R.style.AppThemeDarkBrown_Tagging);
                break;
            default:
                setTheme(R.style.AppTheme_Tagging);
        }
    }

    /**
     * Gives the action bar an elevation of 4 scaled units while the content is scrolled and
     * flattens it at the top. For example, with scaledDensity 2.0 the elevation becomes 8 px as
     * soon as getScrollY() is above 0.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

        public void onScrollChanged() {
            if (getSupportActionBar() != null) {
                if (mScrollView.getScrollY() > 0) {
                    getSupportActionBar().setElevation(Math.round(4 * getResources().getDisplayMetrics().scaledDensity));
                }else {
                    getSupportActionBar().setElevation(0f);
                }
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the addOnScrollChangedListener call in onCreate.
        mScrollView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);

        // Releases the speech engine held by the worker.
        if (textToSpeechWorker != null) {
            textToSpeechWorker.destroy();
            textToSpeechWorker = null;
        }

        if (mSaveImageFileAsyncTask != null) {
            mSaveImageFileAsyncTask.cancel(true);
        }

        if (mTranslationAsyncTask != null) {
            mTranslationAsyncTask.cancel(true);
        }

        Long entryId = getIntent().getLongExtra(EXTRA_ENTRYID, 0);
        // An id of 0 means this screen created the entry itself in initializeEntry. That entry is
        // deleted unless the save button set save, so unsaved new entries do not remain in the
        // database. On a configuration change it is kept for the recreated screen, which gets its
        // id from onRetainCustomNonConfigurationInstance.
        if (entryId == 0 && !save && !isChangingConfigurations()) {
            // Discard the newly created entry when it was not saved
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    mManagedEntry.deleteFromRealm();
                }
            });
        }else {
            // When finished saving a new or existing entry, remove the change listener
            mManagedEntry.removeChangeListeners();
        }

        // Closed last because the entry work above runs through this instance.
        if (mRealm != null) {
            mRealm.close();
        }

    }

    /**
     * The returned Long is read back by the second branch of initializeEntry in the recreated
     * activity.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mManagedEntry.getId();
    }

    /**
     * The flag flips before it is tested. If the screen was in edit mode, it leaves edit mode and
     * restores the normal views. Otherwise the flip makes the flag true and the default back
     * handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        isInEditMode = !isInEditMode;

        // Re-enables touches in case a share screenshot save had blocked them.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        if (mSaveImageFileAsyncTask != null) {
            mSaveImageFileAsyncTask.cancel(true);
        }

        if (mTranslationAsyncTask != null) {
            mTranslationAsyncTask.cancel(true);
        }

        if (!isInEditMode) {
            hideAddTagActionMessage(true);
            restoreViews(isInEditMode);
        } else {
            // Cancels this view's pending photo load and stops the shared image loader before
            // leaving.
            ImageLoader.getInstance().cancelDisplayTask(mImageView);
            ImageLoader.getInstance().stop();

            super.onBackPressed();
        }
    }

    /**
     * Returns true only when the write permission is already held. Otherwise it starts the
     * permission request and returns false, and the dialog is opened later from
     * onRequestPermissionsResult.
     */
    private boolean canWriteToExternalStorage() {
        boolean canWriteToExternalStorage = false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        }else {
            canWriteToExternalStorage = true;
        }

        return canWriteToExternalStorage;
    }

    /**
     * Same pattern as canWriteToExternalStorage, applied to the read permission.
     */
    private boolean canReadFromExternalStorage() {
        boolean canReadFromExternalStorage = false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
        }else {
            canReadFromExternalStorage = true;
        }

        return canReadFromExternalStorage;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both request codes share one handler: a granted first result opens the share dialog,
        // while a denial or an empty result array does nothing.
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE:
            case REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareEntryDialog();
                }
                break;
            }
        }
    }

    /**
     * Leaves edit mode: the image stops taking taps, and the toolbar, title card, toggle button
     * and language bar come back.
     */
    private void restoreViews(boolean isInEditMode) {
        mImageView.setOnTouchListener(null);

        updateToolbarViews(isInEditMode);

        mTextCardView.setVisibility(View.VISIBLE);
        mToggleTagsVisibilityButton.setVisibility(View.VISIBLE);
        mLanguageBar.setVisibility(View.VISIBLE);

        // A bottom margin equal to the bar's height keeps the scroll content from sitting under
        // the language bar; startCurrentActivityInEditMode sets it back to 0.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mScrollView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, mLanguageBar.getHeight());

    }

    /**
     * Collects the source text of each tag, in list order, into one query list and starts an
     * asynchronous translation from the entry's source language to its target language; listener
     * receives the result list.
     */
    private void createTranslationAsyncTask(List<Tag> tags, OnAsyncTaskListener listener) {

        List<String> queries = new ArrayList<>();
        for (Tag tag: tags) {
            queries.add(tag.getSourceText());
        }

        mTranslationAsyncTask = new TranslationAsyncTask(this,
                queries,
                mManagedEntry.getSourceLanguageCode(),
                mManagedEntry.getTargetLanguageCode(),
                listener);
        mTranslationAsyncTask.execute();
    }

    /**
     * Opens the full-screen dialog that offers sharing with tags shown or hidden; the choice comes
     * back through onShowAllTagsListener or onHideAllTagsListener.
     */
    private void showShareEntryDialog() {
        ShareEntryDialogFragment dialog = new ShareEntryDialogFragment();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreenNoPadding);
        dialog.show(getSupportFragmentManager(), "ShareEntryDialogFragment");
    }

    /**
     * Shows all tag cards before the screenshot is taken, so the shared image includes them.
     */
    @Override
    public void onShowAllTagsListener() {
        isTagsHidden = false;

        toggleTagsVisibility(false);
        startSharingToSocialPlatforms(false);

    }

    @Override
    public void onHideAllTagsListener() {
        // Always hide the circle icons when copying the whole entry to ACTION_SEND intent,
        // regardless what was the previous visibility

        RelativeLayout tagViewContainer;
        // Hides each whole tag layout, card and circle alike, unlike toggleTagsVisibility, which
        // keeps the circles.
        for (int i = 0; i < mTagViewContainer.getChildCount(); i ++) {
            tagViewContainer = (RelativeLayout) mTagViewContainer.getChildAt(i);
            tagViewContainer.setVisibility(View.INVISIBLE);
        }

        // Set so that onActivityResult for REQUEST_SHARE calls toggleTagsVisibility(true), which
        // makes the tag layouts visible again as circles.
        isTagsHidden = true;

        startSharingToSocialPlatforms(true);
    }

    /**
     * Renders entry_container into an ARGB_8888 bitmap at its current size, writes it to a new
     * photo file on a background task, and then offers the file through a share chooser.
     */
    private void startSharingToSocialPlatforms(boolean isTagsHidden) {
        LinearLayout entryContainer = (LinearLayout) findViewById(R.id.entry_container);

        Rect rect = new Rect();
        rect.set(0, 0, entryContainer.getWidth(), entryContainer.getHeight());

        // createBitmap throws for a width or height of 0, so this relies on the container already
        // having been laid out.
        Bitmap bitmap = Bitmap.createBitmap(entryContainer.getWidth(), entryContainer.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // Measures and lays out the container at exactly its current size before drawing it into
        // the canvas.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY);

        entryContainer.measure(measuredWidth, measuredHeight);
        entryContainer.layout(0, 0, rect.width(), rect.height());

        canvas.save();
        // rect starts at 0,0, so this translation leaves the canvas where it is.
        canvas.translate(rect.left, rect.top);

        entryContainer.draw(canvas);
        canvas.restore();

        File imageFile = null;
        try {
            // If no file can be created, the share is dropped without a message.
            imageFile = PhotoFileManager.createPhotoFile();
        } catch (IOException e) {
            Log.d(LOG_TAG, "Error creating media file");
        }
        if (imageFile == null) {
            return;
        }
        final File pictureFile = imageFile;

        mSaveImageFileAsyncTask = new SaveImageFileAsyncTask(bitmap, pictureFile, new OnAsyncTaskListener() {

            @Override
            public void onStart() {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setBackgroundColor(ContextCompat.getColor(TaggingActivity.this, R.color.dim_background));

                // Blocks touches on the whole window while the file is written; onSuccess,
                // onFailure and onBackPressed clear the flag.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            @Override
            public void onSuccess(List results) {
                mProgressBar.setVisibility(View.INVISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                Uri uri = Uri.fromFile(pictureFile);

                // Asks the media scanner to index the new file so it appears in the gallery.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(uri);
                sendBroadcast(mediaScanIntent);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/png");
                // Started for a result with REQUEST_SHARE so that onActivityResult can restore the
                // tag display when the chooser returns.
                startActivityForResult(Intent.createChooser(intent, "Share to"), REQUEST_SHARE);
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(TaggingActivity.this, "Failed to capture the screenshot of the screen", Toast.LENGTH_SHORT).show();
                entryContainer.setDrawingCacheEnabled(false);

                mProgressBar.setVisibility(View.INVISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

        });
        mSaveImageFileAsyncTask.execute();

    }

    /**
     * Offers either editing the title and caption or adding tags; the choice arrives in one of the
     * two callbacks below.
     */
    private void showEditActionDialog() {
        EditActionDialogFragment dialog = new EditActionDialogFragment();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreenNoPadding);
        dialog.show(getSupportFragmentManager(), "EditActionDialogFragment");
    }

    /**
     * Opens EditEntryActivity for this entry; changes come back through the entry change listener
     * set in updateViews.
     */
    @Override
    public void editActionDidSelectEditTitleAndCaptionAction() {
        startEditEntryActivity();
    }

    /**
     * Switches to edit mode so that the next single tap on the image creates a tag.
     */
    @Override
    public void editActionDidSelectAddTagsAction() {
        showAddTagActionMessage(true);
        startCurrentActivityInEditMode();
    }

    /**
     * Shows a confirmation dialog, titled with the entry's title, for deleting this entry.
     */
    private void showDeleteDialog() {
        final DeleteEntryDialogFragment dialog = DeleteEntryDialogFragment.newInstance(mManagedEntry.getTitle());
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreenNoPadding);

        dialog.setConfirmationDialogFragmentListener(new DeleteEntryDialogFragment.ConfirmationDialogFragmentListener() {

            @Override
            public void onCancelClick() {
                dialog.dismiss();
            }

            @Override
            public void onDeleteClick() {
                // Looks the entry up again by id inside the transaction's realm and deletes it;
                // the screen then finishes.
                mRealm.executeTransaction(new Realm.Transaction() {

                    @Override
                    public void execute(Realm realm) {
                        Entry entry = realm.where(Entry.class).equalTo("id", mManagedEntry.getId()).findFirst();
                        entry.deleteFromRealm();
                    }

                });

                finish();
            }

        });

        dialog.show(getSupportFragmentManager(), "DeleteEntryDialogFragment");
    }

    /**
     * First of two dialogs when adding a tag: the type picker hands the tag to
     * onFinishSelectTagTypeDialog, which opens the text dialog.
     */
    private void showSelectTagTypeDialog(Tag tag) {
        SelectTagTypeDialogFragment dialog = SelectTagTypeDialogFragment.newInstance(tag);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreenNoPadding);
        dialog.show(getSupportFragmentManager(), "SelectTagTypeDialogFragment");
    }

    @Override
    public void onFinishSelectTagTypeDialog(Tag tag) {
        showAddTagDialog(tag);
    }

    private void showAddTagDialog(Tag tag) {
        AddTagDialogFragment dialog = AddTagDialogFragment.newInstance(tag);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreenNoPadding);
        dialog.show(getSupportFragmentManager(), "AddTagDialogFragment");
    }
    /**
     * Receives the completed tag. It is placed on screen first, with a dpInPixels of 12 so that
     * addTagView shifts and stores its position after layout. It is then copied into Realm and
     * appended to the entry's tag list.
     */
    @Override
    public void onFinishAddTagDialog(final Tag tag) {
        Date createdDate = new Date();
        tag.setCreatedDate(createdDate);

        addTagView(tag, false, 12);

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                mManagedEntry.getTags().add(realm.copyToRealm(tag));
            }
        });
    }

    @Override
    public void onCancelAddTagDialog() {
        Log.d(LOG_TAG, "Cancel adding tag.");
    }

    /**
     * Deletes the tag on a background thread, then removes its view once the Realm change arrives.
     */
    @Override
    public void onDeleteTagListener(final long tagid) {
        mRealm.executeTransactionAsync(new Realm.Transaction() {
                                           @Override
                                           public void execute(Realm realm) {
                                               Tag tag = realm.where(Tag.class).equalTo("id", tagid).findFirst();
                                               if (tag.isValid()) {
                                                   tag.deleteFromRealm();
                                               }
                                           }
                                       }, new Realm.Transaction.OnSuccess() {

                                           @Override
                                           public void onSuccess() {
                                               Toast toast = Toast.makeText(TaggingActivity.this, "Tag deleted", Toast.LENGTH_SHORT);
                                               toast.show();
                                           }

                                       }, new Realm.Transaction.OnError() {

                                           @Override
                                           public void onError(Throwable e) {
                                               Toast toast = Toast.makeText(TaggingActivity.this, "Error while deleting the tag", Toast.LENGTH_SHORT);
                                               toast.show();

                                               e.printStackTrace();
                                           }

                                       }
        );

        // Fires on the next change of this Realm. It removes the first tag view whose Tag has
        // tagid, then removes every Realm-level change listener, itself included, so it runs only
        // once.
        mRealm.addChangeListener(new RealmChangeListener<Realm>() {
            @Override
            public void onChange(Realm element) {
                CardView tagView;
                for (int i = 0; i < mTagViewContainer.getChildCount(); i++) {
                    tagView = (CardView) mTagViewContainer.getChildAt(i).findViewById(R.id.tag_item_card_view);
                    Tag tag = (Tag)tagView.getTag();

                    if (tag.getId() == tagid) {
                        mTagViewContainer.removeViewAt(i);

                        break;
                    }
                }

                element.removeAllChangeListeners();
            }
        });
    }

    /**
     * Stores the new source text in the background, then refreshes the matching tag view and its
     * translation once the change arrives.
     */
    @Override
    public void onEditTagListener(final long tagid, final String sourceText) {
        mRealm.executeTransactionAsync(new Realm.Transaction() {
                                           @Override
                                           public void execute(Realm realm) {
                                               Tag tag = realm.where(Tag.class).equalTo("id", tagid).findFirst();
                                               if (tag.isValid()) {
                                                   tag.setSourceText(sourceText);
                                               }
                                           }
                                       }, new Realm.Transaction.OnSuccess() {

                                           @Override
                                           public void onSuccess() {
                                               Toast toast = Toast.makeText(TaggingActivity.this, "Tag edited", Toast.LENGTH_SHORT);
                                               toast.show();
                                           }

                                       }, new Realm.Transaction.OnError() {

                                           @Override
                                           public void onError(Throwable e) {
                                               Toast toast = Toast.makeText(TaggingActivity.this, "Error while editing the tag", Toast.LENGTH_SHORT);
                                               toast.show();

                                               e.printStackTrace();
                                           }

                                       }
        );

        mRealm.addChangeListener(new RealmChangeListener<Realm>() {
            @Override
            public void onChange(Realm element) {
                CardView tagView;
                for (int i = 0; i < mTagViewContainer.getChildCount(); i++) {
                    RelativeLayout layout = ((RelativeLayout)mTagViewContainer.getChildAt(i));
                    tagView = (CardView) layout.findViewById(R.id.tag_item_card_view);
                    Tag tag = (Tag)tagView.getTag();

                    if (tag.getId() == tagid) {
                        CustomTextView tagSourceTextView = (CustomTextView)tagView.findViewById(R.id.tag_source_text);

                        // The view's Tag is replaced with the managed object just read, so later
                        // reads see the new text.
                        Tag tagInDatabase = element.where(Tag.class).equalTo("id", tagid).findFirst();
                        tagView.setTag(tagInDatabase);
                        tagSourceTextView.setText(tagInDatabase.getSourceText());

                        // Re-translates the edited text.
                        updateTagsTranslation(tagView);

                        break;
                    }
                }

                // Removes every Realm-level listener, this one included, so it runs only once.
                element.removeAllChangeListeners();
            }
        });
    }

    /**
     * CLEAR_TOP returns to an existing MainActivity instance in the task, closing the activities
     * above it, instead of stacking another one.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Passes the id through the same EXTRA_ENTRYID key that this screen reads.
     */
    private void startEditEntryActivity() {
        Intent intent = new Intent(this, EditEntryActivity.class);

        long id = mManagedEntry.getId();
        intent.putExtra(TaggingActivity.EXTRA_ENTRYID, id);

        startActivity(intent);
    }

    /**
     * Enters edit mode. Toolbar actions hide, taps on the image create tags, and tags collapse to
     * circles. The title card, toggle button and language bar are removed so the image fills the
     * screen.
     */
    private void startCurrentActivityInEditMode() {
        isInEditMode = true;

        updateToolbarViews(isInEditMode);

        updateImageViewTouchListeners(isInEditMode);

        toggleTagsVisibility(true);

        mLanguageBar.setVisibility(View.INVISIBLE);

        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mScrollView.getLayoutParams();
        p.setMargins(0, 0, 0, 0);

        mTextCardView.setVisibility(View.GONE);
        mToggleTagsVisibilityButton.setVisibility(View.GONE);
    }

    /**
     * Converts a tap into a fraction-based position and starts the add-tag dialogs. x/w*ratio
     * equals x divided by the image view width, and y/h*ratio equals y divided by the height the
     * bitmap takes when scaled to the view width. For example, with a 1000x500 bitmap and a view
     * 500 wide, ratio is 2 and a tap at (250, 125) becomes (0.5, 0.5).
     */
    private void imageViewDidTap(MotionEvent singleTapEvent) {
        // Create a new Tag
        double x =  singleTapEvent.getX();
        double y = singleTapEvent.getY();

        double h = mBitmap.getHeight();
        double w = mBitmap.getWidth();
        double iw = mImageView.getWidth();
        double ratio = 0;
        // ratio stays 0 when the view has no width yet.
        if (iw > 0) {
            ratio = w / iw;
        }
        // If the bitmap has no positive size, no tag is created.
        if (w > 0 && h > 0) {
            x = x / w;
            y = y / h;

            x = x * ratio;
            y = y * ratio;

            Tag tag = new Tag();
            Date date = new Date();
            // The id is the current time in milliseconds.
            tag.setId(date.getTime());
            tag.setLocationInImage(new PointInDouble(x, y));

            showSelectTagTypeDialog(tag);
        }
    }

    /**
     * Inflates one tag layout, colours its circle indicator with the theme's primary colour,
     * places it from the stored fractions and adds it to mTagViewContainer. hidden chooses circle
     * or card display. A dpInPixels above 0 asks for a one-time position adjustment after layout,
     * while 0 places the tag unchanged.
     */
    private void addTagView(Tag tag, boolean hidden, int dpInPixels) {
        LayoutInflater inflater = LayoutInflater.from(mTagViewContainer.getContext());
        final RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.tag_item, mTagViewContainer, false);
        final CardView tagView = (CardView) rootView.findViewById(R.id.tag_item_card_view);
        // A long press starts dragging; see mLongClickListener.
        tagView.setOnLongClickListener(mLongClickListener);

        final ImageView circleIndicator = (ImageView) rootView.findViewById(R.id.tagging_circle_indicator);
        final LayerDrawable circleIndicatorDrawable = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.tag_circle_indicator);

        GradientDrawable drawable = (GradientDrawable) circleIndicatorDrawable.findDrawableByLayerId(R.id.circle_indicator_solid);
        int primaryColor = ThemeUtilities.getPrimaryColorForCurrentTheme(this, themeId);
        drawable.setColor(primaryColor);

        circleIndicator.setImageDrawable(circleIndicatorDrawable);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams (
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Without a loaded bitmap, nothing is added.
        if (mBitmap != null) {
            final float h = mBitmap.getHeight();
            final float w = mBitmap.getWidth();

            final float iw = mImageView.getWidth();
            final float ratio;

            if (iw > 0) {
                ratio = w / iw;
            }else {
                ratio = 0;
            }
            // Inverse of imageViewDidTap: with a 1000x500 bitmap and ratio 2, the stored (0.5,
            // 0.5) becomes a translation of (250, 125) view pixels.
            final float x = (float)tag.getLocationInImage().getX() / ratio * w;
            final float y = (float)tag.getLocationInImage().getY() / ratio * h;

            // dpInPixels and the 4-unit edge margin are converted with scaledDensity; at density
            // 2.0, 12 gives 24 px and 4 gives 8 px.
            final int dp = Math.round(dpInPixels * getResources().getDisplayMetrics().scaledDensity);
            final int dpEdge = Math.round(4 * getResources().getDisplayMetrics().scaledDensity);
            rootView.setTranslationX(x);
            rootView.setTranslationY(y);
            rootView.setLayoutParams(lp);

            if (dpInPixels > 0) {
                // Kept invisible until the translated text has been laid out and the final
                // position is known.
                rootView.setVisibility(View.INVISIBLE);

                final CustomBoldTextView translatedTextView = (CustomBoldTextView) tagView.findViewById(R.id.tag_translated_text);
                translatedTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                               int oldBottom) {
                        // Removes itself so the adjustment runs once, on the first layout of the
                        // translated text.
                        translatedTextView.removeOnLayoutChangeListener(this);

                        // Shifts the tag left and up by dp, keeps it dpEdge inside the container,
                        // then writes the adjusted fractions back. For example, with container
                        // width 1000, tag width 300, x 800, dp 24 and dpEdge 8, 1100 exceeds 992,
                        // so ax is 1000 - 300 + 24 - 8 = 716.
                        mRealm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                rootView.setVisibility(View.VISIBLE);
                                float width = rootView.getWidth();
                                float height = rootView.getHeight();

                                float ax;
                                float ay;
                                if (x + width > mTagViewContainer.getWidth() - dpEdge) {
                                    ax = mTagViewContainer.getWidth() - width + dp - dpEdge;
                                }else if (x < dpEdge) {
                                    ax = dpEdge - dp;
                                }else {
                                    ax = x - dp;
                                }

                                // The bottom test compares against the full container height,
                                // without the dpEdge margin used on the right.
                                if (y + height > mTagViewContainer.getHeight()) {
                                    ay = mTagViewContainer.getHeight() - height + dp - dpEdge;
                                }else if (y < dpEdge) {
                                    ay = dpEdge - dp;
                                }else {
                                    ay = y - dp;
                                }

                                rootView.setTranslationX(ax);
                                rootView.setTranslationY(ay);

                                // Same conversion as imageViewDidTap, applied to the adjusted
                                // translation.
                                double newX = ax / w * ratio;
                                double newY = ay / h * ratio;

                                tag.setLocationInImage(new PointInDouble(newX, newY));
                                // Writes the tag, with its new location, into this realm.
                                realm.copyToRealmOrUpdate(tag);
                            }
                        });


                    }
                });
            }

            CustomTextView tagSourceTextView = (CustomTextView)tagView.findViewById(R.id.tag_source_text);
            // Shows the trimmed source text in camel case; the stored text keeps its original
            // form.
            tagSourceTextView.setText(WordUtilities.toCamelCase(tag.getSourceText().trim()));


            // Every other method finds out which tag a view shows through the Tag stored on the
            // card view.
            tagView.setTag(tag);
            mTagViewContainer.addView(rootView);
            // Translation starts only after the view is attached.
            updateTagsTranslation(tagView);

            // In circle mode the card is invisible and a tap on the circle opens it; in card mode
            // the card is visible and a tap opens the flash card.
            if (hidden) {
                tagView.setVisibility(View.INVISIBLE);

                setCircleIndicatorClickListener(tagView, circleIndicator, tag);
            }else {
                tagView.setVisibility(View.VISIBLE);

                setFlashCardClickListener(tagView);

                circleIndicator.setVisibility(View.INVISIBLE);
                circleIndicator.setOnClickListener(null);
            }
        }
    }

    /**
     * Drag state: isLongPressed marks that the next touch event must record the offset, and
     * delta_x and delta_y hold the distance from the finger to the tag's position.
     */
    private boolean isLongPressed = false;
    private float delta_x = 0;
    private float delta_y = 0;
    /**
     * Turns the long-pressed card into a draggable one: it is dimmed, raised and given
     * longClickToDragListener, and the scroll view is told not to take over the touch stream.
     */
    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            isLongPressed = true;
            CardView tagView = (CardView) v;
            tagView.setAlpha(0.6f);

            tagView.setOnTouchListener(longClickToDragListener);

            tagView.setCardElevation(Math.round(6 * getResources().getDisplayMetrics().scaledDensity));

            mScrollView.requestDisallowInterceptTouchEvent(true);

            return true;
        }
    };

    /**
     * Moves the tag's parent layout with the finger and saves its position on release.
     */
    private View.OnTouchListener longClickToDragListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            RelativeLayout rootView = (RelativeLayout) view.getParent();
            CardView tagView = (CardView) view;
            // On the first event after a long press, records the offset between the tag layout and
            // the raw finger position, so the tag moves without jumping under the finger.
            if (isLongPressed) {
                delta_x = rootView.getX() - event.getRawX();
                delta_y = rootView.getY() - event.getRawY();
                isLongPressed = false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    float new_x = event.getRawX() + delta_x;
                    float new_y = event.getRawY() + delta_y;

                    // These bounds match addTagView's adjustment with a 12-unit offset; a move
                    // outside them on one axis leaves that axis where it was. leftEdge also serves
                    // as the top bound.
                    int dp = Math.round(12 * getResources().getDisplayMetrics().scaledDensity);
                    int dpEdge = Math.round(4 * getResources().getDisplayMetrics().scaledDensity);
                    float leftEdge = dpEdge - dp;
                    float rightEdge = mTagViewContainer.getWidth() - (rootView.getWidth() - dp + dpEdge);
                    if (!(new_x < leftEdge) && !(new_x > rightEdge)) {
                        rootView.setTranslationX(new_x);
                    }

                    float bottomEdge = mTagViewContainer.getHeight() - (rootView.getHeight() - dp + dpEdge);
                    if (!(new_y < leftEdge) && !(new_y > bottomEdge)) {
                        rootView.setTranslationY(new_y);
                    }
                    break;
                // Converts the final translation into fractions with the same formula as
                // imageViewDidTap and writes the tag. The card then returns to its normal look and
                // the listener detaches itself, so the next drag needs another long press.
                case MotionEvent.ACTION_UP:
                    double h = mBitmap.getHeight();
                    double w = mBitmap.getWidth();
                    double iw = mImageView.getWidth();
                    double ratio = 0;
                    if (iw > 0) {
                        ratio = w / iw;
                    }

                    final double x = (rootView.getTranslationX() / w) * ratio;
                    final double y = (rootView.getTranslationY() / h) * ratio;
                    // Tag read from the card view; its new location is set inside the transaction.
                    final Tag tag = (Tag)view.getTag();
                    mRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            tag.setLocationInImage(new PointInDouble(x, y));
                            realm.copyToRealmOrUpdate(tag);
                        }
                    });


                    tagView.setAlpha(0.9f);
                    tagView.setCardElevation(Math.round(2 * getResources().getDisplayMetrics().scaledDensity));

                    tagView.setOnTouchListener(null);
                    break;
                default:
                    break;
            }

            mTagViewContainer.invalidate();

            return true;
        }
    };

    /**
     * Puts a tag into circle mode with a clickable indicator. A click opens this tag's card as a
     * flash-card target, brings its layout to the front, and switches every other tag back to
     * circle mode with its card GONE, so after the click only this tag's card is shown.
     */
    private void setCircleIndicatorClickListener(final View tagView,
                                                 final ImageView circleIndicator,
                                                 final Tag tag) {

        circleIndicator.setVisibility(View.VISIBLE);
        circleIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFlashCardClickListener(tagView);

                mTagViewContainer.bringChildToFront((RelativeLayout)tagView.getParent());
                mTagViewContainer.invalidate();

                RelativeLayout rootView;
                for (int i = 0; i < mTagViewContainer.getChildCount(); i ++) {
                    rootView = (RelativeLayout) mTagViewContainer.getChildAt(i);
                    CardView currentTagView = (CardView) rootView.findViewById(R.id.tag_item_card_view);
                    ImageView currentCircleIndicator = (ImageView) rootView.findViewById(R.id.tagging_circle_indicator);
                    Tag currentTag = (Tag)currentTagView.getTag();

                    if (tag.getId() == currentTag.getId()) {

                        currentTagView.setVisibility(View.VISIBLE);
                        currentCircleIndicator.setVisibility(View.GONE);
                    }else {
                        currentTagView.setVisibility(View.GONE);

                        setCircleIndicatorClickListener(currentTagView, currentCircleIndicator, currentTag);
                    }
                }
            }
        });
    }

    /**
     * A tap on the card opens the flash-card dialog for this entry and for the view's current Tag.
     */
    private void setFlashCardClickListener(final View view) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tag tag = (Tag)view.getTag();

                // textToSpeechWorker is created only in onActivityResult when the speech data
                // check passes; until then speech counts as unavailable.
                boolean isTTSEnabled = textToSpeechWorker != null && textToSpeechWorker.isLanguageAvailable(mManagedEntry.getTargetLanguageCode());
                FlashCardDialogFragment dialog = FlashCardDialogFragment.newInstance(mManagedEntry.getId(), tag.getId(), isTTSEnabled);
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreenNoPadding);
                dialog.show(getSupportFragmentManager(), "FlashCardDialogFragment");
            }
        });
    }

    /**
     * Replaces the action bar content with the custom toolbar layout and wires its buttons to
     * onClick. Existing entries get edit, share and delete, while a new entry gets only save; the
     * next button is hidden here.
     */
    private void initializeToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0f);

            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.custom_toolbar, null);

            backButton = (ImageButton) toolbar.findViewById(R.id.tagging_back_button);
            backButton.setOnClickListener(this);

            saveButton = (CustomBoldButton) toolbar.findViewById(R.id.tagging_save_button);
            saveButton.setOnClickListener(this);

            editButton = (ImageButton) toolbar.findViewById(R.id.tagging_edit_button);
            editButton.setOnClickListener(this);

            shareButton = (ImageButton) toolbar.findViewById(R.id.tagging_share_button);
            shareButton.setOnClickListener(this);

            deleteButton = (ImageButton) toolbar.findViewById(R.id.tagging_delete_button);
            deleteButton.setOnClickListener(this);

            View nextButton = toolbar.findViewById(R.id.tagging_next_button);
            nextButton.setVisibility(View.GONE);

            actionBarTitle = (CustomBoldTextView) toolbar.findViewById(R.id.tagging_action_bar_title);

            getSupportActionBar().setCustomView(toolbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));

            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            // Clears the insets of the toolbar that holds the custom view so the view spans the
            // full width.
            Toolbar parentToolbar = (Toolbar) toolbar.getParent();
            parentToolbar.setContentInsetsAbsolute(0,0);

            Long entryId = getIntent().getLongExtra(EXTRA_ENTRYID, 0);
            if (entryId != 0) {
                deleteButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            }else {
                deleteButton.setVisibility(View.INVISIBLE);
                editButton.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides or shows the edit, share and delete buttons, then updates the title from the
     * isInEditMode field.
     */
    private void updateToolbarViews(boolean isEditMode) {
        if (isEditMode) {
            editButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }else {
            editButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }

        updateToolbarTitle(isInEditMode);
    }

    /**
     * Three cases. An existing entry in edit mode fades the title in and shows the save icon on
     * the back button. An existing entry outside edit mode fades the title out and shows the back
     * icon. A new entry shows the title in either mode.
     */
    private void updateToolbarTitle(boolean isEditMode) {
        if (getSupportActionBar() != null) {

            Long entryId = getIntent().getLongExtra(EXTRA_ENTRYID, 0);
            if (isEditMode && entryId != 0) {
                actionBarTitle.setText(getResources().getString(R.string.title_activity_tagging));
                actionBarTitle.setAlpha(0);
                actionBarTitle.animate().setDuration(250).alpha(1);

                backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_new_tag_save));
            }else if (!isEditMode && entryId != 0) {
                actionBarTitle.setAlpha(1);
                actionBarTitle.animate().setDuration(250).alpha(0);

                backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_details_back));
            }else {
                actionBarTitle.setText(R.string.title_activity_tagging);
                actionBarTitle.setAlpha(0);
                actionBarTitle.animate().setDuration(250).alphaBy(1);

                backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_details_back));
            }
        }
    }

    /**
     * Starts true because tags are first added in circle mode; the toggle button and the share
     * callbacks update it.
     */
    private boolean isTagsHidden = true;

    /**
     * The button flips isTagsHidden and applies the new value to every tag.
     */
    private void initializeFloatingActionButton() {
        mToggleTagsVisibilityButton = (FloatingActionButton) findViewById(R.id.tagging_fab_toggle_tags);
        mToggleTagsVisibilityButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_hide_tags));

        View toggleTagsVisibilityButton = findViewById(R.id.tagging_fab_toggle_tags);
        toggleTagsVisibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTagsHidden = !isTagsHidden;
                toggleTagsVisibility(isTagsHidden);
            }
        });
    }

    /**
     * isHiding true collapses each tag to its clickable circle with the card INVISIBLE; false
     * shows each card with the flash-card listener and hides the circles. Both branches make the
     * whole tag layouts visible again, which undoes onHideAllTagsListener.
     */
    private void toggleTagsVisibility(boolean isHiding) {
        // TODO: remove logic duplication
        if (isHiding) {

            mToggleTagsVisibilityButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_hide_tags));

            RelativeLayout rootView;
            CardView tagView;
            for (int i = 0; i < mTagViewContainer.getChildCount(); i ++) {
                rootView = (RelativeLayout) mTagViewContainer.getChildAt(i);

                rootView.setVisibility(View.VISIBLE);

                tagView = (CardView) rootView.findViewById(R.id.tag_item_card_view);
                tagView.setVisibility(View.INVISIBLE);

                ImageView circleIndicator = (ImageView) rootView.findViewById(R.id.tagging_circle_indicator);
                circleIndicator.setVisibility(View.VISIBLE);

                setCircleIndicatorClickListener(tagView, circleIndicator, (Tag)tagView.getTag());
                tagView.setOnClickListener(null);
            }
        }else {

            mToggleTagsVisibilityButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_show_tags));

            RelativeLayout rootView;
            CardView tagView;
            for (int i = 0; i < mTagViewContainer.getChildCount(); i ++) {
                rootView = (RelativeLayout) mTagViewContainer.getChildAt(i);

                rootView.setVisibility(View.VISIBLE);

                tagView = (CardView) rootView.findViewById(R.id.tag_item_card_view);
                tagView.setVisibility(View.VISIBLE);

                ImageView circleIndicator = (ImageView) rootView.findViewById(R.id.tagging_circle_indicator);
                circleIndicator.setVisibility(View.INVISIBLE);
                circleIndicator.setOnClickListener(null);

                setFlashCardClickListener(tagView);
            }
        }
    }

    /**
     * Fills the from and to labels with the upper-case English names of the entry's languages;
     * tapping the bar opens the language dialog through onClick.
     */
    private void initializeLanguageBottomBar() {
        mLanguageBar =  (LinearLayout) findViewById(R.id.language_options_bar);

        CustomBoldTextView textView = (CustomBoldTextView) mLanguageBar.findViewById(R.id.translate_from);

        Locale locale = new Locale(mManagedEntry.getSourceLanguageCode());
        String sourceLanguageInEnglish = locale.getDisplayLanguage(new Locale("en"));
        // getDisplayLanguage returns the code itself when it has no name for it, so the code
        // "zh-cn" is given a name by hand.
        if (sourceLanguageInEnglish.equalsIgnoreCase("zh-cn")) {
            sourceLanguageInEnglish = "chinese";
        }
        textView.setText(sourceLanguageInEnglish.toUpperCase());

        textView = (CustomBoldTextView) mLanguageBar.findViewById(R.id.translate_to);

        locale = new Locale(mManagedEntry.getTargetLanguageCode());
        String targetLanguageInEnglish = locale.getDisplayLanguage(new Locale("en"));

        if (targetLanguageInEnglish.equalsIgnoreCase("zh-cn")) {
            targetLanguageInEnglish = "chinese";
        }
        textView.setText(targetLanguageInEnglish.toUpperCase());

        mLanguageBar.setOnClickListener(this);
    }

    /**
     * Translates the tag shown in one card and writes the result into its translated text view,
     * showing a spinner in its place while waiting.
     */
    private void updateTagsTranslation(CardView view) {
        final Tag tag = (Tag)view.getTag();
        final CustomBoldTextView translatedTextView = (CustomBoldTextView) view.findViewById(R.id.tag_translated_text);
        final ProgressBar loadingIndicator = (ProgressBar) view.findViewById(R.id.tag_loading_indicator);

        List<Tag> tags = new ArrayList<Tag>();
        tags.add(tag);

        createTranslationAsyncTask(tags, new OnAsyncTaskListener() {
            @Override
            public void onStart() {
                loadingIndicator.setVisibility(View.VISIBLE);
                translatedTextView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List results) {
                // Clearing the shared toast after a success lets the next failure show a message
                // again; failures in between show only the first one.
                toast = null;

                // A null translation shows "-", and an empty result list shows nothing.
                if (results != null && results.size() > 0) {
                    String translation = (String)results.get(0);
                    if (translation == null) {
                        translatedTextView.setText("-");
                    }else {
                        translatedTextView.setText(WordUtilities.toCamelCase(translation.trim()));
                    }
                }else {
                    translatedTextView.setText("");
                }

                loadingIndicator.setVisibility(View.GONE);
                translatedTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Exception e) {
                loadingIndicator.setVisibility(View.GONE);
                translatedTextView.setVisibility(View.VISIBLE);
                translatedTextView.setText("-");

                if (toast == null) {
                    toast = Toast.makeText(TaggingActivity.this, "Failed to get translation. Please check your " +
                            "internet connection", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

    }

    /**
     * Resolves mManagedEntry in one of three ways: by the id extra for an existing entry, by the
     * id retained across a configuration change, or by creating and storing a new entry from the
     * intent's title, caption and image path. A new entry's id is the current time in
     * milliseconds, and its languages come from user preferences.
     */
    private Entry initializeEntry() {
        Intent callingIntent = getIntent();
        final long entryId = callingIntent.getLongExtra(EXTRA_ENTRYID, 0);
        if (entryId != 0) {
            // From editing existing Entry

            mManagedEntry = mRealm.where(Entry.class).equalTo("id", entryId).findFirst();
        } else if (getLastCustomNonConfigurationInstance() != null) {
            // The new Entry kept over a configuration change

            mManagedEntry = mRealm.where(Entry.class).equalTo("id", (Long) getLastCustomNonConfigurationInstance()).findFirst();
        } else {
            // Creating a new Entry

            Date createdDate = new Date();
            final Long id = createdDate.getTime();
            final String title = getIntent().getStringExtra(EditEntryActivity.EXTRA_TITLE);
            final String caption = callingIntent.getStringExtra(EditEntryActivity.EXTRA_CAPTION);
            final String imagePath = callingIntent.getStringExtra(MainActivity.EXTRA_IMAGEPATH);

            // Always create a new managed Entry object that will be persisted through out
            // the life cycle of this Activity
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    mManagedEntry = new Entry();
                    mManagedEntry.setId(id);
                    mManagedEntry.setTitle(title);
                    mManagedEntry.setSourceLanguageCode(SharedPreferencesManager.getSourceLanguageFromUserPreferences(TaggingActivity.this));
                    mManagedEntry.setTargetLanguageCode(SharedPreferencesManager.getTargetLanguageFromUserPreferences(TaggingActivity.this));
                    mManagedEntry.setCaption(caption);
                    mManagedEntry.setImagePath(imagePath);
                    mManagedEntry.setCreatedDate(createdDate);

                    // The field is replaced by the managed copy that Realm returns, so later
                    // changes go straight to the database.
                    mManagedEntry = realm.copyToRealmOrUpdate(mManagedEntry);
                }
            });

        }

        return mManagedEntry;
    }

    /**
     * Fills the title card and arranges for the photo to load. Existing entries take their text
     * and image path from the managed entry and keep the card current through a change listener;
     * new entries read them from the intent.
     */
    private void updateViews() {
        Intent callingIntent = getIntent();
        final long entryId = callingIntent.getLongExtra(EXTRA_ENTRYID, 0);

        final String imagePath;
        mTextCardView = (CardView) findViewById(R.id.tagging_text_card_view);
        CustomBoldTextView titleTextView = (CustomBoldTextView) mTextCardView.findViewById(R.id.tagging_title_text_view);
        CustomBoldTextView captionTextView = (CustomBoldTextView) mTextCardView.findViewById(R.id.tagging_caption_text_view);

        if (entryId != 0) {
            hideAddTagActionMessage(false);

            // Refreshes the card whenever the entry changes, for example after EditEntryActivity
            // saves a new title.
            mManagedEntry.addChangeListener(new RealmChangeListener<Entry>() {
                @Override
                public void onChange(Entry object) {
                    titleTextView.setText(mManagedEntry.getTitle());
                    captionTextView.setText(mManagedEntry.getCaption());
                }
            });

            imagePath = mManagedEntry.getImagePath();
            titleTextView.setText(mManagedEntry.getTitle());
            captionTextView.setText(mManagedEntry.getCaption());
        }else {
            showAddTagActionMessage(false);

            String title = getIntent().getStringExtra(EditEntryActivity.EXTRA_TITLE);
            String caption = callingIntent.getStringExtra(EditEntryActivity.EXTRA_CAPTION);
            imagePath = callingIntent.getStringExtra(MainActivity.EXTRA_IMAGEPATH);

            titleTextView.setText(title);
            captionTextView.setText(caption);
        }

        mImageView = (ImageView) findViewById(R.id.tag_photo_image_view);

        // Loading waits for the first draw so that mImageView already has a width, which the tag
        // position conversions divide by.
        mImageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Remove after the first run so it doesn't fire forever
                        mImageView.getViewTreeObserver().removeOnPreDrawListener(this);

                        displayImage(mImageView, imagePath);

                        return true;
                    }
                }
        );
    }

    /**
     * Loads the photo with the universal image loader, hiding the scroll view behind the spinner
     * meanwhile; on completion the bitmap is kept and each stored tag gets a view.
     */
    private void displayImage(ImageView imageView, String imagePath) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(imagePath, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mScrollView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);

                mToggleTagsVisibilityButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the content is shown without an image and mBitmap stays null, so no
                // tag views are added.
                mScrollView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mBitmap = loadedImage;

                long entryId = getIntent().getLongExtra(EXTRA_ENTRYID, 0);
                // New entries accept taps right away; existing ones need the add-tags edit action
                // first.
                if (loadedImage != null && entryId == 0) {
                    mImageView.setOnTouchListener(new OnSingleTapListener(TaggingActivity.this) {
                        @Override
                        public void onSingleTap(MotionEvent singleTapEvent) {
                            imageViewDidTap(singleTapEvent);
                        }
                    });
                }

                mToggleTagsVisibilityButton.setVisibility(View.VISIBLE);

                mScrollView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

                RealmList<Tag> temptags = mManagedEntry.getTags();
                // The views get detached copies, so the tag objects they hold can be changed
                // outside a transaction. They are placed with dpInPixels 0, so stored positions
                // are not rewritten.
                List<Tag> tags = mRealm.copyFromRealm(temptags);

                for (Tag t: tags) {
                    addTagView(t, true, 0);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Attaches or removes the single-tap handler that creates tags.
     */
    private void updateImageViewTouchListeners(boolean isEditMode) {
        if (isEditMode) {
            mImageView.setOnTouchListener(new OnSingleTapListener(this) {
                @Override
                public void onSingleTap(MotionEvent singleTapEvent) {
                    imageViewDidTap(singleTapEvent);
                }
            });
        }else {
            mImageView.setOnTouchListener(null);
        }
    }

    /**
     * Dispatches clicks from the language bar and the toolbar buttons by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.language_options_bar: {
                final long id = mManagedEntry.getId();
                LanguageOptionsDialogFragment dialog = LanguageOptionsDialogFragment.newInstance(id);
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreenNoPadding);
                dialog.show(getSupportFragmentManager(), "LanguageOptionsDialogFragment");

                // Each change of this Realm after the dialog opens re-reads the entry, switches
                // the speech worker to the target language, rewrites both labels and re-translates
                // every tag.
                mRealm.addChangeListener(new RealmChangeListener<Realm>() {
                    @Override
                    public void onChange(Realm realm) {

                        Entry updatedEntry = realm.where(Entry.class).equalTo("id", id).findFirst();
                        if (textToSpeechWorker != null) {
                            textToSpeechWorker.setLanguage(updatedEntry.getTargetLanguageCode());
                        }

                        Locale locale = new Locale(updatedEntry.getSourceLanguageCode());
                        String sourceLanguageInEnglish = locale.getDisplayLanguage(new Locale("en"));
                        if (sourceLanguageInEnglish.equalsIgnoreCase("zh-cn")) {
                            sourceLanguageInEnglish = "chinese";
                        }
                        CustomBoldTextView textView = (CustomBoldTextView) mLanguageBar.findViewById(R.id.translate_from);
                        textView.setText(sourceLanguageInEnglish.toUpperCase());

                        locale = new Locale(updatedEntry.getTargetLanguageCode());
                        String targetLanguageInEnglish = locale.getDisplayLanguage(new Locale("en"));
                        if (targetLanguageInEnglish.equalsIgnoreCase("zh-cn")) {
                            targetLanguageInEnglish = "chinese";
                        }
                        textView = (CustomBoldTextView) mLanguageBar.findViewById(R.id.translate_to);
                        textView.setText(targetLanguageInEnglish.toUpperCase());

                        // Update tag translations
                        CardView tagView;
                        for (int i = 0; i < mTagViewContainer.getChildCount(); i ++) {
                            RelativeLayout rootView = (RelativeLayout) mTagViewContainer.getChildAt(i);

                            tagView = (CardView) rootView.findViewById(R.id.tag_item_card_view);
                            updateTagsTranslation(tagView);
                        }
                    }
                });
            } break;
            // Same flip-then-test as onBackPressed: leaving edit mode restores the views, and
            // otherwise the screen closes.
            case R.id.tagging_back_button: {
                isInEditMode = !isInEditMode;
                if (!isInEditMode) {
                    hideAddTagActionMessage(true);

                    mImageView.setOnTouchListener(null);

                    updateToolbarViews(isInEditMode);
                    restoreViews(isInEditMode);
                }else {
                    ImageLoader.getInstance().cancelDisplayTask(mImageView);
                    super.onBackPressed();

                }
            } break;
            case R.id.tagging_save_button: {
                // Marks the new entry as kept for onDestroy before the screen finishes, then
                // returns to MainActivity.
                save = true;
                finish();
                startMainActivity();
            } break;
            case R.id.tagging_edit_button: {
                showEditActionDialog();
            } break;
            case R.id.tagging_share_button: {
                // Because of the &&, the read permission is checked only once the write permission
                // is held.
                if (canWriteToExternalStorage() && canReadFromExternalStorage()) {
                    showShareEntryDialog();
                }
            } break;
            case R.id.tagging_delete_button: {
                showDeleteDialog();
            } break;
        }
    }

    /**
     * Asks the platform's speech engine whether voice data is installed; the answer arrives in
     * onActivityResult with TTS_CHECKCODE.
     */
    private void initializeTextToSpeechWorker() {
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkIntent, TTS_CHECKCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == TTS_CHECKCODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // Created once, for the entry's target language; its init callback does nothing.
                if (textToSpeechWorker == null) {
                    textToSpeechWorker = new TextToSpeechWorker(this,
                            mManagedEntry.getTargetLanguageCode(),
                            new TextToSpeechWorker.OnTTSInitListener() {
                        @Override
                        public void onFinishInit(boolean status) {

                        }
                    });
                }

                // Speaks an empty string right after creation.
                textToSpeechWorker.speak("");
            }else {
                // Without voice data, the platform installer is opened and no worker is created.
                Intent installIntent = new Intent();
                installIntent.setAction(
                        TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        }else if (requestCode == REQUEST_SHARE) {
            // When the share chooser returns, tags that were hidden for the screenshot come back
            // as circles.
            if (isTagsHidden) {
                toggleTagsVisibility(isTagsHidden);
            }
        }
    }

    /**
     * Speaks a tag's text for the flash card; flash cards have TTS enabled only when the worker
     * exists.
     */
    @Override
    public void onReadTagListener(String text) {
        textToSpeechWorker.speak(text);
    }

    /**
     * Moves the add-tag hint up by 30 scaled units (60 px at density 2.0), either animated or at
     * once, and marks it GONE.
     */
    private void hideAddTagActionMessage(boolean animated) {
        float h = -30f * getResources().getDisplayMetrics().scaledDensity;
        if (animated) {
            mTopMessage.animate().translationY(h).setDuration(200);
        }else {
            mTopMessage.setTranslationY(h);
        }

        mTopMessage.setVisibility(View.GONE);
    }

    /**
     * Starts the hint transparent, then brings it to its resting position at full opacity, either
     * animated over 200 ms or at once.
     */
    private void showAddTagActionMessage(boolean animated) {
        mTopMessage.setAlpha(0f);
        if (animated) {
            mTopMessage.animate().translationY(0).alpha(1f).setDuration(200);
        }else {
            mTopMessage.setTranslationY(0);
            mTopMessage.setAlpha(1f);
        }

        mTopMessage.setVisibility(View.VISIBLE);
    }

}

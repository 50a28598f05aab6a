package com.ixtaza.android.editEntry;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.ixtaza.android.R;
import com.ixtaza.android.main.MainActivity;
import com.ixtaza.android.model.Entry;
import com.ixtaza.android.tagging.TaggingActivity;
import com.ixtaza.android.utilities.CustomBoldButton;
import com.ixtaza.android.utilities.CustomBoldEditText;
import com.ixtaza.android.utilities.CustomBoldTextView;
import com.ixtaza.android.utilities.SharedPreferencesManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The screen that allows user to edit an entry.
 */
public class EditEntryActivity extends AppCompatActivity implements View.OnClickListener {

    /*
     * Title and caption for the entry to be sent to TaggingActivity via intent
     */
    public static final String EXTRA_TITLE = "com.ixtaza.android.TITLE";
    /**
     * Keys under which startTagPhotoActivity passes the trimmed title and caption to
     * TaggingActivity.
     */
    public static final String EXTRA_CAPTION = "com.ixtaza.android.CAPTION";

    /*
     * The views for the title and caption inputs
     */
    CustomBoldEditText mTitleEditText;
    CustomBoldEditText mCaptionEditText;

    /*
     * Action bar title
     */
    private CustomBoldTextView actionBarTitle;

    /*
     * Action bar buttons
     */
    private CustomBoldButton saveButton;
    private CustomBoldButton nextButton;

    /*
     * Currently edited Entry
     */
    private Entry mEntry;

    /*
     * This screen's Realm instance, closed in onDestroy
     */
    private Realm mRealm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the layout inflates with it. Any stored
        // id not matched below falls back to AppTheme_ActionBar.
        int theme_id = SharedPreferencesManager.getThemeIdFromUserPreferences(this);

        if (theme_id == R.style.AppThemePink){
            setTheme(R.style.AppThemePink_ActionBar);
        } else if (theme_id ==R.style.AppThemeBlueGrey) {
            setTheme(R.style.AppThemeBlueGrey_ActionBar);
        } else if (theme_id ==R.style.AppThemeDarkBlue) {
            setTheme(R.style.AppThemeDarkBlue_ActionBar);
        } else if (theme_id ==R.style.AppThemeDarkPink){
            setTheme(R.style.AppThemeDarkPink_ActionBar);
        } else if (theme_id ==R.style.AppThemeDarkBrown){
            setTheme(R.style.AppThemeDarkBrown_ActionBar);
        } else setTheme(R.style.AppTheme_ActionBar);

        setContentView(R.layout.activity_edit_entry);

        /*
         * Get a Realm instance for this thread
         */
        mRealm = Realm.getDefaultInstance();

        /*
         * Get reference to ScrollView.
         */
        final ScrollView scrollView = (ScrollView) findViewById(R.id.edit_entry_scroll_view);
        /*
         * Set elevation to custom action bar when user scrolls up
         */
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScrollY()>0){
                    // Elevation is 4 scaled by scaledDensity, e.g. 4 * 2.0 = 8 px, and is shown
                    // only while the content is scrolled away from the top.
                    getSupportActionBar().setElevation(Math.round(4 * getResources().getDisplayMetrics().scaledDensity));
                }else {
                    getSupportActionBar().setElevation(0);
                }
            }
        });

        // Reference to the layout item in which there are title and caption inputs
        LinearLayout linearLayoutFields = (LinearLayout) findViewById(R.id.layout_edit_text_fields);

        // Check if there are any extras in the intent. Used in edit mode to get the entry ID
        final Intent intent = getIntent();
        // An id of 0 means the extra is absent and selects new entry mode, so an entry whose id is
        // 0 cannot be opened for editing here.
        long idEntry = intent.getLongExtra(TaggingActivity.EXTRA_ENTRYID, 0);

        // Reference to text inputs
        mCaptionEditText = (CustomBoldEditText) findViewById(R.id.edit_entry_caption_input);
        mTitleEditText = (CustomBoldEditText) findViewById(R.id.edit_entry_title_input);

        /*
         * Setup custom action bar.
         */
        if (getSupportActionBar() != null) {
            // Remove drop shadow from action bar
            getSupportActionBar().setElevation(0);
            // Allow for a custom title and/or subtitle and other custom views in the action bar
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            // Hide default system title
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Set custom action bar
            Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.custom_toolbar, null);

            // Set title text
            actionBarTitle = (CustomBoldTextView) toolbar.findViewById(R.id.tagging_action_bar_title);
            actionBarTitle.setText(getResources().getString(R.string.title_activity_edit_entry_new_mode));

            // Setup back button
            ImageButton backButton = (ImageButton) toolbar.findViewById(R.id.tagging_back_button);
            backButton.setOnClickListener(this);

            // Get the buttons in the action bar layout
            saveButton = (CustomBoldButton) toolbar.findViewById(R.id.tagging_save_button);
            saveButton.setOnClickListener(this);
            nextButton = (CustomBoldButton) toolbar.findViewById(R.id.tagging_next_button);
            nextButton.setOnClickListener(this);

            // Hide buttons not needed in this activity
            toolbar.findViewById(R.id.tagging_edit_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_share_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_delete_button).setVisibility(View.GONE);

            actionBarTitle = (CustomBoldTextView) toolbar.findViewById(R.id.tagging_action_bar_title);

            // Set custom view to fill entire width, therefore some horizontal padding is required when designing the layout
            getSupportActionBar().setCustomView(toolbar, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            // Disable app icon
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            // Disable back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // Remove the content insets of the parent toolbar
            Toolbar parent = (Toolbar) toolbar.getParent();
            // getParent() is a Toolbar only after setCustomView has attached the custom view, so
            // this must stay after that call.
            parent.setContentInsetsAbsolute(0, 0);

            // Only one of the two action buttons is visible. Which one depends on whether an entry
            // id was passed.
            if (idEntry != 0) {
                // Edit mode. Show the Save button
                saveButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                nextButton.setEnabled(false);
                saveButton.setEnabled(true);
            } else {
                // New entry mode, show the Next button
                saveButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                saveButton.setEnabled(false);
                saveButton.setEnabled(true);
            }
        }

        // Path of the image to be displayed
        String imagePath;

        // Check if this activity is in Edit Mode or New Entry Mode by checking if the intent that triggered this activity
        // contains an idEntry extra for the entry that is to be edited
        if(idEntry!=0) {
            // Edit Mode
            // this will display the title and the caption of the entry
            // fetches the entry by its ID
            RealmResults<Entry> results = mRealm.where(Entry.class).equalTo("id", idEntry).findAll();
            // The id must match a stored entry, because first() throws on an empty result.
            mEntry = results.first();
            // Get the image resource from the entry
            imagePath = mEntry.getImagePath();

            // setting up the fields
            mTitleEditText.setText(mEntry.getTitle());
            mCaptionEditText.setText(mEntry.getCaption());
            linearLayoutFields.setFocusable(true);
            linearLayoutFields.setFocusableInTouchMode(true);

            // Change title text
            actionBarTitle.setText(getResources().getString(R.string.title_activity_edit_entry_edit_mode));
        } else {
            // New Entry Mode
            // this will let user add a new title and caption
            // get the image resource
            imagePath = intent.getStringExtra(MainActivity.EXTRA_IMAGEPATH);

            // Change title text
            actionBarTitle.setText(getResources().getString(R.string.title_activity_edit_entry_new_mode));
        }

        // Added a TextWatcher to disable or enable the update button according to user inputs
        mTitleEditText.addTextChangedListener(new TextWatcher() {

            // All three callbacks re-check the title, and the call from afterTextChanged sees the
            // final text. The watcher is added after the edit-mode setText, so the explicit
            // updateNextButton call below sets the initial state.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateNextButton();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }

        });
        // Set the initial state of the next or save button
        updateNextButton();

        // Screen size
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        // Reference to the ImageView in which the image will be loaded in
        final CardView imageViewContainer = (CardView) findViewById(R.id.entry_image_card_view);
        ImageView imageView = (ImageView) findViewById(R.id.edit_entry_view_image);
        // Reference to the loading indicator widget
        final ProgressBar loadingIndicator = (ProgressBar) findViewById(R.id.edit_entry_loading_indicator);

        // Load the image
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The card is hidden when loading starts and shown only on completion. On failure or
        // cancel the indicator keeps showing and the card stays invisible.
        imageLoader.displayImage(imagePath, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
                // Show loading indicator
                loadingIndicator.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the card's space in the layout while loading.
                imageViewContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason reason) {

            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                // Show the loaded image
                imageViewContainer.setVisibility(View.VISIBLE);
                // Hide loading indicator
                loadingIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRealm.close();
    }

    /**
     * This method calls the TaggingActivity class which will switch the user to the next page that lets
     * the user tag the image
     */
    private void startTagPhotoActivity() {
        // Reached only from the Next button, which is shown only in new entry mode. The image path
        // is forwarded from the intent that opened this screen, not from mEntry.
        Intent intent = new Intent(EditEntryActivity.this, TaggingActivity.class);
        // gets fields' text
        String title = mTitleEditText.getText().toString().trim();
        String caption = mCaptionEditText.getText().toString().trim();

        // and sends it over to the TaggingActivity class
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CAPTION, caption);
        String imagePath = getIntent().getStringExtra(MainActivity.EXTRA_IMAGEPATH);
        intent.putExtra(MainActivity.EXTRA_IMAGEPATH, imagePath);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Back, Save and Next from the custom toolbar all route here. The back button leaves
        // without writing anything.
        switch (v.getId()) {
            case R.id.tagging_back_button:
                // Go back
                EditEntryActivity.super.onBackPressed();
                break;
            case R.id.tagging_save_button:
                // If the save button is clicked, write the new text in the database
                final String title = mTitleEditText.getText().toString().trim();
                final String caption = mCaptionEditText.getText().toString().trim();

                Realm realm = Realm.getDefaultInstance();
                // The save button is only shown in edit mode, where mEntry was loaded in onCreate.
                // Its fields may only change inside a write transaction.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        mEntry.setTitle(title);
                        mEntry.setCaption(caption);
                    }
                });
                realm.close();

                // Close this screen after saving changes
                finish();
                break;
            case R.id.tagging_next_button:
                // Go to tag screen
                startTagPhotoActivity();
                break;
        }

    }

    /**
     * Disable next (or save, in edit mode) button if title text input is empty, enable it otherwise
     */
    private void updateNextButton() {
        // A null mEntry marks new entry mode. In that mode only the Next button is toggled, and in
        // edit mode only the Save button. A title of only spaces counts as non-empty here,
        // although it is trimmed to empty when passed on or saved.
        String title = mTitleEditText.getText().toString();

        if (mEntry == null) {
            if (TextUtils.isEmpty(title)) {
                nextButton.setEnabled(false);
                // Disabled buttons are dimmed to 20% opacity.
                nextButton.setAlpha((float) 0.2);
            } else {
                nextButton.setEnabled(true);
                nextButton.setAlpha(1);
            }
        }

        if (mEntry != null) {
            if (TextUtils.isEmpty(title)) {
                saveButton.setEnabled(false);
                saveButton.setAlpha((float) 0.2);
            } else {
                saveButton.setEnabled(true);
                saveButton.setAlpha(1);
            }
        }
    }
}

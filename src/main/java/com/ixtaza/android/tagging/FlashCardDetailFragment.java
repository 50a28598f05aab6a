/*
 * Shows one tag as a flash card page with its type, source text, both language names and a
 * translation fetched in the background. newInstance packs the tag data into arguments, onCreate
 * reads them back, and onViewCreated binds the views and starts the translation task, whose
 * callbacks switch between the progress bar and the translated text. The edit button toggles an
 * edit mode that swaps the read-only text for an edit field and dims the other controls through
 * updateViews; a second click saves the trimmed text. Every user action is forwarded to the parent
 * fragment, which must implement FlashCardDetailFragmentListener.
 */
package com.ixtaza.android.tagging;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtaza.android.R;
import com.ixtaza.android.helper.OnAsyncTaskListener;
import com.ixtaza.android.helper.TranslationAsyncTask;
import com.ixtaza.android.model.Tag;
import com.ixtaza.android.utilities.CustomBoldTextView;
import com.ixtaza.android.utilities.CustomEditText;
import com.ixtaza.android.utilities.CustomTextView;
import com.ixtaza.android.utilities.SharedPreferencesManager;
import com.ixtaza.android.utilities.ThemeUtilities;
import com.ixtaza.android.utilities.WordUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FlashCardDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use these same
     * constants.
     */
    private static final String ID = "com.ixtaza.android.FlashCardDetailFragment.ID";
    private static final String TYPE = "com.ixtaza.android.FlashCardDetailFragment.TYPE";
    private static final String SOURCETEXT = "com.ixtaza.android.FlashCardDetailFragment.SOURCETEXT";
    private static final String SOURCE_LANGUAGECODE = "com.ixtaza.android.FlashCardDetailFragment.SOURCE_LANGUAGECODE";
    private static final String TARGET_LANGUAGECODE = "com.ixtaza.android.FlashCardDetailFragment.TARGET_LANGUAGECODE";
    private static final String TTS_ENABLED = "com.ixtaza.android.FlashCardDetailFragment.TTS_ENABLED";

    private ImageButton mEditButton;
    private ImageButton mDeleteButton;
    private ImageButton mSpeakerButton;

    private CustomBoldTextView mSourceLanguageTextView;
    private CustomTextView mTranslationTextView;
    private CustomEditText mSourceEditText;
    private CustomTextView mInputSourceTextView;

    /**
     * When false, the speaker button starts disabled at 0.2 alpha, and updateViews never
     * re-enables it.
     */
    private boolean ttsEnabled;
    private ProgressBar mProgressBar;
    /**
     * Set by startTranslationAsyncTask, which onViewCreated calls, so it exists whenever
     * onDestroyView runs after a created view.
     */
    private TranslationAsyncTask translationAsyncTask;

    private String mType;
    /**
     * Single input of the translation task; replaced by the trimmed edit-field text when an edit
     * is saved.
     */
    public String mSourceText;
    private long mId;
    /**
     * Theme colors resolved in onCreate and used by mTextWatcher to tint the save icon as enabled
     * or disabled.
     */
    private int mPrimaryColor;
    private int mDisablePrimaryColor;
    private String mSourceLanguageCode;
    private String mTargetLanguageCode;

    private CustomBoldTextView mTypeTextView;

    /**
     * Flipped by each edit-button click; true while the edit field is shown, and mTextWatcher acts
     * only while it is true.
     */
    private boolean isInEditMode = false;

    /**
     * Looks applied by updateViews: DISABLED while editing, ENABLED otherwise.
     */
    private enum State {
        ENABLED,
        DISABLED
    }

    public FlashCardDetailFragment() {

    }

    /**
     * Copies only the tag's id, type and source text rather than keeping the Tag, so the page can
     * be rebuilt from its bundle; ttsEnabled is unboxed by putBoolean, so a null Boolean throws
     * here.
     */
    public static FlashCardDetailFragment newInstance(Tag selectedTag, Boolean ttsEnabled, String sourceLanguageCode, String targetLanguageCode) {
        FlashCardDetailFragment fragment = new FlashCardDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ID, selectedTag.getId());
        args.putString(TYPE, selectedTag.getType());
        args.putString(SOURCETEXT, selectedTag.getSourceText());
        args.putString(SOURCE_LANGUAGECODE, sourceLanguageCode);
        args.putString(TARGET_LANGUAGECODE, targetLanguageCode);
        args.putBoolean(TTS_ENABLED, ttsEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields and theme colors are filled only when arguments exist; newInstance always
        // supplies them.
        if (getArguments() != null) {
            mType = getArguments().getString(TYPE);
            mSourceText = getArguments().getString(SOURCETEXT);
            mId = getArguments().getLong(ID);
            mSourceLanguageCode = getArguments().getString(SOURCE_LANGUAGECODE);
            mTargetLanguageCode = getArguments().getString(TARGET_LANGUAGECODE);
            ttsEnabled = getArguments().getBoolean(TTS_ENABLED);

            int themeId = SharedPreferencesManager.getThemeIdFromUserPreferences(getActivity());
            this.mPrimaryColor = ThemeUtilities.getPrimaryColorForCurrentTheme(getActivity(), themeId);
            this.mDisablePrimaryColor = ThemeUtilities.getDisabledPrimaryColorForCurrentTheme(getActivity(), themeId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.flash_card_item, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {

        // Views are looked up in two scopes: the card itself and its second container, which holds
        // the translation half and the speaker button.
        CardView cardView = (CardView) v.findViewById(R.id.tag_flash_card);

        RelativeLayout secondContainer = (RelativeLayout) cardView.findViewById(R.id.flash_card_second_container);
        mProgressBar = (ProgressBar) secondContainer.findViewById(R.id.flash_card_translation_loading_indicator);

        mTypeTextView = (CustomBoldTextView) cardView.findViewById(R.id.flash_card_tag_type);
        mTypeTextView.setText(mType);

        mSourceLanguageTextView = (CustomBoldTextView) v.findViewById(R.id.flash_card_source_language);
        // The label is the Locale display name of the code in the device language, uppercased; for
        // example code "de" on an English device gives "German", shown as "GERMAN".
        String sourceLanguageTextViewString = new Locale(mSourceLanguageCode).getDisplayLanguage(Locale.getDefault());
        // A display name equal to "zh-cn", ignoring case, is replaced by "Chinese" before
        // uppercasing.
        if (sourceLanguageTextViewString.equalsIgnoreCase("zh-cn")) {
            sourceLanguageTextViewString = "Chinese";
        }
        mSourceLanguageTextView.setText(sourceLanguageTextViewString.toUpperCase());

        CustomBoldTextView targetLanguageTextView = (CustomBoldTextView) secondContainer.findViewById(R.id.flash_card_target_language);
        String targetLanguageTextViewString = new Locale(mTargetLanguageCode).getDisplayLanguage(Locale.getDefault());
        if (targetLanguageTextViewString.equalsIgnoreCase("zh-cn")) {
            targetLanguageTextViewString = "Chinese";
        }
        targetLanguageTextView.setText(targetLanguageTextViewString.toUpperCase());

        mInputSourceTextView = (CustomTextView) cardView.findViewById(R.id.flash_card_source_text);
        // The read-only text is shown camel-cased, and the edit field is seeded from that
        // displayed text after trimming.
        String inputSourceTextString = WordUtilities.toCamelCase(mSourceText);
        mInputSourceTextView.setText(inputSourceTextString);
        mInputSourceTextView.setVisibility(View.VISIBLE);

        mSourceEditText = (CustomEditText) cardView.findViewById(R.id.flash_card_edit_text);
        String sourceText = mInputSourceTextView.getText().toString().trim();
        mSourceEditText.setText(WordUtilities.toCamelCase(sourceText));
        // INVISIBLE keeps the field's layout space, so swapping it with the read-only text does
        // not move the card; the watcher tints the save icon while editing.
        mSourceEditText.setVisibility(View.INVISIBLE);
        mSourceEditText.addTextChangedListener(mTextWatcher);

        mTranslationTextView = (CustomTextView) secondContainer.findViewById(R.id.flash_card_translated_text);

        ImageButton cancelButton = (ImageButton) cardView.findViewById(R.id.flash_card_cancel_button);
        cancelButton.setOnClickListener(this);

        mDeleteButton = (ImageButton) cardView.findViewById(R.id.flash_card_delete_button);
        mDeleteButton.setOnClickListener(this);

        mEditButton = (ImageButton) cardView.findViewById(R.id.flash_card_edit_button);
        mEditButton.setOnClickListener(this);

        mSpeakerButton = (ImageButton) secondContainer.findViewById(R.id.flash_card_speaker_button);
        mSpeakerButton.setOnClickListener(this);
        // The speaker is usable only with TTS enabled, and 0.2 alpha marks it as disabled.
        mSpeakerButton.setEnabled(ttsEnabled);
        mSpeakerButton.setAlpha(ttsEnabled ? 1.0f : 0.2f);

        // A translation starts each time a view is created; onDestroyView cancels it.
        startTranslationAsyncTask();
    }

    @Override
    public void onDestroyView() {
        // The page's translation is for this view only; a recreated view starts it again.
        translationAsyncTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Each click casts the parent fragment to the listener, so this page must be a child of a
        // fragment implementing FlashCardDetailFragmentListener.
        FlashCardDetailFragmentListener listener = (FlashCardDetailFragmentListener) getParentFragment();

        switch (v.getId()) {
            case R.id.flash_card_delete_button:
                listener.onDeleteTagListener(mId);
                break;
            case R.id.flash_card_cancel_button:
                listener.onDismiss();
                break;
            case R.id.flash_card_edit_button:
                // The same button enters edit mode on one click and saves on the next.
                isInEditMode = !isInEditMode;

                if (isInEditMode) {
                    mInputSourceTextView.setVisibility(View.INVISIBLE);
                    updateViews(State.DISABLED);
                    // Because isInEditMode is already true, this setText fires mTextWatcher, which
                    // replaces the plain save icon set by updateViews with a tinted one; any
                    // unsaved text from an earlier edit is dropped, and the cursor is placed using
                    // the length of mSourceText.
                    mSourceEditText.setText(WordUtilities.toCamelCase(mSourceText));
                    mSourceEditText.setVisibility(View.VISIBLE);
                    mSourceEditText.setSelection(mSourceText.length());
                    showSoftKeyboard(mSourceEditText);
                } else {
                    hideSoftKeyboard(mSourceEditText);
                    // Saving trims the typed text, stores it, and shows it camel-cased in both
                    // views; isInEditMode is already false, so the watcher ignores this setText
                    // and updateViews restores the edit icon. The id and trimmed text then go to
                    // the listener, and the translation is not rerun here.
                    mSourceText = mSourceEditText.getText().toString().trim();
                    mSourceEditText.setText(WordUtilities.toCamelCase(mSourceText));
                    mInputSourceTextView.setText(WordUtilities.toCamelCase(mSourceText));
                    mInputSourceTextView.setVisibility(View.VISIBLE);
                    mSourceEditText.setVisibility(View.INVISIBLE);
                    updateViews(State.ENABLED);
                    listener.onEditTagListener(mId, mSourceText);
                }

                break;
            case R.id.flash_card_speaker_button:
                // Sends whatever translation is currently displayed, which is "-" after a failed
                // or empty translation.
                String translationString = mTranslationTextView.getText().toString();
                listener.onStartVoiceSynthesisTagListener(translationString);
                break;
            default:
        }
    }

    /**
     * DISABLED swaps the edit icon for the save icon, hides delete and dims the type label; the
     * speaker is touched only when TTS is enabled, so a disabled speaker stays disabled on return
     * to ENABLED.
     */
    private void updateViews(State state) {

        if (state == State.DISABLED) {
            mEditButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_new_tag_save));
            mDeleteButton.setVisibility(View.INVISIBLE);
            if (ttsEnabled) {
                mSpeakerButton.setAlpha(0.2f);
                mSpeakerButton.setEnabled(false);
            }
            mTypeTextView.setAlpha(0.2f);
        } else if (state == State.ENABLED) {
            mEditButton.setImageDrawable(getDrawableFromContextCompat(R.drawable.ic_details_edit_entry));
            mDeleteButton.setVisibility(View.VISIBLE);
            if (ttsEnabled) {
                mSpeakerButton.setAlpha(1.0f);
                mSpeakerButton.setEnabled(true);
            }
            mTypeTextView.setAlpha(1.0f);
        }
    }

    /**
     * The task receives a one-element list holding mSourceText, and its callbacks update this
     * page's views.
     */
    private void startTranslationAsyncTask() {
        List<String> inputStrings = new ArrayList<>();
        inputStrings.add(mSourceText);

        translationAsyncTask = new TranslationAsyncTask(getActivity(), inputStrings, mSourceLanguageCode, mTargetLanguageCode, new OnAsyncTaskListener() {
            @Override
            public void onStart() {
                // While the translation runs, the spinner replaces the translation text.
                mProgressBar.setVisibility(View.VISIBLE);
                mTranslationTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(List results) {

                // Only the first result is used: a null list leaves the text unchanged, and a null
                // first result shows "-".
                mProgressBar.setVisibility(View.GONE);
                mTranslationTextView.setVisibility(View.VISIBLE);

                if (results != null) {
                    String translatedText = (String) results.get(0);

                    if (translatedText == null) {
                        mTranslationTextView.setText("-");
                    } else {
                        String str = WordUtilities.toCamelCase(translatedText);
                        mTranslationTextView.setText(str);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

                // On failure the page shows "-" and a short toast asking the user to check the
                // connection.
                mProgressBar.setVisibility(View.GONE);
                mTranslationTextView.setVisibility(View.VISIBLE);

                mTranslationTextView.setText("-");

                Toast.makeText(getActivity(), "Failed to get translation. Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
        translationAsyncTask.execute();
    }

    /**
     * While editing, an empty field tints a fresh save icon with the disabled color and disables
     * the button, so empty text cannot be saved; any text tints it with the primary color and
     * re-enables it.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (isInEditMode) {
                Drawable drawable = getDrawableFromContextCompat(R.drawable.ic_new_tag_save);

                if (TextUtils.isEmpty(s.toString())) {
                    drawable.setColorFilter(mDisablePrimaryColor, PorterDuff.Mode.SRC_IN);
                    mEditButton.setEnabled(false);
                } else {
                    drawable.setColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_ATOP);
                    mEditButton.setEnabled(true);
                }

                mEditButton.setImageDrawable(drawable);
            }
        }

        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The keyboard is requested only if the view actually took focus, using SHOW_IMPLICIT.
     */
    private void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard through the edit field's window token, with no flags.
     */
    private void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private Drawable getDrawableFromContextCompat(int drawableId) {
        return ContextCompat.getDrawable(getActivity(), drawableId);
    }

    /**
     * Callbacks this page sends to its parent fragment; FlashCardDialogFragment implements them.
     */
    public interface FlashCardDetailFragmentListener {

        void onDeleteTagListener(long tagId);

        void onEditTagListener(long tagId, String replacementText);

        void onDismiss();

        void onStartVoiceSynthesisTagListener(String sourceText);
    }
}

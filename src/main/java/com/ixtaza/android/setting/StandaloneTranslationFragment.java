/*
 * Runs a standalone translator screen: the user types source text, picks source and target
 * languages from two spinners, and starts a TranslationAsyncTask whose result is shown as
 * camel-cased text. Language codes are first read from SharedPreferencesManager, shown as
 * uppercase English names, and mapped back to codes by spinner position. Changing either spinner
 * after the initial setup re-runs the translation. The typed text, the translation and both
 * spinner positions are written to the default SharedPreferences in onDestroy and read back in
 * onActivityCreated. The host must register a StandaloneTranslationFragmentListener before the
 * target spinner reports its first selection, because that callback is used without a null check.
 */
package com.ixtaza.android.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixtaza.android.R;
import com.ixtaza.android.helper.OnAsyncTaskListener;
import com.ixtaza.android.helper.TranslationAsyncTask;
import com.ixtaza.android.utilities.CustomBoldTextView;
import com.ixtaza.android.utilities.CustomEditText;
import com.ixtaza.android.utilities.CustomTextView;
import com.ixtaza.android.utilities.SharedPreferencesManager;
import com.ixtaza.android.utilities.ThemeUtilities;
import com.ixtaza.android.utilities.WordUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StandaloneTranslationFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {
    /**
     * Current source language code. It is seeded from user preferences in onCreate and replaced by
     * each source-spinner selection.
     */
    private String sourceLanguageCode;
    private String targetLanguageCode;
    /**
     * Codes from R.array.language_list, in the same order as the spinner entries, so a spinner
     * position indexes straight into this array.
     */
    private String[] languageCodeList;
    private int themeId;
    private AppCompatSpinner sourceLanguageSpinner;
    private AppCompatSpinner targetLanguageSpinner;
    StandaloneTranslationFragmentListener mStandaloneTranslationFragmentListener;
    private CustomEditText sourceEditText;
    private CustomTextView sourceHintText;
    private CustomTextView translatedText;
    private FloatingActionButton translateActionButton;
    private ImageButton speakerButton;
    private ProgressBar loadingIndicator;
    /**
     * True until the target spinner reports its first selection. While it is set, neither
     * spinner's selection starts a translation, so the selections made during setup stay silent.
     */
    private boolean fragmentFirstTimeLoaded = true;
    /**
     * Holds only the most recent task. Each start cancels the one before and replaces it, so
     * onDestroy cancels the only one still running.
     */
    private TranslationAsyncTask translationAsyncTask;

    /**
     * Callbacks to the host: a new target language code after each target-spinner selection, and
     * the translated text when the speaker button is pressed.
     */
    public interface StandaloneTranslationFragmentListener {
        void onSelectingNewLanguage(String newTargetUserLanguageCode);

        void onReadingTagListener(String text);
    }

    /**
     * Reads the stored theme and language codes before the views exist, because the spinner setup
     * in onViewCreated needs the codes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeId = SharedPreferencesManager.getThemeIdFromUserPreferences(getActivity());
        sourceLanguageCode = SharedPreferencesManager.getSourceLanguageFromUserPreferences(getActivity());
        targetLanguageCode = SharedPreferencesManager.getTargetLanguageFromUserPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_translation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        translateActionButton = (FloatingActionButton) view.findViewById(R.id.standalone_translate_action);
        translateActionButton.setOnClickListener(this);
        sourceEditText = (CustomEditText) view.findViewById(R.id.standalone_source_text);
        // The edit field stays hidden behind the hint text until the hint is tapped, or until
        // restored text makes it visible.
        sourceEditText.setVisibility(View.INVISIBLE);
        sourceEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sourceEditText.setCursorVisible(true);
            }
        });

        sourceHintText = (CustomTextView) view.findViewById(R.id.standalone_source_text_hint);
        sourceHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sourceHintText.setVisibility(View.GONE);
                sourceEditText.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(sourceEditText, InputMethodManager.SHOW_IMPLICIT);
                sourceEditText.setCursorVisible(true);
            }
        });

        translatedText = (CustomTextView) view.findViewById(R.id.standalone_translated_text);
        loadingIndicator = (ProgressBar) view.findViewById(R.id.standalone_loading_indicator);
        int color = ContextCompat.getColor(getActivity(), android.R.color.white);
        loadingIndicator.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        loadingIndicator.setVisibility(View.INVISIBLE);

        speakerButton = (ImageButton) view.findViewById(R.id.standalone_translation_speaker_button);
        // The speaker stays dimmed and disabled until the host calls updateSpeakerButton(true).
        speakerButton.setAlpha(0.2f);
        speakerButton.setEnabled(false);
        speakerButton.setOnClickListener(this);

        languageCodeList = getResources().getStringArray(R.array.language_list);
        List<String> languageList = new ArrayList<>();
        // Builds one uppercase English display name per code, in code order, for example "fr"
        // becomes "FRENCH".
        for (String languageCode : languageCodeList) {
            String displayLanguage = new Locale(languageCode).getDisplayLanguage(new Locale("en"));
            // When Locale has no English name for a code, getDisplayLanguage returns the code
            // itself, so "zh-cn" is given a readable label here.
            if (displayLanguage.equalsIgnoreCase("zh-cn"))
                displayLanguage = "chinese";
            languageList.add(displayLanguage.toUpperCase());
        }
        // The source spinner is set up before the target spinner. onItemSelected relies on this
        // order: the first target selection clears fragmentFirstTimeLoaded.
        initializeSourceLanguageSpinner(view, languageList);
        initializeTargetLanguageSpinner(view, languageList);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restoring here, after onViewCreated, means the saved spinner positions override the
        // positions chosen from the preference codes.
        restoreTextFieldsViewState();
    }

    @Override
    public void onDestroy() {
        // Saves state before cancelling the task. The saved text is whatever is on screen, even if
        // a translation was still in flight.
        saveTextFieldsViewState();

        if (translationAsyncTask != null)
            translationAsyncTask.cancel(true);
        super.onDestroy();
    }

    public void setStandaloneTranslationFragmentListener(StandaloneTranslationFragmentListener standaloneTranslationFragmentListener) {
        mStandaloneTranslationFragmentListener = standaloneTranslationFragmentListener;
    }

    private void initializeSourceLanguageSpinner(View view, List<String> languageList) {
        sourceLanguageSpinner = (AppCompatSpinner) view.findViewById(R.id.standalone_translation_from_spinner);
        ArrayAdapter<String> languageSpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.language_list_item, languageList);
        languageSpinnerAdapter.setDropDownViewResource(R.layout.language_list);
        sourceLanguageSpinner.setAdapter(languageSpinnerAdapter);
        sourceLanguageSpinner.setOnItemSelectedListener(this);
        // Looks up the position by the same uppercase English name the list was built from. A code
        // whose name differs from its list label gives -1 from getPosition.
        String sourceLanguage = new Locale(sourceLanguageCode).getDisplayLanguage(new Locale("en")).toUpperCase();
        int position = languageSpinnerAdapter.getPosition(sourceLanguage);
        sourceLanguageSpinner.setSelection(position);
    }

    private void initializeTargetLanguageSpinner(View view, List<String> languageList) {
        targetLanguageSpinner = (AppCompatSpinner) view.findViewById(R.id.standalone_translation_to_spinner);
        ArrayAdapter<String> languageSpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.language_list_item, languageList);
        languageSpinnerAdapter.setDropDownViewResource(R.layout.language_list);
        targetLanguageSpinner.setAdapter(languageSpinnerAdapter);
        targetLanguageSpinner.setOnItemSelectedListener(this);
        String targetLanguage = new Locale(targetLanguageCode).getDisplayLanguage(new Locale("en")).toUpperCase();
        int position = languageSpinnerAdapter.getPosition(targetLanguage);
        targetLanguageSpinner.setSelection(position);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position can be used for both spinners because both adapters share one list built in
        // languageCodeList order.
        String selectedLanguageCode = languageCodeList[position];
        if (parent.getId() == R.id.standalone_translation_from_spinner) {
            sourceLanguageCode = selectedLanguageCode;
            if (!fragmentFirstTimeLoaded)
                startTranslation();
        } else if (parent.getId() == R.id.standalone_translation_to_spinner) {
            targetLanguageCode = selectedLanguageCode;
            // The host hears about every target change, including the first one during setup, so
            // the listener has to be set before then.
            mStandaloneTranslationFragmentListener.onSelectingNewLanguage(targetLanguageCode);
            // The first target selection only ends the setup phase. Later target changes translate
            // the current text again.
            if (fragmentFirstTimeLoaded)
                fragmentFirstTimeLoaded = false;
            else
                startTranslation();
        }

        // Child 0 is the spinner's selected-item view, which comes from
        // R.layout.language_list_item. The cast requires that layout's root to be a
        // CustomBoldTextView.
        CustomBoldTextView selectedItem = (CustomBoldTextView) parent.getChildAt(0);
        int color = ThemeUtilities.getPrimaryColorForCurrentTheme(getActivity(), themeId);
        selectedItem.setTextColor(color);
    }

    /**
     * Called by the host, for example once speech output is available. The alpha shows the state:
     * 1 when enabled, 0.2 when disabled.
     */
    public void updateSpeakerButton(boolean enabled) {
        speakerButton.setEnabled(enabled);
        if (enabled)
            speakerButton.setAlpha(1f);
        else
            speakerButton.setAlpha(0.2f);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.standalone_translation_speaker_button:
                // Hands the currently displayed translation to the host for reading aloud. The
                // text is passed even when it is empty.
                mStandaloneTranslationFragmentListener.onReadingTagListener(translatedText.getText().toString());
                break;
            case R.id.standalone_translate_action:
                startTranslation();
                break;
            default:
                break;
        }
    }

    /**
     * Each call sends exactly one query, the whole edit-field text, using the language codes
     * current at the time of the call.
     */
    private void startTranslation() {
        List<String> queries = new ArrayList<>();
        queries.add(sourceEditText.getText().toString());
        // Cancels the earlier task so only the latest request can update the views. A slower,
        // older request therefore cannot overwrite a newer result.
        if (translationAsyncTask != null)
            translationAsyncTask.cancel(true);
        translationAsyncTask = new TranslationAsyncTask(getActivity(), queries, sourceLanguageCode, targetLanguageCode,
                new OnAsyncTaskListener() {
                    @Override
                    public void onStart() {
                        // While the task runs, the spinner replaces the icon on the action button.
                        // Both outcomes below put the icon back.
                        loadingIndicator.setVisibility(View.VISIBLE);
                        translateActionButton.setImageDrawable(null);
                    }

                    @Override
                    public void onSuccess(List resultList) {
                        // Only the first element is used, matching the single query. A null entry
                        // blanks the view instead of being camel-cased.
                        if (resultList.size() != 0) {
                            String translation= ((String) resultList.get(0));
                            if(translation==null)
                                translatedText.setText("");
                            else
                                translatedText.setText(WordUtilities.toCamelCase(translation));

                            // getActivity is needed to load the drawable, so the icon is only
                            // restored while the fragment is still attached.
                            if (StandaloneTranslationFragment.this.isAdded())
                                translateActionButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_down));

                            loadingIndicator.setVisibility(View.INVISIBLE);
                            // Hides the cursor and keyboard so the result is not covered by the
                            // soft input.
                            sourceEditText.setCursorVisible(false);
                            hideSoftInput();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        loadingIndicator.setVisibility(View.INVISIBLE);
                        if (StandaloneTranslationFragment.this.isAdded())
                            translateActionButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_down));

                        hideSoftInput();
                        // A failure clears any earlier translation so stale text is not shown
                        // beside the error toast.
                        translatedText.setText("");
                        Toast.makeText(getActivity(), "There is an error while performing the task. Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    }
                });
        translationAsyncTask.execute();

    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window supplies a valid token for hiding the keyboard, and
        // translatedText is always bound.
        imm.hideSoftInputFromWindow(translatedText.getWindowToken(), 0);
    }

    private void saveTextFieldsViewState() {
        final Context context = getContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Spinner positions, not codes, are stored. They stay valid only while language_list keeps
        // the same order and length.
        editor.putString("standalone_source_text", sourceEditText.getText().toString());
        editor.putInt("standalone_source_lang", sourceLanguageSpinner.getSelectedItemPosition());
        editor.putString("standalone_translated_text", translatedText.getText().toString());
        editor.putInt("standalone_target_lang", targetLanguageSpinner.getSelectedItemPosition());
        // apply writes asynchronously, so onDestroy does not block on disk.
        editor.apply();
    }

    private void restoreTextFieldsViewState() {
        final Context context = getContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String sourceText = sharedPreferences.getString("standalone_source_text", "");
        int selectedLanguagePosition;
        // Empty saved text leaves the hint showing, which keeps the fresh-start layout on first
        // use.
        if (!TextUtils.isEmpty(sourceText)) {
            sourceEditText.setText(sourceText);
            sourceEditText.setVisibility(View.VISIBLE);
            sourceHintText.setVisibility(View.GONE);
        }

        String sourceLanguageCode = SharedPreferencesManager.getSourceLanguageFromUserPreferences(getActivity());
        int sourceLanguagePosition = 0;
        // Fallback position when nothing was saved: the index of the preference code, or 0 if no
        // code matches. If codes repeat, the last match wins, so with codes {"en","fr","en"} and
        // "en" the result is 2.
        for (int i = 0; i < languageCodeList.length; i++) {
            if (languageCodeList[i].equalsIgnoreCase(sourceLanguageCode))
                sourceLanguagePosition = i;
        }
        // A position saved earlier takes priority over the preference-derived fallback.
        selectedLanguagePosition = sharedPreferences.getInt("standalone_source_lang", sourceLanguagePosition);
        sourceLanguageSpinner.setSelection(selectedLanguagePosition);

        // Restores the last translated text as it was saved, already camel-cased, with no new
        // request.
        translatedText.setText(sharedPreferences.getString("standalone_translated_text", ""));

        String targetLanguageCode = SharedPreferencesManager.getTargetLanguageFromUserPreferences(getActivity());
        int targetLanguagePosition = 0;
        for (int i = 0; i < languageCodeList.length; i++) {
            if (languageCodeList[i].equalsIgnoreCase(targetLanguageCode))
                targetLanguagePosition = i;
        }
        // Same lookup as for the source: a saved target position wins, otherwise the index of the
        // preference code is used.
        selectedLanguagePosition = sharedPreferences.getInt("standalone_target_lang", targetLanguagePosition);
        targetLanguageSpinner.setSelection(selectedLanguagePosition);
    }
}

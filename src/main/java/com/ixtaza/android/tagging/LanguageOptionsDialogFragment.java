/*
 * Lets the user pick a source and a target language from two spinners, and saves each change
 * either to a stored Entry or to the user preferences. onCreate opens the default Realm and looks
 * up the Entry whose id came in the arguments. If one is found, both spinners read and write its
 * language codes inside Realm transactions; otherwise they read and write the preferences and
 * notify the parent fragment through LanguageOptionsDialogListener. Spinner rows are built in the
 * same order as the language_list resource array, so a selected position maps straight back to a
 * code. The Realm opened in onCreate is closed in onDestroy.
 */
package com.ixtaza.android.tagging;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatSpinner;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ixtaza.android.R;
import com.ixtaza.android.model.Entry;
import com.ixtaza.android.utilities.CustomBoldButton;
import com.ixtaza.android.utilities.SharedPreferencesManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageOptionsDialogFragment
        extends DialogFragment
            implements AdapterView.OnItemSelectedListener {

    /**
     * Argument key under which newInstance stores the entry id that onCreate reads back.
     */
    private static String EXTRA_ENTRYID = "com.ixtaza.android.LanguageOptionsDialogFragment.ENTRY_ID";

    private Realm realm;
    /**
     * Realm-managed entry being edited. It is null when there were no arguments, no entry matched
     * or the lookup threw, and then every read and write goes to the user preferences instead.
     */
    private Entry managedEntry;

    /**
     * Language codes in resource order; onItemSelected indexes this array with the spinner
     * position, so it must stay in step with the rows built from it.
     */
    private String[] languageCodeList;

    /**
     * The id travels in the arguments bundle, which the framework keeps when it re-creates the
     * fragment.
     */
    public static LanguageOptionsDialogFragment newInstance(long entryId) {
        LanguageOptionsDialogFragment fragment = new LanguageOptionsDialogFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_ENTRYID, entryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened here and closed in onDestroy; managedEntry is read and written through this
        // instance, so it is usable only until then.
        realm = Realm.getDefaultInstance();

        try {
            if (getArguments() != null) {
                // When the key is absent, getLong returns 0, and that id is then looked up like
                // any other.
                long entryId = getArguments().getLong(EXTRA_ENTRYID);
                managedEntry = realm.where(Entry.class)
                        .equalTo("id", entryId)
                        .findFirst();
            }
        } catch (Exception e) {
            // Ignored; the dialog falls back to the user preferences.
        }

    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.language_options, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Keeps the codes for onItemSelected and turns each one into an upper-case English display
        // name, in the same order; for example, the code "fr" becomes "FRENCH".
        languageCodeList = getResources().getStringArray(R.array.language_list);
        List<String> languageList = new ArrayList<>();
        for (String iso2Code : languageCodeList) {
            Locale locale = new Locale(iso2Code);
            String displayLanguage = locale.getDisplayName(new Locale("en"));  // Display language name
            if (displayLanguage.equalsIgnoreCase("zh-cn")) {
                // The locale has no display name for this code, so name it directly.
                displayLanguage = "chinese";
            }
            // The upper case here must match the upper-cased names that the initialize methods
            // look up with getPosition.
            languageList.add(displayLanguage.toUpperCase());
        }

        // Both spinners share one list of names, but each gets its own adapter.
        initializeSourceLanguageSpinner(view, languageList);
        initializeTargetLanguageSpinner(view, languageList);

        CustomBoldButton closeButton =
                (CustomBoldButton) view.findViewById(R.id.translation_options_close_button);
        // Closing saves nothing more, because each spinner change has already been written when it
        // was made.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    @Override
    public void onResume() {
        // Makes the dialog window as wide as the screen, lets its height follow the content and
        // centres it.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Listeners are cleared before the instance is closed; managedEntry belongs to this Realm
        // and must not be used afterwards.
        if (realm != null) {
            realm.removeAllChangeListeners();
            realm.close();
        }
    }

    /**
     * Fills the first spinner and preselects the current source language. The stored code comes
     * from the entry if there is one, otherwise from the preferences, and it is turned back into
     * an upper-case English name so that getPosition can find its row.
     */
    private void initializeSourceLanguageSpinner(View view, List<String> languageList) {

        final AppCompatSpinner spinner = (AppCompatSpinner) view.findViewById(R.id.translation_options_spinner_1);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.language_list_item,
                languageList);

        dataAdapter.setDropDownViewResource(R.layout.language_list);

        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(this);

        String sourceLanguageCode;
        if (managedEntry != null) {
            sourceLanguageCode = managedEntry.getSourceLanguageCode();
        } else {
            sourceLanguageCode = SharedPreferencesManager.getSourceLanguageFromUserPreferences(getActivity());
        }

        Locale locale = new Locale(sourceLanguageCode);
        // For example, a stored "fr" gives "FRENCH", which is the row built from "fr" in
        // onViewCreated.
        String sourceLanguage = locale.getDisplayLanguage(new Locale("en")).toUpperCase();
        if (sourceLanguage.equalsIgnoreCase("zh-cn")) {
            // The locale has no display name for this code, so name it directly.
            sourceLanguage = "CHINESE";
        }
        // getPosition needs an exact string match, and the row index it returns equals the code's
        // index in languageCodeList.
        int sourceLanguageSpinnerPosition = dataAdapter.getPosition(sourceLanguage);
        spinner.setSelection(sourceLanguageSpinnerPosition);
    }

    /**
     * Same steps as for the source spinner, applied to the second spinner and the target code.
     */
    private void initializeTargetLanguageSpinner(View view, List<String> languageList) {

        final AppCompatSpinner spinner = (AppCompatSpinner) view.findViewById(R.id.translation_options_spinner_2);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.language_list_item,
                languageList);

        dataAdapter.setDropDownViewResource(R.layout.language_list);

        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(this);

        String targetLanguageCode;
        if (managedEntry != null) {
            targetLanguageCode = managedEntry.getTargetLanguageCode();
        } else {
            targetLanguageCode = SharedPreferencesManager.getTargetLanguageFromUserPreferences(getActivity());
        }

        Locale locale = new Locale(targetLanguageCode);
        String targetLanguage = locale.getDisplayLanguage(new Locale("en")).toUpperCase();
        if (targetLanguage.equalsIgnoreCase("zh-cn")) {
            // The locale has no display name for this code, so name it directly.
            targetLanguage = "CHINESE";
        }
        int targetLanguageSpinnerPosition = dataAdapter.getPosition(targetLanguage);
        spinner.setSelection(targetLanguageSpinnerPosition);
    }

    /**
     * Maps the row back to its code by position and saves it only when it differs from the stored
     * code, ignoring case. Spinners also report the selection made during initialisation, and this
     * check keeps that report from writing the unchanged code back or notifying the listener.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        final String languageCode = languageCodeList[position];

        // Both spinners share this listener, so the view id decides which language is changed.
        if (parent.getId() == R.id.translation_options_spinner_1) {
            String currentSourceLanguageCode;
            if (managedEntry != null) {
                currentSourceLanguageCode = managedEntry.getSourceLanguageCode();
            } else {
                currentSourceLanguageCode = SharedPreferencesManager.getSourceLanguageFromUserPreferences(getActivity());
            }

            if (!languageCode.equalsIgnoreCase(currentSourceLanguageCode)) {
                updateSourceLanguage(languageCode);
            }
        } else if (parent.getId() == R.id.translation_options_spinner_2){
            String currentTargetLanguageCode;
            if (managedEntry != null) {
                currentTargetLanguageCode = managedEntry.getTargetLanguageCode();
            } else {
                currentTargetLanguageCode = SharedPreferencesManager.getTargetLanguageFromUserPreferences(getActivity());
            }

            if (!languageCode.equalsIgnoreCase(currentTargetLanguageCode)) {
                updateTargetLanguage(languageCode);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Do nothing.
    }

    /**
     * Saves the code only if it appears in language_list: inside a Realm transaction on the entry
     * when there is one, otherwise in the user preferences followed by a call to the parent
     * fragment. A code that is not in the list changes nothing.
     */
    private void updateSourceLanguage(final String languageCode) {

        String[] languageCodeList = getResources().getStringArray(R.array.language_list);
        for (final String code : languageCodeList) {
            if (code.equalsIgnoreCase(languageCode)) {
                if (managedEntry != null) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Writes the array's own spelling of the code, which may differ in
                            // case from the one passed in.
                            managedEntry.setSourceLanguageCode(code);
                        }
                    });
                } else {
                    SharedPreferencesManager.setSourceLanguageInUserPreferences(getActivity(), languageCode);
                    // Only the preferences path notifies anyone, and the parent fragment must
                    // implement LanguageOptionsDialogListener for this cast to succeed.
                    LanguageOptionsDialogListener listener = (LanguageOptionsDialogListener) getParentFragment();
                    listener.languageOptionDialogDidChangeLanguages();
                }
                break;
            }
        }
    }

    /**
     * Same as updateSourceLanguage, but for the target code.
     */
    private void updateTargetLanguage(final String languageCode) {

        String[] languageCodeList = getResources().getStringArray(R.array.language_list);
        for (final String code : languageCodeList) {
            if (code.equalsIgnoreCase(languageCode)) {
                if (managedEntry != null) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            managedEntry.setTargetLanguageCode(code);
                        }
                    });
                } else {
                    SharedPreferencesManager.setTargetLanguageInUserPreferences(getActivity(), languageCode);
                    LanguageOptionsDialogListener listener = (LanguageOptionsDialogListener) getParentFragment();
                    listener.languageOptionDialogDidChangeLanguages();
                }
                break;
            }
        }
    }

    /**
     * Implemented by the parent fragment to learn that a language in the preferences changed; it
     * is not called when an entry is edited.
     */
    public interface LanguageOptionsDialogListener {
        void languageOptionDialogDidChangeLanguages();
    }
}

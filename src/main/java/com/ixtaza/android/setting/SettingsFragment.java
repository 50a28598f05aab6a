/*
 * Builds the settings screen from rows for the translation languages, theme and profile name, plus
 * five link rows. All of them share one onClick, which either opens a dialog through the child
 * fragment manager or starts another activity. The language and name rows show values read from
 * SharedPreferencesManager, and the two listener callbacks refresh them when the matching dialog
 * reports a change. A view-tree scroll listener gives the toolbar card an elevation while the
 * content is scrolled, and onDestroyView removes it. scrollToTop lets other code reset the scroll
 * position.
 */
package com.ixtaza.android.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ixtaza.android.R;
import com.ixtaza.android.tagging.LanguageOptionsDialogFragment;
import com.ixtaza.android.utilities.CustomBoldTextView;
import com.ixtaza.android.utilities.SharedPreferencesManager;

import java.util.Locale;

public class SettingsFragment extends Fragment implements View.OnClickListener, EditUserNameFragment.EditUserNameFragmentListener,
    LanguageOptionsDialogFragment.LanguageOptionsDialogListener
{
    private int themeId;
    private ScrollView scrollView;
    private CardView toolbarCardView;
    private CustomBoldTextView userNameTextView;
    private CustomBoldTextView languagesTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once in onCreate and used only by onViewCreated to pick the theme label. Choosing a
        // theme restarts the host activity instead of updating this value.
        themeId = SharedPreferencesManager.getThemeIdFromUserPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        scrollView = (ScrollView)rootView.findViewById(R.id.setting_scroll_view);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);

        toolbarCardView = (CardView)rootView.findViewById(R.id.settings_toolbar_card_view);

        // The helper registers this fragment as the click listener and also returns the row, so
        // the row's child label can be looked up straight away.
        RelativeLayout translationRowLayout = setClickListenerForRelativeLayoutViewForId(rootView, R.id.row_translation);
        languagesTextView = (CustomBoldTextView)translationRowLayout.findViewById(R.id.settings_translation_languages);
        updateLanguagesRow();

        RelativeLayout themeLayout = setClickListenerForRelativeLayoutViewForId(rootView, R.id.row_theme);
        // The cyan label is the starting value. It stays for AppTheme and for any id that the
        // chain below does not match.
        int themeString = R.string.theme_cyan;
        if (themeId == R.style.AppThemePink) {
            themeString = R.string.theme_pink;
        }
        else if (themeId == R.style.AppThemeBlueGrey){
            themeString = R.string.theme_blue_grey;
        }
        else if (themeId == R.style.AppThemeDarkBlue){
            themeString = R.string.theme_dark_blue;
        }
        else if (themeId == R.style.AppThemeDarkPink){
            themeString = R.string.theme_dark_pink;
        }
        else if (themeId == R.style.AppThemeDarkBrown){
            themeString = R.string.theme_dark_brown;
        }
        CustomBoldTextView selectedTheme = (CustomBoldTextView)themeLayout.findViewById(R.id.settings_selected_theme);
        selectedTheme.setText(themeString);

        RelativeLayout nameLayout = setClickListenerForRelativeLayoutViewForId(rootView, R.id.row_profile);
        userNameTextView = (CustomBoldTextView)nameLayout.findViewById(R.id.settings_profile_name);
        // Shows the stored name, and editUserNameFragmentDidChangeName reads it again after an
        // edit.
        String name = SharedPreferencesManager.getUserNameFromUserPreferences(getActivity());
        userNameTextView.setText(name);

        // These five rows are text views rather than layouts, so they go through the text-view
        // helper.
        setClickListenerForCustomBoldTextViewForId(rootView, R.id.row_about);
        setClickListenerForCustomBoldTextViewForId(rootView, R.id.row_help);
        setClickListenerForCustomBoldTextViewForId(rootView, R.id.row_developer);
        setClickListenerForCustomBoldTextViewForId(rootView, R.id.row_policy);
        setClickListenerForCustomBoldTextViewForId(rootView, R.id.row_license);
    }

    @Override
    public void onDestroyView() {
        // Detaches the scroll listener registered in onViewCreated, while the view is still
        // attached and its observer is the window's.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        super.onDestroyView();
    }

    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // isAdded guards getResources(), which throws IllegalStateException when the fragment
            // is not attached to an activity.
            if (isAdded()) {
                // While the view is scrolled, the elevation is round(4 × scaledDensity) px, so a
                // scaledDensity of 3.0 gives 12 px. At the top it goes back to 0.
                if (scrollView.getScrollY() > 0) {
                    toolbarCardView.setCardElevation(Math.round(4.0F * getResources().getDisplayMetrics().scaledDensity));
                }
                else {
                    toolbarCardView.setCardElevation(0);
                }
            }
        }
    };

    /**
     * The found view is cast, so the id must name a RelativeLayout. Another view type throws
     * ClassCastException, and an id absent from rootView makes setOnClickListener throw
     * NullPointerException.
     */
    private RelativeLayout setClickListenerForRelativeLayoutViewForId(View rootView, int id) {
        RelativeLayout view = (RelativeLayout)rootView.findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    private CustomBoldTextView setClickListenerForCustomBoldTextViewForId(View rootView, int id) {
        CustomBoldTextView view = (CustomBoldTextView)rootView.findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each dialog row creates a new fragment on every tap and shows it in the child fragment
        // manager under a fixed tag. Each link row starts an activity with a plain intent and
        // leaves this screen below it on the back stack.
        switch (v.getId()) {
            case R.id.row_translation: {
                LanguageOptionsDialogFragment languageOptionsDialogFragment = new LanguageOptionsDialogFragment();
                // STYLE_NO_FRAME with a custom theme removes the standard dialog frame. The
                // profile dialog uses Dialog_FullScreen, while the language and theme dialogs use
                // the no-padding variant.
                languageOptionsDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_FullScreenNoPadding);
                languageOptionsDialogFragment.show(getChildFragmentManager(), "LanguageOptionsDialogFragment");
                break;
            }
            case R.id.row_profile: {
                EditUserNameFragment fragment = new EditUserNameFragment();
                fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_FullScreen);
                fragment.show(getChildFragmentManager(), "EditUserNameFragment");
                break;
            }
            case R.id.row_theme: {
                SelectThemeDialogFragment selectThemefragment = new SelectThemeDialogFragment();
                selectThemefragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_FullScreenNoPadding);
                selectThemefragment.show(getChildFragmentManager(), "SelectThemeDialogFragment");
                break;
            }
            case R.id.row_about: {
                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                getActivity().startActivity(aboutIntent);
                break;
            }
            case R.id.row_help: {
                Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
                getActivity().startActivity(helpIntent);
                break;
            }
            case R.id.row_policy: {
                Intent policyIntent = new Intent(getActivity(), PrivacyActivity.class);
                getActivity().startActivity(policyIntent);
                break;
            }
            case R.id.row_license: {
                Intent licenseIntent = new Intent(getActivity(), LicenseActivity.class);
                getActivity().startActivity(licenseIntent);
                break;
            }
            case R.id.row_developer: {
                Intent developerIntent = new Intent(getActivity(), DeveloperActivity.class);
                getActivity().startActivity(developerIntent);
                break;
            }
        }
    }

    @Override
    public void editUserNameFragmentDidChangeName() {
        // The callback carries no value, so the name is read back from preferences.
        String name = SharedPreferencesManager.getUserNameFromUserPreferences(getActivity());
        userNameTextView.setText(name);
    }

    @Override
    public void languageOptionDialogDidChangeLanguages() {
        // Also rebuilds the label from preferences, exactly as onViewCreated does on first
        // display.
        updateLanguagesRow();
    }

    /**
     * Builds a label from the two stored codes. For example, es and en each become a Locale,
     * getDisplayLanguage names them in English, and the row reads "Spanish to English".
     */
    private void updateLanguagesRow() {
        String sourceLanguageCode = SharedPreferencesManager.getSourceLanguageFromUserPreferences(getActivity());
        Locale sourceLocale = new Locale(sourceLanguageCode);
        Locale inEnglish = new Locale("en");
        String sourceLanguage = sourceLocale.getDisplayLanguage(inEnglish);
        // A code such as zh-cn is taken whole as a language that has no English name, so
        // getDisplayLanguage returns the code itself. That result is shown as Chinese instead.
        if (sourceLanguage.equalsIgnoreCase("zh-cn")){
            sourceLanguage = "Chinese";
        }
        String targetLanguageCode = SharedPreferencesManager.getTargetLanguageFromUserPreferences(getActivity());
        Locale targetLocale = new Locale(targetLanguageCode);
        String targetLanguage = targetLocale.getDisplayLanguage(inEnglish);
        if (targetLanguage.equalsIgnoreCase("zh-cn")){
            targetLanguage = "Chinese";
        }
        languagesTextView.setText(sourceLanguage + " to " + targetLanguage);
    }

    public void scrollToTop() {
        // Moves the view to the top. If the position changes, the scroll listener then sets the
        // card elevation back to 0.
        scrollView.scrollTo(0, 0);
    }
}

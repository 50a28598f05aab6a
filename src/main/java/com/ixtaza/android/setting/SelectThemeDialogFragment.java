/*
 * Presents a dialog of six theme choices, each a row with its own radio button, and applies a
 * choice at once. onViewCreated finds the buttons, routes clicks from both the buttons and the
 * rows to onClick, and checks the button for the stored theme. onClick checks the chosen button,
 * stores its style id through SharedPreferencesManager and then restarts the host activity so that
 * it is rebuilt. onResume widens the dialog window to the full screen width before the dialog
 * shows.
 */
package com.ixtaza.android.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixtaza.android.R;
import com.ixtaza.android.utilities.SharedPreferencesManager;

public class SelectThemeDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * The six buttons are kept as fields so that updateThemeCheckButton can clear and set them;
     * they are null until onViewCreated assigns them.
     */
    private AppCompatRadioButton themeCyanRadioButton;
    private AppCompatRadioButton themePinkRadioButton;
    private AppCompatRadioButton themeBlueGreyRadioButton;
    private AppCompatRadioButton themeDarkBlueRadioButton;
    private AppCompatRadioButton themeDarkPinkRadioButton;
    private AppCompatRadioButton themeDarkBrownRadioButton;

    @Override
    public void onResume() {
        // The dialog's window is changed in place. Its width fills the screen, and its height
        // follows the content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_theme, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        themeCyanRadioButton = (AppCompatRadioButton)view.findViewById(R.id.theme_cyan_radio_button);
        themeCyanRadioButton.setOnClickListener(this);

        themePinkRadioButton = (AppCompatRadioButton)view.findViewById(R.id.theme_pink_radio_button);
        themePinkRadioButton.setOnClickListener(this);

        themeBlueGreyRadioButton = (AppCompatRadioButton)view.findViewById(R.id.theme_bluegrey_radio_button);
        themeBlueGreyRadioButton.setOnClickListener(this);

        themeDarkBlueRadioButton = (AppCompatRadioButton)view.findViewById(R.id.theme_darkblue_radio_button);
        themeDarkBlueRadioButton.setOnClickListener(this);

        themeDarkPinkRadioButton = (AppCompatRadioButton)view.findViewById(R.id.theme_darkpink_radio_button);
        themeDarkPinkRadioButton.setOnClickListener(this);

        themeDarkBrownRadioButton = (AppCompatRadioButton)view.findViewById(R.id.theme_darkbrown_radio_button);
        themeDarkBrownRadioButton.setOnClickListener(this);

        // Each row gets the same listener as its radio button, so a tap anywhere on a row acts
        // like a tap on that button.
        view.findViewById(R.id.row_cyan).setOnClickListener(this);
        view.findViewById(R.id.row_pink).setOnClickListener(this);
        view.findViewById(R.id.row_bluegrey).setOnClickListener(this);
        view.findViewById(R.id.row_darkblue).setOnClickListener(this);
        view.findViewById(R.id.row_darkpink).setOnClickListener(this);
        view.findViewById(R.id.row_darkbrown).setOnClickListener(this);

        // Reads the stored theme each time the view is created, so the dialog opens with the
        // current choice checked.
        int themeId = SharedPreferencesManager.getThemeIdFromUserPreferences(getActivity());
        updateThemeCheckButton(themeId);
    }

    private void updateThemeCheckButton(int themeId)
    {
        // All six buttons are cleared first, so a known theme id ends with exactly one button
        // checked and an id that matches no case leaves all six unchecked.
        themeCyanRadioButton.setChecked(false);
        themePinkRadioButton.setChecked(false);
        themeBlueGreyRadioButton.setChecked(false);
        themeDarkBlueRadioButton.setChecked(false);
        themeDarkPinkRadioButton.setChecked(false);
        themeDarkBrownRadioButton.setChecked(false);

        // For example, themeId AppThemeDarkBlue first clears every button, and then its case
        // checks only themeDarkBlueRadioButton.
        switch (themeId) {
            case R.style.AppTheme:
                themeCyanRadioButton.setChecked(true);
                break;
            case R.style.AppThemePink:
                themePinkRadioButton.setChecked(true);
                break;
            case R.style.AppThemeBlueGrey:
                themeBlueGreyRadioButton.setChecked(true);
                break;
            case R.style.AppThemeDarkBlue:
                themeDarkBlueRadioButton.setChecked(true);
                break;
            case R.style.AppThemeDarkPink:
                themeDarkPinkRadioButton.setChecked(true);
                break;
            case R.style.AppThemeDarkBrown:
                themeDarkBrownRadioButton.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each theme has two ids, its row and its radio button. Both branches do the same thing:
        // check that theme's button, then save its style id, so that the state on screen and the
        // stored state agree before the restart.
        switch (v.getId()) {
            case R.id.row_cyan: {
                updateThemeCheckButton(R.style.AppTheme);
                SharedPreferencesManager.setThemeIdInUserPreferences(getActivity(), R.style.AppTheme);
                break;
            }
            case R.id.theme_cyan_radio_button: {
                updateThemeCheckButton(R.style.AppTheme);
                SharedPreferencesManager.setThemeIdInUserPreferences(getActivity(), R.style.AppTheme);
                break;
            }
            case R.id.row_pink: {
                updateThemeCheckButton(R.style.AppThemePink);
                SharedPreferencesManager.setThemeIdInUserPreferences(getActivity(), R.style.AppThemePink);
                break;
            }
            case R.id.theme_pink_radio_button: {
                updateThemeCheckButton(R.style.AppThemePink);
                SharedPreferencesManager.setThemeIdInUserPreferences(getActivity(), R.style.AppThemePink);
                break;
            }
            case R.id.row_bluegrey: {
                updateThemeCheckButton(R.style.AppThemeBlueGrey);
                SharedPreferencesManager.setThemeIdInUserPreferences(getActivity(), R.style.AppThemeBlueGrey);
                break;
            }
            case R.id.theme_bluegrey_radio_button: {
                updateThemeCheckButton(R.style.AppThemeBlueGrey);
                SharedPreferencesManager.setThemeIdInUserPreferences(getActivity(), R.style.AppThemeBlueGrey);
                break;
            }
            case R.id.row_darkpink: {
                updateThemeCheckButton(R.style.AppThemeDarkPink);
                SharedPreferencesManager.setThemeIdInUserPreferences(getActivity(), R.style.AppThemeDarkPink);
                break;
            }
            case R.id.theme_darkpink_radio_button: {
                updateThemeCheckButton(R.style.AppThemeDarkPink);
                SharedPreferencesManager.setThemeIdInUserPreferences(getActivity(), R.style.AppThemeDarkPink);
                break;
            }
            case R.id.row_darkblue: {
                updateThemeCheckButton(R.style.AppThemeDarkBlue);
                SharedPreferencesManager.setThemeIdInUserPreferences(getActivity(), R.style.AppThemeDarkBlue);
                break;
            }
            case R.id.theme_darkblue_radio_button: {
                updateThemeCheckButton(R.style.AppThemeDarkBlue);
                SharedPreferencesManager.setThemeIdInUserPreferences(getActivity(), R.style.AppThemeDarkBlue);
                break;
            }
            case R.id.row_darkbrown: {
                updateThemeCheckButton(R.style.AppThemeDarkBrown);
                SharedPreferencesManager.setThemeIdInUserPreferences(getActivity(), R.style.AppThemeDarkBrown);
                break;
            }
            case R.id.theme_darkbrown_radio_button: {
                updateThemeCheckButton(R.style.AppThemeDarkBrown);
                SharedPreferencesManager.setThemeIdInUserPreferences(getActivity(), R.style.AppThemeDarkBrown);
                break;
            }
        }

        // Runs after every click, including a click on the theme that is already selected, so the
        // activity is recreated each time.
        restartActivity();
    }

    private void restartActivity() {
        // finish is called before the new start, so the old instance leaves the back stack instead
        // of staying under the new one. getActivity() still returns it here because finish only
        // schedules destruction.
        getActivity().finish();
        // getClass() restarts whichever activity hosts this dialog. A bare intent is used, so
        // extras from the original launch are not carried over.
        getActivity().startActivity(new Intent(getActivity(), getActivity().getClass()));
        // Swaps the default activity transition for a fade, so the new instance fades in over the
        // one that is finishing.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}

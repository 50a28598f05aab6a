/*
 * Dialog for renaming the user. It opens filled in with the stored name and keeps the save button
 * enabled and coloured only while the trimmed text is non-blank. On save it writes the trimmed
 * name to preferences, tells the parent fragment through EditUserNameFragmentListener, and
 * dismisses. The theme id read in onCreate decides which colour, primary or disabled primary, the
 * button shows. The window size and keyboard mode are set in onResume.
 */
package com.ixtaza.android.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ixtaza.android.R;
import com.ixtaza.android.utilities.CustomBoldButton;
import com.ixtaza.android.utilities.CustomBoldEditText;
import com.ixtaza.android.utilities.SharedPreferencesManager;
import com.ixtaza.android.utilities.ThemeUtilities;

public class EditUserNameFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Read once in onCreate and used for every later button colour change while this instance
     * lives.
     */
    private int themeId;
    private CustomBoldEditText editText;
    private CustomBoldButton saveButton;

    /**
     * Implemented by the parent fragment: onClick casts getParentFragment to this type, so a host
     * that does not implement it fails on save.
     */
    public interface EditUserNameFragmentListener {
        void editUserNameFragmentDidChangeName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeId = SharedPreferencesManager.getThemeIdFromUserPreferences(getActivity());
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_user_name, container);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        saveButton = (CustomBoldButton) view.findViewById(R.id.user_name_save_button);
        saveButton.setOnClickListener(this);

        editText = (CustomBoldEditText) view.findViewById(R.id.edit_user_name_text_field);
        final String name = SharedPreferencesManager.getUserNameFromUserPreferences(getActivity());
        // The stored name is set before the watcher is added, so it fires no callbacks; the
        // updateSaveButton call after the listener sets the initial state.
        editText.setText(name);

        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Both callbacks update the button: the before call sees the old text and the
                // on-change call the new one. Deleting the last character of "a" first enables the
                // button, then disables it.
                updateSaveButton();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButton();
            }
        });
        updateSaveButton();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Done in onResume because the dialog window exists by then.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Full screen width with content height makes the dialog span the screen horizontally and
        // size to its form.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Brings up the keyboard as the dialog appears so the name can be edited at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

        super.onResume();
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.user_name_save_button) {
            // Trimmed before storing, so "  x  " is saved as "x".
            final String name = editText.getText().toString().trim();
            SharedPreferencesManager.setUserNameInUserPreferences(getActivity(), name);
            final EditUserNameFragmentListener parentFragmentListener = (EditUserNameFragmentListener) getParentFragment();
            // The listener runs after the write, so a parent reading preferences sees the new
            // name; dismiss comes last.
            parentFragmentListener.editUserNameFragmentDidChangeName();
            dismiss();
        }
    }

    /**
     * Enabled state and text colour always change together. An empty or whitespace-only field
     * gives the theme's disabled primary colour.
     */
    private void updateSaveButton(){
        if(TextUtils.isEmpty(editText.getText().toString().trim())){
            saveButton.setEnabled(false);
            final int color = ThemeUtilities.getDisabledPrimaryColorForCurrentTheme(getActivity(), themeId);
            saveButton.setTextColor(color);
        } else{
            saveButton.setEnabled(true);
            final int color = ThemeUtilities.getPrimaryColorForCurrentTheme(getActivity(), themeId);
            saveButton.setTextColor(color);
        }
    }

}

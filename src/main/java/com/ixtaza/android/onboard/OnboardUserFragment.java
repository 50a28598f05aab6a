/*
 * Collects the user's name on the last onboarding page. The next button is enabled only while the
 * field holds text. A click with non-blank text closes OnboardActivity, stores the trimmed name
 * and sets the first-launch flag to false in shared preferences, then hides the keyboard.
 */
package com.ixtaza.android.onboard;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ixtaza.android.R;
import com.ixtaza.android.utilities.CustomBoldEditText;
import com.ixtaza.android.utilities.SharedPreferencesManager;

public class OnboardUserFragment extends Fragment {

    /**
     * Kept as a field because the text watcher and click listener read the field's live contents
     * after onViewCreated returns.
     */
    private CustomBoldEditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboard_user,
                container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        // Set on every resume so the host window resizes its layout above the keyboard; the mode
        // applies to the whole activity window, not only this page.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        editText = (CustomBoldEditText) view.findViewById(R.id.onboard_user_edit_text);
        // Focus is taken at once so the keyboard toggled on the previous page types into this
        // field.
        editText.requestFocus();
        final FloatingActionButton nextButton = (FloatingActionButton) view.findViewById(R.id.onboard_next_2);

        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptiness is tested without trimming, so "  " enables the button; the click
                // handler then trims it to empty and does nothing.
                if (TextUtils.isEmpty(editText.getText())) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again because the click can arrive while the field is empty. The text
                // is trimmed first, so whitespace-only text is not stored as an empty name.
                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                    OnboardActivity onboardActivity = (OnboardActivity) getActivity();
                    // finish only asks for the activity to close, so getContext and getActivity
                    // below still return the host during this click.
                    onboardActivity.finish();

                    String userName = editText.getText().toString().trim();
                    SharedPreferencesManager.setUserNameInUserPreferences(getContext(), userName);
                    SharedPreferencesManager.setIsFirstLaunch(getContext(), false);

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides by window token rather than toggling, so the keyboard ends up closed
                    // whatever its prior state.
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
    }

}

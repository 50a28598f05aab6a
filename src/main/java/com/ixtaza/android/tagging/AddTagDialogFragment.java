/*
 * Reads the tag text from an edit field and hands it back to the host activity. newInstance copies
 * a tag's id, type and location into the arguments, and onCreate rebuilds a new Tag from them.
 * onViewCreated wires both buttons and a text watcher, and each text change re-runs
 * updateDoneButton so done is enabled only while the field holds text. onClick hides the keyboard,
 * reports done or cancel to the activity, then dismisses. updateDoneButton needs themeId from
 * onCreate and doneButton from onViewCreated, so it only works after both have run.
 */
package com.ixtaza.android.tagging;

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
import com.ixtaza.android.model.Tag;
import com.ixtaza.android.utilities.CustomBoldButton;
import com.ixtaza.android.utilities.CustomBoldEditText;
import com.ixtaza.android.utilities.PointInDouble;
import com.ixtaza.android.utilities.SharedPreferencesManager;
import com.ixtaza.android.utilities.ThemeUtilities;

/**
 * Lets the user type the word of a new tag. The result goes to the hosting activity, which must
 * implement AddTagDialogListener.
 */
public class AddTagDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String TAG_ID =
            "com.ixtaza.android.AddTagDialogFragment.TAG_ID";

    private static final String TAG_TYPE =
            "com.ixtaza.android.AddTagDialogFragment.TAG_TYPE";

    private static final String TAG_LOCATION_X =
            "com.ixtaza.android.AddTagDialogFragment.TAG_LOCATION_X";

    private static final String TAG_LOCATION_Y =
            "com.ixtaza.android.AddTagDialogFragment.TAG_LOCATION_Y";

    /**
     * Rebuilt in onCreate from the arguments, so it also exists after the fragment is recreated;
     * the same object goes to the listener once the typed text is set.
     */
    private Tag mTag;
    /**
     * Set once in onCreate; updateDoneButton and the cancel button colour depend on it.
     */
    private int themeId;
    /**
     * Both views are assigned in onViewCreated; updateDoneButton and onClick dereference them.
     */
    private CustomBoldEditText editText;
    private CustomBoldButton doneButton;

    public interface AddTagDialogListener {
        /**
         * Called with a tag carrying the id, type and place given to newInstance and the
         * trimmed text the user typed.
         */
        void onFinishAddTagDialog(Tag tag);

        void onCancelAddTagDialog();
    }

    public AddTagDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Only the tag's id, type and location are passed. The tag's location must not be null here.
     * @return A new instance of fragment AddTagDialogFragment.
     */
    public static AddTagDialogFragment newInstance(Tag tag) {
        // The location is split into two doubles because the Bundle cannot hold a PointInDouble.
        AddTagDialogFragment dialogFragment = new AddTagDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(TAG_ID, tag.getId());
        bundle.putString(TAG_TYPE, tag.getType());
        bundle.putDouble(TAG_LOCATION_X, tag.getLocationInImage().getX());
        bundle.putDouble(TAG_LOCATION_Y, tag.getLocationInImage().getY());

        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only id, type and location come from the arguments; no other field of the tag given to
        // newInstance reaches the listener.
        mTag = new Tag();
        mTag.setId(getArguments().getLong(TAG_ID));
        mTag.setType(getArguments().getString(TAG_TYPE));
        mTag.setLocationInImage(new PointInDouble(getArguments().getDouble(TAG_LOCATION_X),
                getArguments().getDouble(TAG_LOCATION_Y)));

        // Read once here; updateDoneButton uses it to pick enabled and disabled colours.
        themeId = SharedPreferencesManager.getThemeIdFromUserPreferences(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_tag, container);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        // Assigned before the text watcher is added, because a text change calls updateDoneButton,
        // which uses doneButton.
        doneButton = (CustomBoldButton) rootView.findViewById(R.id.add_tag_done_button);
        doneButton.setOnClickListener(this);
        CustomBoldButton cancelButton = (CustomBoldButton) rootView.findViewById(R.id.add_tag_cancel_button);
        cancelButton.setOnClickListener(this);
        // Same colour as the enabled done button, so both follow the theme.
        cancelButton.setTextColor(ThemeUtilities.getPrimaryColorForCurrentTheme(getActivity(), themeId));

        editText = (CustomBoldEditText) rootView.findViewById(R.id.add_tag_edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDoneButton();
            }
        });
        editText.requestFocus();
        // The field starts empty, so done starts disabled.
        updateDoneButton();
    }

    @Override
    public void onResume() {
        // Runs on every resume: the window is stretched to full width and its height wraps the
        // content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        // Opens the keyboard for the focused field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Hidden for both buttons before the dialog goes away.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        // A host that does not implement AddTagDialogListener fails here with a
        // ClassCastException.
        AddTagDialogListener listener = (AddTagDialogListener) getActivity();
        // Only two views have this fragment as their click listener, so any view other than done
        // is handled as cancel.
        if (view.getId() == R.id.add_tag_done_button) {
            // Trimming affects only the stored text, e.g. "  meja " becomes "meja".
            mTag.setSourceText(editText.getText().toString().trim());
            listener.onFinishAddTagDialog(mTag);
        } else {
            listener.onCancelAddTagDialog();
        }
        // Dismissed after the listener returns, in both branches.
        dismiss();
    }

    private void updateDoneButton() {
        // The check uses the untrimmed text: "   " enables done, and onClick then stores an empty
        // text.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            doneButton.setEnabled(false);
            doneButton.setTextColor(ThemeUtilities.getDisabledPrimaryColorForCurrentTheme(getActivity(), themeId));
        } else {
            doneButton.setEnabled(true);
            doneButton.setTextColor(ThemeUtilities.getPrimaryColorForCurrentTheme(getActivity(), themeId));
        }
    }
}

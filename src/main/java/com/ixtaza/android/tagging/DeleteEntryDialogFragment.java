/*
 * Asks the user to confirm a deletion, with the entry's title inside the message. newInstance
 * stores the title in the arguments, and onViewCreated formats it into the message string once the
 * views exist. Each button press goes to whatever listener setConfirmationDialogFragmentListener
 * last set. onResume stretches the window to full width and centres it each time the dialog comes
 * back to the foreground.
 */
package com.ixtaza.android.tagging;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixtaza.android.R;
import com.ixtaza.android.utilities.CustomBoldTextView;

/**
 * Asks the user to confirm deleting an entry, naming it in the message. The buttons only tell
 * the listener; closing the dialog or the screen is left to it.
 */
public class DeleteEntryDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle key for the title that newInstance writes and onViewCreated reads.
     */
    private static final String ENTRY_TITLE =
            "com.ixtaza.android.DeleteEntryDialogFragment.ENTRY_TITLE";

    /**
     * Set by the host before showing; not kept when the dialog is recreated.
     */
    private ConfirmationDialogFragmentListener mListener;

    /**
     * Neither method gets an argument, so the host must keep track of which entry the dialog was
     * shown for.
     */
    public interface ConfirmationDialogFragmentListener {

        void onCancelClick();

        void onDeleteClick();
    }

    public DeleteEntryDialogFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment DeleteEntryDialogFragment.
     */
    public static DeleteEntryDialogFragment newInstance(String entryTitle) {
        DeleteEntryDialogFragment dialogFragment = new DeleteEntryDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ENTRY_TITLE, entryTitle);

        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Can be called before or after the dialog is shown, because onClick reads the field at the
     * moment of the click.
     */
    public void setConfirmationDialogFragmentListener(ConfirmationDialogFragmentListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog adds the view to its own window.
        return inflater.inflate(R.layout.dialog_delete_entry, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        CustomBoldTextView messageTextView = (CustomBoldTextView) rootView.findViewById(R.id.delete_entry_message);
        // The title fills the format argument of the message string; a missing title is formatted
        // as the text "null".
        messageTextView.setText(getString(R.string.delete_entry_dialog_message, getArguments().getString(ENTRY_TITLE)));

        rootView.findViewById(R.id.delete_entry_cancel_button).setOnClickListener(this);
        rootView.findViewById(R.id.delete_entry_delete_button).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // With no listener set, a click does nothing and the dialog stays open.
        if (mListener != null) {
            // Only these two ids are handled; a click from any other view is ignored.
            if (view.getId() == R.id.delete_entry_cancel_button) {
                mListener.onCancelClick();
            } else if (view.getId() == R.id.delete_entry_delete_button) {
                mListener.onDeleteClick();
            }
        }
    }
}

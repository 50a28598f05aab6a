/*
 * Shows the edit choices for an entry in a centred, full-width dialog and passes the tapped one to
 * the hosting activity. onCreateView inflates the layout, onViewCreated routes both rows to
 * onClick, onResume sizes the window once it exists, and onClick casts the activity to the
 * listener, calls the matching method, then dismisses.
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

/**
 * Offers the edit actions for an entry. The choice goes to the hosting activity, which must
 * implement EditActionDialogFragmentListener.
 */
public class EditActionDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Each method is called from onClick before dismiss, so the dialog is still attached when the
     * host handles it.
     */
    public interface EditActionDialogFragmentListener {

        void editActionDidSelectEditTitleAndCaptionAction();

        void editActionDidSelectAddTagsAction();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view to its own window.
        return inflater.inflate(R.layout.dialog_edit_action, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        rootView.findViewById(R.id.edit_action_edit_title_and_caption).setOnClickListener(this);
        rootView.findViewById(R.id.edit_action_add_tags).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // The window exists by onResume; its params are edited, then applied again through
        // setAttributes.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // The cast throws ClassCastException if the activity does not implement the listener.
        EditActionDialogFragmentListener listener = (EditActionDialogFragmentListener) getActivity();
        // A click from a view with neither id calls no listener method but still closes the
        // dialog.
        if (view.getId() == R.id.edit_action_edit_title_and_caption) {
            listener.editActionDidSelectEditTitleAndCaptionAction();
        } else if (view.getId() == R.id.edit_action_add_tags) {
            listener.editActionDidSelectAddTagsAction();
        }
        dismiss();
    }
}

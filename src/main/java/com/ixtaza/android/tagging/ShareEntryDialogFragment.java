/*
 * Offers two actions, showing or hiding all tags, passes the tapped one to the hosting context and
 * then closes. onAttach requires the context to implement the listener interface and keeps it
 * until onDetach. onViewCreated wires both action titles to onClick, which picks the callback by
 * view id.
 */
package com.ixtaza.android.tagging;

import android.content.Context;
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
 * A simple {@link DialogFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ShareEntryDialogFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ShareEntryDialogFragment extends DialogFragment
    implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private ShareEntryDialogFragmentInteractionListener mListener;

    public interface ShareEntryDialogFragmentInteractionListener {

        void onShowAllTagsListener();

        void onHideAllTagsListener();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_share_entry_dialog, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {

        View showTagsActionTitle =
                rootView.findViewById(R.id.share_action_show_tags_title);
        showTagsActionTitle.setOnClickListener(this);

        View hideTagsActionTitle =
                rootView.findViewById(R.id.share_action_hide_tags_title);
        hideTagsActionTitle.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Full screen width, with the height following the content and the window centred.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onResume();
    }

    /**
     * A tap that arrives while no listener is held is ignored and leaves the dialog open. A tap on
     * either title calls its callback and then dismisses the dialog.
     */
    @Override
    public void onClick(View view) {
        if (mListener != null) {
            if (view.getId() == R.id.share_action_show_tags_title) {
                mListener.onShowAllTagsListener();
            } else if (view.getId() == R.id.share_action_hide_tags_title) {
                mListener.onHideAllTagsListener();
            }
            dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once with a RuntimeException naming the context when the context lacks the
        // interface.
        if (context instanceof ShareEntryDialogFragmentInteractionListener) {
            mListener = (ShareEntryDialogFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ShareEntryDialogFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}

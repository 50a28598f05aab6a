/*
 * Shows the first onboarding page, whose floating button moves the host OnboardActivity to its
 * next page and then toggles the soft keyboard so it is ready for the typed input that follows.
 */
package com.ixtaza.android.onboard;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ixtaza.android.R;

public class OnboardStartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_onboard_start,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The button is looked up in the view built by onCreateView, so this must run after
        // inflation.
        FloatingActionButton onboardNextButton1 = (FloatingActionButton) view.findViewById(R.id.onboard_next_1);

        onboardNextButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires that this fragment is hosted by OnboardActivity; any other
                // host throws ClassCastException on click.
                OnboardActivity onboardActivity = (OnboardActivity) getActivity();
                onboardActivity.goToNextPage();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
    }

}

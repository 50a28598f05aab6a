/*
 * Shows a list of tag types and hands the chosen one back to the hosting activity on a Tag.
 * newInstance packs the tag's id and image location into the arguments. onCreate rebuilds a new
 * Tag from them and reads the theme's primary colour, and onViewCreated fills a ListView from the
 * tag_type_list array on a card in that colour. A click sets the type on the rebuilt Tag, passes
 * it to the activity through SelectTagTypeDialogListener and dismisses the dialog.
 */
package com.ixtaza.android.tagging;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtaza.android.R;
import com.ixtaza.android.model.Tag;
import com.ixtaza.android.utilities.CustomBoldTextView;
import com.ixtaza.android.utilities.PointInDouble;
import com.ixtaza.android.utilities.SharedPreferencesManager;
import com.ixtaza.android.utilities.ThemeUtilities;

import java.util.ArrayList;

public class SelectTagTypeDialogFragment
        extends DialogFragment
            implements AdapterView.OnItemClickListener{

    /**
     * Argument keys for the tag id and the two coordinates of its location in the image.
     */
    private static final String TAG_ID =
            "com.ixtaza.android.SelectTagTypeDialogFragment,TAG_ID";

    private static final String TAG_LOCATION_X =
            "com.ixtaza.android.SelectTagTypeDialogFragment,TAG_LOCATION_X";

    private static final String TAG_LOCATION_Y =
            "com.ixtaza.android.SelectTagTypeDialogFragment,TAG_LOCATION_Y";

    /**
     * Built in onCreate from the arguments rather than shared with the caller; it carries only the
     * id, the location and, after a click, the type.
     */
    private Tag mTag;
    /**
     * Primary colour of the theme stored in the user preferences, used as the card background.
     */
    private int mPrimaryColor;

    public SelectTagTypeDialogFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment SelectTagTypeDialogFragment.
     */
    public static SelectTagTypeDialogFragment newInstance(Tag tag) {
        // Only the id and the x and y coordinates go into the bundle, so the tag passed in must
        // already have a location.
        SelectTagTypeDialogFragment dialogFragment = new SelectTagTypeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(TAG_ID, tag.getId());
        bundle.putDouble(TAG_LOCATION_X, tag.getLocationInImage().getX());
        bundle.putDouble(TAG_LOCATION_Y, tag.getLocationInImage().getY());

        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mTag stays null and mPrimaryColor stays 0.
        if (getArguments() != null) {
            mTag = new Tag();
            mTag.setId(getArguments().getLong(TAG_ID));
            // getDouble returns 0.0 for a missing key, so an absent coordinate becomes 0.
            Double locationX = getArguments().getDouble(TAG_LOCATION_X);
            Double locationY = getArguments().getDouble(TAG_LOCATION_Y);
            PointInDouble location = new PointInDouble(locationX, locationY);
            mTag.setLocationInImage(location);
            int themeId = SharedPreferencesManager.getThemeIdFromUserPreferences(getActivity());
            mPrimaryColor = ThemeUtilities.getPrimaryColorForCurrentTheme(getActivity(),
                    themeId);
        }
    }

    @Override
    public void onResume() {
        // Full screen width, with the height following the content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_tag_type, container);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {

        CardView container = (CardView) rootView.findViewById(R.id.tag_type_container);
        container.setBackgroundColor(mPrimaryColor);

        // A ListView that will display a list of tag-type options for user to select.
        ListView tagTypeListView = (ListView) container.findViewById(R.id.tag_type_list_view);

        // Rows follow the order of the tag_type_list array, which onItemClick relies on when it
        // maps a position back to a type.
        String[] arrayOfTagType = getResources().getStringArray(R.array.tag_type_list);
        ArrayList<String> list = new ArrayList<>();
        for (String type : arrayOfTagType) {
            list.add(type);
        }

        TagTypeListAdapter adapter = new TagTypeListAdapter(getActivity(), list);
        tagTypeListView.setAdapter(adapter);

        tagTypeListView.setOnItemClickListener(this);
    }

    public interface SelectTagTypeDialogListener {
        /**
         * This method will be invoked when the user picks a tag type
         * in the Select Tag Type dialog.
         * @param tag tag object with the selected type.
         */
        void onFinishSelectTagTypeDialog(Tag tag);
    }

    /**
     * Reads the array again and takes the entry at the clicked position, which lines up with the
     * rows built in onViewCreated. The hosting activity must implement SelectTagTypeDialogListener
     * for the cast to succeed, and the dialog closes once the tag has been handed over.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String[] array = getResources().getStringArray(R.array.tag_type_list);
        String tagType = array[position];

        mTag.setType(tagType);

        SelectTagTypeDialogListener listener =
                (SelectTagTypeDialogListener) getActivity();
        listener.onFinishSelectTagTypeDialog(mTag);
        dismiss();
    }

    /**
     * Shows each tag type as bold text in its own row layout; getView inflates each row itself
     * instead of using the resource id 0 given to super.
     */
    private class TagTypeListAdapter extends ArrayAdapter<String> {

        public TagTypeListAdapter(Activity context, ArrayList<String> tagTypes) {
            super(context, 0, tagTypes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Check if the existing view is being reused, otherwise inflate the view
            View listItemView = convertView;
            // A recycled row is reused and only a missing one is inflated; false leaves attaching
            // it to the ListView.
            if (listItemView == null) {
                listItemView = LayoutInflater.from(getContext()).inflate(
                        R.layout.tag_type_list_item, parent, false);
            }

            // Get the tag type located at this position in the list
            String type = getItem(position);

            CustomBoldTextView typeTextView =
                    (CustomBoldTextView) listItemView.findViewById(R.id.tag_type_text_view);
            typeTextView.setText(type);

            return listItemView;
        }
    }
}

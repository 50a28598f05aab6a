/*
 * Shows every stored Entry in a list, newest first, read through the Realm opened in onCreate. The
 * list has a footer image chosen by theme and a theme-tinted empty view. Tapping a row opens
 * TaggingActivity with that entry's id. The toolbar card greets the user by name and refreshes its
 * text whenever a shared preference changes. Between onResume and onPause, a scroll listener works
 * out how far the list has scrolled from cached row heights and raises the card's elevation once
 * the list leaves the top. onDestroy removes the listeners, closes Realm and stops the image
 * loader.
 */
package com.ixtaza.android.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtaza.android.R;
import com.ixtaza.android.model.Entry;
import com.ixtaza.android.tagging.TaggingActivity;
import com.ixtaza.android.utilities.CustomBoldTextView;
import com.ixtaza.android.utilities.CustomTextView;
import com.ixtaza.android.utilities.DrawableUtilities;
import com.ixtaza.android.utilities.SharedPreferencesManager;
import com.ixtaza.android.utilities.ThemeUtilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * This is the default screen that shows all the entries stored in database
 */
public class MainActivityFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Opened in onCreate and closed in onDestroy. The entry query in onViewCreated reads from this
     * instance.
     */
    private Realm realm;
    // UI components
    private ListView entry_list_View;
    private LinearLayout toolbar;
    private CardView toolbarCardView;
    /**
     * Maps a list position to the height that row had when it was last the first visible child.
     * Only the scroll listener fills it, so positions never seen at the top are missing and add
     * nothing to the scroll offset.
     */
    private Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<>();
    /**
     * Primary color of the user's theme, resolved once in onCreate and used to tint the empty
     * view's drawables and text.
     */
    private int primaryColor;
    /**
     * Style resource id from user preferences; onViewCreated switches on it to pick the footer
     * drawable.
     */
    private int themeId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        // Both theme values are read before any view exists because the footer switch and
        // initializeEmptyView need them.
        themeId = SharedPreferencesManager.getThemeIdFromUserPreferences(getActivity());
        primaryColor = ThemeUtilities.getPrimaryColorForCurrentTheme(getActivity(), themeId);

        // From here on, until onDestroy, onSharedPreferenceChanged can fire. It reads toolbar,
        // which is only assigned in onViewCreated.
        SharedPreferencesManager.registerPreferencesManagerListener(getContext(), this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The title is rebuilt from the stored user name on every change, whatever the key. With
        // no stored name the default "" gives "Hi !".
        CustomBoldTextView titleTextView = (CustomBoldTextView) toolbar.findViewById(R.id.toolbar_title);
        String userName = sharedPreferences.getString(SharedPreferencesManager.PREFERENCE_USER_NAME, "");
        titleTextView.setText("Hi " + userName + "!");

        CustomTextView subtitleTextView = (CustomTextView) toolbar.findViewById(R.id.toolbar_subtitle);
        // Only the user-name and onboard keys change the subtitle; any other key refreshes just
        // the title.
        if(key.equals(SharedPreferencesManager.PREFERENCE_USER_NAME)) {
            subtitleTextView.setText(R.string.default_entry_screen_message);
        } else if(key.equals(SharedPreferencesManager.PREFERENCE_ONBOARD)) {
            subtitleTextView.setText(R.string.onboard_entry_screen_message);
        }
    }

    public void scrollToTop() {
        entry_list_View.setSelection(0);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(final View rootView, @Nullable Bundle savedInstanceState) {
        // Initialize the Toolbar
        toolbarCardView = (CardView) rootView.findViewById(R.id.entry_list_toolbar_card_view);
        // Kept in a field so that onSharedPreferenceChanged can reach the title and subtitle views
        // later.
        toolbar = (LinearLayout) toolbarCardView.findViewById(R.id.toolbar);

        CustomBoldTextView titleTextView = (CustomBoldTextView) toolbar.findViewById(R.id.toolbar_title);
        String userName = SharedPreferencesManager.getUserNameFromUserPreferences(getContext());
        titleTextView.setText("Hi " + userName + "!");

        CustomTextView subtitleTextView = (CustomTextView) toolbar.findViewById(R.id.toolbar_subtitle);
        subtitleTextView.setText(R.string.default_entry_screen_message);

        entry_list_View = (ListView) rootView.findViewById(R.id.entry_list);

        // Add footer to entry list view
        ViewGroup footer = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.entry_list_footer_view,
                entry_list_View, false);

        ImageView imageView = (ImageView) footer.findViewById(R.id.entry_list_footer_image_view);

        // A theme id not listed here leaves the footer image as the layout defines it.
        switch (themeId) {
            case R.style.AppTheme:
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_cyan_paper_plane_bottom));
                break;
            case R.style.AppThemeBlueGrey:
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_bluegrey_paper_plane_bottom));
                break;
            case R.style.AppThemeDarkBlue:
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_darkblue_paper_plane_bottom));
                break;
            case R.style.AppThemeDarkBrown:
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_darkbrown_paper_plane_bottom));
                break;
            case R.style.AppThemeDarkPink:
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_darkpink_paper_plane_bottom));
                break;
            case R.style.AppThemePink:
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_pink_paper_plane_bottom));
                break;
            default:
                break;
        }

        // Passing false for isSelectable makes the footer unclickable, so the item click listener
        // only sees positions that map to entries.
        entry_list_View.addFooterView(footer, null, false);

        // initialize empty view
        RelativeLayout emptyStateImageView = initializeEmptyView(rootView);
        // The list shows this container in its place while the adapter holds no entries.
        entry_list_View.setEmptyView(emptyStateImageView);

        // The results come through the realm field, so they stay usable only until onDestroy
        // closes it.
        RealmResults<Entry> entries = realm.where(Entry.class).findAllSorted("createdDate", Sort.DESCENDING);

        final EntryListAdapter adapter = new EntryListAdapter(getActivity(), entries);

        entry_list_View.setAdapter(adapter);

        // Pause image loading while the list is scrolled
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The two true flags pause image loading both during touch scrolling and during flings.
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
        entry_list_View.setOnScrollListener(listener);

        // Item click event
        entry_list_View.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // No header views are added, so the click index is the same position in the
                // adapter's entries.
                Entry entry = (Entry)adapter.getItem(index);
                long id = entry.getId();

                Intent intent = new Intent(getActivity(), TaggingActivity.class);
                // Only the primary key travels in the intent, not the Realm object.
                intent.putExtra(TaggingActivity.EXTRA_ENTRYID, id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is kept in a field so that onPause can remove the same instance from the
        // window's observer, to which each resume adds it again.
        entry_list_View.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    @Override
    public void onPause() {
        // Removing here balances the add in onResume, so repeated resume and pause cycles never
        // register the listener twice.
        entry_list_View.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(entry_list_View.getViewTreeObserver() != null) {
            entry_list_View.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }

        // Stops preference callbacks, which would otherwise keep reading the toolbar. Closing
        // Realm comes after this, and it ends the use of the entries the adapter holds.
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
        realm.close();
        ImageLoader.getInstance().stop();
        super.onDestroy();
    }

    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Returns early when the fragment is detached or the list has no child rows yet.
            if(!isAdded() || null == entry_list_View.getChildAt(0)) return;

            View firstChildView = entry_list_View.getChildAt(0);
            // Starts with how far the first visible row's top sits above the list's top. A top of
            // -30 gives 30.
            int scrollY = (- firstChildView.getTop());

            listViewItemHeights.put(entry_list_View.getFirstVisiblePosition(), firstChildView.getHeight());

            // Adds the cached heights of all earlier positions. Example: first visible position 2,
            // cached heights 200 and 180, top -30, so scrollY is 30 + 200 + 180 = 410.
            for (int i = 0; i < entry_list_View.getFirstVisiblePosition(); ++i) {
                if(listViewItemHeights.get(i) != null) {
                    scrollY += listViewItemHeights.get(i);
                }
            }

            // Elevation is 4 scaled by scaledDensity and rounded, so at 2.0 the card gets 8 px of
            // shadow. Any positive offset shows it, and zero removes it.
            if (scrollY > 0) {
                toolbarCardView.setCardElevation(Math.round(4 * getResources().getDisplayMetrics().scaledDensity));
            } else {
                toolbarCardView.setCardElevation(0);
            }
        }

    };

    /**
     * Tints the empty-state image, title, message and arrow with primaryColor. It returns the
     * container that onViewCreated passes to setEmptyView.
     */
    private RelativeLayout initializeEmptyView(final View rootView) {
        RelativeLayout emptyViewContainer = (RelativeLayout) rootView.findViewById(R.id.empty_view_container);
        ImageView emptyStateImageView = (ImageView) emptyViewContainer.findViewById(R.id.empty_state_image);
        Drawable emptyStateDrawable  = DrawableUtilities.colorDrawable(getContext(), R.drawable.empty_state, primaryColor);
        emptyStateImageView.setImageDrawable(emptyStateDrawable);

        CustomBoldTextView titleTextView = (CustomBoldTextView) emptyViewContainer.findViewById(R.id.empty_state_title);
        titleTextView.setTextColor(primaryColor);

        CustomTextView messageTextView = (CustomTextView) emptyViewContainer.findViewById(R.id.empty_state_message);
        messageTextView.setTextColor(primaryColor);

        final ImageView arrowImageView = (ImageView) emptyViewContainer.findViewById(R.id.empty_state_arrow);
        Drawable arrowDrawable  = DrawableUtilities.colorDrawable(getContext(), R.drawable.arrow_pointer, primaryColor);
        arrowImageView.setImageDrawable(arrowDrawable);
        // The root width is not known until layout, so the arrow is positioned in a one-shot
        // global layout callback.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // Removing the listener first makes the shift happen once rather than on every
                // later layout pass.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The arrow moves right by half the root width. On a root 1080 px wide that is 540
                // px.
                float centerOfWidthForScreen = rootView.getWidth() * 0.50f;
                arrowImageView.setTranslationX(centerOfWidthForScreen);
            }
        });

        return emptyViewContainer;
    }

}

/*
 * Dialog that loads an entry's tags from Realm, newest first, as detached copies and pages through
 * them with a ViewPager and circle indicator, opening at the selected tag. It implements the page
 * listener: delete and edit update the local list, rebuild the pages through the adapter, then
 * forward to the host activity, which must implement FlashCardDialogFragmentListener; read
 * requests are forwarded as well. The Realm instance opened in onCreate is closed in onDestroy,
 * and a touch on the window's decor view dismisses the dialog.
 */
package com.ixtaza.android.tagging;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixtaza.android.R;
import com.ixtaza.android.helper.TextToSpeechWorker;
import com.ixtaza.android.model.Entry;
import com.ixtaza.android.model.Tag;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Iterator;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class FlashCardDialogFragment extends DialogFragment implements FlashCardDetailFragment.FlashCardDetailFragmentListener {

    private static final String EXTRA_ENTRY_ID = "com.ixtaza.android.FlashCardDialogFragment.EXTRA_ENTRY_ID";
    private static final String EXTRA_TAG_ID = "com.ixtaza.android.FlashCardDialogFragment.EXTRA_TAG_ID";
    private static final String EXTRA_TTS_ENABLED = "com.ixtaza.android.FlashCardDialogFragment.EXTRA_TTS_ENABLED";

    private Realm mRealm;
    private TextToSpeechWorker mTextToSpeechWorker;

    private CircleIndicator mPageIndicator;
    private String mSourceLanguageCode;
    private String mTargetLanguageCode;
    private FlashCardDetailFragmentAdapter mFragmentPagerAdapter;
    private List<Tag> mTags;
    private long mSelectedId;
    private boolean ttsEnabled;

    private ViewPager viewPager;

    public FlashCardDialogFragment() {

    }

    public static FlashCardDialogFragment newInstance(long entryId, long selectedTag, boolean ttsEnabled) {
        FlashCardDialogFragment fragment = new FlashCardDialogFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_TAG_ID, selectedTag);
        args.putLong(EXTRA_ENTRY_ID, entryId);
        args.putBoolean(EXTRA_TTS_ENABLED, ttsEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This Realm instance stays open for the fragment's life and is closed in onDestroy.
        mRealm = Realm.getDefaultInstance();

        long entryId = getArguments().getLong(EXTRA_ENTRY_ID);
        Entry entry = mRealm.where(Entry.class).equalTo("id", entryId).findFirst();

        mSourceLanguageCode = entry.getSourceLanguageCode();
        mTargetLanguageCode = entry.getTargetLanguageCode();

        // Tags are sorted newest first and copied out of Realm, so the list can be changed without
        // a transaction and still used after the Realm is closed.
        RealmResults<Tag> realmResults = entry.getTags().sort("createdDate", Sort.DESCENDING);
        mTags = mRealm.copyFromRealm(realmResults);

        mSelectedId = getArguments().getLong(EXTRA_TAG_ID);

        ttsEnabled = getArguments().getBoolean(EXTRA_TTS_ENABLED);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.flash_card_view_pager, container);
        return rootView;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        // The child fragment manager makes each page a child of this dialog, so getParentFragment
        // in a page returns this listener.
        mFragmentPagerAdapter = new FlashCardDetailFragmentAdapter(getActivity(), getChildFragmentManager(), ttsEnabled, mTags, mSourceLanguageCode, mTargetLanguageCode);
        viewPager.setAdapter(mFragmentPagerAdapter);

        // The loop checks every tag; with no match the pager stays on the first page, and with
        // duplicate ids the last match wins.
        for (int i = 0; i < mTags.size(); i++) {
            Tag tag = mTags.get(i);

            if (tag.getId() == mSelectedId) {
                viewPager.setCurrentItem(i);
            }
        }

        mPageIndicator = (CircleIndicator) v.findViewById(R.id.page_indicator);
        mPageIndicator.setViewPager(viewPager);

        // A single page needs no dots, so the indicator is hidden.
        if (mTags.size() == 1) {
            mPageIndicator.setVisibility(View.INVISIBLE);
        }

        // Lets the indicator redraw its dot count when updateTags calls notifyDataSetChanged.
        mFragmentPagerAdapter.registerDataSetObserver(mPageIndicator.getDataSetObserver());

        if (getDialog().getWindow().getDecorView() != null) {
            // Any touch on the decor view dismisses the dialog and consumes the event.
            getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    dismiss();
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {

        // On every resume, before super, the window is set to full width and content height and
        // centered.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);

            getDialog().getWindow().setGravity(Gravity.CENTER);
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRealm.close();
    }

    @Override
    public void onDeleteTagListener(long tagId) {
        // Every tag with the id is removed; for example, deleting from three tags leaves two and
        // keeps the dots, while going from two to one hides them.
        Iterator<Tag> iter = mTags.iterator();

        while (iter.hasNext()) {
            Tag tag = iter.next();
            if (tag.getId() == tagId) {
                iter.remove();
            }
        }

        // An emptied list dismisses the dialog; the pages are still rebuilt and the activity is
        // still told below.
        if (mTags.size() == 0) {
            mPageIndicator = null;
            dismiss();
        }

        if (mTags.size() == 1) {
            mPageIndicator.setVisibility(View.INVISIBLE);
        }

        mFragmentPagerAdapter.updateTags(mTags);

        FlashCardDialogFragmentListener listener = (FlashCardDialogFragmentListener) getActivity();
        listener.onDeleteTagListener(tagId);
    }

    @Override
    public void onEditTagListener(long tagId, String replacementText) {
        // Only the local copies change; the activity listener receives the id and new text to
        // apply elsewhere.
        for (Tag tag : mTags) {
            if (tag.getId() == tagId) {
                tag.setSourceText(replacementText);
            }
        }

        mFragmentPagerAdapter.updateTags(mTags);

        FlashCardDialogFragmentListener listener = (FlashCardDialogFragmentListener) getActivity();
        listener.onEditTagListener(tagId, replacementText);
    }

    @Override
    public void onStartVoiceSynthesisTagListener(String sourceText) {
        // Forwards the page's displayed translation to the activity as a read request.
        FlashCardDialogFragmentListener listener = (FlashCardDialogFragmentListener) getActivity();
        listener.onReadTagListener(sourceText);
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    public interface FlashCardDialogFragmentListener {

        void onDeleteTagListener(long tagId);
        void onEditTagListener(long tagId, String replacementText);
        void onReadTagListener(String sourceText);
    }
}

/*
 * Supplies one FlashCardDetailFragment per tag to a ViewPager, building every page up front with
 * the shared language codes and TTS flag. updateTags rebuilds the whole list, and since
 * getItemPosition returns POSITION_NONE, the pager recreates every page from the new fragments.
 */
package com.ixtaza.android.tagging;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixtaza.android.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class FlashCardDetailFragmentAdapter extends FragmentStatePagerAdapter {

    private Context mContext = null;
    /**
     * Prebuilt pages in tag order; getCount and getItem read this list, so page positions match
     * tag positions.
     */
    private List<FlashCardDetailFragment> fragments = new ArrayList<>();
    private Boolean ttsEnabled;
    private List<Tag> mTags;
    private String sourceLanguageCode;
    private String targetLanguageCode;

    public FlashCardDetailFragmentAdapter(Context context, FragmentManager mgr, Boolean ttsEnabled, List<Tag> tags, String sourceLanguageCode, String targetLanguageCode) {
        super(mgr);
        this.mContext = context;
        this.sourceLanguageCode = sourceLanguageCode;
        this.targetLanguageCode = targetLanguageCode;
        this.ttsEnabled = ttsEnabled;
        this.mTags = tags;

        for (Tag tag : this.mTags) {
            FlashCardDetailFragment fragment = FlashCardDetailFragment.newInstance(tag, ttsEnabled, sourceLanguageCode, targetLanguageCode);
            // Only the pages built here are retained across configuration changes; pages rebuilt
            // by updateTags are not.
            fragment.setRetainInstance(true);
            fragments.add(fragment);
        }
    }

    /**
     * Pages hold copies of tag data taken by newInstance, so changed tags appear only after this
     * call rebuilds all pages and notifies the pager.
     */
    public void updateTags(List<Tag> tags) {

        this.mTags = tags;
        fragments.clear();

        for (Tag tag : mTags) {
            FlashCardDetailFragment fragment = FlashCardDetailFragment.newInstance(tag, ttsEnabled, sourceLanguageCode, targetLanguageCode);
            fragments.add(fragment);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // Forces the pager to recreate every page after notifyDataSetChanged()
    @Override
    public int getItemPosition(Object object) {
       return POSITION_NONE;
    }
}

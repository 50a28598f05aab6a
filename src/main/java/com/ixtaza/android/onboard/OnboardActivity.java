package com.ixtaza.android.onboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.ixtaza.android.R;
import com.ixtaza.android.utilities.CustomViewPager;

/**
 * Onboarding screen shown on first launch: the start page, then the user name page. Swiping is
 * blocked by CustomViewPager, so the pages only move through goToNextPage.
 */
public class OnboardActivity extends AppCompatActivity {

    private CustomViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);

        mViewPager = (CustomViewPager) findViewById(R.id.onboard_view_pager);
        mViewPager.setAdapter(new OnboardPagerAdapter(getSupportFragmentManager()));
        mViewPager.setPagingEnabled(false);
    }

    /**
     * Moves the pager one page on. Called by OnboardStartFragment's next button.
     */
    public void goToNextPage() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    private static class OnboardPagerAdapter extends FragmentPagerAdapter {

        OnboardPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new OnboardStartFragment();
            } else {
                return new OnboardUserFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}

/*
 * Shows the license notice for the libraries the app uses. onCreate applies the action-bar style
 * of the stored theme, builds one text from six string resources and places it in a scrolling
 * TextView. initializeToolbar swaps the action bar's title for the shared custom toolbar, showing
 * the license title and a back button. A scroll listener on the scroll view, added in onCreate and
 * removed in onDestroy, gives the action bar elevation once the text is scrolled and takes it away
 * at the top.
 */
package com.ixtaza.android.setting;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtaza.android.R;
import com.ixtaza.android.utilities.CustomBoldTextView;
import com.ixtaza.android.utilities.SharedPreferencesManager;

/**
 * LicenseActivity is responsible for drawing the actionbar title and text.
 */
public class LicenseActivity extends AppCompatActivity {

    /**
     * Read by the scroll listener for the current offset, and needed by onDestroy to unregister
     * that listener from the same view.
     */
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored theme id picks its _ActionBar style, falling back to AppTheme_ActionBar for
        // any other id, before setContentView inflates the layout.
        int theme = SharedPreferencesManager.getThemeIdFromUserPreferences(this);
        if (theme == R.style.AppThemePink) {
            setTheme(R.style.AppThemePink_ActionBar);

        } else if (theme == R.style.AppThemeBlueGrey) {

            setTheme(R.style.AppThemeBlueGrey_ActionBar);
        } else if (theme == R.style.AppThemeDarkBlue) {

            setTheme(R.style.AppThemeDarkBlue_ActionBar);
        } else if (theme == R.style.AppThemeDarkPink) {

            setTheme(R.style.AppThemeDarkPink_ActionBar);
        }  else if (theme == R.style.AppThemeDarkBrown) {

            setTheme(R.style.AppThemeDarkBrown_ActionBar);
        } else {
            setTheme(R.style.AppTheme_ActionBar);
        }

        setContentView(R.layout.activity_license);
        scrollView = (ScrollView)findViewById(R.id.license_scroll_view);
        // The listener reads the scrollView field, so the field is assigned before the listener is
        // registered.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
        initializeToolbar();

        TextView licenseTextView = (TextView)findViewById(R.id.license_text);

        // The intro comes first, then each library notice in this fixed order; the pieces are
        // joined with no separator, so any spacing or line breaks between them must be in the
        // string resources themselves.
        String licenseText = getResources().getString(R.string.license_info_intro)
                + getResources().getString(R.string.license_universal_image_loader)
                + getResources().getString(R.string.license_bottom_nav)
                + getResources().getString(R.string.license_circle_indicator)
                + getResources().getString(R.string.license_info_fab)
                + getResources().getString(R.string.license_realm);

        licenseTextView.setText(licenseText);
    }


    @Override
    public void onDestroy() {

        // Removes the same listener instance registered in onCreate, so the view tree no longer
        // calls it after this activity is destroyed.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        super.onDestroy();

    }

    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new
            ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Any offset above 0 sets elevation to round(4 × scaledDensity), for example
                    // 12 when scaledDensity is 3.0; at offset 0 it goes back to 0.
                    if(scrollView.getScrollY() > 0) {
                        getSupportActionBar().setElevation(
                                Math.round(4 * getResources().getDisplayMetrics().scaledDensity));
                    }
                    else {
                        getSupportActionBar().setElevation(0);
                    }
                }
            };

    private void initializeToolbar() {
        if(getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Inflated without a parent; it is attached when setCustomView is called below, and
            // its unused action buttons are hidden first.
            Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.custom_toolbar, null);
            CustomBoldTextView actionBarTitle = (CustomBoldTextView)toolbar.findViewById(R.id.tagging_action_bar_title);
            actionBarTitle.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            actionBarTitle.setText(getResources().getString(R.string.settings_license));
            actionBarTitle = (CustomBoldTextView) toolbar.findViewById(R.id.tagging_action_bar_title);
            ImageButton backButton = (ImageButton)toolbar.findViewById(R.id.tagging_back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LicenseActivity.super.onBackPressed();
                }
            });
            toolbar.findViewById(R.id.tagging_save_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_next_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_edit_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_share_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_delete_button).setVisibility(View.GONE);


            // MATCH_PARENT on both axes lets the custom toolbar fill the whole action bar.
            getSupportActionBar().setCustomView(toolbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));

            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            // getParent returns the action bar's Toolbar only after setCustomView, so this stays
            // after that call; zero insets let the custom view reach both edges.
            Toolbar parent =(Toolbar) toolbar.getParent();
            parent.setContentInsetsAbsolute(0,0);
        }
    }
}

/*
 * Shows the privacy text as formatted HTML in a scroll view, under a custom action bar whose only
 * visible control is a back button. onCreate applies a theme chosen from the stored preference,
 * inflates the layout, registers a scroll listener and then builds the toolbar. The listener
 * raises the action bar elevation once the content leaves the top and drops it back to 0 at the
 * top. onDestroy removes the same listener instance.
 */
package com.ixtaza.android.setting;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtaza.android.R;
import com.ixtaza.android.utilities.CustomBoldTextView;
import com.ixtaza.android.utilities.SharedPreferencesManager;

public class PrivacyActivity extends AppCompatActivity {
    private ScrollView contentScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView inflates the layout, or the views keep the
        // manifest theme. Each stored theme maps to its _ActionBar variant, and any other id,
        // including plain AppTheme, falls through to AppTheme_ActionBar.
        int themeId = SharedPreferencesManager.getThemeIdFromUserPreferences(this);
        if (themeId == R.style.AppThemePink) {
            setTheme(R.style.AppThemePink_ActionBar);
        }
        else if (themeId == R.style.AppThemeBlueGrey){
            setTheme(R.style.AppThemeBlueGrey_ActionBar);
        }
        else if (themeId == R.style.AppThemeDarkBlue){
            setTheme(R.style.AppThemeDarkBlue_ActionBar);
        }
        else if (themeId == R.style.AppThemeDarkPink){
            setTheme(R.style.AppThemeDarkPink_ActionBar);
        }
        else if (themeId == R.style.AppThemeDarkBrown){
            setTheme(R.style.AppThemeDarkBrown_ActionBar);
        }
        else {
            setTheme(R.style.AppTheme_ActionBar);
        }
        setContentView(R.layout.activity_privacy);

        // The view is kept in a field so that onDestroy can unregister the same listener from its
        // view tree observer.
        contentScrollView = (ScrollView)findViewById(R.id.license_scroll_view);
        contentScrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
        initializeToolbar();
        String htmlAsString = getString(R.string.privacy_text);
        Spanned htmlAsSpanned;
        // FROM_HTML_MODE_LEGACY exists from API 24 (N); older releases only have the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlAsSpanned = Html.fromHtml(htmlAsString, Html.FROM_HTML_MODE_LEGACY);
        }
        else {
            htmlAsSpanned = Html.fromHtml(htmlAsString);
        }

        TextView contentTextView = (TextView)findViewById(R.id.privacy_text);
        contentTextView.setText(htmlAsSpanned);

    }

    @Override
    public void onDestroy() {
        contentScrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        super.onDestroy();
    }

    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Any scroll away from the top gives round(4 × scaledDensity) px, so scaledDensity 2.0
            // gives 8 px. At scroll 0 the elevation returns to 0 and the bar sits flush with the
            // content.
            if (contentScrollView.getScrollY() > 0) {
                getSupportActionBar().setElevation(Math.round(4.0F * getResources().getDisplayMetrics().scaledDensity));
            }
            else {
                getSupportActionBar().setElevation(0);
            }
        }
    };

    private void initializeToolbar() {
        // getSupportActionBar returns null when the theme has no action bar, and then no custom
        // toolbar is built.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.custom_toolbar, null);
            CustomBoldTextView actionBarTitle = (CustomBoldTextView)toolbar.findViewById(R.id.tagging_action_bar_title);
            actionBarTitle.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            actionBarTitle.setText(getResources().getString(R.string.settings_privacy));

            CustomBoldTextView titleView = (CustomBoldTextView)toolbar.findViewById(R.id.tagging_action_bar_title);
            ImageButton backButton = (ImageButton)toolbar.findViewById(R.id.tagging_back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivacyActivity.super.onBackPressed();
                }
            });
            // The shared custom_toolbar layout carries other action buttons, and all five are
            // hidden so that only the title and back button show.
            toolbar.findViewById(R.id.tagging_save_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_next_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_edit_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_share_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_delete_button).setVisibility(View.GONE);

            getSupportActionBar().setCustomView(toolbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // The custom view's parent after setCustomView is cast to Toolbar, and its content
            // insets are zeroed so the custom view reaches the left edge.
            Toolbar actionBarToolbar = (Toolbar) toolbar.getParent();
            actionBarToolbar.setContentInsetsAbsolute(0, 0);
        }
    }
}

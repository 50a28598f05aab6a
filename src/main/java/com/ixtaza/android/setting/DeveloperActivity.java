/*
 * Shows the developer screen with the same theme mapping, custom toolbar and scroll-driven
 * elevation as the About screen. Its clicks are wired through anonymous listeners rather than
 * through the activity itself. One row opens a web page and another opens an email draft, both
 * through intent helpers that start nothing when no app can handle the intent. The scroll listener
 * is added in onCreate after the layout is set and removed in onDestroy.
 */
package com.ixtaza.android.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixtaza.android.R;
import com.ixtaza.android.utilities.CustomBoldTextView;
import com.ixtaza.android.utilities.SharedPreferencesManager;

public class DeveloperActivity extends AppCompatActivity {

    private ScrollView contentScrollView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picks the _ActionBar variant of the stored base theme, defaulting to AppTheme_ActionBar;
        // this must happen before setContentView for the theme to apply to the inflated views.
        final int themeId = SharedPreferencesManager.getThemeIdFromUserPreferences(this);

        if (themeId == R.style.AppThemePink) {
            setTheme(R.style.AppThemePink_ActionBar);
        } else if (themeId == R.style.AppThemeBlueGrey) {
            setTheme(R.style.AppThemeBlueGrey_ActionBar);
        } else if (themeId == R.style.AppThemeDarkBlue) {
            setTheme(R.style.AppThemeDarkBlue_ActionBar);
        } else if (themeId == R.style.AppThemeDarkPink) {
            setTheme(R.style.AppThemeDarkPink_ActionBar);
        } else if (themeId == R.style.AppThemeDarkBrown) {
            setTheme(R.style.AppThemeDarkBrown_ActionBar);
        } else {
            setTheme(R.style.AppTheme_ActionBar);
        }

        setContentView(R.layout.activity_developer);

        // Builds the toolbar with elevation 0 to match the content's starting position at the top.
        initializeToolbar();

        contentScrollView = (ScrollView) findViewById(R.id.developer_scroll_view);
        // Registered after setContentView because the ScrollView exists only once the layout is
        // inflated.
        contentScrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);

        final LinearLayout websiteRow = (LinearLayout) findViewById(R.id.developer_website_container);
        websiteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openWebPage parses this into a Uri; the page opens only if some installed app
                // claims it.
                final String url = "https://www.developer.example";
                openWebPage(url);
            }
        });

        final LinearLayout emailRow = (LinearLayout) findViewById(R.id.developer_email_container);
        emailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] address = {"hello@developer.example"};
                composeEmail(address);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same tree observer used in onCreate, so callbacks stop once the
        // activity is destroyed.
        contentScrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        super.onDestroy();
    }

    /**
     * A positive offset gives an elevation of round(4 × scaledDensity), for example 12 px at
     * scaledDensity 3.0; offset 0 gives a flat bar.
     */
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (getSupportActionBar() != null) {
                if (contentScrollView.getScrollY() > 0) {
                    getSupportActionBar().setElevation(Math.round(4 * getResources().getDisplayMetrics().scaledDensity));
                } else {
                    getSupportActionBar().setElevation(0);
                }
            }
        }
    };

    /**
     * ACTION_VIEW on a web Uri is normally handled by a browser; resolveActivity returning null
     * means no handler, so nothing is started.
     */
    public void openWebPage(String url) {
        Uri webpage = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * The "mailto:" data with ACTION_SENDTO limits matches to email apps. If none is installed the
     * call silently does nothing.
     */
    public void composeEmail(String[] addresses) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Skipped entirely when the theme gives no action bar. Otherwise it swaps in the shared custom
     * toolbar with only the title and back button visible.
     */
    private void initializeToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            final Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.custom_toolbar, null);

            CustomBoldTextView actionBarTitle = (CustomBoldTextView) toolbar.findViewById(R.id.tagging_action_bar_title);
            actionBarTitle.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            actionBarTitle.setText(getResources().getString(R.string.settings_developer));

            actionBarTitle = (CustomBoldTextView) toolbar.findViewById(R.id.tagging_action_bar_title);
            final ImageButton backButton = (ImageButton) toolbar.findViewById(R.id.tagging_back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The qualified super is needed because inside the anonymous listener a plain
                    // super would mean the listener's own superclass.
                    DeveloperActivity.super.onBackPressed();
                }
            });
            toolbar.findViewById(R.id.tagging_save_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_next_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_edit_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_share_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_delete_button).setVisibility(View.GONE);

            // MATCH_PARENT in both directions makes the custom toolbar fill the action bar.
            getSupportActionBar().setCustomView(toolbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            // The custom view's parent is the action bar's Toolbar; zeroing its insets removes the
            // default start gap.
            Toolbar parent = (Toolbar) toolbar.getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

}

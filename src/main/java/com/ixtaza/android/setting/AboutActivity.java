/*
 * Shows the About screen under the user's chosen colour theme. onCreate maps the stored theme id
 * to its ActionBar variant before inflating the layout. It then replaces the action bar contents
 * with a custom toolbar that shows only a title and a back button, and fills the text views from
 * string resources. A scroll listener on the ScrollView lifts the action bar while the content is
 * scrolled away from the top; it is registered in onCreate and removed in onDestroy. The activity
 * itself is the click handler for the back button and both email rows, and it tells them apart by
 * view id.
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
import android.widget.ScrollView;

import com.ixtaza.android.R;
import com.ixtaza.android.utilities.CustomBoldTextView;
import com.ixtaza.android.utilities.SharedPreferencesManager;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Held as a field because the scroll listener reads its offset and onDestroy must unregister
     * from this same view's tree observer.
     */
    private ScrollView scrollView;
    private ImageButton backButton;
    private CustomBoldTextView actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each known base theme maps to its matching _ActionBar style; an unrecognised or default
        // id falls back to AppTheme_ActionBar.
        final int themeId = SharedPreferencesManager.getThemeIdFromUserPreferences(this);

        // setTheme runs before setContentView so the inflated views pick up the chosen theme's
        // attributes.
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

        setContentView(R.layout.activity_about);

        scrollView = (ScrollView) findViewById(R.id.about_scroll_view);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);

        initializeToolbar();
        initializeContent();
    }

    /**
     * Does nothing when the theme gives no action bar, and then backButton and actionBarTitle stay
     * null.
     */
    private void initializeToolbar() {
        if (getSupportActionBar() != null) {
            // Starts flat because the content opens at scroll offset 0; the scroll listener raises
            // the elevation later.
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Inflated with a null parent because setCustomView attaches it below. The layout
            // carries extra action buttons, and this screen hides them all except back.
            final Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.custom_toolbar, null);

            actionBarTitle = (CustomBoldTextView) toolbar.findViewById(R.id.tagging_action_bar_title);
            actionBarTitle.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            actionBarTitle.setText(getResources().getString(R.string.settings_about));

            actionBarTitle = (CustomBoldTextView) toolbar.findViewById(R.id.tagging_action_bar_title);
            backButton = (ImageButton) toolbar.findViewById(R.id.tagging_back_button);
            backButton.setOnClickListener(this);
            toolbar.findViewById(R.id.tagging_save_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_next_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_edit_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_share_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_delete_button).setVisibility(View.GONE);

            // MATCH_PARENT on both axes lets the custom toolbar fill the whole action bar.
            getSupportActionBar().setCustomView(toolbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            // After setCustomView the custom view sits inside the action bar's own Toolbar;
            // zeroing that Toolbar's content insets removes its default start gap, so the custom
            // layout reaches the left edge.
            Toolbar parent = (Toolbar) toolbar.getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Any positive offset sets the elevation to round(4 × scaledDensity); with scaledDensity 2.0
     * that is 8 px. Scrolling back to offset 0 makes the bar flat again.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (getSupportActionBar() != null) {
                if (scrollView.getScrollY() > 0) {
                    getSupportActionBar().setElevation(Math.round(4 * getResources().getDisplayMetrics().scaledDensity));
                } else {
                    getSupportActionBar().setElevation(0);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes the listener from the same observer it was added to, so scroll callbacks stop
        // reaching a destroyed activity.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        super.onDestroy();
    }

    private void initializeContent() {
        CustomBoldTextView aboutTextView1 = (CustomBoldTextView) findViewById(R.id.about_text_view_1);
        String introString = getResources().getString(R.string.about_intro);
        aboutTextView1.setText(introString);

        CustomBoldTextView aboutTextView2Title = (CustomBoldTextView) findViewById(R.id.about_text_view_2_title);
        aboutTextView2Title.setText(R.string.about_description_title);

        CustomBoldTextView aboutTextView2 = (CustomBoldTextView) findViewById(R.id.about_text_view_2);
        aboutTextView2.setText(R.string.about_description);

        CustomBoldTextView aboutTextView3 = (CustomBoldTextView) findViewById(R.id.about_text_view_3);
        aboutTextView3.setText(R.string.about_creator);

        CustomBoldTextView aboutTextView4 = (CustomBoldTextView) findViewById(R.id.about_text_view_4);
        aboutTextView4.setText(R.string.about_creator_email_1);
        aboutTextView4.setOnClickListener(this);

        CustomBoldTextView aboutTextView5 = (CustomBoldTextView) findViewById(R.id.about_text_view_5);
        aboutTextView5.setText(R.string.about_creator_email_2);
        aboutTextView5.setOnClickListener(this);
    }

    /**
     * ACTION_SENDTO with a bare "mailto:" URI matches only email apps, and the recipients travel
     * in EXTRA_EMAIL. If no app resolves, nothing starts and the click has no visible effect.
     */
    public void composeEmail(String[] addresses) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id: each email row opens a draft to its own address, and the toolbar
        // back button acts like system Back; any other id is ignored.
        switch (view.getId()) {
            case R.id.about_text_view_4:
                final String[] address4 = {"creator.one@mail.example"};
                composeEmail(address4);
                break;
            case R.id.about_text_view_5:
                final String[] address5 = {"creator.two@mail.example"};
                composeEmail(address5);
                break;
            case R.id.tagging_back_button:
                // Calls the base Back handling directly, so any onBackPressed override in this
                // class is skipped.
                super.onBackPressed();
                break;
            default:
                break;
        }
    }

}

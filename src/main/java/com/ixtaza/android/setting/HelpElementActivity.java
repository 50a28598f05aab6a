/*
 * Shows one help section full screen: it reads a layout resource id from the starting intent,
 * inflates that layout into a scroll view and titles the custom action bar to match. HelpActivity
 * supplies the id under ELEMENT_LAYOUTID, and getTitleForLayout turns the same id into the title
 * text. As in HelpActivity, the stored theme selects an action-bar style and the shared toolbar
 * layout is cut down to a title and a back button. A scroll listener, added at the end of onCreate
 * and removed in onDestroy, lifts the bar's elevation while the content is scrolled.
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

import com.ixtaza.android.R;
import com.ixtaza.android.utilities.CustomBoldTextView;
import com.ixtaza.android.utilities.SharedPreferencesManager;

/**
 * HelpElementActivity is responsible for drawing the actionbar title and inflating the layout based on where the user
 * clicked. Layout filename: activity_help_element, card layouts: element_where_layout, element_who_layout,
 * element_what_layout, element_when_layout, element_verb_layout, and element_adjective_layout.
 */
public class HelpElementActivity extends AppCompatActivity {

    /**
     * Intent extra key. Its int value should be one of the six element layout ids, because any
     * other value gets an empty title from getTitleForLayout.
     */
    public static final String ELEMENT_LAYOUTID = "com.ixtaza.android.HelpElementActivity.ELEMENT_LAYOUTID";

    private CustomBoldTextView actionBarTitle;
    private ImageButton backButton;
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same mapping as HelpActivity: any theme id not listed falls to AppTheme_ActionBar, and
        // the style is set before setContentView so the layout inflates with it.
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

        setContentView(R.layout.activity_help_element);

        // Returns 0 when the extra is absent; 0 is never a valid resource id, so the code uses it
        // to mean there is no section to show.
        int layoutId = getIntent().getIntExtra(ELEMENT_LAYOUTID, 0);

        scrollView = (ScrollView)findViewById(R.id.help_element_scroll_view);

        // inflate layout
        if(layoutId != 0) {
            // attachToRoot true adds the section's views straight into the scroll view, so they
            // scroll with it.
            getLayoutInflater().inflate(layoutId, scrollView, true);
        }

        if(getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.custom_toolbar, null);
            actionBarTitle = (CustomBoldTextView)toolbar.findViewById(R.id.tagging_action_bar_title);
            // Set action bar title based on layout
            actionBarTitle.setText(getTitleForLayout(layoutId));

            actionBarTitle = (CustomBoldTextView) toolbar.findViewById(R.id.tagging_action_bar_title);
            actionBarTitle.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            backButton = (ImageButton)toolbar.findViewById(R.id.tagging_back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelpElementActivity.super.onBackPressed();
                }
            });
            toolbar.findViewById(R.id.tagging_save_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_next_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_edit_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_share_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_delete_button).setVisibility(View.GONE);

            getSupportActionBar().setCustomView(toolbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            // This only works after setCustomView has placed the toolbar inside the action bar;
            // zero insets let the custom view span the full width.
            Toolbar parent =(Toolbar) toolbar.getParent();
            parent.setContentInsetsAbsolute(0,0);
        }

        // Registered last, after the action bar is configured; onDestroy removes this same
        // instance.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    @Override
    protected void onDestroy() {
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        super.onDestroy();

    }

    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new
            ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if(getSupportActionBar() != null) {
                        if (scrollView.getScrollY() > 0) {
                            getSupportActionBar().setElevation(
                                    Math.round(4 * getResources().getDisplayMetrics().scaledDensity));
                        }
                        else {
                            getSupportActionBar().setElevation(0);
                        }
                    }
                }
            };

    /**
     * Maps each of the six element layouts to a fixed title. Any other id, including 0 from a
     * missing extra, keeps the empty default; for example, element_verb_layout gives "Verbs".
     */
    private String getTitleForLayout(int layoutId) {
        String title = "";
        switch (layoutId) {
            case R.layout.element_where_layout:
                title = "Where?";
                break;
            case R.layout.element_who_layout:
                title = "Who?";
                break;
            case R.layout.element_what_layout:
                title = "What?";
                break;
            case R.layout.element_when_layout:
                title = "When?";
                break;
            case R.layout.element_verb_layout:
                title = "Verbs";
                break;
            case R.layout.element_adjective_layout:
                title = "Adjectives";
                break;
        }
        return title;
    }
}

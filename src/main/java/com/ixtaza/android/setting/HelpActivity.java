/*
 * Shows the help screen as six cards, and tapping a card opens its full section in
 * HelpElementActivity, passing that section's layout resource id as an intent extra. onCreate
 * applies the action-bar variant of the user's stored theme, tints the two headers and each card
 * title's compound drawables with the theme's primary color, and makes this activity the click
 * listener for all six cards. initializeToolbar replaces the action bar's title with a custom
 * toolbar whose back button also goes through onClick. A scroll listener, added in onCreate and
 * removed in onDestroy, raises the action bar's elevation once the content is scrolled and
 * flattens it again at the top.
 */
package com.ixtaza.android.setting;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.ixtaza.android.R;
import com.ixtaza.android.utilities.CustomBoldTextView;
import com.ixtaza.android.utilities.SharedPreferencesManager;
import com.ixtaza.android.utilities.ThemeUtilities;

/**
 * Help is broken into 6 sections and displayed in 6 cards. Each card is visible on one scroll and then clicking opens
 * up the complete section.
 *
 * Layout filename:activity_help , card layouts: element_where_layout, element_who_layout, element_what_layout,
 * element_when_layout, element_verb_layout, and element_adjective_layout.
 *
 */

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as a field so the scroll listener can read its offset and onDestroy can remove the
     * listener from this same view's ViewTreeObserver.
     */
    private ScrollView scrollView;
    private CustomBoldTextView actionBarTitle;
    private ImageButton backButton;
    /**
     * Resolved once in onCreate from the stored theme id, then used for both header titles and the
     * icons of all six cards.
     */
    private int primaryColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored theme id picks the matching _ActionBar style, and any id not listed here
        // falls to AppTheme_ActionBar; setTheme has to run before setContentView so the inflated
        // views take on that style.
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

        setContentView(R.layout.activity_help);
        // The color is looked up with the stored theme id, not with the _ActionBar style that was
        // just applied.
        primaryColor = ThemeUtilities.getPrimaryColorForCurrentTheme(this, theme);
        // Must come after setContentView and setTheme, because it works on the support action bar
        // that the applied style provides; if there is no action bar it does nothing.
        initializeToolbar();

        scrollView = (ScrollView)findViewById(R.id.help_scroll_view);
        // The listener field is assigned by its initializer when the activity object is
        // constructed, so it is already non-null when it is registered here.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);

        // Set title color for Help section
        CustomBoldTextView helpHeaderTitle = (CustomBoldTextView)findViewById(R.id
                .help_step_header_view_title);
        helpHeaderTitle.setTextColor(primaryColor);

        // Set title color for Element section
        CustomBoldTextView elementHeaderTitle = (CustomBoldTextView)findViewById(R.id
                .help_element_title_view);
        elementHeaderTitle.setTextColor(primaryColor);


        // Set Where section
        CardView whereCardView = (CardView)findViewById(R.id.card_view_where);
        whereCardView.setOnClickListener(this);
        CustomBoldTextView whereTitle = (CustomBoldTextView)whereCardView.findViewById(R.id
                .help_where_text_view);

        // getCompoundDrawables returns four slots (left, top, right, bottom) and holds null
        // wherever no icon is set, hence the null check; SRC_ATOP paints the primary color only
        // where the icon has pixels, so the icon keeps its shape and takes the theme color.
        for (Drawable drawable : whereTitle.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Set Who section
        CardView whoCardView = (CardView)findViewById(R.id.card_view_who);
        whoCardView.setOnClickListener(this);
        CustomBoldTextView whoTitle = (CustomBoldTextView)whoCardView.findViewById(R.id
                .help_who_text_view);

        // Same tinting as the Where card, and the same pattern repeats for each remaining card, so
        // a new card needs its own copy of these steps.
        for (Drawable drawable : whoTitle.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            }
        }


        // Set When section
        CardView whenCardView = (CardView)findViewById(R.id.card_view_when);
        whenCardView.setOnClickListener(this);
        CustomBoldTextView whenTitle = (CustomBoldTextView)whenCardView.findViewById(R.id
                .help_when_text_view);

        for (Drawable drawable : whenTitle.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            }
        }


        // Set What section
        CardView whatCardView = (CardView)findViewById(R.id.card_view_what);
        whatCardView.setOnClickListener(this);
        CustomBoldTextView whatTitle = (CustomBoldTextView)whatCardView.findViewById(R.id
                .help_what_text_view);

        for (Drawable drawable : whatTitle.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Set Verb section
        CardView verbCardView = (CardView)findViewById(R.id.card_view_verb);
        verbCardView.setOnClickListener(this);
        CustomBoldTextView verbTitle = (CustomBoldTextView)verbCardView.findViewById(R.id
                .help_verb_text_view);

        for (Drawable drawable : verbTitle.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Set Adjective section
        CardView adjectiveCardView = (CardView)findViewById(R.id.card_view_adjective);
        adjectiveCardView.setOnClickListener(this);
        CustomBoldTextView adjectiveTitle = (CustomBoldTextView)adjectiveCardView.findViewById(R.id
                .help_adjective_text_view);

        for (Drawable drawable : adjectiveTitle.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Removes the exact instance added in onCreate, before super.onDestroy, so the view tree
        // stops calling into this activity once it is destroyed.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        super.onDestroy();

    }

    /**
     * The elevation depends only on whether the scroll offset is above zero. Any scroll sets it to
     * 4 times scaledDensity, rounded, so a screen with scaledDensity 2.0 gets 8. Back at offset 0
     * the bar goes flat again, and the null check skips all of this when the theme provides no
     * action bar.
     */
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

    private void initializeToolbar() {
        if(getSupportActionBar() != null) {
            // Starts flat to match unscrolled content; the scroll listener changes it afterwards.
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Inflated without a parent, because setCustomView below is what attaches it to the
            // action bar.
            Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.custom_toolbar, null);
            actionBarTitle = (CustomBoldTextView)toolbar.findViewById(R.id.tagging_action_bar_title);
            actionBarTitle.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            actionBarTitle.setText(getResources().getString(R.string.settings_help));

            actionBarTitle = (CustomBoldTextView) toolbar.findViewById(R.id.tagging_action_bar_title);
            backButton = (ImageButton)toolbar.findViewById(R.id.tagging_back_button);
            backButton.setOnClickListener(this);
            // The shared toolbar layout carries action buttons that this screen does not use; GONE
            // also gives up the space they would take.
            toolbar.findViewById(R.id.tagging_save_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_next_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_edit_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_share_button).setVisibility(View.GONE);
            toolbar.findViewById(R.id.tagging_delete_button).setVisibility(View.GONE);


            // MATCH_PARENT on both axes makes the custom toolbar fill the action bar instead of
            // wrapping its content.
            getSupportActionBar().setCustomView(toolbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            // toolbar.getParent only returns the action bar's Toolbar after setCustomView has
            // attached the view, so this must stay after that call; zero insets let the custom
            // view reach both edges of the bar.
            Toolbar parent =(Toolbar) toolbar.getParent();
            parent.setContentInsetsAbsolute(0,0);
        }
    }

    @Override
    public void onClick(View v) {
        // Each card id maps to the layout resource that HelpElementActivity will inflate, and ids
        // not listed here are ignored. For example, tapping card_view_who starts
        // HelpElementActivity with element_who_layout.
        switch (v.getId()) {
            case R.id.card_view_where:

                startElementActivity(R.layout.element_where_layout);
                break;
            case R.id.card_view_who:

                startElementActivity(R.layout.element_who_layout);
                break;
            case R.id.card_view_what:

                startElementActivity(R.layout.element_what_layout);
                break;
            case R.id.card_view_when:

                startElementActivity(R.layout.element_when_layout);
                break;
            case R.id.card_view_verb:

                startElementActivity(R.layout.element_verb_layout);
                break;
            case R.id.card_view_adjective:

                startElementActivity(R.layout.element_adjective_layout);
                break;
            case R.id.tagging_back_button:
                // The back button in the custom toolbar behaves like the system back key.
                super.onBackPressed();
                break;
        }
    }

    /**
     * The layout resource id is passed as an int extra under HelpElementActivity.ELEMENT_LAYOUTID;
     * the receiver reads it with a default of 0 and shows no section for 0.
     */
    private void startElementActivity(int layoutId) {
        Intent helpSectionIntent = new Intent(HelpActivity.this, HelpElementActivity.class);
        helpSectionIntent.putExtra(HelpElementActivity.ELEMENT_LAYOUTID, layoutId);
        startActivity(helpSectionIntent);
    }

}

/*
 * Maps a theme style resource ID to one of its colors, resolved through ContextCompat.getColor.
 * The four methods share the same chain of comparisons against five theme styles, and each returns
 * a different color per theme: primary, disabled primary, accent or inactive primary. Any other ID
 * falls back to the base colors. That includes the -1 that SharedPreferencesManager returns when
 * no theme has been saved. Supporting another theme needs a branch in each of the four methods, or
 * that theme silently gets the base colors.
 */
package com.ixtaza.android.utilities;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.ixtaza.android.R;

/**
 * Utility class to provide helper methods regarding themes.
 */
public class ThemeUtilities {

    /**
     * Returns a resolved color int, not a resource ID. For example, AppThemeDarkBlue yields
     * colorDarkBluePrimary.
     */
    public static int getPrimaryColorForCurrentTheme(Context context, int theme) {
        if (theme == R.style.AppThemePink) {
            return ContextCompat.getColor(context, R.color.colorPinkPrimary);
        } else if (theme == R.style.AppThemeBlueGrey) {
            return ContextCompat.getColor(context, R.color.colorBlueGreyPrimary);
        } else if (theme == R.style.AppThemeDarkBlue) {
            return ContextCompat.getColor(context, R.color.colorDarkBluePrimary);
        } else if (theme == R.style.AppThemeDarkPink) {
            return ContextCompat.getColor(context, R.color.colorDarkPinkPrimary);
        } else if (theme == R.style.AppThemeDarkBrown) {
            return ContextCompat.getColor(context, R.color.colorDarkBrownPrimary);
        } else {
            // Reached for the base theme and any unmatched ID, such as -1 when no theme preference
            // is stored.
            return ContextCompat.getColor(context, R.color.colorPrimary);
        }
    }

    /**
     * Uses the same theme order as the primary lookup, returning the disabled_ variant of each
     * color, with disabled_colorPrimary as the fallback.
     */
    public static int getDisabledPrimaryColorForCurrentTheme(Context context, int theme) {
        if (theme == R.style.AppThemePink) {
            return ContextCompat.getColor(context, R.color.disabled_colorPinkPrimary);
        } else if (theme == R.style.AppThemeBlueGrey) {
            return ContextCompat.getColor(context, R.color.disabled_colorBlueGreyPrimary);
        } else if (theme == R.style.AppThemeDarkBlue) {
            return ContextCompat.getColor(context, R.color.disabled_colorDarkBluePrimary);
        } else if (theme == R.style.AppThemeDarkPink) {
            return ContextCompat.getColor(context, R.color.disabled_colorDarkPinkPrimary);
        } else if (theme == R.style.AppThemeDarkBrown) {
            return ContextCompat.getColor(context, R.color.disabled_colorDarkBrownPrimary);
        } else {
            // Unknown IDs, such as -1, get the base disabled color rather than an error.
            return ContextCompat.getColor(context, R.color.disabled_colorPrimary);
        }
    }

    /**
     * Gives the theme's accent color rather than its primary. For example, AppThemePink yields
     * colorPinkAccent, and any unmatched ID yields colorAccent.
     */
    public static int getAccentColorForCurrentTheme(Context context, int theme) {
        if (theme == R.style.AppThemePink) {
            return ContextCompat.getColor(context, R.color.colorPinkAccent);
        } else if (theme == R.style.AppThemeBlueGrey) {
            return ContextCompat.getColor(context, R.color.colorBlueGreyAccent);
        } else if (theme == R.style.AppThemeDarkBlue) {
            return ContextCompat.getColor(context, R.color.colorDarkBlueAccent);
        } else if (theme == R.style.AppThemeDarkPink) {
            return ContextCompat.getColor(context, R.color.colorDarkPinkAccent);
        } else if (theme == R.style.AppThemeDarkBrown) {
            return ContextCompat.getColor(context, R.color.colorDarkBrownAccent);
        } else {
            return ContextCompat.getColor(context, R.color.colorAccent);
        }
    }

    /**
     * Returns the inactive_ variant of each theme's primary color. Unmatched IDs fall back to
     * inactive_colorPrimary, as in the other three lookups.
     */
    public static int getInactivePrimaryColorForCurrentTheme(Context context, int theme) {
        if (theme == R.style.AppThemePink) {
            return ContextCompat.getColor(context, R.color.inactive_colorPinkPrimary);
        } else if (theme == R.style.AppThemeBlueGrey) {
            return ContextCompat.getColor(context, R.color.inactive_colorBlueGreyPrimary);
        } else if (theme == R.style.AppThemeDarkBlue) {
            return ContextCompat.getColor(context, R.color.inactive_colorDarkBluePrimary);
        } else if (theme == R.style.AppThemeDarkPink) {
            return ContextCompat.getColor(context, R.color.inactive_colorDarkPinkPrimary);
        } else if (theme == R.style.AppThemeDarkBrown) {
            return ContextCompat.getColor(context, R.color.inactive_colorDarkBrownPrimary);
        } else {
            return ContextCompat.getColor(context, R.color.inactive_colorPrimary);
        }
    }

}

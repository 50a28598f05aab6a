package com.ixtaza.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferencesManager to manage all shared preferences used across the app.
 */
public class SharedPreferencesManager {

    /**
     * These strings are the keys in the default preferences file; renaming one orphans values
     * already saved under the old key.
     */
    public static String PREFERENCE_ONBOARD = "com.ixtaza.android.PREFERENCE_ONBOARD";
    public static String PREFERENCE_THEME = "com.ixtaza.android.PREFERENCE_THEME";
    public static String PREFERENCE_USER_NAME = "com.ixtaza.android.PREFERENCE_USER_NAME";
    public static String PREFERENCE_SOURCE_LANGUAGE = "com.ixtaza.android.PREFERENCE_SOURCE_LANGUAGE";
    public static String PREFERENCE_TARGET_LANGUAGE = "com.ixtaza.android.PREFERENCE_TARGET_LANGUAGE";

    /**
     * Registers the OnSharedPreferenceChangeListener
     */
    public static void registerPreferencesManagerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // SharedPreferences holds listeners only weakly, so the caller must keep its own reference
        // or callbacks stop once the listener is collected.
        settings.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Set the theme ID the user prefers to use for the app.
     * @param themeId representing the theme ID
     */
    public static void setThemeIdInUserPreferences(Context context, int themeId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFERENCE_THEME, themeId);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    /**
     * Returns the theme ID the user prefers to use for the app.
     * @return theme ID
     */
    public static int getThemeIdFromUserPreferences(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 when no theme has been saved; ThemeUtilities matches no theme for it and returns the
        // default colors.
        int themeId = settings.getInt(PREFERENCE_THEME, -1);
        return themeId;
    }

    /**
     * Set the name the user prefers to be called.
     * @param userName name
     */
    public static void setUserNameInUserPreferences(Context context, String userName) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFERENCE_USER_NAME, userName);
        editor.apply();
    }

    /**
     * Returns the name the user prefers to be called.
     * @return user name
     */
    public static String getUserNameFromUserPreferences(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string when no name has been saved.
        String userName = settings.getString(PREFERENCE_USER_NAME, "");
        return userName;
    }

    /**
     * Set the source language the user prefers to translate from.
     * @param language
     */
    public static void setSourceLanguageInUserPreferences(Context context, String language) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFERENCE_SOURCE_LANGUAGE, language);
        editor.apply();
    }

    /**
     * Returns the source language the user prefers to translate from.
     * The default is Bahasa Melayu.
     * @return source language
     */
    public static String getSourceLanguageFromUserPreferences(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Language codes such as "ms" are stored and returned as given; nothing here checks them.
        String language = settings.getString(PREFERENCE_SOURCE_LANGUAGE, "ms"); // Default Bahasa Melayu
        return language;
    }

    /**
     * Set the target language the user prefers to translate to.
     * @param language
     */
    public static void setTargetLanguageInUserPreferences(Context context, String language) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFERENCE_TARGET_LANGUAGE, language);
        editor.apply();
    }

    /**
     * Returns the target language the user prefers to translate to.
     * The default is English.
     * @return target language
     */
    public static String getTargetLanguageFromUserPreferences(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String language = settings.getString(PREFERENCE_TARGET_LANGUAGE, "en"); // Default English
        return language;
    }

    /**
     * Return true if the user has not been onboarded
     */
    public static Boolean isFirstLaunch(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so a fresh install or cleared app data counts as a first launch until
        // false is written through setIsFirstLaunch.
        return settings.getBoolean(PREFERENCE_ONBOARD, true);
    }

    /**
     * Used to indicate an user has been onboarded.
     */
    public static void setIsFirstLaunch(Context context, boolean isFirstLaunch){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFERENCE_ONBOARD, isFirstLaunch);
        editor.apply();
    }
}

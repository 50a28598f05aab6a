package com.ixtaza.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class MyDApplication extends Application {
    @Override
    public void onCreate() {
        // Application.onCreate runs before any activity is created, so the setup below is in place
        // before EditEntryActivity calls Realm.getDefaultInstance or
        // ImageLoader.getInstance().displayImage.
        super.onCreate();

        // Initialize Realm. Should only be done once when the application starts.
        Realm.init(this);
        // Default Realm configuration
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().build();
        // Set the default Realm configuration
        Realm.setDefaultConfiguration(realmConfiguration);

        // Initialize UniversalImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCacheFileCount(50)
                .build();
        ImageLoader.getInstance().init(config);

        // Clear temporary source and target languages and source and translated text from the shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The standalone_* keys are cleared on every process start, so they never carry over from
        // an earlier run.
        SharedPreferences.Editor e = prefs.edit();
        e.remove("standalone_source_text");
        e.remove("standalone_translated_text");
        e.remove("standalone_target_lang");
        e.remove("standalone_source_lang");
        e.apply();
    }
}

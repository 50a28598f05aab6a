// Stand-in for the io.realm library API, written from the app's callers (MyDApplication,
// TranslationAsyncTask).
package io.realm;

import java.io.File;

/**
 * Names a realm file. Its path is the files dir of the context given to Realm.init plus the name;
 * every configuration with the same path shares one store.
 */
public class RealmConfiguration {
    private final String mPath;

    private RealmConfiguration(String path) {
        mPath = path;
    }

    String getPath() {
        return mPath;
    }

    public static class Builder {
        private String mName = "default.realm";

        public Builder() {
        }

        public Builder name(String filename) {
            mName = filename;
            return this;
        }

        /** Realm.init must have been called before. */
        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.sApplicationContext.getFilesDir(), mName).getPath());
        }
    }
}

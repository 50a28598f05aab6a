/*
 * Declares paired realmGet$ and realmSet$ accessors for an entry's fields: a long id, creation
 * date, title, image path, caption, source and target language codes, and its tags.
 */
package io.realm;

import com.ixtaza.android.model.Tag;

public interface EntryRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public java.util.Date realmGet$createdDate();
    public void realmSet$createdDate(java.util.Date value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$imagePath();
    public void realmSet$imagePath(String value);
    public String realmGet$caption();
    public void realmSet$caption(String value);
    public String realmGet$sourceLanguageCode();
    public void realmSet$sourceLanguageCode(String value);
    public String realmGet$targetLanguageCode();
    public void realmSet$targetLanguageCode(String value);
    /**
     * Tags are held as a RealmList of Tag, so one entry can link to any number of Tag objects
     * instead of holding their values itself.
     */
    public RealmList<Tag> realmGet$tags();
    public void realmSet$tags(RealmList<Tag> value);
}

/*
 * A Realm record for one saved image entry: title, caption, image path, creation date, a source
 * and target language, and a linked list of Tag records. The list screen queries entries sorted by
 * createdDate, newest first. Its click handler reads the id to open the tagging screen. The
 * language getters return fixed codes when no language was stored, so readers always get a
 * non-null pair. The setters store exactly what they are given.
 */
package com.ixtaza.android.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Entry extends RealmObject {
    /**
     * Primary key. Its value comes only from setId; nothing here generates it, so the caller must
     * pick a unique value before saving.
     */
    @PrimaryKey
    private long id;
    private String title;

    private String caption;

    private String imagePath;

    /**
     * Links to Tag records; the tags are stored as their own Realm objects, not copied into the
     * entry.
     */
    private RealmList<Tag> tags;

    /**
     * Indexed because the entry list queries and sorts on this column.
     */
    @Index
    private Date createdDate;

    private String sourceLanguageCode;

    private String targetLanguageCode;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public void setTargetLanguageCode(String code) {
        this.targetLanguageCode = code;
    }

    public String getTargetLanguageCode() {
        // A null stored code reads as "en". The field itself stays null until
        // setTargetLanguageCode is called.
        return this.targetLanguageCode == null ? "en" : this.targetLanguageCode;
    }

    public void setSourceLanguageCode(String code) {
        this.sourceLanguageCode = code;
    }

    public String getSourceLanguageCode() {
        // A null stored code reads as "ms", the default source language. The stored field is left
        // unchanged.
        return this.sourceLanguageCode == null ? "ms" : this.sourceLanguageCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return this.caption;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    public void setTags(RealmList<Tag> tags) {
        this.tags = tags;
    }

    public RealmList<Tag> getTags() {
        return this.tags;
    }
}

/*
 * A Realm record caching one translation: the source text, its language pair, the translated text
 * and an expiry date. Its primary key is meant to be built by generateKey from the two language
 * codes and the source text, so the same request maps to the same record. Nothing in the class
 * sets the key or checks the expiry. Callers fill every field through the setters and decide when
 * the cached text is out of date.
 */
package com.ixtaza.android.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class CachedTranslation extends RealmObject {
    /**
     * Primary key, unique per record. It is set only through setKey and is not checked against the
     * three fields it is meant to combine.
     */
    @PrimaryKey
    private String key;

    @Required
    private String translation;

    @Required
    private String sourceLanguageCode;

    @Required
    private String targetLanguageCode;

    @Required
    private String sourceText;

    /**
     * Translation expire date.
     */
    @Required
    private Date expiredDate;

    /**
     * Joins the three parts with "/" in a fixed order. ("ms", "en", "kucing") gives
     * "ms/en/kucing", so callers must pass source, then target, then text to match an existing
     * record.
     */
    public static String generateKey(String sourceLanguageCode, String targetLanguageCode, String sourceText) {
        return sourceLanguageCode + "/" + targetLanguageCode + "/" + sourceText;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String k) {
        this.key = k;
    }

    public String getTranslation() {
        return this.translation;
    }

    public void setTranslation(String text) {
        this.translation = text;
    }

    public String getSourceLanguageCode(){
        return this.sourceLanguageCode;
    }

    public void setSourceLanguageCode(String code) {
        this.sourceLanguageCode = code;
    }

    public String getTargetLanguageCode() {
        return this.targetLanguageCode;
    }

    public void setTargetLanguageCode(String code) {
        this.targetLanguageCode = code;
    }

    public String getSourceText() {
        return this.sourceText;
    }

    public void setSourceText(String text){
        this.sourceText = text;
    }

    public Date getExpiredDate() {
        return this.expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }
}

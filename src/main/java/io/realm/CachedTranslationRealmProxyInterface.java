/*
 * Declares realmGet$ and realmSet$ accessor pairs for six fields of a cached translation: key,
 * source text, translation, source and target language codes, and expiry date.
 */
package io.realm;

public interface CachedTranslationRealmProxyInterface {
    public String realmGet$key();
    public void realmSet$key(String value);
    public String realmGet$sourceText();
    public void realmSet$sourceText(String value);
    public String realmGet$translation();
    public void realmSet$translation(String value);
    public String realmGet$sourceLanguageCode();
    public void realmSet$sourceLanguageCode(String value);
    public String realmGet$targetLanguageCode();
    public void realmSet$targetLanguageCode(String value);
    /**
     * The only non-String field here; each getter returns the type its setter accepts.
     */
    public java.util.Date realmGet$expiredDate();
    public void realmSet$expiredDate(java.util.Date value);
}

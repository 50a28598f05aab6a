/*
 * Declares paired realmGet$ and realmSet$ accessors for a tag's long id, type, source text and
 * creation date, plus its X and Y position in an image.
 */
package io.realm;

public interface TagRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$type();
    public void realmSet$type(String value);
    /**
     * Both image coordinates are doubles, so a position need not fall on a whole pixel.
     */
    public double realmGet$locationXInImage();
    public void realmSet$locationXInImage(double value);
    public double realmGet$locationYInImage();
    public void realmSet$locationYInImage(double value);
    public String realmGet$sourceText();
    public void realmSet$sourceText(String value);
    public java.util.Date realmGet$createdDate();
    public void realmSet$createdDate(java.util.Date value);
}

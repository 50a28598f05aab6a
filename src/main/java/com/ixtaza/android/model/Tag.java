/*
 * A Realm record for one tag on an entry's image, with its text, a type string, a creation date
 * and a position in the image. The position is stored as two double columns. The public methods
 * convert it to and from a PointInDouble, which is not itself stored. The per-axis accessors are
 * private, so the point methods are the only way in or out. The tag list itself lives on Entry.
 */
package com.ixtaza.android.model;

import com.ixtaza.android.utilities.PointInDouble;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Tag extends RealmObject {
    @PrimaryKey
    private long id;

    private Date createdDate;

    private String sourceText;

    private String type;

    private double locationXInImage;

    private double locationYInImage;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public void setSourceText(String text) {
        this.sourceText = text;
    }

    public String getSourceText() {
        return this.sourceText;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Copies both coordinates out of the point. Later changes to that point object are not seen by
     * the tag.
     */
    public void setLocationInImage(PointInDouble point) {
        this.setLocationXInImage(point.getX());
        this.setLocationYInImage(point.getY());
    }

    /**
     * Builds a new PointInDouble on each call from the stored columns. Changing the returned point
     * does not update the tag; call setLocationInImage for that.
     */
    public PointInDouble getLocationInImage() {
        PointInDouble point = new PointInDouble();
        point.setX(this.getLocationXInImage());
        point.setY(this.getLocationYInImage());
        return point;
    }

    /**
     * Private so the x and y columns change only through the point methods.
     */
    private void setLocationXInImage(double x) {
        this.locationXInImage = x;
    }

    private double getLocationXInImage() {
        return this.locationXInImage;
    }

    private void setLocationYInImage(double y) {
        this.locationYInImage = y;
    }

    private double getLocationYInImage() {
        return this.locationYInImage;
    }
}

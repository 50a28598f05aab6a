package com.ixtaza.android.utilities;

/**
 * A point with double coordinates, e.g. a tag's place in an image given as fractions of the
 * image's width and height.
 */
public class PointInDouble {

    private double x;
    private double y;

    public PointInDouble() {
    }

    public PointInDouble(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return this.x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return this.y;
    }

    public void setY(double y) {
        this.y = y;
    }
}

/*
 * Mutable width and height pair with value equality, used by Control as a cache key for buffer
 * sizes.
 */
package com.rallera.share.ui;

public class Size {
    private float width;
    private float height;

    public Size(float width, float height) {
        setWidth(width);
        setHeight(height);
    }

    public Size(Size size) {
        setWidth(size.getWidth());
        setHeight(size.getHeight());
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public int hashCode() {
        // Truncates the area to int; equal sizes hash equally, and 2x3 and 3x2 collide at 6.
        return (int) (getHeight() * getWidth());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Size) {
            Size other = (Size) obj;
            return other.getHeight() == getHeight() && other.getWidth() == getWidth();
        } else {
            // Falls back to identity comparison, so a non-Size object is never equal to a Size.
            return super.equals(obj);
        }
    }

}

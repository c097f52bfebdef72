/*
 * Thin wrapper around an Android Path whose methods forward to the same methods on it;
 * AndroidCanvas, AndroidPaint and AndroidRegion reach the Path through getPath.
 */
package com.rallera.over.graphics;

import android.graphics.Path;

import com.rallera.share.graphics.OverPath;

public class AndroidPath implements OverPath {

    /**
     * Package-private and created once, so reset clears this Path instead of replacing it.
     */
    Path path;
    
    public AndroidPath() {
        path = new Path();
    }
    
    public Path getPath() {
        return path;
    }
    
    @Override
    public void lineTo(float x, float y) {
        path.lineTo(x, y);
    }

    @Override
    public void rLineTo(float dx, float dy) {
        path.rLineTo(dx, dy);
    }

    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x, y);
    }

    @Override
    public void rMoveTo(float dx, float dy) {
        path.rMoveTo(dx, dy);
    }

    @Override
    public void close() {
        path.close();
    }

    @Override
    public void reset() {
        path.reset();
    }

}

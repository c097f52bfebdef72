/*
 * Reports screen size and physical pixel density from the activity's display metrics, read anew on
 * each call.
 */
package com.rallera.over.graphics;

import android.app.Activity;
import android.util.TypedValue;

import com.google.inject.Singleton;
import com.rallera.share.graphics.OverDisplay;

import javax.inject.Inject;

@Singleton
public class AndroidDisplay implements OverDisplay {

    private Activity activity;

    @Inject
    public AndroidDisplay(Activity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public float getMillimeterToPixelRatio() {
        // Converts one millimetre to pixels, about xdpi divided by 25.4, so a 254 dpi screen gives
        // 10 pixels per millimetre.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, activity.getResources().getDisplayMetrics());
    }

    @Override
    public int getDisplayWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getDisplayHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}

/*
 * Static helpers for canvas geometry: orientation, aspect ratio, scaling by the shorter side, and
 * clamped stepping of a transition value between 0 and 1.
 */
package com.rallera.share.ui;

import com.rallera.share.graphics.OverCanvas;

public class ScreenUtils {
    public static boolean isPortrait(OverCanvas canvas) {
        // Square canvases count as portrait.
        return (canvas.getHeight() >= canvas.getWidth());
    }

    public static boolean isPortrait(float sx, float sy) {
        return (sy >= sx);
    }

    public static float getRatio(OverCanvas canvas) {
        // Long side over short side, so the result is at least 1 in either orientation; 1920x1080
        // gives about 1.78.
        return (float) Math.max(canvas.getWidth(), canvas.getHeight()) / (float) Math.min(canvas.getWidth(), canvas.getHeight());
    }

    public static float getRatio(float sx, float sy) {
        // Both sides are rounded first, so 1079.6 by 1920 is treated as 1080 by 1920.
        return (float) Math.max(Math.round(sx), Math.round(sy)) / (float) Math.min(Math.round(sx), Math.round(sy));
    }

    public static float toScreenScale(OverCanvas canvas, float scale) {
        // Scales by the shorter side: 0.1 on a 1080x1920 canvas gives 108 pixels.
        int smaller = Math.min(canvas.getWidth(),
                canvas.getHeight());
        return smaller*scale;
    }

    public static float toScreenScale(float sx, float sy, float scale) {
        int smaller = Math.min(Math.round(sx),
                Math.round(sy));
        return smaller*scale;
    }

    public static float transition(boolean receding, float deltaScale, float transition) {
        // Steps toward 0 when receding, otherwise toward 1, clamping at the end: 0.9 plus 0.25
        // gives 1.
        if (receding) {
            if (transition > 0) {
                transition -= deltaScale;
                if (transition < 0) transition = 0;
            }
        } else {
            if (transition < 1) {
                transition += deltaScale;
                if (transition > 1) transition = 1;
            }
        }
        return transition;
    }
}

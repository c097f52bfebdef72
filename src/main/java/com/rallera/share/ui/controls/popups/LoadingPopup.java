/*
 * Draws a full-screen loading overlay that dims the screen and shows two concentric rings pulsing
 * between black and yellow. update steps the ring colour, and draw paints it. While shown, the
 * popup reports every touch and key event as handled, and hide resets the pulse so each showing
 * starts from black.
 */
package com.rallera.share.ui.controls.popups;

import com.rallera.share.application.OverContext;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

public class LoadingPopup extends Control {
    
    /**
     * Red and green level of the rings, kept in 0..255 in steps of 17; 255 is exactly 15 steps, so
     * the equality checks in update are always reached.
     */
    private int overYellow = 0;
    boolean pulse;
    private final OverContext context;


    private OverPaint paint;

    public LoadingPopup(OverContext context) {
        super(context);

        this.context = context;

        paint = getContext().getGraphicsFactory().createPaint();
        paint.setAntiAlias(true);
    }

    @Override
    public Size computeSize() {
        return new Size(getCanvasWidth(), getCanvasHeight());
    }

    @Override
    public boolean onTouchEvent(OverTouchEvent touchEvent) {
        return !isHidden();
    }

    @Override
    public boolean onKeyboardEvent(OverKeyboardEvent keyboardEvent) {
        return !isHidden();
    }

    @Override
    public void update(long timeDelta) {

        if (!isHidden()){

            // One step per call regardless of timeDelta. Rising from 0 takes 15 calls to reach
            // 255; the call that finds 255 only flips pulse, and the next call falls to 238.
            if(pulse) {
                if (overYellow == 0) {
                    pulse = false;
                } else {
                    overYellow -= 17;
                }
            }

            if (!pulse) {
                if (overYellow == 255) {
                    pulse = true;
                } else {
                    overYellow += 17;
                }
            }
        }

    }

    @Override
    public void hide() {
        overYellow = 0;
        pulse = false;
        super.hide();
    }

    @Override
    public void draw(OverCanvas canvas) {

        if (!isHidden()) {

            canvas.drawColor(OverColor.rgba(0, 0, 0, Math.round(204)));

            float ratio = ScreenUtils.getRatio(canvas);

            // If the canvas is squished vertically, we need to translate our background box accordingly.
            if (ScreenUtils.isPortrait(canvas)) {
                // Portrait shifts up and landscape shifts left, each by half of (1 - ratio) in
                // screen scale; a ratio of 0.6 gives 0.2.
                canvas.translate(ScreenUtils.toScreenScale(canvas, 0), -ScreenUtils.toScreenScale(canvas, ((1 - ratio) / 2)));
            } else {
                canvas.translate(-ScreenUtils.toScreenScale(canvas, ((1 - ratio) / 2)), ScreenUtils.toScreenScale(canvas, 0));
            }


            //Color Shift code.
            paint.setColor(OverColor.rgba(overYellow, overYellow, 0, Math.round(204)));

            paint.setStyle(OverPaint.Style.STROKE);
            paint.setStrokeWidth(ScreenUtils.toScreenScale(canvas, 0.02F));
            // Theme.ALPHA replaces the 204 alpha set with the colour, so both rings use the theme
            // alpha.
            paint.setAlpha(Theme.ALPHA);

            // Both rings share the centre 0.5, 0.5 in screen scale, with radii 0.125 and 0.0875
            // and a stroke of 0.02.
            canvas.drawCircle(ScreenUtils.toScreenScale(canvas, 0.5F), ScreenUtils.toScreenScale(canvas, 0.5F),
                    ScreenUtils.toScreenScale(canvas, 0.125F), paint);

            paint.setAlpha(Theme.ALPHA);

            canvas.drawCircle(ScreenUtils.toScreenScale(canvas, 0.5F), ScreenUtils.toScreenScale(canvas, 0.5F),
                    ScreenUtils.toScreenScale(canvas, 0.0875F), paint);

        }

        super.draw(canvas);

    }
}

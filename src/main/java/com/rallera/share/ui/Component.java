/*
 * Contract for a UI element that advances by a time delta, paints onto an OverCanvas, and returns
 * true when it consumes a touch or keyboard event.
 */
package com.rallera.share.ui;

import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

public interface Component {
    public void update(long delta);
    public void draw(OverCanvas canvas);
    public boolean onTouchEvent(OverTouchEvent event);
    boolean onKeyboardEvent(OverKeyboardEvent event);
}

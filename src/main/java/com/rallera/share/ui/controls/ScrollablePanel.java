/*
 * Scrolls a group of child controls by shifting one inner content panel along a single axis,
 * driven by touch drags and a per-frame update. Controls added, removed, listed or cleared through
 * this panel go to the inner panel, so a scroll moves them all together. onTouchEvent starts a
 * drag on a DOWN inside the hit area, feeds MOVE distances into both the offset and a velocity,
 * and sends one CANCEL to children once movement passes a threshold. After release, update pulls
 * the offset back toward the limits set by recalculateScrollHeight or the setters and keeps
 * coasting with the remaining velocity. draw hides children outside the visible bounds before
 * drawing.
 */
package com.rallera.share.ui.controls;

import com.rallera.share.application.OverContext;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.events.OverTouchEvent;

import java.util.List;

public class ScrollablePanel extends Panel {

    /**
     * Chooses the axis: true moves content on Y, false on X; it also picks which size dimension
     * the limits and drag distances use.
     */
    boolean verticalScrolling = true;
    /**
     * Accumulated offset of the content panel; it stays in step with the panel's position only
     * because every shift goes through adjustControls.
     */
    private float scrollAmount;
    /**
     * Amount to keep moving per update after release; built up from MOVE deltas and divided down
     * every frame.
     */
    private float velocity;
    private boolean dragging;
    /**
     * Sum of |dx| + |dy| since the last DOWN, compared with 2 * pixelDensity to tell a drag from a
     * tap.
     */
    private float movement;
    private OverTouchEvent tapEvent;

    /**
     * Set when a drag begins so children get only one CANCEL per gesture; cleared again on DOWN.
     */
    private boolean sendCancelEvent;
    /**
     * Start limit; update pulls scrollAmount back whenever it rises above the negation of this
     * value.
     */
    private float minimumScrollAmount;
    /**
     * End limit, the content extent along the axis; update subtracts the visible length from it.
     */
    private float maximumScrollAmount;

    /**
     * The only direct child, created in the constructor; every add, remove, list and clear call
     * here is redirected to it.
     */
    protected Panel contentsPanel;
    private boolean onlySwallowContentPanelEvents;

    public void setVerticallyScrolling(boolean verticallyScrolling) {
        this.verticalScrolling = verticallyScrolling;
    }

    public boolean isVerticallyScrolling() {
        return verticalScrolling;
    }

    public ScrollablePanel(OverContext context) {
        super(context);
        this.contentsPanel = new Panel(context);
        // super.addControl is needed because this class's addControl forwards to contentsPanel,
        // which would add the panel to itself.
        super.addControl(contentsPanel);
    }

    /**
     * Callers pass a delta, not an absolute offset; the same val shifts the panel and is added to
     * scrollAmount, so both move together.
     */
    public void adjustControls(float val) {
        this.scrollAmount += val;
        if(verticalScrolling) {
            contentsPanel.setPosition(contentsPanel.getX(), contentsPanel.getY()+val);
        }
        else {
            contentsPanel.setPosition(contentsPanel.getX() +val, contentsPanel.getY());
        }
    }

    @Override
    public void setReceiveAllEvents(boolean receiveAllEvents) {
        super.setReceiveAllEvents(receiveAllEvents);
        // The inner panel always receives all events, whatever value is passed for this panel.
        contentsPanel.setReceiveAllEvents(true);
    }

    public float getScrollAmount() {
        return scrollAmount;
    }

    @Override
    public void update(long delta) {
        super.update(delta);

        if(dragging) {
            // While a finger is down the velocity only decays, divided by delta/10 + 1; e.g. delta
            // 16 divides it by 2.6, so only recent moves count.
            velocity = velocity/ (((float)delta/10f) +1f);
        }
        else {
            // Fraction of an overshoot corrected this frame, delta/100 capped at 1; e.g. 0.16 at
            // delta 16.
            float adjustmentMod = (float)delta / 100f;
            if(adjustmentMod > 1) {
                adjustmentMod = 1;
            }

            // Past the start limit: with minimum 0, scrollAmount 50 and adjustmentMod 0.16, the
            // content moves by -8 and coasting stops.
            if(scrollAmount > -minimumScrollAmount ) {
                float mod = (-minimumScrollAmount - scrollAmount) * adjustmentMod;
                adjustControls(mod);
                velocity = 0f;
            }

            // Visible length of this panel along the axis; it is capped at the content extent so
            // short content gets an end limit of 0 rather than a negative one.
            float scrollableHeight;
            if(verticalScrolling) {
                scrollableHeight = computeSize().getHeight();
            }
            else {
                scrollableHeight = computeSize().getWidth();
            }

            if((maximumScrollAmount) < scrollableHeight) {
                scrollableHeight = maximumScrollAmount;
            }
            // Past the end limit: content 1000, visible 400 and scrollAmount -700 give (-700 +
            // 600) * 0.16 = -16, so the content moves by +16.
            if(-scrollAmount > (maximumScrollAmount-scrollableHeight)) {
                float mod = (scrollAmount + (maximumScrollAmount-scrollableHeight) ) * adjustmentMod;
                adjustControls(-mod);
                velocity = 0f;
            }

            // Coasting is applied after the corrections; when either correction ran, velocity was
            // just zeroed and this moves nothing.
            adjustControls(velocity);
            // Slower decay than while dragging: delta 16 divides the velocity by 1.08.
            velocity = velocity/((float)delta/200f +1f);
        }
    }

    public void reset() {
        // Undoes the whole accumulated offset, so scrollAmount returns to 0 and the content to its
        // starting position.
        adjustControls(-scrollAmount);
        super.show();

    }

    @Override
    public void addControl(Control control) {
        contentsPanel.addControl(control);
    }

    @Override
    public void removeControl(Control control) {
        contentsPanel.removeControl(control);
    }

    @Override
    public List<Control> getControls() {
        return contentsPanel.getControls();
    }

    /**
     * The end limit is measured from the content extent along the scrolling axis; the start limit
     * is taken from the most negative child position on that axis, and it starts at 0, so it
     * never goes above zero.
     */
    public void recalculateScrollHeight() {
        // Nothing in this class calls this method, so it must be run after the content or its
        // layout changes; update reads both limits every frame.
        maximumScrollAmount = verticalScrolling ? contentsPanel.computeSize().getHeight() : contentsPanel.computeSize().getWidth();
        minimumScrollAmount = 0;
        for(Control control : contentsPanel.getControls()) {
            float position = verticalScrolling ? control.getY() : control.getX();
            if( position < minimumScrollAmount) {
                minimumScrollAmount = position;
            }
        }
    }

    public void setMaximumScrollAmount(float maximumScrollAmount) {
        this.maximumScrollAmount = maximumScrollAmount;
    }

    public void setMinimumScrollAmount(float minimumScrollAmount) {
        this.minimumScrollAmount = minimumScrollAmount;
    }

    public float getMaximumScrollAmount() {
        return maximumScrollAmount;
    }

    public float getMinimumScrollAmount() {
        return minimumScrollAmount;
    }

    @Override
    public void clearControls() {
        contentsPanel.clearControls();
    }

    @Override
    public boolean onTouchEvent(OverTouchEvent event) {
        // Return value: whether this panel consumes the event.
        boolean val = true;
        // A DOWN starts a drag only inside the hit area of a visible panel; otherwise it falls
        // through to the final hit test.
        if(event.getType() == OverTouchEvent.Type.DOWN && !isHidden()) {
            boolean swallowEvent = false;

            // In this mode the hit area is the content panel, with its top edge offset by
            // getGetStartHeight.
            if(onlySwallowContentPanelEvents) {
                if ((event.getX() > contentsPanel.getAbsoluteX()) &&
                        (event.getX() < (contentsPanel.getAbsoluteX() + contentsPanel.computeSize().getWidth())) &&
                        (event.getY() > (contentsPanel.getAbsoluteY() + contentsPanel.getGetStartHeight())) &&
                        (event.getY() < (contentsPanel.getAbsoluteY() + contentsPanel.computeSize().getHeight())) && !isHidden()) {
                    swallowEvent = true;
                }
            }
            else {
                if ((event.getX() > getAbsoluteX()) &&
                        (event.getX() < (getAbsoluteX() + computeSize().getWidth())) &&
                        (event.getY() > getAbsoluteY()) &&
                        (event.getY() < (getAbsoluteY() + computeSize().getHeight()))) {
                    swallowEvent = true;
                }
            }

            if(swallowEvent) {
                this.dragging = true;
                // Resetting movement and the cancel flag starts a new gesture, so the drag
                // threshold is measured from this DOWN.
                movement = 0;
                this.sendCancelEvent = false;
                return super.onTouchEvent(event);
            }
        }
        else if(event.getType() == OverTouchEvent.Type.UP) {
            // UP ends dragging wherever it lands, so update switches to correcting and coasting,
            // and it is always passed on to children.
            this.dragging = false;
            return super.onTouchEvent(event);
        }
        else if(event.getType() == OverTouchEvent.Type.TAP) {
            // Taps reach children only inside this panel's bounds while visible; others fall
            // through to the final hit test.
            if ((event.getX() > getAbsoluteX()) &&
                (event.getX() < (getAbsoluteX() + computeSize().getWidth())) &&
                (event.getY() > getAbsoluteY()) &&
                (event.getY() < (getAbsoluteY() + computeSize().getHeight())) && !isHidden()) {
                return super.onTouchEvent(event);
            }
        }
        else if(event.getType() == OverTouchEvent.Type.MOVE) {
            // Manhattan distance: a move of dx 3, dy -4 adds 7.
            movement += Math.abs( event.getDistanceX() ) + Math.abs(event.getDistanceY());
            // With pixelDensity 2 a gesture must travel more than 4 before it scrolls; smaller
            // moves leave children free to treat it as a press.
            if(dragging && movement > 2 * pixelDensity) {

                // A single synthetic CANCEL at the current point tells children the press became a
                // scroll.
                if(!this.sendCancelEvent) {
                    this.sendCancelEvent = true;
                    OverTouchEvent cancelEvent = new OverTouchEvent();
                    cancelEvent.setX(event.getX());
                    cancelEvent.setY(event.getY());
                    cancelEvent.setType(OverTouchEvent.Type.CANCEL);
                    super.onTouchEvent(cancelEvent);
                }

                float mod;
                if(verticalScrolling) {
                    mod = -event.getDistanceY();
                }
                else {
                    mod = -event.getDistanceX();
                }
                // Velocity adds raw deltas while update divides it each frame, so at release it
                // reflects the recent drag speed.
                velocity += mod;
                adjustControls(mod);
                // Scrolling moves are consumed and not passed to children.
                return val;
            }
        }

        // Any event not returned above is consumed only when it lands inside the hit area of a
        // visible panel.
        if(onlySwallowContentPanelEvents) {
            val = ((event.getX() > contentsPanel.getAbsoluteX()) &&
                    (event.getX() < (contentsPanel.getAbsoluteX() + contentsPanel.computeSize().getWidth())) &&
                    (event.getY() > (contentsPanel.getAbsoluteY() + contentsPanel.getGetStartHeight())) &&
                    (event.getY() < (contentsPanel.getAbsoluteY() + contentsPanel.computeSize().getHeight())) && !isHidden());
        }
        else {
            val = ((event.getX() > getAbsoluteX()) &&
                    (event.getX() < (getAbsoluteX() + computeSize().getWidth())) &&
                    (event.getY() > getAbsoluteY()) &&
                    (event.getY() < (getAbsoluteY() + computeSize().getHeight())) && !isHidden());
        }

        return val;
    }

    @Override
    public void draw(OverCanvas canvas) {
        for(Control control : contentsPanel.getControls()) {
            // Null entries are skipped; a child exactly touching an edge stays shown because every
            // comparison below is strict.
            if(control != null) {
                // hide controls that lie fully outside the visible area, show the rest
                if(((control.getAbsoluteX()+control.computeSize().getWidth() < getAbsoluteX()) ||
                        (control.getAbsoluteX() > (getAbsoluteX()+computeSize().getWidth()))) ||
                        ((control.getAbsoluteY()+control.computeSize().getHeight() < getAbsoluteY()) ||
                                (control.getAbsoluteY() > (getAbsoluteY()+computeSize().getHeight()))) ) {
                    if(!control.isHidden()) {
                        control.hide();
                    }
                }
                else {
                    if(control.isHidden()) {
                        control.show();
                    }
                }
            }
        }

        super.draw(canvas);
    }

    public boolean isOnlySwallowContentPanelEvents() {
        return onlySwallowContentPanelEvents;
    }

    /**
     * When true, DOWN handling and the final hit test use the content panel's area instead of this
     * panel's.
     */
    public void setOnlySwallowContentPanelEvents(boolean onlySwallowContentPanelEvents) {
        this.onlySwallowContentPanelEvents = onlySwallowContentPanelEvents;
    }
}

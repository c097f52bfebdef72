/*
 * Base class for a tree of UI controls. Each Control holds children, an offset relative to its
 * parent and a z order, and it forwards update, draw, touch and keyboard calls down to its
 * children. Drawing shifts the canvas by the control's offset, then paints children in ascending
 * z. When double buffered, it paints them instead into an offscreen bitmap sized by computeSize,
 * which is rebuilt only when that size changes. Touches go to children from highest z down,
 * hit-tested in absolute coordinates, and stop at the first child that consumes them. Controls
 * start hidden, and show and hide cascade through the subtree.
 */
package com.rallera.share.ui;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.google.common.eventbus.EventBus;
import com.rallera.share.application.OverContext;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverDisplay;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Control implements Component {
    private OverGraphicsFactory graphicsFactory;
    private EventBus eventBus;
    private OverDisplay display;
    private OverContext context;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Controls start hidden, so onTouchEvent ignores input until show() is called; draw does not
     * check this flag.
     */
    private boolean hidden = true;
    /**
     * When set, the parent forwards touches to this control without hit-testing its bounds.
     */
    private boolean receiveAllEvents;
    private boolean doubleBuffered;

    /**
     * Offset relative to the parent: draw translates the canvas by it, and getAbsoluteX/Y add it
     * up the parent chain.
     */
    private float x;
    private float y;
    /**
     * Stacking order among siblings, where lower z paints first and higher z is offered touches
     * first.
     */
    private int z;
    private OverPaint paint;

    protected Control parent;
    protected List<Control> controls;
    protected float pixelDensity;
    /**
     * Offscreen bitmap used only when double buffered; it is replaced by recreateBuffer.
     */
    private OverBitmap buffer;



    /**
     * Copy of computeSize() taken when the buffer was last created; it stays null until then, and
     * draw compares against it to decide whether to rebuild.
     */
    private Size sizeCache;

    public void setZ(int z) {
        this.z = z;
    }

    @Override
    public void update(long delta) {
        // Children are advanced in list order, and null entries are skipped.
        for (Control c : controls) if (c != null) c.update(delta);
    }

    /**
     * The context must already supply a graphics factory and a display, because createPaint and
     * the density lookup run here.
     */
    public Control(OverContext context) {
        setGraphicsFactory(context.getGraphicsFactory());
        setEventBus(context.getEventBus());
        setDisplay(context.getDisplay());
        setContext(context);
        paint = getGraphicsFactory().createPaint();
        controls = new ArrayList<>();
        pixelDensity = getDisplay().getMillimeterToPixelRatio();
    }

    /**
     * Pixel size of this control, used for the buffer dimensions and for the parent's touch
     * hit-test; a null result makes the parent skip this control for touches.
     */
    public abstract Size computeSize();

    public void draw(OverCanvas canvas) {
        setCanvasHeight(canvas.getHeight());
        setCanvasWidth(canvas.getWidth());
        // Children draw in this shifted space, so their own x and y stay relative to this control.
        canvas.translate(x, y);
        if (!controls.isEmpty()) {
            if (isDoubleBuffered()) {
                // The buffer is rebuilt only on first use or when computeSize differs from the
                // cache; for example, growing from 100x50 to 120x50 recreates it, while an equal
                // size reuses the bitmap.
                if (sizeCache == null || !sizeCache.equals(computeSize())) {
                    recreateBuffer();
                }
                OverCanvas bufferCanvas = getGraphicsFactory().createCanvas(buffer);
                // The same bitmap is reused across frames, so old content must be wiped before
                // repainting.
                bufferCanvas.clear();
                // Buffered children are drawn in list order, not sorted by z, and each is wrapped
                // in save/restore so its translate does not leak to siblings.
                for (Control c : controls) {
                    bufferCanvas.save();
                    c.draw(bufferCanvas);
                    bufferCanvas.restore();
                }
                // Drawn at 0,0 of the already translated canvas, so the buffer lands at this
                // control's offset.
                canvas.drawBitmap(buffer, 0, 0, paint);
            } else {
                List<Control> orderedList = new ArrayList<Control>(controls);
                // Sorts a copy by ascending z so higher-z children paint on top; Collections.sort
                // is stable, so children with equal z keep insertion order.
                Collections.sort(orderedList, Ordering.natural().nullsFirst().onResultOf(new Function<Control, Integer>() {
                    public Integer apply(Control foo) {
                        return foo.getZ();
                    }
                }));
                for (Control c : orderedList) {
                    canvas.save();
                    c.draw(canvas);
                    canvas.restore();
                }

            }
        }
    }

    /**
     * Frees the old bitmap, then allocates one with computeSize's dimensions truncated to int
     * (99.7 wide becomes 99). It caches a copy, so later mutation of a returned Size cannot change
     * the comparison.
     */
    private void recreateBuffer() {
        if (buffer != null) {
            buffer.recycle();
        }
        buffer = getGraphicsFactory().createBitmap(
                (int) computeSize().getWidth(),
                (int) computeSize().getHeight());
        sizeCache = new Size(computeSize());
    }

    public void setReceiveAllEvents(boolean receiveAllEvents) {
        this.receiveAllEvents = receiveAllEvents;
    }

    public boolean receivesAllEvents() {
        return receiveAllEvents;
    }

    public boolean onTouchEvent(OverTouchEvent event) {
        // A hidden control consumes nothing, including touches aimed at its children.
        if (isHidden()) return false;
        if (!controls.isEmpty()) {
            List<Control> orderedList = new ArrayList<>(
                    controls);
            Collections.sort(orderedList, Ordering.natural().nullsFirst()
                    .onResultOf(new Function<Control, Integer>() {
                        public Integer apply(Control c) {
                            return c.getZ();
                        }
                    }));
            // Reversing the ascending stable sort puts the highest z first, and among equal z the
            // later-added child is tried first.
            Collections.reverse(orderedList);
            for (Control c : orderedList) {
                Size controlSize = c.computeSize();
                if (controlSize != null) {
                    // Left and top edges are exclusive, while right and bottom are inclusive: with
                    // absoluteX 10 and width 20, x=10 misses and x=30 hits. A negative event Y
                    // passes the top check, leaving only the bottom bound.
                    if (c.receivesAllEvents() || ((event.getX() > (c.getAbsoluteX()) &&
                            event.getX() <= (c.getAbsoluteX() + controlSize.getWidth()) &&
                            ((event.getY() > c.getAbsoluteY() || event.getY() < 0) &&
                                    event.getY() <= (c.getAbsoluteY() + controlSize.getHeight()))))) {
                        if (c.onTouchEvent(event)) return true;
                    }
                }
            }
        }
        return false;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setPosition(float x, float y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    /**
     * Sums relative offsets up the parent chain: a child at 5 inside a parent at 10 under a root
     * at 3 yields 18.
     */
    public float getAbsoluteX() {
        return (parent != null ? (getX() + parent.getAbsoluteX()) : getX());
    }

    public float getAbsoluteY() {
        return (parent != null ? (getY() + parent.getAbsoluteY()) : getY());
    }

    public OverGraphicsFactory getGraphicsFactory() {
        return graphicsFactory;
    }

    public void setGraphicsFactory(OverGraphicsFactory graphicsFactory) {
        this.graphicsFactory = graphicsFactory;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public OverDisplay getDisplay() {
        return display;
    }

    public void setDisplay(OverDisplay display) {
        this.display = display;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public OverContext getContext() {
        return context;
    }

    public void setContext(OverContext context) {
        this.context = context;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setParent(Control parent) {
        this.parent = parent;
    }

    public Control getParent() {
        return parent;
    }

    public void setDoubleBuffered(boolean value) {
        doubleBuffered = value;
    }

    public boolean isDoubleBuffered() {
        return doubleBuffered;
    }

    @Override
    public boolean onKeyboardEvent(OverKeyboardEvent event) {
        // Tries children from last added to first by reversing the list in place; it reverses back
        // on both return paths so the stored order is unchanged. Z and hidden state are not
        // consulted here.
        Collections.reverse(controls);
        for (Control c : controls) {
            if (c.onKeyboardEvent(event)) {
                Collections.reverse(controls); // Restore ordering.
                return true;
            }
        }
        Collections.reverse(controls);
        return false;
    }

    public void addControl(final Control control) {
        // Setting the parent makes the child's absolute coordinates include this control's offset;
        // the child's hidden flag is left as it was.
        control.setParent(this);
        controls.add(control);
    }

    public void removeControl(final Control control) {
        // Removes only the first matching entry and leaves the child's parent reference set.
        controls.remove(control);
    }

    public List<Control> getControls() {
        // Returns the live list, so edits by callers change what draws and receives events.
        return controls;
    }

    public void clearControls() {
        controls.clear();
    }

    public void show() {
        hidden = false;
        for (Control c : controls) c.show();
    }

    public void hide() {
        hidden = true;
        for (Control c : controls) c.hide();
    }

    /**
     * The base implementation only recurses into children and leaves this control's own buffer
     * untouched.
     */
    public void clearCache() {
        for (Control c : controls) c.clearCache();
    }

}

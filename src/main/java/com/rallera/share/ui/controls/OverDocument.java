/*
 * Keeps an ordered list of text and artwork elements over a working photo and animates a view
 * (translation, scale, rotation) that eases toward target values on each update. Event-bus
 * handlers add, remove, select and restyle elements and switch editing on or off. Touches either
 * drag, scale and rotate the current element directly, or, while editing, are mapped into document
 * coordinates and forwarded to it. update() computes targets and eases the view; draw() renders
 * the background, the photo, the other elements, a dimming overlay, the child menus and finally
 * the current element, optionally through an offscreen buffer that also feeds the long-press
 * magnifier.
 */
package com.rallera.share.ui.controls;

import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverContext;
import com.rallera.share.events.DictionaryEvent;
import com.rallera.share.events.DocumentEvent;
import com.rallera.share.events.GeneralEvent;
import com.rallera.share.events.KeyBoardEvent;
import com.rallera.share.events.OverTrackEvent;
import com.rallera.share.events.ScreenChangeEvent;
import com.rallera.share.events.TextEvent;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverRect;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.controls.elements.ArtworkElement;
import com.rallera.share.ui.controls.elements.DocumentElement;
import com.rallera.share.ui.controls.elements.TextElement;
import com.rallera.share.ui.controls.menu.OverArtworkEditor;
import com.rallera.share.ui.controls.menu.OverTextEditMenu;
import com.rallera.share.ui.events.OverComponentEvent;
import com.rallera.share.ui.events.OverTouchEvent;
import com.rallera.share.ui.screens.OverMainScreen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents the working document: a stack of text and artwork elements
 * drawn over the working photo.
 */
public class OverDocument extends Control {
    /**
     * Height taken off the canvas height in computeSize so framing fits above the color bar or
     * artwork editor; set through setAdjustHeight and zeroed when editing ends.
     */
    private float adjustHeight;
    /**
     * Seconds left before update starts framing the current element after setEditing; set to 0.15
     * there and counted down in update.
     */
    private float animationDelay;
    /**
     * independent colorBar control for editing
     */
    private ColorBar colorBar;
    /**
     * Eased 0..1 value driven by ScreenUtils.transition with the condition "not editing"; times
     * 128 it is the alpha of the dimming overlay in drawToScale.
     */
    private float blackOutTransition;
    /**
     * Offscreen bitmap the size of the canvas, recreated in draw whenever the canvas size changes;
     * snapshot frames render into it and the magnifier copies from it.
     */
    private OverBitmap buffer;
    /**
     * Selected element; it is skipped in the main element loop of drawToScale and drawn last,
     * above the dimming overlay.
     */
    private DocumentElement currentElement;
    /**
     * Eased view rotation in degrees; doScaling rotates the canvas by its negative.
     */
    private float currentRotation;
    /**
     * Eased view scale; scaleEvent divides touch offsets by it, so it must be non-zero before
     * touches arrive.
     */
    private float currentScale;
    /**
     * the current translation offset
     */
    private float currentX;
    /**
     * Eased vertical view translation in document units, paired with currentX.
     */
    private float currentY;
    /**
     * Drag distance since DOWN in density-independent units; an element moves only once it passes
     * 1.
     */
    private float distanceBuildUp;
    /**
     * Eased 0..1 alpha factor for the rule-of-thirds grid, zeroed immediately on UP.
     */
    private float gridTransition;
    /**
     * Seconds the finger has been down while editing; past 0.25 it sets longPressing.
     */
    private float longPressTime;
    /**
     * True while a long press is in progress; enables the magnifier in draw and opens the text
     * edit menu on UP.
     */
    private boolean longPressing;
    /**
     * Set on DOWN and cleared on UP; together with mouseMove it decides the grid transition.
     */
    private boolean mouseDown;
    /**
     * Set once a drag actually moves an element, cleared on UP.
     */
    private boolean mouseMove;
    /**
     * mouse position for a magnifier
     */
    private float mouseX;
    /**
     * Screen-space y of the last DOWN or MOVE while editing, recorded before scaleEvent rewrites
     * the event.
     */
    private float mouseY;
    /**
     * When true, update recomputes the view targets each frame; screen changes, keyboard events
     * and setWorkingPhoto set it, and only setEditing can clear it.
     */
    private boolean resizeReceived;
    /**
     * Countdown in seconds decremented in update; when it drops below zero the pending tapEvent is
     * used for selection.
     */
    private float singleTapWait;
    /**
     * Pending tap used by update for delayed selection; DOUBLE_TAP discards it.
     */
    private OverTouchEvent tapEvent;
    /**
     * Holds both text and artwork elements; index 0 is drawn first, so the end of the list is on
     * top.
     */
    private List<DocumentElement> textElements;
    /**
     * Photo the elements sit on; document coordinates have their origin at its top-left corner.
     */
    private OverBitmap workingPhoto;
    /**
     * View targets that the current* values ease toward in update.
     */
    private float targetX = 0f;
    private float targetY = 0f;
    private float targetScale = 0f;
    private float targetRotation = 0;
    /**
     * One-frame flag: the next draw renders into the buffer and copies it to the screen, then
     * clears it.
     */
    private boolean takeSnapshot = false;
    private boolean editing = false;
    /**
     * Background image drawn centered when no photo covers it.
     */
    private OverBitmap logo;

    public DocumentElement getCurrentElement() {
        return currentElement;
    }

    /**
     * Fill paint used to draw the working photo.
     */
    private OverPaint paint;
    /**
     * Stroke paint for the grid; its alpha follows gridTransition.
     */
    private OverPaint linePaint;
    /**
     * Half-transparent gray for the magnifier frame and touch dot.
     */
    private OverPaint magnifierPaint;

    private OverArtworkEditor artworkEditor;

    private OverTextEditMenu textEditMenu;

    /**
     * @param context the component's context and environment
     * @throws IOException
     */
    public OverDocument(OverContext context) throws IOException {
        // The three child controls are added and then hidden at the end, so they draw only after
        // something shows them.
        super(context);

        // From here on the @Subscribe methods receive events posted on the context bus.
        this.getContext().getEventBus().register(this);
        // Starts with an empty element list and no selection.
        this.reset();

        // A failure to load the asset surfaces as the constructor's IOException.
        this.logo = getGraphicsFactory().createBitmap(OverGraphicsFactory.Path.ASSET, "images/OverBackground.png");

        this.paint = this.getContext().getGraphicsFactory().createPaint();
        paint.setStyle(OverPaint.Style.FILL);
        paint.setAntiAlias(true);

        this.linePaint = this.getContext().getGraphicsFactory().createPaint();
        linePaint.setStyle(OverPaint.Style.STROKE);
        linePaint.setColor(OverColor.WHITE);
        // A 0.5 density-scaled line keeps the grid equally thin on all screen densities.
        linePaint.setStrokeWidth(this.pixelDensity * 0.5f);

        this.magnifierPaint = this.getContext().getGraphicsFactory().createPaint();
        magnifierPaint.setStyle(OverPaint.Style.FILL);
        magnifierPaint.setColor(OverColor.rgba(128, 128, 128, 128));

        this.artworkEditor = new OverArtworkEditor(context);
        this.addControl(this.artworkEditor);
        this.colorBar = new ColorBar(this.getContext());
        this.addControl(this.colorBar);

        this.textEditMenu = new OverTextEditMenu(this.getContext());
        this.addControl(this.textEditMenu);

        this.show();
        this.artworkEditor.hide();
        this.textEditMenu.hide();
        this.colorBar.hide();
    }

    /**
     * Drops every element and the selection; the old list object is replaced, not cleared.
     */
    private void reset() {
        this.textElements = new ArrayList<DocumentElement>();
        this.currentElement = null;
    }


    /**
     * The snapshot buffer the document is rendered to
     * @return graphics texture
     */
    public OverBitmap getBuffer() {
        return buffer;
    }

    @Override
    public Size computeSize() {
        // Content area above the color bar or editor; for example a 1920-high canvas with
        // adjustHeight 300 gives 1620, which update and calculateScreenScale use for framing.
        return new Size(this.getCanvasWidth(), this.getCanvasHeight() - adjustHeight);
    }

    public boolean isEditing() {
        return editing;
    }

    @Override
    public void update(long timeDelta) {
        super.update(timeDelta);
        // Pins the color bar to the bottom of the canvas each frame, even while hidden.
        this.colorBar.setPosition(0, this.getCanvasHeight() - this.colorBar.computeSize().getHeight(), 1);

        // Fraction of the remaining distance covered this frame: 50 ms gives 0.25; 200 ms or more
        // gives 1, which snaps straight to the target.
        float timeScale = ((float) timeDelta / 200f);
        if (timeScale > 1) {
            timeScale = 1;
        }

        // Both transitions advance at a rate of one full transition every 300 ms.
        this.blackOutTransition = ScreenUtils.transition(!editing, (float) timeDelta / 300f, blackOutTransition);
        this.gridTransition = ScreenUtils.transition(!mouseMove || !mouseDown, (float) timeDelta / 300f, gridTransition);

        // measure press time for magnifier
        if (mouseDown && editing) {
            // Only counted while editing, so a long press never starts outside editing mode.
            longPressTime += timeDelta / 1000f;
            if (longPressTime > 0.25f) {
                longPressing = true;
                // if long press then show magnifier
            }
        }

        // Targets are recomputed only after a resize notice or while an artwork element is
        // current; otherwise the view keeps easing toward the old targets.
        if (this.resizeReceived || currentElement instanceof ArtworkElement) {
            if (editing) {
                // The color bar and zoom wait for animationDelay to run out after editing begins.
                if (this.animationDelay < 0) {
                    if (this.colorBar.isHidden()) {
                        if (this.currentElement instanceof TextElement) {
                            // For text, the adjust height becomes only the color bar height, since
                            // setAdjustHeight adds that bar to its argument.
                            this.setAdjustHeight(0);
                        }
                        this.colorBar.show();
                    }

                    // calculate zoom
                    Size size = this.currentElement.computeSize();

                    // A quarter canvas is added as a margin: canvas 1080 and element 540 give
                    // 1080/810 = 1.33, while a 100-wide element gives 2.92 and is capped at 1.5.
                    float textSizeScaleWidth = this.getCanvasWidth() / (size.getWidth() + this.getCanvasWidth() / 4f);
                    if (textSizeScaleWidth > 1.5f) {
                        textSizeScaleWidth = 1.5f;
                    }
                    float textSizeScaleHeight = this.computeSize().getHeight() / (size.getHeight() + this.computeSize().getHeight() / 4f);
                    if (textSizeScaleHeight > 1.5f) {
                        textSizeScaleHeight = 1.5f;
                    }
                    // Negating the element centre makes doScaling place that centre at the middle
                    // of the content area.
                    targetX = -this.currentElement.getX() - size.getWidth() / 2f;
                    targetY = -this.currentElement.getY() - size.getHeight() / 2f;
                    targetScale = Math.min(textSizeScaleWidth, textSizeScaleHeight);
                    // Matching the element's rotation lets doScaling's opposite rotation show it
                    // upright.
                    targetRotation = this.currentElement.getRotation();
                } else {
                    this.animationDelay -= (float) timeDelta / 1000f;
                }
            } else {
                // Outside editing the view centres the photo at the largest scale not above 1 that
                // fits it on screen.
                if (workingPhoto != null) {
                    targetX = -workingPhoto.getWidth() / 2;
                    targetY = -workingPhoto.getHeight() / 2;
                    targetScale = calculateScreenScale();
                    targetRotation = 0;
                } else {
                    targetScale = 1;
                    targetX = 0;
                    targetY = 0;
                    targetRotation = 0;
                }
            }
            // Leaving editing removes the extra height and hides the editor and color bar.
            if (!editing) {
                adjustHeight = 0;
                this.artworkEditor.hide();
                this.colorBar.hide();
            }
        }

        // Exponential easing: from 0 toward 100 with timeScale 0.25 gives 25, then 43.75, then
        // 57.8.
        this.currentX += (targetX - this.currentX) * timeScale;
        this.currentY += (targetY - this.currentY) * timeScale;
        this.currentScale += (targetScale - this.currentScale) * timeScale;
        this.currentRotation += (targetRotation - this.currentRotation) * timeScale;

        // deal with a selection
        if (this.tapEvent != null) {
            this.singleTapWait -= ((float) timeDelta / 1000f);
            // Selection runs only after the wait so that a double tap can discard the pending tap
            // first.
            if (this.singleTapWait < 0) {
                this.selectLayer(this.tapEvent);
                this.tapEvent = null;
            }
        }

        // animate the layers
        if (currentElement != null) {
            // Only the current element may stay in editing mode; elements are updated only while
            // some element is current.
            for (DocumentElement element : this.textElements) {
                if (element != currentElement) {
                    element.setEditing(false);
                }
                element.update(timeDelta);
            }
            currentElement.setEditing(editing);
        }
    }

    public List<DocumentElement> getTextElements() {
        return textElements;
    }

    /**
     * Maps the event into document coordinates (rewriting it) and scans from index 0, so the
     * bottom-most hit element other than the current one is chosen.
     */
    private void selectLayer(OverTouchEvent event) {
        this.scaleEvent(event);

        // try to figure out what layer is under the cursor
        for (DocumentElement element : this.textElements) {
            if (currentElement != element && this.hitTestElement(element, event)) {
                // if we had selected an empty text element then we cancel it
                if (currentElement != null && currentElement.isEmpty()) {
                    // An empty element loses the selection and is dropped from the list rather
                    // than left behind invisible.
                    this.textElements.remove(currentElement);
                }

                currentElement = element;
                this.colorBar.setCurrentElement(element);

                // Moving the element to the end of the list draws it on top and makes later scans
                // reach it last.
                this.textElements.remove(this.currentElement);
                this.textElements.add(this.currentElement);

                // Leaving the loop here matters because the list was just changed; continuing the
                // for-each would throw ConcurrentModificationException.
                break;
            }
        }

        // select the found element
        if (currentElement != null) {
            // Runs even when nothing new was hit, so the existing selection is selected again.
            this.currentElement.select();
        }
    }

    @Subscribe
    public void onScreenChangeEvent(ScreenChangeEvent event) {
        // Any screen change makes update reframe the view on the next frame.
        resizeReceived = true;
    }

    @Subscribe
    public void onGeneralEvent(GeneralEvent event) {
        if (event.getEventType() == GeneralEvent.EventType.NO_KEYBOARD_CHANGE) {
            resizeReceived = true;
        }
    }

    /**
     * The one-argument form also clears resizeReceived.
     */
    public void setEditing(boolean editing) {
        this.setEditing(editing, false);
    }

    /**
     * Each switch restarts the 0.15 s framing delay and the long-press timer.
     */
    public void setEditing(boolean editing, boolean resizeReceived) {
        this.resizeReceived = resizeReceived;
        this.animationDelay = 0.15f;
        this.editing = editing;
        this.longPressTime = 0;

        if (editing) {
            this.textEditMenu.hide();
            this.colorBar.setCurrentElement(currentElement);
            // Artwork editing shows the editor and reserves its height plus the color bar's in the
            // content area.
            if (this.currentElement instanceof ArtworkElement) {
                this.artworkEditor.show();
                this.setAdjustHeight(this.artworkEditor.computeSize().getHeight());
            }
        } else if (currentElement != null && currentElement instanceof TextElement) {
            ((TextElement) currentElement).stopSelect();
        }
    }

    @Subscribe
    public void onDocumentEvent(DocumentEvent event) {
        switch (event.getEventType()) {
            case EDIT_SELECT:
                if (currentElement instanceof TextElement) {
                    // When startSelect reports false, the text edit menu is closed.
                    if (!((TextElement) this.currentElement).startSelect()) this.textEditMenu.hide();
                }
                break;
            case EDIT_SELECT_ALL:
                if (currentElement instanceof TextElement) {
                    if (!((TextElement) this.currentElement).startSelect()) this.textEditMenu.hide();
                }
                break;
            case STOP_SELECT:
                this.textEditMenu.hide();
                break;
            case COLOR:
                // Applies to whichever element is current; the event's own element is not used.
                this.currentElement.setColor(event.getColor());
                break;
            case COLORBARCONTROL_DONE:

                // A text element left empty gets its default text back before editing ends.
                if (this.currentElement instanceof TextElement) ((TextElement) this.currentElement).defaultTextIfEmpty();

                setEditing(false);
                this.getContext().getEventBus().post(new KeyBoardEvent(true, true));
                break;
            case COLORBARCONTROL_CANCEL:
                // Removing an artwork element passes resizeReceived true so update reframes the
                // view on the photo; text elements get no reframing.
                boolean wasArtworkElement = (event.getElement() instanceof ArtworkElement);

                textElements.remove(event.getElement());
                currentElement = null;
                setEditing(false, wasArtworkElement);
                this.getContext().getEventBus().post(new KeyBoardEvent(true, true));
                break;
            case ADD:
                // New elements are white, centered on the photo and appended to the end of the
                // list so they draw on top; artwork also goes straight into editing.
                DocumentElement newElement = event.getElement();
                if (newElement instanceof ArtworkElement) {
                    this.artworkEditor.setArtwork(event.getArtwork());
                    ((ArtworkElement) newElement).setArtwork(event.getArtwork());
                    newElement.setText("");
                    // Artwork starts at twice the default element size, scaled by pixel density.
                    newElement.setSize(DocumentElement.DEFAULT_SIZE * this.pixelDensity * 2);
                } else if (newElement instanceof TextElement) {
                    ((TextElement) newElement).setTextToDefault();
                }
                newElement.setColor(OverColor.WHITE);
                if (event.getFont() != null) {
                    newElement.setFont(event.getFont());
                }
                // Centering on the element's own origin and then moving by half the photo size
                // places it at the photo centre.
                newElement.setPositionToCenter();
                currentElement = newElement;
                textElements.add(currentElement);
                if (workingPhoto != null) {
                    currentElement.move(workingPhoto.getWidth() / 2, workingPhoto.getHeight() / 2);
                }
                if (newElement instanceof ArtworkElement) {
                    this.setEditing(true);
                }
                newElement.select();
                break;
            case INSERT:
                // Adds the element without changing the selection.
                textElements.add(event.getElement());
                break;
            case DELETE:
                // The selection is cleared even if a different element was removed.
                textElements.remove(event.getElement());
                currentElement = null;
                break;
            case FONT:
                // Artwork elements ignore font changes and no tracking event is posted for them.
                if (!(this.currentElement instanceof ArtworkElement)) {
                    this.currentElement.setFont(event.getFont());
                    this.getContext().getEventBus().post(new OverTrackEvent("Changed font"));
                }
                break;
            case CHARACTER:
                // When the first character arrives on an empty artwork element its size changes,
                // so it is re-centered on the photo.
                boolean wasEmpty = this.currentElement.isEmpty();
                this.currentElement.setText(event.getCharacter());
                if (this.currentElement instanceof ArtworkElement && wasEmpty) {
                    this.currentElement.setPositionToCenter();
                    if (workingPhoto != null) {
                        this.currentElement.move(workingPhoto.getWidth() / 2, workingPhoto.getHeight() / 2);
                    }
                }
                break;
            case RESET:
                this.reset();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(OverTouchEvent event) {
        // Every touch is logged at debug level.
        this.getContext().getLog().debug("EVENT", "TOUCHING DOCUMENT " + event.getType());

        // Child controls get the event first; the document acts only when none of them consumed
        // it.
        if (!super.onTouchEvent(event)) {
            if (this.editing) {
                // While artwork is being edited the document swallows touches and leaves handling
                // to its child controls.
                if (currentElement instanceof ArtworkElement) {
                    return true;
                }

                switch (event.getType()) {
                    case TAP:
                        // Touches are converted to document coordinates before the current element
                        // sees them.
                        this.scaleEvent(event);

                        this.currentElement.onTouchEvent(event);
                        break;
                    case MOVE:
                        // track location for magnifier
                        this.mouseX = event.getX();
                        this.mouseY = event.getY();

                        this.scaleEvent(event);
                        this.currentElement.onTouchEvent(event);
                        break;
                    case DOWN:
                        // track location for magnifier
                        this.mouseX = event.getX();
                        this.mouseY = event.getY();
                        this.mouseDown = true;
                        this.longPressTime = 0;
                        this.longPressing = false;

                        // figure out where to place the cursor
                        this.scaleEvent(event);

                        if (currentElement instanceof TextElement) {
                            currentElement.onTouchEvent(event);
                            ((TextElement) currentElement).setCursorsChanged(false);
                        }
                        // Requests a snapshot so the magnifier reads a buffer that matches this
                        // frame.
                        this.takeSnapshot = true;
                        break;
                    case UP:
                        this.gridTransition = 0;
                        this.mouseDown = false;
                        // Releasing a long press on text opens the edit menu in non-selection mode
                        // if it is not already open.
                        if (this.longPressing) {
                            this.longPressing = false;
                            if (this.textEditMenu.isHidden() && !(this.currentElement instanceof ArtworkElement)) {
                                this.textEditMenu.setSelectionMode(false);
                                this.textEditMenu.show();
                            }
                        }
                        this.scaleEvent(event);
                        this.currentElement.onTouchEvent(event);
                        break;
                }
                // In editing mode every touch the children leave is consumed.
                return true;
            } else {
                ((OverMainScreen) this.getContext().getCurrentScreen()).setFlipArrow(false);
                switch (event.getType()) {
                    case MOVE:
                        // Density-independent distance: density 3 with deltas 2 and 1 pixels gives
                        // 1.0, which is not yet enough to move.
                        distanceBuildUp += (Math.abs(event.getDistanceX()) + Math.abs(event.getDistanceY())) / this.pixelDensity;
                        if (currentElement != null && distanceBuildUp > 1) {
                            this.mouseMove = true;
                            this.mouseDown = true;
                            if (this.getCanvasHeight() > 0 && this.getCanvasWidth() > 0) {
                                // Dividing by the view scale turns screen distance into document
                                // distance: at scale 0.5 a 10-pixel drag moves the element 20
                                // units.
                                currentElement.move(-event.getDistanceX() / currentScale,
                                        -event.getDistanceY() / currentScale);
                                return true;
                            }
                        }
                        break;
                    case DOWN:
                        mouseDown = true;
                        distanceBuildUp = 0;
                        break;
                    case UP:
                        mouseDown = false;
                        mouseMove = false;
                        break;
                    case SINGLE_TAP_CONFIRMED:
                        // A confirmed single tap selects at once, bypassing the tapEvent delay.
                        this.selectLayer(event);
                        break;
                    case DOUBLE_TAP:
                        // Drops any pending delayed tap so the double tap does not also change the
                        // selection.
                        this.tapEvent = null;
                        if (this.currentElement != null) {
                            if (currentElement instanceof ArtworkElement) {
                                this.artworkEditor.setArtwork(((ArtworkElement) currentElement).getArtwork());
                                // Artwork opens the artwork editor through an EDIT_ARTWORK
                                // component event.
                                this.getContext().getEventBus().post(new OverComponentEvent(OverComponentEvent.EventType.EDIT_ARTWORK));
                            } else {
                                ((TextElement) currentElement).clearTextIfDefault();

                                // The color bar is told whether this is the last element; the
                                // empty flag is only refreshed when others exist.
                                if (textElements.size() > 1) {
                                    this.colorBar.setEditingLastElement(false);
                                    this.colorBar.setTextEmpty(this.currentElement.isEmpty());
                                } else {
                                    this.colorBar.setEditingLastElement(true);
                                }

                                // Opens the keyboard preloaded with the element's current text.
                                this.getContext().getEventBus().post(new KeyBoardEvent(currentElement.getText()));
                            }
                            setEditing(true);
                        }
                        break;

                    case SCALE:
                        if (currentElement != null) {
                            currentElement.scale(event.getScaleFactor());
                        }
                        // Pinch and rotate gestures are consumed even when no element is selected.
                        return true;
                    case ROTATE:
                        if (currentElement != null) {
                            currentElement.rotate(event.getRotation());
                        }
                        return true;
                }
            }
        }
        return false;
    }

    @Subscribe
    public void onSpelling(DictionaryEvent event) {
        // Spelling results go only to a selected text element.
        if (this.currentElement != null && currentElement instanceof TextElement) {
            ((TextElement) this.currentElement).onSpelling(event);
        }
    }

    /**
     * Inverts doScaling apart from rotation: with content 1080x1620, scale 0.5 and view (-500,
     * -400), a touch at (740, 810) maps to (900, 400); the event itself is rewritten.
     */
    private void scaleEvent(OverTouchEvent event) {
        float x = event.getX();
        float y = event.getY();

        x = x - (this.computeSize().getWidth() / 2f);
        y = y - (this.computeSize().getHeight() / 2f);
        x = x / currentScale;
        y = y / currentScale;
        x = x - (currentX);
        y = y - (currentY);

        event.setX(x);
        event.setY(y);
    }

    /**
     * Both outcomes restore the original screen coordinates, so callers can reuse the event
     * afterwards.
     */
    public boolean hitTestAllElements(OverTouchEvent event) {
        float bX = event.getX();
        float bY = event.getY();

        // scale the event appropriately
        this.scaleEvent(event);
        // Stops at the first element that reports a hit.
        for (DocumentElement element : this.getTextElements()) {
            if (this.hitTestElement(element, event)) {
                event.setX(bX);
                event.setY(bY);
                return true;
            }
        }

        event.setX(bX);
        event.setY(bY);
        return false;
    }

    /**
     * Rotates the point by minus the element's rotation about the element centre so the element's
     * unrotated hitTest applies, then restores the event.
     */
    public boolean hitTestElement(DocumentElement element, OverTouchEvent event) {
        if (element == null) return false;

        Size size = element.computeSize();
        float bX = event.getX();
        float bY = event.getY();

        // rotate the event appropriately
        float x = (float) (event.getX() - element.getX() - size.getWidth() / (float) 2);
        float y = (float) (event.getY() - element.getY() - (float) size.getHeight() / (float) 2);
        // Example: a 100x50 element at (0,0) rotated 90 degrees maps the point (50,75) to (100,25)
        // before hitTest.
        float cs = (float) Math.cos(Math.toRadians(-element.getRotation()));
        float sn = (float) Math.sin(Math.toRadians(-element.getRotation()));

        float rotateX = (float) (x * cs - y * sn);
        float rotateY = (float) (x * sn + y * cs);

        rotateX = (float) (rotateX + element.getX() + (float) size.getWidth() / (float) 2);
        rotateY = (float) (rotateY + element.getY() + (float) size.getHeight() / (float) 2);

        event.setX(rotateX);
        event.setY(rotateY);

        boolean result = element.hitTest(event);
        event.setX(bX);
        event.setY(bY);

        return result;
    }

    @Subscribe
    public void onTextEvent(TextEvent event) {
        // Text input reaches the element only while editing, and the color bar then tracks whether
        // the text is empty.
        if (this.currentElement != null && (currentElement instanceof TextElement) && this.isEditing()) {
            ((TextElement) this.currentElement).onTextEvent(event);

            this.colorBar.setTextEmpty(((TextElement) this.currentElement).getText().isEmpty());
        }
    }

    public void setWorkingPhoto(OverBitmap bitmap) {
        this.getContext().getLog().debug("OverDocument", "Setting working photo");
        // Forces update to refit the view to the new photo.
        this.resizeReceived = true;
        workingPhoto = bitmap;

        if (workingPhoto != null) {
            // Each element is recentered on the new photo, discarding its previous placement.
            for (DocumentElement element : this.textElements) {
                element.setPosition(workingPhoto.getWidth() / 2 - element.computeSize().getWidth() / 2f,
                        workingPhoto.getHeight() / 2 - (float) element.computeSize().getHeight() / 2f);
            }

            // Snaps the view to the photo centre at scale 1; update then eases toward the fitted
            // scale.
            currentX = -(workingPhoto.getWidth() / 2);
            currentY = -(workingPhoto.getHeight() / 2);
            currentScale = 1;
        }
    }

    // figures out scale to maximize working photo on screen
    public float calculateScreenScale() {
        float amountToScale = 1;
        if (workingPhoto != null) {
            if (workingPhoto.getWidth() > this.getCanvasWidth()) {
                float scale = (float) this.getCanvasWidth() / (float) workingPhoto.getWidth();
                amountToScale = Math.min(amountToScale, scale);
            }
            if (workingPhoto.getHeight() > this.getCanvasHeight()) {
                float scale = (float) this.computeSize().getHeight() / (float) workingPhoto.getHeight();
                amountToScale = Math.min(amountToScale, scale);
            }
        }
        return amountToScale;
    }

    /**
     * Draws highRes when given, otherwise the working photo at the origin, then the thirds grid
     * while gridTransition is above zero.
     */
    public void drawWorkingPhoto(OverBitmap highRes, OverCanvas canvas) {
        paint.setColor(OverColor.WHITE);
        if (highRes != null) {
            canvas.drawBitmap(highRes, workingPhoto.getWidth(), workingPhoto.getHeight());
        } else {
            canvas.drawBitmap(workingPhoto, 0, 0, paint);
        }

        if (this.gridTransition > 0) {
            // Grid alpha reaches at most 128 of 255.
            linePaint.setAlpha((int) (this.gridTransition * 128));

            float w = workingPhoto.getWidth() / (float) 3;
            // Lines fall at one and two thirds: a 900-wide photo gets lines at 300 and 600, and
            // the loop stops before the right edge.
            for (float x = w; x < workingPhoto.getWidth(); x += w) {
                canvas.drawLine(x, 0, x, workingPhoto.getHeight(), linePaint);
            }
            float h = workingPhoto.getHeight() / (float) 3;
            for (float y = h; y < workingPhoto.getHeight(); y += h) {
                canvas.drawLine(0, y, workingPhoto.getWidth(), y, linePaint);
            }
        }
    }

    public void setAdjustHeight(float height) {
        // Always includes the color bar height, so an argument of 0 reserves room for the bar
        // alone.
        this.adjustHeight = this.colorBar.computeSize().getHeight() + height;
    }

    private void drawBackground(OverCanvas canvas) {
        canvas.drawColor(OverColor.rgb(33, 34, 33));

        canvas.save();
        // The height/width ratio keeps the logo's aspect when it is sized to 0.4 of the screen
        // scale.
        float ratio = (float) this.logo.getHeight() / (float) this.logo.getWidth();
        float width = ScreenUtils.toScreenScale(canvas, 0.4f);
        float height = ScreenUtils.toScreenScale(canvas, 0.4f) * ratio;

        // Centres the logo, using the screen ratio along the longer side in each orientation.
        if (ScreenUtils.isPortrait(canvas)) {
            canvas.translate(ScreenUtils.toScreenScale(canvas, 0.5f) - (float) width / 2f, ScreenUtils.toScreenScale(canvas, (float) ScreenUtils.getRatio(canvas) / 2f) - height / 2f);
        } else {
            canvas.translate(ScreenUtils.toScreenScale(canvas, (float) ScreenUtils.getRatio(canvas) / 2f) - (float) width / 2f, ScreenUtils.toScreenScale(canvas, 0.5f) - height / 2f);
        }
        canvas.drawBitmap(logo, (int) width, (int) height);

        canvas.restore();
    }

    @Override
    public synchronized void draw(OverCanvas canvas) {
        // Canvas size is stored every frame so update and the coordinate mapping use the latest
        // dimensions.
        this.setCanvasWidth(canvas.getWidth());
        this.setCanvasHeight(canvas.getHeight());

        // The buffer is reallocated only when the canvas size changes; the old bitmap is recycled
        // first.
        if (buffer == null || buffer.getWidth() != canvas.getWidth() || buffer.getHeight() != canvas.getHeight()) {
            if (buffer != null) {
                buffer.recycle();
            }
            buffer = getGraphicsFactory().createBitmap(canvas.getWidth(), canvas.getHeight());
            buffer.setHasAlpha(false);
        }

        canvas.save();

        // A cursor change on the current text element forces a snapshot so the magnifier shows the
        // new cursor.
        if (this.currentElement != null && (currentElement instanceof TextElement) && ((TextElement) currentElement).isCursorsChanged()) {
            this.takeSnapshot = true;
            ((TextElement) currentElement).setCursorsChanged(false);
        }

        OverCanvas renderToCanvas;
        // Snapshot frames render into the buffer and then copy it to the screen; other frames
        // render directly.
        if (this.takeSnapshot) {
            renderToCanvas = getGraphicsFactory().createCanvas(buffer);
        } else {
            renderToCanvas = canvas;
        }

        // draw the background
        this.drawBackground(renderToCanvas);

        // now display the working photo
        this.drawToScale(null, renderToCanvas, this.currentScale, true);
        canvas.restore();

        if (this.takeSnapshot) {
            canvas.drawBitmap(buffer, 0, 0, null);
        }
        this.takeSnapshot = false;

        // The magnifier copies a 16-density square around the touch from the buffer into a square
        // 9 density units higher, over a gray frame one density unit wide.
        if (this.isEditing() && this.longPressing && !(this.currentElement instanceof ArtworkElement)) {
            int size = (int) (pixelDensity * 8);
            int shift = (int) (pixelDensity * 9);
            float edge = pixelDensity * 1;

            OverRect src = new OverRect((int) this.mouseX - size, (int) mouseY - size,
                    (int) mouseX + size, (int) mouseY + size);

            // Clamps the source rectangle to the buffer bounds near the edges.
            if (src.left < 0) src.left = 0;
            if (src.top < 0) src.top = 0;
            if (src.right > buffer.getWidth()) src.right = buffer.getWidth();
            if (src.bottom > buffer.getHeight()) src.bottom = buffer.getHeight();

            OverRect dst = new OverRect((int) mouseX - size, (int) mouseY - size - shift
                    , (int) mouseX + size, (int) mouseY + size - shift);

            canvas.drawRect(dst.left - edge, dst.top - edge, dst.right + edge, dst.bottom + edge, magnifierPaint);
            canvas.drawBitmap(this.getBuffer(), src, dst, null);

            // The gray dot marks where the touch point sits inside the copied square.
            canvas.drawCircle(this.mouseX, this.mouseY - shift, (float) size / 8f, magnifierPaint);

        }
    }

    /**
     * Order matters: scale, move the origin to the middle of the content area, rotate, then
     * translate by the view offset, so that offset applies in the rotated frame.
     */
    private void doScaling(OverCanvas canvas, float amountToScale, boolean center) {
        canvas.scale(amountToScale, amountToScale);

        if (center) {
            // now offset and center if necessary
            canvas.translate(canvas.getWidth() / amountToScale / 2f,
                    this.computeSize().getHeight() / amountToScale / 2f);
            canvas.rotate(-this.currentRotation);
            canvas.translate(currentX, currentY);
        }
    }

    /**
     * Posts tracking events describing the fonts and artwork used in the exported image.
     */
    public void logEvents() {
        // Builds and posts three tracking events; each first map has a single key, so with several
        // elements only the last one's value remains.
        Map<String, String> parameters = new HashMap<String, String>();
        OverTrackEvent event = new OverTrackEvent("Exported an image with font");

        for (DocumentElement element : this.textElements) {
            if (element instanceof TextElement) {
                parameters.put("font", element.getFont().getName());
                // The current element is left out of the per-element logging.
                if (element != this.currentElement) element.logEvent();
            }
        }
        event.setParameters(parameters);
        this.getEventBus().post(event);

        event = new OverTrackEvent("Exported an image with artwork");
        parameters = new HashMap<String, String>();
        for (DocumentElement element : this.textElements) {
            if (element instanceof ArtworkElement) {
                parameters.put("artwork", element.getFont().getName());
                if (element != this.currentElement) element.logEvent();
            }
        }
        event.setParameters(parameters);
        this.getEventBus().post(event);


        event = new OverTrackEvent("Exported an image with artwork character");
        parameters = new HashMap<String, String>();
        for (DocumentElement element : this.textElements) {
            if (element instanceof ArtworkElement) {
                // Keys are the element font names, so artwork elements with the same font
                // overwrite one another.
                parameters.put(element.getFont().getName(), element.getText());
            }
        }
        event.setParameters(parameters);
        this.getEventBus().post(event);
    }

    /**
     * draws the working photo and its elements to the canvas at the given scale
     *
     * @param highRes high resolution photo to draw, or null to draw the working photo with the editing controls
     */
    public synchronized void drawToScale(OverBitmap highRes, OverCanvas canvas, float amountToScale, boolean center) {
        // The photo is drawn in its own save/restore so its transform does not leak into the
        // element pass.
        canvas.save();

        this.doScaling(canvas, amountToScale, center);

        // now display the working photo
        if (workingPhoto != null && highRes != null) {
            this.drawWorkingPhoto(highRes, canvas);
        } else if (workingPhoto != null) {
            this.drawWorkingPhoto(highRes, canvas);
        }
        canvas.restore();


        canvas.save();
        this.doScaling(canvas, amountToScale, center);

        // Every element except the current one is drawn in list order, each inside its own
        // save/restore.
        for (DocumentElement element : this.textElements) {
            canvas.save();
            if (element != this.currentElement) {
                element.draw(canvas);
            }
            canvas.restore();
        }
        // The dimming overlay covers everything drawn so far but not the current element drawn
        // afterwards.
        canvas.drawColor(OverColor.rgba(0, 0, 0, (int) (this.blackOutTransition * 128f)));
        canvas.restore();

        // Child menus are drawn only for on-screen rendering, never for a high-resolution export.
        if (highRes == null) {
            canvas.save();
            this.artworkEditor.draw(canvas);
            canvas.restore();

            canvas.save();
            this.colorBar.setPosition(0, this.computeSize().getHeight());
            this.colorBar.draw(canvas);
            canvas.restore();

            canvas.save();
            this.textEditMenu.setPosition(0, this.computeSize().getHeight());
            this.textEditMenu.draw(canvas);
            canvas.restore();
        }


        // The view transform is applied again without a save, so the current element is drawn
        // above the menus and the overlay.
        this.doScaling(canvas, amountToScale, center);
        // draw the current element last, above the blackout
        if (this.currentElement != null) {
            this.currentElement.draw(canvas);
        }
    }

    public OverBitmap getWorkingPhoto() {
        return workingPhoto;
    }
}

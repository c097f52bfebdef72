package com.rallera.share.ui.controls.menu;

import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverContext;
import com.rallera.share.events.DocumentEvent;
import com.rallera.share.events.ScreenChangeEvent;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverTypeface;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.Button;
import com.rallera.share.ui.controls.ScrollablePanel;
import com.rallera.share.ui.controls.elements.ArtworkElement;
import com.rallera.share.ui.controls.elements.DocumentElement;
import com.rallera.share.ui.events.OverComponentEvent;
import com.rallera.share.ui.events.OverTouchEvent;

import java.util.List;
import java.util.ResourceBundle;

/**
 * Menu listing the document layers, with buttons to add, duplicate and delete them.
 */
public class OverLayerMenu extends ScrollablePanel {

	// PROTECTED AND PRIVATE VARIABLES
	private List<DocumentElement> elements;
	/**
	 * Last layer button tapped with its element; delete and duplicate act on its element and
	 * button, and it stays null until a layer button with an element has been tapped.
	 */
	private ButtonEvent selectedButton;
	/**
	 * Slide-in progress driven by ScreenUtils.transition; draw shifts the menu left by (1 -
	 * transition) times its width, so 0 is fully off screen and 1 fully shown.
	 */
	private float transition;
	/**
	 * Set once a move, scale or rotate falls through to the document, so the rest of that gesture
	 * goes to the document until UP or a TAP ends it.
	 */
	boolean interactingWithComponent = false;

	/** Private variable describing the general width of the menu. */
	private float width;
	/** Private general button height. */
	private float buttonHeight;
	/** Private variable describing the gap left between two consecutive buttons. */
	private float gapHeight;
	/** Private variable defining paint to set background fill for all text. */
	private OverPaint buttonFillPaint;
	/** Private variable defining paint to use when drawing text. */
	private OverPaint buttonPaint;
	/** Private variable defining paint to use when drawing small button text. */
	private OverPaint smallButtonPaint;
	/** Private variable handling add text button. */
	private Button addText;
	/** Private variable handling add artwork button. */
	private Button addArtwork;
	/** Private variable handling duplicate button for Layers control. */
	private Button duplicateButton;
	/** Private variable handling delete button for Layers controls. */
	private Button deleteText;

	// CONSTRUCTOR
	/**
	 * Creates the layer menu.
	 * 
	 * @param context
	 *            The application context.
	 */
	public OverLayerMenu(OverContext context) {
		super(context);
		// Registering on the event bus is what delivers the ButtonEvent and ScreenChangeEvent
		// handlers below.
		getContext().getEventBus().register(this);
		setReceiveAllEvents(true);
		setOnlySwallowContentPanelEvents(true);

		pixelDensity = context.getDisplay().getMillimeterToPixelRatio();
		// Sizes are in millimetres converted to pixels; at 10 px/mm the menu is 350 px wide,
		// buttons 130 px high and the gap 26 px.
		width = pixelDensity * 35;
		buttonHeight = pixelDensity * 13;
		gapHeight = buttonHeight * 0.2f;

		buttonFillPaint = getGraphicsFactory().createPaint();
		buttonFillPaint.setColor(OverColor.BLACK);
		buttonFillPaint.setAlpha(Theme.ALPHA);
		buttonFillPaint.setStyle(OverPaint.Style.FILL);

		OverTypeface font = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT);
		buttonPaint = getGraphicsFactory().createPaint();
		buttonPaint.setTypeface(font);
		buttonPaint.setTextSize(pixelDensity * 2.5f);
		buttonPaint.setColor(OverColor.WHITE);

		smallButtonPaint = getGraphicsFactory().createPaint();
		smallButtonPaint.setTypeface(font);
		smallButtonPaint.setTextSize(pixelDensity * 2);
		smallButtonPaint.setColor(OverColor.WHITE);

		ResourceBundle labels = getContext().getLabels();
		addText = new Button(getContext());
		addText.setText(labels.getString("addMenu.addText"));
		addText.setCenter(true);
		addText.setPaint(buttonPaint);
		addText.setFillPaint(buttonFillPaint);
		addText.setSize(new Size(width, buttonHeight));
		addText.setEvent(new OverComponentEvent(OverComponentEvent.EventType.ADD_TEXT));
		addControl(addText);

		addArtwork = new Button(getContext());
		addArtwork.setText(labels.getString("addMenu.addArtwork"));
		addArtwork.setCenter(true);
		addArtwork.setPaint(buttonPaint);
		addArtwork.setFillPaint(buttonFillPaint);
		addArtwork.setSize(new Size(width, buttonHeight));
		addArtwork.setEvent(new OverComponentEvent(OverComponentEvent.EventType.ADD_ARTWORK));
		addControl(addArtwork);

		duplicateButton = new Button(getContext());
		duplicateButton.setText(labels.getString("addMenu.duplicate"));
		duplicateButton.setCenter(true);
		duplicateButton.setPaint(smallButtonPaint);
		duplicateButton.setFillPaint(buttonFillPaint);
		// Parked one menu width to the left, off the visible area, until a layer button is tapped.
		duplicateButton.setPosition(-width, 0);
		duplicateButton.setUseCache(false);
		duplicateButton.setSize(new Size(width / 2, buttonHeight));
		duplicateButton.setEvent(new ButtonEvent(duplicateButton));
		addControl(duplicateButton);

		deleteText = new Button(getContext());
		deleteText.setText(labels.getString("addMenu.delete"));
		deleteText.setCenter(true);
		deleteText.setPaint(smallButtonPaint);
		deleteText.setFillPaint(buttonFillPaint);
		deleteText.setPosition(-width, 0);
		deleteText.setUseCache(false);
		// One pixel wider than half so the two half-width buttons together cover the full width.
		deleteText.setSize(new Size(width / 2 + 1, buttonHeight));
		deleteText.setEvent(new ButtonEvent(deleteText));
		addControl(deleteText);
	}

	/**
	 * Positions the fixed buttons for the specified size.
	 * 
	 * @param size
	 *            The size to lay the menu out for.
	 */
	private void doLayout(Size size) {
		// Centres the two add buttons vertically around the middle of the canvas, one gap apart;
		// layer buttons are stacked upward from addText.
		addText.setPosition(0, size.getHeight() / 2 - buttonHeight - gapHeight / 2);
		addArtwork.setPosition(0, size.getHeight() / 2 + gapHeight / 2);

		duplicateButton.setPosition(-width, 0);
		deleteText.setPosition(-width, 0);

		recalculateScrollHeight();
	}

	/**
	 * Creates and returns a button that contains a document element.
	 * 
	 * @param element
	 *            Document element used for creating a button.
	 * @param offset
	 *            Vertical offset used for drawing the button in the layer menu.
	 * @return Button that contains a document element.
	 */
	private Button createElementButton(DocumentElement element, float offset) {
		Button button = new Button(getContext());

		OverPaint elementPaint = getGraphicsFactory().createPaint();
		elementPaint.setTypeface(element.getFont().getTypeface());
		// Artwork layers get a double-height button with large fitted text; text layers use a
		// third of the button height.
		elementPaint.setTextSize(element instanceof ArtworkElement ? buttonHeight * 2f : buttonHeight / 3f);
		elementPaint.setColor(OverColor.WHITE);
		button.setPaint(elementPaint);

		if (element instanceof ArtworkElement)
			button.setFitText(true);

		button.setFillPaint(buttonFillPaint);
		button.setSize(new Size(width, element instanceof ArtworkElement ? buttonHeight * 2f : buttonHeight));
		// Shows the element's first line, so an element with no lines fails here; updateLayers
		// skips empty elements before calling this.
		button.setText(element.getLines().get(0).toString());
		button.setPosition(0, offset);
		button.setCenter(true);
		button.setEvent(new ButtonEvent(button, element));
		return button;
	}

	/**
	 * Updates the Layers menu.
	 */
	public void updateLayers() {
		// Rebuilds from scratch so buttons for removed elements vanish; the fixed buttons are
		// re-added because clearControls drops them too.
		clearControls();
		addControl(addText);
		addControl(addArtwork);
		addControl(duplicateButton);
		addControl(deleteText);

		doLayout(new Size(getCanvasWidth(), getCanvasHeight()));
		float offset = addText.getY();

		for (DocumentElement element : elements) {
			if (!element.isEmpty()) {
				// Each non-empty element moves the offset up by its button height plus a gap; the
				// first element ends up directly above addText.
				offset -= (element instanceof ArtworkElement ? buttonHeight * 2f : buttonHeight) + gapHeight;
				Button button = createElementButton(element, offset);
				addControl(button);
			}
		}

		recalculateScrollHeight();
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Updates document layers
	 * 
	 * @param elements
	 *            New document elements.
	 */
	public void updateLayers(List<DocumentElement> elements) {
		this.elements = elements;
		updateLayers();
	}

	/**
	 * Synchronized with update, draw and onTouchEvent so control positions are not changed while a
	 * frame is drawn.
	 */
	@Subscribe
	public synchronized void onButtonEvent(ButtonEvent event) {

		// Slides every control back to x = 0, closing any layer row that was shifted aside and
		// bringing delete and duplicate into view before they are parked again below.
		for (Control c : getControls())
			c.setPosition(0, c.getY());

		if (event.getButton() == deleteText) {
			deleteText.setPosition(-width, event.getButton().getY());
			duplicateButton.setPosition(-width, event.getButton().getY());

			if (selectedButton != null) {
				// Height is taken before the button is removed; it is how far the buttons above
				// must move down to close the gap.
				float deletedButtonHeight = selectedButton.getButton().computeSize().getHeight();

				// delete document element
				DocumentEvent docEvent = new DocumentEvent(DocumentEvent.EventType.DELETE);
				docEvent.setElement(selectedButton.getElement());
				getEventBus().post(docEvent);

				// move other layer buttons
				removeControl(selectedButton.getButton());
				for (Control c : getControls())
					if (c.getY() < selectedButton.getButton().getY())
						c.setPosition(0, c.getY() + gapHeight + deletedButtonHeight);

				recalculateScrollHeight();
			}

		} else if (event.getButton() == duplicateButton) {
			deleteText.setPosition(-width, event.getButton().getY());
			duplicateButton.setPosition(-width, event.getButton().getY());

			if (selectedButton != null) {

				// create new document element
				DocumentEvent docEvent = new DocumentEvent(DocumentEvent.EventType.INSERT);
				DocumentElement dupElement = selectedButton.getElement().duplicate();
				docEvent.setElement(dupElement);
				getEventBus().post(docEvent);

				// insert new element button
				float highestControl = Float.MAX_VALUE;
				for (Control c : getControls())
					if (c != duplicateButton && c != deleteText)
						if (c.getY() < highestControl)
							highestControl = c.getY();
				highestControl -= gapHeight + (dupElement instanceof ArtworkElement ? buttonHeight * 2f : buttonHeight);

				Button button = createElementButton(dupElement, highestControl);
				addControl(button);

				recalculateScrollHeight();
			}

		} else {
			// Slides the tapped layer row one width to the left, uncovering the delete and
			// duplicate buttons placed at x = 0 in the same row.
			event.getButton().setPosition(-width, event.getButton().getY());
			if (event.getElement() != null) {

				if (event.getElement() instanceof ArtworkElement) {
					// Delete and duplicate match the height of the tapped row, which is double for
					// artwork.
					deleteText.setSize(new Size(width / 2 + 1, buttonHeight * 2f));
					duplicateButton.setSize(new Size(width / 2, buttonHeight * 2f));
				} else {
					deleteText.setSize(new Size(width / 2 + 1, buttonHeight));
					duplicateButton.setSize(new Size(width / 2, buttonHeight));
				}

				deleteText.setPosition(0, event.getButton().getY());
				duplicateButton.setPosition(width / 2, event.getButton().getY());
				event.getElement().select();

				// Kept so a later delete or duplicate tap knows which element and button to act
				// on.
				selectedButton = event;
			}
		}
	}

	@Override
	public Size computeSize() {
		return new Size(width, getCanvasHeight());
	}

	@Subscribe
	public synchronized void onScreenSizeChange(ScreenChangeEvent event) {
		if (event.getEventType() == ScreenChangeEvent.EventType.SCREEN_SIZE) {
			// Canvas size follows the screen, so the add buttons are recentred and the layer list
			// rebuilt.
			setCanvasWidth((int) event.getSize().getWidth());
			setCanvasHeight((int) event.getSize().getHeight());
			updateLayers();
		}
	}

	@Override
	public void update(long timeDelta) {
		synchronized (this) {
			super.update(timeDelta);
			// A 300 ms time base for the slide; timeDelta is divided so a delta of 300 gives a
			// step of 1.
			transition = ScreenUtils.transition(isHidden(), timeDelta / 300f, transition);
		}
	}

	@Override
	public void draw(OverCanvas canvas) {
		synchronized (this) {
			canvas.translate((1 - transition) * -computeSize().getWidth(), 0);
			super.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(OverTouchEvent event) {
		boolean handled = false;
		synchronized (this) {
			// A hidden menu still handles events routed directly to it.
			if (!isHidden() || event.getCurrentControl() == this) {

				getContext().getLog().debug("EVENT", "TOUCHING LAYER MENU " + event.getType());

				// while interacting with a component, forward events to the document until the touch ends
				if (interactingWithComponent) {
					// A tap during a forwarded gesture closes the menu instead of going to the
					// document.
					if (event.getType() == OverTouchEvent.Type.TAP) {
						hide();
						interactingWithComponent = false;
						handled = true;
					} else {

						// fire event
						getContext().getDocument().onTouchEvent(event);
						if (event.getType() == OverTouchEvent.Type.UP)
							interactingWithComponent = false;
						handled = true;
					}
				} else {

					// let panel perform required functionality
					// - if it does not consume the event and it is a tap, hide the layers menu
					// - if it does not consume the event and it is a move, scale or rotate, fire it to the document
					if (!super.onTouchEvent(event)) {
						if (event.getType() == OverTouchEvent.Type.TAP) {
							hide();
						} else if (event.getType() == OverTouchEvent.Type.MOVE ||
								event.getType() == OverTouchEvent.Type.SCALE ||
								event.getType() == OverTouchEvent.Type.ROTATE) {

							// fire event
							getContext().getDocument().onTouchEvent(event);
							interactingWithComponent = true;
						}
					}

					// Every event reaching this branch counts as handled, even one the panel
					// ignored.
					handled = true;
				}
			}
			return handled;
		}
	}

	/** Handles button events for all layers' controls. */
	public class ButtonEvent {

		// PRIVATE VARIABLES
		private DocumentElement element;
		private Button button;

		// Constructors
		public ButtonEvent(Button button) {
			this.button = button;
		}

		public ButtonEvent(Button button, DocumentElement element) {
			this(button);
			setElement(element);
		}

		// GETTERS AND SETTERS
		public Button getButton() {
			return button;
		}

		public DocumentElement getElement() {
			return element;
		}

		public void setElement(DocumentElement element) {
			this.element = element;
		}
	}
}

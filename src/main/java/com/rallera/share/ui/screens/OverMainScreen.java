/*
 * Runs the app's main editing screen: it builds a stack of UI controls over the document, draws
 * and updates them each frame, and sends touch and keyboard input to them. Guava EventBus events
 * open and close menus, popups and the gallery. Call load() before anything else, because update()
 * and draw() do nothing until it sets loaded and it is also where the screen subscribes to the
 * bus. A share or save request records the preview width and asks the image loader for the photo.
 * The full-res WorkingPhotoEvent that comes back then draws the document at scale into a new
 * bitmap and posts it as a ShareEvent or SaveEvent.
 */
package com.rallera.share.ui.screens;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverContext;
import com.rallera.share.events.CropEvent;
import com.rallera.share.events.DictionaryEvent;
import com.rallera.share.events.DocumentEvent;
import com.rallera.share.events.GeneralEvent;
import com.rallera.share.events.KeyBoardEvent;
import com.rallera.share.events.OverTrackEvent;
import com.rallera.share.events.SaveEvent;
import com.rallera.share.events.ShareEvent;
import com.rallera.share.events.WorkingPhotoEvent;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.subscribers.WorkingPhotoEventSubscriber;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.Screen;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.controls.OverDocument;
import com.rallera.share.ui.controls.OverWheel;
import com.rallera.share.ui.controls.elements.ArtworkElement;
import com.rallera.share.ui.controls.elements.DocumentElement;
import com.rallera.share.ui.controls.elements.TextElement;
import com.rallera.share.ui.controls.fonts.OverFontSelector;
import com.rallera.share.ui.controls.gallery.OverGallery;
import com.rallera.share.ui.controls.menu.OverArtworkSelector;
import com.rallera.share.ui.controls.menu.OverEditMenu;
import com.rallera.share.ui.controls.menu.OverLayerMenu;
import com.rallera.share.ui.controls.menu.OverMoreMenu;
import com.rallera.share.ui.controls.menu.OverSpellingMenu;
import com.rallera.share.ui.controls.popups.LoadingPopup;
import com.rallera.share.ui.controls.popups.ResetPopup;
import com.rallera.share.ui.controls.popups.SavePopup;
import com.rallera.share.ui.controls.store.StoreBundleMenu;
import com.rallera.share.ui.controls.store.StoreMenu;
import com.rallera.share.ui.controls.store.StorePackGroupMenu;
import com.rallera.share.ui.controls.store.StorePackMenu;
import com.rallera.share.ui.events.OverComponentEvent;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.ResourceBundle;

import javax.inject.Inject;

public class OverMainScreen implements WorkingPhotoEventSubscriber, Screen {

	/**
	 * Set when the keyboard hides while the document is editing, and cleared by every
	 * OverComponentEvent; while true, the next back press takes the restore branch of
	 * handleBackButton instead of the normal back chain.
	 */
	private boolean exitingEditMode = false;

	private OverContext context;
	private OverGraphicsFactory graphicsFactory;
	private EventBus eventBus;

	private OverDocument document;

	private OverGallery gallery;
	private List<Control> controls;

	private OverWheel wheel;
	private StoreMenu store;
	private OverMoreMenu moreMenu;
	private ResetPopup resetPopup;
	private SavePopup savePopup;
	private LoadingPopup loadingPopup;
	private OverSpellingMenu spellingMenu;
	private StorePackMenu storePackMenu;
	private StorePackGroupMenu storePackGroup;
	private StoreBundleMenu storeBundleMenu;
	private OverEditMenu editMenu;
	private OverLayerMenu layerMenu;
	private OverFontSelector fontSelector;
	private OverArtworkSelector artworkMenu;

	/**
	 * Positions returned by wheel.addMenuItem, kept so later events can spin the wheel back to the
	 * photos, share or edit item.
	 */
	private int photosIndex, shareIndex, editIndex;

	/**
	 * Choose which export runs when the full-res photo arrives; both are cleared whenever a
	 * non-full-res photo arrives.
	 */
	private boolean saving, sharing;
	private boolean keyboardSlideIn;

	/**
	 * Width of the on-screen working photo at the time of the request; share() and save() divide
	 * the full-res bitmap width by it to get the drawing scale.
	 */
	private float scaleReferenceWidth;
	private float keyboardTransition;

	StoreMenu.NavigationOrigin origin;

	public final static String SCREEN = "main";

	/**
	 * Guards update() and draw(), which read fields that only load() creates.
	 */
	private boolean loaded = false;

	@Inject
	public OverMainScreen(OverContext context, OverGraphicsFactory graphicsFactory, EventBus eventBus)
			throws IOException {
		this.context = context;
		// The context points at this screen from construction on, before load() has built any
		// control.
		this.context.setCurrentScreen(this);
		this.graphicsFactory = graphicsFactory;
		this.eventBus = eventBus;
	}

	/**
	 * Builds every control and wheel item, then subscribes to the bus last, so no event handler
	 * runs against half-built fields.
	 */
	public void load() throws IOException {

		controls = new ArrayList<Control>();

		// Order is important, Controls are rendered top to bottom
		document = new OverDocument(context);
		controls.add(document);
		// The document and this screen are set on the context before the other controls are
		// constructed with that context.
		context.setDocument(document);
		context.setApplication(this);

		gallery = new OverGallery(context);
		controls.add(gallery);

		store = new StoreMenu(context);
		controls.add(store);

		storePackMenu = new StorePackMenu(context);
		controls.add(storePackMenu);

		storePackGroup = new StorePackGroupMenu(context);
		controls.add(storePackGroup);

		storeBundleMenu = new StoreBundleMenu(context);
		controls.add(storeBundleMenu);

		fontSelector = new OverFontSelector(context);
		controls.add(fontSelector);

		artworkMenu = new OverArtworkSelector(context);
		controls.add(artworkMenu);

		layerMenu = new OverLayerMenu(context);
		controls.add(layerMenu);

		editMenu = new OverEditMenu(context);
		controls.add(editMenu);

		moreMenu = new OverMoreMenu(context);
		controls.add(moreMenu);

		spellingMenu = new OverSpellingMenu(context);
		controls.add(spellingMenu);

		// The wheel is added after every menu, so it draws above them and gets touches before
		// them.
		wheel = new OverWheel(context);

		ResourceBundle labels = context.getLabels();

		// addMenuItem returns the item's position; only the photos, share and edit positions are
		// kept.
		wheel.addMenuItem(labels.getString("wheel.add"), new OverComponentEvent(OverComponentEvent.EventType.ADD));
		photosIndex = wheel.addMenuItem(labels.getString("wheel.photos"),
				new OverComponentEvent(OverComponentEvent.EventType.GALLERY));
		wheel.addMenuItem(labels.getString("wheel.reset"), new OverComponentEvent(OverComponentEvent.EventType.RESET));
		shareIndex = wheel.addMenuItem(labels.getString("wheel.share"),
				new OverComponentEvent(OverComponentEvent.EventType.SHARE));
		wheel.addMenuItem(labels.getString("wheel.more"), new OverComponentEvent(OverComponentEvent.EventType.MORE));
		wheel.addMenuItem(labels.getString("wheel.save"), new OverComponentEvent(OverComponentEvent.EventType.SAVE));
		wheel.addMenuItem(labels.getString("wheel.font"), new OverComponentEvent(OverComponentEvent.EventType.FONT_SELECTOR));
		editIndex = wheel.addMenuItem(labels.getString("wheel.edit"), new OverComponentEvent(OverComponentEvent.EventType.EDIT));

		controls.add(wheel);

		// Both popups are 40 by 20 millimetres, converted to pixels with the display's ratio.
		resetPopup = new ResetPopup(context, context.getDisplay().getMillimeterToPixelRatio() * 40.0f,
				context.getDisplay().getMillimeterToPixelRatio() * 20.0f);

		savePopup = new SavePopup(context, context.getDisplay().getMillimeterToPixelRatio() * 40.0f,
				context.getDisplay().getMillimeterToPixelRatio() * 20.0f);

		loadingPopup = new LoadingPopup(context);

		// The popups go last, so they draw on top of everything and are the first to be offered a
		// touch.
		controls.add(resetPopup);

		controls.add(savePopup);

		controls.add(loadingPopup);

		// The screen opens with the gallery showing.
		gallery.show();

		loaded = true;

		eventBus.register(this);
	}

	/**
	 * Clears each control's cache; controls is only created by load(), so load() must run first.
	 */
	public void cleanUp() {
		for (Control c : controls) {
			c.clearCache();
		}
	}

	@Subscribe
	public void onKeyBoardEvent(KeyBoardEvent e) {
		if (!e.isHidden()) {
			keyboardSlideIn = true;

			wheel.hide();
		} else {

			if (document.isEditing()) {
				// This must be recorded before setEditing(false) below, since afterwards
				// isEditing() can no longer tell that editing was in progress.
				exitingEditMode = true;
			}

			if (document.isEditing()) {
				document.setEditing(false);
			}

			keyboardSlideIn = false;

		}
	}

	boolean performingTap = false;

	@Subscribe
	public void onGeneralEvent(GeneralEvent e) {
		if (e.getEventType() == GeneralEvent.EventType.SHOW_LOADER) {
			loadingPopup.show();
		} else if (e.getEventType() == GeneralEvent.EventType.HIDE_LOADER) {
			loadingPopup.hide();
			if (e.getReason() == GeneralEvent.Reason.SAVE_COMPLETED) {
				savePopup.show();
			}
		}
	}

	@Subscribe
	public void onDocumentEvent(DocumentEvent e) {

		switch(e.getEventType()) {
			case COLORBARCONTROL_DONE:
				wheel.show();
				// After the colour bar is done, the wheel comes back turned to the edit item.
				wheel.spinTo(editIndex);
				break;
			case RESET:
				// Starting over brings back the gallery and clears the document's photo.
				gallery.show();
				document.setWorkingPhoto(null);
				eventBus.post(new OverTrackEvent("User started over"));
				break;
			default:
				break;

		}
	}

	@Subscribe
	public void onEvent(OverComponentEvent e) {

		// Any component event cancels pending exit-from-edit handling, so the next back press uses
		// the normal chain.
		exitingEditMode = false;

		switch (e.getEventType()) {
			case STORE_BUNDLE:

				store.hide();
				storePackMenu.hide();

				// Going from the pack menu to a bundle hides both the store and the pack menu, so
				// only the bundle menu stays open.
				storeBundleMenu.show(e.getBundle(), e.getSize(), e.getOrigin());

				break;
			case STORE_PACK:

				store.hide();
				storePackGroup.hide();

				storePackMenu.show(e.getPack(), e.getOrigin());

				break;
			case STORE_PACK_GROUP:

				store.hide();

				storePackGroup.show(e.getPackGroup(), e.getOrigin());

				break;
			case STORE:

				fontSelector.hide();
				artworkMenu.hide();

				store.show(e.getOrigin());

				break;
			case PURCHASE_ART:
				// Purchase-art toggles the artwork selector.
				if (artworkMenu.isHidden()) {
					artworkMenu.show();
				} else {
					artworkMenu.hide();
				}

				break;
			case RESET:

				resetPopup.show();
				wheel.hide();

				break;

			case CROP:

				eventBus.post(new CropEvent());

				editMenu.hide();

				break;
			case GALLERY:
				context.getLog().debug("OverMainScreen - Events", "Gallery Control Requested");

				// A gallery request toggles the gallery; opening it also closes the wheel and
				// every menu and resets the wheel arrow.
				if (gallery.isHidden()) {
					gallery.show();
					wheel.hide();

					moreMenu.hide();
					fontSelector.hide();
					editMenu.hide();
					layerMenu.hide();
					resetPopup.hide();
					artworkMenu.hide();
					setFlipArrow(false);
				} else {
					gallery.hide();
				}
				break;
			case WHEEL_ARROW:

				context.getLog().debug("OverMainScreen - Events", "Wheel Control Requested");

				wheel.show();
				gallery.hide();
				fontSelector.hide();
				artworkMenu.hide();
				layerMenu.hide();
				editMenu.hide();
				moreMenu.hide();
				store.hide();

				break;

			case MORE:

				moreMenu.show();
				wheel.hide();

				eventBus.post(new OverTrackEvent("Visited the about section"));

				break;

			case SET_ARTWORK: {

				artworkMenu.hide();

				// The ADD document event carries the chosen artwork, an artwork flag and the
				// artwork's font, with a new ArtworkElement as the element to add.
				DocumentEvent documentEvent = new DocumentEvent(DocumentEvent.EventType.ADD);
				documentEvent.setArtwork(e.getArtwork());
				documentEvent.setArtwork(true);
				documentEvent.setFont(e.getArtwork().getFontResource());

				documentEvent.setElement(new ArtworkElement(context));

				eventBus.post(documentEvent);
				break;
			}

			case EDIT_ARTWORK:

				wheel.hide();
				break;

			case ADD:

				context.getLog().debug("OverMainScreen - Events", "Layer Selection Requested");
				// The layer list is refreshed from the document's text elements before the menu is
				// shown.
				layerMenu.updateLayers(document.getTextElements());
				layerMenu.show();
				wheel.hide();
				break;

			case EDIT:
				context.getLog().debug("OverMainScreen - Events", "Edit Selection Requested");
				editMenu.show(document.getCurrentElement());
				wheel.hide();
				break;

			case ADD_TEXT: {
				layerMenu.hide();

				DocumentEvent documentEvent = new DocumentEvent(DocumentEvent.EventType.ADD);
				documentEvent.setElement(new TextElement(context));

				eventBus.post(documentEvent);
				break;
			}

			case ADD_ARTWORK:

				context.getLog().debug("OverMainScreen - Events", "Artwork Selection Requested");

				layerMenu.hide();
				artworkMenu.show();

				break;

			case FONT_SELECTOR:

				context.getLog().debug("OverMainScreen - Events", "Font Selection Requested");

				fontSelector.show();
				wheel.hide();
				break;

			case SHARE:

				// The loader shows and the sharing flag is set before the image is requested, so
				// the photo that comes back over the bus is routed to share() in
				// onWorkingPhotoReceived.
				eventBus.post(new GeneralEvent(GeneralEvent.EventType.SHOW_LOADER));

				sharing = true;

				// Example: a preview 1000 px wide records 1000 here, and a 3000 px full-res bitmap
				// later gives a scale of 3.0.
				scaleReferenceWidth = document.getWorkingPhoto().getWidth();

				context.getImageLoader().loadImageToCanvas(document.getWorkingPhoto().getUri(), eventBus, -1, -1);
				break;
			case SAVE:

				eventBus.post(new GeneralEvent(GeneralEvent.EventType.SHOW_LOADER));

				saving = true;

				scaleReferenceWidth = document.getWorkingPhoto().getWidth();

				context.getImageLoader().loadImageToCanvas(document.getWorkingPhoto().getUri(), eventBus, -1, -1);
				break;
			case SAVE_DONE:

				wheel.show();
				// After a save, the wheel turns to the share item.
				wheel.spinTo(shareIndex);
				eventBus.post(new OverTrackEvent("Saved to camera roll"));
				break;
			case BACK:

				// Back from a component calls the same chain as the device back button.
				handleBackButton();

			default:
				break;
		}
	}

	/**
	 * Tries up to 10 times to allocate a bitmap, dividing both sides by 1.25 after each
	 * OutOfMemoryError, then running gc and sleeping one second. For example, 4000x3000 falls to
	 * 3200x2400, then 2560x1920. Sizes are cut to int at each try. Returns null if all 10 tries
	 * fail.
	 */
	private OverBitmap createHighResBitmap(float width, float height) {
		OverBitmap bitmap = null;

		int tries = 10;

		// Shrink the bitmap on each out-of-memory failure until it fits or the tries run out
		while (bitmap == null && tries > 0) {
			try {
				bitmap = graphicsFactory.createBitmap((int)width, (int)height);
			} catch (OutOfMemoryError e) {
				context.getLog().debug("High Res", "Could not Create Native Bitmap! Reducing Size");

				width = width / 1.25f;
				height = height / 1.25f;

				bitmap = null;

				System.gc();

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				tries--;
			}
		}

		return bitmap;
	}

	/**
	 * Renders the document onto a full-size copy of the photo and posts it with a credit line for
	 * sharing; synchronized with save, update and draw on this screen.
	 */
	private synchronized void share(WorkingPhotoEvent e) {
		context.getLog().debug("OverMainScreen - Events", "Share Requested");

		OverBitmap bitmap = createHighResBitmap(e.getPhoto().getWidth(), e.getPhoto().getHeight());

		// When every size ran out of memory, nothing is made and the loader is hidden.
		if (bitmap == null) {
			e.getPhoto().recycle();
			eventBus.post(new GeneralEvent(GeneralEvent.EventType.HIDE_LOADER));
			return;
		}

		bitmap.setUri(e.getPhoto().getUri());

		OverCanvas bitmapCanvas = graphicsFactory.createCanvas(bitmap);

		// The scale comes from the bitmap actually allocated, so a bitmap shrunk by
		// createHighResBitmap still gets the whole document drawn into it.
		float scale = (float) bitmap.getWidth() / scaleReferenceWidth;

		document.drawToScale(e.getPhoto(), bitmapCanvas, scale, false);

		// The full-res source is only needed for drawing, so it is recycled at once to free
		// memory.
		e.getPhoto().recycle();

		List<String> credits = new ArrayList<String>();

		// Credits are appended to the fixed text, separated by spaces.
		StringBuilder credit = new StringBuilder("@Over #madewithOver");

		for (DocumentElement element : document.getTextElements()) {
			// Blank and null credits are skipped, and the credits list keeps each credit from
			// being appended twice when several elements share it.
			if (element.getCredit() != null && !element.getCredit().trim().isEmpty() && !credits.contains(element.getCredit())) {
				credits.add(element.getCredit());
				credit.append(" ");
				credit.append(element.getCredit());
			}
		}

		eventBus.post(new ShareEvent(bitmap, "", credit.toString()));
		eventBus.post(new OverTrackEvent("Shared"));

		document.logEvents();
	}

	/**
	 * Same rendering as share(), but the result is posted as a SaveEvent with no credit line.
	 */
	private synchronized void save(WorkingPhotoEvent e) {
		context.getLog().debug("High Res", "Starting saving photo.");

		OverBitmap bitmap = createHighResBitmap(e.getPhoto().getWidth(), e.getPhoto().getHeight());

		// When every size ran out of memory, nothing is made and the loader is hidden.
		if (bitmap == null) {
			e.getPhoto().recycle();
			eventBus.post(new GeneralEvent(GeneralEvent.EventType.HIDE_LOADER));
			return;
		}

		bitmap.setUri(e.getPhoto().getUri());

		OverCanvas bitmapCanvas = graphicsFactory.createCanvas(bitmap);

		float scale = (float) bitmap.getWidth() / scaleReferenceWidth;

		document.drawToScale(e.getPhoto(), bitmapCanvas, scale, false);

		e.getPhoto().recycle();

		eventBus.post(new SaveEvent(bitmap));

		document.logEvents();
	}

	@Subscribe
	public void onSpelling(DictionaryEvent event) {
		if (event.isShowSpellingMenu()) {
			spellingMenu.setReplaceStart(event.getReplaceStart());
			spellingMenu.setReplaceEnd(event.getReplaceEnd());

			spellingMenu.setSuggestions(event.getSuggestions());

			spellingMenu.show();
		}
	}

	public synchronized void update(long time) {
		if (loaded) {
			// Time is divided by 400 to get the step passed to ScreenUtils.transition, which moves
			// keyboardTransition toward the state given by !keyboardSlideIn.
			float t = time / 400.0f;

			keyboardTransition = ScreenUtils.transition(!keyboardSlideIn, t, keyboardTransition);

			try {
				// If the controls list changes during the loop, the rest of the controls miss this
				// frame's update; the exception is only logged.
				for (Control control : controls) {
					control.update(time);
				}
			} catch (ConcurrentModificationException e) {
				context.getLog().debug("CONCURMOD", "CONCURMOD");
			}

			// Old bitmap memory is reclaimed once per update, after every control has updated.
			context.getBitmapPool().reclaimOldMemory();
		}
	}

	public synchronized void draw(OverCanvas canvas) {
		if (loaded) {
			// The wheel arrow is hidden whenever the document is editing.
			wheel.setShowArrow(!document.isEditing());

			try {
				for (Control components : controls) {
					// Each control draws between save and restore, so canvas state it changes does
					// not reach the controls drawn after it.
					canvas.save();
					components.draw(canvas);
					canvas.restore();
				}
			} catch (ConcurrentModificationException e) {
				context.getLog().debug("CONCURMOD", "CONCURMOD");
			}
		}
	}

	@Subscribe
	public synchronized void onWorkingPhotoReceived(WorkingPhotoEvent e) {
		if (e.isFullRes()) {

			if (e.getPhoto() != null && sharing) {
				sharing = false;
				share(e);
			}

			else if (e.getPhoto() != null && saving) {
				saving = false;
				save(e);
			}

		} else {
			saving = false;
			sharing = false;

			// This is a reference comparison; the old working photo is recycled before the new one
			// is set.
			if (e.getPhoto() != document.getWorkingPhoto()) {
				if (document.getWorkingPhoto() != null) {
					document.getWorkingPhoto().recycle();
				}
				wheel.spinTo(photosIndex);
				document.setWorkingPhoto(e.getPhoto());
				gallery.hide();
				layerMenu.updateLayers(document.getTextElements());
				setLoading(false);

				// A freshly picked photo opens the layer menu straight away; an edited photo does
				// not.
				if (!e.isEditedPhoto()) {
					layerMenu.show();
				}
			}

		}
	}

	/**
	 * The control that consumed the last DOWN; MOVE and DOUBLE_TAP go straight to it while it is
	 * set.
	 */
	Control currentInteractingControl = null;

	@Override
	public boolean onTouchEvent(OverTouchEvent event) {

		event.setCurrentControl(currentInteractingControl);

		// Topmost controls get the touch first
		Collections.reverse(controls);

		for (Control c : controls) {

			if (document.isEditing() && c == wheel) {
				continue;
			}

			// The captured control gets DOUBLE_TAP and MOVE before any other control is tried,
			// because this check runs on the first control visited.
			if (event.getType() == OverTouchEvent.Type.DOUBLE_TAP && currentInteractingControl != null) {

				currentInteractingControl.onTouchEvent(event);

				Collections.reverse(controls);

				context.getLog().debug("EVENT", "CURRENT COMPONENT: " + currentInteractingControl);
				return true;

			} else if (event.getType() == OverTouchEvent.Type.MOVE && currentInteractingControl != null) {

				currentInteractingControl.onTouchEvent(event);

				Collections.reverse(controls);

				context.getLog().debug("EVENT", "CURRENT COMPONENT: " + currentInteractingControl);
				return true;

			}

			else if (c.onTouchEvent(event)) {

				Collections.reverse(controls);

				// DOWN captures the control that handled it. A TAP sets performingTap, so the next
				// UP keeps that control until SINGLE_TAP_CONFIRMED releases it.
				switch (event.getType()) {
					case DOWN:
						currentInteractingControl = c;
						break;

					case TAP:
						performingTap = true;
						break;
					case SINGLE_TAP_CONFIRMED:
						performingTap = false;
						currentInteractingControl = null;
						break;
					case UP:
						if (!performingTap)
							currentInteractingControl = null;
						break;
					default:
						break;
				}

				return true;
			}

		}

		Collections.reverse(controls);

		return true;
	}

	@Override
	public boolean onKeyboardEvent(OverKeyboardEvent event) {

		boolean handled = false;

		Collections.reverse(controls);

		for (Control c : controls) {
			if (c.onKeyboardEvent(event)) {
				handled = true;
				break;
			}
		}

		Collections.reverse(controls);

		return handled;
	}

	/**
	 * Sends the loader show or hide through the context's event bus, where onGeneralEvent handles
	 * it.
	 */
	public void setLoading(boolean loading) {

		if (loading) {
			context.getEventBus().post(new GeneralEvent(GeneralEvent.EventType.SHOW_LOADER));
		} else {
			context.getEventBus().post(new GeneralEvent(GeneralEvent.EventType.HIDE_LOADER));
		}
	}

	public void setFlipArrow(boolean flipArrow) {
		wheel.setFlippedArrow(flipArrow);
	}

	@Override
	public void onResume() {
	}

	/**
	 * Closes the topmost open layer in a fixed order and returns whether the press was used. While
	 * the gallery is open it returns false.
	 */
	public boolean handleBackButton() {

		boolean handled = false;

		if (!exitingEditMode) {

			if (!gallery.isHidden()) {

				// Do Nothing

			} else {

				if (document.isEditing()) {

					// Leaving edit mode comes first, before any open menu is closed.
					document.setEditing(false, true);

					handled = true;

				} else if (!fontSelector.isHidden()) {

					fontSelector.hide();

					handled = true;

				} else if (!artworkMenu.isHidden()) {

					artworkMenu.hide();

					handled = true;

				} else if (!moreMenu.isHidden()) {

					moreMenu.hide();

					handled = true;

				} else if (!storeBundleMenu.isHidden()) {

					// Each store sub-menu returns to the main store and resets the wheel arrow.
					storeBundleMenu.hide();
					setFlipArrow(false);
					store.show();

					handled = true;

				} else if (!storePackMenu.isHidden()) {

					storePackMenu.hide();
					setFlipArrow(false);
					store.show();

					handled = true;

				} else if (!storePackGroup.isHidden()) {

					storePackGroup.hide();
					setFlipArrow(false);
					store.show();

					handled = true;

				} else if (!store.isHidden()) {

					// The store gets a BACK event so it can step back through its own navigation.
					store.onEvent(new OverComponentEvent(OverComponentEvent.EventType.BACK));

					handled = true;

				} else if (!resetPopup.isHidden()) {

					resetPopup.hide();

					handled = true;

				} else if (!layerMenu.isHidden()) {

					layerMenu.hide();

					handled = true;

				} else if (!editMenu.isHidden()) {

					editMenu.hide();

					handled = true;

				} else if (!wheel.isHidden()) {

					wheel.hide();

					handled = true;

				} else {

					// When nothing else is open, back posts a GALLERY event and onEvent opens the
					// gallery.
					eventBus.post(new OverComponentEvent(OverComponentEvent.EventType.GALLERY));

					handled = true;
				}
			}

		} else {

			// After the keyboard closed an edit, back reopens the artwork selector if an artwork
			// element is current, then clears the flag and resets the wheel arrow.
			if (document.getCurrentElement() instanceof ArtworkElement) {
				artworkMenu.show();
			}

			exitingEditMode = false;

			wheel.setFlippedArrow(false);

			handled = true;
		}

		return handled;
	}

	/**
	 * Makes the given control the touch target that receives MOVE and DOUBLE_TAP events directly.
	 */
	public void passFocus(Control control) {
		currentInteractingControl = control;
	}

}

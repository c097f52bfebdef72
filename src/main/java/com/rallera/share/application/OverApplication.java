/*
 * Acts as the root screen that the host drives: update, draw, touch, keyboard, resume and
 * back-button calls all go to whichever Screen is current, starting with the injected splash
 * screen. The constructor registers each injected subscriber and this object on the event bus, so
 * posted ScreenChangeEvents reach onScreenChangeEvent. That handler only records the requested
 * screen. draw swaps it in after the current screen has finished drawing, cleaning up the old
 * screen first.
 */
package com.rallera.share.application;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.rallera.share.events.GeneralEvent;
import com.rallera.share.events.ScreenChangeEvent;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.log.OverLog;
import com.rallera.share.subscribers.AlbumEventSubscriber;
import com.rallera.share.subscribers.BillingEventSubscriber;
import com.rallera.share.subscribers.CameraEventSubscriber;
import com.rallera.share.subscribers.CropEventSubscriber;
import com.rallera.share.subscribers.InspirationEventSubscriber;
import com.rallera.share.subscribers.KeyBoardEventSubscriber;
import com.rallera.share.subscribers.SaveEventSubscriber;
import com.rallera.share.subscribers.ShareEventSubscriber;
import com.rallera.share.ui.Screen;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

import javax.inject.Inject;
import javax.inject.Named;

public class OverApplication implements Screen {

	public static final String CAMERA_EVENT = "cameraEvent";
	public static final String KEYBOARD_EVENT = "keyboardEvent";
	public static final String SCREEN_EVENT = "screenEvent";
	public static final String SHARE_EVENT = "shareEvent";

	private int canvasHeight;
	private int canvasWidth;
	/**
	 * Screen named by the latest NEXT_SCREEN event that has not been swapped in yet; null when no
	 * change is pending. If several events arrive between two draws, only the last one is kept.
	 */
	private Screen nextScreen;
	private OverBitmap photo;
	private OverGraphicsFactory graphicsFactory;
	private Screen screen;
	private OverLog log;

	private OverContext context;

	@Inject
	public OverApplication(OverGraphicsFactory graphicsFactory, EventBus eventBus, OverLog log,
			@Named("splash") Screen screen, CameraEventSubscriber cameraEventSubscriber,
			ShareEventSubscriber shareEventSubscriber, KeyBoardEventSubscriber keyboardEventSubscriber,
			InspirationEventSubscriber inspirationEventSubscriber, AlbumEventSubscriber albumEventSubscriber,
			BillingEventSubscriber billingEventSubscriber,
			SaveEventSubscriber saveEventSubscriber, CropEventSubscriber cropEventSubscriber, OverContext context) {

		this.graphicsFactory = graphicsFactory;
		this.screen = screen;
		this.log = log;
		this.context = context;

		log.debug("OverApplication", "Loading OverApplication");

		eventBus.register(cameraEventSubscriber);
		eventBus.register(albumEventSubscriber);
		eventBus.register(shareEventSubscriber);
		eventBus.register(keyboardEventSubscriber);
		eventBus.register(inspirationEventSubscriber);
		eventBus.register(billingEventSubscriber);
		eventBus.register(saveEventSubscriber);
		eventBus.register(cropEventSubscriber);
		// Registering this object lets Guava's EventBus call the @Subscribe method
		// onScreenChangeEvent for each ScreenChangeEvent posted to this bus.
		eventBus.register(this);

	}

	@Override
	public void load() {

	}

	@Override
	public void cleanUp() {
		if (screen != null)
			screen.cleanUp();

	}

	@Override
	public void update(long timeDelta) {
		screen.update(timeDelta);
	}

	@Override
	public void draw(OverCanvas canvas) {

		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		canvas.save();
		screen.draw(canvas);
		canvas.restore();

		// Switching only after the current screen has drawn means a screen is never cleaned up
		// partway through its own draw. The new screen receives calls from this point on.
		if (nextScreen != null) {
			switchScreens();
		}
	}

	private void switchScreens() {
		if (nextScreen != null) {
			log.debug("OverApplication", "Switching Screens");
			// The outgoing screen is cleaned up before the reference is replaced, and after this
			// it gets no more calls from this class.
			screen.cleanUp();
			screen = nextScreen;
			nextScreen = null;
		}
	}

	/**
	 * Posts SHOW_LOADER when true and HIDE_LOADER when false on the context's bus. Nothing is
	 * recorded here, so repeated calls post repeated events.
	 */
	public void setLoading(boolean loading) {
		if (loading) {
			getContext().getEventBus().post(new GeneralEvent(GeneralEvent.EventType.SHOW_LOADER));

		}
		else {
			getContext().getEventBus().post(new GeneralEvent(GeneralEvent.EventType.HIDE_LOADER));
		}

	}

	@Override
	public boolean onTouchEvent(OverTouchEvent touchEvent) {
		// Returns the current screen's result unchanged, so that screen alone decides whether the
		// event counts as handled.
		return screen.onTouchEvent(touchEvent);
	}

	@Override
	public boolean onKeyboardEvent(OverKeyboardEvent event) {
		return screen.onKeyboardEvent(event);
	}

	@Subscribe
	public void onScreenChangeEvent(ScreenChangeEvent event) {

		// SCREEN_SIZE events are ignored here. Only NEXT_SCREEN schedules a switch, and the switch
		// takes effect at the end of the next draw.
		if (event.getEventType() == ScreenChangeEvent.EventType.NEXT_SCREEN) {
			nextScreen = event.getScreen();
		}
	}

	@Override
	public void onResume() {
		screen.onResume();
	}

	public OverContext getContext() {
		return context;
	}

	@Override
	public boolean handleBackButton() {
		return screen.handleBackButton();
	}

}

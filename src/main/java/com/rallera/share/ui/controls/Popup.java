/*
 * Fixed-size popup that re-centres itself on the screen whenever a SCREEN_SIZE change event
 * arrives through the event bus. When visible it dims the whole canvas, draws a darker box at its
 * own position, then draws itself and its contents panel. Touch events are shifted into
 * popup-local coordinates and handed to the contents panel, and update drives that panel
 * explicitly after the popup's own update.
 */
package com.rallera.share.ui.controls;

import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverContext;
import com.rallera.share.events.ScreenChangeEvent;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

public class Popup extends Control {
	private Size size;
	private OverPaint paint;
	private Panel contentsPanel;
	
	public Popup(OverContext context, float width, float height) {
		super(context);
		size = new Size(width, height);
		paint = this.getGraphicsFactory().createPaint();
		contentsPanel = new Panel(getContext());
		// The panel is set to receive every event forwarded to it.
		contentsPanel.setReceiveAllEvents(true);
		// Registration lets the Guava @Subscribe method below receive ScreenChangeEvent posts.
		getEventBus().register(this);
	}

	@Override
	public Size computeSize() {
		return size;
	}
	
	@Override
	public boolean onTouchEvent(OverTouchEvent event) {

		// The event's coordinates are changed in place, so the caller also sees the shifted values
		// afterwards.
		if ((getContentsPanel() != null && !isHidden()) || event.getCurrentControl() == this) {
			// translate the event positions to our local coordinates
			event.setX(event.getX() - getX());
			event.setY(event.getY() - getY());

			// let the panel and all contained controls have a chance to handle the event
			getContentsPanel().onTouchEvent(event);
			
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyboardEvent(OverKeyboardEvent event) {
		return false;
	}
	
	@Subscribe
	public void onScreenSizeChanged(ScreenChangeEvent event) {
		if (event.getEventType() == ScreenChangeEvent.EventType.SCREEN_SIZE) {
			// For example, an 800-wide screen with a 300-wide popup gives x = 400 - 150 = 250.
			setPosition(
					(event.getSize().getWidth() / 2.0f) - (computeSize().getWidth() / 2.0f),
					(event.getSize().getHeight() / 2.0f) - (computeSize().getHeight() / 2.0f));
		}
	}

	public Panel getContentsPanel() {
		return contentsPanel;
	}
	
	@Override
	public void update(long timeDelta) {
		super.update(timeDelta);
		// The contents panel is updated here right after the popup's own update.
		contentsPanel.update(timeDelta);
	}
	public void drawBackground(OverCanvas canvas) {
		canvas.save();
		canvas.translate(getX(), getY());
		paint.setColor(OverColor.BLACK);
		paint.setAlpha(128);
		// The box covers the popup's own area at alpha 128, over the alpha-64 full-canvas dim
		// drawn in draw.
		canvas.drawRect(0, 0, computeSize().getWidth(), computeSize().getHeight(), paint);
		canvas.restore();
	}

	@Override
	public void draw(OverCanvas canvas) {
		if (!isHidden()) {
			paint.setColor(OverColor.BLACK);
			paint.setAlpha(64);
			// The full-canvas dim is drawn first, so the popup's box and contents appear above it.
			canvas.drawRect(0, 0, getCanvasWidth(), getCanvasHeight(), paint);
			drawBackground(canvas);
			super.draw(canvas);
			contentsPanel.draw(canvas);
		}
	}


}

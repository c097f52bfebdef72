/*
 * Carries either a screen to switch to or a new size. The type is chosen by which constructor
 * runs, and the field that constructor does not set stays null.
 */
package com.rallera.share.events;

import com.rallera.share.ui.Screen;
import com.rallera.share.ui.Size;

/**
 * This event is used to say we want to change screens.
 *
 */
public class ScreenChangeEvent {

	private Screen screen;
	private EventType type;
	
	public static enum EventType {NEXT_SCREEN, SCREEN_SIZE};
	private Size size;
	/**
	 * OverApplication acts on events of this type by queuing the screen until the end of its next
	 * draw.
	 */
	public ScreenChangeEvent(Screen screen) {
		this.type = EventType.NEXT_SCREEN;
		this.screen = screen;
	}
	
	public ScreenChangeEvent(Size size) {
		this.type = EventType.SCREEN_SIZE;
		this.size = size;
	}
	
	public Screen getScreen() {
		return screen;
	}
	
	public Size getSize() {
		return size;
	}
	
	public EventType getEventType() {
		return type;
	}
}

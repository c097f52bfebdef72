/*
 * Describes one edit to a document for event subscribers. The constructor sets the kind of edit,
 * and setters attach whatever details go with it. Unset fields keep Java defaults, so getters
 * return null, false or 0 rather than failing.
 */
package com.rallera.share.events;

import com.rallera.share.resources.OverFontResource;
import com.rallera.share.resources.store.ArtworkEntry;
import com.rallera.share.ui.controls.elements.DocumentElement;
import com.rallera.share.ui.controls.elements.JustificationAdjustable;

public class DocumentEvent {

	/**
	 * Kinds of edit, covering content changes (ADD, CHARACTER, DELETE, INSERT), selection and
	 * clipboard actions, and the outcomes of the color bar control.
	 */
	public static enum EventType {
		ADD, FONT, COLOR, CHARACTER, DELETE, INSERT, RESET, COLORBARCONTROL_DONE, COLORBARCONTROL_CANCEL, EDIT_SELECT, EDIT_SELECT_ALL, STOP_SELECT, DELETE_SELECTED, CUT_SELECTED, COPY_SELECTED, PASTE
	};

	private OverFontResource font;
	/**
	 * Written only by setArtwork(boolean). The overload taking an ArtworkEntry writes only the
	 * artwork field, so the flag and the entry must be set separately.
	 */
	private boolean isArtwork;
	private ArtworkEntry artwork;
	private String character;
	private JustificationAdjustable.Justification justification;
	private EventType eventType;
	/**
	 * Stays 0 when setColor is never called, and a reader cannot tell that apart from an explicit
	 * 0.
	 */
	private int color;
	private DocumentElement element;

	public DocumentEvent(EventType eventType) {
		this.setEventType(eventType);
	}

	public EventType getEventType() {
		return this.eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public int getColor() {
		return this.color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public OverFontResource getFont() {
		return this.font;
	}

	public void setFont(OverFontResource font) {
		this.font = font;
	}

	public boolean isArtwork() {
		return this.isArtwork;
	}

	public void setArtwork(boolean isArtwork) {
		this.isArtwork = isArtwork;
	}

	public String getCharacter() {
		return this.character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public DocumentElement getElement() {
		return this.element;
	}

	public void setElement(DocumentElement element) {
		this.element = element;
	}

	public ArtworkEntry getArtwork() {
		return this.artwork;
	}

	public void setArtwork(ArtworkEntry artwork) {
		this.artwork = artwork;
	}
}

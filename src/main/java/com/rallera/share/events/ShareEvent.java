package com.rallera.share.events;

import com.rallera.share.graphics.OverBitmap;

/**
 * Used to notify subscribers when the user chooses to Share
 *
 */
public class ShareEvent {

	String subject;
	String text;
	OverBitmap asset;

	/**
	 * Parameter order is asset, then subject, then text; subject and text are both Strings, so
	 * swapping them still compiles.
	 */
	public ShareEvent(OverBitmap asset, String subject, String text) {
		this.asset = asset;
		this.subject = subject;
		this.text = text;
	}

	public OverBitmap getAsset() {
		return asset;
	}

	public String getSubject() {
		return subject;
	}

	public String getText() {
		return text;
	}
}

/*
 * Wraps the bitmap a subscriber should save, fixed at construction.
 */
package com.rallera.share.events;

import com.rallera.share.graphics.OverBitmap;

public class SaveEvent {

	private OverBitmap asset;

	public SaveEvent(OverBitmap asset) {
		this.asset = asset;
	}

	public OverBitmap getAsset() {
		return asset;
	}
}

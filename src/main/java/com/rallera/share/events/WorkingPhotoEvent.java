/*
 * Passes a photo to subscribers, together with flags saying whether it has been edited and whether
 * it is at full resolution. The one-argument constructor leaves both flags false.
 */
package com.rallera.share.events;

import com.rallera.share.graphics.OverBitmap;

public class WorkingPhotoEvent {

	OverBitmap photo;
	boolean editedPhoto;
	private boolean fullRes;

	public WorkingPhotoEvent(OverBitmap photo) {
		this.photo = photo;
	}

	/**
	 * Both flags are stored as given, with no check against the bitmap itself.
	 */
	public WorkingPhotoEvent(OverBitmap photo, boolean editedPhoto, boolean fullRes) {
		this.photo = photo;
		this.editedPhoto = editedPhoto;
		this.setFullRes(fullRes);
	}

	public boolean isEditedPhoto() {
		return editedPhoto;
	}

	public OverBitmap getPhoto() {
		return photo;
	}

	public boolean isFullRes() {
		return fullRes;
	}

	public void setFullRes(boolean fullRes) {
		this.fullRes = fullRes;
	}
}

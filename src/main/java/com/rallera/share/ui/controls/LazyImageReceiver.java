/*
 * Callback that receives a loaded bitmap together with its string id.
 */
package com.rallera.share.ui.controls;

import com.rallera.share.graphics.OverBitmap;

public interface LazyImageReceiver {
	public void onImageLoaded(String id, OverBitmap bitmap);
}

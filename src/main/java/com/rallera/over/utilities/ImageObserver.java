/*
 * Turns every content-change notification into a GalleryEvent on the given EventBus, without
 * checking selfChange.
 */
package com.rallera.over.utilities;

import android.database.ContentObserver;

import com.google.common.eventbus.EventBus;
import com.rallera.share.ui.events.GalleryEvent;

public class ImageObserver extends ContentObserver {
	
	private EventBus eventbus;
	
	public ImageObserver(EventBus eventBus) { 
		// With no Handler, onChange runs on whichever thread delivers the notification.
		super(null); 		
		eventbus = eventBus;
	}
	
    @Override
    public void onChange(boolean selfChange) { 
        eventbus.post(new GalleryEvent());
        super.onChange(selfChange);
    }
}

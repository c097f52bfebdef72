/*
 * Callback contract with one method that receives a WorkingPhotoEvent.
 */
package com.rallera.share.subscribers;

import com.rallera.share.events.WorkingPhotoEvent;

public interface WorkingPhotoEventSubscriber {
    public void onWorkingPhotoReceived(WorkingPhotoEvent event);
}

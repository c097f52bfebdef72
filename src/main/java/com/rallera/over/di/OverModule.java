/*
 * Guice module that binds the app's platform-neutral interfaces to their Android implementations.
 * The activity, event bus, billing helper and image loader are built outside Guice, passed to the
 * constructor and bound as fixed instances, so every injection point gets that same object. All
 * other types are bound by class, so Guice constructs them and fills their constructor parameters
 * from these same bindings. That is how the event subscriber classes receive the shared Activity
 * and EventBus.
 */
package com.rallera.over.di;

import android.app.Activity;

import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.rallera.over.billing.IabHelper;
import com.rallera.over.events.AndroidAlbumEvent;
import com.rallera.over.events.AndroidBillingEvent;
import com.rallera.over.events.AndroidCameraEvent;
import com.rallera.over.events.AndroidCropEvent;
import com.rallera.over.events.AndroidKeyboardEvent;
import com.rallera.over.events.AndroidSaveEvent;
import com.rallera.over.events.AndroidShareEvent;
import com.rallera.over.events.InstagramEvent;
import com.rallera.over.graphics.AndroidDisplay;
import com.rallera.over.graphics.AndroidGraphicsFactory;
import com.rallera.over.log.AndroidLog;
import com.rallera.over.resources.AndroidClipboard;
import com.rallera.over.resources.AndroidDictionary;
import com.rallera.over.resources.AndroidFontManager;
import com.rallera.over.resources.AndroidSystem;
import com.rallera.over.utilities.AndroidPlatformHelper;
import com.rallera.share.graphics.OverDisplay;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.log.OverLog;
import com.rallera.share.resources.NativePlatformHelper;
import com.rallera.share.resources.OverClipboard;
import com.rallera.share.resources.OverDictionary;
import com.rallera.share.resources.OverFontManager;
import com.rallera.share.resources.OverSystem;
import com.rallera.share.subscribers.AlbumEventSubscriber;
import com.rallera.share.subscribers.BillingEventSubscriber;
import com.rallera.share.subscribers.CameraEventSubscriber;
import com.rallera.share.subscribers.CropEventSubscriber;
import com.rallera.share.subscribers.InspirationEventSubscriber;
import com.rallera.share.subscribers.KeyBoardEventSubscriber;
import com.rallera.share.subscribers.SaveEventSubscriber;
import com.rallera.share.subscribers.ShareEventSubscriber;
import com.rallera.share.ui.controls.gallery.ImageLoader;

public class OverModule extends AbstractModule{
	private final EventBus eventBus; 
	private Activity mainActivity; 
	private final IabHelper billingHelper;  
	private final ImageLoader imageLoader; 
	
	/**
	 * The only way to get a module is the four-argument constructor; this one throws even if
	 * called from inside the class.
	 */
	private OverModule(){
		throw new AssertionError("Not Implemented");
	}
	
	public OverModule(Activity mainActivity, EventBus eventBus, IabHelper billingHelper, ImageLoader imageLoader){
		this.mainActivity = mainActivity; 
		this.eventBus = eventBus; 
		this.billingHelper = billingHelper; 
		this.imageLoader = imageLoader; 
	}
	
	@Override
	protected void configure() {
		// The billing and keyboard subscribers post their results on this same bus instance.
		bind(EventBus.class).toInstance(eventBus); 
		bind(ImageLoader.class).toInstance(imageLoader); 
		bind(NativePlatformHelper.class).to(AndroidPlatformHelper.class); 
		// The camera, keyboard, save and share subscribers cast this Activity to OverActivity, so
		// passing any other Activity makes injecting them fail with a ClassCastException.
		bind(Activity.class).toInstance(mainActivity); 
		bind(IabHelper.class).toInstance(billingHelper);
		
		//Resources.
		bind(OverFontManager.class).to(AndroidFontManager.class);
		// These bindings name no scope here, so Guice builds a new implementation object for each
		// injection unless the implementation class declares a scope itself.
		bind(OverGraphicsFactory.class).to(AndroidGraphicsFactory.class);
		bind(OverDisplay.class).to(AndroidDisplay.class); 
		bind(OverLog.class).to(AndroidLog.class); 
		bind(OverClipboard.class).to(AndroidClipboard.class); 
		bind(OverSystem.class).to(AndroidSystem.class); 
		bind(OverDictionary.class).to(AndroidDictionary.class); 
		
		//Events
		bind(CameraEventSubscriber.class).to(AndroidCameraEvent.class); 
		// AndroidBillingEvent casts its injected OverFontManager to AndroidFontManager, so it
		// relies on the font manager binding above staying on AndroidFontManager.
		bind(AlbumEventSubscriber.class).to(AndroidAlbumEvent.class); 
		bind(ShareEventSubscriber.class).to(AndroidShareEvent.class); 
		bind(KeyBoardEventSubscriber.class).to(AndroidKeyboardEvent.class); 
		bind(InspirationEventSubscriber.class).to(InstagramEvent.class); 
		bind(BillingEventSubscriber.class).to(AndroidBillingEvent.class); 
		bind(SaveEventSubscriber.class).to(AndroidSaveEvent.class); 
		bind(CropEventSubscriber.class).to(AndroidCropEvent.class); 
	}

}

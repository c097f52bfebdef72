/*
 * Bridges the shared image interfaces to Android: it lists recent MediaStore photos and prefetches
 * square thumbnails for them, hands those thumbnails to receivers, loads images at a requested
 * size, loads the working photo for the canvas, saves bitmaps as JPEG files and renders SVG assets
 * to bitmaps. Photo loads go through the Universal Image Loader singleton and report back through
 * listener callbacks. Thumbnails flow from the listeners set up in getImageURIs into
 * onImageLoaded, which caches them in galleryImages and passes them to any receiver that loadImage
 * parked in waitingList, so a receiver may ask before or after its thumbnail arrives. Pending
 * loader tasks are kept in static maps so the static cancel methods can stop them. cancelRequests
 * also unregisters the gallery observer that the constructor registers.
 */
package com.rallera.over.utilities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.google.common.eventbus.EventBus;
import com.google.inject.Singleton;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallera.over.application.OverActivity;
import com.rallera.over.graphics.AndroidBitmap;
import com.rallera.share.application.OverContext;
import com.rallera.share.events.GeneralEvent;
import com.rallera.share.events.WorkingPhotoEvent;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.ui.controls.LazyImageReceiver;
import com.rallera.share.ui.controls.gallery.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;

/**
 * Handles general photo management operations and provides a layer in between
 * the generic photo interface and Android's specific photo manager.
 * 
 *
 */
public @Singleton class AndroidImageHelper implements LazyImageReceiver, ImageLoader {
	/**
	 * Side of a gallery thumbnail cell before trimming, set in the constructor to a third of the
	 * smaller canvas side; for a 1080 by 1920 canvas it is 360.
	 */
	private int maxSize = 0;
	/**
	 * Pixels taken off each thumbnail side, and the value loadImage returns.
	 */
	private int imageTrim = 0;
	private final OverActivity activity;
	/**
	 * Finished thumbnails keyed by file uri; onImageLoaded fills it and getImageURIs empties it at
	 * the start of each new listing.
	 */
	private Map <String, OverBitmap> galleryImages = new HashMap <String, OverBitmap>();
	/**
	 * Holds at most one receiver per uri; a second loadImage for a uri that has not arrived yet
	 * replaces the first receiver.
	 */
	private Map <String, LazyImageReceiver> waitingList = new HashMap <String, LazyImageReceiver>();
	/**
	 * Static, so each new helper replaces the observer that cancelRequests later unregisters.
	 */
	private static ImageObserver observer;
	/**
	 * In-flight loadImageRequest tasks by uri; putIfAbsent on this concurrent map lets only one
	 * request per uri go ahead at a time.
	 */
	private static ConcurrentMap <String, NonViewAware> targetReferences = new ConcurrentHashMap <String, NonViewAware>();
	/**
	 * Pending thumbnail tasks by uri, kept so that getImageURIs and the static cancel methods can
	 * cancel them.
	 */
	private static Map <String, NonViewAware> galleryImageReferences = new ConcurrentHashMap <String, NonViewAware>();
	private Toast loadingFailedToast;

	/**
	 * Create the helper and register application specific observers.
	 * @param mainActivity
	 * @param canvasWidth
	 * @param canvasHeight
	 * @param eventBus 
	 */
	@Inject
	public AndroidImageHelper(Activity mainActivity, int canvasWidth, int canvasHeight, EventBus eventBus) {
		this.activity = (OverActivity) mainActivity;
		// maxSize starts at 0, so this branch runs on every construction.
		if(maxSize == 0) {
			if(canvasWidth < canvasHeight)
				maxSize = canvasWidth/3;
			else
				maxSize = canvasHeight/3;
		}
		// Half a millimetre, in pixels
		int margin = 1;
		Resources r = activity.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, margin,
	    		r.getDisplayMetrics());
		
		// If one millimetre comes to 17 px, 17/2 = 8.5 rounds to 9, so a 360 px cell asks for a
		// 351 px thumbnail.
		imageTrim = Math.round(px/2);
		
		observer = new ImageObserver(eventBus); //register observer for gallery changes
		// Passing true also delivers changes to descendant uris, so changes to single image rows
		// reach the observer.
		this.activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
		loadingFailedToast = Toast.makeText(mainActivity, "UNABLE TO LOAD PHOTO", Toast.LENGTH_SHORT);
	}
	
	@Override
	public List<String> getImageURIs() {		
		// Cancels thumbnail tasks still pending from an earlier listing, then drops the cached
		// bitmaps and waiting receivers so the new listing starts empty.
		for (NonViewAware t : galleryImageReferences.values()){
			getLoader().cancelDisplayTask(t);
		}
		getLoader().clearMemoryCache();
		galleryImages.clear();
		waitingList.clear();
		final List<String> uris = new ArrayList<String>();
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED };
		// The sort string carries a LIMIT, so at most the 51 most recently added images come back,
		// newest first.
		Cursor imageCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC LIMIT 51");
		if (imageCursor != null) {
			int imageColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// Walking from the last row back to the first visits the images oldest to newest, so
			// loads are queued in that order; the reverse at the end returns the list newest
			// first.
			if(imageCursor.moveToLast()) {
				do {
					final String uri = "file://" + (imageCursor.getString(imageColumnIndex));
					uris.add(uri);
					SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
						final String imageIdentifier = uri;
						LazyImageReceiver imageReceivingControl = AndroidImageHelper.this;
						@Override
					    public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) {
					    	super.onLoadingComplete(imageUri, view, loadedImage);
					    	Log.d("Gallery Loader", "Finished Loading "+imageIdentifier);
					    	
					    	//Trim to square
							int smallDim = Math.min(loadedImage.getWidth(), loadedImage.getHeight());
				
							// Centre crop example: for a 400 by 300 image smallDim is 300, so the
							// crop starts at x 50, y 0 and is 300 pixels square.
							int imageStartHorizontal = ( ( loadedImage.getWidth() - smallDim )/2 );
							int imageStartVertical = ((loadedImage.getHeight() - smallDim)/2);
							
							Bitmap fitted = Bitmap.createBitmap(loadedImage, imageStartHorizontal, imageStartVertical, smallDim, smallDim);
							// The source is recycled once a cropped copy exists, so the listener
							// must not touch loadedImage afterwards. An already square image comes
							// back as itself and is kept.
							if (fitted != loadedImage)
								loadedImage.recycle();
							
					    	// Goes through this helper's onImageLoaded, which caches the bitmap
					    	// and forwards it to any waiting receiver.
					    	imageReceivingControl.onImageLoaded(imageIdentifier, new AndroidBitmap(fitted));
					    	galleryImageReferences.remove(imageIdentifier);
					    }
						@Override
					    public void onLoadingFailed (String imageUri, View view, FailReason failReason){
							super.onLoadingFailed(imageUri, view, failReason);
							Log.d("Gallery Loader - ERROR", "Unable to load bitmap "+imageIdentifier);
							// On failure the view's loading state is turned off and nothing is
							// cached, so a receiver waiting on this uri gets no callback.
							activity.getView().setLoading(false);
						}
					};
					// Square target, for example 360 minus 9 gives 351 by 351; the tracked
					// NonViewAware gets the same size.
					ImageSize targetSize = new ImageSize(maxSize-imageTrim, maxSize-imageTrim);
					galleryImageReferences.put(uri, new NonViewAware(uri, targetSize, ViewScaleType.CROP));
					// Thumbnails are cached on disk, each load starts after a 10 ms delay, and
					// EXIF orientation is applied before the crop.
					DisplayImageOptions displayOptionsScale = new DisplayImageOptions.Builder()
				       .imageScaleType(ImageScaleType.EXACTLY)
				       .considerExifParams(true)
				       .cacheOnDisk(true)
				       .delayBeforeLoading(10)
				       .build();
					getLoader().loadImage(uri,targetSize,displayOptionsScale,listener);
				} while(imageCursor.moveToPrevious());
			}
			imageCursor.close();
		}
		Collections.reverse(uris);
		return uris;	
	}
	
	@Override
	public void onImageLoaded(String uri, OverBitmap bitmap) {
		// Every finished thumbnail is cached, whether or not a receiver is waiting, so later
		// loadImage calls are answered at once.
		galleryImages.put(uri, bitmap);
		if(waitingList.containsKey(uri)) {
			// The waiting receiver is served once and then removed; later receivers for this uri
			// are answered from galleryImages.
			waitingList.get(uri).onImageLoaded(uri, bitmap);
			waitingList.remove(uri);
		}
	}
	
	@Override
	public int loadImage(final String uri, final LazyImageReceiver imageReceiver) {		
		// Calls back synchronously when the thumbnail is already cached; otherwise the receiver is
		// parked until onImageLoaded delivers it.
		if(galleryImages.get(uri)!=null) {
			imageReceiver.onImageLoaded(uri,galleryImages.get(uri));
		} else {
			
			waitingList.put(uri, imageReceiver);
		}
		return imageTrim;
	}

	@Override
	public void loadImageRequest(final String uri, final LazyImageReceiver imageReceiver, final int width, final int height) {		
		// Runs on its own thread because the wait below may block.
		new Thread() {
			public void run() {
				ImageSize targetSize = new ImageSize(width, height);
				NonViewAware target = new NonViewAware(uri, targetSize, ViewScaleType.CROP);
				// This busy-waits while another request for the same uri is in flight, so only one
				// tracked task per uri exists at a time; the check and the put are one atomic step.
				// If a load never calls back, this thread spins forever.
				while(targetReferences.putIfAbsent(uri, target) != null) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						// Do nothing
					}
				}
				
				Log.d("Image Loader","Requesting "+uri);
				SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
					final String imageIdentifier = uri;
					LazyImageReceiver imageReceivingControl = imageReceiver;
					@Override
				    public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						Log.d("Image Loader", "Finished Loading "+imageIdentifier);
				    	// Passes the bitmap on as decoded, without the square crop that thumbnails
				    	// get.
				    	imageReceivingControl.onImageLoaded(imageIdentifier, new AndroidBitmap(loadedImage));
				    	// The entry is removed on both completion and failure, which lets the next
				    	// thread waiting on this uri go ahead.
				    	targetReferences.remove(uri);
				    }
					@Override
				    public void onLoadingFailed (String imageUri, View view, FailReason failReason){
						Log.d("Image Loader - ERROR", "Unable to load bitmap "+imageIdentifier);
						targetReferences.remove(uri);
					}
				};
				
				DisplayImageOptions displayOptionsScale = new DisplayImageOptions.Builder()
		       .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		       .considerExifParams(true)
		       .build();
				
				getLoader().loadImage(uri, targetSize,displayOptionsScale, listener);
			}
		}.start();
	}
	
	/**
	 * Every load and cancel in this helper goes through this one shared Universal Image Loader
	 * instance.
	 */
	public static com.nostra13.universalimageloader.core.ImageLoader getLoader(){
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}
		
	@Override
	public void loadImageToCanvas(String uri, final EventBus eventBus, final int width, final int height, final boolean edited) {
		System.gc();
		Log.d("Gallery Loader", "Load Image: "+uri);
		// The canvas uri is recorded before loading starts, so it is set even if the load fails.
		activity.setCanvasPhotoURI(Uri.parse(uri));
				
		Log.d("Gallery Loader", "Finished Loading Uri" + uri);
		ImageSize targetSize = new ImageSize(width, height);
		final DisplayImageOptions displayOptionsScale = new DisplayImageOptions.Builder()
	       .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	       .considerExifParams(true)
	       .cacheOnDisk(true)
	       .cacheInMemory(false)
	       .build();
		
		final DisplayImageOptions displayOptionsFullRes = new DisplayImageOptions.Builder()
	       .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	       .considerExifParams(true)
	       .cacheInMemory(false)
	       .cacheOnDisk(true)
	       .build();
		
		// Handles the retry after a full-resolution load ran out of memory: success posts the
		// smaller bitmap with the full-resolution flag still true, and failure posts a null photo,
		// hides the loader and shows the toast.
		final SimpleImageLoadingListener outOfMemoryListener = new SimpleImageLoadingListener() {
			@Override
		    public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) {
		    	Log.d("High Res", "Loaded lower res image.");
		    	eventBus.post(new WorkingPhotoEvent(new AndroidBitmap(loadedImage, uri), edited, true));
		    }
			
			@Override
		    public void onLoadingFailed (String imageUri, View view, FailReason failReason) {
		    	eventBus.post(new WorkingPhotoEvent(null, edited, true));
		    	activity.onGeneralEvent(new GeneralEvent(GeneralEvent.EventType.HIDE_LOADER));
		    	loadingFailedToast.show();
		    }
		};
		
		final SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
			
		    public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) {
		    	Log.d("High Res", "Loading completed "+uri);
		    	
		    	// A width of -1 means full resolution, so only sized loads are scaled down; for
		    	// example, 2000 by 1500 with width 1000 gives a ratio of 0.75 and a 1000 by 750
		    	// bitmap, and the original is recycled.
		    	if(loadedImage.getWidth() > width && width != -1) {
		    		try {
			    		float ratio = (float)loadedImage.getHeight()/(float)loadedImage.getWidth();
			    		float newHeight = width*ratio;
			    		Bitmap scaledImage = Bitmap.createScaledBitmap(loadedImage, width, (int)newHeight, true);
			    		loadedImage.recycle();
			    		loadedImage = scaledImage;
		    		} catch (OutOfMemoryError err) {
		    			// If scaling runs out of memory, a null bitmap is posted as for a failed
		    			// load, the toast shows and the loader is hidden.
		    			eventBus.post(new WorkingPhotoEvent(null, edited, true));
		    			loadingFailedToast.show();
		    			activity.onGeneralEvent(new GeneralEvent(GeneralEvent.EventType.HIDE_LOADER));
		    			return;
		    		}
		    	}
		    			    	
		    	// The last flag is true only for full-resolution loads, and only sized loads hide
		    	// the loader here.
		    	eventBus.post(new WorkingPhotoEvent(new AndroidBitmap(loadedImage, uri), edited, width == -1));
				if(width != -1)
				{
					activity.onGeneralEvent(new GeneralEvent(GeneralEvent.EventType.HIDE_LOADER));
				}
		    }
			
			@Override
		    public void onLoadingFailed (String imageUri, View view, FailReason failReason) {
		    	Log.d("High Res", "Failed to load image, OUT OF MEMORY");
		    	super.onLoadingFailed(imageUri, view, failReason);
		    	// Only a full-resolution load that ran out of memory is retried, with both target
		    	// sides set to the display width; any other failure shows the toast and hides the
		    	// loader without posting an event.
		    	if(failReason.getType() == FailReason.FailType.OUT_OF_MEMORY && width == -1)
		    	{
		    		OverContext context = activity.getOverApplication().getContext();
		    		ImageSize targetSize = new ImageSize(context.getDisplay().getDisplayWidth(), context.getDisplay().getDisplayWidth());
		    		getLoader().loadImage(uri,targetSize, displayOptionsScale, outOfMemoryListener);
		    	} else {
		    		AndroidImageHelper.this.loadingFailedToast.show();
		    		activity.onGeneralEvent(new GeneralEvent(GeneralEvent.EventType.HIDE_LOADER));
		    	}
		    }
		};
		
		if(width != -1)
		{
			getLoader().loadImage(uri,targetSize,displayOptionsScale, listener);
		} else {
			getLoader().loadImage(uri,displayOptionsFullRes, listener);
		}
	}
	
	@Override
	public void loadImageToCanvas(String uri, EventBus eventBus, int width,
			int height) {
		// Calls through this overload load the photo as unedited.
		loadImageToCanvas(uri, eventBus, width, height, false);
	}
	
	
	public static void addArtToGallery(Uri currentPhotoPath, Activity activity) {
	    // Asks the media scanner to index the file into MediaStore; the observer registered on
	    // external images may then report a gallery change.
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    mediaScanIntent.setData(currentPhotoPath);
	    activity.sendBroadcast(mediaScanIntent);
	}
	
	public static Uri savePhoto(Bitmap bitmap) {
		// Photos go to an Over folder under the shared Pictures directory, and null is returned if
		// that folder cannot be created.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Over");

	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            Log.d("Over", "failed to create directory");
	            return null;
	        }
	    }

	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    File image = null;
		try {
			// createTempFile adds a unique part between prefix and suffix, so two saves in the
			// same second still get distinct names.
			image = File.createTempFile(
				imageFileName,  /* prefix */
			    ".jpg",         /* suffix */
			    mediaStorageDir      /* storage path */
			);
			FileOutputStream out = null;
			try {
			       out = new FileOutputStream(image.getAbsoluteFile());
			       bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (Exception e) {
				Log.d("Over", "unable to create file");
				image.delete();
				image = null;
			} finally {
			       // If opening the stream failed, out is still null; the Throwable catch absorbs
			       // the resulting exception as well as any close error.
			       try{
			           out.close();
			       } catch(Throwable ignore) {}
			}
		} catch (IOException e) {
			Log.d("Over", "failed to create "+imageFileName+" in "+mediaStorageDir.getAbsolutePath());
		}
		// If writing failed after the file was created, the file is deleted and null is returned.
		if (image == null) {
			return null;
		}
		return Uri.parse("file://" + image.getAbsolutePath());
	}
	
	public static void cancelGalleryRequests(Activity activity) {
		// Stops only thumbnail tasks; loadImageRequest tasks and the observer are left running.
		for (NonViewAware t : galleryImageReferences.values()){
			getLoader().cancelDisplayTask(t);
		}
	}
	
	public static void cancelRequests(Activity activity) {
		for (NonViewAware t : galleryImageReferences.values()){
			getLoader().cancelDisplayTask(t);
		}
		
		for(NonViewAware t : targetReferences.values()) {
			getLoader().cancelDisplayTask(t);
		}
		
		// Because the observer is static, this unregisters the one from the most recently built
		// helper.
		if(observer!=null) {
			activity.getContentResolver().unregisterContentObserver(observer);
		}
	}

	@Override
	public AndroidBitmap loadSVG(String svgLocation, float width, float pixelsPerUnit) {
		AndroidBitmap ab = null;
		try {
			final SVG svg = SVGParser.getSVGFromAsset(activity.getAssets(), svgLocation);
			// The height keeps the SVG's aspect ratio: a width of 200 with limits of 100 by 50
			// gives h = 100.
			float h = width * (svg.getLimits().height()/svg.getLimits().width());
			int pixelHeight = Math.round(h);
			int pixelWidth = Math.round(width);
			
			Bitmap b = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			Picture picture = svg.getPicture();
			RectF pictureRect = new RectF(0,0,width, h); 
			canvas.drawPicture(picture, pictureRect);
			ab = new AndroidBitmap(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ab;
	}
}

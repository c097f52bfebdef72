/*
 * Builds the Android-backed graphics objects behind the Over interfaces, loading bitmaps and fonts
 * from the activity's assets. Bitmaps it creates or decodes are wrapped in AndroidBitmap without a
 * source string. Canvases it creates draw straight into the pixels of the bitmap they were made
 * from. Fonts are cached by asset name in a map shared by every instance, so each font file is
 * read from assets only once.
 */
package com.rallera.over.graphics;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.Typeface;

import com.google.inject.Singleton;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverPath;
import com.rallera.share.graphics.OverRegion;
import com.rallera.share.graphics.OverTypeface;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

@Singleton
public class AndroidGraphicsFactory implements OverGraphicsFactory {

    private Activity activity;
    
    /**
     * Static and never pruned, so entries live as long as the class and are shared by every
     * factory instance.
     */
    private static Map<String, AndroidTypeface> fontCache = new HashMap<String, AndroidTypeface>();
    
    @Inject
    public AndroidGraphicsFactory(Activity mainActivity) {
        this.activity = mainActivity;
    }

    public OverPaint createPaint(){
        // Both flags are set on every paint made here: bitmap filtering smooths scaled bitmap
        // drawing, and linear text enables smooth scaling of text.
        return new AndroidPaint(new Paint(Paint.FILTER_BITMAP_FLAG|Paint.LINEAR_TEXT_FLAG));    
    }

    public OverBitmap createBitmap(Path pathType, String fileName) throws IOException{
        AssetManager assetManager = activity.getResources().getAssets();
        // decodeStream returns null if the data cannot be decoded, giving a wrapper that reads as
        // recycled. The asset stream is closed either way.
        InputStream in = assetManager.open(fileName);
        try {
            return new AndroidBitmap(BitmapFactory.decodeStream(in));
        } finally {
            in.close();
        }
    }

    @Override
    public OverBitmap createScaledBitmap(OverBitmap bitmap, int width, int height) {
        // Filtering is on for smooth scaling; the returned wrapper has no source string and a
        // last-used time of 0.
        return new AndroidBitmap(Bitmap.createScaledBitmap(toBitmap(bitmap), width, height, true));
    }

    public OverBitmap createBitmap(int width, int height) {
        // ARGB_8888 uses four bytes per pixel, so 100 by 50 takes 20,000 bytes.
        return new AndroidBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public OverCanvas createCanvas(OverBitmap bitmap){
        // Drawing on the returned canvas changes the given bitmap's pixels directly.
        return new AndroidCanvas(new Canvas(toBitmap(bitmap)));
    }

    public OverTypeface createTypeface(Path pathType, String fileName) {
    	AndroidTypeface typeFace;
    	// The key is the file name alone, so the same name returns the same wrapper on every later
    	// call.
    	if (fontCache.containsKey(fileName)) {
    		typeFace = fontCache.get(fileName);
    	} else {
	        AssetManager assetManager = activity.getResources().getAssets();
	        // Typeface.create with NORMAL derives the normal style from the face loaded from the
	        // asset.
	        Typeface tf = Typeface.create(Typeface.createFromAsset(assetManager, fileName), Typeface.NORMAL);
	        
	        typeFace = new AndroidTypeface(tf);
	        fontCache.put(fileName, typeFace);
        }
        return typeFace;
    }

	@Override
	public OverRegion createRegion(int left, int top, int right, int bottom) {
		return new AndroidRegion(new Region(left, top, right, bottom));
	}

	@Override
	public OverRegion createRegion() {
		return new AndroidRegion(new Region());
	}

	private Bitmap toBitmap(OverBitmap bitmap){
        return ((AndroidBitmap)bitmap).getBitmap();
    }

	@Override
	public OverPath createPath() {
		return new AndroidPath();
	}

}

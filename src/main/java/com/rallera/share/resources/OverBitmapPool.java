package com.rallera.share.resources;

import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.ui.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Reuses bitmaps keyed by Size so repeated work does not allocate each time. Not thread-safe: the
 * maps are plain HashMaps.
 */
public class OverBitmapPool {
	
	/**
	 * A free bitmap idle longer than this is recycled, and eviction runs at most once per this
	 * interval.
	 */
	private static int POOL_EVICT_TIME_MS = 5000; 

    @Inject
	private OverGraphicsFactory graphicsFactory;
	
	/**
	 * Free bitmaps by size. Size must supply equals and hashCode for reuse to match.
	 */
	private Map<Size, List<OverBitmap>> pool = new HashMap<Size, List<OverBitmap>>();
	/**
	 * Bitmaps handed out, mapped to the size list they go back to on release.
	 */
	private Map<OverBitmap, Size> poolInUse = new HashMap<OverBitmap, Size>();
	private long lastTimeChecked;
	public OverBitmapPool() {
		super();
	}
	
	/**
	 * Used by dependency injection to give this object the graphics implementation
	 * instead of calling a static stateful version.
	 * 
	 * @param graphicsFactory
	 */
	@Inject
	public OverBitmapPool(OverGraphicsFactory graphicsFactory) {
		this();
		this.graphicsFactory = graphicsFactory;
	}
    
    /**
     * Pre-allocates amount bitmaps of this size into the free list. Non-positive amount only
     * ensures the list exists.
     */
    public void requestSizeCache(Size size, int amount) {
        List<OverBitmap> bitmapPool;
        
        if (pool.containsKey(size)) {
            bitmapPool = pool.get(size);
        } else {
            bitmapPool = new ArrayList<OverBitmap>();
            pool.put(size, bitmapPool);
        }
        
        for (int i = 0; i < amount; i++) {
            // Size is cast to int, so fractional dimensions are truncated, e.g. 10.7 x 5.2 gives
            // 10 x 5.
            OverBitmap bitmap = graphicsFactory.createBitmap((int) size.getWidth(), (int) size.getHeight());
            bitmapPool.add(bitmap);
        }
    }
	
	/**
	 * Returns a free bitmap of this size, or a new one. Returns null if allocation runs out of
	 * memory, so callers must check.
	 */
	public OverBitmap request(Size size) {
		List<OverBitmap> bitmapPool;
		
		if (pool.containsKey(size)) {
			bitmapPool = pool.get(size);
		} else {
			bitmapPool = new ArrayList<OverBitmap>();
			pool.put(size, bitmapPool);
		}
		
		OverBitmap bitmap;
		
		if (bitmapPool.size() > 0) {
			bitmap = bitmapPool.get(0);
			bitmapPool.remove(bitmap);
			// Tracking is what lets release return it to the pool.
			poolInUse.put(bitmap, size);
		} else {
			try {
				bitmap = graphicsFactory.createBitmap((int) size.getWidth(), (int) size.getHeight());
    		    poolInUse.put(bitmap, size);
    		} catch (OutOfMemoryError e) {
    		    bitmap = null;
    		}
		}
		
		return bitmap;
	}

	/**
	 * Bitmaps not handed out by request are ignored, so release is safe to call twice.
	 */
	public void release(OverBitmap bitmap) {
		
		if (poolInUse.containsKey(bitmap)) {
			Size size = poolInUse.get(bitmap);
			poolInUse.remove(bitmap);
			
			List<OverBitmap> bitmapPool;
			
			if (pool.containsKey(size)) {
				bitmapPool = pool.get(size);
			} else {
				bitmapPool = new ArrayList<OverBitmap>();
				pool.put(size, bitmapPool);
			}
			
			bitmapPool.add(bitmap);
		}
	}
	
	/**
	 * Evict old bitmaps once in a while that haven't been used for a while.
	 * 
	 * This is not a real cache, just a reusable pool for short term performance,
	 * so, this clears out the buffers in a timely manner so things don't hang
	 * around in memory when not needed.
	 */
	public void reclaimOldMemory() {
		// Throttles the scan; lastTimeChecked starts at 0, so the first call always scans.
		if ( (System.currentTimeMillis() - lastTimeChecked) > POOL_EVICT_TIME_MS ) {
			
			lastTimeChecked = System.currentTimeMillis();
			
			// Only free bitmaps are examined; bitmaps in use are never recycled here.
			for (Size size : pool.keySet()) {
				List<OverBitmap> bitmapList = pool.get(size);
				
				Iterator<OverBitmap> it = bitmapList.iterator();

				while (it.hasNext()) {
					OverBitmap bitmap = it.next();
					// Unboxes getLastTimeUsed, so a bitmap that never had it set throws
					// NullPointerException here.
					if ( (System.currentTimeMillis() - bitmap.getLastTimeUsed()) > POOL_EVICT_TIME_MS ) {
						// Removed through the iterator, which avoids
						// ConcurrentModificationException during the loop.
						it.remove();
						bitmap.recycle();
					}
				}
				
			}
		}
	}

}

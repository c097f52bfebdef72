/*
 * Wraps an Android Region so shared code can build regions from paths and read their bounds.
 */
package com.rallera.over.graphics;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

import com.rallera.share.graphics.OverPath;
import com.rallera.share.graphics.OverRect;
import com.rallera.share.graphics.OverRegion;

public class AndroidRegion implements OverRegion {

	private Region region;
	
	public AndroidRegion(Region region) {
		this.region = region;
	}
	@Override
	public void setPath(OverPath path, OverRegion clip) {
		// The region becomes the path's area limited to the clip region, and both arguments must
		// be Android wrappers.
		region.setPath(toPath(path), toRegion(clip));
	}
	public Region getRegion() {
		return region;
	}
	@Override
	public OverRect getBounds() {
		Rect bounds = region.getBounds();
		return new OverRect(bounds.left, bounds.top, bounds.bottom, bounds.right);
	}
    private Path toPath(OverPath path) {
        return ((AndroidPath) path).getPath();
    }
	private Region toRegion(OverRegion clip) {
		return ((AndroidRegion)clip).getRegion();
	}
	
}

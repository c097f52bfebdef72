/*
 * Contract for listing image URIs and loading them by URI, either to a LazyImageReceiver or onto
 * an EventBus at a view size, plus rendering SVGs to bitmaps.
 */
package com.rallera.share.ui.controls.gallery;

import com.google.common.eventbus.EventBus;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.ui.controls.LazyImageReceiver;

import java.util.List;

public interface ImageLoader
{

    /**
     * PhotoGallery uses the returned int as thumbnail padding.
     */
    int loadImage( String uri, final LazyImageReceiver receiver );

    List<String> getImageURIs();

    void loadImageToCanvas( String uri, EventBus eventBus, int viewWidth, int viewHeight );

    void loadImageToCanvas( String uri, EventBus eventBus, int viewWidth, int viewHeight, boolean crop );

    void loadImageRequest( String uri, LazyImageReceiver receiver, int maxWidth, int maxHeight );

    OverBitmap loadSVG( final String svgUri, float width, float pixelsPerUnit );

}

/*
 * Shared appearance constants: font asset paths, alpha levels, a store banner image path and a
 * button gap factor.
 */
package com.rallera.share.ui;

public interface Theme {
    public static final String HEAVY_FONT = "fonts/nonuser/ProximaNova-Black.ttf";
    public static final String LIGHT_FONT = "fonts/nonuser/ProximaNova-Light.otf";
    /**
     * Alpha on a 0–255 scale: 255 times 0.8 rounds to 204.
     */
    public static final int ALPHA = Math.round(1.00f*255.0f*0.8f);
    public static final int ALPHA_LIGHT = Math.round(1.00f*255.0f*0.7f);
    public static final String STORE_BANNER_URI = "assets://images/store/store.png";
    public static final float BUTTON_GAP_FACTOR = 0.2f;
}

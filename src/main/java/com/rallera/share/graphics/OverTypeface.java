package com.rallera.share.graphics;

/**
 * A marker
 * 
 */
public interface OverTypeface {
}

package com.rallera.share.resources;

/**
 * Used to communicate back to the native platform
 * for things we can't easily determine in a cross-platform way.
 *
 */
public interface NativePlatformHelper {

	/**
	 * Whether this device can offer camera input.
	 */
	boolean isCameraSupported();
}

/*
 * Reports the application's version name string.
 */
package com.rallera.share.resources;

public interface OverSystem {

	String getVersionName();

}

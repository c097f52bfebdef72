/*
 * Something that loads itself and reports whether it is loaded.
 */
package com.rallera.share.resources;

public interface OverLoadable {

	void load();

	boolean isLoaded();

}

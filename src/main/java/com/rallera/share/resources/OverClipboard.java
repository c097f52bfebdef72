/*
 * Clipboard text access: check for text, read it, replace it.
 */
package com.rallera.share.resources;

public interface OverClipboard {

	boolean hasText();

	String getText();

	void putText(String text);

}

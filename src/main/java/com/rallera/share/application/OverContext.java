/*
 * Gathers injected platform services behind getters, so that other classes can reach all of them
 * through one shared object. It also holds mutable state set by callers: the open document, a
 * current screen and an application screen. Guice fills the service fields after construction. The
 * document and both screens stay null until their setters run. The constructor loads the label
 * bundle before any injection happens.
 */
package com.rallera.share.application;

import com.google.common.eventbus.EventBus;
import com.rallera.share.graphics.OverDisplay;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.log.OverLog;
import com.rallera.share.resources.NativePlatformHelper;
import com.rallera.share.resources.OverBitmapPool;
import com.rallera.share.resources.OverClipboard;
import com.rallera.share.resources.OverDictionary;
import com.rallera.share.resources.OverFontManager;
import com.rallera.share.resources.OverSystem;
import com.rallera.share.ui.Screen;
import com.rallera.share.ui.controls.OverDocument;
import com.rallera.share.ui.controls.gallery.ImageLoader;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.inject.Inject;

/**
 * Encapsulation to make dependencies cleaner between classes that need access
 * to parts of the Over Share Kit
 *
 */
public class OverContext {

	@Inject
	private EventBus eventBus;

	@Inject
	private OverLog log;

	@Inject
	private NativePlatformHelper nativePlatformHelper;

	@Inject
	private OverBitmapPool bitmapPool;

	@Inject
	private OverGraphicsFactory graphicsFactory;

	@Inject
	private OverDisplay display;

	@Inject
	private OverFontManager fontManager;

	@Inject
	private ImageLoader imageLoader;

	/**
	 * Not injected; stays null until setDocument is called.
	 */
	private OverDocument document;

	private Screen currentScreen;

	@Inject
	private OverClipboard clipboard;

	@Inject
	private OverDictionary dictionary;

	@Inject
	private OverSystem system;

	/**
	 * Set by the constructor and replaceable later through setResourceBundle.
	 */
	private ResourceBundle labels;
	
	private Screen screen;

	public NativePlatformHelper getNativePlatformHelper() {
		return nativePlatformHelper;
	}

	public OverContext() {

		// Requests the English labels. ResourceBundle.getBundle throws MissingResourceException if
		// no LabelsBundle can be found, which makes constructing the context fail.
		ResourceBundle labels = ResourceBundle.getBundle("LabelsBundle", Locale.ENGLISH);
		setResourceBundle(labels);

	}

	public OverDocument getDocument() {
		return this.document;
	}

	public void setDocument(OverDocument document) {
		this.document = document;
	}

	public OverGraphicsFactory getGraphicsFactory() {
		return graphicsFactory;
	}

	public OverFontManager getFontManager() {
		return fontManager;
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public OverDisplay getDisplay() {
		return display;
	}

	public OverLog getLog() {
		return log;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public OverBitmapPool getBitmapPool() {
		return bitmapPool;
	}

	public Screen getCurrentScreen() {
		return currentScreen;
	}

	public void setCurrentScreen(Screen currentScreen) {
		this.currentScreen = currentScreen;
	}

	public OverClipboard getClipboard() {
		return clipboard;
	}

	/**
	 * Replaces the injected clipboard, so later calls to getClipboard return the new one.
	 */
	public void setClipboard(OverClipboard clipboard) {
		this.clipboard = clipboard;
	}

	public OverDictionary getDictionary() {
		return dictionary;
	}

	public void setDictionary(OverDictionary dictionary) {
		this.dictionary = dictionary;
	}

	public OverSystem getSystem() {
		return system;
	}

	public void setResourceBundle(ResourceBundle labels) {
		this.labels = labels;
	}

	public ResourceBundle getLabels() {
		return labels;
	}

	/**
	 * Stores the given screen as the one returned by getScreen. This field is separate from
	 * currentScreen, and each setter changes only its own field.
	 */
	public void setApplication(Screen screen) {
		this.screen = screen;

	}

	public Screen getScreen() {
		return screen;
	}
	
	

}

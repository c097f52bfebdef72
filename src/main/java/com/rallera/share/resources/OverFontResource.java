/*
 * Describes one font, created in one of two states. The first state wraps an existing typeface
 * under a name and is marked loaded. The second state records where the font file lives, as a Path
 * type plus a resource path, and is marked not loaded, with a null typeface. The typeface, name,
 * source and loaded flag can all be changed later through setters. Credit can only be set at
 * construction.
 */
package com.rallera.share.resources;

import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverTypeface;

public class OverFontResource {
	
	private OverTypeface typeface;
	private String name;
	private OverGraphicsFactory.Path pathType;
	private String resourcePath;
	private String credit;
	private boolean loaded;
	
	/**
	 * This form leaves pathType and resourcePath null, so the resource carries no file location.
	 */
	public OverFontResource(String fontName, OverTypeface typeface) {
		this.name = fontName;
		this.typeface = typeface;
		this.setLoaded(true);
	}
	
	/**
	 * The name stays null here unless the three- or four-argument constructor sets it.
	 */
	public OverFontResource(OverGraphicsFactory.Path pathType, String resourcePath) {
		this.setResourceInfo(pathType, resourcePath);
		this.setLoaded(false);
	}

	public OverFontResource(OverGraphicsFactory.Path pathType, String resourcePath, String displayName) {
		this(pathType, resourcePath);
		this.name = displayName;
	}

	/**
	 * Chains through the three- and two-argument constructors, so the result is unloaded, with
	 * location, display name and credit set.
	 */
	public OverFontResource(OverGraphicsFactory.Path pathType, String resourcePath, String displayName,
			String credit) {
		this(pathType, resourcePath, displayName);
		this.credit = credit;
	}

	public void setResourceInfo(OverGraphicsFactory.Path pathType, String resourcePath) {
		this.setPathType(pathType);
		this.setResourcePath(resourcePath);
	}

	public OverTypeface getTypeface() {
		return typeface;
	}

	/**
	 * Setting the typeface does not change the loaded flag; the two are updated independently.
	 */
	public void setTypeface(OverTypeface typeface) {
		this.typeface = typeface;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public OverGraphicsFactory.Path getPathType() {
		return pathType;
	}

	public void setPathType(OverGraphicsFactory.Path pathType) {
		this.pathType = pathType;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public String getCredit() {
		return credit;
	}

}

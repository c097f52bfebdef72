/*
 * Spell-check hook that takes one word and returns nothing.
 */
package com.rallera.share.resources;

public interface OverDictionary {

	void checkSpelling(String word);

}

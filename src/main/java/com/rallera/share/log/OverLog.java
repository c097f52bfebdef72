/*
 * Debug logger taking a tag and a message, with three shared tags.
 */
package com.rallera.share.log;

public interface OverLog {
	
	public static String PERFORMANCE_TAG = "PERFORMANCE";
	public static String BILLING_TAG = "BILLING";
	public static String EVENT_TAG = "EVENT";
	
	public void debug(String tag, String message);
}

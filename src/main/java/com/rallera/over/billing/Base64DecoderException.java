/*
 * Checked exception for Base64 decoding failures; only the no-argument constructor also reports
 * the new instance to CrashReporter.
 */
package com.rallera.over.billing;

import crashreporter.CrashReporter;

/**
 * Exception thrown by the Base64 decoder.
 */
public class Base64DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public Base64DecoderException() {
        super();
        CrashReporter.onException(this);
        }

    public Base64DecoderException(String s) {
        super(s);
    }
}

/*
 * Checked exception carrying the reason, and optionally the underlying cause, when a one-time code
 * cannot be produced.
 */
package com.google.android.apps.authenticator;

/**
 * Failure to compute a one-time password.
 */
public class OtpSourceException extends Exception {

	private static final long serialVersionUID = 1L;

	public OtpSourceException(String message) {
		super(message);
	}

	public OtpSourceException(String message, Throwable cause) {
		super(message, cause);
	}
}

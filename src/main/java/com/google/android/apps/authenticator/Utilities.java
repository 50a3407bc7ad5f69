package com.google.android.apps.authenticator;

/**
 * Utility class with miscellaneous methods used by Authenticator.
 * 
 */
public class Utilities {

	/**
	 * @param millis
	 *            number of milliseconds
	 * @return number of seconds equivalent to the given milliseconds
	 */
	public static final long millisToSeconds(long millis) {
		return millis / SECOND_IN_MILLIS;
	}

	/**
	 * @param seconds
	 *            number of seconds
	 * @return number of milliseconds equivalent to the given seconds
	 */
	public static final long secondsToMillis(long seconds) {
		return seconds * SECOND_IN_MILLIS;
	}

	// Private constructor to prevent instantiation
	private Utilities() {
	}

	public static final long SECOND_IN_MILLIS = 1000;
	public static final long MINUTE_IN_MILLIS = 60000;

	/**
	 * Invalid QR code error dialog.
	 */
	public static final int INVALID_QR_CODE = 3;

	/**
	 * Invalid secret in QR code error dialog.
	 */
	public static final int INVALID_SECRET_IN_QR_CODE = 7;

	/**
	 * Download dialog.
	 */
	public static final int DOWNLOAD_DIALOG = 0;

	/**
	 * Multiple accounts dialog.
	 */
	public static final int MULTIPLE_ACCOUNTS_DIALOG = 1;

}

package com.google.android.apps.authenticator;

/**
 * Source of time-based one-time passwords.
 */
public interface OtpSource {

	/**
	 * @return the current code of the account with the given Base32 secret
	 */
	String getNextCode(String accountName, String secret) throws OtpSourceException;

	TotpCounter getTotpCounter();

	TotpClock getTotpClock();
}

package com.google.android.apps.authenticator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for signing with OTP account secrets.
 */
public class AccountDb {
	public static final Integer DEFAULT_HOTP_COUNTER = 0;

	private static byte[] decodeKey(String secret)
			throws Base32String.DecodingException {
		return Base32String.decode(secret);
	}

	public static PasscodeGenerator.Signer getSigningOracle(String secret) {
		try {
			byte[] keyBytes = decodeKey(secret);
			final Mac mac = Mac.getInstance("HMACSHA1");
			mac.init(new SecretKeySpec(keyBytes, ""));

			// Create a signer object out of the standard Java MAC
			// implementation.
			return new PasscodeGenerator.Signer() {
				public byte[] sign(byte[] data) {
					return mac.doFinal(data);
				}
			};
		} catch (Exception error) {
			return null;
		}
	}

}

package com.google.android.apps.authenticator;

import java.util.Locale;

/**
 * Base32 decoding (RFC 4648 alphabet A-Z, 2-7) of OTP account secrets.
 */
public class Base32String {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	private Base32String() {
	}

	/**
	 * Decodes a Base32 string; spaces, dashes and '=' padding are ignored, case does not matter.
	 */
	public static byte[] decode(String encoded) throws DecodingException {
		String s = encoded.trim().replace("-", "").replace(" ", "").replace("=", "").toUpperCase(Locale.US);
		byte[] out = new byte[s.length() * 5 / 8];
		int buffer = 0;
		int bits = 0;
		int next = 0;
		for (char c : s.toCharArray()) {
			int value = ALPHABET.indexOf(c);
			if (value < 0) {
				throw new DecodingException("Illegal character: " + c);
			}
			buffer = (buffer << 5) | value;
			bits += 5;
			if (bits >= 8) {
				out[next++] = (byte) (buffer >> (bits - 8));
				bits -= 8;
			}
		}
		return out;
	}

	public static class DecodingException extends Exception {
		private static final long serialVersionUID = 1L;

		public DecodingException(String message) {
			super(message);
		}
	}
}

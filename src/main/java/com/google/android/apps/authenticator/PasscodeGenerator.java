package com.google.android.apps.authenticator;

import java.nio.ByteBuffer;

/**
 * HOTP (RFC 4226): signs the counter value and truncates the signature to a decimal code.
 */
public class PasscodeGenerator {

	/** Signs data with the account secret. */
	public interface Signer {
		byte[] sign(byte[] data) throws Exception;
	}

	private final Signer signer;
	private final int codeLength;

	public PasscodeGenerator(Signer signer, int passCodeLength) {
		this.signer = signer;
		this.codeLength = passCodeLength;
	}

	/**
	 * @return the code for the counter value, left-padded with zeros
	 */
	public String generateResponseCode(long state) throws Exception {
		byte[] hash = signer.sign(ByteBuffer.allocate(8).putLong(state).array());
		int offset = hash[hash.length - 1] & 0xf;
		int truncated = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
		int code = truncated % (int) Math.pow(10, codeLength);
		StringBuilder result = new StringBuilder(Integer.toString(code));
		while (result.length() < codeLength) {
			result.insert(0, '0');
		}
		return result.toString();
	}
}

/*
 * Computes the current code for an account: the secret becomes a signer, the synchronised clock's
 * time becomes a 30-second step count through the shared TotpCounter, and PasscodeGenerator turns
 * that count into a 6-digit string.
 */
package com.google.android.apps.authenticator;

/**
 * TOTP codes: 6 digits, 30-second steps, HMAC-SHA1 over the Base32 secret, at the time of the
 * server-synchronised clock.
 */
public class OtpProvider implements OtpSource {

	private static final int PIN_LENGTH = 6;
	private static final long TIME_STEP = 30;

	private final TotpCounter mTotpCounter = new TotpCounter(TIME_STEP);
	private final TotpClock mTotpClock;

	public OtpProvider(TotpClock totpClock) {
		mTotpClock = totpClock;
	}

	@Override
	public String getNextCode(String accountName, String secret) throws OtpSourceException {
		PasscodeGenerator.Signer signer = secret == null ? null : AccountDb.getSigningOracle(secret);
		// A null secret, or a secret that yields no signer, is reported as OtpSourceException
		// instead of returning a code.
		if (signer == null) {
			throw new OtpSourceException("No valid secret for " + accountName);
		}
		// If the clock reads 95 s since the epoch, the counter value is 95 / 30 = 3.
		long value = mTotpCounter.getValueAtTime(Utilities.millisToSeconds(mTotpClock.currentTimeMillis()));
		try {
			return new PasscodeGenerator(signer, PIN_LENGTH).generateResponseCode(value);
		} catch (Exception e) {
			throw new OtpSourceException("Crypto failure", e);
		}
	}

	@Override
	public TotpCounter getTotpCounter() {
		return mTotpCounter;
	}

	@Override
	public TotpClock getTotpClock() {
		return mTotpClock;
	}
}

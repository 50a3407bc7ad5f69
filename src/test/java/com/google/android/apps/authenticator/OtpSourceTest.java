/*
 * Checks one-time codes from the injected provider against a server time saved on its clock, and
 * that an undecodable secret raises OtpSourceException.
 */
package com.google.android.apps.authenticator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Codes follow the server-synchronised clock (RFC 6238 SHA-1 test secret, 6 digits). */
@RunWith(RobolectricTestRunner.class)
public class OtpSourceTest {

	@Test
	public void codeAtServerTime() throws Exception {
		OtpSource otp = DependencyInjector.getOtpProvider();
		// Server time is saved in milliseconds, and the code depends on it rather than on the
		// device clock.
		otp.getTotpClock().saveServerTimeMillis(59000L);
		assertEquals("287082", otp.getNextCode("oa", "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"));
		otp.getTotpClock().saveServerTimeMillis(1111111109000L);
		assertEquals("081804", otp.getNextCode("oa", "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"));
	}

	@Test(expected = OtpSourceException.class)
	public void badSecretFails() throws Exception {
		// The secret contains a space and the digit 1, and neither is in the base32 alphabet.
		DependencyInjector.getOtpProvider().getNextCode("oa", "not base32 1");
	}
}

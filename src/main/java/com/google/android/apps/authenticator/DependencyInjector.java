/*
 * Keeps one context and one lazily built OTP source in static fields behind synchronized methods.
 * Only the first configured context is kept until close, getOtpProvider builds the provider from
 * whatever context is held at its first call, and close clears both so they can be set again.
 */
package com.google.android.apps.authenticator;

import android.content.Context;

/**
 * Holds the objects shared by the OTP screens; configured once at application start.
 */
public class DependencyInjector {

	private static Context sContext;
	private static OtpSource sOtpProvider;

	private DependencyInjector() {
	}

	public static synchronized void configureForProductionIfNotConfigured(Context context) {
		if (sContext == null) {
			sContext = context;
		}
	}

	public static synchronized OtpSource getOtpProvider() {
		if (sOtpProvider == null) {
			sOtpProvider = new OtpProvider(new TotpClock(sContext));
		}
		return sOtpProvider;
	}

	public static synchronized void close() {
		sOtpProvider = null;
		sContext = null;
	}
}

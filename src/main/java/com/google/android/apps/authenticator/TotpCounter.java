package com.google.android.apps.authenticator;

/**
 * Counter of the TOTP protocol: the number of whole time steps since the Unix epoch.
 */
public class TotpCounter {

	private final long timeStep;

	/**
	 * @param timeStep length of one step in seconds
	 */
	public TotpCounter(long timeStep) {
		this.timeStep = timeStep;
	}

	public long getTimeStep() {
		return timeStep;
	}

	/**
	 * @param time seconds since the Unix epoch
	 */
	public long getValueAtTime(long time) {
		return time >= 0 ? time / timeStep : (time - (timeStep - 1)) / timeStep;
	}

	/**
	 * @return the time in seconds at which the counter value starts
	 */
	public long getValueStartTime(long value) {
		return value * timeStep;
	}
}

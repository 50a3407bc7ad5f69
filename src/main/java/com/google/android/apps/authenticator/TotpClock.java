package com.google.android.apps.authenticator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Clock class for TOTP protocol. This class is used to access the current time.
 */
public class TotpClock {
	// Identifiers for preferences where TOTP time data is stored.
	static final String PREFERENCE_KEY_SERVER_TIME = "servertime";
	static final String PREFERENCE_KEY_LOCAL_TIME = "localtime";

	// Shared preferences object used to store time data.
	private final SharedPreferences mPreferences;

	// Constructor is called with context for the activity.
	public TotpClock(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * @return current time in milliseconds, adjusted by the last server sync
	 */
	public long currentTimeMillis() {
		return getCurrentTimeMillis();
	}

	/**
	 * Saves the server time together with the local time at which it was
	 * received.
	 * 
	 * @param serverTimeMillis
	 *            current time on server in milliseconds since Jan 1, 1970
	 */
	public void saveServerTimeMillis(long serverTimeMillis) {
		// Save server's current time in preferences.
		mPreferences.edit().putLong(PREFERENCE_KEY_SERVER_TIME, serverTimeMillis)
				.commit();

		// Save local time synced with server in preferences.
		mPreferences.edit().putLong(PREFERENCE_KEY_LOCAL_TIME,
				System.currentTimeMillis()).commit();
	}

	/**
	 * Get the current time using the last known difference between the server
	 * and the local time.
	 * 
	 * @return time on server
	 */
	public long getCurrentTimeMillis() {
		// The current time value ends up being the server time, but we cannot
		// trust how much time has elapsed since. Subtracting the synced device
		// time from the current time gives us the amount of time elapsed since
		// the last sync. By adding in the last sync's server time we get an
		// accurate current server time.

		long serverTime = mPreferences.getLong(PREFERENCE_KEY_SERVER_TIME, 0L);
		long currentTime;
		if (0L != serverTime) {
			long localTime = mPreferences.getLong(PREFERENCE_KEY_LOCAL_TIME, 0L);
			currentTime = System.currentTimeMillis()
					- localTime + serverTime;
		} else {
			// Just get local system time if no sync with server has occurred
			// yet.
			currentTime = System.currentTimeMillis();
		}
		return currentTime;
	}

	/**
	 * Clears time data from shared preferences.
	 */
	public void clearTimeData() {
		mPreferences.edit().putLong(PREFERENCE_KEY_SERVER_TIME, 0).commit();
		mPreferences.edit().putLong(PREFERENCE_KEY_LOCAL_TIME, 0).commit();
	}

}

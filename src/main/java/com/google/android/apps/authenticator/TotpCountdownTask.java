/*
 * Polls the clock on the main looper. Each run works out the current TOTP counter value, tells the
 * listener when it has changed and how many milliseconds the code has left, then reposts itself.
 * startAndNotifyListener runs the first pass on the caller's thread, and stop ends the loop for
 * good.
 */
package com.google.android.apps.authenticator;

import android.os.Handler;
import android.os.Looper;

/**
 * Tells its listener, every refresh period, how long the current TOTP code stays valid, and when
 * a new code starts.
 */
public class TotpCountdownTask implements Runnable {

	public interface Listener {
		void onTotpCountdown(long millisRemaining);

		void onTotpCounterValueChanged();
	}

	private final TotpCounter mCounter;
	private final TotpClock mClock;
	private final long mRemainingTimeNotificationPeriod;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Starting below any real value makes the first run always report a counter change.
	 */
	private long mLastSeenCounterValue = Long.MIN_VALUE;
	private boolean mShouldStop;
	private Listener mListener;

	public TotpCountdownTask(TotpCounter counter, TotpClock clock, long remainingTimeNotificationPeriod) {
		mCounter = counter;
		mClock = clock;
		mRemainingTimeNotificationPeriod = remainingTimeNotificationPeriod;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void startAndNotifyListener() {
		if (mShouldStop) {
			throw new IllegalStateException("Task already stopped and cannot be restarted.");
		}
		run();
	}

	public void stop() {
		mShouldStop = true;
		mHandler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (mShouldStop) {
			return;
		}
		long now = mClock.currentTimeMillis();
		long value = mCounter.getValueAtTime(Utilities.millisToSeconds(now));
		if (value != mLastSeenCounterValue) {
			mLastSeenCounterValue = value;
			if (mListener != null) {
				mListener.onTotpCounterValueChanged();
			}
		}
		// With a 30 s step and the clock at 95 s, the value is 3 and value 4 starts at 120 s,
		// leaving 25,000 ms.
		long remaining = Utilities.secondsToMillis(mCounter.getValueStartTime(value + 1)) - now;
		if (mListener != null) {
			mListener.onTotpCountdown(remaining);
		}
		// Waiting the shorter of the time left and the refresh period makes the next run land on
		// the step boundary when that comes sooner, e.g. 40 ms left with a 100 ms period waits 40
		// ms.
		mHandler.postDelayed(this, Math.min(remaining, mRemainingTimeNotificationPeriod));
	}
}

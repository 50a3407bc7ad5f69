/*
 * Helper of the Baidu search stand-ins: there is no Baidu search service here, so each search
 * answers its listener, on the main thread, with an empty result (RESULT_NOT_FOUND).
 */
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

public final class Searches {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private Searches() {
	}

	public static boolean answer(Runnable callListener) {
		MAIN.post(callListener);
		return true;
	}
}

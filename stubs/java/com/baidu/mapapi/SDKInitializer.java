/* Stand-in for the Baidu map SDK's initialiser: there is no map engine to load, so it only keeps the context. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}

	static Context getContext() {
		return context;
	}
}

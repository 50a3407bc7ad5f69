/*
 * Stand-in for Gensee's site access: there is no Gensee site here, so initWithGensee hands the
 * parameters on to RtSdk under a token of its own and reports onInited with it (on the main thread).
 */
package com.gensee.net;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.InitParam;

public class RtComp {
	public interface Callback {
		void onErr(int err);

		void onInited(String token);
	}

	private static final Map<String, InitParam> PARAMS = new HashMap<String, InitParam>();
	private static int next;
	private final Callback callback;

	public RtComp(Context context, Callback callback) {
		this.callback = callback;
	}

	public void initWithGensee(InitParam param) {
		final String token;
		synchronized (PARAMS) {
			token = "rt" + (++next) + ":" + param.getLiveId();
			PARAMS.put(token, param);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onInited(token);
			}
		});
	}

	/** The parameters that initWithGensee gave this token (for RtSdk). */
	public static InitParam paramOf(String token) {
		synchronized (PARAMS) {
			return PARAMS.get(token);
		}
	}
}

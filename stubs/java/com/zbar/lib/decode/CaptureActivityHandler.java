/* Stand-in for zbar's camera focus/decode handler (no camera here): a plain Handler of the main thread. */
package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Looper;

public final class CaptureActivityHandler extends Handler {
	public CaptureActivityHandler() {
		super(Looper.getMainLooper());
	}
}

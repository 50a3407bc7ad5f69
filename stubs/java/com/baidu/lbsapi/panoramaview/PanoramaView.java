/*
 * Stand-in for Baidu's street-view panorama: a plain view of one colour (no panorama renderer or
 * data here). setPanorama keeps the point and reports begin and end, with the point as JSON, to the
 * listener on the main thread.
 */
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class PanoramaView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PanoramaViewListener listener;
	private double lng, lat;

	public PanoramaView(Context context) {
		super(context);
		setBackgroundColor(0xFFB0C4DE);
	}

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFB0C4DE);
	}

	public void setPanoramaViewListener(PanoramaViewListener listener) {
		this.listener = listener;
	}

	public void setPanorama(final double lng, final double lat) {
		this.lng = lng;
		this.lat = lat;
		handler.post(new Runnable() {
			@Override
			public void run() {
				PanoramaViewListener l = listener;
				if (l != null) {
					l.onLoadPanoramaBegin();
					l.onLoadPanoramaEnd("{\"x\":" + lng + ",\"y\":" + lat + "}");
				}
			}
		});
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}

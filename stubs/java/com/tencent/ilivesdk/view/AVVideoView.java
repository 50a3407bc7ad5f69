/* Stand-in for Tencent iLive's video render view: a plain view (no video here) that keeps the user bound to it and passes taps to the app's gesture listener. */
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class AVVideoView extends View {
	private String identifier;
	private int videoSrcType;
	private boolean dragable = true;
	private GestureDetector detector;

	public AVVideoView(Context context) {
		super(context);
	}

	void bind(String identifier, int videoSrcType) {
		this.identifier = identifier;
		this.videoSrcType = videoSrcType;
	}

	String getIdentifier() {
		return identifier;
	}

	int getVideoSrcType() {
		return videoSrcType;
	}

	public void setDragable(boolean dragable) {
		this.dragable = dragable;
	}

	public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
		detector = listener == null ? null : new GestureDetector(getContext(), listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector != null) {
			detector.onTouchEvent(event);
			return true;
		}
		return super.onTouchEvent(event);
	}
}

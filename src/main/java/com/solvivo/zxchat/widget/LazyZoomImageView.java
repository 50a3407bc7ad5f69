/*
 * Adds to PhotoView a setter that accepts an ImageViewAttacher.OnViewTapListener and forwards each
 * photo tap to it with the same view and coordinates.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solvivo.zxchat.widget.photoview.PhotoView;
import com.solvivo.zxchat.widget.photoview.PhotoViewAttacher;

/**
 * 相册中可缩放的图片
 */
public class LazyZoomImageView extends PhotoView {
	public LazyZoomImageView(Context context) {
		super(context);
	}

	public LazyZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Wraps the listener in an OnPhotoTapListener, which replaces any tap listener set earlier. A
	 * null listener would throw on the first tap.
	 */
	public void setOnViewTapListener(final ImageViewAttacher.OnViewTapListener listener) {
		setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				listener.onViewTap(view, x, y);
			}
		});
	}
}

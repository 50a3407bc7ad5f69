/*
 * Declares only the tap callback interface, which LazyZoomImageView uses to receive photo taps.
 */
package com.solvivo.zxchat.widget;

import android.view.View;

/**
 * 可缩放图片的点击回调
 */
public class ImageViewAttacher {

	/** 单击图片，x、y 为点击位置占图片宽高的比例 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}

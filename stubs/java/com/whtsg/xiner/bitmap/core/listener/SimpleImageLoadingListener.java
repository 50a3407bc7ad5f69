/* Stand-in for the xiner image loader's empty listener, to override in part. */
package com.whtsg.xiner.bitmap.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.whtsg.xiner.bitmap.core.assist.FailReason;

public class SimpleImageLoadingListener implements ImageLoadingListener {
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}

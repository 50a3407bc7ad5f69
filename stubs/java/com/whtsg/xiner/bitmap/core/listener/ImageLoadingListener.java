/* Stand-in for the xiner image loader's loading events. */
package com.whtsg.xiner.bitmap.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.whtsg.xiner.bitmap.core.assist.FailReason;

public interface ImageLoadingListener {
	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	void onLoadingCancelled(String imageUri, View view);
}

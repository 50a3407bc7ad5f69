/*
 * Stand-in for the xiner image loader: hands on to Universal-Image-Loader's one instance (the one
 * that the Application configures), turning its loading events into this package's listener calls.
 */
package com.whtsg.xiner.bitmap.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.whtsg.xiner.bitmap.core.assist.FailReason;
import com.whtsg.xiner.bitmap.core.listener.ImageLoadingListener;

public class ImageLoader {
	private static final ImageLoader INSTANCE = new ImageLoader();

	protected ImageLoader() {
	}

	public static ImageLoader getInstance() {
		return INSTANCE;
	}

	private static com.nostra13.universalimageloader.core.ImageLoader uil() {
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}

	public void init(ImageLoaderConfiguration configuration) {
		uil().init(configuration.uil);
	}

	public void displayImage(String uri, ImageView imageView) {
		uil().displayImage(uri, imageView);
	}

	/**
	 * Null options throw NullPointerException here, whereas Universal-Image-Loader itself uses its
	 * default options for null.
	 */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		uil().displayImage(uri, imageView, options.uil);
	}

	/**
	 * A null listener throws NullPointerException at the first event here, whereas
	 * Universal-Image-Loader itself accepts null.
	 */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			final ImageLoadingListener listener) {
		uil().displayImage(uri, imageView, options.uil,
				new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						listener.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						listener.onLoadingFailed(imageUri, view, new FailReason(failReason));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						listener.onLoadingComplete(imageUri, view, loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						listener.onLoadingCancelled(imageUri, view);
					}
				});
	}
}

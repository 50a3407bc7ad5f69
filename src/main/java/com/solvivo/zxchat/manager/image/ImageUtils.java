/*
 * Thin wrappers around the shared ImageLoader that show one default drawable while loading, for
 * empty URIs and on failure. Results are cached in memory and on disk. Helpers cover cropping a
 * thumbnail and decoding a local file at a reduced sample size.
 */
package com.solvivo.zxchat.manager.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;

/**
 * 图片显示：网络、本地（file://）图片交给 ImageLoader，加载中、地址为空、失败时显示默认图
 */
public class ImageUtils {

	/**
	 * Builds fresh options on each call. The same defRes covers all three placeholder states.
	 * RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
	 */
	private static DisplayImageOptions getOptions(int defRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defRes).showImageForEmptyUri(defRes)
				.showImageOnFail(defRes).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 显示头像等网络图片
	 */
	public static void setImage(String url, int defRes, ImageView imageView) {
		displayImage(url, imageView, defRes);
	}

	/**
	 * 显示网络图片，加载过程回调 listener（如链接图标加载后再缩放）
	 */
	public static void setImage1(String url, int defRes, ImageView imageView, ImageLoadingListener listener) {
		displayImage(url, imageView, defRes, listener);
	}

	public static void displayImage(String uri, ImageView imageView, int defRes) {
		ImageLoader.getInstance().displayImage(uri, imageView, getOptions(defRes));
	}

	public static void displayImage(String uri, ImageView imageView, int defRes, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, getOptions(defRes), listener);
	}

	/**
	 * 按指定宽高截取缩略图
	 */
	public static Bitmap extractThumbnail(Bitmap source, int width, int height) {
		if (source == null) {
			return null;
		}
		// Scales and centre-crops to exactly width by height.
		return ThumbnailUtils.extractThumbnail(source, width, height);
	}

	/**
	 * 读取本地图片，按大小压缩到约 300K 像素以内
	 */
	public static Bitmap fitSizeImg(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass reads only the dimensions so the sample size can be chosen before any pixels
		// are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = ChatFileCacheManager.getInstance().computeSampleSize(opts, -1, 300 * 1024);
		opts.inJustDecodeBounds = false;
		try {
			// Returns null if the file cannot be decoded or if memory runs out during the real
			// decode.
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}

/*
 * Shows one chat image in a matrix-scaled ImageView. It reads a local file when the chat entry's
 * path exists and otherwise uses the message as the image URI. After loading, fitCenter resets the
 * shared matrix to a centered fit. zoomTo and postTranslateDur then change that same matrix on top
 * of the fit, so calling fitCenter again discards any earlier zoom or pan.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.com.pelveno.fang_com.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.manager.image.ImageUtils;

import java.io.File;

/**
 * 聊天相册中的一张图片：本地有则显示本地文件，否则下载；支持缩放和平移（矩阵方式）
 */
public class MM_Album_ImageView extends ImageView {

	/**
	 * This is the one matrix used by fitCenter, zoomTo, getScale and postTranslateDur. Every
	 * change is pushed to the view through setImageMatrix.
	 */
	private final Matrix mMatrix = new Matrix();
	/**
	 * A scratch array reused by getScale, so that reading the scale allocates nothing.
	 */
	private final float[] mValues = new float[9];
	/**
	 * The handler is created with the constructing thread's looper, so the animation steps run on
	 * the UI thread.
	 */
	private final Handler mHandler = new Handler();

	public MM_Album_ImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public MM_Album_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * 显示聊天中的图片，加载期间显示进度
	 */
	public void setAlbumImage(Chat chat, final View progress) {
		String uri;
		if (!TextUtils.isEmpty(chat.dataname) && new File(chat.dataname).exists()) {
			uri = "file://" + chat.dataname;
		} else {
			uri = chat.message;
		}
		ImageUtils.displayImage(uri, this, R.drawable.zxchat_chat_not_load_or_upload, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (progress != null) {
					progress.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (progress != null) {
					progress.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (progress != null) {
					progress.setVisibility(View.GONE);
				}
				// The fit runs only after a successful load, because only then does the drawable
				// have its real intrinsic size.
				fitCenter();
			}
		});
	}

	/** 图片按宽度适配并居中 */
	private void fitCenter() {
		int w = getImageWidth();
		int h = getImageHeight();
		// With no drawable, or before layout has given the view a width, the matrix is left
		// unchanged.
		if (w <= 0 || h <= 0 || getWidth() <= 0) {
			return;
		}
		// The scale is the smaller of the width and height ratios, and falls back to the width
		// ratio when the height is 0. For example, a 540×540 image in a 1080×1920 view gives
		// min(2, 3.56) = 2.
		float scale = Math.min(getWidth() / (float) w, getHeight() > 0 ? getHeight() / (float) h : getWidth() / (float) w);
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		// With the example numbers, x = (1080 − 1080) / 2 = 0 and y = (1920 − 1080) / 2 = 420.
		// Clamping y at 0 pins the image to the top when the offset would be negative.
		mMatrix.postTranslate((getWidth() - w * scale) / 2f, Math.max(0, (getHeight() - h * scale) / 2f));
		setImageMatrix(mMatrix);
	}

	public int getImageWidth() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicWidth();
	}

	public int getImageHeight() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicHeight();
	}

	/** 当前缩放比例 */
	public float getScale() {
		mMatrix.getValues(mValues);
		// A zero x-scale is reported as 1, which keeps zoomTo from dividing by zero.
		return mValues[Matrix.MSCALE_X] == 0 ? 1f : mValues[Matrix.MSCALE_X];
	}

	/** 以 (centerX, centerY) 为中心缩放到 scale */
	public void zoomTo(float scale, float centerX, float centerY) {
		// The zoom is relative to the current scale: going from a scale of 2 to 3 posts a factor
		// of 1.5 around the given center.
		float delta = scale / getScale();
		mMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(mMatrix);
	}

	/** 在 durationMs 毫秒内竖直平移 dy */
	public void postTranslateDur(final float dy, final float durationMs) {
		// Each frame moves only the difference between the new target and the distance already
		// moved, so the total shift comes to exactly dy. For dy = 100 over 200 ms, the step at t =
		// 50 brings the image to 25.
		final long start = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			float moved = 0f;

			@Override
			public void run() {
				long now = System.currentTimeMillis();
				float t = Math.min(durationMs, now - start);
				float target = dy * (t / durationMs);
				mMatrix.postTranslate(0, target - moved);
				moved = target;
				setImageMatrix(mMatrix);
				// Frames are reposted until the elapsed time reaches the duration. t is clamped
				// there, so the last step lands exactly on dy.
				if (t < durationMs) {
					mHandler.post(this);
				}
			}
		});
	}
}

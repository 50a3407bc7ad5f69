/*
 * Handles zoom, pan, double tap, single tap and long press for an ImageView with three matrices.
 * mBaseMatrix fits the drawable centered in the view, mSuppMatrix holds the user's zoom and pan,
 * and mDrawMatrix is the base followed by the user matrix. Every gesture edits mSuppMatrix and
 * calls applyMatrix, which rebuilds the draw matrix and pushes it to the view. The scale of
 * mSuppMatrix alone decides whether the image counts as zoomed, with 1 meaning the plain fit.
 */
package com.solvivo.zxchat.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上缩放、拖动、双击放大和单击回调
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/** 单击图片的回调，x、y 为点击位置占图片宽高的比例 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/**
	 * This is the upper limit of the user scale on top of the fit; 1 is the lower limit.
	 */
	private static final float MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnPhotoTapListener mPhotoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Zooming out to 1 or below resets the matrix to the plain fit, dropping
						// any pan as well.
						if (scale * factor <= 1.0f) {
							mSuppMatrix.reset();
							applyMatrix();
							return true;
						} else if (scale * factor > MAX_SCALE) {
							// The factor is capped so the product is exactly MAX_SCALE: at a scale
							// of 2.5 with a factor of 1.5 (3.75), the factor becomes 1.2.
							factor = MAX_SCALE / scale;
						}
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mPhotoTapListener != null) {
					RectF rect = getDisplayRect();
					// The coordinates are fractions of the displayed image: a tap at x = 540 on an
					// image shown from 0 to 1080 reports 0.5. A tap outside the image reports (−1,
					// −1).
					if (rect != null && rect.contains(e.getX(), e.getY())) {
						mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
								(e.getY() - rect.top) / rect.height());
					} else {
						mPhotoTapListener.onPhotoTap(mImageView, -1, -1);
					}
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles between the fit and 2× centered on the tap point.
				if (getScale() > 1.0f) {
					mSuppMatrix.reset();
				} else {
					mSuppMatrix.postScale(2.0f, 2.0f, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getScale() > 1.0f) {
					// Scroll distances are the previous position minus the current one, so
					// negating them makes the image follow the finger. Panning only happens while
					// zoomed.
					mSuppMatrix.postTranslate(-dx, -dy);
					applyMatrix();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// A long press is passed back to the ImageView so that its own long-click listener
				// fires.
				mImageView.performLongClick();
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While zoomed, the parent, such as a ViewPager, is asked not to intercept, so drags pan
		// the image instead of switching pages.
		if (mImageView.getParent() != null && getScale() > 1.0f) {
			mImageView.getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Every event is consumed, so the detectors see whole gestures. Clicks are handled through
		// the tap callbacks only.
		return true;
	}

	/** 图片或控件大小变化后重新居中适配 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth();
		int viewHeight = mImageView.getHeight();
		mBaseMatrix.reset();
		// The fit needs a drawable and a view with non-zero sizes; otherwise the base stays the
		// identity. ScaleToFit.CENTER fits the whole image inside the view, keeping its aspect
		// ratio, and centers it.
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		// The draw matrix is rebuilt even when the base stayed the identity, so a stale matrix is
		// never left on the view.
		applyMatrix();
	}

	/** 还原为不缩放 */
	public void clearZoom() {
		mSuppMatrix.reset();
		applyMatrix();
	}

	/**
	 * Only the x-scale of the user matrix is read. This works because every path here scales it by
	 * the same factor on both axes.
	 */
	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// The drawable's bounds are mapped through the current draw matrix to get the image's
		// on-screen rectangle in view coordinates.
		mDrawMatrix.mapRect(rect);
		return rect;
	}

	private void applyMatrix() {
		// The base matrix comes first and the user matrix after it, so the user matrix's focus
		// points and pan distances are in view coordinates.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}
}

/*
 * Stand-in for BJCA AnySign's handwriting canvas. Strokes are drawn into a bitmap as the finger
 * moves (the live stroke shows at once); the first commit's ViewRefreshTask, scheduled 1500 ms
 * after a stroke, smooths the bitmap and repaints the dirty area. getSignature gives the inked
 * part of the bitmap.
 */
package cn.org.bjca.anysign.android.R2.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import cn.org.bjca.anysign.android.R2.api.task.DelayedTaskScheduler;

public class CanvasView extends View {
	/** Told after each refresh of the canvas. */
	public interface OnRefreshListener {
		void onRefreshed();
	}

	boolean smoothEnabled = true;
	Bitmap bitmap;
	final Rect dirtyRect = new Rect();
	float dirtyLeft, dirtyTop, dirtyRight, dirtyBottom;
	float currentX, currentY;
	private float lastX, lastY;
	final DelayedTaskScheduler refreshScheduler = new DelayedTaskScheduler();
	OnRefreshListener refreshListener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Canvas bitmapCanvas;
	private float inkLeft = Float.MAX_VALUE, inkTop = Float.MAX_VALUE, inkRight = -1, inkBottom = -1;

	public CanvasView(Context context) {
		super(context);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(6);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		setBackgroundColor(Color.WHITE);
	}

	void setLastX(float lastX) {
		this.lastX = lastX;
	}

	void setLastY(float lastY) {
		this.lastY = lastY;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap fresh = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmapCanvas = new Canvas(fresh);
		if (bitmap != null) {
			bitmapCanvas.drawBitmap(bitmap, 0, 0, null);
		}
		bitmap = fresh;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmapCanvas == null) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			currentX = x;
			currentY = y;
		}
		if (lastX == 0 && lastY == 0) {
			dirtyLeft = dirtyRight = currentX;
			dirtyTop = dirtyBottom = currentY;
		}
		bitmapCanvas.drawLine(currentX, currentY, x, y, paint);
		extend(x, y);
		currentX = x;
		currentY = y;
		lastX = x;
		lastY = y;
		invalidate();
		refreshScheduler.schedule(new ViewRefreshTask(this, 1500));
		return true;
	}

	private void extend(float x, float y) {
		dirtyLeft = Math.min(dirtyLeft, x);
		dirtyTop = Math.min(dirtyTop, y);
		dirtyRight = Math.max(dirtyRight, x);
		dirtyBottom = Math.max(dirtyBottom, y);
		inkLeft = Math.min(inkLeft, Math.min(x, currentX));
		inkTop = Math.min(inkTop, Math.min(y, currentY));
		inkRight = Math.max(inkRight, Math.max(x, currentX));
		inkBottom = Math.max(inkBottom, Math.max(y, currentY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	public boolean isEmpty() {
		return inkRight < 0;
	}

	/** The inked part of the canvas (with a margin of the stroke's width), or null before any stroke. */
	public Bitmap getSignature() {
		if (isEmpty() || bitmap == null) {
			return null;
		}
		int margin = (int) paint.getStrokeWidth();
		int left = Math.max(0, (int) inkLeft - margin), top = Math.max(0, (int) inkTop - margin);
		int right = Math.min(bitmap.getWidth(), (int) inkRight + margin + 1);
		int bottom = Math.min(bitmap.getHeight(), (int) inkBottom + margin + 1);
		return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
	}

	public void clear() {
		refreshScheduler.cancel();
		if (bitmap != null) {
			bitmap.eraseColor(Color.TRANSPARENT);
		}
		inkLeft = inkTop = Float.MAX_VALUE;
		inkRight = inkBottom = -1;
		lastX = lastY = 0;
		invalidate();
	}
}

/*
 * Animates expanding circles by reposting one Runnable every 50 ms while mStarting is true, and
 * each frame advances mPhase and redraws. start posts the first frame only when not already
 * running, while stop cancels it and clears the drawing. Attach and detach repost or cancel the
 * frame, so the loop stops while detached.
 */
package cn.com.pelveno.fang_com.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹加载动画：开始后从中心不断扩散出圆环，停止后清空
 */
public class WaterLinesView extends View {

	private static final long FRAME_TIME = 50;// 每帧间隔（毫秒）
	private static final int WAVE_COUNT = 3;// 同时显示的圆环数
	private boolean mStarting = false;
	private float mPhase = 0f;// 0～1 的扩散进度
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			if (mStarting) {
				// A step of 0.02 per 50 ms frame means one full cycle takes 50 frames, or 2.5 s.
				mPhase = (mPhase + 0.02f) % 1f;
				invalidate();
				postDelayed(this, FRAME_TIME);
			}
		}
	};

	public WaterLinesView(Context context) {
		this(context, null);
	}

	public WaterLinesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		mPaint.setColor(Color.rgb(0x4b, 0x95, 0xf2));
	}

	/** 开始波纹 */
	public void start() {
		if (!mStarting) {
			mStarting = true;
			post(mFrame);
		}
	}

	/** 停止波纹 */
	public void stop() {
		mStarting = false;
		removeCallbacks(mFrame);
		invalidate();
	}

	/** 是否正在显示波纹 */
	public boolean isStarting() {
		return mStarting;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mStarting) {
			// Removing first keeps a single pending frame.
			removeCallbacks(mFrame);
			post(mFrame);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mFrame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mStarting) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float maxRadius = Math.min(cx, cy);
		for (int i = 0; i < WAVE_COUNT; i++) {
			// Rings are spaced a third apart: at mPhase 0.5 they sit at 0.5, 0.83 and 0.17 of the
			// radius.
			float phase = (mPhase + (float) i / WAVE_COUNT) % 1f;
			// Alpha falls as a ring grows; for example, phase 0.5 gives 127.
			mPaint.setAlpha((int) (255 * (1f - phase)));
			canvas.drawCircle(cx, cy, maxRadius * phase, mPaint);
		}
	}
}

/*
 * A ListView whose rows can be dragged sideways, either to reveal a side view next to the row (the
 * *_LAYOUT modes) or to swipe the row off screen and report it as removed (RIGHT, LEFT, BOTH).
 * dispatchTouchEvent records which row was touched, handles taps and long presses itself, and sets
 * canSlide once a gesture is clearly horizontal. onTouchEvent then moves the row's content, and on
 * release starts a Scroller animation that computeScroll plays frame by frame. The current row,
 * its side views and the drag origin live in fields shared by these callbacks, and a vertical list
 * scroll closes any open row.
 */
package cn.com.pelveno.fang_com.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.com.pelveno.fang_com.R;

public class SlideListView extends ListView implements AbsListView.OnScrollListener {

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlideListView(Context context) {
		this(context, null);
		init(context);
	}

	private Scroller scroller;
	private int mTouchSlop;
	private boolean isSlide = true;
	private int downX, downY;
	private ViewGroup itemView;
	private VelocityTracker velocityTracker;
	private View leftItemView, rightItemView; // 左滑view，右滑view
	/**
	 * canSlide is set during a horizontal drag and cleared when the scroller finishes. isBack
	 * marks a snap-back so computeScroll reports no removal. mrvFlag goes false when a touch or
	 * list scroll only closed an open row. isScrolling blocks a new drag while the list itself
	 * scrolls.
	 */
	private boolean canSlide = false, isBack = false, mrvFlag = true, isScrolling = false;
	private int leftLayoutWidth, rightLayoutWidth;
	/**
	 * Fractions of the list width. For a 1080 px list the left panel is 360 px and the right panel
	 * is (int)(1080*5/13) = 415 px.
	 */
	private float leftLayoutWidthRatio = 1f / 3, rightLayoutWidthRatio = 5f / 13;
	private RemoveMode removeMode = RemoveMode.BOTH_LAYOUT;
	/**
	 * Pixels per second, the unit getScrollVelocity returns.
	 */
	private static final int SNAP_VELOCITY = 500;
	private int slidePosition; // 滑动的是哪一项的item
	/**
	 * -1 means no tap or long press is pending for the current touch.
	 */
	private long clickTime = -1;
	private int downPosition;

	private void init(Context context) {
		scroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// The list listens to its own scrolling; outside code uses setOnSlideScrollListener
		// instead, because another setOnScrollListener call would replace this one.
		setOnScrollListener(this);
	}

	private RemoveListener mRemoveListener;

	public void setRemoveListener(RemoveListener removeListener) {
		mRemoveListener = removeListener;
	}

	public void setRemoveDirection(RemoveMode removeMode) {
		this.removeMode = removeMode;
	}

	public void setSlide(boolean isSlide) {
		this.isSlide = isSlide;
	}

	public static enum RemoveMode {
		RIGHT, LEFT, BOTH, RIGHT_LAYOUT, LEFT_LAYOUT, BOTH_LAYOUT
	}

	public interface RemoveListener {
		public void removeItem(RemoveMode moved, int position);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Recomputed on every layout. dispatchTouchEvent overrides it per row and sets 0 when that
		// row has no side view.
		leftLayoutWidth = (int) (getMeasuredWidth() * leftLayoutWidthRatio);
		rightLayoutWidth = (int) (getMeasuredWidth() * rightLayoutWidthRatio);
	}

	public View[] initLeftAndRightView(View itemView, int rightLayoutWidgetId) {
		return initLeftAndRightView(itemView, LayoutInflater.from(
				getContext()).inflate(rightLayoutWidgetId, null));
	}

	public View[] initLeftAndRightView(final View itemView, final View rightItemView) {
		// Only the *_LAYOUT modes attach a side view; the swipe-to-remove modes return null.
		if (removeMode != RemoveMode.LEFT && removeMode != RemoveMode.RIGHT && removeMode != RemoveMode.BOTH) {
			// The right view is kept on the row so dispatchTouchEvent can wrap the row itself if
			// the layout callback has not run yet.
			itemView.setTag(R.id.listview_right, rightItemView);
			ViewTreeObserver viewTreeObserver = itemView.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {// 布局完成后再初始化
					// Waits for layout because initMethod sizes its wrapper from the row's
					// measured size, which is 0 before measuring.
					initMethod(itemView, rightItemView);
					itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
			return new View[] { rightItemView };
		}
		return null;
	}

	private void initMethod(View itemView, View rightItemView) {
		// The "init" tag makes wrapping happen once per row view, even though ListView recycles
		// rows. The row must be a ViewGroup for the casts below.
		if (itemView == null || "init".equals(itemView.getTag(R.id.listview_tag))) {
			return;
		}
		// An empty wrapper the size of the row; its id, listview_body, is the anchor the right
		// view aligns to.
		RelativeLayout rl = new RelativeLayout(getContext());
		rl.setLayoutParams(new LayoutParams(itemView.getMeasuredWidth(), itemView.getMeasuredHeight()));
		((ViewGroup) itemView).addView(rl);
		rl.setId(R.id.listview_body);

		if ((removeMode == RemoveMode.BOTH_LAYOUT || removeMode == RemoveMode.RIGHT_LAYOUT) && rightItemView != null) {
			RelativeLayout.LayoutParams lp_right = new RelativeLayout.LayoutParams(rightLayoutWidth, itemView.getMeasuredHeight());
			// A negative right margin equal to its own width puts the right view just past the
			// row's right edge. With 415 px it sits at x 1080..1495 in a 1080 px row and is fully
			// shown when scrollX reaches 415.
			lp_right.setMargins(0, 0, -rightLayoutWidth, 0);
			lp_right.addRule(RelativeLayout.ALIGN_RIGHT, R.id.listview_body);
			((ViewGroup) itemView).addView(rightItemView, lp_right);
		}
		itemView.setTag(R.id.listview_tag, "init");
		itemView.postInvalidate();
	}

	public void setMode(RemoveMode mode) {
		this.removeMode = mode;
	}

	public void setMode(RemoveMode mode, int leftLayoutResId, int rightLayoutResId) {
		this.removeMode = mode;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Straight-line distance from the DOWN point; only the MOVE and UP branches read it.
		// Moving from (100,200) to (106,208) gives 10, which is not below 10 and so is not a tap.
		int distance = (int) Math.sqrt(Math.pow(event.getX() - downX, 2) + Math.pow(event.getY() - downY, 2));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			addVelocityTracker(event);
			downX = (int) event.getX();
			downY = (int) event.getY();
			slidePosition = pointToPosition(downX, downY);
			// A touch outside any row skips all row bookkeeping.
			if (slidePosition == AdapterView.INVALID_POSITION) {
				return super.dispatchTouchEvent(event);
			}
			mrvFlag = true;
			// Another row is still open, so this touch only closes it; itemView keeps pointing at
			// that open row.
			if (itemView != null && itemView.getScrollX() != 0 && itemView != getChildAt(slidePosition - getFirstVisiblePosition())) {
				scrollBack();
				mrvFlag = false;
				break;
			}
			// ListView has children only for visible rows, so the child index is the adapter
			// position minus the first visible position.
			itemView = (ViewGroup) getChildAt(slidePosition - getFirstVisiblePosition());
			if (itemView != null) {
				if (itemView != null && !"init".equals(itemView.getTag(R.id.listview_tag))) {
					initMethod(itemView, (View) itemView.getTag(R.id.listview_right));
				}
				leftItemView = (View) itemView.getTag(R.id.listview_left);
				rightItemView = (View) itemView.getTag(R.id.listview_right);
				// A missing side view gives width 0, so the clamps in onTouchEvent hold the row at
				// 0 on that side.
				if (leftItemView == null) {
					leftLayoutWidth = 0;
				} else {
					leftLayoutWidth = (int) (getMeasuredWidth() * leftLayoutWidthRatio);
				}
				if (rightItemView == null) {
					rightLayoutWidth = 0;
				} else {
					rightLayoutWidth = (int) (getMeasuredWidth() * rightLayoutWidthRatio);
				}
				// Only a closed row starts tap and long-press timing and shows the pressed state.
				if (itemView.getScrollX() == 0) {
					clickTime = System.currentTimeMillis();
					itemView.setPressed(true);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (itemView != null) {
				if (removeMode != RemoveMode.LEFT && removeMode != RemoveMode.RIGHT
						&& removeMode != RemoveMode.BOTH) {
					int longClickTime = ViewConfiguration.getLongPressTimeout();
					// The finger stayed within 10 px for the long-press timeout. Resetting
					// clickTime makes it fire once, and the break skips drag detection.
					if (distance < 10
							&& System.currentTimeMillis() - clickTime >= longClickTime
							&& clickTime != -1 && itemView.getScrollX() == 0) {
						if (getOnItemLongClickListener() != null) {
							getOnItemLongClickListener().onItemLongClick(this, itemView,
									slidePosition, itemView.getId());
							itemView.setPressed(false);
							clickTime = -1l;
						}
						break;
					}
				}
				// A drag starts on a fast fling, or when the finger moves sideways past the slop
				// while staying vertically within it. It never starts while the list is scrolling;
				// clearing clickTime cancels the tap.
				if ((Math.abs(getScrollVelocity()) > SNAP_VELOCITY ||
						(Math.abs(event.getX() - downX) > mTouchSlop && Math.abs(event.getY() - downY) < mTouchSlop))
						&& !isScrolling) {
					canSlide = true;
					clickTime = -1l;
					itemView.setPressed(false);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mrvFlag = true;
			if (itemView == null) {
				break;
			}
			if (removeMode == RemoveMode.LEFT || removeMode == RemoveMode.RIGHT
					|| removeMode == RemoveMode.BOTH) {
				break;
			} else {
				// A tap means release within 300 ms and 10 px on a closed row. The click is
				// performed here, and the event becomes CANCEL so ListView's own click handling
				// does not run too.
				if (System.currentTimeMillis() - clickTime < 300l && distance < 10 && itemView.getScrollX() == 0) {
					performItemClick(itemView, slidePosition, itemView.getId());
					clickTime = -1l;
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				itemView.setPressed(false);
			}
			break;
		}
		// Every event still reaches ListView, which feeds onTouchEvent.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag started, the list scrolls and clicks as usual.
		if (!isSlide || !canSlide || slidePosition == AdapterView.INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		addVelocityTracker(ev);
		final int action = ev.getAction();
		int x = (int) ev.getX();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// downX is moved forward on each MOVE, so deltaX is the change since the last event.
			// It is positive when the finger moves left, which moves the content left.
			int deltaX = downX - x;
			downX = x;
			switch (removeMode) {
			case RIGHT:
				// RIGHT keeps scrollX at or below 0, so the row can only move right.
				if (itemView.getScrollX() + deltaX > 0) {
					itemView.scrollTo(0, 0);
				} else {
					itemView.scrollBy(deltaX, 0);
				}
				break;
			case LEFT:
				if (itemView.getScrollX() + deltaX < 0) {
					itemView.scrollTo(0, 0);
				} else {
					itemView.scrollBy(deltaX, 0);
				}
				break;
			case BOTH:
				itemView.scrollBy(deltaX, 0);
				break;
			case RIGHT_LAYOUT:
				// scrollX is clamped to [0, rightLayoutWidth] and held at 0 when there is no right
				// view.
				if (itemView.getScrollX() + deltaX > rightLayoutWidth) {
					itemView.scrollTo(rightLayoutWidth, 0);
				} else if (itemView.getScrollX() + deltaX < 0 || rightItemView == null) {
					itemView.scrollTo(0, 0);
				} else {
					itemView.scrollBy(deltaX, 0);
				}
				break;
			case LEFT_LAYOUT:
				if (itemView.getScrollX() + deltaX < -leftLayoutWidth) {
					itemView.scrollTo(-leftLayoutWidth, 0);
				} else if (itemView.getScrollX() + deltaX > 0 || leftItemView == null) {
					itemView.scrollTo(0, 0);
				} else {
					itemView.scrollBy(deltaX, 0);
				}
				break;
			case BOTH_LAYOUT:
				// Clamps to [-leftLayoutWidth, rightLayoutWidth], holding each side at 0 when its
				// view is missing. With right width 415, scrollX 400 and deltaX 30 give 430, so
				// the row is set to 415.
				if ((leftItemView == null && itemView.getScrollX() + deltaX < 0) || (rightItemView == null && itemView.getScrollX() + deltaX > 0)) {
					itemView.scrollTo(0, 0);
				} else if (itemView.getScrollX() + deltaX < -leftLayoutWidth) {
					itemView.scrollTo(-leftLayoutWidth, 0);
				} else if (itemView.getScrollX() + deltaX > rightLayoutWidth) {
					itemView.scrollTo(rightLayoutWidth, 0);
				} else {
					itemView.scrollBy(deltaX, 0);
				}
				break;

			default:
				itemView.scrollBy(deltaX, 0);
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Positive velocity means the finger moves right, which closes a right panel and opens
			// a left one.
			int velocityX = getScrollVelocity();
			if ((removeMode == RemoveMode.RIGHT_LAYOUT || removeMode == RemoveMode.BOTH_LAYOUT)
					&& itemView.getScrollX() > 0) {
				// A fling to the right closes and a fling to the left opens fully; otherwise the
				// row snaps to the nearer end. With width 415, scrollX 200 (≤207.5) closes and 210
				// opens.
				if (velocityX > SNAP_VELOCITY) {
					int delta = 0 - itemView.getScrollX();
					scrollItem(delta);
				} else if (velocityX < -SNAP_VELOCITY) {
					int delta = rightLayoutWidth - itemView.getScrollX();
					scrollItem(delta);
				} else if (itemView.getScrollX() <= Float.valueOf(rightLayoutWidth) / 2) {
					int delta = 0 - itemView.getScrollX();
					scrollItem(delta);
				} else if (itemView.getScrollX() > Float.valueOf(rightLayoutWidth) / 2) {
					int delta = rightLayoutWidth - itemView.getScrollX();
					scrollItem(delta);
				} else {
					scrollBack();
				}
			} else if ((removeMode == RemoveMode.LEFT_LAYOUT || removeMode == RemoveMode.BOTH_LAYOUT)
					&& itemView.getScrollX() < 0) {
				if (velocityX < -SNAP_VELOCITY) {
					int delta = 0 - itemView.getScrollX();
					scrollItem(delta);
				} else if (velocityX > SNAP_VELOCITY) {
					// Moves scrollX to -leftLayoutWidth. With width 360 and scrollX -100, delta is
					// -260.
					int delta = -(leftLayoutWidth + itemView.getScrollX());
					scrollItem(delta);
				} else if (itemView.getScrollX() > -Float.valueOf(leftLayoutWidth) / 2) {
					int delta = 0 - itemView.getScrollX();
					scrollItem(delta);
				} else if (itemView.getScrollX() <= -Float.valueOf(leftLayoutWidth) / 2) {
					int delta = -(leftLayoutWidth + itemView.getScrollX());
					scrollItem(delta);
				} else {
					scrollBack();
				}
			} else if (((removeMode == RemoveMode.RIGHT || removeMode == RemoveMode.BOTH)
					&& velocityX > SNAP_VELOCITY)
					|| itemView.getScrollX() <= -getMeasuredWidth() / 3) {
				scrollRight();
			} else if (((removeMode == RemoveMode.LEFT || removeMode == RemoveMode.BOTH)
					&& velocityX < -SNAP_VELOCITY)
					|| itemView.getScrollX() >= getMeasuredWidth() / 3) {
				scrollLeft();
			} else {
				scrollBack();
			}
			// The tracker is freed after each drag; the next DOWN obtains a new one.
			recycleVelocityTracker();
			break;
		}
		// Drag events are consumed so the list does not also scroll.
		return true;
	}

	private void scrollItem(int delta) {
		// Duration equals the pixel distance in milliseconds, for example 415 px takes 415 ms.
		// postInvalidate leads to computeScroll.
		scroller.startScroll(itemView.getScrollX(), 0, delta, 0, Math.abs(delta));
		postInvalidate();
	}

	private void scrollRight() {
		// Ends with scrollX at -width, so the content sits fully beyond the right edge.
		int delta = -(getMeasuredWidth() + itemView.getScrollX());
		scrollItem(delta);
	}

	private void scrollLeft() {
		int delta = getMeasuredWidth() - itemView.getScrollX();
		scrollItem(delta);
	}

	/**
	 * Also public so callers can close the open row; itemView must be set.
	 */
	public void scrollBack() {
		isBack = true;
		int delta = 0 - itemView.getScrollX();
		scrollItem(delta);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the scroller position to the row and requests another frame until the
		// animation ends.
		if (scroller.computeScrollOffset()) {
			itemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			if (scroller.isFinished()) {
				// In the swipe-to-remove modes a finished slide-off resets the recycled row to 0
				// and reports slidePosition to the listener.
				if (!isBack
						&& removeMode != RemoveMode.BOTH_LAYOUT
						&& removeMode != RemoveMode.LEFT_LAYOUT
						&& removeMode != RemoveMode.RIGHT_LAYOUT) {
					itemView.scrollTo(0, 0);
					if (mRemoveListener != null) {
						mRemoveListener.removeItem(removeMode, slidePosition);
					}
				}
				// Drag state is cleared for the next gesture.
				canSlide = false;
				isBack = false;
			}
		}
	}

	private void addVelocityTracker(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private int getScrollVelocity() {
		// 1000 gives the velocity in pixels per second.
		velocityTracker.computeCurrentVelocity(1000);
		return (int) velocityTracker.getXVelocity();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A finger scroll of the list while a row is open closes the row. That state change is not
		// forwarded to sslListener.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL && itemView != null && itemView.getScrollX() != 0) {
			isScrolling = true;
			scrollBack();
			mrvFlag = false;
		} else {
			if (scrollState == SCROLL_STATE_IDLE) {
				isScrolling = false;
			} else {
				isScrolling = true;
			}

			if (sslListener != null) {
				sslListener.onSlideScrollStateChanged(view, scrollState);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (sslListener != null) {
			sslListener.onSlideScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * False when the latest touch or list scroll only closed an open row.
	 */
	public boolean isMrvFlag() {
		return mrvFlag;
	}

	/** 滑动监听器 */
	public interface OnSlideScrollListener {
		public void onSlideScrollStateChanged(AbsListView view, int scrollState);

		public void onSlideScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/** 滑动事件接口 */
	private OnSlideScrollListener sslListener;

	/**
	 * 设置滑动事件
	 * 
	 * @param listener 滑动监听器
	 */
	public void setOnSlideScrollListener(OnSlideScrollListener listener) {
		this.sslListener = listener;
	}

}

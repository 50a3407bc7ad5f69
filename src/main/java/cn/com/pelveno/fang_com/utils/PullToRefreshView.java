/*
 * Wraps its first inflated child between a hidden header and a hidden footer. Once a vertical drag
 * passes 10 px while the content can't scroll further that way, interception sets PULL_DOWN or
 * PULL_UP. onTouchEvent then relabels the header or footer by pull distance. When released past
 * the threshold, it enters REFRESHING and calls the listener. REFRESHING stops interception from
 * starting new pulls, and the complete methods call reset to return to IDLE.
 */
package cn.com.pelveno.fang_com.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多：包住一个列表或滚动控件。内容在顶部时下拉出现头部，
 * 拉够高度松开即刷新；在底部时上拉出现底部，松开即加载更多。
 */
public class PullToRefreshView extends LinearLayout {

	private static final int IDLE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	private static final int REFRESHING = 3;

	private TextView mHeaderView;
	private TextView mFooterView;
	private View mContentView;
	/**
	 * Height of the header and footer, and also the pull distance needed to trigger: 50 dp.
	 */
	private int mViewHeight;
	/**
	 * Raw Y of the last ACTION_DOWN; both pull directions are measured from it, not from the
	 * previous move.
	 */
	private int mLastY;
	private int mState = IDLE;
	private int mPull;
	private boolean mFooterEnabled = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mViewHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		mHeaderView = createView(context, "下拉刷新");
		mFooterView = createView(context, "上拉加载更多");
	}

	private TextView createView(Context context, String text) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		view.setVisibility(GONE);
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header and footer are added, so the content is the first child from the
		// layout. With no child it stays null and canScroll returns false.
		mContentView = getChildAt(0);
		addView(mHeaderView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mViewHeight));
		addView(mFooterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mViewHeight));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = (int) e.getRawY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && mState != REFRESHING) {
			int dy = (int) e.getRawY() - mLastY;
			// A pull down is only taken when a header listener exists and the content is already
			// at its top.
			if (dy > 10 && mOnHeaderRefreshListener != null && !canScroll(-1)) {
				mState = PULL_DOWN;
				return true;
			}
			if (dy < -10 && mFooterEnabled && mOnFooterRefreshListener != null && !canScroll(1)) {
				mState = PULL_UP;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger travel since the down event. Example at density 2: the threshold is
			// 100 px, so a 200 px drag gives mPull 100 and shows the release label.
			mPull = Math.abs((int) e.getRawY() - mLastY) / 2;
			if (mState == PULL_DOWN) {
				mHeaderView.setVisibility(VISIBLE);
				mHeaderView.setText(mPull >= mViewHeight ? "松开刷新" : "下拉刷新");
			} else if (mState == PULL_UP) {
				mFooterView.setVisibility(VISIBLE);
				mFooterView.setText(mPull >= mViewHeight ? "松开加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release below the threshold, or in IDLE, falls to the else branch, which hides
			// both views.
			if (mState == PULL_DOWN && mPull >= mViewHeight) {
				mState = REFRESHING;
				mHeaderView.setText("正在刷新...");
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mState == PULL_UP && mPull >= mViewHeight) {
				mState = REFRESHING;
				mFooterView.setText("正在加载...");
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else {
				reset();
			}
			return true;
		default:
			// Returning true for ACTION_DOWN keeps this view receiving the gesture when no child
			// consumed it.
			return true;
		}
	}

	/** 内容还能否向上(-1)或向下(1)滚动 */
	private boolean canScroll(int direction) {
		// Other content types report that they can't scroll, so any drag past 10 px with a
		// listener set starts a pull.
		if (mContentView instanceof AbsListView || mContentView instanceof ScrollView) {
			return mContentView.canScrollVertically(direction);
		}
		return false;
	}

	private void reset() {
		mState = IDLE;
		mPull = 0;
		mHeaderView.setVisibility(GONE);
		mFooterView.setVisibility(GONE);
	}

	/** 刷新结束 */
	public void onHeaderRefreshComplete() {
		reset();
	}

	/** 加载更多结束 */
	public void onFooterRefreshComplete() {
		reset();
	}

	/** 没有更多数据：不再上拉加载 */
	public void removeFooterView() {
		// Blocks pull-up in onInterceptTouchEvent until showFooterView is called.
		mFooterEnabled = false;
		mFooterView.setVisibility(GONE);
	}

	/** 还有数据：可以上拉加载 */
	public void showFooterView() {
		mFooterEnabled = true;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}

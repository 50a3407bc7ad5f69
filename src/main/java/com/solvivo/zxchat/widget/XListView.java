/*
 * A ListView with a fixed header row and an optional "load more" footer. A downward drag while at
 * the top calls onRefresh. A click on the footer, or the scroll coming to rest on the last row,
 * calls onLoadMore once, until setPullLoadEnable is called again. It registers itself as the base
 * scroll listener and forwards every scroll event to the listener set by the caller.
 * setFitParentListView makes it measure every row for use inside a scrolling parent.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

/**
 * 可下拉刷新、上拉加载更多的列表
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The distance is in dp and is multiplied by the screen density at touch time.
	 */
	private static final int PULL_DISTANCE = 60;

	private IXListViewListener mListener;
	private View mFooterView;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mPullRefreshEnable = true;
	/**
	 * Load-more starts off, and the footer is not attached until setPullLoadEnable(true).
	 */
	private boolean mPullLoadEnable = false;
	/**
	 * This stays true after onLoadMore fires, which blocks repeat calls. Only setPullLoadEnable
	 * clears it.
	 */
	private boolean mPullLoading = false;
	private boolean mFitParent = false;
	/**
	 * −1 means no DOWN has been recorded, so an UP without a matching DOWN cannot trigger a
	 * refresh.
	 */
	private float mDownY = -1;
	private OnScrollListener mScrollListener;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 下拉刷新的页头占第0行，列表项从第1行开始
		addHeaderView(LayoutInflater.from(context).inflate(R.layout.zxchat_xlistview_header, null), null, false);
		mFooterView = LayoutInflater.from(context).inflate(R.layout.zxchat_xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The list stays its own scroll listener so that it can detect when scrolling stops at the
		// end. The override below keeps callers from replacing it.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	/** 打开或关闭“加载更多”页脚；打开时页脚回到可点击状态 */
	public void setPullLoadEnable(boolean enable) {
		// Clearing mPullLoading here is how a finished load is ended. The caller calls this again,
		// usually with true, to allow the next load.
		mPullLoadEnable = enable;
		mPullLoading = false;
		if (enable) {
			// The footer is added only when no footer is present, so repeated calls do not stack
			// copies.
			if (getFooterViewsCount() == 0) {
				addFooterView(mFooterView);
			}
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		} else if (getFooterViewsCount() > 0) {
			removeFooterView(mFooterView);
		}
	}

	/** 放在ScrollView中时展开全部条目 */
	public void setFitParentListView() {
		mFitParent = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mFitParent) {
			// A large AT_MOST height lets the list measure every row, as the expanded lists in
			// scroll views do.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void startLoadMore() {
		// A load starts only when load-more is on, no load is already running and a listener
		// exists. The footer then shows the progress bar and the loading text.
		if (mPullLoadEnable && !mPullLoading && mListener != null) {
			mPullLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// A refresh needs a recorded DOWN, the first row visible and a downward drag of more
			// than 60 dp. At a density of 3 the limit is 180 px, so a drag from a raw y of 300 to
			// 500 (200 px) triggers it.
			if (mPullRefreshEnable && mListener != null && mDownY >= 0 && getFirstVisiblePosition() == 0
					&& ev.getRawY() - mDownY > PULL_DISTANCE * getResources().getDisplayMetrics().density) {
				mListener.onRefresh();
			}
			mDownY = -1;
			break;
		default:
			break;
		}
		// The base class always gets the event, so normal scrolling and item clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires when the last row, the footer if
		// it is attached, is visible and scrolling has stopped.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}

/*
 * A horizontal scroll strip with one TextView tab per ViewPager page, each tab a third of the
 * screen wide. setViewPager makes this strip the pager's page listener and builds the tabs. Tab
 * clicks and page selections both go through setCurrentItem, which moves the pager, recolours the
 * tabs and scrolls the chosen tab to the middle. Page events are passed on to the listener given
 * to setOnPageChangeListener, because the pager's own listener slot is taken by this strip. Tab
 * text comes from the beans given to setRequestParams, or from the page title when no bean exists
 * at that index.
 */
package cn.com.pelveno.fang_com.beta_content.iwidgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.protocol.TransactionContentBean;

import java.util.List;

/**
 * 业务二级页面顶部可横向滚动的页签，每个页签显示“标题(消息数)”，一屏显示三个，
 * 点击页签切换ViewPager分页
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private List<TransactionContentBean> mTransBeans;
	/**
	 * Kept across notifyDataSetChanged, so a rebuild reselects the same tab, clamped to the new
	 * count.
	 */
	private int mSelectedTabIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		// A HorizontalScrollView takes one direct child, so a single LinearLayout holds all the
		// tabs.
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置页签数据：页签的标题和消息数取自各分页的数据
	 */
	public void setRequestParams(Context context, List<TransactionContentBean> transBeans, String menuName,
			String matterType) {
		// Only the bean list is stored. It must be set before setViewPager or notifyDataSetChanged
		// for the tab text to use it.
		this.mTransBeans = transBeans;
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Setting the same pager again does nothing. A previous pager has its listener cleared so
		// it no longer drives this strip.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		// When the item changes, this fires onPageSelected, which calls back into this method; the
		// pager is then already on that item, so the loop ends.
		mViewPager.setCurrentItem(item);
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = (i == item);
			tab.setSelected(selected);
			tab.setTextColor(getResources().getColor(
					selected ? R.color.red_background_df3031 : R.color.black_color_555555));
			if (selected) {
				// Centres the tab: left 720, strip width 1080 and tab width 360 give
				// 720-(1080-360)/2 = 360. Before layout all three are 0, so the scroll is 0, and
				// the scroll view clamps negative targets.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		// Needs a pager that already has an adapter; the tabs are rebuilt from scratch on every
		// call.
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		// A fixed third of the screen width: on a 1080px screen three 360px tabs fill the strip,
		// and any more scroll.
		int tabWidth = getResources().getDisplayMetrics().widthPixels / 3;
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			tab.setText(getTabText(adapter.getPageTitle(i), i));
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT));
		}
		// Clamps after the pages shrink. With count 0 this gives -1, and no tab is selected.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		if (count > 0) {
			setCurrentItem(mSelectedTabIndex);
		}
		requestLayout();
	}

	/**
	 * 页签文字：分页标题为“标题,消息数,服务类型ID”，显示为“标题(消息数)”
	 */
	private String getTabText(CharSequence pageTitle, int index) {
		String title;
		String num;
		// Bean data takes priority over the adapter's title at the same index.
		if (mTransBeans != null && index < mTransBeans.size()) {
			title = mTransBeans.get(index).getTitle();
			num = mTransBeans.get(index).getNum();
		} else {
			// Reads the title as "title,num,...": "Pending,3,7" shows "Pending(3)" and "Pending"
			// shows "Pending". A null title becomes the text "null".
			String[] parts = String.valueOf(pageTitle).split(",");
			title = parts[0];
			num = parts.length > 1 ? parts[1] : "";
		}
		// A null or empty count drops the brackets.
		if (num == null || "".equals(num)) {
			return title;
		}
		return title + "(" + num + ")";
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the strip in step when the user swipes the pager.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}

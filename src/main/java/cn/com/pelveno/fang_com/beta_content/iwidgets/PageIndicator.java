/*
 * Contract for an indicator bound to a ViewPager: attaching at an optional start page, selecting
 * pages, forwarding page changes and refreshing.
 */
package cn.com.pelveno.fang_com.beta_content.iwidgets;

import android.support.v4.view.ViewPager;

/**
 * 页面指示接口
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();
}

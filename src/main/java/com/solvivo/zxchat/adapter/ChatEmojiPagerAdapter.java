/*
 * Pages the emoji panel with one prebuilt View per page. instantiateItem adds the view at that
 * position to the container and returns the view itself as the page key. For that reason
 * isViewFromObject compares by identity and destroyItem just removes the view. A null list gives
 * zero pages.
 */
package com.solvivo.zxchat.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情面板的翻页，每页一个表情格子
 */
public class ChatEmojiPagerAdapter extends PagerAdapter {
	private List<View> mViews;

	public ChatEmojiPagerAdapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

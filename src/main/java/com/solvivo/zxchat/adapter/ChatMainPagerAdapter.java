/*
 * Pages the chat home screen, one page per BasePager. instantiateItem adds that pager's root view
 * to the container and returns the view as the page key. For that reason isViewFromObject compares
 * by identity and destroyItem removes the same view. A null pager list gives zero pages.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solvivo.zxchat.pager.BasePager;

import java.util.List;

/**
 * 聊天主页的两个页卡：消息列表和通讯录
 */
public class ChatMainPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<BasePager> mPagers;

	public ChatMainPagerAdapter(Context context, List<BasePager> pagers) {
		this.mContext = context;
		this.mPagers = pagers;
	}

	@Override
	public int getCount() {
		return mPagers == null ? 0 : mPagers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPagers.get(position).getRootView();
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

/*
 * Supplies the cells for one page of an emoji grid. Each cell except the last shows an emoji image
 * chosen by page number and position, and the last cell is a delete key.
 */
package com.solvivo.zxchat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.pelveno.fang_com.R;

public class ChatEmojiAdapter extends BaseAdapter {
	private Context mContext;
	private int currentPage;
	// 每页GridView显示的格子数量，最后一个为“删除键”
	private int pageSize;
	private Integer[] mThumbIds ;

	public ChatEmojiAdapter(Context c, Integer[] mThumbIds, int currentPage, int currentEmojiNum) {
		mContext = c;
		this.mThumbIds = mThumbIds;
		this.currentPage = currentPage;
		// The page equal to currentEmojiNum gets 6 cells (5 emojis plus delete). Every other page
		// gets 21 cells (20 emojis plus delete).
		if (this.currentPage != currentEmojiNum) {
			pageSize = 21;
		} else {
			pageSize = 6;
		}
	}

	@Override
	public int getCount() {
		return pageSize;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageview;
		// A new cell is a padded, center-cropped ImageView; a recycled cell is reused as it is.
		if (convertView == null) {
			imageview = new ImageView(mContext);
			imageview.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageview.setPadding(5, 5, 5, 5);
		} else {
			imageview = (ImageView) convertView;
		}
		// The emoji index advances 20 per page, matching a full page; for example, page 2 at
		// position 5 reads mThumbIds[45].
		if (position != getCount() - 1) {
			imageview.setImageResource(mThumbIds[(currentPage * 20) + position]);
		} else {
			imageview.setImageResource(R.drawable.emoji_del);
		}
		return imageview;
	}

}

/*
 * Shows search results for choosing a forward target, one row per TransmitInfo with its name and
 * avatar. A section header appears only on the first row of each run of equal header strings. The
 * headers list runs parallel to the item list: each position reads both lists, so headers must be
 * at least as long as the items and grouped in the same order. Rows are reused through a
 * SearchViewHolder kept in the view's tag.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.entity.TransmitInfo;
import com.solvivo.zxchat.manager.image.ImageUtils;

import java.util.List;

public class ZhuanfaSearchAdapter extends BaseAdapter {

	List<TransmitInfo> childList;
	List<String> groupList;
	private LayoutInflater mInflater;
	/**
	 * Parallel to childList: entry i is the section title for item i, and equal neighbours share
	 * one visible header.
	 */
	private List<String> headStrings;

	public ZhuanfaSearchAdapter(Context context, List<String> headers,
			List<TransmitInfo> list) {
		mInflater = LayoutInflater.from(context);
		childList = list;
		headStrings = headers;
	}

	@Override
	public int getCount() {
		// Only the item list sets the row count; the header list is indexed with the same
		// positions and is never checked for length.
		return childList.size();
	}

	@Override
	public Object getItem(int position) {
		return childList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchViewHolder childViewHolder;
		if (convertView == null) {
			childViewHolder = new SearchViewHolder();
			// Inflating against parent with attach false gives the row the parent's layout params
			// without adding it to the parent.
			convertView = mInflater.inflate(
					R.layout.zxchat_select_group_search_item1, parent, false);
			childViewHolder.headTextView = (TextView) convertView
					.findViewById(R.id.tv_category_for_create_search);
			childViewHolder.iv_left_icon = (ImageView) convertView
					.findViewById(R.id.iv_left_icon);
			childViewHolder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (SearchViewHolder) convertView.getTag();
		}
		final TransmitInfo transmitInfo = childList.get(position);
		// The first row always shows its header. Later rows compare with the previous header, e.g.
		// headers ["A","A","B"] show "A" at row 0, nothing at row 1 and "B" at row 2. Unsorted
		// headers would make a title appear more than once.
		if (position == 0) {
			childViewHolder.headTextView.setVisibility(View.VISIBLE);
			childViewHolder.headTextView.setText(headStrings.get(position));
		} else if (headStrings.get(position).equals(
				headStrings.get(position - 1))) {
			// GONE drops the header's space entirely, so rows inside a section sit flush.
			childViewHolder.headTextView.setVisibility(View.GONE);
		} else {
			childViewHolder.headTextView.setVisibility(View.VISIBLE);
			childViewHolder.headTextView.setText(headStrings.get(position));
		}
		childViewHolder.tv_menu_child.setText(transmitInfo.name);
		// Loads the item's logo url into the avatar, falling back to the default user avatar
		// resource.
		ImageUtils.setImage(transmitInfo.logoUrl,
				R.drawable.zxchat_user_avater_default,
				childViewHolder.iv_left_icon);
		convertView.setTag(childViewHolder);
		return convertView;
	}

	private class SearchViewHolder {
		private ImageView iv_left_icon;
		private TextView headTextView;
		private TextView tv_menu_child;
	}
}

/*
 * Adds single selection to the place list from LBSSearchPoiAdapter. The parent builds each row,
 * and only the row at selectedIndex shows its check icon.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 当前位置附近的地点列表：选中的一项显示勾选
 */
public class LBSAroundAdapter extends LBSSearchPoiAdapter {
	/**
	 * -1 means nothing is selected, so every row hides the icon.
	 */
	private int selectedIndex = -1;

	public LBSAroundAdapter(Context context) {
		super(context);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		// Setting the index does not redraw anything; rows change only when getView runs again.
		this.selectedIndex = selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Relies on the parent's getView having stored a Holder as the view tag.
		Holder holder = (Holder) view.getTag();
		// INVISIBLE keeps the icon's space, so the row layout does not shift when the selection
		// moves.
		holder.iv.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}

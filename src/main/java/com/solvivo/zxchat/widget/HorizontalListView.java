/*
 * Lays out every item of a ListAdapter side by side inside one horizontal LinearLayout, which
 * itself sits in a HorizontalScrollView. setAdapter registers a DataSetObserver, and each data
 * change rebuilds all the children through fillViews. Each child gets its own click handler, which
 * reports that child's position to the OnItemClickListener.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向排列的列表：按适配器的数据排出条目，点击条目回调 OnItemClickListener
 */
public class HorizontalListView extends HorizontalScrollView {
	private LinearLayout container;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	/**
	 * Both notifications rebuild every row, so the shown items always follow the adapter's current
	 * count.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
	}

	/**
	 * The old adapter is unregistered first so that its later changes no longer rebuild this view.
	 * The new adapter must be non-null, because registering on null throws.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fillViews();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * Views are never recycled: each call removes every child and asks the adapter for a fresh
	 * view with a null convertView. Without removeAllViews, every rebuild would add duplicate
	 * items.
	 */
	private void fillViews() {
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View child = adapter.getView(i, null, container);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// The AdapterView argument is null because this view is not an
						// AdapterView. The listener is read at click time, so a listener set after
						// the adapter still receives clicks.
						onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				}
			});
			container.addView(child);
		}
	}
}

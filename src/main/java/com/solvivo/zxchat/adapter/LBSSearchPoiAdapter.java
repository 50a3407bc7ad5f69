/*
 * Backs a list of map points of interest: each row shows a PoiInfo's name and address, and
 * recycled rows are reused through a Holder kept as the view tag. The list comes from the
 * constructor or setList and getView reads it directly, so a caller that changes it must call
 * notifyDataSetChanged itself.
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

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class LBSSearchPoiAdapter extends BaseAdapter {

	private List<PoiInfo> list;

	private Context mContext;

	public LBSSearchPoiAdapter() {
		this(null);
	}

	public LBSSearchPoiAdapter(Context context) {
		this(context, null);
	}

	public LBSSearchPoiAdapter(Context context, List<PoiInfo> listPoi) {
		mContext = context;
		// A null list becomes an empty one, so getCount and getView never see null from the
		// constructors; setList does no such substitution.
		list = (listPoi == null ? new ArrayList<PoiInfo>() : listPoi);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hoder;
		// The no-argument constructor leaves no context, so the first getView borrows the parent's
		// context to inflate rows.
		if (mContext == null && parent != null) {
			mContext = parent.getContext();
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.zxchat_lbssend_listview_poi_item, null);
			hoder = new Holder();
			hoder.title = (TextView) convertView
					.findViewById(R.id.zxchat_lbssend_list_item_title_tv);
			hoder.address = (TextView) convertView
					.findViewById(R.id.zxchat_lbssend_list_item_address_tv);
			hoder.iv = (ImageView) convertView
					.findViewById(R.id.zxchat_lbssend_list_item_iv);
			convertView.setTag(hoder);
		} else {
			hoder = (Holder) convertView.getTag();
		}

		hoder.title.setText(list.get(position).name);
		hoder.address.setText(list.get(position).address);

		return convertView;
	}

	public List<PoiInfo> getList() {
		return list;
	}

	public void setList(List<PoiInfo> list) {
		this.list = list;
	}

	public static class Holder {
		public TextView title;
		public TextView address;
		public ImageView iv;
	}
}

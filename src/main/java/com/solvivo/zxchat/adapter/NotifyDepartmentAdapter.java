/*
 * Lists organisation units for choosing notification recipients, with a select icon on each row
 * and a drill-down arrow for units that have children. The icons depend on whether a unit is in
 * list_selected and on each bean's all-checked or part-checked flag. Tapping the arrow refills the
 * shown list in place with the tapped unit's children from allList, sorts them by the numeric tail
 * of torder, and refreshes the view. Because list is cleared and refilled rather than replaced,
 * the code that passed it in sees the change too.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.entity.ChatNotificationBean;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotifyDepartmentAdapter extends BaseAdapter {
	private Context context;
	private List<ChatNotificationBean> list;
	private List<ChatNotificationBean> list_selected;
	private List<ChatNotificationBean> allList;
	private List<ChatNotificationBean> bottom_list_selected;
	/**
	 * Reassigned on every getView call, so it only ever holds the holder of the row bound last.
	 */
	ViewHolder holder = null;
	boolean firstInvoke = true;
	private List<ChatNotificationBean> showBottomList = new ArrayList<ChatNotificationBean>();

	public NotifyDepartmentAdapter(Context context,
			List<ChatNotificationBean> list,
			List<ChatNotificationBean> list_selected,
			List<ChatNotificationBean> allList,
			List<ChatNotificationBean> bottom_list_selected) {
		super();
		this.context = context;
		this.list = list;
		this.list_selected = list_selected;
		this.allList = allList;
		this.bottom_list_selected = bottom_list_selected;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.zxchat_notify_depart_list_item, null);

			holder.iv_selected = (ImageView) convertView
					.findViewById(R.id.iv_select);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_arrow_left = (ImageView) convertView
					.findViewById(R.id.iv_arrow_left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(list.get(position).getname());
		/* 选中状态 */
		if (list_selected.contains(list.get(position))
				&& list.get(position).isAllChecked()) {
			holder.iv_selected.setImageResource(R.drawable.zxchat_notify_select);
		} else if (list_selected.contains(list.get(position))
				&& list.get(position).isPartChecked()) {
			holder.iv_selected
					.setImageResource(R.drawable.zxchat_notify_departselect);
		} else {
			holder.iv_selected
					.setImageResource(R.drawable.zxchat_notify_unselect);
		}
		if (list.get(position).gethasSubOrg().equals("1")) {
			holder.iv_arrow_left.setVisibility(View.VISIBLE);
		} else {
			holder.iv_arrow_left.setVisibility(View.GONE);
		}
		holder.iv_arrow_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position captured at bind time is read again here against the current
				// contents of list.
				final ChatNotificationBean chatNotificationBean = list
						.get(position);
				if (chatNotificationBean.gethasSubOrg().equals("1")) {
					list.clear();
					// A child is any allList entry whose parent id, from getParentId, equals the
					// tapped unit's id; entries with no parent id never match.
					for (int i = 0; i < allList.size(); i++) {
						if (!StringUtils.isNullOrEmpty(getParentId(allList
								.get(i)))
								&& chatNotificationBean
										.getid()
										.equals(getParentId(allList.get(i)))) {
							list.add(allList.get(i));
						}
					}
					Collections.sort(list, new Comparator<ChatNotificationBean>() {
								@Override
								public int compare(ChatNotificationBean b1,
										ChatNotificationBean b2) {
									// Orders by the last four characters of torder read as an
									// integer, so "1020015" gives 15. torder must have at least
									// four characters ending in digits, or this throws.
									int num = Integer.parseInt(b1.getTorder()
											.substring(
													b1.getTorder().length() - 4))
											- Integer.parseInt(b2.getTorder().substring(
															b2.getTorder().length() - 4));
									return num;
								}
							});
					UtilsLog.e("sort", "list");
					notifyDataSetChanged();
				}
			}

		});
		return convertView;
	}

	private String getParentId(ChatNotificationBean item) {
		String parentIdString = null;
		// The department parent wins over the sub parent. Empty values and the literal text "null"
		// are skipped, and null is returned when neither parent applies.
		if (!StringUtils.isNullOrEmpty(item.getparentDepId())
				&& !"null".equals(item.getparentDepId())) {
			parentIdString = item.getparentDepId();
		} else if (!StringUtils.isNullOrEmpty(item.getparentSubId())
				&& !"null".equals(item.getparentSubId())) {
			parentIdString = item.getparentSubId();
		}
		return parentIdString;
	}

	private class ViewHolder {
		private ImageView iv_selected;
		private TextView tv_name;
		private ImageView iv_arrow_left;
	}
}

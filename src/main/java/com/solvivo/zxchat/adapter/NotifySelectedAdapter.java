/*
 * Shows the currently chosen notification recipients as labelled chips, one for each entry of
 * list_selected. A chip's background and text depend on the bean's type code, and a non-empty
 * agent name overrides whatever the type branch set.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.entity.ChatNotificationBean;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.List;

public class NotifySelectedAdapter extends BaseAdapter {
	private List<ChatNotificationBean> list_selected;
	private Context context;

	public NotifySelectedAdapter(Context context, List<ChatNotificationBean> list_selected) {
		super();
		this.list_selected = list_selected;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list_selected.size();
	}

	@Override
	public Object getItem(int position) {
		return list_selected.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are reused through the ViewHolder kept as the view tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zxchat_notify_hlist_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Person chips and unit chips ("sub" or "dep") show getname, and group chips show
		// getGroupName. For any other type code, a recycled row keeps its previous text and
		// background.
		if ("per".equals(list_selected.get(position).gettype())) {
			holder.tv_name
					.setBackgroundResource(R.drawable.zxchat_notify_selected_shape);
			holder.tv_name.setText(list_selected.get(position).getname());
		} else if ("gro".equals(list_selected.get(position).gettype())) {
			holder.tv_name
					.setBackgroundResource(R.drawable.zxchat_notify_selected_group_shape);
			holder.tv_name.setText(list_selected.get(position).getGroupName());
		} else if ("sub".equals(list_selected.get(position).gettype())
				|| "dep".equals(list_selected.get(position).gettype())) {
			holder.tv_name.setBackgroundResource(R.drawable.zxchat_notify_selected_depart_shape);
			holder.tv_name.setText(list_selected.get(position).getname());
		}
		// This check runs after the type branch, so an agent entry always ends with the agent
		// background and the group name as its text.
		if(!StringUtils.isNullOrEmpty(list_selected.get(position).getAgentName())){
			holder.tv_name
			.setBackgroundResource(R.drawable.zxchat_notify_agent_selected_shape);
			holder.tv_name.setText(list_selected.get(position).getGroupName());
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
	}

}

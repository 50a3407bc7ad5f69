/*
 * Shows notification recipients with a name, an avatar and a check mark, using one row layout and
 * a view holder. The full list and the selected list are held by reference from the caller. A row
 * is checked when the selected list contains its bean. NotifyGroupAdapter and
 * NotifyRecentlyAdapter reuse this class unchanged.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.entity.ChatNotificationBean;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.List;

/**
 * 选择通知接收人（同事、上下级、好友）：已选中的显示勾选
 */
public class NotifyAddListAdapter extends BaseAdapter {
	private Context context;
	private List<ChatNotificationBean> list;
	private List<ChatNotificationBean> list_selected;

	public NotifyAddListAdapter(Context context, List<ChatNotificationBean> list,
			List<ChatNotificationBean> list_selected) {
		this.context = context;
		this.list = list;
		this.list_selected = list_selected;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.zxchat_notify_group_list_item, null);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_headlogo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatNotificationBean bean = list.get(position);
		String name = bean.getname();
		// Falls back to the group name when the person name is null or empty, so group entries
		// still get a title.
		if (StringUtils.isNullOrEmpty(name)) {
			name = bean.getGroupName();
		}
		holder.tv_name.setText(name);
		// Called for every row, with the default avatar as the placeholder passed to ImageUtils.
		ImageUtils.setImage(bean.getimgUrl(), R.drawable.zxchat_user_avater_default, holder.iv_head);
		// Matching goes through the bean's equals via contains. The icon is set on every bind, so
		// recycled rows show the current state.
		holder.iv_select.setImageResource(list_selected.contains(bean) ? R.drawable.zxchat_recordcheck_checktrue
				: R.drawable.zxchat_recordcheck_checkfalse);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_select;
		ImageView iv_head;
		TextView tv_name;
	}
}

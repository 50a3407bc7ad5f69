/*
 * Shows group members with an avatar, a display name and a check mark, for picking members to
 * remove. Both lists belong to the caller and are read live each time a row is bound. A row counts
 * as checked when the checked list's contains finds the member, so it follows ImChatGroupMember
 * equality. Display names come from the shared rule in GroupMembersListAdapter.getShowName.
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

import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.List;

/**
 * 删除群成员的多选列表：已选中的成员显示勾选
 */
public class GroupDeleteMembersListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ImChatGroupMember> list;
	private List<ImChatGroupMember> checked;

	public GroupDeleteMembersListAdapter(Context context, List<ImChatGroupMember> list,
			List<ImChatGroupMember> checked) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.checked = checked;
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
			convertView = inflater.inflate(R.layout.zxchat_delete_group_search_item, null);
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_left_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_menu_child);
			// The holder is kept in the tag so that recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImChatGroupMember member = list.get(position);
		holder.tv_name.setText(GroupMembersListAdapter.getShowName(member));
		// An empty logo URL shows the default avatar directly and starts no image load.
		if (!StringUtils.isNullOrEmpty(member.LogoUrl)) {
			ImageUtils.setImage(member.LogoUrl, R.drawable.zxchat_user_avater_default, holder.iv);
		} else {
			holder.iv.setImageResource(R.drawable.zxchat_user_avater_default);
		}
		// Reset on every bind, so a recycled row never shows a check left over from another
		// member.
		holder.iv_check.setImageResource(checked.contains(member) ? R.drawable.zxchat_recordcheck_checktrue
				: R.drawable.zxchat_recordcheck_checkfalse);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_check;
		ImageView iv;
		TextView tv_name;
	}
}

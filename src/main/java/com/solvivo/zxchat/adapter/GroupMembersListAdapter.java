/*
 * Lists group members with an avatar, a display name and a role label, and reuses rows through a
 * view holder. getShowName builds the display text from several name fields. It is also called by
 * the delete-members list, so any change to it shows in both lists.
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
 * 群成员列表：头像、名字（带群名片），群主和管理员显示身份
 */
public class GroupMembersListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ImChatGroupMember> list;

	public GroupMembersListAdapter(Context context, List<ImChatGroupMember> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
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
			convertView = inflater.inflate(R.layout.zxchat_select_group_search_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_left_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_menu_child);
			holder.tv_role = (TextView) convertView.findViewById(R.id.iv_role_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImChatGroupMember member = list.get(position);
		holder.tv_name.setText(getShowName(member));
		if (!StringUtils.isNullOrEmpty(member.LogoUrl)) {
			ImageUtils.setImage(member.LogoUrl, R.drawable.zxchat_user_avater_default, holder.iv);
		} else {
			holder.iv.setImageResource(R.drawable.zxchat_user_avater_default);
		}
		// Only the exact strings owner and manager show a label. Any other role, null included,
		// hides the label, which also clears one left on a recycled row.
		if ("owner".equals(member.Role)) {
			holder.tv_role.setVisibility(View.VISIBLE);
			holder.tv_role.setText("群主");
		} else if ("manager".equals(member.Role)) {
			holder.tv_role.setVisibility(View.VISIBLE);
			holder.tv_role.setText("管理员");
		} else {
			holder.tv_role.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** 名字依次取昵称、姓名、用户名，有群名片时加在括号中 */
	static String getShowName(ImChatGroupMember member) {
		// Each later field is tried only when every earlier one is null or empty. If all are, the
		// result is the username value as it stands.
		String name = member.nickname;
		if (StringUtils.isNullOrEmpty(name)) {
			name = member.SolvivoName;
		}
		if (StringUtils.isNullOrEmpty(name)) {
			name = member.name;
		}
		if (StringUtils.isNullOrEmpty(name)) {
			name = member.username;
		}
		// Example: an empty nickname, SolvivoName Li and group card Sales give Li  (Sales), with
		// two spaces before the bracket; deleteMH is then applied to the whole string.
		if (!StringUtils.isNullOrEmpty(member.groupCardName)) {
			name = name + "  (" + member.groupCardName + ")";
		}
		return StringUtils.deleteMH(name);
	}

	class ViewHolder {
		ImageView iv;
		TextView tv_name;
		TextView tv_role;
	}
}

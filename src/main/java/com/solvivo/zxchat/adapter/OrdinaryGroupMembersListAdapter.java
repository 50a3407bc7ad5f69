/*
 * Lists chat group members under letter headers for a member picker. Each row shows the member's
 * name with an optional group card suffix, an avatar from LogoUrl or the default, and a role label
 * that is always hidden. Headers come from pinyin_list, which must line up with the member list by
 * position, and getPositionForSection turns a letter into a row index for fast scrolling.
 */
package com.solvivo.zxchat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrdinaryGroupMembersListAdapter extends BaseAdapter implements
		SectionIndexer {
	private LayoutInflater inflater;
	private ArrayList<ImChatGroupMember> list;

	private List<Character> pinyin_list;

	public OrdinaryGroupMembersListAdapter(Context context,
			ArrayList<ImChatGroupMember> list_members,
			List<Character> pinyin_list) {
		super();
		inflater = LayoutInflater.from(context);
		list = list_members;
		this.pinyin_list = pinyin_list;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The member is read before the view is built, so a position past the end of the list
		// throws before any inflation.
		ImChatGroupMember member = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.zxchat_select_group_search_item1, null);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.iv_left_icon);
			holder.iv_role = (TextView) convertView
					.findViewById(R.id.iv_role_icon);
			holder.tv_mane = (TextView) convertView
					.findViewById(R.id.tv_menu_child);
			holder.tv_category_for_create_search = (TextView) convertView
					.findViewById(R.id.tv_category_for_create_search);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A header shows on row 0 and wherever the letter changes from the row above. For [L, L,
		// W], row 0 shows L, row 1 hides its header and row 2 shows W.
		if (position == 0) {
			holder.tv_category_for_create_search.setVisibility(View.VISIBLE);
			holder.tv_category_for_create_search.setText(""
					+ String.valueOf(pinyin_list.get(position)));
		} else if (pinyin_list.get(position).equals(
				pinyin_list.get(position - 1))) {
			holder.tv_category_for_create_search.setVisibility(View.GONE);
		} else {
			holder.tv_category_for_create_search.setVisibility(View.VISIBLE);
			holder.tv_category_for_create_search.setText(""
					+ String.valueOf(pinyin_list.get(position)));
		}
		String groupCardName = "";
		if (!StringUtils.isNullOrEmpty(member.groupCardName)) {
			// The card name is appended in parentheses after two spaces, so nickname "Li" with
			// card "Boss" becomes "Li  (Boss)" before deleteMH runs.
			groupCardName = "  " + "(" + member.groupCardName + ")";
		}
		// Name order is nickname, SolvivoName, name, then username. If all are empty, a recycled
		// row keeps its old text.
		if (!StringUtils.isNullOrEmpty(member.nickname)) {
			holder.tv_mane.setText(StringUtils.deleteMH(member.nickname + groupCardName));
		} else if (!StringUtils.isNullOrEmpty(member.SolvivoName)) {
			holder.tv_mane.setText(StringUtils.deleteMH(member.SolvivoName + groupCardName));
		} else if (!StringUtils.isNullOrEmpty(member.name)) {
			holder.tv_mane.setText(StringUtils.deleteMH(member.name + groupCardName));
		} else if (!StringUtils.isNullOrEmpty(member.username)) {
			holder.tv_mane.setText(StringUtils.deleteMH(member.username + groupCardName));
		}
		// The avatar uses LogoUrl when present and otherwise resets to the default, so a recycled
		// row doesn't keep another member's picture.
		if (!StringUtils.isNullOrEmpty(member.LogoUrl)) {
			ImageUtils.setImage(member.LogoUrl,
					R.drawable.zxchat_user_avater_default, holder.iv);
		} else {
			holder.iv.setImageResource(R.drawable.zxchat_user_avater_default);
		}
		// The role label is hidden on every bind, whatever the member.
		holder.iv_role.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		char ch = (char) sectionIndex;
		// Returns the letter's first index plus two, or -1 if the letter is absent; with [L, L,
		// W], section 'W' gives 2 + 2 = 4.
		return (this.pinyin_list.contains(Character.valueOf(ch))) ? this.pinyin_list
				.indexOf(Character.valueOf(ch)) + 2
				: -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	class ViewHolder {
		private ImageView iv;
		private TextView tv_mane;
		private TextView iv_role;
		private TextView tv_category_for_create_search;
	}
}

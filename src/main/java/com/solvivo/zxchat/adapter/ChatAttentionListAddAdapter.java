/*
 * Feeds a list view of contacts in which each row shows a letter header, a display name, an avatar
 * and a checked-or-unchecked marker. Each row reads its contact and its index letter from the same
 * position in two lists, so both lists must be the same length and in the same order. A row shows
 * as checked when the contact's name is in the name list or the contact itself is in the checked
 * list. The letter lookup maps a letter to the first row that carries it, so the list can jump to
 * that group.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.List;

/**
 * 可以多项查询的我的关注列表
 */
public class ChatAttentionListAddAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Contacts shown, one per row; its size is the row count and it backs getItem.
	 */
	private List<ImContact> blackContact;
	/**
	 * Index letter for each row, in step with the contact list; runs of equal letters form one
	 * group.
	 */
	private List<Character> pinyin_list;
	/**
	 * Names that count as already chosen when the checked icon is picked.
	 */
	private List<String> listName;
	/**
	 * Contacts that count as checked; compared with contains, so the match follows ImContact
	 * equality.
	 */
	private List<ImContact> listFriendChecked;
	private Context context;

	/**
	 * The lists are kept by reference, so changes made to them by the caller show up on the next
	 * redraw.
	 */
	public ChatAttentionListAddAdapter(Context context, List<ImContact> filter_blackList, List<Character> pinyin_list,
			List<String> listName, List<ImContact> listFriend) {
		this.context = context;
		this.blackContact = filter_blackList;
		this.pinyin_list = pinyin_list;
		this.listName = listName;
		this.listFriendChecked = listFriend;
	}

	@Override
	public int getCount() {
		return blackContact.size();
	}

	@Override
	public Object getItem(int position) {
		return blackContact.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.zxchat_activity_attention_add_item, null);
		}
		ViewHolder holder = ViewHolder.getHolder(convertView);
		ImContact ic = blackContact.get(position);
		// A missing nickname is filled in through Tools and written back onto the contact, so
		// later redraws of this row skip the lookup.
		if (StringUtils.isNullOrEmpty(ic.nickname)) {
			ic.nickname = Tools.getNickName(ic, context);
		}

		// A header shows on the first row and wherever the letter differs from the row before; for
		// letters A, A, B, headers show on rows 0 and 2 only. GONE is set explicitly because a
		// recycled view may still be VISIBLE from an earlier row.
		if (position == 0) {
			holder.tv_category_for_search.setVisibility(View.VISIBLE);// 第一条显示字母索引
			holder.tv_category_for_search.setText("" + String.valueOf(pinyin_list.get(position)));
		} else {
			if (pinyin_list.get(position).equals(pinyin_list.get(position - 1))) {
				holder.tv_category_for_search.setVisibility(View.GONE);
			} else {
				holder.tv_category_for_search.setVisibility(View.VISIBLE);
				holder.tv_category_for_search.setText("" + String.valueOf(pinyin_list.get(position)));
			}
		}

		// Name priority is remark name, then nickname, then SolvivoName.
		if (!StringUtils.isNullOrEmpty(ic.RemarksName)) { // 如果有备注名显示之
			// After deleteMH, a name longer than 13 characters shows its first 14 characters
			// followed by "..."; a shorter name shows whole.
			if (StringUtils.deleteMH(ic.RemarksName).length() > 13) {
				holder.attention_nickname.setText(StringUtils.deleteMH(ic.RemarksName).substring(0, 14) + "...");
			} else {
				holder.attention_nickname.setText(StringUtils.deleteMH(ic.RemarksName));// 有备注显示备注。 备注名。
			}
		} else if (!StringUtils.isNullOrEmpty(ic.nickname)) {
			if (StringUtils.deleteMH(ic.nickname).length() > 13) {
				holder.attention_nickname.setText(StringUtils.deleteMH(ic.nickname).substring(0, 14) + "...");
			} else {
				holder.attention_nickname.setText(StringUtils.deleteMH(ic.nickname));
			}
		} else if (!StringUtils.isNullOrEmpty(ic.SolvivoName)) {
			if (StringUtils.deleteMH(ic.SolvivoName).length() > 13) {
				holder.attention_nickname.setText(StringUtils.deleteMH(ic.SolvivoName).substring(0, 14) + "...");
			} else {
				holder.attention_nickname.setText(StringUtils.deleteMH(ic.SolvivoName));
			}
		}

		// Avatar source order is potrait, then photourl, then LogoUrl, else the default drawable,
		// which also serves as the placeholder while loading.
		if (!StringUtils.isNullOrEmpty(ic.potrait)) {
			ImageUtils.setImage(ic.potrait, R.drawable.zxchat_user_avater_default, holder.attention_iv);
		} else if (!StringUtils.isNullOrEmpty(ic.photourl)) {

			ImageUtils.setImage(ic.photourl, R.drawable.zxchat_user_avater_default, holder.attention_iv);
		} else if (!StringUtils.isNullOrEmpty(ic.LogoUrl)) {
			ImageUtils.setImage(ic.LogoUrl, R.drawable.zxchat_user_avater_default, holder.attention_iv);
		} else {
			holder.attention_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.zxchat_user_avater_default));
		}
		// The unchecked icon is used only when the name is in neither list; otherwise the checked
		// icon is used.
		if (!listName.contains(blackContact.get(position).name) && !listFriendChecked.contains(blackContact.get(position))) {
			holder.iv_added.setImageDrawable(context.getResources().getDrawable(R.drawable.zxchat_gma_child_n));
		} else {
			holder.iv_added.setImageDrawable(context.getResources().getDrawable(R.drawable.zxchat_gma_child_c));
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {

		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {

		// The section index is taken as a character code; 65 becomes 'A' and returns the first row
		// whose letter is 'A', or -1 when no row has it.
		char k = (char) sectionIndex;

		if (pinyin_list.contains(k)) {
			int index = pinyin_list.indexOf(k);
			return index;
		} else {
			return -1;
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * Caches the row's child views in the view tag, so findViewById runs only once per inflated
	 * row and recycled rows reuse the lookups.
	 */
	private static class ViewHolder {
		TextView tv_category_for_search; //字母索引
		ImageView attention_iv;//头像
		TextView attention_nickname ;//名字
		ImageView iv_added; //选中状态

		public static ViewHolder getHolder(View view) {
			ViewHolder holder;
			if (view.getTag() != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				holder.tv_category_for_search = (TextView) view.findViewById(R.id.tv_category_for_search);
				holder.attention_iv = (ImageView) view.findViewById(R.id.attention_iv);
				holder.attention_nickname = (TextView) view.findViewById(R.id.attention_nickname);
				holder.iv_added = (ImageView) view.findViewById(R.id.iv_added);
				view.setTag(holder);
			}
			return holder;
		}
	}

}

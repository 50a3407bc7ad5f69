/*
 * Shows a contact list with letter headers: each row binds an ImContact's display name and avatar,
 * and takes its header letter from pinyin_list, which must line up with values position by
 * position. getItemView builds or reuses a ContactViewHolder, fills in a missing nickname on the
 * contact itself, then picks the name and avatar by fallback order. getPositionForSection maps a
 * letter to a row index for fast scrolling, while getSections and getSectionForPosition return
 * fixed values.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.List;

public class MyFriendAdapter extends BaseListAdapter<ImContact> implements SectionIndexer {
	private Context context;
	private List<ImContact> values;
	private List<Character> pinyin_list;

	public MyFriendAdapter(Context context, List<ImContact> values, List<Character> pinyin_list) {
		super(context, values);
		this.context = context;
		this.values = values;
		this.pinyin_list = pinyin_list;
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ImContact ic = values.get(position);
		ContactViewHolder contactViewHolder;
		try {
			if (convertView == null) {
				contactViewHolder = new ContactViewHolder();
				try {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.zxchat_haoyou_child_item, null);
					contactViewHolder.tv_category_for_search = (TextView) convertView
							.findViewById(R.id.tv_category_for_search);
					contactViewHolder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
					contactViewHolder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
					convertView.setTag(contactViewHolder);
				} catch (Exception e) {
					// If inflating fails, the still-null convertView is returned. Any later
					// exception during binding is swallowed by the outer catch, which leaves the
					// row partly filled.
					return convertView;
				}
			} else {
				contactViewHolder = (ContactViewHolder) convertView.getTag();
			}
			if (StringUtils.isNullOrEmpty(ic.nickname)) {
				// The looked-up nickname is written back into the contact object, so later binds
				// of this contact skip the lookup.
				ic.nickname = Tools.getNickName(ic, context);
			}
			String potrait = ic.potrait;
			if (StringUtils.isNullOrEmpty(potrait)) {
				potrait = ic.LogoUrl;
			}
			// A header shows on the first row and wherever the letter differs from the row above.
			// For letters [A, A, B], row 0 shows A, row 1 hides its header and row 2 shows B.
			if (position == 0) {
				contactViewHolder.tv_category_for_search.setVisibility(View.VISIBLE);
				contactViewHolder.tv_category_for_search.setText("" + String.valueOf(pinyin_list.get(position)));
			} else if (pinyin_list.get(position).equals(pinyin_list.get(position - 1))) {
				contactViewHolder.tv_category_for_search.setVisibility(View.GONE);
			} else {
				contactViewHolder.tv_category_for_search.setVisibility(View.VISIBLE);
				contactViewHolder.tv_category_for_search.setText("" + String.valueOf(pinyin_list.get(position)));
			}
			// Name falls back from nickname to SolvivoName. If both are empty, the name is cleared.
			if (!StringUtils.isNullOrEmpty(ic.nickname)) {
				contactViewHolder.tv_menu_child.setText(StringUtils.deleteMH(ic.nickname));
			} else if (!StringUtils.isNullOrEmpty(ic.SolvivoName)) {
				contactViewHolder.tv_menu_child.setText(StringUtils.deleteMH(ic.SolvivoName));
			} else {
				contactViewHolder.tv_menu_child.setText("");
			}
			// Avatar order is potrait (which already fell back to LogoUrl above), then photourl,
			// then LogoUrl, then the default drawable.
			if (!StringUtils.isNullOrEmpty(potrait)) {
				ImageUtils.setImage(potrait, R.drawable.zxchat_user_avater_default,
						contactViewHolder.iv_left_icon);
			} else if (!StringUtils.isNullOrEmpty(ic.photourl)) {
				ImageUtils.setImage(ic.photourl, R.drawable.zxchat_user_avater_default,
						contactViewHolder.iv_left_icon);
			} else if (!StringUtils.isNullOrEmpty(ic.LogoUrl)) {
				ImageUtils.setImage(ic.LogoUrl, R.drawable.zxchat_user_avater_default,
						contactViewHolder.iv_left_icon);
			} else {
				contactViewHolder.iv_left_icon.setImageDrawable(context.getResources().getDrawable(
						R.drawable.zxchat_user_avater_default));
			}

		} catch (Exception e) {
		}
		return convertView;
	}

	public void updateData(List<ImContact> ic) {
		// Only values is replaced, and pinyin_list keeps the constructor's list, so the new
		// contacts must come in the same order as those letters.
		values = ic;
		notifyDataSetChanged();
	}

	public class ContactViewHolder {
		TextView tv_category_for_search;
		TextView tv_menu_child;
		ImageView iv_left_icon;

	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		char ch = (char) section;
		// Returns the letter's first index plus one, or -1 if the letter is absent; with [A, A,
		// B], section 'B' gives 2 + 1 = 3.
		return (this.pinyin_list.contains(Character.valueOf(ch))) ? this.pinyin_list.indexOf(Character
				.valueOf(ch)) + 1 : -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}

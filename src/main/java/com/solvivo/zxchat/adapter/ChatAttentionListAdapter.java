/*
 * Shows a contact list grouped under letter headers, where pinyin_list holds one letter per
 * contact at the same index as blackContact. Each row shows a header only when its letter differs
 * from the previous row's, followed by a display name truncated to a fixed length and an avatar.
 * getPositionForSection maps a letter to the first contact index that has it.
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

public class ChatAttentionListAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<ImContact> blackContact;
	/**
	 * Must have at least as many entries as blackContact and keep equal letters adjacent, or
	 * headers repeat.
	 */
	private List<Character> pinyin_list;

	public ChatAttentionListAdapter(Context context, List<ImContact> blackContact,
			List<Character> pinyin_list) {
		super();
		this.context = context;
		this.blackContact = blackContact;
		this.pinyin_list = pinyin_list;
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
		
		if(convertView == null){
			convertView = View.inflate(context, R.layout.zxchat_activity_attention_item, null);
		}
		ViewHolder holder = ViewHolder.getHolder(convertView);
		ImContact ic = blackContact.get(position);
		// A missing nickname is filled from Tools.getNickName and written back into the contact
		// itself, so later binds and other holders of this list see it.
		if (StringUtils.isNullOrEmpty(ic.nickname)) {
			ic.nickname = Tools.getNickName(ic, context);
		}
		// Row 0 always gets a header, and later rows compare Character objects with equals. For
		// example, letters A, A, B show headers on rows 0 and 2 only.
		if (position == 0) {
			holder.tv_category_for_search.setVisibility(View.VISIBLE);
			holder.tv_category_for_search.setText(String.valueOf(pinyin_list
					.get(position)) + "");
		} else {
			if (pinyin_list.get(position).equals(pinyin_list.get(position - 1))) {
				holder.tv_category_for_search.setVisibility(View.GONE);
			} else {
				holder.tv_category_for_search.setVisibility(View.VISIBLE);
				holder.tv_category_for_search.setText(String.valueOf(pinyin_list
						.get(position)) + "");

			}

		}
		// The name falls back from RemarksName to nickname to SolvivoName. Past 13 characters
		// after deleteMH, the first 14 are kept plus "...", so a 14-character name shows in full
		// followed by "..." and a 20-character one loses 6.
		if (!StringUtils.isNullOrEmpty(ic.RemarksName)) {
			if (StringUtils.deleteMH(ic.RemarksName).length() > 13) {

				holder.attention_nickname.setText(StringUtils.deleteMH(ic.RemarksName).substring(0, 14) + "...");
			}else{
			holder.attention_nickname.setText(StringUtils.deleteMH(ic.RemarksName));
			}

		} else if (!StringUtils.isNullOrEmpty(ic.nickname)) {
			if (StringUtils.deleteMH(ic.nickname).length() > 13) {

				holder.attention_nickname.setText(StringUtils.deleteMH(ic.nickname).substring(0, 14) + "...");
			}else{
			holder.attention_nickname.setText(StringUtils.deleteMH(ic.nickname));
			}

		} else if (!StringUtils.isNullOrEmpty(ic.SolvivoName)) {
			if (StringUtils.deleteMH(ic.SolvivoName).length() > 13) {

				holder.attention_nickname.setText(StringUtils.deleteMH(ic.SolvivoName).substring(0, 14) + "...");
			}else{
				holder.attention_nickname.setText(StringUtils.deleteMH(ic.SolvivoName));
			}

		}
		// The avatar source falls back from potrait to photourl to LogoUrl, then to the default
		// drawable.
		if (!StringUtils.isNullOrEmpty(ic.potrait)) {
			ImageUtils.setImage(ic.potrait, R.drawable.zxchat_user_avater_default, holder.attention_iv);
			
		}else if(!StringUtils.isNullOrEmpty(ic.photourl)) {
		
			ImageUtils.setImage(ic.photourl, R.drawable.zxchat_user_avater_default, holder.attention_iv);
		}else if(!StringUtils.isNullOrEmpty(ic.LogoUrl)) {
			
			ImageUtils.setImage(ic.LogoUrl, R.drawable.zxchat_user_avater_default, holder.attention_iv);
		}else {
			holder.attention_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.zxchat_user_avater_default));
		}

		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}


	@Override
	public int getPositionForSection(int section) {
		// The section number is taken as a character code. The method returns the first index
		// holding that letter, or -1 when none does; for example, section 66 ('B') with letters A,
		// A, B gives 2.
		char firstChar = (char) section;
		if (!pinyin_list.contains(firstChar)) {
			return -1;
		} else {
			return pinyin_list.indexOf(firstChar);
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	private static class ViewHolder {

		TextView tv_category_for_search;
		ImageView attention_iv;
		TextView attention_nickname;
		
		/**
		 * Creates the holder on first use and caches it in the view's tag, so findViewById runs
		 * once per inflated row.
		 */
		public static ViewHolder getHolder(View view) {
			ViewHolder holder;
			if (view.getTag() != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				holder.tv_category_for_search = (TextView) view
						.findViewById(R.id.tv_category_for_search);
				holder.attention_iv  = (ImageView) view.findViewById(R.id.attention_iv);
				holder.attention_nickname = (TextView) view.findViewById(R.id.attention_nickname);
				view.setTag(holder);
			}
			return holder;
		}

	}
}

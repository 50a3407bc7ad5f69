/*
 * Feeds a ListView of contacts found by a search, one row per ImContact showing a "usertype-name"
 * label. When a friend list is supplied, each row also gets a status column that marks the contact
 * as already a friend or offers an add button. getView matches each row against myFriends by
 * imusername. The add button hands that row's contact back to the hosting search activity through
 * addBuddy.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.activity.ChatAddFriendBySearchActivity;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddfListAdapter extends BaseAdapter {
	private Context context;
	private List<ImContact> list;
	/**
	 * Contacts the user already has. When this is null, rows get no friend status, so the
	 * two-argument constructor leaves the status column as the layout inflated it.
	 */
	private List<ImContact> myFriends;

	public AddfListAdapter(Context context, List<ImContact> list) {
		super();
		this.context = context;
		this.list = list;
		this.myFriends = null;
	}
	
	/**
	 * 多一个自己的朋友列表用于写搜索好友状态
	 * 
	 */
	public AddfListAdapter(Context context, List<ImContact> list, List<ImContact> myFriends) {
		super();
		this.context = context;
		this.list = list;
		this.myFriends = myFriends;
		// Replacing null with an empty list keeps the status column on, so every row then shows
		// the add button.
		if (this.myFriends == null)
			this.myFriends = new ArrayList<ImContact>();
	}
	
	/**
	 * Applies the same null rule as the three-argument constructor; notifyDataSetChanged must
	 * follow for rows already on screen to be redrawn.
	 */
	public void setMyFriends(List<ImContact> list) {
		this.myFriends = list;
		if (this.myFriends == null)
			this.myFriends = new ArrayList<ImContact>();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.zxchat_addf_lv_item, null);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ll_right_state = (LinearLayout) convertView.findViewById(R.id.ll_right_state);
			holder.tv_add_not = (TextView) convertView.findViewById(R.id.tv_add_not);
			holder.tv_add_already = (TextView) convertView.findViewById(R.id.tv_add_already);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImContact imc = (ImContact) getItem(position);
		// The label falls back from nickname to agentname to username, and a nickname equal to the
		// literal compared here counts as missing. For example, usertype "A", an empty nickname
		// and agentname "Li" give "A-Li".
		if (!StringUtils.isNullOrEmpty(imc.nickname) && !"联系人名字".equals(imc.nickname.trim()))
			holder.tv_name.setText(imc.usertype + "-"
					+ imc.nickname);
		else if (!StringUtils.isNullOrEmpty(imc.agentname)) {
			holder.tv_name.setText(imc.usertype + "-"
					+ imc.agentname);
		} else {
			holder.tv_name.setText(imc.usertype + "-" + imc.username);
		}
		StringBuffer sb = new StringBuffer();
		if (!StringUtils.isNullOrEmpty(imc.comname)) {
			sb.append(imc.comname);
		}
		if (!StringUtils.isNullOrEmpty(imc.district)) {
			sb.append(" (" + imc.district + ")");
		}
		if (!StringUtils.isNullOrEmpty(imc.comarea)) {
			sb.append(imc.comarea);
		} else if (!StringUtils.isNullOrEmpty(imc.allcomarea)){
			String[] comareas = imc.allcomarea.split("-");
			sb.append(comareas[0]);
		}
		// Each row does a linear scan of myFriends that stops at the first imusername match. The
		// two branches below always set both labels, so a recycled row cannot keep the previous
		// contact's state.
		if (myFriends != null) {
			holder.ll_right_state.setVisibility(View.VISIBLE);
			boolean isMyFriend = false;
			for (ImContact m : myFriends)
				if (StringUtils.equals(m.imusername, list.get(position).imusername)) {
					isMyFriend = true;
					break;
				}
			if (isMyFriend) {
				holder.tv_add_already.setVisibility(View.VISIBLE);
				holder.tv_add_not.setVisibility(View.GONE);
			} else{
				holder.tv_add_already.setVisibility(View.GONE);
				holder.tv_add_not.setVisibility(View.VISIBLE);
			}
		}
		// The listener is replaced on every bind so that it captures this row's position. The
		// context must be a ChatAddFriendBySearchActivity or the cast throws.
		holder.tv_add_not.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ChatAddFriendBySearchActivity)context).addBuddy((ImContact)getItem(position));
				
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		TextView tv_name;
		LinearLayout ll_right_state;
		TextView tv_add_not;
		TextView tv_add_already;
	}
}

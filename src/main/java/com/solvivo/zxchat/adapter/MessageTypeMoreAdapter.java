/*
 * Fills a grid of extra message-type options, with each row showing a MessageTypeMore's title and
 * icon resource. getView inflates a fresh view on every call and ignores convertView, so no row
 * state carries over between positions.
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

import java.util.ArrayList;

public class MessageTypeMoreAdapter extends BaseAdapter {
	private ArrayList<MessageTypeMore> messageTypeMoreList;
	private Context context;

	public MessageTypeMoreAdapter(
			ArrayList<MessageTypeMore> messageTypeMoreList, Context context) {
		this.messageTypeMoreList = messageTypeMoreList;
		this.context = context;
	}

	/**
	 * Holds one option: the display title, a drawable resource id, and a numeric type that this
	 * adapter never reads.
	 */
	public static class MessageTypeMore {
		String title;
		int imageResId;

		/**
		 * Arguments come as type, then title, then icon resource, and the title is stored from
		 * name.
		 */
		public MessageTypeMore(int type, String name, int imageResId) {
			this.title = name;
			this.imageResId = imageResId;
			this.type = type;
		}

		public int type;

	}

	@Override
	public int getCount() {
		return messageTypeMoreList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageTypeMoreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.zxchat_gv_message_type_more_item, null);
		ImageView iv_function_icon = (ImageView) view
				.findViewById(R.id.iv_message_type_more_icon);
		TextView tv_function_name = (TextView) view
				.findViewById(R.id.tv_message_type_more_title);

		MessageTypeMore function = messageTypeMoreList.get(position);
		tv_function_name.setText(function.title);
		iv_function_icon.setImageResource(function.imageResId);
		return view;
	}
}

/*
 * Shows a preview of at most three forwarded chat-record entries, each as a sender name plus a
 * one-line summary chosen by its command. Images and unknown commands get a fixed label or blank
 * text, and plain chats show their raw message. Locations and links are parsed from JSON with Gson
 * to show their title; when parsing fails, the raw message is used as the title.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.google.gson.Gson;
import com.solvivo.zxchat.entity.ChatLocation;
import com.solvivo.zxchat.entity.ChatRecordGroupInfo;
import com.solvivo.zxchat.entity.ParsedURLInfoRecord;

import java.util.List;

/**
 * list adapter
 * 
 */
public class ChatRecordAdapter extends BaseAdapter{

	/**
	 * One Gson instance is created here and reused for every row's location and link parsing.
	 */
	public ChatRecordAdapter(Context ctx, List<ChatRecordGroupInfo> list) {
		context = ctx;
		this.list = list;
		
		gSonUtil = new Gson();
	}

	Context context;
	List<ChatRecordGroupInfo> list = null;
	Gson gSonUtil;
	public int getCount() {
		// Caps the rows at three: a list of 5 shows 3, and a list of 2 shows 2.
		return list.size()<=3?list.size():3;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}
	
	
	public View getView(int position, View view, ViewGroup parents) {
		ViewHolder viewHolder;
	
		// Rows are recycled the same way as in the message list: inflate once and keep the two
		// text views in a ViewHolder tag.
		LayoutInflater mInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view== null) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.zxchat_item_chatrecord, null);
			viewHolder.content = (TextView) view.findViewById(R.id.chatrecordcontent);
			viewHolder.name = (TextView) view.findViewById(R.id.chatrecordname);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		viewHolder.name.setText(list.get(position).getAgentname());
	
		if (null != list && list.size() > 0) {
			if (list.get(position).getCommand().equals("img")||list.get(position).getCommand().equals("group_img")) {
				viewHolder.content.setText("[图片]");
			} else if (list.get(position).getCommand().equals("chat")||list.get(position).getCommand().equals("group_chat")) {
				viewHolder.content.setText(list.get(position).getMessage());
			} else if (list.get(position).getCommand().equals("location")||list.get(position).getCommand().equals("group_location")){
				ChatLocation location =null;
				try{
					location= gSonUtil.fromJson(list.get(position).getMessage(), ChatLocation.class);
				}catch(Exception e){
					location = new ChatLocation();
					location.title = list.get(position).getMessage();
					location.pic = "";
					location.coordinate = "";
					location.sharePosition = "";
				}
				// Gson returns null for empty input, so the raw message is shown after the prefix
				// in that case.
				viewHolder.content.setText("[位置]"+(location != null ? location.title : list.get(position).getMessage()));
			}else if (list.get(position).getCommand().equals("link")){
				ParsedURLInfoRecord parsedURLInforecord;
				try{
					parsedURLInforecord= gSonUtil.fromJson(list.get(position).getMessage(), ParsedURLInfoRecord.class);
				}catch(Exception e){
					parsedURLInforecord = new ParsedURLInfoRecord();
					parsedURLInforecord.title = list.get(position).getMessage();
					parsedURLInforecord.pic = "";
					parsedURLInforecord.desc = "";
					parsedURLInforecord.url = "";
				}
				// A link whose message is not valid JSON falls back to showing the whole raw
				// message as its title.
				viewHolder.content.setText("[链接]"+parsedURLInforecord.title);
			}else{
				// Any other command gets blank content, which also clears text left in a recycled
				// row.
				viewHolder.content.setText("");
			}
		}

		return view;
	}

	class ViewHolder{
		TextView content;
		TextView name;
	}
	
	/**
	 * Holds the same value as the three-row cap used in getCount.
	 */
	final static int maxLine=3;

}

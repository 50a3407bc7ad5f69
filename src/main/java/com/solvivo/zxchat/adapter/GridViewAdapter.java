/*
 * Fills a grid with square thumbnails of chat images and videos. Each cell is a quarter of the
 * given width. An image message loads either a local file or its message text as the image source,
 * while a video message shows a play badge over a fixed placeholder. The list is kept by
 * reference, so changes to it show on the next redraw.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.entity.ChatIndexBean;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.List;

/**
 * 聊天文件页中一个月的图片和视频：每行四个方形缩略图，视频加播放标记
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private List<ChatIndexBean> list;
	private int itemSize;

	/**
	 * @param width 可用宽度，每行排四个
	 */
	public GridViewAdapter(Context context, int type, List<ChatIndexBean> list, GridView gridView, int width) {
		this.context = context;
		this.list = list;
		// Integer division: a width of 1080 gives 270-pixel cells, and so does 1083, which leaves
		// 3 pixels unused.
		itemSize = width / 4;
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
		if (convertView == null) {
			// The row is inflated without a parent, so the layout's own size is not kept and the
			// next line sets the square size instead. Recycled cells keep that size.
			convertView = LayoutInflater.from(context).inflate(R.layout.zxchat_file_gridview_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_pic);
		ImageView iv_play = (ImageView) convertView.findViewById(R.id.iv_video_play_icon);
		Chat chat = list.get(position).getChat();
		// One-to-one and group video commands both count as video.
		boolean isVideo = "video".equals(chat.command) || "group_video".equals(chat.command);
		// Set on every bind so that a recycled cell that last showed a video does not keep its
		// badge.
		iv_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
		// The local path is used unless it is empty or equals the marker fail; otherwise the
		// message text is passed as the image source.
		if (!StringUtils.isNullOrEmpty(chat.dataname) && !"fail".equals(chat.dataname) && !isVideo) {
			ImageUtils.displayImage("file://" + chat.dataname, iv, R.drawable.zxchat_chat_not_load_or_upload);
		} else if (!isVideo) {
			ImageUtils.displayImage(chat.message, iv, R.drawable.zxchat_chat_not_load_or_upload);
		} else {
			iv.setImageResource(R.drawable.zxchat_chat_not_load_or_upload);
		}
		return convertView;
	}
}

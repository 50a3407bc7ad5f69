/*
 * Shows the image and video messages exchanged with one chat user, grouped under year-month
 * headers in four-column grids. onCreate calls initData, which loads the chat's file records from
 * the database. initData also splits them into an image list and a video list and records each
 * entry's position within its sublist in indexMap. sortChatFile then walks the combined list and
 * appends one header and one grid for each run of consecutive entries that share a year and month.
 * Tapping a cell stores the combined-list index in currentpage, measures the thumbnail on screen,
 * and opens either an image viewer over the whole image list or a video player.
 */
package com.solvivo.zxchat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.GridViewAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ChatIndexBean;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.NoScrollGridView;
import com.solvivo.zxchat.widget.StickScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ChatFileActivity extends BaseActivity {
	/**
	 * Thumbnail rectangle and target container rectangle, both relative to the container's origin;
	 * getCoordinatePosition refills them on each tap and clickImagejumpActivity passes them as
	 * extras.
	 */
	private Rect startBounds;
	private Rect finalBounds;
	/**
	 * Ratio of thumbnail size to container size along the dimension chosen in
	 * getCoordinatePosition.
	 */
	private float startScale;
	/**
	 * Index into fileList of the last tapped cell; it is the key used to look up indexMap.
	 */
	private int currentpage;
	private ArrayList<Chat> fileList;
	private StickScrollView sv_file;
	private TextView tv_header_left;
	private String userKey;
	/**
	 * Set after a group is emitted so the next loop pass starts a fresh tempList.
	 */
	private boolean isNewDesire = false;
	private int width;
	/**
	 * Keys are fileList indices as strings and values are positions within imageList or videoList;
	 * a command is either an image or a video type, so the two lists never write the same key.
	 */
	private HashMap<String, String> indexMap;
	private ArrayList<Chat> imageList = new ArrayList<Chat>();
	private ArrayList<Chat> videoList = new ArrayList<Chat>();
	ChatFileCacheManager mChatFileCacheManager;
	public static Map<String, Bitmap> gridviewBitmapCaches = new HashMap<String, Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_activity_file_view);
		setTitle("聊天文件");
		setLeft("");
		initView();
		initData();
		// Must follow initData, because it reads fileList and adds the views.
		sortChatFile(fileList);
		sv_file.post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after layout; the negative offset asks for the top of the
				// scroll view.
				sv_file.scrollTo(0, -1000);
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		userKey = intent.getStringExtra("user_key");
		intent.getStringExtra("isFrom");

		fileList = new ArrayList<Chat>();
		ChatDbManager dbManager = new ChatDbManager(mContext);
		List<Chat> chatList = new ArrayList<Chat>();
		UtilsLog.e("xxxx", "" + chatList);
		indexMap = new HashMap<String, String>();
		chatList = dbManager.getChatFile(userKey);
		if (chatList.size() > 0) {
			for (Chat chat : chatList) {
				// Image entries are kept even with an empty dataname, but video entries (plain or
				// group) need a dataname.
				if ("img".equals(chat.command) || ("video".equals(chat.command) && !StringUtils.isNullOrEmpty(chat.dataname))) {
					fileList.add(chat);
				} else if ("group_img".equals(chat.command) || ("group_video".equals(chat.command) && !StringUtils.isNullOrEmpty(chat.dataname))) {
					fileList.add(chat);
				}
			}
		}
		// Both calls fill indexMap in fileList order; for example [img, video, img] gives 0→0,
		// 1→0, 2→1.
		imageList = getImageList(fileList);
		videoList = getVideoList(fileList);
		// With no files only a toast is shown, and sortChatFile then adds no views.
		if (fileList.size() == 0)
			Utils.toast(mContext, "暂无聊天文件");

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Screen width in pixels; addFileView passes it minus 15 to each grid adapter for cell
		// sizing.
		width = wm.getDefaultDisplay().getWidth();
		mChatFileCacheManager = ChatFileCacheManager.getInstance();
	}

	/* 获取图片列表 */
	private ArrayList<Chat> getImageList(ArrayList<Chat> list) {
		ArrayList<Chat> imgList = new ArrayList<Chat>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).command.equals("img") || list.get(i).command.equals("group_img")) {
				indexMap.put("" + i, "" + imgList.size());
				imgList.add(list.get(i));
			}
		}
		return imgList;
	}

	/* 获取视频列表 */
	private ArrayList<Chat> getVideoList(ArrayList<Chat> list) {
		ArrayList<Chat> videoList = new ArrayList<Chat>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).command.equals("video") || list.get(i).command.equals("group_video")) {
				indexMap.put("" + i, "" + videoList.size());
				videoList.add(list.get(i));
			}
		}
		return videoList;
	}

	/**
	 * Groups consecutive entries whose datetime has the same first two dash-separated fields, so
	 * the list must already be ordered for entries of one month to share a section. For example,
	 * months 5, 5, 4 of one year give groups {0,1} and {2}.
	 */
	private void sortChatFile(ArrayList<Chat> fileList) {
		List<ChatIndexBean> tempList = new ArrayList<ChatIndexBean>();
		for (int i = 0; i < fileList.size(); i++) {
			// A new list is made rather than cleared, because the previous list stays owned by the
			// adapter of the grid already built.
			if (isNewDesire) {
				tempList = new ArrayList<ChatIndexBean>();
			}
			if (i < fileList.size() - 1) {
				String datetime = fileList.get(i).datetime;
				String datetimelater = fileList.get(i + 1).datetime;
				// Compares year and month of this entry with the next; when they differ, this
				// entry closes the current group.
				if (getDataTime(datetime, 0).equals(getDataTime(datetimelater, 0)) && getDataTime(datetime, 1).equals(getDataTime(datetimelater, 1))) {
					ChatIndexBean nchat = new ChatIndexBean(fileList.get(i), i);
					tempList.add(nchat);
					isNewDesire = false;
				} else {
					ChatIndexBean nchat = new ChatIndexBean(fileList.get(i), i);
					tempList.add(nchat);
					addFileView(tempList);
					isNewDesire = true;
				}
			}
			// The last entry always closes the final group; for a one-element list only this
			// branch runs.
			if (i == fileList.size() - 1) {
				ChatIndexBean nchat = new ChatIndexBean(fileList.get(i), i);
				tempList.add(nchat);
				addFileView(tempList);
				isNewDesire = true;
			}
		}
	}

	/**
	 * Adds a header showing year and month, taken from the group's first entry, followed by a grid
	 * of the group's files.
	 */
	private void addFileView(final List<ChatIndexBean> monthFiles) {
		LinearLayout ln_layout = (LinearLayout) findViewById(R.id.ln_layout);
		TextView tv = new TextView(mContext);
		tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 32)));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(10, 0, 0, 0);
		tv.setTag("sticky");
		String datetime = monthFiles.get(0).getChat().datetime;
		tv.setText(getDataTime(datetime, 0) + "年" + getDataTime(datetime, 1) + "月");
		tv.setTextSize(13);
		tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
		ln_layout.addView(tv);

		NoScrollGridView gv = new NoScrollGridView(mContext);
		gv.setNumColumns(4);
		gv.setHorizontalSpacing(5);
		gv.setVerticalSpacing(5);
		gv.setBackgroundColor(Color.parseColor("#FFFFFF"));
		// The adapter holds monthFiles directly, so later changes to that list would show in this
		// grid.
		GridViewAdapter mGridViewAdapter = new GridViewAdapter(this, 0, monthFiles, gv, width - 15);
		gv.setAdapter(mGridViewAdapter);
		getPathList(fileList);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Each ChatIndexBean carries its fileList index, which maps a cell position in
				// this month's grid back to the combined list.
				currentpage = monthFiles.get(arg2).getIndex();
				clickImagejumpActivity(arg1, monthFiles.get(arg2).getChat());
			}
		});
		ln_layout.addView(gv);
		ViewGroup.LayoutParams params = gv.getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		gv.setGravity(Gravity.CENTER_HORIZONTAL);
		gv.setLayoutParams(params);
	}

	// 获取图片在列表中的位置和放大最终位置
	private void getCoordinatePosition(View thumbView, int position) {
		startBounds = new Rect();
		finalBounds = new Rect();
		Point globalOffset = new Point();
		thumbView.getGlobalVisibleRect(startBounds);
		((Activity) mContext).findViewById(R.id.ll_chatfile).getGlobalVisibleRect(finalBounds, globalOffset);
		// Shifts both rectangles by the container's global offset so they share the container's
		// origin.
		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);

		float startWidth;
		float startHeight;
		if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
			startScale = (float) startBounds.height() / finalBounds.height();
			startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2;
			startBounds.left -= deltaWidth;
			startBounds.right += deltaWidth;
		} else {
			startScale = (float) startBounds.width() / finalBounds.width();
			startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2;
			startBounds.top -= deltaHeight;
			startBounds.bottom += deltaHeight;
		}
	}

	/** 点击图片查看大图 */
	private void clickImagejumpActivity(View v, Chat chat) {
		getCoordinatePosition(v, currentpage);
		Intent intent = new Intent(mContext, ChatSpaceImageDetailActivity2.class);
		intent.putExtra("startBounds.left", startBounds.left);
		intent.putExtra("startBounds.top", startBounds.top);
		intent.putExtra("finalBounds.left", finalBounds.left);
		intent.putExtra("finalBounds.top", finalBounds.top);
		intent.putExtra("startScale", startScale);
		ArrayList<String> imageUrlList = new ArrayList<String>();
		for (int i = 0; i < imageList.size(); i++) {
			imageUrlList.add(imageList.get(i).dataname);
		}
		// The tapped entry's command chooses between the image viewer and the video player.
		if (fileList.get(currentpage).command.equals("img") || fileList.get(currentpage).command.equals("group_img")) {
			// Converts the combined-list index into a position within imageList so the viewer
			// opens on the tapped image.
			int imageIndex = Integer.parseInt(indexMap.get("" + currentpage));
			intent.putExtra("position", imageIndex);
			intent.putStringArrayListExtra("path", imageUrlList);
			intent.putExtra("picUrl", chat.message);
			intent.putExtra("msgContent", chat.msgContent);
			intent.putExtra("user_key", chat.user_key);
			startActivity(intent);
			overridePendingTransition(0, 0);
		} else {
			if (Tools.hasSdcard()) {
				intent = new Intent(mContext, ChatVideoPlayActivityForChat.class);
				// With no dataname, or the value "fail", nothing opens; a toast appears only when
				// the network is unavailable.
				if (StringUtils.isNullOrEmpty(chat.dataname) || chat.dataname.equals("fail")) {
					if (!Utils.isNetworkAvailable(mContext)) {
						Utils.toast(mContext, "当前网络不可用，请检查网络设置", 0);
					}
				} else {
					intent.putExtra("videoFileName", chat.dataname);
					intent.putExtra("videoInfo", chat.videoInfo);
					startActivity(intent);
				}
			} else {
				Utils.toast(mContext, "手机无SD卡,该功能无法使用");
			}
		}
	}

	/**
	 * Index 0 is the year and index 1 the month; a string with fewer dash-separated parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getDataTime(String s, int index) {
		String[] str = s.split("-");
		return str[index];
	}

	private ArrayList<String> getPathList(ArrayList<Chat> chatList) {
		ArrayList<String> list = new ArrayList<String>();
		for (Chat chat : chatList) {
			list.add(chat.dataname);
		}
		return list;
	}

	private void initView() {
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		Drawable drawable = getResources().getDrawable(R.drawable.zxchat_back_small);
		// Shifts the back icon 20 pixels to the right within its bounds.
		drawable.setBounds(20, 0, drawable.getMinimumWidth() + 20, drawable.getMinimumHeight());
		tv_header_left.setWidth(110);
		tv_header_left.setCompoundDrawables(drawable, null, null, null);
		sv_file = (StickScrollView) findViewById(R.id.sv_file);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}

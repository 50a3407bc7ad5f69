/*
 * Shows a saved chat record passed in as JSON. initDatas reads the Intent extras and parses either
 * group or single-chat entries. It copies each entry into a shared ChatRecordALLInfo list, which
 * RecordDetailAdapter renders as text, link cards, images or map locations. Rows add date headers,
 * separator lines and avatars by comparing each entry with its neighbours in that list. Tapping an
 * image collects every image URL in the record and opens a zoom viewer with computed start bounds
 * and scale; links and locations open a web or map screen. initViews must run before initDatas,
 * because initDatas writes to tv_head and lv.
 */
package com.solvivo.zxchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.ScreenDensityUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.entity.ChatImgUrl;
import com.solvivo.zxchat.entity.ChatLocation;
import com.solvivo.zxchat.entity.ChatRecordALLInfo;
import com.solvivo.zxchat.entity.ChatRecordGroupInfo;
import com.solvivo.zxchat.entity.ChatRecordInfo;
import com.solvivo.zxchat.entity.ParsedURLRecordInfo;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.EmojiUtils;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.widget.MM_ImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ChatRecordDetailActivity extends BaseActivity {
	/**
	 * Parsed single-chat entries; filled only when isGroup is false, and emptied rather than left
	 * null when parsing fails.
	 */
	List<ChatRecordInfo> criList;
	/**
	 * Parsed group entries; filled only when isGroup is true, with the same empty-list fallback.
	 */
	List<ChatRecordGroupInfo> crgiList;
	LinearLayout ll_header_left;
	TextView ll_header_right;
	/**
	 * Container used as the popup anchor and as the end rectangle for the image zoom in
	 * getCoordinatePosition.
	 */
	LinearLayout rl_chat;
	ListView lv;
	private ChatDbManager chatDbManager;
	PopupWindow popupWindow;
	TextView tv_head;
	String message;
	String houseid;
	String user_key;
	boolean isGroup;
	/**
	 * Unified rows read by the adapter and by the date and time helpers, which index it by adapter
	 * position and position ± 1.
	 */
	List<ChatRecordALLInfo> list;
	RecordDetailAdapter adapter;
	private RelativeLayout rl_pop;
	private int locationX = 0, locationY = 0;
	/**
	 * Image URLs of the whole record, cleared and rebuilt on each image tap; the position of the
	 * tapped URL here becomes the viewer's start page.
	 */
	private ArrayList<String> listPic = new ArrayList<String>();
	/**
	 * Size maps read by clickImagejump at the same index as listPic.
	 */
	private ArrayList<Map<String, String>> listWandH = new ArrayList<Map<String, String>>();
	/**
	 * Written by getCoordinatePosition and read straight after it by clickImagejump, so they only
	 * hold values for the latest image tap.
	 */
	private Rect startBounds;
	private Rect finalBounds;
	private float startScale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_activity_chatrecorddetail);
		initViews();
		initClick();
		initDatas();
	}

	private void initClick() {
		ll_header_left.setOnClickListener(onClicker);
		ll_header_right.setOnClickListener(onClicker);
	}

	/**
	 * Reads the record JSON ("recordmessage"), house id, user key and the group flag from the
	 * launching Intent, then fills list and the header title.
	 */
	private void initDatas() {
		message = getIntent().getStringExtra("recordmessage");
		houseid = getIntent().getStringExtra("houseid");
		user_key = getIntent().getStringExtra("user_key");
		isGroup = getIntent().getBooleanExtra("isGroup", false);

		list = new ArrayList<ChatRecordALLInfo>();
		if (isGroup) {
			crgiList = new ArrayList<ChatRecordGroupInfo>();
			// Bad JSON falls back to an empty list, and a JSON null also yields null from Gson, so
			// the null check below is needed as well.
			try {
				crgiList = new Gson().fromJson(message,
						new TypeToken<List<ChatRecordGroupInfo>>() {
						}.getType());
			} catch (Exception e) {
				crgiList = new ArrayList<ChatRecordGroupInfo>();
			}
			if (crgiList == null) {
				crgiList = new ArrayList<ChatRecordGroupInfo>();
			}
			if (!crgiList.isEmpty()) {
				// Group records take their header from the first entry's house title; an empty
				// record leaves the header unchanged.
				tv_head.setText(crgiList.get(0).getHousetitle());
			}
			for (int i = 0; i < crgiList.size(); i++) {
				ChatRecordGroupInfo crgInfo = new ChatRecordGroupInfo();
				crgInfo = crgiList.get(i);
				// Group entries carry a house title, so all seven fields are copied.
				ChatRecordALLInfo crai = new ChatRecordALLInfo(
						crgInfo.getAgentname(), crgInfo.getMessagetime(),
						crgInfo.getIcon(), crgInfo.getCommand(),
						crgInfo.getMessage(), crgInfo.getFrom(),
						crgInfo.getHousetitle());
				list.add(crai);
			}
		} else {
			criList = new ArrayList<ChatRecordInfo>();
			try {
				criList = new Gson().fromJson(message,
						new TypeToken<List<ChatRecordInfo>>() {
						}.getType());
			} catch (Exception e) {
				criList = new ArrayList<ChatRecordInfo>();
			}
			if (criList == null) {
				criList = new ArrayList<ChatRecordInfo>();
			}
			// Single-chat records take their header from the participants' names instead.
			tv_head.setText(getTitleName(criList));
			for (int i = 0; i < criList.size(); i++) {
				ChatRecordInfo criInfo = new ChatRecordInfo();
				criInfo = criList.get(i);
				ChatRecordALLInfo crai = new ChatRecordALLInfo(
						criInfo.getAgentname(), criInfo.getMessagetime(),
						criInfo.getIcon(), criInfo.getCommand(),
						criInfo.getMessage(), criInfo.getFrom(), null);
				list.add(crai);
			}
		}
		// The adapter is attached only when there are rows, so an empty or unreadable record shows
		// a blank list.
		if (list != null && list.size() > 0) {
			adapter = new RecordDetailAdapter();
			lv.setAdapter(adapter);
		}
	}

	/**
	 * Joins the distinct agent names, in order of first appearance, with "和". Example: names A, A,
	 * B, A, C give "A" at i=0, skip the repeat A, add B to give "A和B", skip A because talkNames
	 * holds it, then add C to give "A和B和C". Only the first entry takes the else branch, because
	 * lastNickName is updated at the end of every pass.
	 */
	private String getTitleName(List<ChatRecordInfo> chatRecordInfo) {
		String lastNickName = "";
		String title = "";
		List<String> talkNames = new ArrayList<String>();
		for (int i = 0; i < chatRecordInfo.size(); i++) {
			String nickname = chatRecordInfo.get(i).getAgentname();
			if (!lastNickName.equals("")) {
				if (!nickname.equals(lastNickName)
						&& !talkNames.contains(nickname)) {
					Log.i("addnickkkkkkkkkkkkkkkkkkkkkkkk", nickname);
					Log.i("position0nickkkkkkkkkkkkkkkkkkkkkkkk",
							talkNames.get(0));
					talkNames.add(nickname);
					if (i == 0) {
						title = nickname;
					} else {
						title = title + "和" + nickname;
					}
				}
			} else {
				if (i == 0) {
					title = nickname;
					talkNames.add(nickname);
				}
			}
			lastNickName = nickname;
		}
		return title;
	}

	private void initViews() {
		// The DB manager is created only once, even if initViews were called again.
		if (chatDbManager == null) {
			chatDbManager = new ChatDbManager(mContext);
		}
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		ll_header_right = (TextView) findViewById(R.id.ll_header_right);
		tv_head = (TextView) findViewById(R.id.tv_head);
		rl_pop = (RelativeLayout) findViewById(R.id.rl_pop);
		lv = (ListView) findViewById(R.id.lv);
		rl_chat = (LinearLayout) findViewById(R.id.rl_chat);
	}

	/**
	 * Item lookup is not used: getItem and getItemId return fixed values, and each row reads list
	 * directly by its position.
	 */
	class RecordDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parents) {
			ChatRecordALLInfo crai = new ChatRecordALLInfo();
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final ViewHolder viewHolder;

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.zxchat_chatrecorddetail_item, null);
				viewHolder = new ViewHolder();
				initView(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The separator is reset to visible before dealEndLineShow, which can only hide it;
			// without the reset, a recycled row would keep an earlier hidden state.
			viewHolder.chatrecord_detail_endline.setVisibility(View.VISIBLE);
			dealEndLineShow(viewHolder, position, list.get(position)
					.getMessagetime());
			Log.i("MESSAGEEEEEEEEEEEEEEEEEEEEEEEEEEEE", list.get(position)
					.getMessagetime());
			// Date header logic compares this row's timestamp with the previous row's.
			dealMessageDate(viewHolder, position, list.get(position)
					.getMessagetime());

			viewHolder.tv_nickname.setText(list.get(position).getAgentname());

			// The first row always shows its avatar; later rows hide it when they continue the
			// same sender as the row above.
			if (position == 0) {
				viewHolder.iv_left_icon.setVisibility(View.VISIBLE);
				ImageUtils.setImage(list.get(position).getIcon(),
						R.drawable.zxchat_user_avater_default,
						viewHolder.iv_left_icon);
			} else {

				// Both names empty: treated as the same sender, so the avatar is hidden.
				if (StringUtils.isNullOrEmpty(list.get(position-1).getAgentname()) && StringUtils.isNullOrEmpty(list.get(position).getAgentname())) {
					viewHolder.iv_left_icon.setVisibility(View.INVISIBLE);
				} else if (StringUtils.isNullOrEmpty(list.get(position-1).getAgentname()) || StringUtils.isNullOrEmpty(list.get(position).getAgentname())) {
					viewHolder.iv_left_icon.setVisibility(View.VISIBLE);
					ImageUtils.setImage(list.get(position).getIcon(),
							R.drawable.zxchat_user_avater_default,
							viewHolder.iv_left_icon);
				} else {
					// When the previous icon is empty, the decision rests on the names alone:
					// shown if they differ, hidden if equal.
					if (StringUtils.isNullOrEmpty(list.get(position-1).getIcon()) || StringUtils.isNullOrEmpty(list.get(position-1).getIcon())) {
						if (!list.get(position-1).getAgentname().equals(list.get(position).getAgentname())) {
							viewHolder.iv_left_icon.setVisibility(View.VISIBLE);
							ImageUtils.setImage(list.get(position).getIcon(),
									R.drawable.zxchat_user_avater_default,
									viewHolder.iv_left_icon);
						} else {
							viewHolder.iv_left_icon.setVisibility(View.INVISIBLE);
						}
					} else {
						// Hidden only when name and icon both match the row above. Example: (A,
						// x), (A, x), (B, x) shows the avatar on rows 0 and 2 only.
						if (list.get(position-1).getAgentname().equals(list.get(position).getAgentname()) && list.get(position-1).getIcon().equals(list.get(position).getIcon())) {
							viewHolder.iv_left_icon.setVisibility(View.INVISIBLE);
						} else {
							viewHolder.iv_left_icon.setVisibility(View.VISIBLE);
							ImageUtils.setImage(list.get(position).getIcon(),
									R.drawable.zxchat_user_avater_default,
									viewHolder.iv_left_icon);
						}
					}
				}
			}
			dealMessageTime(viewHolder, position, list.get(position)
					.getMessagetime());
			// Image rows: the placeholder is set first so a recycled view doesn't briefly show
			// another row's picture.
			if ("img".equals(list.get(position).getCommand())
					|| "group_img".equals(list.get(position).getCommand())) {
				viewHolder.tv_nickname.setVisibility(View.VISIBLE);
				viewHolder.rl_chat_text_and_link.setVisibility(View.GONE);
				viewHolder.rl_mm_img.setVisibility(View.VISIBLE);
				viewHolder.recorddetail_location.setVisibility(View.GONE);
				viewHolder.mmiv_img
						.setImageResource(R.drawable.zxchat_chat_not_load_or_upload);
				String url = "";
				double width;
				double height;
				// The message is JSON holding imgUrl, width and height; if parsing fails, all
				// three become empty strings.
				if (!StringUtils.isNullOrEmpty(list.get(position).getMessage())) {
					Log.i("GGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGG", list.get(position).getMessage());
					Gson gSonUtil = new Gson();
					ChatImgUrl ciu = new ChatImgUrl();
					try {
						ciu = gSonUtil.fromJson(list.get(position)
								.getMessage(), ChatImgUrl.class);
					} catch (Exception e) {
						ciu = new ChatImgUrl();
						ciu.width = "";
						ciu.height = "";
						ciu.imgUrl = "";
					}
					if (!StringUtils.isNullOrEmpty(ciu.height)
							&& StringUtils.isNullOrEmpty(ciu.width)) {

					}
					url = ciu.imgUrl;
					Log.i("urlurlurlurlurlurl", url + "");

					// Missing or non-numeric sizes fall back to 200×200, which gives an aspect
					// ratio of 1 (a square frame).
					try {
						width = Double.parseDouble(ciu.width);
						height = Double.parseDouble(ciu.height);
					} catch (Exception e) {
						width = 200;
						height = 200;
					}
					} else {
					width = 200;
					height = 200;
					}
				// The existing params are copied with zero margins into RelativeLayout params, so
				// only width and height change below.
				ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
						viewHolder.mmiv_img.getLayoutParams());
				margin.setMargins(0, 0, 0, 0);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						margin);

				WindowManager wm = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				int screenWidth = wm.getDefaultDisplay().getWidth();
				// Image width is the screen width minus 74dp. Example: a 1080px screen at density
				// 3 gives 1080 − 222 = 858px; a 400×300 image has scale 0.75, so the height is
				// 643px after truncation.
				double newPictureWidth = screenWidth - ScreenDensityUtil.dip2px(mContext, 74);
				Log.i("newPictureWidthnewPictureWidthnewPictureWidth",
						newPictureWidth + "");
				double scale = height / width;
				Log.i("scalescalescalescalescalescale", scale + "");
				double newPictureHeight = newPictureWidth * scale;
				Log.i("newPictureHeightnewPictureHeightnewPictureHeight",
						newPictureHeight + "");
				layoutParams.width = (int) newPictureWidth;
				layoutParams.height = (int) newPictureHeight;

				viewHolder.mmiv_img.setLayoutParams(layoutParams);
				dealImg(viewHolder, position, url);
			}

			else if ("location".equals(list.get(position).getCommand())||"group_location".equals(list.get(position).getCommand())) {

				viewHolder.tv_nickname.setVisibility(View.VISIBLE);
				viewHolder.rl_chat_text_and_link.setVisibility(View.GONE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.tv_chatcontent.setVisibility(View.GONE);
				viewHolder.recorddetail_location.setVisibility(View.VISIBLE);
				viewHolder.mmiv_img
						.setImageResource(R.drawable.zxchat_chat_not_load_or_upload);

				// Title strip gets a translucent black background (alpha 0x99) so its text stays
				// readable over the map picture.
				viewHolder.recorddetail_locationtittle
						.setBackgroundColor(Color.argb(0x99, 0x00, 0x00, 0x00));

				if (!StringUtils.isNullOrEmpty(list.get(position).getMessage())) {

					Gson gSonUtil = new Gson();
					ChatLocation ci = new ChatLocation();
					try {
						Log.d("getMessage()", list.get(position).getMessage());
						ci = gSonUtil.fromJson(list.get(position).getMessage(),
								ChatLocation.class);
					} catch (Exception e) {
						ci = new ChatLocation();
						ci.coordinate = "";
						ci.title = "";
						ci.pic = "";
						ci.sharePosition = "";
					}
					// The "current position" label appears only when sharePosition is the exact
					// string "true".
					if (!StringUtils.isNullOrEmpty(ci.sharePosition)
							&& "true".equals(ci.sharePosition)) {
						viewHolder.recorddetail_locationnow
								.setVisibility(View.VISIBLE);
						viewHolder.recorddetail_locationnow
								.setBackgroundColor(Color.argb(0x99, 0x00,
										0x00, 0x00));
					} else {
						viewHolder.recorddetail_locationnow
								.setVisibility(View.GONE);
					}

					// Only the part of the title before the first ';' is shown.
					String tittle = ci.title.split(";")[0];

					ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
							viewHolder.recorddetail_locationimg
									.getLayoutParams());
					margin.setMargins(0, 0, 0, 0);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							margin);
					// The map preview uses a fixed 500×350 px size, and both overlay labels are
					// given the same width so they span the picture.
					layoutParams.height = 350;
					layoutParams.width = 500;
					viewHolder.recorddetail_locationimg
							.setLayoutParams(layoutParams);
					viewHolder.recorddetail_locationtittle
							.setWidth(layoutParams.width);
					viewHolder.recorddetail_locationnow
							.setWidth(layoutParams.width);
					dealLocationImg(viewHolder, ci, ci.pic);
					viewHolder.recorddetail_locationtittle
							.setVisibility(View.VISIBLE);
					viewHolder.recorddetail_locationtittle.setText(tittle);
				}
			} else {
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.tv_chatcontent.setVisibility(View.VISIBLE);
				viewHolder.rl_chat_text_and_link.setVisibility(View.VISIBLE);
				viewHolder.tv_nickname.setVisibility(View.VISIBLE);
				viewHolder.recorddetail_location.setVisibility(View.GONE);

				if ("chat".equals(list.get(position).getCommand())
						|| "group_chat".equals(list.get(position).getCommand())  || "link".equals(list.get(position).getCommand())) {
					// Link messages are JSON with title, pic, desc and url; when parsing fails the
					// raw message becomes the title and pic and desc become empty.
					if("link".equals(list.get(position).getCommand())){
						ParsedURLRecordInfo parsedURLRecordInfo ;
						try {
							parsedURLRecordInfo = new Gson().fromJson(list
									.get(position).getMessage(), ParsedURLRecordInfo.class);
						} catch (Exception e) {
							parsedURLRecordInfo = new ParsedURLRecordInfo();
							parsedURLRecordInfo.title = list.get(position).getMessage();
							parsedURLRecordInfo.pic = "";
							parsedURLRecordInfo.desc = "";
						}

						viewHolder.tv_chatcontent.setVisibility(View.GONE);
						viewHolder.linkInfoLinearLayout.setVisibility(View.VISIBLE);
						// The logo is loaded only when a picture URL exists.
						if (!TextUtils.isEmpty(parsedURLRecordInfo.pic)) {
							viewHolder.linkLogoImageView.setVisibility(View.VISIBLE);

							ImageUtils.setImage1(parsedURLRecordInfo.pic,
									R.drawable.zxchat_chat_default_link_logo, viewHolder.linkLogoImageView,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String imageUri, View view) {

										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											// Logos at least 400×200 are replaced by a half-size
											// thumbnail. Example: 800×400 becomes 400×200, while
											// 300×300 is set unchanged.
											if(null != loadedImage){
												if((loadedImage.getWidth() >= (400)) && (loadedImage.getHeight() >= 200)){
													Bitmap bitmap = ImageUtils.extractThumbnail(loadedImage,loadedImage.getWidth() / 2 , loadedImage.getHeight() / 2);
													((ImageView)view).setImageBitmap(bitmap);
												} else {
													((ImageView)view).setImageBitmap(loadedImage);
												}
											}
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {

										}
									});
						}
						viewHolder.linkTitleTextView.setVisibility(View.VISIBLE);
						// The title is wrapped in a black font tag and rendered through
						// Html.fromHtml.
						String fontHtml = "<font color=\"#000000\">" + parsedURLRecordInfo.title;
						viewHolder.linkTitleTextView.setText(Html.fromHtml(fontHtml));
						// The description is preferred; the URL is shown when the description is
						// empty.
						if (!TextUtils.isEmpty(parsedURLRecordInfo.desc)) {
							viewHolder.linkAddressTextView.setText(parsedURLRecordInfo.desc);
						} else {
							viewHolder.linkAddressTextView.setText(parsedURLRecordInfo.url);
						}
						// The logo view is stored as the card's tag so LinkClickListener can reach
						// it from the clicked card.
						viewHolder.linkInfoLinearLayout.setTag(viewHolder.linkLogoImageView);
						viewHolder.linkInfoLinearLayout.setOnClickListener(new LinkClickListener(position));
						// Binding the last row scrolls the list smoothly to the end.
						if (list != null && position == list.size() - 1) {
							lv.smoothScrollToPosition(list.size() - 1);
						}

					} else{
					viewHolder.tv_chatcontent.setVisibility(View.VISIBLE);
					viewHolder.linkInfoLinearLayout.setVisibility(View.GONE);
					// The message is HTML-escaped before newlines become <br />, so user text
					// shows literally while line breaks survive Html.fromHtml.
					String mesString = TextUtils.htmlEncode(list.get(position).getMessage())
							.replace("\n", "<br />");
					// 含有7位以上数字时开启自动链接
					String regex = ".*\\d{7,}.*";
					Pattern p = Pattern.compile(regex, Pattern.DOTALL);
					// The digit test runs on the raw message; DOTALL lets ".*" cross line breaks,
					// so a long number on any line turns on autolinking.
					if (p.matcher(list.get(position).getMessage()).matches()) {
						viewHolder.tv_chatcontent.setAutoLinkMask(Linkify.ALL);
					} else {
						viewHolder.tv_chatcontent.setAutoLinkMask(0);
					}
					 viewHolder.tv_chatcontent.setText(Html.fromHtml(EmojiUtils.replaceEmojiStr(false,mesString),EmojiUtils.getImageGetterInstance(mContext,false),  null));
					}

				} else{
					// Any other command is rendered exactly like a plain chat message.
					viewHolder.tv_chatcontent.setVisibility(View.VISIBLE);
					viewHolder.linkInfoLinearLayout.setVisibility(View.GONE);
					String mesString = TextUtils.htmlEncode(list.get(position).getMessage())
							.replace("\n", "<br />");
					// 含有7位以上数字时开启自动链接
					String regex = ".*\\d{7,}.*";
					Pattern p = Pattern.compile(regex, Pattern.DOTALL);
					if (p.matcher(list.get(position).getMessage()).matches()) {
						viewHolder.tv_chatcontent.setAutoLinkMask(Linkify.ALL);
					} else {
						viewHolder.tv_chatcontent.setAutoLinkMask(0);
					}
					viewHolder.tv_chatcontent.setText(Html.fromHtml(EmojiUtils.replaceEmojiStr(false,mesString),EmojiUtils.getImageGetterInstance(mContext,false),  null));
				}
			}
			return convertView;
		}

		/**
		 * Loads the image into the row and binds a click listener that remembers this row's
		 * position.
		 */
		private void dealImg(final ViewHolder viewHolder, int position,
				String url) {
			ImageUtils.setImage(url, R.drawable.zxchat_chat_not_load_or_upload, viewHolder.mmiv_img);
			viewHolder.mmiv_img.setOnClickListener(new ImgClickListener(position));
		}

		/**
		 * Loads the map picture and opens LBSShowActivity on tap, passing the title, picture,
		 * coordinate and the "locationrdcord" command.
		 */
		private void dealLocationImg(ViewHolder viewHolder, final ChatLocation cl, String url) {
			Log.d("urlrrrrrrrrrrrrrr", url);
			ImageUtils.setImage(url, R.drawable.zxchat_chat_not_load_or_upload, viewHolder.recorddetail_locationimg);

			viewHolder.recorddetail_locationimg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("1111111111111111123", "12333333");
					Intent location_intent = new Intent(mContext,
							LBSShowActivity.class);
					Gson gson = new GsonBuilder().create();

					String message = gson.toJson(cl);
					String location_title = cl.title;
					location_intent.putExtra("title", location_title);
					location_intent.putExtra("pic", cl.pic);
					location_intent.putExtra("msgContent", cl.coordinate);
					location_intent.putExtra("command", "locationrdcord");
					mContext.startActivity(location_intent);
				}
			});
		}

		/**
		 * Computes the zoom start geometry for the tapped view, then opens
		 * ChatRecordImgDetailActivity with every image URL, the start page and the bounds. The
		 * size string has the form {"size":"W*H"}. The default transition is turned off so the
		 * viewer can animate from those bounds.
		 */
		private void clickImagejump(View v, String url, int currentpage, int position) {
			getCoordinatePosition(v, currentpage);
			Intent intent = new Intent(mContext,
					ChatRecordImgDetailActivity.class);
			intent.putExtra("position", currentpage);
			intent.putExtra("startBounds.left", startBounds.left);
			intent.putExtra("startBounds.top", startBounds.top);
			intent.putExtra("finalBounds.left", finalBounds.left);
			intent.putExtra("finalBounds.top", finalBounds.top);
			intent.putExtra("startScale", startScale);
			intent.putStringArrayListExtra("path", listPic);
			Log.i("SSSSSSSSSSSSSSSSSSSSSSSIZE", "" + listPic.size());
			String msgContent="{\"size\":\""+listWandH.get(currentpage).get("width")+"*"+listWandH.get(currentpage).get("height")+"\"}";
			intent.putExtra("msgContent", msgContent);
			intent.putExtra("user_key", user_key);
			startActivity(intent);
			overridePendingTransition(0, 0);

		}

		/**
		 * startBounds is the thumbnail's on-screen rectangle and finalBounds is rl_chat's. Both
		 * are shifted by rl_chat's global offset so they share one origin. startBounds is then
		 * widened along one axis to the final aspect ratio, and startScale is the
		 * thumbnail-to-final size ratio.
		 */
		private void getCoordinatePosition(View thumbView, int position) {
			startBounds = new Rect();
			finalBounds = new Rect();
			Point globalOffset = new Point();
			thumbView.getGlobalVisibleRect(startBounds);
			((Activity) mContext).findViewById(R.id.rl_chat)
					.getGlobalVisibleRect(finalBounds, globalOffset);
			startBounds.offset(-globalOffset.x, -globalOffset.y);
			finalBounds.offset(-globalOffset.x, -globalOffset.y);
			// The final area is relatively wider than the thumbnail, so the scale comes from
			// heights and the start rectangle is widened equally on both sides.
			if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds
					.width() / startBounds.height()) {
				startScale = (float) startBounds.height()
						/ finalBounds.height();
				float startWidth = startScale * finalBounds.width();
				float deltaWidth = (startWidth - startBounds.width()) / 2;
				startBounds.left -= deltaWidth;
				startBounds.right += deltaWidth;
			} else {
				// Example: a final area of 1080×1920 and a 300×300 thumbnail give scale 300/1080 ≈
				// 0.278. The start height becomes ≈ 533, so top and bottom each move out by about
				// 117 px; the float is truncated on assignment to the int fields.
				startScale = (float) startBounds.width() / finalBounds.width();
				float startHeight = startScale * finalBounds.height();
				float deltaHeight = (startHeight - startBounds.height()) / 2;
				startBounds.top -= deltaHeight;
				startBounds.bottom += deltaHeight;
			}
		}

		/**
		 * Looks up each row view once per inflated layout; the link logo, title and address are
		 * each stored in two fields that point to the same views.
		 */
		private void initView(ViewHolder viewHolder, View view) {
			viewHolder.tv_sendDate = (TextView) view
					.findViewById(R.id.tv_sendDate);
			viewHolder.tv_sendTime = (TextView) view
					.findViewById(R.id.tv_sendTime);
			viewHolder.tv_nickname = (TextView) view
					.findViewById(R.id.tv_nickname);
			viewHolder.tv_chatcontent = (TextView) view
					.findViewById(R.id.tv_chatcontent);

			viewHolder.tv_chat_link_title = (TextView) view.findViewById(R.id.tv_chat_link_title);
			viewHolder.tv_chat_link_address = (TextView) view.findViewById(R.id.tv_chat_link_address);
			viewHolder.iv_left_icon = (ImageView) view
					.findViewById(R.id.iv_left_icon);
			viewHolder.iv_chat_link_logo = (ImageView) view.findViewById(R.id.iv_chat_link_logo);
			viewHolder.mmiv_img = (ImageView) view.findViewById(R.id.mmiv_img);
			viewHolder.rl_mm_img = (RelativeLayout) view
					.findViewById(R.id.rl_mm_img);
			viewHolder.rl_chat_text_and_link = (RelativeLayout) view
					.findViewById(R.id.rl_chat_text_and_link);
			viewHolder.linkInfoLinearLayout = (LinearLayout) view.findViewById(R.id.ll_chat_link_info);
			viewHolder.linkLogoImageView = (ImageView) view.findViewById(R.id.iv_chat_link_logo);
			viewHolder.linkTitleTextView = (TextView) view.findViewById(R.id.tv_chat_link_title);
			viewHolder.linkAddressTextView = (TextView) view.findViewById(R.id.tv_chat_link_address);
			viewHolder.ll_sendDate_r = (LinearLayout) view
					.findViewById(R.id.ll_sendDate_r);
			viewHolder.ll_sendDate_l = (LinearLayout) view
					.findViewById(R.id.ll_sendDate_l);
			viewHolder.chatrecord_detail_endline = (LinearLayout) view
					.findViewById(R.id.chatrecord_detail_endline);
			viewHolder.recorddetail_location = (RelativeLayout) view
					.findViewById(R.id.recorddetail_location);
			viewHolder.recorddetail_locationimg = (MM_ImageView) view
					.findViewById(R.id.recorddetail_locationimg);
			viewHolder.recorddetail_locationtittle = (TextView) view
					.findViewById(R.id.recorddetail_locationtittle);
			viewHolder.recorddetail_locationnow = (TextView) view
					.findViewById(R.id.recorddetail_locationnow);
		}

		/**
		 * Holds the row position so the click can find this row's message in list.
		 */
		class ImgClickListener implements OnClickListener {

			int position = 0;

			ImgClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Parses the tapped row's message, rebuilds listPic and listWandH from every img
				// or group_img row in record order, then finds the tapped URL's page index.
				Gson gSonUtil = new Gson();
				String m = list.get(position).getMessage();
				Log.i("listtttttttttttttttttttttttt", "m=" + m);
				ChatImgUrl ciu = new ChatImgUrl();
				try {
					ciu = gSonUtil.fromJson(m, ChatImgUrl.class);
				} catch (Exception e) {
				}
				listPic.clear();
				listWandH.clear();
				for (int i = 0; i < list.size(); i++) {
					if(list.get(i).getCommand().equals("img") || list.get(i).getCommand().equals("group_img")){
						ChatImgUrl ci =new ChatImgUrl();
						try {
							ci=gSonUtil.fromJson(list.get(i).getMessage(), ChatImgUrl.class);
							Map<String, String> map = new HashMap<String, String>();
							map.put("width", ciu.width);
							map.put("height", ciu.height);
							listWandH.add(map);
							listPic.add(ci.imgUrl);
						} catch (Exception e) {
						}

					}

				}
				String currentUrl = ciu.imgUrl;
				// indexOf returns the first match, so if the same URL appears twice the viewer
				// opens at its first occurrence; it returns -1 when the URL is missing.
				int currentpage = listPic.indexOf(currentUrl);
				clickImagejump(v, list.get(position).getMessage(), currentpage,
						position);
			}
		}

		/**
		 * Opens a link card's URL in ChatCommonWebActivity after normalising it.
		 */
		class LinkClickListener implements OnClickListener{
			public LinkClickListener(int position) {
				this.position = position;
			}

			int position = 0;
			@Override
			public void onClick(View v) {
				// Builds the logo's drawing cache, ignoring any failure, such as a tag that is not
				// an ImageView.
				try {
					ImageView view = (ImageView)v.getTag();
					view.buildDrawingCache();
					view.getDrawingCache();
				} catch (Exception e){

				}

				UtilsLog.d("crai.getMessage()", list.get(position).getMessage() + "");
				ParsedURLRecordInfo parsedURLRecordInfo;
				try {
					parsedURLRecordInfo = new Gson().fromJson(list
							.get(position).getMessage(), ParsedURLRecordInfo.class);
				} catch (Exception e) {
					parsedURLRecordInfo = null;
				}
				// Does nothing when the message is not link JSON or has no url.
				if (parsedURLRecordInfo == null || parsedURLRecordInfo.url == null) {
					return;
				}
				String title = parsedURLRecordInfo.title;
				String pic = parsedURLRecordInfo.pic;
				String url = parsedURLRecordInfo.url;
				String desc = parsedURLRecordInfo.desc;
				String message = "";
				if (url.startsWith("www.") || url.startsWith("WWW.")) {
					message = "http://" + url;
				} else if (url.startsWith("http") || url.startsWith("HTTP")) {
					message = url;
				} else if (url.endsWith(".com") || url.endsWith(".COM")
						|| url.endsWith(".cn") || url.endsWith(".CN")
						|| url.endsWith(".gov") || url.endsWith(".GOV")
						|| url.endsWith(".net") || url.endsWith(".NET")
						|| url.endsWith(".edu") || url.endsWith(".EDU")
						|| url.endsWith(".org") || url.endsWith(".ORG")
						|| url.endsWith(".com.cn") || url.endsWith(".COM.CN")) {
					message = "http://" + url;
				} else {
					message = url;
				}
				if (!isWebUrl(message)) {
					return;
				}
				Intent intent = new Intent(mContext, ChatCommonWebActivity.class);
				// CLEAR_TOP brings back an existing ChatCommonWebActivity in this task and closes
				// the screens above it instead of adding another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("chatCommonUrl", message);
				intent.putExtra("needParsedUrl", message);
				intent.putExtra("hasShareOp", false);
				mContext.startActivity(intent);
			}

			/**
			 * Accepts URLs with no scheme or with http or https in any letter case; every other
			 * scheme is refused.
			 */
			private boolean isWebUrl(String url) {
				String scheme = Uri.parse(url).getScheme();
				return scheme == null || "http".equalsIgnoreCase(scheme)
						|| "https".equalsIgnoreCase(scheme);
			}
		}
	}

	/**
	 * Caches one row's subviews, stored as the row's tag by getView.
	 */
	class ViewHolder {
		ImageView iv_left_icon;
		ImageView iv_chat_link_logo;
		LinearLayout ll_sendDate_r;
		LinearLayout ll_sendDate_l;
		LinearLayout chatrecord_detail_endline;
		TextView tv_sendDate;
		TextView tv_sendTime;
		TextView tv_nickname;
		TextView tv_chatcontent;
		TextView recorddetail_locationnow;
		ImageView mmiv_img;
		TextView tv_chat_link_title;
		TextView tv_chat_link_address;
		LinearLayout linkInfoLinearLayout;
		ImageView linkLogoImageView;
		TextView linkTitleTextView;
		TextView linkAddressTextView;
		RelativeLayout rl_mm_img;
		RelativeLayout rl_chat_text_and_link;
		RelativeLayout recorddetail_location;
		MM_ImageView recorddetail_locationimg;
		TextView recorddetail_locationtittle;
	}

	/**
	 * Shows the hour and minute of a "yyyy-MM-dd HH:mm:ss" timestamp. Example: a time of 14:05:33
	 * shows "14:05". On a parse failure the text view is left unchanged.
	 */
	private void dealMessageTime(ViewHolder viewHolder, int position,
			String messageTime) {
		Log.i("TTTTT", messageTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime = new Date(System.currentTimeMillis());
		String TimeString = "";
		try {
			Date messageDate = sdf.parse(messageTime);

			SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
			TimeString = sdf1.format(messageDate);
			Log.i("TTTTT", TimeString);
			viewHolder.tv_sendTime.setText(TimeString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hides the separator below a row when the next message is more than 24 hours (86,400,000 ms)
	 * away in either direction; the last row has no next message and keeps it visible.
	 */
	private void dealEndLineShow(ViewHolder viewHolder, int position,
			String messageTime) {
		if (position < list.size() - 1) {
			ChatRecordALLInfo crai = list.get(position + 1);
			if (crai != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date currentTime = new Date(System.currentTimeMillis());
				Date nextTime = new Date(System.currentTimeMillis());
				try {
					Date preTime = sdf.parse(messageTime);
					nextTime = sdf.parse(list.get(position + 1)
							.getMessagetime());
					Log.i("TTTTTTTTTTTTTTTTTTTTTTTTT", "nextDate.getTime()="
							+ (nextTime.getTime()));
					Log.i("TTTTTTTTTTTTTTTTTTTTTTTTT", "preDate.getTime()="
							+ (preTime.getTime()));
					if (Math.abs(nextTime.getTime() - preTime.getTime()) > 24 * 60 * 60 * 1000) {
						viewHolder.chatrecord_detail_endline.setVisibility(View.GONE);
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * All three date views start hidden. The first row always gets a date header; later rows get
	 * one only when more than 24 hours separate them from the row above. Example: 10:00 followed
	 * by 10:30 the next day is 24.5 hours, so a header is shown.
	 */
	private void dealMessageDate(ViewHolder viewHolder, int position,
			String messageTime) {
		viewHolder.tv_sendDate.setVisibility(View.GONE);
		viewHolder.ll_sendDate_r.setVisibility(View.GONE);
		viewHolder.ll_sendDate_l.setVisibility(View.GONE);
		if (position == 0) {
			viewHolder.tv_sendDate.setText(StringUtils
					.getChatRecordListDate(messageTime));
			viewHolder.tv_sendDate.setVisibility(View.VISIBLE);
			viewHolder.ll_sendDate_r.setVisibility(View.VISIBLE);
			viewHolder.ll_sendDate_l.setVisibility(View.VISIBLE);
		} else if (position - 1 < 0 || position - 1 >= list.size()) {

		} else {
			ChatRecordALLInfo crai = list.get(position - 1);
			if (crai != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date currentTime = new Date(System.currentTimeMillis());
				Date nextTime = new Date(System.currentTimeMillis());
				try {
					Date preTime = sdf.parse(list.get(position - 1)
							.getMessagetime());
					nextTime = sdf.parse(messageTime);
					Log.i("TTTTTTTTTTTTTTTTTTTTTTTTT", "nextDate.getTime()="
							+ (nextTime.getTime()));
					Log.i("TTTTTTTTTTTTTTTTTTTTTTTTT", "preDate.getTime()="
							+ (preTime.getTime()));
					if (Math.abs(nextTime.getTime() - preTime.getTime()) > 24 * 60 * 60 * 1000) {
						viewHolder.tv_sendDate.setText(StringUtils
								.getChatRecordListDate(messageTime));
						viewHolder.tv_sendDate.setVisibility(View.VISIBLE);
						viewHolder.ll_sendDate_r.setVisibility(View.VISIBLE);
						viewHolder.ll_sendDate_l.setVisibility(View.VISIBLE);
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Toggles the "more" popup. With none open, a full-screen popup is created and shown at the
	 * bottom of rl_chat; otherwise the open one is dismissed. Each call inflates a fresh view, and
	 * the listeners below attach to that new view.
	 */
	public void showDeletePopupwindow() {
		/* 弹出更多对话框 */
		View view = View.inflate(mContext, R.layout.zxchat_recorddetail_more,
				null);

		if (popupWindow == null) {
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			// Color.alpha(1) is 0, so the background is fully transparent. PopupWindow needs a
			// background drawable to handle touches outside itself.
			popupWindow
					.setBackgroundDrawable(new ColorDrawable(Color.alpha(1)));
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.animation_style);
			popupWindow.showAtLocation(rl_chat, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			popupWindow.dismiss();
			popupWindow = null;
		}

		TextView tv_send = (TextView) view.findViewById(R.id.tv_send);
		TextView tv_nagetive = (TextView) view.findViewById(R.id.tv_nagetive);
		TextView tv_view = (TextView) view.findViewById(R.id.tv_view);
		// Forwards the same record JSON to RecentContactActivity and closes this screen.
		tv_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				Intent intent = new Intent(mContext,
						RecentContactActivity.class);
				intent.putExtra("chatrecord", message);
				startActivity(intent);
				finish();
			}
		});
		// Cancel only dismisses the popup and clears the field, so the next call creates a new
		// popup.
		tv_nagetive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		tv_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
	}

	/**
	 * The header's left button closes the screen; the right one toggles the popup.
	 */
	private OnClickListener onClicker = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_header_left:
				finish();
				break;
			case R.id.ll_header_right:
				showDeletePopupwindow();
				break;
			default:
				break;
			}
		}
	};

}

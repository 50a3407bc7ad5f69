/*
 * Shows a swipeable full-screen gallery of the messages that share the opened chat's command and
 * user key, starting at the opened message. onCreate reads the Chat from the "chat" extra and
 * keeps its _id, and initView starts QueryImgTask to load the list in the background. Its
 * onPostExecute builds AlbumPagerAdapter, jumps to the matching page and writes the "n/total"
 * header, or closes the screen when nothing comes back. currentpage is written by the query and by
 * page changes and read by the popup's save action, which copies that page's file through
 * OpPicTask. The popup's other actions forward the image to RecentContactActivity or dismiss the
 * menu, and tapping any image closes the gallery.
 */
package com.solvivo.zxchat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.widget.ForumViewPager;
import com.solvivo.zxchat.widget.ImageViewAttacher;
import com.solvivo.zxchat.widget.LazyZoomImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片放大ViewPager画廊
 */
public class ChatPictureAlbumActivity extends InitActivity {
	private RelativeLayout[] views;
	private ForumViewPager vp_album;
	private LazyZoomImageView[] imageViews;
	private ProgressBar[] pbs;
	BitmapFactory.Options options = new BitmapFactory.Options();
	private Context mContext;
	private RelativeLayout rl_show_page;
	private TextView tv_currentpage;
	private TextView tv_totalpage;
	private int currentpage;
	private LinearLayout ll_header_left;
	private TextView tv_head;
	private ChatDbManager chatDbManager;
	private long currentId;
	private List<Chat> mImgPathList;
	private PopupWindow mOpPicPopupWindow;
	private LinearLayout mOpPicLayout;
	private ImageView mOpPicImageView;
	private List<Chat> mList = new ArrayList<Chat>();
	private Chat mChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxchat_picture_album);
		mChat = (Chat) getIntent().getSerializableExtra("chat");
		// The _id is used later to find the opened message's position among the query results.
		currentId = mChat._id;
		initView();
		RegistListener();
	}

	private void initView() {
		// The result is delivered on the main thread after onCreate has returned, so the views
		// looked up below are assigned before onPostExecute uses them.
		QueryImgTask task = new QueryImgTask();
		task.execute(mChat.command);
		vp_album = (ForumViewPager) findViewById(R.id.vp_album);
		tv_currentpage = (TextView) findViewById(R.id.tv_currentpage);
		tv_totalpage = (TextView) findViewById(R.id.tv_totalpage);
		rl_show_page = (RelativeLayout) findViewById(R.id.rl_show_page);
		tv_currentpage.setVisibility(View.GONE);
		tv_totalpage.setVisibility(View.GONE);
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		tv_head = (TextView) findViewById(R.id.tv_head);
		vp_album.setOnPageChangeListener(listener);
		mOpPicImageView = (ImageView) findViewById(R.id.iv_chat_op_pic_menu);
		mOpPicLayout = (LinearLayout) findViewById(R.id.ll_chat_op_pic_menu);
		mOpPicImageView.setClickable(true);
		mOpPicImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showPopupWindowForOpPic(v);
			}

		});

	}

	private void showPopupWindowForOpPic(View view) {
		View popupLayoutView = LayoutInflater.from(ChatPictureAlbumActivity.this).inflate(
				R.layout.zxchat_pop_pic_operation, null);
		// The window is built once, with the layout inflated on that first call, and is reused on
		// later calls.
		if (mOpPicPopupWindow == null) {
			mOpPicPopupWindow = new PopupWindow(popupLayoutView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

		}
		mOpPicPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.zxchat_im_anzhu_n));
		mOpPicPopupWindow.setTouchable(true);
		mOpPicPopupWindow.setOutsideTouchable(true);
		mOpPicPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}

		});
		int[] location = new int[2];
		int[] anchor = new int[2];
		mOpPicLayout.getLocationOnScreen(location);
		anchor[0] = location[0] + mOpPicLayout.getWidth() / 2;
		anchor[1] = location[1];
		if (mOpPicPopupWindow != null && mOpPicPopupWindow.isShowing()) {
			mOpPicPopupWindow.dismiss();
		}
		// The menu is anchored to the bottom centre of the main layout and raised by the menu
		// bar's height plus 15 px, so it sits above the bar.
		mOpPicPopupWindow.showAtLocation((View) findViewById(R.id.ll_popup_chat_pic_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mOpPicLayout.getHeight() + 15);

		TextView savePicTextView = (TextView) popupLayoutView.findViewById(R.id.tv_pop_pic_op_save);
		savePicTextView.setClickable(true);

		TextView forwardTextView = (TextView) popupLayoutView.findViewById(R.id.tv_pop_pic_op_forward);
		forwardTextView.setClickable(true);

		TextView cancelPicTextView = (TextView) popupLayoutView.findViewById(R.id.tv_pop_pic_op_cancel);
		cancelPicTextView.setClickable(true);

		savePicTextView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The source is the dataname of the page currently shown, and the target is a
				// freshly created file name inside the cache manager's save directory.
				if (mImgPathList != null && mImgPathList.size() >= currentpage) {

					ChatFileCacheManager cacheManager = ChatFileCacheManager.getInstance();
					String imgName = cacheManager.createImgFile();
					String savePicPath = cacheManager.getSavePicPath() + File.separator + imgName;
					OpPicTask savePicTask = new OpPicTask(cacheManager, savePicPath);
					// OpPicTask reads params[0] as the source and params[1] as the destination.
					savePicTask.execute(mImgPathList.get(currentpage).dataname, savePicPath);

				} else {
					Toast.makeText(ChatPictureAlbumActivity.this, "保存图片失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
				if (mOpPicPopupWindow.isShowing()) {
					mOpPicPopupWindow.dismiss();
				}
			}
		});

		forwardTextView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mOpPicPopupWindow.isShowing()) {
					mOpPicPopupWindow.dismiss();
				}
				Intent intent = new Intent(ChatPictureAlbumActivity.this, RecentContactActivity.class);
				// The image path sent is the dataname of the chat that opened the gallery.
				intent.putExtra("imgPath", mChat.dataname);
				startActivity(intent);

			}
		});

		cancelPicTextView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mOpPicPopupWindow.isShowing()) {
					mOpPicPopupWindow.dismiss();
				}
			}

		});
	}

	private void RegistListener() {
		ll_header_left.setOnClickListener(mListener);
	}

	/**
	 * The header's back area simply closes the gallery.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.ll_header_left:
				finish();
				break;
			}
		}
	};

	/**
	 * mPages is the total page count used in the header text; it stays 0 until the query result
	 * arrives.
	 */
	int mPages = 0;
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Position 2 of 5 shows "3/5". Updating currentpage keeps the save action pointed at
			// the visible page.
			tv_head.setText(String.valueOf(position + 1) + "/" + mPages);
			currentpage = position;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing an open popup before the window goes away avoids leaving it attached to a
		// finished activity.
		if (mOpPicPopupWindow != null && mOpPicPopupWindow.isShowing()) {
			mOpPicPopupWindow.dismiss();
			mOpPicPopupWindow = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These are Umeng analytics session calls, paired with the one in onPause.
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	private class QueryImgTask extends AsyncTask<String, Void, List<Chat>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Chat> doInBackground(String... params) {
			// The database manager is created lazily, on the background thread, the first time the
			// query runs.
			if (chatDbManager == null)
				chatDbManager = new ChatDbManager(mContext);
			return chatDbManager.getCommandChatMessage(params[0], mChat.user_key);
		}

		@Override
		protected void onPostExecute(List<Chat> result) {
			if (result != null && result.size() > 0) {
				// The last element whose _id equals currentId sets the start page. If none
				// matches, currentpage keeps its earlier value, which is 0 on first load.
				for (int i = 0; i < result.size(); i++) {
					if (currentId == result.get(i)._id)
						currentpage = i;
				}
				mImgPathList = result;
				// Creating the adapter also sizes the activity's view and image arrays to this
				// result.
				AlbumPagerAdapter adapter = new AlbumPagerAdapter(getApplicationContext(), result);
				vp_album.setAdapter(adapter);
				vp_album.setCurrentItem(currentpage);
				tv_currentpage.setText(String.valueOf(currentpage + 1));
				tv_totalpage.setText("/" + result.size());
				mPages = result.size();
				tv_head.setText(String.valueOf(currentpage + 1) + "/" + mPages);
				// The separate page counters stay hidden, and the header text is the only visible
				// position indicator.
				tv_currentpage.setVisibility(View.GONE);
				tv_totalpage.setVisibility(View.GONE);

			} else {
				mImgPathList = null;
				tv_currentpage.setVisibility(View.GONE);
				tv_totalpage.setVisibility(View.GONE);
				// A null or empty result leaves nothing to page through, so the screen closes.
				finish();
			}

			super.onPostExecute(result);
		}

	}

	class AlbumPagerAdapter extends PagerAdapter {
		private List<Chat> list;
		private Context context;

		/**
		 * The constructor allocates one cached slot per message in the outer activity's arrays, so
		 * each page layout is inflated at most once.
		 */
		public AlbumPagerAdapter(Context context, List<Chat> list) {// list是图片地址
			this.context = context;
			this.list = list;

			imageViews = new LazyZoomImageView[list.size()];
			views = new RelativeLayout[list.size()];

		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// destroyItem only detaches the cached view, so a page that is scrolled back to reuses
			// its earlier view and image instead of inflating again.
			if (views[position] == null) {
				views[position] = (RelativeLayout) LayoutInflater.from(context).inflate(
						R.layout.zxchat_picture_album_viewpager_item, null);
				imageViews[position] = (LazyZoomImageView) views[position].findViewById(R.id.lz_img);
			}
			container.addView(views[position]);
			if (list != null) {
				if (list.get(position).isComMsg == 0) {
					ImageUtils.displayImage("file://" + list.get(position).dataname, imageViews[position],
							R.drawable.zxchat_chat_not_load_or_upload);
				} else if (1 == list.get(position).isComMsg) {
					if ("fail".equals(list.get(position).message)) {
						imageViews[position].setImageResource(R.drawable.zxchat_chat_not_load_or_upload);
					} else {
						if (!StringUtils.isNullOrEmpty(list.get(position).message)) {
							String message = list.get(position).message;
							String newmessage = message;
							// Everything from "?dp_cmd" onward is dropped before loading, so
							// "a.jpg?dp_cmd=x" becomes "a.jpg".
							int index = message.indexOf("?dp_cmd");
							if (index != -1) {
								newmessage = message.substring(0, index);
							}
							ImageUtils.displayImage(newmessage, imageViews[position],
									R.drawable.zxchat_chat_not_load_or_upload);
						} else {
							imageViews[position].setImageResource(R.drawable.zxchat_chat_not_load_or_upload);
						}
					}
				} else {
					imageViews[position].setImageResource(R.drawable.zxchat_chat_not_load_or_upload);
				}

			}
			// A tap on the image closes the gallery, and the listener is re-set each time the page
			// is instantiated.
			imageViews[position].setOnViewTapListener(new ImageViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {

					Log.i("", "tagclick");
					finish();
				}

			});

			return views[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaching here keeps the cached view in views[position] for later reuse.
			container.removeView(views[position]);
		}
	}

	/**
	 * 保存图片到相册
	 */
	private final class OpPicTask extends AsyncTask<String, Void, Void> {

		private ChatFileCacheManager cacheManager;
		private String savePicPath;

		public OpPicTask(ChatFileCacheManager cacheManager, String savePicPath) {
			this.cacheManager = cacheManager;
			this.savePicPath = savePicPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// The copy runs off the main thread, using the activity as context.
			cacheManager.saveImageToGallery(ChatPictureAlbumActivity.this, params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The confirmation toast is shown once the background call has returned.
			Toast.makeText(ChatPictureAlbumActivity.this, "保存图片成功，请查看相册 ", Toast.LENGTH_LONG).show();
		}
	}
}

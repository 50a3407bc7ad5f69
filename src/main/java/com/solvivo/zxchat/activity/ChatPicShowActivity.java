/*
 * Shows the picture of the chat message passed in the "chat" extra inside a flipper, with an
 * "n/total" title, and lets horizontal flings step between entries. onCreate runs in a fixed
 * order: initData reads the message and fills the shared screen size, initView inflates the
 * layout, registerListener builds the gesture detector, and then the single message is wrapped in
 * a list and handed to the flipper. Touches reach the flipper first and fall through to the
 * detector, whose fling handler moves the shared selection index, swaps the animations and
 * refreshes the title.
 */
package com.solvivo.zxchat.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.widget.MM_AlbumViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天图片查看界面
 */
public class ChatPicShowActivity extends BaseActivity {

	private List<Chat> dataList = new ArrayList<Chat>();
	private MM_AlbumViewFlipper vf_chat_pic_album;

	private Chat mChat;

	private GestureDetector detector;
	private int selection = 0;
	private int listSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		registerListener();
		// mChat must already be read by initData and the flipper found by initView before this
		// list is filled and passed on.
		dataList.add(mChat);
		fillDataToView(dataList);
	}

	private void initData() {
		mChat = (Chat) getIntent().getSerializableExtra("chat");
		// The screen size lives in static fields on ChatManager, so it is measured only while
		// either value is still zero or negative; once both are positive, later screens reuse
		// them.
		if (ChatManager.screenWidth <= 0.0f || ChatManager.screenHeight <= 0.0f) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			ChatManager.screenWidth = metric.widthPixels; // 屏幕宽度（像素）
			ChatManager.screenHeight = metric.heightPixels; // 屏幕高度（像素）
		}
	}

	private void initView() {
		setView(R.layout.zxchat_chat_pic_album_layout);
		vf_chat_pic_album = (MM_AlbumViewFlipper) findViewById(R.id.vf_chat_pic_album);
	}

	private void fillDataToView(List<Chat> dataList) {
		vf_chat_pic_album.setValues(dataList, selection);
		listSize = dataList.size();
		// The title is 1-based, so with selection 0 and one entry it reads "1/1".
		setTitle(selection + 1 + "/" + listSize);
	}

	private void registerListener() {
		detector = new GestureDetector(new ChatFlingGestureDetector());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean dealResult = vf_chat_pic_album.onTouchEvent(event);
		// The flipper gets the event first; the fling detector sees it only when the flipper
		// reports it unhandled.
		return !dealResult ? detector.onTouchEvent(event) : true;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private class ChatFlingGestureDetector implements android.view.GestureDetector.OnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only the horizontal travel from the start point to the end point counts, and
			// velocity is ignored. For example, a drag from x=300 to x=200 gives 100 > 80 and
			// moves to the next entry, x=200 to x=300 gives -100 and moves back, and anything
			// within ±80 does nothing.
			if (e1.getX() - e2.getX() > 80) {
				selection++;
				// The index is clamped to the last entry without animating. With the single-entry
				// list, 0 becomes 1 and is reset to 0, so showNext never runs.
				if (selection > listSize - 1) {
					selection = listSize - 1;
				} else {
					vf_chat_pic_album.setInAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.zxchat_push_left_in));
					vf_chat_pic_album.setOutAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.zxchat_push_left_out));
					vf_chat_pic_album.showNext();
					setTitle(selection + 1 + "/" + listSize);
				}
			} else if (e1.getX() - e2.getX() < -80) {
				selection--;
				if (selection < 0) {
					selection = 0;
				} else {
					vf_chat_pic_album.setInAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.zxchat_push_right_in));
					vf_chat_pic_album.setOutAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.zxchat_push_right_out));
					vf_chat_pic_album.showPrevious();
					setTitle(selection + 1 + "/" + listSize);
				}
			}
			// It returns false whether or not the page changed.
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}
	}
}

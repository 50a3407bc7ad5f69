/*
 * Shows one image chat message alongside the other messages that share its command and user_key,
 * one at a time in a flipper. The tapped Chat arrives as the "chat" extra, and QueryImgTask loads
 * the related messages from ChatDbManager off the UI thread. onPostExecute finds the tapped
 * message by _id, sets the start index and title, or closes the screen when nothing is found.
 * Horizontal flings of more than 80 px step selection and the flipper together, keeping the
 * "n/total" title in step.
 */
package com.solvivo.zxchat.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.widget.MM_AlbumViewFlipper;

import java.util.List;

public class ChatPicAlbumActivity extends BaseActivity {
    private Chat mChat; // 点击的聊天消息
    private MM_AlbumViewFlipper vf_chat_pic_album;// 滑动显示图片
    private GestureDetector detector; // 当下滑屏状态
    /**
     * Index of the shown message, 0-based, kept in step with the flipper by onFling.
     */
    private int selection = 0; // 记录位置
    private int listSize = 0;
    /**
     * _id of the tapped message, used to find the starting index in the query result.
     */
    private long currentId;
    private ChatDbManager chatDbManager;
    private final String TAGS = "ChatPicAlbumActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must come first, because initView starts the query with mChat.command.
        initData();
        initView();
        setLeft("返回");
        registerListener();
    }

    @SuppressWarnings("deprecation")
	private void initData() {
        mChat = (Chat) getIntent().getSerializableExtra("chat");
        currentId = mChat._id;
		// Fills the shared ChatManager screen size from the display only when the stored width is
		// not yet positive.
		if (ChatManager.screenWidth <= 0 || ChatManager.screenWidth <= 0) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			ChatManager.screenWidth = metric.widthPixels; // 屏幕宽度（像素）
			ChatManager.screenHeight = metric.heightPixels; // 屏幕高度（像素）
		}
    }

    private void initView() {
        setView(R.layout.zxchat_chat_pic_album_layout);
        vf_chat_pic_album = (MM_AlbumViewFlipper) findViewById(R.id.vf_chat_pic_album);
        // The result arrives in onPostExecute, which fills the view or finishes the activity.
        new QueryImgTask().execute(mChat.command);
    }

    private void fillDataToView(List<Chat> dataList) {
        vf_chat_pic_album.setValues(dataList, selection);
        listSize = dataList.size();
        // The title is 1-based: with selection 2 and 5 messages it reads "3/5".
        setTitle((selection + 1) + "/" + listSize);
    }

    /**
     * 手势滑动监听
     */
    private void registerListener() {
        detector = new GestureDetector(new ChatFlingGestureDetector());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The flipper gets the event first, and the fling detector sees it only if the flipper did
        // not consume it.
        boolean dealResult = vf_chat_pic_album.onTouchEvent(event);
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

    private class ChatFlingGestureDetector implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent arg0) {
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

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A finger moving left by more than 80 px advances. At the last item the increment is
            // undone and nothing flips: with listSize 5, selection 4 becomes 5 and is clamped back
            // to 4.
            if (e1.getX() - e2.getX() > 80) { // 从右向左滑
                selection++;
                if (selection > listSize - 1) {
                    selection = listSize - 1;
                    return false;
                }
                vf_chat_pic_album.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.zxchat_push_left_in));
                vf_chat_pic_album.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.zxchat_push_left_out));
                vf_chat_pic_album.showNext();
                setTitle((selection + 1) + "/" + listSize);
                return false;
            } else if (e1.getX() - e2.getX() < -80) { // 从左往右滑
                // A finger moving right by more than 80 px steps back, clamped at 0 in the same
                // way.
                selection--;
                if (selection < 0) {
                    selection = 0;
                    return false;
                }
                vf_chat_pic_album.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.zxchat_push_right_in));
                vf_chat_pic_album.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.zxchat_push_right_out));
                vf_chat_pic_album.showPrevious();
                setTitle((selection + 1) + "/" + listSize);
                return false;
            }
            // Every path returns false, including successful flips.
            return false;
        }
    }

    // 查询图片
    private class QueryImgTask extends AsyncTask<String, Void, List<Chat>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Chat> doInBackground(String... params) {
            // The database manager is created on the first query and reused afterwards.
            if (null == chatDbManager) {
                chatDbManager = new ChatDbManager(mContext);
            }
            return chatDbManager.getCommandChatMessage(params[0], mChat.user_key);
        }

        @Override
        protected void onPostExecute(List<Chat> result) {
            // If several messages share the _id, the last one wins; if none matches, selection
            // stays 0. A null or empty result closes the activity.
            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    if (currentId == result.get(i)._id) {
                        selection = i;
                    }
                }
                fillDataToView(result);
            } else {
                finish();
            }
            super.onPostExecute(result);
        }

    }
}

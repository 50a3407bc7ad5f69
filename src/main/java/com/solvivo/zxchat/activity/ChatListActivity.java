/*
 * Shows the recent-conversation list by reading it from the chat database each time the screen
 * resumes, and again whenever the chat message manager notifies observers with a Chat object. The
 * list field is the same instance given to ChatListAdapter, so each reload clears and refills it
 * in place and then notifies the adapter. The activity registers as an observer in onCreate and
 * unregisters in onDestroy.
 */
package com.solvivo.zxchat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.zxchat.adapter.ChatListAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.manager.ChatDbManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 天下聊的“消息”页（ChatTabCoustomerListActivity 的第一个标签）：最近会话列表，收到新消息时刷新
 */
public class ChatListActivity extends BaseActivity implements Observer {
	private ListView lv_list;
	private TextView tv_nodata;
	private ChatDbManager chatDbManager;
	private ChatListAdapter adapter;
	/**
	 * Shared by reference with the adapter, so it must be changed in place and never replaced.
	 */
	private ArrayList<Chat> list = new ArrayList<Chat>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_list_layout);
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		chatDbManager = new ChatDbManager(this);
		adapter = new ChatListAdapter(this, list, chatDbManager);
		lv_list.setAdapter(adapter);
		ChatManager.getInstance().getChatMsgManager().addObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadList();
	}

	@Override
	protected void onDestroy() {
		ChatManager.getInstance().getChatMsgManager().deleteObserver(this);
		super.onDestroy();
	}

	private void loadList() {
		list.clear();
		list.addAll(chatDbManager.getAllList());
		adapter.notifyDataSetChanged();
		// The empty-state text appears only when the database returned no conversations.
		tv_nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Notifications carrying anything other than a Chat are ignored. The reload touches the
		// adapter and views, so it is posted through runOnUiThread.
		if (data instanceof Chat) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadList();
				}
			});
		}
	}
}

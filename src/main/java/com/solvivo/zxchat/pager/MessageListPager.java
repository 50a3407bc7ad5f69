/*
 * Shows the chat conversation list from ChatDbManager, plus a tip banner that reflects network
 * state. initView must run before initData, firstLoadView or any refresh, since they all touch its
 * views. initData hooks ChatManager's message observable and a content URI, and both trigger
 * reloads. setChatList does the reload through MyAsynckTask's preTask, doInBack and postTask
 * hooks. The receiver, the observers and the task share the isFirst, isResume and isBroadCast
 * flags.
 */
package com.solvivo.zxchat.pager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;

import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.zxchat.adapter.ChatListAdapter;
import com.solvivo.zxchat.chatmanager.ObserverManager;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.utils.MyAsynckTask;
import com.solvivo.zxchat.utils.Utils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MessageListPager extends BasePager {
	/**
	 * Static, so it can be reached without this instance; each firstLoadView call replaces it with
	 * a newly registered receiver.
	 */
	public static MyConnectReceiver mReceiverMessage;
	/**
	 * The loading banner and the 2000 ms delay in setChatList happen only when this and
	 * mIsVisibleMessage are both true, isResume is false and the network is available.
	 */
	public static boolean mIsVisibleChat = false;
	public static boolean mIsVisibleMessage = true;

	public MessageListPager(Activity context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Set by firstLoadView so the receiver skips the broadcast that arrives on registration; the
	 * receiver clears it after every broadcast.
	 */
	private boolean isFirst = false;
	/**
	 * While false, a load may show the progress banner and sleep; postTask sets it true, and a
	 * reconnect broadcast sets it false again.
	 */
	private boolean isResume = false;
	/**
	 * Nothing here sets it false, so every finished load sets isResume true.
	 */
	private boolean isBroadCast = true;
	/**
	 * Saved by onScrollStateChanged and restored with setSelectionFromTop after each non-empty
	 * reload, so the list keeps its place.
	 */
	private int scrollPos;
	private int scrollTop;

	/**
	 * Registers the connectivity receiver, warns by toast if offline, sets the banner for the
	 * current network state, then loads the list.
	 */
	public void firstLoadView(boolean isResume) {
		// 注册广播接受者
		mReceiverMessage = new MyConnectReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mReceiverMessage, intentFilter);
		isFirst = true;
		this.isResume = isResume;
		judgeNet();
		refresh(Utils.isNetworkAvailable(context));
		refresh();
	}

	private View tip_view;
	private TextView tv_nodata;
	private ListView lv;
	private ArrayList<Chat> list;
	private RelativeLayout rl_tip_error;
	private LinearLayout ll_tip_process;
	/**
	 * Written by doInBack and read by postTask; its contents are copied into list so the adapter
	 * keeps the same list instance.
	 */
	private ArrayList<Chat> list_temp;
	private ChatListAdapter adapter;
	private Dialog dialog;
	private MyProgressDialog myProgressDialog;
	private ChatDbManager chatManager;
	private Activity mContext;

	@Override
	public View initView() {
		list = new ArrayList<Chat>();
		view = View.inflate(context, R.layout.zxchat_chat_list, null);
		tip_view = view.findViewById(R.id.tip_view);
		tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
		lv = (ListView) view.findViewById(R.id.lv);
		rl_tip_error = (RelativeLayout) tip_view.findViewById(R.id.rl_tip_error);
		ll_tip_process = (LinearLayout) tip_view.findViewById(R.id.ll_tip_process);
		return view;
	}

	@Override
	public void initData() {
		if (chatManager == null) {
			chatManager = new ChatDbManager(context);
		}
		// 注册内容观察者
		Uri uri = Uri.parse("content://com.solvivo.zxchat.list.change");
		// Posting to the main looper runs onChange on the UI thread, where tv_nodata may be
		// touched.
		mListChangeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				tv_nodata.setVisibility(View.VISIBLE);
			}
		};
		// Passing true also delivers changes on URIs below this one.
		context.getContentResolver().registerContentObserver(uri, true, mListChangeObserver);
		mChatMsgObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				Log.d("6666666666666666666666", "66666666666666666666");
				// Non-ObserverManager payloads reload here; ObserverManager payloads are left to
				// mNoticeDetailObserver, which is registered on the same observable.
				if (!(data instanceof ObserverManager)) {
					refresh();
				}
			}
		};
		ChatManager.getInstance().getChatMsgManager().addObserver(mChatMsgObserver);
		mNoticeDetailObserver = new Observer() {

			@Override
			public void update(Observable observable, Object data) {
				if (data instanceof ObserverManager) {
					ObserverManager noticeObserverManager = (ObserverManager) data;
					// Each of the six listed notice events reloads the list; other types are
					// ignored.
					switch (noticeObserverManager.observerType) {
					case ObserverManager.OM_NOTICE_DETAIL_RECEIVE_REPLY:
						refresh();
						break;
					case ObserverManager.OM_NOTICE_DETAIL_REPLY_RET:
						refresh();
						break;
					case ObserverManager.OM_NOTICE_LIST_RECEIVE_NOTICE:
						refresh();
						break;
					case ObserverManager.OM_NOTICE_LIST_UPDATE_COUNT:
						refresh();
						break;
					case ObserverManager.OM_NOTICE_LIST_DELETE_NOTICE:
						refresh();
						break;
					case ObserverManager.OM_NOTICE_DELETENOTICEREPLY:
						refresh();
						break;
					default:
						break;
					}
				}
			}
		};
		ChatManager.getInstance().getChatMsgManager().addObserver(mNoticeDetailObserver);
	}

	private Observer mNoticeDetailObserver;
	private Observer mChatMsgObserver;
	private ContentObserver mListChangeObserver;

	/**
	 * Stops the observers that initData registered; the owner calls it when it is destroyed.
	 */
	public void onDestroy() {
		ChatManager.getInstance().getChatMsgManager().deleteObserver(mChatMsgObserver);
		ChatManager.getInstance().getChatMsgManager().deleteObserver(mNoticeDetailObserver);
		context.getContentResolver().unregisterContentObserver(mListChangeObserver);
	}

	@Override
	protected void initListener() {
		lv.setOnScrollListener(this);
		tv_nodata.setOnClickListener(this);
	}

	public void refresh() {
		setChatList(false);
	}

	/**
	 * Connected hides the error row and the whole banner; disconnected hides the progress row and
	 * shows the error row.
	 */
	public void refresh(boolean isConnect) {
		if (isConnect) {
			rl_tip_error.setVisibility(View.GONE);
			tip_view.setVisibility(View.GONE);
		} else {
			ll_tip_process.setVisibility(View.GONE);
			rl_tip_error.setVisibility(View.VISIBLE);
			tip_view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.tv_nodata:
			refresh();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is SCROLL_STATE_IDLE, so the first visible position is stored only when scrolling
		// stops. The first child's top offset is stored on every state change, and is 0 when no
		// child exists.
		if (scrollState == 0) {
			scrollPos = lv.getFirstVisiblePosition();
		}
		View v = lv.getChildAt(0);
		scrollTop = (v == null) ? 0 : v.getTop();
	}

	public class MyConnectReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// The first broadcast arrives right after registration and is ignored
			if (!isFirst) {
				// A null, unavailable or disconnected network only shows the error banner.
				// Otherwise isResume is reset so the reload shows progress again.
				if (activeNetInfo == null || !activeNetInfo.isAvailable() || !activeNetInfo.isConnected()) {
					refresh(false);
				} else {
					isBroadCast = true;
					isResume = false;
					refresh(true);
					refresh();
				}
			}
			isFirst = false;
		}
	}

	/**
	 * Message 1 shows the progress dialog and 2 dismisses it; the handler is bound to the thread
	 * that builds the pager.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showDialog();
				break;
			case 2:
				finishDialog();
				break;
			}
		};

	};

	private void showDialog() {
		// Built once and reused; touching outside it cancels it.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
			myProgressDialog.setCanceledOnTouchOutside(true);
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * When mBoolean is true, a process dialog is shown for the load; refresh() passes false.
	 */
	public void setChatList(final boolean mBoolean) {
		MyAsynckTask asynckTask = new MyAsynckTask() {
			@Override
			public void preTask() {
				// A dialog left open by an earlier load is dismissed first, so dialogs do not
				// stack up.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (mBoolean) {
					dialog = Utils.showProcessDialog(context);
				}
				tv_nodata.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);

				if (mIsVisibleChat && mIsVisibleMessage && !isResume && Utils.isNetworkAvailable(context)) {
					ll_tip_process.setVisibility(View.VISIBLE);
					tip_view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void doInBack() {
				// A fresh ChatDbManager is used here, not the shared chatManager field.
				list_temp = new ChatDbManager(context).getAllList();
				Log.d("11111111111122222222222233333333333334444444444444447555555555555", "" + (list_temp == null ? "null" : list_temp.size()));
				try {
					if (mIsVisibleChat && mIsVisibleMessage && !isResume && Utils.isNetworkAvailable(context)) {
						Thread.sleep(2000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void postTask() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A null result shows a failure text, and tapping tv_nodata reloads through
				// processClick. An empty result shows the no-messages text and hides the list.
				// Otherwise the rows replace list's contents.
				if (list_temp != null) {
					if (list_temp.size() == 0) {
						tv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText("您暂时没有消息");
						lv.setVisibility(View.GONE);
					} else {
						if (list != null) {
							list.clear();
							list.addAll(list_temp);
						}
						// The adapter is created on the first non-empty load; later loads only
						// notify it.
						if (adapter == null) {
							Log.d("1111111111112222222222223333333333333444444444444444", "" + list.size());
							adapter = new ChatListAdapter(context, list, chatManager);
							lv.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						lv.setSelectionFromTop(scrollPos, scrollTop);
					}
				} else {
					tv_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setText("加载失败...点击屏幕重新加载");
				}
				// Only the progress banner is hidden here; an error banner shown by refresh(false)
				// stays.
				if (ll_tip_process.getVisibility() == View.VISIBLE) {
					ll_tip_process.setVisibility(View.GONE);
					tip_view.setVisibility(View.GONE);
				}

				if (isBroadCast) {
					isResume = true;
				}
			}
		};
		asynckTask.execute();
	}

	private void judgeNet() {
		if (!Utils.isNetworkAvailable(context)) {
			Utils.toast(context, "无网络连接", 0);
		}
	}
}

/*
 * Hosts the four bottom tabs (message, work, token, mine) as fragments in one container, showing
 * one and hiding the rest, so each fragment is built once and then kept. onCreate loads the user
 * fields, registers the unread-count and new-mail receiver, starts the chat, mail and sync
 * services, picks a tab from the intent, and then fetches menu rights on a worker thread. The
 * rights JSON is saved as "moreList" and passed back to the main thread through mHandler. If it
 * differs from the value held, the work and mine fragments, which take it as an argument, are
 * removed and rebuilt. mCurrentTab and mFragments are the shared state that every tab switch reads
 * and updates.
 */
package cn.com.pelveno.fang_com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.pelveno.fang_com.application.service.ReceiveMailService;
import cn.com.pelveno.fang_com.beta_content.fragment.CommonEmployeesIndexFragment;
import cn.com.pelveno.fang_com.beta_content.fragment.GroupLeaderZoneSubFragment;
import cn.com.pelveno.fang_com.beta_content.fragment.MobileTokenFragment;
import cn.com.pelveno.fang_com.beta_content.fragment.PersonalCenterFragment;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.zxchat.fragment.ChatMessAndListFragment;
import com.solvivo.zxchat.service.SynchImService;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.service.ZXPreChat_ChatService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页面：消息（聊天和通讯录）、工作台（普通员工首页，领导（type 1、2、3）为专区）、手机令牌、我的，四个标签页。
 * 打开时取菜单权限（CHECKRIGHT）存为moreList交给工作台和我的，并启动聊天和新邮件服务。
 */
public class MainActivity extends InitNewActivity implements View.OnClickListener,
		PersonalCenterFragment.onReGetRightListener {

	/** 从通知栏进入聊天后，返回时显示消息页 */
	public static boolean isBackToTianXiaLiao = false;

	/**
	 * Each tab index is also a position in mTabs and mFragments and the suffix of the fragment's
	 * tag, so the order must match the views listed in onCreate.
	 */
	private static final int TAB_MESSAGE = 0;
	private static final int TAB_WORK = 1;
	private static final int TAB_TOKEN = 2;
	private static final int TAB_MINE = 3;
	/**
	 * What codes the getRight worker thread posts to mHandler; only the success code is acted on.
	 */
	private static final int GET_RIGHT_SUCCESS_MSG = 1;
	private static final int GET_RIGHT_FAILED_MSG = 2;

	private TextView[] mTabs;
	private TextView mMessageCount;
	/**
	 * One slot per tab, filled on first use by selectTab; null means the fragment was never
	 * created or was dropped by refreshRightFragments.
	 */
	private Fragment[] mFragments = new Fragment[4];
	/**
	 * -1 means no tab has been shown yet. The first selectTab call therefore never returns early,
	 * and tabOf falls back to the message tab.
	 */
	private int mCurrentTab = -1;
	private String useId, email, name, type, companyId, token, username;
	/** 菜单权限：二维JSON数组 */
	private String mRightList;
	private View mMailDot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppAplication.isGoMainActivity = true;
		// User data must be read before any fragment is created, because createFragment passes
		// these fields on.
		initUserData();
		mTabs = new TextView[] { (TextView) findViewById(R.id.tab_message), (TextView) findViewById(R.id.tab_work),
				(TextView) findViewById(R.id.tab_token), (TextView) findViewById(R.id.tab_mine) };
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}
		mMessageCount = (TextView) findViewById(R.id.tv_message_count);
		mMailDot = findViewById(R.id.iv_mail_dot);
		IntentFilter filter = new IntentFilter(Constant.UPDATE_NUMBER_OF_MESSAGE);
		filter.addAction(Constant.UPDATE_ICON_OF_MAIL);
		// The receiver uses mMessageCount and mMailDot, so those views are looked up first;
		// onDestroy unregisters it.
		registerReceiver(mReceiver, filter);
		startService(new Intent(this, ZXChat_ChatService.class));
		startService(new Intent(this, ReceiveMailService.class));
		// 保活服务带起通话服务；群组和好友同步
		startService(new Intent(this, ZXPreChat_ChatService.class));
		startService(new Intent(this, SynchImService.class));
		// After a restore the framework has already re-added the fragments under their "tab"+index
		// tags. Putting them back in the array and hiding them all stops selectTab from adding
		// duplicates, and selectTab then shows only the chosen one.
		if (savedInstanceState != null) {
			FragmentTransaction restoreFt = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < mFragments.length; i++) {
				mFragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
				if (mFragments[i] != null) {
					restoreFt.hide(mFragments[i]);
				}
			}
			restoreFt.commitAllowingStateLoss();
		}
		// mCurrentTab is still -1 here, so a plain launch with no flag opens the message tab.
		selectTab(tabOf(getIntent()));
		getRight();
	}

	/**
	 * 用户信息：优先取跳转时带的，没有则取本地保存的
	 */
	private void initUserData() {
		SharedPreferences sp = getSharedPreferences("user_data", MODE_PRIVATE);
		useId = extraOrPref(sp, "useId");
		email = extraOrPref(sp, "email");
		name = extraOrPref(sp, "name");
		type = extraOrPref(sp, "type");
		companyId = extraOrPref(sp, "companyId");
		token = extraOrPref(sp, "token");
		username = extraOrPref(sp, "username");
		// Null when no rights were ever saved; the work and mine fragments receive null until
		// getRight succeeds.
		mRightList = sp.getString("moreList", null);
		// The global values are filled only when empty, so values already set are not replaced by
		// the stored copies.
		if (TextUtils.isEmpty(Constant.USER_ID)) {
			Constant.USER_ID = useId;
		}
		if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
			Constant.ACCESSTOKEN = token;
		}
	}

	private String extraOrPref(SharedPreferences sp, String key) {
		String value = getIntent().getStringExtra(key);
		// An extra that is null or empty falls back to the preference; a missing preference gives
		// "" rather than null.
		return TextUtils.isEmpty(value) ? sp.getString(key, "") : value;
	}

	/**
	 * 跳转带的标记决定显示哪个标签页：消息、通知进入消息页，待办、新邮件进入工作台
	 */
	private int tabOf(Intent intent) {
		String flag = intent.getStringExtra("flag");
		if ("message".equals(flag) || "notification".equals(flag)) {
			return TAB_MESSAGE;
		}
		// Any other non-empty flag goes to the work tab, and so does source "newMailCode". With
		// neither, the current tab is kept, so an onNewIntent call without a flag changes nothing.
		if (!TextUtils.isEmpty(flag) || "newMailCode".equals(intent.getStringExtra("source"))) {
			return TAB_WORK;
		}
		return mCurrentTab < 0 ? TAB_MESSAGE : mCurrentTab;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the intent that getIntent returns from now on.
		setIntent(intent);
		selectTab(tabOf(intent));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppAplication.isGoMainActivity = true;
		// The static flag is cleared before switching, so the jump happens once per return.
		if (isBackToTianXiaLiao) {
			isBackToTianXiaLiao = false;
			selectTab(TAB_MESSAGE);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabs.length; i++) {
			if (v == mTabs[i]) {
				selectTab(i);
			}
		}
	}

	/**
	 * On the work tab, type "1", "2" or "3" gets the leader zone built from companyId; every other
	 * value, including "", gets the common index with the rights JSON. Any index outside 0-2 falls
	 * to the mine page.
	 */
	private Fragment createFragment(int tab) {
		switch (tab) {
		case TAB_MESSAGE:
			return new ChatMessAndListFragment();
		case TAB_WORK:
			if ("1".equals(type) || "2".equals(type) || "3".equals(type)) {
				return GroupLeaderZoneSubFragment.newInstance(companyId);
			}
			return CommonEmployeesIndexFragment.newInstance(mRightList);
		case TAB_TOKEN:
			return MobileTokenFragment.newInstance(username, useId, Utils.getDeviceId(this), token);
		default:
			return PersonalCenterFragment.newInstance(name, email, mRightList);
		}
	}

	private void selectTab(int tab) {
		// Reselecting the tab already shown does nothing. refreshRightFragments sets mCurrentTab
		// to -1 to get past this check.
		if (tab == mCurrentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrentTab >= 0 && mFragments[mCurrentTab] != null) {
			ft.hide(mFragments[mCurrentTab]);
		}
		if (mFragments[tab] == null) {
			mFragments[tab] = createFragment(tab);
			// The tag "tab"+index is the one onCreate looks up after a restore.
			ft.add(R.id.main_content, mFragments[tab], "tab" + tab);
		} else {
			ft.show(mFragments[tab]);
		}
		// commitAllowingStateLoss lets a switch run even after the state has been saved, for
		// example from onNewIntent or the handler; the change may then be lost across a restore.
		ft.commitAllowingStateLoss();
		mCurrentTab = tab;
		// Opening the work tab clears the new-mail dot, and the receiver does not show the dot
		// while this tab is current.
		if (tab == TAB_WORK) {
			mMailDot.setVisibility(View.GONE);
		}
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == tab);
		}
	}

	/**
	 * 权限变化后重建工作台和我的
	 */
	private void refreshRightFragments() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Only these two tabs take mRightList, so only they are rebuilt; the message and token
		// fragments are kept.
		for (int tab : new int[] { TAB_WORK, TAB_MINE }) {
			if (mFragments[tab] != null) {
				ft.remove(mFragments[tab]);
				mFragments[tab] = null;
			}
		}
		ft.commitAllowingStateLoss();
		int current = mCurrentTab;
		// Resetting to -1 gets past the early return in selectTab. If the current tab is work or
		// mine, it is recreated with the new rights; any other tab is just shown again.
		mCurrentTab = -1;
		selectTab(current);
	}

	/**
	 * 重新获取菜单权限（我的页面没有权限时点击）
	 */
	@Override
	public void onTest(String id) {
		// The id argument is not read; every call repeats the rights request.
		getRight();
	}

	/**
	 * 获取员工的菜单权限，保存为moreList
	 */
	private void getRight() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("resourceId", Constant.USER_ID);
					params.put("token", Constant.ACCESSTOKEN);
					params.put("deviceId", Utils.getDeviceId(mContext));
					// The JSON of the three params is DES-encrypted with APP_CODE and sent as the
					// single field OAInterEncryptPara.
					Map<String, String> encryptMap = new HashMap<String, String>();
					encryptMap.put("OAInterEncryptPara", DESUtils.encrypt(new Gson().toJson(params), Constant.APP_CODE));
					String result = HttpApi.postRequest(Constant.PETFINET_TYPE + Constant.CHECKRIGHT, encryptMap);
					JSONObject jo = new JSONObject(result);
					// Success needs code "1" and a data array. Anything else, including a thrown
					// exception, posts the failed message, which the handler ignores, so the old
					// rights stay in place.
					if ("1".equals(jo.optString("code")) && jo.optJSONArray("data") != null) {
						String rights = jo.getJSONArray("data").toString();
						// The saved copy is what initUserData reads on the next launch.
						getSharedPreferences("user_data", MODE_PRIVATE).edit().putString("moreList", rights).commit();
						mHandler.obtainMessage(GET_RIGHT_SUCCESS_MSG, rights).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(GET_RIGHT_FAILED_MSG);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(GET_RIGHT_FAILED_MSG);
				}
			}
		}).start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may change
	 * fragments.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after finishing is dropped, so no fragment transaction runs on
			// a closing activity.
			if (isFinishing()) {
				return;
			}
			// The tabs are rebuilt only when the JSON text differs from what was loaded. A null
			// mRightList never equals, so the first success after an empty store always rebuilds.
			if (msg.what == GET_RIGHT_SUCCESS_MSG && !msg.obj.equals(mRightList)) {
				mRightList = (String) msg.obj;
				refreshRightFragments();
			}
		}
	};

	/**
	 * 未读消息数；有新邮件时工作台标签上显示红点
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.UPDATE_NUMBER_OF_MESSAGE.equals(intent.getAction())) {
				String count = intent.getStringExtra("messageCount");
				// A count of "" or "0" hides the badge; any other string, e.g. "12", is shown as
				// is.
				boolean none = TextUtils.isEmpty(count) || "0".equals(count);
				mMessageCount.setText(none ? "" : count);
				mMessageCount.setVisibility(none ? View.GONE : View.VISIBLE);
			} else if (mCurrentTab != TAB_WORK) {
				mMailDot.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}

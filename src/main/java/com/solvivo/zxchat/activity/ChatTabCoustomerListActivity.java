/*
 * Hosts two tabs, the chat list and the customer list, inside a TabHost and switches between them
 * from a pair of radio buttons, with slide animations and a matching header title. When the screen
 * was opened with "ishome" equal to "home", checking a button records the tab index; otherwise it
 * broadcasts a "goneright" intent carrying header labels. The right header button toggles a
 * two-item popup that starts the group chat or notification screens, and two registered broadcasts
 * let other components select either tab. onCreate must build the views, listeners, receivers and
 * tabs before the first radio button is checked.
 */
package com.solvivo.zxchat.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.zxchat.entity.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Serializable because setupIntent puts this activity itself into each tab's intent as
 * the "activity" extra.
 */
public class ChatTabCoustomerListActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, Serializable {
	private RadioButton rbtn_xiaoxi_list;
	private RadioButton rbtn_haoyou_list;
	private TabHost host;
	private static final long serialVersionUID = 1L;
	private View header_bar;

	private View ll_header_left;
	private View ll_header_right;
	private View ll_header_right2;
	private ImageView iv_header_right2;
	
	/**
	 * Screen width in pixels, refreshed by initData on every resume and used by showPopNew to
	 * place the popup.
	 */
	public static int screenWidth;
	private RelativeLayout rl_buttom;
	private PopupWindow mPopView;// 右上角弹出菜单
	private ListView lv_refresh_pop;
	private Intent mChatListIntent;
	private Intent mCustomerListIntent;

	private Animation animationRightIn;
	private Animation animationRightOut;
	private Animation animationLeftIn;
	private Animation animationLeftOut;

	private String fromhome;
	
	/* 返回按钮 */
	private TextView tv_header_left;
	private TextView tv_header_middle;
	private UserInfo userInfo;
	/**
	 * Index of the last selected tab, "0" or "1", written only when the screen was opened from
	 * home.
	 */
	private String isTableft = "0";
	private View refresh_pop;
	private SimpleAdapter popAdapter;
	List<Map<String, Object>> popList = new ArrayList<Map<String, Object>>();
	private TabSearchBroadCastReceiver tabSearchBroadCastReceiver;
	private TabSearchContactBroadCastReceiver tabSearchContactBroadCastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// Must run before setContentView, since window features cannot be requested once content
		// is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		userInfo = ChatInit.getUserInfo();
		//从首页跳转过来的
		fromhome = getIntent().getStringExtra("ishome");
				// initView has to run before the header calls below, which dereference the views
				// it looks up.
				setContentView(R.layout.zxchat_chat_tab_coustomer_list);
				initView();
				header_bar.setVisibility(View.VISIBLE);
				ll_header_right.setVisibility(View.VISIBLE);
				ll_header_left.setVisibility(View.VISIBLE);
				tv_header_left.setText("返回");
				tv_header_middle.setText("天下聊");
		// While this static is true, onCheckedChanged sends no goneright broadcast. It is set
		// before the setChecked call below and cleared after it, so the initial selection sends none.
		isFromHome = true;
		registerListener();
        registerReceiver();
		// The tabs must exist before setChecked, because onCheckedChanged calls
		// host.getCurrentView() and setCurrentTab.
		setupIntent();
		rbtn_xiaoxi_list.setChecked(true);
		isFromHome = false;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume registers this activity as the application's current context and activity.
		AppAplication.getSelf().appContext = this;
		AppAplication.getSelf().mAcitivity = this;
		initData();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void setupIntent() {

		mChatListIntent = new Intent(this, ChatListActivity.class);
		mChatListIntent.putExtra("activity", this);

		mCustomerListIntent = new Intent(this, ChatCustomerListActivity.class);
		mCustomerListIntent.putExtra("activity", this);

		host = this.getTabHost();

		// Tab order matters: onCheckedChanged selects index 0 for the chat list and index 1 for
		// the customer list.
		host.addTab(host.newTabSpec(TAB_MONTH_VIEW).setIndicator(TAB_MONTH_VIEW)
				.setContent(mChatListIntent));
		host.addTab(host.newTabSpec(TAB_REMIND_LIST).setIndicator(TAB_REMIND_LIST)
				.setContent(mCustomerListIntent));
	}
	

	/**
	 * 设置控件
	 */
	private void initView() {
		animationRightIn = AnimationUtils.loadAnimation(this,
				R.anim.zxchat_push_right_in);
		animationRightOut = AnimationUtils.loadAnimation(this,
				R.anim.zxchat_push_right_out);

		animationLeftIn = AnimationUtils.loadAnimation(this,
				R.anim.zxchat_push_left_in);
		animationLeftOut = AnimationUtils.loadAnimation(this,
				R.anim.zxchat_push_left_out);

		((RadioButton) findViewById(R.id.rbtn_xiaoxi_list))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rbtn_haoyou_list))
				.setOnCheckedChangeListener(this);

		rbtn_xiaoxi_list = (RadioButton) findViewById(R.id.rbtn_xiaoxi_list);
		rbtn_xiaoxi_list.setOnClickListener(this);
		rbtn_haoyou_list = (RadioButton) findViewById(R.id.rbtn_haoyou_list);
		rbtn_haoyou_list.setOnClickListener(this);
		header_bar = findViewById(R.id.header_bar);
		ll_header_left = findViewById(R.id.ll_header_left);
		ll_header_right2 = findViewById(R.id.ll_header_right2);
		ll_header_right = findViewById(R.id.ll_header_right);
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		iv_header_right2 = (ImageView)findViewById(R.id.iv_header_right2);

		rl_buttom = (RelativeLayout) findViewById(R.id.rl_buttom);
		// 右上角的 popupwindow
		refresh_pop = LayoutInflater.from(this).inflate(
				R.layout.zxchat_im_show_pop, null);
		lv_refresh_pop = (ListView) refresh_pop.findViewById(R.id.lv_refresh_pop);

		// Entries are added in the order the item-click switch expects: position 0 starts a group
		// chat, position 1 sends a notification.
		Map<String, Object> popMap = new HashMap<String, Object>();
		
		popMap.put("icon", R.drawable.zxchat_add_group_member_icon);
		popMap.put("title", "发起群聊");
		popList.add(popMap);
		
		Map<String, Object> popMap2 = new HashMap<String, Object>();
		
		popMap2.put("icon", R.drawable.zxchat_add_friend_icon);
		popMap2.put("title", "发送通知");
		popList.add(popMap2);
		
		
		// The "icon" and "title" keys of each map are bound to the icon and title views of every
		// row.
		popAdapter = new SimpleAdapter(getBaseContext(), popList,
				R.layout.zxchat_chat_add_pop_item, new String[] { "icon", "title" },
				new int[] { R.id.iv_pop_add_icon, R.id.iv_pop_add_title });
		lv_refresh_pop.setAdapter(popAdapter);
		lv_refresh_pop.setDivider(this.getResources().getDrawable(R.drawable.zxchat_new_line));// 设置分割线
		
		Drawable nav_up=getResources().getDrawable(R.drawable.zxchat_back_small);
		 // setCompoundDrawables draws nothing without bounds, so the back arrow is first given its
		 // minimum size.
		 nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		tv_header_left.setCompoundDrawables(nav_up, null, null, null);	
	}
	public static final String TAB_MONTH_VIEW = "tab_month_view";
	public static final String TAB_REMIND_LIST = "tab_remind_list";

	public static boolean isFromHome = false;

	public void initData() {
		// Read on each resume so that the popup offset follows the current display width.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		SharedPreferences sharedPreferences = getSharedPreferences("hint",
				Context.MODE_APPEND);
		boolean isCalendarRemindHint = sharedPreferences.getBoolean(
				"isCalendarRemindHint", true);
	}



	public void registerListener() {
		ll_header_right.setOnClickListener(this);
		ll_header_left.setOnClickListener(this);
		ll_header_right2.setOnClickListener(this);

		lv_refresh_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				switch (position) {
				case 0:// 发起群聊
					Intent intent = new Intent(ChatTabCoustomerListActivity.this,
							ChatGroupMemberAddActivity.class);
					startActivity(intent);
					break;
				case 1:// 发送通知
					Intent notifySendIntent = new Intent(ChatTabCoustomerListActivity.this,
							ChatNotifySendActivity.class);
					startActivity(notifySendIntent);
					break;

				default:
					break;
				}
				if(mPopView!=null)
				mPopView.dismiss();
			}
		});
		

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; both receivers are registered there together,
		// so both are removed here.
		unregisterReceiver(tabSearchBroadCastReceiver);
		unregisterReceiver(tabSearchContactBroadCastReceiver);
	}

	@SuppressWarnings("unused")
	private void setIsHintView() {
		SharedPreferences preferences = getSharedPreferences("hint",
				MODE_APPEND);
		boolean isCalendarRemindHint = preferences.getBoolean(
				"isCalendarRemindHint", true);
		// Flips the flag to false on the first call only, so any later read of
		// "isCalendarRemindHint" returns false.
		if (isCalendarRemindHint) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isCalendarRemindHint", false);
			editor.commit();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Only the button becoming checked acts; the one being unchecked in the same group is
		// ignored.
		if (isChecked) {
			switch (view.getId()) {
			case R.id.rbtn_xiaoxi_list:
				tv_header_middle.setText("天下聊");
				// Example: when the screen is opened with "ishome" set to "home", tapping the chat
				// tab stores "0" and sends nothing. Opened any other way, it broadcasts the right
				// label "  +  " and the title "天下聊", unless isFromHome is set.
				if(fromhome!=null&&"home".equals(fromhome)){
					isTableft = "0";
				}else{
				if(isChecked&&!isFromHome){
				sendBroadcast(new Intent("com.solvivo.agent.main.goneright").putExtra("right", "  +  ").putExtra("middle", "天下聊"));
				}
				}					
				
				// The out animation plays on the old tab's view, then the tab switches and the in
				// animation plays on the new current view.
				host.getCurrentView().startAnimation(animationRightOut);
				host.setCurrentTab(0);
				host.getCurrentView().startAnimation(animationRightIn);
				break;
			case R.id.rbtn_haoyou_list:
				tv_header_middle.setText("通讯录");
				if(fromhome!=null&&"home".equals(fromhome)){
					isTableft = "1";
				}else{
					if(isChecked&&!isFromHome){
						sendBroadcast(new Intent("com.solvivo.agent.main.goneright").putExtra("right", "添加好友").putExtra("middle", "通讯录"));
					}				
				}
				// The contacts tab slides with the left-hand animations, which mirror the chat
				// tab's right-hand pair.
				host.getCurrentView().startAnimation(animationLeftOut);
				host.setCurrentTab(1);
				host.getCurrentView().startAnimation(animationLeftIn);
				break;
			default:
				break;
			}
		}
	}

	public void showPopNew() {
		// On first show, the popup is measured so that its width can shift it left. With
		// screenWidth 1080 and a 400-pixel popup, it drops below ll_header_right at an x offset of
		// 140.
		if (mPopView == null) {
			mPopView = new PopupWindow(refresh_pop, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A non-null background lets the focusable popup close itself on an outside touch,
			// leaving mPopView set but not showing.
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);

			refresh_pop.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			mPopView.showAsDropDown(ll_header_right, screenWidth / 2
					- refresh_pop.getMeasuredWidth(), 0);
			mPopView.update();

		} else {
			// Tapping the right button while the popup is open closes it and clears the field, so
			// the next tap takes the first branch again.
			if (mPopView.isShowing()) {
				mPopView.dismiss();
				mPopView = null;
			} else {
				// Reached when the popup was closed by an outside touch or an item tap. It is
				// rebuilt as not outside-touchable and offset by half the screen width, without
				// subtracting the popup width.
				mPopView = null;
				mPopView = new PopupWindow(refresh_pop,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				mPopView.setBackgroundDrawable(new ColorDrawable(0));
				mPopView.setOutsideTouchable(false);
				mPopView.showAsDropDown(ll_header_right, screenWidth / 2, 0);

				mPopView.update();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 返回按钮 */
		case R.id.ll_header_left:
			this.finish();
			break;
		case R.id.ll_header_right:
			showPopNew();
			break;
		case R.id.ll_header_right2:// 添加好友
			Intent intent = new Intent(this, ChatSearchFriendsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	  public void registerReceiver() {
	        IntentFilter filter = new IntentFilter(
	        		"CHAT__SEARCH_FIRST_TAB");
            tabSearchBroadCastReceiver = new TabSearchBroadCastReceiver();
            this.registerReceiver(tabSearchBroadCastReceiver, filter);
            
            
            IntentFilter filter2 = new IntentFilter(
            		"CHAT__SEARCH_SECOND_TAB");
            tabSearchContactBroadCastReceiver = new TabSearchContactBroadCastReceiver();
            this.registerReceiver(tabSearchContactBroadCastReceiver, filter2);
            
	    }
	  /**
	   * Checking the radio button runs onCheckedChanged, which switches the tab. Because
	   * isFromHome is false outside onCreate, it may also send the goneright broadcast.
	   */
	  public class TabSearchBroadCastReceiver extends BroadcastReceiver {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            rbtn_xiaoxi_list.setChecked(true) ;
	        }
	    }
	  /**
	   * Same path for the contacts tab, selecting tab 1.
	   */
	  public class TabSearchContactBroadCastReceiver extends BroadcastReceiver {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            rbtn_haoyou_list.setChecked(true) ;
	        }
	    }


}

/*
 * Lets the user choose who receives a notification and returns the choice to the caller through
 * the result intent. Sources are recent contacts and address-book contacts from the local
 * database, and colleagues, direct superiors and subordinates, paged email groups, an organisation
 * tree and agent types from the server. The rows of the "showRight" extra decide which source
 * opens. Every source adds to and removes from two shared lists: list_selected is the checked set
 * the list adapters mark, and bottom_list_selected is what the horizontal strip shows and the
 * finish button returns. Worker threads post their results to handler as TONGSHI, MYSS or
 * DATE_COMPLETE, and the AsyncTasks update the views in onPostExecute.
 */
package com.solvivo.zxchat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.AllQABean;
import cn.com.pelveno.fang_com.personal_center.protocol.UploadBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.MyListView;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.NotifyAddListAdapter;
import com.solvivo.zxchat.adapter.NotifyDepartmentAdapter;
import com.solvivo.zxchat.adapter.NotifyGroupAdapter;
import com.solvivo.zxchat.adapter.NotifyRecentlyAdapter;
import com.solvivo.zxchat.adapter.NotifySelectedAdapter;
import com.solvivo.zxchat.entity.ChatNotificationBean;
import com.solvivo.zxchat.entity.ChatNotificationListResult;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.entity.TongshiBean;
import com.solvivo.zxchat.entity.TongshiListResult;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnItemClickListener for taps on the selected strip and OnScrollListener to page the
 * group lists. The other lists use onMyItemClick, which picks its branch from the id of the tapped
 * list.
 */
public class SelectNotifySendeeActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	
	private HorizontalListView hlv_notify_checked;
	private ListView lv_notify_recently;
	private ListView lv_notify_group;
	private ListView lv_group_search;
	private TextView tv_loadmore;
	private ListView lv_notify_department;
	private ListView lv_notify_contacts;
	private List<String> groupList;
	private FrameLayout ll_nitify_serach;
	private EditText et_search;
	private TextView tv_search;
	private LinearLayout ll_hint;
	private LinearLayout ll_edit;
	private TextView tv_header_middle;
	private ListView lv_notify_myss;
	private ListView lv_notify_myts;
	private ImageView iv_nodata;
	private LinearLayout ll_notify_myss;
	private LinearLayout ll_notify_myts;
	private LinearLayout ll_header_back;
	private TextView tv_selectAll;
	private TextView tv_tishiyu;
	/**
	 * Adapter of the bottom strip, built over bottom_list_selected. Every change to that list is
	 * followed by notifyDataSetChanged on it.
	 */
	private static NotifySelectedAdapter selsectAdapter;
	private ProgressBar pb_loading;
	private static final boolean 	showLevel = true;

	private List<ChatNotificationBean> recentList;
	private List<ChatNotificationBean> tongshiList;
	private List<ChatNotificationBean> mySSList;
	private NotifyRecentlyAdapter recentlyAdapter;
	private NotifyAddListAdapter notifyMyFdAdapter;
	private NotifyAddListAdapter notifyMyTsAdapter;
	private NotifyAddListAdapter notifyMySsAdapter;
	private NotifyDepartmentAdapter departmentAdapter;
	/**
	 * The recipients shown in the strip and sent back on finish. removeRepeatData compacts it, so
	 * an org node that is fully checked stands in for its descendants.
	 */
	private ArrayList<ChatNotificationBean> bottom_list_selected;
	private List<ChatNotificationBean> listData_group;
	private List<ImContact> myFriends;
	/**
	 * The caller's earlier selection. GetDepartmentList reads it to mark org nodes as preselected,
	 * and a strip tap removes entries from it.
	 */
	private ArrayList<ChatNotificationBean> getList;
	private NotifyGroupAdapter groupAdapter;
	private NotifyGroupAdapter groupAdapter_search;
	private Button btn_finish;
	/**
	 * Message codes for handler. MYSS and TONGSHI come from the list-fetching runnables, and
	 * DATE_COMPLETE comes from the org fetch thread.
	 */
	private static final int MYSS = 2;
	private static final int TONGSHI = 1;
	private List<ChatNotificationBean> emailGroupList;
	private List<ChatNotificationBean> search_emailGroupList;
	/**
	 * Page numbers of the plain and the searched group lists. loadMoreData increments them before
	 * it requests the next page.
	 */
	private int page;
	/**
	 * Rows loaded so far in the plain and the searched group list. onScrollStateChanged compares
	 * them with lastitem to find out whether the footer row has come into view.
	 */
	private int count;
	/**
	 * Position of the last visible row of the group list being scrolled, as onScroll last reported
	 * it.
	 */
	private int lastitem;
	private GetEmailGroup getEmailGroup;
	private int page_search;
	private List<ChatNotificationBean> departmentList;
	/**
	 * Flat list of every org node. Parent links are resolved through getParentId, and all the
	 * tree-walking methods scan it.
	 */
	private List<ChatNotificationBean> allOrgInfo;
	private int list_size;
	/**
	 * Maps read with the keys "permissionName" (the row label) and "permissionType" (which source
	 * the row opens).
	 */
	private ArrayList<Map> showRight;
	/**
	 * Raw org nodes from the server. GetDepartmentList copies them into allOrgInfo.
	 */
	private List<ChatNotificationBean> notifyBeanList;
	private int count_search;
	private View loadmore;
	private ProgressBar pb_loadmore;
	private static final int DATE_COMPLETE = 3;
	private ImDbManager imDbManager;
	private List<ChatNotificationBean> allRecentList;
	private List<ChatNotificationBean> myFriendsList = new ArrayList<ChatNotificationBean>();
	/**
	 * The checked set handed to every list adapter. Org ancestors that are only partly checked are
	 * kept here as well.
	 */
	private List<ChatNotificationBean> list_selected;
	private ImageView iv_selected;
	private List<List<ChatNotificationBean>> childList;
	private List<List<ChatNotificationBean>> searchContactsList;
	private LinearLayout ll_search;
	/**
	 * True while the back action should close the activity. Opening any sub-list sets it false, so
	 * back returns to the previous screen first.
	 */
	private boolean finishFlag  = true;
	/**
	 * These flags mark sources that have not been loaded yet. Each is cleared after the first
	 * open, so later opens only refresh.
	 */
	private boolean commonFlag = true;
	private boolean emailFlag = true;
	private boolean selectHyFlag;
	private boolean selectTsFlag;
	private boolean selectSxjFlag;
	private boolean departmentFlag = true;
	/**
	 * Org nodes of the level the department list shows. The adapter holds this list, so it is
	 * refilled in place and never replaced.
	 */
	private List<ChatNotificationBean> showList = new ArrayList<ChatNotificationBean>();
	private List<ChatNotificationBean> showBottomList = new ArrayList<ChatNotificationBean>();
	/**
	 * Scratch list that onItemClick uses to rebuild list_selected after a strip tap.
	 */
	private List<ChatNotificationBean> list_selected2 = new ArrayList<ChatNotificationBean>();
	/**
	 * Limits imDbManager.insertOrg to the first org fetch. The thread clears it after its first
	 * run.
	 */
	private boolean syncFlag = true;
	private NotifyShowRightAdapter nAdapter;
	private MyListView lv_showRight;
	/**
	 * Created on the main thread, so the worker threads' results are applied to the views here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TONGSHI:
				// A null list here means the fetch failed or was never answered, so the no-data
				// hint and image are shown instead of rows.
				if (tongshiList != null && tongshiList.size() > 0) {
						// The header label reads "全选" unless every colleague is already in the
						// strip, in which case it reads "取消全选". selectTsFlag tracks the same
						// state. The check uses the bean's equals.
						if (!bottom_list_selected.containsAll(tongshiList)) {
							tv_selectAll.setText("全选");
							selectTsFlag = false;
						} else {
							tv_selectAll.setText("取消全选");
							selectTsFlag = true;
						}
					notifyMyTsAdapter = new NotifyAddListAdapter(
							mContext, tongshiList,list_selected);
					lv_notify_myts.setAdapter(notifyMyTsAdapter);
					iv_nodata.setVisibility(View.GONE);
				}else {
					tv_tishiyu.setVisibility(View.VISIBLE);
					iv_nodata.setVisibility(View.VISIBLE);
					tv_tishiyu.setText("暂无数据");
					lv_notify_myts.setAdapter(null);
				}
				
				break;
			case MYSS:
				if (mySSList != null && mySSList.size() > 0) {
				
						if (!bottom_list_selected.containsAll(mySSList)) {
							tv_selectAll.setText("全选");
							selectSxjFlag = false;
						} else {
							tv_selectAll.setText("取消全选");
							selectSxjFlag = true;
						}
					notifyMySsAdapter = new NotifyAddListAdapter(mContext,mySSList, list_selected);
					lv_notify_myss.setAdapter(notifyMySsAdapter);
					iv_nodata.setVisibility(View.GONE);
				}else {
					tv_tishiyu.setVisibility(View.VISIBLE);
					iv_nodata.setVisibility(View.VISIBLE);
					tv_tishiyu.setText("暂无数据");
					lv_notify_myss.setAdapter(null);
				}

				break;
			case DATE_COMPLETE:
				// On the first DATE_COMPLETE the tree is built by GetDepartmentList. Later ones
				// only refresh the adapter that already exists.
				if (departmentFlag&&departmentAdapter ==null) {
					GetDepartmentList getDepartmentList = new GetDepartmentList();
					getDepartmentList.execute();
				}
				if (!departmentFlag|| showList.size()>0) {
					lv_notify_department.setVisibility(View.VISIBLE);
					if (departmentAdapter !=null) {
						departmentAdapter.notifyDataSetChanged();
					}
				}
				// The org view is open, so back should step out of it rather than close.
				finishFlag = false;
				departmentFlag = false;
				// An empty level leaves departmentFlag true, so the next DATE_COMPLETE builds the
				// tree again.
				if (showList.size()==0) {
					departmentFlag = true;
				}
				
				break;

			default:
				break;
			}
			// Runs for every message code, so the spinner started before a fetch is hidden even
			// when the fetch failed.
			pb_loading.setVisibility(View.GONE);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because initData writes into the views it finds.
		// registerListeners comes last, after the adapters and lists exist.
		initView();
		initData();
		registerListeners();
	}
	 @Override
	protected void handleHeaderEventRight1(View v) {
		super.handleHeaderEventRight1(v);
	}
	/**
	 * 加载布局文件
	 */
	private void initView() {
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxchat_activity_select_notify_sendee);
		lv_notify_recently = (ListView) findViewById(R.id.lv_notify_recently);//最近联系人的布局
		View header = View.inflate(this, R.layout.zxchat_select_notify_sendee_header, null);
		// The header takes position 0 in this list, so the recent-contact click handler reads
		// recentList at position minus one.
		lv_notify_recently.addHeaderView(header);
		//选中人
		hlv_notify_checked = (HorizontalListView) findViewById(R.id.hlv_notify_checked);   
		loadmore = this.getLayoutInflater().inflate(R.layout.zxchat_notify_loadmore, null);
		pb_loadmore = (ProgressBar) loadmore.findViewById(R.id.pb_loadmore);
		tv_loadmore = (TextView) loadmore.findViewById(R.id.tv_loadmore);
		lv_notify_group = (ListView) findViewById(R.id.lv_notify_group);  //群组联系人的布局
		// The same footer view is attached to both group lists. The search list drops it when a
		// search starts, and GetSearchEmailGroup adds it back when results arrive.
		lv_notify_group.addFooterView(loadmore);
		lv_group_search = (ListView) findViewById(R.id.lv_group_search);  //群组搜索结果的布局
		lv_group_search.addFooterView(loadmore);
		lv_notify_department = (ListView) findViewById(R.id.lv_notify_department);
		View lv_contacts_header = View.inflate(this, R.layout.zxchat_notify_contacts_header, null);
		lv_notify_contacts = (ListView) findViewById(R.id.lv_notify_contacts);//通讯录
		// As with the recent list, the header is row 0, and contact rows start at position 1.
		lv_notify_contacts.addHeaderView(lv_contacts_header);
		lv_notify_myss = (ListView) findViewById(R.id.lv_notify_myss);//直接上下级
		lv_notify_myts = (ListView) findViewById(R.id.lv_notify_myts);//我的同事
		ll_notify_myts = (LinearLayout) findViewById(R.id.ll_notify_myts); //我的同事布局	
		ll_notify_myss = (LinearLayout) findViewById(R.id.ll_notify_myss); //直接上下级布局
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata); 
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		tv_tishiyu = (TextView) findViewById(R.id.tv_tishiyu);  //提示语	
		ll_nitify_serach = (FrameLayout) findViewById(R.id.ll_nitify_serach);  //搜索布局
		ll_search = (LinearLayout) findViewById(R.id.ll_search);  
		et_search = (EditText) findViewById(R.id.et_search);  //搜索输入框
		tv_search = (TextView) findViewById(R.id.tv_search);
		btn_finish = (Button) findViewById(R.id.btn_finish);  //完成按钮
		ll_hint = (LinearLayout) findViewById(R.id.ll_hint); 
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit); //编辑状态
		ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);//返回布局
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);//头部
		tv_selectAll = (TextView) findViewById(R.id.tv_selectAll);//头部的全选
		// Hidden until a list that supports select-all is shown.
		tv_selectAll.setVisibility(View.GONE);
		lv_showRight = (MyListView) findViewById(R.id.lv_showRight);
	}
	
	/**
	 * 对数据进行初始化操作
	 * 
	 */
	private void initData() {
		Utils.getShowLevel();
		list_selected = new ArrayList<ChatNotificationBean>();
		bottom_list_selected  = new ArrayList<ChatNotificationBean>();
		imDbManager = new ImDbManager(mContext);
		Intent getIntent = getIntent();
		// The caller's selection is copied into two separate lists because the checked set and the
		// strip diverge once org nodes are involved.
		getList = (ArrayList<ChatNotificationBean>) getIntent.getExtras().get("selected_list");//已经选择的人
		//showRight 为外部传递过来的数据
		showRight = (ArrayList<Map>) getIntent.getSerializableExtra("showRight");
		lv_showRight.setVisibility(View.VISIBLE);
		nAdapter = new NotifyShowRightAdapter();
		lv_showRight.setAdapter(nAdapter);
		UtilsLog.e("wwwww", (getList == null) + "");
		listData_group = new ArrayList<ChatNotificationBean>();
		
		if (getList != null &&getList.size()>0) {
			list_selected = new ArrayList<ChatNotificationBean>(getList);
			bottom_list_selected = new ArrayList<ChatNotificationBean>(getList);
		}else {
			list_selected.clear();
			bottom_list_selected.clear();
		}
		
		groupList = new ArrayList<String>();
		
		groupList.add("通讯录");
		groupList.add("同事列表");
		groupList.add("直接上下级");
		selsectAdapter = new NotifySelectedAdapter(mContext,bottom_list_selected);
		hlv_notify_checked.setAdapter(selsectAdapter);
		// Takes at most the last 15 rows of the database list, in reverse order. With 20 rows, i
		// runs from 20 down to 6 and adds indices 19 to 5. With 4 rows, it adds indices 3 to 0.
		allRecentList = imDbManager.getAllImRecentContact();
		recentList = new ArrayList<ChatNotificationBean>();
		
		list_size = allRecentList.size();
		if (list_size >0) {
			if (list_size>15) {
				for (int i = list_size; i > list_size-15 ; i--) {
					recentList.add(allRecentList.get(i-1));
				}
			}else if (list_size<=15) {
				for (int i = list_size; i > 0 ; i--) {
					recentList.add(allRecentList.get(i-1));
				}
			}
			
			recentlyAdapter = new NotifyRecentlyAdapter(this,recentList,list_selected);
			lv_notify_recently.setAdapter(recentlyAdapter);
		}else {
			// With no recent contacts the list keeps only its header.
			lv_notify_recently.setAdapter(null);
		}
	}
	
	//获取通讯录联系人的方法
	private void getCommonContact(){
		// Converts database contacts into recipient beans of type "per". The id is the part of
		// name after the first ':'; with no ':' indexOf gives -1, so the whole name is used, and
		// "abc:123" gives "123". The image falls back from potrait to photourl to LogoUrl, and the
		// name from nickname to imusername to agentname. A new myFriendsList object replaces the
		// old one on each call.
		myFriends = imDbManager.getListContact();
		myFriendsList = new ArrayList<ChatNotificationBean>();
		for (ImContact mf : myFriends) {
			ChatNotificationBean notify = new ChatNotificationBean();
			notify.setid(mf.name.substring(mf.name.indexOf(":")+1));
			if (mf.potrait != null) {
				notify.setimgUrl(mf.potrait);
			}else if (mf.photourl != null) {
				notify.setimgUrl(mf.photourl);
			}else if (mf.LogoUrl != null) {
				notify.setimgUrl(mf.LogoUrl);
			}
			if (mf.nickname != null) {
				notify.setname(mf.nickname);
			}else if (mf.imusername != null){
				notify.setname(mf.imusername.substring(mf.imusername.indexOf(":")+1));
			}else if (mf.agentname != null) {
				notify.setname(mf.agentname);
			}
			
			notify.settype("per");
			myFriendsList.add(notify);
		}
	}
	

	/**
	 * 为控件绑定事件
	 * 
	 */
	private void registerListeners() {
		//点击进入我的同事列表
		ll_notify_myts.setOnClickListener(this);
		//点击进入直接上下级列表
		ll_notify_myss.setOnClickListener(this);
		//这里实现在联系人列表内点击联系人，并添加到下面的联系人列表内。
		lv_notify_contacts.setOnItemClickListener(new onMyItemClick());
		
		hlv_notify_checked.setOnItemClickListener(this);//点击下面已选列表内的条目时更新相关内容
		lv_notify_group.setOnItemClickListener(new onMyItemClick());
		lv_group_search.setOnItemClickListener(new onMyItemClick());
		
		ll_nitify_serach.setOnClickListener(this);
		et_search.addTextChangedListener(new TextListener());
		lv_notify_group.setOnScrollListener(this);
		lv_group_search.setOnScrollListener(this);
		
		btn_finish.setOnClickListener(this);
		lv_notify_recently.setOnItemClickListener(new onMyItemClick());
		lv_notify_myss.setOnItemClickListener(new onMyItemClick());
		lv_notify_myts.setOnItemClickListener(new onMyItemClick());
		ll_header_back.setOnClickListener(this);
		tv_selectAll.setOnClickListener(this);
	}
	/**
	 * 各个控件的事件处理
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_back:
			// The search list may still have the keyboard up, so it is hidden before goBack
			// changes the views.
			if (lv_group_search.getVisibility() == View.VISIBLE) {
				InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 取收软键盘(让软键盘不可见)
				imm2.hideSoftInputFromWindow(lv_group_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			goBack();
			
			break;
		case R.id.ll_header_left:
			if (lv_group_search.getVisibility() == View.VISIBLE) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 取收软键盘(让软键盘不可见)
				imm.hideSoftInputFromWindow(lv_group_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			goBack();
			
			break;
		case R.id.tv_selectAll:
			
			// The branch follows whichever list is visible. Contacts count only when the group,
			// recent and department lists are all hidden. Select adds each unselected member to
			// both lists as type "per". Cancel removes every member found by isSelected, by id,
			// from both lists.
			if (lv_notify_contacts.getVisibility() == View.VISIBLE &&lv_notify_group.getVisibility() == View.GONE&&lv_notify_recently.getVisibility() ==View.GONE &&lv_notify_department.getVisibility() == View.GONE) {
				if (!selectHyFlag) {
					tv_selectAll.setText("取消全选");
					selectHyFlag = true;
					for (int i = 0; i < myFriendsList.size(); i++) {
						ChatNotificationBean buddy = myFriendsList.get(i);
						if (!isSelected(buddy.getid())) {
							buddy.settype("per");
							list_selected.add(buddy);
							bottom_list_selected.add(buddy);
						}
					}
				}else {
					tv_selectAll.setText("全选");
					selectHyFlag = false;
					for (int i = 0; i < myFriendsList.size(); i++) {
						ChatNotificationBean buddy = myFriendsList.get(i);
						if (isSelected(buddy.getid())) {

							removeBuddy(list_selected, buddy);
							removeBuddy(bottom_list_selected, buddy);
						}
					}
				}
				selsectAdapter.notifyDataSetChanged();
				notifyMyFdAdapter.notifyDataSetChanged();

			}else if (lv_notify_contacts.getVisibility() == View.GONE &&lv_notify_myts.getVisibility() == View.VISIBLE) {
				if (!selectTsFlag) {
					tv_selectAll.setText("取消全选");
					selectTsFlag = true;
					for (int i = 0; i < tongshiList.size(); i++) {
						ChatNotificationBean buddy = tongshiList.get(i);
						if (!isSelected(buddy.getid())) {
							buddy.settype("per");
							list_selected.add(buddy);
							bottom_list_selected.add(buddy);
						}
					}
				}else {
					tv_selectAll.setText("全选");
					selectTsFlag = false;
					for (int i = 0; i < tongshiList.size(); i++) {
						ChatNotificationBean buddy = tongshiList.get(i);
						if (isSelected(buddy.getid())) {

							removeBuddy(list_selected, buddy);
							removeBuddy(bottom_list_selected, buddy);
						}
					}
				}
				selsectAdapter.notifyDataSetChanged();
				notifyMyTsAdapter.notifyDataSetChanged();
			}else if (lv_notify_contacts.getVisibility() == View.GONE &&lv_notify_myss.getVisibility() == View.VISIBLE) {
				if (!selectSxjFlag) {
					tv_selectAll.setText("取消全选");
					selectSxjFlag = true;
					for (int i = 0; i < mySSList.size(); i++) {
						ChatNotificationBean buddy = mySSList.get(i);
						if (!isSelected(buddy.getid())) {
							buddy.settype("per");
							list_selected.add(buddy);
							bottom_list_selected.add(buddy);
						}
					}
				}else {
					tv_selectAll.setText("全选");
					selectSxjFlag = false;
					for (int i = 0; i < mySSList.size(); i++) {
						ChatNotificationBean buddy = mySSList.get(i);
						if (isSelected(buddy.getid())) {

							removeBuddy(list_selected, buddy);
							removeBuddy(bottom_list_selected, buddy);
						}
					}
				}
				selsectAdapter.notifyDataSetChanged();
				notifyMySsAdapter.notifyDataSetChanged();
			}			
			break;
		case R.id.btn_finish:
			// Returns result code 1 with bottom_list_selected under "selected_list". An empty
			// selection only shows a toast and keeps the screen open.
			if (bottom_list_selected.size() >0) {
				Intent intent = new Intent();
				intent.putExtra("selected_list", bottom_list_selected);
				setResult(1, intent);
				finish();
			}else {
				Toast.makeText(this, "必须选择接收人", Toast.LENGTH_LONG).show();
			}
			
			break;
		// Switches the header to input mode. When the group list is showing, an empty search list
		// without its footer takes its place, and typing starts the search through TextListener.
		case R.id.ll_nitify_serach:
			ll_hint.setVisibility(View.GONE);
			ll_edit.setVisibility(View.VISIBLE);
			if (lv_notify_group.getVisibility() == View.VISIBLE) {
				lv_group_search.setVisibility(View.VISIBLE);
				lv_notify_group.setVisibility(View.GONE);
				lv_group_search.setAdapter(null);
				lv_group_search.removeFooterView(loadmore);
			}
			break;
		case R.id.ll_notify_myss:
			lv_notify_contacts.setVisibility(View.GONE);
			lv_notify_myss.setVisibility(View.VISIBLE);
			tv_selectAll.setVisibility(View.VISIBLE);
			// Superiors and subordinates are fetched once; a later open reuses the adapter and
			// only recomputes the select-all label. Without a network nothing is fetched, so the
			// list stays empty.
			if (notifyMySsAdapter == null) {

				if (Utils.isHaveInternet(mContext)) {//查看网络状况
					pb_loading.setVisibility(View.VISIBLE);
					new Thread(getMyssList).start();
				}
			}else {
				if (!bottom_list_selected.containsAll(mySSList)) {
					tv_selectAll.setText("全选");
					selectSxjFlag = false;
				} else {
					tv_selectAll.setText("取消全选");
					selectSxjFlag = true;
				}
				notifyMySsAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.ll_notify_myts:
			lv_notify_contacts.setVisibility(View.GONE);
			lv_notify_myts.setVisibility(View.VISIBLE);
			tv_selectAll.setVisibility(View.VISIBLE);
			// Same pattern as the superiors list: one fetch while no adapter exists, then label
			// recompute and refresh on later opens.
			if (notifyMyTsAdapter == null) {

				if (Utils.isHaveInternet(mContext)) {
					pb_loading.setVisibility(View.VISIBLE);
					new Thread(getTongshiList).start();
				}
			}else {
				if (!bottom_list_selected.containsAll(tongshiList)) {
					tv_selectAll.setText("全选");
					selectTsFlag = false;
				} else {
					tv_selectAll.setText("取消全选");
					selectTsFlag = true;
				}
				notifyMyTsAdapter.notifyDataSetChanged();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 对联系方式进行排序处理
	 * 
	 * 
	 */
	private void setSort(List<ChatNotificationBean> list){
		Collections.sort(list,new Comparator<ChatNotificationBean>(){
			@Override
			public int compare(ChatNotificationBean b1, ChatNotificationBean b2) {				
				return Integer.parseInt(b1.getTorder().substring(b1.getTorder().length()-4)) - Integer.parseInt(b2.getTorder().substring(b2.getTorder().length()-4));
			}  
		});
	}
	/**
	 * 当前节点取消选中时，将其所有下级节点从列表中移除。
	 * 
	 * @param bean
	 */
	private void setChildNodeUnchecked(ChatNotificationBean bean) {
		if (bean.gethasSubOrg().equals("1")) {
			for (int i = 0; i < allOrgInfo.size(); i++) {
				if (bean.getid().equals(getParentId(allOrgInfo.get(i)))) {
					
					bottom_list_selected.remove(allOrgInfo.get(i));
					list_selected.remove(allOrgInfo.get(i));
					setChildNodeUnchecked(allOrgInfo.get(i));
				}
			}
		} 
	}
	/**
	 * 当前节点取消选中后，逐级更新上级节点的选中状态。
	 * 
	 * @param bean
	 */
	private void setParentNodeUnchecked(ChatNotificationBean bean) {
		if (bean == null || StringUtils.isNullOrEmpty(getParentId(bean)) || "null".equals(getParentId(bean))) {
			return;
		}
		boolean notAllChecked = false;
		ChatNotificationBean parentBean = null;
		int flag = 0;
		for (int i = 0; i < allOrgInfo.size(); i++) {
			if (allOrgInfo.get(i).getid().equals(getParentId(bean))) {
				parentBean = allOrgInfo.get(i);
				flag ++;
			}
			if (getParentId(bean).equals(getParentId(allOrgInfo.get(i)))
					&& !bean.getid().equals(allOrgInfo.get(i).getid())) {
				if (list_selected.contains(allOrgInfo.get(i))) {
					notAllChecked = true;	
					if (!bottom_list_selected.contains(allOrgInfo.get(i))) {
						bottom_list_selected.add(allOrgInfo.get(i));
					}
				}
			}
			// The partly-checked test on bean counts only once the scan has passed the parent, but
			// because bean does not change, one hit after that point decides it.
			if (flag <=0) {
				continue;
			}
			if (bean.isPartChecked()) {
				notAllChecked = true;
			}
		}
		if (notAllChecked) {
			parentBean.setAllChecked(false);
			parentBean.setPartChecked(true);
			
			if (!list_selected.contains(parentBean)) {
				list_selected.add(parentBean);
			}
			if (!bottom_list_selected.contains(parentBean)) {
				bottom_list_selected.add(parentBean);
			}
			
			setParentNodeUnchecked(parentBean);
		} else {
			parentBean.setAllChecked(false);
			parentBean.setPartChecked(false);
			
			if (!list_selected.contains(parentBean)) {
				list_selected.add(parentBean);
			}
			if (!bottom_list_selected.contains(parentBean)) {
				bottom_list_selected.add(parentBean);
			}
			setParentNodeUnchecked(parentBean);
		}
	}
	
	/**
	 * 当前节点由部分选中变为全选时，将其所有下级节点设为选中并加入列表。
	 * 
	 * @param bean
	 */
	private void setChildNodeCheckedFromCircle(ChatNotificationBean bean) {
		if (bean.gethasSubOrg().equals("1")) {
			for (int i = 0; i < allOrgInfo.size(); i++) {
				if (bean.getid().equals(getParentId(allOrgInfo.get(i)))) {
					
					allOrgInfo.get(i).setAllChecked(true);
					allOrgInfo.get(i).setPartChecked(false);
					bean.setAllChecked(true);
					bean.setPartChecked(false);
					
					if (!list_selected.contains(allOrgInfo.get(i))) {
						list_selected.add(allOrgInfo.get(i));
					}
					if (!bottom_list_selected.contains(allOrgInfo.get(i))) {
						bottom_list_selected.add(allOrgInfo.get(i));
					}
					setChildNodeCheckedFromCircle(allOrgInfo.get(i));
				}
			}
		} 
	}
	
	/**
	 * 
	 * 通知组织机构列表点击事件
	 * 
	 * @param bean
	 */
	private void setParentNodeCheckedFromCircle(ChatNotificationBean bean) {
		if (bean == null || StringUtils.isNullOrEmpty(getParentId(bean)) || "null".equals(getParentId(bean))) {
			return;
		}
		boolean notAllChecked = false;
		ChatNotificationBean parentBean = null;
		int flag = 0;
		for (int i = 0; i < allOrgInfo.size(); i++) {
			if (allOrgInfo.get(i).getid().equals(getParentId(bean))) {
				parentBean = allOrgInfo.get(i);
				flag ++;
			}
			if (getParentId(bean).equals(getParentId(allOrgInfo.get(i)))
					&& !bean.getid().equals(allOrgInfo.get(i).getid())) {
				if (!list_selected.contains(allOrgInfo.get(i))) {
					notAllChecked = true;		
				}
			}
			if (flag <=0) {
				continue;
			}
			if (bean.isPartChecked()) {
				notAllChecked = true;
			}
		}
		if (notAllChecked) {
			parentBean.setAllChecked(false);
			parentBean.setPartChecked(true);
			if (!list_selected.contains(parentBean)) {
				list_selected.add(parentBean);
			}
			if (!bottom_list_selected.contains(parentBean)) {
				bottom_list_selected.add(parentBean);
			}
			
			setParentNodeCheckedFromCircle(parentBean);
		} else {
			parentBean.setAllChecked(true);
			parentBean.setPartChecked(false);
			if (!list_selected.contains(parentBean)) {
				list_selected.add(parentBean);
			}
			if (!bottom_list_selected.contains(parentBean)) {
				bottom_list_selected.add(parentBean);
			}
			setParentNodeCheckedFromCircle(parentBean);
		}
	}
	
	
	/**
	 * Marks every descendant of a newly checked node as fully checked and adds it to both lists,
	 * recursing through allOrgInfo.
	 */
	private void setChildNodeChecked(ChatNotificationBean bean) {
		if (bean.gethasSubOrg().equals("1")) {
			for (int i = 0; i < allOrgInfo.size(); i++) {
				if (bean.getid().equals(getParentId(allOrgInfo.get(i)))) {
					
					allOrgInfo.get(i).setAllChecked(true);
					allOrgInfo.get(i).setPartChecked(false);
					if (!list_selected.contains(allOrgInfo.get(i))) {
						list_selected.add(allOrgInfo.get(i));
					}
					if (!bottom_list_selected.contains(allOrgInfo.get(i))) {
						bottom_list_selected.add(allOrgInfo.get(i));
					}
					setChildNodeChecked(allOrgInfo.get(i));
				}
			}
		}
	}

	/**
	 * 通知组织机构列表点击事件
	 * 
	 * @param bean
	 */
	private void setParentNodeChecked(ChatNotificationBean bean) {
		
		if (bean == null || StringUtils.isNullOrEmpty(getParentId(bean)) || "null".equals(getParentId(bean))) {
			return;
		}
		boolean notAllChecked = false;
		ChatNotificationBean parentBean = null;
		int flag = 0;
		for (int i = 0; i < allOrgInfo.size(); i++) {
			if (allOrgInfo.get(i).getid().equals(getParentId(bean))) {
				parentBean = allOrgInfo.get(i);
				flag ++;
			}
			if (getParentId(bean).equals(getParentId(allOrgInfo.get(i)))
					&& !bean.getid().equals(allOrgInfo.get(i).getid())) {
				if (!list_selected.contains(allOrgInfo.get(i))) {
					notAllChecked = true;		
				}
			}
			if (flag <=0) {
				continue;
			}
			if (bean.isPartChecked()) {
				notAllChecked = true;
			}
		}
		if (notAllChecked) {
			if (parentBean != null) {
				parentBean.setAllChecked(false);	
				parentBean.setPartChecked(true);
			}
			
			if (!list_selected.contains(parentBean)) {
				list_selected.add(parentBean);
			}
			if (!bottom_list_selected.contains(parentBean)) {
				bottom_list_selected.add(parentBean);
			}
			
			setParentNodeChecked(parentBean);
		} else {
			parentBean.setAllChecked(true);
			parentBean.setPartChecked(false);
			if (!list_selected.contains(parentBean)) {
				list_selected.add(parentBean);
			}
			if (!bottom_list_selected.contains(parentBean)) {
				bottom_list_selected.add(parentBean);
			}
			setParentNodeChecked(parentBean);
		}
	}
	
	/**
	 * Rebuilds bottom_list_selected without redundant entries. Pass one keeps people and groups,
	 * fully checked org nodes that have sub-orgs and a parent id, and leaf nodes whose parent is
	 * not fully checked in the strip. Pass two drops anything whose parent is kept and fully
	 * checked, and drops repeats. Example: department D fully checked with children X and Y leaves
	 * D alone in the strip; D partly checked with only X checked leaves X.
	 */
	private  void removeRepeatData (){
		showBottomList.clear();
		boolean notAdd = false;
		for (int i = 0; i < bottom_list_selected.size(); i++) {
			ChatNotificationBean bean = bottom_list_selected.get(i);
			
			if (!bean.gettype().equals("sub") && !bean.gettype().equals("dep") ) {
			
				showBottomList.add(bean);
			}
			
			if (bean.gethasSubOrg() != null  && bean.gethasSubOrg().equals("1") && bean.isAllChecked() && !"null".equals(getParentId(bean)) && !StringUtils.isNullOrEmpty(getParentId(bean))) {							
				showBottomList.add(bean);
			}
			
			// A leaf is a node whose hasSubOrg is "0" or the text "null".
			if (bean.gethasSubOrg() != null  && (bean.gethasSubOrg().equals("0") || "null".equals(bean.gethasSubOrg()))) {
				notAdd = false;
				for (int j = 0; j < bottom_list_selected.size(); j++) {
					if (bottom_list_selected.get(j).getid() != null ) {
					
						if (null != bottom_list_selected.get(j) && bottom_list_selected.get(j).getid().equals(getParentId(bean)) && bottom_list_selected.get(j).isAllChecked()) {
							notAdd =true;
						}
					}
					
				}
				if (!notAdd) {
					showBottomList.add(bean);	
				}
				
			}
			
		}
		// The strip list is rebuilt in place because selsectAdapter holds this list object.
		bottom_list_selected.clear();
		UtilsLog.e("removeRepeatData", "keke---------------------"+showBottomList.size());
		for (int i = 0; i < showBottomList.size(); i++) {
			ChatNotificationBean bean = showBottomList.get(i);
			notAdd = false;
			 for (int k = 0; k < showBottomList.size(); k++) {
					if (showBottomList.get(k).getid() != null && showBottomList.get(k).getid().equals(getParentId(bean)+"") && showBottomList.get(k).isAllChecked()) {
						notAdd = true;
					}
				}
			 if (!notAdd && !bottom_list_selected.contains(bean)) {
				 bottom_list_selected.add(bean);
				}
		}
	}
	
	/**
	 * An entry matches on either its lower-case id or its group ID, so people and groups are found
	 * the same way. The id argument must not be null.
	 */
	private boolean isSelected(String id) {
		for(ChatNotificationBean cnb : list_selected) {
			if (id.equals(cnb.getid())||id.equals(cnb.getID())) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Removes the tapped strip entry. list_selected is rebuilt from three sources: every person or
	 * group except the tapped one, the tapped node's selected siblings with their selected
	 * descendants, and the ancestors that still have selected children with their selected
	 * siblings. removeRepeatData then compacts the strip before the entry is removed from it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		list_selected2.clear();
		for (int i = 0; i < list_selected.size(); i++) {
			ChatNotificationBean bean = list_selected.get(i);
			if (bean != null && !bean.gettype().equals("sub") 
					&& !bean.gettype().equals("dep")) {
				if (!bean.getid().equals(bottom_list_selected.get(position).getid())) {
					list_selected2.add(bean);
				}
			}
		}
		// Both helpers fill list_selected2 from the current list_selected, so they must run before
		// list_selected is cleared.
		setSameLevelCheckedStatus(bottom_list_selected.get(position));
		setParentCheckedStatus(bottom_list_selected.get(position));
		list_selected.clear();
		list_selected.addAll(list_selected2);
		if (!bottom_list_selected.get(position).gettype().equals("sub") 
				&& !bottom_list_selected.get(position).gettype().equals("dep")) {
			list_selected.remove(bottom_list_selected.get(position));
		}
		
		UtilsLog.e("onItemClick", "------------------------"+bottom_list_selected.size());
		removeRepeatData();
		
		// Removing the entry from getList as well means a later build of the org tree does not
		// mark it as preselected again.
		getList.remove(bottom_list_selected.get(position));
		bottom_list_selected.remove(bottom_list_selected.get(position));
		
		// The removed entry may be shown in any source list, so every adapter that exists is
		// refreshed.
		selsectAdapter.notifyDataSetChanged();
		if(notifyMyFdAdapter!=null) notifyMyFdAdapter.notifyDataSetChanged();
		if(notifyMySsAdapter!=null) notifyMySsAdapter.notifyDataSetChanged();
		if(notifyMyTsAdapter!=null) notifyMyTsAdapter.notifyDataSetChanged();
		if(groupAdapter!=null) groupAdapter.notifyDataSetChanged();
		if(groupAdapter_search!=null) groupAdapter_search.notifyDataSetChanged();
		if(departmentAdapter!=null) departmentAdapter.notifyDataSetChanged();
		if(recentlyAdapter!=null) recentlyAdapter.notifyDataSetChanged();
		// Recomputes the select-all label for whichever person list is visible.
		if (lv_notify_contacts.getVisibility() == View.VISIBLE) {
			if (!bottom_list_selected.containsAll(myFriendsList)) {
				tv_selectAll.setText("全选");
				selectHyFlag = false;
			}else {
				tv_selectAll.setText("取消全选");
				selectHyFlag = true;
			}
		}else if (lv_notify_myts.getVisibility() == View.VISIBLE) {
			if (!bottom_list_selected.containsAll(tongshiList)) {
				tv_selectAll.setText("全选");
				selectTsFlag = false;
			}else {
				tv_selectAll.setText("取消全选");
				selectTsFlag = true;
			}
		}else if (lv_notify_myss.getVisibility() == View.VISIBLE) {
			if (!bottom_list_selected.containsAll(mySSList)) {
				tv_selectAll.setText("全选");
				selectSxjFlag = false;
			}else {
				tv_selectAll.setText("取消全选");
				selectSxjFlag = true;
			}
		}
		
	}
	
	/**
	 * 同层还被选中联系人状态处理
	 * 
	 * @param chatNotificationBean
	 */
	private void setSameLevelCheckedStatus(ChatNotificationBean chatNotificationBean) {
		for (int i = 0; i < list_selected.size(); i++) {
			if (!StringUtils.isNullOrEmpty(getParentId(chatNotificationBean)) &&  !"null".equals(getParentId(chatNotificationBean))
			&& getParentId(chatNotificationBean).equals(getParentId(list_selected.get(i)))
			&& !chatNotificationBean.getid().equals(list_selected.get(i).getid())) {
				list_selected2.add(list_selected.get(i));
				setChildNodeCheckedStatus(list_selected.get(i));
			}
		}
		
	}
	/**
	 * 下层已被选中联系人状态处理
	 * 
	 * @param bean
	 */
	private void setChildNodeCheckedStatus(ChatNotificationBean bean) {
		if (bean.gethasSubOrg().equals("1")) {
			for (int i = 0; i < list_selected.size(); i++) {
				if (bean.getid().equals(getParentId(list_selected.get(i)))) {
					list_selected2.add(list_selected.get(i));
					setChildNodeCheckedStatus(list_selected.get(i));
				}
			}
		} 
	}
	
	/**
	 * 上层已被选中联系人状态处理
	 * 
	 * @param bean
	 */
	private void setParentCheckedStatus(ChatNotificationBean bean) {
		if (StringUtils.isNullOrEmpty(getParentId(bean)) || "null".equals(getParentId(bean))) {
			return;
		}
		
		ChatNotificationBean parentBean = null;
		int flag = 0;
		boolean notAllChecked = false;
		for (int i = 0; i < list_selected.size(); i++) {
			if (list_selected.get(i).getid().equals(getParentId(bean))) {
				parentBean = list_selected.get(i);
				flag ++;
			}

			if (!StringUtils.isNullOrEmpty(getParentId(list_selected.get(i))) &&!"null".equals(getParentId(list_selected.get(i)))
					&& getParentId(list_selected.get(i)).equals(getParentId(bean))
					&& !list_selected.get(i).getid().equals(bean.getid())) {
				if (list_selected.contains(list_selected.get(i))) {
					notAllChecked =true;
				}
			}
			if (flag <=0) {
				continue;
			}
			if (bean.isPartChecked()) {
				notAllChecked = true;
			}
		}
		if (notAllChecked) {
			if (parentBean != null) {
				parentBean.setAllChecked(false);	//用于区分后面是否处于部分选中状态
				parentBean.setPartChecked(true);
			}
			list_selected2.add(parentBean);
			if (parentBean != null) {
				setParentCheckedStatus(parentBean);
			}
		}
		for (int i = 0; i < list_selected.size(); i++) {
			if (parentBean != null && !"null".equals(getParentId(parentBean)) && !StringUtils.isNullOrEmpty(getParentId(parentBean)) 
					&& getParentId(parentBean).equals(getParentId(list_selected.get(i)))
					&& !list_selected.get(i).getid().equals(parentBean.getid())) {
				
				list_selected2.add(list_selected.get(i));
				setParentCheckedStatus(list_selected.get(i));
			}
		}
	}
	

	/**
	 * 从列表中移除联系人
	 * 
	 * @param list
	 * @param buddy
	 */
	public void removeBuddy(List<ChatNotificationBean> list, ChatNotificationBean buddy) {
		List<ChatNotificationBean> list_copy = new ArrayList<ChatNotificationBean>();
		if (list != null && list.size() > 0) {
			list_copy = new ArrayList<ChatNotificationBean>(list);
			if (!"".equals(buddy.getID()) && buddy.getID() != null ) {
				for (ChatNotificationBean c : list_copy) {
					if (!"".equals(c.getid()) && c.getid() != null && buddy.getID().equals(c.getid())) {
						list.remove(c);
					}
				}
			}else if (!"".equals(buddy.getid()) && buddy.getid() != null ) {
				for (ChatNotificationBean c : list_copy) {
					if (!"".equals(c.getid()) && c.getid() != null && buddy.getid().equals(c.getid())) {
						list.remove(c);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a sub-list is open, back is routed through goBack and the key is consumed.
		// Otherwise the default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!finishFlag) {
				goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 编辑头部返回按钮
	 * 
	 */
	
	private void goBack() {

		if (departmentAdapter !=null && showList.size()>0) {
			ChatNotificationBean item = (ChatNotificationBean) departmentAdapter.getItem(0);
			String parentIdString = getParentId(item);
			if (StringUtils.isNullOrEmpty(parentIdString) ||"0".equals(parentIdString)) {
				if (finishFlag) {
					finish();
				} else {
					finishFlag = true;
					if (lv_notify_contacts.getVisibility() == View.VISIBLE ||lv_notify_group.getVisibility() == View.VISIBLE || lv_notify_department.getVisibility() == View.VISIBLE || lv_group_search.getVisibility() == View.VISIBLE) {
						lv_notify_recently.setVisibility(View.VISIBLE);
						tv_selectAll.setVisibility(View.GONE);
						lv_notify_contacts.setVisibility(View.GONE);
					}
					// From colleagues or superiors, back returns to the contacts list and keeps
					// finishFlag false, so one more back is needed to reach the recent list.
					if (lv_notify_myss.getVisibility() == View.VISIBLE) {
						lv_notify_myss.setVisibility(View.GONE);
						iv_nodata.setVisibility(View.GONE);
						lv_notify_contacts.setVisibility(View.VISIBLE);
						finishFlag = false;
					}
					if (lv_notify_myts.getVisibility() == View.VISIBLE) {
						lv_notify_myts.setVisibility(View.GONE);
						iv_nodata.setVisibility(View.GONE);
						lv_notify_contacts.setVisibility(View.VISIBLE);
						finishFlag = false;
					}
					
					if (recentlyAdapter != null) {
						recentlyAdapter.notifyDataSetChanged();
					}
					if (notifyMyFdAdapter != null) {
						
						notifyMyFdAdapter.notifyDataSetChanged();	
					}
					lv_notify_department.setVisibility(View.GONE);
					lv_notify_group.setVisibility(View.GONE);
					lv_group_search.setVisibility(View.GONE);
					pb_loading.setVisibility(View.GONE);

					tv_tishiyu.setVisibility(View.GONE);
					// A pending group page is cancelled so its result does not land on a list that
					// is no longer shown.
					if (getEmailGroup != null) {
						getEmailGroup.cancel(true);
					}
					getEmailGroup = null;
				}
			}else {
				showList.clear();
				// Goes up one level. It finds the node whose id is the shown rows' parent, then
				// lists every node sharing that node's parent. Example: showing D's children gives
				// showList with all nodes under C, D's parent, including D.
				for (int i = 0; i < allOrgInfo.size(); i++) {
					ChatNotificationBean chatNotificationBean = allOrgInfo.get(i);
					if (!StringUtils.isNullOrEmpty(parentIdString)
							&& parentIdString.equals(chatNotificationBean.getid())) {
						String parentId1 = getParentId(chatNotificationBean);
						for (int k = 0; k < allOrgInfo.size(); k++) {
							ChatNotificationBean chatNotificationBean2 = allOrgInfo.get(k);
							String parentId2 = getParentId(chatNotificationBean2);
							if (!StringUtils.isNullOrEmpty(parentId1)
									&& !StringUtils.isNullOrEmpty(parentId2)
									&& parentId1.equals(parentId2)) {
								showList.add(chatNotificationBean2);
							}
						}
					}
				}
				
				setSort(showList);
				if (showList != null && showList.size()>0) {			

					departmentAdapter.notifyDataSetChanged();
				}
			}

		}else {

			if (finishFlag) {
				finish();
			} else {
				finishFlag = true;
				if (lv_notify_contacts.getVisibility() == View.VISIBLE ||lv_notify_group.getVisibility() == View.VISIBLE || lv_notify_department.getVisibility() == View.VISIBLE || lv_group_search.getVisibility() == View.VISIBLE) {
					lv_notify_recently.setVisibility(View.VISIBLE);
					tv_selectAll.setVisibility(View.GONE);
					lv_notify_contacts.setVisibility(View.GONE);
				}
				if (lv_notify_myss.getVisibility() == View.VISIBLE) {
					lv_notify_myss.setVisibility(View.GONE);
					iv_nodata.setVisibility(View.GONE);
					lv_notify_contacts.setVisibility(View.VISIBLE);
					finishFlag = false;
				}
				if (lv_notify_myts.getVisibility() == View.VISIBLE) {
					lv_notify_myts.setVisibility(View.GONE);
					iv_nodata.setVisibility(View.GONE);
					lv_notify_contacts.setVisibility(View.VISIBLE);
					finishFlag = false;
				}
				
				if (recentlyAdapter != null) {
					recentlyAdapter.notifyDataSetChanged();
				}
				if (notifyMyFdAdapter != null) {
					
					notifyMyFdAdapter.notifyDataSetChanged();	
				}
				lv_notify_department.setVisibility(View.GONE);
				lv_notify_group.setVisibility(View.GONE);
				lv_group_search.setVisibility(View.GONE);
				pb_loading.setVisibility(View.GONE);

				tv_tishiyu.setVisibility(View.GONE);
				if (getEmailGroup != null) {
					getEmailGroup.cancel(true);
				}
				getEmailGroup = null;
				}

			}
		// Whichever branch ran, the search bar is reset and the input text cleared.
		ll_search.setVisibility(View.GONE);
		ll_hint.setVisibility(View.VISIBLE);
		ll_edit.setVisibility(View.GONE);
		et_search.setText("");
		
		// The label reflects the address-book list whenever contacts were loaded, and is hidden
		// otherwise.
		if (myFriendsList != null && myFriendsList.size() >0) {
			if (!bottom_list_selected.containsAll(myFriendsList)) {
				tv_selectAll.setText("全选");
				selectHyFlag = false;
			}else {
				tv_selectAll.setText("取消全选");
				selectHyFlag = true;
			}
			tv_selectAll.setVisibility(View.VISIBLE);
		}else {
			tv_selectAll.setVisibility(View.GONE);

		}
	}
	/**
	 * 
	 * 获取bean的父部门 如果返回0 则是顶级
	 * 
	 * @param item
	 * @return
	 */
	private String getParentId(ChatNotificationBean item) {
		String parentIdString = "";
		if (!StringUtils.isNullOrEmpty(item.getparentDepId()) && !"null".equals(item.getparentDepId())) {
			parentIdString =  item.getparentDepId();
		}else if (!StringUtils.isNullOrEmpty(item.getparentSubId()) && !"null".equals(item.getparentSubId())) {
			parentIdString =  item.getparentSubId();
		}
		
		return parentIdString ;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int num = 0;
		if (lv_notify_group.getVisibility() == View.VISIBLE) {
			num = count;
		}else if (lv_group_search.getVisibility() == View.VISIBLE) {
			num = count_search;
		}
		// Loaded rows sit at positions 0 to count-1, so the footer is at position count. Example:
		// with 20 groups, lastitem 20 means the footer is visible, and a touch scroll asks for
		// page 2.
		if (lastitem == num) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				pb_loadmore.setVisibility(View.VISIBLE);

				tv_loadmore.setText("加载中...");
				mHandler.sendEmptyMessage(0);

			}
		}
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Positions include header and footer rows, matching the footer position used above.
		lastitem = firstVisibleItem + visibleItemCount - 1;
	}

	 /**
	  * Created on the main thread. The one-second sleep therefore runs there, before the next page
	  * is requested.
	  */
	 private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                // 加载更多
	                case 0:
	                    try {
	                        // 延迟一秒后再加载
	                        Thread.sleep(1000);
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                    }
	                    loadMoreData();
	            }
	        }
	    };
	    
	    /**
	     * Runs on a worker thread. It builds superior and subordinate beans of type "per". If the
	     * call fails, mySSList keeps its earlier value, and MYSS is still sent so the spinner is
	     * hidden and the empty state shown.
	     */
	    Runnable getMyssList =new Runnable() {		
			@Override
			public void run() {
				TongshiListResult result = ChatInterfaceManager.getSuperiorsAndSubordinates(ChatInit.getUserInfo().username);
				if (result != null) {
					if ("1".equals(result.code)) {
						List<TongshiBean> mySS = (ArrayList<TongshiBean>)result.data; 
						mySSList = new ArrayList<ChatNotificationBean>();
						for (TongshiBean ts : mySS) {
							ChatNotificationBean notify = new ChatNotificationBean();
							notify.setid(ts.id);
							if (ts.imgUrl == null) {
								notify.setimgUrl(null);
							}else {
								notify.setimgUrl(ts.imgUrl);
							}
							notify.setname(ts.name);
							notify.settype("per");
							mySSList.add(notify);
						}
					}
				}
				handler.sendEmptyMessage(MYSS);
			}
		};
	    
		/**
		 * Also refreshes myFriendsList from the database on this worker thread before fetching
		 * colleagues.
		 */
		Runnable getTongshiList = new Runnable() {
			@Override
			public void run() {
				
				getCommonContact();
				TongshiListResult result = ChatInterfaceManager.getWorkMates(ChatInit.getUserInfo().username);
				if (result != null) {
					if ("1".equals(result.code)) {
						List<TongshiBean> tongshi = (ArrayList<TongshiBean>)result.data; 
						tongshiList = new ArrayList<ChatNotificationBean>();
						for (TongshiBean ts : tongshi) {
							ChatNotificationBean notify = new ChatNotificationBean();
							notify.setid(ts.id);
							if (ts.imgUrl == null) {
								notify.setimgUrl(null);
							}else {
								notify.setimgUrl(ts.imgUrl);
							}
							
							notify.setname(ts.name);
							notify.settype("per");
							tongshiList.add(notify);
						}
					}
				}
				handler.sendEmptyMessage(TONGSHI);
				
			}
		};
		/**
		 * 加载更多
		 */
	    private void loadMoreData(){
	    	
			et_search.getText().toString().trim();
	    	if(lv_group_search.getVisibility() == View.VISIBLE && search_emailGroupList !=null){
	    		page_search++;
	    		
	    		GetSearchEmailGroup gseg = new GetSearchEmailGroup(page_search);
				gseg.execute();
				count_search = search_emailGroupList.size();
	    	}else {
	    		if(lv_notify_group.getVisibility() == View.VISIBLE){
	        		page++;
	    			GetEmailGroup geg = new GetEmailGroup(page);
	    			geg.execute();
	    			count = emailGroupList.size();
	    		}		
			}
		}
		/// 点击搜索结果列表时隐藏键盘
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// Every touch-down inside the search results hides the keyboard, and the event is
			// still dispatched normally.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				View v = lv_group_search;
				if (isShouldHideInput(v, ev)) {
					hideSoftInput(v.getWindowToken());
				}
			}
		 return super.dispatchTouchEvent(ev);
		  }
		/**
		 * 根据列表所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘：点击落在列表内时隐藏
		 * 
		 * @param v
		 * @param event
		 * @return
		 */
		private boolean isShouldHideInput(View v, MotionEvent event) {
			if (v != null && (v instanceof ListView)) {
				int[] l = { 0, 0 };
				v.getLocationInWindow(l);
				int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
						+ v.getWidth();
				if (event.getX() > left && event.getX() < right
						&& event.getY() > top && event.getY() < bottom) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		}
		// 隐藏软键盘
		private void hideSoftInput(IBinder token) {
			// A view that is not attached has no token, so nothing is hidden.
			if (token != null) {
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(token,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
		/**
		 * Builds the org tree from the fetched nodes and installs the tap handling for the
		 * department list.
		 */
		public class GetDepartmentList extends AsyncTask<Void, Void, Void>{
			
			private List<ChatNotificationBean> departmentList;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				// The list object comes from the database manager, but its content is replaced
				// with the nodes the server returned.
				allOrgInfo = imDbManager.getAllOrgInfo();
				allOrgInfo.clear();
				if (notifyBeanList !=null) {
					allOrgInfo.addAll(notifyBeanList);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				lv_notify_department.setVisibility(View.VISIBLE);
				// Preselected org entries from getList are swapped for the tree's own bean
				// objects, matched by id. That way later contains and remove calls find them. Each
				// preselected node is then marked fully checked and its state spread up and down
				// into list_selected.
				for (int i = 0; i < allOrgInfo.size(); i++) {
					for (int j = 0; j < getList.size(); j++) {
						if (getList.get(j).gettype().equals("sub") || getList.get(j).gettype().equals("dep")) {
							if (allOrgInfo.get(i).getid().equals(getList.get(j).getid())) {
								list_selected.remove(getList.get(j));
								if (bottom_list_selected.size() != 0) {																		
									allOrgInfo.get(i).setAllChecked(true);
								}
								
								list_selected.add(allOrgInfo.get(i));
								
								bottom_list_selected.remove(getList.get(j));
								bottom_list_selected.add(allOrgInfo.get(i));
							}
						}
					}
					UtilsLog.e("onPostExecute", "kkkkk1------------------------"+bottom_list_selected.size());
					if (allOrgInfo.get(i).isAllChecked() && bottom_list_selected.size() != 0) {
						setParCheckedReadyStatus(allOrgInfo.get(i));
						setChiCheckedReadyStatus(allOrgInfo.get(i));
					}		
					
				}
				UtilsLog.e("onPostExecute", "kkkkk2------------------------"+bottom_list_selected.size());
				// The first level shown is made up of nodes whose parent id is "0".
				for (int i = 0; i < allOrgInfo.size(); i++) {
					ChatNotificationBean chatNotificationBean = allOrgInfo.get(i);
					if (!StringUtils.isNullOrEmpty(getParentId(chatNotificationBean)) && "0".equals(getParentId(chatNotificationBean))) {
						showList.add(chatNotificationBean);
					} 
				}
				setSort(showList);
				for (int i = 0; i < allOrgInfo.size(); i++) {
					
					
					UtilsLog.e("chatNotificationBean", allOrgInfo.get(i).toString() + "------------------------");
				}
				if (showList != null && showList.size()>0) {			
					
					UtilsLog.e("onPostExecute", "---------------------------走了没"+showList.size());
					departmentAdapter = new NotifyDepartmentAdapter(SelectNotifySendeeActivity.this,showList,list_selected,allOrgInfo,bottom_list_selected);
					lv_notify_department.setAdapter(departmentAdapter);
				} 
				lv_notify_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							// Rows map straight to showList because the department list has no
							// header. A tap moves the node through three states: a fully checked
							// node is unchecked with its descendants, a partly checked node
							// becomes fully checked with its descendants, and any other node
							// becomes fully checked. Ancestors are updated after each change.
							ChatNotificationBean bean = showList.get(position);
							
							if (list_selected.contains(bean) && bean.isAllChecked()) {								
								list_selected.remove(bean);
								bottom_list_selected.remove(bean);
								bean.setAllChecked(false);
								setChildNodeUnchecked(bean);
								setParentNodeUnchecked(bean);
							}else if (list_selected.contains(bean) && bean.isPartChecked()) {
								setChildNodeCheckedFromCircle(bean);
								setParentNodeCheckedFromCircle(bean);
								bottom_list_selected.add(bean);
							}else {						
								list_selected.add(bean);
								bottom_list_selected.add(bean);
								
								bean.setAllChecked(true);
								setChildNodeChecked(bean);
								setParentNodeChecked(bean);
								UtilsLog.e("xuanzhong", "-kk----------------"+bottom_list_selected.size());
							}
							departmentAdapter.notifyDataSetChanged();
							// After each tap the strip is compacted, so a fully checked node
							// replaces its listed descendants.
							removeRepeatData();
							selsectAdapter.notifyDataSetChanged();
					}
				});
				pb_loading.setVisibility(View.GONE);
			}
			

			
			/**
			 * Same evaluation as setParentNodeChecked, but only list_selected gains the ancestors.
			 * The strip keeps the caller's selection.
			 */
			private void setParCheckedReadyStatus(ChatNotificationBean bean) {
				if (StringUtils.isNullOrEmpty(getParentId(bean)) ||"null".equals(getParentId(bean))) {
					return;
				}
						
						boolean notAllChecked = false;
						ChatNotificationBean parentBean = null;
						int flag = 0;
						for (int i = 0; i < allOrgInfo.size(); i++) {
							if (allOrgInfo.get(i).getid().equals(getParentId(bean))) {
								parentBean = allOrgInfo.get(i);
								flag ++;
							}
							if (getParentId(bean).equals(getParentId(allOrgInfo.get(i)))
									&& !bean.getid().equals(allOrgInfo.get(i).getid())) {
								if (!list_selected.contains(allOrgInfo.get(i))) {
									notAllChecked = true;		
								}
							}
							if (flag <=0) {
								continue;
							}
							if (bean.isPartChecked()) {
								notAllChecked = true;
							}
						}
						if (notAllChecked) {
							parentBean.setAllChecked(false);
							parentBean.setPartChecked(true);
							if (!list_selected.contains(parentBean)) {
								list_selected.add(parentBean);
							}
							if (!bottom_list_selected.contains(parentBean)) {
							}
							setParCheckedReadyStatus(parentBean);
						} else {
							parentBean.setAllChecked(true);
							parentBean.setPartChecked(false);
							if (!list_selected.contains(parentBean)) {
								list_selected.add(parentBean);
							}
							if (!bottom_list_selected.contains(parentBean)) {
							}
							setParCheckedReadyStatus(parentBean);
						}
					
			}
			
			/**
			 * Marks every descendant as fully checked and adds it to list_selected only, for the
			 * preselection pass.
			 */
			private void setChiCheckedReadyStatus(ChatNotificationBean bean) {
				if (bean.gethasSubOrg().equals("1")) {
					for (int i = 0; i < allOrgInfo.size(); i++) {
						if (bean.getid().equals(getParentId(allOrgInfo.get(i)))) {
							
							allOrgInfo.get(i).setAllChecked(true);
							allOrgInfo.get(i).setPartChecked(false);
							if (!list_selected.contains(allOrgInfo.get(i))) {
								list_selected.add(allOrgInfo.get(i));
							}
							if (!bottom_list_selected.contains(allOrgInfo.get(i))) {
							}
							setChiCheckedReadyStatus(allOrgInfo.get(i));
						}
					}
				} 
			}
		}	
		
	/**
	 * 说明：获取邮件群组列表
	 *
	 */
	public class GetEmailGroup extends AsyncTask<Void, Void, ChatNotificationListResult>{
				int pageNum;
				public GetEmailGroup(int page) {
					pageNum = page;
				}
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					tv_tishiyu.setVisibility(View.GONE);
					pb_loading.setVisibility(View.VISIBLE);
				}
				@Override
				protected ChatNotificationListResult doInBackground(Void... params) {
					return ChatInterfaceManager.getEmailGroup(ChatInit.getUserInfo().username,"",pageNum);
				}
				
				@Override
				protected void onPostExecute(ChatNotificationListResult result) {
					super.onPostExecute(result);
					if (result != null ) {
						if ("1".equals(result.code)) {
							List<ChatNotificationBean> copyList = result.data;
							if (copyList != null) {
								// Pages are appended to emailGroupList, which the adapter shares.
								// A page shorter than 20 rows is taken as the last, so the footer
								// is removed. Example: page 3 with 7 rows ends the paging.
								emailGroupList.addAll(copyList);
								count=emailGroupList.size();
								if (lv_notify_group.getFooterViewsCount()==0){
									lv_notify_group.addFooterView(loadmore);
								}
								if (copyList.size() < 20) {
									lv_notify_group.removeFooterView(loadmore);
								}
								
								if(groupAdapter == null){
									groupAdapter = new NotifyGroupAdapter(mContext, emailGroupList, list_selected);
									lv_notify_group.setAdapter(groupAdapter);
								}else{
									groupAdapter.notifyDataSetChanged();
								}
							}
						}else {
							// A failed later page only ends paging. A failed first page shows the
							// server message and empties the list.
							if(emailGroupList != null && pageNum>1)
							{
								lv_notify_group.removeFooterView(loadmore);					
							}else {
								Toast.makeText(mContext,result.message, Toast.LENGTH_SHORT).show();
								lv_notify_group.setAdapter(null);
								lv_notify_group.removeFooterView(loadmore);
							}
								
						}
						pb_loadmore.setVisibility(View.GONE);

						tv_loadmore.setText("上拉加载");
					} else {
						// A request with no response at all sets emailFlag back to true, so
						// opening the group view again fetches page 1 afresh.
						emailFlag = true;
						if (groupAdapter == null) {
							tv_tishiyu.setVisibility(View.VISIBLE);
						}
					}
					pb_loading.setVisibility(View.GONE);
				}
			}
	/**
	 * Searches email groups by the current input text. Paging, footer and error handling work as
	 * in GetEmailGroup.
	 */
	public class GetSearchEmailGroup extends AsyncTask<Void, Void, ChatNotificationListResult>{
				int pageNum;
				// The list that this page goes into; a change of the search text starts a new one.
				List<ChatNotificationBean> list = search_emailGroupList;
				public GetSearchEmailGroup(int page) {
					pageNum = page;
				}
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					tv_tishiyu.setVisibility(View.GONE);
					pb_loading.setVisibility(View.VISIBLE);
				}
				@Override
				protected ChatNotificationListResult doInBackground(Void... params) {
					// The keyword is read when the background work starts, so it is the text at
					// that moment.
					return ChatInterfaceManager.getEmailGroup(ChatInit.getUserInfo().username,et_search.getText().toString().trim(),pageNum);
				}
				
				@Override
				protected void onPostExecute(ChatNotificationListResult result) {
					super.onPostExecute(result);
					// A page for an earlier search text is dropped; the newer text's search fills the list.
					if (list != search_emailGroupList) {
						return;
					}
					if (result != null ) {
						if ("1".equals(result.code)) {
						List<ChatNotificationBean> copyList = result.data;
						UtilsLog.e("ttt", String.valueOf(result.data));
						if (copyList != null) {
							search_emailGroupList.addAll(copyList);
							count_search=search_emailGroupList.size();
							if (lv_group_search.getFooterViewsCount()==0){
								lv_group_search.addFooterView(loadmore);
							}
							if (copyList.size() < 20) {
								lv_group_search.removeFooterView(loadmore);
							}
							
							if(groupAdapter_search == null){
								groupAdapter_search = new NotifyGroupAdapter(mContext, search_emailGroupList, list_selected);
								lv_group_search.setAdapter(groupAdapter_search);
							}else{
								groupAdapter_search.notifyDataSetChanged();
							}
						}
						}else {
							// Later pages only drop the footer. A failed first page quietly
							// empties the results.
							if(search_emailGroupList != null && pageNum>1)
							{
								lv_group_search.removeFooterView(loadmore);					
							}else if(pageNum==1)
							{
								lv_group_search.setAdapter(null);
								lv_group_search.removeFooterView(loadmore);
							}
							else {
								Toast.makeText(mContext,result.message, Toast.LENGTH_SHORT).show();
								lv_group_search.setAdapter(null);
								lv_group_search.removeFooterView(loadmore);
							}
								
						}

						pb_loadmore.setVisibility(View.GONE);

						tv_loadmore.setText("上拉加载");
					} else {
						emailFlag = true;
						if (groupAdapter_search == null) {
							tv_tishiyu.setVisibility(View.VISIBLE);
						}
					}
					pb_loading.setVisibility(View.GONE);
				}
			}
	
	/**
	 * Only onTextChanged does work.
	 */
	private class TextListener implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each change while the search list is shown starts a new result list and requests
			// page 1. Results for earlier text are discarded because their captured list no longer
			// matches. An emptied input still requests page 1 with an empty keyword.
			if (lv_group_search.getVisibility() == View.VISIBLE) {
				search_emailGroupList =  new ArrayList<ChatNotificationBean>();
				groupAdapter_search = null;
				page_search = 1;
				GetSearchEmailGroup eg = new GetSearchEmailGroup(page_search);
				eg.execute();
			}
		}
		
	}
	
	/**
	 * Toggles a recipient in both lists, depending on which list was tapped, and then refreshes
	 * the strip and that list.
	 */
	private class onMyItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The load-more footer of the group and search lists is a row too; a tap on it picks no group.
			if (loadmore.equals(view)) {
				return;
			}
			switch (parent.getId()) {
			case R.id.lv_notify_myts:
				// Colleague and superior rows map straight to their lists because those lists have
				// no header.
				ChatNotificationBean buddy = tongshiList.get(position);
				if (isSelected(buddy.getid())) {

					removeBuddy(list_selected, buddy);
					removeBuddy(bottom_list_selected, buddy);
				}else {
					buddy.settype("per");
					list_selected.add(buddy);
					bottom_list_selected.add(buddy);

				}
				if (!bottom_list_selected.containsAll(tongshiList)) {
					tv_selectAll.setText("全选");
					selectTsFlag = false;
				}else {
					tv_selectAll.setText("取消全选");
					selectTsFlag = true;
				}
				selsectAdapter.notifyDataSetChanged();
				notifyMyTsAdapter.notifyDataSetChanged();
				break;
			case R.id.lv_notify_myss:
				buddy = mySSList.get(position);
				if (isSelected(buddy.getid())) {

					removeBuddy(list_selected, buddy);
					removeBuddy(bottom_list_selected, buddy);
				}else {
					buddy.settype("per");
					list_selected.add(buddy);
					bottom_list_selected.add(buddy);
				}
				if (!bottom_list_selected.containsAll(mySSList)) {
					tv_selectAll.setText("全选");
					selectSxjFlag = false;
				}else {
					tv_selectAll.setText("取消全选");
					selectSxjFlag = true;
				}
				selsectAdapter.notifyDataSetChanged();
				notifyMySsAdapter.notifyDataSetChanged();
				break;
			case R.id.lv_notify_recently:
				
				// Position 0 is the header row.
				if (position != 0) {
					buddy = recentList.get(position-1);
					if (isSelected(buddy.getid())) {
						
						removeBuddy(list_selected, buddy);
						removeBuddy(bottom_list_selected, buddy);
					}else {
						list_selected.add(buddy);
						bottom_list_selected.add(buddy);
					}
					selsectAdapter.notifyDataSetChanged();
					recentlyAdapter.notifyDataSetChanged();
				}
				
				break;
			case R.id.lv_notify_group:
				buddy = emailGroupList.get(position);

				if (isSelected(buddy.getID())) {
					removeBuddy(list_selected, buddy);
					removeBuddy(bottom_list_selected, buddy);
				}else {
					// The selected group is turned into a recipient of type "gro": its display
					// name comes from the group name, and its id from ID, so isSelected and
					// removeBuddy match it by id.
					buddy.settype("gro");
					buddy.setname(buddy.getGroupName());
					buddy.setid(buddy.getID());
					list_selected.add(buddy);
					bottom_list_selected.add(buddy);
				}	
				selsectAdapter.notifyDataSetChanged();
				groupAdapter.notifyDataSetChanged();
				break;
				
			case R.id.lv_group_search:
				// Agent types loaded by getAgentRightTask also appear in this list and are
				// selected the same way.
				buddy = search_emailGroupList.get(position);

				if (isSelected(buddy.getID())) {
					removeBuddy(list_selected, buddy);
					removeBuddy(bottom_list_selected, buddy);
				}else {
					buddy.settype("gro");
					buddy.setname(buddy.getGroupName());
					buddy.setid(buddy.getID());

					list_selected.add(buddy);
					bottom_list_selected.add(buddy);
				}
				
				selsectAdapter.notifyDataSetChanged();
				groupAdapter_search.notifyDataSetChanged();
				break;
			case R.id.lv_notify_contacts:
				if (position != 0) {
					buddy = myFriendsList.get(position-1);
					if (isSelected(buddy.getid())) {

						removeBuddy(list_selected, buddy);
						removeBuddy(bottom_list_selected, buddy);
					}else {
						buddy.settype("per");
						list_selected.add(buddy);
						bottom_list_selected.add(buddy);

					}
					if (!bottom_list_selected.containsAll(myFriendsList)) {
						tv_selectAll.setText("全选");
						selectHyFlag = false;
					}else {
						tv_selectAll.setText("取消全选");
						selectHyFlag = true;
					}
					selsectAdapter.notifyDataSetChanged();
					notifyMyFdAdapter.notifyDataSetChanged();
				}
				
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * 外部传入的权限列表适配器
	 *
	 */
	private class NotifyShowRightAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Without showRight (a notice screen opened without the sender's rights) no right is listed.
			return showRight == null ? 0 : showRight.size();
		}

		@Override
		public Object getItem(int position) {
			return showRight.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.zxchat_notify_agent_right_item, null);
				viewHolder.tv_agent_right_name = (TextView) convertView.findViewById(R.id.tv_agent_right_name);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Map<String,String> map = showRight.get(position);
			if (map != null) {
				viewHolder.tv_agent_right_name.setText(map.get("permissionName"));
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Type "1" opens email groups. Page 1 is fetched on the first open or
						// after a failed load; otherwise the existing list is refreshed.
						if ("1".equals(map.get("permissionType"))) {
							tv_header_middle.setText("群组");
							tv_search.setText("请输入群组名");
							ll_search.setVisibility(View.VISIBLE);
							lv_notify_group.setVisibility(View.VISIBLE);
							lv_notify_department.setVisibility(View.GONE);
							lv_notify_recently.setVisibility(View.GONE);
							lv_notify_contacts.setVisibility(View.GONE);

							if(emailFlag && groupAdapter==null){
								page = 1;
								emailGroupList =  new ArrayList<ChatNotificationBean>();
								getEmailGroup = new GetEmailGroup(page);
								getEmailGroup.execute();
							}
							if (!emailFlag && groupAdapter != null) {
								groupAdapter.notifyDataSetChanged();
							}
							finishFlag = false;
							emailFlag = false;
						} else if ("2".equals(map.get("permissionType"))) {
							pb_loading.setVisibility(View.VISIBLE);
							tv_header_middle.setText("组织机构");
							lv_notify_recently.setVisibility(View.GONE);
							lv_notify_contacts.setVisibility(View.GONE);
							lv_notify_group.setVisibility(View.GONE);
							//获取组织机构列表
							new Thread(){

								@Override
								public void run() {
									ChatNotificationListResult notifyListResult = ChatInterfaceManager.getOrgGroup(ChatInit.getUserInfo().soufunid);
									if (notifyListResult != null) {
										if ("1".equals(notifyListResult.code)) {
											notifyBeanList = notifyListResult.data;
										}
									}
									if (notifyBeanList != null && notifyBeanList.size() != 0) {
										for (ChatNotificationBean notifyBean : notifyBeanList) {
											// Nodes are written to the local database only on the
											// first fetch, because syncFlag is cleared afterwards.
											if (syncFlag) {
												imDbManager.insertOrg(notifyBean);
											}
										}
									}
									handler.sendEmptyMessage(DATE_COMPLETE);
									syncFlag = false;
								}
								
							}.start();
							
						} else if ("3".equals(map.get("permissionType"))) {
							tv_header_middle.setText("通讯录");
							lv_notify_group.setVisibility(View.GONE);
							lv_notify_recently.setVisibility(View.GONE);
							lv_notify_department.setVisibility(View.GONE);
							lv_notify_contacts.setVisibility(View.VISIBLE);
							if (commonFlag&&notifyMyFdAdapter == null) {
								pb_loading.setVisibility(View.VISIBLE);
								getCommonContact();
								if (myFriendsList.size()>0) {
									tv_selectAll.setVisibility(View.VISIBLE);
								}else {
									tv_selectAll.setVisibility(View.GONE);
								}
								notifyMyFdAdapter = new NotifyAddListAdapter(mContext, myFriendsList, list_selected);
								lv_notify_contacts.setAdapter(notifyMyFdAdapter); 
								new Thread(new Runnable() {
									@Override
									public void run() {
										
										getCommonContact();
										TongshiListResult result = ChatInterfaceManager.getWorkMates(ChatInit.getUserInfo().username);
										if (result != null) {
											if ("1".equals(result.code)) {
												List<TongshiBean> tongshi = (ArrayList<TongshiBean>)result.data; 
												tongshiList = new ArrayList<ChatNotificationBean>();
												for (TongshiBean ts : tongshi) {
													ChatNotificationBean notify = new ChatNotificationBean();
													notify.setid(ts.id);
													if (ts.imgUrl == null) {
														notify.setimgUrl(null);
													}else {
														notify.setimgUrl(ts.imgUrl);
													}
													
													notify.setname(ts.name);
													notify.settype("per");
													tongshiList.add(notify);
												}
											}
										}
										handler.sendEmptyMessage(TONGSHI);
										
									}
								}).start();
							}
							if (!commonFlag && notifyMyFdAdapter != null) {
								notifyMyFdAdapter.notifyDataSetChanged();
							}
							finishFlag = false;
							commonFlag = false;
						} else {
							// Any other type loads agent types through getAgentRightTask. They are
							// shown in the search result list without the search bar or the rights
							// list.
							tv_header_middle.setText("代理商");
							tv_search.setText("请输入代理商名");
							ll_search.setVisibility(View.GONE);
							lv_notify_group.setVisibility(View.GONE);
							lv_notify_department.setVisibility(View.GONE);
							lv_notify_recently.setVisibility(View.GONE);
							lv_notify_contacts.setVisibility(View.GONE);
							lv_showRight.setVisibility(View.GONE);
							new getAgentRightTask().execute();
						}
					}
				});
			} 
			return convertView;
		}
		
		private class ViewHolder{
			TextView tv_agent_right_name;
			
		}
		
	}

	/**
	 * Fetches agent types and shows them as selectable groups in the search result list.
	 */
	private class getAgentRightTask extends AsyncTask<Void, Void, String>{
		private ArrayList<Map> tempList;		
		@Override
		protected String doInBackground(Void... arg0) {
			Map<String,String> map = new HashMap<String, String>();
			SharedPreferences userInfoShare = null;

			// The token and user id are read from the "user_data" preferences only while the
			// shared constants are empty. After that the constants are reused.
			if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
				userInfoShare = getSharedPreferences("user_data", MODE_PRIVATE);
				Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
			}
			if(TextUtils.isEmpty(Constant.USER_ID)){
				if (userInfoShare == null) {
					userInfoShare = getSharedPreferences("user_data", MODE_PRIVATE);
				}
				Constant.USER_ID = userInfoShare.getString("useId", "");
			}
	        // The request body is the token as JSON, encrypted with DESUtils using
	        // Constant.APP_CODE and sent as "OAInterEncryptPara". A failed request leaves json as
	        // "".
	        map.put("token", Constant.ACCESSTOKEN);
	        String jsonData = new Gson().toJson(map);
	        Map<String,String> encryptMap = new HashMap<String, String>();
	        try {
				String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
				encryptMap.put("OAInterEncryptPara", encryptData);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			String url = Constant.PETFINET_TYPE + Constant.GETAGENTDETAIL;
			String json = "";
			try {
				json = HttpApi.getRequest(url,encryptMap);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@SuppressLint("ShowToast")
		@Override
		protected void onPostExecute(String json) {
			// An empty response skips parsing, re-enables the group fetch flag and shows the hint
			// text.
			if (json != null && !StringUtils.isNullOrEmpty(json) && json!="CONNECTION_FAIL") {
				AllQABean aqb = JsonParser.json2Bean(json, AllQABean.class);
				if (aqb != null && 1 == aqb.getCode()) {
					tempList = new ArrayList<Map>();
					JsonArray arr;
					try {
						arr = aqb.getData();						
						// Each element becomes a map of agent name and type. Because the try
						// encloses the whole loop, an element that fails to parse stops the loop,
						// and earlier rows are kept.
						for (int i = 0; i < arr.size(); i++) {
							String temp = arr.get(i).toString();	
							Map<String,String> map = new HashMap<String,String>();
							UploadBean ub = JsonParser.json2Bean(temp, UploadBean.class);
							map.put("name", ub.getAgentName());
							map.put("type", ub.getAgentType());
							tempList.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					List<ChatNotificationBean> copyList = new ArrayList<ChatNotificationBean>();
					for (int i = 0; i < tempList.size(); i++) {
						ChatNotificationBean cnb = new ChatNotificationBean();
						
						Map<String,String> m = tempList.get(i);
										
						// The agent type serves as ID and the name as group name, so the group
						// branch of onMyItemClick can select these rows like email groups.
						cnb.setID(m.get("type"));
						cnb.setGroupName(m.get("name"));
						/*获取代理商类型*/
						cnb.setAgentType(m.get("type"));
						cnb.setAgentName(m.get("name"));
						copyList.add(cnb);
					}
					
					if (copyList != null) {
						lv_group_search.setVisibility(View.VISIBLE);
						search_emailGroupList =  new ArrayList<ChatNotificationBean>();
						// A group search's adapter holds its own list; the agents take a new one.
						groupAdapter_search = null;
						search_emailGroupList.addAll(copyList);
						count_search=search_emailGroupList.size();
						if (lv_group_search.getFooterViewsCount()==0){
							lv_group_search.addFooterView(loadmore);
						}
						if (copyList.size() < 20) {
							lv_group_search.removeFooterView(loadmore);
						}
						
						if(groupAdapter_search == null){
							groupAdapter_search = new NotifyGroupAdapter(mContext, search_emailGroupList, list_selected);
							lv_group_search.setAdapter(groupAdapter_search);
						}else{
							groupAdapter_search.notifyDataSetChanged();
						}
					}

				} else {
					if (aqb != null) {
						Toast.makeText(SelectNotifySendeeActivity.this, aqb.getMessage(), Toast.LENGTH_SHORT).show();
					}
					lv_group_search.setAdapter(null);
				}
			} else {
				emailFlag = true;
				if (groupAdapter_search == null) {
					tv_tishiyu.setVisibility(View.VISIBLE);
				}
			}
			// The footer is removed in every case. Without it, the last row index stays below
			// count_search, so scrolling never asks for another page of agents.
			lv_group_search.removeFooterView(loadmore);
			pb_loading.setVisibility(View.GONE);			
		}
	}
	
}

/*
 * Shows a paged list of to-do or done matters fetched from the OA server, with pull-down refresh,
 * pull-up paging, search and a detail screen. onCreate reads the "DoneTodoFlag" extra to set up
 * the title bar, and then initData requests page 1 with any search conditions passed in.
 * requestData builds the parameters, encrypts them as one JSON field and posts them on a worker
 * thread, and isParserMattersJson decrypts and parses the reply. Results reach the UI thread only
 * as messages to handler. The isDoneRefresh and isLoadMore flags decide whether a new page
 * replaces or extends both the adapter and mMattersItemList, and item clicks index into
 * mMattersItemList.
 */
package cn.com.pelveno.fang_com.beta_content;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.iwidgets.MattersAdapter;
import cn.com.pelveno.fang_com.beta_content.protocol.MattersContentBean;
import cn.com.pelveno.fang_com.beta_content.protocol.MattersItemBean;
import cn.com.pelveno.fang_com.beta_content.protocol.MattersUndoBean;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.PullToRefreshView;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MattersDoneProcessActivity extends InitActivity implements AdapterView.OnItemClickListener,View.OnClickListener,
														PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	
	private Context mContext;
	private ListView mMattersUndoLv;
	private static final String TAG="MattersProcessActivity";
	private MattersUndoBean mMattersBean;
	
	/**
	 * Both hold the page strings from the last parsed response; onFooterRefresh compares them as
	 * strings and parses mCurrentPage as an int to pick the next page.
	 */
	private String mCurrentPage = "0";
	private String mTotalPage = "";	
	
	private List<MattersItemBean> itemBeansList;
	private MattersAdapter mMattersAdapter;
	
	private PullToRefreshView pullToRefreshView;		//封装了下拉刷新和上拉加载更多的View
	
	private MyProgressDialog myProgressDialog;			//封装了进度更新框
	
	private String mSearchCondation="";					//搜索关键字
	private String mStartDate="";						//起止日期
	private String mEndDate="";	
	
	/**
	 * Written by isParserMattersJson on the worker thread just before it returns false, and read
	 * by the ISNOT_ANALYSIS_JSON_MSG case on the UI thread.
	 */
	private int mParserFailFlag=0;  		//等于1表示数据加载失败，等于2表示OA账号已在其他设备登陆
	private String server_status = "2";  	  // “1”表示无网络连接，“2”表示连接服务器失败
	
	
	/**
	 * Message codes for handler: a parse failure toast, a successful parse, a network failure
	 * toast, showing the dialog, dismissing it, and stopping the pull view animation.
	 */
	private final int ISNOT_ANALYSIS_JSON_MSG=1;
	private final int ISOK_ANALYSIS_JSON_MSG=2;
	private final int NET_NO_CONNECTION_MSG=3;
	private final int SHOW_DIALOG_MSG=4;
	private final int FINISH_DIALOG_MSG=5;
	
	private final int FINISH_REFRESH_LOADMORE_MSG = 6;
		
	/**
	 * The two gesture callbacks always leave these flags opposite to each other; the initial load
	 * has both false, which updateData treats as a replace.
	 */
	private boolean isDoneRefresh = false;  // 标志是否点击刷新
	private boolean isLoadMore = false;		  //标志是否点击加载更多
				
	/**
	 * Accumulates every row shown across pages in adapter order, because onItemClick looks items
	 * up here by list position.
	 */
	private List<MattersItemBean> mMattersItemList;		//待办、已办列表数据
	private String mDoneTodoFlag ;						//待办中的已办标志   “0”待办事项    “1”已办事项 

	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity,
	 * the main thread, and all toasts and view changes below run there.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FINISH_REFRESH_LOADMORE_MSG:
				finishRefreshOrLoadMore();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			case SHOW_DIALOG_MSG:
				showDialog();
				break;						
			case ISOK_ANALYSIS_JSON_MSG:
				
				// A success code with no data object ends the load; in to-do mode the screen also
				// closes.
				if(mMattersBean.getData() == null){
					Toast.makeText(mContext, "请求成功，数据加载完成！", Toast.LENGTH_LONG).show();
					if(mDoneTodoFlag.equals(Constant.MATTERS_TODO_TYPE)){
							finish();
						 }					
				}else{
				
					MattersContentBean contentBean = mMattersBean.getData();
					// The page counters are saved before the list is handled so the next pull-up
					// asks for the following page.
					mCurrentPage = contentBean.getPage();
					mTotalPage = contentBean.getTotalPage();
					// An empty page clears the displayed rows on a first load or refresh, but on
					// load-more the rows already shown are kept.
					if(contentBean.getResultlists().size() == 0){
						Toast.makeText(mContext, R.string.current_request_nodata, Toast.LENGTH_LONG).show();
						if(!isLoadMore){
							itemBeansList = contentBean.getResultlists();
							updateData();
						}
					}else{
						
						// itemBeansList ends up referencing the response's own list; updateData
						// then decides whether it replaces or extends what is shown.
						if(itemBeansList == null){
							itemBeansList =  new ArrayList<MattersItemBean>();
						}else{
							itemBeansList.clear();
						}
						itemBeansList = contentBean.getResultlists();
						updateData();
					}					
				}
				// The pull view animation is stopped here directly, while the dialog is dismissed
				// through a queued message.
				finishRefreshOrLoadMore();
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				break;				
			case ISNOT_ANALYSIS_JSON_MSG:
				// Flag 1 comes from code "0" and flag 2 from code "7"; code "-50" or an
				// unparseable reply leaves the flag at 0, so no toast is shown.
				if(mParserFailFlag == 1){
					Toast.makeText(mContext, "数据加载失败,请重试！", Constant.TOAST_TIME).show();
				}else if(mParserFailFlag == 2){
					Toast.makeText(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
				}
				break;
			case NET_NO_CONNECTION_MSG:
				// server_status is set by the worker thread just before it posts this message, and
				// "1" means no network was detected.
				if("1".equals(server_status)){
					Toast.makeText(mContext, R.string.no_net_connection, Constant.TOAST_TIME).show();
				}else{
					Toast.makeText(mContext, R.string.connection_fail, Constant.TOAST_TIME).show();
				}
				break;				
			default:
				break;
			}
		};
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matters_process);

		// Must be set before initView and initData, since the adapter, the prefs reads and the
		// worker thread all use mContext.
		mContext = MattersDoneProcessActivity.this;
		initView();
		initData();
	}
	
	private void initView() {
		
		LinearLayout titleLayout=(LinearLayout) findViewById(R.id.done_matter_layout);
		titleLayout.setVisibility(View.VISIBLE);
		
		ImageButton backBt=(ImageButton) findViewById(R.id.title_left_imageButton);
		backBt.setBackgroundResource(R.drawable.back_click_file);
		backBt.setVisibility(View.VISIBLE);
		backBt.setOnClickListener(this);
		
		MyTextView title=(MyTextView) findViewById(R.id.name_title_main_textView);
		title.setVisibility(View.VISIBLE);
				
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// An absent or empty flag closes the screen; otherwise the value selects done mode or
		// to-do mode.
		if(bundle.getString("DoneTodoFlag") == null || "".equals(bundle.getString("DoneTodoFlag"))){
			LogManagerControl.ShowLog(TAG,"待办已办标志为空 null","V");
			finish();
		}else{
			mDoneTodoFlag = bundle.getString("DoneTodoFlag");
			
			// Done mode adds a search button. To-do mode shows the zone switch text only for the
			// three leader position types stored in the "user_data" prefs.
			if(mDoneTodoFlag.equals(Constant.MATTERS_DONE_TYPE)){

				title.setText(getString(R.string.matter_done));
				ImageButton searchBt=(ImageButton) findViewById(R.id.title_right_imageButton);
				searchBt.setBackgroundResource(R.drawable.search_button_icon_on);
				searchBt.setVisibility(View.VISIBLE);
				searchBt.setOnClickListener(this);
				
			}else if(mDoneTodoFlag.equals(Constant.MATTERS_TODO_TYPE)){
				
				// The default of "" matches none of the leader types, so a missing type hides the
				// switch.
				String typeStr = (getApplicationContext().getSharedPreferences("user_data", Context.MODE_PRIVATE)).getString("type", "");
				if(typeStr.equals(Constant.POSITION_TYPE_GROUP_LEADER) || typeStr.equals(Constant.POSITION_TYPE_HOLDINGS_LEADER) || typeStr.equals(Constant.POSITION_TYPE_CEO)){
					MyTextView rightTv  = (MyTextView) findViewById(R.id.name_title_right_textView);
					rightTv.setText(R.string.zone_switch);
					rightTv.setVisibility(View.VISIBLE);
					rightTv.setOnClickListener(this);
				}
				title.setText(getString(R.string.matter_todo));
				}
			mMattersUndoLv = (ListView) findViewById(R.id.matters_todo_listview);
		    mMattersUndoLv.setOnItemClickListener(this);
			
		}
	}
	
	private void initData(){
		
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// The caller must supply a "flag" extra; only "has_condition" loads the keyword and date
		// range, and any other value keeps the empty-string defaults.
		if(bundle.getString("flag").equals("has_condition")){
			mSearchCondation = bundle.getString("searchKey");		
			mStartDate = bundle.getString("startTime");
			mEndDate = bundle.getString("endTime");
		}

		pullToRefreshView = (PullToRefreshView) this.findViewById(R.id.matters_listview_refresh_loadmore);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		
		mMattersAdapter = new MattersAdapter(mContext);
		mMattersUndoLv.setAdapter(mMattersAdapter);
		String pageNum="1";
		requestData(mSearchCondation,mStartDate, mEndDate,pageNum);		   //第一次请求数据			

		// The dialog is shown through the handler while the request already runs on its worker
		// thread.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);  //显示
	}	
	
	private void requestData(final String searchCondation,final String startDate, final String endDate, final String requestPage) {

		LogManagerControl.ShowLog(TAG, "requestData(),searchCondation="+searchCondation+",startDate="+startDate+",endDate="+endDate,"V");
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				String json ="";
				
			      // Only the keyword is URL-encoded as UTF-8; the dates, page number and type are
			      // put in as given.
			      Map<String, String> pairs = new HashMap<String, String>();
				try {
					pairs.put("searchcondation",URLEncoder.encode(searchCondation,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pairs.put("startdate", startDate);				
				pairs.put("enddate", endDate);
				pairs.put("pagenum", requestPage);
				pairs.put("type", mDoneTodoFlag);
				
				// Token, user id and device id are cached in static Constant fields and loaded
				// only when empty, reading the "user_data" prefs at most once per call.
				SharedPreferences userInfoShare = null;
				if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
					if (userInfoShare == null) {
						userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					}
					Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
				}
				pairs.put("token", Constant.ACCESSTOKEN);
				if (TextUtils.isEmpty(Constant.USER_ID)) {
					if (userInfoShare == null) {
						userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					}
					Constant.USER_ID = userInfoShare.getString("useId", "");
				}

				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}
				pairs.put("deviceId", Constant.DEVICEID);
				// The user id is sent under the "resourceIdRsa" key.
				pairs.put("resourceIdRsa", Constant.USER_ID);
				UtilsLog.e("xxxx", "-----通人待办已办列表接口-----");
				// The whole map becomes one JSON string, is encrypted by DESUtils with
				// Constant.APP_CODE and sent as the single "OAInterEncryptPara" field; if
				// encryption throws, the empty map is posted.
				Gson gson = new Gson();
				String tojson = gson.toJson(pairs);
				Map<String, String> pairs1 = new HashMap<String, String>();
				try {
					String datastr = DESUtils.encrypt(tojson, Constant.APP_CODE);
					pairs1.put("OAInterEncryptPara", datastr);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				

				
				String url = null;	
				
					url = Constant.PETFINET_TYPE + Constant.MATTERS_TODO_DONE_LISTREQUEST;	
				LogManagerControl.ShowLog(TAG, "url= "+url, "V");
				// "NO_CONNECTION" and "CONNECTION_FAIL" are marker strings checked below; any
				// other text, including an empty reply, goes to the parser.
				if(Utils.isHaveInternet(mContext)){
					try {
						json = HttpApi.postRequest(url, pairs1);
					}catch (Exception e) {
						e.printStackTrace();
						json = "CONNECTION_FAIL";
					}	
				}else{
					json = "NO_CONNECTION";
				}
				LogManagerControl.ShowLog(TAG, "json="+json,"V");
				
				// Each failure path posts, in order, the error toast, the dialog dismissal and the
				// end of the pull animation, and then returns.
				if("NO_CONNECTION".equals(json)){
					

						LogManagerControl.ShowLog(TAG, "无网络","V");
						server_status="1";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						handler.sendEmptyMessage(FINISH_REFRESH_LOADMORE_MSG);
						return;

				}else if("CONNECTION_FAIL".equals(json)){
					server_status = "2";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_LOADMORE_MSG);
					LogManagerControl.ShowLog(TAG, "连接服务器失败","V");
					return;
				}else{
					if(!isParserMattersJson(json)){
						handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						handler.sendEmptyMessage(FINISH_REFRESH_LOADMORE_MSG);
						LogManagerControl.ShowLog(TAG, "解析JSON失败","V");
						return;
					}else{
						// On success only one message is posted, because that handler case stops
						// the animation and dismisses the dialog itself.
						handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);					
					}
				}

			}
			
		}).start();
	}
	
	/**
	 * Runs on the worker thread. If the "OAInterEncrypt" field cannot be read or decrypted, the
	 * raw reply is parsed as it is. mMattersBean is replaced by the parsed bean, and the method
	 * returns true only for code "1". For example, code "7" sets the flag to 2, dismisses the
	 * dialog, calls Utils.userLogined and returns false.
	 */
	private boolean isParserMattersJson(String json){
		mParserFailFlag = 0;
		

		
		try {
			JSONObject obj = new JSONObject(json);
			String tempJson = obj.getString("OAInterEncrypt");
			json = DESUtils.decrypt(tempJson, Constant.APP_CODE);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if(mMattersBean == null){
			mMattersBean = new MattersUndoBean();
		}
		
		mMattersBean = JsonParser.json2Bean(json, MattersUndoBean.class);
		if(mMattersBean != null){
			if("0".equals(mMattersBean.getCode())){   				//"0"表示请求失败
				mParserFailFlag=1;
				return false;
			}else if("1".equals(mMattersBean.getCode())){      		//"1"表示请求成功
				
				return true;
			}else if("7".equals(mMattersBean.getCode())){			//"7"表示OA账号已在其他设备登陆
				mParserFailFlag=2;
				finishDialog();
				Utils.userLogined(mContext);
				return false;
			}else if("-50".equals(mMattersBean.getCode())){		 //"-50"跳转至登录界面
				Intent intent = new Intent(mContext,LoginActivity.class);
				startActivity(intent);
			}
		}
		return false;
	}
	
	
	/*
	 * 解析JSON数据后，UI界面的数据刷新
	 */
	private void updateData(){
		// Load-more appends the page to both the adapter and mMattersItemList; otherwise both are
		// replaced, which keeps positions aligned for onItemClick.
		if(isLoadMore){
			mMattersAdapter.putList(itemBeansList);
			addToListWhenLoad(itemBeansList);
		}
		else{
			mMattersAdapter.setList(itemBeansList);
			addToListWhenRefresh(itemBeansList);
		}	

	}
	
	/**
	 * 当点击刷新时，调用此函数
	 * @param list
	 */
	public void addToListWhenRefresh(List<MattersItemBean> list) {
	// 每次刷新则清空源数据列表
		if(mMattersItemList == null)
			mMattersItemList = new ArrayList<MattersItemBean>();
		
		// A null page leaves the current rows untouched; a non-null page replaces them.
		if(list != null){
			
			if(mMattersItemList != null){
				mMattersItemList.clear();
			}	
			addToListWhenLoad(list);
		}		
	}
	
	public void addToListWhenLoad(List<MattersItemBean> list) {
		
		if(mMattersItemList == null)
			mMattersItemList = new ArrayList<MattersItemBean>();
		
		if(list != null){
			// A null page adds nothing; otherwise the rows are appended after those already held.
			mMattersItemList.addAll(list);
		}		
	}	
	
	
	private void finishRefreshOrLoadMore(){
		
		// Only the completion for the active gesture is called; after the initial load neither
		// runs.
		if(isDoneRefresh){
			pullToRefreshView.onHeaderRefreshComplete();
		}
		if(isLoadMore){
			pullToRefreshView.onFooterRefreshComplete();
		}
	}
	
	
	/*
	 * 显示进度对话框
	 */
	private void showDialog() {
		// The dialog is created once and reused for later loads.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}
	
	/*
	 * 进度对话框消失
	 */
	private void finishDialog() {
		// The isShowing check makes repeated dismiss messages harmless.
		if(myProgressDialog != null && myProgressDialog.isShowing()){
			myProgressDialog.dismiss();
		}
	}

    @Override
    protected void onDestroy() {
       try {
		// The dialog is dismissed before the activity is destroyed, and any exception from it is
		// ignored.
		if(myProgressDialog != null && myProgressDialog.isShowing()){
			myProgressDialog.dismiss();
		}
	} catch (Exception e) {
		
	}
        super.onDestroy();
    }

	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left_imageButton:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		// Returns RESULT_OK with an empty intent to the caller and closes this screen.
		case R.id.name_title_right_textView:  //功能切换
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;			
		case R.id.title_right_imageButton:  //跳转至搜索界面
			// Clears the current page list, opens MattersTodoSearchActivity with flag "2" and
			// matterType "done_matter_flag", and closes this screen.
			if(itemBeansList != null){
				itemBeansList.clear();
			}			
			//跳转至搜索界面
			Intent searchIntent = new Intent();
			// 携带Bundle数据到搜索界面
			Bundle data = new Bundle();
			data.putString("flag", "2");
			data.putString("matterType", "done_matter_flag");					
			searchIntent.putExtras(data);
			searchIntent.setClass(MattersDoneProcessActivity.this,MattersTodoSearchActivity.class);
			startActivity(searchIntent);

			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);				
			
			break;				
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through onBackPressed so that the slide-right animation is applied.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
			return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// Switching to load-more mode makes the response append instead of replace.
		if(isDoneRefresh){
			isDoneRefresh = false;
		}			
		if(!isLoadMore){
			isLoadMore = true;
		}
		// A total of "0" means there is nothing to page. After page "3" of "3", the last-page
		// toast appears; after "1" of "3", page "2" is requested. Before any response, "0" against
		// "" requests page "1".
		if("0".equals(mTotalPage)){
			Toast.makeText(mContext, R.string.listview_nodata_noload, Toast.LENGTH_LONG).show();
			finishRefreshOrLoadMore();
		}else if(mCurrentPage.equals(mTotalPage)){
			Toast.makeText(mContext, R.string.listview_lastpage_nodata, Toast.LENGTH_LONG).show();
			finishRefreshOrLoadMore();			
		}else{
			String pageNum="";
			if (StringUtils.isEmpty(mCurrentPage)) {
				pageNum="1";
			}else{
				pageNum=""+(Integer.parseInt(mCurrentPage)+1);
				LogManagerControl.ShowLog(TAG, "pageNum="+pageNum,"V");
			}	
			requestData(mSearchCondation,mStartDate ,mEndDate,pageNum);
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down always requests page 1 in replace mode, with the current search conditions.
		if(isLoadMore){
			isLoadMore = false;
		}			
		if(!isDoneRefresh){
			isDoneRefresh = true;
		}
		String pageNum="1";
		requestData(mSearchCondation, mStartDate ,mEndDate,pageNum);		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		LogManagerControl.ShowLog(TAG, "onItemClick(),position="+position,"V");
		String requestId="";
		String requestName="";
		
		
		if(mMattersItemList != null){
			// The position indexes mMattersItemList directly; a null request id or name cancels
			// the click.
			MattersItemBean itemBean = mMattersItemList.get(position);
			requestId = itemBean.getRequestId();
			requestName = itemBean.getRequestName();
			LogManagerControl.ShowLog(TAG, "ListView中的Item点击事件,requestId="+requestId+",requestName="+requestName, "V");
			if(requestId == null || requestName ==null){
				return;
			}					
		}else{
			return;
		}	
		
		
	
		Intent intent = new Intent(this,MattersTodoDetailsActivity.class);
		intent.putExtra("requestId", requestId);
		LogManagerControl.ShowLog(TAG, "onItemClick(),requestId="+requestId, "V");		
		intent.putExtra("requestName", requestName);
		LogManagerControl.ShowLog(TAG, "onItemClick(),requestName="+requestName, "V");
		intent.putExtra("source", "MattersDoneProcessActivity");			//将当前界面的名字传到MattersTodoDetailsActivity中去
		// The detail screen receives a source name and is opened for a result, so onActivityResult
		// can reload after a change.
		startActivityForResult(intent,REUEST_BACK_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	
	     
	}
	/**
	 * Request code that onActivityResult matches for returns from the detail screen.
	 */
	private static final int REUEST_BACK_CODE=0;			//待办事项是否去处理已完成，发送的requestcode
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	LogManagerControl.ShowLog(TAG, "onActivityResult()","V");
        switch (requestCode) {
        case REUEST_BACK_CODE:
        	// RESULT_OK reloads page 1 as a replace; isDoneRefresh keeps its current value, so a
        	// header completion may also run.
        	if(resultCode == RESULT_OK){
    			isLoadMore = false;
    			String pageNum="1";
    			requestData(mSearchCondation, mStartDate ,mEndDate,pageNum);	        		
        	}
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }	
}

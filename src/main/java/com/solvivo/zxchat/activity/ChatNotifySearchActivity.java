/*
 * Collects search criteria (a keyword, two organization picks and a status pick) and either
 * returns them to the calling screen or runs a local notification search and returns its hits.
 * onCreate binds the views and listeners, creates the database manager, then initData builds the
 * fixed status list and shows the status row only in "gengduo" mode. Tapping either organization
 * field starts GetSearchDirectoryTask, which posts an encrypted request, parses the reply into
 * id/typename maps and opens showSelectDirWindow. Tapping a popup row in ShowDirAdapter writes the
 * chosen typename into typeNameF, typeNameS or typeNameW, which onClick reads when the search
 * button is pressed.
 */
package com.solvivo.zxchat.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.AllQABean;
import cn.com.pelveno.fang_com.personal_center.protocol.UploadBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.solvivo.zxchat.entity.NotificationInfo;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatNotifySearchActivity extends BaseActivity {
	private TextView tv_wendangzhuangtai;
	private EditText et_guanjianzi;
	private TextView tv_fawenjigou;
	private TextView tv_shouwenjigou;
	private Button btn_search;
	private LinearLayout ll_header_back;
	private LinearLayout mUploadShadowLayout;
	private PopupWindow popupWindow;
	/**
	 * Holds the most recently parsed directory; onPostExecute assigns this same object to
	 * fawenjigouList or shouwenjigouList.
	 */
	private ArrayList<Map<String, String>> tempList;
	/**
	 * Popup type keys: the adapter and the task compare against FAWENJIGOU and SHOUWENJIGOU, and
	 * any other key is handled as the status choice.
	 */
	private final String FAWENJIGOU = "fawenjigou";
	private final String SHOUWENJIGOU = "shouwenjigou";
	private final String WENDANGZHUANGTAI = "wendangzhuangtai";
	private LinearLayout wendangzhuangtailayout;
	/**
	 * Empty until a directory fetch succeeds, so before that the id lookups in onClick find no
	 * match.
	 */
	private ArrayList<Map<String, String>> fawenjigouList = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> shouwenjigouList = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> wendangzhuangtaiList = new ArrayList<Map<String, String>>();
	/**
	 * Typename the user picked for each selector; empty until a popup row is tapped, and also used
	 * to highlight the current row when a popup opens.
	 */
	String typeNameF = "";
	String typeNameS = "";
	String typeNameW = "";
	private ImDbManager imDbManager;
	/**
	 * Filled from the "from" intent extra; the value "gengduo" selects the criteria-returning mode
	 * in onClick.
	 */
	String from = "";
	private ArrayList<NotificationInfo> searchResultList = new ArrayList<NotificationInfo>();
	private ArrayList<Map<String, String>> crList = new ArrayList<Map<String, String>>();
	private String fawenId = "";
	private String shouwenId = "";
	/**
	 * Starts at "1": if no status was picked, typeNameW is empty, matches no typename, and "1" is
	 * sent as docstate.
	 */
	private String wendangId = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_chat_notice_search);
		initView();
		initListener();
		// Created before initData, and used only by the non-"gengduo" search branch.
		imDbManager=new ImDbManager(this.mContext);
		initData();
	}

	/**
	 * Status list entries carry ids "0", "1" and "2" in display order; onClick maps the chosen
	 * typename back to one of these ids.
	 */
	private void initData() {
		from = getIntent().getStringExtra("from");
		wendangzhuangtaiList = new ArrayList<Map<String,String>>();
		Map<String,String>allStatus = new HashMap<String, String>();
		allStatus.put("id", "0");
		allStatus.put("typename", "全部");
		wendangzhuangtaiList.add(allStatus);
		Map<String,String>validStatus = new HashMap<String, String>();
		validStatus.put("id", "1");
		validStatus.put("typename", "有效");
		wendangzhuangtaiList.add(validStatus);
		Map<String,String>invalidStatus = new HashMap<String, String>();
		invalidStatus.put("id", "2");
		invalidStatus.put("typename", "无效");
		wendangzhuangtaiList.add(invalidStatus);
		if(from.equals("gengduo")){
			wendangzhuangtailayout.setVisibility(View.VISIBLE);
		}else{
			wendangzhuangtailayout.setVisibility(View.GONE);
		}
	}

	private void initView() {
		tv_wendangzhuangtai = (TextView) findViewById(R.id.tv_wendangzhuangtai);
		et_guanjianzi = (EditText) findViewById(R.id.et_guanjianzi);
		tv_fawenjigou = (TextView) findViewById(R.id.tv_fawenjigou);
		tv_shouwenjigou = (TextView) findViewById(R.id.tv_shouwenjigou);
		btn_search = (Button) findViewById(R.id.btn_search);
		ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
		mUploadShadowLayout = (LinearLayout) findViewById(R.id.choose_upload_shadow_layout);
		wendangzhuangtailayout = (LinearLayout) findViewById(R.id.wendangzhuangtailayout);
	}

	private void initListener() {
		tv_wendangzhuangtai.setOnClickListener(this);
		tv_fawenjigou.setOnClickListener(this);
		tv_shouwenjigou.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		ll_header_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			if(from.equals("gengduo")){
				// Each lookup keeps the id of the last entry whose typename matches, and leaves
				// the previous id when nothing matches.
				if(fawenjigouList!=null&&fawenjigouList.size()>0){
					for (int i = 0; i < fawenjigouList.size(); i++) {
						if(typeNameF.equals(fawenjigouList.get(i).get("typename"))){
							fawenId = fawenjigouList.get(i).get("id");
						}
					}
				}
				if(shouwenjigouList!=null&&shouwenjigouList.size()>0){
					for (int i = 0; i < shouwenjigouList.size(); i++) {
						if(typeNameS.equals(shouwenjigouList.get(i).get("typename"))){
							shouwenId = shouwenjigouList.get(i).get("id");
						}
					}
				}
				if(wendangzhuangtaiList!=null&&wendangzhuangtaiList.size()>0){
					// Example: tapping the second status row sets typeNameW to that row's
					// typename, the loop matches index 1, and wendangId becomes "1"; the first row
					// gives "0".
					for (int i = 0; i < wendangzhuangtaiList.size(); i++) {
						if(typeNameW.equals(wendangzhuangtaiList.get(i).get("typename"))){
							wendangId = wendangzhuangtaiList.get(i).get("id");
						}
					}
				}
				// The two agents are sent as trimmed typenames, and only the status goes out as an
				// id.
				Intent intent = new Intent();
				intent.putExtra("selectInput", et_guanjianzi.getText().toString());
				intent.putExtra("sendAgent", typeNameF.trim());
				intent.putExtra("receiveAgent", typeNameS.trim());
				intent.putExtra("docstate", wendangId);
				// The back button also returns 123 but with "from"="search", so the caller has to
				// inspect the extras to tell the two cases apart.
				setResult(123, intent);
				finish();
			} else {	
				// Local search by keyword and the two chosen typenames; the cast relies on the
				// manager returning an ArrayList, which putExtra then stores as a Serializable.
				searchResultList=(ArrayList<NotificationInfo>) imDbManager.getImNotifyInfoBy(et_guanjianzi.getText().toString(),typeNameF,typeNameS);
				Intent intent = new Intent();
				intent.putExtra("searchResultList", searchResultList);
				intent.putExtra("fromActivity", "ChatNotifySearchActivity");
				setResult(456, intent);
				finish();
			}
			break;
		case R.id.ll_header_back:
			Intent intent = new Intent();
			intent.putExtra("from", "search");
			setResult(123, intent);
			finish();
			break;
		case R.id.tv_fawenjigou:
			// False while a directory fetch is running, so repeated taps are ignored until
			// onPostExecute sets it back.
			if(isClickFandS){
				Utils.hideKeyboard(mContext);
				new GetSearchDirectoryTask(FAWENJIGOU).execute();
			}		
			break;
		case R.id.tv_shouwenjigou:
			if(isClickFandS){
				Utils.hideKeyboard(mContext);
				new GetSearchDirectoryTask(SHOUWENJIGOU).execute();
			}			
			break;
		case R.id.tv_wendangzhuangtai:
			Utils.hideKeyboard(mContext);
			// The status list is built locally, so the popup opens immediately with no fetch.
			mUploadShadowLayout.setVisibility(View.VISIBLE);
			showSelectDirWindow(wendangzhuangtaiList,WENDANGZHUANGTAI,typeNameW);
			break;

		default:
			break;
		}
	}
	private boolean isClickFandS = true;
	/**
	 * typeName is passed to the adapter only so the current choice can be highlighted; the
	 * selection itself is written back by the adapter's row click.
	 */
	private void showSelectDirWindow(final ArrayList<Map<String, String>> list, final String type,
			String typeName) {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		LayoutInflater mLayoutinFlater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View selete_dir_view = mLayoutinFlater.inflate(
				R.layout.popupwindow_show_dir, null);
		final ListView lv_dir = (ListView) selete_dir_view.findViewById(R.id.lv_dir);
		TextView tv_cancel = (TextView) selete_dir_view.findViewById(R.id.tv_cancel);
		ShowDirAdapter sdAdapter = new ShowDirAdapter(list,type,typeName);
		lv_dir.setAdapter(sdAdapter);
		// Both cancel and the dismiss listener hide the shadow layout that was shown before the
		// popup opened.
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUploadShadowLayout.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		// The existing popupWindow is passed in and the returned window replaces it; the dismiss
		// listener later clears the field.
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow,
				selete_dir_view, screenWidth, 205, mUploadShadowLayout);
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			
			@Override
			public void myDissmiss() {
				mUploadShadowLayout.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}
	// On back, hides the soft keyboard when the window's input mode is exactly 256
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == 4
					&& getWindow().getAttributes().softInputMode - 256 == 0) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
			// Returning false leaves the key event to normal handling after the keyboard state is
			// adjusted.
			return false;
		}
	};
	/**
	 * Shows one row per id/typename map; the type key decides which activity field and label a row
	 * click updates.
	 */
	private class ShowDirAdapter extends BaseAdapter {
		ArrayList<Map<String, String>> list;
		String type;
		String typeName;
		public ShowDirAdapter(ArrayList<Map<String, String>> list,String type,String typeName) {
			this.list = list;
			this.type = type;
			this.typeName = typeName;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new view is inflated only when there is none to reuse, and its
			// ViewHolder is kept in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_dir_search,
						null);
				holder.item_produce_name = (TextView) convertView
						.findViewById(R.id.item_produce_name);
				holder.llawefawef = (LinearLayout) convertView.findViewById(R.id.llawefawef);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> map = list.get(position);
			// Rows whose map is null or has an empty typename are returned without setting text,
			// colour or a click listener.
			if (map!=null&&!StringUtils.isNullOrEmpty(map.get("typename"))) {
				holder.item_produce_name.setText(map.get("typename"));
				// The grey background marks the current choice; white is set explicitly because a
				// recycled row may still be grey.
				if(map.get("typename").equals(typeName)){
					holder.item_produce_name.setBackgroundColor(Color.parseColor("#cccccc"));
				}else{
					holder.item_produce_name.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each branch updates the adapter's typeName, the matching label and
						// activity field, then hides the shadow and dismisses the popup.
						if(type.equals(FAWENJIGOU)){
							typeName = map.get("typename");
							tv_fawenjigou.setText(map.get("typename"));
							typeNameF  = typeName;
							mUploadShadowLayout.setVisibility(View.GONE);
							popupWindow.dismiss();
						}else if(type.equals(SHOUWENJIGOU)){
							typeName = map.get("typename");
							tv_shouwenjigou.setText(map.get("typename"));
							typeNameS  = typeName;
							mUploadShadowLayout.setVisibility(View.GONE);
							popupWindow.dismiss();
						}else{
							typeName = map.get("typename");
							tv_wendangzhuangtai.setText(map.get("typename"));
							typeNameW  = typeName;
							mUploadShadowLayout.setVisibility(View.GONE);
							popupWindow.dismiss();
						}
					}
					
				});
			}
			return convertView;
		}

		private class ViewHolder {
			TextView item_produce_name;
			LinearLayout llawefawef;
		}

	}
	private class GetSearchDirectoryTask extends
	AsyncTask<Void, Void, String> {
		String type;
		public GetSearchDirectoryTask(String type) {
			this.type = type;
		}
		@Override
		protected String doInBackground(Void... params) {
			// Blocks further organization taps until onPostExecute runs.
			isClickFandS = false;
			String token = null;
			Map<String, String> map = new HashMap<String, String>();
			int i = 0;
			SharedPreferences userInfoShare = null;
			// When no token is cached, it is read from the "user_data" preferences under "token"
			// and stored in Constant.ACCESSTOKEN for later requests.
			if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
				if (i == 0) {
					userInfoShare = getSharedPreferences("user_data", MODE_PRIVATE);
				}
				Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
			}
			map.put("token", Constant.ACCESSTOKEN);
			// Both organization selectors request the same typecode, so they receive the same
			// directory; type only decides which list the reply fills.
			map.put("typecode", "Sys_gongsizhidu");
			Gson gson = new Gson();
			String json = gson.toJson(map);
			Map<String, String> paramsMap = new HashMap<String, String>();
			try {
				// The JSON is encrypted with Constant.APP_CODE and sent as the single form field
				// OAInterEncryptPara; if encryption throws, the request is posted without it.
				token = DESUtils.encrypt(json, Constant.APP_CODE);
				paramsMap.put("OAInterEncryptPara", token);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			String url = Constant.PETFINET_TYPE + Constant.SEARCHDIRECTORY;
			String resul = "";
			try {
				// If the request throws, resul stays empty and onPostExecute shows the
				// network-failure toast.
				resul = HttpApi.postRequest(url, paramsMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resul;
		}

		@Override
		protected void onPostExecute(String result) {
			// A reply code of 1 builds and shows the list; any other parsed code shows the
			// server's message; an empty result shows the network-failure toast.
			if (result != null&&!StringUtils.isNullOrEmpty(result)&&result!="CONNECTION_FAIL") {
				AllQABean aqb = JsonParser.json2Bean(result, AllQABean.class);
				if (aqb!=null&& 1 == aqb.getCode()) {
					tempList = new ArrayList<Map<String,String>>();
					try {
						JsonArray arr = aqb.getData();
						// Each array element is re-serialized and parsed as an UploadBean; an
						// exception stops the loop, but items already added are still shown.
						for (int i = 0; i < arr.size(); i++) {
							String itemJson = arr.get(i).toString();
							Map<String, String> map = new HashMap<String, String>();
							UploadBean ub =  JsonParser.json2Bean(itemJson,UploadBean.class);
							map.put("id", ub.getId());
							map.put("typename", ub.getTypename());
							tempList.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mUploadShadowLayout.setVisibility(View.VISIBLE);
					// Any type other than FAWENJIGOU fills the receiving-side list.
					if(type.equals(FAWENJIGOU)){
						fawenjigouList = tempList;
						showSelectDirWindow(fawenjigouList,type,typeNameF);
					}else{
						shouwenjigouList = tempList;
						showSelectDirWindow(shouwenjigouList,type,typeNameS);
					}
				} else if (aqb != null) {
					Toast.makeText(mContext, aqb.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(mContext, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
			}
			// Re-enables organization taps once the reply has been handled.
			isClickFandS = true;
		}
	}
}

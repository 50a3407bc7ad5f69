/*
 * Shows a paged list of company rule documents, fetched by a background POST that is encrypted
 * with DES, and lets the user filter the list or open one document. onCreate wires the views and
 * starts GetMyCompanyRulesTask for page 1. That task builds a JSON request from the filter fields
 * and searchIndex, posts it, decrypts the reply and either rebuilds crList (page 1) or appends to
 * it (later pages), then drives ComRulesAdapter and the "load more" footer. onActivityResult and
 * onResume restart the task from page 1 after a filter is chosen or a detail screen returns.
 * searchIndex, totalPage and crList are shared by every callback and all run on the main thread,
 * except the task's doInBackground.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.personal_center.protocol.CompanyRulesBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.solvivo.zxchat.activity.ChatNotifySearchActivity;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.widget.NewPullToRefreshListView;
import com.solvivo.zxchat.widget.RoundImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  功能描述： 公司制度、规章列表
 */
public class CompanyRulesListActivity extends InitActivity implements View.OnClickListener {

	/**
	 * What value sent to mHandler to show the progress dialog; handleMessage matches it as the
	 * literal 24, so the two must stay equal.
	 */
	private int SHOWPROGRESSDIALOG = 24;
	/**
	 * What value sent to mHandler to dismiss the progress dialog; handleMessage matches it as the
	 * literal 25.
	 */
	private int FINISHDIALOG = 25;
	private LinearLayout ll_header_left;
	private TextView tv_nodata;

	private ImageView iv_notice_top_to_send_activity;
	private TextView foot_tv_more;
	private ProgressBar foot_pb_loading;
	private View footmore;
	private NewPullToRefreshListView lv_companyrules;
	private ComRulesAdapter crAdapter;
	private ProgressBar pb_group_members;
	private String selectInput;
	private String sendAgent;
	private String receiveAgent;
	/**
	 * Document status filter sent as docStatus; starts as "0" and is replaced by the value
	 * returned from the filter screen.
	 */
	private String docstate = "0";
	private MyProgressDialog myProgressDialog;
	/**
	 * 1-based page number of the next request. A value of 1 means the list is rebuilt from
	 * scratch; higher values append to crList.
	 */
	private int searchIndex = 1;
	/**
	 * Taken from the response's total field and compared with searchIndex, so it is used as a page
	 * count: the footer stays while totalPage > searchIndex.
	 */
	private int totalPage;
	/**
	 * Set when a detail screen (request 789) returns data; while true, each onResume reloads page
	 * 1. Only a filter result (request 123) sets it back to false.
	 */
	private boolean fromSearch;
	/**
	 * One map per row, with keys createdate, doccontent, docid, docsender, doctitle and
	 * unreadSign; the adapter reads this list directly.
	 */
	private ArrayList<Map<String,String>> crList = new ArrayList<>();

	/**
	 * Last request and response recorded by doInBackground; overwritten on every fetch.
	 */
	private byte[] requestBody;
	private String requestHeader;
	private String myIP;
	private byte[] responseBody;
	private String responseHeader;
	/**
	 * OA token read from SharedPreferences on each fetch, cut down to the part after the first '='
	 * when one is present.
	 */
	private String pctoken;

	/**
	 * Runs the dialog calls on the main thread's looper, so the task can request them by message
	 * code.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
					case 24:
						showDialog();
						break;
					case 25:
						finishDialog();
						break;
				}
			};
	};
	/**
	 * Image URL used for every row's portrait, taken from the error field of a successful
	 * response; until then it is null and the default logo drawable is passed.
	 */
	private String portraitUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_companyrules_list);
		initView();
		initData();
		initListener();
	}

	/**
	 * Restarts from page 1 after a detail screen returned data. The list is cleared and notified
	 * right away, and onPreExecute hides it until the new page arrives.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (fromSearch && crList!=null&&searchIndex>=1&&crAdapter!=null) {
			crList.clear();
			searchIndex = 1;
			new GetMyCompanyRulesTask().execute();
			crAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Request 123 is the filter screen. Its extras replace the filter fields and the list reloads
	 * from page 1. Request 789 is the detail screen. It only marks fromSearch, so the reload
	 * happens in onResume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 123:
				if (data != null) {
					fromSearch = false;
				selectInput = data.getStringExtra("selectInput");
				sendAgent = data.getStringExtra("sendAgent");// 发送人
				receiveAgent = data.getStringExtra("receiveAgent");// 接收人
				docstate = data.getStringExtra("docstate");

					searchIndex = 1;
					new GetMyCompanyRulesTask().execute();
				}
				break;
			case 789:
				if (data != null) {
					fromSearch = true;
				}

				break;
			default:
				break;
		}
	}
	/**
	 * The footer view is inflated here but only added to the list by onPostExecute, and only while
	 * more pages remain.
	 */
	private void initView() {
		// 初始化商信---标题栏
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);

		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		lv_companyrules = (NewPullToRefreshListView) findViewById(R.id.lv_companyrules);
		lv_companyrules.setOnItemClickListener(listener);
		pb_group_members = (ProgressBar) findViewById(R.id.pb_group_members);

		// Its spinner starts hidden; the footer click listener shows it, and onPostExecute hides
		// it on every outcome.
		footmore = LayoutInflater.from(mContext).inflate(R.layout.zxchat_zf_more, null);
		foot_tv_more = (TextView) footmore.findViewById(R.id.tv_more);
		foot_pb_loading = (ProgressBar) footmore.findViewById(R.id.pb_loading);

		foot_pb_loading.setVisibility(View.GONE);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);

		//通知筛选
		iv_notice_top_to_send_activity = (ImageView) findViewById(R.id.iv_notice_top_to_send_activity);
	}

	/**
	 * Loads page 1 with whatever filter fields are set, which are null on first start.
	 */
	private void initData() {
		new GetMyCompanyRulesTask().execute();
	}

	private void initListener() {
		ll_header_left.setOnClickListener(this);
		iv_notice_top_to_send_activity.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_header_left:
				finish();
				break;
			case R.id.iv_notice_top_to_send_activity:
				// The filter screen is opened for result 123; its returned extras drive the next
				// reload in onActivityResult.
				Intent intent = new Intent(this, ChatNotifySearchActivity.class);
				intent.putExtra("from", "gengduo");
				this.startActivityForResult(intent, 123);
				break;
			default:
				break;
		}
	}

	/**
	 * Only the footer is handled here; rows open details through their own click listener set in
	 * getView. A footer click moves to the next page before fetching, and a failed fetch moves
	 * searchIndex back.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(footmore.equals(view)) {
				searchIndex++;
				foot_pb_loading.setVisibility(View.VISIBLE);
				foot_tv_more.setText("正在加载更多...");
				new GetMyCompanyRulesTask().execute();
			}
		}
	};

	/**
	 * The dialog is created lazily once and reused for every later load.
	 */
	private void showDialog() {
		if (myProgressDialog == null){
			myProgressDialog = new MyProgressDialog(this,true,"正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
			if (null!=myProgressDialog && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
	}

	/**
	 * No data of its own: every method reads the activity's crList, so callers must notify it
	 * after changing that list.
	 */
	private class ComRulesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return crList.size();
		}

		@Override
		public Object getItem(int position) {
			return crList.get(position);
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
				//一般的消息
				convertView = View.inflate(CompanyRulesListActivity.this, R.layout.zxchat_chat_notice_item, null);
				viewHolder.tv_notice_item_time = (TextView) convertView.findViewById(R.id.tv_notice_item_time);
				viewHolder.link_tag = (ImageView) convertView.findViewById(R.id.link_tag);
				viewHolder.iv_link_portrait = (RoundImageView) convertView.findViewById(R.id.iv_link_portrait);
				viewHolder.tv_link_tittle = (TextView) convertView.findViewById(R.id.tv_link_tittle);
				viewHolder.tv_link_content = (TextView) convertView.findViewById(R.id.tv_link_content);
				viewHolder.tv_notice_item_title = (TextView) convertView.findViewById(R.id.tv_notice_item_title);
				viewHolder.tv_notice_item_text_content = (TextView) convertView.findViewById(R.id.tv_notice_item_text_content);
				viewHolder.ll_notice_item_voice_root = (LinearLayout) convertView.findViewById(R.id.ll_notice_item_voice_root);
				viewHolder.ll_notice_item_reply_root = (LinearLayout) convertView.findViewById(R.id.ll_notice_item_reply_root);
				viewHolder.view_notice_reply_split_line = convertView.findViewById(R.id.view_notice_reply_split_line);
				viewHolder.iv_mustread = (ImageView) convertView.findViewById(R.id.iv_mustread);
				viewHolder.iv_unread = (ImageView) convertView.findViewById(R.id.iv_unread);
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag();

			viewHolder.tv_notice_item_text_content.setVisibility(View.GONE);
			viewHolder.ll_notice_item_voice_root.setVisibility(View.GONE);
			viewHolder.ll_notice_item_reply_root.setVisibility(View.GONE);
			viewHolder.view_notice_reply_split_line.setVisibility(View.GONE);
			viewHolder.iv_mustread.setVisibility(View.GONE);

			// The unread badge shows only when unreadSign is exactly the text "false". INVISIBLE
			// rather than GONE keeps the row's layout the same whether or not the badge shows.
			if (!StringUtils.isNullOrEmpty((crList.get(position).get("unreadSign"))) && "false".equals(crList.get(position).get("unreadSign"))){//未读
				viewHolder.iv_unread.setVisibility(View.VISIBLE);
			}else {
				viewHolder.iv_unread.setVisibility(View.INVISIBLE);
			}

			String createdate = crList.get(position).get("createdate");
			final String doctitle = crList.get(position).get("doctitle");
			String doccontent = crList.get(position).get("doccontent");
			final String docid = crList.get(position).get("docid");
			viewHolder.tv_notice_item_time.setText(createdate);
			viewHolder.link_tag.setVisibility(View.VISIBLE);
			viewHolder.tv_link_tittle.setText(doctitle);
			viewHolder.tv_notice_item_title.setText(doctitle);
			viewHolder.tv_link_content.setText(doccontent);
			// All rows use the same portraitUrl; the drawable is the fallback image.
			ImageUtils.setImage(portraitUrl,R.drawable.zxchat_chat_default_link_logo,viewHolder.iv_link_portrait);


			// A new listener is set on each bind so a recycled view opens the docid of its current
			// row. Request 789 makes the return path set fromSearch.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CompanyRulesListActivity.this, CompanyRulesDetailActivity.class);
					intent.putExtra("docid",docid);
					CompanyRulesListActivity.this.startActivityForResult(intent, 789);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private TextView tv_notice_item_time;
			private RoundImageView iv_link_portrait;
			private TextView tv_link_tittle;
			private TextView tv_link_content;
			private TextView tv_notice_item_title;
			private LinearLayout ll_notice_item_voice_root;
			private LinearLayout ll_notice_item_reply_root;
			private View view_notice_reply_split_line;
			private TextView tv_notice_item_text_content;
			private ImageView link_tag;
			private ImageView iv_mustread;
			private ImageView iv_unread;
		}


	}

	/**
	 * One page fetch: onPreExecute and onPostExecute run on the main thread, doInBackground on a
	 * worker thread. Several instances can be started one after another, and each one reads
	 * searchIndex when it runs.
	 */
	private class GetMyCompanyRulesTask extends AsyncTask<Void, Void, byte[]> {


		@Override
		protected void onPreExecute() {
			mHandler.sendEmptyMessage(SHOWPROGRESSDIALOG);
			// Only a first-page load hides the list behind the big spinner; later pages keep the
			// list visible and use the footer spinner.
			if (searchIndex == 1) {
				lv_companyrules.setVisibility(View.GONE);
				pb_group_members.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected byte[] doInBackground(Void... params) {
			Map<String, Object> result = new HashMap<>();
			SharedPreferences sharep = getSharedPreferences("user_data", MODE_PRIVATE);
			pctoken = sharep.getString("pctoken", null);
			// The stored token may hold "name=value"; element 1 of the split is kept. For example
			// "a=b" gives "b" and "a=b=c" gives "b". Without '=' the whole string is used, and a
			// missing token stays null.
			String[] strings = pctoken == null ? new String[0] : pctoken.split("=");
			if (strings.length>1) {
				pctoken = strings[1];
			}

			Map<String, String> map = new HashMap<>();

			//筛选接口需要的参数
			map.put("selectInput", selectInput);
			map.put("sendAgent", sendAgent);
			map.put("receiveAgent", receiveAgent);
			map.put("docStatus", docstate);

			map.put("userid", Constant.USER_ID);
			map.put("pageNum", searchIndex + "");
			// Page size sent to the server; four rows per page.
			map.put("pageShow", 4 + "");  //列表个数

			map.put("oatoken", pctoken);  //oa协同系统的token
			map.put("token", Constant.ACCESSTOKEN);

			String url = Constant.PETFINET_TYPE + Constant.GETCOMPANYRULES;
			String jsonData = new Gson().toJson(map);
			Map<String, String> heads = new HashMap<>();
			HttpURLConnection conn = null;
			try {
				// The whole JSON is DES-encrypted with the app code as key and sent as the single
				// form field encryptPara.
				String encryptedData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
				URL urlUrl = new URL(url);
				conn = (HttpURLConnection) urlUrl.openConnection();
				conn.setDoOutput(true);// 允许写入请求体
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("action", "NETWORK_POST_KEY_VALUE");
				// Captured before getOutputStream connects, because HttpURLConnection's
				// getRequestProperties throws IllegalStateException once the connection is open.
				requestHeader = getReqeustHeader(conn);
				conn.setConnectTimeout(120 * 1000);// 设置连接超时
				conn.setReadTimeout(120 * 1000);// 设置读数据超时
				OutputStream os = conn.getOutputStream(); // 获取输出流
				requestBody = new String("encryptPara=" + encryptedData).getBytes("UTF-8");
				os.write(requestBody);
				os.flush();
				os.close();

				InputStream is = conn.getInputStream();
				responseBody = getBytesByInputStream(is);
				responseHeader = getResponseHeader(conn);
			} catch (Exception e) {
				e.printStackTrace();
				responseBody = null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			result.put("responseBody", responseBody);
			return responseBody;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// The dialog is dismissed first so it closes on every exit path below.
			mHandler.sendEmptyMessage(FINISHDIALOG);
			if(result == null)
			{
				// Moves back the page that the footer click moved forward, so the next click asks
				// for the same page again.
				if (searchIndex > 1) {
					searchIndex--;
				}
				pb_group_members.setVisibility(View.GONE);
				foot_pb_loading.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
				Toast.makeText(CompanyRulesListActivity.this,"获取列表失败，请重试", Toast.LENGTH_LONG).show();
				return;
			}
			// Decoded with the platform default charset.
			String str = new String(result);
			if(StringUtils.isNullOrEmpty(str)) {
				foot_pb_loading.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
				Toast.makeText(CompanyRulesListActivity.this,"获取列表失败，请重试", Toast.LENGTH_LONG).show();
				return;
			}

			// A reply wrapped as a JSON object with an OAInterEncrypt field is decrypted into str.
			// A reply that is not JSON throws here and keeps its raw text, unless it contains that
			// marker, in which case str becomes null and is treated as failure.
			try {
				JSONObject object = new JSONObject(str);
				if (str.contains("OAInterEncrypt")) {
					str = object.getString("OAInterEncrypt");
					str = DESUtils.decrypt(str, Constant.APP_CODE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (new String(result).contains("OAInterEncrypt")) {
					str = null;
				}
			}

			// Catches the plain-text markers CONNECTION_FAIL and CONNECTION_TIME_OUT, which reach
			// this point unchanged through the catch above.
			if(str == null||StringUtils.isNullOrEmpty(str) || "CONNECTION_FAIL".equals(str) || "CONNECTION_TIME_OUT".equals(str)) {
				foot_pb_loading.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
				Toast.makeText(CompanyRulesListActivity.this,"获取列表失败，请重试", Toast.LENGTH_LONG).show();
				return;
			}


			CompanyRulesBean companyRulesBean = JsonParser.json2Bean(str, CompanyRulesBean.class);
			if (null == companyRulesBean) {
				foot_pb_loading.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
				Toast.makeText(CompanyRulesListActivity.this,"获取列表失败，请重试", Toast.LENGTH_LONG).show();
				return;
			}

			int code = Integer.parseInt(companyRulesBean.getCode());
			// Code 1 means success; any other code shows the server's message.
			if (code == 1) {
				portraitUrl = companyRulesBean.getError();
				CompanyRulesBean.Data cdata = companyRulesBean.getData();
				if (cdata != null) {
					JsonArray jar = cdata.getDatas();
					// Example: a total of 3 on page 1 gives 3 > 1, so the footer is added with its
					// load text; on page 3 it is removed.
					totalPage = Integer.parseInt(cdata.getTotal());
					// Page 1 replaces crList and creates a new adapter, so a reload after
					// filtering or returning from a detail screen drops every earlier page.
					if (searchIndex == 1) {
						lv_companyrules.setVisibility(View.VISIBLE);
						pb_group_members.setVisibility(View.GONE);
						if (jar != null && !jar.isJsonNull()) {
							crList.clear();
							for (int i1 = 0; i1 < jar.size(); i1++) {
								String itemJson = jar.get(i1).toString();
								Map<String, String> map = new HashMap<>();
								CompanyRulesBean.Datas comRDatas = JsonParser.json2Bean(itemJson, CompanyRulesBean.Datas.class);
								map.put("createdate", comRDatas.getCreatedate());  //时间
								map.put("doccontent", comRDatas.getDOCCONTENT());  //内容
								map.put("docid", comRDatas.getDOCID());
								map.put("docsender", comRDatas.getDOCSENDER());  //发送人
								map.put("doctitle", comRDatas.getDOCTITLE());  //标题
								map.put("unreadSign", comRDatas.getUnreadSign());
								crList.add(map);
							}

							if (crList.size() < 1) {
								lv_companyrules.setVisibility(View.GONE);
								tv_nodata.setVisibility(View.VISIBLE);
							} else {
								tv_nodata.setVisibility(View.GONE);

								if (totalPage > searchIndex) {
									// Removing before adding keeps the list from holding two
									// copies of the footer when the same page state is applied
									// twice.
									lv_companyrules.removeFooterView(footmore);
									lv_companyrules.addFooterView(footmore);
									foot_tv_more.setText("点击加载");
									foot_pb_loading.setVisibility(View.GONE);
								} else {
									lv_companyrules.removeFooterView(footmore);
								}
							}

						} else {
							lv_companyrules.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
						}
							// Set even when the page is empty, so later appends and onResume have
							// an adapter to notify.
							crAdapter = new ComRulesAdapter();
							lv_companyrules.setAdapter(crAdapter);
					} else {
						// For later pages the footer is set here and again after the rows are
						// appended, both times from the same totalPage and searchIndex, so both
						// give the same result.
						if (totalPage > searchIndex) {
							lv_companyrules.removeFooterView(footmore);
							lv_companyrules.addFooterView(footmore);
							foot_tv_more.setText("点击加载");
							foot_pb_loading.setVisibility(View.GONE);
						} else {
							lv_companyrules.removeFooterView(footmore);
						}
						// Rows are appended after those already shown; nothing checks for
						// duplicates across pages.
						JsonArray jar2 = cdata.getDatas();
						if (jar2 != null && !jar2.isJsonNull()) {
							for (int i1 = 0; i1 < jar2.size(); i1++) {
								String itemJson = jar2.get(i1).toString();
								Map<String, String> map = new HashMap<>();
								CompanyRulesBean.Datas comRDatas = JsonParser.json2Bean(itemJson, CompanyRulesBean.Datas.class);
								map.put("createdate", comRDatas.getCreatedate());  //时间
								map.put("doccontent", comRDatas.getDOCCONTENT());  //内容
								map.put("docid", comRDatas.getDOCID());
								map.put("docsender", comRDatas.getDOCSENDER());  //发送人
								map.put("doctitle", comRDatas.getDOCTITLE());  //标题
								map.put("unreadSign", comRDatas.getUnreadSign());

								crList.add(map);
							}
						}

						if (totalPage > searchIndex) {
							lv_companyrules.removeFooterView(footmore);
							lv_companyrules.addFooterView(footmore);
							foot_tv_more.setText("点击加载");
							foot_pb_loading.setVisibility(View.GONE);
						} else {
							lv_companyrules.removeFooterView(footmore);
						}

						crAdapter.notifyDataSetChanged();
					}

					// Ends any pull-to-refresh state of the list after a successful page.
					lv_companyrules.onRefreshComplete();
					foot_pb_loading.setVisibility(View.GONE);
				} else {
					foot_pb_loading.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
					Toast.makeText(CompanyRulesListActivity.this,companyRulesBean.getMessage() , Toast.LENGTH_LONG).show();
				}
			} else {
				foot_pb_loading.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
				Toast.makeText(CompanyRulesListActivity.this,companyRulesBean.getMessage() , Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Builds one "key:value" line per request property set so far; at the point of the call that
	 * is only the action header.
	 */
	private String getReqeustHeader(HttpURLConnection conn) {
		Map<String,List<String>> requestHeaderMap = conn.getRequestProperties();
		Iterator<String> requestHeaderIterator = requestHeaderMap.keySet().iterator();
		StringBuilder sbRequestHeader = new StringBuilder();
		while (requestHeaderIterator.hasNext()) {
			String requestHeaderKey = requestHeaderIterator.next();
			String requestHeaderValue = conn.getRequestProperty(requestHeaderKey);
			sbRequestHeader.append(requestHeaderKey);
			sbRequestHeader.append(":");
			sbRequestHeader.append(requestHeaderValue);
			sbRequestHeader.append("\n");
		}
		return sbRequestHeader.toString();
	}

	/**
	 * Copies the stream in 8 KB chunks until read returns 0 or -1. On an IOException the partial
	 * data is dropped and null is returned, which the task treats as failure. Closing the buffered
	 * input also closes the connection's stream.
	 */
	private byte[] getBytesByInputStream(InputStream is) {
		byte[] bytes = null;
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(baos);

		byte[] buffer = new byte[1024 * 8];
		int length = 0;
		try {
			while ((length = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, length);
			}
			bos.flush();
			bytes = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}

	/**
	 * Walks the header fields by index from 0 to the map's size minus one. A key that
	 * getHeaderFieldKey returns as null, which is usual for the status line at index 0, is
	 * appended as the text "null".
	 */
	private String getResponseHeader(HttpURLConnection conn) {
		Map<String,List<String>> responseHeaderMap = conn.getHeaderFields();
		int size = responseHeaderMap.size();
		StringBuilder sbResponseHeader = new StringBuilder();
		for(int i=0; i<size; i++){
			String responseHeaderKey = conn.getHeaderFieldKey(i);
			String responseHeaderValue = conn.getHeaderField(i);
			sbResponseHeader.append(responseHeaderKey);
			sbResponseHeader.append(":");
			sbResponseHeader.append(responseHeaderValue);
			sbResponseHeader.append("\n");
		}
		return sbResponseHeader.toString();
	}
}

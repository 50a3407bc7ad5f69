/*
 * Filters the group list handed over by QChatListActivity by name as the user types, and opens a
 * chat for the tapped result. Each text change cancels the pending KeyTask and starts a new one,
 * which matches on a background thread and then shows either the results or a no-result view. The
 * right-hand button acts as search or cancel depending on its label. The back key and the header
 * arrow broadcast the action QChatListActivity listens for, so both screens close; the cancel
 * button closes only this one.
 */
package com.solvivo.zxchat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.adapter.QChatListAdapter;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;

import java.util.ArrayList;

/**
 * 搜索群聊界面
 */
public class QSearchResultActivity extends BaseActivity {
	private EditText et_keyword;
	private Button btn_cancel;
	private ListView lv_result;
	private InputMethodManager manager;
	private ImageView iv_delete;
	private LinearLayout ll_result;
	private LinearLayout ll_contact;
	private FrameLayout fl_result;
	private TextView tv_result;

	private TextView tv_no_result;
	private LinearLayout ll_header_left;
	private LinearLayout ll_header_middle;
	private ImDbManager imDbManager;

	private TextView tv_header_middle;
	private TextView tv_header_left;
	/**
	 * The list passed in the "data" extra; searches run only over it and never query the database.
	 */
	private ArrayList<ImChatGroup> groups;
	private QChatListAdapter adapter;
	private String from;
	/**
	 * The latest search, kept so that a newer keystroke or button press can cancel it.
	 */
	private KeyTask keyTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_qun_search_result);
		groups = (ArrayList<ImChatGroup>) this.getIntent().getSerializableExtra("data");
		from = this.getIntent().getStringExtra("from");
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imDbManager = new ImDbManager(this);
		initView();
		addListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Tells QChatListActivity to finish as well, then closes this screen and consumes the
			// key.
			Intent intent = new Intent("com.solvivo.agent.activity.qchatlistactivity");
			sendBroadcast(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 添加监听
	 */
	private void addListener() {
		et_keyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// cancel(false) does not interrupt doInBackground, but AsyncTask then skips
				// onPostExecute, so an older search cannot overwrite newer results.
				if (keyTask != null) {
					keyTask.cancel(false);
				}
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					// A non-empty keyword relabels the button as search, so a tap on it reruns the
					// query instead of leaving.
					btn_cancel.setText("搜索");
					iv_delete.setVisibility(View.VISIBLE);
					fl_result.setVisibility(View.VISIBLE);
					ll_result.setVisibility(View.VISIBLE);
					keyTask = new KeyTask();
					keyTask.execute(s.toString());
				} else {
					if (lv_result != null) {
						// An empty adapter clears stale matches once the field is emptied.
						ArrayList<ImChatGroup> data = new ArrayList<ImChatGroup>();
						adapter = new QChatListAdapter(QSearchResultActivity.this, data);
						lv_result.setAdapter(adapter);
					}
					btn_cancel.setText("取消");
					fl_result.setVisibility(View.GONE);
					ll_result.setVisibility(View.GONE);
					iv_delete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also fires onTextChanged with empty input, which resets the
				// label and hides the result views.
				et_keyword.getText().clear();
				btn_cancel.setText("取消");
				fl_result.setVisibility(View.GONE);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button label decides the action: cancel hides the keyboard and finishes
				// without the broadcast; search runs the current keyword.
				if ("取消".equals(btn_cancel.getText().toString())) {
					if (manager.isActive()) {
						manager.hideSoftInputFromWindow(
								btn_cancel.getWindowToken(), 0);
					}
					finish();

				} else {
					String keyword = et_keyword.getText().toString();
					if (StringUtils.isNullOrEmpty(keyword)) {
						Utils.toast(QSearchResultActivity.this, "搜索条件不能为空");
					} else {
						if (keyTask != null) {
							keyTask.cancel(false);
						}
						keyTask = new KeyTask();
						keyTask.execute(keyword);
					}
				}
			}
		});
		lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reuses this screen's intent, which still carries the extras from the list
				// screen; only group_id is set here.
				Intent intent = QSearchResultActivity.this.getIntent();
				intent.setClass(mContext, ChatActivity.class);
				intent.putExtra("group_id",
						((ImChatGroup) adapter.getItem(position)).serverid);
				startActivity(intent);
			}
		});

		ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.solvivo.agent.activity.qchatlistactivity");
				sendBroadcast(intent);
				finish();
			}
		});
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		lv_result = (ListView) findViewById(R.id.lv_result);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		ll_contact = (LinearLayout) findViewById(R.id.ll_contact);
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		ll_header_left.setVisibility(View.VISIBLE);
		ll_header_middle = (LinearLayout) findViewById(R.id.ll_header_middle);
		ll_header_middle.setVisibility(View.VISIBLE);
		tv_no_result = (TextView) findViewById(R.id.tv_no_result);
		fl_result = (FrameLayout) findViewById(R.id.fl_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_result.setVisibility(View.GONE);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		tv_header_middle.setText("群聊");

		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		tv_header_left.setText("");
		Drawable drawable = getResources().getDrawable(R.drawable.zxchat_back_small);
		// Shifts the back icon 20 px right; the width below is also in pixels.
		drawable.setBounds(20, 0, drawable.getMinimumWidth()+20, drawable.getMinimumHeight());
		tv_header_left.setWidth(110);
		tv_header_left.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Case-sensitive substring match on name, in the order of groups. Example: groups 销售一组, 销售二组
	 * and 客服 with keyword 销售 give the first two.
	 */
	class KeyTask extends AsyncTask<String, Void, ArrayList<ImChatGroup>> {
		@Override
		protected ArrayList<ImChatGroup> doInBackground(String... params) {
			ArrayList<ImChatGroup> contentValues = new ArrayList<ImChatGroup>();
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).name.contains(params[0])) {
					contentValues.add(groups.get(i));
				}
			}
			return contentValues;
		}

		@Override
		protected void onPostExecute(ArrayList<ImChatGroup> result) {
			// No match shows the no-result text and hides both the result list and the contact
			// section.
			if (result.size() == 0) {
				fl_result.setVisibility(View.VISIBLE);
				ll_result.setVisibility(View.GONE);
				ll_contact.setVisibility(View.GONE);
				tv_no_result.setVisibility(View.VISIBLE);
			} else {
				fl_result.setVisibility(View.VISIBLE);
				tv_no_result.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				adapter = new QChatListAdapter(QSearchResultActivity.this,
						result);
				lv_result.setAdapter(adapter);
			}
		}
	}

}

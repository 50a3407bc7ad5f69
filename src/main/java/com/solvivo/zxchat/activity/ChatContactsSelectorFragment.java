/*
 * Shows one level of an organization tree, loaded in the background for the org passed in the
 * arguments or for the top level when none is passed, and lets the user drill down or pick an org.
 * onCreateView binds the views, reads the "orginfo" and "username" arguments and starts getData.
 * That task shows the loading panel, calls ChatInterfaceManager.getOrgStucture off the main
 * thread, then shows one of the result panels and fills the list. Tapping a row that has sub-orgs
 * pushes a new instance of this fragment for that row, while tapping a selection icon hands the
 * chosen org back to the host activity as its result and finishes it. orgArchInfo is shared by the
 * task result, the adapter and item clicks, so a clicked position indexes the same list the rows
 * were built from.
 */
package com.solvivo.zxchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatOrgArch;
import com.solvivo.chat.comment.bean.ChatOrgArchInfo;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChatContactsSelectorFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String CONTACT_ID = "contact_id";
	private ListView contactsList;
	private RelativeLayout rl_allstaff;
	private RelativeLayout rl_before;
	private RelativeLayout rl_nodate;
	private RelativeLayout rl_nowifi;
	private LinearLayout ll_finish;
	private String orgId = "";
	private ChatOrgArchInfo orginfo;
	private String userName;
	private List<ChatOrgArchInfo> orgArchInfo;
	private ImageView iv_headquarter;
	private TextView tv_headquarter;
	private ChatOrgArch chatOrgArch;

	/**
	 * Wraps the arguments so fetchIntents can read them in onCreateView: "orginfo" may be absent
	 * for the top level, and "username" is passed on to every request and child level.
	 */
	public static ChatContactsSelectorFragment createInstance(Bundle args) {
		ChatContactsSelectorFragment fragment = new ChatContactsSelectorFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.zxchat_fragment_chat_contacts_selector, container, false);
		contactsList = (ListView) rootView.findViewById(R.id.contacts_list);
		rl_allstaff = (RelativeLayout) rootView.findViewById(R.id.rl_allstaff);
		iv_headquarter = (ImageView) rootView.findViewById(R.id.iv_headquarter);
		tv_headquarter = (TextView) rootView.findViewById(R.id.tv_headquarter);
		ll_finish = (LinearLayout) rootView.findViewById(R.id.ll_finish);
		rl_before = (RelativeLayout) rootView.findViewById(R.id.rl_before);
		rl_nodate = (RelativeLayout) rootView.findViewById(R.id.rl_nodate);
		rl_nowifi = (RelativeLayout) rootView.findViewById(R.id.rl_nowifi);
		// The order matters: the views must be bound before the task's onPreExecute switches
		// panels, and fetchIntents must run before getContacts because the background request
		// reads orginfo and userName.
		fetchIntents();
		registerListeners();
		getContacts();
		return rootView;
	}

	private void fetchIntents() {
		Bundle args = getArguments();
		// A missing "orginfo" leaves this null, which makes the request fetch the top level and
		// makes the header icon return type "1".
		orginfo = (ChatOrgArchInfo) args.get("orginfo");
		userName = (String) args.get("username");
	}

	private void registerListeners() {
		contactsList.setOnItemClickListener(this);
		iv_headquarter.setOnClickListener(this);
	}

	private void getContacts() {
		getData getdata = new getData();
		getdata.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list only becomes clickable once an adapter is set, and onPostExecute sets one only
		// when orgArchInfo is non-empty, so position is always within this list.
		ChatOrgArchInfo contact = orgArchInfo.get(position);
		Log.i("hwq", "onItemClick");
		// Only rows whose HasSubOrgs is "1" and whose OrgId is non-empty drill down; other row
		// taps are ignored, and those orgs can be chosen only through their icon.
		if ("1".equals(contact.HasSubOrgs) && contact.OrgId != null && !"".equals(contact.OrgId)) {
			Bundle args = new Bundle();
			args.putSerializable("orginfo", contact);
			args.putString("username", userName);
			ChatContactsSelectorFragment fragment = ChatContactsSelectorFragment.createInstance(args);

			FragmentManager manager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.setCustomAnimations(R.anim.zxchat_push_left_in, R.anim.zxchat_push_left_out,
					R.anim.zxchat_push_right_in, R.anim.zxchat_push_right_out);
			// Putting the transaction on the back stack lets Back pop to the parent level, and add
			// keeps the parent fragment under the new one instead of replacing it.
			transaction.addToBackStack(null);
			transaction.add(R.id.container, fragment).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_headquarter:

			// The header icon picks the level currently shown: type "2" with orginfo once drilled
			// down, or type "1" with no chooseInfo at the top level.
			Intent intent = new Intent();
			if (orginfo != null) {
				intent.putExtra("type", "2");
				intent.putExtra("chooseInfo", orginfo);
			} else {
				intent.putExtra("type", "1");
			}
			// The result is set before finish so the calling activity receives it.
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();

			break;

		default:
			break;
		}

	}

	/**
	 * 异步请求
	 * 
	 */

	class getData extends AsyncTask<Void, Void, ChatOrgArch> {

		/**
		 * Runs one org-structure request per fragment; the panel methods it calls must run on the
		 * main thread, which is why they sit in onPreExecute and onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pretreatment();
		}

		@Override
		protected ChatOrgArch doInBackground(Void... params) {
			ChatOrgArch chatOrgArch;
			// A null org id asks the server for the top level of the tree.
			if (orginfo != null) {
				chatOrgArch = ChatInterfaceManager.getOrgStucture(userName, orginfo.OrgId);
			} else {
				chatOrgArch = ChatInterfaceManager.getOrgStucture(userName, null);
			}
			return chatOrgArch;
		}

		@Override
		protected void onPostExecute(ChatOrgArch result) {
			super.onPostExecute(result);
			// Stores the response in the fragment's field, not in the local variable of
			// doInBackground.
			chatOrgArch = result;
			// A null response shows the no-network panel; an IsSuccess other than "1", or an empty
			// or null list, shows the no-data panel.
			if (chatOrgArch != null) {
				if ("1".equals(chatOrgArch.IsSuccess)) {
					loadSuccess();
					UtilsLog.i("hwq", chatOrgArch.toString());
					orgArchInfo = new ArrayList<ChatOrgArchInfo>();
					orgArchInfo = chatOrgArch.getData();
					if (orgArchInfo != null && orgArchInfo.size() != 0) {
						ContactsAdapter adapter = new ContactsAdapter(getActivity(), orgArchInfo);
						contactsList.setAdapter(adapter);
					} else {
						noDate();
					}
				} else {
					noDate();
				}
			} else {
				loadFailed();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * 请求前预处理
	 */
	private void pretreatment() {
		// Each of these four methods makes exactly one panel visible: loading, content
		// (ll_finish), no data, or no network.
		ll_finish.setVisibility(View.GONE);
		rl_before.setVisibility(View.VISIBLE);
		rl_nodate.setVisibility(View.GONE);
		rl_nowifi.setVisibility(View.GONE);
	}

	/**
	 * 无数据
	 */
	private void noDate() {
		ll_finish.setVisibility(View.GONE);
		rl_before.setVisibility(View.GONE);
		rl_nodate.setVisibility(View.VISIBLE);
		rl_nowifi.setVisibility(View.GONE);
	}

	/**
	 * 失败
	 */
	private void loadFailed() {
		ll_finish.setVisibility(View.GONE);
		rl_before.setVisibility(View.GONE);
		rl_nodate.setVisibility(View.GONE);
		rl_nowifi.setVisibility(View.VISIBLE);
	}

	/**
	 * 成功
	 */
	private void loadSuccess() {
		ll_finish.setVisibility(View.VISIBLE);
		rl_before.setVisibility(View.GONE);
		rl_nodate.setVisibility(View.GONE);
		rl_nowifi.setVisibility(View.GONE);
	}

	/**
	 * Builds one row per org: its name, a selection icon drawn from isSelect, and a next arrow
	 * only when HasSubOrgs is "1".
	 */
	private class ContactsAdapter extends BaseAdapter {
		private Context context;
		private List<ChatOrgArchInfo> datas;

		ContactsAdapter(Context context, List<ChatOrgArchInfo> datas) {
			this.context = context;
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public ChatOrgArchInfo getItem(int position) {
			return datas != null ? datas.get(position) : new ChatOrgArchInfo();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int id, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the views cached in their ViewHolder tag instead of inflating
			// and looking them up again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.zxchat_item_chat_contacts_selector, parent,
						false);
				holder.name = (TextView) convertView.findViewById(R.id.contact);
				holder.option = (ImageView) convertView.findViewById(R.id.iv_headquarter);
				holder.next = (ImageView) convertView.findViewById(R.id.iv_next);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ChatOrgArchInfo contact = getItem(id);
			holder.name.setText(contact.OrgName);

			if (contact.isSelect) {
				holder.option.setBackgroundResource(R.drawable.zxchat_chat_receiver_c);
			} else {
				holder.option.setBackgroundResource(R.drawable.zxchat_chat_receiver_n);
			}
			if ("1".equals(contact.HasSubOrgs)) {
				holder.next.setVisibility(View.VISIBLE);
			} else {
				holder.next.setVisibility(View.GONE);
			}

			// The listener is set again on every bind so a recycled row returns the org now at
			// this position, giving the same type "2" result as the header icon.
			holder.option.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					ChatOrgArchInfo chooseInfo = getItem(id);
					intent.putExtra("type", "2");
					intent.putExtra("chooseInfo", chooseInfo);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();

				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView option;
			ImageView next;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics page timing; the matching onPageEnd call in onPause closes it.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}

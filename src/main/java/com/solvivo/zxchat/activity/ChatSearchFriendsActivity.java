/*
 * Runs a live contact search as the user types, merging matches from the local contact database,
 * the user's colleagues, the user's direct superiors and subordinates, and a paged server search
 * into one sectioned list. Each text change resets the paging fields and calls getSearchData,
 * which starts a SearchKeyTask; its background step fills the shared searchResultHashMap, and its
 * onPostExecute filters and merges the results into mAllImContacts for SearchSelectAdapter. When
 * the server page is short or is the last one, AddAgentsTask appends more hits from a second
 * search call. Tapping the footer raises searchIndex and fetches the next page. The tasks, the
 * adapter and the text watcher all read and write the same list fields directly.
 */
package com.solvivo.zxchat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatSearchInfo;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.entity.QueryResult;
import com.solvivo.zxchat.entity.TongshiBean;
import com.solvivo.zxchat.entity.TongshiListResult;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.NewPullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ChatSearchFriendsActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_header_back;
	private TextView tv_header_left;
	private EditText et_search;
	private LinearLayout searchResultLinearLayout;
	private Button bt_cancel;
	private ImageView iv_delete;
	private TextView tv_nodata_search;
	private NewPullToRefreshListView lv_search;
	private TextView foot_tv_more;// 底部更多
	private ProgressBar foot_pb_loading;// 底部更多
	/**
	 * The list the adapter shows and the click listener indexes into. It stays null until the
	 * first search, because onPreExecute creates it only when searchIndex is 1.
	 */
	private List<ImContact> mAllImContacts;// 所有联系人
	private List<ImContact> aLocalSearchImContacts = new ArrayList<ImContact>();// 搜索的结果的本地联系人列表
	/**
	 * Loaded once in initData and sorted by pinyin. Every first-page search filters it by keyword,
	 * and it may be null if the database returns none.
	 */
	private List<ImContact> localSearchImContactsList = new ArrayList<ImContact>();// 本地联系人列表
	private List<ImContact> aNetSearchImContacts = new ArrayList<ImContact>();// 搜索的结果的网络联系人列表
	private List<ImContact> aTongshiSearchContacts = new ArrayList<ImContact>();// 搜索的结果的部门同事列表
	private List<ImContact> aShangXiaJiSearchContacts = new ArrayList<ImContact>();// 搜索的结果的上下级列表
	private SearchSelectAdapter mSearchSelectAdapter;
	private View footmore;
	private List<ImContact> agentsList = new ArrayList<ImContact>();
	/**
	 * Holds up to three entries, under the keys "chatSearchInfo", "resultTS" and "resultSXJ". Both
	 * task types write to it from their background step, and the adapter constructor receives it
	 * but does not keep it.
	 */
	private HashMap<String, Object> searchResultHashMap = new HashMap<String, Object>();
	/**
	 * Page size for the server search. The offsets elsewhere are written as a literal 20, so both
	 * must change together.
	 */
	private int pagesize = 20;// 一页显示多少个找经纪人
	/**
	 * 1-based page number. Page 1 rebuilds everything, and later pages only append network hits.
	 */
	private int searchIndex = 1;// 当前页
	/**
	 * Total hit count reported by the server for the current keyword. Together with searchIndex *
	 * 20 it decides whether the "more" footer is shown.
	 */
	public int count = -1;// 网络搜索结果总数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView has to run before registerLister, because the listener is set on lv_search,
		// which initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_activity_search_friends);
		initView();
		initData();
		registerLister();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Reads the contacts synchronously on the UI thread and replaces the empty list set at
		// field declaration. The result may be null; sortGroupItem and the search both check for
		// that.
		ImDbManager imDbManager = new ImDbManager(this);// 获取本地联系人列表
		localSearchImContactsList = imDbManager.getListContact();
		sortGroupItem(localSearchImContactsList);
	}

	/**
	 * Sorts in place by the uppercase pinyin of nickname, so case does not affect the order. A
	 * null nickname sorts as an empty string.
	 */
	private void sortGroupItem(List<ImContact> mAllImContacts) {
		if (mAllImContacts != null) {
			Collections.sort(mAllImContacts, new Comparator<ImContact>() {
				@Override
				public int compare(ImContact item1, ImContact item2) {
					String str1 = item1.nickname == null ? "" : item1.nickname;
					String str2 = item2.nickname == null ? "" : item2.nickname;
					// 按昵称拼音（大写）排序
					return (getPinyin1(str1).toUpperCase()).compareTo((getPinyin1(str2).toUpperCase()));
				}
			});
		}
	}

	/**
	 * 获取汉字串拼音 姓名
	 * 
	 * @param chinese
	 * @return 汉语拼音
	 */
	private String getPinyin1(String chinese) {
		// Converts the string one char at a time. A Chinese char becomes its first toneless
		// reading and any other char is copied as is, with no separator, so "王a" gives "wanga".
		// The output format is built once per call and reused for every char.
		StringBuilder pinyinStr = new StringBuilder();
		char[] newChar = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < newChar.length; i++) {
			String tempPinyin = getCharacterPinyin1(newChar[i], defaultFormat);
			if (null == tempPinyin) {
				pinyinStr.append(chinese.charAt(i));
			} else {
				pinyinStr.append(tempPinyin);
			}
		}
		return pinyinStr.toString();
	}

	/**
	 * 获取单个汉字的拼音
	 * 
	 * @param c
	 * @return 汉字的拼音，不是汉字时返回null
	 */
	private String getCharacterPinyin1(char c, HanyuPinyinOutputFormat defaultFormat) {
		String[] pinyin = null;
		try {
			// The library returns null for chars it has no reading for. If the format exception is
			// thrown it is only logged, pinyin stays null, and the caller keeps the original char.
			pinyin = PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		// 如果不是中文
		if (pinyin == null)
			return null;
		// 多音字只取第一个读音
		return pinyin[0];
	}

	private void registerLister() {
		// Only item clicks are set here; the click and text listeners for the search box and
		// buttons are set in initView.
		lv_search.setOnItemClickListener(listener);
	}

	private void initView() {
		ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
		et_search = (EditText) findViewById(R.id.et_search);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		tv_nodata_search = (TextView) findViewById(R.id.tv_nodata_search);
		lv_search = (NewPullToRefreshListView) findViewById(R.id.lv_search);
		// Inflated without a parent, so it is not on screen yet. SearchKeyTask adds it as a list
		// footer only when a full page arrives and more hits remain.
		footmore = LayoutInflater.from(mContext).inflate(R.layout.zxchat_zf_more, null);
		foot_tv_more = (TextView) footmore.findViewById(R.id.tv_more);
		foot_pb_loading = (ProgressBar) footmore.findViewById(R.id.pb_loading);
		searchResultLinearLayout = (LinearLayout) findViewById(R.id.ll_create_group_by_search_root);
		// The result area, the cancel button and the delete icon start hidden and are revealed by
		// tapping the box or typing.
		searchResultLinearLayout.setVisibility(View.GONE);
		foot_pb_loading.setVisibility(View.GONE);
		iv_delete.setVisibility(View.GONE);
		bt_cancel.setVisibility(View.GONE);
		et_search.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		ll_header_back.setOnClickListener(this);
		et_search.addTextChangedListener(new TextListener());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_header_back:
			finish();
			break;
		// The cancel button does two jobs depending on its label. The text watcher sets the label
		// "取消" when the box becomes blank, and that label resets the screen; any other label runs
		// a search with the trimmed text.
		case R.id.bt_cancel:
			if (bt_cancel.getText().toString().equals("取消")) {
				tv_nodata_search.setVisibility(View.GONE);
				bt_cancel.setVisibility(View.GONE);
				iv_delete.setVisibility(View.GONE);
				lv_search.setVisibility(View.GONE);
				searchResultLinearLayout.setVisibility(View.GONE);
				Utils.hideSoftKeyBoard(this);
				// Clearing the text fires TextListener's blank branch, which clears the result
				// lists and hides the list as well.
				et_search.setText("");
				// Taking focus away means the next tap on the box goes through the et_search case
				// below, which shows the keyboard and the cancel button again.
				et_search.setFocusableInTouchMode(false);
				et_search.clearFocus();
			} else {
				Utils.hideSoftKeyBoard(this);
				String keyword = et_search.getText().toString().trim();
				if (!TextUtils.isEmpty(keyword)) {
					searchResultLinearLayout.setVisibility(View.VISIBLE);
					getSearchData(keyword);
				}
			}
			break;
		case R.id.et_search:
			et_search.setFocusableInTouchMode(true);
			et_search.requestFocus();
			Utils.showSoftKeyBroad(this, et_search);
			bt_cancel.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_delete:
			// Clearing the text triggers the same reset in TextListener as the cancel path.
			et_search.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * 通过文本信息下载到数据，先本地，再经纪人网络
	 * 
	 * @param keyword
	 */
	private void getSearchData(String keyword) {
		// Shows a toast and starts no task when offline. The task reads searchIndex when it runs,
		// so callers must set the page before calling this.
		if (!Utils.isNetworkAvailable(mContext)) {
			Utils.toast(this, "无网络连接", 0);
		} else {
			new SearchKeyTask(keyword).execute();
		}
	}

	/**
	 * 添加经纪人
	 * 
	 * @param key
	 */
	private void addAgents(String key) {
		// Called from SearchKeyTask's onPostExecute when the server page is short, when it is the
		// last page, or when no list has any match.
		if (Utils.isNetConn(mContext)) {
			new AddAgentsTask(key).execute();
		} else {
			Utils.toast(mContext, "加载代理商失败，请检查网络设置！");
		}
	}

	/**
	 * 添加经纪人
	 * 
	 */
	class AddAgentsTask extends AsyncTask<HashMap<String, String>, Void, HashMap<String, Object>> {

		/**
		 * The keyword this task searched for. onPostExecute compares it with the current box text,
		 * so a result for old text is thrown away.
		 */
		private String key;

		public AddAgentsTask(String key) {
			this.key = key;
		}

		@Override
		protected HashMap<String, Object> doInBackground(HashMap<String, String>... params) {
			// Always asks for offset "0" and size "20" and stores the result under the same key
			// SearchKeyTask uses, replacing that task's entry. Offline it returns null, and
			// onPostExecute then does nothing.
			if (Utils.isNetworkAvailable(mContext)) {
				ChatSearchInfo searchInfo = ChatInterfaceManager.SearchFriend2(key, "0", "20");
				searchResultHashMap.put("chatSearchInfo", searchInfo);
				return searchResultHashMap;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> searchList) {
			// Both sides are trimmed, so a task started for "ab " still applies while the box
			// reads "ab".
			if (!key.trim().equals(et_search.getText().toString().trim())) {
				return;
			}
			ChatSearchInfo chatSearchInfo = new ChatSearchInfo();
			if (searchList != null) {
				chatSearchInfo = (ChatSearchInfo) searchList.get("chatSearchInfo");
				// A response without hits returns early, leaving the list as it was.
				if (chatSearchInfo.getHits() == null) {
					return;
				} else {
					agentsList.clear();
					for (int i = 0; i < chatSearchInfo.getHits().size(); i++) {
						ImContact agentsContacts = new ImContact();
						ChatSearchInfo.ChatSearchInfoUser hit = chatSearchInfo.getHits().get(i);
						// Copies the same fields as SearchKeyTask. managername takes the username,
						// and the click listener compares it with the user's own id.
						agentsContacts.username = hit.username;
						agentsContacts.nickname = hit.nickname;
						agentsContacts.imusername = hit.imusername;
						agentsContacts.usertype = hit.usertype;
						agentsContacts.managername = hit.username;
						agentsContacts.photourl = hit.logourl;
						agentsContacts.sname = hit.sname;
						// The duplicate check relies on ImContact's equals.
						if (!agentsList.contains(agentsContacts)) {
							agentsList.add(agentsContacts);
						}
					}
					if (agentsList != null && agentsList.size() > 0) {
						aNetSearchImContacts.addAll(agentsList);
						// If the display list is still empty on page 1, a new adapter is built.
						// aNetSearchImContacts is cleared only afterwards, because the constructor
						// counts it to label these rows "搜索结果".
						if (1 == searchIndex && mAllImContacts.size() == 0) {// 如果第一页，直接增加
							mAllImContacts.addAll(aNetSearchImContacts);
							mSearchSelectAdapter = new SearchSelectAdapter(ChatSearchFriendsActivity.this, searchList, mAllImContacts);
							lv_search.setAdapter(mSearchSelectAdapter);
							aNetSearchImContacts.clear();
						} else {
							for (int i = 0; i < aNetSearchImContacts.size(); i++) {
								if (mAllImContacts.contains(aNetSearchImContacts.get(i))) {
									aNetSearchImContacts.remove(i);
								}
							}
							// updateList appends only contacts not yet in the display list and
							// adds one section label for each row it appends.
							mSearchSelectAdapter.updateList(aNetSearchImContacts);
							mSearchSelectAdapter.notifyDataSetChanged();
							lv_search.onRefreshComplete();
							aNetSearchImContacts.clear();
						}
						agentsList.clear();
					} else {
						// The empty message appears only when every result list and the display
						// list are empty.
						if (aNetSearchImContacts.size() == 0 && aTongshiSearchContacts.size() == 0 && aShangXiaJiSearchContacts.size() == 0 && aLocalSearchImContacts.size() == 0 && mAllImContacts.size() == 0) {
							tv_nodata_search.setVisibility(View.VISIBLE);
							foot_pb_loading.setVisibility(View.GONE);
							lv_search.setVisibility(View.GONE);
						}
					}
				}
			}
			super.onPostExecute(searchList);
		}
	}

	/**
	 * 下载搜索到联系人数据
	 * 
	 */
	private class SearchKeyTask extends AsyncTask<HashMap<String, String>, Void, HashMap<String, Object>> {
		/**
		 * From the text watcher this is the untrimmed text; from the cancel button it is trimmed.
		 */
		private String key = "";

		public SearchKeyTask(String keyword) {
			key = keyword;
		}

		@Override
		protected void onCancelled() {
			// When cancelled, the screen shows the empty-result message instead of the list.
			super.onCancelled();
			cancel(true);
			tv_nodata_search.setVisibility(View.VISIBLE);
			foot_pb_loading.setVisibility(View.GONE);
			lv_search.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// On page 1, a new display list is created rather than the old one cleared, so an
			// adapter bound earlier keeps its own list until onPostExecute sets a new adapter.
			if (searchIndex == 1) {
				foot_pb_loading.setVisibility(View.GONE);
				lv_search.setVisibility(View.GONE);
			}
			if (1 == searchIndex) {
				mAllImContacts = new ArrayList<ImContact>();
			}
			tv_nodata_search.setVisibility(View.GONE);
		}

		@Override
		protected HashMap<String, Object> doInBackground(HashMap<String, String>... params) {
			// Removing the old hits first means a failed or offline request leaves no stale page
			// under this key.
			searchResultHashMap.remove("chatSearchInfo");
			try {
				if (Utils.isNetworkAvailable(mContext)) {
					// The offset comes from the page number. For example, searchIndex 3 sends
					// offset "40" with size "20".
					ChatSearchInfo searchInfo = ChatInterfaceManager.SearchFriend(key, "" + (searchIndex - 1) * 20, "20");// 搜索代理商
					searchResultHashMap.put("chatSearchInfo", searchInfo);
					// The colleague and superior/subordinate lists are fetched once per activity
					// and kept in resultTS and resultSXJ. Later runs skip these calls, and the map
					// keeps the entries put the first time.
					if (resultTS == null) {
						resultTS = ChatInterfaceManager.getWorkMates(ChatInit.getUserInfo().username);// 获取部门同事列表
						searchResultHashMap.put("resultTS", resultTS);
					}
					if (resultSXJ == null) {
						resultSXJ = ChatInterfaceManager.getSuperiorsAndSubordinates(ChatInit.getUserInfo().username);// 获取上下级列表
						searchResultHashMap.put("resultSXJ", resultSXJ);
					}
				}
			} catch (Exception e) {
				// Any failure is only logged. Whatever entries were stored before it remain in the
				// map and are processed as usual.
				e.printStackTrace();
			}
			// searchResultHashMap is a field shared by both tasks. The network hits are removed at
			// the start of each run; the colleague lists still hold the value from an earlier run,
			// and the map itself is never null here.
			return searchResultHashMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> searchList) {
			super.onPostExecute(searchList);
			// On page 1 the four result lists and the display list are cleared before the local
			// contacts are filtered again.
			if (searchIndex == 1) {//先清空列表
				aShangXiaJiSearchContacts.clear();
				aTongshiSearchContacts.clear();
				aNetSearchImContacts.clear();
				aLocalSearchImContacts.clear();
				mAllImContacts.clear();
				//搜索本地匹配的联系人
				if (localSearchImContactsList != null && localSearchImContactsList.size() > 0) {
					for (int i = 0; i < localSearchImContactsList.size(); i++) {
						// A contact matches if the keyword occurs in the nickname or in its
						// pinyin. For example, "zhang" matches "张三" through "zhangsan".
						// String.contains is case-sensitive, and contacts without a nickname are
						// skipped.
						if (localSearchImContactsList.get(i).nickname != null && (localSearchImContactsList.get(i).nickname.contains(key) || getPinyin(localSearchImContactsList.get(i).nickname).contains(key))) {
							if (!aLocalSearchImContacts.contains(localSearchImContactsList.get(i))) {
								aLocalSearchImContacts.add(localSearchImContactsList.get(i));
							}
						}
					}
				}
			}
			ChatSearchInfo chatSearchInfo = (ChatSearchInfo) searchList.get("chatSearchInfo");
			// Reassigning these from the map keeps the cached lists, because doInBackground stores
			// them once and they stay in the shared map.
			resultTS = (TongshiListResult) searchList.get("resultTS");
			resultSXJ = (TongshiListResult) searchList.get("resultSXJ");
			if (chatSearchInfo != null) {
				// The server's total for this keyword, kept for the footer decision below.
				count = chatSearchInfo.getSearchinfo().count;
				QueryResult<ImContact> raCompanyLists = new QueryResult<ImContact>();
				raCompanyLists.count = String.valueOf(chatSearchInfo.getSearchinfo().count);
				for (int i = 0; i < chatSearchInfo.getHits().size(); i++) {
					ImContact imContact = new ImContact();
					ChatSearchInfo.ChatSearchInfoUser hit = chatSearchInfo.getHits().get(i);
					imContact.username = hit.username;
					imContact.nickname = hit.nickname;
					imContact.imusername = hit.imusername;
					imContact.usertype = hit.usertype;
					imContact.managername = hit.username;
					imContact.photourl = hit.logourl;
					imContact.sname = hit.sname;
					if (!aNetSearchImContacts.contains(imContact)) {
						aNetSearchImContacts.add(imContact);
					}
				}
			}
			// 处理部门同事搜索
			List<TongshiBean> list = new ArrayList<TongshiBean>();
			// Colleagues are used only when the response code is "1" and are matched the same way
			// as local contacts. The IM name is the user type from ChatInit followed by the
			// colleague's id, and it also fills imusername.
			if (resultTS != null && "1".equals(resultTS.code)) {
				list = (ArrayList<TongshiBean>) resultTS.data;
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						TongshiBean tongshiBean = list.get(i);
						if (tongshiBean.name.contains(key) || getPinyin(tongshiBean.name).contains(key)) {
							ImContact imContact = new ImContact();
							imContact.potrait = tongshiBean.imgUrl;
							imContact.nickname = tongshiBean.name;
							imContact.OrgName = tongshiBean.OrgName;
							imContact.name = ChatInit.getImUserType() + tongshiBean.id;
							imContact.imusername = imContact.name;
							if (!aTongshiSearchContacts.contains(imContact)) {
								aTongshiSearchContacts.add(imContact);
							}
						}
					}
				}
			}
			// 处理上下级搜索列表
			List<TongshiBean> shangXiaJiList = new ArrayList<TongshiBean>();
			// The superior/subordinate list goes through the same code check, match and conversion
			// as the colleague list.
			if (resultSXJ != null && "1".equals(resultSXJ.code)) {
				shangXiaJiList = (ArrayList<TongshiBean>) resultSXJ.data;
				if (shangXiaJiList != null && shangXiaJiList.size() > 0) {
					for (int i = 0; i < shangXiaJiList.size(); i++) {
						TongshiBean tongshiBean = shangXiaJiList.get(i);
						if (tongshiBean.name.contains(key) || getPinyin(tongshiBean.name).contains(key)) {
							ImContact imContact = new ImContact();
							imContact.potrait = tongshiBean.imgUrl;
							imContact.nickname = tongshiBean.name;
							imContact.OrgName = tongshiBean.OrgName;
							imContact.name = ChatInit.getImUserType() + tongshiBean.id;
							imContact.imusername = imContact.name;
							if (!aShangXiaJiSearchContacts.contains(imContact)) {
								aShangXiaJiSearchContacts.add(imContact);
							}
						}
					}
				}
			}
			if (isCancelled()) {
				tv_nodata_search.setVisibility(View.VISIBLE);
				foot_pb_loading.setVisibility(View.GONE);
				lv_search.setVisibility(View.GONE);
			} else if (searchList != null) {
				// The list is shown when any of the four result lists has at least one match.
				if ((searchList.size() >= 0) && ((aLocalSearchImContacts != null && aLocalSearchImContacts.size() > 0) || (aNetSearchImContacts != null && aNetSearchImContacts.size() > 0) || (aTongshiSearchContacts != null && aTongshiSearchContacts.size() > 0) || (aShangXiaJiSearchContacts != null && aShangXiaJiSearchContacts.size() > 0))) {
					tv_nodata_search.setVisibility(View.GONE);
					foot_pb_loading.setVisibility(View.GONE);
					lv_search.setVisibility(View.VISIBLE);
					searchResultLinearLayout.setVisibility(View.VISIBLE);
					// The order of these additions fixes the display order: local,
					// superiors/subordinates, colleagues, then network. The adapter's section
					// labels and getView's network-row boundary assume this order.
					if (1 == searchIndex && aLocalSearchImContacts != null) {
						mAllImContacts.addAll(aLocalSearchImContacts);
					}
					if (1 == searchIndex && aShangXiaJiSearchContacts != null) {
						mAllImContacts.addAll(aShangXiaJiSearchContacts);
					}
					if (1 == searchIndex && aTongshiSearchContacts != null) {
						mAllImContacts.addAll(aTongshiSearchContacts);
					}
					if (1 == searchIndex && aNetSearchImContacts != null) {
						mAllImContacts.addAll(aNetSearchImContacts);
					}
					// A short page, such as 7 hits when pagesize is 20, means there are no more
					// pages. The footer is removed and AddAgentsTask is asked for extra hits.
					if (aNetSearchImContacts != null && aNetSearchImContacts.size() < pagesize) {// 当不足一页的时候，删除更多
						lv_search.removeFooterView(footmore);
						if (!"".equals(key)) {
							addAgents(key);
						}
					} else if ((aNetSearchImContacts != null) && (aNetSearchImContacts.size() >= pagesize)) {// 如果满一页则加上更多
						// For example, with count 45 the footer is added on page 1 (45 > 20),
						// stays through page 2 (45 > 40), and on page 3 (45 <= 60) it is removed
						// and addAgents runs.
						if (lv_search.getFooterViewsCount() < 1 && count > searchIndex * 20) {
							lv_search.addFooterView(footmore);
						} else if (count <= searchIndex * 20) {
							lv_search.removeFooterView(footmore);
							if (!"".equals(key)) {
								addAgents(key);
							}
						}
						foot_tv_more.setText("点击加载");
						foot_pb_loading.setVisibility(View.GONE);
					}
					// Page 1 binds a new adapter over the merged list; later pages append only the
					// new network hits to the existing adapter.
					if (1 == searchIndex) {
						mSearchSelectAdapter = new SearchSelectAdapter(ChatSearchFriendsActivity.this, searchList, mAllImContacts);
						lv_search.setAdapter(mSearchSelectAdapter);
					} else {
						mSearchSelectAdapter.updateList(aNetSearchImContacts);
						mSearchSelectAdapter.notifyDataSetChanged();
						lv_search.onRefreshComplete();
					}
				} else {
					// With nothing found anywhere, the second search is tried. If that also finds
					// nothing, AddAgentsTask shows the empty message itself.
					if ((aNetSearchImContacts.size() == 0) && (aTongshiSearchContacts.size() == 0) && (aShangXiaJiSearchContacts.size() == 0) && (aLocalSearchImContacts.size() == 0) && (mAllImContacts.size() == 0)) {
						if (!"".equals(key)) {
							addAgents(key);
						}
					}
				}
			} else {
				if (!Utils.isNetworkAvailable(mContext)) {
					Utils.toast(ChatSearchFriendsActivity.this, "无网络连接", 0);
				}
				// Shows the empty message in place of the list, after a no-network toast if the
				// device is offline.
				tv_nodata_search.setVisibility(View.VISIBLE);
				foot_pb_loading.setVisibility(View.GONE);
				lv_search.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 搜索结果的适配器
	 * 
	 * 
	 */
	private final class SearchSelectAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Holds one section label per row, kept parallel to aAllImContacts. getView shows a
		 * heading only where the label changes.
		 */
		private List<String> headStrings;
		private HashMap<String, View> mapViews = new HashMap<String, View>();
		private List<ImContact> aLocalImContacts;
		private List<ImContact> aNetImContacts;
		private List<ImContact> aTSImContacts;
		private List<ImContact> aSXJlImContacts;
		private List<ImContact> aAllImContacts;

		/**
		 * The labels are counted from the activity's result lists as they are at construction
		 * time, in the same order mAllImContacts was filled. The map parameter is not stored.
		 */
		public SearchSelectAdapter(Context context, HashMap<String, Object> searchResultHashMap, List<ImContact> mAllImCantacts) {
			mInflater = LayoutInflater.from(context);
			this.aLocalImContacts = aLocalSearchImContacts;
			this.aNetImContacts = aNetSearchImContacts;
			this.aTSImContacts = aTongshiSearchContacts;
			this.aSXJlImContacts = aShangXiaJiSearchContacts;
			this.aAllImContacts = mAllImCantacts;
			headStrings = new ArrayList<String>();
			if (aLocalImContacts != null) {
				for (int i = 0; i < aLocalImContacts.size(); i++) {
					headStrings.add("通讯录");
				}
			}
			if (aSXJlImContacts != null) {
				for (int i = 0; i < aSXJlImContacts.size(); i++) {
					headStrings.add("直接上下级");
				}
			}
			if (aTSImContacts != null) {
				for (int i = 0; i < aTSImContacts.size(); i++) {
					headStrings.add("部门同事");
				}
			}
			if (aNetImContacts != null) {
				for (int i = 0; i < aNetImContacts.size(); i++) {
					headStrings.add("搜索结果");
				}
			}
		}

		/**
		 * The local list shares its name with the activity field but is new, so the field is
		 * untouched. Appending exactly one label per added contact keeps headStrings the same
		 * length as aAllImContacts.
		 */
		public void updateList(List<ImContact> list) {
			if (list != null) {
				List<ImContact> aNetSearchImContacts = new ArrayList<ImContact>();
				for (int i = 0; i < list.size(); i++) {
					if (!aAllImContacts.contains(list.get(i))) {
						aNetSearchImContacts.add(list.get(i));
					}
				}
				aAllImContacts.addAll(aNetSearchImContacts);
				for (int i = 0; i < aNetSearchImContacts.size(); i++) {
					headStrings.add("搜索结果");
				}
			}
		}

		@Override
		public int getCount() {
			return aAllImContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return aAllImContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since contacts have no numeric id here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SearchViewHolder childViewHolder = null;
			ImContact imCantact;
			// Views are recycled through the holder stored in the tag, so every field set below
			// must be set on each call.
			if (convertView == null) {
				childViewHolder = new SearchViewHolder();
				convertView = mInflater.inflate(R.layout.zxchat_select_group_search_item1, parent, false);
				childViewHolder.headTextView = (TextView) convertView.findViewById(R.id.tv_category_for_create_search);
				childViewHolder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
				childViewHolder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
				childViewHolder.iv_added = (ImageView) convertView.findViewById(R.id.iv_added);
				convertView.setTag(childViewHolder);
			} else {
				childViewHolder = (SearchViewHolder) convertView.getTag();
			}
			// The heading shows on the first row and wherever the label differs from the row
			// above. For labels [通讯录, 通讯录, 部门同事] the headings show on rows 0 and 2.
			if (position == 0) {
				if (headStrings.size() > 0) {
					childViewHolder.headTextView.setVisibility(View.VISIBLE);
					childViewHolder.headTextView.setText(headStrings.get(position));
				}
			} else {
				if (headStrings.size() > 0) {
					if (!headStrings.get(position).equals(headStrings.get(position - 1)) || (position - 1 < 0)) {
						childViewHolder.headTextView.setVisibility(View.VISIBLE);
						childViewHolder.headTextView.setText(headStrings.get(position));
					} else {
						childViewHolder.headTextView.setVisibility(View.GONE);
					}
				}
			}
			imCantact = aAllImContacts.get(position);
			// Rows at or past the combined count of local, colleague and superior/subordinate
			// matches are network hits. With 2 local, 1 colleague and 0 superior matches, rows
			// from 3 on are network rows and get "—usertype/sname" after the name when both are
			// set.
			if ((position >= aLocalSearchImContacts.size() + aTongshiSearchContacts.size() + aShangXiaJiSearchContacts.size())) {// 网络搜索结果，名字后附带用户类型和公司
				// The name is taken from the first non-empty field among nickname, TrueName,
				// SolvivoName and name.
				if (!StringUtils.isNullOrEmpty(imCantact.nickname)) {
					if (!StringUtils.isNullOrEmpty(imCantact.usertype) && !StringUtils.isNullOrEmpty(imCantact.sname)) {
						childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.nickname + "—" + imCantact.usertype + "/" + imCantact.sname));
					} else {
						childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.nickname));
					}
				} else {
					if (!StringUtils.isNullOrEmpty(imCantact.TrueName)) {
						if (!StringUtils.isNullOrEmpty(imCantact.usertype) && !StringUtils.isNullOrEmpty(imCantact.sname)) {
							childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.TrueName + "—" + imCantact.usertype + "/" + imCantact.sname));
						} else {
							childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.TrueName));
						}
					} else {
						if (!StringUtils.isNullOrEmpty(imCantact.SolvivoName)) {
							if (!StringUtils.isNullOrEmpty(imCantact.usertype) && !StringUtils.isNullOrEmpty(imCantact.sname)) {
								childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.SolvivoName + "—" + imCantact.usertype + "/" + imCantact.sname));
							} else {
								childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.SolvivoName));
							}
						} else {
							if (!StringUtils.isNullOrEmpty(imCantact.name)) {
								if (!StringUtils.isNullOrEmpty(imCantact.usertype) && !StringUtils.isNullOrEmpty(imCantact.sname)) {
									childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.name + "—" + imCantact.usertype + "/" + imCantact.sname));
								} else {
									childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.name));
								}
							}
						}
					}
				}
				// The avatar is taken from potrait, then photourl, then LogoUrl, and otherwise the
				// default drawable is shown.
				if (!StringUtils.isNullOrEmpty(imCantact.potrait)) {
					ImageUtils.setImage(imCantact.potrait, R.drawable.zxchat_user_avater_default, childViewHolder.iv_left_icon);
				} else {
					if (!StringUtils.isNullOrEmpty(imCantact.photourl)) {
						ImageUtils.setImage(imCantact.photourl, R.drawable.zxchat_user_avater_default, childViewHolder.iv_left_icon);
					} else if (!StringUtils.isNullOrEmpty(imCantact.LogoUrl)) {
						ImageUtils.setImage(imCantact.LogoUrl, R.drawable.zxchat_user_avater_default, childViewHolder.iv_left_icon);
					} else {
						childViewHolder.iv_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.zxchat_user_avater_default));
					}
				}
			} else {
				// 本地、上下级、同事联系人只显示名字，不带usertype和sname
				if (!StringUtils.isNullOrEmpty(imCantact.nickname)) {
					childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.nickname));
				} else {
					if (!StringUtils.isNullOrEmpty(imCantact.TrueName)) {
						childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.TrueName));
					} else {
						if (!StringUtils.isNullOrEmpty(imCantact.SolvivoName)) {
							childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.SolvivoName));
						} else {
							if (!StringUtils.isNullOrEmpty(imCantact.name)) {
								childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.name));
							}
						}
					}
				}
				if (!StringUtils.isNullOrEmpty(imCantact.potrait)) {
					ImageUtils.setImage(imCantact.potrait, R.drawable.zxchat_user_avater_default, childViewHolder.iv_left_icon);
				} else {
					if (!StringUtils.isNullOrEmpty(imCantact.photourl)) {
						ImageUtils.setImage(imCantact.photourl, R.drawable.zxchat_user_avater_default, childViewHolder.iv_left_icon);
					} else if (!StringUtils.isNullOrEmpty(imCantact.LogoUrl)) {
						ImageUtils.setImage(imCantact.LogoUrl, R.drawable.zxchat_user_avater_default, childViewHolder.iv_left_icon);
					} else {
						childViewHolder.iv_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.zxchat_user_avater_default));
					}
				}
			}
			// The row's holder keeps the contact it shows.
			childViewHolder.tagIC = imCantact;
			convertView.setTag(childViewHolder);
			mapViews.put(convertView.toString(), convertView);
			return convertView;
		}

		private class SearchViewHolder {
			private TextView headTextView;
			private ImageView iv_left_icon;
			private ImageView iv_added;
			private ImContact tagIC;
			private TextView tv_menu_child;
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list's row positions are one ahead of mAllImContacts, so contacts are read at
			// position - 1. The footer row is detected by view identity before that index is used.
			if (footmore.equals(view)) {
				if (et_search.getText().toString().trim().equals("")) {
					lv_search.removeFooterView(footmore);
				} else {
					// searchIndex is raised before the call, so the new task requests the next
					// offset and appends instead of rebuilding.
					searchIndex++;
					foot_pb_loading.setVisibility(View.VISIBLE);
					foot_tv_more.setText("正在加载更多...");
					getSearchData(et_search.getText().toString().trim());
				}
			} else {
				if (!Utils.isNetworkAvailable(mContext)) {
					Utils.toast(mContext, "网络链接失败，请联网后查看经纪人详情");
				} else if (ChatInit.getImusername().equals(mAllImContacts.get(position - 1).managername)) {
					Utils.toast(mContext, getResources().getString(R.string.zxchat_add_self));
				} else {
					// The detail screen receives the contact's IM name and online flag, plus a
					// fixed origin tag.
					Intent intent = new Intent(mContext, ChatUserDetailAgentActivity.class);
					ImContact imContacts = mAllImContacts.get(position - 1);
					intent.putExtra("agentName", imContacts.imusername);
					intent.putExtra("onLine", imContacts.online);
					intent.putExtra("fromActivity", "ChatAddFriendBySearchActivity");
					startActivity(intent);
				}
			}
		}
	};

	public class ChildViewHolder {
		TextView tv_head;
		TextView tv_menu_child;
		ImageView iv_left_icon;
		ImageView iv_added;
		LinearLayout ll_head;
		ImContact tagIC;
	}

	private class TextListener implements TextWatcher {
		private String s_before;

		public TextListener() {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			s_before = s.toString();
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every keystroke resets to page 1, clears all result lists, and removes the footer
			// before any new search starts.
			searchIndex = 1;
			if (mAllImContacts != null) {
				mAllImContacts.clear();
				if (mSearchSelectAdapter != null) {
					mSearchSelectAdapter.notifyDataSetChanged();
				}
			}
			if (aLocalSearchImContacts != null) {
				aLocalSearchImContacts.clear();
			}
			if (aTongshiSearchContacts != null) {
				aTongshiSearchContacts.clear();
			}
			if (aShangXiaJiSearchContacts != null) {
				aShangXiaJiSearchContacts.clear();
			}
			if (aNetSearchImContacts != null) {
				aNetSearchImContacts.clear();
			}
			if (lv_search != null) {
				if (lv_search.getFooterViewsCount() > 0) {// 先移除底部的更多
					lv_search.removeFooterView(footmore);
				}
			}
			lv_search.invalidate();
			// Text that is only spaces counts as blank. It hides the list and relabels the button
			// "取消" so the next tap resets the screen.
			if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
				// The untrimmed text becomes the keyword, so matching in SearchKeyTask includes
				// any leading or trailing spaces.
				getSearchData(s.toString());
				bt_cancel.setVisibility(View.GONE);
				iv_delete.setVisibility(View.VISIBLE);
				lv_search.setVisibility(View.VISIBLE);
			} else {
				bt_cancel.setText("取消");
				iv_delete.setVisibility(View.GONE);
				lv_search.setVisibility(View.GONE);
				foot_pb_loading.setVisibility(View.GONE);
			}
		}

		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * 获取汉字串拼音，英文字符不变 姓名
	 * 
	 * @param chinese
	 * @return 汉语拼音
	 */
	public static String getPinyin(String chinese) {
		// Converts the string the same way getPinyin1 does, but is static and is used for matching
		// rather than sorting. For example, "李a" gives "lia".
		StringBuilder pinyinStr = new StringBuilder();
		char[] newChar = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < newChar.length; i++) {
			String tempPinyin = getCharacterPinyin(newChar[i], defaultFormat);
			if (null == tempPinyin) {
				pinyinStr.append(chinese.charAt(i));
			} else {
				pinyinStr.append(tempPinyin);
			}
		}
		return pinyinStr.toString();
	}

	/**
	 * 获取单个汉字的拼音，不是汉字时返回null
	 * 
	 * @param c
	 * @return 汉字的拼音
	 */
	public static String getCharacterPinyin(char c, HanyuPinyinOutputFormat defaultFormat) {
		String[] pinyin = null;
		try {
			// Returns the first reading of a Chinese char, or null for any other char or when the
			// format is rejected, which leaves the char unchanged in getPinyin.
			pinyin = PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		if (pinyin == null)
			return null;
		return pinyin[0];
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every result list, including the one the adapter holds, when the screen is
		// destroyed.
		if (mAllImContacts != null) {
			mAllImContacts.clear();
		}
		if (aLocalSearchImContacts != null) {
			aLocalSearchImContacts.clear();
		}
		if (aTongshiSearchContacts != null) {
			aTongshiSearchContacts.clear();
		}
		if (aShangXiaJiSearchContacts != null) {
			aShangXiaJiSearchContacts.clear();
		}
		if (aNetSearchImContacts != null) {
			aNetSearchImContacts.clear();
		}
	}

	/**
	 * Cached colleague list. doInBackground fetches it once and onPostExecute reads it back from
	 * the shared map.
	 */
	private TongshiListResult resultTS;
	/**
	 * Cached superior/subordinate list, fetched and reread the same way as resultTS.
	 */
	private TongshiListResult resultSXJ;
}

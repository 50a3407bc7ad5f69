/*
 * Keeps the local IM database in line with the server's group list, group details, group members
 * and buddy list. onCreate starts a thread that waits three seconds and then sends a getgrouplist
 * request over the chat client. Each request registers this service on the event bus with its
 * command and a random message key, and the handler methods are named after each command with
 * Start and End suffixes. The group-list reply stores a notify flag for each group, asks for
 * details of groups not stored locally, and deletes groups the server no longer lists. Member and
 * buddy replies are compared with the local tables to get add and delete lists: added names are
 * filled in through one batch user-info lookup before insert, and deleted ones are removed
 * directly.
 */
package com.solvivo.zxchat.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatUser;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.GroupMessageBean;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.entity.QueryResult;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class SynchImService extends Service implements Runnable {
	/**
	 * Database access for groups, members and contacts; it is created in onCreate before the
	 * worker thread starts, so every reply handler can use it.
	 */
	private ImDbManager manager;
	private Thread thread;
	public static Activity currentActivity;
	/**
	 * Server buddy list from the last getbuddyStart, keyed by IM name; AsycnTaskForBatchImContactN
	 * reads each contact's group id from it, so that method must run after getbuddyStart fills it.
	 */
	public HashMap<String, ImContact> pairs;
	/**
	 * Local members of the group being synced; guolv removes the members the server also lists, so
	 * afterwards it holds only members to delete, which the delete step looks up by name.
	 */
	private HashMap<String, ImChatGroupMember> maps;
	/**
	 * Server members from the last getgroupuserlistStart, keyed by name, used to match batch
	 * lookup results back to the exact server key.
	 */
	private HashMap<String, ImChatGroupMember> pair;
	/**
	 * Per-user preference file that maps each group server id to its notify flag;
	 * getgrouplistStart writes it and getgroupinfov3Start reads it.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sharedPreferences = getSharedPreferences	(ChatInit.getImusername() + "_msgignore", 0);
		editor = sharedPreferences.edit();
		manager = new ImDbManager(this);

		// Network work runs off the main thread; this thread runs run() once and then ends.
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 过滤新增和删除的群成员
	 * 
	 * @param list 服务器群成员
	 * @param maps 本地群成员
	 */
	private static HashMap<String, ArrayList<String>> guolv(List<String> list, HashMap<String, ImChatGroupMember> maps) {
		ArrayList<String> listUsername = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
			listUsername.add(list.get(i));
		// z counts removals so far, because each removal shifts later items left, so item i of
		// list sits at i - z in the copy. Example: list [a,b,c] and local {b,d}: b is removed at
		// index 1 - 0, leaving add [a,c], and d stays in maps to become the delete list.
		int z = 0;
		for (int i = 0; i < list.size(); i++) {
			String key = list.get(i);
				ImChatGroupMember value = maps.get(key);
				if (value != null) {
					listUsername.remove(i - z);
					z++;
					// Removing matched keys changes the caller's map, so whatever stays is
					// local-only. A name repeated in list stays in add the second time, because
					// its key is already gone.
					maps.remove(list.get(i));
				}
		}

		ArrayList<String> listMapKey = new ArrayList<String>();
		for (Map.Entry<String, ImChatGroupMember> entry : maps.entrySet())
			listMapKey.add(String.valueOf(entry.getKey()));

		HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
		result.put("add", listUsername);
		result.put("delete", listMapKey);

		return result;

	}

	// 1.获取当前Token 群成员总数及成员详情
	private void getUsernames(String servied) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgroupuserlist");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "home");
		map.put("message", "");
		// getgroupuserlistStart reads the reply's msgContent as the group id.
		map.put("msgContent", servied);
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {		
			// Registers under the command and the same random key sent in the request, and does so
			// before the send.
			ChatManager.getInstance().geteBus().register(this, map.get("command"), messagekey);
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
			// If registration or the send fails, the service stops.
			stopSelf();
		}

	}

	/**
	 * Handles the member-list reply. message holds tab-separated entries whose first comma field
	 * is a member name, and msgContent holds the group id. Any exception is logged and the sync
	 * for that group is dropped.
	 */
	public void getgroupuserlistStart(String result) {
		UtilsLog.e("tt", "getgroupuserlistStart");
		try {

			Chat chat = new Chat(result);
			List<String> list = new ArrayList<String>();
			pair = new HashMap<String, ImChatGroupMember>();
			String[] usernames = chat.message.split("\\t");
			for (int i = 0; i < usernames.length; i++) {
				String[] status = usernames[i].split(",");
				if (!StringUtils.isNullOrEmpty(status[0])) {
					ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
					imChatGroupMember.name = status[0];
					list.add(imChatGroupMember.name);
					pair.put(imChatGroupMember.name, imChatGroupMember);
				}
			}

			UtilsLog.e("gyz", chat.msgContent + "群成员个数:" + list.size() + "=====" + list.toString());
			// The stored count is the number of non-empty server names, written before any member
			// row changes.
			manager.updateChatGroupCount(String.valueOf(list.size()), chat.msgContent);
			// 通过过滤筛选本地需要添加和删除的群成员用户名,不需要异步更新
			maps = manager.getMapChatgroupMember(chat.msgContent);
			UtilsLog.e("gyz", chat.msgContent + "数据库中群成员个数:" + maps.size() + "=====" + maps.toString());
			HashMap<String, ArrayList<String>> hashMap = guolv(list, maps);
			UtilsLog.e("gyz", chat.msgContent + "过滤后群成员个数:" + hashMap.size() + "=====" + hashMap.toString());
			// 2.处理新增
			AsycnTaskForBatchImN(hashMap, chat.msgContent);
		} catch (Exception e) {
			UtilsLog.e("tt", "SynchImService:----Exception----" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Ends the member-list exchange: tells the group screens to refresh and stops the service.
	 */
	public void getgroupuserlistEnd(String end) {
		sendBroadcast(new Intent("com.solvivo.agent.im.group"));// 返回之后刷新群聊页面
		stopSelf();
	}

	/**
	 * Applies a member diff for one group. Users returned by the lookup are stored with full
	 * details; names it did not return are stored bare, with the name as nickname; local-only
	 * members are deleted. The refresh broadcast is sent at the end, even after an exception.
	 */
	public void AsycnTaskForBatchImN(HashMap<String, ArrayList<String>> hashMap, String groupid) {
		List<ImContact> ttlist = new ArrayList<ImContact>();
		// 如果服务器群成员比本地群成员多需要新增 新增调用接口
		UtilsLog.e("tt", "AsycnTaskForBatchImN+++++++++++++++");
		// Joins the added names after StringUtils.deleteMH, so [a, b] gives "a,b"; an empty add
		// list leaves the string empty and skips the lookup.
		String usernames = "";
		for (int i = 0; i < hashMap.get("add").size(); i++) {
			if (i == 0) {
				usernames = StringUtils.deleteMH(hashMap.get("add").get(i));
			} else {
				usernames = usernames + "," + StringUtils.deleteMH(hashMap.get("add").get(i));
			}
		}
		QueryResult<ImContact> queryResult = null;
		HashMap<String, ImContact> map = new HashMap<String, ImContact>();
		try {

			if (hashMap.get("add").size() > 0) {
				ChatUsers ts = ChatInterfaceManager.getMassUserInfo(usernames);

				queryResult = new QueryResult<ImContact>();
				ArrayList<ImContact> listImContacts = new ArrayList<ImContact>();

				if (ts != null) {
					// result stays null when the lookup returns nothing, which sends every added
					// name to the bare-insert path.
					queryResult.result = ts.IsSuccess;
				}

				if (ts != null && ts.getData() != null && ts.getData().size() > 0) {
					for (int i = 0; i < ts.getData().size(); i++) {
						ImContact infos = new ImContact();
						ChatUser chatUser = ts.getData().get(i);
						infos.SolvivoId = chatUser.SolvivoId;
						infos.SolvivoName = chatUser.SolvivoName;
						infos.LogoUrl = chatUser.LogoUrl;
						infos.CityName = chatUser.CityName;
						infos.OrgName = chatUser.OrgName;
						infos.Phone = chatUser.Phone;
						String agentTrueName = chatUser.TrueName;
						infos.TrueName = agentTrueName;
						// The nickname falls back to SolvivoName when TrueName is empty.
						if (!StringUtils.isNullOrEmpty(agentTrueName)) {
							infos.nickname = agentTrueName;
						} else {
							infos.nickname = chatUser.SolvivoName;
						}
						infos.Introduction = chatUser.Introduction;
						listImContacts.add(infos);
					}
				}
				queryResult.setList(listImContacts);

				if (queryResult != null && "1".equals(queryResult.result)) {
					ttlist = queryResult.getList();

					// Unmatched names are inserted bare only when the lookup returned some users
					// but fewer than were requested; with equal counts this pass is skipped.
					if (ttlist.size() > 0 && ttlist.size() < hashMap.get("add").size()) {
						ArrayList<String> listNeedToImportant = hashMap.get("add");
						for (int i = 0; i < listNeedToImportant.size(); i++) {
							int j = 0;
							for (j = 0; j < ttlist.size(); j++) {
								// A name matches a user when it equals SolvivoName or has the form
								// prefix:SolvivoName, so "x:bob" matches bob; Pattern.quote keeps
								// regex characters in the name literal.
								if (listNeedToImportant.get(i).equals(ttlist.get(j).SolvivoName) || listNeedToImportant.get(i).matches("(.*?):" + Pattern.quote(ttlist.get(j).SolvivoName) + "$")) {
									break;
								}
								// Reached only when no earlier user matched, so the name is
								// inserted once, after the last comparison fails.
								if (j == ttlist.size() - 1) {
									ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
									imChatGroupMember.name = listNeedToImportant.get(i);
									imChatGroupMember.nickname = listNeedToImportant.get(i);
									imChatGroupMember.chat_group_id = groupid;
									manager.insertChatGroupMember_ZX(imChatGroupMember);
								}
							}
						}
					}
					for (int i = 0; i < ttlist.size(); i++) {
						String userNameGetDetail = ttlist.get(i).SolvivoName;

						// Every server member key is tested, so one returned user inserts a row
						// for each key that ends in its name; a failed insert for one key is
						// ignored and the scan goes on.
						if (pair != null && pair.size() > 0) {
							for (String key : pair.keySet()) {
								try {
									if (key.matches("(.*?):" + Pattern.quote(userNameGetDetail) + "$") || key.equals(userNameGetDetail)) {
										ImChatGroupMember imChatGroupMember = new ImChatGroupMember (ttlist.get(i),pair.get(key).name,groupid);
										manager.insertChatGroupMember_ZX(imChatGroupMember);
									}
								} catch (Exception e) {
								}
							}
						}
					
						
					}
				}
				
				//异步返回的群成员全都是本地没有的
				if(ttlist.size()==0){
					// ttlist is still empty when the lookup failed, returned no users, or did not
					// report "1", so every added name is stored bare.
					ArrayList<String> listNeedToImportant = hashMap.get("add");
					for (int i = 0; i < listNeedToImportant.size(); i++) {
						ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
						imChatGroupMember.name = listNeedToImportant.get(i);
						imChatGroupMember.nickname = listNeedToImportant.get(i);
						imChatGroupMember.chat_group_id = groupid;
						manager.insertChatGroupMember_ZX(imChatGroupMember);
					}
				}
				
				
			}
			
			
			
			// 3.处理需要删除的
			// 如果本地群成员比服务器群成员多,需要删除 删除无需调用借口
			for (int i = 0; i < hashMap.get("delete").size(); i++) {
				// Each delete name is a key that guolv left in maps, so this lookup returns the
				// local member row to delete.
				ImChatGroupMember groupMember = maps.get(hashMap.get("delete").get(i));
				manager.daleteChatGroupMember(groupMember);
			}
			
			if(hashMap.get("delete").size()<=0){
				ttlist.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "AsycnTaskForBatchIm.doInBackground:------Exception------" + e);
		}
		sendBroadcast(new Intent("com.solvivo.agent.im.group"));
	}

	// 群聊到此结束;
	// 添加好友，同并删除好友

	public void getbuddyStart(String startTime) {
		try {
			Chat chat = new Chat(startTime);
			List<String> list = new ArrayList<String>();
			pairs = new HashMap<String, ImContact>();
			// message holds tab-separated name,contactGroupId entries; a non-empty entry with no
			// comma throws on status[1], and the catch abandons the whole buddy sync.
			String[] usernames = chat.message.split("\\t");
			UtilsLog.e("SynchImService","同步好友ID==========> " +usernames);
			for (int i = 0; i < usernames.length; i++) {
				String[] status = usernames[i].split(",");
				if (!StringUtils.isNullOrEmpty(status[0])) {
					ImContact imContact = new ImContact();
					imContact.name = status[0];
					imContact.contact_group_id = status[1];
					imContact.isdelete = "0";
					list.add(imContact.name);
					pairs.put(imContact.name, imContact);
				}
			}
			// Local contacts keyed by name; guolvContact removes matches from this map, leaving
			// only the contacts to delete.
			HashMap<String, ImContact> tempMaps = manager.getMapContent();
			HashMap<String, ArrayList<String>> tempHashMap = guolvContact(list, tempMaps);
			// 处理新增和删除
			AsycnTaskForBatchImContactN(tempHashMap);
		} catch (Exception e) {
			UtilsLog.e("tt", "SdynchImService.getbuddyStart:----Exception----" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Only logs; no cleanup or retry follows.
	 */
	public void getbuddyEnd(String endTime) {
		UtilsLog.e("SynchImService", "规定时间内没添加成功返回");

	}

	/**
	 * Same diff as guolv, over contacts: names on the server but not stored locally go to add, and
	 * local-only names go to delete.
	 */
	private static HashMap<String, ArrayList<String>> guolvContact(List<String> list, HashMap<String, ImContact> maps) {
		ArrayList<String> listUsername = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
			listUsername.add(list.get(i));
		int z = 0;
		for (int i = 0; i < list.size(); i++) {
			String key = list.get(i);
			ImContact value = maps.get(key);
			if (value != null) {
				listUsername.remove(i - z);
				z++;
				maps.remove(list.get(i));
			}
		}

		ArrayList<String> listMapKey = new ArrayList<String>();
		for (Map.Entry<String, ImContact> entry : maps.entrySet())
			listMapKey.add(String.valueOf(entry.getKey()));

		HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
		result.put("add", listUsername);
		result.put("delete", listMapKey);

		return result;
	}

	/**
	 * Buddy version of AsycnTaskForBatchImN: added names are stored as contacts under the group id
	 * taken from pairs, and local-only names are deleted by user name. The delete step has its own
	 * try block, so it runs even if the add phase throws.
	 */
	public void AsycnTaskForBatchImContactN(HashMap<String, ArrayList<String>> hashMap) {
		List<ImContact> ttlist = null;
		// 如果服务器好友比本地好友多需要新增 新增调用接口
		String usernames = "";
		for (int i = 0; i < hashMap.get("add").size(); i++) {
			if (i == 0) {
				usernames = StringUtils.deleteMH(hashMap.get("add").get(i));
			} else {
				usernames = usernames + "," + StringUtils.deleteMH(hashMap.get("add").get(i));
			}
		}
		QueryResult<ImContact> queryResult = null;
		try {
			if (hashMap.get("add").size() > 0) {
				ChatUsers ts = ChatInterfaceManager.getMassUserInfo(usernames);
				queryResult = new QueryResult<ImContact>();
				ArrayList<ImContact> listImContacts = new ArrayList<ImContact>();
				// result is set only when data is non-empty, so an empty reply leaves ttlist null
				// and sends all names to the bare-insert path.
				if (ts != null && ts.getData() != null && ts.getData().size() > 0) {
					queryResult.result = ts.IsSuccess;
					for (int i = 0; i < ts.getData().size(); i++) {
						ImContact infos = new ImContact();
						ChatUser chatUser = ts.getData().get(i);
						infos.SolvivoId = chatUser.SolvivoId;
						infos.SolvivoName = chatUser.SolvivoName;
						infos.LogoUrl = chatUser.LogoUrl;
						infos.CityName = chatUser.CityName;
						infos.OrgName = chatUser.OrgName;
						infos.Phone = chatUser.Phone;
						String agentTrueName = chatUser.TrueName;
						infos.TrueName = agentTrueName;
						if (!StringUtils.isNullOrEmpty(agentTrueName)) {
							infos.nickname = agentTrueName;
						} else {
							infos.nickname = chatUser.SolvivoName;
						}
						infos.Introduction = chatUser.Introduction;
						UtilsLog.e("SynchImservice","同步好友详情=============>"+infos.toString());
						listImContacts.add(infos);
					}
				}
				queryResult.setList(listImContacts);
				if (queryResult != null && "1".equals(queryResult.result)) {
					ttlist = queryResult.getList();
					// Uses <=, so unmatched names are searched for even when the counts are equal.
					if (ttlist.size() > 0 && ttlist.size() <= hashMap.get("add").size()) {
						
						ArrayList<String> listNeedToImportant = hashMap.get("add");
						for (int i = 0; i < listNeedToImportant.size(); i++) {
							int j = 0;
							for (j = 0; j < ttlist.size(); j++) {
								if (listNeedToImportant.get(i).equals(ttlist.get(j).SolvivoName) || listNeedToImportant.get(i).matches("(.*?):" + Pattern.quote(ttlist.get(j).SolvivoName) + "$")) {
									break;
								}
								if (j == ttlist.size() - 1) {// 接口返回的list并没有那么多好友
									ImContact imContact = new ImContact();
									imContact.name = imContact.username = listNeedToImportant.get(i);
									imContact.imusername = listNeedToImportant.get(i);
									// Every added name came from pairs, so its contact group id is
									// found there.
									imContact.contact_group_id = pairs.get(listNeedToImportant.get(i)).contact_group_id;
									manager.insertContact(imContact);

								}
							}

						}
					}

					for (int i = 0; i < ttlist.size(); i++) {
						String userNameGetDetail = ttlist.get(i).SolvivoName;
						if (pairs != null && pairs.size() > 0) {
							for (String key : pairs.keySet()) {
								try {
									if (key.matches("(.*?):" + Pattern.quote(userNameGetDetail) + "$") || key.equals(userNameGetDetail)) {
										// The returned contact object is renamed to the server key
										// and stored; if several keys match, the same object is
										// rewritten and inserted again for each.
										ImContact imContact = ttlist.get(i);
										imContact.name = pairs.get(key).name;
										imContact.imusername = pairs.get(key).name;
										imContact.contact_group_id = pairs.get(key).contact_group_id;
										manager.insertContact(imContact);
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
				
				//异步返回的好友全都是本地没有的
				if(ttlist==null||ttlist.size()==0){
					// Reached when the lookup did not report "1" or returned no users; each added
					// name is stored with only its name and contact group.
					ArrayList<String> listNeedToImportant = hashMap.get("add");
					for (int i = 0; i < listNeedToImportant.size(); i++) {
						ImContact imContact = new ImContact();
						imContact.name = imContact.username = listNeedToImportant.get(i);
						imContact.imusername = listNeedToImportant.get(i);
						imContact.contact_group_id = pairs.get(listNeedToImportant.get(i)).contact_group_id;
						manager.insertContact(imContact);
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// 3.处理需要删除的
			// 如果本地好友比服务器好友多,需要删除 删除无需调用借口
			if (hashMap.get("delete").size() > 0) {
				
				for (int i = 0; i < hashMap.get("delete").size(); i++) {
					// Deletion needs no lookup; contacts are removed by their IM name.
					manager.daleteContactByUserName(hashMap.get("delete").get(i));
				}
			}else{
				ttlist.size();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same add/delete split as guolv, keyed by group server id.
	 */
	private static HashMap<String, ArrayList<String>> guolvQ(List<String> list, HashMap<String, ImChatGroup> maps) {
		ArrayList<String> listUsername = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
			listUsername.add(list.get(i));
		int z = 0;
		for (int i = 0; i < list.size(); i++) {
			String key = list.get(i);
			ImChatGroup value = maps.get(key);
			if (value != null) {
				listUsername.remove(i - z);
				z++;
				maps.remove(list.get(i));
			}
		}

		ArrayList<String> listMapKey = new ArrayList<String>();
		for (Map.Entry<String, ImChatGroup> entry : maps.entrySet())
			listMapKey.add(String.valueOf(entry.getKey()));

		HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
		result.put("add", listUsername);
		result.put("delete", listMapKey);

		return result;
	}

	/**
	 * Requests one group's details, with the group id in message; getgroupinfov3Start stores the
	 * reply, and send failures are ignored.
	 */
	private void getGroupNames(String servied) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgroupinfov3");
		map.put("form", ChatInit.getImusername());
		map.put("clienttype", "phone");
		map.put("type", "oa");
		map.put("message", servied);
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			ChatManager.getInstance().geteBus().register(this, map.get("command"), messagekey);
			UtilsLog.e("getGroupNames", "成功发送消息--------------------");
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));

		} catch (Exception e) {
		}

	}

	/**
	 * Parses the JSON reply with Gson and inserts the group if its server id is not yet stored,
	 * otherwise updates it. The notify flag comes from preferences, defaulting to an empty string;
	 * a parse error is printed and the group is skipped.
	 */
	public void getgroupinfov3Start(String result) {
		UtilsLog.e("tt", "getgroupinfoStart:start==getgroupinfo===" + result);
		try {
			GroupMessageBean bean = new Gson().fromJson(result, GroupMessageBean.class);
			GroupMessageBean.DataEntity data = bean.getData();
			ImChatGroup group = new ImChatGroup();
			group.serverid = data.getGroupid();
			group.name = data.getGroupname();
			group.grouphost_agentid = data.getMaster();
			group.potrait = data.getPic();
			group.count = "" + data.getCount();
			group.notifyState = sharedPreferences.getString(group.serverid, "");
			group.maxLimit = "" + data.getLimit();
			group.description = data.getNotice();
			group.groupType = data.getType();
			group.groupCard = data.getCardname();
			if (!manager.getExistChatGroupIds().contains(group.serverid)) {
				manager.insertChatGroup(group);
			} else {
				manager.updateChatGroup(group);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getgroupinfov3End(String end) {
		UtilsLog.i("aaaa", "getgroupinfoEnd:end=====" + end);
	}

	// 1.获取当前用户的群ID列表
	private void getGroupIds() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgrouplist");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "home");
		map.put("message", "");
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		// Registration and send errors are swallowed, so after a failed request the worker thread
		// simply ends.
		try {
			ChatManager.getInstance().geteBus().register(this, map.get("command"), messagekey);
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}

	}

	/**
	 * Handles the group-id reply. message and msgContent are parallel comma lists of group ids and
	 * notify flags, so msgContent needs at least as many entries; a shorter one throws, and the
	 * catch skips the deletion pass.
	 */
	public void getgrouplistStart(String result) {
		UtilsLog.i("gyz", "getgrouplistStart:start==getgrouplist===" + result);
		List<String> listServerIds = new ArrayList<String>();
		List<String> listLocalIds = manager.getExistChatGroupIds();
		try {
			Chat chat = new Chat(result);
			String[] serviedId = chat.message.split(","); // 群id
			String[] msg = chat.msgContent.split(",");  //是否有提示音
			for (int i = 0; i < serviedId.length; i++) {
				if (!StringUtils.isNullOrEmpty(serviedId[i])) {
					ImChatGroup group = new ImChatGroup();
					group.serverid = serviedId[i];
					group.notifyState=msg[i];
					group.name="群聊";
					listServerIds.add(group.serverid);
					// Flags are stored for every server group, including ones already stored
					// locally, so getgroupinfov3Start can read them later.
					editor.putString(group.serverid, group.notifyState);
					editor.commit();
					
					if (!listLocalIds.contains(group.serverid)) {
						// Only groups not stored locally get a detail request; known groups keep
						// their stored details.
						getGroupNames(group.serverid);
					}
				}
			}

			// Every local group id the server no longer lists is deleted.
			for (String existChatGroupId : listLocalIds) {
				if (!listServerIds.contains(existChatGroupId)) {
					manager.deleteChatGroupMy(existChatGroupId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getgrouplistEnd(String result) {
	}

	@Override
	public void run() {
		try {
			// An interrupt during the three-second wait skips the request, with no retry.
			Thread.sleep(3000);
			getGroupIds();
		} catch (Exception e) {
		}
	}
}

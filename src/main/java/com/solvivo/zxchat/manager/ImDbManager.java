/*
 * Keeps the local SQLite store of an instant-messaging client for the signed-in account. It holds
 * one-to-one contacts, contact groups, chat groups and their members, organisation units, notices
 * with their replies, and recent contacts. Each method gets a database handle through
 * ChatDatabaseManager, runs one or a few SQL statements, and then either maps cursor rows onto
 * entity objects or maps entity fields onto bound parameters. The username field is the shared
 * key: most statements add a username condition so several accounts can share the same tables.
 * Most methods are synchronized on the instance, and several call each other; for example,
 * insertContact reads the stored remark name before it deletes and reinserts the row.
 */
package com.solvivo.zxchat.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.entity.ChatNotificationBean;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.entity.ImContactGroup;
import com.solvivo.zxchat.entity.NotificationInfo;
import com.solvivo.zxchat.entity.Notifyreplybean;
import com.solvivo.zxchat.entity.QueryUpvoteBean;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 1v1联系人与群成员分开存储
 */
public class ImDbManager {

	/**
	 * Supplies the SQLiteDatabase handle. Each method calls open() on it for every operation and
	 * closes only its own cursors, never the database, so the handle stays available for the next
	 * call.
	 */
	private ChatDatabaseManager mDBManager;

	/**
	 * Table names used when building the SQL below. Several methods also write table names as
	 * literal text (im_chat_group, im_contact, im_chatgroup_member, imnotify, chat), so renaming a
	 * table means changing both the constant and those strings.
	 */
	public static final String tableChatGroup = "im_chat_group";

	public static final String tableChatGroupMember = "im_chatgroup_member";

	public static final String tableContactGroup = "im_contact_group";

	public static final String tableContact = "im_contact";// 1v1
	
	public static final String tableImOrg = "imorgnize"; 
	
	/**
	 * Notice rows. Most readers scope them by the username column, but the company-policy queries
	 * scope them by sendtoid equal to the current user instead.
	 */
	public static final String tableImNotify = "imnotify";
	
	public static final String tableImRecentContact = "imrecentcontact"; 
	
	/**
	 * Reply rows for notices. insertImNotifyReply stores the bean's customerId in messageid,
	 * rpname in notifyauthor and notifyID in noticeID, and the reply readers map those columns
	 * back the same way.
	 */
	public static final String tableImNotifyReply = "imnotifyreply";

	/**
	 * Within this class the field is assigned only here and in the constructor. An instance
	 * therefore keeps the account that was signed in when it was built, and its queries keep
	 * running for that account even after ChatInit reports another one.
	 */
	public String username = ChatInit.getImusername(); // 用来区分不同用户的联系人、群，为了保证联系人和群的唯一性，就需要把用户也做为条件作限制

	/**
	 * Obtains the database manager and then reads the IM user name again, so the field holds the
	 * ChatInit value at construction time rather than only the value from field initialisation.
	 */
	public ImDbManager(Context context) {
		System.currentTimeMillis();
		mDBManager = ChatDatabaseManager.getInstance(context);
		username = ChatInit.getImusername();
	}

	/*************************************************************************************************
	 * 联系人管理
	 *************************************************************************************************/
	public synchronized void insertContact(ImContact imcontact) {
		// Upserts a contact for the current user in four steps: a null or empty online flag
		// becomes "0"; an empty RemarksName is replaced by the one already stored for this name;
		// every existing row with this name and username is deleted; and the new row is inserted.
		// The synchronized lock is reentrant, so the nested calls to getRemarkname and
		// daleteContact do not block on this instance.
		if(StringUtils.isNullOrEmpty(imcontact.online)){
			imcontact.online = "0";
		}
		String remarksname = imcontact.RemarksName;
		// The remark has to be read before daleteContact runs, because after the delete the lookup
		// would find nothing. Example: the caller sends RemarksName "" for name "u1" and the
		// stored row holds "A", so getRemarkname returns "A" and the reinserted row keeps it. With
		// no stored row the lookup returns null, and null is written.
		if (StringUtils.isNullOrEmpty(remarksname)) {// 避免被错误覆盖
			remarksname = getRemarkname(imcontact.name);
		}
		imcontact.RemarksName = remarksname;
		// The delete removes every row for this name and user, which leaves at most one row per
		// name once the insert succeeds. The delete and the insert are separate statements, so
		// when the insert throws, the contact is left absent and the caller only sees a log line.
		daleteContact(imcontact.name);
		UtilsLog.e("sql", imcontact.toString());
		try {
			SQLiteDatabase db = mDBManager.open();
			// The column list, the placeholders and the Object[] must match one for one and in
			// order. The current username field fills the username column, not imcontact.username,
			// and imcontact.attention fills Attention, which getAttentionListContact filters on.
			// Adding a column means adding it in all three places.
			db.execSQL("INSERT INTO " + tableContact
					+ "(name,nickname,potrait,online,company,tel,district,"
					+ "comarea,city,platform,isDelete,"
					+ "Contact_group_id,username,agentid,jobskill,interest,motto,"
					+ "imusername,usertype,SolvivoId,SolvivoName,LogoUrl,CityName,"
					+ "OrgName,Phone,TrueName,Introduction,RemarksName,Attention) "
					+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { imcontact.name, imcontact.nickname,
							imcontact.potrait, imcontact.online,
							imcontact.company, imcontact.tel,
							imcontact.district, imcontact.comarea,
							imcontact.city, imcontact.platform,
							imcontact.isdelete, imcontact.contact_group_id,
							username, imcontact.agentid, imcontact.jobskill,
							imcontact.interest, imcontact.motto,
							imcontact.imusername, imcontact.usertype,
							imcontact.SolvivoId, imcontact.SolvivoName,
							imcontact.LogoUrl, imcontact.CityName,
							imcontact.OrgName, imcontact.Phone,
							imcontact.TrueName, imcontact.Introduction,
							imcontact.RemarksName, imcontact.attention });
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------insertContact---------" + e);
		}
	}

	/**
	 * Adds a contact group row without looking for an existing one. Calling it twice with the same
	 * name leaves two rows, and getListContactGroup then returns both. Errors are logged and
	 * swallowed.
	 */
	public synchronized void insertContactGroup(ImContactGroup imcontactgroup) {
		try {
			SQLiteDatabase db = mDBManager.open();
			String sql = " INSERT INTO " + tableContactGroup
					+ " (name,num_member,username) VALUES (?,?,?) ";
			db.execSQL(sql, new Object[] { imcontactgroup.name,
					imcontactgroup.num_member, username });
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------insertContactGroup---------" + e);
		}
	}

	/**
	 * Removes the contact group with this name for the current user only. Contacts whose
	 * Contact_group_id still holds that name stay in im_contact unchanged. Errors are logged, not
	 * thrown.
	 */
	public synchronized void deleteContactGroup(String groupname) {
		SQLiteDatabase db = null;
		String sql = " DELETE FROM " + tableContactGroup + " WHERE name = ? and username = ?"	;
		try {
			db = mDBManager.open();
			db.execSQL(sql, new Object[] {groupname,username});
		} catch (Exception e) {
			UtilsLog.e("tt", "------daleteContactGroup-----" + e);
		}
	}
	/************************************************************************************************* 
	 * 聊天群管理
	 *************************************************************************************************/
	public synchronized void insertChatGroup(ImChatGroup group) {
		// Inserts a chat group row with no prior delete, so repeated inserts for one serverid
		// produce duplicates. When that happens, getChatGroupByID returns the row with the highest
		// _id and getExistChatGroupIds lists the serverid once per row. grouphost_agentid is
		// stored in group_manager and groupType in grouptype, and the readers take them back from
		// those columns.
		try {
			SQLiteDatabase db = mDBManager.open();
			String sql = " INSERT INTO "
					+ tableChatGroup
					+ "(name,potrait,description,Count,serverid,num_member,username,group_manager,notifyState,grouptype,maxLimit,groupCard)"
					+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?) ";
			db.execSQL(sql, new Object[] { group.name, group.potrait,
					group.description, group.count, group.serverid,
					group.num_member, username, group.grouphost_agentid,
					group.notifyState,group.groupType ,group.maxLimit,group.groupCard}); 
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------insertChatGroup---------" + e);
		}
	}

	public synchronized void insertChatGroupMember(ImChatGroupMember member) {
		// Keeps an existing remark: when the member arrives without RemarksName, the remark stored
		// for the same group, name and user is reused. Nothing is deleted first, unlike
		// insertContact, so one row per member and group is kept only by updateChatGroupMember and
		// insertChatGroupMember_ZX, which delete before they insert.
		String remarksname = member.RemarksName;
		if (StringUtils.isNullOrEmpty(remarksname)) {// 避免被错误覆盖
			remarksname = getGroupMemRemark(member);
		}
		member.RemarksName = remarksname;
		try {
			SQLiteDatabase db = mDBManager.open();
			// The current username field fills the username column, so member rows belong to the
			// signed-in account whatever member.username holds. The column list and the Object[]
			// must stay in the same order, and insertChatGroupMember_ZX repeats this layout.
			db.execSQL("INSERT INTO "
					+ tableChatGroupMember
					+ "(Contact_id,Chat_group_id,name,nickname,online,company,tel,"
					+ "district,comarea,city,Chat_group_name,"
					+ "Chat_group_potrait,username,joinTime,"
					+ "jobskill,interest,motto,imusername,usertype,SolvivoId,"
					+ "SolvivoName,LogoUrl,CityName,OrgName,Phone,TrueName,Introduction,RemarksName)"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { member.contact_id, member.chat_group_id,
							member.name, member.nickname, member.online,
							member.company, member.tel, member.district,
							member.comarea, member.city, member.chat_group_name,
							member.chat_group_potrait, username,
							member.joinTime, member.jobskill, member.interest,
							member.motto, member.imusername, member.usertype,
							member.SolvivoId, member.SolvivoName, member.LogoUrl,
							member.CityName, member.OrgName, member.Phone,
							member.TrueName, member.Introduction,
							member.RemarksName });
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------insertChatGroupMember---------" + e);
		}
	}

	/**
	 * 更新群成员
	 */
	public synchronized void updateGroupMember(ImContact imcontact) {
		// Rewrites member rows using the fields of an ImContact rather than an ImChatGroupMember.
		// The WHERE clause matches on name and username only, so every member row for this person
		// in every group of the current user is changed. Chat_group_id, Chat_group_name and
		// Contact_id keep their stored values.
		String remarksname = imcontact.RemarksName;
		// The fallback remark comes from im_contact through getRemarkname, not from the member
		// table. As a result, a contact's stored remark is copied onto all of this person's member
		// rows.
		if (StringUtils.isNullOrEmpty(remarksname)) {// 避免被错误覆盖
			remarksname = getRemarkname(imcontact.name);
		}
		imcontact.RemarksName = remarksname;
		SQLiteDatabase db = null;
		// Parameters follow the SET list in order and end with the two WHERE values.
		// imcontact.photourl fills Chat_group_potrait and imcontact.registdate fills joinTime, and
		// the last two array entries must stay imcontact.name and username.
		String sql = "update im_chatgroup_member set nickname=?,online=?,company=?,tel=?,"
				+ "district=?,comarea=?,city=?,Chat_group_potrait=?,joinTime=?,"
				+ "jobskill=?,interest=?,motto=?,imusername=?, usertype=?,SolvivoId=?,"
				+ "SoufunName=?,LogoUrl=?,CityName=?,OrgName=?,Phone=?,TrueName=?,Introduction=?,RemarksName=?"
				+ " where name = ? and username = ?";
		try {
			db = mDBManager.open();
			db.execSQL(sql, new Object[] { imcontact.nickname, imcontact.online,
					imcontact.company, imcontact.tel, imcontact.district,
					imcontact.comarea, imcontact.city, imcontact.photourl,
					imcontact.registdate, imcontact.jobskill,
					imcontact.interest, imcontact.motto, imcontact.imusername,
					imcontact.usertype, imcontact.SolvivoId, imcontact.SolvivoName,
					imcontact.LogoUrl, imcontact.CityName, imcontact.OrgName,
					imcontact.Phone, imcontact.TrueName, imcontact.Introduction, imcontact.RemarksName, imcontact.name,
					username });
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------updateGroupMember---------" + e);
		}
	}

	/**
	 * 获取我的好友联系人(带公司)
	 */
	public synchronized List<ImContact> getListContact() {

		// Returns the current user's contacts with isDelete '1', newest _id first. Only rows whose
		// name starts with ChatInit.getImUserType() are kept; the others are skipped after only
		// _id and name have been read.
		Cursor cursor = null;
		List<ImContact> list = new ArrayList<ImContact>();
		SQLiteDatabase db = null;
		// Rows whose isDelete is anything other than the text '1', including null, are not listed.
		// updateContactInfo preserves that stored value when it rewrites a contact.
		String sqlonline = "select * from " + tableContact + " where username='"+username+"' and isDelete='1' order by _id desc ";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sqlonline, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImContact imcontact = new ImContact();
					imcontact._id = cursor
							.getInt(cursor.getColumnIndex("_id"));
					imcontact.name = cursor.getString(cursor
							.getColumnIndex("name"));
					// The prefix is fetched again for every row. If it were "p", a row named "p12"
					// would be filled and added while "x12" would be dropped. A row with a null
					// name throws here, and the catch below ends the whole loop.
					if (imcontact.name.startsWith(ChatInit.getImUserType())) {
						imcontact.nickname = cursor.getString(cursor
								.getColumnIndex("nickname"));
						imcontact.potrait = cursor.getString(cursor
								.getColumnIndex("potrait"));
						imcontact.online = cursor.getString(cursor
								.getColumnIndex("online"));
						imcontact.company = cursor.getString(cursor
								.getColumnIndex("company"));
						imcontact.tel = cursor.getString(cursor
								.getColumnIndex("tel"));
						imcontact.district = cursor.getString(cursor
								.getColumnIndex("district"));
						imcontact.comarea = cursor.getString(cursor
								.getColumnIndex("comarea"));
						imcontact.city = cursor.getString(cursor
								.getColumnIndex("city"));
						imcontact.platform = cursor.getString(cursor
								.getColumnIndex("platform"));
						imcontact.isdelete = cursor.getString(cursor
								.getColumnIndex("isDelete"));
						imcontact.contact_group_id = cursor.getString(cursor
								.getColumnIndex("Contact_group_id"));
						imcontact.agentid = cursor.getString(cursor
								.getColumnIndex("agentid"));
						imcontact.jobskill = cursor.getString(cursor
								.getColumnIndex("jobskill"));
						imcontact.interest = cursor.getString(cursor
								.getColumnIndex("interest"));
						imcontact.motto = cursor.getString(cursor
								.getColumnIndex("motto"));
						imcontact.agentid = cursor.getString(cursor
								.getColumnIndex("agentid"));
						imcontact.imusername = cursor.getString(cursor
								.getColumnIndex("imusername"));
						imcontact.username = cursor.getString(cursor
								.getColumnIndex("username"));
						imcontact.usertype = cursor.getString(cursor
								.getColumnIndex("usertype"));
						imcontact.SolvivoId = cursor.getString(cursor
								.getColumnIndex("SolvivoId"));
						imcontact.SolvivoName = cursor.getString(cursor
								.getColumnIndex("SolvivoName"));
						imcontact.LogoUrl = cursor.getString(cursor
								.getColumnIndex("LogoUrl"));
						imcontact.CityName = cursor.getString(cursor
								.getColumnIndex("CityName"));
						imcontact.OrgName = cursor.getString(cursor
								.getColumnIndex("OrgName"));
						imcontact.Phone = cursor.getString(cursor
								.getColumnIndex("Phone"));
						imcontact.TrueName = cursor.getString(cursor
								.getColumnIndex("TrueName"));
						imcontact.Introduction = cursor.getString(cursor
								.getColumnIndex("Introduction"));
						imcontact.RemarksName = cursor.getString(cursor
								.getColumnIndex("RemarksName"));
						list.add(imcontact);
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the loop early. The list built up to that row is still returned
			// after the cursor is closed, so callers cannot tell a partial result from a complete
			// one.
			e.printStackTrace();
		} finally {
			// Closing the cursor in finally covers both normal completion and exceptions. The
			// database handle itself is left open for the next call.
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * 获取我的关注列表
	 */
	public synchronized List<ImContact> getAttentionListContact() {

		// Uses the same mapping and name-prefix filter as getListContact, limited to rows whose
		// Attention is '1'; updateContactAttentionInfo sets that column. Exceptions here are
		// swallowed without a log, and the partial list is returned.
		Cursor cursor = null;
		List<ImContact> list = new ArrayList<ImContact>();
		SQLiteDatabase db = null;
		String sql = "select * from " + tableContact + " where username='"+username+"'and Attention='1'" +
				" and isDelete='1' order by _id desc ";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImContact imcontact = new ImContact();
					imcontact._id = cursor
							.getInt(cursor.getColumnIndex("_id"));
					imcontact.name = cursor.getString(cursor
							.getColumnIndex("name"));
					if (imcontact.name.startsWith(ChatInit.getImUserType())) { 
					imcontact.nickname = cursor.getString(cursor
							.getColumnIndex("nickname"));
					imcontact.potrait = cursor.getString(cursor
							.getColumnIndex("potrait"));
					imcontact.online = cursor.getString(cursor
							.getColumnIndex("online"));
					imcontact.company = cursor.getString(cursor
							.getColumnIndex("company"));
					imcontact.tel = cursor.getString(cursor
							.getColumnIndex("tel"));
					imcontact.district = cursor.getString(cursor
							.getColumnIndex("district"));
					imcontact.comarea = cursor.getString(cursor
							.getColumnIndex("comarea"));
					imcontact.city = cursor.getString(cursor
							.getColumnIndex("city"));
					imcontact.platform = cursor.getString(cursor
							.getColumnIndex("platform"));
					imcontact.isdelete = cursor.getString(cursor
							.getColumnIndex("isDelete"));
					imcontact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					imcontact.agentid = cursor.getString(cursor
							.getColumnIndex("agentid"));
					imcontact.jobskill = cursor.getString(cursor
							.getColumnIndex("jobskill"));
					imcontact.interest = cursor.getString(cursor
							.getColumnIndex("interest"));
					imcontact.motto = cursor.getString(cursor
							.getColumnIndex("motto"));
					imcontact.agentid = cursor.getString(cursor
							.getColumnIndex("agentid"));
					imcontact.imusername = cursor.getString(cursor
							.getColumnIndex("imusername"));
					imcontact.username = cursor.getString(cursor
							.getColumnIndex("username"));
					imcontact.usertype = cursor.getString(cursor
							.getColumnIndex("usertype"));
					imcontact.SolvivoId = cursor.getString(cursor
							.getColumnIndex("SolvivoId"));
					imcontact.SolvivoName = cursor.getString(cursor
							.getColumnIndex("SolvivoName"));
					imcontact.LogoUrl = cursor.getString(cursor
							.getColumnIndex("LogoUrl"));
					imcontact.CityName = cursor.getString(cursor
							.getColumnIndex("CityName"));
					imcontact.OrgName = cursor.getString(cursor
							.getColumnIndex("OrgName"));
					imcontact.Phone = cursor.getString(cursor
							.getColumnIndex("Phone"));
					imcontact.TrueName = cursor.getString(cursor
							.getColumnIndex("TrueName"));
					imcontact.Introduction = cursor.getString(cursor
							.getColumnIndex("Introduction"));
					imcontact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					list.add(imcontact);
				   }
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * This method is not synchronized, so it can run at the same time as the synchronized methods
	 * of this instance. It builds a name-keyed map of undeleted contacts in the fixed default
	 * group named in the query, with no user-type prefix filter. Rows are read newest first, so
	 * when two rows share a name the older one is put last and wins: ids 5 then 3 leave the row
	 * with _id 3 in the map.
	 */
	public HashMap<String, ImContact> getMapContent() {
		Cursor cursor = null;
		HashMap<String, ImContact> map = new HashMap<String, ImContact>();
		SQLiteDatabase db = null;
		String sql = "select * from " + tableContact
				+ " where  username='"+username+"' and isDelete='1' and Contact_group_id ='我的好友' order by _id desc ";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImContact imcontact = new ImContact();
					imcontact._id = cursor
							.getInt(cursor.getColumnIndex("_id"));
					imcontact.name = cursor.getString(cursor
							.getColumnIndex("name"));
					imcontact.nickname = cursor.getString(cursor
							.getColumnIndex("nickname"));
					imcontact.potrait = cursor.getString(cursor
							.getColumnIndex("potrait"));
					imcontact.online = cursor.getString(cursor
							.getColumnIndex("online"));
					imcontact.company = cursor.getString(cursor
							.getColumnIndex("company"));	
					imcontact.tel = cursor.getString(cursor
							.getColumnIndex("tel"));
					imcontact.district = cursor.getString(cursor
							.getColumnIndex("district"));
					imcontact.comarea = cursor.getString(cursor
							.getColumnIndex("comarea"));
					imcontact.city = cursor.getString(cursor
							.getColumnIndex("city"));
					imcontact.platform = cursor.getString(cursor
							.getColumnIndex("platform"));
					imcontact.isdelete = cursor.getString(cursor
							.getColumnIndex("isDelete"));
					imcontact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					imcontact.agentid = cursor.getString(cursor
							.getColumnIndex("agentid"));
					imcontact.jobskill = cursor.getString(cursor
							.getColumnIndex("jobskill"));
					imcontact.interest = cursor.getString(cursor
							.getColumnIndex("interest"));
					imcontact.motto = cursor.getString(cursor
							.getColumnIndex("motto"));
					imcontact.agentid = cursor.getString(cursor
							.getColumnIndex("agentid"));
					imcontact.imusername = cursor.getString(cursor
							.getColumnIndex("imusername"));
					imcontact.username = cursor.getString(cursor
							.getColumnIndex("username"));
					imcontact.usertype = cursor.getString(cursor
							.getColumnIndex("usertype"));
					imcontact.SolvivoId = cursor.getString(cursor
							.getColumnIndex("SolvivoId"));
					imcontact.SolvivoName = cursor.getString(cursor
							.getColumnIndex("SolvivoName"));
					imcontact.LogoUrl = cursor.getString(cursor
							.getColumnIndex("LogoUrl"));
					imcontact.CityName = cursor.getString(cursor
							.getColumnIndex("CityName"));
					imcontact.OrgName = cursor.getString(cursor
							.getColumnIndex("OrgName"));
					imcontact.Phone = cursor.getString(cursor
							.getColumnIndex("Phone"));
					imcontact.TrueName = cursor.getString(cursor
							.getColumnIndex("TrueName"));
					imcontact.Introduction = cursor.getString(cursor
							.getColumnIndex("Introduction"));
					imcontact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					// HashMap.put replaces an earlier entry with the same name, and this
					// replacement is what makes the last row read win.
					map.put(imcontact.name, imcontact);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "---------getListContact----online-----" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return map;
	}
	
	/**
	 * 搜索群列表/或群成员
	 */
	public synchronized List<ImChatGroup> searchListChatGroup(String str) {

		// Loads every chat group of the current user in _id order. A group is kept when its name
		// contains str, or otherwise when searchImChatGroupMember finds a member nickname matching
		// str. The member search is a nested query that runs while this cursor is still open and
		// re-enters this instance's lock, which Java's reentrant monitors allow.
		Cursor cursor = null;
		List<ImChatGroup> listgroup = null;
		SQLiteDatabase db = null;
		String sql = "select * from " + tableChatGroup + " where username='"+username+"' order by _id asc";
		try {
			listgroup = new ArrayList<ImChatGroup>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					UtilsLog.e("tt", "========getListChatGroup=======");
					ImChatGroup item = new ImChatGroup();
					item._id = cursor.getInt(cursor.getColumnIndex("_id"));
					item.name = cursor.getString(cursor.getColumnIndex("name"));
					item.num_member = cursor.getString(cursor
							.getColumnIndex("num_member"));
					item.potrait = cursor.getString(cursor
							.getColumnIndex("potrait"));
					item.description = cursor.getString(cursor
							.getColumnIndex("description"));
					item.serverid = cursor.getString(cursor
							.getColumnIndex("serverid"));
					item.count = cursor.getString(cursor.getColumnIndex("Count"));
					item.grouphost_agentid = cursor.getString(cursor
							.getColumnIndex("group_manager"));
					item.maxLimit = cursor.getString(cursor.getColumnIndex("maxLimit"));
					item.groupCard = cursor.getString(cursor.getColumnIndex("groupCard"));
					// Group names are matched with a case-sensitive Java contains, while member
					// nicknames go through SQL LIKE, which SQLite compares case-insensitively for
					// ASCII letters. Example: str "dev" keeps "dev team" directly, but keeps "Ops"
					// only if some member nickname contains "DEV" or "dev". A null str or a null
					// group name throws, and the catch returns the groups gathered so far.
					if(item.name.contains(str)){
						listgroup.add(item);
					}else{
						if(searchImChatGroupMember(str, item.serverid)){
							listgroup.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getListChatGroup------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// The list is created before the query, so the result is empty rather than null when the
		// query fails.
		return listgroup;
	}
	
	/**
	 * 搜索群列表中的成员
	 */
	public synchronized boolean searchImChatGroupMember(String str, String group_id) {
		// Returns true as soon as one member row of the group has a nickname containing str. Any %
		// or _ inside str acts as a LIKE wildcard, so searching for "_" matches every nickname of
		// at least one character. Query errors are swallowed and reported as no match.
		Cursor cursor = null;
		List<ImChatGroupMember> list = new ArrayList<ImChatGroupMember>();
		SQLiteDatabase db = null;
		String sql = "select * from " + tableChatGroupMember
				+ " where  username=? and Chat_group_id=? and nickname like ? ";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, group_id, "%" + str + "%" });

			if (cursor != null) {
				if(cursor.moveToNext()){
					return true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}
	
	/**
	 * 搜索群列表
	 */
	public synchronized List<ImChatGroup> searchImChatGroup(String str) {
		// Matching happens in SQL only, on the group name, so member nicknames are not searched,
		// unlike searchListChatGroup. notifyState and groupType are not filled in the returned
		// items.
		Cursor cursor = null;
		List<ImChatGroup> list = new ArrayList<ImChatGroup>();
		SQLiteDatabase db = null;
		String sql = "select * from " + tableChatGroup
				+ " where  username=? and name like ? ";
		try {
			list = new ArrayList<ImChatGroup>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, "%" + str + "%" });

			if (cursor != null) {
				while (cursor.moveToNext()) {
					UtilsLog.e("tt", "========getListChatGroup=======");
					ImChatGroup item = new ImChatGroup();
					item._id = cursor.getInt(cursor.getColumnIndex("_id"));
					item.name = cursor.getString(cursor.getColumnIndex("name"));
					item.num_member = cursor.getString(cursor
							.getColumnIndex("num_member"));
					item.potrait = cursor.getString(cursor
							.getColumnIndex("potrait"));
					item.description = cursor.getString(cursor
							.getColumnIndex("description"));
					item.serverid = cursor.getString(cursor
							.getColumnIndex("serverid"));
					item.count = cursor.getString(cursor.getColumnIndex("Count"));
					item.grouphost_agentid = cursor.getString(cursor
							.getColumnIndex("group_manager"));
					item.maxLimit = cursor.getString(cursor.getColumnIndex("maxLimit"));
					item.groupCard = cursor.getString(cursor.getColumnIndex("groupCard"));
					list.add(item);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getListChatGroup------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * 搜索我的联系人
	 */
	public synchronized List<ImContact> searchImcontact(String str) {
		// Finds undeleted contacts of the current user where any of five columns (name,
		// RemarksName, nickname, SolvivoName, TrueName) contains str. The same pattern is bound
		// five times, so the argument array must hold username followed by exactly five copies. No
		// user-type prefix filter or ORDER BY applies, so results come in whatever order SQLite
		// returns.
		Cursor cursor = null;
		List<ImContact> list = new ArrayList<ImContact>();
		SQLiteDatabase db = null;
		String like = "%" + str + "%";
		String sql = "select * from " + tableContact
				+ " where  username=? and (name like ? or RemarksName like ? or nickname like ? or "
				+ " SolvivoName like ? or TrueName like ?) "
				+ " and isDelete=1";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, like, like, like, like, like });

			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImContact imcontact = new ImContact();
					imcontact._id = cursor
							.getInt(cursor.getColumnIndex("_id"));
					imcontact.name = cursor.getString(cursor
							.getColumnIndex("name"));
					// A null name makes equals throw. The inner catch absorbs the exception, so
					// that row is still filled and added instead of being skipped or ending the
					// loop.
					try {
						if (imcontact.name.equals(username)) {
							continue;//把自己过滤掉
						}
					} catch (Exception e) {
					}
					imcontact.nickname = cursor.getString(cursor
							.getColumnIndex("nickname"));
					imcontact.potrait = cursor.getString(cursor
							.getColumnIndex("potrait"));
					imcontact.online = cursor.getString(cursor
							.getColumnIndex("online"));
					imcontact.company = cursor.getString(cursor
							.getColumnIndex("company"));
					imcontact.tel = cursor.getString(cursor
							.getColumnIndex("tel"));
					imcontact.district = cursor.getString(cursor
							.getColumnIndex("district"));
					imcontact.comarea = cursor.getString(cursor
							.getColumnIndex("comarea"));
					imcontact.city = cursor.getString(cursor
							.getColumnIndex("city"));
					imcontact.platform = cursor.getString(cursor
							.getColumnIndex("platform"));
					imcontact.isdelete = cursor.getString(cursor
							.getColumnIndex("isDelete"));
					imcontact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					imcontact.agentid = cursor.getString(cursor
							.getColumnIndex("agentid"));
					imcontact.jobskill = cursor.getString(cursor
							.getColumnIndex("jobskill"));
					imcontact.interest = cursor.getString(cursor
							.getColumnIndex("interest"));
					imcontact.motto = cursor.getString(cursor
							.getColumnIndex("motto"));
					imcontact.agentid = cursor.getString(cursor
							.getColumnIndex("agentid"));
					imcontact.imusername = cursor.getString(cursor
							.getColumnIndex("imusername"));
					imcontact.username = cursor.getString(cursor
							.getColumnIndex("username"));
					imcontact.usertype = cursor.getString(cursor
							.getColumnIndex("usertype"));
					imcontact.SolvivoId = cursor.getString(cursor
							.getColumnIndex("SolvivoId"));
					imcontact.SolvivoName = cursor.getString(cursor
							.getColumnIndex("SolvivoName"));
					imcontact.LogoUrl = cursor.getString(cursor
							.getColumnIndex("LogoUrl"));
					imcontact.CityName = cursor.getString(cursor
							.getColumnIndex("CityName"));
					imcontact.OrgName = cursor.getString(cursor
							.getColumnIndex("OrgName"));
					imcontact.Phone = cursor.getString(cursor
							.getColumnIndex("Phone"));
					imcontact.TrueName = cursor.getString(cursor
							.getColumnIndex("TrueName"));
					imcontact.Introduction = cursor.getString(cursor
							.getColumnIndex("Introduction"));
					imcontact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					list.add(imcontact);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "---------getListContact----online-----" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * 获取联系人分组
	 */
	public synchronized List<ImContactGroup> getListContactGroup() {

		// Returns contact groups oldest first. The list is assigned before open and rawQuery run,
		// so a failure in either still leaves it non-null, and the size log after finally cannot
		// throw.
		Cursor cursor = null;
		List<ImContactGroup> listgroup = null;
		SQLiteDatabase db = null;
		String sql = "select * from " + tableContactGroup + " where username='"+username+"' order by _id asc";
		try {
			listgroup = new ArrayList<ImContactGroup>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					UtilsLog.e("tt", "========getListContactGroup=======");
					ImContactGroup item = new ImContactGroup();
					item._id = cursor.getInt(cursor.getColumnIndex("_id"));
					item.name = cursor.getString(cursor.getColumnIndex("name"));
					item.num_member = cursor.getString(cursor
							.getColumnIndex("num_member"));
					listgroup.add(item);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getListContactGroup------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		UtilsLog.e("tt", "========getListContactGroup=======" + listgroup.size());
		return listgroup;
	}	
	
	/**
	 * 获取聊天群列表
	 */
	public synchronized HashMap<String, ImChatGroup> getMapChatGroup() {

		// Maps serverid to a group object that holds only name and serverid; every other field
		// keeps its default. With duplicate serverid rows, the later _id in ascending order
		// overwrites the earlier one, so the newest name is kept. An empty map is returned when
		// the user has no groups.
		Cursor cursor = null;
		HashMap<String, ImChatGroup> listgroup = null;
		SQLiteDatabase db = null;
		String sql = "select * from " + tableChatGroup + " where username='"+username+"' order by _id asc";
		try {
			listgroup = new HashMap<String, ImChatGroup>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					UtilsLog.e("tt", "========getMapChatGroup=======");
					ImChatGroup item = new ImChatGroup();
					item.name = cursor.getString(cursor.getColumnIndex("name"));
					item.serverid = cursor.getString(cursor
							.getColumnIndex("serverid"));
					listgroup.put(item.serverid, item);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getMapChatGroup------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return listgroup;
	}

	/**
	 * 获取已存在与数据库中的聊天群
	 */
	public synchronized List<String> getExistChatGroupIds() {
		// Lists the serverid of every chat group row of the user, one entry per row. A group that
		// insertChatGroup stored twice therefore appears twice. Errors are printed, and whatever
		// was collected is returned.
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = null;
		String sql = "select * from " + tableChatGroup + " where username='"+username+"' order by _id asc";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor
							.getColumnIndex("serverid")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * 获取聊天群列表
	 */
	public synchronized List<ImChatGroup> getListChatGroup() {
		// Returns all of the user's chat groups newest first, with most columns including
		// notifyState. groupType is not read here; getChatGroupByID does read it.
		Cursor cursor = null;
		List<ImChatGroup> listgroup = null;
		SQLiteDatabase db = null;
		String sql = "select * from " + tableChatGroup
				+ " where username='"+username+"' order by _id desc";
		try {
			listgroup = new ArrayList<ImChatGroup>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImChatGroup item = new ImChatGroup();
					item._id = cursor.getInt(cursor.getColumnIndex("_id"));
					item.name = cursor.getString(cursor.getColumnIndex("name"));
					item.num_member = cursor.getString(cursor
							.getColumnIndex("num_member"));
					item.potrait = cursor.getString(cursor
							.getColumnIndex("potrait"));
					item.description = cursor.getString(cursor
							.getColumnIndex("description"));
					item.serverid = cursor.getString(cursor
							.getColumnIndex("serverid"));
					item.count = cursor.getString(cursor.getColumnIndex("Count"));
					item.grouphost_agentid = cursor.getString(cursor
							.getColumnIndex("group_manager"));
					item.notifyState = cursor.getString(cursor
							.getColumnIndex("notifyState"));
					item.maxLimit = cursor.getString(cursor.getColumnIndex("maxLimit"));
					item.groupCard = cursor.getString(cursor.getColumnIndex("groupCard"));
					listgroup.add(item);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getListChatGroup------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return listgroup;
	}
	
	/**
	 * Returns null when the user has no row for this serverid. The loop builds a new object for
	 * each row and keeps only the last one, so with duplicates the row with the highest _id is
	 * returned because of the ascending order.
	 */
	public synchronized ImChatGroup getChatGroupByID(String groupserverid) {
		Cursor cursor = null;
		ImChatGroup item = null;
		SQLiteDatabase db = null;
		String sql = "select * from " + tableChatGroup
				+ " where username=? and serverid=? order by _id asc";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, groupserverid });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					item = new ImChatGroup();
					item._id = cursor.getInt(cursor.getColumnIndex("_id"));
					item.name = cursor.getString(cursor.getColumnIndex("name"));
					item.num_member = cursor.getString(cursor
							.getColumnIndex("num_member"));
					item.potrait = cursor.getString(cursor
							.getColumnIndex("potrait"));
					item.description = cursor.getString(cursor
							.getColumnIndex("description"));
					item.serverid = cursor.getString(cursor
							.getColumnIndex("serverid"));
					item.count = cursor.getString(cursor.getColumnIndex("Count"));
					item.grouphost_agentid = cursor.getString(cursor
							.getColumnIndex("group_manager"));
					item.notifyState = cursor.getString(cursor
							.getColumnIndex("notifyState"));
					item.groupType = cursor.getString(cursor
							.getColumnIndex("grouptype"));
					item.maxLimit = cursor.getString(cursor.getColumnIndex("maxLimit"));
					item.groupCard = cursor.getString(cursor.getColumnIndex("groupCard"));
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getListChatGroup------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return item;
	}

	/**
	 * 获取聊天群成员，只包含必要信息
	 * @param chat_group_id
	 */
	public synchronized List<ImChatGroupMember> getListChatGroupMember_lite(
			String chat_group_id) {
		// Fills only name, nickname, contact_id and chat_group_potrait. The WHERE clause spells
		// chat_group_id in lower case, and because SQLite column names are case-insensitive it
		// matches the Chat_group_id column written by the inserts.
		Cursor cursor = null;
		List<ImChatGroupMember> list = null;
		SQLiteDatabase db = null;
		String sql = "select * from " + tableChatGroupMember
				+ " where username=? and chat_group_id=? order by _id asc";
		try {
			list = new ArrayList<ImChatGroupMember>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, chat_group_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImChatGroupMember member = new ImChatGroupMember();
					member.name = cursor.getString(cursor.getColumnIndex("name"));
					member.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					member.contact_id = cursor.getString(cursor
							.getColumnIndex("Contact_id"));
					member.chat_group_potrait = cursor.getString(cursor
							.getColumnIndex("Chat_group_potrait"));
					list.add(member);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getListChatGroup------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * 获取聊天群成员
	 * @param chat_group_id
	 */
	public synchronized List<ImChatGroupMember> getListChatGroupMember(
			String chat_group_id) {
		// Reads every profile column of the group's members in insertion order. Each result's
		// username is the stored owner column, which equals the current user because of the
		// filter, not the member's own IM name.
		Cursor cursor = null;
		List<ImChatGroupMember> list = null;
		SQLiteDatabase db = null;
		String sql = "select * from " + tableChatGroupMember
				+ " where username=? and chat_group_id=? order by _id asc";
		try {
			list = new ArrayList<ImChatGroupMember>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, chat_group_id });

			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImChatGroupMember member = new ImChatGroupMember();
					member._id = cursor.getInt(cursor.getColumnIndex("_id"));
					member.name = cursor.getString(cursor.getColumnIndex("name"));
					member.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					member.contact_id = cursor.getString(cursor
							.getColumnIndex("Contact_id"));
					member.chat_group_id = cursor.getString(cursor
							.getColumnIndex("Chat_group_id"));
					member.chat_group_name = cursor.getString(cursor
							.getColumnIndex("Chat_group_name"));
					member.chat_group_potrait = cursor.getString(cursor
							.getColumnIndex("Chat_group_potrait"));
					member.isdelete = cursor.getString(cursor
							.getColumnIndex("isDelete"));
					member.online = cursor.getString(cursor
							.getColumnIndex("online"));
					member.company = cursor.getString(cursor
							.getColumnIndex("company"));
					member.tel = cursor.getString(cursor
							.getColumnIndex("tel"));
					member.district = cursor.getString(cursor
							.getColumnIndex("district"));
					member.comarea = cursor.getString(cursor
							.getColumnIndex("comarea"));
					member.city = cursor.getString(cursor
							.getColumnIndex("city"));
					member.jobskill = cursor.getString(cursor
							.getColumnIndex("jobskill"));
					member.interest = cursor.getString(cursor
							.getColumnIndex("interest"));
					member.motto = cursor.getString(cursor
							.getColumnIndex("motto"));
					member.imusername = cursor.getString(cursor
							.getColumnIndex("imusername"));
					member.username = cursor.getString(cursor
							.getColumnIndex("username"));
					member.usertype = cursor.getString(cursor
							.getColumnIndex("usertype"));
					member.SolvivoId = cursor.getString(cursor
							.getColumnIndex("SolvivoId"));
					member.SolvivoName = cursor.getString(cursor
							.getColumnIndex("SolvivoName"));
					member.LogoUrl = cursor.getString(cursor
							.getColumnIndex("LogoUrl"));
					member.CityName = cursor.getString(cursor
							.getColumnIndex("CityName"));
					member.OrgName = cursor.getString(cursor
							.getColumnIndex("OrgName"));
					member.Phone = cursor.getString(cursor
							.getColumnIndex("Phone"));
					member.TrueName = cursor.getString(cursor
							.getColumnIndex("TrueName"));
					member.Introduction = cursor.getString(cursor
							.getColumnIndex("Introduction"));
					member.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					list.add(member);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getListChatGroup------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * 获取聊天群 除自己外的成员
	 * @param chat_group_id
	 */
	public synchronized List<ImChatGroupMember> getListChatGroupMember_removeMyself(
			String chat_group_id) {
		// Uses the same mapping as getListChatGroupMember but binds username twice: once for
		// ownership and once to drop the row whose name is the signed-in account. Errors are
		// swallowed without a log, leaving the partial list.
		Cursor cursor = null;
		List<ImChatGroupMember> list = null;
		SQLiteDatabase db = null;
		String sql = "select * from " + tableChatGroupMember
				+ " where username=? and name!=? and chat_group_id=? order by _id asc";
		try {
			list = new ArrayList<ImChatGroupMember>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, username, chat_group_id });

			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImChatGroupMember member = new ImChatGroupMember();
					member._id = cursor.getInt(cursor.getColumnIndex("_id"));
					member.name = cursor.getString(cursor.getColumnIndex("name"));
					member.nickname = cursor.getString(cursor
							.getColumnIndex("nickname"));
					member.contact_id = cursor.getString(cursor
							.getColumnIndex("Contact_id"));
					member.chat_group_id = cursor.getString(cursor
							.getColumnIndex("Chat_group_id"));
					member.chat_group_name = cursor.getString(cursor
							.getColumnIndex("Chat_group_name"));
					member.chat_group_potrait = cursor.getString(cursor
							.getColumnIndex("Chat_group_potrait"));
					member.isdelete = cursor.getString(cursor
							.getColumnIndex("isDelete"));
					member.online = cursor.getString(cursor
							.getColumnIndex("online"));
					member.company = cursor.getString(cursor
							.getColumnIndex("company"));
					member.tel = cursor.getString(cursor
							.getColumnIndex("tel"));
					member.district = cursor.getString(cursor
							.getColumnIndex("district"));
					member.comarea = cursor.getString(cursor
							.getColumnIndex("comarea"));
					member.city = cursor.getString(cursor
							.getColumnIndex("city"));
					member.jobskill = cursor.getString(cursor
							.getColumnIndex("jobskill"));
					member.interest = cursor.getString(cursor
							.getColumnIndex("interest"));
					member.motto = cursor.getString(cursor
							.getColumnIndex("motto"));
					member.imusername = cursor.getString(cursor
							.getColumnIndex("imusername"));
					member.username = cursor.getString(cursor
							.getColumnIndex("username"));
					member.usertype = cursor.getString(cursor
							.getColumnIndex("usertype"));
					member.SolvivoId = cursor.getString(cursor
							.getColumnIndex("SolvivoId"));
					member.SolvivoName = cursor.getString(cursor
							.getColumnIndex("SolvivoName"));
					member.LogoUrl = cursor.getString(cursor
							.getColumnIndex("LogoUrl"));
					member.CityName = cursor.getString(cursor
							.getColumnIndex("CityName"));
					member.OrgName = cursor.getString(cursor
							.getColumnIndex("OrgName"));
					member.Phone = cursor.getString(cursor
							.getColumnIndex("Phone"));
					member.TrueName = cursor.getString(cursor
							.getColumnIndex("TrueName"));
					member.Introduction = cursor.getString(cursor
							.getColumnIndex("Introduction"));
					member.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					list.add(member);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * 获取群成员map（key-名字，）
	 * @param chat_group_id
	 */
	public HashMap<String, ImChatGroupMember> getMapChatgroupMember(
			String chat_group_id) {
		// This method is not synchronized. It keys members by name, and nickname, online, company,
		// tel and the address fields are not read here. When two rows in one group share a name,
		// the one with the higher _id replaces the other in the map.
		Cursor cursor = null;
		HashMap<String, ImChatGroupMember> list = null;
		SQLiteDatabase db = null;
		String sql = "select * from " + tableChatGroupMember
				+ " where username=? and chat_group_id=? order by _id asc";
		try {
			list = new HashMap<String, ImChatGroupMember>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, chat_group_id });

			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImChatGroupMember member = new ImChatGroupMember();
					member._id = cursor.getInt(cursor.getColumnIndex("_id"));
					member.name = cursor.getString(cursor.getColumnIndex("name"));
					member.contact_id = cursor.getString(cursor
							.getColumnIndex("Contact_id"));
					member.chat_group_id = cursor.getString(cursor
							.getColumnIndex("Chat_group_id"));
					member.chat_group_name = cursor.getString(cursor
							.getColumnIndex("Chat_group_name"));
					member.chat_group_potrait = cursor.getString(cursor
							.getColumnIndex("Chat_group_potrait"));
					member.isdelete = cursor.getString(cursor
							.getColumnIndex("isDelete"));
					member.jobskill = cursor.getString(cursor
							.getColumnIndex("jobskill"));
					member.interest = cursor.getString(cursor
							.getColumnIndex("interest"));
					member.motto = cursor.getString(cursor
							.getColumnIndex("motto"));
					member.imusername = cursor.getString(cursor
							.getColumnIndex("imusername"));
					member.username = cursor.getString(cursor
							.getColumnIndex("username"));
					member.usertype = cursor.getString(cursor
							.getColumnIndex("usertype"));
					member.SolvivoId = cursor.getString(cursor
							.getColumnIndex("SolvivoId"));
					member.SolvivoName = cursor.getString(cursor
							.getColumnIndex("SolvivoName"));
					member.LogoUrl = cursor.getString(cursor
							.getColumnIndex("LogoUrl"));
					member.CityName = cursor.getString(cursor
							.getColumnIndex("CityName"));
					member.OrgName = cursor.getString(cursor
							.getColumnIndex("OrgName"));
					member.Phone = cursor.getString(cursor
							.getColumnIndex("Phone"));
					member.TrueName = cursor.getString(cursor
							.getColumnIndex("TrueName"));
					member.Introduction = cursor.getString(cursor
							.getColumnIndex("Introduction"));
					member.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					list.put(member.name, member);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getmapChatGroup------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * 获取聊天记录头像url
	 */
	public synchronized String getphotourlforchat(Chat chat) {
		// Returns the avatar URL for a chat. Group chats use the icon carried by the chat itself.
		// One-to-one chats look the other party up in im_contact, preferring potrait and falling
		// back to LogoUrl.
		String photourl = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// command is tested with contains, so any command text that includes "group" is treated as
		// a group chat, and chat.icon is returned as it is, including when it is null.
		if (chat != null && !StringUtils.isNullOrEmpty(chat.command)
				&& chat.command.contains("group")) {
			photourl = chat.icon;
		} else if (chat != null) {
			String photoname;
			// A null chat fails the group test above and skips this lookup, so null is returned.
			// In a one-to-one chat the avatar belongs to the other party. So when
			// the message was addressed to the current user, the sender's name is used.
			if (chat.tousername.equals(username)) {
				photoname = chat.username;
			} else {
				photoname = chat.tousername;
			}
			Log.d("Ooooooooooooooooo", "username=" + chat.username);
			Log.d("Ooooooooooooooooo", "tousername=" + chat.tousername);
			Log.d("Ooooooooooooooooo", photoname);
			// The lookup covers only the current owner's contacts, so the result stays null when
			// the other party is not stored. chat.tousername must be non-null, because the equals
			// call above runs outside the try and its exception is not caught here.
			String sq = "select potrait,LogoUrl from " + tableContact
					+ " where username=? and name=?";
			try {
				db = mDBManager.open();
				cursor = db.rawQuery(sq, new String[] { username, photoname });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						photourl = cursor.getString(cursor
								.getColumnIndex("potrait"));
						// The fallback runs for each row that is read, and the last row decides.
						// Example: potrait "" with a non-empty LogoUrl returns the LogoUrl, while
						// a non-empty potrait is returned without looking at LogoUrl.
						if (photourl == null || "".equals(photourl)) {
							photourl = cursor.getString(cursor
									.getColumnIndex("LogoUrl"));
						}
					}
				}
			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return photourl;
	}

	/**
	 * 获取通知头像url
	 */
	public synchronized String getphotourlforNotice(Chat chat) {
		// Looks up a notice sender's logo in imnotify for the current user. The sender id is the
		// second ':'-separated piece of chat.form, so "org:42" gives "42". A form without ':' or a
		// null chat throws inside the try, which is logged and yields null.
		String photourl = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String table = tableImNotify;
		String sq = "select * from " + table + " where username = ? and senduserid = ? ";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sq, new String[]{username, chat.form.split(":")[1]});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Rows whose logourl is null are passed over, and the first non-null value
					// ends the loop, so an empty string still counts as found.
					photourl = cursor.getString(cursor.getColumnIndex("logourl"));
					if (photourl == null) {
						continue;
					}
					break;
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getAllImNotifyInfo------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return photourl;
	}
	
	/**
	 * 获取群成员头像
	 */
	public synchronized String getPhotoUrlForMember(ImChatGroupMember member) {
		// Resolves a member avatar in three steps. It uses the member's own LogoUrl; then any
		// im_chatgroup_member row of the user with the same name (LogoUrl, else
		// chat_group_potrait); then the im_contact row (LogoUrl, else potrait). It returns "" for
		// a null member or an empty name, and each later step runs only while the URL is still
		// null or empty by StringUtils.isNullOrEmpty.
		String photourl = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		if (member == null) {
			return photourl;
		}
		if (!StringUtils.isNullOrEmpty(member.LogoUrl)) {
			photourl = member.LogoUrl;
		} else {
			if (StringUtils.isNullOrEmpty(member.name)) {
				return photourl;
			}
			String sql = "select LogoUrl,chat_group_potrait from "
					+ tableChatGroupMember + " where username=? and name=?";
			try {
				db = mDBManager.open();
				cursor = db.rawQuery(sql, new String[] { username, member.name });
				if (cursor != null) {
					// The member lookup ignores Chat_group_id, so a row from any of the user's
					// groups can supply the URL, and the last matching row read wins.
					while (cursor.moveToNext()) {
						photourl = cursor.getString(cursor
								.getColumnIndex("LogoUrl"));

						if (StringUtils.isNullOrEmpty(photourl)) {
							photourl = cursor.getString(cursor
									.getColumnIndex("chat_group_potrait"));
						}
					}
				}
			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
					// Clearing the reference means that if the second open or rawQuery throws
					// before it assigns a cursor, the second finally does not act on the first,
					// already closed cursor.
					cursor = null;
				}
			}
			// The contact table is consulted only when the member rows gave nothing usable. A
			// person stored only as a contact, never as a group member, still gets an avatar this
			// way.
			if (StringUtils.isNullOrEmpty(photourl)) {
				String sq = "select potrait,LogoUrl from " + tableContact
						+ " where username=? and name=?";
				try {
					db = mDBManager.open();
					cursor = db.rawQuery(sq, new String[] { username, member.name });
					if (cursor != null) {
						while (cursor.moveToNext()) {
							photourl = cursor.getString(cursor
									.getColumnIndex("LogoUrl"));
							if (StringUtils.isNullOrEmpty(photourl)) {
								photourl = cursor.getString(cursor
										.getColumnIndex("potrait"));
							}
						}
					}
				} catch (Exception e) {

				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return photourl;
	}

	/**
	 * Deletes by the contact's name for the current user, using the same statement as the two
	 * other daleteContact variants. Errors are logged only.
	 */
	public synchronized void daleteContact(ImContact imcontact){
		SQLiteDatabase db = null;
		String sql = " DELETE FROM " + tableContact + " WHERE name = ? and username = ?"	;
		try {
			db = mDBManager.open();
			db.execSQL(sql, new Object[] {imcontact.name,username});
		} catch (Exception e) {
			UtilsLog.e("tt", "------daleteContact-----" + e);
		}
	}
	
	/**
	 * 用户名删除联系人
	 */
	public synchronized void daleteContactByUserName(String delUserName) {
		// Uses the same delete as the other variants, taking the contact name directly.
		SQLiteDatabase db = null;
		String sql = " DELETE FROM " + tableContact + " WHERE name = ? and username = ?"	;
		try {
			db = mDBManager.open();
			db.execSQL(sql, new Object[] {delUserName,username});
		} catch (Exception e) {
			UtilsLog.e("tt", "------daleteContact-----" + e);
		}
	}
	
	/**
	 * 用户名删除联系人
	 */
	public synchronized void daleteContact(String name) {
		// insertContact uses this overload before it reinserts a contact, which is what keeps a
		// single row per name.
		SQLiteDatabase db = null;
		String sql = " DELETE FROM " + tableContact + " WHERE name = ? and username = ?"	;
		try {
			db = mDBManager.open();
			db.execSQL(sql, new Object[] {name,username});
		} catch (Exception e) {
			UtilsLog.e("tt", "------daleteContact-----" + e);
		}
	}

	/**
	 * Removes one person from one group for the current user. insertChatGroupMember_ZX calls it so
	 * that each member and group pair ends with a single row.
	 */
	public synchronized void daleteChatGroupMember(ImChatGroupMember imChatGroupMember){
		SQLiteDatabase db = null;
		String sql = " DELETE FROM " + tableChatGroupMember + " WHERE name = ? and Chat_group_id = ? and username = ?"	;
		
		try {
			db = mDBManager.open();
			db.execSQL(sql, new Object[] {imChatGroupMember.name,imChatGroupMember.chat_group_id,username});
		} catch (Exception e) {
			UtilsLog.e("tt", "------daleteChatGroupMember-----" + e);
		}
	}

	/**
	 * 判断是否是我的联系人
	 * @param name
	 * @param groupCode
	 */
	public synchronized boolean isMyContact(String name, String groupCode) {
		// Returns true when an undeleted im_contact row with this name exists for the user. If
		// moveToNext throws, the catch logs the exception and false is returned.
		SQLiteDatabase db = null;
		boolean returnvalue = false;
		Cursor cursor = null;
		String sql = "select * from " + tableContact + " where name=? and username=? and isDelete=? order by _id desc ";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { name, username, "1" });
			if (cursor.moveToNext()) {
				returnvalue = true;
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "------isMyContact-----" + e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return returnvalue;
	}
	
	/**
	 * Removes the group row itself from im_chat_group; member rows are removed separately by
	 * deleteChatGroup. There is no try block here, so an SQL error reaches the caller, unlike in
	 * the insert methods.
	 */
	public synchronized void deleteChatGroupMy(String serverid) {
		SQLiteDatabase db = null;
		String sql = "DELETE FROM " + tableChatGroup + " WHERE serverid=? and username=?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { serverid, username });
	}
	
	/**
	 * 获取联系人分组名称
	 */
	public synchronized String getGroupName(String name) {
		// Returns the Contact_group_id of the newest row for this name, whether deleted or not. It
		// returns "" when no row exists or the query fails, and can return null when the stored
		// column is null.
		SQLiteDatabase db = null;
		String Contact_group_name = "";
		Cursor cursor = null;
		String sql = "select * from " + tableContact + " where name=? and username=? order by _id desc ";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { name, username });
			if (cursor != null) {
				if (cursor.moveToNext()) {
					Contact_group_name = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
				}
				// Returning from inside the try still runs the finally block, which closes the
				// cursor.
				return Contact_group_name;
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "------isMyContact-----" + e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return Contact_group_name;
	}
	
	/**
	 * 删除群聊中的成员
	 * @param serverid 群id name成员id
	 */
	public synchronized void deleteMemeberFromChatGroup(String serverid, String name) {
		// Deletes the member rows that match this group, name and user. Exceptions propagate.
		// updateChatGroupMember calls this before it reinserts.
		SQLiteDatabase db = null;
		String sql = "DELETE FROM " + tableChatGroupMember + " WHERE Chat_group_id=? and name=? and username=?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { serverid, name, username });
	}
	
	/**
	 * 删除联系人成员
	 */
	public synchronized void deleteMemeberFromGroup(String name) {
		SQLiteDatabase db = null;
		// The name goes through StringUtils.deleteMH first and is then matched against SolvivoName,
		// not name.
		String solvivoName = StringUtils.deleteMH(name);
		String sql = "DELETE FROM " + tableContact + " WHERE SolvivoName=? and username=?";
		// An SQL error here propagates to the caller.
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { solvivoName, username });
	}
	
	/**
	 * 判断是否已经在联系人中
	 */
	public synchronized boolean isHaveInGroup(String name) {
		// Performs the same existence test as isMyContact, but a query error is swallowed and
		// reported as false. The early return still closes the cursor through finally.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String sql = "select * from " + tableContact
		+ " where username=? and isDelete='1' and name=?";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, name });

			if (cursor != null) {
				if(cursor.moveToNext()){
					return true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}
	
	/**
	 * 删除聊天群
	 * @param serverid 群id
	 */
	public synchronized void deleteChatGroup(String serverid) {
		// Deletes only the group's member rows for the current user. The im_chat_group row stays
		// until deleteChatGroupMy or deleteAllChatGroup removes it.
		SQLiteDatabase db = null;
		String sql = "DELETE FROM " + tableChatGroupMember + " WHERE Chat_group_id=? and username=?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { serverid, username });
	}

	/**
	 * 更新群名称
	 */
	public synchronized void updateGroupName(ImChatGroup group) {
		// Renames the group for the current user only. updateQunName renames it for every stored
		// account.
		SQLiteDatabase db = null;
		String sql = "update im_chat_group set name = ? where serverid = ? and username = ?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { group.name, group.serverid,username });
	}

	/**
	 * 更新群自己名字
	 */
	public synchronized void updateGroupSelfCardName(ImChatGroup group) {
		// Stores the current user's own card name for this group in groupCard, which
		// updateChatGroup also overwrites.
		SQLiteDatabase db = null;
		String sql = "update im_chat_group set groupCard = ? where serverid = ? and username = ?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { group.groupCard, group.serverid,username });
	}
	
	/**
	 * 获取联系人信息
	 */
	public synchronized ImContact getContact(String name) {
		// Returns a new ImContact even when nothing matches or the query fails, so callers must
		// test a field such as name rather than null. Only undeleted rows count. If several rows
		// match, the last one read fills the object and overwrites every field.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ImContact imContact = null;
		String sql = "select * from " + tableContact
				+ " where username=? and isDelete='1' and name=?";
		try {
			imContact = new ImContact();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, name });

			if (cursor != null) {
				while(cursor.moveToNext()){
					imContact._id = cursor
							.getInt(cursor.getColumnIndex("_id"));
					imContact.name = cursor.getString(cursor
							.getColumnIndex("name"));
					imContact.nickname = cursor.getString(cursor
							.getColumnIndex("nickname"));
					imContact.potrait = cursor.getString(cursor
							.getColumnIndex("potrait"));
					imContact.online = cursor.getString(cursor
							.getColumnIndex("online"));
					imContact.company = cursor.getString(cursor
							.getColumnIndex("company"));
					imContact.tel = cursor.getString(cursor
							.getColumnIndex("tel"));
					imContact.district = cursor.getString(cursor
							.getColumnIndex("district"));
					imContact.comarea = cursor.getString(cursor
							.getColumnIndex("comarea"));
					imContact.city = cursor.getString(cursor
							.getColumnIndex("city"));
					imContact.platform = cursor.getString(cursor
							.getColumnIndex("platform"));
					imContact.isdelete = cursor.getString(cursor
							.getColumnIndex("isDelete"));
					imContact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					imContact.agentid = cursor.getString(cursor
							.getColumnIndex("agentid"));
					imContact.jobskill = cursor.getString(cursor
							.getColumnIndex("jobskill"));
					imContact.interest = cursor.getString(cursor
							.getColumnIndex("interest"));
					imContact.motto = cursor.getString(cursor
							.getColumnIndex("motto"));
					imContact.agentid = cursor.getString(cursor
							.getColumnIndex("agentid"));
					imContact.imusername = cursor.getString(cursor
							.getColumnIndex("imusername"));
					imContact.username = cursor.getString(cursor
							.getColumnIndex("username"));
					imContact.usertype = cursor.getString(cursor
							.getColumnIndex("usertype"));
					imContact.SolvivoId = cursor.getString(cursor
							.getColumnIndex("SolvivoId"));
					imContact.SolvivoName = cursor.getString(cursor
							.getColumnIndex("SolvivoName"));
					imContact.LogoUrl = cursor.getString(cursor
							.getColumnIndex("LogoUrl"));
					imContact.CityName = cursor.getString(cursor
							.getColumnIndex("CityName"));
					imContact.OrgName = cursor.getString(cursor
							.getColumnIndex("OrgName"));
					imContact.Phone = cursor.getString(cursor
							.getColumnIndex("Phone"));
					imContact.TrueName = cursor.getString(cursor
							.getColumnIndex("TrueName"));
					imContact.Introduction = cursor.getString(cursor
							.getColumnIndex("Introduction"));
					imContact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return imContact;
	}
	
	/**
	 * 获取联系人信息
	 */
	public synchronized ImContact getAllContact(String name) {
		// Works like getContact but includes rows with any isDelete value, so it also finds
		// contacts that the list methods hide.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ImContact imContact = null;
		String sql = "select * from " + tableContact
				+ " where username=? and name=?";
		try {
			imContact = new ImContact();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, name });

			if (cursor != null) {
				while(cursor.moveToNext()){
					imContact._id = cursor
							.getInt(cursor.getColumnIndex("_id"));
					imContact.name = cursor.getString(cursor
							.getColumnIndex("name"));
					imContact.nickname = cursor.getString(cursor
							.getColumnIndex("nickname"));
					imContact.potrait = cursor.getString(cursor
							.getColumnIndex("potrait"));
					imContact.online = cursor.getString(cursor
							.getColumnIndex("online"));
					imContact.company = cursor.getString(cursor
							.getColumnIndex("company"));
					imContact.tel = cursor.getString(cursor
							.getColumnIndex("tel"));
					imContact.district = cursor.getString(cursor
							.getColumnIndex("district"));
					imContact.comarea = cursor.getString(cursor
							.getColumnIndex("comarea"));
					imContact.city = cursor.getString(cursor
							.getColumnIndex("city"));
					imContact.platform = cursor.getString(cursor
							.getColumnIndex("platform"));
					imContact.isdelete = cursor.getString(cursor
							.getColumnIndex("isDelete"));
					imContact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					imContact.agentid = cursor.getString(cursor
							.getColumnIndex("agentid"));
					imContact.jobskill = cursor.getString(cursor
							.getColumnIndex("jobskill"));
					imContact.interest = cursor.getString(cursor
							.getColumnIndex("interest"));
					imContact.motto = cursor.getString(cursor
							.getColumnIndex("motto"));
					imContact.agentid = cursor.getString(cursor
							.getColumnIndex("agentid"));
					imContact.imusername = cursor.getString(cursor
							.getColumnIndex("imusername"));
					imContact.username = cursor.getString(cursor
							.getColumnIndex("username"));
					imContact.usertype = cursor.getString(cursor
							.getColumnIndex("usertype"));
					imContact.SolvivoId = cursor.getString(cursor
							.getColumnIndex("SolvivoId"));
					imContact.SolvivoName = cursor.getString(cursor
							.getColumnIndex("SolvivoName"));
					imContact.LogoUrl = cursor.getString(cursor
							.getColumnIndex("LogoUrl"));
					imContact.CityName = cursor.getString(cursor
							.getColumnIndex("CityName"));
					imContact.OrgName = cursor.getString(cursor
							.getColumnIndex("OrgName"));
					imContact.Phone = cursor.getString(cursor
							.getColumnIndex("Phone"));
					imContact.TrueName = cursor.getString(cursor
							.getColumnIndex("TrueName"));
					imContact.Introduction = cursor.getString(cursor
							.getColumnIndex("Introduction"));
					imContact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return imContact;
	}
	
	/**
	 * 获取客户昵称
	 */
	public synchronized String getCustomerNickName(String name) {
		// Returns the nickname of the first matching row, whether deleted or not. It returns ""
		// when no row matches or the query fails, and null when the stored nickname is null.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String nickname = "";
		String sql = "select * from " + tableContact
				+ " where username=? and name=?";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, name });
			if (cursor != null && cursor.moveToNext()) {
				nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return nickname;
	}

	/**
	 * 修改群员
	 */
	public synchronized void updateChatGroupMember(ImChatGroupMember imChatGroupMember){
		// Replaces a member row. The caller's RemarksName is overwritten with the remark stored
		// for this group and name, the old row is deleted, and insertChatGroupMember writes the
		// new one. Example: stored remark "A" and caller remark "B" leave the row with "A". When
		// nothing was stored, the insert's own fallback runs after the delete, finds nothing, and
		// null is written.
		String remarksname = getGroupMemRemark(imChatGroupMember);
		imChatGroupMember.RemarksName = remarksname;
		deleteMemeberFromChatGroup(imChatGroupMember.chat_group_id,imChatGroupMember.name);
		insertChatGroupMember(imChatGroupMember);	
	}
	
	/**
	 * 修改联系人信息
	 */
	public void updateContactInfo(ImContact imContact){
		// This method is not synchronized as a whole. The two reads, the delete and the insert
		// each take the lock separately, so calls from other threads can run between them. The
		// stored isDelete and RemarksName replace the caller's values, so this path keeps the
		// contact's visibility and remark; when no row exists, both become null.
		String isdelete = imContactVisibleOrNot(imContact.name);
		String remarksname = getRemarkname(imContact.name);
		imContact.RemarksName = remarksname;
		imContact.isdelete = isdelete;
		// insertContact deletes by name again before it inserts, so this earlier delete only
		// removes the row sooner.
		daleteContact(imContact);
		insertContact(imContact);	
	}
	
	/**
	 * 移动联系人
	 */
	public void moveContactInfo(ImContact imContact,String Contact_group_id){
		// When a row already exists with isDelete "1" or "0", only its Contact_group_id column is
		// changed, and setting isdelete on the passed object changes only that object. In every
		// other case (no row, or another isDelete value), the whole contact is inserted, and its
		// group is imContact.contact_group_id rather than the Contact_group_id argument.
		String isdelete = imContactVisibleOrNot(imContact.name);
		if("1".equals(isdelete)||"0".equals(isdelete)){
			imContact.isdelete = "1";
			updateContactInfo(Contact_group_id, imContact.name);	
		}else{
			insertContact(imContact);	
		}
	}
	
	/**
	 * 修改联系人接口
	 * @param Contact_group_id
	 * @param name
	 */
	public synchronized void updateContactInfo(String Contact_group_id,
			String name) {
		// Moves the contact to another contact group for the current user. Exceptions propagate.
		SQLiteDatabase db = null;
		String sql = "update im_contact set Contact_group_id = ? where name = ? and username=?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { Contact_group_id, name, username });
	}
	
	/**
	 * 修改联系人关注状态接口
	 * @param status 关注状态
	 * @param imUserName 联系人id
	 */
	public synchronized void updateContactAttentionInfo(String status,
			String imUserName) {
		// The match is on the imUserName column, which SQLite resolves case-insensitively to
		// imusername, not on name. getContactAttentionInfo reads by name, so the two agree only
		// when a row stores the same id in both columns.
		SQLiteDatabase db = null;
		String sql = "update im_contact set Attention = ? where imUserName = ? and username=?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { status, imUserName, username });
	}
	
	/**
	 * 获取联系人关注信息
	 * @param name 联系人的name
	 * @return String 关注状态
	 */
	public synchronized String getContactAttentionInfo(String name) {
		SQLiteDatabase db = null;
		// 获取关注状态重要发送参数特殊情况下需要根据返回状态判断处理
		String Contact_group_id = "-1";
		Cursor cursor = null;
		// Returns "-1" when the user has no row for this name. Otherwise it returns the Attention
		// value of the last row read, which is null when the column is null;
		// getAttentionListContact lists the rows holding '1'.
		String sql = "select Attention from " + tableContact
				+ " where username=? and name=?";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Contact_group_id = cursor.getString(cursor
							.getColumnIndex("Attention"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("------------");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return Contact_group_id;
	}
	
	/**
	 * 更新群的Count
	 */
	public synchronized void updateChatGroupCount(String count, String serverid) {
		// Stores Count for this group and user. Exceptions propagate.
		SQLiteDatabase db = null;
		String sql = "update im_chat_group set Count = ? where serverid = ? and username=?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { count, serverid, username });
	}
	
	/**
	 * 更新群的maxLimit
	 */
	public synchronized void updateChatGroupMaxLimit(String count, String serverid) {
		// Stores maxLimit for this group and user. Exceptions propagate.
		SQLiteDatabase db = null;
		String sql = "update im_chat_group set maxLimit = ? where serverid = ? and username = ?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { count, serverid, username });
	}
	
	/**
	 * 获取当前是否可访问
	 * @param name 联系人的name
	 * @return String 可见状态
	 */
	public synchronized String imContactVisibleOrNot(String name) {
		// Returns the stored isDelete text of the last matching row, or null when the contact is
		// unknown or the query fails. moveContactInfo treats "1" and "0" as meaning a row exists,
		// and updateContactInfo copies the value back unchanged.
		SQLiteDatabase db = null;
		ImContact imContact = null;
		Cursor cursor = null;
		String isDelete = null;
		String sql = "select * from " + tableContact
				+ " where username=? and name=?";
		try {
			imContact = new ImContact();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, name });

			if (cursor != null) {
				while(cursor.moveToNext()){
					imContact.isdelete = cursor
							.getString(cursor.getColumnIndex("isDelete"));
					isDelete = imContact.isdelete;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isDelete;
	}
	
	/**
	 * 获取备注名
	 * @param name 联系人的name
	 * @return String 备注名称
	 */
	public synchronized String getRemarkname(String name) {
		// Returns the RemarksName of the last matching im_contact row, whether deleted or not, and
		// null when there is none. insertContact, updateGroupMember and updateContactInfo use it
		// to keep a remark the caller did not send.
		SQLiteDatabase db = null;
		ImContact imContact = null;
		Cursor cursor = null;
		String RemarksName = null;
		String sql = "select * from " + tableContact
				+ " where username=? and name=?";
		try {
			imContact = new ImContact();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, name });

			if (cursor != null) {
				while(cursor.moveToNext()){
					imContact.RemarksName = cursor
							.getString(cursor.getColumnIndex("RemarksName"));
					RemarksName = imContact.RemarksName;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return RemarksName;
	}
	
	/**
	 * 获取群成员的备注名
	 * @param imChatGroupMember
	 */
	public synchronized String getGroupMemRemark(ImChatGroupMember imChatGroupMember){
		// Member-table counterpart of getRemarkname. It matches group, name and user, and returns
		// null when no row matches or on error.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String RemarksName = null;
		String sql = "select * from "
				+ tableChatGroupMember
				+ " WHERE Chat_group_id=? and name=? and username=?";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] {
					imChatGroupMember.chat_group_id, imChatGroupMember.name,
					username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					RemarksName = cursor.getString(cursor
							.getColumnIndex("RemarksName"));
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return RemarksName;
	}
	
	/**
	 * 更新群名称(根据serverid)
	 */
	public synchronized void updateQunName(String newName, String serverid) {
		// There is no username condition, so every row with this serverid is renamed, whichever
		// account stored it. Exceptions propagate.
		SQLiteDatabase db = null;
		String sql = "update im_chat_group set name = ? where serverid = ?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { newName, serverid });
	}
	
	/**
	 * 更新群状态
	 * @param state 群状态
	 * @param serverid 群id
	 */
	public synchronized void updateQunState(String state, String serverid) {
		// Sets notifyState of this group for the current user only. getQunState reads it back, and
		// getListChatGroup and getChatGroupByID return it.
		SQLiteDatabase db = null;
		String sql = "update im_chat_group set notifyState = ? where serverid = ? and username='"+username+"'";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { state, serverid });
	}
	
	/**
	 * 获取群状态
	 * @param serverid 群id
	 * @return 群状态
	 */
	public synchronized String getQunState(String serverid) {
		// Returns null when no row matches. With duplicate rows, the last one read decides.
		SQLiteDatabase db = null;
		String state = null;
		Cursor cursor = null;
		String sql = "select notifyState from im_chat_group where username=? and serverid=?";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, serverid });
			if (cursor != null) {
				while(cursor.moveToNext()){
				state = cursor.getString(cursor.getColumnIndex("notifyState"));
			}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return state;
	}
	
	/**
	 * 获取群名称（用serverid查找）
	 * @param serverid 群id
	 * @return 群名
	 */
	public synchronized String getQunName(String serverid) {
		// Matches serverid alone, so a row stored under another account can supply the name. The
		// last row read wins.
		SQLiteDatabase db = null;
		String name = null;
		Cursor cursor = null;
		String sql = "select name from im_chat_group where serverid=?";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { serverid });
			if (cursor != null) {
				while(cursor.moveToNext()){
				name = cursor.getString(cursor.getColumnIndex("name"));
			}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}
	
	/**
	 * 插入群员
	 */
	public synchronized void insertChatGroupMember_ZX(
			ImChatGroupMember imChatGroupMember) {
		// Upserts a member. The existing row for this name, group and user is deleted, and the new
		// one is inserted with the caller's RemarksName exactly as given, with no fallback to the
		// stored remark as in insertChatGroupMember. Errors in either step are logged and
		// swallowed.
		UtilsLog.e("tt", "-------insertChatGroupMember_ZX---------");
		try {
			String remarksname = imChatGroupMember.RemarksName;
			daleteChatGroupMember(imChatGroupMember);
			imChatGroupMember.RemarksName = remarksname;
			SQLiteDatabase db = mDBManager.open();
			// Uses the same column layout and value order as insertChatGroupMember, and the two
			// lists must change together when a column is added.
			db.execSQL("INSERT INTO "
					+ tableChatGroupMember
					+ "(Contact_id,Chat_group_id,name,nickname,online,company,tel,"
					+ "district,comarea,city,Chat_group_name,"
					+ "Chat_group_potrait,username,joinTime,"
					+ "jobskill,interest,motto,imusername,usertype,SolvivoId,"
					+ "SolvivoName,LogoUrl,CityName,OrgName,Phone,TrueName,Introduction,RemarksName)"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { imChatGroupMember.contact_id,
							imChatGroupMember.chat_group_id, imChatGroupMember.name,
							imChatGroupMember.nickname, imChatGroupMember.online,
							imChatGroupMember.company,
							imChatGroupMember.tel,
							imChatGroupMember.district,
							imChatGroupMember.comarea, imChatGroupMember.city,
							imChatGroupMember.chat_group_name,
							imChatGroupMember.chat_group_potrait,
							username, imChatGroupMember.joinTime,
							imChatGroupMember.jobskill, imChatGroupMember.interest,
							imChatGroupMember.motto, imChatGroupMember.imusername,
							imChatGroupMember.usertype, imChatGroupMember.SolvivoId,
							imChatGroupMember.SolvivoName, imChatGroupMember.LogoUrl,
							imChatGroupMember.CityName, imChatGroupMember.OrgName,
							imChatGroupMember.Phone, imChatGroupMember.TrueName,
							imChatGroupMember.Introduction ,imChatGroupMember.RemarksName});
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------insertChatGroupMember_ZX---------" + e);
		}
	}
	
	/**
	 * 更新联系人的备注名称
	 * @param RemarksName 备注名
	 * @param imUserName 联系人id
	 */
	public synchronized void updateImContactRemarksName(String RemarksName,
			String imUserName) {
		// Sets the remark on the contact row whose name equals the second argument. Group member
		// rows keep their own remark until updateGroupMemberRemarksName runs.
		SQLiteDatabase db = null;
		String sql = "update im_contact set RemarksName = ? where name = ? and username = ?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { RemarksName, imUserName, username });
	}
	
	/**
	 * 更新群聊成员备注名称
	 * @param RemarksName 备注名
	 * @param name 群成员name
	 */
	public synchronized void updateGroupMemberRemarksName(String RemarksName,
			String name) {
		// Updates the remark on every member row with this name across all of the user's groups.
		// Exceptions propagate.
		SQLiteDatabase db = null;
		String sql = "update im_chatgroup_member set RemarksName = ? where name = ? and username = ?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { RemarksName, name, username });
	}
	
	/**
	 * 群聊显示昵称
	 */
	public synchronized String getNickNameforchatGroup(Chat chat) {
		// Looks up the nickname by chat.tousername across all of the user's groups, falling back
		// to TrueName when the nickname is null or empty. The last matching row wins, and null is
		// returned when nothing matches or the chat is null.
		String nickname = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String sql = "select nickname,TrueName from " + tableChatGroupMember
				+ " where username=? and name=?";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { username, chat.tousername });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					nickname = cursor.getString(cursor
							.getColumnIndex("nickname"));
					if (nickname == null || "".equals(nickname)) {
						nickname = cursor.getString(cursor
								.getColumnIndex("TrueName"));
					}
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return nickname;
	}
	
	/**
	 * 删除所有群
	 */
	public synchronized void deleteAllChatGroup() {
		// Removes every group row of the current user but leaves their member rows in
		// im_chatgroup_member.
		SQLiteDatabase db = null;
		String sql = "DELETE FROM " + tableChatGroup + " WHERE username=?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { username });
	}

	/**
	 * 更新群信息
	 */
	public synchronized void updateChatGroup(ImChatGroup imChatGroup) {
		// Overwrites the group's editable columns for this serverid and user, while notifyState
		// and num_member keep their stored values. An update that matches no row is not an error,
		// so a group that was never inserted is not created here.
		try {
			SQLiteDatabase db = null;
			String sql = "update im_chat_group set name = ?,potrait = ?, group_manager = ?, description = ? ,grouptype = ? ,Count = ? ,maxLimit = ? ,groupCard = ? where serverid = ? and username = ?";
			db = mDBManager.open();
			db.execSQL(sql, new Object[] { imChatGroup.name,
					imChatGroup.potrait, imChatGroup.grouphost_agentid,imChatGroup.description ,imChatGroup.groupType
					,imChatGroup.count , imChatGroup.maxLimit, imChatGroup.groupCard,imChatGroup.serverid,username });
			UtilsLog.e("更新群信息表=====", "更新。。。。。");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入组织结构
	 * @param notifyBean
	 */
	public synchronized void insertOrg(ChatNotificationBean notifyBean) {
		// The parent is the department id unless that id is null, empty or the literal text
		// "null"; in that case the sub id is used. Example: parentDepId "null" and parentSubId "7"
		// store parentid "7", and getAllOrgInfo later hands it back through setparentDepId in both
		// cases.
		String parentid ;
		if (!"null".equals(notifyBean.getparentDepId()) && !StringUtils.isNullOrEmpty(notifyBean.getparentDepId())) {
			parentid = notifyBean.getparentDepId();
		} else {
			parentid = notifyBean.getparentSubId();
		}
		try {
			// No delete precedes the insert, so storing the same unit twice leaves two rows.
			SQLiteDatabase db = mDBManager.open();
			db.execSQL("INSERT INTO "
					+ tableImOrg
					+ "(orgid,parentid,orgname,hassub,orgtype,username,torder)"
					+ " VALUES(?,?,?,?,?,?,?)",
					new Object[] { notifyBean.getid(),
							parentid, notifyBean.getname(),
							notifyBean.gethasSubOrg(), notifyBean.gettype(),username,notifyBean.getTorder() });
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------insertImOrg---------" + e);
		}
	}
	
	/**********************************************
	 * 通知、 公告
	 *********************************************/
	public synchronized void insertImNotify(NotificationInfo notifyinfo) {
		// Stores one notice row per call, with no duplicate check on noticeID or messageid.
		// notifyinfo.ID goes into noticeID and notifyTime into messagetime. Errors are logged and
		// swallowed.
		try {
			SQLiteDatabase db = mDBManager.open();
			db.execSQL("INSERT INTO "
					+ tableImNotify
					+ "(senduserid,notifyauthor,sendtoid,sendto,messagetime,"
					+ "messageid,title,message,messagetype,notifystate,"
					+ "notifyvoiceurl,notifyvoicelocal,notifyvoicelenght,"
					+ "notifyreplycount,notifyfilestate,extendsinfo,"
					+ "username,noticeID,mallName,requestId,linkcontent," +
					"forceread,msgContent,logourl,themecategory,documentnum,sendorganization," +
					"recieveorganization,applydate,copyto,receiver)"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { notifyinfo.sendUserId,
							notifyinfo.notifyAuthor, notifyinfo.sentToId,
							notifyinfo.sentTo, notifyinfo.notifyTime,
							notifyinfo.messageID, notifyinfo.title,
							notifyinfo.message, notifyinfo.messagetype,
							notifyinfo.notifyState, notifyinfo.notifyVoiceUrl,
							notifyinfo.notifyVoiceLocal,
							notifyinfo.notifyVoiceLenght,
							notifyinfo.notifyReplyCount,
							notifyinfo.notifyFileState, notifyinfo.extendsInfo,
							username,notifyinfo.ID,
							notifyinfo.mallName,notifyinfo.requestId,notifyinfo.linkcontent, notifyinfo.forceread,
							notifyinfo.msgContent,notifyinfo.logoUrl,notifyinfo.themecategory,notifyinfo.documentnum,
							notifyinfo.sendorganization,notifyinfo.recieveorganization,notifyinfo.applydate,
							notifyinfo.copyto,notifyinfo.receiver });
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------insertImNotify---------" + e);
		}
	}
	
	
	/**
	 * 获取通知列表
	 */
	public synchronized List<NotificationInfo> getAllImNotifyInfo() {
		// Lists every notice of the user, newest first. Unlike the sender-based readers, it does
		// not fill userName, forceread or statistics. The list is created before the query, so a
		// failure yields an empty list.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<NotificationInfo> infos = null;
		String table = tableImNotify;
		String sql = "select * from " + table
				+ " where username = ? order by _id desc";
		try {
			infos = new ArrayList<NotificationInfo>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[]{username});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NotificationInfo info = new NotificationInfo();
					info.sendUserId = cursor.getString(cursor.getColumnIndex("senduserid"));
					info.notifyAuthor = cursor.getString(cursor.getColumnIndex("notifyauthor"));
					info.logoUrl = cursor.getString(cursor.getColumnIndex("logourl"));
					info.sentToId = cursor.getString(cursor.getColumnIndex("sendtoid"));
					info.sentTo = cursor.getString(cursor.getColumnIndex("sendto"));
					info.notifyTime = cursor.getString(cursor.getColumnIndex("messagetime"));
					info.messageID = cursor.getString(cursor.getColumnIndex("messageid"));
					info.title = cursor.getString(cursor.getColumnIndex("title"));
					info.message = cursor.getString(cursor.getColumnIndex("message"));
					info.messagetype = cursor.getString(cursor.getColumnIndex("messagetype"));
					info.notifyState = cursor.getInt(cursor.getColumnIndex("notifystate"));
					info.notifyVoiceUrl = cursor.getString(cursor.getColumnIndex("notifyvoiceurl"));
					info.notifyVoiceLocal = cursor.getString(cursor.getColumnIndex("notifyvoicelocal"));
					info.notifyVoiceLenght = cursor.getInt(cursor.getColumnIndex("notifyvoicelenght"));
					info.notifyReplyCount = cursor.getInt(cursor.getColumnIndex("notifyreplycount"));
					info.notifyFileState = cursor.getInt(cursor.getColumnIndex("notifyfilestate"));
					info.extendsInfo = cursor.getString(cursor.getColumnIndex("extendsinfo"));
					info.ID = cursor.getString(cursor.getColumnIndex("noticeID"));
					info.mallName = cursor.getString(cursor.getColumnIndex("mallName"));
					info.requestId = cursor.getString(cursor.getColumnIndex("requestId"));
					info.linkcontent = cursor.getString(cursor.getColumnIndex("linkcontent"));
					info.msgContent=cursor.getString(cursor.getColumnIndex("msgContent"));
					info.linkTitle = cursor.getString(cursor.getColumnIndex("linktitle"));
					info.linkPicUrl = cursor.getString(cursor.getColumnIndex("linkpic"));
					info.linkDesc = cursor.getString(cursor.getColumnIndex("linkdesc"));
					info.themecategory = cursor.getString(cursor.getColumnIndex("themecategory"));
					info.documentnum = cursor.getString(cursor.getColumnIndex("documentnum"));
					info.sendorganization = cursor.getString(cursor.getColumnIndex("sendorganization"));
					info.recieveorganization = cursor.getString(cursor.getColumnIndex("recieveorganization"));
					info.applydate = cursor.getString(cursor.getColumnIndex("applydate"));
					info.copyto = cursor.getString(cursor.getColumnIndex("copyto"));
					info.documentstate = cursor.getString(cursor.getColumnIndex("documentstate"));
					info.mcopiedto = cursor.getString(cursor.getColumnIndex("mcopiedto"));
					info.receiver = cursor.getString(cursor.getColumnIndex("receiver"));
					infos.add(info);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getAllImNotifyInfo------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return infos;
	}

	/**
	 * 根据type获取消息列表：0按发送者查询，1按发送者查询无messageid的，其余查询有messageid的
	 */
	public synchronized List<NotificationInfo> getAllImNotifyInfoBySenderId(String senderId, String type) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<NotificationInfo> infos = null;
		String table = tableImNotify;
		String sql = "";
		try {
			// Type "0" returns all of this sender's notices; type "1" returns this sender's
			// notices without a messageid. Any other value, including null, returns every notice
			// of the user that has a messageid and ignores senderId. The SQL spells sendUserId
			// while the insert uses senduserid, and SQLite treats both as the same column.
			if ("0".equals(type)) {
				sql = "select * from " + table + " where sendUserId = ? and username = ? order by _id desc";
				db = mDBManager.open();
				cursor = db.rawQuery(sql, new String[] { senderId, username });
			} else if ("1".equals(type)) {
				sql = "select * from " + table + " where sendUserId = ? and username = ? and messageid is null order by _id desc";
				db = mDBManager.open();
				cursor = db.rawQuery(sql, new String[] { senderId, username });
			} else {
				sql = "select * from " + table + " where username = ? and messageid is not null order by _id desc";
				db = mDBManager.open();
				cursor = db.rawQuery(sql, new String[] { username });
			}
			// The list is created only after the query, so a failure in open or rawQuery returns
			// null rather than an empty list.
			infos = new ArrayList<NotificationInfo>();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NotificationInfo info = new NotificationInfo();
					info.userName = cursor.getString(cursor
							.getColumnIndex("username"));
					info.sendUserId = cursor.getString(cursor
							.getColumnIndex("senduserid"));
					info.notifyAuthor = cursor.getString(cursor
							.getColumnIndex("notifyauthor"));
					info.logoUrl = cursor.getString(cursor
							.getColumnIndex("logourl"));
					info.sentToId = cursor.getString(cursor
							.getColumnIndex("sendtoid"));
					info.sentTo = cursor.getString(cursor
							.getColumnIndex("sendto"));
					info.notifyTime = cursor.getString(cursor
							.getColumnIndex("messagetime"));
					info.messageID = cursor.getString(cursor
							.getColumnIndex("messageid"));
					info.title = cursor.getString(cursor
							.getColumnIndex("title"));
					info.message = cursor.getString(cursor
							.getColumnIndex("message"));
					info.messagetype = cursor.getString(cursor
							.getColumnIndex("messagetype"));
					info.notifyState = cursor.getInt(cursor
							.getColumnIndex("notifystate"));
					info.notifyVoiceUrl = cursor.getString(cursor
							.getColumnIndex("notifyvoiceurl"));
					info.notifyVoiceLocal = cursor.getString(cursor
							.getColumnIndex("notifyvoicelocal"));
					info.notifyVoiceLenght = cursor.getInt(cursor
							.getColumnIndex("notifyvoicelenght"));
					info.notifyReplyCount = cursor.getInt(cursor
							.getColumnIndex("notifyreplycount"));
					info.notifyFileState = cursor.getInt(cursor
							.getColumnIndex("notifyfilestate"));
					info.mallName = cursor.getString(cursor
							.getColumnIndex("mallName"));
					info.extendsInfo = cursor.getString(cursor
							.getColumnIndex("extendsinfo"));
					info.ID = cursor.getString(cursor
							.getColumnIndex("noticeID"));
					info.requestId = cursor.getString(cursor
							.getColumnIndex("requestId"));
					info.linkcontent = cursor.getString(cursor
							.getColumnIndex("linkcontent"));
					info.statistics = cursor.getInt(cursor
							.getColumnIndex("statistics"));
					info.linkTitle = cursor.getString(cursor.getColumnIndex("linktitle"));
					info.linkPicUrl = cursor.getString(cursor.getColumnIndex("linkpic"));
					info.linkDesc = cursor.getString(cursor.getColumnIndex("linkdesc"));
					info.themecategory = cursor.getString(cursor.getColumnIndex("themecategory"));
					info.documentnum = cursor.getString(cursor.getColumnIndex("documentnum"));
					info.sendorganization = cursor.getString(cursor.getColumnIndex("sendorganization"));
					info.recieveorganization = cursor.getString(cursor.getColumnIndex("recieveorganization"));
					info.applydate = cursor.getString(cursor.getColumnIndex("applydate"));
					info.copyto = cursor.getString(cursor.getColumnIndex("copyto"));
					info.documentstate = cursor.getString(cursor.getColumnIndex("documentstate"));
					info.mcopiedto = cursor.getString(cursor.getColumnIndex("mcopiedto"));
					info.receiver = cursor.getString(cursor.getColumnIndex("receiver"));
					info.forceread=cursor.getString(cursor.getColumnIndex("forceread"));
					info.msgContent=cursor.getString(cursor.getColumnIndex("msgContent"));
					infos.add(info);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getAllImNotifyInfoBySenderId------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return infos;
	}

	/**
	 * 根据关键词、发文机构、收文机构 查找公告
	 * @param Keyword 关键词
	 * @param SendOrganization 发文机构
	 * @param CopiedTo 收文机构
	 */
	public synchronized List<NotificationInfo> getImNotifyInfoBy(String Keyword,String SendOrganization,String CopiedTo) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<NotificationInfo> infos = null;
		String table = tableImNotify;
		String sql = "";
		try {
			// Picks one of eight queries according to which of Keyword, SendOrganization and
			// CopiedTo are non-empty, so exactly one branch runs. Every branch requires the fixed
			// author value and sendtoid equal to the current user. Keyword matches title with
			// LIKE, and the organisations match exactly. Example: Keyword "plan", an empty
			// SendOrganization and CopiedTo "HR" bind the user, "%plan%" and "HR".
			if(StringUtils.isNullOrEmpty(Keyword) && StringUtils.isNullOrEmpty(SendOrganization)&& StringUtils.isNullOrEmpty(CopiedTo)){//全部
					sql = "select * from " + table + " where notifyauthor = '公司制度' and sendtoid = ?order by _id desc";
					db = mDBManager.open();
					cursor = db.rawQuery(sql, new String[] { username });
			}else if(StringUtils.isNullOrEmpty(Keyword) && StringUtils.isNullOrEmpty(SendOrganization)&&!StringUtils.isNullOrEmpty(CopiedTo)){//有收文机构 筛选
					sql = "select * from " + table + " where notifyauthor = '公司制度' and sendtoid = ? and recieveorganization = ? order by _id desc";
					db = mDBManager.open();
					cursor = db.rawQuery(sql, new String[] { username,CopiedTo });
			}else if(StringUtils.isNullOrEmpty(Keyword) && !StringUtils.isNullOrEmpty(SendOrganization)&&StringUtils.isNullOrEmpty(CopiedTo)){//有发文机构 筛选
				sql = "select * from " + table + " where notifyauthor = '公司制度' and sendtoid = ? and sendorganization = ? order by _id desc";
				db = mDBManager.open();
				cursor = db.rawQuery(sql, new String[] { username,SendOrganization });
			}else if(StringUtils.isNullOrEmpty(Keyword) && !StringUtils.isNullOrEmpty(SendOrganization)&&!StringUtils.isNullOrEmpty(CopiedTo)){//有发文机构 收文机构
				sql = "select * from " + table + " where notifyauthor = '公司制度' and sendtoid = ? and sendorganization = ? and recieveorganization = ? order by _id desc";
				db = mDBManager.open();
				cursor = db.rawQuery(sql, new String[] { username,SendOrganization,CopiedTo });
			}else if(!StringUtils.isNullOrEmpty(Keyword) && StringUtils.isNullOrEmpty(SendOrganization)&&StringUtils.isNullOrEmpty(CopiedTo)){//有关键词
				sql = "select * from " + table + " where notifyauthor = '公司制度' and sendtoid = ? and title LIKE ? order by _id desc";
				db = mDBManager.open();
				cursor = db.rawQuery(sql, new String[] { username, "%" + Keyword + "%" });
			}else if(!StringUtils.isNullOrEmpty(Keyword) && StringUtils.isNullOrEmpty(SendOrganization)&&!StringUtils.isNullOrEmpty(CopiedTo)){//有关键词收文机构
				sql = "select * from " + table + " where notifyauthor = '公司制度' and sendtoid = ? and title LIKE ?  and recieveorganization = ? order by _id desc";
				db = mDBManager.open();
				cursor = db.rawQuery(sql, new String[] { username, "%" + Keyword + "%", CopiedTo });
			}else if(!StringUtils.isNullOrEmpty(Keyword) && !StringUtils.isNullOrEmpty(SendOrganization)&&StringUtils.isNullOrEmpty(CopiedTo)){//有关键词发文机构
				sql = "select * from " + table + " where notifyauthor = '公司制度' and sendtoid = ? and title LIKE ? and sendorganization = ? order by _id desc";
				db = mDBManager.open();
				cursor = db.rawQuery(sql, new String[] { username, "%" + Keyword + "%", SendOrganization });
			}else if(!StringUtils.isNullOrEmpty(Keyword) && !StringUtils.isNullOrEmpty(SendOrganization)&&!StringUtils.isNullOrEmpty(CopiedTo)){//全有
				sql = "select * from " + table + " where notifyauthor = '公司制度' and sendtoid = ? and title LIKE ? and sendorganization = ? and recieveorganization = ? order by _id desc";
				db = mDBManager.open();
				cursor = db.rawQuery(sql, new String[] { username, "%" + Keyword + "%", SendOrganization, CopiedTo });
			}
			// The list is created after the branch runs, so a failure while querying returns null.
			infos = new ArrayList<NotificationInfo>();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NotificationInfo info = new NotificationInfo();
					info.userName = cursor.getString(cursor
							.getColumnIndex("username"));
					info.sendUserId = cursor.getString(cursor
							.getColumnIndex("senduserid"));
					info.notifyAuthor = cursor.getString(cursor
							.getColumnIndex("notifyauthor"));
					info.logoUrl = cursor.getString(cursor
							.getColumnIndex("logourl"));
					info.sentToId = cursor.getString(cursor
							.getColumnIndex("sendtoid"));
					info.sentTo = cursor.getString(cursor
							.getColumnIndex("sendto"));
					info.notifyTime = cursor.getString(cursor
							.getColumnIndex("messagetime"));
					info.messageID = cursor.getString(cursor
							.getColumnIndex("messageid"));
					info.title = cursor.getString(cursor
							.getColumnIndex("title"));
					info.message = cursor.getString(cursor
							.getColumnIndex("message"));
					info.messagetype = cursor.getString(cursor
							.getColumnIndex("messagetype"));
					info.notifyState = cursor.getInt(cursor
							.getColumnIndex("notifystate"));
					info.notifyVoiceUrl = cursor.getString(cursor
							.getColumnIndex("notifyvoiceurl"));
					info.notifyVoiceLocal = cursor.getString(cursor
							.getColumnIndex("notifyvoicelocal"));
					info.notifyVoiceLenght = cursor.getInt(cursor
							.getColumnIndex("notifyvoicelenght"));
					info.notifyReplyCount = cursor.getInt(cursor
							.getColumnIndex("notifyreplycount"));
					info.notifyFileState = cursor.getInt(cursor
							.getColumnIndex("notifyfilestate"));
					info.mallName = cursor.getString(cursor
							.getColumnIndex("mallName"));
					info.extendsInfo = cursor.getString(cursor
							.getColumnIndex("extendsinfo"));
					info.ID = cursor.getString(cursor
							.getColumnIndex("noticeID"));
					info.requestId = cursor.getString(cursor
							.getColumnIndex("requestId"));
					info.linkcontent = cursor.getString(cursor
							.getColumnIndex("linkcontent"));
					info.statistics = cursor.getInt(cursor
							.getColumnIndex("statistics"));
					info.linkTitle = cursor.getString(cursor.getColumnIndex("linktitle"));
					info.linkPicUrl = cursor.getString(cursor.getColumnIndex("linkpic"));
					info.linkDesc = cursor.getString(cursor.getColumnIndex("linkdesc"));
					info.themecategory = cursor.getString(cursor.getColumnIndex("themecategory"));
					info.documentnum = cursor.getString(cursor.getColumnIndex("documentnum"));
					info.sendorganization = cursor.getString(cursor.getColumnIndex("sendorganization"));
					info.recieveorganization = cursor.getString(cursor.getColumnIndex("recieveorganization"));
					info.applydate = cursor.getString(cursor.getColumnIndex("applydate"));
					info.copyto = cursor.getString(cursor.getColumnIndex("copyto"));
					info.documentstate = cursor.getString(cursor.getColumnIndex("documentstate"));
					info.mcopiedto = cursor.getString(cursor.getColumnIndex("mcopiedto"));
					info.receiver = cursor.getString(cursor.getColumnIndex("receiver"));
					info.forceread=cursor.getString(cursor.getColumnIndex("forceread"));
					info.msgContent=cursor.getString(cursor.getColumnIndex("msgContent"));
					infos.add(info);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getAllImNotifyInfoBySenderId------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return infos;
	}

	
	
	
	/**
	 * 获取公司制度通知列表
	 */
	public synchronized List<NotificationInfo> getAllImNotifyInfoBySenderAuthor() {
		// Uses the same filter as the all-empty branch of getImNotifyInfoBy: the fixed author
		// value and sendtoid equal to the current user, newest first. The list is created after
		// rawQuery, so a failure there returns null.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<NotificationInfo> infos = null;
		String table = tableImNotify;
		String sql = "select * from " + table
				+ " where notifyauthor = '公司制度' and sendtoid = ? order by _id desc";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[]{username});
			infos = new ArrayList<NotificationInfo>();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NotificationInfo info = new NotificationInfo();
					info.userName = cursor.getString(cursor
							.getColumnIndex("username"));
					info.sendUserId = cursor.getString(cursor
							.getColumnIndex("senduserid"));
					info.notifyAuthor = cursor.getString(cursor
							.getColumnIndex("notifyauthor"));
					info.logoUrl = cursor.getString(cursor
							.getColumnIndex("logourl"));
					info.sentToId = cursor.getString(cursor
							.getColumnIndex("sendtoid"));
					info.sentTo = cursor.getString(cursor
							.getColumnIndex("sendto"));
					info.notifyTime = cursor.getString(cursor
							.getColumnIndex("messagetime"));
					info.messageID = cursor.getString(cursor
							.getColumnIndex("messageid"));
					info.title = cursor.getString(cursor
							.getColumnIndex("title"));
					info.message = cursor.getString(cursor
							.getColumnIndex("message"));
					info.messagetype = cursor.getString(cursor
							.getColumnIndex("messagetype"));
					info.notifyState = cursor.getInt(cursor
							.getColumnIndex("notifystate"));
					info.notifyVoiceUrl = cursor.getString(cursor
							.getColumnIndex("notifyvoiceurl"));
					info.notifyVoiceLocal = cursor.getString(cursor
							.getColumnIndex("notifyvoicelocal"));
					info.notifyVoiceLenght = cursor.getInt(cursor
							.getColumnIndex("notifyvoicelenght"));
					info.notifyReplyCount = cursor.getInt(cursor
							.getColumnIndex("notifyreplycount"));
					info.notifyFileState = cursor.getInt(cursor
							.getColumnIndex("notifyfilestate"));
					info.mallName = cursor.getString(cursor
							.getColumnIndex("mallName"));
					info.extendsInfo = cursor.getString(cursor
							.getColumnIndex("extendsinfo"));
					info.ID = cursor.getString(cursor
							.getColumnIndex("noticeID"));
					info.requestId = cursor.getString(cursor
							.getColumnIndex("requestId"));
					info.linkcontent = cursor.getString(cursor
							.getColumnIndex("linkcontent"));
					info.statistics = cursor.getInt(cursor
							.getColumnIndex("statistics"));
					info.linkTitle = cursor.getString(cursor.getColumnIndex("linktitle"));
					info.linkPicUrl = cursor.getString(cursor.getColumnIndex("linkpic"));
					info.linkDesc = cursor.getString(cursor.getColumnIndex("linkdesc"));
					info.themecategory = cursor.getString(cursor.getColumnIndex("themecategory"));
					info.documentnum = cursor.getString(cursor.getColumnIndex("documentnum"));
					info.sendorganization = cursor.getString(cursor.getColumnIndex("sendorganization"));
					info.recieveorganization = cursor.getString(cursor.getColumnIndex("recieveorganization"));
					info.applydate = cursor.getString(cursor.getColumnIndex("applydate"));
					info.copyto = cursor.getString(cursor.getColumnIndex("copyto"));
					info.documentstate = cursor.getString(cursor.getColumnIndex("documentstate"));
					info.mcopiedto = cursor.getString(cursor.getColumnIndex("mcopiedto"));
					info.receiver = cursor.getString(cursor.getColumnIndex("receiver"));
					info.forceread=cursor.getString(cursor.getColumnIndex("forceread"));
					info.msgContent=cursor.getString(cursor.getColumnIndex("msgContent"));
					infos.add(info);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getAllImNotifyInfoBySenderId------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return infos;
	}
	
	
	/**
	 * 获取未读且需要强制阅读的通知列表
	 */
	public synchronized List<NotificationInfo> getAllNotReadForceReadImNotifyInfoBySenderId(String senderId, String type) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<NotificationInfo> infos = null;
		String table = tableImNotify;
		String sql = "";
		try {
			// Every branch requires forceread to be the text "true" and notifystate "1". Type "0"
			// returns this sender's rows; type "1" returns any row with a messageid; type "3"
			// returns only rows with the fixed author value. Any other value returns rows with a
			// messageid whose author differs from it, and only type "0" uses senderId.
			if ("0".equals(type)) {
				sql = "select * from " + table + " where sendUserId = ? and forceread = ? and notifystate = ?and username = ? order by _id desc";
				db = mDBManager.open();
				cursor = db.rawQuery(sql, new String[] { senderId, "true", "1", username });
			} else if ("1".equals(type)) {
				sql = "select * from " + table + " where username = ?  and forceread = ? and notifystate = ? and messageid is not null order by _id desc";

				db = mDBManager.open();
				cursor = db.rawQuery(sql, new String[] { username,"true","1"});
			}else if ("3".equals(type)) {
				sql = "select * from " + table + " where username = ?  and forceread = ?  and notifyauthor = '公司制度'and notifystate = ? and messageid is not null order by _id desc";
				db = mDBManager.open();
				cursor = db.rawQuery(sql, new String[] { username,"true","1"});
			} else {
				sql = "select * from " + table + " where username = ?  and notifyauthor <> '公司制度' and forceread = ? and notifystate = ? and messageid is not null order by _id desc";
				db = mDBManager.open();
				cursor = db.rawQuery(sql, new String[] { username,"true","1"});
			}
			// As in the other notice readers, the list exists only once a query has succeeded, so
			// a failure returns null.
			infos = new ArrayList<NotificationInfo>();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NotificationInfo info = new NotificationInfo();
					info.userName = cursor.getString(cursor
							.getColumnIndex("username"));
					info.sendUserId = cursor.getString(cursor
							.getColumnIndex("senduserid"));
					info.notifyAuthor = cursor.getString(cursor
							.getColumnIndex("notifyauthor"));
					info.logoUrl = cursor.getString(cursor
							.getColumnIndex("logourl"));
					info.sentToId = cursor.getString(cursor
							.getColumnIndex("sendtoid"));
					info.sentTo = cursor.getString(cursor
							.getColumnIndex("sendto"));
					info.notifyTime = cursor.getString(cursor
							.getColumnIndex("messagetime"));
					info.messageID = cursor.getString(cursor
							.getColumnIndex("messageid"));
					info.title = cursor.getString(cursor
							.getColumnIndex("title"));
					info.message = cursor.getString(cursor
							.getColumnIndex("message"));
					info.messagetype = cursor.getString(cursor
							.getColumnIndex("messagetype"));
					info.notifyState = cursor.getInt(cursor
							.getColumnIndex("notifystate"));
					info.notifyVoiceUrl = cursor.getString(cursor
							.getColumnIndex("notifyvoiceurl"));
					info.notifyVoiceLocal = cursor.getString(cursor
							.getColumnIndex("notifyvoicelocal"));
					info.notifyVoiceLenght = cursor.getInt(cursor
							.getColumnIndex("notifyvoicelenght"));
					info.notifyReplyCount = cursor.getInt(cursor
							.getColumnIndex("notifyreplycount"));
					info.notifyFileState = cursor.getInt(cursor
							.getColumnIndex("notifyfilestate"));
					info.mallName = cursor.getString(cursor
							.getColumnIndex("mallName"));
					info.extendsInfo = cursor.getString(cursor
							.getColumnIndex("extendsinfo"));
					info.ID = cursor.getString(cursor
							.getColumnIndex("noticeID"));
					info.requestId = cursor.getString(cursor
							.getColumnIndex("requestId"));
					info.linkcontent = cursor.getString(cursor
							.getColumnIndex("linkcontent"));
					info.statistics = cursor.getInt(cursor
							.getColumnIndex("statistics"));
					info.linkTitle = cursor.getString(cursor.getColumnIndex("linktitle"));
					info.linkPicUrl = cursor.getString(cursor.getColumnIndex("linkpic"));
					info.linkDesc = cursor.getString(cursor.getColumnIndex("linkdesc"));
					info.themecategory = cursor.getString(cursor.getColumnIndex("themecategory"));
					info.documentnum = cursor.getString(cursor.getColumnIndex("documentnum"));
					info.sendorganization = cursor.getString(cursor.getColumnIndex("sendorganization"));
					info.recieveorganization = cursor.getString(cursor.getColumnIndex("recieveorganization"));
					info.applydate = cursor.getString(cursor.getColumnIndex("applydate"));
					info.copyto = cursor.getString(cursor.getColumnIndex("copyto"));
					info.documentstate = cursor.getString(cursor.getColumnIndex("documentstate"));
					info.mcopiedto = cursor.getString(cursor.getColumnIndex("mcopiedto"));
					info.receiver = cursor.getString(cursor.getColumnIndex("receiver"));
					info.forceread=cursor.getString(cursor.getColumnIndex("forceread"));
					info.msgContent=cursor.getString(cursor.getColumnIndex("msgContent"));
					infos.add(info);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getAllImNotifyInfoBySenderId------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return infos;
	}
	
	
	/**
	 * 插入通知评论列表
	 * @param replyinfo
	 */
	public synchronized void insertImNotifyReply(Notifyreplybean replyinfo) {
		// Writes one reply row. notifyID goes to noticeID, customerId to messageid, rpname to
		// notifyauthor and notifyTime to messagetime. There is no duplicate check, so a reply
		// inserted twice is counted twice by getReplyCount.
		try {
			SQLiteDatabase db = mDBManager.open();
			db.execSQL("INSERT INTO "
					+ tableImNotifyReply
					+ "(replyPersonID,noticeID,logourl,messageid,message,notifyauthor,"
					+ "messagetime,username,state,comarea)"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?)",
					new Object[] { replyinfo.replyPersonID,replyinfo.notifyID,replyinfo.logoUrl,
							replyinfo.customerId, replyinfo.message, replyinfo.rpname,replyinfo.notifyTime,
							username, replyinfo.state, replyinfo.comarea });
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------insertImNotifyReply---------" + e);
		}
	}
	
	/**
	 * 更新评论人logo
	 * @param replyPersonID
	 * @param logourl
	 */
	public synchronized void updateNoticeReplyPersonLogo(String replyPersonID, String logourl) {
		SQLiteDatabase db = null;
		// Refreshes the avatar on every reply by this person for the current user. Errors are
		// printed only.
		String sql = "update " + tableImNotifyReply + " set logourl = ? where replyPersonID = ? and username = ?";
		try {
			db = mDBManager.open();
			db.execSQL(sql, new Object[] { logourl, replyPersonID, username });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Not synchronized and without a try block. It sets potrait for this group and user, while
	 * updateQunImage does the same without the username condition.
	 */
	public void updateGroupImage(ImChatGroup group) {
		SQLiteDatabase db = null;
		String sql = "update im_chat_group set potrait = ? where serverid = ? and username = ?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { group.potrait, group.serverid,username });
	}
	
	/**
	 * 更新群头像(根据serverid)
	 */
	public synchronized void updateQunImage(String newImage, String serverid) {
		SQLiteDatabase db = null;
		// There is no username condition, so every stored copy of this serverid receives the new
		// image.
		String sql = "update im_chat_group set potrait = ? where serverid = ?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { newImage, serverid });
	}
	
	/**
	 * 获取群图像（用serverid查找）
	 * @param serverid 群id
	 * @return 群头像地址
	 */
	public synchronized String getQunImage(String serverid) {
		// Matches serverid alone and returns the potrait of the last row read, or null when none
		// matches.
		SQLiteDatabase db = null;
		String potrait = null;
		Cursor cursor = null;
		String sql = "select potrait from im_chat_group where serverid=?";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { serverid });
			if (cursor != null) {
				while(cursor.moveToNext()){
				potrait = cursor.getString(cursor.getColumnIndex("potrait"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return potrait;
	}
	
	/**
	 * Not synchronized and without a try block. It writes the count and liked columns that
	 * getnotifyCountAndLiked reads back.
	 */
	public void updateCountAndLiked(String notifyid, String count, String liked){
		SQLiteDatabase db = null;
		String sql = "update imnotify set count = ?, liked = ? where noticeID = ? and username = ?";
		db = mDBManager.open();
		db.execSQL(sql, new Object[] { count, liked, notifyid, username });
	}
	
	/**
	 * 获取子对象点赞和可否点赞的状态
	 */
	public synchronized QueryUpvoteBean getnotifyCountAndLiked(String notifyid) {
		// Returns null when no notice matches. Otherwise it returns a bean holding the first
		// matching row's count and liked as stored text.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		QueryUpvoteBean queryUpVote = null;
		String table = tableImNotify;
		String sql = "select * from " + table
						+ " WHERE username = ?and noticeID = ? ";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[]{username,notifyid});
			if (cursor != null && cursor.moveToFirst()) {
				queryUpVote = new QueryUpvoteBean();
				queryUpVote.setCount(cursor.getString(cursor.getColumnIndex("count")));
				queryUpVote.setLiked(cursor.getString(cursor.getColumnIndex("liked")));
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getnotifyCountAndLiked------" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return queryUpVote;
	}

	/**********************************************
	 * 最近联系人
	 *********************************************/
	public synchronized void insertImRecentContact(
			ChatNotificationBean notifyInfo) {
		// Keeps one row per contact id per user by deleting first and then inserting, so the
		// newest name, image and type replace the old ones. The two statements run separately,
		// without a transaction in this method.
		delImRecentContent(notifyInfo.getid());
		try {
			SQLiteDatabase db = mDBManager.open();
			db.execSQL("INSERT INTO " + tableImRecentContact
					+ "(contactid,contactname,logourl,type,username)"
					+ " VALUES(?,?,?,?,?)", new Object[] { notifyInfo.getid(),
					notifyInfo.getname(), notifyInfo.getimgUrl(),
					notifyInfo.gettype(), username });
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------insertImRecentContact---------" + e);
		}
	}

	/**
	 * 删除最近联系人
	 */
	public synchronized void delImRecentContent(String noticeId) {
		// The argument is compared with contactid. insertImRecentContact passes the bean id here
		// before it inserts.
		SQLiteDatabase db = null;
		String sql = " DELETE FROM " + tableImRecentContact + " WHERE contactid = ? and username = ?"	;
		try {
			db = mDBManager.open();
			db.execSQL(sql, new Object[] {noticeId, username});
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "------deleteNoticeByNoticeId-----" + e);
		}
	}
	
	/**
	 * 获取最近联系人列表
	 */
	public synchronized List<ChatNotificationBean> getAllImRecentContact() {
		// The query has no ORDER BY, so rows come in whatever order SQLite returns them. A failure
		// yields the entries read so far.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<ChatNotificationBean> infos = null;
		String table = tableImRecentContact;
		String sql = "select * from " + table
				+ " WHERE username = ? ";
		try {
			infos = new ArrayList<ChatNotificationBean>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[]{username});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ChatNotificationBean info = new ChatNotificationBean();
					info.setid(cursor.getString(cursor.getColumnIndex("contactid")));
					info.setname(cursor.getString(cursor.getColumnIndex("contactname")));
					info.setimgUrl(cursor.getString(cursor.getColumnIndex("logourl")));
					info.settype(cursor.getString(cursor.getColumnIndex("type")));
					infos.add(info);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getAllOrgInfo------" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return infos;
	}

	/**
	 * 获取组织结构列表
	 */
	public synchronized List<ChatNotificationBean> getAllOrgInfo() {
		// Returns every stored organisation unit of the user, one bean per row. parentid goes back
		// through setparentDepId even when insertOrg took it from the sub id. torder is read, but
		// the query does not sort by it.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<ChatNotificationBean> infos = null;
		String table = tableImOrg;
		String sql = "select * from " + table
				+ " WHERE username = ? ";
		try {
			infos = new ArrayList<ChatNotificationBean>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[]{username});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UtilsLog.e("tt", "========getAllOrgInfo=======");
					ChatNotificationBean info = new ChatNotificationBean();
					info.setid(cursor.getString(cursor.getColumnIndex("orgid")));
					info.setparentDepId(cursor.getString(cursor.getColumnIndex("parentid")));
					info.setname(cursor.getString(cursor.getColumnIndex("orgname")));
					info.sethasSubOrg(cursor.getString(cursor.getColumnIndex("hassub")));
					info.settype(cursor.getString(cursor.getColumnIndex("orgtype")));
					info.setTorder(cursor.getString(cursor.getColumnIndex("torder")));
					infos.add(info);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getAllOrgInfo------" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return infos;
	}

	
	/**
	 * 更新通知的状态
	 * @param notifyState
	 * @param noticeID
	 */
	public synchronized void updateNoticeStateByNoticeId(String noticeID, String messageID, int notifyState) {
		// Sets the notice state in imnotify. When messageID is non-empty by TextUtils.isEmpty (not
		// null and not length zero), it also sets the state of the matching message in the chat
		// table. Both updates share one try, so if the first throws, the second is skipped and
		// only a stack trace is printed.
		SQLiteDatabase db = null;
		String sql = "update imnotify set notifyState = ? where noticeID = ? and username = ?";
		String sql2 = "update chat set state = ? where messageid = ? and username = ?";
		try {
			db = mDBManager.open();
			db.execSQL(sql, new Object[] { notifyState, noticeID, username });
			if (!TextUtils.isEmpty(messageID)) { 
				db.execSQL(sql2, new Object[] { notifyState, messageID, username });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新公告/通知的统计状态
	 */
	public synchronized void updateNoticeStatisticsById(String noticeID, int statistics) {
		// Writes statistics, which the sender-based, company-policy and forced-read readers return
		// in info.statistics.
		SQLiteDatabase db = null;
		String sql = "update imnotify set statistics = ? where noticeID = ? and username = ?";
		try {
			db = mDBManager.open();
			db.execSQL(sql, new Object[] { statistics, noticeID, username });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取通知评论最新数量 
	 */
	public synchronized int getNewNoticeReplyCount(String noticeid) {
		// Counts replies with state '0' for a notice. The query has no username condition, so
		// replies stored for other accounts are counted too. count(1) yields one row even when
		// nothing matches, giving 0, and an error also leaves 0.
		SQLiteDatabase db = null;
		int count = 0;
		Cursor cursor = null;
		String sql = "select count(1)  from " + tableImNotifyReply + " where state=? and noticeID=?";
		UtilsLog.e("sql======>", sql);
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { "0", noticeid });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}
	
	/**
	 * 获取指定noticeId下state为0的评论条数
	 * @param noticeid
	 */
	public synchronized int getNewNoticeReplyCountByNoticeId(String noticeid) {
		// Runs the same query and returns the same result as getNewNoticeReplyCount.
		SQLiteDatabase db = null;
		int count = 0;
		Cursor cursor = null;
		String sql = "select count(1)  from " + tableImNotifyReply + " where state=? and noticeID=?";
		UtilsLog.e("sql======>", sql);
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { "0", noticeid });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}
	
	/**
	 * 更新通知评论查看过状态
	 * @param state
	 */
	public synchronized void updateNoticeReplyStateByNoticeId(String noticeid, int state) {
		// Sets state on every reply of this notice, with no username condition. Passing any value
		// other than 0 removes those replies from the getNewNoticeReplyCount total.
		SQLiteDatabase db = null;
		String sql = "update "+ tableImNotifyReply + " set state = ? where noticeID = ?";
		try {
			db = mDBManager.open();
			db.execSQL(sql, new Object[] { state, noticeid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新通知fileState
	 * @param noticeID
	 * @param notifyFileState
	 */
	public synchronized void updateNoticeFileStateByNoticeId(String noticeID, int notifyFileState) {
		// Stores the file state for this notice and user. Errors are printed only.
		SQLiteDatabase db = null;
		String sql = "update imnotify set notifyfilestate = ? where noticeID = ? and username = ?";
		try {
			db = mDBManager.open();
			db.execSQL(sql, new Object[] { notifyFileState, noticeID, username });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新语音本地路径
	 * @param noticeID
	 * @param noticeVoiceLocal
	 */
	public synchronized void updateNoticeVoiceLocalByNoticeId(String noticeID, String noticeVoiceLocal) {
		// notifyVoiceLocal resolves to the notifyvoicelocal column written by insertImNotify,
		// because SQLite column names are case-insensitive.
		SQLiteDatabase db = null;
		String sql = "update imnotify set notifyVoiceLocal = ? where noticeID = ? and username = ?";
		try {
			db = mDBManager.open();
			db.execSQL(sql, new Object[] { noticeVoiceLocal, noticeID, username });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据customerId删除评论
	 * @param customerId
	 */
	public synchronized void delImNotifyReplyByCustomerId(String customerId) {
		// Reply rows keep the customer id in messageid, so this deletes that id's replies for the
		// current user.
		SQLiteDatabase db = null;
		String sql = " DELETE FROM " + tableImNotifyReply + " WHERE messageid = ? and username = ?"	;
		try {
			db = mDBManager.open();
			db.execSQL(sql, new Object[] {customerId, username});
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("ImDb", "------deleteNoticeReplyByCustomerId-----" + e);
		}
	}
	
	/**
	 * Checks the reply table, not imnotify, and returns true when at least one reply to this
	 * notice is stored for the user. The early return inside the try still closes the cursor
	 * through finally.
	 */
	public synchronized boolean queryIsNoticeExist(String noticeId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean ret = false;
		String sql = "SELECT * FROM " + tableImNotifyReply + " WHERE noticeID=? AND username=?";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[] { noticeId, username });
			if (cursor != null) {
				if (cursor.moveToNext()) { 
					return true;
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getAllOrgInfo------" + e);
			// 查询出错时按已存在处理
			ret = true;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return ret;
	}
	
	/**
	 * 获取通知评论数据列表
	 */
	public synchronized List<Notifyreplybean> getAllImNotifyReply() {
		// Returns all replies of the user in no set order. replyPersonID and comarea are not
		// filled here, and the list is empty rather than null on failure.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Notifyreplybean> list = null;
		String table = tableImNotifyReply;
		String sql = "select * from " + table
				+ " WHERE username = ? ";
		try {
			list = new ArrayList<Notifyreplybean>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[]{username});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UtilsLog.e("tt", "========getImNotifyReply=======");
					Notifyreplybean info = new Notifyreplybean();
					info.logoUrl = cursor.getString(cursor.getColumnIndex("logourl"));
					info.message = cursor.getString(cursor.getColumnIndex("message"));
					// As in getImNotifyReplyByNoticeId and getImNotifyReplyByNoticeId2, messageid
					// is read into customerId and notifyID is taken from noticeID.
					info.customerId = cursor.getString(cursor.getColumnIndex("messageid"));
					info.notifyID = cursor.getString(cursor.getColumnIndex("noticeID"));
					info.notifyTime = cursor.getString(cursor.getColumnIndex("messagetime"));
					info.rpname = cursor.getString(cursor.getColumnIndex("notifyauthor"));
					list.add(info);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getAllOrgInfo------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * 按照页获取通知评论列表
	 * @param noticeId
	 */
	public synchronized List<Notifyreplybean> getImNotifyReplyByNoticeId2(String noticeId,int p) {
		// p is a row offset, not a page number: LIMIT p,20 skips p rows and returns up to 20.
		// Example: p = 0 gives rows 1 to 20, p = 20 gives rows 21 to 40, and p = 1 gives rows 2 to
		// 21. Rows are ordered by messagetime descending, compared as SQLite compares the stored
		// values.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Notifyreplybean> list = null;
		String table = tableImNotifyReply;
		String sql = "select * from " + table + " where noticeID = ? and username = ? order by messagetime desc LIMIT " + p + ",20 ";
		try {
			list = new ArrayList<Notifyreplybean>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[]{noticeId, username});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Notifyreplybean info = new Notifyreplybean();
					info.logoUrl = cursor.getString(cursor.getColumnIndex("logourl"));
					info.message = cursor.getString(cursor.getColumnIndex("message"));
					info.customerId = cursor.getString(cursor.getColumnIndex("messageid"));
					info.notifyTime = cursor.getString(cursor.getColumnIndex("messagetime"));
					info.rpname = cursor.getString(cursor.getColumnIndex("notifyauthor"));
					info.notifyID = cursor.getString(cursor.getColumnIndex("noticeID"));
					info.replyPersonID = cursor.getString(cursor.getColumnIndex("replyPersonID"));
					info.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
					list.add(info);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getAllOrgInfo------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * 通知评论条数
	 * @param noticeId
	 */
	public synchronized int getReplyCount(String noticeId) {
		// Counts every reply of this notice for the user regardless of state, and returns 0 on
		// failure. The return from inside the try still closes the cursor.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int list = 0;
		String table = tableImNotifyReply;
		String sql = "select count(1) from " + table
				+ " where noticeID = ? and username = ? ";
		try {
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[]{noticeId, username});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return  cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getAllOrgInfo------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * 获取通知评论列表
	 * @param noticeId
	 */
	public synchronized List<Notifyreplybean> getImNotifyReplyByNoticeId(String noticeId) {
		// Orders by _id descending, so the most recently inserted reply comes first. comarea is
		// not read here, unlike in getImNotifyReplyByNoticeId2.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Notifyreplybean> list = null;
		String table = tableImNotifyReply;
		String sql = "select * from " + table
				+ " where noticeID = ? and username = ? order by _id desc";
		try {
			list = new ArrayList<Notifyreplybean>();
			db = mDBManager.open();
			cursor = db.rawQuery(sql, new String[]{noticeId, username});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Notifyreplybean info = new Notifyreplybean();
					info.logoUrl = cursor.getString(cursor.getColumnIndex("logourl"));
					info.message = cursor.getString(cursor.getColumnIndex("message"));
					info.customerId = cursor.getString(cursor.getColumnIndex("messageid"));
					info.notifyTime = cursor.getString(cursor.getColumnIndex("messagetime"));
					info.rpname = cursor.getString(cursor.getColumnIndex("notifyauthor"));
					info.notifyID = cursor.getString(cursor.getColumnIndex("noticeID"));
					info.replyPersonID = cursor.getString(cursor.getColumnIndex("replyPersonID"));
					list.add(info);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getAllOrgInfo------" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
}

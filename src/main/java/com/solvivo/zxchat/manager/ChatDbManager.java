/*
 * Stores and reads chat data for the logged-in IM user in SQLite, using
 * ChatDatabaseManager.getInstance. The chat table holds individual messages and chat_trust holds
 * conversation-list rows keyed by user_key. chat_qk, chat_qfy and chat_ca are small side tables
 * keyed by user_key, and imnotify holds notifications. A new message goes through insert: it skips
 * drafts and incoming messagekeys already stored, appends to chat, then recomputes the unread
 * count and pin flag and replaces the list row by deleting it and adding it again. Reads build
 * SQL, much of it by string concatenation, and turn cursor rows into Chat objects through getList,
 * getChatList or getChatsList, each of which fills a slightly different set of fields. Most
 * methods are synchronized on this instance and catch and print their own exceptions, so a failure
 * shows up as an empty list, a zero count or a skipped write rather than a thrown error.
 */
package com.solvivo.zxchat.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatLog;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.AlreadySendDetailInfo;
import com.solvivo.zxchat.entity.NotificationInfo;
import com.solvivo.zxchat.entity.QueryResult;
import com.solvivo.zxchat.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库存取操作类
 *
 */
public class ChatDbManager {
    public enum NotifyTypeEnum {
        zxb_secretary,
        tongzhi,
        zxb_workAlert
    }
    /**
     * The IM username is read once when this object is built, and many per-user filters bind it.
     * The notice and imnotify methods call ChatInit.getImusername() at each call instead, so the
     * two can differ if the login changes after construction.
     */
    String userName;
    /**
     * Every method asks this object for the database with open() right before running its own
     * statement, and never keeps the handle in a field.
     */
    private ChatDatabaseManager mDBManager;//数据库管理类 对象（每个对象都列出一些操作进行数据库操作）


    /**
     * Message table. Each stored message is one row, filtered by user_key for a conversation and
     * by username for the owning account.
     */
    public final static String tableName = "chat";//单一聊天窗口的聊天记录存放表
    /**
     * Conversation-list table. insert keeps at most one row per user_key here by deleting the old
     * row before adding the new one; notice rows are the exception and are matched by form or
     * isComMsg.
     */
    public final static String tableName1 = "chat_trust";//聊天记录列表信息存放表
    /**
     * Side table of user_key and state pairs. insertQK and insertQFY move a key between this table
     * and chat_qfy, so after either call the key sits in only one of them.
     */
    public final static String tableQK = "chat_qk";//chat_qk,这个是用来存用戶会话列表存在与不存在的
    public static String tableQFY = "chat_qfy";//这个是用来存用戶群发邀约的会话列表
    /**
     * Side table that links a user_key to housetype and business_id; getAllCA reads it back as a
     * two-entry map.
     */
    public static String tableCA = "chat_ca";//这个是用来存用戶会话列表的房子信息使用的
    public static String noticeTable = "im_notice";

    private Context context;


    /**
     * 构造函数
     *
     * @param context
     */
    public ChatDbManager(Context context) {
        // Only reads three values here. Nothing touches the database until a method calls
        // mDBManager.open().
        this.mDBManager = ChatDatabaseManager.getInstance(context);
        // This snapshot scopes later queries. An instance built before login holds whatever
        // ChatInit returned at that moment.
        userName = ChatInit.getImusername();
        this.context = context;
    }

    //检查是否需要增加表字段
    public void AddTable() {
        // Delegates the schema check to ChatDatabaseManager.onUpgrade. Nothing here runs it
        // automatically, so callers decide when columns get added.
        mDBManager.onUpgrade();
    }

    /**
     * 直接插入记录
     *
     * @param c
     */
    public void insertChatHistory(Chat c) {
        // Appends straight to the chat table. It does no messagekey check and does not touch the
        // conversation list, unlike insert.
        add(tableName, c);
    }

    /**
     * 插入一条记录
     *
     * Chat是chat封装类
     */
    public synchronized void insert(Chat c) {
        // A draft (isdraft 1) never reaches the chat table, but the code below still refreshes its
        // conversation-list row, so a draft can update the list preview without becoming a
        // message.
        if (1 != c.isdraft) {
            //不是草稿
            if (isExistSameMessageKey(c.messagekey)) {
                return;
            }

            add(tableName, c);
        }
        //此处是把消息添加到最近会话的消息列表的数据库表

        if (c.isComMsg != 0) {
            //如果 command=chat类型时 只把最近的消息更新到列表中
            if ("chat".equals(c.command) || "notice".equals(c.command)
                    || "decoration_notice".equals(c.command)
                    || "img".equals(c.command) || "location".equals(c.command)
                    || "video".equals(c.command) || "notice".equals(c.command) || "comp_msg".equals(c.command)
                    || "area_msg".equals(c.command) || "shop_msg".equals(c.command) || "solvivo_msg".equals(c.command)
                    || "short_msg".equals(c.command) || "voice".equals(c.command)
                    || "livechat".equals(c.command) || "callAgent".equals(c.command)

                    || "group_chat".equals(c.command) || "group_img".equals(c.command) || "group_location".equals(c.command)
                    || "group_voice".equals(c.command) || "group_video".equals(c.command) || "card".equals(c.command)
                    || "group_card".equals(c.command) || "file".equals(c.command) || "group_file".equals(c.command)
                    //红包
                    || "red_packets_cash".equals(c.command) || "red_packets_cash_ret".equals(c.command)
                    || "group_red_packets_cash".equals(c.command) || "group_red_packets_cash_ret".equals(c.command)
                    //邀约：批量发送
                    || "batchchat".equals(c.command) || "group_batchchat".equals(c.command)
                    || "house".equals(c.command) || "group_house".equals(c.command)
                    // 修改群名称，群成员，群图标，群权限，群公告
                    || "addbuddy_ret".equals(c.command) || "batchInvite_ret".equals(c.command) || "batchInviteCreate_ret".equals(c.command)
                    || "kick_ret".equals(c.command) || "exitgroup_ret".equals(c.command) || "deletegroup_ret".equals(c.command)
                    || "modifygroup_ret".equals(c.command) || "setgrouppic_ret".equals(c.command) || "movetoteam_ret".equals(c.command)
                    || "transfergroup_ret".equals(c.command) || "file".equals(c.command) || "group_file".equals(c.command)
                    || "setgroupnotice_ret".equals(c.command) || "invitegroup_ret".equals(c.command) || "setgrouplimit_ret".equals(c.command)) {

                // This is the path for received messages (isComMsg not 0) whose command is in the
                // list above; any other command is stored in chat only and leaves the conversation
                // list unchanged.
                try {
                    // getNewCount only finds an unread list row whose sendto starts with "oa:".
                    // For example, an existing row with newcount 3 and an incoming state "1" gives
                    // 4; with no matching row it gives 0 + 1 = 1; any other state resets to 0.
                    int newcount = getNewCount(c.user_key);
                    if ("1".equals(c.state)) {
                        c.newcount = newcount + 1;
                    } else {
                        c.newcount = 0;
                    }
                } catch (Exception e) {
                }
                // getNewChatSort always returns 0, so a row starts unpinned unless the checks
                // below raise issort to 2.
                c.issort = getNewChatSort(c.user_key);

                // The "messagetop" preferences hold pin flags as booleans keyed by houseid
                // (groups) or user_key (one-to-one). Either flag being true pins the new list row,
                // so pinning survives the delete-and-add of the row.
                SharedPreferences share_time = context.getSharedPreferences("messagetop", Context.MODE_PRIVATE);
                if ((!TextUtils.isEmpty(c.houseid) && share_time.getBoolean(c.houseid, false))
                        || (!TextUtils.isEmpty(c.user_key) && share_time.getBoolean(c.user_key, false))) {
                    c.issort = 2;
                } else if (TextUtils.equals(c.command, "notice") && TextUtils.equals(c.tousername, "oa:341")) {
                    //该账号发来的通知固定置顶
                    c.issort = 2;
                }

                // Notice rows are replaced per sender or per own-notice by
                // isHasSomebodyNoticeMessage and deleteNotice. Every other command replaces the
                // single list row with the same user_key, so each conversation keeps one row.
                if ("notice".equals(c.command)) {
                    if (isHasSomebodyNoticeMessage(c)) {
                        deleteNotice(c);
                    }
                } else {
                    deleteContact(c.user_key);
                }
                // Inserts through add, which stores form and sendto as given and also writes
                // nickname and icon.
                add(tableName1, c);
                ChatLog.e(c.toString());
            }
        } else {
            // This is the path for sent messages (isComMsg 0). Its command set is smaller than the
            // received one, so group-management results and service messages sent by this user
            // never reach the list here.
            if ("chat".equals(c.command) || "img".equals(c.command) || "location".equals(c.command)
                    || "video".equals(c.command) || "voice".equals(c.command) || "livechat".equals(c.command)
                    || "notice".equals(c.command) || "decoration_notice".equals(c.command)
                    || "group_chat".equals(c.command) || "group_img".equals(c.command) || "group_location".equals(c.command)
                    || "group_voice".equals(c.command) || "group_video".equals(c.command) || "card".equals(c.command)
                    || "group_card".equals(c.command) || "file".equals(c.command) || "group_file".equals(c.command)
                    || "batchchat".equals(c.command) || "group_batchchat".equals(c.command)
                    //红包
                    || "red_packets_cash".equals(c.command) || "red_packets_cash_ret".equals(c.command)
                    || "group_red_packets_cash".equals(c.command) || "group_red_packets_cash_ret".equals(c.command)
                    //房源
                    || "house".equals(c.command) || "group_house".equals(c.command)) {

                // Uses the same unread arithmetic as the received path. For a sent message the
                // state is usually not "1", which would reset newcount to 0.
                try {
                    int newcount = getNewCount(c.user_key);
                    if ("1".equals(c.state)) {
                        c.newcount = newcount + 1;
                    } else {
                        c.newcount = 0;
                    }
                } catch (Exception e) {
                }
                c.issort = getNewChatSort(c.user_key);

                // Uses the same pin lookup as the received path. The fixed-account pin for notices
                // exists only in the received branch.
                SharedPreferences share_time = context.getSharedPreferences("messagetop", Context.MODE_PRIVATE);
                if ((!TextUtils.isEmpty(c.houseid) && share_time.getBoolean(c.houseid, false))
                        || (!TextUtils.isEmpty(c.user_key) && share_time.getBoolean(c.user_key, false))) {
                    c.issort = 2;
                }

                if ("notice".equals(c.command)) {
                    if (isHasSomebodyNoticeMessage(c)) {
                        deleteNotice(c);
                    }
                } else {
                    // After the old row is removed, the message goes to the list through addSend
                    // rather than add, which swaps form and sendto on the way in.
                    deleteContact(c.user_key);
                }
                //直接保存在联系人列表，
                addSend(tableName1, c);
            }
        }
    }

    /**
     * The check covers only received rows (isComMsg '1') owned by the current userName, so a sent
     * message with the same key does not count as a duplicate.
     */
    public boolean isExistSameMessageKey(String messagekey) {
        String sql = "select count(*)  from " + tableName + " where isComMsg='1' and  messagekey=? and  username=?";
        Cursor cursor = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            cursor = sqDB.rawQuery(sql, new String[]{messagekey, userName});
            // count(*) always returns one row, so moveToFirst is true whenever the query itself
            // succeeds.
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // A database error lands here and reports false, so insert goes on and stores the message.
        return false;
    }

    /**
     * 修改列表中的内容
     *
     * @param c
     */
    public synchronized void changeListContent(Chat c) {

        // Deletes before adding so the list keeps one row for this user_key. Going through addSend
        // means form and sendto are stored swapped, as for sent messages.
        deleteContact(c.user_key);//先删除，再加
        addSend(tableName1, c);
    }

    //插入一条会话列表记录并标记为未读
    public synchronized void insertXF(Chat c) {
        // Forces the row to look like an unread received item with a count of 1. Existing rows for
        // the same user_key are not deleted first, so repeated calls add more list rows.
        c.state = "1";
        c.newcount = 1;
        c.isComMsg = 1;
        add(tableName1, c);
    }

    /**
     * 插入某个用户的群发信息
     */
    public synchronized void insertQFY(Chat c) {
        // Moves the key into chat_qfy with state "1" and clears it from chat_qk and chat_ca, so
        // afterwards the key exists only in the group-invitation table.
        deleteQFY(c.user_key);
        addQFY(c.user_key);
        deleteQK(c.user_key);//不删除在重复添加是可以的
        deleteCA(c.user_key);//不删除在重复添加是可以的
    }

    /**
     * 插入某个用户的用戶会话
     */
    public synchronized void insertQK(Chat c) {
        // The mirror of insertQFY: the key ends up only in chat_qk with state "1", and its
        // chat_qfy and chat_ca rows are removed.
        deleteQK(c.user_key);//不删除在重复添加是可以的
        addQK(c.user_key);
        deleteQFY(c.user_key);
        deleteCA(c.user_key);//不删除在重复添加是可以的
    }

    /**
     * 插入某个用户的用戶会话房子信息
     */
    public synchronized void insertCA(Chat c) {
        // Replaces only the chat_ca row. Unlike insertCAFirst, it leaves chat_qk and chat_qfy
        // untouched.
        deleteCA(c.user_key);//不删除在重复添加是可以的
        addCA(c);
    }

    /**
     * 插入某个用户的用戶会话信息,但不包括房子的那些id内容
     */
    public synchronized void insertCAFirst(Chat c) {

        // Stores only user_key and business_id, then drops the key from chat_qk and chat_qfy.
        // housetype stays empty until insertCA writes a full row.
        deleteCA(c.user_key);//不删除在重复添加是可以的
        addCAFirst(c);
        deleteQK(c.user_key);//不删除在重复添加是可以的
        deleteQFY(c.user_key);//不删除在重复添加是可以的
    }

    /**
     * 插入某个用户的用戶会话
     */
    public synchronized void tiJianinsertQK(Chat c) {
        // Like insertQK, but the stored state is "0", and chat_qfy and chat_ca are left as they
        // are.
        deleteQK(c.user_key);//不删除在重复添加是可以的
        tiJianaddQK(c.user_key);
    }

    /**
     * 插入一条state为0的用戶会话记录
     */
    public synchronized void tiJianaddQK(String userkey) {
        // Inserts without deleting first, so calling this directly can leave several chat_qk rows
        // for one key. getAllQK then keeps the state of whichever row the cursor returns last.
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            String sql = "INSERT INTO " + tableQK
                    + "(user_key,state) VALUES(?,?)";
            sqDB.execSQL(
                    sql,
                    new Object[]{userkey, "0"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新用戶会话列表中某个用户的状态
     */
    public synchronized void newQK(String userkey, String flag) {
        // Replaces the key's chat_qk row with one carrying the caller's flag string; any value is
        // accepted as given.
        deleteQK(userkey);//不删除在重复添加是可以的
        newAddQK(userkey, flag);
    }

    /**
     * 插入一条指定状态的用戶会话记录
     */
    public synchronized void newAddQK(String userkey, String flag) {
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            String sql = "INSERT INTO " + tableQK
                    + "(user_key,state) VALUES(?,?)";
            sqDB.execSQL(
                    sql,
                    new Object[]{userkey, flag});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入.这个是用来存会话的群邀约内容的
     */
    public synchronized void addQFY(String userkey) {
        // Always stores state "1". Callers that need to avoid duplicate keys run deleteQFY first,
        // as insertQFY does.
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            String sql = "INSERT INTO " + tableQFY
                    + "(user_key,state) VALUES(?,?)";
            sqDB.execSQL(
                    sql,
                    new Object[]{userkey, "1"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入.这个是用来存会话的用戶会话内容的
     */
    public synchronized void addQK(String userkey) {
        // Always stores state "1" and does no delete of its own; insertQK pairs it with deleteQK.
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            String sql = "INSERT INTO " + tableQK
                    + "(user_key,state) VALUES(?,?)";
            sqDB.execSQL(
                    sql,
                    new Object[]{userkey, "1"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入.这个是用来存会话的用戶会话对应房源信息的(user_key,housetype,business_id)
     */
    public synchronized void addCA(Chat c) {
        // Writes the three house columns as given. A null housetype or business_id is stored as
        // NULL, and getAllCA then leaves that key out of its map.
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            String sql = "INSERT INTO " + tableCA + "(user_key,housetype,business_id) VALUES(?,?,?)";
            sqDB.execSQL(sql, new Object[]{c.user_key, c.housetype, c.business_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入.这个是用来存会话的用戶会话对应房源信息的,只有user_key和business_id
     */
    public synchronized void addCAFirst(Chat c) {//这个方法要求传入的C对象中必须包含user_key,business_id
        // Only the two columns are written, so housetype takes the table's default.
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            String sql = "INSERT INTO " + tableCA + "(user_key,business_id) VALUES(?,?)";
            sqDB.execSQL(sql, new Object[]{c.user_key, c.business_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据user_key删除该群邀约内容
     */
    public synchronized void deleteQFY(String userName) {
        // The parameter is named userName and hides the field of the same name. The delete matches
        // the passed user_key, not the current account.
        try {
            SQLiteDatabase sqDB = mDBManager.open();

            String sql = "DELETE FROM " + tableQFY
                    + " WHERE user_key=? ";
            Object[] bindArgs = {userName};
            sqDB.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据user_key删除该会话内容
     */
    public synchronized void deleteQK(String userName) {
        // As in deleteQFY, the parameter hides the userName field, and rows are matched on
        // user_key only, across all accounts.
        try {
            SQLiteDatabase sqDB = mDBManager.open();

            String sql = "DELETE FROM " + tableQK
                    + " WHERE user_key=? ";
            Object[] bindArgs = {userName};
            sqDB.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据user_key删除该会话的房子信息
     */
    public synchronized void deleteCA(String userkey) {
        // Removes every chat_ca row for the key, which lets insertCA and insertCAFirst keep one
        // row per key.
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            // 删除单个角色的SQL语句
            String sql = "DELETE FROM " + tableCA
                    + " WHERE user_key=? ";
            // 执行SQL语句
            Object[] bindArgs = {userkey};
            sqDB.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every qp_entrust message is also kept in chat. For an incoming one, the unread count is
     * carried over from the existing list row of that command, and every list row of that command
     * for this user is deleted, so the list holds one aggregated entry.
     */
    public synchronized void insertQP(Chat c) {
        add(tableName, c);
        if (c.isComMsg != 0) {
            // An incoming message with any other command skips the count and the delete but is
            // still added to the list below.
            if ("qp_entrust".equals(c.command)) {
                int newcount = getNewCountCall(c.command);
                if ("1".equals(c.state)) {
                    c.newcount = newcount + 1;
                } else {
                    c.newcount = 0;
                }
                // deleteQP matches on command and sendto=userName, not user_key, so the previous
                // aggregate row goes away whatever its key was.
                deleteQP();
            }
            // Runs for every incoming message; outgoing ones (isComMsg 0) are stored in chat only.
            add(tableName1, c);
        }
    }

    /**
     * Same flow as insertQP, keyed on the sfb_xft command, with deleteNH removing the previous
     * aggregate list row.
     */
    public synchronized void insertNH(Chat c) {
        add(tableName, c);
        if (c.isComMsg != 0) {
            if ("sfb_xft".equals(c.command)) {
                int newcount = getNewCountCall(c.command);
                if ("1".equals(c.state)) {
                    c.newcount = newcount + 1;
                } else {
                    c.newcount = 0;
                }
                deleteNH();
            }
            add(tableName1, c);
        }
    }

    /**
     * Same flow as insertQP, keyed on callAgent. Unread counts come from getNewCountCall, which
     * reads the existing list row with the same command addressed to this user.
     */
    public synchronized void insertCall(Chat c) {
        add(tableName, c);
        if (c.isComMsg != 0) {
            if ("callAgent".equals(c.command)) {
                int newcount = getNewCountCall(c.command);
                if ("1".equals(c.state)) {
                    c.newcount = newcount + 1;
                } else {
                    c.newcount = 0;
                }
                deleteCall();
            }
            add(tableName1, c);
        }
    }

    /**
     * 直接保存到联系人列表，保存到数据库
     */
    private synchronized void addSend(String tabName, Chat c) {//该方法存入的是当前发送的数据（自己消息内容）
        // The column list has no nickname or icon, unlike add, so list rows written here carry
        // neither.
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            String sql = "INSERT INTO " + tabName
                    + "(command,messageid,form,sendto,message,messagetime,datetime,type,ip,houseid,clienttype,sendtime,state,typeid,port,City,isComMsg,newcount,username,tousername,user_key,business_id,token,projname,projinfo,housetype,name,customerId,agentId,saleorLease,shopType,shopID,msgPageName,mallName,msgContent,housetitle,comarea,houseprice,housecity,purpose,falg,messagekey,messagetype,dataname,videoInfo,isdraft,issort,isupload,isdownload,realsendto,groupnickname,receiver,forceread) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // The bind order puts c.sendto into the form column and c.form into sendto. An
            // outgoing message whose form is the current user is therefore stored with sendto
            // equal to that user, the column getAllList filters on.
            sqDB.execSQL(
                    sql,
                    new Object[]{c.command, c.messageid, c.sendto, c.form, c.message,
                            c.messagetime, c.datetime, c.type, c.ip, c.houseid, c.clienttype, c.sendtime,
                            c.state, c.typeid, c.port, c.City, c.isComMsg, c.newcount, c.username, c.tousername, c.user_key, c.business_id,
                            c.token, c.projname, c.projinfo, c.housetype, c.name, c.customerId, c.agentId, c.saleorLease, c.shopType, c.shopID, c.msgPageName, c.mallName, c.msgContent, c.housetitle, c.comarea, c.houseprice,
                            c.housecity, c.purpose, c.falg, c.messagekey, c.messagetype, c.dataname, c.videoInfo, c.isdraft, c.issort, c.isUpload, c.isDownload, c.realsendto, c.groupnickname, c.receiver, c.forceread});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入.
     */
    private synchronized void add(String tabName, Chat c) {
        // This is the general insert used for both tables. The 55 placeholders must stay in step
        // with the column list and the bind array; a mismatch makes execSQL throw, the catch
        // prints it, and nothing is stored.
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            String sql = "INSERT INTO " + tabName
                    + "(command,messageid,form,sendto,message,messagetime,datetime,type,ip,houseid,clienttype,sendtime,state,typeid,port,City,isComMsg,newcount,username,tousername,user_key,business_id,token,projname,projinfo,housetype,name,customerId,agentId,saleorLease,shopType,shopID,msgPageName,mallName,msgContent,housetitle,comarea,houseprice,housecity,purpose,falg,messagekey,messagetype,dataname,videoInfo,isdraft,issort,nickname,icon,forceread,isupload,isdownload,realsendto,groupnickname,receiver) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            sqDB.execSQL(
                    sql,
                    new Object[]{c.command, c.messageid, c.form, c.sendto, c.message,
                            c.messagetime, c.datetime, c.type, c.ip, c.houseid, c.clienttype, c.sendtime,
                            c.state, c.typeid, c.port, c.City, c.isComMsg, c.newcount, c.username, c.tousername, c.user_key, c.business_id,
                            c.token, c.projname, c.projinfo, c.housetype, c.name, c.customerId, c.agentId, c.saleorLease, c.shopType, c.shopID, c.msgPageName, c.mallName, c.msgContent, c.housetitle, c.comarea, c.houseprice,
                            c.housecity, c.purpose, c.falg, c.messagekey, c.messagetype, c.dataname, c.videoInfo, c.isdraft, c.issort, c.nickname, c.icon, c.forceread, c.isUpload, c.isDownload,
                            c.realsendto, c.groupnickname, c.receiver});
            UtilsLog.e("chatMWQSB", "userkey信息：" + c.user_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a '...' literal, for example
        // O'Neil becomes O''Neil. A null stays null and turns into the text null when
        // concatenated.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 获取除当前聊天外历史聊过的person列表
     *
     * @param user_key当前作为比较的user_key
     * @return
     */
    public synchronized ArrayList<Chat> getDistinctUser(String user_key) {
        // Returns at most 20 conversation rows addressed to this user with a chat, video, voice or
        // img command, excluding the given conversation, newest _id first.
        String sql = "select * from chat_trust where sendto='" + userName + "' and (command='chat' or command='video' or command ='voice' or command ='img' ) and user_key<>'" + user_key + "' order by _id desc limit 20 offset 0";
        return getList(sql);
    }

    /**
     * 分页获取qp_entrust消息
     *
     * @return
     */
    public synchronized QueryResult<Chat> getQPAgent(int page, int pagesize) {
        // Pages are 1-based: page 3 with pagesize 20 gives "limit 40,20", rows 41 to 60. Only rows
        // this user received and did not send are returned, newest messagetime first.
        String sql = "select * from chat where command='qp_entrust' and username='" + userName + "' and  form !='" + userName + "' order by messagetime desc limit " + (page - 1) * pagesize + "," + pagesize;

        QueryResult<Chat> qr = new QueryResult<Chat>();
        qr.setList(getList(sql));
        // The total comes from getCountQP, which does not exclude messages sent by this user, so
        // it can be larger than the number of rows that paging can reach.
        qr.setAllcount(String.valueOf(getCountQP()));
        return qr;
    }
    public synchronized ArrayList<Chat> getSendFile(){
        // Filters on ChatInit.getUserInfo().username read at call time rather than the cached
        // userName, and does not filter on the username column.
        String sql = "select * from  chat where (command = 'file' or command = 'group_file') and realsendto = '"+ChatInit.getUserInfo().username+"'";
        UtilsLog.d("Db==getSendFile",ChatInit.getUserInfo().username);
        return getList(sql);
    }
    public synchronized QueryResult<Chat> getNHAgent(int page, int pagesize) {
        // The same paging as getQPAgent, for sfb_xft rows, with the total from getCountNH.
        String sql = "select * from chat where command='sfb_xft' and username='" + userName + "' and  form !='" + userName + "' order by messagetime desc limit " + (page - 1) * pagesize + "," + pagesize;

        QueryResult<Chat> qr = new QueryResult<Chat>();
        qr.setList(getList(sql));
        qr.setAllcount(String.valueOf(getCountNH()));
        return qr;
    }

    public synchronized QueryResult<Chat> getCallAgent(int page, int pagesize) {
        // The same paging as getQPAgent, for callAgent rows, with the total from getCountCall.
        String sql = "select * from chat where command='callAgent' and username='" + userName + "' and  form !='" + userName + "' order by messagetime desc limit " + (page - 1) * pagesize + "," + pagesize;

        QueryResult<Chat> qr = new QueryResult<Chat>();
        qr.setList(getList(sql));
        qr.setAllcount(String.valueOf(getCountCall()));
        return qr;
    }

    /**
     * 获得qp_entrust消息条数
     *
     * @return
     */
    public synchronized long getCountQP() {
        // Counts every qp_entrust row owned by this user in either direction. A failed query
        // returns 0.
        String sql = "select count(*)  from chat where command='qp_entrust' and  username=?";
        long count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            cursor = sqDB.rawQuery(sql, new String[]{userName});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }
    /**
     * 获得sfb_xft消息条数
     *
     * @return
     */
    public synchronized long getCountNH() {
        // Counts sfb_xft rows for the current user in either direction; 0 on error.
        String sql = "select count(*)  from chat where command='sfb_xft' and  username=?";
        long count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            cursor = sqDB.rawQuery(sql, new String[]{userName});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }
    public synchronized long getCountCall() {
        // Counts callAgent rows for the current user in either direction; 0 on error.
        String sql = "select count(*)  from chat where command='callAgent' and  username=?";
        long count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            cursor = sqDB.rawQuery(sql, new String[]{userName});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }
    /**
     * 更新某一个人发送的所有通知为已读状态
     * @param chat
     */
    public synchronized void updateSombodyNoticesState(Chat chat) {
        // First clears unread notifications in imnotify, which stores the sender id without its
        // prefix, then marks the matching chat rows read.
        String sql = "update imnotify set notifyState = ? where notifyState = ? and senduserid = ?";

        String sql2 = "update chat set state = ? where form = ? and username = ? and command = ?";
        try {
            // The sender id is the text after the first ':' in form, so "oa:123" gives "123". A
            // form without ':' throws while the arguments are built, and neither update runs.
            mDBManager.open().execSQL(sql, new Object[]{"0", "1", chat.form.split(":")[1]});
            mDBManager.open().execSQL(sql2, new Object[]{"0", chat.form, chat.username, chat.command});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 把某一个人在某时间之前发送的消息更新为已读状态
     * @param messagetime
     * @param form
     */
    public synchronized void updateMessageUserStateByTime(String messagetime, String form) {

        // Marks read every message from one sender up to and including messagetime. The comparison
        // is on text, which matches time order when both sides use the same zero-padded
        // "yyyy-MM-dd HH:mm:ss" format.
        String sql2 = "update chat set state = ? where username = ? and messagetime <= ? and form = ?";
        try {
            mDBManager.open().execSQL(sql2, new Object[]{"0", userName, messagetime , form});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 把某个群在某时间之前的消息更新为已读状态
     * @param messagetime
     * @param houseid
     */
    public synchronized void updateMessageGroupStateByTime(String messagetime, String houseid) {

        // The same cut-off rule as the one-to-one version, but it matches the group by houseid, so
        // messages from every member are covered.
        String sql2 = "update chat set state = ? where username = ? and messagetime <= ? and houseid = ?";
        try {
            mDBManager.open().execSQL(sql2, new Object[]{"0", userName, messagetime , houseid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 更新某个人发送的某一条通知为已读状态
     * @param messageId
     * @param state
     * @param chat
     */
    public synchronized void updateSombodyNoticesStateById(String messageId, int state, Chat chat) {
        // Writes the given state into imnotify.statistics for one notice; notifyState is not
        // changed here.
        String sql = "update imnotify set statistics = ? where messageId = ? and username = ?";
        try {
            mDBManager.open().execSQL(sql, new Object[]{state, messageId, chat.username});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public synchronized void updateState(String user_key) {
        // Clears unread state for one conversation in both tables, touching only received rows
        // (isComMsg=1).
        updateState(user_key, tableName);
        updateState(user_key, tableName1);
    }

    public synchronized void updateLastVersionState() {
        // Marks every received row in both tables read and sets every imnotify row to notifyState
        // 0, with no filter on user.
        updateVersionState(tableName);
        updateVersionState(tableName1);
        updateNoticeVersionState();
    }

    public synchronized void updateStateXF(String user_key) {
        // Clears only the conversation-list row; the messages in chat keep their unread state.
        updateState(user_key, tableName1);
    }

    public synchronized void updateStateCall(String user_key) {
        // Clears the list row by user_key, then every received callAgent message in chat
        // regardless of owner, so unread counts for that command drop to zero.
        updateState(user_key, tableName1);
        //修改状态为已读
        String sql1 = "update " + tableName + " set " + "state='0',newcount=0" + " where command='callAgent' " + " and isComMsg=1";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql1, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void updateStateQP(String user_key) {
        // Same as updateStateCall, but for received qp_entrust messages.
        updateState(user_key, tableName1);
        //修改状态为已读
        String sql1 = "update " + tableName + " set " + "state='0',newcount=0" + " where command='qp_entrust' " + " and isComMsg=1";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql1, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public synchronized void updateStateNH(String user_key) {
        // Same as updateStateCall, but for received sfb_xft messages.
        updateState(user_key, tableName1);
        //修改状态为已读
        String sql1 = "update " + tableName + " set " + "state='0',newcount=0" + " where command='sfb_xft' " + " and isComMsg=1";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql1, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据个人ID更新信息状态
    private synchronized void updateState(String user_key, String table) {
        // The table name is concatenated in, so callers must pass one of the table constants. Sent
        // rows are never matched.
        String sql1 = "update " + table + " set " + "state='0',newcount=0" + " where user_key=? " + " and isComMsg=1";
        // 执行SQL语句
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql1, new Object[]{user_key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //把表中所有收到的消息更新为已读
    private synchronized void updateVersionState(String table) {
        // No user filter, so received rows of every account stored in this table are marked read.
        String sql1 = "update " + table + " set " + "state='0',newcount=0" + " where isComMsg=1";
        // 执行SQL语句
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //个人通知列表更新信息状态
    private synchronized void updateNoticeVersionState() {
        // Resets every notification in imnotify, for every username, to notifyState 0.
        String sql = "update imnotify set notifyState = 0";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void updateVoiceState(String messageKey) {
        // Sets isread to '0' on the received message with this key; getVoiceState reads the same
        // column back.
        String sql1 = "update " + tableName + " set " + "isread='0'" + "where messageKey=? " + " and isComMsg=1";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql1, new Object[]{messageKey});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 更新发送文件的状态
     *
     * @param messageKey
     * @param state
     */
    public synchronized void updateFileUploadState(String messageKey, int state) {
        // Targets only sent rows (isComMsg=0). getFileUploadState reads this value back under the
        // same condition.
        String sql1 = "update " + tableName + " set " + "isupload=?" + " where messageKey=? " + " and isComMsg=0";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql1, new Object[]{state, messageKey});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 更新接收文件的状态
     *
     * @param messageKey
     */
    public synchronized void updateFileDownloadState(String messageKey) {
        // Unlike the upload update, there is no isComMsg condition, so a row with this key is
        // marked downloaded in either direction.
        String sql1 = "update " + tableName + " set " + "isdownload='1'" + "where messageKey=?";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql1, new Object[]{messageKey});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //获取音频的播放状态
    public synchronized Integer getVoiceState(String messageKey) {
        // Returns 0 both when the message is missing and when isread is 0, so callers cannot tell
        // those cases apart.
        String sql = "select isread from " + tableName + " where messageKey=? and isComMsg=1 ";
        int bl = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            cursor = sqDB.rawQuery(sql, new String[]{messageKey});
            if (cursor.moveToFirst()) {
                bl = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bl;
    }
    /**
     * 获取发送文件的状态
     *
     * @param messageKey
     * @return
     */

    public synchronized Integer getFileUploadState(String messageKey) {
        // Missing rows and failed queries also come back as 0.
        String sql = "select isupload from " + tableName + " where messageKey=? and isComMsg=0 ";
        int bl = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            cursor = sqDB.rawQuery(sql, new String[]{messageKey});
            if (cursor.moveToFirst()) {
                bl = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bl;
    }
    /**
     * 获取接收文件的状态(0--未下载 1--已下载)
     *
     * @param messageKey
     * @return
     */

    public synchronized Integer getFileDownloadState(String messageKey) {
        // Reads only received rows, so a sent file with this key reports 0 even after
        // updateFileDownloadState has set its flag.
        String sql = "select isdownload from " + tableName + " where messageKey=? and isComMsg=1 ";
        int bl = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            cursor = sqDB.rawQuery(sql, new String[]{messageKey});
            if (cursor.moveToFirst()) {
                bl = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bl;
    }
    /**
     * 更新会话列表中某会话的未读条数并置为已读状态
     *
     * @param user_key
     */
    public synchronized void updateNoticeState(String user_key, int newcount) {
        // Sets the stored unread count to the caller's value while marking the row read, e.g.
        // newcount 2 with state '0'.
        String sql1 = "update " + tableName1 + " set " + "state='0',newcount=? where user_key=?  and isComMsg=1";
        // 执行SQL语句
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql1, new Object[]{newcount, user_key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void updateStateNotify(long _id) {
        // Clears state and newcount on one chat row by _id, without touching the conversation
        // list.
        String sql1 = "update " + tableName + " set " + "state='0',newcount=0" + " where _id=? ";
        // 执行SQL语句
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql1, new Object[]{_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据messageid更新callstate
    public synchronized void updateCallState(Chat c, String state) {
        try {  // 执行更新操作的sql语句
            // Updates every chat row with this messageid; the list row is not touched.
            String sql = "update " + tableName + " set callstate=?" + " where messageid=? "; // 执行SQL语句
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql, new Object[]{state, c.messageid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void updateMsgContent(Chat c, String Content) {
        try {  // 执行更新操作的sql语句
            // Message rows are located by form, command and message text together, so every
            // identical message from the same sender gets the new content.
            String sql = "update " + tableName + " set msgContent=?"
                    + " where form = ? and command = ? and message = ?"; // 执行SQL语句
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql, new Object[]{Content, c.form, c.command, c.message});
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {  // 执行更新操作的sql语句
            // The list row is updated by user_key alone, so every row in chat_trust with that key
            // takes the same content.
            String sql = "update " + tableName1 + " set msgContent=?"
                    + " where user_key = ?"; // 执行SQL语句
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql, new Object[]{Content, c.user_key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void updateChatGroupNickName(Chat c, String groupnickname) {
        try {  // 执行更新操作的sql语句
            // Group nickname changes are applied by sender and group houseid in both tables, so
            // the sender's old messages show the new name too.
            String sql = "update " + tableName + " set groupnickname=?"
                    + " where form = ? and houseid = ?"; // 执行SQL语句
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql, new Object[]{groupnickname, c.form, c.houseid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {  // 执行更新操作的sql语句
            String sql = "update " + tableName1 + " set groupnickname=?"
                    + " where form = ? and houseid = ?"; // 执行SQL语句
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql, new Object[]{groupnickname, c.form, c.houseid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized java.util.List<Chat> getChatListByHouseidAndForm(String houseid, String form) {
        // Values are escaped with escapeSql before being quoted into the query.
        String sql = "select * from " + tableName + " where houseid='" + escapeSql(houseid) + "'and form = '" + escapeSql(form) + "'";
        ArrayList<Chat> l = getList(sql);
        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null.
        return l.size() > 0 ? l : null;
    }

    public synchronized void updateCallStateByChat(Chat c, String state) {
        try {  // 执行更新操作的sql语句
            // Changes callstate on every callAgent row sent to the given target, not just one
            // call.
            String sql = "update " + tableName + " set callstate=?" + " where sendto = ? and command='callAgent' "; // 执行SQL语句
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql, new Object[]{state, c.sendto});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新列的值
     *
     * @param _id
     * @param colum
     * @param value
     */
    public synchronized void updateColum(long _id, String colum, String value) {
        // The same _id value is matched in chat and in chat_trust, so this updates whichever row
        // in each table has that number.
        Log.i("chao", _id + " " + colum + " " + value);
        updateColum(tableName, _id, colum, value);
        updateColum(tableName1, _id, colum, value);
    }

    public synchronized void updateChatColum(long _id, String colum, String value) {
        Log.i("chao", _id + " " + colum + " " + value);
        // Touches the chat table only, by _id.
        updateColum(tableName, _id, colum, value);
    }

    public synchronized void updateChatColum(String messagekey, String colum, String value) {
        Log.i("chao", messagekey + " " + colum + " " + value);
        // Touches the chat table only, by messagekey; every row with that key is updated.
        updateColum(tableName, messagekey, colum, value);
    }

    public synchronized void updateChatTrustColum(String userkey, String value) {
        Log.i("chao", userkey + " " + value);
        // Overwrites the message preview text of the list row or rows for this user_key.
        String sql1 = "update " + tableName1 + " set message=? where user_key=?";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql1, new Object[]{value, userkey});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void updateColum(long _id, String colum, String value, int tableInt) {

        // 1 selects chat, 2 selects chat_trust, and any other value updates both tables with the
        // same _id.
        switch (tableInt) {
            case 1:
                updateColum(tableName, _id, colum, value);
                break;
            case 2:
                updateColum(tableName1, _id, colum, value);
                break;
            default:
                updateColum(tableName, _id, colum, value);
                updateColum(tableName1, _id, colum, value);
                break;
        }

    }

    public synchronized void updateColum(String tableName, long _id, String colum, String value) {
        // The tableName parameter hides the static field, and both it and colum are pasted into
        // the SQL, so both must be real table and column names; only the value is bound.
        String sql1 = "update " + tableName + " set " + colum + "=? where _id=?";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql1, new Object[]{value, _id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void updateColum(String tableName, String messagekey, String colum, String value) {
        // Same as the _id variant but matched by messagekey, so every row with that key is
        // updated.
        String sql1 = "update " + tableName + " set " + colum + "=? where messagekey=?";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql1, new Object[]{value, messagekey});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void updateColumAll(String tableName, String colum, String value) {
        // There is no WHERE clause, so every row in the table changes. The value is inserted
        // unquoted, so "0" stores the number 0 and a text value must bring its own quotes.
        String sql = "update " + tableName + " set " + colum + "=" + value;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql);
        } catch (Exception e) {
            UtilsLog.e("xxxx","error in-----------");
            e.printStackTrace();
            UtilsLog.e("xxxx", "error out-----------");
        }
    }

    public synchronized Chat getChatMessage(String imgPath) {
        // The image path is quoted without escaping. Only the first matching row is returned, or
        // null when there is none.
        String sql = "select * from " + tableName + " where imgPath='" + imgPath + "'";
        ArrayList<Chat> l = getList(sql);
        return l.size() > 0 ? l.get(0) : null;
    }

    public synchronized Chat getChatByMessagekey(String messagekey) {
        // Returns the first chat row with the key or null; updateChatByMessagekey relies on the
        // null to decide between update and insert.
        String sql = "select * from " + tableName + " where messagekey='" + messagekey + "'";
        ArrayList<Chat> l = getList(sql);
        return l.size() > 0 ? l.get(0) : null;
    }

    public synchronized Chat getNoticeByMessageid(String messageid) {
        // Looks in the conversation list, not in chat; deleteNoticeByNoticeId uses it to find out
        // whether the deleted notice is the one shown in the list.
        String sql = "select * from " + tableName1 + " where messageid='" + messageid + "'";
        ArrayList<Chat> l = getList(sql);
        return l.size() > 0 ? l.get(0) : null;
    }

    public synchronized Chat getChatByUserkey(String userkey) {
        // Returns the first list row for the key or null; updateChatByMessagekey adds a list row
        // only when this is null.
        String sql = "select * from " + tableName1 + " where user_key='" + userkey + "'";
        ArrayList<Chat> l = getList(sql);
        return l.size() > 0 ? l.get(0) : null;
    }

    public synchronized java.util.List<Chat> getCommandChatMessage(String command, String user_key) {
        // Rows come back in insertion order (_id ascending).
        String sql = "select * from " + tableName + " where command='" + command + "'and user_key='" + user_key + "' order by _id";
        ArrayList<Chat> l = getList(sql);
        // As with the houseid lookup, an empty result is turned into null.
        return l.size() > 0 ? l : null;
    }

    /**
     * 根据messagekey更改发送标识为：successful
     *
     * @param messagekey
     */
    public synchronized void updateSendSecess(String messagekey) {
        // Sets falg to "1". isRunSend treats "0" as still sending, and updateSendFail writes "2".
        upddateSendState(messagekey, "1");
    }

    /**
     * 根据messagekey更改发送标识为：fail
     */
    private synchronized void updateSendFail(String messagekey) {
        // Called only through isFail once a message is found still at falg "0".
        upddateSendState(messagekey, "2");
    }

    /**
     * 根据messagekey处理 信息的状态。
     */
    public synchronized void upddateSendState(String messagekey, String state) {
        // Updates every chat row with this messagekey; the list copy is not changed.
        String sql = "update " + tableName + " set falg=?" + " where messagekey=?";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql, new Object[]{state, messagekey});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据messagekey取state值
     *
     * @param messagekey
     * @return
     */
    public synchronized ArrayList<Chat> getSendState(String messagekey) {
        // Despite the name, this returns the full rows for the key; the caller reads falg from
        // them.
        String sql = "select * from " + tableName + " where messagekey='" + messagekey + "'";
        return getList(sql);
    }

    /**
     * 根据messagekey是否存在并是否运行中
     *
     * @param messagekey
     * @return
     */
    private synchronized boolean isRunSend(String messagekey) {
        // True when at least one row for the key still has falg "0". A failed query counts as 0
        // and gives false.
        String sql = "select count(*) from " + tableName + " where messagekey=?  and falg=?";
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            cursor = sqDB.rawQuery(sql, new String[]{messagekey, "0"});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断会话列表中是否存在发给username且issort大于0的记录
     *
     * @param username
     * @return
     */
    public synchronized boolean isZhuangXiuInit(String username) {
        // True when any conversation-list row sent to the given user has issort above 0, for
        // example a pinned row with issort 2.
        String sql = "select count(*) from " + tableName1 + " where sendto=?  and issort>0";
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            cursor = sqDB.rawQuery(sql, new String[]{username});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据messagekey判断是否仍在发送中，是则标记为发送失败
     *
     * @param messagekey
     * @return
     */
    public synchronized boolean isFail(String messagekey) {
        // If the message is still marked as sending, it is switched to falg "2" and true is
        // returned; otherwise nothing changes and false is returned.
        boolean isRun = isRunSend(messagekey);
        if (isRun) {
            updateSendFail(messagekey);
            return isRun;
        } else {
            return isRun;
        }

    }

    /**
     * 修改已读状态，并清零新消息数量
     *
     * @param _id
     */
    public synchronized void updateLiuyan(long _id) {
        // Applies the same _id to both tables; see the two-table updateColum for what matching one
        // number in each table means.
        updateLiuyan(_id, tableName);
        updateLiuyan(_id, tableName1);
    }

    public synchronized void updateLiuyan(long _id, String table) {
        // Clears state and newcount on the row with this _id in the given table, whatever its
        // direction.
        String sql1 = "update " + table + " set " + "state='0',newcount=0" + " where _id=?";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql1, new Object[]{_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 总新信息数量
     *
     * @return
     */
    public synchronized Integer getAllNewCount() {
        // Counts unread received rows of the plain chat command only; images, voice and group
        // messages are not included.
        String sql = "select count(1) from " + tableName + " where username=? and state=? and isComMsg=1 and command=? ";
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            cursor = sqDB.rawQuery(sql, new String[]{userName, "1", "chat"});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * oa:发来的新信息显示数值
     *
     * @param user_key
     * @return
     */
    public synchronized Integer getNewCount(String user_key) {
        // Only rows with sendto starting "oa:" count. Any other conversation returns 0, so insert
        // then restarts its count at 1 for unread messages.
        String sql = "select newcount from " + tableName1 + " where user_key=? and state=? and isComMsg=1 and sendto like 'oa:%'";
        int newcount = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            cursor = sqDB.rawQuery(sql, new String[]{user_key, "1"});
            if (cursor.moveToFirst()) {
                newcount = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return newcount;
    }

    /**
     * 返回某command在会话列表中的新消息数
     *
     * @param command
     * @return
     */
    public synchronized Integer getNewCountCall(String command) {
        // Reads the aggregate list row for a service command addressed to this user, e.g.
        // callAgent; 0 when there is no unread row.
        String sql = "select newcount from " + tableName1 + " where command=? and state=? and isComMsg=1  and sendto=?";
        int newcount = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            cursor = sqDB.rawQuery(sql, new String[]{command, "1", userName});
            if (cursor.moveToFirst()) {
                newcount = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return newcount;
    }

    /**
     * 获取新消息
     *
     * @return
     */
    public synchronized ArrayList<Chat> getNewMessage(String user_key) {
        // Spans every user stored in chat, not just the current one, oldest first.
        String sql = "select * from chat where state='1' and user_key='" + user_key + "' order by _id asc";
        return getList(sql);
    }

    /**
     * 获取_id之前的最近20条聊天记录
     *
     * @param user_key
     * @param _id
     * @return
     */
    public synchronized ArrayList<Chat> getChatList(String user_key, long _id) {
        // The inner query takes the 20 newest rows below _id and the outer one turns them back to
        // ascending order. With _id 100 and contiguous ids it returns 80 to 99, and passing 80
        // next loads the older page.
        String sql = "select * from  (select * from " + tableName + " where  user_key='" + user_key + "' and _id<" + _id + " order by _id desc limit 20 offset 0) order by _id asc";
        return getChatList(sql);
    }

    public synchronized ArrayList<Chat> getAllChatList(String user_key, long _id) {
        // There is no ORDER BY or LIMIT, so every older row is returned in whatever order SQLite
        // produces.
        String sql = "select * from " + tableName + " where  user_key='" + user_key + "' and _id<" + _id ;
        return getChatList(sql);
    }

    public synchronized ArrayList<Chat> getChatNotReadFirstList(String user_key, int index) {
        // Returns one row counted from the newest: index 0 is the latest message and index 4 the
        // fifth latest.
        String sql = "select * from " + tableName + " where  user_key='" + user_key + "' order by _id desc limit 1 offset '"+index+"'";
        return getChatList(sql);
    }

    public synchronized ArrayList<Chat> getChatNotReadAllList(String user_key, long _id) {
        // Returns the given row and everything newer, with no ordering clause.
        String sql = "select * from " + tableName + " where  user_key='" + user_key + "' and _id>=" + _id;
        return getChatList(sql);
    }

    public synchronized ArrayList<Chat> getChatList1(String user_key, long _id) {
        // Picks the same 20 rows as getChatList(user_key, _id) but keeps them newest first and
        // maps them through getList.
        String sql = "select * from  (select * from " + tableName + " where  user_key='" + user_key + "' and _id<" + _id + " order by _id desc limit 20 offset 0) order by _id desc";
        return getList(sql);
    }

    /**
     * 通过userkey得到该人的聊天总条数
     *
     * @param user_key
     * @return
     */
    public synchronized long getAllCountByKey(String user_key) {
        long allcount = 0;
        // Counts every row for the conversation in both directions; 0 on error.
        String sql = "select count(*) from " + tableName + " where user_key = '" + user_key + "'";
        UtilsLog.e("url", sql);
        Cursor cursor = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            cursor = sqDB.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                allcount = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return allcount;
    }

    /**
     * 获取最新10条联系人列表
     *
     * @return
     */
    public synchronized ArrayList<Chat> getLeate10() {
        long time = System.currentTimeMillis();
        UtilsLog.e("time", "starttime====" + System.currentTimeMillis());
        // Not filtered by user; it returns the ten list rows with the highest messageid, compared
        // according to that column's type.
        String sql = "select * from chat_trust    order  by  messageid  desc limit 10 offset 0";
        UtilsLog.e("time", "endtime====" + (System.currentTimeMillis() - time));
        return getList(sql);
    }

    /**
     * 获取QFY表中的key值
     *
     * @return
     */
    public synchronized Map<String, String> getAllQFY() {
        // Loads the whole table as user_key to state. A key stored twice keeps the value of the
        // last row read.
        String sql = "select * from " + tableQFY + " ";
        Map<String, String> map = new HashMap<String, String>();
        Cursor rs = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            rs = sqDB.rawQuery(sql, null);
            if (rs != null) {
                while (rs.moveToNext()) {
                    String user_key = rs.getString(rs
                            .getColumnIndex("user_key"));
                    String state = rs.getString(rs.getColumnIndex("state"));

                    // HashMap.put overwrites, so duplicate user_key rows collapse to one entry.
                    map.put(user_key, state);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }
        return map;
    }

    /**
     * 获取QK表中的key值
     *
     * @return
     */
    public synchronized Map<String, String> getAllQK() {
        String sql = "select * from " + tableQK + " ";
        Map<String, String> map = new HashMap<String, String>();
        Cursor rs = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            rs = sqDB.rawQuery(sql, null);
            if (rs != null) {
                while (rs.moveToNext()) {
                    String user_key = rs.getString(rs
                            .getColumnIndex("user_key"));
                    String state = rs.getString(rs.getColumnIndex("state"));
                    map.put(user_key, state);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }
        return map;
    }

    /**
     * 获取CA表中的key和对应的value房源信息
     *
     * @return
     */
    public synchronized Map<String, String> getAllCA(String userkey) {
        // Builds a map with at most two keys, "housetype" and "business_id"; a missing or empty
        // column value leaves its key absent.
        String sql = "select * from " + tableCA + " where user_key='" + userkey + "'";

        Map<String, String> map = new HashMap<String, String>();
        Cursor rs = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            rs = sqDB.rawQuery(sql, null);
            if (rs != null) {
                while (rs.moveToNext()) {

                    String housetype = rs.getString(rs
                            .getColumnIndex("housetype"));
                    String business_id = rs.getString(rs
                            .getColumnIndex("business_id"));
                    // When the key has several chat_ca rows, later non-empty values overwrite
                    // earlier ones.
                    if (!StringUtils.isNullOrEmpty(housetype)) {
                        map.put("housetype", housetype);
                    }
                    if (!StringUtils.isNullOrEmpty(business_id)) {
                        map.put("business_id", business_id);
                    }

                }
            }
        } catch (Exception e) {
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }
        return map;
    }

    /**
     * 获取联系人数据带分页的
     *
     * @return
     */
    public synchronized ArrayList<Chat> getAllList(int page) {
        long time = System.currentTimeMillis();
        UtilsLog.e("time", "starttime====" + System.currentTimeMillis());
        // Pages are 0-based here: page 2 gives offset 40 and rows 41 to 60, newest messagetime
        // first.
        String sql = "select * from chat_trust where sendto='" + userName + "' order by messagetime desc , _id desc limit 20 offset " + page * 20;
        UtilsLog.e("time", "endtime====" + (System.currentTimeMillis() - time));
        return getList(sql);
    }

    /**
     * 获取联系人数据不带分页
     *
     * @return
     */
    public synchronized ArrayList<Chat> getAllList() {
        long time = System.currentTimeMillis();
        UtilsLog.e("time", "starttime====" + System.currentTimeMillis());
        // Includes rows addressed to this user and rows this user sent to himself (form and
        // realsendto both the user). Pinned rows come first because issort sorts descending, then
        // newer messagetime.
        String sql = "select * from chat_trust where sendto='" + userName + "'or ( form='" + userName + "'and realsendto='" + userName + "')  order by issort desc,messagetime desc , _id desc ";
        UtilsLog.e("time", "endtime====" + (System.currentTimeMillis() - time));
        return getList(sql);
    }

    //判断会话列表中是否有个人通知
    public synchronized boolean isHasNoticeMessage() {
        // True when any notice row is addressed to the current user.
        String sql = "select * from chat_trust where sendto='" + userName + "'and command='notice' order by issort desc,messagetime desc , _id desc ";
        ArrayList<Chat> l = getList(sql);
        return l != null && l.size() > 0 ? true : false;
    }

    /**
     * 判断是否有新通知来自某人
     *
     * @return
     */
    public synchronized boolean isHasSomebodyNoticeMessage(Chat chat) {
        String sql = null;
        // For a received notice the match is by sender (form). For an own notice the match is by
        // isComMsg, so any earlier own notice in the list matches, whoever it went to.
        if (chat.isComMsg == 1) {
            //收到的通知根据form判断是否之前有通知
            sql = "select * from chat_trust where username='" + escapeSql(userName) + "' and form='" + escapeSql(chat.form) + "'and command='notice'";
        } else {
            //自己发的通知根据isComMsg判断是否之前发布过通知
            sql = "select * from chat_trust where username='" + escapeSql(userName) + "' and isComMsg='" + chat.isComMsg + "'and command='notice'";
        }

        ArrayList<Chat> l = getList(sql);
        return l != null && l.size() > 0 ? true : false;
    }

    /**
     * 更新某会话的置顶标识
     *
     * @return
     */
    public synchronized void updateChatSort(int update_sort, String usrekey) {
        // Sets the pin value of one conversation; the "messagetop" preferences read by insert are
        // not updated here.
        String sql = "update " + tableName1 + " set issort=? where user_key=? and username=?";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql, new Object[]{update_sort, usrekey, userName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改未读的周报数量
     * */
    public synchronized void updateWeekReportNoRead(String i) {
        // Stores the given unread count text in msgContent of the list rows titled '工作汇报' for this
        // user.
        String sql = "update " + tableName1 + " set msgContent =? where housetitle = '工作汇报' and username=?";
        try {
            SQLiteDatabase sqDB = mDBManager.open() ;
            sqDB.execSQL(sql, new Object[]{i ,userName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新置顶状态，走chat_trust表
     *
     * @param update_sort 更新后需要在数据库保存的置顶状态
     * @param pre_sort    数据库中已有的值
     */
    public synchronized void updateChatSort(int update_sort, int pre_sort) {
        // Remaps every row of this user that has one pin value: (0, 2) unpins all rows pinned with
        // 2.
        String sql = "update " + tableName1 + " set issort=? where issort=? and username=?";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql, new Object[]{update_sort, pre_sort, userName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取最大的置顶标识
     *
     * @return
     */
    public synchronized int getMaxChatSort() {
        Cursor rs = null;
        int issort = 0;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            // max() over no rows returns NULL, which getInt reads as 0, so a user with no list
            // rows gets 0.
            rs = sqDB.rawQuery("select max(issort) from chat_trust where username=?", new String[]{userName});
            if (rs != null && rs.moveToFirst()) {
                issort = rs.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }

        return issort;
    }

    /**
     * 获取置顶标识
     *
     * @param userkey
     * @return
     */
    public synchronized int getChatSort(String userkey) {
        Cursor rs = null;
        int issort = 0;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            // Returns 0 both when the row's issort is 0 and when there is no list row for the key.
            rs = sqDB.rawQuery("select issort from chat_trust where user_key=? and username=?", new String[]{userkey, userName});
            if (rs != null && rs.moveToFirst()) {
                issort = rs.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }

        return issort;
    }

    /**
     * 新会话的置顶标识，固定为0
     *
     * @param userkey
     * @return
     */
    public synchronized int getNewChatSort(String userkey) {
        // Always 0, whatever the key; insert relies on the preference check that follows to raise
        // it.
        return 0;
    }

    /**
     * 获取聊天记录内容
     *
     * @param user_key
     * @param _id
     * @return
     */
    public synchronized ArrayList<Chat> getAllList(String user_key, long _id) {
        // The 20 newest rows below _id, newest first, without the reversal done in getChatList.
        String sql = "select * from " + tableName + " where user_key='" + user_key + "' and _id<" + _id + " order by _id desc limit 20 offset 0";
        return getList(sql);
    }

    /**
     * 搜索聊天记录
     *
     * @param content  搜索内容
     * @param userKey 查询userKey下搜索的项目
     * @return
     */
    public synchronized ArrayList<Chat> getAllHistoryChat(String content, String userKey) {
        String sql = null;
        // && binds tighter than ||, so the first branch runs when content equals the nickname or
        // is any part of it. For example, nickname "Zhang San" with content "San" also matches
        // every message the current user sent.
        if (!StringUtils.isNullOrEmpty(content) && content.equals(ChatInit.getNickname()) || ChatInit.getNickname().contains(content)) {
            //根据你的名字也能搜索到本人发的文字
            sql = "select * from " + tableName + " where ((message like '%" + escapeSql(content) + "%') or (form ='" + ChatInit.getImusername() + "')) " +
                    "and user_key='" + userKey + "' and username='" + userName + "' order by messagetime desc";
        } else {
            // Otherwise the search matches message text or the stored sender nickname, both as
            // substrings.
            sql = "select * from " + tableName + " where ((message like '%" + escapeSql(content) + "%') or (nickname like '%" + escapeSql(content) + "%') )" +
                    "and user_key='" + userKey + "' and username='" + userName + "' order by messagetime desc";
        }


        return getList(sql);
    }

    /**
     * 获取个人通知数据
     *
     * @return
     */
    public synchronized ArrayList<Chat> getNotifyList(String user_key, String starttime, String endtime) {
        // Each time bound is added only when given. A start time gives "messagetime>='S' and ", an
        // end time adds an exclusive upper bound, and the user_key filter always closes the
        // clause.
        String sql = "select * from " + tableName + " where ";
        if (!StringUtils.isNullOrEmpty(starttime)) {
            sql = sql + "messagetime>='" + starttime + "' and ";
        }
        if (!StringUtils.isNullOrEmpty(endtime)) {
            sql = sql + "messagetime<'" + endtime + "' and ";
        }
        sql = sql + "user_key='" + user_key + "' order by messagetime desc";
        return getList(sql);
    }

    /**
     * 获取某会话的全部聊天记录
     *
     * @param user_key 会话的user_key
     * @return
     */
    public synchronized ArrayList<Chat> getChatsList(String user_key) {
        // Maps rows the same way as getList for messagetime, but it does not fill isUpload,
        // isDownload, icon, groupnickname, realsendto, forceread or receiver.
        String sql = "select * from " + tableName + " where ";

        sql = sql + "user_key= '" + user_key + "' order by messagetime desc";
        long time = System.currentTimeMillis();
        UtilsLog.e("time", "starttimeparse====" + System.currentTimeMillis());
        UtilsLog.e("url", sql);
        Cursor rs = null;
        ArrayList<Chat> l = null;
        try {
            l = new ArrayList<Chat>();
            SQLiteDatabase sqDB = mDBManager.open();
            rs = sqDB.rawQuery(sql, null);
            if (rs != null) {
                while (rs.moveToNext()) {
                    Chat chat = new Chat();
                    chat._id = rs.getInt(rs.getColumnIndex("_id"));
                    chat.command = rs.getString(rs.getColumnIndex("command"));
                    chat.messageid = rs.getString(rs.getColumnIndex("messageid"));
                    chat.form = rs.getString(rs.getColumnIndex("form"));
                    chat.sendto = rs.getString(rs.getColumnIndex("sendto"));
                    chat.message = rs.getString(rs.getColumnIndex("message"));
                    // A row without messagetime gets the current local time, so it sorts as the
                    // newest message on screen while the stored value stays empty.
                    if (!StringUtils.isNullOrEmpty(rs.getString(rs.getColumnIndex("messagetime")))) {
                        chat.messagetime = rs.getString(rs.getColumnIndex("messagetime"));
                    } else {
                        chat.messagetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    }
                    chat.datetime = rs.getString(rs.getColumnIndex("datetime"));
                    chat.houseid = rs.getString(rs.getColumnIndex("houseid"));
                    chat.state = rs.getString(rs.getColumnIndex("state"));
                    chat.City = rs.getString(rs.getColumnIndex("City"));
                    chat.isComMsg = rs.getInt(rs.getColumnIndex("isComMsg"));
                    chat.newcount = rs.getInt(rs.getColumnIndex("newcount"));
                    chat.user_key = rs.getString(rs.getColumnIndex("user_key"));
                    chat.username = rs.getString(rs.getColumnIndex("username"));
                    chat.tousername = rs.getString(rs
                            .getColumnIndex("tousername"));
                    chat.business_id = rs.getString(rs
                            .getColumnIndex("business_id"));
                    chat.token = rs.getString(rs.getColumnIndex("token"));
                    chat.projname = rs.getString(rs.getColumnIndex("projname"));
                    chat.projinfo = rs.getString(rs.getColumnIndex("projinfo"));
                    chat.housetype = rs.getString(rs
                            .getColumnIndex("housetype"));
                    chat.name = rs.getString(rs.getColumnIndex("name"));
                    chat.customerId = rs.getString(rs
                            .getColumnIndex("customerId"));
                    chat.agentId = rs.getString(rs.getColumnIndex("agentId"));
                    chat.saleorLease = rs.getString(rs.getColumnIndex("saleorLease"));
                    chat.shopType = rs.getString(rs
                            .getColumnIndex("shopType"));
                    chat.shopID = rs.getString(rs
                            .getColumnIndex("shopID"));
                    chat.msgPageName = rs.getString(rs
                            .getColumnIndex("msgPageName"));
                    chat.mallName = rs.getString(rs
                            .getColumnIndex("mallName"));
                    chat.msgContent = rs.getString(rs.getColumnIndex("msgContent"));
                    chat.port = rs.getString(rs.getColumnIndex("port"));
                    chat.typeid = rs.getString(rs.getColumnIndex("typeid"));
                    chat.clienttype = rs.getString(rs.getColumnIndex("clienttype"));
                    chat.ip = rs.getString(rs.getColumnIndex("ip"));
                    chat.type = rs.getString(rs.getColumnIndex("type"));
                    chat.sendtime = rs.getString(rs.getColumnIndex("sendtime"));
                    chat.housetitle = rs.getString(rs.getColumnIndex("housetitle"));
                    chat.comarea = rs.getString(rs.getColumnIndex("comarea"));
                    chat.houseprice = rs.getString(rs.getColumnIndex("houseprice"));
                    chat.housecity = rs.getString(rs.getColumnIndex("housecity"));
                    chat.purpose = rs.getString(rs.getColumnIndex("purpose"));
                    chat.falg = rs.getString(rs.getColumnIndex("falg"));
                    chat.messagekey = rs.getString(rs.getColumnIndex("messagekey"));
                    chat.messagetype = rs.getString(rs.getColumnIndex("messagetype"));
                    chat.dataname = rs.getString(rs.getColumnIndex("dataname"));
                    chat.videoInfo = rs.getString(rs.getColumnIndex("videoinfo"));
                    chat.callstate = rs.getString(rs.getColumnIndex("callstate"));
                    chat.isdraft = rs.getInt(rs.getColumnIndex("isdraft"));
                    chat.issort = rs.getInt(rs.getColumnIndex("issort"));
                    chat.nickname = rs.getString(rs.getColumnIndex("nickname"));
                    l.add(chat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }
        UtilsLog.e("time", "endtimeparse====" + (System.currentTimeMillis() - time));
        return l;
    }

    /**
     * 获取某一联系人已发送数据
     *
     * @param user_key 会话的user_key
     * @return
     */
    public synchronized ArrayList<AlreadySendDetailInfo> getNotifyList(String user_key) {
        // Returns every message in the conversation as sent-detail entries, in no set order.
        String sql = "select * from " + tableName + " where user_key='" + user_key + "'";

        return getListNotify(sql);
    }

    /**
     * 获取聊天记录内容(查询图片和视频)
     *
     * @param
     * @return
     */
    public synchronized ArrayList<Chat> getChatFile(String userkey) {
        // Only image and video rows, one-to-one and group, for the media gallery of one
        // conversation.
        String sql = "select * from " + tableName + " where user_key='" + userkey + "' and (command='img' or command='video' or command='group_img' or command='group_video')";
        return getList(sql);
    }

    /**
     * 根据聊天对象获取会话列表中的最后一条聊天记录内容(command、message、messagetime)
     *
     * @param tousername
     * @return
     */
    public synchronized Chat getLastMessage(String tousername) {
        // The key is built as userName + "_" + tousername + "chat_". For user "a" and peer "b"
        // that gives "a_bchat_", so this only finds list rows written with that exact form.
        String user_key = userName + "_" + tousername + "chat" + "_";
        Chat chat = null;
        String sql = "select * from " + tableName1 + " where sendto='" + userName + "' and user_key='" + user_key + "'";
        Cursor rs = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            rs = sqDB.rawQuery(sql, null);
            // The Chat is created before reading, so a missing row returns an object with null
            // message, command and messagetime rather than null. When several rows match, the last
            // one read wins.
            chat = new Chat();
            if (rs != null) {
                while (rs.moveToNext()) {
                    chat.message = rs.getString(rs.getColumnIndex("message"));
                    chat.command = rs.getString(rs.getColumnIndex("command"));
                    chat.messagetime = rs.getString(rs.getColumnIndex("messagetime"));
                }
            }
        } catch (Exception e) {

        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }
        return chat;
    }

    /**
     * 获取消息列表封装成java对象
     *
     * @param sql 数据库的查询sql语句
     * @return 符合条件的ArraryList
     */
    public synchronized ArrayList<Chat> getChatList(String sql) {
        // This mapper keeps messagetime as stored (possibly null) and fills icon and
        // groupnickname, but not realsendto, forceread or receiver. Callers that need those fields
        // use getList.
        long time = System.currentTimeMillis();
        UtilsLog.e("time", "starttimeparse====" + System.currentTimeMillis());
        UtilsLog.e("url", sql);
        Cursor rs = null;
        ArrayList<Chat> l = null;
        try {
            l = new ArrayList<Chat>();
            SQLiteDatabase sqDB = mDBManager.open();
            rs = sqDB.rawQuery(sql, null);
            if (rs != null) {
                while (rs.moveToNext()) {
                    Chat chat = new Chat();
                    chat._id = rs.getInt(rs.getColumnIndex("_id"));
                    chat.command = rs.getString(rs.getColumnIndex("command"));
                    chat.messageid = rs.getString(rs.getColumnIndex("messageid"));
                    chat.form = rs.getString(rs.getColumnIndex("form"));
                    chat.sendto = rs.getString(rs.getColumnIndex("sendto"));
                    chat.message = rs.getString(rs.getColumnIndex("message"));
                    chat.messagetime = rs.getString(rs.getColumnIndex("messagetime"));
                    chat.datetime = rs.getString(rs.getColumnIndex("datetime"));
                    chat.houseid = rs.getString(rs.getColumnIndex("houseid"));
                    chat.state = rs.getString(rs.getColumnIndex("state"));
                    chat.City = rs.getString(rs.getColumnIndex("City"));
                    chat.isComMsg = rs.getInt(rs.getColumnIndex("isComMsg"));
                    chat.newcount = rs.getInt(rs.getColumnIndex("newcount"));
                    chat.user_key = rs.getString(rs.getColumnIndex("user_key"));
                    chat.username = rs.getString(rs.getColumnIndex("username"));
                    chat.tousername = rs.getString(rs.getColumnIndex("tousername"));
                    chat.business_id = rs.getString(rs.getColumnIndex("business_id"));
                    chat.isUpload = rs.getInt(rs.getColumnIndex("isupload"));
                    chat.isDownload = rs.getInt(rs.getColumnIndex("isdownload"));
                    chat.token = rs.getString(rs.getColumnIndex("token"));
                    chat.projname = rs.getString(rs.getColumnIndex("projname"));
                    chat.projinfo = rs.getString(rs.getColumnIndex("projinfo"));
                    chat.housetype = rs.getString(rs.getColumnIndex("housetype"));
                    chat.name = rs.getString(rs.getColumnIndex("name"));
                    chat.customerId = rs.getString(rs.getColumnIndex("customerId"));
                    chat.agentId = rs.getString(rs.getColumnIndex("agentId"));
                    chat.saleorLease = rs.getString(rs.getColumnIndex("saleorLease"));
                    chat.shopType = rs.getString(rs.getColumnIndex("shopType"));
                    chat.shopID = rs.getString(rs.getColumnIndex("shopID"));
                    chat.msgPageName = rs.getString(rs.getColumnIndex("msgPageName"));
                    chat.mallName = rs.getString(rs.getColumnIndex("mallName"));
                    chat.msgContent = rs.getString(rs.getColumnIndex("msgContent"));
                    chat.port = rs.getString(rs.getColumnIndex("port"));
                    chat.typeid = rs.getString(rs.getColumnIndex("typeid"));
                    chat.clienttype = rs.getString(rs.getColumnIndex("clienttype"));
                    chat.ip = rs.getString(rs.getColumnIndex("ip"));
                    chat.type = rs.getString(rs.getColumnIndex("type"));
                    chat.sendtime = rs.getString(rs.getColumnIndex("sendtime"));
                    chat.housetitle = rs.getString(rs.getColumnIndex("housetitle"));
                    chat.comarea = rs.getString(rs.getColumnIndex("comarea"));
                    chat.houseprice = rs.getString(rs.getColumnIndex("houseprice"));
                    chat.housecity = rs.getString(rs.getColumnIndex("housecity"));
                    chat.purpose = rs.getString(rs.getColumnIndex("purpose"));
                    chat.falg = rs.getString(rs.getColumnIndex("falg"));
                    chat.messagekey = rs.getString(rs.getColumnIndex("messagekey"));
                    chat.messagetype = rs.getString(rs.getColumnIndex("messagetype"));
                    chat.dataname = rs.getString(rs.getColumnIndex("dataname"));
                    chat.videoInfo = rs.getString(rs.getColumnIndex("videoinfo"));
                    chat.callstate = rs.getString(rs.getColumnIndex("callstate"));
                    chat.isdraft = rs.getInt(rs.getColumnIndex("isdraft"));
                    chat.issort = rs.getInt(rs.getColumnIndex("issort"));
                    chat.nickname = rs.getString(rs.getColumnIndex("nickname"));
                    chat.icon = rs.getString(rs.getColumnIndex("icon"));
                    chat.groupnickname = rs.getString(rs.getColumnIndex("groupnickname"));
                    l.add(chat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }
        UtilsLog.e("time", "endtimeparse====" + (System.currentTimeMillis() - time));
        return l;
    }

    /**
     * This is the main row mapper behind most queries. The list is created before the query, so
     * callers get an empty list on no match or error, never null.
     */
    public synchronized ArrayList<Chat> getList(String sql) {
        long time = System.currentTimeMillis();
        UtilsLog.e("time", "starttimeparse====" + System.currentTimeMillis());
        UtilsLog.e("url", sql);
        Cursor rs = null;
        ArrayList<Chat> l = null;
        try {
            l = new ArrayList<Chat>();
            SQLiteDatabase sqDB = mDBManager.open();
            rs = sqDB.rawQuery(sql, null);
            if (rs != null) {
                while (rs.moveToNext()) {
                    Chat chat = new Chat();
                    chat._id = rs.getInt(rs.getColumnIndex("_id"));
                    chat.command = rs.getString(rs.getColumnIndex("command"));
                    chat.messageid = rs.getString(rs.getColumnIndex("messageid"));
                    chat.form = rs.getString(rs.getColumnIndex("form"));
                    chat.sendto = rs.getString(rs.getColumnIndex("sendto"));
                    chat.message = rs.getString(rs.getColumnIndex("message"));
                    // An empty messagetime is replaced by the current time in "yyyy-MM-dd
                    // HH:mm:ss" form for display only.
                    if (!StringUtils.isNullOrEmpty(rs.getString(rs.getColumnIndex("messagetime")))) {
                        chat.messagetime = rs.getString(rs.getColumnIndex("messagetime"));
                    } else {
                        chat.messagetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    }
                    chat.datetime = rs.getString(rs.getColumnIndex("datetime"));
                    chat.houseid = rs.getString(rs.getColumnIndex("houseid"));
                    chat.state = rs.getString(rs.getColumnIndex("state"));
                    chat.City = rs.getString(rs.getColumnIndex("City"));
                    chat.isComMsg = rs.getInt(rs.getColumnIndex("isComMsg"));
                    chat.newcount = rs.getInt(rs.getColumnIndex("newcount"));
                    chat.user_key = rs.getString(rs.getColumnIndex("user_key"));
                    chat.username = rs.getString(rs.getColumnIndex("username"));
                    chat.tousername = rs.getString(rs.getColumnIndex("tousername"));
                    chat.business_id = rs.getString(rs.getColumnIndex("business_id"));
                    chat.isUpload = rs.getInt(rs.getColumnIndex("isupload"));
                    chat.isDownload = rs.getInt(rs.getColumnIndex("isdownload"));
                    chat.token = rs.getString(rs.getColumnIndex("token"));
                    chat.projname = rs.getString(rs.getColumnIndex("projname"));
                    chat.projinfo = rs.getString(rs.getColumnIndex("projinfo"));
                    chat.housetype = rs.getString(rs.getColumnIndex("housetype"));
                    chat.name = rs.getString(rs.getColumnIndex("name"));
                    chat.customerId = rs.getString(rs.getColumnIndex("customerId"));
                    chat.agentId = rs.getString(rs.getColumnIndex("agentId"));
                    chat.saleorLease = rs.getString(rs.getColumnIndex("saleorLease"));
                    chat.shopType = rs.getString(rs.getColumnIndex("shopType"));
                    chat.shopID = rs.getString(rs.getColumnIndex("shopID"));
                    chat.msgPageName = rs.getString(rs.getColumnIndex("msgPageName"));
                    chat.mallName = rs.getString(rs.getColumnIndex("mallName"));
                    chat.msgContent = rs.getString(rs.getColumnIndex("msgContent"));
                    chat.port = rs.getString(rs.getColumnIndex("port"));
                    chat.typeid = rs.getString(rs.getColumnIndex("typeid"));
                    chat.clienttype = rs.getString(rs.getColumnIndex("clienttype"));
                    chat.ip = rs.getString(rs.getColumnIndex("ip"));
                    chat.type = rs.getString(rs.getColumnIndex("type"));
                    chat.sendtime = rs.getString(rs.getColumnIndex("sendtime"));
                    chat.realsendto = rs.getString(rs.getColumnIndex("realsendto"));
                    chat.housetitle = rs.getString(rs.getColumnIndex("housetitle"));
                    chat.comarea = rs.getString(rs.getColumnIndex("comarea"));
                    chat.houseprice = rs.getString(rs.getColumnIndex("houseprice"));
                    chat.housecity = rs.getString(rs.getColumnIndex("housecity"));
                    chat.purpose = rs.getString(rs.getColumnIndex("purpose"));
                    chat.falg = rs.getString(rs.getColumnIndex("falg"));
                    chat.messagekey = rs.getString(rs.getColumnIndex("messagekey"));
                    chat.messagetype = rs.getString(rs.getColumnIndex("messagetype"));
                    chat.dataname = rs.getString(rs.getColumnIndex("dataname"));
                    chat.videoInfo = rs.getString(rs.getColumnIndex("videoinfo"));
                    chat.callstate = rs.getString(rs.getColumnIndex("callstate"));
                    chat.isdraft = rs.getInt(rs.getColumnIndex("isdraft"));
                    chat.issort = rs.getInt(rs.getColumnIndex("issort"));
                    chat.nickname = rs.getString(rs.getColumnIndex("nickname"));
                    chat.groupnickname = rs.getString(rs.getColumnIndex("groupnickname"));
                    chat.forceread = rs.getString(rs.getColumnIndex("forceread"));
                    chat.receiver = rs.getString(rs.getColumnIndex("receiver"));
                    l.add(chat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }
        UtilsLog.e("time", "endtimeparse====" + (System.currentTimeMillis() - time));
        return l;
    }

    /**
     * Maps chat rows to AlreadySendDetailInfo; the id is the row _id as a string and extendS is
     * always "1".
     */
    public synchronized ArrayList<AlreadySendDetailInfo> getListNotify(String sql) {
        long time = System.currentTimeMillis();
        UtilsLog.e("time", "starttimeparse====" + System.currentTimeMillis());
        UtilsLog.e("url", sql);
        Cursor rs = null;
        ArrayList<AlreadySendDetailInfo> l = null;
        try {
            l = new ArrayList<AlreadySendDetailInfo>();
            SQLiteDatabase sqDB = mDBManager.open();
            rs = sqDB.rawQuery(sql, null);
            if (rs != null) {
                while (rs.moveToNext()) {
                    AlreadySendDetailInfo chat = new AlreadySendDetailInfo();
                    chat.id = rs.getInt(rs.getColumnIndex("_id")) + "";
                    chat.sendto = rs.getString(rs.getColumnIndex("sendto"));
                    chat.message = rs.getString(rs.getColumnIndex("message"));
                    chat.state = rs.getString(rs.getColumnIndex("state"));
                    if (!StringUtils.isNullOrEmpty(rs.getString(rs.getColumnIndex("messagetime")))) {
                        chat.messagetime = rs.getString(rs.getColumnIndex("messagetime"));
                    } else {
                        chat.messagetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    }
                    chat.extendS = "1";
                    // The second assignment wins, so sendto ends up holding the tousername column,
                    // not sendto.
                    chat.sendto = rs.getString(rs.getColumnIndex("tousername"));
                    chat.msgContent = rs.getString(rs.getColumnIndex("msgContent"));
                    chat.title = rs.getString(rs.getColumnIndex("housetitle"));
                    l.add(chat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }
        UtilsLog.e("time", "endtimeparse====" + (System.currentTimeMillis() - time));
        return l;
    }


    /**
     * 清除会话列表中所有callAgent记录
     */
    public synchronized void deleteCall() {
        try {
            SQLiteDatabase sqDB = mDBManager.open();

            // Removes the aggregate callAgent list row for this user so insertCall can add a fresh
            // one.
            String sql = "DELETE FROM " + tableName1 + " WHERE command=? and sendto=?";
            Object[] bindArgs = {"callAgent", userName};
            sqDB.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 清除会话列表中所有qp_entrust记录
     */
    public synchronized void deleteQP() {
        try {
            SQLiteDatabase sqDB = mDBManager.open();

            // Removes the aggregate qp_entrust list row for this user before insertQP adds the new
            // one.
            String sql = "DELETE FROM " + tableName1 + " WHERE command=? and sendto=?";
            Object[] bindArgs = {"qp_entrust", userName};
            sqDB.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 清除会话列表中所有sfb_xft记录
     */
    public synchronized void deleteNH() {
        try {
            SQLiteDatabase sqDB = mDBManager.open();

            // Removes the aggregate sfb_xft list row for this user before insertNH adds the new
            // one.
            String sql = "DELETE FROM " + tableName1 + " WHERE command=? and sendto=?";
            Object[] bindArgs = {"sfb_xft", userName};
            sqDB.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteNotice(Chat c) {
        try {
            SQLiteDatabase sqDB = mDBManager.open();

            // Uses the same matching as isHasSomebodyNoticeMessage: received notices by sender,
            // own notices by isComMsg. The username comes from the Chat, not from the field.
            if (c.isComMsg == 1) {
                //收到的通知，按form和command删除
                String sql = "DELETE FROM " + tableName1 + " WHERE username=? and command = ? and form = ?";
                Object[] bindArgs = {c.username, c.command, c.form};
                sqDB.execSQL(sql, bindArgs);
            } else {
                //如果是个人通知 则删除之前自己发送普通通知消息
                String sql = "DELETE FROM " + tableName1 + " WHERE username=? and command = ? and isComMsg = ?";
                Object[] bindArgs = {c.username, c.command, c.isComMsg};
                sqDB.execSQL(sql, bindArgs);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除联系人
     *
     * @param user_key
     */
    public synchronized void deleteContact(String user_key) {
        try {
            SQLiteDatabase sqDB = mDBManager.open();

            // Removes every list row with the key, for any account; insert runs this before
            // re-adding so one row remains.
            String sql = "DELETE FROM " + tableName1 + " WHERE user_key=? ";
            Object[] bindArgs = {user_key};
            sqDB.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除改联系人所有聊天记录
     *
     * @param user_key
     */
    public synchronized void deleteUserChat(String user_key) {
        // Clears the conversation from both the message table and the list.
        deleteUserChat(user_key, tableName);
        deleteUserChat(user_key, tableName1);
    }

    public synchronized void deleteCall(String user_key, String command) {
        // Removes the list row by user_key, but every chat row with the command for every user,
        // not just this conversation.
        deleteUserChat(user_key, tableName1);
        deleteCallChat(command, tableName);

    }

    public synchronized void deleteCallChat(String command, String table) {
        try {
            SQLiteDatabase sqDB = mDBManager.open();

            // Matches on command only, across every account and conversation in the table.
            String sql = "DELETE FROM " + table + " WHERE command = ?";
            Object[] bindArgs = {command};
            sqDB.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除改联系人所有聊天记录
     *
     * @param user_key
     */
    public synchronized void deleteUserChat(String user_key, String tableName) {
        try {
            SQLiteDatabase sqDB = mDBManager.open();

            // The parameter hides the static tableName, so the delete runs on whichever table the
            // caller passes.
            String sql = "DELETE FROM " + tableName + " WHERE user_key=?";
            Object[] bindArgs = {user_key};
            sqDB.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据messagekey更新已有的消息内容，不存在时插入该消息
     */
    public synchronized void updateChatByMessagekey(Chat c, String messagekey) {
        try {
            // The existence check looks only at chat. When found, both tables are updated by
            // messagekey.
            if (getChatByMessagekey(messagekey) != null) {
                SQLiteDatabase sqDB = mDBManager.open();
                String sql = "update " + tableName1 + " set command=?, message=? where messagekey=? ";
                Object[] bindArgs = {c.command, c.message, messagekey};
                sqDB.execSQL(sql, bindArgs);

                // The chat copy is also marked read and has messagetype and dataname cleared, so
                // any attachment reference stops pointing at the old content.
                sql = "update " + tableName + " set command=?, state=0, message=?,messagetype='',dataname='' where messagekey=? ";
                bindArgs = new Object[]{c.command, c.message, messagekey};
                sqDB.execSQL(sql, bindArgs);

            } else {
                // A message that is not yet stored is saved as already read.
                c.state = "0";
                add(tableName, c);
                // A list row is added only for a conversation without one, so an existing list
                // entry keeps its old preview.
                if (getChatByUserkey(c.user_key) == null) {
                    add(tableName1, c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除某一历史聊天记录
     *
     * @param messagekey
     */
    public synchronized void deleteChatMsg(String messagekey) {
        try {
            SQLiteDatabase sqDB = mDBManager.open();

            // Removes the message from chat only; the list preview keeps showing it until it is
            // rewritten.
            String sql = "DELETE FROM " + tableName + " WHERE messagekey = ?";
            Object[] bindArgs = {messagekey};
            sqDB.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据聊天的_id删除
     *
     * @param chatId
     */
    public synchronized void deleteChat(Integer chatId) {
        try {
            SQLiteDatabase sqDB = mDBManager.open();

            // Deletes one message by its chat-table _id.
            String sql = "DELETE FROM " + tableName + " WHERE _id=? ";
            Object[] bindArgs = {chatId};
            sqDB.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteChatContact(long _id) {
        try {
            SQLiteDatabase sqDB = mDBManager.open();

            // Deletes one list row by its chat_trust _id; the messages in chat remain.
            String sql = "DELETE FROM " + tableName1 + " WHERE _id=? ";
            Object[] bindArgs = {_id};
            sqDB.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示最近联系人的计数
     *
     * @return
     */
    public synchronized long getCountContact() {
        long count = 0;
        Cursor rs = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            // Counts list rows owned by the current user; 0 on error.
            rs = sqDB.rawQuery("select count(1) from " + tableName1 + " where username=?", new String[]{userName});
            if (rs.moveToFirst()) {
                count = rs.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }
        return count;

    }

    /**
     * 获取所有的未读消息数
     *
     * @return
     */
    public synchronized long getALLNewCountContact() {
        long count = 0;
        Cursor rs = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            // Counts unread chat rows of this user whose sendto starts with "oa:", the same scope
            // getNewCount uses for list rows.
            rs = sqDB.rawQuery("select count(1) from chat where username=? and state=? and sendto like 'oa:%'", new String[]{userName, "1"});
            if (rs.moveToFirst()) {
                count = rs.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }

        return count;

    }

    public synchronized long getIgnoreMsgCount(String houseid) {
        long count = 0;
        Cursor rs = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            // Unread rows of one group (by houseid) for this user; 0 when the group has none or
            // the query fails.
            rs = sqDB.rawQuery("select count(1) from chat where username=? and state=? and houseid = ? ", new String[]{userName, "1", houseid});
            if (rs.moveToFirst()) {
                count = rs.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }

        return count;

    }

    /**
     * 获取所有未读通知的个数
     *
     * @return
     */
    public synchronized long getNoticeNewNoticeCount(String username) {
        // Counts imnotify rows still at notifyState 1 for the username passed in, not the cached
        // one.
        String sql = "select count(1)  from imnotify where notifyState=1 and username=?";
        UtilsLog.e("sql======>", sql);
        Cursor rs = null;
        long count = 0;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            rs = sqDB.rawQuery(sql, new String[]{username});
            if (rs.moveToFirst()) {
                count = rs.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }
        return count;
    }

    /**
     * 返回消息数量
     *
     * @return
     */
    public synchronized long getALLNewCountContactXF() {
        long count = 0;
        Cursor rs = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            // Counts unread list rows whose command is maixinfang; insertXF writes rows of that
            // kind as unread.
            rs = sqDB.rawQuery("select count(1) from " + tableName1
                            + " where username=? and state=? and command=?",
                    new String[]{userName, "1", "maixinfang"});
            if (rs.moveToFirst()) {
                count = rs.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }

        return count;

    }

    /**
     * 获取联系人未回复客户数
     *
     * @return
     */
    public synchronized long getALLCusCountContact() {
        long count = 0;
        Cursor rs = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            // Counts this user's unread list rows that have a positive newcount.
            rs = sqDB.rawQuery("select count(1) from " + tableName1
                            + " where username=? and state=? and newcount > '0'",
                    new String[]{userName, "1"});
            if (rs.moveToFirst()) {
                count = rs.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }

        return count;

    }

    /**
     * 根据用户username删除所有联系人聊天
     */
    public synchronized void deleteTableByName() {
        // Has no try/catch, so a database error propagates to the caller, and the second delete
        // does not run if the first fails.
        SQLiteDatabase sqDB = mDBManager.open();
        sqDB.execSQL("delete from " + tableName + " where username =?", new Object[]{userName});
        sqDB.execSQL("delete from " + tableName1 + " where username =?", new Object[]{userName});
    }

    /**
     * 删除电话咨询
     *
     * @param messageid
     */
    public synchronized void deleteCallAgent(String messageid) {
        try {
            SQLiteDatabase sqDB = mDBManager.open();

            // Deletes the callAgent message with this messageid from chat; the aggregate list row
            // is left alone.
            String sql = "DELETE FROM chat WHERE messageid=? and command =?";
            Object[] bindArgs = {messageid, "callAgent"};
            sqDB.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 去掉聊天记录表中form字段里的“客户”字样
     */
    public synchronized void updateUserNameChat() {
        // Removes the text '客户' from form in every chat row, for every account.
        String sql = "update chat set form=REPLACE(form,'客户','')";
        UtilsLog.e("juhe", "sql=" + sql);
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 去掉会话列表表中form字段里的“客户”字样
     */
    public synchronized void updateUserNameChatList() {
        // Does the same form cleanup as updateUserNameChat on every list row.
        String sql = "update chat_trust set form=REPLACE(form,'客户','')";
        UtilsLog.e("juhe", "sql1=" + sql);
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Chat getLastMessageByUserKey(Chat c) {
        ArrayList<Chat> list = new ArrayList<Chat>();
        // Finds the stored copy of a message by exact user_key, messagetime and message text, each
        // escaped; null when no row matches.
        String sql = "select *  from " + tableName + " where  user_key='" + escapeSql(c.user_key) + "' and messagetime='" + escapeSql(c.messagetime) + "' and message='" + escapeSql(c.message) + "'";
        List<Chat> chats = getChatList(sql);
        return chats.size() > 0 ? chats.get(0) : null;
    }

    /**
     * 获取所有未读个人列表通知的个数
     *
     * @return
     */
    public synchronized long getNewNoticeCount(String user_key, String command, String nType) {
        // Unread notices of one command in one conversation where purpose equals nType.
        String sql = "select count(*)  from " + tableName + " where command=? and  purpose=? and state=? and user_key=?";
        UtilsLog.e("sql======>", sql);
        Cursor rs = null;
        long count = 0;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            rs = sqDB.rawQuery(sql, new String[]{command, nType, "1", user_key});
            if (rs.moveToFirst()) {
                count = rs.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }
        return count;
    }

    /**
     * @param form     联系人form
     * @param command 通知类型
     * @return 获取某人的未读通知数量
     */
    public synchronized long getFromSomebodyNewNoticeCount(String form, String command) {
        // Unread messages of one command from one sender, limited to the current user.
        String sql = "select count(1)  from " + tableName + " where state=? and form=? and username=? and command=?";
        UtilsLog.e("sql======>", sql);
        Cursor rs = null;
        long count = 0;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            rs = sqDB.rawQuery(sql, new String[]{"1", form, userName, command});
            if (rs.moveToFirst()) {
                count = rs.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }
        return count;
    }

    /**
     * 获取某会话未读消息的个数
     *
     * @return
     */
    public synchronized long getNewNoticeCount(String user_key) {
        // Counts unread rows of one conversation in chat, without filtering on direction or owner.
        String sql = "select count(1)  from " + tableName + " where state=? and user_key=?";
        UtilsLog.e("sql======>", sql);
        Cursor rs = null;
        long count = 0;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            rs = sqDB.rawQuery(sql, new String[]{"1", user_key});
            if (rs.moveToFirst()) {
                count = rs.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }
        return count;
    }

    /**
     * @param chat
     * 删除某人的所有通知
     */
    public synchronized void deleteSomebodyNotices(Chat chat) {
        String sql = "DELETE FROM imnotify WHERE senduserid = ? and username = ?";
        String sql2 = "DELETE FROM " + tableName + " WHERE  command = ? and username = ? and form= ?";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            //删除收到的通知记录
            if (chat.isComMsg == 1) {
                // For a received notice, this removes the sender's messages, then the sender's
                // imnotify rows keyed by the id after ':' in form, then the sender's list row.
                sqDB.execSQL(sql2, new Object[]{chat.command, ChatInit.getImusername(), chat.form});
                Object[] bindArgs = new Object[2];
                bindArgs[0] = chat.form.split(":")[1];
                bindArgs[1] = ChatInit.getImusername();
                sqDB.execSQL(sql, bindArgs);
                String sql3 = "DELETE FROM " + tableName1 + " WHERE command = ? and form = ? and username = ?";
                sqDB.execSQL(sql3, new Object[]{chat.command, chat.form, ChatInit.getImusername()});
            } else {
                //删除自发通知
                sqDB.execSQL(sql2, new Object[]{chat.command, ChatInit.getImusername(), chat.sendto});
                // For an own notice, form is matched against chat.sendto and imnotify by the id
                // after ':' in sendto. A value without ':' throws here, after the chat rows are
                // already deleted.
                Object[] bindArgs = new Object[2];
                bindArgs[0] = chat.sendto.split(":")[1];
                bindArgs[1] = ChatInit.getImusername();
                sqDB.execSQL(sql, bindArgs);
                String sql3 = "DELETE FROM " + tableName1 + " WHERE command = ? and username = ? and isComMsg= ?";
                sqDB.execSQL(sql3, new Object[]{chat.command, ChatInit.getImusername(), chat.isComMsg});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除一条通知，并用最新的通知替换会话列表中的通知项
     *
     * @param noticeId
     * @param messageid
     */
    public synchronized void deleteNoticeByNoticeId(String noticeId, String messageid) {
        // Deletes one notice from imnotify and its message from chat, then rebuilds the notice
        // list row only if the deleted notice was the one shown there.
        String sql = "DELETE FROM imnotify WHERE noticeID = ? and username = ?";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            String sql2 = "DELETE FROM " + tableName + " WHERE messageid = ? and username = ?";
            Object[] bindArgs = new Object[]{noticeId, ChatInit.getImusername()};
            sqDB.execSQL(sql, bindArgs);
            Object[] bindArgs2 = new Object[]{messageid, ChatInit.getImusername()};
            sqDB.execSQL(sql2, bindArgs2);
            // This must run before the list row is deleted, because it is the lookup that tells
            // whether the list shows this notice.
            Chat notice_last = getNoticeByMessageid(messageid);
            if (null != notice_last) {
                String sql3 = "DELETE FROM " + tableName1 + " WHERE messageid = ? and username = ?";
                sqDB.execSQL(sql3, new Object[]{messageid, ChatInit.getImusername()});
                // The newest remaining notice (highest _id) becomes the new list preview; if none
                // remain, the list has no notice row.
                List<NotificationInfo> list = getAllImNotifyInfo();
                if (null != list && list.size() > 0) {
                    NotificationInfo notifyBean = list.get(0);
                    Chat chat = new Chat();
                    chat.command = "notice";
                    //给个人通知附随一个xmppId的标识
                    chat.messageid = notifyBean.messageID;
                    // If the current user sent the notice, form becomes the recipient. For
                    // example, user "oa:7" with sendUserId "7" and sentToId "oa:9" gets form
                    // "oa:9" and sendto "oa:7".
                    if (ChatInit.getImusername().equals("oa:"+notifyBean.sendUserId)) {
                        //收件人是发件人
                        chat.form = notifyBean.sentToId;
                        chat.sendto = "oa:"+notifyBean.sendUserId;
                    } else {
                        chat.form = "oa:"+notifyBean.sendUserId;
                        chat.sendto = notifyBean.sentToId;
                    }
                    chat.housetitle = notifyBean.title;
                    chat.message = notifyBean.message;
                    chat.msgContent = "{\"UserTitle\":\"" + ChatInit.getNickname() + "\",\"LogoUrl\":\"" + ChatInit.getLogoUrl() + "\"}";
                    chat.messagetime =  Tools.getDate();
                    chat.sendtime = Tools.getDate();
                    chat.state = "0";
                    chat.datetime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    chat.isComMsg = 0;// 0 我发的 1 别人发的
                    chat.falg = "1";//发送的状态
                    chat.isdraft = 0;
                    chat.username = ChatInit.getImusername();
                    chat.tousername = notifyBean.sentToId;
                    chat.purpose = notifyBean.messagetype;
                    // Every rebuilt notice row uses this fixed key and isComMsg 0, whichever
                    // direction the notice went.
                    chat.user_key = ChatInit.getImusername() + "_notice_tongzhi";
                    add(tableName1, chat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one received notice, removes that sender's notice list row, and rebuilds it from the
     * sender's newest remaining notice.
     */
    public synchronized void deleteSomebodyNoticeByNoticeId(final NotificationInfo noinfo) {
        String sql = "DELETE FROM imnotify WHERE noticeID = ? and username = ?";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            String sql2 = "DELETE FROM " + tableName + " WHERE messageid = ? and username = ?";
            Object[] bindArgs = new Object[]{noinfo.ID, ChatInit.getImusername()};
            sqDB.execSQL(sql, bindArgs);
            Object[] bindArgs2 = new Object[]{noinfo.messageID, ChatInit.getImusername()};
            sqDB.execSQL(sql2, bindArgs2);
            // This probe Chat only needs the fields isHasSomebodyNoticeMessage and deleteNotice
            // read for a received notice: command, isComMsg, username and form.
            Chat notice = new Chat();
            notice.command = "notice";
            notice.isComMsg = 1;
            notice.username = ChatInit.getImusername();
            notice.form = "oa:" + noinfo.sendUserId;
            if (isHasSomebodyNoticeMessage(notice)) {
                deleteNotice(notice);
            }
            // The replacement is limited to this sender's notices, newest _id first. An empty
            // result leaves the sender with no list row.
            List<NotificationInfo> list = getSomebodyAllImNotifyInfo(noinfo.sendUserId);
            if (null != list && list.size() > 0) {
                NotificationInfo notifyBean = list.get(0);
                Chat chat = new Chat();
                chat.command = "notice";
                //给个人通知附随一个xmppId的标识
                chat.messageid = notifyBean.messageID;
                // Here isComMsg follows the direction, 0 when the current user is the sender, so a
                // later deleteNotice matches the row correctly.
                if (ChatInit.getImusername().equals("oa:"+notifyBean.sendUserId)) {
                    //收件人是发件人
                    chat.form = notifyBean.sentToId;
                    chat.sendto = "oa:"+notifyBean.sendUserId;
                    chat.isComMsg = 0;// 0 我发的 1 别人发的
                } else {
                    chat.form = "oa:"+notifyBean.sendUserId;
                    chat.sendto = notifyBean.sentToId;
                    chat.isComMsg = 1;// 0 我发的 1 别人发的
                }
                chat.housetitle = notifyBean.title;
                chat.message = notifyBean.message;
                chat.msgContent = "{\"UserTitle\":\"" + notifyBean.notifyAuthor + "\",\"LogoUrl\":\"" + ChatInit.getLogoUrl() + "\"}";
                // Keeps the notice's own time rather than the current time used by the other
                // rebuild paths.
                chat.messagetime = notifyBean.notifyTime;
                chat.sendtime = notifyBean.notifyTime;
                chat.state = "0";
                chat.datetime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                chat.falg = "1";//发送的状态
                chat.isdraft = 0;
                chat.username = ChatInit.getImusername();
                chat.tousername = notifyBean.sentToId;
                chat.purpose = notifyBean.messagetype;
                chat.user_key = ChatInit.getImusername() + "_notice_tongzhi";
                add(tableName1, chat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one of the user's own notices and replaces the own-notice list row. The probe with
     * isComMsg 0 matches any own notice row.
     */
    public synchronized void deleteMyNoticeByNoticeId(final NotificationInfo noinfo) {
        String sql = "DELETE FROM imnotify WHERE noticeID = ? and username = ?";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            String sql2 = "DELETE FROM " + tableName + " WHERE messageid = ? and username = ?";
            Object[] bindArgs = new Object[]{noinfo.ID, ChatInit.getImusername()};
            sqDB.execSQL(sql, bindArgs);
            Object[] bindArgs2 = new Object[]{noinfo.messageID, ChatInit.getImusername()};
            sqDB.execSQL(sql2, bindArgs2);
            // isComMsg 0 makes isHasSomebodyNoticeMessage and deleteNotice match by isComMsg
            // instead of by sender.
            Chat notice = new Chat();
            notice.command = "notice";
            notice.isComMsg = 0;
            notice.username = ChatInit.getImusername();
            if (isHasSomebodyNoticeMessage(notice)) {
                deleteNotice(notice);
            }
            // The replacement comes from notices whose sendUserId equals the deleted one's, newest
            // first, and is stamped with the current time.
            List<NotificationInfo> list = getSomebodyAllImNotifyInfo(noinfo.sendUserId);
            if (null != list && list.size() > 0) {
                NotificationInfo notifyBean = list.get(0);
                Chat chat = new Chat();
                chat.command = "notice";
                //给个人通知附随一个xmppId的标识
                chat.messageid = notifyBean.messageID;
                if (ChatInit.getImusername().equals("oa:"+notifyBean.sendUserId)) {
                    //收件人是发件人
                    chat.form = notifyBean.sentToId;
                    chat.sendto = "oa:"+notifyBean.sendUserId;
                    chat.isComMsg = 0;// 0 我发的 1 别人发的
                } else {
                    chat.form = "oa:"+notifyBean.sendUserId;
                    chat.sendto = notifyBean.sentToId;
                    chat.isComMsg = 1;// 0 我发的 1 别人发的
                }
                chat.housetitle = notifyBean.title;
                chat.message = notifyBean.message;
                chat.msgContent = "{\"UserTitle\":\"" + ChatInit.getNickname() + "\",\"LogoUrl\":\"" + ChatInit.getLogoUrl() + "\"}";
                chat.messagetime = Tools.getDate();
                chat.sendtime = Tools.getDate();
                chat.state = "0";
                chat.datetime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                chat.falg = "1";//发送的状态
                chat.isdraft = 0;
                chat.username = ChatInit.getImusername();
                chat.tousername = notifyBean.sentToId;
                chat.purpose = notifyBean.messagetype;
                chat.user_key = ChatInit.getImusername() + "_notice_tongzhi";
                add(tableName1, chat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the query fails before the list is created. An empty list means no notices
     * from that sender for the current user.
     */
    public synchronized List<NotificationInfo> getSomebodyAllImNotifyInfo(String sendUserId) {
        String sql = "select * from imnotify where sendUserId = ? and username = ? order by _id desc";
        List<NotificationInfo> l = null;
        Cursor rs = null;
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            rs = sqDB.rawQuery(sql, new String[]{sendUserId, ChatInit.getImusername()});
            // The list is created only after rawQuery succeeds. Callers check for null before
            // size.
            l = new ArrayList<NotificationInfo>();

            if (rs != null) {
                while (rs.moveToNext()) {
                    NotificationInfo chat = new NotificationInfo();
                    chat.sendUserId = rs.getString(rs.getColumnIndex("senduserid"));
                    chat.notifyAuthor = rs.getString(rs.getColumnIndex("notifyauthor"));
                    chat.sentToId = rs.getString(rs.getColumnIndex("sendtoid"));
                    chat.sentTo = rs.getString(rs.getColumnIndex("sendto"));
                    chat.notifyTime = rs.getString(rs.getColumnIndex("messagetime"));
                    chat.messageID = rs.getString(rs.getColumnIndex("messageid"));
                    chat.title = rs.getString(rs.getColumnIndex("title"));
                    chat.message = rs.getString(rs.getColumnIndex("message"));
                    chat.messagetype = rs.getString(rs.getColumnIndex("messagetype"));
                    chat.notifyState = rs.getInt(rs.getColumnIndex("notifystate"));
                    chat.notifyVoiceUrl = rs.getString(rs.getColumnIndex("notifyvoiceurl"));
                    chat.notifyVoiceLocal = rs.getString(rs.getColumnIndex("notifyvoicelocal"));
                    chat.notifyVoiceLenght = rs.getInt(rs.getColumnIndex("notifyvoicelenght"));
                    chat.notifyReplyCount = rs.getInt(rs.getColumnIndex("notifyreplycount"));
                    chat.notifyFileState = rs.getInt(rs.getColumnIndex("notifyfilestate"));
                    chat.mallName = rs
                            .getString(rs.getColumnIndex("mallName"));
                    chat.extendsInfo = rs.getString(rs.getColumnIndex("extendsinfo"));
                    chat.ID = rs.getString(rs.getColumnIndex("noticeID"));
                    chat.requestId = rs.getString(rs.getColumnIndex("requestId"));
                    chat.linkcontent = rs.getString(rs.getColumnIndex("linkcontent"));
                    chat.msgContent = rs.getString(rs.getColumnIndex("msgContent"));
                    l.add(chat);
                }
            }

        } catch (Exception ex) {

        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return l;
    }

    public synchronized void setDataNameIsNull() {
        // Resets successful media messages (falg "1") to falg "0" and sets dataname to a single
        // space. The bind array supplies the two flag values, then the eight media commands, in
        // order.
        String sql = "update chat set dataname=' ' ,falg=?" +
                " where falg=?" +
                "and (command = ? or command = ? or command = ? or command = ? or command = ? or command = ? or command = ? or command = ?)";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql, new Object[]{"0", "1", "img", "group_img", "voice", "group_voice", "video",
                    "group_video", "location", "group_location"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a media row's dataname and marks it falg "1", which setDataNameIsNull later looks
     * for.
     */
    public synchronized void setDataNameIsNotNull(long id, String value) {
        String sql = "update chat set  dataname =?" +
                " ,falg=?" +
                " where _id = ?";
        try {
            SQLiteDatabase sqDB = mDBManager.open();
            sqDB.execSQL(sql, new Object[]{value, "1", id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<NotificationInfo> getAllImNotifyInfo() {
        // All notifications of the current user, newest _id first; the rebuild code in the delete
        // methods uses element 0.
        String sql = "select * from imnotify where username = ? order by _id desc";
        List<NotificationInfo> l = null;
        Cursor rs = null;
        try {
            l = new ArrayList<NotificationInfo>();
            SQLiteDatabase sqDB = mDBManager.open();
            rs = sqDB.rawQuery(sql, new String[]{ChatInit.getImusername()});
            if (rs != null) {
                while (rs.moveToNext()) {
                    UtilsLog.e("tt", "========getAllImNotifyInfo=======");
                    NotificationInfo chat = new NotificationInfo();
                    chat.sendUserId = rs.getString(rs.getColumnIndex("senduserid"));
                    chat.notifyAuthor = rs.getString(rs.getColumnIndex("notifyauthor"));
                    chat.sentToId = rs.getString(rs.getColumnIndex("sendtoid"));
                    chat.sentTo = rs.getString(rs.getColumnIndex("sendto"));
                    chat.notifyTime = rs.getString(rs.getColumnIndex("messagetime"));
                    chat.messageID = rs.getString(rs.getColumnIndex("messageid"));
                    chat.title = rs.getString(rs.getColumnIndex("title"));
                    chat.message = rs.getString(rs.getColumnIndex("message"));
                    chat.messagetype = rs.getString(rs.getColumnIndex("messagetype"));
                    chat.notifyState = rs.getInt(rs.getColumnIndex("notifystate"));
                    chat.notifyVoiceUrl = rs.getString(rs.getColumnIndex("notifyvoiceurl"));
                    chat.notifyVoiceLocal = rs.getString(rs.getColumnIndex("notifyvoicelocal"));
                    chat.notifyVoiceLenght = rs.getInt(rs.getColumnIndex("notifyvoicelenght"));
                    chat.notifyReplyCount = rs.getInt(rs.getColumnIndex("notifyreplycount"));
                    chat.notifyFileState = rs.getInt(rs.getColumnIndex("notifyfilestate"));
                    chat.extendsInfo = rs.getString(rs.getColumnIndex("extendsinfo"));
                    chat.ID = rs.getString(rs.getColumnIndex("noticeID"));
                    chat.msgContent = rs.getString(rs.getColumnIndex("msgContent"));
                    l.add(chat);
                }
            }

        } catch (Exception ex) {
            UtilsLog.e("tt", "-----getAllImNotifyInfo------" + ex);
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return l;
    }
    /**
     * Wipes every non-notice row in both tables, for every account, with no error handling, so a
     * database error reaches the caller.
     */
    public synchronized void delete_chat_history(){
        SQLiteDatabase db = mDBManager.open();
        // The chat table is cleared before the list; if this statement throws, the list rows stay.
        db.execSQL("DELETE FROM chat WHERE command != 'notice'");
        db.execSQL("DELETE FROM chat_trust WHERE command != 'notice'");
    }

}

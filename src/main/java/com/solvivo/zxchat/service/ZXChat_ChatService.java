/*
 * Keeps a background chat WebSocket alive and turns each server frame into database rows,
 * broadcasts, observer events and notifications. init fetches connection parameters on a worker
 * thread and posts the outcome to MyHandler, which calls initConnect to open the socket or
 * reConnect to schedule a retry that runs init or initConnect again. onMessage parses frames into
 * Chat objects, drops repeats, sends a receipt and routes each by command to storage and to a
 * MyHandler or NoticeHandler code, so UI work runs on the main looper. Static fields hold the
 * shared client and connection state, and isClose ends the cycle.
 */
package com.solvivo.zxchat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvivo.chat.comment.ChatBreak;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatNotifyManager;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.chat.comment.manage.net.ChatHttpApi;
import com.solvivo.zxchat.chatmanager.ObserverManager;
import com.solvivo.zxchat.chatmanager.WebSocketClient;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.ChatMessage;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ChatMsgHistoryInfo;
import com.solvivo.zxchat.entity.GroupMessageBean;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.entity.MsgRead;
import com.solvivo.zxchat.entity.NotificationInfo;
import com.solvivo.zxchat.entity.Notifyreplybean;
import com.solvivo.zxchat.entity.UserInfo;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.tencentcloud.bean.AVMessage;
import com.solvivo.zxchat.tencentcloud.utils.PrefUtils;
import com.solvivo.zxchat.utils.BadgeUtil;
import com.solvivo.zxchat.utils.DownloadUpdateUtil;
import com.solvivo.zxchat.utils.JsonLogUtils;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;

public class ZXChat_ChatService extends Service {


    /**
     * IM account name, refreshed from ChatInit.getImusername() in each init call and compared with
     * a frame's form field to tell whether the current user performed a group action.
     */
    public static String userName = "";
    public static String pass = "";
    /**
     * Shared WebSocket instance, taken from WebSocketClient.getInstance() in initConnect; the
     * heartbeat thread, message receipts and getGroupInfos all send through it.
     */
    public static WebSocketClient client;
    /**
     * True from onConnect until the next disconnect, error or reConnect call; the heartbeat loop
     * exits once it turns false. Being static, it can outlive one service instance, which is why
     * onCreate resets it.
     */
    public static boolean isConnect = false;
    /**
     * Heartbeat interval in milliseconds: the heartbeat thread sleeps 80,000 ms (80 s) between
     * each "t" frame it sends.
     */
    public static int alive_time = 80000;
    /**
     * Wall-clock time of the last frame received, stamped near the start of onMessage.
     */
    public static long alive_from = 0;
    /**
     * What codes posted to MyHandler; onMessage picks one per command and the switch in
     * MyHandler.handleMessage acts on it.
     */
    public static final int MSG_MANAGER = 104;
    public static final int MSG_REFRESH = 105;
    public static final int CHAT_SEND_OK = 106;
    public static final int DIS_CONNNECT_MSG = 107;
    public static final int COMMAND_CALL_AGENT = 108;
    private static final int COMMAND_STATIO_GUISE_CHAT = 109;
    private static final int COMMAND_QP = 110;
    private static final int NEW_HOUSE = 111;
    private static final int SELL_STATE_BRIDAL_CHAMBER = 112;
    private static final int COMMONT_MOD_PASS = 113;
    private static final int COMMONT_NOTICE = 114;
    private static final int COMMONT_RET_ERROR = 115;
    private static final int COMMONT_GROUP_FLAG_RET_SUCCESS = 116;
    protected static final int COMMONT_GROUP_IMAGE_RET_SUCCESS = 117;
    protected static final int COMMONT_GROUP_INFO_RET_SUCCESS = 118;
    private static final int COMMAND_GROUP_NOTICE_OVER = 119;
    private static final int COMMONT_GROUP_CHANGEMASTER_RET = 120;
    private static final int SERVICE_CANCEL_PASSWORD = 121;
    private static final int COMMONT_GROUP_SETTYPE_RET = 122;
    private static final int CCOMMONT_GROUP_CHANGEMASTER_RET = 123;
    private static final int COMMAND_CHANGENAME_RET = 124;
    private static final int COMMAND_ADDGROUPMANAGER_RET = 125;
    private static final int COMMAND_DELETEGROUPMANAGER_RET = 126;
    private static final int COMMONT_GROUP_KICK_RET = 127;
    private static final int DOWNLOAD_UPDATEVERSION = 128;
    private static final int COMMAND_UPLOAD_LOG = 9527;

    private final static int DOWNLOAD_THE_LATEST_VERSION_MSG = 185101;// 升级，下载对话框
    private static final int CANCEL_DOWNLOAD_THE_LATEST_VERSION_MSG = -1;//取消下载新版本

    private static final String TAG = "ZXChat_ChatService";

    public static final int COMMAND_RESP_FAIL = 102;
    public static final int COMMAND_MESSAGE = 100;
    public static final int COMMAND_RESP = 101;
    public static final int COMMAND_BARGAINING = 103;
    private TelephonyManager tm;
    /**
     * These codes share one switch in MyHandler with the 1 to 3, 10/11 and 100-series codes, so a
     * new code must not reuse any value already declared in this class.
     */
    public static final int SERVICE_CANCEL = 4;
    public static final int SERVICE_CANCEL_YANZHENG = 6;
    public static final int ALIVE = 5;
    public static final int CHAT_ERROR = 11;// 连接失败
    public static final int CHAT_OK = 10;// 连接成功
    public static final int TRANSIT_OK = 1;// 调度接口调用成功
    public static final int TRANSIT_ERROR = 2;// 调度接口调用失败
    public static final int TRANSIT_FAIL = 3;// url为空
    /**
     * Class name handed to Utils.notifyDataChanged for the add-manager, remove-manager and kick
     * results.
     */
    private static final String CHAT_GROUP_ALL_MEMBERS_ACTIVITY = "com.solvivo.zxchat.activity.ChatGroupAllMembersActivity";
    /**
     * Broadcast action used to pass on the result of a setGroupFlag_ret frame.
     */
    private String ACTION_IGNOREMSG = "ignoremessage";

    private Context context;
    /**
     * Both handlers are created while the service object is constructed, which Android does on the
     * main thread, so their cases run on the main looper; onMessage and init's worker thread reach
     * the UI only by posting to them.
     */
    MyHandler handler = new MyHandler();
    NoticeHandler noticeHandler = new NoticeHandler();
    /**
     * Hourly update-dialog timer, created by dealDownloadUpdate and cancelled by updateDialogTask
     * once the delay has passed.
     */
    private Timer timer;
    private DownloadUpdateUtil downloadUtil;
    /**
     * Reconnect attempt number that selects the backoff delay in reConnect; onConnect and every
     * received frame reset it to 1.
     */
    private int count = 1;
    /**
     * Set to true when the ILiveLoginManager login started in init succeeds.
     */
    private boolean bLogin;
    /**
     * Response of the dispatch call made in init; initConnect reads its publickey and wsurl, so
     * initConnect must not run before init has filled it.
     */
    ChatMessage chatMessage;

    /**
     * Device id sent as the imeinew handshake header; read again in initConnect before each
     * connect.
     */
    String imei = "";

    /**
     * Message store used for inserts, read-state updates and the unread total shown on the
     * launcher badge.
     */
    ChatDbManager chatDbManager;
    /**
     * Group and notice store; it is created only in init, so the onMessage branches that use it
     * depend on init having run first, as onCreate arranges.
     */
    private ImDbManager imDbManager;

    HashMap<String, Integer> map = new HashMap<String, Integer>();
    /**
     * Once true, init and initConnect stop the service instead of connecting, which also turns any
     * retry still pending from setDelayed into a stop.
     */
    private boolean isClose = false;
    /**
     * Set when the dispatch call fails; the next retry then calls init again instead of reusing
     * the last wsurl.
     */
    boolean isInitFail = false;
    /**
     * Last group_chat frame received.
     */
    private Chat groupChat;
    /**
     * Small window of recent chats for duplicate detection, seeded in onCreate from
     * chatDbManager.getLeate10() and kept bounded by addToQueue.
     */
    private Queue<Chat> mQueue = null;
    /**
     * Time of the last successful dispatch; setDelayed reuses that dispatch result for up to 12
     * hours after it.
     */
    private long transiTime = 0;
    /**
     * Start of the current disconnected period, used by reConnect to post DIS_CONNNECT_MSG after
     * 20 minutes without a connection.
     */
    private long disconnectTime = 0;
    /**
     * Strings loaded from the is_waittoupdate preferences by dealDownloadUpdate and compared by
     * isAboveOneWeek.
     */
    private String publishTime;
    private String currentTime;
    private String delaytime;
    /**
     * Preferences file is_waittoupdate, opened in dealDownloadUpdate; updateDialogTask writes back
     * to it when the delay expires.
     */
    SharedPreferences updateShare;
    /**
     * Chooses which of the two backoff schedules reConnect applies.
     */
    private Boolean Reconnect = false;
    /**
     * Handshake headers; initConnect replaces the list before each connect so values from an
     * earlier attempt are not sent again.
     */
    List<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();
    /**
     * Created once and reused by every initConnect, so state inside it, such as the heartbeat
     * generation counter, carries across reconnects.
     */
    private WebSocketClient.Handler connectionHandler;

    /**
     * Returns null, so the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("ZXChat_ChatService_dev", "onCreate: ZXChat_ChatService服务创建了");
        // The queue has to exist before onMessage can call contain or addToQueue.
        mQueue = new LinkedList<Chat>();
        context = this;
        count = 1;
        tm = (TelephonyManager) ZXChat_ChatService.this.getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        chatDbManager = new ChatDbManager(this);
        // isConnect is static and may still hold the value left by an earlier instance in the same
        // process.
        isConnect = false;
        try {
            // init only checks the user and starts the dispatch thread; the socket opens later,
            // when MyHandler receives TRANSIT_OK.
            init();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Starts the 20-minute disconnect clock that reConnect checks.
        disconnectTime = System.currentTimeMillis();
        // Seeds the duplicate window with stored chats, so contain can match frames delivered
        // again after a restart against them.
        mQueue.addAll(chatDbManager.getLeate10());
    }

    /**
     * Reads the update state saved under is_waittoupdate and, when a new version is flagged and
     * both stored times are present, starts an hourly timer that offers the update dialog until
     * the delay runs out. Nothing is scheduled while either time is still the default "0" or when
     * the delay has already passed.
     */
    private void dealDownloadUpdate() {
        // Singleton helper that MyHandler later uses for the update and download dialogs.
        downloadUtil = DownloadUpdateUtil.getInstanceUtil();
        updateShare = getApplicationContext().getSharedPreferences("is_waittoupdate", MODE_PRIVATE);
        publishTime = updateShare.getString("publishTime", "0");// 下载新版本的时间
        currentTime = updateShare.getString("currentTime", "0");// 当前的时间
        // 没有保存时默认7天
        delaytime = updateShare.getString("delaytime", "7");
        // 是否有新版本
        boolean wtu = updateShare.getBoolean("hasNewVersion", false);
        // 每小时检查一次
        if (wtu) {
            if (!publishTime.equals("0") && !currentTime.equals("0")) {
                if (!isAboveOneWeek(delaytime)) {
                    timer = new Timer(true);
                    // First run after 1 s, then every 3,600,000 ms (one hour); Timer(true) runs
                    // the task on a daemon thread.
                    timer.schedule(updateDialogTask, 1000, 60 * 60 * 1000);
                }
            }
        }
    }

    /**
     * Runs on the timer thread, so it only posts DOWNLOAD_UPDATEVERSION to handler for the dialog
     * and never touches the UI itself.
     */
    TimerTask updateDialogTask = new TimerTask() {

        @Override
        public void run() {
            AppAplication.getSelf();
            // The dialog is offered only while AppAplication.isGoMainActivity is true; otherwise
            // that hour passes without a prompt.
            if (AppAplication.isGoMainActivity) {
                Message message = new Message();
                message.what = DOWNLOAD_UPDATEVERSION;
                handler.sendMessage(message);
            }
            // Uses the publishTime and currentTime fields read by dealDownloadUpdate; once their
            // gap exceeds delaytime days the task marks is_waittoupdate as "0" and cancels both
            // the timer and itself.
            if (isAboveOneWeek(delaytime)) {
                SharedPreferences.Editor editor = updateShare.edit();
                editor.putString("is_waittoupdate", "0");
                editor.commit();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (updateDialogTask != null) {
                    updateDialogTask.cancel();
                    updateDialogTask = null;
                }
            }
        }
    };

    /**
     * Returns true when currentTime and publishTime, both in yyyy-MM-dd HH:mm:ss form, lie more
     * than delaytime days apart in either direction. Example: delaytime "7" gives a limit of
     * 24*60*60*1000*7 = 604,800,000 ms, so times eight days apart return true and six days apart
     * return false. A parse error in either time or in delaytime is caught and gives false.
     */
    private boolean isAboveOneWeek(String delaytime) {
        boolean result = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date preDate = new Date(System.currentTimeMillis());
        Date nextDate = new Date(System.currentTimeMillis());
        try {
            preDate = format.parse(publishTime);
            nextDate = format.parse(currentTime);
            Log.i("TTTTTTTTTTTTTTTTTTTTTTTTT", "nextDate.getTime()=" + nextDate.getTime());
            Log.i("TTTTTTTTTTTTTTTTTTTTTTTTT", "preDate.getTime()=" + preDate.getTime());
            // The 24L literal keeps the product in long arithmetic, so a large day count does not
            // overflow int.
            if (Math.abs(nextDate.getTime() - preDate.getTime()) > 24L * 60 * 60 * 1000 * Integer.parseInt(delaytime)) {
                Log.d("delaytimeeeeeeeeeeeeeeeeeeeeeeee", "" + Integer.parseInt(delaytime));
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes the oldest entry only when more than ten are held, so the queue settles at eleven:
     * at size 10 nothing is polled and the offer makes 11; at 11 one is polled and the offer
     * brings it back to 11.
     */
    private void addToQueue(Chat chat) {
        if (mQueue != null && mQueue.size() > 10) {
            mQueue.poll();
        }
        mQueue.offer(chat);
    }

    /**
     * Linear scan of the duplicate window; a match needs the same non-null messageid and the same
     * username, so frames without a messageid are never treated as repeats.
     */
    private boolean contain(Chat chat) {
        if (mQueue == null || mQueue.size() == 0)
            return false;
        for (Object object : mQueue) {
            Chat c = (Chat) object;
            if (c.messageid != null && c.messageid.equals(chat.messageid) && c.username.equals(chat.username)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies eleven outgoing-message fields of a Chat into a string map using the same key names
     * that getGroupInfos puts in its request; the local map hides the field of the same name.
     */
    private HashMap<String, String> assembleChatMap(Chat c) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("command", c.command);
        map.put("form", c.form);
        map.put("sendto", c.sendto);
        map.put("clienttype", c.clienttype);
        map.put("message", c.message);
        map.put("type", c.type);
        map.put("messagekey", c.messagekey);
        map.put("agentname", c.agentname);
        map.put("houseid", c.houseid);
        map.put("housetitle", c.housetitle);
        map.put("msgContent", c.msgContent);
        return map;
    }

    /**
     * Called from MyHandler after a dispatch failure, a socket error or disconnect, or ALIVE. It
     * tracks how long the link has been down, closes the current client and schedules the next
     * attempt with a delay chosen by count. Because count returns to 1 on every connect and every
     * frame, the schedule starts again from one second after any successful contact.
     */
    private void reConnect() {
        // If still connected, this failure begins a new outage and the clock restarts; if already
        // down for 20 minutes (1,200,000 ms), DIS_CONNNECT_MSG is posted and the clock restarts,
        // so it can fire again 20 minutes later.
        if (isConnect) {
            disconnectTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - disconnectTime >= 20 * 60 * 1000) {
                disconnectTime = System.currentTimeMillis();
                Message msg = new Message();
                msg.what = DIS_CONNNECT_MSG;
                handler.sendMessage(msg);
            }
        }
        // Marked down before disconnecting so the heartbeat loop exits at its next check.
        isConnect = false;
        if (client != null) {
            try {
                client.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Delays in seconds by attempt. With Reconnect set: attempts 1-3 wait 1 s, 4-8 wait 10 s,
        // later ones 60 s. Otherwise: 1-3 wait 1 s, 4-13 wait 10 s, attempt 14 waits 600 s, 15-18
        // wait 30 s, and from 19 on 600 s. Example: the fifth failure in a row waits 10 s, then
        // count becomes 6.
        if (Reconnect) {
            if (count <= 3) {
                setDelayed(1);
            } else if (count <= 8) {
                setDelayed(10);
            } else if (count > 8) {
                setDelayed(1 * 60);
            }
            count += 1;
        } else {
            if (count <= 3) {
                setDelayed(1);
            } else if (count <= 13) {
                setDelayed(10);
            } else if (count <= 14) {
                setDelayed(10 * 60);
            } else if (count <= 18) {
                setDelayed(30);
            } else if (count > 18) {
                setDelayed(10 * 60);
            }
            count += 1;
        }

    }

    /**
     * Posts a retry on handler after time seconds. The retry reuses the stored chatMessage through
     * initConnect only when the last dispatch succeeded and happened within 12 hours (43,200,000
     * ms); otherwise it calls init to fetch new connection parameters first. Example: a dispatch
     * done 13 hours ago forces init even after a plain socket error.
     */
    private void setDelayed(int time) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isInitFail && System.currentTimeMillis() - transiTime <= 12 * 60 * 60 * 1000) {
                    initConnect();
                } else {
                    init();
                }

            }
        }, time * 1000);
    }

    /**
     * Fills chat.user_key, the conversation key that stored rows are grouped by, in one of three
     * forms. Group commands use form_houseid followed by chat_, so form a and houseid g1 give
     * a_g1chat_. One-to-one commands use tousername_username followed by chat_, e.g. u1_u2chat_.
     * Any other command appends itself and business_id, so command notice with business_id 9 gives
     * u1_u2notice_9. The passed Chat is changed in place.
     */
    private void dealuserkey(Chat chat) {
        if ("group_chat".equals(chat.command) || "group_img".equals(chat.command) || "group_location".equals(chat.command) || "group_voice".equals(chat.command)
                || "group_video".equals(chat.command) || "invitegroup_ret".equals(chat.command) || "group_card".equals(chat.command) || "group_batchchat".equals(chat.command)
                || "group_red_packets_cash".equals(chat.command) || "group_red_packets_cash_ret".equals(chat.command) || "group_house".equals(chat.command)
                || "group_file".equals(chat.command) || "group_recall_ret".equals(chat.command)) {
            chat.user_key = chat.form + "_" + chat.houseid + "chat_";
        } else if ("chat".equals(chat.command) || "card".equals(chat.command) || "batchchat".equals(chat.command) || "red_packets_cash".equals(chat.command)
                || "house".equals(chat.command) || "img".equals(chat.command) || "location".equals(chat.command) || "video".equals(chat.command)
                || "voice".equals(chat.command) || "potential".equals(chat.command) || "file".equals(chat.command) || "red_packets_cash_ret".equals(chat.command)
                || "chat_recall_ret".equals(chat.command)) {
            chat.user_key = chat.tousername + "_" + chat.username + "chat_";
        } else {
            chat.user_key = chat.tousername + "_" + chat.username + chat.command + "_" + chat.business_id;
        }
    }

    /**
     * Builds the local copy of a message the current user sent from a PC client. Most routing and
     * house fields are copied; state "0", newcount 0, isComMsg 0 and falg "1" are forced, and
     * user_key comes from dealuserkey run on the incoming chat. Fields not copied, such as
     * groupnickname, housetype and isPush, keep whatever a new Chat holds, and the later checks in
     * onMessage see those values.
     */
    private Chat dealSelfMessage(Chat chat) {
        Chat c = new Chat();
        c.command = chat.command;
        c.messageid = chat.messageid;
        c.form = chat.form;
        c.sendto = chat.sendto;
        c.username = chat.username;
        c.tousername = chat.tousername;
        c.msgContent = chat.msgContent;
        c.message = chat.message;
        c.type = chat.type;
        c.clienttype = chat.clienttype;
        c.sendtime = chat.sendtime;
        c.messagetime = chat.messagetime;
        c.datetime = chat.datetime;
        c.state = "0";
        dealuserkey(chat);
        c.user_key = chat.user_key;
        c.newcount = 0;
        c.isComMsg = 0;
        c.ip = chat.ip;
        c.typeid = chat.typeid;
        c.port = chat.port;
        c.City = chat.City;
        c.token = chat.token;
        c.projname = chat.projname;
        c.projinfo = chat.projinfo;
        c.agentname = ChatInit.getNickname();
        // agentId is set from the logged-in user here, but the assignment of chat.agentId a few
        // lines down replaces it, so the copy keeps the incoming value.
        c.agentId = ChatInit.getUserInfo().soufunid;
        c.agentcity = ChatInit.getUserInfo().cityname;
        c.name = chat.name;
        c.customerId = chat.customerId;
        c.agentId = chat.agentId;
        c.saleorLease = chat.saleorLease;
        c.shopType = chat.shopType;
        c.name = chat.name;
        c.shopID = chat.shopID;
        c.msgPageName = chat.msgPageName;
        c.mallName = chat.mallName;
        c.housetitle = chat.housetitle;
        c.comarea = chat.comarea;
        c.houseprice = chat.houseprice;
        c.housecity = chat.housecity;
        c.purpose = chat.purpose;
        c.messagekey = chat.messagekey;
        c.houseid = chat.houseid;
        c.falg = "1";
        c.realsendto = chat.realsendto;
        return c;
    }

    /**
     * Opens the WebSocket with the parameters init stored in chatMessage. Synchronized so two
     * retries on one service instance do not rebuild extraHeaders and call connect at the same
     * time.
     */
    public synchronized void initConnect() {
        // Same three stop conditions as init: a closed service, no logged-in user, or a user whose
        // id field is empty ends the service instead of connecting.
        if (isClose) {
            this.stopSelf();
            return;
        }
        if (ChatInit.getUserInfo() == null) {
            this.stopSelf();
            return;
        }
        UserInfo info = ChatInit.getUserInfo();
        if (info == null || StringUtils.isNullOrEmpty(info.soufunid)) {
            this.stopSelf();
            return;
        }

        imei = this.tm.getDeviceId();

        // A fresh list each time, so headers from an earlier attempt are not sent twice.
        extraHeaders = new ArrayList<BasicNameValuePair>();
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        extraHeaders.add(new BasicNameValuePair("imeinew", imei));

        try {
            // The city name is URL-encoded as UTF-8; if that throws, the exception is swallowed
            // and the city header is simply left out.
            extraHeaders.add(new BasicNameValuePair("city", URLEncoder.encode(info.cityname, "utf-8")));
        } catch (Exception e) {
        }
        // Sends the publickey from the dispatch response in the subprotocol header, which requires
        // init to have set chatMessage.
        extraHeaders.add(new BasicNameValuePair("Sec-WebSocket-Protocol", chatMessage.publickey));
        UtilsLog.e("mailwrite", "validate====================" + (StringUtils.isNullOrEmpty(info.sfut_cookie) ? "empty" : "***"));
        try {
            extraHeaders.add(new BasicNameValuePair("username", URLEncoder.encode(userName, "utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The client is a singleton, so setParams below replaces the target and handler of the
        // same object on every attempt.
        client = WebSocketClient.getInstance();
        // Built only once; later calls reuse it, which is what lets heartbeatGen stop heartbeat
        // threads left from earlier connections.
        if (connectionHandler == null) {
            connectionHandler = new WebSocketClient.Handler() {
                // Once set by onStopThread it stays true, and every heartbeat loop, old or new,
                // exits at its next check.
                private boolean isStopThread = false;
                // Generation number of the current connection; volatile because heartbeat threads
                // read it while onConnect writes it from another thread.
                private volatile int heartbeatGen = 0;

                @Override
                public void onStopThread() {
                    isStopThread = true;
                }

                // Resets the retry counter, publishes the connected state and starts a heartbeat
                // thread bound to this connection's generation.
                @Override
                public void onConnect() {
                    Log.e("mailwrite", "onconnect");
                    count = 1;// 计数器清零
                    isConnect = true;
                    // Broadcast with date "1"; onclose sends the same action with "0".
                    sendBroadcast(new Intent("com.solvivo.agent.activity.socketstate").putExtra("date", "1"));
                    // 心跳
                    final int gen = ++heartbeatGen;
                    // Bumping the generation makes any heartbeat thread from an earlier connection
                    // see gen != heartbeatGen and exit, so only one keeps sending. Example: after
                    // one reconnect gen is 2, and the old thread holding 1 stops at its next
                    // wake-up.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The checks run before each send, so after a disconnect a
                                // sleeping thread can take up to alive_time (80 s) to notice and
                                // exit; an exception from send or sleep also ends it without any
                                // report.
                                while (true) {
                                    if (isStopThread)
                                        break;
                                    if (!isConnect)
                                        break;
                                    if (gen != heartbeatGen)
                                        break;
                                    // The heartbeat frame is the single character t.
                                    client.send("t");

                                    Thread.sleep(alive_time);

                                }
                            } catch (Exception e) {
                            }

                        }
                    }).start();
                }

                // Entry point for every text frame. Control frames (messagekey acks, break,
                // password change) are handled first; everything else becomes a Chat, is
                // deduplicated, acknowledged with its messageid, stored or reshaped by command,
                // and finally posted to handler under the code the command chain chose. Any
                // exception while handling a Chat is caught at the end, so one bad frame does not
                // stop the socket.
                @Override
                public void onMessage(String message) {
                    Log.e("mailwrite", "服务器收到=" + message);
                    Log.e("grouptag", "onMessage: 从服务器收到的消息是：= " + message);
                    JsonLogUtils.writeReceiveJson("receivecontent", message);

                    // A delete-friend request is confirmed when the frame is exactly messagekey=
                    // followed by Constant.DELETE_FRIEND_UUID; the frame still continues into the
                    // messagekey branch below.
                    if (!StringUtils.isNullOrEmpty(Constant.DELETE_FRIEND_UUID)) {
                        if (("messagekey=" + Constant.DELETE_FRIEND_UUID).equals(message)) {
                            Intent deleteFriendIntent = new Intent();
                            deleteFriendIntent.setAction("delete_friend_intent");
                            sendBroadcast(deleteFriendIntent);
                        }

                    }
                    // The badge is set from the unread total already stored, before this frame
                    // itself is saved.
                    int counts = (int) chatDbManager.getALLNewCountContact();
                    BadgeUtil.setBadgeCount(getApplicationContext(), counts);
                    // Any frame counts as proof of life: the last-receive time, the retry counter
                    // and the connected flag are all refreshed.
                    alive_from = System.currentTimeMillis();
                    count = 1;
                    isConnect = true;
                    Log.d("121212", "123123");
                    UtilsLog.e("xxxx", "onmessage   String message====" + message);
                    if (message.startsWith("messagekey")) {
                        Log.d("121212", "123123444444");
                        Log.d("message.startsWith(\"messagekey\")", message.toString());

                        // Skips "messagekey" and the one separator after it, so messagekey=abc
                        // yields abc, the key then marked as sent.
                        String messagekey = message.substring("messagekey".length() + 1);
                        chatDbManager.updateSendSecess(messagekey);
                        handler.sendEmptyMessage(CHAT_SEND_OK);
                        ChatManager.getInstance().geteBus().startRegister(messagekey, message, "command");
                    } else if ("break".equals(message)) {// 踢下线
                        // SERVICE_CANCEL shows the chat_break text and closes the service for good
                        // instead of retrying.
                        handler.sendEmptyMessage(SERVICE_CANCEL);
                    } else {
                        Chat chat;

                        Log.e("message_chat", message);
                        // Checked before any parsing; this exact frame ends the session with the
                        // login_again text through SERVICE_CANCEL_PASSWORD.
                        if ("break^oaPwdChange".equals(message)) {
                            handler.sendEmptyMessage(SERVICE_CANCEL_PASSWORD);
                            return;
                        }

                        try {
                            Message msg = new Message();
                            // Parsing happens inside the try, so a frame that Chat cannot parse is
                            // caught at the bottom and dropped.
                            chat = new Chat(message);

                            Log.d("123", ChatInit.getUserInfo().toString());
                            Log.d("456", chat.form);

                            // PC 端自己发出的消息
                            if (chat.clienttype.equals("pc") & chat.form.equals("oa:" + ChatInit.getUserInfo().username)) {
                                // A frame whose clienttype is pc and whose form is oa: plus the
                                // current username is the user's own PC message; dealSelfMessage
                                // rebuilds it with isComMsg 0, falg 1 and a user_key from
                                // dealuserkey.
                                chat = dealSelfMessage(chat);
                                Log.d("789", chat.user_key);
                            } else {
                                // Other frames are parsed again into a fresh Chat.
                                chat = new Chat(message);
                            }

                            // For frames naming a group, the group nickname they carry is written
                            // onto the first stored chat for this houseid and form, or cleared
                            // when the frame has none.
                            if (!StringUtils.isNullOrEmpty(chat.houseid)) {
                                List<Chat> mChatList = chatDbManager.getChatListByHouseidAndForm(chat.houseid, chat.form);
                                if (mChatList != null && mChatList.size() > 0) {
                                    Chat groupchat = mChatList.get(0);
                                    if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {
                                        chatDbManager.updateChatGroupNickName(groupchat, chat.groupnickname);
                                    } else {
                                        chatDbManager.updateChatGroupNickName(groupchat, "");
                                    }

                                }
                            }

                            // NoReadCount frames only update the week-report unread count; they
                            // return before dedupe, receipt and handler dispatch.
                            if ("NoReadCount".equals(chat.message)) {
                                chatDbManager.updateWeekReportNoRead(chat.msgContent);
                                return;
                            }

                            UtilsLog.e("ChatService", "服务器收到=" + chat.toString());
                            // Every parsed frame is passed to the event bus under its own
                            // messagekey and command; getGroupInfos registers this service on the
                            // same bus under its command and messagekey, so a reply to that
                            // request is matched here.
                            ChatManager.getInstance().geteBus().startRegister(chat.messagekey, message, chat.command);

                            // 删除回复提醒
                            if ("deleteReplyNotice".equals(chat.command)) {
                                // deleteReplyNotice removes the stored reply reminders for the
                                // customerId and tells NoticeHandler; processing then carries on
                                // with the checks below.
                                imDbManager.delImNotifyReplyByCustomerId(chat.customerId);
                                Message ms = new Message();
                                ms.what = NoticeHandler.NH_NOTICE_DELETENOTICEREPLY;
                                noticeHandler.sendMessage(ms);
                            }

                            // Remote log requests: the Chat goes to COMMAND_UPLOAD_LOG, where its
                            // message field picks log, database, config or clean.
                            if ("log".equals(chat.command)) {
                                msg.obj = chat;
                                msg.what = COMMAND_UPLOAD_LOG;
                                handler.sendMessage(msg);
                            }

                            // The flag result string in chat.message goes to the handler, which
                            // rebroadcasts it under ACTION_IGNOREMSG.
                            if ("setGroupFlag_ret".equals(chat.command)) {
                                UtilsLog.e("ChatService", chat.message + "---" + chat.state);
                                String isSuccess = chat.message;
                                handler.sendMessage(handler.obtainMessage(COMMONT_GROUP_FLAG_RET_SUCCESS, isSuccess));
                            }

                            // Read-sync reply: msgread and groupmsgread are JSON arrays of
                            // MsgRead, and each entry's readtimestamp in epoch milliseconds is
                            // converted by formatDate and applied to the conversation with that
                            // id. A list that fails to parse is treated as empty. The
                            // COMMAND_MESSAGE posted afterwards carries no obj, so MyHandler's
                            // null check skips all notification work.
                            if ("syncreadingstate_ret".equals(chat.command)) {
                                // 同步已读状态
                                Gson gson = new Gson();
                                List<MsgRead> readList;
                                try {
                                    readList = gson.fromJson(chat.msgread, new TypeToken<List<MsgRead>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    readList = new ArrayList<MsgRead>();
                                }
                                for (int i = 0; i < readList.size(); i++) {
                                    String time = formatDate(readList.get(i).readtimestamp);
                                    chatDbManager.updateMessageUserStateByTime(time, readList.get(i).id);
                                }
                                List<MsgRead> readGroupList;
                                try {
                                    readGroupList = gson.fromJson(chat.groupmsgread, new TypeToken<List<MsgRead>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    readGroupList = new ArrayList<MsgRead>();
                                }
                                for (int i = 0; i < readGroupList.size(); i++) {
                                    String time = formatDate(readGroupList.get(i).readtimestamp);
                                    chatDbManager.updateMessageUserStateByTime(time, readGroupList.get(i).id);
                                }
                                msg.what = COMMAND_MESSAGE;
                                handler.sendMessage(msg);
                                return;
                            } else if ("modPassAndNoticeUser".equals(chat.command)) {
                                // The password-change notice goes to COMMONT_MOD_PASS and returns
                                // before dedupe, receipt and storage.
                                handler.sendEmptyMessage(COMMONT_MOD_PASS);
                                return;
                            } else if ("read_ret".equals(chat.command)) {
                                // Read receipt: chat.message holds epoch milliseconds. Without
                                // houseid it marks the one-to-one conversation identified by
                                // sendto; with a houseid it marks that group.
                                if (StringUtils.isNullOrEmpty(chat.houseid)) {
                                    String time = formatDate(chat.message);
                                    chatDbManager.updateMessageUserStateByTime(time, chat.sendto);
                                } else {
                                    String time = formatDate(chat.message);
                                    chatDbManager.updateMessageGroupStateByTime(time, chat.houseid);
                                }

                                msg.what = COMMAND_MESSAGE;
                                handler.sendMessage(msg);
                                return;
                            } else if ("chat".equals(chat.command) || "img".equals(chat.command) || "video".equals(chat.command) || "voice".equals(chat.command)) {
                                // Plain chat, image, video and voice frames also update call state
                                // with "3" before the command chain below handles them.
                                chatDbManager.updateCallStateByChat(chat, "3");
                            }

                            // To-do reminders go straight to the handler, which only raises a
                            // notification; they skip dedupe, receipt and storage.
                            if ("daibantixing".equals(chat.command)) {
                                msg.obj = chat;
                                msg.what = COMMAND_MESSAGE;
                                handler.sendMessage(msg);
                                return;
                            }


                            // Group deletion, group errors and move-to-team results bypass the
                            // duplicate check; any other frame already in the window returns here
                            // without a receipt, and a new one is remembered.
                            if ("deletegroup_ret".equals(chat.command) || "group_err".equals(chat.command)) {
                                // 不做去重
                            } else if ("movetoteam_ret".equals(chat.command)) {
                                // 不做去重
                            } else if (contain(chat)) {
                                // 如果存在则不处理
                                return;
                            } else {
                                addToQueue(chat);
                            }

                            if (chat == null) {
                                return;
                            }
                            // Final copy of the chat for the receipt thread below.
                            final Chat chat1 = chat;

                            msg.obj = chat;

                            try {
                                // The receipt messageid=<id> is sent on a new thread, off the
                                // thread running this callback; frames without a messageid get no
                                // receipt.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!StringUtils.isNullOrEmpty(chat1.messageid)) {
                                            client.send("messageid=" + chat1.messageid);
                                            Log.d("客户端收到消息给予回执成功", "messageid==" + chat1.messageid);
                                            //消息收到回执
                                            JsonLogUtils.writeMessageReceiptJsonForService(chat1.messageid, "客户端收到消息给予回执成功");
                                        }
                                    }
                                }).start();
                            } catch (Exception e) {
                            }

                            // From here each command sets msg.what and often stores the chat; a
                            // command that matches nothing leaves what at 0, which falls to
                            // MyHandler's default case and does nothing.
                            if ("chatresp".equals(chat.command)) {
                                if ("0".equals(chat.state)) {
                                    msg.what = COMMAND_RESP;
                                } else {
                                    msg.what = COMMAND_RESP;
                                }
                            } else if ("chat".equals(chat.command)) {
                                Log.d("chatDbManager.insert(chat)123", chat.toString());
                                // Chats whose housetype is callAgent are neither stored nor given
                                // a message code.
                                if (!"callAgent".equals(chat.housetype)) {
                                    Log.d("chatDbManager.insert(chat)", chat.toString());
                                    chatDbManager.insert(chat);
                                    msg.what = COMMAND_MESSAGE;
                                }

                                // A chat containing the fixed notice that live house viewing is
                                // not supported is also broadcast to the statio_request_deal
                                // action with the Chat attached.
                                if (chat.message.contains("暂不支持直播看房功能")) {
                                    sendBroadcast(new Intent("com.solvivo.home.activity.statio_request_deal").putExtra("chat", chat));
                                }
                            } else if ("setgroupnotice_ret".equals(chat.command)) {// 设置群公告
                                UtilsLog.e("ZXChatService=====", "走了COMMONT_GROUP_NOTICE_RET");
                                // MyHandler then copies chat.message into the stored group
                                // description when msgContent is "1".
                                msg.what = COMMAND_GROUP_NOTICE_OVER;
                            } else if ("transfergroup_ret".equals(chat.command)) {// 群转让成功
                                UtilsLog.e("ZXChatService=====", "走了COMMONT_GROUP_CHANGEMASTER_RET");
                                // MyHandler updates the stored group host and writes a local
                                // system message announcing the new owner.
                                msg.what = COMMONT_GROUP_CHANGEMASTER_RET;
                            } else if ("notice".equals(chat.command) || "decoration_notice".equals(chat.command)) {
                                // Weekly-report notices get a signed URL: token and device id are
                                // put into a JSON object, DES-encrypted with Constant.APP_CODE,
                                // and appended to the notice text as OAInterEncryptPara. The
                                // result is saved as WeeklyReportUrl in user_data. If encryption
                                // throws, the parameter is appended with an empty value.
                                if (chat.message.contains("WeekReportAppAct")) {
                                    chat.state = "0";
                                    String jsonData = "";
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("token", Constant.ACCESSTOKEN);
                                    map.put("deviceId", Constant.DEVICEID);
                                    Gson gson = new Gson();
                                    jsonData = gson.toJson(map);
                                    String secretToken = "";
                                    try {

                                        secretToken = DESUtils.encrypt(jsonData, Constant.APP_CODE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    String weeklyReportUrl = chat.message + "&OAInterEncryptPara=" + secretToken;
                                    SharedPreferences.Editor editor = getSharedPreferences("user_data", Context.MODE_PRIVATE).edit();
                                    editor.putString("WeeklyReportUrl", weeklyReportUrl);
                                    editor.commit();
                                }
                                // Every notice is stored twice, as a notification row and as a
                                // chat row.
                                NotificationInfo notificationInfo = new NotificationInfo(chat);
                                System.out.println("notificationInfo.toString()==" + notificationInfo.toString());

                                imDbManager.insertImNotify(notificationInfo);
                                chatDbManager.insert(chat);//也存消息表

                                // Routing by notice kind: author 公司制度 (company policy) goes to
                                // NH_NOTICE_GONGSIZHIDU, forceread "true" goes to
                                // NH_NOTICE_FORCEREAD, and anything else only refreshes the notice
                                // list; the first two carry the NotificationInfo in a Bundle.
                                if ("公司制度".equals(notificationInfo.notifyAuthor)) {//公司制度
                                    Message ms = new Message();
                                    ms.what = NoticeHandler.NH_NOTICE_GONGSIZHIDU;
                                    Bundle b = new Bundle();
                                    b.putSerializable("notificationInfo", notificationInfo);
                                    ms.setData(b);
                                    noticeHandler.sendMessage(ms);
                                } else if ("true".equals(notificationInfo.forceread)) {
                                    Message ms = new Message();
                                    ms.what = NoticeHandler.NH_NOTICE_FORCEREAD;
                                    Bundle b = new Bundle();
                                    b.putSerializable("notificationInfo", notificationInfo);
                                    ms.setData(b);
                                    noticeHandler.sendMessage(ms);
                                } else {
                                    Message ms = new Message();
                                    ms.what = NoticeHandler.NH_NOTICE_LIST_RECEIVE_NOTICE;
                                    noticeHandler.sendMessage(ms);
                                }

                                msg.what = COMMAND_MESSAGE;
                            } else if ("bargaining".equals(chat.command) || "cs_entrust".equals(chat.command) || "cz_entrust".equals(chat.command)
                                    || "qg_entrust".equals(chat.command)) {
                                // Bargaining and entrust frames are stored and posted as
                                // COMMAND_BARGAINING.
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_BARGAINING;
                            } else if ("comp_msg".equals(chat.command) || "area_msg".equals(chat.command) || "shop_msg".equals(chat.command)
                                    || "solvivo_msg".equals(chat.command) || "short_msg".equals(chat.command)) {
                                // Company, area, shop and other system messages are stored and
                                // posted as MSG_MANAGER.
                                chatDbManager.insert(chat);
                                msg.what = MSG_MANAGER;
                            } else if ("RefreshMsg".equals(chat.command)) {
                                // RefreshMsg stores nothing and only posts MSG_REFRESH.
                                msg.what = MSG_REFRESH;
                            } else if ("img".equals(chat.command)) {
                                // Images are marked falg 0 and given a fixed image-view query
                                // suffix on the URL, asking for a 300 by 300 view, before storage.
                                chat.falg = "0";
                                chat.messagetype = "imgMessage";
                                chat.message = chat.message + "?dp_cmd=/imageView2/mode/2/w/300/h/300/quality/1";
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("location".equals(chat.command)) {
                                chat.falg = "0";
                                chat.messagetype = "locationMessage";
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("video".equals(chat.command)) {
                                chat.falg = "0";
                                chat.messagetype = "videoMessage";
                                // 拆分视频地址和视频信息
                                if (chat.message.contains(";")) {
                                    // Video messages arrive as address;info and are split at the
                                    // first semicolon: a.mp4;12,34 becomes message a.mp4 and
                                    // videoInfo 12,34. Without a semicolon the whole text stays as
                                    // the address.
                                    int position = chat.message.indexOf(";");
                                    chat.videoInfo = chat.message.substring(position + 1);
                                    chat.message = chat.message.substring(0, position);
                                }
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("callAgent".equals(chat.command)) {// 致电顾问
                                // Call-agent frames go to the call table through a new
                                // ChatDbManager instance and are posted as COMMAND_CALL_AGENT.
                                chat.falg = "0";
                                ChatDbManager dbManager = new ChatDbManager(ZXChat_ChatService.this);
                                dbManager.insertCall(chat);
                                msg.what = COMMAND_CALL_AGENT;
                            } else if ("sfb_xft".equals(chat.command)) {// 新房通
                                // New-house frames with no messagetime get the current time as
                                // yyyy-MM-dd HH:mm:ss before insertNH.
                                chat.falg = "0";
                                if (StringUtils.isNullOrEmpty(chat.messagetime)) {
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String dateStr = df.format(new Date());
                                    chat.messagetime = dateStr;
                                }
                                ChatDbManager dbManager = new ChatDbManager(ZXChat_ChatService.this);
                                dbManager.insertNH(chat);
                                msg.what = NEW_HOUSE;
                            } else if ("voice".equals(chat.command)) {
                                chat.falg = "0";
                                // Voice frames keep their text in msgContent as well as in
                                // message.
                                chat.messagetype = "voiceMessage";
                                chat.msgContent = chat.message;
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("group_chat".equals(chat.command)) {
                                // A group chat is stored only when it names a group in houseid;
                                // inUse is set to group_chat before requesting the group's
                                // details, and getgroupinfov3Start clears it after saving them.
                                // Without houseid nothing is stored and no code is posted.
                                groupChat = chat;
                                UtilsLog.e("tt", chat.command + "---CHAT----service-------" + chat.user_key);
                                if (!StringUtils.isNullOrEmpty(chat.houseid)) {
                                    inUse = "group_chat";
                                    getGroupInfos(chat.houseid);
                                    chatDbManager.insert(chat);
                                    msg.what = COMMAND_MESSAGE;
                                }
                            } else if ("group_img".equals(chat.command)) {
                                chat.falg = "0";
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("group_location".equals(chat.command)) {
                                chat.falg = "0";
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("group_voice".equals(chat.command)) {
                                UtilsLog.e("tt", chat.command + "----VOIC---service-------" + chat.user_key);
                                chat.falg = "0";
                                chat.msgContent = chat.message;
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("group_video".equals(chat.command)) {
                                chat.falg = "0";
                                UtilsLog.e("tt", chat.command + "-----VIDEO--service-------" + chat.user_key);
                                // 拆分视频地址和视频信息
                                if (chat.message.contains(";")) {
                                    int position = chat.message.indexOf(";");
                                    chat.videoInfo = chat.message.substring(position + 1);
                                    chat.message = chat.message.substring(0, position);
                                }
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("chat_recall_ret".equals(chat.command) || "group_recall_ret".equals(chat.command)) {
                                // Recall result, message is status,messagekey. Status 0 shows the
                                // recall-failed toast. Status 1 rewrites the stored row with that
                                // key: when sendto equals form the current user recalled it, the
                                // text becomes 你撤回了一条消息 (you recalled a message) and user_key is
                                // taken from the stored row; otherwise agentname, or nickname, is
                                // prefixed to 撤回了一条消息. Example: 1,k9 from agent A updates row k9
                                // to A撤回了一条消息. A non-numeric status throws and is caught below.
                                if (!StringUtils.isNullOrEmpty(chat.message)){
                                    String[] chat_message = chat.message.split(",");
                                    switch (Integer.valueOf(chat_message[0])) {
                                        case 0:
                                            UtilsLog.e("撤销", "撤销失败");
                                            msg.what = COMMONT_RET_ERROR;
                                            break;
                                        case 1:
                                            String messagekey = chat_message[1];
                                            UtilsLog.e("撤销", "撤销成功 messageKey=" + messagekey);
                                            //消息撤回
                                            String messageStr;
                                            if (chat.sendto.equals(chat.form)) {
                                                messageStr = "你撤回了一条消息";
                                                chat.user_key = chatDbManager.getChatByMessagekey(messagekey).user_key;
                                            } else {
                                                String name = chat.agentname;
                                                if (StringUtils.isNullOrEmpty(name)) {
                                                    name = chat.nickname;
                                                }
                                                messageStr = name + "撤回了一条消息";
                                            }
                                            chat.message = messageStr;
                                            chatDbManager.updateChatByMessagekey(chat, messagekey);
                                            //然后重新设置Chat的messagekey
                                            chat.messagekey = messagekey;
                                            msg.what = COMMAND_MESSAGE;
                                            msg.obj = chat;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else if ("batchInvite_ret".equals(chat.command)) {// 邀请回执
                                // Invite result: message is the group server id and msgContent
                                // lists invitees as id,name,status separated by semicolons. inUse
                                // is 111 when the group is not yet stored locally and
                                // batchInvite_ret when it is; either way getGroupInfos fetches the
                                // group and getgroupinfov3Start inserts or updates it.
                                try {
                                    String members = "";
                                    String[] member = chat.msgContent.split(";");
                                    ImChatGroup imChatGroup = new ImChatGroup();
                                    imChatGroup.name = chat.housetitle;
                                    imChatGroup.serverid = chat.message;
                                    imDbManager.getChatGroupByID(chat.message);
                                    if (!imDbManager.getExistChatGroupIds().contains(imChatGroup.serverid)) {
                                        inUse = "111";
                                    } else {
                                        inUse = "batchInvite_ret";
                                    }
                                    getGroupInfos(imChatGroup.serverid);
                                    // Builds the invitee text from entries whose status is 1: with
                                    // several invitees only positions 0 to 2 are named, using the
                                    // name or, if empty, StringUtils.deleteMH of the id; a single
                                    // invitee uses its name or id. Example: u1,Ann,1;u2,Bo,1 gives
                                    // Ann,Bo. A entry with fewer than three fields throws and the
                                    // catch below drops the frame.
                                    for (int i = 0; i < member.length; i++) {
                                        String[] mInfo = member[i].split(",");
                                        if ("1".equals(mInfo[2])) {// 邀请状态判断
                                            if (member.length > 1 && i < 3) {
                                                if (!StringUtils.isNullOrEmpty(mInfo[1])) {
                                                    if (i == 0) {
                                                        members = mInfo[1];
                                                    } else {
                                                        members += ("," + mInfo[1]);
                                                    }
                                                } else {
                                                    if (i == 0) {
                                                        members = StringUtils.deleteMH(mInfo[0]);
                                                    } else {
                                                        members += ("," + StringUtils.deleteMH(mInfo[0]));
                                                    }
                                                }
                                            } else if (member.length == 1) {// 邀请仅有一人
                                                if (!StringUtils.isNullOrEmpty(mInfo[1])) {
                                                    members = StringUtils.deleteMH(mInfo[1]);
                                                } else {
                                                    members = StringUtils.deleteMH(mInfo[0]);
                                                }
                                            }
                                        }
                                    }

                                    // The announcement is filed in the group conversation keyed
                                    // ChatInit.getImusername() + "_" + group id + "chat_", with
                                    // isComMsg 1 and state 0.
                                    chat.isComMsg = 1;
                                    chat.houseid = chat.message;
                                    chat.state = "0";
                                    chat.user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
                                    // Fewer than four invitees list names only; four or more add
                                    // 等N人 with the full count, e.g. 你邀请Ann,Bo,Cy等5人加入了群聊. The
                                    // inviter is 你 (you) for the current account, otherwise the
                                    // group nickname, agentname or StringUtils.deleteMH(form), in
                                    // that order.
                                    if (chat.form.equals(ChatInit.getImusername())) {//判断邀请人是否是当前账号
                                        if (member.length < 4) {
                                            chat.message = "你邀请" + members + "加入了群聊";
                                        } else {
                                            chat.message = "你邀请" + members + "等" + member.length + "人加入了群聊";
                                        }
                                    } else {//被邀请
                                        if (member.length < 4) {
                                            if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {// 如果有群备注才这么显示
                                                chat.message = chat.groupnickname + "邀请" + members + "加入了群聊";
                                            } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                                chat.message = chat.agentname + "邀请" + members + "加入了群聊";
                                            } else {
                                                chat.message = StringUtils.deleteMH(chat.form) + "邀请" + members + "加入了群聊";
                                            }
                                        } else {
                                            if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {// 如果有群备注才这么显示
                                                chat.message = chat.groupnickname + "邀请" + members + "等" + member.length + "人加入了群聊";
                                            } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                                chat.message = chat.agentname + "邀请" + members + "等" + member.length + "人加入了群聊";
                                            } else {
                                                chat.message = StringUtils.deleteMH(chat.form) + "邀请" + members + "等" + member.length + "人加入了群聊";
                                            }
                                        }
                                    }

                                    try {
                                        ImChatGroup ChatGroup = imDbManager.getChatGroupByID(chat.houseid);
                                        // When someone else invited, the local member count grows
                                        // by the number of invitees, e.g. 8 + 3 = 11; a missing
                                        // group or non-numeric count is swallowed.
                                        if (!userName.equals(chat.form)) {
                                            imDbManager.updateChatGroupCount(
                                                    (Integer.valueOf(ChatGroup.count) + member.length) + "", chat.houseid);
                                        }
                                    } catch (Exception e) {
                                    }

                                    // If no invitee had status 1 the announcement is dropped, and
                                    // the method returns before any handler post.
                                    if (StringUtils.isNullOrEmpty(members)) {
                                        return;
                                    }
                                    chatDbManager.insert(chat);
                                    msg.what = COMMAND_MESSAGE;
                                } catch (Exception e) {
                                    UtilsLog.e("service", "----service---Exception------" + e);
                                }
                            } else if ("batchInviteCreate_ret".equals(chat.command)) {// 群创建
                                // Group creation: message is name,status,groupid,type with an
                                // optional fifth portrait field. Details are requested with inUse
                                // batchInviteCreate_ret so getgroupinfov3Start saves them and
                                // clears inUse. Only status 1 produces an announcement; a message
                                // with fewer than four fields throws and is swallowed.
                                try {
                                    String[] info = chat.message.split(",");
                                    UtilsLog.e("tt", "getgroupinfoStart" + chat.message);
                                    ImChatGroup imChatGroup = new ImChatGroup();
                                    imChatGroup.name = info[0];
                                    imChatGroup.serverid = info[2];
                                    imChatGroup.groupType = info[3];
                                    if (info.length > 4) {
                                        imChatGroup.potrait = info[4];
                                    }
                                    // Member count is invitees plus the creator: three
                                    // semicolon-separated entries give 4.
                                    imChatGroup.count = (chat.msgContent.split(";").length + 1) + "";
                                    imDbManager.getChatGroupByID(info[2]);
                                    inUse = "batchInviteCreate_ret";
                                    getGroupInfos(info[2]);
                                    if ("1".equals(info[1])) {// 判断是否成功
                                        String members = "";
                                        String[] member = chat.msgContent.split(";");
                                        for (int i = 0; i < member.length; i++) {
                                            String[] mInfo = member[i].split(",");
                                            if ("1".equals(mInfo[2])) {// 邀请状态判断
                                                if (member.length > 1 && i < 3) {
                                                    if (!StringUtils.isNullOrEmpty(mInfo[1])) {
                                                        if (i == 0) {
                                                            members = mInfo[1];
                                                        } else {
                                                            members += ("," + mInfo[1]);
                                                        }
                                                    } else {
                                                        if (i == 0) {
                                                            members = StringUtils.deleteMH(mInfo[0]);
                                                        } else {
                                                            members += ("," + StringUtils.deleteMH(mInfo[0]));
                                                        }
                                                    }
                                                } else if (member.length == 1) {// 邀请仅有一人
                                                    if (!StringUtils.isNullOrEmpty(mInfo[1])) {
                                                        members = mInfo[1];
                                                    } else {
                                                        members = StringUtils.deleteMH(mInfo[0]);
                                                    }
                                                }
                                            }
                                        }

                                        chat.isComMsg = 1;
                                        chat.houseid = info[2];
                                        chat.user_key = userName + "_" + chat.houseid + "chat_";
                                        chat.state = "0";
                                        if (chat.form.equals(userName)) {//判断邀请人是否是当前账号
                                            if (member.length < 4) {
                                                chat.message = "你邀请" + members + "加入了群聊";
                                            } else {
                                                chat.message = "你邀请" + members + "等" + member.length + "人加入了群聊";
                                            }
                                        } else {//被邀请
                                            if (member.length < 4) {
                                                if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {// 如果有群备注才这么显示
                                                    chat.message = chat.groupnickname + "邀请" + members + "加入了群聊";
                                                } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                                    chat.message = chat.agentname + "邀请" + members + "加入了群聊";
                                                } else {
                                                    chat.message = StringUtils.deleteMH(chat.form) + "邀请" + members + "加入了群聊";
                                                }
                                            } else {
                                                if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {// 如果有群备注才这么显示
                                                    chat.message = chat.groupnickname + "邀请" + members + "等" + member.length + "人加入了群聊";
                                                } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                                    chat.message = chat.agentname + "邀请" + members + "等" + member.length + "人加入了群聊";
                                                } else {
                                                    chat.message = StringUtils.deleteMH(chat.form) + "邀请" + members + "等" + member.length + "人加入了群聊";
                                                }
                                            }
                                        }
                                        // When no invitee had status 1 the text becomes 你创建了群聊
                                        // (you created the group chat) and is still stored.
                                        if (StringUtils.isNullOrEmpty(members)) {
                                            chat.message = "你创建了群聊";// 如果成员为空，则显示
                                        }
                                        chatDbManager.insert(chat);
                                        msg.what = COMMAND_MESSAGE;
                                    }
                                } catch (Exception e) {

                                }
                            } else if ("kick_ret".equals(chat.command)) {
                                UtilsLog.e("exite", "--------KICK------");
                                try {
                                    // Kick result: message is groupid,status and msgContent is
                                    // kickedId,kickedName. Only status 1 produces text; the kicked
                                    // person is named by kickedName when present, else kickedId,
                                    // and the kicker is 你 or the group nickname, agentname or
                                    // deleteMH(form).
                                    String[] info = chat.message.split(",");
                                    if ("1".equals(info[1])) {
                                        chat.isComMsg = 1;
                                        chat.houseid = info[0];
                                        chat.user_key = userName + "_" + chat.houseid + "chat_";
                                        chat.state = "1";
                                        String[] kickedInfo = chat.msgContent.split(",");
                                        if (chat.form.equals(userName)) {
                                            if (kickedInfo.length > 1 && !StringUtils.isNullOrEmpty(kickedInfo[1])) {
                                                chat.message = "你将" + kickedInfo[1] + "移出群聊";
                                            } else {
                                                chat.message = "你将" + kickedInfo[0] + "移出群聊";
                                            }
                                        } else if (kickedInfo.length > 1 && !StringUtils.isNullOrEmpty(kickedInfo[1])) {
                                            if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {// 如果有群备注才这么显示
                                                chat.message = chat.groupnickname + "将" + kickedInfo[1] + "移出群聊";
                                            } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                                chat.message = chat.agentname + "将" + kickedInfo[1] + "移出群聊";
                                            } else {
                                                chat.message = StringUtils.deleteMH(chat.form) + "将" + kickedInfo[1] + "移出群聊";
                                            }
                                        } else if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {
                                            chat.message = chat.groupnickname + "将" + kickedInfo[0] + "移出群聊";
                                        } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                            chat.message = chat.agentname + "将" + kickedInfo[0] + "移出群聊";
                                        } else {
                                            chat.message = StringUtils.deleteMH(chat.form) + "将" + kickedInfo[0] + "移出群聊";
                                        }

                                        try {
                                            ImChatGroup imChatGroup = imDbManager.getChatGroupByID(chat.houseid);
                                            // A kick by someone else lowers the local member count
                                            // by one; errors reading the group or its count are
                                            // ignored.
                                            if (!userName.equals(chat.form)) {
                                                imDbManager.updateChatGroupCount(
                                                        (Integer.valueOf(imChatGroup.count) - 1) + "", chat.houseid);
                                            }
                                        } catch (Exception e) {
                                        }

                                        // 只有移出者和被移出者保存这条消息
                                        if (chat.form.equals(userName) || kickedInfo[0].equals(ChatInit.getImusername())) {
                                            // Only the kicker and the kicked account keep this
                                            // notice; other members still get COMMAND_MESSAGE but
                                            // nothing is stored for them.
                                            chatDbManager.insert(chat);
                                        }
                                        msg.what = COMMAND_MESSAGE;
                                    }
                                } catch (Exception e) {
                                }
                            } else if ("exitgroup_ret".equals(chat.command)) {
                                UtilsLog.e("exite", "------ChatConstants.COMMONT_GROUP_EXITE_RET------");
                                try {
                                    // Exit result: message is groupid,status and only statuses 1
                                    // and 2 are handled. The text names 你 or the leaver, the
                                    // member count drops by one, and state becomes 0 when the
                                    // current user left. The Chat is not inserted here; it reaches
                                    // the handler only as COMMAND_MESSAGE.
                                    String[] info = chat.message.split(",");
                                    if ("1".equals(info[1]) || "2".equals(info[1])) {
                                        chat.isComMsg = 1;
                                        chat.houseid = info[0];
                                        chat.user_key = userName + "_" + chat.houseid + "chat_";
                                        if (chat.form.equals(userName)) {
                                            chat.message = "你已退出群聊";
                                        } else {
                                            if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {// 如果有群备注才这么显示
                                                chat.message = chat.groupnickname + "已退出群聊";
                                            } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                                chat.message = chat.agentname + "已退出群聊";
                                            } else {
                                                chat.message = StringUtils.deleteMH(chat.form) + "已退出群聊";
                                            }
                                        }

                                        try {
                                            ImChatGroup imChatGroup = imDbManager.getChatGroupByID(chat.houseid);

                                            imDbManager.updateChatGroupCount(
                                                    (Integer.valueOf(imChatGroup.count) - 1) + "", chat.houseid);

                                        } catch (Exception e) {

                                        }

                                        if (userName.equals(chat.form)) {
                                            chat.state = "0";
                                        }
                                        msg.what = COMMAND_MESSAGE;
                                    }
                                } catch (Exception e) {
                                }

                            } else if ("deletegroup_ret".equals(chat.command)) {
                                // Group dissolution: the first field of message is the group id;
                                // the text says the current user dissolved it when form equals
                                // sendto, otherwise that the group was dissolved. After storing,
                                // updateState runs on the conversation key and the badge is
                                // recomputed.
                                chat.houseid = chat.message.split(",")[0];
                                chat.user_key = userName + "_" + chat.houseid + "chat_";
                                chat.state = "1";
                                UtilsLog.e("exite", "-------COMMONT_GROUP_DELETE_RET-------" + chat.user_key);
                                if (chat.form.equals(chat.sendto)) {
                                    chat.message = "你解散了群聊";
                                } else {
                                    chat.message = "该群已解散";
                                }

                                chatDbManager.insert(chat);
                                chatDbManager.updateState(chat.user_key);
                                int count = (int) chatDbManager.getALLNewCountContact();
                                BadgeUtil.setBadgeCount(getApplicationContext(), count);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("group_err".equals(chat.command)) {
                                // 不插入数据库
                            } else if ("modifygroup_ret".equals(chat.command)) {// 修改群名字
                                // Rename: message starts with the group id and msgContent is the
                                // new name, which goes into the group table and into a stored
                                // announcement naming who renamed it.
                                chat.isComMsg = 1;
                                chat.state = "0";
                                chat.houseid = chat.message.split(",")[0];
                                chat.user_key = userName + "_" + chat.message.split(",")[0] + "chat_";
                                if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {
                                    chat.message = chat.groupnickname + "修改群名称为" + chat.msgContent;
                                } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    chat.message = chat.agentname + "修改群名称为" + chat.msgContent;
                                } else {
                                    chat.message = StringUtils.deleteMH(chat.form) + "修改群名称为" + chat.msgContent;
                                }
                                imDbManager.updateQunName(chat.msgContent, chat.houseid);
                                chatDbManager.insert(chat);

                                msg.what = COMMAND_MESSAGE;
                            } else if ("setgrouppic_ret".equals(chat.command)) {// 修改群头像
                                // Portrait change: msgContent is the new image, written to the
                                // group table; the announcement text is posted to the handler
                                // without being inserted.
                                chat.isComMsg = 1;
                                chat.houseid = chat.message.split(",")[0];
                                chat.user_key = userName + "_" + chat.message.split(",")[0] + "chat_";
                                if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {
                                    chat.message = chat.groupnickname + "修改了群头像";
                                } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    chat.message = chat.agentname + "修改了群头像";
                                } else {
                                    chat.message = StringUtils.deleteMH(chat.form) + "修改了群头像";
                                }
                                imDbManager.updateQunImage(chat.msgContent, chat.houseid);

                                msg.what = COMMAND_MESSAGE;
                            } else if ("setgrouplimit_ret".equals(chat.command)) {// 修改群人数上限
                                // Member-limit change: msgContent is the group id and message the
                                // new limit, so 500 becomes 该群人数上限修改到500. inUse is cleared, so
                                // getgroupinfov3Start takes its general branch when the refreshed
                                // details arrive.
                                inUse = "";
                                getGroupInfos(chat.msgContent);

                                chat.isComMsg = 1;
                                chat.state = "0";
                                chat.message = "该群人数上限修改到" + chat.message;
                                chat.user_key = userName + "_" + chat.msgContent + "chat_";
                                chat.houseid = chat.msgContent;
                                UtilsLog.e("mChat.toString+++++",chat.toString());
                                chatDbManager.insert(chat);

                                msg.what = COMMAND_MESSAGE;
                            } else if ("livechat".equals(chat.command) && "0".equals(chat.isPush)) {
                                Log.e("AudioCallActivity", "处理接收到的消息 onMessage: chat.toString()++++=====" + chat.toString());
                                // Live-call frames are handled only when isPush is "0"; the
                                // AVMessage parsed from message is only logged, and the messagekey
                                // is saved as false in PrefUtils before storing.
                                Gson gosn = new Gson();
                                AVMessage avMessage = gosn.fromJson(chat.message, AVMessage.class);
                                Log.e("AudioCallActivity", "onMessage: avMessage.toString()===" + avMessage.toString() + "avMessage.breaknickname= " + avMessage.breaknickname);
                                PrefUtils.putBoolean(AppAplication.getContext(), chat.messagekey, false);
                                chat.falg = "0";
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("batchchat".equals(chat.command)) {
                                chat.falg = "0";
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("group_batchchat".equals(chat.command)) {
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("red_packets_cash_ret".equals(chat.command)) {
                                Log.d("RRRRRRRRRRRRRRRRRRRRRRR4", "123");
                                // Red-packet receipts are stored with state 0.
                                chat.state = "0";
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("group_red_packets_cash_ret".equals(chat.command)) {
                                Log.d("RRRRRRRRRRRRRRRRRRRRRRR3", "123");
                                chat.state = "0";
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("card".equals(chat.command)) {
                                chat.falg = "0";
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("file".equals(chat.command)) {
                                chat.falg = "0";
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("group_file".equals(chat.command)) {
                                chat.falg = "0";
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("group_card".equals(chat.command)) {
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("red_packets_cash".equals(chat.command) || "group_red_packets_cash".equals(chat.command)) {
                                chat.falg = "0";
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("group_red_packets_cash".equals(chat.command)) {
                                chat.state = "0";
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("house".equals(chat.command)) {
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("group_house".equals(chat.command)) {
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("movetoteam_ret".equals(chat.command)) {
                                // Move-to-team result: message is team,status; only the 黑名单
                                // (blacklist) team with status 1 or 2 stores a notice, rewritten
                                // so the blocked id in msgContent becomes form and the
                                // conversation key, with sendto set to the current user. No
                                // message code is set, so the handler ignores it.
                                String[] state = chat.message.split(",");
                                if ("黑名单".equals(state[0]) && ("1".equals(state[1]) || "2".equals(state[1]))) {
                                    chat.isComMsg = 1;
                                    chat.msgContent = chat.msgContent;
                                    chat.user_key = userName + "_" + chat.msgContent + "chat_";
                                    chat.form = chat.msgContent;
                                    chat.sendto = userName;
                                    chat.tousername = chat.msgContent;
                                    chat.message = "你已将" + chat.msgContent + "设置为黑名单";
                                    chatDbManager.insert(chat);
                                }
                            } else if ("maixinfang".equals(chat.command)) {// 买新房提醒
                                // New-house purchase reminders go to insertXF and post
                                // SELL_STATE_BRIDAL_CHAMBER.
                                chatDbManager.insertXF(chat);
                                msg.what = SELL_STATE_BRIDAL_CHAMBER;
                            } else if ("agent_notice".equals(chat.command)) {// 经纪人公告
                                msg.what = COMMONT_NOTICE;
                            } else if ("replyNotice".equals(chat.command)) {// 回复提醒
                                // Reply reminder: fields are mapped onto a Notifyreplybean, with
                                // projname as the logo, projinfo as the notice id and form as the
                                // replier. It is stored only when the notice it answers exists
                                // locally; otherwise the method returns. The replier's logo is
                                // then updated and NoticeHandler receives the bean.
                                Notifyreplybean notifyreplybean = new Notifyreplybean();
                                notifyreplybean.customerId = chat.customerId;
                                notifyreplybean.logoUrl = chat.projname;
                                notifyreplybean.rpname = chat.agentname;
                                notifyreplybean.notifyTime = chat.messagetime;
                                notifyreplybean.message = chat.message;
                                notifyreplybean.notifyID = chat.projinfo;
                                notifyreplybean.replyPersonID = chat.form;
                                notifyreplybean.comarea = chat.comarea;
                                if (imDbManager.queryIsNoticeExist(notifyreplybean.notifyID)) {
                                    imDbManager.insertImNotifyReply(notifyreplybean);
                                } else {
                                    return;
                                }
                                //保存经纪人头像
                                imDbManager.updateNoticeReplyPersonLogo(chat.form, chat.projname);

                                Message ms = new Message();
                                ms.what = NoticeHandler.NH_NOTICE_DETAIL_RECEIVE_REPLY;
                                Bundle b = new Bundle();
                                b.putSerializable("notifyreplybean", notifyreplybean);
                                ms.setData(b);
                                noticeHandler.sendMessage(ms);
                            } else if ("replyNotice_ret".equals(chat.command)) {// 回复提醒回执
                                // Reply receipt: the bean is built from the Chat, stored with
                                // state 1 if its notice exists, and NoticeHandler is told without
                                // data.
                                Notifyreplybean notifyreplybean = new Notifyreplybean(chat);

                                if (imDbManager.queryIsNoticeExist(notifyreplybean.notifyID)) {
                                    notifyreplybean.state = 1;
                                    imDbManager.insertImNotifyReply(notifyreplybean);
                                } else {
                                    return;
                                }

                                //保存经纪人头像
                                imDbManager.updateNoticeReplyPersonLogo(notifyreplybean.replyPersonID, notifyreplybean.logoUrl);
                                Message ms = new Message();
                                ms.what = NoticeHandler.NH_NOTICE_DETAIL_REPLY_RET;
                                noticeHandler.sendMessage(ms);
                            } else if ("invitegroup_ret".equals(chat.command)) {
                                // QR join result: message is groupid,code and msgContent is
                                // sharerId,sharerName. Code 1: the text says you joined when form
                                // equals sendto, that someone joined through your code when sendto
                                // is the sharer, or names the sharer otherwise; the group row is
                                // inserted if absent and its details fetched with inUse
                                // invitegroup_ret. Code 5 welcomes back a returning member and
                                // takes housetitle from the stored group. Any other code stores
                                // the chat as received.
                                String[] mResult = chat.message.split(",");
                                if (mResult.length > 1) {
                                    String code = mResult[1];
                                    if (code != null && "1".equals(code)) {
                                        chat.isComMsg = 1;
                                        chat.houseid = mResult[0];
                                        chat.state = "0";
                                        chat.user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
                                        String[] msgContent = chat.msgContent.split(",");
                                        String mShareFromId = msgContent[0];
                                        String mShareFromName = "";
                                        if (msgContent.length > 1 && !TextUtils.isEmpty(msgContent[1])) {
                                            mShareFromName = msgContent[1];
                                        }
                                        if (chat.form.equals(chat.sendto)) {
                                            chat.message = "你通过扫描" + mShareFromName + "分享的二维码加入群聊";
                                        } else {
                                            if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                                if (chat.sendto.equals(mShareFromId)) {
                                                    chat.message = chat.agentname + "通过扫描你分享的二维码加入群聊";
                                                } else {
                                                    chat.message = chat.agentname + "通过扫描" + mShareFromName + "分享的二维码加入群聊";
                                                }
                                            } else {
                                                if (chat.sendto.equals(mShareFromId)) {
                                                    chat.message = StringUtils.deleteMH(chat.form) + "通过扫描你分享的二维码加入群聊";
                                                } else {
                                                    chat.message = StringUtils.deleteMH(chat.form) + "通过" + StringUtils.deleteMH(chat.sendto) + "扫描二维码加入群聊";
                                                }
                                            }
                                        }

                                        ImChatGroup imChatGroup = new ImChatGroup();
                                        imChatGroup.name = chat.housetitle;
                                        imChatGroup.serverid = chat.houseid;
                                        ImChatGroup ChatGroup = imDbManager.getChatGroupByID(chat.houseid);

                                        if (ChatGroup == null) {
                                            imDbManager.insertChatGroup(imChatGroup);
                                        }
                                        inUse = "invitegroup_ret";
                                        getGroupInfos(imChatGroup.serverid);

                                    } else if (code != null && "5".equals(code)) {
                                        chat.isComMsg = 1;
                                        chat.houseid = mResult[0];
                                        chat.state = "0";
                                        chat.user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
                                        if (!TextUtils.isEmpty(chat.houseid)) {
                                            String nickName = imDbManager.getChatGroupByID(chat.houseid).name;
                                            chat.housetitle = nickName;
                                        }
                                        if (chat.form.equals(chat.sendto)) {
                                            chat.message = "欢迎回到群聊";
                                        } else {
                                            if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                                chat.message = chat.agentname + "通过扫描二维码回到群聊";
                                            } else {
                                                chat.message = StringUtils.deleteMH(chat.form) + "通过扫描二维码回到群聊";
                                            }
                                        }
                                    }
                                    chatDbManager.insert(chat);
                                    msg.what = COMMAND_MESSAGE;
                                }
                            } else if ("file".equals(chat.command) || "group_file".equals(chat.command)) {
                                chatDbManager.insert(chat);
                                msg.what = COMMAND_MESSAGE;
                            } else if ("setgrouptype_ret".equals(chat.command)) {
                                msg.what = COMMONT_GROUP_SETTYPE_RET;
                            } else if ("transfergroup_ret".equals(chat.command)) {
                                msg.what = CCOMMONT_GROUP_CHANGEMASTER_RET;
                            } else if ("modifygroup_ret".equals(chat.command)) {
                                msg.what = COMMAND_CHANGENAME_RET;
                            } else if ("addgroupmanager_ret".equals(chat.command)) {
                                msg.what = COMMAND_ADDGROUPMANAGER_RET;
                            } else if ("deletegroupmanager_ret".equals(chat.command)) {
                                msg.what = COMMAND_DELETEGROUPMANAGER_RET;
                            } else if ("kick_ret".equals(chat.command)) {
                                msg.what = COMMONT_GROUP_KICK_RET;
                            }
                            // Posts whatever code the chain chose; frames that returned earlier
                            // never reach this line.
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onMessage(byte[] data) {
                }

                // Both a closed socket and an error clear isConnect, which stops the heartbeat,
                // and post CHAT_ERROR, which runs reConnect on the main looper.
                @Override
                public void onDisconnect(int code, String reason) {
                    Log.e("mailwrite", "onDisconnect");
                    UtilsLog.e("mailwrite", "聊天-socket断开onDisconnect-client为" + (client != null ? client.hashCode() : null));
                    isConnect = false;
                    handler.sendEmptyMessage(CHAT_ERROR);
                }

                @Override
                public void onError(Exception error) {
                    Log.e("mailwrite", "onError");
                    isConnect = false;
                    handler.sendEmptyMessage(CHAT_ERROR);
                }

                // A validation failure ends the session the same way as a server kick, with no
                // retry.
                @Override
                public void onErrorYZ(String errorMessage) {
                    Log.e("mailwrite", "onErrorYZ");
                    isConnect = false;
                    handler.sendEmptyMessage(SERVICE_CANCEL_YANZHENG);
                }
            };
        }

        // Points the shared client at the dispatch URL with this handler and the headers, then
        // connects; the outcome arrives through the handler callbacks above.
        client.setParams(URI.create(chatMessage.wsurl), connectionHandler, extraHeaders);
        client.connect();
        Log.e("mailwrite", "链接");
    }

    /**
     * Entry to the connect cycle: checks the user, refreshes userName and imDbManager, then on a
     * worker thread fetches connection parameters and logs in to ILiveLoginManager. The outcome is
     * posted as TRANSIT_OK, TRANSIT_FAIL or TRANSIT_ERROR, and MyHandler either connects or
     * schedules a retry through reConnect.
     */
    public void init() {
        UtilsLog.e("mailwrite", "聊天-请求聊天调度接口获取socket连接地址");
        if (isClose) {
            this.stopSelf();
            return;
        }
        if (ChatInit.getUserInfo() == null) {
            this.stopSelf();
            return;
        }
        UserInfo info = ChatInit.getUserInfo();
        if (info == null || StringUtils.isNullOrEmpty(info.soufunid)) {
            this.stopSelf();
            return;
        }

        imDbManager = new ImDbManager(this);
        userName = ChatInit.getImusername();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request parameters come from ChatInit.getChatZhongzhuan; a null response
                    // makes the next line throw, which ends in TRANSIT_ERROR.
                    HashMap<String, String> message = ChatInit.getChatZhongzhuan(ZXChat_ChatService.this);
                    chatMessage = ChatHttpApi.getChatMessage(message);
                    // The public key is also kept in ChatInit.publicKey; initConnect sends it as
                    // the subprotocol header.
                    ChatInit.publicKey = chatMessage.publickey;
                    UtilsLog.e("mailwrite", "publicKey=" + ChatInit.publicKey);
                    UtilsLog.e("mailwrite", "调度接口返回====================" + chatMessage.toString());
                    Log.e("登录的返回值是：", "tls_sign length=" + chatMessage.tls_sign.length());
                    // tls_sign is saved in PrefUtils and used as the login signature below.
                    PrefUtils.putString(AppAplication.getContext(), "tls_sign", chatMessage.tls_sign);
                    String key = ZXChat_ChatService.this.getSharedPreferences("user_data",
                            Context.MODE_PRIVATE).getString("username", "");
                    // The ILiveLoginManager login runs only when user_data holds a username; a
                    // forced offline event is only written to the log.
                    if (!TextUtils.isEmpty(key)) {
                        Log.e("ZXChat_ChatService_dev", "登录的用户id是: " + key);
                        Log.e("ZXChat_ChatService_dev", "返回的签名长度是：" + chatMessage.tls_sign.length());
                        Log.e("ZXChat_ChatService_dev", "获取的userName是：" + userName);
                        ILiveLoginManager.getInstance().setUserStatusListener(new ILiveLoginManager.TILVBStatusListener() {
                            @Override
                            public void onForceOffline(int error, String message) {
                                Log.e("_dev", "onForceOffline: 被踢掉了么error = " + error + " , message = " + message);
                                String s = ILiveLoginManager.getInstance().getMyUserId() + "|has bean force offline|error:" + error + "|message:" + message;
                                JsonLogUtils.writeStringLog(s);
                            }
                        });
                        ILiveLoginManager.getInstance().iLiveLogin(userName,
                                chatMessage.tls_sign, new ILiveCallBack() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        bLogin = true;
                                        Log.e("ZXChat_ChatService_dev", "登录成功  data = " + data);
                                        Log.e("ZXChat_ChatService_dev", "" + userName);
                                        String s = ILiveLoginManager.getInstance().getMyUserId() + "|login success";
                                        JsonLogUtils.writeStringLog(s);
                                    }

                                    @Override
                                    public void onError(String module, int errCode, String errMsg) {
                                        Log.e("ZXChat_ChatService_dev", "登录失败了" + userName + errCode + errMsg);
                                        String s = ILiveLoginManager.getInstance().getMyUserId() +
                                                "|loginFaild|fail_module:" + module +
                                                "|fail_errCode=" + errCode + "|fail_errMsg:" + errMsg;
                                    }
                                });
                    }

                    // Success needs a non-empty wsurl; an empty one is TRANSIT_FAIL and a thrown
                    // exception TRANSIT_ERROR, and both lead to reConnect with isInitFail set, so
                    // the retry runs init again.
                    if (chatMessage != null && !StringUtils.isNullOrEmpty(chatMessage.wsurl)) {
                        UtilsLog.e("mailwrite", "聊天-请求聊天调度接口成功-url为" + chatMessage.wsurl);
                        handler.sendEmptyMessage(TRANSIT_OK);// 调用成功
                    } else {
                        UtilsLog.e("mailwrite", "聊天-请求聊天调度接口失败-url为空");
                        handler.sendEmptyMessage(TRANSIT_FAIL);// url为空
                    }

                } catch (Exception e) {
                    UtilsLog.e("chat", "中转返回失败==" + e.getMessage());
                    UtilsLog.e("mailwrite", "聊天-请求聊天调度接口失败");
                    handler.sendEmptyMessage(TRANSIT_ERROR);// 调用失败，重新调
                }
            }
        }).start();
    }

    /**
     * Setting isClose before onclose means any retry still queued on handler stops the service
     * instead of reconnecting.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UtilsLog.e("mailwrite", "聊天-service关闭");
        isClose = true;
        onclose();

    }

    /**
     * Closes the socket and stops the service; MyHandler also reaches it on a kick, validation
     * failure or password change. The "0" broadcast pairs with the "1" sent by onConnect.
     * Disconnect errors are printed and ignored.
     */
    public void onclose() {
        UtilsLog.e("mailwrite", "聊天-socket关闭-client为" + (client != null ? client.hashCode() : null));
        isClose = true;
        if (client != null) {
            try {
                sendBroadcast(new Intent("com.solvivo.agent.activity.socketstate").putExtra("date", "0"));
                client.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.stopSelf();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent,startId);
    }

    /**
     * Runs every UI-facing step on the main looper. Dispatch results drive connect or retry, the
     * cancel codes end the session, COMMAND_MESSAGE turns a stored Chat into broadcasts, observer
     * events and notifications, and the group codes apply results to the group table or tell open
     * screens.
     */
    class MyHandler extends Handler {

        String Text = "";
        String mStr= "";
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CANCEL_DOWNLOAD_THE_LATEST_VERSION_MSG:
                    downloadUtil.cancelDoalog();
                    break;
                // Dispatch succeeded: this time starts the 12-hour reuse window checked in
                // setDelayed.
                case TRANSIT_OK:
                    transiTime = System.currentTimeMillis();
                    isConnect = false;
                    isInitFail = false;
                    initConnect();
                    break;
                // Dispatch failed: isInitFail makes the next retry call init rather than
                // initConnect.
                case TRANSIT_ERROR:
                case TRANSIT_FAIL:
                    isConnect = false;
                    isInitFail = true;
                    reConnect();
                    break;
                // Socket dropped or failed: the retry reuses the existing dispatch result while it
                // is still within its window.
                case CHAT_ERROR:
                    reConnect();
                    break;
                // Server kick or validation failure: isClose is set first so no retry reconnects,
                // the chat_break text goes to ChatBreak, and the socket is closed.
                case SERVICE_CANCEL:
                case SERVICE_CANCEL_YANZHENG:
                    isConnect = false;
                    isClose = true;
                    String text = getResources().getString(R.string.chat_break);
                    ChatBreak.chatMessageBreak(getApplicationContext(), text);
                    UtilsLog.e("message", "handle在此处关闭的");
                    onclose();

                    break;
                // Password change: the same shutdown, with the login_again text.
                case SERVICE_CANCEL_PASSWORD:
                    isConnect = false;
                    isClose = true;
                    String text1 = getResources().getString(R.string.login_again);
                    ChatBreak.chatMessageBreak(getApplicationContext(), text1);
                    UtilsLog.e("message", "handle在此处关闭的");
                    onclose();

                    break;
                // Forces a fresh dispatch before the next connect.
                case ALIVE:
                    isConnect = false;
                    isInitFail = true;
                    reConnect();
                    break;

                case COMMAND_MESSAGE:
                    Log.e("mailwrite","COMMAND_MESSAGE");
                    // Nothing below runs unless Utils.isNotNoticeActivity returns false for all
                    // five activity names.
                    if (!Utils.isNotNoticeActivity(context, "SetGesturesPasswordNewActivity") &&
                            !Utils.isNotNoticeActivity(context, "GestureVerifyNewActivity") &&
                            !Utils.isNotNoticeActivity(context, "LoginActivity") &&
                                    !Utils.isNotNoticeActivity(context, "EquipmentCheckActivity") &&
                                    !Utils.isNotNoticeActivity(context, "StartPageActivity")) {
                        final Chat chat = (Chat) msg.obj;
                        if (chat != null) {
                            // To-do reminders only raise a notification.
                            if ("daibantixing".equals(chat.command)) {
                                ChatNotifyManager.getInstance(getApplicationContext()).chatNotify(chat);
                                return;
                            }

                            // Except for red-packet receipts, an UPDATE_NUMBER_OF_MESSAGE
                            // broadcast carries the unread total, the command, user_key, houseid
                            // and same_id, which is "true" when sendto equals form.
                            if (!"red_packets_cash_ret".equals(chat.command) &&
                                    !"group_red_packets_cash_ret".equals(chat.command)) {
                                String messageCount = String
                                        .valueOf(chatDbManager.getALLNewCountContact());

                                Intent mIntent = new Intent();
                                mIntent.setAction(Constant.UPDATE_NUMBER_OF_MESSAGE);
                                mIntent.putExtra("messageCount", messageCount);
                                mIntent.putExtra("messageCommand", chat.command);
                                mIntent.putExtra("user_key", chat.user_key);
                                mIntent.putExtra("house_id", chat.houseid);
                                if (chat.sendto.equals(chat.form)) {
                                    mIntent.putExtra("same_id", "true");
                                } else {
                                    mIntent.putExtra("same_id", "false");
                                }
                                sendBroadcast(mIntent);
                            }

                            // A newly created group is also announced with
                            // creategroupsuccessaction and its id.
                            if ("batchInviteCreate_ret".equals(chat.command)) {
                                Intent intent = new Intent();
                                intent.setAction("creategroupsuccessaction");
                                intent.putExtra("group_id",chat.houseid);
                                sendBroadcast(intent);
                            }
                            Log.e("AudioCallActivity", "handleMessage: 通知刷新页面了么111 ChatInit.isRefreshChatView() =" + ChatInit.isRefreshChatView());
                            // When ChatInit.isRefreshChatView() is true, observers get the Chat
                            // whichever branch applies, and no notification is shown.
                            if (ChatInit.isRefreshChatView()) {
                                Log.d("AAAAAAAAAAAAAAAAAAAAAAAAA","ABC");
                                if (chat.clienttype.equals("pc") && chat.form.equals("oa:" + ChatInit.getUserInfo().username)) {
                                    ChatManager.getInstance().getChatMsgManager().notifyObservers(chat);
                                }
                                else {
                                    Log.d("AAAAAAAAAAAAAAAAAAAAAAAAA","DEF");
                                    ChatManager.getInstance().getChatMsgManager().notifyObservers(chat);
                                    Log.e("AudioCallActivity", "handleMessage: 通知刷新页面了么222");
                                }
                            }
                            else {
                                Log.d("AAAAAAAAAAAAAAAAAAAAAAAAA","GHI");
                                // Otherwise notices reach observers when
                                // ChatInit.isRefreshNotifyView() is true; red packets always reach
                                // observers and may also be notified.
                                if (ChatInit.isRefreshNotifyView() && "notice".equals(chat.command)) {
                                    ChatManager.getInstance().getChatMsgManager().notifyObservers(chat);
                                } else {
                                    // 处理红包
                                    if ("red_packets_cash".equals(chat.command) ||
                                            "group_red_packets_cash".equals(chat.command)) {
                                        ChatManager.getInstance().getChatMsgManager().notifyObservers(chat);

                                        // While the foremost activity name contains
                                        // GestureVerifyNewActivity, EquipmentCheckActivity or
                                        // LoginActivity, all notifications are cancelled instead
                                        // of adding one.
                                        if (ChatInit.foremostActivity.indexOf("GestureVerifyNewActivity") > -1 ||
                                                ChatInit.foremostActivity.indexOf("EquipmentCheckActivity") > -1 ||
                                            ChatInit.foremostActivity.indexOf("LoginActivity") > -1) {
                                            ChatNotifyManager.getInstance(getApplicationContext());
                                            ChatNotifyManager.notifiManager.cancelAll();
                                        } else {
                                            ChatNotifyManager.getInstance(getApplicationContext()).chatNotify(chat);
                                        }
                                    } else {
                                        Log.d("AAAAAAAAAAAAAAAAAAAAAAAAA","GJKL");
                                        if (ChatInit.foremostActivity.indexOf("GestureVerifyNewActivity") > -1 ||
                                                ChatInit.foremostActivity.indexOf("EquipmentCheckActivity") > -1||
                                                ChatInit.foremostActivity.indexOf("LoginActivity") > -1) {
                                            ChatNotifyManager.getInstance(getApplicationContext());
                                            ChatNotifyManager.notifiManager.cancelAll();
                                        } else {
                                            // The user's own PC messages are not notified;
                                            // weekly-report notices are notified only when the
                                            // ShowNotification value in msgContent's JSON is
                                            // "true".
                                            if (chat.clienttype.equals("pc") && chat.form.equals("oa:" + ChatInit.getUserInfo().username)) {
                                                // 自己在 PC 端发出的消息不通知
                                            } else {
                                                if (chat.message.contains("WeekReportAppAct")) {
                                                    String msgContent = chat.msgContent;
                                                    ChatMsgHistoryInfo chatMsgHistoryInfo = JsonParser.json2Bean(msgContent, ChatMsgHistoryInfo.class);
                                                    String ShowNotification = chatMsgHistoryInfo.getShowNotification();
                                                    if (!StringUtils.isNullOrEmpty(ShowNotification) && "true".equals(ShowNotification)) {
                                                        ChatNotifyManager.getInstance(getApplicationContext()).chatNotify(chat);
                                                    }

                                                } else {
                                                    ChatNotifyManager.getInstance(getApplicationContext()).chatNotify(chat);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case COMMONT_RET_ERROR:
                    // Shows 撤回失败 (recall failed) for a recall result with status 0.
                    Toast.makeText(context, "撤回失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case COMMONT_GROUP_FLAG_RET_SUCCESS:
                    // Rebroadcasts the setGroupFlag_ret result string under ignoremessage as
                    // isSuccess.
                    String isSuccess2 = (String) msg.obj;
                    Intent intent3 = new Intent(ACTION_IGNOREMSG);
                    intent3.putExtra("isSuccess", isSuccess2);
                    sendBroadcast(intent3);
                    break;

                case COMMAND_GROUP_NOTICE_OVER:// 群公告
                    // Group notice result: when msgContent is "1", the stored group's description
                    // becomes chat.message; nothing changes if the group is not stored.
                    final Chat chat3 = (Chat) msg.obj;
                    if (chat3 != null) {
                        ImChatGroup hasImChatGroup = imDbManager
                                .getChatGroupByID(chat3.houseid);
                        if (hasImChatGroup != null) {
                            if (chat3.msgContent.equals("1")) {
                                hasImChatGroup.description = chat3.message;
                                imDbManager.updateChatGroup(hasImChatGroup);
                            }
                        }
                    }

                    break;
                case COMMONT_GROUP_CHANGEMASTER_RET:// 群转让
                    // Ownership transfer: on message "1" the stored host becomes the first field
                    // of msgContent. A system message is then always written to the group
                    // conversation: msgContent is newHostId,newHostName, and when the name equals
                    // the current nickname the text is 你已成为新群主 (you are the new owner), otherwise
                    // name + 已成为新群主. It gets a random messagekey and the group id as messageid,
                    // and reaches observers only while ChatInit.isRefreshChatView() is true.
                    final Chat chat4 = (Chat) msg.obj;
                    if (chat4 != null) {
                        ImChatGroup hasImChatGroup = imDbManager
                                .getChatGroupByID(chat4.houseid);
                        if (hasImChatGroup != null) {
                            if (chat4.message.equals("1")) {
                                hasImChatGroup.grouphost_agentid = chat4.msgContent.split(",")[0];
                                imDbManager.updateChatGroup(hasImChatGroup);
                            }
                        }

                        Chat masterchat = new Chat();
                        masterchat.command = chat4.command;
                        masterchat.form = chat4.form;
                        masterchat.username = ChatInit.getImusername();
                        masterchat.agentname = ChatInit.getNickname();
                        masterchat.sendto = ChatInit.getImusername();
                        masterchat.houseid = chat4.houseid;
                        masterchat.state = "0";
                        masterchat.sendtime = Tools.getDate();
                        masterchat.messagetime = chat4.sendtime;
                        masterchat.datetime = Tools.getDateTime(chat4.sendtime);
                        masterchat.housetitle = chat4.housetitle;

                        String s = chat4.msgContent.split(",")[1];
                        if (ChatInit.getNickname().equals(chat4.msgContent.split(",")[1])) {
                            masterchat.message = "你已成为新群主";
                        } else {
                            masterchat.message = chat4.msgContent.split(",")[1] + "已成为新群主";
                        }

                        masterchat.messageid = chat4.houseid;
                        masterchat.type = "oa";
                        masterchat.clienttype = "phone";
                        masterchat.messagekey = UUID.randomUUID().toString();
                        masterchat.isdraft = 0;
                        masterchat.isComMsg = 1;
                        masterchat.user_key = ChatInit.getImusername() + "_" + chat4.houseid + "chat_";
                        chatDbManager.insert(masterchat);
                        if (ChatInit.isRefreshChatView()) {
                            ChatManager.getInstance().getChatMsgManager().notifyObservers(masterchat);
                        }
                    }
                    break;
                case COMMONT_GROUP_SETTYPE_RET:// 设置邀请方式
                    // These group results only pass the Chat to observers while
                    // ChatInit.isRefreshChatView() is true.
                    final Chat chat5 = (Chat) msg.obj;
                    if (ChatInit.isRefreshChatView()) {
                        ChatManager.getInstance().getChatMsgManager().notifyObservers(chat5);
                    }

                    break;
                case CCOMMONT_GROUP_CHANGEMASTER_RET:// 设置群转让
                    final Chat chat6 = (Chat) msg.obj;
                    if (ChatInit.isRefreshChatView()) {
                        ChatManager.getInstance().getChatMsgManager().notifyObservers(chat6);
                    }

                    break;
                case COMMAND_CHANGENAME_RET:// 修改群名字
                    final Chat chat7 = (Chat) msg.obj;
                    if (ChatInit.isRefreshChatView()) {
                        ChatManager.getInstance().getChatMsgManager().notifyObservers(chat7);
                    }

                    break;
                case COMMAND_ADDGROUPMANAGER_RET:// 添加群管理
                    // Manager and kick results are forwarded, as the whole Message, to the members
                    // screen named by CHAT_GROUP_ALL_MEMBERS_ACTIVITY.
                    Utils.notifyDataChanged(CHAT_GROUP_ALL_MEMBERS_ACTIVITY, msg);

                    break;
                case COMMAND_DELETEGROUPMANAGER_RET:// 解除群管理
                    Utils.notifyDataChanged(CHAT_GROUP_ALL_MEMBERS_ACTIVITY, msg);
                    break;
                case COMMONT_GROUP_KICK_RET:// 从群里移除人
                    Utils.notifyDataChanged(CHAT_GROUP_ALL_MEMBERS_ACTIVITY, msg);

                    break;
                // Posted hourly by updateDialogTask; downloadUtil must already have been created
                // by dealDownloadUpdate. The dialog gets this handler, which also holds the cases
                // for DOWNLOAD_THE_LATEST_VERSION_MSG and CANCEL_DOWNLOAD_THE_LATEST_VERSION_MSG.
                case DOWNLOAD_UPDATEVERSION:
                    if (downloadUtil.initDownloadUpdateUtil(AppAplication.getSelf().appContext, AppAplication.getSelf().mAcitivity)) {
                        downloadUtil.showUpdateDialog(handler);
                    }
                    break;

                case DOWNLOAD_THE_LATEST_VERSION_MSG:
                    downloadUtil.showDownloadDialog();
                    break;
                case COMMAND_UPLOAD_LOG:// 上传日志
                    // chat.message picks the action: log, database and config call the matching
                    // JsonLogUtils upload, clean calls clearLocaLogAndDbFile, and any other value
                    // does nothing.
                    Chat chat0 = (Chat) msg.obj;
                    if ("log".equals(chat0.message)) {
                        JsonLogUtils.encryptLogUpload(getApplicationContext());
                    } else if ("database".equals(chat0.message)) {//上传数据库文件
                        JsonLogUtils.encryptDbUpload(getApplicationContext());
                    } else if ("config".equals(chat0.message)) {//上传配置文件
                        JsonLogUtils.encryptConfigDataUpload(getApplicationContext());
                    } else if ("clean".equals(chat0.message)) {//清除日志文件和数据库文件
                        JsonLogUtils.clearLocaLogAndDbFile(getApplicationContext());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns notice-related codes from onMessage into ObserverManager events on the main looper;
     * the received-reply, company-policy and force-read cases unpack the bean from the message
     * Bundle and pass it on.
     */
    private final class NoticeHandler extends Handler {
        public static final int NH_NOTICE_DETAIL_RECEIVE_REPLY = 1;//接收到回复提醒
        public static final int NH_NOTICE_LIST_RECEIVE_NOTICE = 4;//接收到公告
        public static final int NH_NOTICE_DETAIL_REPLY_RET = 2;
        public static final int NH_NOTICE_DETAIL_UPDATE_COUNT = 3;
        public static final int NH_NOTICE_DELETENOTICEREPLY = 7;//删除回复提醒
        public static final int NH_NOTICE_GONGSIZHIDU = 6;//公司制度
        public static final int NH_NOTICE_LIST_UPDATE_COUNT = 5;
        public static final int NH_NOTICE_FORCEREAD = 8;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NH_NOTICE_DETAIL_RECEIVE_REPLY:
                    Notifyreplybean notifyreplybean = (Notifyreplybean) msg.getData().getSerializable("notifyreplybean");
                    ChatManager.getInstance().getChatMsgManager().notifyObservers(new ObserverManager(ObserverManager.OM_NOTICE_DETAIL_RECEIVE_REPLY, notifyreplybean));
                    break;
                case NH_NOTICE_DETAIL_REPLY_RET:
                    ChatManager.getInstance().getChatMsgManager().notifyObservers(new ObserverManager(ObserverManager.OM_NOTICE_DETAIL_REPLY_RET));
                    break;
                case NH_NOTICE_LIST_RECEIVE_NOTICE:
                    ChatManager.getInstance().getChatMsgManager().notifyObservers(new ObserverManager(ObserverManager.OM_NOTICE_LIST_RECEIVE_NOTICE));
                    break;
                case NH_NOTICE_DELETENOTICEREPLY:
                    ChatManager.getInstance().getChatMsgManager().notifyObservers(new ObserverManager(ObserverManager.OM_NOTICE_DELETENOTICEREPLY));
                    break;
                case NH_NOTICE_GONGSIZHIDU:
                    NotificationInfo notificationInfo = (NotificationInfo) msg.getData().getSerializable("notificationInfo");
                    ChatManager.getInstance().getChatMsgManager().notifyObservers(new ObserverManager(ObserverManager.OM_NOTICE_GONGSIZHIDU,notificationInfo));
                    break;
                case NH_NOTICE_FORCEREAD:
                    notificationInfo = (NotificationInfo) msg.getData().getSerializable("notificationInfo");
                    ChatManager.getInstance().getChatMsgManager().notifyObservers(new ObserverManager(ObserverManager.OM_NOTICE_FORCEREAD,notificationInfo));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Converts epoch milliseconds in string form to yyyy-MM-dd HH:mm:ss in the device time zone;
     * "0" gives 1970-01-01 00:00:00 on a UTC device. A non-numeric input throws
     * NumberFormatException, which onMessage catches.
     */
    public String formatDate(String time){
        DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(Long.parseLong(time));
        String  nowTime = format.format(date);
        return nowTime;
    }

    // 请求群信息，结果回调到 getgroupinfov3Start / Error / End
    private void getGroupInfos(String servied) {
        // The request carries getgroupinfov3 with the group id in message and a fresh UUID as
        // messagekey, so each call is matched separately on the event bus.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("command", "getgroupinfov3");
        map.put("form", ChatInit.getImusername());
        map.put("sendto", "");
        map.put("clienttype", "phone");
        map.put("type", "oa");
        map.put("message", servied);
        map.put("agentname", ChatInit.getNickname());
        String messagekey = UUID.randomUUID().toString();
        map.put("messagekey", messagekey);
        try {
            // Registration comes before the send so a fast reply still finds the listener;
            // failures, including a null client, are swallowed.
            ChatManager.getInstance().geteBus().register(this, map.get("command"), messagekey);

            UtilsLog.e("getGroupNames", "成功发送消息--------------------");
            client.send(Tools.getJsonForMap(map));
        } catch (Exception e) { }
    }

    /**
     * Tag set just before each getGroupInfos call and read by getgroupinfov3Start; one field
     * serves all requests, so a reply sees whatever was set last. The group_chat,
     * batchInviteCreate_ret and 111 tags are cleared once a reply is handled.
     */
    private String inUse = "";
    /**
     * Parses the GroupMessageBean reply and upserts the group: nine fields are copied from its
     * data, inserted when the id is not in getExistChatGroupIds and updated otherwise. Both
     * branches save the same fields; the tagged branch also clears inUse. A malformed reply or
     * missing data is caught and printed.
     */
    public void getgroupinfov3Start(String string) {
        UtilsLog.e("tt", "getgroupinfoStart:start==getgroupinfo===" + string);
        GroupMessageBean messageBean = null;
        try {
            messageBean = new Gson().fromJson(string, GroupMessageBean.class);
            GroupMessageBean.DataEntity data = messageBean.getData();
            if (("group_chat".equals(inUse))||("batchInviteCreate_ret".equals(inUse))||("111".equals(inUse))) {
                inUse="";

                ImChatGroup imChatGroup = new ImChatGroup();
                imChatGroup.serverid = data.getGroupid();
                imChatGroup.name = data.getGroupname();
                imChatGroup.grouphost_agentid = data.getMaster();
                imChatGroup.potrait = data.getPic();
                imChatGroup.count = data.getCount() + "";
                imChatGroup.description = data.getNotice();
                imChatGroup.groupType = data.getType();
                imChatGroup.maxLimit = data.getLimit() + "";
                imChatGroup.groupCard = data.getCardname();
                if (!imDbManager.getExistChatGroupIds().
                        contains(imChatGroup.serverid)) {
                    imDbManager.insertChatGroup(imChatGroup);
                }else {
                    imDbManager.updateChatGroup(imChatGroup);
                }

            }else {
                ImChatGroup imChatGroup = new ImChatGroup();
                imChatGroup.serverid = data.getGroupid();
                imChatGroup.name = data.getGroupname();
                imChatGroup.grouphost_agentid = data.getMaster();
                imChatGroup.potrait = data.getPic();
                imChatGroup.count = data.getCount() + "";
                imChatGroup.description = data.getNotice();
                imChatGroup.groupType = data.getType();
                imChatGroup.maxLimit = data.getLimit() + "";
                imChatGroup.groupCard = data.getCardname();
                if (!imDbManager.getExistChatGroupIds().contains(imChatGroup.serverid)) {
                    imDbManager.insertChatGroup(imChatGroup);
                } else {
                    imDbManager.updateChatGroup(imChatGroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The error and end callbacks only write to the log.
     */
    public void getgroupinfov3Error(String string) {
        UtilsLog.e("tt", "getgroupinfoError:error==" + string);
    }

    public void getgroupinfov3End(String string) {
        UtilsLog.i("aaaa", "getgroupinfoEnd:end=====" + string);
    }
}

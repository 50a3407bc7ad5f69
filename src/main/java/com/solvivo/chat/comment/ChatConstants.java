/*
 * Shared constants for the chat and OA client: command strings for chat and group operations,
 * action strings, intent, preference and update keys, request and result codes, storage paths and
 * service URLs. The interface declares no methods; classes read the values by name or by
 * implementing it. Reply commands mostly take the request name plus "_ret", either built from the
 * request constant or written out in full. Every value except the null one and the storage-based
 * log path is a compile-time constant, so the compiler copies it into each class that uses it, and
 * changing one means rebuilding those classes.
 */
package com.solvivo.chat.comment;

import android.os.Environment;

/**
 * Every field here is implicitly public, static and final, so the explicit public on some path
 * fields changes nothing.
 */
public interface ChatConstants {
	/**
	 * Compile-time constant false, so code that checks it is fixed at build time and cannot be
	 * switched on while the app runs.
	 */
	boolean isBeta = false;
	boolean isLog = false;
	boolean deault = false;
	String appName = "示例oa工作台";

	/**
	 * Three sizes numbered 1 to 3 from smallest to largest; POP_TYPE_OP_TEXT and SELECT_CITY reuse
	 * these numbers, so only the context in which a value is checked tells them apart.
	 */
	int PIC_SIZE_SMALL = 0x01;// 小图
	int PIC_SIZE_MIDDLE = 0x02;// 中图
	int PIC_SIZE_LARGE = 0x03;// 大图

	/**
	 * URL_IM_BASE has no scheme, so it only becomes a usable address once joined with
	 * URL_IM_HTTP_SCHEME.
	 */
	String URL_IM_HTTP_SCHEME = "https";
	String URL_IM_HTTP_PATH = "/";
	String URL_IM_BASE = "oa.example/platform/app/im/UserDetailsAct.do";
	/**
	 * These addresses already carry a query string, so any extra parameter has to be added with &
	 * rather than ?.
	 */
	String SWEEPERWEIMA_ZXB = "http://m.example/appspread.d?m=sweeperweima_zxb";
	String ENTRANCE_ZXB = "http://m.example/appspread.d?m=entrance_zxb";
	String MESSAGE_VOICE_TYPE = "voiceMessage";
	String PACKET = "http://m.example/my/?c=my&a=sendRedBag";

	String GROUP_SEND_PACKET = "http://m.example/my/?c=my&a=sendQunRedBag";
	String GROUP_RECEIVE_PACKET = "http://m.example/my/?c=my&a=receiveQunRedBag";

	int NET_ERROR = 1004;
	int PAGE_SIZE = 20;

	// 自定义广播 刷新单聊会话列表
	String CHAT_INTNET_ACTION = "com.solvivo.intent.chat.refresh.oa";
	// 聊天历史
	String COMMONT_CHAT_HISTORY = "chat_history";
	// 挂断视频
	String CHAT_HANDUPVIDEO_STATIO_HOUSE_ACTION = "com.solvivo.home.activity.handupvideo";
	// 开始视频
	String CHAT_START_STATIO_HOUSE_ACTION = "com.solvivo.home.activity.startvideo";
	// 处理视频请求
	String CHAT_STATIO_REQUEST_DEAL_ACTION = "com.solvivo.home.activity.statio_request_deal";
	// 处理会话界面处理后台传递的数据
	String CHAT_HOUSE_STATIO_BACK_DATA = "com.solvivo.home.activity.statiobackdata";
	// 添加单聊伪装通知
	String CHAT_GUISE_INTENT_ACTION = "com.solvivo.home.activity.guise";
	// 改变用户信息触发finish chatactivity
	String CHANGE_USERINFO_FINISH_CHATACTIVITY = "com.solvivo.agent.activity.chatactivity.finiah";
	// 刷新IM群动态消息通知
	String REFRESH_IM_GROUP_INTENT_ACTION = "com.solvivo.agent.im.group";
	// 自定义广播 修改代理人信息
	String CHANGE_AGENT_INTENT_ACTION = "com.solvivo.agent.activity.changeagent";
	// 自定义广播 刷新个人页面修改
	String CHANGE_DATE_INTENT_ACTION = "com.solvivo.agent.activity.changedate";
	// 自定义广播 修改抢房源页面项目名称
	String CHANGE_YIQIANG_FANGYUAN_LIST_PROJNAME = "com.solvivo.agent.activity.qiangfangyuansecondactivity.changeproname";
	// 自定义广播 修改socket当前的状态
	String CHANGE_SOCKET_STATE_ACTION = "com.solvivo.agent.activity.socketstate";
	// 自定义广播 划过右边closeActivity
	String GONE_RIGHT_INTENT_ACTION = "com.solvivo.agent.main.goneright";
	// 自定义广播 finish掉群列表页面
	String FINISH_GROUP_LIST_ACTIVITY_ACTION = "com.solvivo.agent.activity.qchatlistactivity";
	// 自定义广播 创建群成功
	String CREATE_GROUP_SUCCESS_ACTION = "creategroupsuccessaction";
	// 自定义广播 刷新客户列表页面
	String REFRESH_CUSTOMERLIST_ACTIVITY_ACTION = "com.solvivo.agent.activity.customerlistactivity";

	String KEY_DOWNLOADED_SIZE = "Downloaded";
	String KEY_FILE_SIZE = "FileSize";
	String DOWNLOADING = "downloading";
	String LastRefreshTime = "LastRefreshTime";
	/**
	 * The three cache keys share the "$_cache_" prefix and differ only in their last word.
	 */
	String CACHE_EXPIRES = "$_cache_expires";
	String CACHE_REQUEST = "$_cache_request";
	String CACHE_DURATION = "$_cache_duration";

	/**
	 * The eleven update keys all have distinct values, so they can sit side by side in one Bundle
	 * or preference file without overwriting each other.
	 */
	String APK_NAME = "apk_name";
	String APK_APP_NAME = "app_name";
	String APK_APP_VERSION = "app_version";
	String APK_APP_SIZE = "app_size";
	String APK_APP_OLD_VERSION = "app_old_version";
	String APK_UPDATE_DESCRIBE = "update_describe";
	String APK_UPDATE_URL = "update_url";
	String APK_HAS_UPDATE = "has_update";
	String APK_FORCE_UPDATE = "force_update";
	String APK_MANUAL_UPDATE = "manual_update";
	String UPDATE_APK_PATH = "update_apk_path";

	/**
	 * Together with IMPORT_CUSTOMER these codes form the block 100 to 104; CODE_HTTP_START and
	 * BACK_HOUSE_INPUT_FACILITY are also 100, so they must not be checked in the same handler.
	 */
	int CUSTOMER_SELECT_CITY = 101;// 切换城市
	int CUSTOMER_SELECT_DIS_COMERA = 102;
	int CUSTOMER_SELECT_DIS_PROJNAME = 103;
	int CUSTOMER_SELECT_DIS_CLIENTNAME = 104;
	String CUSTOMER_PASSWORD = "customer_password";
	int IMPORT_CUSTOMER = 100;

	// ==========聊天==========先声明后使用=======//
	// 指令类型
	String COMMONT_CHAT = "chat";
	/**
	 * Commands are matched as exact, case-sensitive strings. Several group commands are the
	 * single-chat word with a "group_" prefix, for example "batchchat" and "group_batchchat", or
	 * "img" and "group_img".
	 */
	String COMMONT_CHATRECORD_TEXT = "chatrecordtext";
	String COMMONT_CHATRECORD_IMG = "chatrecordimg";
	String COMMONT_CHATRECORD = "batchchat";
	String COMMONT_WEATHER = "weather";
	String COMMONT_LOCATION = "location";
	String COMMONT_LOCATIONRECORD = "locationrdcord";
	String COMMONT_HOUSE = "house";
	String COMMONT_NOTICE = "agent_notice";
	// 装修通知
	String COMMONT_NOTICE_HOME = "decoration_notice";
	String CLIENT_NOTICE_COMMAND = "client_notice";
	/** 伪装聊天 **/
	String COMMONT_GUISE_CHAT = "guiseChat";
    
    
	/** 代理人在线状态搜索接口 **/
	String COMMONT_FRIEND_ONLINE = "getonlinestate";
	/** 好友分组推送集合 **/
	String COMMONT_FRIEND_LIST = "getbuddyV3";
	/** 好友分组推送集合回复 **/
	String COMMONT_FRIEND_LIST_RET = "getbuddyV3_ret";
	/** 添加好友 **/
	String COMMONT_FRIEND_ADD = "addbuddy";
	/** 添加好友回复 **/
	String COMMONT_FRIEND_ADD_RET = "addbuddy_ret";
	/** 删除好友 **/
	String COMMONT_FRIEND_DELETE = "deletebuddy";
	/** 删除好友回复 **/
	String COMMONT_FRIEND_DELETE_RET = "deletebuddy_ret";
	/** 关注好友 **/
	String COMMONT_FRIEND_ATTENTION = "dotagbuddy";
	/** 关注好友回复 **/
	String COMMONT_FRIEND_ATTENTION_RET = "dotagbuddy_ret";
	/** 取消关注好友 **/
	String COMMONT_FRIEND_ATTENTION_CANCLE = "deltagbuddy";
	/** 取消关注好友回复 **/
	String COMMONT_FRIEND_ATTENTION_CANCLE_RET = "deltagbuddy_ret";
	/** 添加分组 **/
	String COMMONT_TEAM_ADD = "addteam";
	/** 添加分组返回 **/
	String COMMONT_TEAM_ADD_RET = "addteam_ret";
	/** 删除分组 **/
	String COMMONT_TEAM_DELETE = "deleteteam";
	/** 删除分组返回 **/
	String COMMONT_TEAM_DELETE_RET = "deleteteam_ret";
	/** 好友移动分组 **/
	String COMMONT_FRIEND_MOVE = "movetoteam";
	/** 好友移动分组返回 **/
	String COMMONT_FRIEND_MOVE_RET = "movetoteam_ret";
	/** 群列表信息 **/
	String COMMONT_GROUP_LIST = "getgrouplist";
	/**
	 * Built from the request constant, so renaming the request renames the reply with it; for
	 * example "getgrouplist" gives "getgrouplist_ret".
	 */
	String COMMONT_GROUP_LIST_RET = COMMONT_GROUP_LIST + "_ret";
	/** 群详细信息 **/
	String COMMONT_GROUP_INFO = "getgroupinfov3";
	String COMMONT_GROUP_INFO_RET = COMMONT_GROUP_INFO + "_ret";
	/** 群中人员信息 **/
	String COMMONT_GROUP_USERLIST = "getgroupuserlistpagingv2";
	String COMMONT_GROUP_USERLIST_RET = COMMONT_GROUP_USERLIST + "_ret";
	/** 群成员列表 **/
	String COMMONT_GROUP_USER_LIST = "groupuserlist";
	String COMMONT_GROUP_USER_LIST_RET = COMMONT_GROUP_USER_LIST + "_ret";
	/** 创建群 **/
	String COMMONT_GROUP_CREAT = "creategroup";
	/** 创建群回复 **/
	String COMMONT_GROUP_CREAT_RET = COMMONT_GROUP_CREAT + "_ret";
	/** 解散群回复 **/
	String COMMONT_GROUP_DELETE_RET = "deletegroup_ret";
	/** 修改群 **/
	String COMMONT_GROUP_MODIFY = "modifygroup";
	/** 修改群返回 **/
	String COMMONT_GROUP_MODIFY_RET = COMMONT_GROUP_MODIFY + "_ret";
	/** 退出群 **/
	String COMMONT_GROUP_EXITE = "exitgroup";
	/** 退出群回复 **/
	String COMMONT_GROUP_EXITE_RET = COMMONT_GROUP_EXITE + "_ret";
	/** 邀请加群 **/
	String COMMONT_GROUP_INVITE = "invitegroup";
	/** 邀请加群回复 **/
	String COMMONT_GROUP_INVITE_RET = COMMONT_GROUP_INVITE + "_ret";

	/** 邀请创建多个群 **/
	String COMMONT_GROUP_INVITE_CREAT = "batchInviteCreate";
	/** 邀请创建多个群回复 **/
	String COMMONT_GROUP_INVITE_CREAT_RET = COMMONT_GROUP_INVITE_CREAT + "_ret";

	/** 设置群类型 **/
	String COMMONT_GROUP_SETTYPE = "setgrouptype";
	/** 设置群类型回复 **/
	String COMMONT_GROUP_SETTYPE_RET = COMMONT_GROUP_SETTYPE + "_ret";

	/** 批量邀请 **/
	String COMMONT_GROUP_INVITE_BATCH = "batchInvite";
	/** 批量邀请回复 **/
	String COMMONT_GROUP_INVITE_BATCH_RET = COMMONT_GROUP_INVITE_BATCH + "_ret";

	/** 踢出群 **/
	String COMMONT_GROUP_KICK = "kick";
	/** 踢出群回复 **/
	String COMMONT_GROUP_KICK_RET = COMMONT_GROUP_KICK + "_ret";

	/** 批量踢人 **/
	String COMMONT_GROUP_BATCH_KICK = "batchkick";
	/** 批量踢人回复 **/
	String COMMONT_GROUP_BATCH_KICK_RET = COMMONT_GROUP_BATCH_KICK + "_ret";

	/** 群聊错误 **/
	String COMMONT_GROUP_GROUPUSER_ERR = "group_err";
	/**
	 * GET_NOTICE_READ and SET_NOTICE_READ share the value "getNoticeRead", so code that compares
	 * against one also matches the other.
	 */
	String GET_NOTICE_READ="getNoticeRead";
	/**
	 * Batch form of the read query; it is a separate string, not GET_NOTICE_READ plus a suffix.
	 */
	String GET_NOTICE_TOTAL_READ="batchGetNoticeRead";
	String SET_NOTICE_READ="getNoticeRead";
	String URL_NOTICE_QUERYUPVOTE_COMMAND="querynoticelike";
	String URL_NOTICE_UPVOTE_COMMAND="noticelike";

	
	/** 群聊天 **/
	String COMMONT_GROUP_CHAT = "group_chat";
	/** 群聊天记录 **/
	String COMMONT_GROUP_CHATRECORD = "group_batchchat";

	/** 群聊天撤回 **/
	String COMMONT_GROUP_RE_CALL = "group_recall";
	/** 群聊天撤回回复 **/
	String COMMONT_GROUP_RE_CALL_RET = COMMONT_GROUP_RE_CALL + "_ret";

	/** 群聊天图片 **/
	String COMMONT_GROUP_IMG = "group_img";
	/** 群聊天卡片 **/
	String COMMONT_GROUP_CARD = "group_card";
	/** 群聊天房源 **/
	String COMMONT_GROUP_HOUSE = "group_house";
	/** 群聊天位置 **/
	String COMMONT_GROUP_LOCATION = "group_location";
	/** 群聊天声音 **/
	String COMMONT_GROUP_VOICE = "group_voice";
	/** 群聊天文件 **/
	String COMMONT_GROUP_SENDFILE = "group_file";
    /**群聊天视频**/
	String COMMONT_GROUP_VIDEO="group_video";
	/**在线状态回复**/
	String COMMONT_FRIEND_ONLINE_RET="getonlinestate_ret";
	/**已读回复**/
	String COMMONT_READ_RET="read_ret";
	/**
	 * The "_ret" suffix is written into the literal here, so no request constant in this interface
	 * produces it.
	 */
	String COMMONT_SYNCREADINGSTATE="syncreadingstate_ret";
	/**转让群**/
	String COMMONT_GROUP_CHANGEMASTER = "transfergroup";
	/**转让群回复**/
	String COMMONT_GROUP_CHANGEMASTER_RET = "transfergroup_ret";

	/**群聊停启用生效**/
	String COMMONT_GROUP_FLAG="setGroupFlag";
	/**群聊停启用生效回复**/
	String COMMONT_GROUP_FLAG_RET="setGroupFlag_ret";
	/** 是否群成员 **/
	String COMMONT_GROUP_USER = "isgroupuser";
	/** 是否群成员回复 **/
	String COMMONT_GROUP_GROUPUSER_RET = COMMONT_GROUP_USER + "_ret";
    /** 终止通话 **/
	String COMMONT_BREAK = "break";
	/** 语音聊天 **/
	String COMMONT_VOICE = "voice";
	/** 双方接收聊天 **/
	String COMMONT_LIVECHAT = "livechat";
	/** 发送图片 **/
	String COMMONT_IMG = "img";
	/** 发送连接 **/
	String COMMONT_LINK = "link";
	/** 发送房源 **/
	String COMMONT_CARD = "card";
	/** 请求视频 **/
	String COMMONT_REQVIDEO = "reqvideo";
	/** 挂断视频 **/
	String COMMONT_HANDUPVIDEO = "handupvideo";
	/** 请求视频响应 **/
	String COMMONT_REPVIDEO = "repvideo";
	/** 视频聊天 **/
	String COMMONT_VIDEO = "video";
	/** 已读 **/
	String COMMONT_READ = "read";
	/** 提醒 **/
	String COMMONT_NOTICE_TIXING = "notice";

	/** 聊天撤回 **/
	String COMMONT_RE_CALL = "chat_recall";
	/** 聊天撤回回复 **/
	String COMMONT_RE_CALL_RET = COMMONT_RE_CALL + "_ret";
	/** 呼叫代理人 **/
	String COMMONT_CALL = "callAgent";
	/** 回复通知 **/
	String COMMONT_REPLY_NOTICE = "replyNotice";
	/** 回复通知回复 **/
	String COMMONT_REPLY_NOTICE_RET = COMMONT_REPLY_NOTICE + "_ret";
	/**
	 * Same text as COMMONT_REPLY_NOTICE_RET, but written as a literal, so it stays
	 * "replyNotice_ret" if COMMONT_REPLY_NOTICE changes.
	 */
	String NOTIFY_REP = "replyNotice_ret";
	/** 红包 **/
	String COMMONT_RED_PACKETS = "red_packets_cash";
	/**
	 * Single-chat red packet reply built as request plus "_ret"; the group form below adds a
	 * "group_" prefix in front of the whole word.
	 */
	String COMMONT_RED_PACKETS_RET = COMMONT_RED_PACKETS + "_ret";

	String COMMONT_GROUP_RED_PACKETS = "group_red_packets_cash";
	String COMMONT_GROUP_RED_PACKETS_RET = COMMONT_GROUP_RED_PACKETS + "_ret";

	/** 密码修改 **/
	String COMMONT_PASSWORD_CHANGE = "break^oaPwdChange";
	/** 修改密码并通知用户 **/
	String COMMONT_MOD_PASS = "modPassAndNoticeUser";
	/** 谈判 **/
	String COMMONT_BARGAINING = "bargaining";
	/** 潜客 **/
	String COMMONT_QIANKE = "potential";
	/** 求购求租 **/
	String COMMONT_QG = "qg_entrust";
	/** 出售 **/
	String COMMONT_CS = "cs_entrust";
	/**message表中的sendname和msessageName字段关联表**/
	String MWSSAGE_NAME="messagename";
	/**提示**/
	String CHAT_TOAST_COMMAND="toast";
	/**活动推广**/
	String NOTIFICATION_COMMAND="decoration_notice";
	String FROM="from";
	String TAG_CS="cs";
	String TAG_CZ="cz";
	/**
	 * The host written out here appears again in NOTIFYURL and URL_CHAT_PARSE_URL, so moving the
	 * host means editing all three literals.
	 */
	String URL_CHAT_HOST="http://chat.example";
	/** 出租 **/
	String COMMONT_CZ = "cz_entrust";
	/** 抢A **/
	String COMMONT_QP = "qp_entrust";
	// 聊天类型
	int NORMAL = 0;// 单聊
	/**
	 * Both file constants hold 68686688, so one handler cannot tell them apart and they cannot be
	 * two case labels in one switch.
	 */
	int COMMONT_SENDFILE_TYPE = 68686688;// 文件发送标识
	int SELECTFILETOSEND_RESULT = 68686688;// 文件发送标识
	/**
	 * Chat types are 0 for single chat and 2 for group chat; no type with the value 1 is declared
	 * here.
	 */
	int GROUP = 2;// 群聊
	/** 上传日志 **/
	String COMMONT_UPLOAD_LOG = "log";

	/** 发送文件 **/
	String COMMONT_SENDFILE = "file";




	/**
	 * Message-source names, each a distinct string ending in "_msg".
	 */
	String SOLVIVO_MSG = "solvivo_msg";
	String AREA_MSG = "area_msg";
	String COMP_MSG = "comp_msg";
	String SHOP_MSG = "shop_msg";
	String SHORT_MSG = "short_msg";


	/**
	 * Each type key is paired with a display label, so a new type needs both a key and a "_Show"
	 * entry.
	 */
	String ChatHouseTypeQK = "qianke";
	String ChatHouseTypeQK_Show = "潜客推荐";
	String ChatHouseTypeYB = "yingbiao";
	String ChatHouseTypeYB_Show = "我要装修";

	// 默认消息
	String DefaultMessage2 = "您好，我在示例网收到您的装修需求，为您提供一套装修案例参考，期待您的回复。";
	String DefaultMessage3 = "您好，我是您的施工工长，目前装修施工进度已竣工，请您在资金保障申请中进行竣工确认，以便解冻装修款，谢谢";

	String GROUPNAME_MYFRIEND = "我的好友";

	String MESSAGE = "message";
	String MESSAGE_LOCALTION_TYPE = "locationMessage";
	String MESSAGE_IMG_TYPE = "imgMessage";
	String MESSAGE_IMG__OPTION_FAIL = "fail";
	String MESSAGE_VIDEO_TYPE = "videoMessage";
	String X = "x";
	String Y = "y";
	// 刷新界面
	String REFRESH_MSG = "RefreshMsg";
	// ==========底层数据库==========//
	String LastTime_Order = "LastTime_Order";
	String LastTime_Bid = "LastTime_Bid";
	/**
	 * Raising either database version makes a SQLiteOpenHelper built with it run onUpgrade on
	 * existing installs.
	 */
	String PREFERENCE_DB = "preference_setting.db";
	String PREFERENCE_TABLE = "preference_select";
	int DATABASE_VERSION__PROVINCE = 1;
	String DATABASE_PROVINCE = "soufunhome_province.db";
	int DATABASE_VERSION_CITY = 1;
	String DATABASE_CITY = "soufunhome_city.db";

	// ==========聊天==========//
	// 单聊
	String VOICE_CHAT = "voicechat";
	String VIDEO_CHAT = "videochat";
	// 返回码定义
	int CODE_FOR_COMMUNITY = 105;
	int CODE_SWITCH_CITY = 104;

	/**
	 * Result codes 100, 200, 300 and 400 tell a returning screen which house field was picked; the
	 * numbers are out of order relative to the lines, so add a new one by value, not by position.
	 */
	int BACK_HOUSE_INPUT_ROOM_FACILITY = 300;// 返回房间设施
	int BACK_HOUSE_INPUT_FACILITY = 100;// 返回项目设施
	int BACK_HOUSE_INPUT_PROJNAME = 200;// 返回项目名称
	int BACK_HOUSE_INPUT_TARGET = 400;// 返回目标

	/**
	 * The four codes 100 to 103 run in sequence; CODE_HTTP_START shares 100 with IMPORT_CUSTOMER
	 * and BACK_HOUSE_INPUT_FACILITY.
	 */
	int CODE_HTTP_START = 100;
	int CODE_HTTP_SUCCESS = 101;
	int CODE_HTTP_FAIL = 102;
	int CODE_SET_PHOTO = 103;

	/**
	 * The automatic, forced and manual update codes run 1001 to 1003.
	 */
	int CODE_AUTO_UPDATE = 1001;
	int CODE_FORCE_UPDATE = 1002;
	int CODE_MANUAL_UPDATE = 1003;

	int CODE_HOUSE_MRG_OPERATE = 3000;
	int CODE_HOUSE_MRG_OPERATE_RES = 3001;

	/**
	 * In decimal these are 101, 102 and 106, so CHOOSE_COMERA equals CUSTOMER_SELECT_CITY and
	 * CHOOSE_ALBUM equals CUSTOMER_SELECT_DIS_COMERA.
	 */
	int CHOOSE_COMERA = 0x00000065;// 选择拍照
	int CHOOSE_ALBUM = 0x00000066;// 选择相册
	int CHOOSE_CUT = 0x0000006A;// 图片裁剪

	// 上传类型
	int UPLOAD_PIC_VOICE = 1;
	int UPLOAD_VIDEO = 2;

	// 重置密码
	String RESET = "reset";
	String QUERYMEMBER = "fuzzyQuery";
	String REGISTER = "register";
	String LOGIN = "login";

	/**
	 * A charset name that String.getBytes and new String accept in any letter case.
	 */
	String ENCODE = "gbk";
	// 更新进度
	String RECORD_NAME="updateProgress";
	String APP_VERSION = "appversion";

	String INTENT_AGENTINFO = "agentInfo";
	String INTENT_AGENTNAME = "agentName";
	String INTENT_ONLINE = "onLine";

	//===================项目通知背景和跳转===========================
    //新房
	String NEW_HOUSE ="sfb_xft";
	//卖新房
	String SELL_BRIDAL_CHAMBER = "maixinfang";

	/**
	 * Every storage path begins with ROOT_DIR_PATH's text, but none is built from it, so moving
	 * the root means editing each literal.
	 */
	public String MM_PIC_SAVE_DIR_PATH = "/Solvivo_home/cache/SolvivoOA";
	/**
	 * Lies under pic_cache, while MM_PIC_CACHE_DIR_PATH lies under cache, so the two similar names
	 * point to different directories.
	 */
	String MM_PIC_CACHE_PATH = "/Solvivo_home/pic_cache/mm_pic_cache";// 图片的缓存目录

	/**
	 * This is a subdirectory of MM_PIC_CACHE_DIR_PATH, so deleting that directory recursively also
	 * removes the large images.
	 */
	public String MM_PIC_LARGE_CACHE_DIR_PATH = "/Solvivo_home/cache/mm_pic_cache/large";// 大图的缓存目录
	public String MM_PIC_CACHE_DIR_PATH = "/Solvivo_home/cache/mm_pic_cache";// 小图的缓存目录
	public String MM_VOICE_CACHE_DIR_PATH = "/Solvivo_home/cache/mm_voice_cache";// 语音的缓存目录
	String MM_VIDEO_CACHE_PATH = "/Solvivo_home/video_cache/mm_voice_cache";
	String ROOT_PIC_PATH = "/Solvivo_home/pic_cache";

	public String MM_VIDEO_CACHE_DIR_PATH = "/Solvivo_home/cache/mm_video_cache";
	String ROOT_VIDEO_PATH = "/Solvivo_home/video_cache";
	String ROOT_DIR_PATH = "/Solvivo_home";
	String PIC_CACHE_DIR_PATH = "/Solvivo_home/cache/pic_cache";
	public String ROOT_CACHE_DIR_PATH = "/Solvivo_home/cache";

	// 缩略图参数
	String IMG_SUOLVETU = "?dp_cmd=/imageView2/mode/2/w/300/h/300/quality/1";

	// 网络请求接口
	String URL_CHAT_HISTORY_REMARKS_HOST_PATH = "/ClientInterface";
	/**
	 * Equals URL_CHAT_HOST followed by URL_CHAT_HISTORY_REMARKS_HOST_PATH, but is spelled out
	 * rather than concatenated.
	 */
	String NOTIFYURL = "http://chat.example/ClientInterface";
	// 定义http接口
	String URL_CHAT_ZHONGZHUAN_HOST_PATH = "/HttpConnection";
	// 定义Interface
	String InterfaceName = "method";

	String NOTIFY_SECRETKEY = "YOUR_NOTIFY_SECRET_KEY";
	String REQUEST_USERNAME = "demo_user";
	String REQUEST_PWD = "YOUR_REQUEST_PASSWORD";
    /**
     * Open-interface address on the chat host; URL_CHAT_PARSE_COMMAND names the operation sent to
     * it.
     */
    String URL_CHAT_PARSE_URL = "http://chat.example/OpenInterface";
	//解析URL
	String URL_CHAT_PARSE_COMMAND = "parserHtml";

    //上传图片接口
    String IMG_UPLOAD_URL = "http://upload.example/http/ChatPhoto";
    //上传视频接口
    String UPLOAD_URL = "http://upload.example/http/ChatVideo";

    // 用户编辑
    int CODE_USER_EDIT = 99;
    /** 群聊相关 **/
    String COMMAND_ADDFRIENDS = "addbuddy";
    /**
     * Same text as COMMONT_FRIEND_DELETE, just as COMMAND_ADDFRIENDS matches COMMONT_FRIEND_ADD,
     * so either name matches the same incoming command.
     */
    String COMMAND_DELETEBUDDY = "deletebuddy";
    //添加或删除管理员
    String COMMAND_ADDGROUPMANAGER = "addgroupmanager";
    String COMMAND_DELETEGROUPMANAGER = "deletegroupmanager";
    //添加或删除管理员回复
    String COMMAND_ADDGROUPMANAGER_RET = "addgroupmanager_ret";
    String COMMAND_DELETEGROUPMANAGER_RET = "deletegroupmanager_ret";
    //修改群名称
    String COMMAND_CHANGENAME="modifygroup";
    /**
     * COMMAND_CHANGENAME equals COMMONT_GROUP_MODIFY, so this reply is also the same string as
     * COMMONT_GROUP_MODIFY_RET.
     */
    String COMMAND_CHANGENAME_RET=COMMAND_CHANGENAME + "_ret";
    //设置群进群申请
    String COMMONT_GROUP_APPLY_LIMIT="setgrouplimit";
    String COMMONT_GROUP_APPLY_LIMIT_RET=COMMONT_GROUP_APPLY_LIMIT + "_ret";
    //设置群公告
    String COMMONT_GROUP_NOTICE = "setgroupnotice";
    String COMMONT_GROUP_NOTICE_RET = COMMONT_GROUP_NOTICE+"_ret";
    //更换群头像
    String COMMONT_GROUP_IMAGE = "setgrouppic";
    String COMMONT_GROUP_IMAGE_RET = COMMONT_GROUP_IMAGE+"_ret";


    String SP_CHAT_USER_INFO = "sp_chat_userinfo";
    /**
     * These group command names repeat the values of COMMONT_GROUP_INVITE, COMMONT_GROUP_KICK,
     * COMMONT_GROUP_EXITE and COMMONT_GROUP_CREAT under a second name; JOINGROUP_COMMAND has no
     * counterpart above.
     */
    String INVITEGROUP_COMMAND = "invitegroup";
    String KICK_COMMAND="kick";

    String EXITGROUP_COMMAND = "exitgroup";
    String JOINGROUP_COMMAND = "joingroup";
    String CREATEGROUP_COMMAND = "creategroup";
    /** 群聊相关 结束 **/
	// 代理人绑定信息
	String AGENT_BIND_INFO = "agent_bind_info";
	String AGENT_USER_INFO = "agent_user_info";

    String USERDETAIL = "getUserDetail";
    /** 获取详情接口 */
    String LOTUSERDETAIL = "getLotUserDetail";
    // 组织结构
    String ORGANIZATION = "getorganizationStructure";

    // 群发消息
    String MASSMESSAGE = "massMessage";

	/**
	 * Values 1 to 3; SELECT_DIS_COMERA and SELECT_COMERA are distinct numbers despite sharing a
	 * comment.
	 */
	int SELECT_CITY = 0x00000001;// 选择城市
	int SELECT_DIS_COMERA = 0x00000002;// 选择拍照
	int SELECT_COMERA = 0x00000003;// 选择拍照
	String SP_CHAT_NOTIFY_SETTING = "sp_chat_notify_set";
    /**
     * Keys inside the notification settings store; the switch names are distinct from each other,
     * though "notice" is also the value of COMMONT_NOTICE_TIXING.
     */
    String SP_CHAT_ALL_SETTING_OPEN = "open";
    String SP_CHAT_NOTIFICATION = "isRemind";

    String SP_CHAT_NOTIFY_SETTING_OPEN = "notice";
    String SP_CHAT_DAIBAN_SETTING_OPEN = "daiban";
    String SP_CHAT_NOTIFY_SETTING_WAKELOCK = "wakelock";
    String SP_CHAT_NOTIFY_SETTING_SOUND = "sound";
    String SP_CHAT_NOTIFY_SETTING_VIBRATE = "vibrate";


    int POP_TYPE_OP_TEXT = 0x01;// 点击弹出的文本
    int POP_TYPE_OP_LINK = 0x02;// 点击弹出的链接

    /**
     * Holds null, so calling a String method on it, or using it as a switch value, throws
     * NullPointerException.
     */
    String PURPOSE_NOTICE = null;


	/**
	 * Not a compile-time constant; it is computed once, when the interface is first initialized,
	 * by adding the external storage directory's path text in front of "/fangLog/". With a root of
	 * /sdcard the result is /sdcard/fangLog/, ending in a separator.
	 */
	String COMMONT_DOWNLOADFILEPATH = Environment.getExternalStorageDirectory()+"/fangLog/";
}

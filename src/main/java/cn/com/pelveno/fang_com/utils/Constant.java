/*
 * Holds the app's shared configuration and global state as static fields of one class: server base
 * addresses, relative endpoint paths, server result and status codes, key strings, screen and
 * image sizes, and mutable session values such as cookies, tokens, user identity and location. The
 * base addresses and several login and key values choose between two values on deault, and deault,
 * isBeta and isBetaOajk are final false, so each such ternary resolves to its last branch when the
 * class loads. Static initializers run in textual order, so derived values such as POSTNUMBER and
 * STORAGE_IMAGE_PATH_STR are computed once from fields declared above them. The non-final fields
 * are plain unsynchronized statics that any caller can read or overwrite.
 */
package cn.com.pelveno.fang_com.utils;

import android.graphics.Typeface;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in static fields, so an instance would add nothing; the values are shared across
 * the process for as long as the class stays loaded.
 */
public class Constant {
    /**
     * Unlike isBeta and isBetaOajk, this flag is non-final, so other code can switch it at
     * runtime.
     */
    public static boolean isDebug = false;
    /**
     * Being a boxed final Boolean, this is not a compile-time constant; the ternaries below unbox
     * it during class initialization.
     */
    public static final Boolean isBeta = false;
    /**
     * Only the server base address tests this flag, and only when deault is false, which it is, so
     * the address falls to its final branch.
     */
    public static final Boolean isBetaOajk = false;
    /**
     * Message type codes are kept as strings, so comparisons against incoming values need equals
     * rather than ==.
     */
    public static String TASKTRACE_CODE = "4";// 任务追踪消息的消息类型
    public static String NOTIFICATION_CODE = "1";// 通知消息的消息类型
    /**
     * Starts empty, not null, so reads before login give an empty key rather than failing.
     */
    public static String CHAT_USER_KEY = "";
    /**
     * Coordinates are held as strings that default to "0", so code that reads them before any
     * location fix gets zero, not null.
     */
    public static String LONGITUDE = "0";// 定位信息经度
    public static String LATITUDE = "0";// 定位信息纬度

    /**
     * Despite the name this is a three-state int, not a boolean; 0 is also the value before any
     * location call is made.
     */
    public static int ISLOCATION_TRUE = 0;// 0未调用location接口，1调用成功，2调用失败
    /**
     * This and LIGHT_FACE_TAG are distinct tag strings, so a check against either one tells the
     * two font choices apart.
     */
    public static String BOLD_FACE_TAG = "bold_flag";// 标识所选照片的字体
    public static String LIGHT_FACE_TAG = "light_flag";// 标识所选照片的字体

    /**
     * This is only the scheme prefix; adding a local path after it, such as
     * STORAGE_IMAGE_PATH_STR, gives a file URI.
     */
    public static final String LOCALE_FILE = "file://";
    // 获得存储卡的路径
    public static final String STORAGE_ROOT_PATH_STR = Environment
            .getExternalStorageDirectory().toString();
    // 网络地址
    public static final String PETFINET_TYPE2 = "http://192.168.106.254/platform_web/";
    // 用来判断，是否是调试状态 默认是false
    public static final Boolean deault = false;
    // 服务器地址
    public static String PETFINET_TYPE = deault ? "http://test.work.stage.example/platform/"
            : isBetaOajk ? "https://oajktest.3g.portal.example/platform/"
            : "https://oajk.3g.portal.example/platform/";

    /**
     * This and the two connection strings below, with NET_NO_CONNECTION, are outcome labels
     * compared by value, not server result codes.
     */
    public static final String SUCCESS = "SUCCESS";
    public static final String CONNECTION_TIME_OUT = "CONNECTION_TIME_OUT";
    public static final String CONNECTION_FAIL = "CONNECTION_FAIL";
    public static final String REQUESTMETHODS_GET = "GET";
    public static final String REQUESTMETHODS_POST = "POST";
    /**
     * Server result codes are strings: "1" success, "0" failure, "101" logged in. Comparing them
     * with equals against a numeric reply would fail.
     */
    public static final String RESULT_CODE_SUCCESS_STR = "1";
    public static final String RESULT_CODE_FAILURE_STR = "0";
    public static final String RESULT_CODE_LOGINED_STR = "101";
    public static final String NET_NO_CONNECTION = "NO_CONNECTION";
    /**
     * Final and false, so the login screen cannot scroll in this build.
     */
    public static final Boolean isCanScroll = false;// 登录界面出于调试，可以滑动
    /**
     * Unlike the other session strings this starts as null, so string concatenation before it is
     * set yields "null" and callers must check it first.
     */
    public static String SESSION_ID = null;
    public static String ACCESSTOKEN = "";
    /**
     * Session values from here down start empty and are filled in at runtime; nothing here resets
     * them on logout.
     */
    public static String ISOPENTRACE = "";
    public static String EXPIRES = "";
    public static String PHONE_SYSTEMS = "";
    /**
     * The cookie is kept in several forms here: this string, COOKIE_LIST, COOKIE_CODE and
     * NEWCOOKIE, with IS_GET_COOKIE marking whether the first login got one. Nothing links them,
     * so code that updates one must update the others it relies on.
     */
    public static String COOKIE = "";
    public static String MESSAGE_STATE_NORMAL = "0"; // 一般消息
    public static String MESSAGE_STATE_FINISH = "1"; // 已处理消息
    public static String MESSAGE_STATE_IMPORTANT = "2"; // 重要消息
    /**
     * A single shared, unsynchronized list; adding to it from several threads at once is not
     * guarded here.
     */
    public static List<String> COOKIE_LIST = new ArrayList<String>();

    public static String COOKIE_CODE = "";
    public static String DEVICEID = "";
    /**
     * The size is stored twice, as strings here and as ints in HEIGHTS and WIDTHS; nothing keeps
     * the two forms in step.
     */
    public static String HEIGHT = "";
    public static String WIDTH = "";
    public static int HEIGHTS = 0;
    public static int WIDTHS = 0;
    public static String LOGIN_IP = "";
    public static String USER_ID = "";
    public static String LONGTICKET = "";// 长票据（手机网页保持登录状态）
    public static String USERNAME = "";// 登录用户名
    /**
     * Has the same value "1" as RESULT_CODE_SUCCESS_STR, so a reply of "1" matches both checks.
     */
    public static final String RESULT_CODE_VERFIY_WITH_TEMPTOKEN = "1";
    // 登录验证
    public static final String RESULT_CODE_EQUIPMENT_BINDING = "7";// 设备绑定、审核、解除绑定
    public static final String RESULT_CODE_VERIFICATION = "2";// 登录验证
    /**
     * Both this and RESULT_CODE_EQUIPMENT_BINDING are "7", so a reply of "7" cannot tell repeat
     * login from device binding by value alone; callers have to use context.
     */
    public static final String RESULT_CODE_REPETITION_LOGGING = "7";// 重复登录
    /**
     * Result codes are strings, so a reply of 20 must arrive as "20" to match.
     */
    public static final String RESULT_CODE_NO_TEMPLATE = "20";// 登录验证后无模板
    public static final String RESULT_CODE_STOP_INVALID_ARCHIVE = "21";// 停用 、 失效 、 未建档
    /**
     * Shares "11" with HAVA_NEW_VERSION_INFORMATION, so a version check reply of "11" means both
     * that the check succeeded and that a newer version exists.
     */
    public static final String RESULT_CODE_CHECK_VERSION_SUCCESS = "11";// 检测版本更新

    public static boolean IS_GET_COOKIE = false; // 标识第一次登录是否取到cookie
    public static final String HAVA_NEW_VERSION_INFORMATION = "11"; // 有新的版本
    /**
     * With the codes above, a version check can answer "9", "10" or "11"; "10" means the installed
     * version is current.
     */
    public static final String VERSION_INFORMATION_NOT_EXIST = "9";
    public static final String VERSION_INFORMATION_IS_NEW = "10";
    /**
     * With deault false, this and the two lines below take their second value.
     */
    public static final String REQUEST_USERNAME = deault ? "test" : "sample_user";
    public static final String REQUEST_PWD = deault ? "YOUR_TEST_PASSWORD" : "YOUR_PASSWORD";
    public static final String KEYSTORE_PASSWORD = deault ? "YOUR_TEST_KEYSTORE_PASSWORD" : "YOUR_KEYSTORE_PASSWORD";
    /**
     * Set when the app goes to the background; with isClickedHomeTime and isClickedHomeTimeAfter
     * it brackets the time away, to be weighed against WAITTIMEBACKGROUND.
     */
    public static boolean isClickedHome = false;// 标识点击了home键
    /** 记录点击了home键的时间 */
    public static long isClickedHomeTime = 0l;
    /** 切换回来之后记录的时间 */
    public static long isClickedHomeTimeAfter = 0l;
    /** 应用切换到后台的等待时间 */
    public static long WAITTIMEBACKGROUND = 300000l;
    public static String NEWCOOKIE = "";
    /**
     * Both login flags start false and are plain statics, so they reset only when the process
     * restarts.
     */
    public static boolean IS_LOGIN = false; // 是否是第一次登录 true-是 false-否
    public static boolean IS_TEST_LOGIN = false; // 是否自动登录
    /**
     * Only the file name changes with deault; with deault false the second name is used.
     */
    public static final String PRIVATE_KEY_FILE = deault ? "private_key.p12" : "online_private_key.p12";
    /**
     * Three-way choice: deault first, then isBeta; both are false, so the final branch is taken.
     */
    public static String URL_NEW_LOGIN = deault ? "http://test.work.stage.example/login/"
            : isBeta ? "http://beta.work.portal.example/login/" : "https://login.3g.portal.example/platform/";

    /**
     * The path ends in "?", so query fragments such as SEND_VERIFY_CODE can follow it directly.
     */
    public static String INTERFACE_TYPE = "app/login/appLoginAct.do?";
    /**
     * Computed once at class load from PETFINET_TYPE, which is declared earlier and is non-final;
     * a later reassignment of PETFINET_TYPE does not change this value.
     */
    public static String POSTNUMBER = PETFINET_TYPE + INTERFACE_TYPE;// 登录接口完整地址

    /**
     * 本地登录(登录成功后获取cookie)
     */
    public static String NATIVE_LOGIN = "app/login/OAAuthAct.do?method=imLoginVerify";

    /**
     * 获取消息数量
     */
    public static String POST_MESSAGE_NUMBER = "app/message/MessageAct.do?method=getMessage";
    /**
     * 查看消息详情
     */
    public static String MESSAGE_DETAILS = "app/message/MessageAct.do?method=viewDetail";

    /**
     * 修改消息类型
     *
     */
    public static String MESSAGE_MARK = "app/message/MessageAct.do?method=changeMsgType";
    /**
     * 打卡
     */
    public static String PUNCH_CARD = "app/personalcenter/AppCompanyCoordAct.do?method=appClockIn";
    /**
     * 打卡记录
     */
    public static String PUNCH_CARD_RECORD = "app/personalcenter/AppCompanyCoordAct.do?method=getCoordRecords";
    /**
     * 获取最近的考勤点
     */
    public static String ATTENDANCE_POINT = "app/personalcenter/AppCoordAct.do?method=getNearestCoord";

    /***
     考勤点默认数据
     */
    public static String GET_DFEAULT_DATA = "app/personalcenter/AppCompanyCoordAct.do?method=getDefaultPara";
    /**
     考勤点列表
     */
    public static String ATTENDANCE_POINT_LIST = "app/personalcenter/AppCompanyCoordAct.do?method=appPunchCardResearch";



    /**
     * 选择考勤点的列表
     */
    public static String SELECT_ATTENDANCE_POINT = "app/personalcenter/AppCoordAct.do?method=getAppCoordInfo";
    /**
     * 员工待办列表
     */
    public static String PERSONAL_UNDO_LIST = "work/action/mobile/request/MwfReqListlInterfaceAct.do?";
    /**
     * 员工待办处理中已办数量
     */
    public static String COMMON_EPLOYEES_PROCESS_NUM = "app/request/AppWfReqEventsAct.do?method=getRequestCount";

    /**
     * 员工待办
     */
    public static String UNDOREQUEST = "app/request/AppWfReqEventsAct.do?method=undoRequest";
    /**
     * 待办处理中已办列表
     */
    public static String MATTERS_TODO_DONE_LISTREQUEST = "app/request/AppWfReqEventsAct.do?method=listRequest";
    /**
     * 新版流程列表
     */
    public static String TYPE_PROCESS_DEPART = "app/request/AppWfReqEventsAct.do?method=newofficeInterface";
    /**
     * 判断用户是否设置动态密码
     */
    public static String CHECKPWD = "app/login/appLoginAct.do?method=checkPwd";
    /**
     * 获取登录用户信息
     */
    public static String USERINFO = "app/login/appLoginAct.do?method=getUserInfo";
    /**
     * 本地登录(发送动态密码验证码)
     */
    public static String SEND_VERIFY_CODE = "method=sendVerifyCode";

    /**
     * 本地登录(发送通讯录数据验证码)
     */
    public static String SEND_EMAIL_CODE = "method=sendEmailVerifyCode";
    /**
     * 本地登录(判断用户输入的验证码是否正确)
     */
    public static String CHECK_VERIFY_CODE = "method=checkVerifyCode";

    /**
     * Like most endpoints here, this is a relative path with no scheme or host; the three
     * executive menu paths differ only in their method parameter.
     */
    public static String GET_EXECUTIVE_DATA = "app/login/appLoginAct.do?method=getExecutiveMenu";

    public static String GET_EXECUTIVE_BUSINESS_DATA = "app/login/appLoginAct.do?method=getSecondSExecutiveMenu";

    public static String GET_EXECUTIVE_DEPART_DATA = "app/login/appLoginAct.do?method=getSecondExecutiveMenu";

    /**
     * 检测更新
     */
    public static String CHECK_UPDATE = "app/appCheckUpdateAct.do?method=checkUpdateDes";

    /**
     * 提交审批
     */
    public static String APPROVAL = "app/workflow/AppWfReqDetaillAct.do?method=submitApproveReject";

    /**
     * 任务追踪
     */
    public static String TASK_TRACKING = "https://oawap.3g.portal.example/v2/work/action/mobile/task/MTaskTraceAct.do?method=toTaskTracePage";

    /**
     * 上传头像
     */
    public static String UPLOAD_IMAGE = "app/im/UserDetailsAct.do?method=receiveData";

    /**
     * 修改个性签名
     */
    public static String MODIFY_SIGNATURE = "app/im/UserDetailsAct.do?method=changeUserInfo";

    /**
     * Relative path, like the endpoints around it; the method asks for unread mail.
     */
    public static String RECEIVE_MAIL = "app/email/AppEmailAct.do?method=getnoreadEmail";


    /**
     * 获取密钥接口
     */
    public static String GET_SECRET_KEY = "app/login/appGetSecretKeyAct.do?method=getSecretKeyByUsername";

    /**
     * 获取密钥和服务器时间
     */
    public static String GET_SECRET_KEY_NEW = "app/login/appGetSecretKeyAct.do?method=getSecretKeyAndTimeByUsername";

    /**
     * 获取下级员工
     */
    public static String GET_WORK_MATES = "app/im/UserDetailsAct.do?method=mySubordinate";

    /**
     * 获取组织架构
     */
    public static String ORGANIZATION = "app/im/UserDetailsAct.do?method=getorganizationStructure";

    /**
     * 群发消息
     */
    public static String MASSMESSAGE = "app/im/UserDetailsAct.do?method=sendNotice";

    /**
     * 获取员工详细信息
     */
    public static String USERDETAIL = "app/im/UserDetailsAct.do?method=getUserDetail";
    /**
     * 获取乐投员工(取对应公司配置的用户)
     */
    public static String LOTUSERDETAIL = "app/im/UserDetailsAct.do?method=getLotUserDetail";
    /**
     * 模糊查询成员
     */
    public static String QUERYMEMBER = "app/im/UserDetailsAct.do?method=fuzzyQuery";

    /**
     * 模糊查询成员
     */
    public static String QUERYMEMBER2 = "app/im/UserDetailsAct.do?method=franchisefuzzyQuery";

    /**
     * Relative path used in the temp-token check; it pairs with the result code
     * RESULT_CODE_VERFIY_WITH_TEMPTOKEN.
     */
    public static String VERFIY_WITH_TEMP_TOKEN = "app/login/OAAuthAct.do?method=verifyDynamicpwdWithTempToken";


    /**
     * Relative path; unlike GET_WORK_MATES, the method also takes in managers as well as
     * subordinates.
     */
    public static String GET_SUPERIORS_AND_SUBORDINATE = "app/im/UserDetailsAct.do?method=myManagerAndSubordinate";

    /**
     * 用户反馈
     */
    public static String USER_FEEDBACK = "app/SuggestAct.do?method=addSuggest";

    /**
     * 用户反馈产品列表
     */
    public static String USER_FEEDBACK_PRODUCES_LIST = "app/SuggestAct.do?method=getSuggestProducts";

    /**
     * Relative path under the push action; SET_WALLET_CYC is the salary-side counterpart.
     */
    public static String SET_CUSTOM_NOTI_CYC = "app/push/appPushAct.do?method=customNotificationCyc";

    /**
     * Relative path that sends the device time for checking against the server clock.
     */
    public static String VERIFY_SYSTIME = "app/dynamicpwd/DynaPwdLoginAct.do?method=verifySystime";

    /**
     * 我组织部内
     */
    public static String GET_EMAIL_GROUP = "app/im/UserDetailsAct.do?method=getEmailGroup";

    /**
     * 组织部群组
     */
    public static String GET_ORG_GROUP = "app/im/UserDetailsAct.do?method=getOrgGroup";

    /**
     * 请求发送方式
     */
    public static String GET_SEND_COUNT = "app/im/UserDetailsAct.do?method=getSendCount";


    /**
     * 查找群聊用户
     */
    public static String FIND_USER_FOR_GROUP_CHAT = "app/im/UserDetailsAct.do?method=findUserForGroupChat";

    /**
     * 发送群通知
     */
    public static String SEND_NOTICE = "app/im/UserDetailsAct.do?method=sendNotice";

    /**
     * 筛选发送
     */
    public static String MY_QUICK_MARK = "app/im/UserDetailsAct.do?method=getMyQuickMark";
    /**
     * 生成二维码地址
     */
    public static String FANG_QRCODE_STR = deault ? "http://m.test.portal.example/huodongAC.d?m=generateQRCode&class=FangAPPDownLoadHc&email=%s&oaUserName=%s&groupId=%s&groupName=%s&cityName=%s"
            : "http://m.portal.example/huodongAC.d?m=generateQRCode&class=FangAPPDownLoadHc&email=%s&oaUserName=%s&groupId=%s&groupName=%s&cityName=%s";

    /**
     * 获取员工工作台
     */
    public static String EMPLOYEES_WOKRBENCHS = "app/im/UserDetailsAct.do?method=getWorkplatform";


    /**
     * Relative path to record a share action.
     */
    public static String URL_SHARE_RECORD = "app/share/appShareAct.do?method=saveShareRecord";

    /**
     * Approval screen mode codes "0" to "3", each a string to compare with equals.
     */
    public static final String DETAILS_APPROVE_CODE = "0"; // 控制审批界面的显示
    public static final String DETAILS_APPROVE_FORWARD_SUBMIT = "1"; // 批准和提交
    public static final String DETAILS_APPROVE_SUBMIT = "2"; // 提交审批
    public static final String DETAILS_APPROVE_WITHDRAW = "3"; // 打回和提交
    /**
     * Each density value is the pixel count, width times height; for example 1920 * 1080 =
     * 2073600, and 1280 * 720 = 921600.
     */
    public static final int DENSITY_1920 = 2073600; // 分辨率1920*1080
    public static final int DENSITY_1800 = 1944000; // 1800*1080
    public static final int DENSITY_1280X800 = 1024000; // 分辨率1280*800
    public static final int DENSITY_1280 = 921600; // 分辨率1280*720
    public static final int DENSITY_782 = 375360;
    public static final int DENSITY_640 = 614400; // 640*960
    public static final int DENSITY_540 = 518400;// 分辨率960*540
    public static final int DENSITY_480 = 384000; // 800*480
    public static final int DENSITY_480X854 = 409920;
    public static final int DENSITY_460 = 294400; // 640*460
    public static final int DENSITY_320 = 153600; // 480*320
    /**
     * CROP_SIZE and HIGH_DENITION are both 800; STANDARD_DENITION is the smaller 600.
     */
    public static final int CROP_SIZE = 800;
    public static final int HIGH_DENITION = 800;
    public static final int STANDARD_DENITION = 600;
    /**
     * Key strings from here on name values passed between screens; PICPATH and PICURl differ from
     * IMAGEPATH and IMAGEURL only in letter case, so they are separate keys.
     */
    public static final String IMAGEURL = "imageurl"; // 图片的url
    public static final String IMAGEPATH = "imagepath"; // 图片的地址
    public static final String ISPREVIEW = "ispreview"; // 是否预览图片
    /**
     * The value stored under this key is 1 for camera and 0 for album.
     */
    public static final String SELECTCONDITION = "selectcondition";// 页面选择类型，1->相机,0->相册
    public static final String SINGLESELECT = "singleselect";// 当前是否单选刷新界面
    public static final String PICPATH = "imagePath";
    public static final String PICURl = "imageURL";
    public static final String PICFLAG = "imageFlag";
    public static final String MULTIPLESELECT = "multipleselect";
    /**
     * 地区范围内位置
     */
    public static final double POINT_DISTANCE = 350;

    /**
     * Times are "HH:mm:ss" strings, so they need parsing before comparison with a clock value.
     */
    public static final String ATTENDANCE_TIME = "09:00:00";
    public static final String CLOSING_TIME = "17:30:00";
    /**
     * Dialog button modes 1 to 5; each value is distinct, so a switch on them has no overlapping
     * cases.
     */
    public static final int SHOWCONFIRMBUTTON = 1;

    public static final int SHOWCANCELBUTTON = 2;

    public static final int SHOWALLBUTTON = 3;

    public static final int SHOWTITLEALLBUTTON = 4;

    public static final int SHOWTITLECONFIRMBUTTON = 5;
    /**
     * 定位间隔时间，用于控制不断开启定位的时间
     */
    public static final int POSITIONING_TIME_INTERVAL = 5000;

    /**
     * 记录添加到本地的数量
     */
    public static int NEW_MESSAGE_NUM = 0;

    /**
     * Both are empty until set at runtime.
     */
    public static String FANG_ID = "";
    public static String SFUT = "";
    // 位置上传开关
    public static String TRACESWITCH = "app/push/appPushAct.do?method=updatePositionSwitch";
    /**
     * Position type codes "0" to "3" as strings.
     */
    public static final String POSITION_TYPE_COMMON = "0"; // 普通员工
    public static final String POSITION_TYPE_GROUP_LEADER = "1"; // 部门经理
    public static final String POSITION_TYPE_HOLDINGS_LEADER = "2"; // 负责负责人 ---
    // 现行OA中无此类 人员，均按照CEO处理
    public static final String POSITION_TYPE_CEO = "3"; // CEO（无感）
    /**
     * Built once from STORAGE_ROOT_PATH_STR, which is read from external storage at class load and
     * must be declared above this line for the value to be set.
     */
    public static final String STORAGE_IMAGE_PATH_STR = STORAGE_ROOT_PATH_STR.concat("/sample/pictures/");
    // 下载文件
    public static String DOWNLOAD_PACKAGE_NAME = "Sample_update.apk";
    /**
     * Name of the downloaded update file; DOWNLOAD_PACKAGE_NAME is a different name, so the two
     * are not the same file.
     */
    public static String DOWNLOAD_TITLE = "Sample.apk";
    /**
     * Key for the count of pictures already chosen before the add button.
     */
    public static final String PICTURECOUNT = "picturecount";// 加号前已经有的图片数量
    /**
     * Two relative paths for upgrade records: one for a version's content, one for the version
     * list.
     */
    public static final String VERSION_UPDATE_CONTENT = "app/record/appUpgradeRecordAct.do?method=getAppVersionContent";
    public static final String APP_VERSIONS_LIST = "app/record/appUpgradeRecordAct.do?method=getAppVersion";
    // 控制吐司显示时间
    public static int TOAST_TIME = 2000;
    /**
     * Long toast time is twice the short one, 4000 against 2000.
     */
    public static int TOAST_LOOG_TIME = 4000;
    /**
     * 文件在本地缓存的最长时间（单位/小时）
     */
    public static int FILE_CACHE_EXPIRES_HOUR = 0x8;

    // 补打卡申请
    public static String ADD_ATTENDANCE_APPLICATION = "app/personalcenter/AppCompanyCoordAct.do?method=bdkApply";
    // 删除好友
    public static String DELETE_FRIEND_UUID = "";
    /**
     * Key string, final; the friend id to delete is held in the non-final DELETE_FRIEND_UUID
     * above.
     */
    public static final String DELETE_FEIEND_INTENT = "delete_friend_intent";

    // 读取超时时间为 ms
    public static final int READ_TIME = 5 * 60 * 1000;

	/*
	 * 第三方字体的typeface
	 */
    public static Typeface ENGLISHSIMPLIFIED;

    /**
     * Both typefaces stay null until something assigns them, so code that reads them must allow
     * for null.
     */
    public static Typeface CHINESESIMPLIFIED;
    /**
     * Non-final string default that other code can overwrite.
     */
    public static String DEPARTMENTID = "12125";

    /**
     * These event tag strings are non-final and are matched by value.
     */
    public static String BACK_TO_LAST_WEBVIEW = "back_to_last_webview";// 返回到上个webview

    public static String UPLOAD_IMAGE_HEADIMG_SUCCESS = "upload_image_headimg_success";// 上传头像成功

    public static String UPDATE_NUMBER_OF_MESSAGE = "update_number_of_message";// 刷新消息数量

    public static String UPDATE_ICON_OF_MAIL = "update_icon_of_mail";// 刷新邮箱提示消息

    /**
     * Upload type sent as "img".
     */
    public static final String UPLOAD_FILE_TYPE = "img";

    /**
     * Tax planning info and its confirm step use two separate methods on the same salary action.
     */
    public static String FANG_TAX_PLANNING_INFO = "app/salary/userSalaryAct.do?method=getUserSalaryplan";

    public static String FANG_TAX_PLANNING_SURE_INFO = "app/salary/userSalaryAct.do?method=getUserSalaryCnfirmplan";
    /**
     * Only the host part changes with deault; with deault false the second address is used, and
     * the register line below works the same way.
     */
    public static final String SERVER_FANG_RESETPWD = deault ? "https://passporttest.portal.example/passport/resetpassword.aspx" : "https://m.portal.example/passport/resetpassword.aspx";
    public static final String SERVER_FANG_REGISTER = deault ? "https://passporttest.portal.example/passport/register.aspx" : "https://m.portal.example/passport/register.aspx";
    /**
     * A complete address, not a relative path, and it does not change with deault.
     */
    public static final String SERVER_FANG_WALLET_INSTRUCTION = "http://m.portal.example/h5market/f3321c841afd92376df6af6800e68b3f/?city=quanguo&channel=konggu&source=qixiaoyu";
    //空谷查服务器地址
    public static String SERVER_SITE_WALLET = deault ? "http://test.work.portal.example/salary/" : "https://wallet.3g.portal.example/";
    /**
     * Wallet key picked on deault; with deault false the second value is used.
     */
    public static final String WALLET_DES_KEY = deault ? "YOUR_TEST_WALLET_DES_KEY" : "YOUR_WALLET_DES_KEY";

    /**
     * Salary and wallet endpoints are relative paths under one action; these are final, while
     * SET_WALLET_CYC is not.
     */
    public static final String FANG_EMPLOYEE_PAYROLL_INFO = "app/salary/userSalaryAct.do?method=getUserSalaryInfo";
    public static final String FANG_EMPLOYEE_WALLET_INFO = "app/salary/userSalaryAct.do?method=getUserSalary";
    public static final String FANG_WALLET_AGREEMENT = "app/salary/userSalaryAct.do?method=toUserAgree";
    public static String SET_WALLET_CYC = "app/salary/userSalaryAct.do?method=changeSalaryControl";
    public static final String USER_ACTION_RECORDS = "app/salary/appResFuncAct.do?method=insertResFunc";
    public static final String FANG_WALLET_WITHDRAW = "app/salary/userSalaryAct.do?method=cashMoney";
    public static final String FANG_HISTORY_INCOME_LIST = "app/salary/userSalaryAct.do?method=getSalaryTimeByResouceId";
    public static final String FANG_INCOME_DETAILS = "app/salary/userSalaryAct.do?method=getSalaryDetailById";
    public static final String FANG_SALARY_DETAILS = "app/salary/userSalaryAct.do?method=getSalaryPlanById";
    public static final String FANG_INCOME_DETAILS_RECORDS = "app/salary/userSalaryAct.do?method=getSalaryRecordByResouceId";
    /**
     * Unlike its neighbours this path starts with "finance/" rather than "app/", so it is relative
     * to a different root.
     */
    public static final String FANG_STAFFINVEST_LIST = "finance/staffInvestAct.do?method=toStaffInvestItem";

    /**
     * An int, unlike the string result codes, so it cannot be compared directly with the string
     * "101".
     */
    public static int BIND_SUCCESS = 101;

    /**
     * App code picked on deault; with deault false the second value is used.
     */
    public static String APP_CODE = deault ? "YOUR_TEST_APP_CODE" : "YOUR_APP_CODE";
    public static final String FANG_MAILBOX_BIND_UNREAD_COUNT = "app/email/AppEmailAct.do?method=getUnreadEmailCount";

    /**
     * Fixed mailbox key that does not vary with deault.
     */
    public static final String FANG_MAILBOX_DES_KEY = "YOUR_MAILBOX_DES_KEY";

    /**
     * Check and bind for account linking are two methods on the same relative action.
     */
    public static String CHECKBIND = "app/hrmFangRelationBandingAct.do?method=isBind";

    public static String BINDZHANGHAO = "app/hrmFangRelationBandingAct.do?method=fangCountBind";
    /**
     * Uses the same method name as BINDZHANGHAO but on a different action, so the two paths are
     * not interchangeable.
     */
    public static final String BIND_PASS_ACCOUNT_BIND_PHONE = "app/salary/CheckFangBindAct.do?method=fangCountBind";
    public static final String BIND_PASS_ACCOUNT_GET_VERIFY_CODE = "app/salary/userSalaryAct.do?method=getVerifyCode";
    public static final String BIND_PASS_ACCOUNT_BIND_USER = "app/salary/userSalaryAct.do?method=userPwdBanding";

    /**
     * Relative path for the payout progress.
     */
    public static String BILLING_SCHEDULE = "app/salary/userSalaryAct.do?method=payoutProcess";


    //判断人员是否有发送权限
    public static String GETSENDPERMISSION = "app/im/UserDetailsAct.do?method=getSendPermission";
    // 用于判断人员权限的接口
    public static String CHECKRIGHT = "app/login/appLoginAct.do?method=staffDisplayItem";


    /**
     * 根据id创建流程申请
     */
    public static String BIND_ATTENDANCE_POINT = "app/workflow/AppWfReqDetaillAct.do?method=createRequestById";
    /**
     * 按日期获取打卡记录
     */
    public static String ATTENDANCE_RECORD_DETAIL = "app/personalcenter/AppCompanyCoordAct.do?method=getCoordRecordByDate";

    /**
     * 获取补打卡列表接口
     */
    public static String GET_BDK_TYPE = "app/personalcenter/AppCompanyCoordAct.do?method=getBdkType";

    /**
     * One method covers both reply and delete for a notice.
     */
    public static String REPLYORDELETENOTICEREPLYOA = "app/im/UserDetailsAct.do?method=replyOrDeleteNotice";

    public static String GETAGENTDETAIL = "app/im/UserDetailsAct.do?method=getAgentDetail";

    public static String SEARCHDIRECTORY = "app/im/UserDetailsAct.do?method=getChildSysFiletypeByCode";

    /**
     * A complete document base address picked on deault.
     */
    public static String WEB_TEST = deault?"http://test.work.portal.example/v2/sys/docs/":"http://work.portal.example/v2/sys/docs/";
    /**
     * Unlike most paths here it has no "app/" prefix, so it is relative to a different base.
     */
    public static String CHECKDOCBYID = "SysDocByAPPAct.do?method=checkdocbyid";
    /** 周报接口 **/
    public static String WEEKLYREPORT = "app/weekreport/WeekReportAppAct.do?method=replyWeekReport";
    /**
     * A complete address rather than a path relative to a server base, so it does not follow later
     * changes to PETFINET_TYPE.
     */
    public static String WEEKLYREPORTENTRY = deault?"http://test.work.stage.example/platform/app/weekreport/WeekReportAppAct.do?method=getReportMessage":"https://oajk.3g.portal.example/platform/app/weekreport/WeekReportAppAct.do?method=getReportMessage";
    /** 我的合同接口 */
    public static String GETCONTRACTLIST = "app/econtract/appEcontractAct.do?method=getEcontracts";

    /**
     * Contract paths share one action and differ only in method.
     */
    public static String GETCONTRACTMODEL = "app/econtract/appEcontractAct.do?method=getEcontractModel";

    public static String COMPANYRULES = "app/appdocs/DocsOptionByAppAct.do?method=sureoperator";

    /**
     * Upload path for a signature image.
     */
    public static String UPLOADPIC = "app/econtract/appEcontractAct.do?method=uploadSignImg";

    public static String SIGNORSTAMP = "app/econtract/appEcontractAct.do?method=signOrStamp";

    /**
     * A complete address picked on deault.
     */
    public static String JINGYINGFENXI = deault ? "http://ebcenter.test.portal.example/ebcenter.new/oaworkbench/SevenTarget/toMainPage.do" : "http://ebcenter.light.portal.example/ebcenter.new/oaworkbench/SevenTarget/toMainPage.do";

    public static String GETCOMPANYRULES = "app/appdocs/DocsOptionByAppAct.do?method=appShowDocList";

    public static String COMPANY_RULES_DETAIL = "app/appdocs/DocsOptionByAppAct.do?method=appDocInfo";

    /**
     * A display label held as a fixed Chinese string.
     */
    public static final String COMPANY_INSTITUTION = "公司制度";

    /** 流程详情 */
    public static final String DETAIL_PROCESS_METHOD = "app/workflow/AppWfReqDetaillAct.do?method=toRequestDetail";
    /** 流程催办 */
    public static final String MATTERS_DETAILS_REMINDER = "app/workflow/AppWfReqDetaillAct.do?method=sendReminderNotice";
    /** 流程创建提示 */
    public static final String PROCESS_LEAVE_DESCRIPTION_METHOD = "app/workflow/AppWfReqDetaillAct.do?method=toRequestCreateTips";
    /** 流程进度 */
    public static final String SCHEDULES_PROCESS_METHOD = "app/workflow/AppWfReqDetaillAct.do?method=getWorkflowDetailInfo";
    /**
     * Shares the workflow detail action with the lines above it.
     */
    public static final String SCHEDULES_PROCESS_TABLE = "app/workflow/AppWfReqDetaillAct.do?method=getAjaxInfo";

    // 待办/处理中/已办的标识和类型
    public static final String MATTERS_DOING_FLAG = "3";
    /**
     * Done uses flag "4" with type "1", to-do uses flag "12" with type "0", and in-progress has
     * flag "3" with no type constant.
     */
    public static final String MATTERS_DONE_FLAG = "4";
    public static final String MATTERS_DONE_TYPE = "1";
    public static final String MATTERS_TODO_FLAG = "12";
    public static final String MATTERS_TODO_TYPE = "0";

    /** 帮助中心 */
    public static final String QA_DETAILS = "app/apphelpcenter/APPHelpCenterAPPShowAct.do?method=toListPage";

    /**
     * Relative path that inserts or updates the limit setting.
     */
    public static final String UPDATE_LIMIT = "app/im/UserDetailsAct.do?method=insertOrUpdateIsLimit";

    /**
     * With deault false this is "1".
     */
    public static String VERSIONHISTORY = deault?"2":"1";//1 ;生产 2;测试


}

/*
 * Base Cordova activity that the app's screens extend to share start-up and lifecycle work. On
 * create it restores credentials, registers itself with two activity registries, runs or
 * re-prompts an app update, and on the main-flow path subscribes to the chat message manager so
 * pushed notices open as blocking dialogs. Three dialog builders share initDialogData, which shows
 * a notice as a cookie-authenticated WebView page or as text, images, a link card or a voice clip.
 * onPause, onStop and onResume share timestamps in Constant to detect a long absence, which forces
 * re-verification, or a short return between 08:00 and 09:00, which triggers a location-based
 * quick clock-in whose result reaches mHandler.
 */
package cn.com.pelveno.fang_com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.login.activity.CheckVersion;
import cn.com.pelveno.fang_com.login.activity.GestureVerifyNewActivity;
import cn.com.pelveno.fang_com.login.activity.StartPageActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.activity.FangEmployeeWalletActivity;
import cn.com.pelveno.fang_com.personal_center.activity.MyOfficeSignActivity;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;
import cn.com.pelveno.fang_com.personal_center.protocol.EmployeeWalletPayrollBean;
import cn.com.pelveno.fang_com.personal_center.protocol.MyOfficeSignResultBean;
import cn.com.pelveno.fang_com.utils.ActivityListUtil;
import cn.com.pelveno.fang_com.utils.CommonDialog;
import cn.com.pelveno.fang_com.utils.CommonDialogForUpdate;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.SharedPrefUtils;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.zxchat.activity.ChatCommonWebActivity;
import com.solvivo.zxchat.chatmanager.ObserverManager;
import com.solvivo.zxchat.chatmanager.WebSocketClient;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ChatMsgHistoryInfo;
import com.solvivo.zxchat.entity.NotificationInfo;
import com.solvivo.zxchat.fileoption.FilePostDown;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.service.TraceService;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.AppManager;
import com.solvivo.zxchat.utils.DownloadUpdateUtil;
import com.solvivo.zxchat.utils.LinkMovementClickMethod;
import com.solvivo.zxchat.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;
import com.whtsg.xiner.core.Arrays;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses inherit mContext, both update handlers, the quick clock-in flow and the notice
 * dialogs. Dialog state such as canClose, btn_sure, ll_close and biDuCount lives in instance
 * fields, so it belongs to whichever notice dialog was built most recently.
 */
public class CordovaActivityInheritor extends CordovaActivity implements OnClickListener{

    /**
     * 下载最新版本
     */
    private final static int DOWNLOAD_THE_LATEST_VERSION_MSG = 185101;
    /**
     * 取消下载最新版本
     */
    private final static int CANCEL_DOWNLOAD_THE_LATEST_VERSION_MSG = -1;

    /**
     * Set to this activity in onCreate before anything else uses it; the handlers, tasks and
     * dialogs all go through it, so instanceof checks on it test the concrete subclass that is
     * running.
     */
    protected Context mContext;

    private SpannableString spanString;

    /**
     * Last ViewHolder bound by ShowPictureAdapter.getView; the single-image load listener reads
     * this field when the bitmap arrives.
     */
    private ViewHolder holder;

    private ShowPictureAdapter adapter;

    /**
     * Pixel size chosen for a lone grid image once its bitmap has loaded; both stay 0 until the
     * first load completes, and getView only applies them when at least one is non-zero.
     */
    private int singleHeight;

    private int singleWidth;

    private int width;

    /**
     * Measured width of the addressee view, captured by getViewWidth after the next layout pass.
     */
    private int tv_addressee_width;

    /**
     * Image URLs cut from a notice message after its first ^@ separator.
     */
    private String[] picUrl;

    private GridView gv_notify_detail;

    /**
     * Clip length taken from the notice and shown with a double-prime suffix.
     */
    private int mVoiceLength;

    /**
     * True while playVoice has a countdown timer running; playVoice reads it to choose between
     * starting playback and stopping or switching.
     */
    private boolean isStartVoice;

    private String mNoticeTimeString;

    private String mNoticeTitleString;

    private String mSenderUserId;

    private Timer mTimer;

    /**
     * ID of the notice whose clip is playing: a second tap with the same ID stops playback, a tap
     * with another ID switches to that clip.
     */
    private String touchId;

    private ImageView lastImageView;

    /**
     * Direction flag of the playing clip; when playback switches, 1 restores one idle icon and 0
     * the other.
     */
    private int lastIsComMsg;

    /**
     * what code carried by each countdown message that playVoice posts to mHandler.
     */
    private int voiceTickMsgWhat;

    /**
     * Decoder of the current clip; it is stopped and set to null before another clip starts, so at
     * most one decoder is held at a time.
     */
    private VoiceDecoder voiceDecoder;

    private String requestId;

    /**
     * isSingle records whether the addressee text fits on one line; isMore says whether the next
     * tap on the details toggle expands (true) or collapses (false) it.
     */
    private boolean isSingle;

    private boolean isMore;

    private boolean mIsMyNotice;

    private String mSenderNameString;

    private String mSenderHeadString;

    private String mTextContentString;

    private String sentTo;

    private String copyto;

    private String mcopiedto;

    /**
     * String flag from the notice's history info; only the literal true shows the close row
     * instead of the confirm row in the company-rule dialog.
     */
    private String isChaoSong;

    private TextView tv_notice_detail_title;

    private String mallName;

    /**
     * String form of the history info's map details; when present, the company-rule dialog shows
     * document metadata rows instead of the addressee line.
     */
    private String mapInfo;

    private String applydate;

    private String recieveorganization;

    private String sendorganization;

    private String documentnum;

    private String themecategory;

    private ImageView iv_makesure;

    private LinearLayout ll_iv_to_change;

    private LinearLayout ll_close;

    private LinearLayout ll_makesure_in_gszd;

    private Button btn_sure;

    /**
     * Local notice store used by every mark-read handler; created in onCreate on the main path and
     * again by checkForceRead.
     */
    private ImDbManager mNoiticeDbManager;

    /**
     * Message text before the first ^@ separator, used as the link target; the link card's click
     * listener reads this field at tap time.
     */
    private String substr;

    private WebView webview_link;

    /**
     * Static, so the 200 ms double-tap filter spans every instance of this activity and of its
     * subclasses.
     */
    private static long lastClickTime;

    /**
     * Lazily created and shared by every call of measureTextLength; each call overwrites its text
     * size before measuring.
     */
    private static Paint paint;

    /**
     * Email confirm dialog; either of its buttons dismisses it and sets this field back to null.
     */
    private AlertDialog sendEmailDialog;

    private ImageView mVoicePlayImageView;

    private boolean isOneLine;

    /**
     * Added to the chat message manager in onCreate and removed in onDestroy; it stays null when
     * onCreate skipped the main-flow branch, which onDestroy checks.
     */
    private Observer mNoticeListObserver;

    private String urlString;

    /**
     * Same one-line and toggle state as isSingle and isMore, kept separately for the rows toggled
     * by tv_details1 and tv_details2.
     */
    private boolean isSingleSWJG;

    private boolean isSingleCSR;

    private boolean isMoreSWJG;

    private boolean isMoreCSR;

    private LinearLayout ll_copyto;

    private String httpUrl;

    private int retryCount;

    private int failureCount;

    /**
     * Gate of the company-rule confirm button: the button acts only while this is true. Each
     * dialog builder resets it to true, and the checkbox in makeBiDuZhiDuDialog flips it.
     */
    private boolean canClose;

    /**
     * pctoken read from user_data in onCreate; synToken writes it as the first part of its cookie
     * string.
     */
    private String cookies;

    /**
     * Cookie string the WebView holds for the page that finished loading last.
     */
    private String cookieStr;

    /**
     * Unread forced-read notices in reverse of database order, while biDuCount counts down from
     * the end, so dialogs appear in database order. Example: database order A, B, C gives listBidu
     * C, B, A and biDuCount 2, so A shows first, then B, then C.
     */
    private List<NotificationInfo> listBidu;

    private List<NotificationInfo> list_temp;

    private int biDuCount;

    /**
     * Sent to handler when no usable pctoken exists; handler matches it by the literal 23.
     */
    private int TOKENISEMPTY = 23;

    /**
     * Strings read from the is_waittoupdate preferences by dealDownloadUpdate and compared in
     * isAboveOneWeek.
     */
    private String delaytime;

    private String currentTime;

    private String publishTime;

    private DownloadUpdateUtil downloadUtil;

    /**
     * The is_waittoupdate preferences; reassigned by dealDownloadUpdate and isAboveOneHour, and
     * written by InitHandler when the user postpones.
     */
    SharedPreferences updateShare;

    /**
     * Reset by locate; the first location callback sets it, so later fixes delivered for the same
     * request are ignored.
     */
    private boolean isLocation;

    private LocationClient bdClient;

    /**
     * Location options shared through the application object, read once when this field
     * initializes.
     */
    private LocationClientOption option = AppAplication.getSelf()
            .getLocationClientOption();

    private String longitude;

    private String latitude;

    /**
     * Outcome of the last quick clock-in, written on the worker thread before its message is
     * posted. 1 and 3 travel with QUICK_SUCCESSED_MSG, 2 and -1 with QUICK_FAILED_MSG; only 1 and
     * -1 show a toast.
     */
    private String resultCode;

    private String returnMsgStr;

    private final int QUICK_SUCCESSED_MSG = 1;

    private final int QUICK_FAILED_MSG = 2;

    private final int NET_NO_CONNECTION_MSG = 3;

    /**
     * 1 for no network or an exception during the post, 2 for a connection-failure or time-out
     * reply; NET_NO_CONNECTION_MSG picks its toast text from this value.
     */
    private String server_status = "2";


    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The pctoken is read before any WebView exists, so that synToken can later send it as a
        // cookie.
        SharedPreferences share = getSharedPreferences("user_data",
                Context.MODE_PRIVATE);
        cookies = share.getString("pctoken", null);

        // Must be set before initUserInfo, the update check and the notice observer, all of which
        // use mContext.
        mContext = this;

        // Restores user ID and token from preferences when Constant lost them, for example after
        // the process was restarted.
        initUserInfo();

        // Registered in two registries: finish removes it from ActivityListUtil's list and
        // onDestroy from AppManager's.
        ActivityListUtil.getInstence().addActivityToList(this);
        AppManager.getAppManager().addActivity(this);
        // Update handling only runs while a network connection is available.
        if (Utils.isHaveInternet(mContext)) {
            SharedPreferences isWaitToUpdateShare = getApplicationContext()
                    .getSharedPreferences("is_waittoupdate",
                            Context.MODE_PRIVATE);
            // A stored 0 asks for a fresh version check through CheckVersion, which reports to
            // mHandler. Any other value, including the default 1 and the 1 written when the user
            // postpones, goes to the reminder logic in dealDownloadUpdate.
            String is_waittoupdate = isWaitToUpdateShare.getString(
                    "is_waittoupdate", "1");
            /**
             * 检测最新的版本，如果有最新版本进行下面的操作，没有最新版本就不进行操作。
             */

            if (is_waittoupdate.equals("0")) {
                CheckVersion checkVersion = new CheckVersion(this, mHandler);
                // 检测
                checkVersion.checkVersion();
            } else {
                // 点击再更新的下载逻辑
                dealDownloadUpdate();
            }
        }

        // The notice observer is only set up when the app is on its main-activity path.
        if (AppAplication.isGoMainActivity) {
            mNoiticeDbManager = new ImDbManager(mContext);

            mNoticeListObserver = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    // Notices are ignored while this activity is paused or once the main flag is
                    // cleared, so only the instance in the foreground opens a dialog.
                    if (!AppAplication.isGoMainActivity || !isAliveActivity) {
                        return;
                    }
                    // OM_NOTICE_GONGSIZHIDU opens makeBiDuZhiDuDialog and OM_NOTICE_FORCEREAD
                    // opens makeBiDuDialog(NotificationInfo); any other observer type and any
                    // non-ObserverManager payload is ignored.
                    if (data instanceof ObserverManager) {
                        ObserverManager noticeObserverManager = (ObserverManager) data;
                        switch (noticeObserverManager.observerType) {
                            case ObserverManager.OM_NOTICE_GONGSIZHIDU:
                                if (isAliveActivity) {
                                    NotificationInfo nfi = noticeObserverManager.notificationInfo;
                                    makeBiDuZhiDuDialog(nfi);
                                }
                                break;
                            case ObserverManager.OM_NOTICE_FORCEREAD:
                                if (isAliveActivity) {
                                    NotificationInfo nfi = noticeObserverManager.notificationInfo;
                                    makeBiDuDialog(nfi);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            };

            // Removed again in onDestroy so a destroyed activity receives no further notices.
            ChatManager.getInstance().getChatMsgManager()
                    .addObserver(mNoticeListObserver);
        }
    }

    /*
     * 判定当前时间与publishTime相隔是否超过delaytime天
     */
    private boolean isAboveOneWeek(String delaytime) {

        // Parses publishTime and currentTime with the yyyy-MM-dd HH:mm:ss pattern and compares
        // their absolute gap with delaytime days. A parse failure or a non-numeric delaytime lands
        // in the catch and leaves the result false.
        boolean isAboveOneWeek = false;
        // 当前时刻
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 获取当前日期 sd
        Date currentDate = new Date(System.currentTimeMillis());
        // 发布时间的日期
        Date preDate = new Date(System.currentTimeMillis());
        try {
            preDate = sd.parse(publishTime);
            currentDate = sd.parse(currentTime);
            long publishT = preDate.getTime();
            long currentT = currentDate.getTime();
            long all = currentT - publishT;
            // The 24L keeps the product in long arithmetic; in int it would overflow from 25 days
            // on. Example: delaytime 7 gives 7 × 86,400,000 = 604,800,000 ms, so a gap of eight
            // days returns true and one of six days returns false.
            if (Math.abs(all) > (24L * 60 * 60 * 1000 * Integer
                    .parseInt(delaytime))) {
                isAboveOneWeek = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAboveOneWeek;
    }

    /**
     * Re-prompts a pending update only when every condition holds: hasNewVersion is true, both
     * saved times are present, the release is younger than delaytime days, the app is on its main
     * path, the download helper initializes and more than an hour has passed since the last
     * postponement. The dialog then reports the user's choice to initHandler.
     */
    private void dealDownloadUpdate() {
        downloadUtil = DownloadUpdateUtil.getInstanceUtil();
        updateShare = getApplicationContext().getSharedPreferences(
                "is_waittoupdate", Context.MODE_PRIVATE);
        /**
         * isWaitToUpdate是否有新版本 publishTime发布时间
         * currentTime当前时间 delaytime延迟天数【默认7天】
         */

        publishTime = updateShare.getString("publishTime", "0");
        // The string 0 marks a missing time and blocks the prompt; delaytime defaults to 7 days.
        currentTime = updateShare.getString("currentTime", "0");
        delaytime = updateShare.getString("delaytime", "7");

        // Note that isAboveOneWeek returning true, meaning the release is older than delaytime
        // days, suppresses the reminder.
        boolean isWaitToUpdate = updateShare.getBoolean("hasNewVersion", false);
        if (isWaitToUpdate && !publishTime.equals("0")
                && !currentTime.equals("0") && !isAboveOneWeek(delaytime)) {
            if (AppAplication.isGoMainActivity) {
                // {准备跟新数据}
                boolean isInit = downloadUtil.initDownloadUpdateUtil(
                        CordovaActivityInheritor.this,
                        CordovaActivityInheritor.this);
                if (isInit) {
                    // 一小时的更新提示
                    if (isAboveOneHour()) {
                        downloadUtil.showUpdateDialog(initHandler);
                    }
                }
            }
        }
    }

    /**
     * Handler passed to the update dialog: DOWNLOAD_THE_LATEST_VERSION_MSG opens the download
     * dialog and CANCEL_DOWNLOAD_THE_LATEST_VERSION_MSG postpones.
     */
    @SuppressWarnings("deprecation")
    public InitHandler initHandler = new InitHandler();

    /**
     * Inner, non-static Handler so it can reach downloadUtil and updateShare of this activity.
     */
    class InitHandler extends Handler {
        @SuppressWarnings({"unused", "static-access"})
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_THE_LATEST_VERSION_MSG:
                    downloadUtil.showDownloadDialog();
                    break;
                case CANCEL_DOWNLOAD_THE_LATEST_VERSION_MSG:
                    // 记录当前更新时间 并且MainActivity不再弹出升级dialog
                    SharedPreferences.Editor editor = updateShare.edit();
                    // Postponing stores is_waittoupdate as 1, so later onCreate calls skip
                    // CheckVersion, and saves the current epoch milliseconds as text for
                    // isAboveOneHour.
                    editor.putString("is_waittoupdate", "1");
                    long time = (new Date()).getTime();
                    editor.putString("waittoupdatecurrentTime", time + "");
                    // commit writes synchronously, so the postponement is stored before the dialog
                    // is closed.
                    editor.commit();
                    downloadUtil.cancelDoalog();
                    break;
            }
        }
    }

    /**
     * True between onResume and onPause; the notice observer checks it before opening any dialog.
     */
    private boolean isAliveActivity = false;

    @Override
    public void onClick(View v) {

    }

    /**
     * 判断当前时间和记录的时间是否超过一小时
     *
     * @return 超过了返回true 未超过返回false ，用于显示跟新的dialog
     */
    private boolean isAboveOneHour() {
        updateShare = getApplicationContext().getSharedPreferences(
                "is_waittoupdate", Context.MODE_PRIVATE);
        // The default 0 means the user never postponed and returns true at once. Otherwise more
        // than 3,600,000 ms (1 × 1000 × 60 × 60) must have passed, so a postponement at time T
        // hides the dialog until just after T plus one hour.
        String lasttime = updateShare.getString("waittoupdatecurrentTime", "0");
        // 当前的时间
        long currentTime = (new Date()).getTime();
        // 一个小时的时间（依次：毫秒、秒、分钟）
        long oneHourTime = 1 * 1000 * 60 * 60;
        // 记录时间的初始值
        if (lasttime.equals("0")) {
            return true;
        } else if ((currentTime - Long.parseLong(lasttime)) > oneHourTime) {
            return true;
        }
        return false;

    }


    /**
     * Loads the current chat user's unread forced-read notices from the local store and, if there
     * are any, starts showing them one dialog at a time.
     */
    public void checkForceRead() {
        listBidu = null;
        mNoiticeDbManager = new ImDbManager(mContext);
        list_temp = mNoiticeDbManager
                .getAllNotReadForceReadImNotifyInfoBySenderId(
                        ChatInit.getImusername(), "1");
        // An empty result leaves listBidu null and opens nothing.
        if (!list_temp.isEmpty()) {
            listBidu = new ArrayList<NotificationInfo>();
            // Copies the list backwards; since biDuCount then counts down from the last index,
            // dialogs still appear in the order the store returned.
            for (int i = list_temp.size() - 1; i >= 0; i--) {
                listBidu.add(list_temp.get(i));
            }
            // Index of the next notice to show; the close and confirm handlers decrement it and
            // call checkBiduNotice to open the next one.
            biDuCount = listBidu.size() - 1;
            checkBiduNotice();
        }
    }

    /**
     * Both branches open listBidu[biDuCount] whenever the count is 0 or more; after the last
     * notice the count reaches -1 and nothing more opens.
     */
    private void checkBiduNotice() {
        if (biDuCount <= 1 && biDuCount >= 0) {
            makeBiDuDialog();
        } else if (biDuCount > 1) {
            makeBiDuDialog();
        }
    }

    /**
     * Builds a dialog for listBidu[biDuCount]; company-rule and url_tongzhi notices use the web
     * layout, all others the plain must-read layout.
     */
    private void makeBiDuDialog() {
        final NotificationInfo notificationInfo = listBidu.get(biDuCount);
        final String notifiID = notificationInfo.ID;
        final String messagID = notificationInfo.messageID;
        AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
        AlertDialog ad = ab.create();
        // Not cancelable, so back and outside taps cannot skip a notice; only the close or confirm
        // button dismisses it.
        ad.setCancelable(false);
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would otherwise overwrite the custom one.
        ad.show();
        final Window window = ad.getWindow();
        // Only notices whose author is 公司制度 get a confirm button wired here; url_tongzhi notices
        // share the web layout but are dismissed through close alone.
        if (notificationInfo.notifyAuthor.equals("公司制度")
                || "url_tongzhi".equals(notificationInfo.messagetype)) {
            window.setContentView(R.layout.activity_must_read_web);
            if (notificationInfo.notifyAuthor.equals("公司制度")) {
                ll_close = (LinearLayout) window.findViewById(R.id.ll_close);
                ll_makesure_in_gszd = (LinearLayout) window
                        .findViewById(R.id.ll_makesure_in_gszd);
                btn_sure = (Button) window.findViewById(R.id.btn_sure);
                // Confirmation starts enabled; this builder wires no checkbox, so the confirm
                // button acts as long as no other dialog has cleared the shared flag.
                canClose = true;
                btn_sure.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!canClose) {

                        } else {
                            // 上传isLimit
                            String limitcode = getApplicationContext()
                                    .getSharedPreferences("user_data",
                                            MODE_PRIVATE).getString(
                                            "isLimitCode", null);
                            // The isLimit upload runs on its own thread only when a limit code is
                            // stored and differs from 1; failures are only printed and do not stop
                            // marking the notice read.
                            if (limitcode != null && !limitcode.equals("1")) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, String> pairs = new HashMap<>();
                                        pairs.put("token", Constant.ACCESSTOKEN);
                                        pairs.put("deviceId", Constant.DEVICEID);
                                        String jsonData = new Gson()
                                                .toJson(pairs);
                                        Map<String, String> encryptMap = new HashMap<String, String>();
                                        String encryptData = "";
                                        try {
                                            // The token and device ID go out as JSON,
                                            // DES-encrypted with the app code, in one
                                            // OAInterEncryptPara field; if encryption throws, the
                                            // map stays empty and the post is still sent.
                                            encryptData = DESUtils.encrypt(
                                                    jsonData, Constant.APP_CODE);
                                            encryptMap.put("OAInterEncryptPara",
                                                    encryptData);
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                        String url = Constant.PETFINET_TYPE
                                                + "app/im/UserDetailsAct.do?method=insertOrUpdateIsLimit";
                                        try {
                                            HttpApi.postRequest(url, encryptMap);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            // Each setNoticeRead command gets a fresh random UUID as its message
                            // key; form carries the chat user name and message the notice ID.
                            HashMap<String, String> map = new HashMap<String, String>();
                            String messagekey = UUID.randomUUID().toString();
                            map.put("command", "setNoticeRead");
                            map.put("messagekey", messagekey);
                            map.put("form", ChatInit.getImusername());
                            map.put("sendto", "");
                            map.put("clienttype", "phone");
                            map.put("type", "oa");
                            map.put("message", notifiID);
                            UtilsLog.e("xxxx",
                                    "setNoticeRead===" + map.toString());
                            // The chat service's shared WebSocket client is fetched on demand when
                            // the service has not set it yet.
                            if (ZXChat_ChatService.client == null) {
                                ZXChat_ChatService.client = WebSocketClient
                                        .getInstance();
                            }
                            ZXChat_ChatService.client.send(Tools
                                    .getJsonForMap(map));
                            // Local state 0 is written for this notice and message ID, then
                            // OM_NOTICE_LIST_DELETE_NOTICE tells list observers to drop it.
                            mNoiticeDbManager.updateNoticeStateByNoticeId(
                                    notifiID, messagID, 0);
                            ChatManager
                                    .getInstance()
                                    .getChatMsgManager()
                                    .notifyObservers(
                                            new ObserverManager(ObserverManager.OM_NOTICE_LIST_DELETE_NOTICE));
                            // The current dialog closes before the next one is opened;
                            // decrementing first moves the index to the next notice.
                            ad.dismiss();
                            biDuCount--;
                            checkBiduNotice();

                            // The document ID is the value in the second &-separated part: a
                            // message like page?x=1&docid=42 gives docid=42 and then 42. A message
                            // without an & or without = in that part throws
                            // ArrayIndexOutOfBoundsException, after the next dialog has already
                            // opened.
                            String string = notificationInfo.message
                                    .split("&")[1];
                            String docid = string.split("=")[1];
                            // The confirmation itself is posted in the background by
                            // CompanyRulesMakeSureTask.
                            new CompanyRulesMakeSureTask().execute(docid);
                        }

                    }
                });
            }

        } else {
            window.setContentView(R.layout.activity_must_read);
        }
        // Window sizing: 90 percent of screen width, full height, centred horizontally, 62 px
        // down, no animation and the content behind dimmed to 60 percent. Example: a 1080 px wide
        // screen gives a 972 px wide dialog.
        WindowManager m = getWindowManager();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;

        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (width * 0.9);
        lp.height = height;
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        lp.y = 62;
        lp.windowAnimations = 0;
        // Assigning flags replaces every earlier window flag with dim-behind alone.
        lp.flags = android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.6f;
        lp.format = PixelFormat.TRANSPARENT;
        window.setAttributes(lp);
        final LinearLayout rl_mustread = (LinearLayout) window
                .findViewById(R.id.rl_mustread);
        // Fills sender, time and body, and reads ll_close and ll_makesure_in_gszd set just above
        // for company-rule notices, so it must run after them.
        initDialogData(window, notificationInfo);
        final ImageButton close = (ImageButton) rl_mustread
                .findViewById(R.id.close);
        // Close sends the same isLimit upload and read command as confirm but no company-rule
        // confirmation, then advances to the next notice.
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 上传isLimit
                String limitcode = getApplicationContext()
                        .getSharedPreferences("user_data", MODE_PRIVATE)
                        .getString("isLimitCode", null);
                if (limitcode != null && !limitcode.equals("1")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> pairs = new HashMap<>();
                            pairs.put("token", Constant.ACCESSTOKEN);
                            pairs.put("deviceId", Constant.DEVICEID);
                            String jsonData = new Gson().toJson(pairs);
                            Map<String, String> encryptMap = new HashMap<String, String>();
                            String encryptData = "";
                            try {
                                encryptData = DESUtils.encrypt(jsonData,
                                        Constant.APP_CODE);
                                encryptMap.put("OAInterEncryptPara",
                                        encryptData);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            String url = Constant.PETFINET_TYPE
                                    + "app/im/UserDetailsAct.do?method=insertOrUpdateIsLimit";
                            try {
                                HttpApi.postRequest(url, encryptMap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                HashMap<String, String> map = new HashMap<String, String>();
                String messagekey = UUID.randomUUID().toString();
                map.put("command", "setNoticeRead");
                map.put("messagekey", messagekey);
                map.put("form", ChatInit.getImusername());
                map.put("sendto", "");
                map.put("clienttype", "phone");
                map.put("type", "oa");
                map.put("message", notifiID);
                UtilsLog.e("xxxx", "setNoticeRead===" + map.toString());
                if (ZXChat_ChatService.client == null) {
                    ZXChat_ChatService.client = WebSocketClient.getInstance();
                }
                ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
                mNoiticeDbManager.updateNoticeStateByNoticeId(notifiID,
                        messagID, 0);
                ChatManager.getInstance().getChatMsgManager()
                        .notifyObservers(
                                new ObserverManager(ObserverManager.OM_NOTICE_LIST_DELETE_NOTICE));
                ad.dismiss();
                biDuCount--;
                checkBiduNotice();
            }
        });
    }

    private void initUserInfo() {
        if (TextUtils.isEmpty(Constant.USER_ID)) {
            SharedPreferences userInfoShare = getSharedPreferences("user_data",
                    0);
            String useId = userInfoShare.getString("useId", "");
            String token = userInfoShare.getString("token", "");
            // Constant is only filled when a stored useId exists; the token is copied along with
            // it, even when it is empty.
            if (!TextUtils.isEmpty(useId)) {
                Constant.USER_ID = useId;
                Constant.ACCESSTOKEN = token;
            }
        }
    }

    /**
     * Removes the notice observer, leaves AppManager's list and releases the location client.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mNoticeListObserver is null when onCreate skipped the main-flow branch.
        if (mNoticeListObserver != null) {
            ChatManager.getInstance().getChatMsgManager()
                    .deleteObserver(mNoticeListObserver);
        }
        AppManager.getAppManager().finishActivity(this);
        // A running location client is stopped so it no longer delivers fixes to this destroyed
        // activity; setting it to null lets a new instance build its own.
        if (bdClient != null && bdClient.isStarted()) {
            bdClient.stop();
        }
        bdClient = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears all of this app's notifications once the user is back in it.
        NotificationManager notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifiManager.cancelAll();

        isAliveActivity = true;
        // isClickedHome is set by onStop when the app left the foreground; resuming after that
        // stamps the return time.
        if(Constant.isClickedHome) {
            Constant.isClickedHomeTimeAfter = System.currentTimeMillis();
        }
        // Away time is the return stamp minus the pause stamp from onPause. After a resume that
        // did not follow a trip to the background, the return stamp is older than the pause stamp
        // just written, so the difference is negative and re-verification is skipped.
        if (Constant.isClickedHomeTimeAfter - Constant.isClickedHomeTime >= Constant.WAITTIMEBACKGROUND) {
            // 去解析,任务栏的intent
            ActivityListUtil.getInstence()
                    .cleanActivityList();
            // An intent saved on the application object is copied and then cleared, so it is
            // consumed only once.
            Intent intent = AppAplication.getSelf().intent;
            if (intent != null) {
                String flag = AppAplication.getSelf().intent.getStringExtra("flag");
                Intent intent1 = new Intent(intent);
                AppAplication.getSelf().intent = null;
                // For the five listed flags the copy is handed to GestureVerifyNewActivity as
                // targetWindow and the pause stamp is reset to now, so the next resume does not
                // fire the gate again. Other flags fall through and the screen resumes normally.
                if ("gestureVerify".equals(flag) || "message".equals(flag) || "notification".equals(flag) ||
                        "scheduleTaskTrace".equals(flag) || "scheduleMainActivity".equals(flag)) {
                    Constant.isClickedHomeTime = System.currentTimeMillis();
                    Intent openintent = new Intent(this,
                            GestureVerifyNewActivity.class);
                    openintent.putExtra("targetWindow", intent1);
                    openintent.putExtra("flag", flag);
                    startActivity(openintent);
                    // Returning here also skips clearing isClickedHome and the analytics resume
                    // call at the end.
                    return;
                }
            } else {
                // 从桌面启动
                Intent init = new Intent(this, StartPageActivity.class);
                // Without a saved intent the user goes through the start page.
                startActivity(init);
            }
        } else {
            // A short trip to the background may trigger a quick clock-in: main path,
            // hasMyOfficeSign true (its default), fastCoordSwitch 1, and the stored quickTime
            // either 0 or already passed, compared in seconds.
            if (Constant.isClickedHome) {
                if (AppAplication.isGoMainActivity) {
                    SharedPreferences share = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
                    String hasMyOfficeSign = share.getString("hasMyOfficeSign", "true");
                    if ("true".equals(hasMyOfficeSign)) {
                        String isQuick = share.getString("fastCoordSwitch", "0");
                        if ("1".equals(isQuick)) {
                            long quickTime = share.getLong("quickTime", 0);
                            long nowTime = System.currentTimeMillis() / 1000;
                            if (quickTime == 0 || nowTime > quickTime) {
                                SharedPreferences.Editor editor = share.edit();
                                // quickTime is cleared to 0 before the location request, so an
                                // expired block does not linger.
                                editor.putLong("quickTime", 0);
                                editor.commit();
                                // HH:mm strings compare correctly as text because both fields are
                                // zero-padded: 08:45 falls inside, both bounds 08:00 and 09:00
                                // count, and 09:01 does not.
                                String time = Utils.formatTime(System.currentTimeMillis() / 1000, "HH:mm");
                                if (time.compareTo("08:00") >= 0 && time.compareTo("09:00") <= 0) {
                                    locate();
                                }
                            }
                        }
                    }
                }
            }
        }
        // Cleared on every resume that does not reroute to verification, so the next background
        // trip must set it again in onStop.
        Constant.isClickedHome = false;
        MobclickAgent.onResume(mContext);
    }

    /**
     * Requests one location fix and hands usable coordinates to punchCardThread.
     */
    private void locate() {
        isLocation = false;
        // Client and listener are created once per activity, and later calls reuse them, so only
        // one listener is ever registered.
        if (bdClient == null) {
            bdClient = new LocationClient(mContext);
            bdClient.setLocOption(option);
        bdClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (!isLocation) {
                    isLocation = true;
                    // A null location is a failure with resultCode -1.
                    if (bdLocation == null) {
                        resultCode = "-1";
                        mHandler.sendEmptyMessage(QUICK_FAILED_MSG);
                    } else {
                        int code = bdLocation.getLocType();
                        // These four location-type codes are treated as failure; any other code is
                        // taken as a usable fix.
                        if (code == 167 || code == 62 || code == 63 || code == 67) {
                            resultCode = "-1";
                            mHandler.sendEmptyMessage(QUICK_FAILED_MSG);
                        } else {
                            longitude = String.valueOf(bdLocation.getLongitude());
                            latitude = String.valueOf(bdLocation.getLatitude());

                            punchCardThread(longitude, latitude);
                        }
                    }
                }
            }
        });
        }
        // A running client is asked for another fix; otherwise it is started.
        if (bdClient.isStarted()) {
            bdClient.requestLocation();
        } else {
            bdClient.start();
        }
    }

    /**
     * Posts a to-work quick clock-in with the given coordinates on a new thread; resultCode,
     * returnMsgStr and server_status are set before each message to mHandler.
     */
    private void punchCardThread(final String longitudeStr, final String latitudeStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> pairs = new HashMap<String, String>();
                    pairs.put("coordId", "");
                    pairs.put("type", "towork");
                    // coordId is sent empty and isquick fixed at 1.
                    pairs.put("isquick", "1");
                    pairs.put("longitude", longitudeStr);
                    pairs.put("latitude", latitudeStr);
                    SharedPreferences userInfoShare = null;
                    if (userInfoShare == null) {
                        userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
                    }

                    // Token and device ID are reloaded from user_data when Constant lost them.
                    if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                        Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
                    }
                    if (TextUtils.isEmpty(Constant.DEVICEID)) {
                        Constant.DEVICEID = userInfoShare.getString("deviceId", "");
                    }
                    pairs.put("deviceId", Constant.DEVICEID);
                    pairs.put("token", Constant.ACCESSTOKEN);
                    final String jsonData = new Gson().toJson(pairs);
                    HashMap<String, String> map = new HashMap<String, String>();
                    // If encryption throws, the map stays empty and the post is still sent.
                    try {
                        String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
                        map.put("OAInterEncryptPara", encryptData);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    String url = Constant.PETFINET_TYPE + Constant.PUNCH_CARD;
                    String json = "";
                    // A missing network and an exception during the post both become the
                    // NO_CONNECTION marker, that is server_status 1.
                    if (Utils.isHaveInternet(mContext)) {
                        try {
                            json = HttpApi.postRequest(url, map);
                        } catch (Exception e) {
                            e.printStackTrace();
                            json = "NO_CONNECTION";
                        }
                    } else {
                        json = "NO_CONNECTION";
                    }
                    // Transport failures are reported with NET_NO_CONNECTION_MSG and never touch
                    // resultCode.
                    if ("NO_CONNECTION".equals(json)) {
                        server_status = "1";
                        mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                    } else if ("CONNECTION_FAIL".equals(json) || "CONNECTION_TIME_OUT".equals(json)) {
                        server_status = "2";
                        mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                    } else {
                        try {
                            new MyOfficeSignResultBean();
                            // Server codes: 1 succeeds with the server message, 2 fails without a
                            // toast, 3 succeeds without a toast or tracking, and any other code, a
                            // null bean or a parse error fails with resultCode -1.
                            MyOfficeSignResultBean myOfficeSignResultBean = JsonParser.json2Bean(json, MyOfficeSignResultBean.class);
                            if (myOfficeSignResultBean != null) {
                                if ("1".equals(myOfficeSignResultBean.getCode())) {
                                    returnMsgStr = myOfficeSignResultBean.getMessage();
                                    resultCode = "1";
                                    mHandler.sendEmptyMessage(QUICK_SUCCESSED_MSG);
                                } else if ("2".equals(myOfficeSignResultBean.getCode())) {
                                    resultCode = "2";
                                    mHandler.sendEmptyMessage(QUICK_FAILED_MSG);
                                } else if ("3".equals(myOfficeSignResultBean.getCode())) {
                                    resultCode = "3";
                                    mHandler.sendEmptyMessage(QUICK_SUCCESSED_MSG);
                                } else {
                                    returnMsgStr = myOfficeSignResultBean.getMessage();
                                    resultCode = "-1";
                                    mHandler.sendEmptyMessage(QUICK_FAILED_MSG);
                                }
                            } else {
                                resultCode = "-1";
                                mHandler.sendEmptyMessage(QUICK_FAILED_MSG);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            resultCode = "-1";
                            mHandler.sendEmptyMessage(QUICK_FAILED_MSG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(QUICK_FAILED_MSG);
                }
            }
        }).start();
    }

    /**
     * Created on the main thread, so the worker threads, the location callback and the voice timer
     * all reach the UI through it. It handles quick clock-in results, version-check results and
     * update dialog buttons.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Kept between messages: NEW_VERSION_MSG stores them, and the cancel and 11112 cases read
        // them later.
        private String mUpdateMsg;
        private String downloadUrl;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUICK_SUCCESSED_MSG:
                    // Only result 1 replaces the server message with the success text shown in the
                    // toast.
                    if ("1".equals(resultCode)) {
                        returnMsgStr = "极速打卡成功";
                        Toast.makeText(mContext, returnMsgStr, Constant.TOAST_TIME).show();
                    }
                    SharedPreferences share = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String date = sDateFormat.format(new Date());
                    // Today's date at 09:00 is saved as quickTime, so onResume skips further quick
                    // clock-ins until that moment has passed. After a clock-in at 08:30 the block
                    // lasts until 09:00, which is also the end of the allowed window.
                    long nowTime = Utils.dateToSForL(date + " 09:00", "yyyy-MM-dd HH:mm");
                    SharedPreferences.Editor editor = share.edit();
                    editor.putLong("quickTime", nowTime);
                    editor.commit();
                    // mContext is this activity, so this branch runs only when the running
                    // subclass is MyOfficeSignActivity; it shows that screen's progress dialog and
                    // refreshes attendance points with the coordinates just sent.
                    if (mContext instanceof MyOfficeSignActivity) {
                        if (((MyOfficeSignActivity) mContext).myProgressDialog == null) {
                            ((MyOfficeSignActivity) mContext).myProgressDialog = new MyProgressDialog(mContext, true, "定位中，请稍候...");
                        }
                        if (!((MyOfficeSignActivity) mContext).myProgressDialog.isShowing()) {
                            ((MyOfficeSignActivity) mContext).myProgressDialog.show();
                        }
                        ((MyOfficeSignActivity) mContext).getAttendancePointThread(longitude, latitude);
                    }
                    // Only result 1 turns tracking on: it starts TraceService, saves
                    // positionSwitch 1 and reports the switch through TraceTask.
                    if ("1".equals(resultCode)) {
                        Intent intent = new Intent(mContext, TraceService.class);
                        startService(intent);
                        editor.putString("positionSwitch", "1");
                        editor.commit();
                        TraceTask task = new TraceTask();
                        task.execute();
                    }
                    break;
                case QUICK_FAILED_MSG:
                    // Only -1 shows the failure toast; result 2 fails silently.
                    if ("-1".equals(resultCode)) {
                        returnMsgStr = "极速打卡失败";
                        Toast.makeText(mContext, returnMsgStr, Constant.TOAST_TIME).show();
                    }
                    break;
                case NET_NO_CONNECTION_MSG:
                    // server_status 1 shows the no-network text, any other value the
                    // connection-failure text.
                    if ("1".equals(server_status)) {
                        Toast.makeText(mContext, R.string.no_net_connection, Constant.TOAST_TIME).show();
                    } else {
                        Toast.makeText(mContext, R.string.connection_fail, Constant.TOAST_TIME).show();
                    }
                    break;
                case CheckVersion.NEW_VERSION_MSG:
                    mUpdateMsg = msg.getData().getString("msg");
                    downloadUrl = msg.getData().getString("url");
                    // A non-empty message means a newer version exists and shows the update
                    // dialog; an empty one shows the up-to-date notice. Both dialogs report their
                    // button with code 11112.
                    if (!StringUtils.isEmpty(mUpdateMsg)) {
                        // Dialogs are only shown while this activity is not finishing, since
                        // showing one on a finishing activity fails with a window-token error.
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            updateDlg = new CommonDialogForUpdate(mContext, mHandler, 11112, "升级提示", mUpdateMsg, 1, "立即更新", "");
                            updateDlg.setOnKeyListener(onKeyListener);
                            updateDlg.show();
                        }
                    } else {
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            commonDialog_default = new CommonDialog(mContext, mHandler, 11112, "",
                                    getString(R.string.hava_latest_version), 1, "知道了", "");
                            commonDialog_default.setOnKeyListener(onKeyListener);
                            commonDialog_default.show();
                        }
                    }
                    break;
                // Both the latest-version and failed-check results only close the progress dialog.
                case CheckVersion.LATEST_VERSION_MSG:
                    finishDialog();
                    break;
                case CheckVersion.CHECK_FAILED_MSG:
                    finishDialog();
                    break;
                // Dismisses whichever dialog the last NEW_VERSION_MSG showed, chosen by whether
                // mUpdateMsg was empty, and then clears the activity list.
                case CANCEL_DOWNLOAD_THE_LATEST_VERSION_MSG: // 取消更新
                    if (!StringUtils.isEmpty(mUpdateMsg)) {
                        if (updateDlg != null && updateDlg.isShowing()) {
                            updateDlg.dismiss();
                        }
                    } else {
                        if (commonDialog_default != null && commonDialog_default.isShowing()) {
                            commonDialog_default.dismiss();
                        }
                    }
                    ActivityListUtil.getInstence().cleanActivityList();
                    break;
                // Button code of both version-check dialogs: opens downloadUrl in any app handling
                // ACTION_VIEW and clears the activity list either way.
                case 11112:
                    Uri uri = Uri.parse(downloadUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // resolveActivity guards against the case of no matching app, where
                    // startActivity would throw ActivityNotFoundException.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "没有可以打开的浏览器", Toast.LENGTH_SHORT).show();
                    }
                    ActivityListUtil.getInstence().cleanActivityList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dialog references that finish cancels if they are still showing.
     */
    private CommonDialog commonDialog_default = null;
    private CommonDialogForUpdate updateDlg = null;
    private MyProgressDialog myProgressDialog = null;

    /**
     * Back on a version-check dialog clears the activity list; returning false lets the dialog
     * handle the key as usual as well.
     */
    private OnKeyListener onKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                ActivityListUtil.getInstence().cleanActivityList();
            }
            return false;
        }
    };

    /**
     * Handles only case 23 (TOKENISEMPTY) with a long toast asking the user to log in again.
     * Created on the main thread, so CompanyRulesMakeSureTask can post to it from its background
     * thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 23:
                    Toast.makeText(mContext,
                            "您的部分账号信息可能已过期，请退出账号重新登陆OA或稍候重试 ！",
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the confirmation of a company-rule document and returns the raw reply, or the markers
     * TOKENISEMPTY or NO_CONNECTION.
     */
    private class CompanyRulesMakeSureTask extends
            AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<String, String>();
            String json = "";
            // params[0] is the document ID parsed from the notice message by the confirm handlers.
            String docid = params[0];
            SharedPreferences cookies = mContext.getSharedPreferences(
                    "user_data", MODE_PRIVATE);
            String pctoken = cookies.getString("pctoken", null);
            if (com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(pctoken)) {
                handler.sendEmptyMessage(TOKENISEMPTY);
                json = "TOKENISEMPTY";
                return json;
            } else {
                // The stored pctoken must contain an =; the part after the first = (up to any next
                // =) becomes oatoken. Example: key=abc gives abc, while a value without = or
                // ending in = takes the TOKENISEMPTY path and posts message 23.
                String[] pctokenParts = pctoken.split("=");
                if (pctokenParts.length < 2) {
                    handler.sendEmptyMessage(TOKENISEMPTY);
                    json = "TOKENISEMPTY";
                    return json;
                } else {
                    String oatoken = pctokenParts[1];
                    if (com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(oatoken)) {
                        handler.sendEmptyMessage(TOKENISEMPTY);
                        json = "TOKENISEMPTY";
                        return json;
                    } else {
                        map.put("docid", docid);
                        map.put("oatoken", oatoken);
                        map.put("token", Constant.ACCESSTOKEN);
                        map.put("resourceId", Constant.USER_ID);
                        final String jsonData = new Gson().toJson(map);
                        Map<String, String> encryptMap = new HashMap<String, String>();
                        String encryptData = "";
                        try {
                            encryptData = DESUtils.encrypt(jsonData,
                                    Constant.APP_CODE);
                            // This request names its encrypted field encryptPara, unlike the
                            // OAInterEncryptPara used by the other posts.
                            encryptMap.put("encryptPara", encryptData);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        String url = Constant.PETFINET_TYPE
                                + Constant.COMPANYRULES;
                        if (Utils.isHaveInternet(mContext)) {
                            // An exception during the post leaves json empty rather than a marker.
                            try {
                                json = HttpApi.postRequest(url, encryptMap);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            json = "NO_CONNECTION";
                        }
                        return json;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String json) {

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity inactive for the notice observer and stamps the pause time that
        // onResume subtracts from the return time.
        isAliveActivity = false;
        Constant.isClickedHomeTime = System.currentTimeMillis();
        MobclickAgent.onPause(mContext);
    }

    /**
     * 程序是否在前台运行
     *
     * @return
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // Scans running processes for one named after this package with foreground importance; a
        // null list returns false.
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // When no foreground process of this package remains, the stop counts as leaving the app
        // and onResume will stamp the return time. A switch to another screen of the app keeps the
        // process in the foreground, so the flag stays unchanged.
        if (!isAppOnForeground()) {
            Constant.isClickedHome = true;
        }
    }

    /**
     * Adds the slide-left transition to every launch that passes through this overload.
     */
    @SuppressLint("NewApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void finish() {
        super.finish();
        // super.finish runs first; dialogs still showing are then cancelled, this activity is
        // removed from ActivityListUtil's list and the slide-right transition is applied.
        if (commonDialog_default != null && commonDialog_default.isShowing()) {
            commonDialog_default.cancel();
        }
        if (updateDlg != null && updateDlg.isShowing()) {
            updateDlg.cancel();
        }
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.cancel();
        }

        // 去掉listActivity
        ActivityListUtil.getInstence().cleanSelfActivityExceptMainActivity(
                this);

        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down within 200 ms of the previous one is consumed here, so no view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否是快速双击事件
     *
     * @return
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // The stamp is updated even for rejected taps: taps 150 ms apart are all blocked after the
        // first, and a tap is accepted again only after a gap above 200 ms; exactly 200 ms still
        // counts as a double tap.
        long timeD = time - lastClickTime;
        lastClickTime = time;
        if (timeD <= 200) {
            return true;
        }
        return false;
    }

    /**
     * 展示对话框
     */
    private void showDialog() {
        // Creates the progress dialog on first use and reuses it afterwards.
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(this, true, "载入中...");
        }
        myProgressDialog.show();
    }

    /**
     * 关闭对话框
     */
    private void finishDialog() {
        // Safe to call when nothing is showing; it only dismisses a visible dialog.
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * Builds a dialog for one notice pushed through the observer; it never touches listBidu or
     * biDuCount, so closing it opens nothing else. For 公司制度 notices it shows the web layout with a
     * checkbox that gates the confirm button.
     */
    private void makeBiDuZhiDuDialog(NotificationInfo nfi) {
        final NotificationInfo notificationInfo = nfi;
        final String notifiID = notificationInfo.ID;
        final String messagID = notificationInfo.messageID;
        AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
        AlertDialog ad = ab.create();
        ad.setCancelable(false);
        ad.show();
        Window window = ad.getWindow();
        if (notificationInfo.notifyAuthor.equals("公司制度")) {
            window.setContentView(R.layout.activity_must_read_web);
            TextView tv_notice_detail_title = (TextView) window
                    .findViewById(R.id.tv_notice_detail_title);
            // The title row is hidden but still filled with the trimmed title below.
            tv_notice_detail_title.setVisibility(View.GONE);
            ll_close = (LinearLayout) window.findViewById(R.id.ll_close);
            TextView tv_notice_detail_title1 = (TextView) window
                    .findViewById(R.id.tv_notice_detail_title);
            mNoticeTitleString = notificationInfo.title;
            // The title is cut before its last hyphen and any chaosong text is removed:
            // Rules-chaosong-7 becomes Rules-chaosong and then Rules-. A title without a hyphen
            // makes lastIndexOf return -1 and substring throw.
            int i = mNoticeTitleString.lastIndexOf("-");
            mNoticeTitleString = mNoticeTitleString.substring(0, i);
            if (mNoticeTitleString.contains("chaosong")) {
                mNoticeTitleString = mNoticeTitleString.replace("chaosong", "");
            }
            tv_notice_detail_title1.setText(mNoticeTitleString);
            ll_close.setVisibility(View.GONE);
            ll_makesure_in_gszd = (LinearLayout) window
                    .findViewById(R.id.ll_makesure_in_gszd);
            // The confirm row shows and close hides by default; a title containing chaosong swaps
            // them.
            ll_makesure_in_gszd.setVisibility(View.VISIBLE);
            if (notificationInfo.title.contains("chaosong")) {
                ll_close.setVisibility(View.VISIBLE);
                ll_makesure_in_gszd.setVisibility(View.GONE);
            }
            iv_makesure = (ImageView) window.findViewById(R.id.iv_makesure);
            ll_iv_to_change = (LinearLayout) window
                    .findViewById(R.id.ll_iv_to_change);
            // canClose starts true with the ticked image; each tap on ll_iv_to_change flips it and
            // turns the confirm text white (#ffffff) or grey (#cccccc).
            canClose = true;
            ll_iv_to_change.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!canClose) {
                        // 变打勾的图片
                        iv_makesure.setImageResource(R.drawable.makesure);
                        btn_sure.setTextColor(Color.parseColor("#ffffff"));
                        canClose = true;
                    } else {
                        // 变未打勾的图片

                        iv_makesure.setImageResource(R.drawable.notsure);
                        btn_sure.setTextColor(Color.parseColor("#cccccc"));
                        canClose = false;
                    }

                }
            });
            // btn_sure is looked up after the toggle listener is attached; that listener reads the
            // field only at tap time, when it already holds this button.
            btn_sure = (Button) window.findViewById(R.id.btn_sure);
            btn_sure.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With the box unticked a tap does nothing; when ticked it marks the notice
                    // read and posts the confirmation, as makeBiDuDialog does.
                    if (canClose) {
                        // 上传isLimit
                        String limitcode = getApplicationContext()
                                .getSharedPreferences("user_data", MODE_PRIVATE)
                                .getString("isLimitCode", null);
                        if (limitcode != null && !limitcode.equals("1")) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, String> pairs = new HashMap<>();
                                    pairs.put("token", Constant.ACCESSTOKEN);
                                    pairs.put("deviceId", Constant.DEVICEID);
                                    String jsonData = new Gson().toJson(pairs);
                                    Map<String, String> encryptMap = new HashMap<String, String>();
                                    String encryptData = "";
                                    try {
                                        encryptData = DESUtils.encrypt(jsonData,
                                                Constant.APP_CODE);
                                        encryptMap.put("OAInterEncryptPara",
                                                encryptData);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    String url = Constant.PETFINET_TYPE
                                            + "app/im/UserDetailsAct.do?method=insertOrUpdateIsLimit";
                                    try {
                                        HttpApi.postRequest(url, encryptMap);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                        HashMap<String, String> map = new HashMap<String, String>();
                        String messagekey = UUID.randomUUID().toString();
                        map.put("command", "setNoticeRead");
                        map.put("messagekey", messagekey);
                        map.put("form", ChatInit.getImusername());
                        map.put("sendto", "");
                        map.put("clienttype", "phone");
                        map.put("type", "oa");
                        map.put("message", notifiID);
                        UtilsLog.e("xxxx",
                                "setNoticeRead===" + map.toString());
                        if (ZXChat_ChatService.client == null) {
                            ZXChat_ChatService.client = WebSocketClient
                                    .getInstance();
                        }
                        ZXChat_ChatService.client.send(Tools
                                .getJsonForMap(map));
                        mNoiticeDbManager.updateNoticeStateByNoticeId(notifiID,
                                messagID, 0);
                        ChatManager
                                .getInstance()
                                .getChatMsgManager()
                                .notifyObservers(
                                        new ObserverManager(ObserverManager.OM_NOTICE_LIST_DELETE_NOTICE));
                        // Unlike makeBiDuDialog, confirming here does not advance biDuCount or
                        // open another dialog.
                        ad.dismiss();
                        String string = notificationInfo.message.split("&")[1];
                        String docid = string.split("=")[1];
                        new CompanyRulesMakeSureTask().execute(docid);
                    }

                }
            });

        }
        WindowManager m = getWindowManager();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Same sizing as makeBiDuDialog, but the screen width is stored in the width field rather
        // than a local.
        width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;

        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (width * 0.9);
        lp.height = height;
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        lp.y = 62;
        lp.windowAnimations = 0;
        lp.flags = android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.6f;
        lp.format = PixelFormat.TRANSPARENT;
        window.setAttributes(lp);

        final LinearLayout rl_mustread = (LinearLayout) window
                .findViewById(R.id.rl_mustread);

        initDialogData(window, notificationInfo);

        final ImageButton close = (ImageButton) rl_mustread
                .findViewById(R.id.close);
        // Close marks the notice read without confirming the document and only dismisses this
        // dialog.
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 上传isLimit
                String limitcode = getApplicationContext()
                        .getSharedPreferences("user_data", MODE_PRIVATE)
                        .getString("isLimitCode", null);
                if (limitcode != null && !limitcode.equals("1")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> pairs = new HashMap<>();
                            pairs.put("token", Constant.ACCESSTOKEN);
                            pairs.put("deviceId", Constant.DEVICEID);
                            String jsonData = new Gson().toJson(pairs);
                            Map<String, String> encryptMap = new HashMap<String, String>();
                            String encryptData = "";
                            try {
                                encryptData = DESUtils.encrypt(jsonData,
                                        Constant.APP_CODE);
                                encryptMap.put("OAInterEncryptPara",
                                        encryptData);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            String url = Constant.PETFINET_TYPE
                                    + "app/im/UserDetailsAct.do?method=insertOrUpdateIsLimit";
                            try {
                                HttpApi.postRequest(url, encryptMap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                HashMap<String, String> map = new HashMap<String, String>();
                String messagekey = UUID.randomUUID().toString();
                map.put("command", "setNoticeRead");
                map.put("messagekey", messagekey);
                map.put("form", ChatInit.getImusername());
                map.put("sendto", "");
                map.put("clienttype", "phone");
                map.put("type", "oa");
                map.put("message", notifiID);
                UtilsLog.e("xxxx", "setNoticeRead===" + map.toString());
                if (ZXChat_ChatService.client == null) {
                    ZXChat_ChatService.client = WebSocketClient.getInstance();
                }
                ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
                mNoiticeDbManager.updateNoticeStateByNoticeId(notifiID,
                        messagID, 0);
                ChatManager.getInstance().getChatMsgManager()
                        .notifyObservers(
                                new ObserverManager(ObserverManager.OM_NOTICE_LIST_DELETE_NOTICE));
                ad.dismiss();
            }
        });

    }

    @SuppressWarnings("deprecation")
    private void initDialogData(Window window, NotificationInfo mNotificationInfo) {
        // Parses msgContent into ChatMsgHistoryInfo when present; it supplies the logo, link and
        // map details, and each branch falls back to NotificationInfo fields when it is null.
        ChatMsgHistoryInfo chatMsgHistoryInfo = null;
        if (!com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(mNotificationInfo.msgContent)) {
            chatMsgHistoryInfo = JsonParser.json2Bean(
                    mNotificationInfo.msgContent, ChatMsgHistoryInfo.class);
        }

        TextView tv_notice_detail_name = (TextView) window
                .findViewById(R.id.tv_notice_detail_name);
        tv_notice_detail_name.setText(mNotificationInfo.notifyAuthor);
        ImageView mSenderHeadImageView = null;
        /**
         * 通知标题
         */
        tv_notice_detail_title = (TextView) window
                .findViewById(R.id.tv_notice_detail_title);

        LinearLayout ll_content = (LinearLayout) window
                .findViewById(R.id.ll_content);
        webview_link = (WebView) window.findViewById(R.id.webview_link);
        mSenderHeadImageView = (ImageView) window
                .findViewById(R.id.iv_notice_detail_head);
        TextView tv_notice_detail_time = (TextView) window
                .findViewById(R.id.tv_notice_detail_time);
        // Keeps the text before the second colon, dropping the seconds: 12:34:56 becomes 12:34.
        // notifyTime needs at least one colon.
        String timeString = mNotificationInfo.notifyTime.split(":")[0] + ":"
                + mNotificationInfo.notifyTime.split(":")[1];
        tv_notice_detail_time.setText(timeString);
        TextView tv_notice_detail_examine = (TextView) window
                .findViewById(R.id.tv_notice_detail_examine);

        TextView mTextContentTextView = (TextView) window
                .findViewById(R.id.tv_notice_detail_content);
        LinearLayout mVoiceContentLayout = (LinearLayout) window
                .findViewById(R.id.ll_notice_detail_voice_root);

        RelativeLayout rl_link = (RelativeLayout) window
                .findViewById(R.id.rl_link);
        RoundImageView iv_link_portrait = (RoundImageView) window
                .findViewById(R.id.iv_link_portrait);
        TextView tv_link_tittle = (TextView) window
                .findViewById(R.id.tv_link_tittle);
        TextView tv_link_content = (TextView) window
                .findViewById(R.id.tv_link_content);

        TextView mVoiceLengthTextView = (TextView) window
                .findViewById(R.id.tv_notice_detail_voice_length);

        TextView tv_addressee = (TextView) window
                .findViewById(R.id.tv_addressee);
        // 通知消息收件人 详情
        TextView tv_details = (TextView) window.findViewById(R.id.tv_details);

        TextView tv_themecategory = (TextView) window
                .findViewById(R.id.tv_themecategory);
        TextView tv_documentnum = (TextView) window
                .findViewById(R.id.tv_documentnum);
        TextView tv_sendorganization = (TextView) window
                .findViewById(R.id.tv_sendorganization);
        TextView tv_applydate = (TextView) window.findViewById(R.id.tv_applydate);

        TextView tv_recieveorganization = (TextView) window
                .findViewById(R.id.tv_recieveorganization);
        TextView tv_copyto = (TextView) window.findViewById(R.id.tv_copyto);
        ll_copyto = (LinearLayout) window.findViewById(R.id.ll_copyto);

        TextView tv_beforereceiveorg = (TextView) window
                .findViewById(R.id.tv_beforereceiveorg);
        TextView tv_beforecopyto = (TextView) window
                .findViewById(R.id.tv_beforecopyto);
        TextView tv_details1 = (TextView) window.findViewById(R.id.tv_details1);
        TextView tv_details2 = (TextView) window.findViewById(R.id.tv_details2);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // 公司制度 notices hide the title row and show either document metadata, when map info exists,
        // or the addressee line; all other notices show the addressee line.
        if ("公司制度".equals(mNotificationInfo.notifyAuthor)) {
            tv_notice_detail_title.setVisibility(View.GONE);
            if (chatMsgHistoryInfo != null) {
                if (chatMsgHistoryInfo.getMapInfo() != null) {
                    // 取得系统详情
                    mapInfo = chatMsgHistoryInfo.getMapInfo().toString();
                    // Without map info both fields are reset, so values from an earlier notice do
                    // not carry over.
                    isChaoSong = chatMsgHistoryInfo.getIsChaoSong();
                } else {
                    mapInfo = null;
                    isChaoSong = null;
                }

                if (mapInfo == null
                        || com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(mapInfo)) {
                    // ========设置标题===================================
                    mallName = mNotificationInfo.mallName;
                    if (mallName == null || "".equals(mallName)) {
                        tv_addressee.setText("暂无数据");
                    } else {
                        // 设置会销会务的标题
                        tv_addressee.setText(mallName);
                    }
                    TextView tv_sjr = (TextView) window
                            .findViewById(R.id.tv_sjr);
                    // One line is enough when screen width minus label and toggle widths exceeds
                    // the text width. Example: a 1080 px screen with a 150 px label and 90 px
                    // toggle leaves 840 px, so 700 px of text stays single-line and 900 px shows
                    // the toggle. Views not laid out yet report width 0.
                    isSingle = width - tv_sjr.getWidth()
                            - tv_details.getWidth() > measureTextLength(
                            tv_addressee);
                    if (isSingle) {
                        // INVISIBLE keeps the toggle's space, so the row layout does not shift.
                        tv_details.setVisibility(View.INVISIBLE);
                        tv_addressee.setSingleLine(true);
                    } else {
                        tv_details.setVisibility(View.VISIBLE);
                        tv_details.setText("详情");
                        isMore = true;
                    }
                } else {
                    // ========设置标题===================================
                    LinearLayout ll_receiver1 = (LinearLayout) window
                            .findViewById(R.id.ll_receiver1);
                    LinearLayout ll_receiver2 = (LinearLayout) window
                            .findViewById(R.id.ll_receiver2);
                    // The first receiver row is hidden, the second shown, and the map info is
                    // parsed again into ChatMsgHistoryInfo.Data for the document fields.
                    ll_receiver1.setVisibility(View.GONE);
                    ll_receiver2.setVisibility(View.VISIBLE);

                    ChatMsgHistoryInfo.Data cData = JsonParser.json2Bean(mapInfo, ChatMsgHistoryInfo.Data.class);
                    copyto = cData.getChaosongren();
                    applydate = cData.getEffectivedate();
                    recieveorganization = cData.getShouwenjigou();
                    sendorganization = cData.getFawenjigou();
                    documentnum = cData.getDocno();
                    themecategory = cData.getDoctopic();
                    // This branch only runs for 公司制度 notices, for which each builder has already
                    // looked up ll_close and ll_makesure_in_gszd from this window. Only the string
                    // true shows close instead of confirm.
                    if (!com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(isChaoSong) && "true".equals(isChaoSong)) {
                        ll_close.setVisibility(View.VISIBLE);
                        ll_makesure_in_gszd.setVisibility(View.GONE);
                    } else {
                        ll_close.setVisibility(View.GONE);
                        ll_makesure_in_gszd.setVisibility(View.VISIBLE);
                    }

                    // Each metadata field falls back to its label followed by 无 when empty.
                    if (!com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(themecategory)) {
                        tv_themecategory.setText("主题分类：" + themecategory);
                    } else {
                        tv_themecategory.setText("主题分类：无");
                    }
                    if (!com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(documentnum)) {
                        tv_documentnum.setText("文号：" + documentnum);
                    } else {
                        tv_documentnum.setText("文号：无");
                    }
                    if (!com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(sendorganization)) {
                        tv_sendorganization.setText("发文机构：" + sendorganization);
                    } else {
                        tv_sendorganization.setText("发文机构：无");
                    }
                    if (!com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(applydate)) {
                        tv_applydate.setText("生效日期：" + applydate);
                    } else {
                        tv_applydate.setText("生效日期：无");
                    }
                    if (!com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(recieveorganization)) {
                        tv_recieveorganization.setText(recieveorganization);
                    } else {
                        tv_recieveorganization.setText("无");
                    }
                    if (!com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(copyto)) {
                        tv_copyto.setText(copyto);
                    } else {
                        // An empty copied-to value hides its whole row.
                        ll_copyto.setVisibility(View.GONE);
                    }
                    // ======设置点击详情
                    // 动态获得宽度限制

                    int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                    // Each left-hand text is capped at screen width minus its right-hand
                    // neighbour's text width, so theme shares a line with the document number and
                    // the sending organization with the date when they fit.
                    int wide1 = (int) (screenWidth - measureTextLength(tv_documentnum));
                    int wide2 = (int) (screenWidth - measureTextLength(tv_applydate));
                    tv_themecategory.setMaxWidth(wide1);
                    tv_sendorganization.setMaxWidth(wide2);

                    // Repeats the one-line test for the organization and copied-to rows, each with
                    // its own label and toggle width.
                    isSingleSWJG = screenWidth - tv_beforereceiveorg.getWidth()
                            - tv_details1.getWidth() > measureTextLength(tv_recieveorganization);

                    isSingleCSR = screenWidth - tv_beforecopyto.getWidth()
                            - tv_details2.getWidth() > measureTextLength(tv_copyto);

                    if (isSingleSWJG) {
                        tv_details1.setVisibility(View.INVISIBLE);
                        tv_recieveorganization.setSingleLine(true);
                    } else {
                        tv_details1.setVisibility(View.VISIBLE);
                        tv_details1.setText("详情");
                        isMoreSWJG = true;
                    }
                    if (isSingleCSR) {
                        tv_details2.setVisibility(View.INVISIBLE);
                        tv_copyto.setSingleLine(true);
                    } else {
                        tv_details2.setVisibility(View.VISIBLE);
                        tv_details2.setText("详情");
                        isMoreCSR = true;
                    }

                    // Each toggle flips between full text with the hide label and one line with
                    // the details label.
                    tv_details1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (isMoreSWJG) {
                                tv_details1.setText("隐藏");
                                tv_recieveorganization
                                        .setSingleLine(false);
                                isMoreSWJG = false;

                            } else {
                                tv_details1.setText("详情");
                                tv_recieveorganization.setSingleLine(true);
                                isMoreSWJG = true;
                            }
                        }
                    });
                    tv_details2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (isMoreCSR) {
                                tv_details2.setText("隐藏");
                                tv_copyto.setSingleLine(false);
                                isMoreCSR = false;
                            } else {
                                tv_details2.setText("详情");
                                tv_copyto.setSingleLine(true);
                                isMoreCSR = true;
                            }
                        }
                    });

                }
            } else {
                // ========设置标题===================================
                mallName = mNotificationInfo.mallName;
                if (mallName == null || "".equals(mallName)) {
                    tv_addressee.setText("暂无数据");
                } else {
                    // 设置会销会务的标题
                    tv_addressee.setText(mallName);
                }
                TextView tv_sjr = (TextView) window.findViewById(R.id.tv_sjr);
                isSingle = width - tv_sjr.getWidth() - tv_details.getWidth() > measureTextLength(tv_addressee);
                if (isSingle) {
                    tv_details.setVisibility(View.INVISIBLE);
                    tv_addressee.setSingleLine(true);
                } else {
                    tv_details.setVisibility(View.VISIBLE);
                    tv_details.setText("详情");
                    isMore = true;
                }
            }

        } else {

            mallName = mNotificationInfo.mallName;
            if (mallName == null || "".equals(mallName)) {
                tv_addressee.setText("暂无数据");
            } else {
                // 设置会销会务的标题
                tv_addressee.setText(mallName);
            }
            TextView tv_sjr = (TextView) window.findViewById(R.id.tv_sjr);
            isSingle = width - tv_sjr.getWidth() - tv_details.getWidth() > measureTextLength(tv_addressee);
            if (isSingle) {
                tv_details.setVisibility(View.INVISIBLE);
                tv_addressee.setSingleLine(true);
            } else {
                tv_details.setVisibility(View.VISIBLE);
                tv_details.setText("详情");
                isMore = true;
            }
        }

        // The history info's logo wins over the notice's own logoUrl; the default head image
        // covers an empty or failed load.
        if (chatMsgHistoryInfo != null) {
            mSenderHeadString = chatMsgHistoryInfo.getLogoUrl();
        } else {
            mSenderHeadString = mNotificationInfo.logoUrl;
        }
        ImageUtils.setImage(mSenderHeadString,
                R.drawable.zxchat_ic_notice_default_head, mSenderHeadImageView);
        // Web notices: the message up to the first ^@ becomes a URL loaded into the embedded
        // WebView.
        if (mNotificationInfo.notifyAuthor.equals("公司制度")
                || "url_tongzhi".equals(mNotificationInfo.messagetype)) {
            webview_link.setVisibility(View.VISIBLE);
                /*
				 * 判断链接前后是否包含^@
				 *
				 */
            mNoticeTitleString = mNotificationInfo.title;
            if ("url_tongzhi".equals(mNotificationInfo.messagetype)) {
                tv_notice_detail_title.setText(mNoticeTitleString);
            }
            // No ^@ means the whole message is used.
            int i = mNotificationInfo.message.indexOf("^@");
            if (i != -1) {
                substr = mNotificationInfo.message.substring(0, i);
            } else {
                substr = mNotificationInfo.message;
            }

            if (substr.startsWith("www.") || substr.startsWith("WWW.")
                    || substr.startsWith("m.") || substr.startsWith("M.")) {
                urlString = "http://" + substr;
            } else if (substr.endsWith(".com") || substr.endsWith(".COM")
                    || substr.endsWith(".cn") || substr.endsWith(".CN")
                    || substr.endsWith(".gov") || substr.endsWith(".GOV")
                    || substr.endsWith(".net") || substr.endsWith(".NET")
                    || substr.endsWith(".edu") || substr.endsWith(".EDU")
                    || substr.endsWith(".org") || substr.endsWith(".ORG")
                    || substr.endsWith(".com.cn") || substr.endsWith(".COM.CN")) {
                if (substr.startsWith("http") || substr.startsWith("https")
                        || substr.startsWith("HTTP")
                        || substr.startsWith("HTTPS")) {
                    urlString = substr;
                } else {
                    urlString = "http://www." + substr;
                }
            } else {
                urlString = substr;
            }
            // 公司制度 pages get the access token, JSON-encoded and DES-encrypted, appended after an &
            // as encryptPara; if encryption fails the parameter is appended empty.
            if (mNotificationInfo.notifyAuthor.equals("公司制度")) {
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    String currenttimemillis = System.currentTimeMillis() + "";
                    String oatoken = Constant.ACCESSTOKEN;
                    map.put("oatoken", oatoken);
                    String jsonData = new Gson().toJson(map);
                    String encryptData = "";
                    try {
                        encryptData = DESUtils.encrypt(jsonData,
                                Constant.APP_CODE);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    StringBuilder stringBuilder = new StringBuilder(urlString);
                    stringBuilder.append("&encryptPara=" + encryptData);
                    urlString = stringBuilder.toString();

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (urlString.contains("work.portal.example")
                    || urlString.contains("oajk.3g.portal.example")
                    || urlString.contains("test.work.lodging.example")
                    || urlString.contains("login.3g.portal.example")
                    || urlString.contains("auth.3g.portal.example")
                    || urlString.contains("192.168.106.176")) {
                String deviceId = Utils
                        .getDeviceId(this);
                String versionName = Utils
                        .versionName(this);
            }
            // setWebView must install the cookie-syncing client before callWebView loads the URL.
            setWebView();
            callWebView();
        } else {
            // Non-web notices: text, images, a link card or a voice clip.
            mVoicePlayImageView = (ImageView) window.findViewById(R.id.iv_notice_detail_voice);

            mSenderNameString = mNotificationInfo.notifyAuthor;
            mNoticeTimeString = mNotificationInfo.notifyTime;
            mNoticeTitleString = mNotificationInfo.title;

            List<String> picUrlList = null;
            // Layout is text^@url1^@url2: the part before the first ^@ is the text and the rest is
            // split on ^@ into image URLs. Example: hello^@a.jpg^@b.jpg gives text hello and two
            // images.
            if (mNotificationInfo.message.lastIndexOf("^@") != -1) {
                picUrl = mNotificationInfo.message.substring(mNotificationInfo.message.indexOf("^@")+2,mNotificationInfo.message.length()).split("\\^@");
                picUrlList = new ArrayList<String>(Arrays.asList(picUrl));
                mTextContentString = mNotificationInfo.message.substring(0,mNotificationInfo.message.indexOf("^@"));
            }else {
                mTextContentString = mNotificationInfo.message;
            }
            mSenderUserId = mNotificationInfo.sendUserId;
            mVoiceLength = mNotificationInfo.notifyVoiceLenght;
            isOneLine = true;

            sentTo = mNotificationInfo.sentTo;
            requestId = mNotificationInfo.requestId;
            mIsMyNotice = false;

            gv_notify_detail = (GridView) window.findViewById(R.id.gv_notify_detail);
            // The image grid shows only when at least one URL was found.
            if (picUrlList != null && picUrlList.size() > 0) {
                gv_notify_detail.setVisibility(View.VISIBLE);
                adapter = new ShowPictureAdapter(picUrlList);
                gv_notify_detail.setAdapter(adapter);
            } else {
                gv_notify_detail.setVisibility(View.GONE);
            }

            // Registers a one-shot listener that records the addressee width after layout.
            getViewWidth(tv_addressee);

            // tongzhi, liuchengcuiban, gongzi and gongzicuiban show text or a link card; any other
            // type is shown as a voice clip.
            if ("tongzhi".equals(mNotificationInfo.messagetype)
                    || "liuchengcuiban".equals(mNotificationInfo.messagetype)
                    || "gongzi".equals(mNotificationInfo.messagetype)
                    || "gongzicuiban".equals(mNotificationInfo.messagetype)) {
                // A non-empty link title in either the notice or the history info switches to the
                // link card, hiding text and voice.
                if ((mNotificationInfo.linkTitle != null && !"".equals(mNotificationInfo.linkTitle))
                        || (chatMsgHistoryInfo != null
                        && chatMsgHistoryInfo.getLinkTitle() != null && !""
                        .equals(chatMsgHistoryInfo.getLinkTitle()))) {
                    mTextContentTextView.setVisibility(View.GONE);
                    mVoiceContentLayout.setVisibility(View.GONE);
                    rl_link.setVisibility(View.VISIBLE);
                    // With history info, its link image, description and title are used and the
                    // title is copied to the detail title; otherwise the notice's own link fields
                    // are used. An empty description falls back to substr.
                    if (chatMsgHistoryInfo != null) {
                        ImageUtils.setImage(chatMsgHistoryInfo.getLinkUrl(),
                                R.drawable.zxchat_chat_default_link_logo,
                                iv_link_portrait);
                        int i = mNotificationInfo.message.indexOf("^@");
                        if (i != -1) {
                            substr = mNotificationInfo.message
                                    .substring(0, i);
                        } else {
                            substr = mNotificationInfo.message;
                        }

                        String linkContent = "";
                        if (!TextUtils.isEmpty(chatMsgHistoryInfo.getLinkDesc())) {
                            linkContent = chatMsgHistoryInfo.getLinkDesc();
                        } else {
                            linkContent = substr;
                        }
                        tv_link_content.setText(linkContent);

                        if (!TextUtils.isEmpty(chatMsgHistoryInfo.getLinkTitle())) {
                            tv_link_tittle.setVisibility(View.VISIBLE);
                            String linkTitle = chatMsgHistoryInfo.getLinkTitle();
                            String shownTitle = "";
                            // Backslashes are stripped from titles holding escaped quotes: a\"b\"
                            // becomes a"b".
                            if (linkTitle.contains("\\\"")) {
                                String[] strings = linkTitle.split("\\\\");
                                for (int j = 0; j < strings.length; j++) {
                                    shownTitle = shownTitle + strings[j];
                                }
                            } else {
                                shownTitle = linkTitle;
                            }
                            tv_link_tittle.setText(shownTitle);
                            tv_notice_detail_title.setText(shownTitle);
                        } else {
                            tv_link_tittle.setVisibility(View.INVISIBLE);
                            tv_notice_detail_title.setVisibility(View.GONE);
                        }
                    } else {
                        ImageUtils.setImage(mNotificationInfo.linkPicUrl,
                                R.drawable.zxchat_chat_default_link_logo,
                                iv_link_portrait);
                        int i = mNotificationInfo.message.indexOf("^@");
                        if (i != -1) {
                            substr = mNotificationInfo.message
                                    .substring(0, i);
                        } else {
                            substr = mNotificationInfo.message;
                        }
                        String linkContent = "";
                        if (!TextUtils.isEmpty(mNotificationInfo.linkDesc)) {
                            linkContent = mNotificationInfo.linkDesc;
                        } else {
                            linkContent = substr;
                        }
                        tv_link_content.setText(linkContent);

                        if (!TextUtils.isEmpty(mNotificationInfo.linkTitle)) {
                            tv_link_tittle.setVisibility(View.VISIBLE);
                            String linkTitle = mNotificationInfo.linkTitle;
                            String shownTitle = "";
                            if (linkTitle.contains("\\\"")) {
                                String[] strings = linkTitle.split("\\\\");
                                for (int j = 0; j < strings.length; j++) {
                                    shownTitle = shownTitle + strings[j];
                                }
                            } else {
                                shownTitle = linkTitle;
                            }
                            tv_link_tittle.setText(shownTitle);
                        } else {
                            tv_link_tittle.setVisibility(View.INVISIBLE);
                        }

                    }
                    // Uses the same normalization as the web branch, plus a mail. prefix, and
                    // opens the result in ChatCommonWebActivity with sharing enabled. CLEAR_TOP
                    // clears any activities above an existing instance of it in the task.
                    rl_link.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String message = null;
                            if (substr.startsWith("www.")
                                    || substr.startsWith("WWW.")
                                    || substr.startsWith("m.")
                                    || substr.startsWith("M.")
                                    || substr.startsWith("mail.")) {
                                message = "http://" + substr;
                            } else if (substr.endsWith(".com")
                                    || substr.endsWith(".COM")
                                    || substr.endsWith(".cn")
                                    || substr.endsWith(".CN")
                                    || substr.endsWith(".gov")
                                    || substr.endsWith(".GOV")
                                    || substr.endsWith(".net")
                                    || substr.endsWith(".NET")
                                    || substr.endsWith(".edu")
                                    || substr.endsWith(".EDU")
                                    || substr.endsWith(".org")
                                    || substr.endsWith(".ORG")
                                    || substr.endsWith(".com.cn")
                                    || substr.endsWith(".COM.CN")) {
                                if (substr.startsWith("http")
                                        || substr.startsWith("https")
                                        || substr.startsWith("HTTP")
                                        || substr.startsWith("HTTPS")) {
                                    message = substr;
                                } else {
                                    message = "http://www." + substr;
                                }
                            } else {
                                message = substr;
                            }
                            Intent intent = new Intent(mContext,
                                    ChatCommonWebActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("chatCommonUrl", message);
                            intent.putExtra("needParsedUrl", message);
                            intent.putExtra("hasShareOp", true);
                            intent.putExtra("fromActivity", "ChatNotifyDetailActivity");
                            startActivity(intent);
                        }
                    });
                } else {
                    // Plain text path: the detail title shows the notice title.
                    tv_notice_detail_title.setText(mNotificationInfo.title);
                    if ("liuchengcuiban".equals(mNotificationInfo.messagetype)) {
                        if ("gongzicuiban"
                                .equals(mNotificationInfo.messagetype)) {
                            UserBehaviorStatTask statTask = new UserBehaviorStatTask(
                                    "2");
                            statTask.execute();
                        }
                        // liuchengcuiban shows the examine view with this activity as its click
                        // listener.
                        tv_notice_detail_examine.setVisibility(View.VISIBLE);

                        tv_notice_detail_examine.setOnClickListener(this);

                    } else if ("gongzi".equals(mNotificationInfo.messagetype)
                            || "gongzicuiban".equals(mNotificationInfo.messagetype)) {
                        // Salary notices log statistic 1 before the text is built.
                        UserBehaviorStatTask statTask = new UserBehaviorStatTask(
                                "1");
                        statTask.execute();
                        // The span covers the 8 characters starting at i, which is exactly the
                        // length of 更多-钱包-工资; when the phrase is absent i is -1 and no span is
                        // added.
                        int i = mTextContentString.indexOf("更多-钱包-工资");

                        spanString = new SpannableString(
                                mTextContentString);
                        ClickableSpan span = new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                // Opens the wallet only when cached wallet JSON exists, isshow is
                                // true and isagree is true; isagree false shows an explanation
                                // dialog, and an empty cache or isshow not true shows the
                                // no-access toast.
                                if (!com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(SharedPrefUtils.getInstance().getWalletJson(mContext, Constant.USER_ID))) {
                                    String json = SharedPrefUtils.getInstance().getWalletJson(mContext, Constant.USER_ID);
                                    EmployeeWalletPayrollBean bean = JsonParser.json2Bean(json, EmployeeWalletPayrollBean.class);

                                    if (!TextUtils.isEmpty(bean.getData().getIsshow())
                                            && "true".equals(bean.getData().getIsshow())) {
                                        if (!TextUtils.isEmpty(bean.getData().getIsagree())) {
                                            String isAgree = bean.getData().getIsagree();
                                            if ("true".equals(isAgree)) {
                                                UserBehaviorStatTask statTask = new UserBehaviorStatTask("3");
                                                statTask.execute();

                                                Intent intent = new Intent(mContext,
                                                        FangEmployeeWalletActivity.class);
                                                mContext.startActivity(intent);
                                                overridePendingTransition(R.anim.push_left_in,
                                                        R.anim.push_left_out);

                                            } else if ("false".equals(isAgree)) {
                                                WindowManager mWM = getWindowManager();
                                                int screenWidth = mWM.getDefaultDisplay().getWidth();
                                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                                View view = View.inflate(getApplicationContext(),
                                                        R.layout.zxchat_chat_wallet_operate_point, null);
                                                final AlertDialog pointDialog = builder.create();

                                                pointDialog.show();
                                                android.view.WindowManager.LayoutParams params = pointDialog
                                                        .getWindow().getAttributes();
                                                // The dialog is four fifths of screen width: 1080 px
                                                // gives 864 px.
                                                params.width = screenWidth * 4 / 5;
                                                pointDialog.getWindow().setAttributes(params);
                                                pointDialog.getWindow().setContentView(view);
                                                // Clearing FLAG_ALT_FOCUSABLE_IM lets views in the
                                                // dialog take the soft keyboard.
                                                pointDialog.getWindow().clearFlags(
                                                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                                                TextView tv_confirm = (TextView) view
                                                        .findViewById(R.id.tv_confirm);
                                                tv_confirm.setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        pointDialog.dismiss();
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        Utils.showToast(
                                                mContext,
                                                getResources().getString(
                                                        R.string.zxchat_notify_no_access));
                                    }
                                } else {
                                    Utils.showToast(
                                            mContext,
                                            getResources().getString(
                                                    R.string.zxchat_notify_no_access));
                                }
                            }
                        };
                        if (i != -1) {
                            spanString.setSpan(span, i, i + 8,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }

                    }

                    mTextContentTextView.setVisibility(View.VISIBLE);
                    mVoiceContentLayout.setVisibility(View.GONE);

                    rl_link.setVisibility(View.GONE);
                    // Seven or more consecutive digits anywhere, across line breaks because of
                    // DOTALL, turn on every autolink kind: a text containing 1234567 matches, one
                    // with only 123456 does not.
                    String regex = ".*\\d{7,}.*";
                    Pattern p = Pattern.compile(regex, Pattern.DOTALL);

                    if (p.matcher(mTextContentString).matches()) {
                        mTextContentTextView.setAutoLinkMask(Linkify.ALL);
                    }
                    // Only gongzi shows the span text; the other types show the plain text.
                    if ("gongzi".equals(mNotificationInfo.messagetype)) {
                        mTextContentTextView.setText(spanString);
                    } else {
                        mTextContentTextView.setText(mTextContentString);
                    }
                    mTextContentTextView.setClickable(false);
                    mTextContentTextView.setMovementMethod(new LinkMovementClickMethod());
                    CharSequence charText = mTextContentTextView.getText();
                    // Each URLSpan that autolinking created is replaced by a NoticeURLSpan over
                    // the same range, so taps get this class's email, number and web handling and
                    // the custom link colour.
                    if (!TextUtils.isEmpty(charText)
                            && charText instanceof Spannable) {
                        Spannable sp = (Spannable) mTextContentTextView
                                .getText();
                        URLSpan[] urlSpans = sp.getSpans(0, charText.length(),
                                URLSpan.class);
                        for (URLSpan urlSpan : urlSpans) {
                            int start = sp.getSpanStart(urlSpan);
                            int end = sp.getSpanEnd(urlSpan);
                            sp.removeSpan(urlSpan);
                            URLSpan urlSpan1 = new NoticeURLSpan(urlSpan.getURL());
                            sp.setSpan(urlSpan1, start, end, 0);
                        }
                    }
                }
            } else {
                rl_link.setVisibility(View.GONE);
                tv_notice_detail_title.setText(mNotificationInfo.title);
                mTextContentTextView.setVisibility(View.GONE);
                mVoiceContentLayout.setVisibility(View.VISIBLE);

                // Example: a 12-second clip shows as 12''.
                mVoiceLengthTextView.setText(mVoiceLength + "''");
                mVoiceContentLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Another user's clip not yet downloaded (state other than 2) is first
                        // downloaded into a new cache file; a downloaded clip (state 2) plays from
                        // notifyVoiceLocal whoever sent it, or shows the failure toast when that
                        // path is empty.
                        if (!ChatInit.getUserInfo().username
                                .equals(mSenderUserId)
                                && mNotificationInfo.notifyFileState != 2) {
                            FilePostDown filePostDown = new FilePostDown(
                                    new FileBackDataI() {

                                        @Override
                                        public void onPostBack(String data,
                                                               boolean isSuccess, Object object) {
                                            // Success stores state 2 and the local path in the
                                            // database and in the in-memory notice, so the next
                                            // tap plays locally without downloading.
                                            if (isSuccess) {
                                                mNoiticeDbManager
                                                        .updateNoticeFileStateByNoticeId(
                                                                mNotificationInfo.ID,
                                                                2);
                                                mNoiticeDbManager
                                                        .updateNoticeVoiceLocalByNoticeId(
                                                                mNotificationInfo.ID,
                                                                data);
                                                mNotificationInfo.notifyFileState = 2;
                                                mNotificationInfo.notifyVoiceLocal = data;
                                                // A decoder starts only when none exists; playVoice
                                                // then runs the countdown and the stop or switch
                                                // logic.
                                                if (voiceDecoder == null) {
                                                    voiceDecoder = new VoiceDecoder(
                                                            data);
                                                    voiceDecoder.startPlay();
                                                }
                                                playVoice(
                                                        mVoicePlayImageView,
                                                        mNotificationInfo.notifyVoiceLenght,
                                                        mNotificationInfo.ID,
                                                        data,
                                                        1);
                                            } else {
                                                // Failure stores state 1, so the next tap retries
                                                // the download.
                                                mNotificationInfo.notifyFileState = 1;
                                                mNoiticeDbManager
                                                        .updateNoticeFileStateByNoticeId(
                                                                mNotificationInfo.ID,
                                                                1);
                                                Toast.makeText(mContext, "播放失败",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                            // Each download gets a fresh file name in the voice cache directory.
                            String cVoiceName = ChatFileCacheManager
                                    .getInstance().createVoiceFile();
                            String cVoiceFilePath = ChatFileCacheManager
                                    .getInstance().getVoicePath()
                                    + File.separator + cVoiceName;
                            filePostDown.execute(mNotificationInfo.notifyVoiceUrl,
                                    cVoiceFilePath);
                        } else if (ChatInit.getUserInfo().username
                                .equals(mSenderUserId)
                                && mNotificationInfo.notifyFileState == 2) {
                            if (TextUtils.isEmpty(mNotificationInfo.notifyVoiceLocal)) {
                                Toast.makeText(mContext, "播放失败",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (voiceDecoder == null) {
                                    voiceDecoder = new VoiceDecoder(
                                            mNotificationInfo.notifyVoiceLocal);
                                    voiceDecoder.startPlay();
                                }
                                playVoice(mVoicePlayImageView, mNotificationInfo.notifyVoiceLenght,
                                        mNotificationInfo.ID,
                                        mNotificationInfo.notifyVoiceLocal,
                                        1);
                            }
                        } else if (!ChatInit.getUserInfo().username
                                .equals(mSenderUserId)
                                && mNotificationInfo.notifyFileState == 2) {
                            if (TextUtils.isEmpty(mNotificationInfo.notifyVoiceLocal)) {
                                Toast.makeText(mContext, "播放失败",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (voiceDecoder == null) {
                                    voiceDecoder = new VoiceDecoder(
                                            mNotificationInfo.notifyVoiceLocal);
                                    voiceDecoder.startPlay();
                                }
                                playVoice(mVoicePlayImageView,
                                        mNotificationInfo.notifyVoiceLenght,
                                        mNotificationInfo.ID,
                                        mNotificationInfo.notifyVoiceLocal,
                                        1);
                            }
                        }
                    }
                });
            }
        }

        // Flips the addressee row between full text with the hide label and one line with the
        // details label, starting from the isMore value set above.
        tv_details.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isMore) {
                    tv_details.setText("隐藏");
                    tv_addressee.setSingleLine(false);
                    isMore = false;
                } else {
                    tv_details.setText("详情");
                    tv_addressee.setSingleLine(true);
                    isMore = true;
                }
            }
        });
    }

    /**
     * Returns the pixel width of the view's current text at its current text size, using the
     * shared Paint; the view's typeface is not applied.
     */
    public static float measureTextLength(TextView tv) {
        if (paint == null) {
            paint = new Paint();
        }
        // The text size is copied on every call because the Paint is shared across views.
        paint.setTextSize(tv.getTextSize());
        return paint.measureText(tv.getText() + "");
    }

    /**
     * Row holder kept in the convertView tag, so recycled rows skip the lookup of their image
     * view.
     */
    class ViewHolder {
        ImageView iv_show_pic;
    }

    /**
     * Turns on JavaScript, DOM storage, file access, zoom controls, wide viewport and overview
     * mode, turns password saving off, and installs ChatWebViewClient so every navigation goes
     * through the cookie sync.
     */
    @SuppressWarnings("deprecation")
    private void setWebView() {
        WebSettings settings = webview_link.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        webview_link.setWebViewClient(new ChatWebViewClient());
        webview_link.setWebChromeClient(new WebChromeClient());

    }

    /**
     * Token cookie first, then the sfut cookie; each goes to the two fixed portal domains and,
     * when isPortalHost accepts it, to the URL itself.
     */
    private void synCookies(String url) {
        synToken(url);
        synSfut(url);
    }

    /**
     * 和服务器同步token(权限验证需要)
     *
     */
    @SuppressWarnings("deprecation")
    private void synToken(String url) {
        // createInstance must run before CookieSyncManager.getInstance, which throws otherwise.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieMgr = CookieManager.getInstance();
        cookieMgr.setAcceptCookie(true);
        StringBuffer sb = new StringBuffer();
        // cookies是保存的pctoken
        sb.append(cookies + ";");
        sb.append(Constant.DEVICEID + ";");
        // Cookie string: pctoken, device ID, max-age of 2,592,000 seconds (30 × 24 × 60 × 60,
        // thirty days), the portal domain and path /.
        sb.append("max-age=" + (30 * 24 * 60 * 60) + ";");
        sb.append("Domain=.portal.example;");
        sb.append("Path=/");
        String fangUrl = ".portal.example/";
        String solvivoUrl = ".portal-legacy.example/";
        // 有待确定domain
        cookieMgr.setCookie(fangUrl, sb.toString());
        cookieMgr.setCookie(solvivoUrl, sb.toString());
        UtilsLog.e("xxxx", "synToken===" + url);
        // A page outside the portal hosts gets no cookie set for its own URL.
        if (isPortalHost(url)) {
            cookieMgr.setCookie(url, sb.toString());
        }

        // sync pushes the cookies to storage before the page request is made.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Accepts a URL whose lowercased host equals one of the two portal domains or ends with a dot
     * followed by one; a null URL, a URL without host, or a host that only shares a text suffix
     * without the dot returns false.
     */
    private boolean isPortalHost(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Locale.ROOT keeps lowercasing independent of the device language.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("portal.example") || host.endsWith(".portal.example")
                || host.equals("portal-legacy.example")
                || host.endsWith(".portal-legacy.example");
    }

    /**
     * 发送SFUT
     *
     */
    @SuppressWarnings("deprecation")
    private void synSfut(String url) {
        // Same cookie layout as synToken, with sfut= and Constant.SFUT as the first pair.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieMgr = CookieManager.getInstance();
        cookieMgr.setAcceptCookie(true);
        StringBuffer sb = new StringBuffer();
        sb.append("sfut=" + Constant.SFUT + ";");
        sb.append(Constant.DEVICEID + ";");
        sb.append("max-age=" + (30 * 24 * 60 * 60) + ";");
        sb.append("Domain=.portal.example;");
        sb.append("Path=/");
        String fangUrl = ".portal.example/";
        String solvivoUrl = ".portal-legacy.example/";
        // 有待确定domain
        cookieMgr.setCookie(fangUrl, sb.toString());
        cookieMgr.setCookie(solvivoUrl, sb.toString());
        UtilsLog.e("xxxx", "synSfut===" + url);
        if (isPortalHost(url)) {
            cookieMgr.setCookie(url, sb.toString());
        }

        CookieSyncManager.getInstance().sync();
    }

    /**
     * WebView client that re-syncs cookies on every navigation and hands document downloads from
     * the portal hosts to an external app.
     */
    private class ChatWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cookies are synced again at every page start, covering loads this client did not
            // start itself.
            synCookies(url);
            LogManagerControl.ShowLog("ChatCommonWebActivity", "onPageStarted,url=" + url, "V");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Download links on a portal host go to an external app with an encrypted payload of
            // timestamp, oatoken and token appended as encryptPara.
            if (url.contains("SysDocByAPPAct.do?method=mobiledownload") && isPortalHost(url)) {
                // 文件下载交给外部浏览器，附带加密参数
                Map<String, String> map = new HashMap<String, String>();
                String currenttimemillis = String.valueOf(System.currentTimeMillis());
                map.put("currenttimemillis", currenttimemillis);
                String pctoken = getSharedPreferences("user_data", Context.MODE_PRIVATE)
                        .getString("pctoken", null);
                // A missing or =-less pctoken gives an empty oatoken instead of throwing.
                String[] pctokenParts = pctoken == null ? new String[0] : pctoken.split("=");
                String oatoken = pctokenParts.length > 1 ? pctokenParts[1] : "";
                map.put("oatoken", oatoken);
                map.put("token", Constant.ACCESSTOKEN);
                String jsonData = new Gson().toJson(map);
                String encryptData = "";
                try {
                    encryptData = DESUtils.encrypt(jsonData,
                            Constant.APP_CODE);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                StringBuilder sb = new StringBuilder(url);
                sb.append("&encryptPara=" + encryptData);
                Uri uri = Uri.parse(sb.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                synCookies(url);
                view.loadUrl(url);
            }
            // Both branches return true, so the WebView never loads a URL by itself; the else
            // branch loads it explicitly after syncing cookies.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Kept for the last finished page.
            cookieStr = cookieManager.getCookie(url);
            LogManagerControl.ShowLog("ChatCommonWebActivity", "读取用户的cookies", "V");
            super.onPageFinished(view, url);
        }
    }

    private void callWebView() {
        if (urlString.startsWith("www.") || urlString.startsWith("WWW.")) {
            httpUrl = "http://" + urlString;
        } else {
            httpUrl = urlString;
        }
        synCookies(httpUrl);
        webview_link.loadUrl(httpUrl);
    }

    /**
     * Rounds dp to pixels: at density 3.0, 30 dp gives 90 + 0.5 truncated to 90, and 245 dp gives
     * 735.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Grid adapter over the notice's image URLs: one image is shown alone at its own aspect ratio,
     * two or more as squares in three columns.
     */
    public class ShowPictureAdapter extends BaseAdapter {
        private List<String> data;

        public ShowPictureAdapter(List<String> url) {
            data = url;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Sets the grid's column count from the list size on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is offered.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = RelativeLayout
                        .inflate(mContext,
                                R.layout.zxchat_chat_notifydetail_pic_item, null);
                holder.iv_show_pic = (ImageView) convertView.findViewById(R.id.iv_show_pic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // 30 dp of side margin, used only by the multi-image size below.
            int left_right = dip2px(mContext, 30);
            if (data.size() == 1) {
                gv_notify_detail.setNumColumns(1);

                ImageUtils.displayImage(data.get(position),
                        holder.iv_show_pic,
                        R.drawable.zxchat_chat_not_load_or_upload);
                // The listener sizes the lone image once its bitmap arrives.
                ImageUtils.displayImage(data.get(position),
                        holder.iv_show_pic,
                        R.drawable.zxchat_chat_not_load_or_upload,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {

                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1,
                                                        FailReason arg2) {

                            }

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {

                            }

                            @Override
                            public void onLoadingComplete(String arg0, View arg1,
                                                          Bitmap loadedImage) {
                                // The longer side is capped at 245 dp, keeping the aspect ratio.
                                // At density 3.0 (cap 735 px) a 1470 × 980 bitmap gets zoom 0.5
                                // and 735 × 490, a 500 × 300 bitmap keeps its size, and a square
                                // above the cap becomes 735 × 735.
                                int w = loadedImage.getWidth();
                                int h = loadedImage.getHeight();
                                int standard = dip2px(mContext, 245);
                                if (w > h) {
                                    if (w > standard && h > standard) {
                                        float zoomW = (float) standard / w;
                                        singleWidth = standard;
                                        singleHeight = (int) (h * zoomW);
                                    } else if (w > standard && h < standard) {
                                        float zoomW = (float) standard / w;
                                        singleWidth = standard;
                                        singleHeight = (int) (h * zoomW);
                                    } else {
                                        singleHeight = h;
                                        singleWidth = w;
                                    }
                                } else if (h > w) {
                                    if (h > standard && w > standard) {
                                        float zoomH = (float) standard / h;
                                        singleHeight = standard;
                                        singleWidth = (int) (w * zoomH);

                                    } else if (h > standard && w < standard) {
                                        float zoomH = (float) standard / h;
                                        singleHeight = standard;
                                        singleWidth = (int) (w * zoomH);
                                    } else {
                                        singleHeight = h;
                                        singleWidth = w;
                                    }
                                } else {
                                    if (w > standard && h > standard) {
                                        singleWidth = standard;
                                        singleHeight = standard;
                                    } else {
                                        singleHeight = h;
                                        singleWidth = w;
                                    }
                                }
                                // The size is also kept in the fields, so a later getView applies
                                // it at once.
                                holder.iv_show_pic.getLayoutParams().height = singleHeight;
                                holder.iv_show_pic.getLayoutParams().width = singleWidth;
                            }
                        });
                // Before the first load both fields are 0 and the layout size stays as inflated.
                if (singleHeight != 0 || singleWidth != 0) {
                    holder.iv_show_pic.getLayoutParams().height = singleHeight;
                    holder.iv_show_pic.getLayoutParams().width = singleWidth;
                }

            } else {
                // Each square is (screen width − 30 dp − 10 dp) / 3: at 1080 px and density 3.0
                // that is (1080 − 90 − 30) / 3 = 320 px.
                gv_notify_detail.setNumColumns(3);
                int space = dip2px(mContext, 10);
                holder.iv_show_pic.getLayoutParams().height = (mContext.getResources().getDisplayMetrics().widthPixels - left_right - space) / 3;
                holder.iv_show_pic.getLayoutParams().width = holder.iv_show_pic.getLayoutParams().height;
                ImageUtils.displayImage(data.get(position),
                        holder.iv_show_pic,
                        R.drawable.zxchat_chat_not_load_or_upload);
            }

            return convertView;
        }
    }

    /**
     * Records tv's measured width after its next layout, then removes the listener so it runs
     * once; until then tv_addressee_width keeps its earlier value.
     */
    private void getViewWidth(TextView tv) {
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                tv_addressee_width = tv.getMeasuredWidth();
            }
        });
    }

    /**
     * Toggles playback for one notice. When nothing plays it stores image, direction and ID and
     * starts a one-second countdown. While playing, the same ID stops decoder and timer and
     * restores the idle icon; another ID restores the previous icon, stops the old decoder, starts
     * one for the new data and calls itself.
     */
    public void playVoice(final ImageView mImageView, final int time, String touchid,
                          String data, final int iscom) {
        if (!isStartVoice) {
            lastImageView = mImageView;
            lastIsComMsg = iscom;
            touchId = touchid;
            isStartVoice = true;
            mTimer = new Timer();
            final Timer voiceTimer = mTimer;
            TimerTask mTimerTask = new TimerTask() {
                // Counts down from time + 2: for a 3-second clip i starts at 5, so ticks 4, 3, 2,
                // 1 and 0 are sent and the next run cancels the timer.
                int i = time + 2;

                @Override
                public void run() {
                    i--;
                    if (i < 0) {
                        voiceTimer.cancel();
                        return;
                    }
                    Message msg = new Message();
                    msg.what = voiceTickMsgWhat;
                    msg.arg1 = i;
                    msg.arg2 = iscom;
                    msg.obj = mImageView;
                    mHandler.sendMessage(msg);
                }
            };
            // The first tick runs at once, then every 1000 ms on the timer thread; mHandler moves
            // the ticks to the main thread.
            mTimer.schedule(mTimerTask, 0, 1000);
        } else {
            // The running timer is cancelled before deciding between stop and switch.
            mTimer.cancel();
            mTimer.purge();
            // Same ID: stop completely and show the idle icon for this clip's direction.
            if (touchId.equals(touchid)) {
                touchId = "";
                isStartVoice = false;
                if (voiceDecoder != null) {
                    voiceDecoder.stopPlay();
                }
                voiceDecoder = null;
                mTimer.cancel();
                mTimer.purge();
                if (iscom == 1) {
                    mImageView.setImageResource(R.drawable.zxchat_yuyind03);
                } else {
                    mImageView
                            .setImageResource(R.drawable.zxchat_yuyindright_03);
                }
            } else {
                // Different ID: restore the previous clip's idle icon by its stored direction.
                if (lastIsComMsg == 0) {
                    if (lastImageView != null) {
                        lastImageView
                                .setImageResource(R.drawable.zxchat_yuyindright_03);
                    }
                } else if (lastIsComMsg == 1) {
                    if (lastImageView != null) {
                        lastImageView
                                .setImageResource(R.drawable.zxchat_yuyind03);
                    }
                }
                isStartVoice = false;
                touchId = touchid;
                if (voiceDecoder != null) {
                    voiceDecoder.stopPlay();
                }
                voiceDecoder = null;
                mTimer.cancel();
                mTimer.purge();
                if (voiceDecoder == null) {
                    voiceDecoder = new VoiceDecoder(data);
                    voiceDecoder.startPlay();
                }
                // isStartVoice is false by now, so the recursive call takes the start branch for
                // the new clip.
                playVoice(mImageView, time, touchid, data, iscom);
            }
        }
    }

    /**
     * Colours links #6c96c6 and routes taps: email addresses to a confirm dialog, texts with seven
     * or more digits that Tools.isOnlyUrl rejects to an ACTION_VIEW intent, and everything else to
     * ChatCommonWebActivity.
     */
    private class NoticeURLSpan extends URLSpan {

        private String mNoticeUrl;

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#6c96c6"));
        }

        /**
         * The URL is kept as mNoticeUrl for the web-page intent extras.
         */
        public NoticeURLSpan(String url) {
            super(url);
            mNoticeUrl = url;
        }

        @Override
        public void onClick(View view) {
            hiddenSoftkeyBoard();
            String regex1 = "\\w+@\\w+(\\.\\w+)+";
            // Same seven-digit pattern as the autolink check in initDialogData.
            Pattern p = Pattern.compile(".*\\d{7,}.*", Pattern.DOTALL);
            if (getURL().substring(7).matches(regex1)) {
                // 邮件
                popSendEmaiDialog();
            } else if (p.matcher(getURL()).matches()
                    && !Tools.isOnlyUrl(getURL())) {
                // 电话
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(getURL());
                intent.setData(content_url);
                mContext.startActivity(intent);
            } else {
                // Non-email, non-number links open in ChatCommonWebActivity with sharing enabled,
                // like the link card.
                Intent intent = new Intent(mContext, ChatCommonWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("chatCommonUrl", mNoticeUrl);
                intent.putExtra("needParsedUrl", mNoticeUrl);
                intent.putExtra("hasShareOp", true);
                intent.putExtra("fromActivity", "ChatNotifyDetailActivity");
                startActivity(intent);
            }
        }

        /**
         * 隐藏软键盘
         */
        private void hiddenSoftkeyBoard() {
            // Hides the keyboard from whichever view holds focus; the cast works because mContext
            // is this activity.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusView = ((Activity) mContext).getCurrentFocus();
            if (focusView != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            imm.showSoftInput(null, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        /**
         * 弹出发邮件的dialog
         */
        private void popSendEmaiDialog() {
            // Builds the confirm dialog for an email address shown without its seven-character
            // scheme prefix.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View view = View.inflate(mContext,
                    R.layout.zxchat_chat_send_email_dialog, null);
            TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
            TextView tv_cancle_dialog = (TextView) view.findViewById(R.id.tv_cancle_dialog);
            TextView tv_dialogcontent = (TextView) view.findViewById(R.id.tv_dialogcontent);
            tv_dialogcontent.setText("向 " + getURL().substring(7) + " 发邮件?");
            tv_cancle_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons dismiss and null the dialog, so the next email tap builds a
                    // fresh one.
                    if (sendEmailDialog != null && sendEmailDialog.isShowing()) {
                        sendEmailDialog.dismiss();
                        sendEmailDialog = null;
                    }
                }
            });
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(getURL());
                    intent.setData(content_url);
                    mContext.startActivity(intent);
                    if (sendEmailDialog != null && sendEmailDialog.isShowing()) {
                        sendEmailDialog.dismiss();
                        sendEmailDialog = null;
                    }
                }
            });
            // The view is set before show so the dialog uses the custom layout.
            sendEmailDialog = builder.create();
            sendEmailDialog.setView(view);
            sendEmailDialog.show();
        }

    }

    /**
     * Observer-driven twin of makeBiDuDialog(): same layouts, sizing and buttons, for a notice
     * passed in rather than read from listBidu.
     */
    private void makeBiDuDialog(NotificationInfo noInfo) {
        final NotificationInfo notificationInfo = noInfo;
        final String notifiID = notificationInfo.ID;
        final String messagID = notificationInfo.messageID;
        AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
        AlertDialog ad = ab.create();
        ad.setCancelable(false);
        ad.show();
        final Window window = ad.getWindow();
        if (notificationInfo.notifyAuthor.equals("公司制度")
                || "url_tongzhi".equals(notificationInfo.messagetype)) {
            window.setContentView(R.layout.activity_must_read_web);
            if (notificationInfo.notifyAuthor.equals("公司制度")) {
                ll_close = (LinearLayout) window.findViewById(R.id.ll_close);
                ll_makesure_in_gszd = (LinearLayout) window
                        .findViewById(R.id.ll_makesure_in_gszd);
                btn_sure = (Button) window.findViewById(R.id.btn_sure);
                canClose = true;
                btn_sure.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!canClose) {

                        } else {
                            // 上传isLimit
                            String limitcode = getApplicationContext()
                                    .getSharedPreferences("user_data",
                                            MODE_PRIVATE).getString(
                                            "isLimitCode", null);
                            if (limitcode != null && !limitcode.equals("1")) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, String> pairs = new HashMap<>();
                                        pairs.put("token", Constant.ACCESSTOKEN);
                                        pairs.put("deviceId", Constant.DEVICEID);
                                        String jsonData = new Gson()
                                                .toJson(pairs);
                                        Map<String, String> encryptMap = new HashMap<String, String>();
                                        String encryptData = "";
                                        try {
                                            encryptData = DESUtils.encrypt(
                                                    jsonData, Constant.APP_CODE);
                                            encryptMap.put("OAInterEncryptPara",
                                                    encryptData);
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                        String url = Constant.PETFINET_TYPE
                                                + "app/im/UserDetailsAct.do?method=insertOrUpdateIsLimit";
                                        try {
                                            HttpApi.postRequest(url, encryptMap);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            HashMap<String, String> map = new HashMap<String, String>();
                            String messagekey = UUID.randomUUID().toString();
                            map.put("command", "setNoticeRead");
                            map.put("messagekey", messagekey);
                            map.put("form", ChatInit.getImusername());
                            map.put("sendto", "");
                            map.put("clienttype", "phone");
                            map.put("type", "oa");
                            map.put("message", notifiID);
                            UtilsLog.e("xxxx",
                                    "setNoticeRead===" + map.toString());
                            if (ZXChat_ChatService.client == null) {
                                ZXChat_ChatService.client = WebSocketClient
                                        .getInstance();
                            }
                            ZXChat_ChatService.client.send(Tools
                                    .getJsonForMap(map));
                            mNoiticeDbManager.updateNoticeStateByNoticeId(
                                    notifiID, messagID, 0);
                            ChatManager
                                    .getInstance()
                                    .getChatMsgManager()
                                    .notifyObservers(
                                            new ObserverManager(ObserverManager.OM_NOTICE_LIST_DELETE_NOTICE));
                            ad.dismiss();
                            // Still advances biDuCount and calls checkBiduNotice, which opens
                            // listBidu[biDuCount] whenever that index is 0 or more.
                            biDuCount--;
                            checkBiduNotice();

                            String string = notificationInfo.message
                                    .split("&")[1];
                            String docid = string.split("=")[1];
                            new CompanyRulesMakeSureTask().execute(docid);
                        }

                    }
                });
            }

        } else {
            window.setContentView(R.layout.activity_must_read);
        }
        WindowManager m = getWindowManager();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;

        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (width * 0.9);
        lp.height = height;
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        lp.y = 62;
        lp.windowAnimations = 0;
        lp.flags = android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.6f;
        lp.format = PixelFormat.TRANSPARENT;
        window.setAttributes(lp);
        final LinearLayout rl_mustread = (LinearLayout) window
                .findViewById(R.id.rl_mustread);

        initDialogData(window, notificationInfo);

        final ImageButton close = (ImageButton) rl_mustread
                .findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 上传isLimit
                String limitcode = getApplicationContext()
                        .getSharedPreferences("user_data", MODE_PRIVATE)
                        .getString("isLimitCode", null);
                if (limitcode != null && !limitcode.equals("1")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> pairs = new HashMap<>();
                            pairs.put("token", Constant.ACCESSTOKEN);
                            pairs.put("deviceId", Constant.DEVICEID);
                            String jsonData = new Gson().toJson(pairs);
                            Map<String, String> encryptMap = new HashMap<String, String>();
                            String encryptData = "";
                            try {
                                encryptData = DESUtils.encrypt(jsonData,
                                        Constant.APP_CODE);
                                encryptMap.put("OAInterEncryptPara",
                                        encryptData);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            String url = Constant.PETFINET_TYPE
                                    + "app/im/UserDetailsAct.do?method=insertOrUpdateIsLimit";
                            try {
                                HttpApi.postRequest(url, encryptMap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                HashMap<String, String> map = new HashMap<String, String>();
                String messagekey = UUID.randomUUID().toString();
                map.put("command", "setNoticeRead");
                map.put("messagekey", messagekey);
                map.put("form", ChatInit.getImusername());
                map.put("sendto", "");
                map.put("clienttype", "phone");
                map.put("type", "oa");
                map.put("message", notifiID);
                UtilsLog.e("xxxx", "setNoticeRead===" + map.toString());
                if (ZXChat_ChatService.client == null) {
                    ZXChat_ChatService.client = WebSocketClient.getInstance();
                }
                ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
                mNoiticeDbManager.updateNoticeStateByNoticeId(notifiID,
                        messagID, 0);
                ChatManager.getInstance().getChatMsgManager()
                        .notifyObservers(
                                new ObserverManager(ObserverManager.OM_NOTICE_LIST_DELETE_NOTICE));
                ad.dismiss();
            }
        });

    }

    /**
     * Reports that position tracking is on by posting token, type on, function position and device
     * ID, then decrypts the OAInterEncrypt field of the reply.
     */
    private class TraceTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            String json = "";
            SharedPreferences userInfoShare = mContext.getSharedPreferences(
                    "user_data", 0);
            if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
            }
            // The device ID falls back to Utils.getDeviceId here, whereas punchCardThread reads it
            // from preferences.
            if (TextUtils.isEmpty(Constant.DEVICEID)) {
                Constant.DEVICEID = Utils
                        .getDeviceId(mContext);
            }
            map.put("token", Constant.ACCESSTOKEN);
            map.put("type", "on");
            map.put("function", "position");
            map.put("deviceId", Constant.DEVICEID);
            final String jsonData = new Gson().toJson(map);
            Map<String, String> encryptMap = new HashMap<String, String>();
            String encryptData = "";
            try {
                encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
                encryptMap.put("OAInterEncryptPara", encryptData);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            String url = Constant.PETFINET_TYPE + Constant.TRACESWITCH;
            // If the post, JSON parsing or decryption throws, json keeps whatever was last
            // assigned: empty or the raw reply.
            try {
                json = HttpApi.postRequest(url, encryptMap);
                JSONObject jsonObject;
                jsonObject = new JSONObject(json);
                String encrypt = jsonObject.getString("OAInterEncrypt");
                json = DESUtils.decrypt(encrypt, Constant.APP_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(final String json) {
            // code stays 0 when json is empty or not valid JSON.
            int code = 0;
            if (json != null && !json.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    code = jsonObject.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

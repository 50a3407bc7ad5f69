/*
 * Shows one notice in full and lets the user reply to it, like it and read its replies. onCreate
 * reads the notice from the intent through fromIntent, or rebuilds it from a Chat for a
 * notification-bar launch. It then picks a layout: a web page for company-rule notices (author
 * "公司制度") and the "url_tongzhi" type, or a native page for everything else. initView binds and
 * wires the views, and initData fills them with voice, link, text, picture or web content and
 * loads the first page of replies from the local database. Replies are sent in two steps
 * (ReplyNoticeToIMTask, then ReplyNoticeToOATask) and deleted in two steps (DeleteReplyIMTask,
 * then DeleteReplyOATask), while an Observer on the chat manager adds replies pushed from
 * elsewhere. Three main-thread handlers share the work: mHandler animates voice playback and
 * collapses the addressee row, handler shows the read count, and mhandler runs the progress dialog
 * and the attendance-point results.
 */
package com.solvivo.zxchat.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.MattersTodoDetailsActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.activity.AttendanceRecordDetailActivity;
import cn.com.pelveno.fang_com.personal_center.activity.BindAttendancePointActivity;
import cn.com.pelveno.fang_com.personal_center.activity.LiCaiActivity;
import cn.com.pelveno.fang_com.personal_center.activity.MyOfficeSignActivity;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;
import cn.com.pelveno.fang_com.personal_center.protocol.AttendancePointBean;
import cn.com.pelveno.fang_com.personal_center.protocol.EmployeeWalletPayrollBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.SharedPrefUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.chat.comment.manage.net.ChatHttpApi;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.zxchat.chatmanager.ObserverManager;
import com.solvivo.zxchat.chatmanager.WebSocketClient;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.BaseBean1;
import com.solvivo.zxchat.entity.ChatMsgHistoryInfo;
import com.solvivo.zxchat.entity.NotificationInfo;
import com.solvivo.zxchat.entity.NotificationSendInfo;
import com.solvivo.zxchat.entity.Notifyreplybean;
import com.solvivo.zxchat.entity.QueryUpvoteBean;
import com.solvivo.zxchat.entity.Receiver;
import com.solvivo.zxchat.entity.UpdateGroupCardBean;
import com.solvivo.zxchat.fileoption.FilePostDown;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.EmojiUtils;
import com.solvivo.zxchat.utils.LinkMovementClickMethod;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.widget.ChatCustomDialog;
import com.solvivo.zxchat.widget.EmojiView;
import com.solvivo.zxchat.widget.RoundImageView;
import com.solvivo.zxchat.widget.XListView;
import com.whtsg.xiner.core.Arrays;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 通知详细页
 */
public class ChatNotifyDetailActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Value of Message.what that getNoticeReadStart posts to `handler` when the read-count answer
     * arrives. It is only checked by `handler`, so it cannot clash with the codes used by mHandler
     * or mhandler.
     */
    private static final int NOTICE_INFO = 200;
    private LinearLayout ll_header_back;
    private LinearLayout ll_copyto, ll_notice_reply_root, ll_notice_read_parent, ll_receiver1, ll_receiver2, ll1;
    private TextView mSenderNameTextView, tv_details1, tv_details2, tv_recieveorganization, tv_applydate,
            tv_sendorganization, tv_documentnum, tv_themecategory, tv_copyto, tv_header_middle;

    private RoundImageView mSenderHeadImageView;
    private TextView mNoticeTimeTextView, tv_details, tv_addressee;
    /**
     * Screen width in pixels, taken once in initView. ShowPictureAdapter uses it to work out the
     * size of the square cells in the three-column picture grid.
     */
    private int width;
    private LinearLayout mVoiceContentLayout;
    /**
     * Paint shared by every call to measureTextLength and created on first use. Each call sets the
     * text size again, so no value carries over between views.
     */
    private static Paint paint;
    private TextView mVoiceLengthTextView, tv_readed_num, tv_count_total;
    // 文字内容
    private TextView mTextContentTextView, tv_notice_detail_linkString;
    private RelativeLayout rl_link;
    private RoundImageView iv_link_portrait;
    private TextView tv_link_tittle, tv_link_content, tv_notice_detail_after_link;
    private XListView mReplyListView;
    private GridView gv_notify_detail;
    private LinearLayout mReplyInfoLayout, ll_notice_read, ll_notify_detail_upvote;
    private Button mReplyCommitButton;
    private TextView mReplyInfoTextView;
    private ImageButton btn_notice_detail_reply_emoji, btn_notice_detail_reply_word;
    private EmojiView emojiview;
    private EditText mReplyEditText;
    /**
     * The notice this screen shows. It comes from the "intentNoticeInfo" extra, or is built from a
     * Chat in iniDataFromnotifibar. Nearly every method reads it, so it must be set before
     * initView and initData run.
     */
    private NotificationInfo mNotificationInfo;
    /**
     * Stops a second send while one reply is in flight. The send button sets it, and each failure
     * path clears it, as do the end of the websocket path and ReplyNoticeToOATask.onPostExecute.
     */
    private boolean isReplying;
    /**
     * True while tv_addressee is collapsed to one line. mHandler message 3 sets it, and each tap
     * on tv_details flips it and swaps the label between "详情" and "隐藏".
     */
    private boolean isOneLine;
    /**
     * These flags belong to the receiving-organization (SWJG) and copy-to (CSR) rows of the
     * company-rule layout. The isSingle* flags record whether the text fit on one line at layout
     * time, and the isMore* flags record whether the next tap on that row's toggle will expand it.
     */
    private boolean isSingleSWJG;
    private boolean isSingle;
    private boolean isSingleCSR;
    private boolean isMoreCSR;
    private boolean isMoreSWJG;
    /**
     * 公告详情页点赞
     **/
    private ImageView notify_detail_upvote;
    private TextView tv_notify_detail_upvote;
    /**
     * Copy of mNotificationInfo.messageID. onCreate passes it to ChatDbManager to reset the notice
     * state when chat.isComMsg is 1.
     */
    private String messageId;
    private String mSenderUserId;
    private String mSenderNameString;
    private String mSenderHeadString;
    private String mTextContentString;
    private String mNoticeTimeString;
    private String mNoticeTitleString;
    private TextView mNoticeTitleTextView;
    private ImageView mDeleteNoticeImageView;
    private ImageView mVoicePlayImageView;
    private String bdkId;
    /**
     * True when the sender's user id equals the logged-in username. It makes the sender label read
     * "我", shows the reply summary, and makes mHandler message 3 list sentTo instead of mallName.
     */
    private boolean mIsMyNotice;
    private View mLineView;
    /**
     * Number of stored replies for this notice. It is reloaded from ImDbManager.getReplyCount
     * after each page load and refresh, and onLoadMore compares it with the loaded list size to
     * decide whether more pages exist.
     */
    private int mReplyCount;
    /**
     * mUrl is the address loaded into the web view. settingUrl sets it from the message text, and
     * for company-rule notices "&encryptPara=" is then appended to it.
     */
    private String mUrl, requestId, applydate, copyto, recieveorganization, sendorganization, themecategory,
            documentnum;

    private ChatDbManager chatManager;
    private ChatMsgHistoryInfo chatMsgHistoryInfo;
    /**
     * Chat passed with the intent. Its isComMsg value picks which read-state update onCreate
     * performs, its form hides the reply area for three system senders, and its receiver chooses
     * how a reply is sent and whether delete links are shown.
     */
    private Chat chat;
    private ImDbManager mNoticeDbManager;
    private Observer mNoticeDetailObserver;
    private boolean isFromnotifibar;
    private boolean isFromList;
    /**
     * Replies shown by ReplyListAdapter, newest first. The adapter keeps this same list, so edits
     * here show after notifyDataSetChanged. Own replies and pushed replies go in at index 0, and
     * database pages are appended at the end.
     */
    private List<Notifyreplybean> mNotifyreplybeans = new ArrayList<>();
    /**
     * One page of replies read on the worker thread in getNotifyReplyBeans and picked up by the
     * runnable posted to the UI thread.
     */
    private List<Notifyreplybean> tempNotifyReplyBeans;
    private ReplyListAdapter mReplyListAdapter;
    /**
     * Offset of the next local reply page. onLoadMore adds 20, and each reply inserted at the top
     * adds 1 so the next page does not repeat a row. For example, one new reply followed by a
     * load-more gives 1 + 20 = 21.
     */
    private int searchFrom;
    private int listCount;
    /**
     * notifyAuthor copied from the notice. The value "公司制度" selects the web layout and the
     * document-metadata rows throughout the class.
     */
    private String isNotifyAuthor = "";
    /**
     * Recipients joined by commas with duplicates removed, built in initData and shown in the
     * addressee row for the user's own notices.
     */
    private String sentTo = "";
    private String mallName;
    private String mapInfo;
    private String isChaoSong;
    /**
     * Message text before the first "^@". It is the link target opened by the link card and the
     * source settingUrl turns into a web address.
     */
    private String substr = "";
    private String cookies;
    private String comarea = "";
    private String mostMsg;
    private String replyContent;
    /**
     * Id of the reply being deleted. DeleteReplyIMTask sets it, and DeleteReplyOATask reads it
     * after success to remove the row locally.
     */
    private String customerIdDeleted = "";
    /**
     * Result of the IM send step, kept so that ReplyNoticeToOATask can store its id as the
     * customerId of the local reply row. Later deletes use that id.
     */
    private NotificationSendInfo tempSendInfo;
    private AttributeSet attr;
    private View mPopCopyTextView;
    private PopupWindow mCopyNoticeTextPop;
    private ClipboardManager mTextClipboardManager = null;
    /**
     * Y offset of the last touch-down on the content text. showCopyTextActionPop uses it to place
     * the copy popup just above the finger.
     */
    private int locationY = 0;
    private WebView wv_web_view;
    private AlertDialog sendEmailDialog;
    private int mVoiceLength;
    private LinearLayout ll_clickgoneinput;
    private InputMethodManager imm;
    /**
     * One-second timer that drives the voice animation. playVoice creates it; mHandler cancels it
     * when the count reaches zero, and a second tap or onStop also cancels it.
     */
    Timer mTimer;
    VoiceDecoder voiceDecoder;
    ImageView lastImageView;
    Integer lastIsComMsg;
    boolean isStartVoice = false;
    /**
     * Animation frame (0, 1 or 2) sent as Message.what on each timer tick. mHandler moves it
     * 0→1→2→0, so the speaker icon cycles through three drawables.
     */
    private int voiceState = 0;
    private int voiceRemainingSeconds = 0;
    private int voiceIsComMsg = 0;
    /**
     * Notice ID whose voice is playing, or "" when none is. playVoice compares it to tell a second
     * tap on the same clip (which stops it) from a tap on another clip (which switches to it).
     */
    private String touchId = "";
    /**
     * Picture URLs split from the message after the first "^@". picUrlList is a mutable copy of
     * the same URLs, passed to ShowPictureAdapter and to PhotoActivity.
     */
    private String[] picUrl;
    private List<String> picUrlList;
    private boolean isLiked;

    /**
     * Main-thread handler with two jobs. Codes 0 to 2 are voice-animation ticks from the playVoice
     * timer, and code 3 arrives once tv_addressee has been measured.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // arg1 and arg2 are read for every message, including the empty message 3, for which
            // both are 0.
            voiceRemainingSeconds = (Integer) msg.arg1;
            voiceIsComMsg = (Integer) msg.arg2;
            ImageView v = (ImageView) msg.obj;

            switch (msg.what) {
                // Frame 0 of the animation; a voiceIsComMsg of 0 selects the "right" drawables,
                // any other value the plain ones.
                case 0:
                    voiceState = 1;
                    if (voiceIsComMsg == 0) {
                        v.setImageResource(R.drawable.zxchat_yuyindright_01);
                    } else {
                        v.setImageResource(R.drawable.zxchat_yuyind01);
                    }
                    // When the countdown reaches zero, the timer and decoder are torn down and the
                    // icon returns to its last frame. The same block repeats in each frame case so
                    // playback ends whichever frame is current.
                    if (voiceRemainingSeconds == 0) {
                        touchId = "";
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                        isStartVoice = false;
                        if (voiceDecoder != null) {
                            voiceDecoder.stopPlay();
                        }
                        voiceDecoder = null;
                        if (voiceIsComMsg == 0) {
                            v.setImageResource(R.drawable.zxchat_yuyindright_03);
                        } else {
                            v.setImageResource(R.drawable.zxchat_yuyind03);
                        }
                    }
                    // If playback stopped between ticks, for example by onStop or another tap,
                    // this overrides the frame just set with the idle icon.
                    if (!isStartVoice) {
                        v.setImageResource(R.drawable.zxchat_yuyind03);
                    }

                    break;

                case 1:
                    voiceState = 2;
                    if (voiceIsComMsg == 0) {
                        v.setImageResource(R.drawable.zxchat_yuyindright_02);
                    } else {
                        v.setImageResource(R.drawable.zxchat_yuyind02);
                    }
                    if (voiceRemainingSeconds == 0) {
                        touchId = "";
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                        isStartVoice = false;
                        if (voiceDecoder != null) {
                            voiceDecoder.stopPlay();
                        }
                        voiceDecoder = null;
                        if (voiceIsComMsg == 0) {
                            v.setImageResource(R.drawable.zxchat_yuyindright_03);
                        } else {
                            v.setImageResource(R.drawable.zxchat_yuyind03);
                        }
                    }
                    if (!isStartVoice) {
                        v.setImageResource(R.drawable.zxchat_yuyind03);
                    }

                    break;
                case 2:
                    voiceState = 0;
                    if (voiceIsComMsg == 0) {
                        v.setImageResource(R.drawable.zxchat_yuyindright_03);
                    } else {
                        v.setImageResource(R.drawable.zxchat_yuyind03);
                    }
                    if (voiceRemainingSeconds == 0) {
                        touchId = "";
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                        isStartVoice = false;
                        if (voiceDecoder != null) {
                            voiceDecoder.stopPlay();
                        }
                        voiceDecoder = null;
                        if (voiceIsComMsg == 0) {
                            v.setImageResource(R.drawable.zxchat_yuyindright_03);
                        } else {
                            v.setImageResource(R.drawable.zxchat_yuyind03);
                        }
                    }
                    if (!isStartVoice) {
                        v.setImageResource(R.drawable.zxchat_yuyind03);
                    }
                    break;

                // Decides whether the addressee list fits on one line. The measured text width is
                // divided by the view width; below 1 means it fits. For example, 300 px of text in
                // a 400 px view gives 0.75, so the "详情" toggle is hidden. A width of 0 makes the
                // float division infinite, so the row is treated as multi-line.
                case 3:
                    if (mIsMyNotice) {
                        tv_addressee.setText(sentTo);
                    } else {
                        tv_addressee.setText(mallName);
                    }
                    if (measureTextLength(tv_addressee) / tv_addressee_width < 1) {
                        isSingle = true;
                    } else {
                        isSingle = false;
                    }
                    if (isSingle) {
                        tv_details.setVisibility(View.INVISIBLE);
                        tv_addressee.setSingleLine(true);
                    } else {
                        tv_details.setVisibility(View.VISIBLE);
                        tv_details.setText("详情");
                    }
                    isOneLine = true;
                    break;
                default:
                    break;
            }
        }
    };
    private TextView tv_beforecopyto;
    private TextView tv_beforereceiveorg;

    protected int tv_addressee_width;
    private TextView tv_notice_detail_examine;
    private String linkString;
    private String afterLinkString;
    private String cookieStr;
    private boolean isFirstReaded;

    /**
     * Main-thread handler for the read-count answer posted by getNoticeReadStart.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {

                case NOTICE_INFO:

                    String[] deleteInfo = (String[]) msg.obj;

                    // The answer must split into exactly two parts: the total, then the number who
                    // have read it. For example, "12,5" shows "5人已读" and "(共12人)". An empty or
                    // zero total hides the row.
                    if (deleteInfo == null || deleteInfo.length != 2) {
                        ll_notice_read.setVisibility(View.GONE);
                    } else {
                        if (StringUtils.isNullOrEmpty(deleteInfo[0]) || Integer.parseInt(deleteInfo[0]) == 0) {
                            ll_notice_read.setVisibility(View.GONE);
                        } else {

                            ll_notice_read.setVisibility(View.VISIBLE);
                            tv_readed_num.setText(deleteInfo[1] + "人已读");
                            tv_count_total.setText("(共" + deleteInfo[0] + "人)");
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Cleared inside Upvote.doInBackground and set again in onPostExecute, so taps on the like
     * button while a request runs are ignored.
     */
    private boolean isCanUpvote = true; // 是否能够点赞 默认可以
    /**
     * "1" means there was no network and "2" means the server failed. mhandler reads it under
     * NET_NO_CONNECTION_MSG to pick which toast to show.
     */
    private String server_status = "2";

    private String TAG = "ChatNotifyDetailActivity";
    /****
     * 进度条
     *******/
    private MyProgressDialog myProgressDialog;
    /**
     * Message codes used only by mhandler. They need to stay distinct from one another, but not
     * from the codes of the other two handlers.
     */
    private final int SHOW_DIALOG_MSG = 1;
    private final int FINISH_DIALOG_MSG = 2;
    private final int NET_NO_CONNECTION_MSG = 3;
    private final int ISOK_ANALYSIS_DATACODE_MSG = 7;
    private final int ISNOT_ANALYSIS_DATACODE_MSG = 8;
    private final int EQUIPMENT_CHANGED_MSG = 11;
    /**
     * Set by the worker thread in getAttendancePointThread before it posts
     * ISOK_ANALYSIS_DATACODE_MSG; mhandler then reads it on the main thread.
     */
    private AttendancePointBean.PointDataBean pointDataBean;
    /**
     * A single field that ShowPictureAdapter.getView reassigns for each cell it binds.
     */
    ViewHolder holder = null;
    /**
     * Display size worked out for a single picture once its bitmap has loaded. It is kept so that
     * later getView calls can apply it at once.
     */
    private int singleHeight = 0;
    private int singleWidth = 0;

    /**
     * Order matters here: fromIntent must run before setContentView because the layout depends on
     * the author and message type. initView must run before initData because initData writes to
     * the bound views. Read marks, the like query and list notifications follow once the views
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromIntent();
        // Layout choice. A company-rule author or the "url_tongzhi" type gets the web layout, and
        // any other notice gets the native layout. For example, an empty author with type
        // "tongzhi" gets zxchat_chat_notice_detail.
        if (StringUtils.isNullOrEmpty(isNotifyAuthor) || !"公司制度".equals(isNotifyAuthor)) {
            if (!"url_tongzhi".equals(mNotificationInfo.messagetype)) {
                setContentView(R.layout.zxchat_chat_notice_detail);
            } else {
                setContentView(R.layout.zxchat_chat_notice_detail_web);
            }
        } else if ("公司制度".equals(isNotifyAuthor) || "url_tongzhi".equals(mNotificationInfo.messagetype)) {
            setContentView(R.layout.zxchat_chat_notice_detail_web);
        }

        mNoticeDbManager = new ImDbManager(this);
        // This intent action marks a launch from the notification bar. The notice is then rebuilt
        // from the "message" extra, and goBack reopens MainActivity instead of simply finishing.
        if ("com.solvivo.intent.notifincation.details".equals(getIntent().getAction())) {
            isFromnotifibar = true;
        }
        if ("SomebodyNotificationListActivity".equals(getIntent().getStringExtra("fromActivity"))) {
            isFromList = true;
        }
        // Both branches bind and fill the views the same way. The notification-bar branch first
        // replaces the notice and Chat that fromIntent read.
        if (isFromnotifibar) {
            iniDataFromnotifibar();
            initView();
            initData();
        } else {
            initView();
            initData();
        }
        // For native notices, waits for layout so that mHandler message 3 can decide whether the
        // addressee row needs the "详情" toggle.
        if (StringUtils.isNullOrEmpty(isNotifyAuthor) || !"公司制度".equals(isNotifyAuthor)) {
            getViewWidth(tv_addressee);
        }
        ll_header_back.setOnClickListener(this);

        // Keeps the reply list in step with broadcasts from the chat message manager while the
        // screen is open.
        mNoticeDetailObserver = new Observer() {
            @Override
            public void update(Observable arg0, Object obj) {
                // 收到新回复时加入回复列表
                if (obj instanceof ObserverManager) {
                    ObserverManager noticeObserverManager = (ObserverManager) obj;
                    switch (noticeObserverManager.observerType) {
                        // A pushed reply is used only when its notifyID matches this notice. It
                        // goes to the top of the list and bumps searchFrom so the paging offset
                        // still lines up with the database.
                        case ObserverManager.OM_NOTICE_DETAIL_RECEIVE_REPLY:
                            Notifyreplybean newNotifyReplyBean = noticeObserverManager.notifyreplybean;
                            if (newNotifyReplyBean.notifyID.equals(mNotificationInfo.ID)) {
                                searchFrom++;
                                mNotifyreplybeans.add(0, newNotifyReplyBean);
                                updateNoficeDetailData();
                            }
                            break;

                        case ObserverManager.OM_NOTICE_DETAIL_REPLY_RET:
                            updateNoficeDetailData();
                            break;

                        case ObserverManager.OM_NOTICE_DELETENOTICEREPLY:
                            updateNoficeDetailData();
                            break;

                        default:
                            break;
                    }
                }
            }
        };
        // Registered here and removed in onDestroy.
        ChatManager.getInstance().getChatMsgManager().addObserver(mNoticeDetailObserver);
        // The first time the notice is opened, it is marked read on the server and locally, unless
        // the IM username equals "oa:" plus the sender id. The second branch covers the case where
        // the sender id equals the current username, and runs only when a messageID exists.
        if (isFirstReaded && !ChatInit.getImusername().equals("oa:" + mNotificationInfo.sendUserId)) {
            markReaded();
            mNoticeDbManager.updateNoticeStateByNoticeId(mNotificationInfo.ID, mNotificationInfo.messageID, 0);
        } else if (isFirstReaded && mNotificationInfo.sendUserId != null
                && mNotificationInfo.sendUserId.equals(ChatInit.getUserInfo().username)) {
            if (!TextUtils.isEmpty(mNotificationInfo.messageID)) {
                markReaded();
                mNoticeDbManager.updateNoticeStateByNoticeId(mNotificationInfo.ID, mNotificationInfo.messageID, 0);
            }
        }
        // The read count is requested only when the sender title matches the current user's
        // agentname. The title comes from the parsed message JSON when there is one, otherwise
        // from notifyAuthor.
        if (chatMsgHistoryInfo != null) {
            if (chatMsgHistoryInfo.getUsertitle().equals(ChatInit.getUserInfo().agentname)) {
                getReaded();
            }
        } else {
            if (mNotificationInfo.notifyAuthor.equals(ChatInit.getUserInfo().agentname))
                getReaded();
        }
        // 公告详情页点赞
        new QueryUpvote().execute(mNotificationInfo.ID, "querynoticelike");
        // When chat.isComMsg is 1, the notice state stored in ChatDbManager is set to 0 for this
        // messageId. When it is 0, the local reply state is set to 1 instead. Either way, the list
        // screens are then told to refresh.
        if (chat.isComMsg == 1) {

            chatManager.updateSombodyNoticesStateById(messageId, 0, chat);
        }
        // 发消息后 设置 消息 已读
        if (chat.isComMsg == 0) {
            mNoticeDbManager.updateNoticeReplyStateByNoticeId(mNotificationInfo.ID, 1);
        }
        ChatManager.getInstance().getChatMsgManager().notifyObservers(new ObserverManager(ObserverManager.OM_NOTICE_LIST_DELETE_NOTICE));
    }

    /**
     * Only request 1002, the attendance record detail opened from a "jumptobdklink" link, is
     * checked here; when no result data comes back, the method returns early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1002:
                if (data == null) {
                    return;
                }
                String result = data.getStringExtra("result");
                if ("OK".equals(result)) {
                }
                break;
        }
    }

    /**
     * A view's measured width is 0 until it has been laid out, so this waits for the first global
     * layout. It removes the listener so the code runs once, saves the width in
     * tv_addressee_width, and posts message 3 to mHandler.
     */
    private void getViewWidth(final TextView tv) {

        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                tv_addressee_width = tv.getMeasuredWidth();
                mHandler.sendEmptyMessage(3);
            }
        });

    }

    /**
     * Reads the notice, the first-read flag and the Chat from the intent, and parses msgContent as
     * JSON into chatMsgHistoryInfo. When that parse gives null, later code falls back to the
     * fields of the notice itself.
     */
    private void fromIntent() {
        Intent intent = getIntent();

        mNotificationInfo = (NotificationInfo) intent.getSerializableExtra("intentNoticeInfo");
        // With no "intentNoticeInfo" extra, the notice is built from the "message" Chat extra
        // instead.
        if (mNotificationInfo == null) {
            iniDataFromnotifibar();
        }
        chatMsgHistoryInfo = JsonParser.json2Bean(mNotificationInfo.msgContent, ChatMsgHistoryInfo.class);
        isFirstReaded = intent.getBooleanExtra("isfirstreaded", false);
        // chat is always reassigned from the "Chat" extra here, even when iniDataFromnotifibar has
        // just set it from "message".
        chat = (Chat) intent.getSerializableExtra("Chat");
        messageId = mNotificationInfo.messageID;
        UtilsLog.e("xxxx", "isFirstReaded=" + isFirstReaded);
        isNotifyAuthor = mNotificationInfo.notifyAuthor;// 判断是不是公司制度
    }

    /**
     * Binds the views that every layout has, then splits three ways: the company-rule web view
     * plus its metadata rows, a bare web view for "url_tongzhi", or the native widgets for
     * pictures, voice, text and links. Only the views of the chosen branch are bound, and initData
     * follows the same split.
     */
    private void initView() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        width = metric.widthPixels;
        ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
        mSenderNameTextView = (TextView) findViewById(R.id.tv_notice_detail_name);

        mNoticeTimeTextView = (TextView) findViewById(R.id.tv_notice_detail_time);
        tv_addressee = (TextView) findViewById(R.id.tv_addressee);

        tv_details = (TextView) findViewById(R.id.tv_details);

        tv_details.setOnClickListener(this);

        ll_clickgoneinput = (LinearLayout) findViewById(R.id.ll_clickgoneinput);
        ll_clickgoneinput.setOnClickListener(this);
        mDeleteNoticeImageView = (ImageView) findViewById(R.id.iv_notice_detail_delete);

        mDeleteNoticeImageView.setOnClickListener(this);
        tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
        ll_receiver2 = (LinearLayout) findViewById(R.id.ll_receiver2);
        ll_receiver1 = (LinearLayout) findViewById(R.id.ll_receiver1);

        ll_notice_reply_root = (LinearLayout) findViewById(R.id.ll_notice_reply_root);
        ll_notice_read_parent = (LinearLayout) findViewById(R.id.ll_notice_read_parent);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        // Notices whose Chat form is "oa:rules", "oa:hr" or "oa:system" hide the reply input, the
        // read count and ll1.
        if ("oa:rules".equals(chat.form) || "oa:hr".equals(chat.form) || "oa:system".equals(chat.form)) {
            ll_notice_reply_root.setVisibility(View.GONE);
            ll_notice_read_parent.setVisibility(View.GONE);
            ll1.setVisibility(View.GONE);
        }
        mReplyListView = (XListView) findViewById(R.id.lv_notice_detail_reply_list);

        LayoutInflater factory = LayoutInflater.from(mContext);
        final View zf_more = factory.inflate(R.layout.zxchat_zf_more, null);
        // Only pull-up loading is enabled, and it calls onLoadMore; pull-to-refresh is off and
        // onRefresh is empty.
        mReplyListView.setPullLoadEnable(true);
        mReplyListView.setPullRefreshEnable(false);
        mReplyListView.setXListViewListener(this);
        mReplyListView.setFitParentListView();
        ScrollView sl_notice_detail_root = (ScrollView) findViewById(R.id.sl_notice_detail_root);
        // Starts the page scrolled to the top.
        sl_notice_detail_root.smoothScrollTo(0, 0);

        tv_header_middle.setText("通知详情");

        // The delete icon is hidden when the name stored in "user_data" equals the notice's sender
        // title. That title is taken from chatMsgHistoryInfo when it parsed, otherwise from
        // userTitle.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("user_data", MODE_PRIVATE);
        String mName = sp.getString("name", "");
        if (chatMsgHistoryInfo != null) {
            if (mName.equals(chatMsgHistoryInfo.getUsertitle())) {
                mDeleteNoticeImageView.setVisibility(View.GONE);
            }
        } else {
            if (mName.equals(mNotificationInfo.userTitle)) {
                mDeleteNoticeImageView.setVisibility(View.GONE);
            }
        }

        mSenderHeadImageView = (RoundImageView) findViewById(R.id.iv_notice_detail_head);
        mNoticeTitleTextView = (TextView) findViewById(R.id.tv_notice_detail_title);

        ll_notify_detail_upvote = (LinearLayout) findViewById(R.id.ll_notify_detail_upvote);
        notify_detail_upvote = (ImageView) findViewById(R.id.notify_detail_upvote);

        tv_notify_detail_upvote = (TextView) findViewById(R.id.tv_notify_detail_upvote);

        ll_notify_detail_upvote.setOnClickListener(this);

        ll_notice_read = (LinearLayout) findViewById(R.id.ll_notice_read);

        tv_readed_num = (TextView) findViewById(R.id.tv_readed_num);

        tv_count_total = (TextView) findViewById(R.id.tv_count_total);

        mReplyInfoLayout = (LinearLayout) findViewById(R.id.ll_notice_detail_reply_root);

        btn_notice_detail_reply_emoji = (ImageButton) findViewById(R.id.btn_notice_detail_reply_emoji);

        btn_notice_detail_reply_word = (ImageButton) findViewById(R.id.btn_notice_detail_reply_word);
        btn_notice_detail_reply_word.setOnClickListener(this);
        btn_notice_detail_reply_emoji.setOnClickListener(this);
        mReplyEditText = (EditText) findViewById(R.id.et_notice_detail_reply_input);
        mReplyEditText.setOnClickListener(this);
        mReplyCommitButton = (Button) findViewById(R.id.btn_notice_detail_reply_send);
        mVoicePlayImageView = (ImageView) findViewById(R.id.iv_notice_detail_voice);
        mReplyCommitButton.setOnClickListener(this);
        mReplyCommitButton.setVisibility(View.GONE);
        // 监听删除键：整段删除表情或@的人名
        mReplyEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {

                    String s = mReplyEditText.getText().toString();
                    // 获取选中的起始位置
                    int cursor = mReplyEditText.getSelectionStart();
                    int length = s.length();
                    // When the text holds both "[" and "]" and the cursor is not at the start,
                    // deleteEmojiText removes a whole "[...]" tag, or one character otherwise. The
                    // cursor is put back by counting from the end: new length minus the characters
                    // that were after it. For example, "ab[smile]cd" with the cursor at 9 becomes
                    // "abcd" with the cursor at 4 − 2 = 2.
                    if (((s.startsWith("[") && s.endsWith("]")) || (s.contains("[") && s.contains("]")))
                            && cursor != 0) {
                        s = deleteEmojiText(s, cursor);
                        mReplyEditText.setText(s);
                        mReplyEditText.setSelection(s.length() - (length - cursor));
                        handled = true;
                    } else if (!StringUtils.isNullOrEmpty(comarea) && s.endsWith(comarea)) {
                        int i = s.lastIndexOf(comarea);
                        s = s.substring(0, i + 1);
                        mReplyEditText.setText(s);
                        mReplyEditText.setSelection(s.length());
                        comarea = "";

                    }
                }
                return handled;
            }
        });
        // If the emoji panel is showing (the word button is visible), a long press switches back
        // to the keyboard. Returning false lets the normal long-press behaviour go on.
        mReplyEditText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                if (btn_notice_detail_reply_word.getVisibility() == View.VISIBLE) {
                    btn_notice_detail_reply_emoji.setVisibility(View.VISIBLE);
                    btn_notice_detail_reply_word.setVisibility(View.GONE);
                    removeEmoji();
                    mReplyEditText.setFocusable(true);
                    mReplyEditText.requestFocus();
                    updateKeyboardState(false);
                }
                return false;
            }
        });
        mReplyEditText.addTextChangedListener(new TextListener());
        // The copy popup's view is inflated once and reused by every call to
        // showCopyTextActionPop.
        mPopCopyTextView = LayoutInflater.from(this).inflate(R.layout.zxchat_chat_notice_text_pop, null);
        mLineView = findViewById(R.id.view_notice_reply_split_line);
        mReplyInfoTextView = (TextView) findViewById(R.id.tv_notice_detail_reply_info);
        // Only this branch binds the document-metadata views. initData writes to them only when
        // the author is "公司制度", so the two checks must stay in step.
        if (!StringUtils.isNullOrEmpty(isNotifyAuthor) && "公司制度".equals(isNotifyAuthor)) {
            wv_web_view = (WebView) findViewById(R.id.wv_web_view);
            ll_receiver2.setVisibility(View.VISIBLE);
            ll_receiver1.setVisibility(View.GONE);
            mNoticeTitleTextView.setVisibility(View.GONE);
            tv_themecategory = (TextView) findViewById(R.id.tv_themecategory);
            tv_documentnum = (TextView) findViewById(R.id.tv_documentnum);
            tv_sendorganization = (TextView) findViewById(R.id.tv_sendorganization);
            tv_applydate = (TextView) findViewById(R.id.tv_applydate);
            tv_recieveorganization = (TextView) findViewById(R.id.tv_recieveorganization);
            tv_copyto = (TextView) findViewById(R.id.tv_copyto);
            ll_copyto = (LinearLayout) findViewById(R.id.ll_copyto);

            tv_beforereceiveorg = (TextView) findViewById(R.id.tv_beforereceiveorg);
            tv_beforecopyto = (TextView) findViewById(R.id.tv_beforecopyto);
            tv_details1 = (TextView) findViewById(R.id.tv_details1);
            tv_details2 = (TextView) findViewById(R.id.tv_details2);
        } else if ("url_tongzhi".equals(mNotificationInfo.messagetype)) {

            wv_web_view = (WebView) findViewById(R.id.wv_web_view);
        } else {

            gv_notify_detail = (GridView) findViewById(R.id.gv_notify_detail);
            // Tapping a picture opens PhotoActivity with the full URL list and the index that was
            // tapped.
            gv_notify_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ChatNotifyDetailActivity.this, PhotoActivity.class);
                    intent.putExtra("from", "ChatNotifyDetailActivity");
                    intent.putStringArrayListExtra("data", (ArrayList<String>) picUrlList);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            });
            tv_notice_detail_examine = (TextView) findViewById(R.id.tv_notice_detail_examine);
            mVoiceLengthTextView = (TextView) findViewById(R.id.tv_notice_detail_voice_length);
            mTextContentTextView = (TextView) findViewById(R.id.tv_notice_detail_content);
            // Web addresses and e-mail addresses become links; initData widens this to Linkify.ALL
            // when the text holds a long digit run.
            mTextContentTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

            mVoiceContentLayout = (LinearLayout) findViewById(R.id.ll_notice_detail_voice_root);

            // Records where the finger went down so the copy popup can appear there. It returns
            // false so the long-press and link handling still get the event.
            mTextContentTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            locationY = (int) event.getY();
                            break;

                        default:
                            break;
                    }
                    return false;
                }
            });
            // A long press offers to copy the whole content text; when the text is empty it
            // returns false and nothing is shown.
            mTextContentTextView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    String message = mTextContentTextView.getText().toString();
                    if (TextUtils.isEmpty(message)) {
                        return false;
                    }
                    showCopyTextActionPop(view, message);
                    return true;
                }
            });

            rl_link = (RelativeLayout) findViewById(R.id.rl_link);

            iv_link_portrait = (RoundImageView) findViewById(R.id.iv_link_portrait);

            tv_link_tittle = (TextView) findViewById(R.id.tv_link_tittle);

            tv_link_content = (TextView) findViewById(R.id.tv_link_content);

            tv_notice_detail_linkString = (TextView) findViewById(R.id.tv_notice_detail_linkString);

            tv_notice_detail_after_link = (TextView) findViewById(R.id.tv_notice_detail_after_link);

        }

    }

    private class TextListener implements TextWatcher {

        public TextListener() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String msg = s.toString();
            if (StringUtils.isNullOrEmpty(msg)) {
                mReplyCommitButton.setVisibility(View.GONE);
            } else {
                mReplyCommitButton.setVisibility(View.VISIBLE);
            }

            // setText fires this listener again; the second pass sees exactly 1000 characters and
            // does nothing more. For example, pasting 1005 characters keeps the first 1000, puts
            // the cursor at the end and shows a toast.
            if (msg.length() > 1000) {
                mostMsg = msg.substring(0, 1000);
                mReplyEditText.setText(mostMsg);
                mReplyEditText.setSelection(mostMsg.length());

                com.solvivo.zxchat.utils.Utils.toast(mContext, "你最多可输入1000字");
            }
            if (!msg.contains(comarea)) {
                comarea = "";
            }
        }
    }

    /**
     * Enables the send button and gives it the active background only when the trimmed input is
     * non-empty, so whitespace alone counts as empty.
     */
    private void changeSendButtonState() {
        String inputText = mReplyEditText.getText().toString().trim();
        if (TextUtils.isEmpty(inputText)) {
            mReplyCommitButton.setEnabled(false);
            mReplyCommitButton.setBackgroundResource(R.drawable.zxchat_chat_list_button_btn_send_s);
        } else {
            mReplyCommitButton.setEnabled(true);
            mReplyCommitButton.setBackgroundResource(R.drawable.zxchat_chat_list_button_btn_send);
        }
    }

    /**
     * Deletes at poi, the cursor position, treating a "[...]" tag that ends right before the
     * cursor as one unit. An empty input returns "".
     */
    private String deleteEmojiText(String emojiStr, int poi) {
        String s = "";
        if (!"".equals(emojiStr)) {
            String beforeCursor = emojiStr.substring(0, poi);// 截取光标以前字符串
            String afterCursor = emojiStr.substring(poi, emojiStr.length());// 截取光标以后字符串
            // Strips characters from the end of the text before the cursor until a "[" has been
            // removed. The loop runs at most as many times as that text has characters, and the
            // text after the cursor is then joined back on.
            if (beforeCursor.endsWith("]") && beforeCursor.lastIndexOf("[") >= 0) {
                s = beforeCursor;

                for (int i = 0; i < beforeCursor.length(); i++) {
                    s = s.substring(0, s.length() - 1);
                    if (s.endsWith("[")) {
                        s = s.substring(0, s.length() - 1);
                        break;
                    }
                }
                s += afterCursor;

            } else {
                // 如果不是以]结尾，则不是表情，直接删除1个字符
                StringBuilder stringBuilder = new StringBuilder(emojiStr);
                s = stringBuilder.deleteCharAt(poi - 1).toString();
            }

        } else {
            s = "";
        }

        return s;
    }

    /**
     * Builds a new EmojiView each time and appends it as the last child of the reply root; picking
     * an emoji writes back the full text and cursor position.
     */
    private void addEmoji() {
        emojiview = new EmojiView(mContext, attr, mReplyEditText);

        emojiview.setonCallBack(new EmojiView.ICoallBack() {

            @Override
            public void onCallBack(String s, int selectionEnd) {
                mReplyEditText.setText(s);
                mReplyEditText.setSelection(selectionEnd);
            }
        });

        ll_notice_reply_root.addView(emojiview);
        emojiview.setFocusable(true);
        emojiview.requestFocus();

    }

    /**
     * Removes the emoji view only when it is the last child, which is where addEmoji places it.
     */
    private void removeEmoji() {
        int count = ll_notice_reply_root.getChildCount();

        if (ll_notice_reply_root.getChildAt(count - 1).equals(emojiview)) {
            ll_notice_reply_root.removeView(emojiview);
        }

    }

    /**
     * true hides the soft keyboard for the reply input's window; false asks the system to show it
     * for that input.
     */
    private void updateKeyboardState(boolean hide) {
        InputMethodManager inputMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hide) {
            inputMM.hideSoftInputFromWindow(mReplyEditText.getWindowToken(), 0);
        } else {
            inputMM.showSoftInput(mReplyEditText, 0);
        }
    }

    /**
     * Fills the page from mNotificationInfo. Company-rule notices get the metadata rows and an
     * encrypted web address. Other notices get the sender label and the first reply page, then
     * either web content ("url_tongzhi") or native voice, link or text content. The picture URLs,
     * the deduplicated recipients and the time string are worked out first for every notice.
     */
    private void initData() {

        if (chatMsgHistoryInfo != null) {
            mSenderNameString = chatMsgHistoryInfo.getUsertitle();

        } else {
            mSenderNameString = mNotificationInfo.userTitle;
        }
        // 发送信息的时间点
        mNoticeTimeString = mNotificationInfo.notifyTime;
        mReplyCount = 0;
        mNoticeTitleString = mNotificationInfo.title;

        // The message is the text followed by picture URLs, each introduced by "^@". For example,
        // "hello^@a.jpg^@b.jpg" gives the content "hello" and the pictures ["a.jpg", "b.jpg"].
        if (mNotificationInfo.message.lastIndexOf("^@") != -1) {
            picUrl = mNotificationInfo.message.substring(mNotificationInfo.message.indexOf("^@") + 2,
                    mNotificationInfo.message.length()).split("\\^@");
            picUrlList = new ArrayList<String>(Arrays.asList(picUrl));
            mTextContentString = mNotificationInfo.message.substring(0, mNotificationInfo.message.indexOf("^@"));
        } else {
            mTextContentString = mNotificationInfo.message;

        }
        mSenderUserId = mNotificationInfo.sendUserId;
        if (chatMsgHistoryInfo != null) {
            mSenderHeadString = chatMsgHistoryInfo.getLogoUrl();
        } else {
            mSenderHeadString = mNotificationInfo.logoUrl;
        }

        mVoiceLength = mNotificationInfo.notifyVoiceLenght;

        mallName = mNotificationInfo.mallName;
        // Removes repeated recipients, keeping the first occurrence, then joins them with commas
        // and drops the trailing comma. For example, "A,B,A" becomes "A,B". An empty string stays
        // empty.
        String[] strings = mNotificationInfo.sentTo.split(",");
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < strings.length; i++) {
            list.add(strings[i]);
        }

        for (int i = 0; i < list.size() - 1; i++) {

            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }

        for (int i = 0; i < list.size(); i++) {
            sentTo += list.get(i) + ",";
        }
        StringBuilder stringBuilder = new StringBuilder(sentTo);
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        sentTo = stringBuilder.toString();

        ImageUtils.setImage(mSenderHeadString, R.drawable.zxchat_ic_notice_default_head, mSenderHeadImageView);
        // 通知时间
        String mString = mNoticeTimeString.split(":")[0] + ":" + mNoticeTimeString.split(":")[1];
        mNoticeTimeTextView.setText(mString);
        mIsMyNotice = false;
        if (chatManager == null) {
            chatManager = new ChatDbManager(this);
        }
        if (!StringUtils.isNullOrEmpty(isNotifyAuthor) && "公司制度".equals(isNotifyAuthor)) { // 如果是公司制度更多的信息
            if (chatMsgHistoryInfo != null) {
                if (chatMsgHistoryInfo.getMapInfo() != null) {
                    mapInfo = chatMsgHistoryInfo.getMapInfo().toString();
                    isChaoSong = chatMsgHistoryInfo.getIsChaoSong();
                } else {
                    mapInfo = null;
                    isChaoSong = null;
                }

                // mapInfo is JSON holding the document's metadata. Each field is shown with the
                // label "无" when it is missing, and an empty copy-to list hides its row entirely.
                if (mapInfo != null && !StringUtils.isNullOrEmpty(mapInfo)) {
                    ChatMsgHistoryInfo.Data cData = JsonParser.json2Bean(mapInfo, ChatMsgHistoryInfo.Data.class);
                    copyto = cData.getChaosongren();
                    applydate = cData.getEffectivedate();
                    recieveorganization = cData.getShouwenjigou();
                    sendorganization = cData.getFawenjigou();
                    documentnum = cData.getDocno();
                    themecategory = cData.getDoctopic();
                    if (!StringUtils.isNullOrEmpty(themecategory)) {
                        tv_themecategory.setText("主题分类：" + themecategory);
                    } else {
                        tv_themecategory.setText("主题分类：无");
                    }

                    if (!StringUtils.isNullOrEmpty(documentnum)) {
                        tv_documentnum.setText("文号：" + documentnum);
                    } else {
                        tv_documentnum.setText("文号：无");
                    }

                    if (!StringUtils.isNullOrEmpty(sendorganization)) {
                        tv_sendorganization.setText("发文机构：" + sendorganization);
                    } else {
                        tv_sendorganization.setText("发文机构：无");
                    }

                    if (!StringUtils.isNullOrEmpty(applydate)) {
                        tv_applydate.setText("生效日期：" + applydate);
                    } else {
                        tv_applydate.setText("生效日期：无");
                    }

                    if (!StringUtils.isNullOrEmpty(recieveorganization)) {
                        tv_recieveorganization.setText(recieveorganization);
                    } else {
                        tv_recieveorganization.setText("无");
                    }
                    if (!StringUtils.isNullOrEmpty(copyto)) {
                        tv_copyto.setText(copyto);
                    } else {
                        ll_copyto.setVisibility(View.GONE);
                    }
                    // Each left-hand field may use only the screen width left after its partner's
                    // measured text. The theme category is paired with the document number, and
                    // the issuing organization with the effective date.
                    DisplayMetrics dm = new DisplayMetrics();
                    dm = mContext.getResources().getDisplayMetrics();
                    final int widthOutside = dm.widthPixels;
                    int themeCategoryMaxWidth = (int) (widthOutside - measureTextLength(tv_documentnum));
                    int sendOrganizationMaxWidth = (int) (widthOutside - measureTextLength(tv_applydate));
                    tv_themecategory.setMaxWidth(themeCategoryMaxWidth);
                    tv_sendorganization.setMaxWidth(sendOrganizationMaxWidth);
                    isSingleSWJG = false;
                    isSingleCSR = false;
                    // After layout, each row checks whether its text fits in the screen width
                    // minus its label and toggle. If it fits, the toggle is hidden and the row
                    // stays single-line; otherwise "详情" appears and isMore* is set so the first
                    // tap expands.
                    tv_recieveorganization.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            tv_recieveorganization.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            if ((widthOutside - tv_beforereceiveorg.getWidth() - tv_details1.getWidth()) > measureTextLength(tv_recieveorganization)) {

                                isSingleSWJG = true;
                            } else {
                                isSingleSWJG = false;
                            }
                            if ((widthOutside - tv_beforecopyto.getWidth() - tv_details2.getWidth()) > measureTextLength(tv_copyto)) {

                                isSingleCSR = true;

                            } else {
                                isSingleCSR = false;
                            }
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
                        }
                    });

                    // Each toggle switches its row between expanded ("隐藏") and single-line ("详情").
                    tv_details1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (isMoreSWJG) {
                                tv_details1.setText("隐藏");
                                tv_recieveorganization.setSingleLine(false);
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

                } else {
                    // Without metadata, the plain addressee row is shown and measured instead.
                    ll_receiver1.setVisibility(View.VISIBLE);
                    ll_receiver2.setVisibility(View.GONE);
                    getViewWidth(tv_addressee);

                }
            }
            mSenderNameTextView.setText("公司制度");
            mSenderNameTextView.setTextColor(0xFF6c96c6);
            mNoticeTitleTextView.setText(mNoticeTitleString);
            // The "pctoken" preference is the cookie string that synToken later writes for the web
            // view.
            SharedPreferences sp = getSharedPreferences("user_data", MODE_PRIVATE);
            cookies = sp.getString("pctoken", null);
            settingUrl();
            setWebView();

            // Adds the DES-encrypted JSON holding the access token as the "encryptPara" query
            // value. If encryption fails, str stays "", so an empty value is appended.
            try {
                Map<String, String> map = new HashMap<String, String>();
                String time = String.valueOf(System.currentTimeMillis());
                map.put("oatoken", Constant.ACCESSTOKEN);

                String jsonData = new Gson().toJson(map);
                String str = "";
                try {
                    str = DESUtils.encrypt(jsonData, Constant.APP_CODE);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                StringBuilder urlBuilder = new StringBuilder(mUrl);
                urlBuilder.append("&encryptPara=" + str);
                mUrl = urlBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            callWebView(mUrl);
        } else {
            // 是否是当前用户发出的通知
            if (mSenderUserId != null && mSenderUserId.equals(ChatInit.getUserInfo().username)) {
                mIsMyNotice = true;
            }
            if (mIsMyNotice) {
                mSenderNameTextView.setText("我");
                mSenderNameTextView.setTextColor(0xFFFD8181);
                mReplyInfoLayout.setVisibility(View.VISIBLE);
                mLineView.setVisibility(View.VISIBLE);
                if (mReplyCount == 0) {
                    mReplyInfoTextView.setText("暂无回复");
                } else {
                    mReplyInfoTextView.setText("共" + mReplyCount + "条回复");
                }

            } else {
                mReplyInfoLayout.setVisibility(View.GONE);
                mLineView.setVisibility(View.GONE);
                mSenderNameTextView.setText(mSenderNameString);
                mSenderNameTextView.setTextColor(0xFF6c96c6);
            }
            // The first reply page (offset 0) is loaded for every non-company-rule notice,
            // including "url_tongzhi".
            getNotifyReplyBeans(0);
            if ("url_tongzhi".equals(mNotificationInfo.messagetype)) {

                mSenderNameTextView.setText(mNotificationInfo.notifyAuthor);
                mSenderNameTextView.setTextColor(0xFF6c96c6);
                mNoticeTitleTextView.setText(mNoticeTitleString);
                SharedPreferences sp = getSharedPreferences("user_data", MODE_PRIVATE);
                cookies = sp.getString("pctoken", null);
                settingUrl();
                setWebView();
                callWebView(mUrl);
            } else {
                requestId = mNotificationInfo.requestId;
                if (picUrlList != null && picUrlList.size() > 0) {
                    adapter = new ShowPictureAdapter(picUrlList);
                    gv_notify_detail.setAdapter(adapter);
                }
                mNoticeTitleTextView.setText(mNoticeTitleString);

                // A type other than "tongzhi", "liuchengcuiban", "gongzi" and "gongzicuiban"
                // reaches the voice branch below. One of those four types that carries a non-empty
                // link title reaches the link branch. Everything else falls to the plain-text
                // branch.
                if (!"tongzhi".equals(mNotificationInfo.messagetype)
                        && !"liuchengcuiban".equals(mNotificationInfo.messagetype)
                        && !"gongzi".equals(mNotificationInfo.messagetype)
                        && !"gongzicuiban".equals(mNotificationInfo.messagetype)
                        || mNotificationInfo.linkTitle != null && !"".equals(mNotificationInfo.linkTitle)
                        || chatMsgHistoryInfo != null && chatMsgHistoryInfo.getLinkTitle() != null
                        && !"".equals(chatMsgHistoryInfo.getLinkTitle())) {

                    if (!"tongzhi".equals(mNotificationInfo.messagetype)
                            && !"liuchengcuiban".equals(mNotificationInfo.messagetype)
                            && !"gongzi".equals(mNotificationInfo.messagetype)
                            && !"gongzicuiban".equals(mNotificationInfo.messagetype)
                            || mNotificationInfo.linkTitle == null && "".equals(mNotificationInfo.linkTitle)
                            && (chatMsgHistoryInfo == null || chatMsgHistoryInfo.getLinkTitle() == null
                            || "".equals(chatMsgHistoryInfo.getLinkTitle()))) {
                        // 语音通知
                        rl_link.setVisibility(View.GONE);
                        mTextContentTextView.setVisibility(View.GONE);
                        mVoiceContentLayout.setVisibility(View.VISIBLE);
                        mVoiceLengthTextView.setText(mVoiceLength + "''");
                        // Three cases play audio. A user other than the sender whose file is not
                        // yet downloaded (state not 2) downloads it to a new cache file first. Any
                        // user with state 2 plays the stored local path. The sender with a state
                        // other than 2 matches no branch.
                        mVoiceContentLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!ChatInit.getUserInfo().username.equals(mSenderUserId)
                                        && mNotificationInfo.notifyFileState != 2) {
                                    // 语音未下载，先下载再播放
                                    FilePostDown filePostDown = new FilePostDown(new FileBackDataI() {

                                        @Override
                                        public void onPostBack(String data, boolean isSuccess, Object object) {
                                            // On success, state 2 and the local path are saved
                                            // both to the database and to the in-memory notice, so
                                            // the next tap plays the local file. A failure stores
                                            // state 1 and shows "播放失败".
                                            if (isSuccess) {
                                                mNoticeDbManager.updateNoticeFileStateByNoticeId(mNotificationInfo.ID, 2);
                                                mNoticeDbManager.updateNoticeVoiceLocalByNoticeId(mNotificationInfo.ID, data);
                                                mNotificationInfo.notifyFileState = 2;
                                                mNotificationInfo.notifyVoiceLocal = data;
                                                // A decoder is created only when none exists.
                                                // playVoice then runs the icon animation, or stops
                                                // the clip if it was already playing.
                                                if (voiceDecoder == null) {
                                                    voiceDecoder = new VoiceDecoder(data);
                                                    voiceDecoder.startPlay();
                                                }
                                                playVoice(mVoicePlayImageView, mNotificationInfo.notifyVoiceLenght,
                                                        mNotificationInfo.ID, data, 1);
                                            } else {
                                                mNotificationInfo.notifyFileState = 1;
                                                mNoticeDbManager.updateNoticeFileStateByNoticeId(mNotificationInfo.ID, 1);
                                                Toast.makeText(ChatNotifyDetailActivity.this, "播放失败",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    // Makes a fresh voice file name in the cache directory;
                                    // FilePostDown is given the remote URL and this target path.
                                    String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
                                    String cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath()
                                            + File.separator + cVoiceName;
                                    filePostDown.execute(new String[]{mNotificationInfo.notifyVoiceUrl, cVoiceFilePath});
                                } else if (ChatInit.getUserInfo().username.equals(mSenderUserId)
                                        && mNotificationInfo.notifyFileState == 2) {
                                    if (!TextUtils.isEmpty(mNotificationInfo.notifyVoiceLocal)) {
                                        if (voiceDecoder == null) {
                                            voiceDecoder = new VoiceDecoder(mNotificationInfo.notifyVoiceLocal);
                                            voiceDecoder.startPlay();
                                        }
                                        playVoice(mVoicePlayImageView, mNotificationInfo.notifyVoiceLenght,
                                                mNotificationInfo.ID, mNotificationInfo.notifyVoiceLocal, 1);
                                    } else {
                                        Toast.makeText(ChatNotifyDetailActivity.this, "播放失败", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else if (!ChatInit.getUserInfo().username.equals(mSenderUserId)
                                        && mNotificationInfo.notifyFileState == 2) {
                                    if (!TextUtils.isEmpty(mNotificationInfo.notifyVoiceLocal)) {
                                        if (voiceDecoder == null) {
                                            voiceDecoder = new VoiceDecoder(mNotificationInfo.notifyVoiceLocal);
                                            voiceDecoder.startPlay();
                                        }
                                        playVoice(mVoicePlayImageView, mNotificationInfo.notifyVoiceLenght,
                                                mNotificationInfo.ID, mNotificationInfo.notifyVoiceLocal, 1);
                                    } else {
                                        Toast.makeText(ChatNotifyDetailActivity.this, "播放失败", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }
                        });
                    } else {
                        // 链接通知
                        mTextContentTextView.setVisibility(View.GONE);
                        mVoiceContentLayout.setVisibility(View.GONE);
                        rl_link.setVisibility(View.VISIBLE);
                        if (chatMsgHistoryInfo != null) {

                            ImageUtils.setImage(chatMsgHistoryInfo.getLinkUrl(), R.drawable.zxchat_chat_default_link_logo,
                                    iv_link_portrait);

                            int i = mNotificationInfo.message.indexOf("^@");
                            if (i != -1) {

                                substr = mNotificationInfo.message.substring(0, i);

                            } else {
                                substr = mNotificationInfo.message;

                            }

                            if (!TextUtils.isEmpty(chatMsgHistoryInfo.getLinkDesc())) {
                                tv_link_content.setText(chatMsgHistoryInfo.getLinkDesc());
                            } else {
                                tv_link_content.setText(substr);
                            }

                            if (!TextUtils.isEmpty(chatMsgHistoryInfo.getLinkTitle())) {
                                tv_link_tittle.setVisibility(View.VISIBLE);

                                // A title with escaped quotes has its backslashes removed by
                                // splitting on "\" and joining the parts again, so `say \"hi\"`
                                // shows as `say "hi"`.
                                String s = chatMsgHistoryInfo.getLinkTitle();
                                String title = "";
                                if (s.contains("\\\"")) {
                                    String[] parts = s.split("\\\\");
                                    for (int j = 0; j < parts.length; j++) {

                                        title += parts[j];
                                    }
                                } else {
                                    title = s;
                                }
                                tv_link_tittle.setText(title);
                            } else {
                                tv_link_tittle.setVisibility(View.INVISIBLE);

                            }

                        } else {
                            ImageUtils.setImage(mNotificationInfo.linkPicUrl, R.drawable.zxchat_chat_default_link_logo,
                                    iv_link_portrait);

                            int i = mNotificationInfo.message.indexOf("^@");
                            if (i != -1) {

                                substr = mNotificationInfo.message.substring(0, i);

                            } else {
                                substr = mNotificationInfo.message;

                            }
                            if (!TextUtils.isEmpty(mNotificationInfo.linkDesc)) {
                                tv_link_content.setText(mNotificationInfo.linkDesc);
                            } else {
                                tv_link_content.setText(substr);
                            }
                            if (!TextUtils.isEmpty(mNotificationInfo.linkTitle)) {
                                tv_link_tittle.setVisibility(View.VISIBLE);

                                String s = mNotificationInfo.linkTitle;
                                String title = "";
                                if (s.contains("\\\"")) {
                                    String[] parts = s.split("\\\\");
                                    for (int j = 0; j < parts.length; j++) {

                                        title += parts[j];
                                    }
                                } else {
                                    title = s;
                                }
                                tv_link_tittle.setText(title);
                            } else {
                                tv_link_tittle.setVisibility(View.INVISIBLE);

                            }
                        }
                        rl_link.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                String message = "";
                                if (substr.startsWith("www.") || substr.startsWith("WWW.") || substr.startsWith("m.")
                                        || substr.startsWith("M.") || substr.startsWith("mail.")
                                        || substr.startsWith("Www.") || substr.startsWith("WWw.")
                                        || substr.startsWith("wWw.") || substr.startsWith("wWW.")
                                        || substr.startsWith("wwW.")) {
                                    message = "http://" + substr;
                                } else if (substr.endsWith(".com") || substr.endsWith(".COM") || substr.endsWith(".cn")
                                        || substr.endsWith(".CN") || substr.endsWith(".gov") || substr.endsWith(".GOV")
                                        || substr.endsWith(".net") || substr.endsWith(".NET") || substr.endsWith(".edu")
                                        || substr.endsWith(".EDU") || substr.endsWith(".org") || substr.endsWith(".ORG")
                                        || substr.endsWith(".com.cn") || substr.endsWith(".COM.CN")) {
                                    if (!(substr.startsWith("http") || substr.startsWith("https")
                                            || substr.startsWith("HTTP") || substr.startsWith("HTTPS"))) {
                                        message = "http://www." + substr;
                                    } else {
                                        message = substr;
                                    }
                                } else {
                                    message = substr;
                                }

                                Intent intent = new Intent(ChatNotifyDetailActivity.this, ChatCommonWebActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("chatCommonUrl", message);
                                intent.putExtra("needParsedUrl", message);
                                intent.putExtra("hasShareOp", true);
                                intent.putExtra("fromActivity", "ChatNotifyDetailActivity");
                                startActivity(intent);

                            }
                        });
                    }
                } else {
                    // Flow-reminder notices ("liuchengcuiban") show an examine link that opens the
                    // to-do details for requestId. The salary types record a user-behaviour
                    // statistic with the code "1".
                    if ("liuchengcuiban".equals(mNotificationInfo.messagetype)) {
                        if ("gongzicuiban".equals(mNotificationInfo.messagetype)) {
                            UserBehaviorStatTask task = new UserBehaviorStatTask("2");
                            task.execute();
                        }
                        tv_notice_detail_examine.setVisibility(View.VISIBLE);
                        tv_notice_detail_examine.setOnClickListener(this);
                    } else if ("gongzi".equals(mNotificationInfo.messagetype)
                            || "gongzicuiban".equals(mNotificationInfo.messagetype)) {

                        UserBehaviorStatTask task = new UserBehaviorStatTask("1");
                        task.execute();
                    }

                    mTextContentTextView.setVisibility(View.VISIBLE);
                    mVoiceContentLayout.setVisibility(View.GONE);
                    rl_link.setVisibility(View.GONE);
                    // Any run of seven or more digits anywhere in the text (DOTALL lets the match
                    // span line breaks) turns on Linkify.ALL so numbers become tappable. For
                    // example, "call 1234567" qualifies. Notices titled "缺卡通知" keep the narrower
                    // mask.
                    String regex = ".*\\d{7,}.*";
                    Pattern p = Pattern.compile(regex, Pattern.DOTALL);
                    if (p.matcher(mTextContentString).matches()) {// 如果输入7位以上的数字按照手机号显示
                        if (!"缺卡通知".equals(mNotificationInfo.title)) {
                            mTextContentTextView.setAutoLinkMask(Linkify.ALL);

                        }
                    }

                    if ("gongzi".equals(mNotificationInfo.messagetype)) {

                        mTextContentTextView.setText(mTextContentString);
                    } else {

                        if (mTextContentString.contains("jumptocoordlink")) {

                            // Text after "jumptocoordlink" becomes a blue clickable line that
                            // fetches the attendance point. For example, "Ajumptocoordlinkgo"
                            // shows "A" as the content and "go" as the link.
                            linkString = mTextContentString.split("jumptocoordlink")[1];
                            mTextContentString = mTextContentString.split("jumptocoordlink")[0];
                            tv_notice_detail_linkString.setVisibility(View.VISIBLE);
                            tv_notice_detail_linkString.setText(linkString);
                            tv_notice_detail_linkString.setTextColor(0xFF6c96c6);
                            tv_notice_detail_linkString.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    getAttendancePointThread();

                                }
                            });

                        }
                        if (mTextContentString.contains("jumptobdklink")) {

                            // The part after "jumptobdklink" may hold "attendenceid" followed by
                            // an id, and ">>" splitting the link from trailing text. For example,
                            // "Xjumptobdklinkfix>>nowattendenceid77" gives the content "X", bdkId
                            // "77", the link "fix>>" and the trailing text "now".
                            linkString = mTextContentString.split("jumptobdklink")[1];
                            mTextContentString = mTextContentString.split("jumptobdklink")[0];
                            if (linkString.contains("attendenceid")) {

                                bdkId = linkString.split("attendenceid")[1];
                                linkString = linkString.split("attendenceid")[0];
                                if (linkString.contains(">>")) {
                                    tv_notice_detail_after_link.setVisibility(View.VISIBLE);
                                    afterLinkString = linkString.split(">>")[1];
                                    linkString = linkString.split(">>")[0] + ">>";
                                }
                            }

                            tv_notice_detail_linkString.setVisibility(View.VISIBLE);
                            tv_notice_detail_linkString.setText(linkString);
                            tv_notice_detail_after_link.setText(afterLinkString);
                            tv_notice_detail_linkString.setTextColor(0xFF6c96c6);
                            tv_notice_detail_linkString.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Opens the attendance record for bdkId as request 1002, which
                                    // onActivityResult checks; with no id it shows a toast
                                    // instead.
                                    if (!StringUtils.isNullOrEmpty(bdkId)) {
                                        Intent intent1 = new Intent(ChatNotifyDetailActivity.this,
                                                AttendanceRecordDetailActivity.class);
                                        intent1.putExtra("fordate", bdkId);
                                        startActivityForResult(intent1, 1002);
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    } else {
                                        Toast.makeText(ChatNotifyDetailActivity.this, "补卡ID为空", Toast.LENGTH_LONG).show();
                                    }

                                }
                            });

                        }
                        mTextContentTextView.setText(mTextContentString);

                    }
                    // Each URLSpan made by auto-linking is swapped for a NoticeURLSpan over the
                    // same range, so link taps go through its onClick and links use its colour.
                    mTextContentTextView.setClickable(false);
                    mTextContentTextView.setMovementMethod(new LinkMovementClickMethod());
                    CharSequence charText = mTextContentTextView.getText();
                    if (!TextUtils.isEmpty(charText) && charText instanceof Spannable) {
                        Spannable sp = (Spannable) mTextContentTextView.getText();
                        URLSpan[] urlSpans = sp.getSpans(0, charText.length(), URLSpan.class);

                        for (URLSpan urlSpan : urlSpans) {
                            int start = sp.getSpanStart(urlSpan);
                            int end = sp.getSpanEnd(urlSpan);
                            sp.removeSpan(urlSpan);
                            URLSpan span = new NoticeURLSpan(urlSpan.getURL());
                            sp.setSpan(span, start, end, 0);

                        }

                    }

                }

            }
        }

    }

    /**
     * With nothing playing, this remembers the view, the clip and the side, then starts a
     * one-second timer whose ticks count down from time + 1. For time = 3 the ticks send 4, 3, 2,
     * 1, 0, and mHandler stops at 0. This method does not start audio itself; callers create and
     * start the VoiceDecoder first.
     */
    @Override
    public void playVoice(final ImageView mImageView, final int time, final String touchid, final String data, final int iscom) {
        if (!isStartVoice) {
            lastImageView = mImageView;
            lastIsComMsg = iscom;
            touchId = touchid;
            isStartVoice = true;
            mTimer = new Timer();
            TimerTask mTimerTask = new TimerTask() {

                int i = time + 2;

                @Override
                public void run() {
                    i = i - 1;
                    Message msg = new Message();
                    msg.what = voiceState;
                    msg.arg1 = i;
                    msg.arg2 = iscom;
                    msg.obj = mImageView;
                    mHandler.sendMessage(msg);
                }
            };
            mTimer.schedule(mTimerTask, 0, 1000);

        } else {

            // While a clip is playing, the timer is always cancelled. A tap on the same clip stops
            // the audio and resets the icon. A tap on another clip resets the previous icon,
            // starts a decoder for the new data, clears isStartVoice and calls this method again
            // so the fresh-start path runs.
            mTimer.cancel();
            mTimer.purge();
            if (touchId.equals(touchid)) {
                touchId = "";
                isStartVoice = false;
                if (voiceDecoder != null) {
                    voiceDecoder.stopPlay();
                }
                voiceDecoder = null;
                if (iscom == 1) {
                    mImageView.setImageResource(R.drawable.zxchat_yuyind03);

                } else {
                    mImageView.setImageResource(R.drawable.zxchat_yuyindright_03);
                }

            } else {

                if (lastIsComMsg == 0) {
                    if (lastImageView != null)
                        lastImageView.setImageResource(R.drawable.zxchat_yuyindright_03);
                } else if (lastIsComMsg == 1) {
                    if (lastImageView != null)
                        lastImageView.setImageResource(R.drawable.zxchat_yuyind03);
                }
                isStartVoice = false;
                touchId = touchid;
                if (voiceDecoder != null) {
                    voiceDecoder.stopPlay();
                }
                voiceDecoder = null;
                if (voiceDecoder == null) {
                    voiceDecoder = new VoiceDecoder(data);
                    voiceDecoder.startPlay();
                }

                playVoice(mImageView, time, touchid, data, iscom);
            }

        }
    }

    /**
     * Builds the notice from the "message" Chat extra, or an empty NotificationInfo when that
     * extra is absent. An exception is only printed, leaving mNotificationInfo unchanged.
     */
    private void iniDataFromnotifibar() {
        chat = (Chat) getIntent().getSerializableExtra("message");
        try {
            if (chat != null) {
                mNotificationInfo = new NotificationInfo(chat);
            } else {

                mNotificationInfo = new NotificationInfo();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back key runs goBack, which finishes the activity; the key event is still passed on to
     * super afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 键盘上退出键
            case KeyEvent.KEYCODE_BACK:
                goBack();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A caller that opened this screen from the notice list gets result 1001 with the notice ID. A
     * launch from the notification bar reopens MainActivity with clear-top, single-top and
     * new-task flags before this screen finishes.
     */
    private void goBack() {
        if (isFromList) {
            Intent intent = new Intent();
            intent.putExtra("noticeID", mNotificationInfo.ID);
            intent.putExtra("fromDetail", "ChatNotifyDetailActivity");
            setResult(1001, intent);
        }
        if (isFromnotifibar) {
            isFromnotifibar = false;
            Intent openintent = new Intent(this, MainActivity.class);
            openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(openintent);
        }
        finish();
    }

    /**
     * Single click handler for the views that initView and onCreate register with this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_header_back:
                goBack();
                break;

            // Switches the addressee row between expanded ("隐藏") and single-line ("详情").
            case R.id.tv_details:
                if (isOneLine) {
                    tv_details.setText("隐藏");
                    tv_addressee.setSingleLine(false);
                    isOneLine = false;
                } else {
                    tv_details.setText("详情");
                    tv_addressee.setSingleLine(true);
                    isOneLine = true;
                }

                break;

            case R.id.tv_notice_detail_examine:
                Intent intent = new Intent(this, MattersTodoDetailsActivity.class);
                intent.putExtra("source", "MattersTodoProcessActivity");
                intent.putExtra("requestId", requestId);
                startActivity(intent);

                break;
            case R.id.ll_clickgoneinput:
                updateKeyboardState(true);
                removeEmoji();
                btn_notice_detail_reply_emoji.setVisibility(View.VISIBLE);
                btn_notice_detail_reply_word.setVisibility(View.GONE);
                break;
            case R.id.iv_notice_detail_delete:
                deleteThisNotice();
                break;

            case R.id.ll_notify_detail_upvote:
                // Sends a like only when the user has not liked the notice yet and no like request
                // is running.
                if (isCanUpvote && !isLiked) {
                    new Upvote().execute(mNotificationInfo.ID, "noticelike");
                }
                break;

            case R.id.et_notice_detail_reply_input:
                btn_notice_detail_reply_emoji.setVisibility(View.VISIBLE);
                btn_notice_detail_reply_word.setVisibility(View.GONE);
                removeEmoji();
                mReplyEditText.setFocusable(true);
                mReplyEditText.requestFocus();
                updateKeyboardState(false);
                break;

            case R.id.btn_notice_detail_reply_emoji:
                btn_notice_detail_reply_emoji.setVisibility(View.GONE);
                btn_notice_detail_reply_word.setVisibility(View.VISIBLE);
                updateKeyboardState(true);
                mReplyEditText.setFocusable(true);
                mReplyEditText.requestFocus();
                addEmoji();
                break;

            case R.id.btn_notice_detail_reply_word:
                btn_notice_detail_reply_emoji.setVisibility(View.VISIBLE);
                btn_notice_detail_reply_word.setVisibility(View.GONE);
                removeEmoji();
                mReplyEditText.setFocusable(true);
                mReplyEditText.requestFocus();
                updateKeyboardState(false);
                break;

            case R.id.btn_notice_detail_reply_send:
                // btn发送按钮，输入信息之后就可以点击

                if (!isReplying) {
                    // isReplying is raised before anything else so that a fast second tap is
                    // ignored.
                    isReplying = true;

                    updateKeyboardState(true);
                    removeEmoji();
                    btn_notice_detail_reply_emoji.setVisibility(View.VISIBLE);
                    btn_notice_detail_reply_word.setVisibility(View.GONE);

                    if (isSend()) {
                        String replyContent = mReplyEditText.getText().toString();
                        if (StringUtils.isNullOrEmpty(replyContent)) {
                            com.solvivo.zxchat.utils.Utils.toast(mContext, "不能发送空消息！");
                            isReplying = false;
                            return;
                        }
                        // With no Chat receiver, the reply goes straight over the chat websocket
                        // through replyNotice. Otherwise it takes the signed HTTP path,
                        // ReplyNoticeToIMTask followed by ReplyNoticeToOATask, and those tasks
                        // clear isReplying.
                        if (chat.receiver == null) {
                            replyNotice(replyContent);
                            isReplying = false;
                        } else {
                            if (!replyContent.contains(comarea)) {
                                comarea = "";
                            }
                            new ChatNotifyDetailActivity.ReplyNoticeToIMTask().execute(replyContent);
                        }
                        // Clears the text held by the emoji panel so it does not come back in the
                        // next reply.
                        if (emojiview != null) {
                            emojiview.str = "";
                        }

                    } else {
                        isReplying = false;
                    }

                }

                break;

            default:
                break;
        }
    }

    /**
     * With no network it shows a toast, marks the chat service disconnected, stops it and returns
     * false. With a network it returns true, restarting the service first when it is not
     * connected. An exception leaves whatever value had already been set.
     */
    private boolean isSend() {
        boolean isSend = false;
        try {

            if (!com.solvivo.zxchat.utils.Utils.isNetConn(mContext)) {// 尚未连接网络，请确认网络连接
                com.solvivo.zxchat.utils.Utils.toast(mContext, "尚未连接网络，请确认网络连接");
                ZXChat_ChatService.isConnect = false;
                stopService(new Intent(mContext, ZXChat_ChatService.class));
            } else {
                isSend = true;
                if (!ZXChat_ChatService.isConnect) {
                    ZXChat_ChatService.isConnect = false;
                    stopService(new Intent(mContext, ZXChat_ChatService.class));
                    startService(new Intent(mContext, ZXChat_ChatService.class));
                    isSend = true;
                } else {
                    isSend = true;
                }
            }
        } catch (Exception e) {

        }

        return isSend;
    }

    /**
     * 删除通知
     */
    private void deleteThisNotice() {
        // The right-hand button confirms the delete and the left-hand button only closes the
        // dialog.
        final ChatCustomDialog chatCustomDialog = new ChatCustomDialog(mContext, null, "确定删除这条通知?", "取消", "确定");
        chatCustomDialog.show();
        chatCustomDialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {

            @Override
            public void onRightClick() {
                chatCustomDialog.dismiss();
                ChatDbManager chatDbManager = new ChatDbManager(mContext);
                // Which table is used depends on whether the notice's userName is "oa:" plus the
                // sender id. Afterwards the list screens are told to refresh and this screen
                // closes.
                if (mNotificationInfo.userName.equals("oa:" + mNotificationInfo.sendUserId)) {
                    chatDbManager.deleteMyNoticeByNoticeId(mNotificationInfo);
                } else {
                    chatDbManager.deleteSomebodyNoticeByNoticeId(mNotificationInfo);
                }
                ChatManager.getInstance().getChatMsgManager().notifyObservers(new ObserverManager(ObserverManager.OM_NOTICE_LIST_DELETE_NOTICE));
                finish();

            }

            @Override
            public void onLeftClick() {
                chatCustomDialog.dismiss();

            }
        });
    }

    /**
     * 回复通知
     *
     * @param content 回复内容
     **/
    private void replyNotice(String content) {
        // Sends a "replyNotice" command as JSON over the chat service's websocket, addressed to
        // the IM type plus the sender id, with a new UUID as the message key and the notice ID in
        // "projinfo". The input is cleared only when the send does not throw; otherwise a "回复失败"
        // toast is shown.
        if (!TextUtils.isEmpty(content)) {
            HashMap<String, String> replyMap = new HashMap<String, String>();
            replyMap.put("command", "replyNotice");
            String messagekey = UUID.randomUUID().toString();
            replyMap.put("messagekey", messagekey);
            replyMap.put("form", ChatInit.getImusername());
            replyMap.put("sendto", ChatInit.getImType() + ":" + mNotificationInfo.sendUserId);
            replyMap.put("clienttype", "phone");
            replyMap.put("type", "oa");
            replyMap.put("message", content);
            replyMap.put("agentname", ChatInit.getNickname());
            replyMap.put("projinfo", mNotificationInfo.ID);
            replyMap.put("projname", ChatInit.getLogoUrl());
            try {
                ZXChat_ChatService.client.send(Tools.getJsonForMap(replyMap));
                mReplyEditText.setText("");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ChatNotifyDetailActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * 发送回复通知请求的签名
     **/

    private String getSign2(Map map) {
        // Builds the reply signature from ten fixed keys in alphabetical order, each written as
        // "key=value". A missing value becomes the text "null". Then come the uppercase MD5 of the
        // IM username plus the fixed salt suffix, and the fixed key suffix, and the whole string
        // is hashed with MD5. For example, agentname "Li" contributes "agentname=Li". Changing the
        // keys or their order changes the signature.
        Map<String, String> waitSignMap = new HashMap<String, String>();
        waitSignMap.put("agentname", "agentname=");
        waitSignMap.put("clientType", "clientType=");
        waitSignMap.put("comarea", "comarea=");
        waitSignMap.put("command", "command=");
        waitSignMap.put("message", "message=");
        waitSignMap.put("messagekey", "messagekey=");
        waitSignMap.put("noticeId", "noticeId=");
        waitSignMap.put("pic", "pic=");
        waitSignMap.put("sendto", "sendto=");
        waitSignMap.put("version", "version=");

        String agentname = waitSignMap.get("agentname") + map.get("agentname");
        String clientType = waitSignMap.get("clientType") + map.get("clientType");
        String comarea = waitSignMap.get("comarea") + map.get("comarea");
        String command = waitSignMap.get("command") + map.get("command");
        String message = waitSignMap.get("message") + map.get("message");
        String messagekey = waitSignMap.get("messagekey") + map.get("messagekey");
        String noticeId = waitSignMap.get("noticeId") + map.get("noticeId");
        String pic = waitSignMap.get("pic") + map.get("pic");
        String sendto = waitSignMap.get("sendto") + map.get("sendto");
        String version = waitSignMap.get("version") + map.get("version");

        String pwd = ChatInit.getImusername() + "<SIGN_SALT>";
        String publickey = Md5(pwd);

        String sign = ChatNotifyDetailActivity.Md5(agentname + clientType + comarea + command + message + messagekey + noticeId
                        + pic + sendto + version + publickey.toUpperCase() + "<SIGN_KEY>"
        );
        return sign;
    }

    /**
     * Unregisters the reply observer. Web notices also clear every WebView cookie, then detach the
     * web view from its parent before destroying it.
     */
    @Override
    protected void onDestroy() {
        ChatManager.getInstance().getChatMsgManager().deleteObserver(mNoticeDetailObserver);
        if ((!StringUtils.isNullOrEmpty(isNotifyAuthor) && "公司制度".equals(isNotifyAuthor))
                || "url_tongzhi".equals(mNotificationInfo.messagetype)) {
            CookieSyncManager.createInstance(mContext);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeExpiredCookie();
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();

            if (wv_web_view != null && wv_web_view.getParent() != null) {

                ((ViewGroup) wv_web_view.getParent()).removeView(wv_web_view);
                wv_web_view.destroy();
                wv_web_view = null;

            }
        }

        super.onDestroy();
    }

    /**
     * Stops any playing clip and its timer when the screen leaves view, and resets the speaker
     * icon so it shows as idle on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (voiceDecoder != null) {
            voiceDecoder.stopPlay();
            voiceDecoder = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        isStartVoice = false;
        if (mVoicePlayImageView != null) {
            mVoicePlayImageView.setImageResource(R.drawable.zxchat_yuyind03);
        }
    }

    /**
     * Hands the current list to the adapter, creating the adapter on first use, then reloads the
     * reply count from the database. A count of 0 hides the list and shows "暂无回复".
     */
    private void updateNoficeDetailData() {

        mReplyListView.setVisibility(View.VISIBLE);

        if (mReplyListAdapter != null) {
            mReplyListAdapter.updateList(mNotifyreplybeans);
            mReplyListAdapter.notifyDataSetChanged();
        } else {
            mReplyListAdapter = new ReplyListAdapter(this, mNotifyreplybeans);
            mReplyListView.setAdapter(mReplyListAdapter);
        }

        mReplyCount = mNoticeDbManager.getReplyCount(mNotificationInfo.ID);

        if (mReplyCount == 0) {
            mReplyListView.setVisibility(View.GONE);
            mReplyInfoTextView.setText("暂无回复");
        } else {

            mReplyInfoTextView.setText("共" + mReplyCount + "条回复");
        }
    }

    /**
     * 分页读取本地的回复列表
     */
    private void getNotifyReplyBeans(final int searchFrom) {
        // Shows the progress dialog, then reads one page of replies starting at searchFrom, and
        // the total count, on a worker thread. The UI thread appends the page and turns
        // pull-loading on only while fewer replies are loaded than stored. For example, a total of
        // 45 with 40 loaded keeps loading on; with 45 loaded it turns off and shows "没有更多了" for
        // any offset above 0.
        mhandler.sendEmptyMessage(SHOW_DIALOG_MSG);
        new Thread(new Runnable() {

            @Override
            public void run() {
                tempNotifyReplyBeans = mNoticeDbManager.getImNotifyReplyByNoticeId2(mNotificationInfo.ID, searchFrom);
                mReplyCount = mNoticeDbManager.getReplyCount(mNotificationInfo.ID);
                listCount = tempNotifyReplyBeans.size();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mReplyCount > 0) {
                            mNotifyreplybeans.addAll(tempNotifyReplyBeans);
                            if (mReplyListAdapter == null) {
                                mReplyListAdapter = new ReplyListAdapter(ChatNotifyDetailActivity.this, mNotifyreplybeans);
                                mReplyListView.setAdapter(mReplyListAdapter);
                            } else {
                                mReplyListAdapter.updateList(mNotifyreplybeans);
                            }
                            if (mNotifyreplybeans.size() < mReplyCount) {
                                mReplyListView.setPullLoadEnable(true);
                            } else {
                                mReplyListView.setPullLoadEnable(false);
                                if (searchFrom > 0) {
                                    Toast.makeText(ChatNotifyDetailActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                                }
                            }
                            mLineView.setVisibility(View.VISIBLE);
                            if (mReplyCount == 0) {
                                mReplyInfoTextView.setText("暂无回复");
                            } else {
                                mReplyInfoTextView.setText("共" + mReplyCount + "条回复");
                            }
                        } else {
                            mReplyListView.setPullLoadEnable(false);
                        }
                    }
                });
                // The worker thread posts the dismiss after it has posted the UI runnable.
                mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
            }
        }).start();
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Advances the offset by 20 and loads the next page while the stored total is larger than the
     * loaded list; otherwise it turns loading off and shows a toast.
     */
    @Override
    public void onLoadMore() {
        if (mReplyCount > mNotifyreplybeans.size()) {
            searchFrom += 20;
            getNotifyReplyBeans(searchFrom);
        } else {
            mReplyListView.setPullLoadEnable(false);
            Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 回复通知的ListAdapter
     */
    private final class ReplyListAdapter extends BaseAdapter {

        /**
         * Adapter over the reply list. It keeps the list reference it is given, so changes to
         * mNotifyreplybeans show after notifyDataSetChanged.
         */
        private Context mContext;
        private List<Notifyreplybean> mNoticeReplyInfos;

        private LayoutInflater mLayoutInflater;

        public ReplyListAdapter(Context context, List<Notifyreplybean> noticeReplyInfos) {
            mContext = context;
            mNoticeReplyInfos = noticeReplyInfos;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        /**
         * Replaces the list without notifying; callers must call notifyDataSetChanged themselves,
         * which updateList does.
         */
        public void updateReplyList(List<Notifyreplybean> noticeReplyInfos) {
            mNoticeReplyInfos = noticeReplyInfos;
        }

        public void updateList(List<Notifyreplybean> list) {
            mNoticeReplyInfos = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (mNoticeReplyInfos == null) ? 0 : mNoticeReplyInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return (mNoticeReplyInfos == null) ? null : mNoticeReplyInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are not selectable list items; taps are handled by the click listener that getView
         * puts on each row.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ReplyItemViewHolder replyItemViewHolder;
            if (convertView == null) {
                replyItemViewHolder = new ReplyItemViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.zxchat_chat_notice_reply_item, parent, false);
                replyItemViewHolder.replyHeadImageView = (RoundImageView) convertView
                        .findViewById(R.id.iv_notice_reply_head);
                replyItemViewHolder.replyNameTextView = (TextView) convertView
                        .findViewById(R.id.tv_notice_reply_item_name);
                replyItemViewHolder.replyTimeTextView = (TextView) convertView
                        .findViewById(R.id.tv_notice_reply_item_time);
                replyItemViewHolder.replyContentTextView = (TextView) convertView
                        .findViewById(R.id.tv_notice_reply_item_content);
                replyItemViewHolder.tv_delete_reply = (TextView) convertView.findViewById(R.id.tv_delete_reply);

                convertView.setTag(replyItemViewHolder);
            } else {
                replyItemViewHolder = (ReplyItemViewHolder) convertView.getTag();
            }

            replyItemViewHolder.replyContentTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            final Notifyreplybean notifyreplybean = mNoticeReplyInfos.get(position);

            // Delete links appear only when the Chat has a receiver. They are shown for the user's
            // own replies (rpname "我"), and for every reply when the current nickname equals the
            // notice author. Each link starts the two-step delete with that reply's customerId.
            if (chat.receiver != null) {
                if (!StringUtils.isNullOrEmpty(notifyreplybean.rpname)) {
                    if ("我".equals(notifyreplybean.rpname)) {
                        replyItemViewHolder.tv_delete_reply.setVisibility(View.VISIBLE);

                        replyItemViewHolder.tv_delete_reply.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                new DeleteReplyIMTask().execute(notifyreplybean.customerId);
                            }
                        });
                    } else {
                        replyItemViewHolder.tv_delete_reply.setVisibility(View.INVISIBLE);
                    }
                }

                if (ChatInit.getNickname().equals(mNotificationInfo.notifyAuthor)) {
                    replyItemViewHolder.tv_delete_reply.setVisibility(View.VISIBLE);

                    replyItemViewHolder.tv_delete_reply.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            new DeleteReplyIMTask().execute(notifyreplybean.customerId);
                        }
                    });
                }
            } else {
                replyItemViewHolder.tv_delete_reply.setVisibility(View.INVISIBLE);
            }
            ImageUtils.setImage(notifyreplybean.logoUrl, R.drawable.zxchat_ic_notice_default_head,
                    replyItemViewHolder.replyHeadImageView);

            if (notifyreplybean != null && notifyreplybean.replyPersonID != null) {

                // A reply whose replyPersonID equals the current IM username is labelled "我".
                if (notifyreplybean.replyPersonID.equals(ChatInit.getImusername())) {

                    replyItemViewHolder.replyNameTextView.setText("我");

                } else {

                    replyItemViewHolder.replyNameTextView.setText(notifyreplybean.rpname);
                }
            }

            // Tapping someone else's reply puts "@name " into the input, moves the cursor to the
            // end, opens the keyboard and remembers the prefix in comarea.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!"我".equals(notifyreplybean.rpname)) {
                        String string = "@" + notifyreplybean.rpname + " ";
                        mReplyEditText.setText(string);
                        mReplyEditText.setFocusable(true);
                        mReplyEditText.requestFocus();
                        mReplyEditText.setSelection(mReplyEditText.getText().toString().length());
                        updateKeyboardState(false);
                        comarea = string;
                    }
                }
            });

            String formatTime = StringUtils.getNoticeDetailTime(notifyreplybean.notifyTime);

            replyItemViewHolder.replyTimeTextView.setText(formatTime);

            String regex = ".*\\d{7,}.*";
            Pattern p = Pattern.compile(regex, Pattern.DOTALL);

            if (p.matcher(notifyreplybean.message).matches()) {// 如果输入7位以上的数字按照手机号显示
                replyItemViewHolder.replyContentTextView.setAutoLinkMask(Linkify.ALL);
            }

            // HTML-escapes the message and turns line breaks into <br /> tags, so characters such
            // as "<" show as typed and breaks survive Html.fromHtml. Emoji tags are turned into
            // images.
            String mesString = TextUtils.htmlEncode(notifyreplybean.message).replace("\n", "<br />");
            replyItemViewHolder.replyContentTextView.setText(Html.fromHtml(
                    EmojiUtils.replaceEmojiStr(false, mesString), EmojiUtils.getImageGetterInstance(mContext, false),
                    null));

            CharSequence charText = replyItemViewHolder.replyContentTextView.getText();
            if (!TextUtils.isEmpty(charText) && charText instanceof Spannable) {
                Spannable sp = (Spannable) replyItemViewHolder.replyContentTextView.getText();
                URLSpan[] urlSpans = sp.getSpans(0, charText.length(), URLSpan.class);

                for (URLSpan urlSpan : urlSpans) {
                    int start = sp.getSpanStart(urlSpan);
                    int end = sp.getSpanEnd(urlSpan);
                    sp.removeSpan(urlSpan);
                    URLSpan span = new NoticeURLSpan(urlSpan.getURL());
                    sp.setSpan(span, start, end, 0);
                }

            }

            // Tapping the reply's avatar opens the user detail page for its replyPersonID.
            replyItemViewHolder.replyHeadImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {

                        case R.id.iv_notice_reply_head:
                            Intent intentToDetail = new Intent(mContext, ChatUserDetailAgentActivity.class);
                            intentToDetail.putExtra("agentName", notifyreplybean.replyPersonID);
                            startActivity(intentToDetail);
                            break;
                        default:
                            break;
                    }
                }
            });

            return convertView;
        }

        private final class ReplyItemViewHolder {
            public RoundImageView replyHeadImageView;
            public TextView replyNameTextView;
            public TextView replyTimeTextView;
            public TextView replyContentTextView;
            public TextView tv_delete_reply;
        }
    }

    /**
     * Shows a 50×40 dp copy popup; dp is turned into pixels with +0.5 rounding, so density 2 gives
     * 100×80. The x offset centres the popup over the view. The negative y offset lifts it from
     * the view's bottom edge to just above the touch point. For example, a 300 px view touched at
     * y 120 with an 80 px popup gives an offset of 265, placing the popup at 35–115, 5 px above
     * the finger.
     */
    protected void showCopyTextActionPop(View view, final String message) {
        mTextClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        final float scale = this.getResources().getDisplayMetrics().density;
        int width = (int) (50 * scale + 0.5f);
        int height = (int) (40 * scale + 0.5f);
        mCopyNoticeTextPop = new PopupWindow(mPopCopyTextView, width, height, true);
        mCopyNoticeTextPop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mCopyNoticeTextPop.setOutsideTouchable(true);
        int xPos = -mCopyNoticeTextPop.getWidth() / 2 + view.getWidth() / 2;
        int yPos = view.getHeight() - locationY + mCopyNoticeTextPop.getHeight() + 5;
        mCopyNoticeTextPop.showAsDropDown(view, xPos, -yPos);

        mCopyNoticeTextPop.update();

        LinearLayout copyTextLayout = (LinearLayout) mPopCopyTextView.findViewById(R.id.ll_chat_notice_text_copy);
        copyTextLayout.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                mCopyNoticeTextPop.dismiss();
                // The copy is made only on Honeycomb and later; older systems get a toast instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipData clipData = ClipData.newPlainText("Bluefield", message);
                    mTextClipboardManager.setPrimaryClip(clipData);
                } else {
                    Toast.makeText(ChatNotifyDetailActivity.this, "系统版本过低,暂不支持文本复制", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Loads the like count and the liked state for this notice, first from the local cache, then
     * from the server.
     */
    class QueryUpvote extends AsyncTask<String, Void, QueryUpvoteBean> {

        /**
         * Runs on the UI thread before the request and shows the cached count and icon at once;
         * without a cached row the views are left unchanged.
         */
        @Override
        protected void onPreExecute() {
            QueryUpvoteBean qub = mNoticeDbManager.getnotifyCountAndLiked(mNotificationInfo.ID);
            if (qub != null) {
                tv_notify_detail_upvote.setText("" + qub.getCount());

                if (qub.getLiked().equals("true")) {
                    isLiked = true;
                    notify_detail_upvote.setBackgroundResource(R.drawable.notify_upvote);
                } else {
                    isLiked = false;
                    notify_detail_upvote.setBackgroundResource(R.drawable.notify_unupvote);
                }
            }
        }

        /**
         * Signs the query with MD5 of "command=<cmd>noticeId=<id>", followed by the uppercase MD5
         * of the IM username plus the salt suffix, then the key suffix. The im_username value is
         * sent but is not part of the signed text.
         */
        @Override
        protected QueryUpvoteBean doInBackground(String... params) {

            String noticeId = params[0];
            Map<String, String> map = new HashMap<String, String>();
            map.put("command", params[1]);
            map.put("im_username", ChatInit.getImusername());
            map.put("noticeId", noticeId);
            StringBuilder sb = new StringBuilder();
            sb.append("command").append("=").append(params[1]).append("noticeId").append("=").append(noticeId);

            String pwd = ChatInit.getImusername() + "<SIGN_SALT>";
            String pwdMd5 = Md5(pwd).toUpperCase();
            String sign = Md5(sb.toString() + pwdMd5 + "<SIGN_KEY>");
            map.put("sign", sign);
            if (map.get("command") != null) {
                UtilsLog.e("command====", map.get("command"));
            }
            if (map.get("im_username") != null) {
                UtilsLog.e("im_username====", map.get("im_username"));
            }
            if (map.get("sign") != null) {
                UtilsLog.e("sign====", map.get("sign"));
            }
            UtilsLog.e("sign--vc====", map.get("sign"));

            return ChatHttpApi.getQueryUpvoteResult(map);
        }

        /**
         * A ret_code of 0 updates the count, the icon and isLiked, and writes the pair back to the
         * local cache; a null result shows a network-failure toast.
         */
        @Override
        protected void onPostExecute(QueryUpvoteBean queryUpvoteBean) {

            if (queryUpvoteBean != null) {
                if (queryUpvoteBean.getRet_code() == 0) {

                    tv_notify_detail_upvote.setText(queryUpvoteBean.getCount());
                    if (queryUpvoteBean.getLiked().equals("true")) {
                        isLiked = true;
                        notify_detail_upvote.setBackgroundResource(R.drawable.notify_upvote);
                        mNoticeDbManager.updateCountAndLiked(mNotificationInfo.ID, queryUpvoteBean.getCount() + "",
                                "true");
                    } else {
                        isLiked = false;
                        notify_detail_upvote.setBackgroundResource(R.drawable.notify_unupvote);
                        mNoticeDbManager.updateCountAndLiked(mNotificationInfo.ID, queryUpvoteBean.getCount() + "",
                                "false");
                    }
                }
            } else {
                Toast.makeText(mContext, "网络连接故障，获取点赞数失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Sends a like for the notice, signed the same way as QueryUpvote. Success shows the liked
     * icon and the cached count plus one, leaving the cache as it was. A server error restores the
     * unliked icon and shows its message.
     */
    class Upvote extends AsyncTask<String, Void, UpdateGroupCardBean> {

        @Override
        protected UpdateGroupCardBean doInBackground(String... params) {
            // Cleared here, on the background thread, and set again in onPostExecute on every
            // outcome.
            isCanUpvote = false;
            String noticeId = params[0];
            Map<String, String> map = new HashMap<String, String>();
            map.put("command", params[1]);
            String im_username = ChatInit.getImusername();
            map.put("im_username", im_username);
            map.put("noticeId", noticeId);
            UtilsLog.e("dsadlksaldklaskdlsa", ChatInit.getImusername());
            StringBuilder sb = new StringBuilder();
            sb.append("command").append("=").append(params[1]).append("noticeId").append("=").append(noticeId);

            String pwd = ChatInit.getImusername() + "<SIGN_SALT>";
            String pwdMd5 = Md5(pwd).toUpperCase();
            String signbefore = sb.toString() + pwdMd5 + "<SIGN_KEY>";
            String sign = Md5(signbefore);
            map.put("sign", sign);
            if (map.get("command") != null) {
                UtilsLog.e("command====", map.get("command"));
            }
            if (map.get("im_username") != null) {
                UtilsLog.e("im_username====", map.get("im_username"));
            }
            if (map.get("sign") != null) {
                UtilsLog.e("sign====", map.get("sign"));
            }
            UtilsLog.e("sign--vc====", map.get("sign"));
            return ChatHttpApi.getUpdateGroupCardResultNoUTF(map);
        }

        @Override
        protected void onPostExecute(UpdateGroupCardBean updateGroupCardResult) {

            if (updateGroupCardResult == null) {
                Toast.makeText(mContext, "网络连接故障，点赞失败", Toast.LENGTH_SHORT).show();
                isCanUpvote = true;
                return;
            }
            if (updateGroupCardResult.getRet_code() == 0) {

                notify_detail_upvote.setBackgroundResource(R.drawable.notify_upvote);

                QueryUpvoteBean qub = mNoticeDbManager.getnotifyCountAndLiked(mNotificationInfo.ID);
                if (qub != null) {
                    int upvoteCount = Integer.parseInt(qub.getCount()) + 1;
                    tv_notify_detail_upvote.setText("" + upvoteCount);
                }

                isLiked = true;
            } else {
                notify_detail_upvote.setBackgroundResource(R.drawable.notify_unupvote);
                Toast.makeText(mContext, updateGroupCardResult.getMsg(), Toast.LENGTH_SHORT).show();
                isLiked = false;
            }
            isCanUpvote = true;
        }
    }

    /**
     * Link span that colours links and routes taps by their content.
     */
    private class NoticeURLSpan extends URLSpan {

        private String mNoticeUrl;

        public NoticeURLSpan(String url) {
            super(url);
            mNoticeUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#6c96c6"));
        }

        /**
         * Addresses that match a simple e-mail pattern after the first seven characters (the
         * length of "mailto:") get a confirmation dialog. Addresses with seven or more digits that
         * Tools.isOnlyUrl does not accept go to the system viewer, such as a phone link. Anything
         * else opens in the in-app web page.
         */
        @Override
        public void onClick(View view) {
            hiddenSoftkeyBoard();
            String regex1 = "\\w+@\\w+(\\.\\w+)+";
            String regex2 = ".*\\d{7,}.*";
            Pattern p2 = Pattern.compile(regex2, Pattern.DOTALL);
            if (getURL().substring("mailto:".length()).matches(regex1)) {
                popSendEmaiDialog();
            } else if (p2.matcher(getURL()).matches() && !Tools.isOnlyUrl(getURL())) {

                Intent intent = new Intent();

                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(getURL());
                intent.setData(content_url);
                mContext.startActivity(intent);
            } else {

                Intent intent = new Intent(ChatNotifyDetailActivity.this, ChatCommonWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("chatCommonUrl", mNoticeUrl);
                intent.putExtra("needParsedUrl", mNoticeUrl);
                intent.putExtra("hasShareOp", true);
                intent.putExtra("fromActivity", "ChatNotifyDetailActivity");
                startActivity(intent);
            }
        }

        /**
         * Hides the keyboard for whichever view has focus, if any, before the link target opens.
         */
        private void hiddenSoftkeyBoard() {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View focusView = getCurrentFocus();
            if (focusView != null) {
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            inputMethodManager.showSoftInput(null, InputMethodManager.SHOW_FORCED);
        }

        /**
         * Asks whether to send mail to the address. Confirming hands the mailto address to the
         * system viewer. Both buttons dismiss the dialog and clear sendEmailDialog.
         */
        private void popSendEmaiDialog() {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View view = View.inflate(mContext, R.layout.zxchat_chat_send_email_dialog, null);

            TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
            TextView tv_cancle_dialog = (TextView) view.findViewById(R.id.tv_cancle_dialog);
            TextView tv_dialogcontent = (TextView) view.findViewById(R.id.tv_dialogcontent);
            tv_dialogcontent.setText("向 " + getURL().substring("mailto:".length()) + " 发邮件?");

            tv_cancle_dialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (sendEmailDialog != null) {
                        if (sendEmailDialog.isShowing()) {
                            sendEmailDialog.dismiss();
                            sendEmailDialog = null;
                        }
                    }
                }
            });

            tv_confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(getURL());
                    intent.setData(content_url);
                    mContext.startActivity(intent);
                    if (sendEmailDialog != null) {
                        if (sendEmailDialog.isShowing()) {
                            sendEmailDialog.dismiss();
                            sendEmailDialog = null;
                        }
                    }
                }
            });
            sendEmailDialog = builder.create();
            sendEmailDialog.setView(view);
            sendEmailDialog.show();
        }
    }

    /**
     * Returns the width in pixels of the view's text at the view's text size, measured with the
     * shared Paint. The view's typeface is not applied to the Paint.
     */
    public static float measureTextLength(TextView tv) {
        if (paint == null) {
            paint = new Paint();
        }

        paint.setTextSize(tv.getTextSize());
        return paint.measureText(tv.getText() + "");
    }

    /**
     * Wraps both the list and the id in commas so that only whole ids match. For example, with
     * resIds "12,345" and id "34", ",12,345," does not contain ",34,".
     */
    private boolean hasReceiverId(Receiver receiver, String id) {
        return ("," + receiver.resIds + ",").contains("," + id + ",");
    }

    /**
     * Walks backwards so removing an entry does not shift the entries still to be checked; every
     * reply with the given customerId is removed.
     */
    private void removeReplyByCustomerId(String customerId) {
        for (int i = mNotifyreplybeans.size() - 1; i >= 0; i--) {
            if (customerId != null && customerId.equals(mNotifyreplybeans.get(i).customerId)) {
                mNotifyreplybeans.remove(i);
            }
        }
    }

    /**
     * Sends "setNoticeRead" with the notice ID over the chat websocket, getting the client from
     * WebSocketClient first when the service has none.
     */
    private void markReaded() {
        HashMap<String, String> map = new HashMap<String, String>();
        String messagekey = UUID.randomUUID().toString();
        map.put("command", "setNoticeRead");
        map.put("messagekey", messagekey);
        map.put("form", ChatInit.getImusername());
        map.put("sendto", "");
        map.put("clienttype", "phone");
        map.put("type", "oa");
        map.put("message", mNotificationInfo.ID);
        UtilsLog.e("xxxx", "setNoticeRead===" + map.toString());
        if (ZXChat_ChatService.client == null) {
            ZXChat_ChatService.client = WebSocketClient.getInstance();
        }
        ZXChat_ChatService.client.send(Tools.getJsonForMap(map));

    }

    /**
     * Sends "getNoticeRead" for this notice. This activity is registered with the chat manager's
     * bus under that command and the new message key before the request goes out.
     */
    private void getReaded() {

        HashMap<String, String> map = new HashMap<String, String>();
        String messagekey = UUID.randomUUID().toString();
        map.put("command", "getNoticeRead");
        map.put("messagekey", messagekey);
        map.put("form", ChatInit.getImusername());
        map.put("sendto", "");
        map.put("clienttype", "phone");
        map.put("type", "oa");
        map.put("message", mNotificationInfo.ID);
        UtilsLog.e("xxxx", "=======send message getReaded======");
        ChatManager.getInstance().geteBus().register(this, "getNoticeRead", messagekey);
        if (ZXChat_ChatService.client == null) {
            ZXChat_ChatService.client = WebSocketClient.getInstance();
        }
        ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
    }

    /**
     * Parses the answer into a Chat and splits its msgContent on commas into the total and the
     * read count. It then posts them to `handler` so the views change on the main thread. Any
     * parse failure is only printed.
     */
    public void getNoticeReadStart(String string) {

        UtilsLog.e("xxxx", "getNoticeReadStart" + string);

        try {
            Chat chat = new Chat(string);
            Message msg = new Message();
            String[] deleteInfo = chat.msgContent.split(",");
            msg.what = NOTICE_INFO;
            msg.obj = deleteInfo;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getNoticeReadEnd(String string) {

    }

    /**
     * Turns dp into pixels, rounding to the nearest integer. For example, 30 dp at density 3 gives
     * 90.5, which becomes 90.
     */
    public static int dip2px(Context mContext, float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 由通知内容生成网页地址
     */
    private void settingUrl() {
        int i = mNotificationInfo.message.indexOf("^@");
        if (i != -1) {
            substr = mNotificationInfo.message.substring(0, i);
        } else {
            substr = mNotificationInfo.message;
        }
        String message = "";
        if (substr.startsWith("www.") || substr.startsWith("WWW.") || substr.startsWith("m.")
                || substr.startsWith("M.") || ((substr.startsWith("work.") || substr.startsWith("WORK."))
                && (substr.endsWith(".com") || substr.endsWith(".COM")))) {
            message = "http://" + substr;
        } else if (substr.endsWith(".com") || substr.endsWith(".COM") || substr.endsWith(".cn")
                || substr.endsWith(".CN") || substr.endsWith(".gov") || substr.endsWith(".GOV")
                || substr.endsWith(".net") || substr.endsWith(".NET") || substr.endsWith(".edu")
                || substr.endsWith(".EDU") || substr.endsWith(".org") || substr.endsWith(".ORG")
                || substr.endsWith(".com.cn") || substr.endsWith(".COM.CN")) {
            if (!(substr.startsWith("http") || substr.startsWith("https")
                    || substr.startsWith("HTTP") || substr.startsWith("HTTPS"))) {
                message = "http://www." + substr;
            } else {
                message = substr;
            }
        } else {
            message = substr;
        }
        mUrl = message;
    }

    /**
     * Turns on JavaScript, DOM storage, zoom and wide-viewport layout, and installs
     * ChatWebViewClient so that navigation stays under this screen's control.
     */
    private void setWebView() {
        WebSettings setting = wv_web_view.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setLoadsImagesAutomatically(true);
        setting.setUseWideViewPort(true);
        setting.setSaveFormData(true);
        setting.setSavePassword(false);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setSupportZoom(true);
        setting.setSupportMultipleWindows(false);
        setting.setBuiltInZoomControls(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setBlockNetworkImage(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setAllowFileAccess(true);
        setting.setLoadWithOverviewMode(true);
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setDomStorageEnabled(true);

        wv_web_view.setWebViewClient(new ChatWebViewClient());
        wv_web_view.setWebChromeClient(new WebChromeClient());

    }

    /**
     * Signature for deleting a reply: MD5 of "command=<cmd>replyId=<id>", followed by the
     * uppercase MD5 of the IM username plus the salt suffix, then the key suffix.
     */
    private static String getSign(Map<String, String> map) {
        String command = "command=" + map.get("command");
        String replyId = "replyId=" + map.get("replyId");
        String pwd = ChatInit.getImusername() + "<SIGN_SALT>";
        String pwdMd5 = Md5(pwd).toUpperCase();
        String sign = command + replyId + pwdMd5 + "<SIGN_KEY>";
        sign = Md5(sign);
        return sign;

    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, padding each byte to two
     * digits (a byte of 0x0a gives "0a"). A null key or a failed digest returns null.
     */
    public static String Md5(String key) {
        MessageDigest md;
        String ret = null;
        if (key != null) {
            try {
                md = MessageDigest.getInstance("MD5");

                byte[] digest = md.digest(key.getBytes("UTF-8"));
                StringBuffer sb = new StringBuffer();
                for (byte b : digest) {

                    String hex_len1 = Integer.toHexString((b & 0xFF));
                    if (hex_len1.length() < 2) {
                        sb.append("0").append(hex_len1);
                    } else {
                        sb.append(hex_len1);
                    }

                }
                ret = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

    /**
     * Second step of a reply. It posts an encrypted "reply" record to the OA endpoint with the
     * token, the receiver list and the reply id from the IM step. On success it stores the reply
     * locally, puts it at the top of the list and moves the paging offset on by one.
     */
    private class ReplyNoticeToOATask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String customerId = params[0];

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "reply");

            SharedPreferences userInfoShare = null;
            // When the access token is empty, it is loaded once from the "user_data" preferences
            // before use.
            if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                if (userInfoShare == null) {
                    userInfoShare = getSharedPreferences("user_data", Context.MODE_PRIVATE);
                }
                Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
            }
            map.put("token", Constant.ACCESSTOKEN);
            // When the current user is not the sender, the sender's id is appended to the receiver
            // list unless it is already there, and the updated JSON is kept on the notice.
            if (!ChatInit.getImusername().equals(mNotificationInfo.sendUserId)
                    && mNotificationInfo.receiver != null) {
                Receiver receiver = JsonParser.json2Bean(mNotificationInfo.receiver, Receiver.class);
                if (receiver != null && !hasReceiverId(receiver, mNotificationInfo.sendUserId)) {
                    receiver.resIds = receiver.resIds + "," + mNotificationInfo.sendUserId;
                    Gson gson = new Gson();
                    mNotificationInfo.receiver = gson.toJson(receiver, Receiver.class);
                }
            }

            map.put("sendList", mNotificationInfo.receiver);

            map.put("projinfo", customerId);

            String jsonData = new Gson().toJson(map);
            String str = "";
            Map<String, String> namedValuePairs = new HashMap<String, String>();
            try {
                str = DESUtils.encrypt(jsonData, Constant.APP_CODE);

                namedValuePairs.put("OAInterEncryptPara", str);
            } catch (Exception e) {

                e.printStackTrace();
            }

            String url = Constant.PETFINET_TYPE + Constant.REPLYORDELETENOTICEREPLYOA;
            String json = "";
            try {
                json = HttpApi.postRequest(url, namedValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
            // Continues only when the result is non-empty and not one of the two
            // connection-failure markers.
            if (result != null && !StringUtils.isNullOrEmpty(result) && result != "CONNECTION_FAIL"
                    && result != "CONNECTION_TIME_OUT") {
                BaseBean1 bb = JsonParser.json2Bean(result, BaseBean1.class);
                if (bb != null) {
                    if ("1".equals(bb.getIsSuccess())) {
                        Toast.makeText(ChatNotifyDetailActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                        Notifyreplybean notifyreplybean = new Notifyreplybean();

                        notifyreplybean.comarea = comarea;
                        // The id from the IM step becomes the local row's customerId; deleting
                        // this reply later sends that same id.
                        notifyreplybean.customerId = tempSendInfo.id;
                        notifyreplybean.logoUrl = ChatInit.getUserInfo().photourl;
                        notifyreplybean.rpname = "我";
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date();
                        String time = sdf.format(date);
                        notifyreplybean.notifyTime = time;
                        notifyreplybean.message = replyContent;
                        notifyreplybean.notifyID = mNotificationInfo.ID;
                        notifyreplybean.replyPersonID = ChatInit.getUserInfo().username;
                        notifyreplybean.state = 1;
                        mNoticeDbManager.insertImNotifyReply(notifyreplybean);
                        mReplyEditText.setText("");
                        mNotifyreplybeans.add(0, notifyreplybean);
                        searchFrom = searchFrom + 1;
                        updateNoficeDetailData();

                    } else {
                        isReplying = false;
                        Toast.makeText(ChatNotifyDetailActivity.this, bb.getErrMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    isReplying = false;
                    Toast.makeText(ChatNotifyDetailActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                isReplying = false;
                Toast.makeText(ChatNotifyDetailActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
            }
            isReplying = false;
        }
    }

    /**
     * First step of a reply. It signs the reply with getSign2 and sends it to the IM server. A
     * ret_code of "0" keeps the result and starts the OA step, "-1" reports a signature failure,
     * and any other result reports a failed reply.
     */
    private class ReplyNoticeToIMTask extends AsyncTask<String, Void, NotificationSendInfo> {

        @Override
        protected NotificationSendInfo doInBackground(String... params) {
            // mhandler belongs to the main thread, so posting the dialog message from this
            // background method is allowed.
            mhandler.sendEmptyMessage(SHOW_DIALOG_MSG);
            replyContent = params[0];
            String messagekey = UUID.randomUUID().toString();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("agentname", ChatInit.getNickname());
            map.put("clientType", "oa");
            // comarea is read at send time, so it carries the "@name " prefix that is in the input
            // now.
            map.put("comarea", comarea);
            map.put("command", "sendReplyNotification");
            map.put("message", replyContent);
            map.put("messagekey", messagekey);
            if (!ChatInit.getImusername().equals(mNotificationInfo.sendUserId)) {
                Receiver receiver = JsonParser.json2Bean(mNotificationInfo.receiver, Receiver.class);
                if (receiver != null && !hasReceiverId(receiver, mNotificationInfo.sendUserId)) {
                    receiver.resIds = receiver.resIds + "," + mNotificationInfo.sendUserId;
                    Gson gson = new Gson();
                    mNotificationInfo.receiver = gson.toJson(receiver, Receiver.class);
                }
            }

            map.put("sendto", mNotificationInfo.receiver);
            map.put("noticeId", mNotificationInfo.ID);
            map.put("pic", ChatInit.getUserInfo().photourl);
            map.put("version", com.solvivo.zxchat.utils.Utils.getAppVersionName(mContext));
            map.put("im_username", ChatInit.getImusername());
            // The signature is computed last because getSign2 reads the other keys from this map;
            // im_username is sent but is not signed.
            map.put("sign", getSign2(map));

            NotificationSendInfo sendInfo = ChatHttpApi.sendNotification(map);

            return sendInfo;
        }

        @Override
        protected void onPostExecute(NotificationSendInfo notificationSendInfo) {
            if (notificationSendInfo != null) {
                if ("0".equals(notificationSendInfo.ret_code)) {

                    tempSendInfo = notificationSendInfo;
                    new ChatNotifyDetailActivity.ReplyNoticeToOATask().execute(notificationSendInfo.id);

                } else if ("-1".equals(notificationSendInfo.ret_code)) {
                    mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    isReplying = false;
                    Toast.makeText(mContext, "签名验证失败", Toast.LENGTH_SHORT).show();
                } else {
                    mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    isReplying = false;
                    Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT).show();
                }

            } else {
                mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                isReplying = false;
                Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Second step of a delete, the same request as the reply step but with type "delete". On
     * success it removes the reply with customerIdDeleted from the database and from the list,
     * then refreshes.
     */
    private class DeleteReplyOATask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String customerId = params[0];

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "delete");
            SharedPreferences userInfoShare = null;
            if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                if (userInfoShare == null) {
                    userInfoShare = getSharedPreferences("user_data", Context.MODE_PRIVATE);
                }
                Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
            }
            map.put("token", Constant.ACCESSTOKEN);
            if (!ChatInit.getImusername().equals(mNotificationInfo.sendUserId)) {
                Receiver receiver = JsonParser.json2Bean(mNotificationInfo.receiver, Receiver.class);
                if (receiver != null && !hasReceiverId(receiver, mNotificationInfo.sendUserId)) {
                    receiver.resIds = receiver.resIds + "," + mNotificationInfo.sendUserId;
                    Gson gson = new Gson();
                    mNotificationInfo.receiver = gson.toJson(receiver, Receiver.class);
                }
            }

            map.put("sendList", mNotificationInfo.receiver);

            map.put("projinfo", customerId);
            String jsonData = new Gson().toJson(map);
            String str = "";
            Map<String, String> namedValuePairs = new HashMap<String, String>();
            try {

                str = DESUtils.encrypt(jsonData, Constant.APP_CODE);

                namedValuePairs.put("OAInterEncryptPara", str);
            } catch (Exception e) {

                e.printStackTrace();
            }

            String url = Constant.PETFINET_TYPE + Constant.REPLYORDELETENOTICEREPLYOA;
            String json = "";

            try {
                json = HttpApi.postRequest(url, namedValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
            if (result != null && !StringUtils.isNullOrEmpty(result) && result != "CONNECTION_FAIL"
                    && result != "CONNECTION_TIME_OUT") {
                BaseBean1 bb = JsonParser.json2Bean(result, BaseBean1.class);
                if (bb != null) {
                    if ("1".equals(bb.getIsSuccess())) {
                        Toast.makeText(ChatNotifyDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        mNoticeDbManager.delImNotifyReplyByCustomerId(customerIdDeleted);
                        removeReplyByCustomerId(customerIdDeleted);
                        updateNoficeDetailData();
                    } else {
                        Toast.makeText(ChatNotifyDetailActivity.this, bb.getErrMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ChatNotifyDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ChatNotifyDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * First step of a delete. It records the reply id, signs a "deleteReplyNotification" command
     * with getSign and sends it. A ret_code of "0" starts the OA step; any other result dismisses
     * the dialog and shows a toast.
     */
    private class DeleteReplyIMTask extends AsyncTask<String, Void, NotificationSendInfo> {

        @Override
        protected NotificationSendInfo doInBackground(String... params) {
            mhandler.sendEmptyMessage(SHOW_DIALOG_MSG);
            customerIdDeleted = params[0];
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("command", "deleteReplyNotification");
            map.put("im_username", ChatInit.getImusername());
            map.put("replyId", customerIdDeleted);
            map.put("sign", getSign(map));
            return ChatHttpApi.sendNotification(map);
        }

        @Override
        protected void onPostExecute(NotificationSendInfo notificationSendInfo) {
            if (notificationSendInfo != null) {
                if ("0".equals(notificationSendInfo.ret_code)) {
                    new DeleteReplyOATask().execute(customerIdDeleted);
                } else if ("-1".equals(notificationSendInfo.ret_code)) {
                    mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    Toast.makeText(mContext, "签名验证失败", Toast.LENGTH_SHORT).show();
                } else {
                    mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Web view client that logs page starts, decides which links stay inside the web view, and
     * keeps the page's cookies.
     */
    private class ChatWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogManagerControl.ShowLog("ChatNotifyDetailActivity", "onPageStarted,url=" + url, "V");

        }

        /**
         * 下载链接交给外部浏览器打开，其余链接在本页加载
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link inside the web view, except download links whose host matches
            // Constant.WEB_TEST. Those open in an external viewer with an encrypted "encryptPara"
            // holding the time, the oatoken (the part of "pctoken" after "=") and the access
            // token. It always returns true, so the web view never loads the address itself as
            // well.
            if (!url.contains("SysDocByAPPAct.do?method=mobiledownload")
                    || !Uri.parse(Constant.WEB_TEST).getHost().equals(Uri.parse(url).getHost())) {
                wv_web_view.loadUrl(url);
            } else {

                try {
                    Map<String, String> map = new HashMap<String, String>();
                    String time = String.valueOf(System.currentTimeMillis());
                    map.put("currenttimemillis", time);
                    SharedPreferences sp = getSharedPreferences("user_data", MODE_PRIVATE);
                    String oatoken = sp.getString("pctoken", null).split("=")[1];

                    map.put("oatoken", oatoken);
                    map.put("token", Constant.ACCESSTOKEN);
                    String jsonData = new Gson().toJson(map);
                    String str = "";
                    try {
                        str = DESUtils.encrypt(jsonData, Constant.APP_CODE);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    StringBuilder stringBuilder = new StringBuilder(url);
                    stringBuilder.append("&encryptPara=" + str);
                    Uri mUri = Uri.parse(stringBuilder.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return true;
        }

        /**
         * Keeps the cookies of each finished page in cookieStr.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // 读取cookie
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieStr = cookieManager.getCookie(url);
            ChatNotifyDetailActivity.this.cookieStr = cookieStr;
            LogManagerControl.ShowLog("ChatNotifyDetailActivity", "读取用户的cookies", "V");

            super.onPageFinished(view, url);

        }
    }

    /**
     * Writes the token cookie, then the sfut cookie, for the fixed domains and for the given
     * address.
     */
    private void synCookies(String url) {
        synToken(url);
        synSfut(url);
    }

    /**
     * Builds "sfut=<value>;<device id>;max-age=2592000;Domain=…;Path=/"; 30 × 24 × 60 × 60 =
     * 2,592,000 seconds, or 30 days. It sets this on the two fixed domains, and on the address
     * itself only when isCookieHost accepts it.
     */
    private void synSfut(String url) {
        CookieSyncManager.createInstance(this);
        CookieManager cookieMgr = CookieManager.getInstance();
        cookieMgr.setAcceptCookie(true);
        StringBuffer sb = new StringBuffer();
        sb.append("sfut=" + Constant.SFUT + ";");
        sb.append(Constant.DEVICEID + ";");
        sb.append("max-age=" + (30 * 24 * 60 * 60) + ";");
        sb.append("Domain=.portal.example;");
        sb.append("Path=/");

        String fangUrl = ".portal.example/";
        String solvivoUrl = ".chat.example/";
        cookieMgr.setCookie(fangUrl, sb.toString());
        cookieMgr.setCookie(solvivoUrl, sb.toString());
        if (isCookieHost(url)) {
            cookieMgr.setCookie(url, sb.toString());
        }
        CookieSyncManager.getInstance().sync();

    }

    /**
     * Accepts an address whose host is one of the two fixed domains or a subdomain of one,
     * ignoring case. A host that merely ends with the same letters, without the dot, is rejected,
     * and a null address or host returns false.
     */
    private static boolean isCookieHost(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("portal.example") || host.endsWith(".portal.example")
                || host.equals("chat.example") || host.endsWith(".chat.example");
    }

    /**
     * Same cookie layout as synSfut, but led by the stored "pctoken" string; when that preference
     * is missing, the text "null" is written.
     */
    private void synToken(String url) {
        CookieSyncManager.createInstance(this);
        CookieManager cookieMgr = CookieManager.getInstance();
        cookieMgr.setAcceptCookie(true);
        StringBuffer sb = new StringBuffer();
        sb.append(cookies + ";");
        sb.append(Constant.DEVICEID + ";");
        sb.append("max-age=" + (30 * 24 * 60 * 60) + ";");
        sb.append("Domain=.portal.example;");
        sb.append("Path=/");
        String fangUrl = ".portal.example/";
        String solvivoUrl = ".chat.example/";
        cookieMgr.setCookie(fangUrl, sb.toString());
        cookieMgr.setCookie(solvivoUrl, sb.toString());
        if (isCookieHost(url)) {
            cookieMgr.setCookie(url, sb.toString());
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Cookies are written before the load so that the first request already carries them.
     */
    private void callWebView(String url) {
        this.synCookies(url);
        wv_web_view.loadUrl(url);
    }

    /**
     * Only web notices have a web view, so only they resume its timers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!StringUtils.isNullOrEmpty(isNotifyAuthor) && "公司制度".equals(isNotifyAuthor)) {
            wv_web_view.resumeTimers();
        }
        if ("url_tongzhi".equals(mNotificationInfo.messagetype)) {
            wv_web_view.resumeTimers();
        }

    }

    /**
     * Pauses the web view's timers while the screen is in the background, again only for web
     * notices.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!StringUtils.isNullOrEmpty(isNotifyAuthor) && "公司制度".equals(isNotifyAuthor)) {
            wv_web_view.pauseTimers();
        }
        if ("url_tongzhi".equals(mNotificationInfo.messagetype)) {
            wv_web_view.pauseTimers();
        }
    }

    /**
     * 获取考勤点信息，成功后跳转到对应的签到页面
     */
    private void getAttendancePointThread() {
        // A fast second tap is ignored. A worker thread posts the encrypted request with an empty
        // location, then turns the outcome into mhandler messages. No network sets server_status
        // "1"; a failed call or an unreadable reply sets "2". Code "1" stores pointDataBean, code
        // "7" reports a changed device, and any other code reports a failure.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    mhandler.sendEmptyMessage(SHOW_DIALOG_MSG);
                    Map<String, String> pairs = new HashMap<String, String>();
                    pairs.put("userLongitude", "");
                    pairs.put("userLatitude", "");
                    String url = Constant.PETFINET_TYPE + Constant.GET_DFEAULT_DATA;

                    SharedPreferences userInfoShare = null;
                    if (userInfoShare == null) {
                        userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
                    }
                    if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                        Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
                    }
                    if (TextUtils.isEmpty(Constant.DEVICEID)) {
                        Constant.DEVICEID = userInfoShare.getString("deviceId", "");
                    }
                    pairs.put("deviceId", Constant.DEVICEID);
                    pairs.put("token", Constant.ACCESSTOKEN);
                    String jsonData = new Gson().toJson(pairs);
                    String str = "";
                    Map<String, String> namedValuePairs = new HashMap<String, String>();
                    try {
                        str = DESUtils.encrypt(jsonData, Constant.APP_CODE);
                        namedValuePairs.put("OAInterEncryptPara", str);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    LogManagerControl.ShowLog(TAG, "url= " + url, "V");
                    String json = "";
                    if (Utils.isHaveInternet(mContext)) {
                        try {
                            json = HttpApi.postRequest(url, namedValuePairs);
                        } catch (Exception e) {
                            e.printStackTrace();
                            json = "NO_CONNECTION";
                        }
                    } else {
                        json = "NO_CONNECTION";
                    }
                    LogManagerControl.ShowLog(TAG, json, "V");
                    if ("NO_CONNECTION".equals(json)) {
                        server_status = "1";
                        mhandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    } else if ("CONNECTION_FAIL".equals(json) || "CONNECTION_TIME_OUT".equals(json)) {
                        server_status = "2";
                        mhandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    } else {
                        try {
                            AttendancePointBean attendancePointBean = new AttendancePointBean();
                            attendancePointBean = JsonParser.json2Bean(json, AttendancePointBean.class);
                            if (attendancePointBean != null) {
                                if ("1".equals(attendancePointBean.getCode())) {

                                    pointDataBean = attendancePointBean.getData();
                                    mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                                    mhandler.sendEmptyMessage(ISOK_ANALYSIS_DATACODE_MSG);
                                } else if ("7".equals(attendancePointBean.getCode())) {
                                    mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                                    mhandler.sendEmptyMessage(EQUIPMENT_CHANGED_MSG);

                                } else {

                                    mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                                    mhandler.sendEmptyMessage(ISNOT_ANALYSIS_DATACODE_MSG);
                                }
                            } else {
                                server_status = "2";
                                mhandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                                mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            server_status = "2";
                            mhandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                            mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    server_status = "2";
                    mhandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                    mhandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                }
            }
        }).start();

    }

    /**
     * 生成进度条
     */

    private void showDialog() {
        // Creates the progress dialog on first use and reuses it afterwards.
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(this, true, "数据请求中，请稍候...");
        }
        myProgressDialog.show();
    }

    /**
     * Dismisses the dialog only when it exists and is showing, so extra finish messages do
     * nothing.
     */
    private void finishDialog() {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * 通知主线程
     */
    private Handler mhandler = new Handler() {

        // Runs on the main thread, where the worker threads and tasks post their results.
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case SHOW_DIALOG_MSG:
                    showDialog();

                    break;
                case FINISH_DIALOG_MSG:
                    finishDialog();

                    break;

                case NET_NO_CONNECTION_MSG:

                    if ("1".equals(server_status)) {
                        Toast.makeText(ChatNotifyDetailActivity.this, R.string.no_net_connection, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(ChatNotifyDetailActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;

                case ISOK_ANALYSIS_DATACODE_MSG:
                    // Coordinate type "1" with no coordId opens the page for binding an attendance
                    // point; with an id it opens the sign-in page. Type "2" always opens the
                    // sign-in page, and any other type shows a failure toast.
                    String type = pointDataBean.getCoordType();
                    String coordId = pointDataBean.getCoordId();
                    if ("1".equals(type)) {
                        if (StringUtils.isNullOrEmpty(coordId)) {
                            Intent intent = new Intent(ChatNotifyDetailActivity.this, BindAttendancePointActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            Intent intent = new Intent(ChatNotifyDetailActivity.this, MyOfficeSignActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    } else if ("2".equals(type)) { // 非定点
                        Intent intent = new Intent(ChatNotifyDetailActivity.this, MyOfficeSignActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Toast.makeText(ChatNotifyDetailActivity.this, "获取数据失败,请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case ISNOT_ANALYSIS_DATACODE_MSG:
                    Toast.makeText(ChatNotifyDetailActivity.this, "获取数据失败,请稍后重试", Toast.LENGTH_SHORT).show();
                    break;

                // A changed device runs Utils.userLogined and closes this screen.
                case EQUIPMENT_CHANGED_MSG:
                    Toast.makeText(ChatNotifyDetailActivity.this, "绑定设备已变更,请重新登录", Toast.LENGTH_SHORT).show();
                    Utils.userLogined(ChatNotifyDetailActivity.this);
                    finish();
            }
        }
    };
    private ShowPictureAdapter adapter;

    /**
     * A single picture gets one column sized to its bitmap, capped at 245 dp. Several pictures get
     * three square columns of (width − 30 dp − 10 dp) / 3. For example, a 1080 px screen at
     * density 3 gives (1080 − 90 − 30) / 3 = 320 px per cell.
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = RelativeLayout.inflate(mContext, R.layout.zxchat_chat_notifydetail_pic_item, null);
                holder.iv_show_pic = (ImageView) convertView.findViewById(R.id.iv_show_pic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int left_right = dip2px(mContext, 30);
            if (data.size() == 1) {
                gv_notify_detail.setNumColumns(1);
                ImageUtils.displayImage(data.get(position), holder.iv_show_pic, R.drawable.zxchat_chat_not_load_or_upload);
                // Once the bitmap has loaded, its longer side is capped at 245 dp and the other
                // side scaled to match. For example, 1000×500 at density 2 (cap 490) becomes
                // 490×245; a picture within the cap keeps its own size.
                ImageUtils.displayImage(data.get(position), holder.iv_show_pic,
                        R.drawable.zxchat_chat_not_load_or_upload, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            }

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {
                            }

                            @Override
                            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                int w = arg2.getWidth();
                                int h = arg2.getHeight();

                                float zoomW;
                                float zoomH;

                                int standard = dip2px(mContext, 245);// 单张图片的最大边长
                                if (w > h) {
                                    if (w > standard && h > standard) {
                                        zoomW = standard / (float) w;
                                        singleWidth = standard;
                                        singleHeight = (int) (h * zoomW);
                                    } else if (w > standard && h < standard) {
                                        zoomW = standard / (float) w;
                                        singleWidth = standard;
                                        singleHeight = (int) (h * zoomW);

                                    } else {
                                        singleHeight = h;
                                        singleWidth = w;
                                    }
                                } else if (h > w) {
                                    if (h > standard && w > standard) {
                                        zoomH = standard / (float) h;
                                        singleHeight = standard;
                                        singleWidth = (int) (w * zoomH);
                                    } else if (h > standard && w < standard) {
                                        zoomH = standard / (float) h;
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

                                holder.iv_show_pic.getLayoutParams().height = singleHeight;
                                holder.iv_show_pic.getLayoutParams().width = singleWidth;
                            }
                        });
                // Applies a size saved by an earlier load at once, before this load finishes.
                if (singleHeight != 0 || singleWidth != 0) {
                    holder.iv_show_pic.getLayoutParams().height = singleHeight;
                    holder.iv_show_pic.getLayoutParams().width = singleWidth;
                }

            } else {
                gv_notify_detail.setNumColumns(3);
                int space = dip2px(mContext, 10);
                holder.iv_show_pic.getLayoutParams().height = (width - left_right - space) / 3;
                holder.iv_show_pic.getLayoutParams().width = holder.iv_show_pic.getLayoutParams().height;
                ImageUtils.displayImage(data.get(position), holder.iv_show_pic,
                        R.drawable.zxchat_chat_not_load_or_upload);
            }

            return convertView;
        }

    }

    /**
     * Holds the picture view of one grid cell, kept in the cell's tag.
     */
    class ViewHolder {
        ImageView iv_show_pic;
    }

    /**
     * Clickable span with no underline. A tap opens LiCaiActivity when the wallet JSON stored for
     * Constant.USER_ID is not empty.
     */
    class NoUnderLineClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);

            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

            SharedPrefUtils sp = SharedPrefUtils.getInstance();
            String mVerificationJson = sp.getWalletJson(ChatNotifyDetailActivity.this, Constant.USER_ID);
            if (!TextUtils.isEmpty(mVerificationJson)) {
                EmployeeWalletPayrollBean bean = JsonParser.json2Bean(mVerificationJson, EmployeeWalletPayrollBean.class);
                if ("true".equals("true")) {

                    Intent mintent = new Intent();
                    mintent.setClass(ChatNotifyDetailActivity.this, LiCaiActivity.class);
                    startActivity(mintent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }

        }
    }
}

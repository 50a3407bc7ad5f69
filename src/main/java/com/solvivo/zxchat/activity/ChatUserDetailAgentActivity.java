/*
 * Shows a contact's detail page. It reads the contact name from the launching intent, loads the
 * cached contact from the local IM database, fetches fresh profile data on a background task and
 * fills the views from the merged result. Friend, attention and delete actions go out as JSON
 * commands over the chat service socket, each with a random message key registered on the chat
 * event bus; the matching ...Start/...End methods turn replies into main-thread handler messages.
 * Tapping the avatar zooms it into a full-screen photo view that can be saved to the gallery or
 * shrunk back.
 */
package com.solvivo.zxchat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.ActivityListUtil;
import cn.com.pelveno.fang_com.utils.Constant;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.entity.TongshiBean;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.tencentcloud.activity.AudioCallActivity;
import com.solvivo.zxchat.utils.IntentUtils;
import com.solvivo.zxchat.utils.LinkMovementClickMethod;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.MyPopupWindow;
import com.solvivo.zxchat.widget.MyToastCustom;
import com.solvivo.zxchat.widget.SolvivoDialog;
import com.solvivo.zxchat.widget.photoview.PhotoView;
import com.solvivo.zxchat.widget.photoview.PhotoViewAttacher;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 类描述：经纪人详情
 *
 */
public class ChatUserDetailAgentActivity extends BaseActivity implements
        OnClickListener,ILVCallListener {

    /**
     * Bundle key for the text that toast() packs into a HANDLER_TOAST message. The HANDLER_TOAST
     * case reads it back and shows a loading text when the value is null or empty, so a caller
     * that passes an empty string still gets a visible toast.
     */
    private static final String HANDLER_TOAST_CONTENT = "toast_content";

    /**
     * HANDLER_TOAST, HANDLER_DIALOG, HANDLER_REFRESHVIEW, HANDLER_SHOW_NODATA and
     * HANDLER_EDIT_POPUP are dispatched by the same switch as the four ATTENTION_* codes. Every
     * value must therefore stay distinct from all the others, or one case would swallow another's
     * messages.
     */
    private static final int HANDLER_TOAST = 0x0000028F;

    /**
     * Bundle keys read by the HANDLER_DIALOG case and handed to showDialog_1btn. A null or empty
     * title is replaced there by a default prompt title, while the content is passed on as it is.
     */
    private static final String HANDLER_DIALOG_TITLE = "dialog_title";

    private static final String HANDLER_DIALOG_CONTENT = "dialog_content";

    private static final int HANDLER_DIALOG = 0x00000291;

    private static final int HANDLER_REFRESHVIEW = 0x0000028E;

    /**
     * Outcomes of the follow and unfollow requests. dotagbuddyStart picks ATTENTION_SUCCESS or
     * ATTENTION_FAIL, and deltagbuddyStart picks the two CANCLE codes, in both cases by whether
     * the reply's msgContent is empty. A send that throws posts the matching failure code at once.
     */
    private static final int ATTENTION_SUCCESS = 0x01;

    private static final int ATTENTION_FAIL = 0x00;

    private static final int ATTENTION_SUCCESS_CANCLE = 0x03;

    private static final int ATTENTION_FAIL_CANCLE = 0x02;

    /** 关注好友弹出框 */
    private PopupWindow mPopView;

    /**
     * 保存图片弹出框
     */
    private PopupWindow popupWindow;

    /** 刷新界面弹出框 */
    private ListView lv_refresh_pop;

    /** 刷新界面弹出框View */
    private View refresh_pop;

    /** 点击关注项时的动作 true：关注 false：取消关注 */
    private boolean clickFlag;

    /**
     * Command names put into the socket map by getMap. The reply methods addbuddyStart/addbuddyEnd
     * and deletebuddyStart/deletebuddyEnd carry the same names with Start or End appended, and the
     * same strings are registered on the event bus together with the message key.
     */
    private static final String COMMAND_ADDFRIEND = "addbuddy";

    private static final String COMMAND_DELETEFRIEND = "deletebuddy";

    /**
     * Friend group name. initData passes it to isMyContact to decide isMyFriend, addFriends sends
     * it as the message of the add request, and updateInfo writes it as contact_group_id of the
     * saved contact.
     */
    private static final String GROUPNAME_MYFRIENDS = "我的好友";

    /**intent意图标志：“agentName”，值类型为String，用于跳转至经纪人详情页时，携带该经纪人的用户名*/
    public static final String INTENT_AGENTNAME = "agentName";

    public static final String INTENT_AGENTINFO = "agentInfo";

    private static final int HANDLER_SHOW_NODATA = 0x00000290;
    /**存放用户onLine信息intent意图标志：“onLine”，值为String*/
    public static final String INTENT_ONLINE = "onLine";

    /** 联系人列表页 */
    public static final String INTENT_FROMACTIVITY_FRIENDSLIST = "联系人列表";

    /** 群详情页 */
    public static final String INTENT_FROMACTIVITY_GROUPDETAIL = "群聊天信息";

    private static final int HANDLER_EDIT_POPUP = 0x00000292;
    /** intent意图标志：“fromActivity”，值类型为string，用于标识由其他页面进入经纪人详情页*/
    public static final String INTENT_FROMACTIVITY = "fromActivity";

    /**
     * Set to this in initView. initView must therefore run before initData, which builds the
     * database manager, the toast helpers and the network checks with this field.
     */
    private Activity context;

    private String agentName;

    private String groupCardName;// 群详情页的用户群名称

    private String nickname;

    private String officephone;

    private String officeemail;

    /**
     * IsWorkmate value copied from the latest successful fetch, where "1" marks a workmate. It
     * stays null until getData's onPostExecute succeeds. Every check compares
     * "1".equals(isWorkmate), so a null value simply counts as not a workmate.
     */
    private String isWorkmate;

    private View ll_bottom;

    private View ll_header_right;

    private LinearLayout bottomLayout;

    /**
     * Attention flag read from the local database, where "1" means the contact is followed. It is
     * re-read on every tap of the edit text, so the popup row matches the database, and updateInfo
     * copies it into the contact before saving.
     */
    private String attentionStatus;

    private Button btn_sendmsg;

    private Button btn_voice_chat;

    private MyPopupWindow agreeWindow;

    private MyPopupWindow menuWindow;

    private MyToastCustom toastCustom;

    private TextView tv_grjj;

    private TextView tv_up_username;

    private ImageView iv_avater;

    private ImageView iv_editline;

    /** 关注弹出项中的图标 */
    private ImageView iv_pop_add_icon;

    /** 关注弹出项中的标题 */
    private TextView tittle;

    private TextView tv_gsbm;

    private TextView tv_dq;

    private TextView tv_email;

    private TextView tv_officephone;

    private TextView tv_edit;

    private TextView tv_group_card_name;

    private LinearLayout ll_email;

    private View line;

    private Button btn_addFriend;

    private Button btn_call;

    private ScrollView sv_main;

    private ImageView iv_nodata;

    private RelativeLayout rl_nodata;

    private RelativeLayout ll_header_left;

    private View v_backgray;

    /**
     * @Description:弹出POP中的ListView数据适配器 1.区分是否是好友2.显示关注/取消关注
     */
    private SimpleAdapter popAdapter;

    /**
     * @Description:弹出POP中的ListView数据源
     */
    private HashMap<String, Object> hashMapAttention;

    /**
     * Screen width in pixels, measured in initView. showPopNew uses half of it as the popup's
     * horizontal offset. Because the field is static, the most recently created instance of this
     * page sets the value for every instance.
     */
    public static int screenWidth;

    private AlertDialog sendEmailDialog;

    private SharedPreferences sp;

    private RelativeLayout main;

    private RelativeLayout rl_container;

    private RelativeLayout background_photoview;

    private PhotoView photoView;

    private ImageView iv_chat_op_pic_menu;

    /**
     * Avatar bounds in the main layout's coordinates. zoomUserImage widens them to the full view's
     * aspect ratio, and lessenUserImage animates the container back to this rectangle's left and
     * top.
     */
    private Rect startBounds;

    private float startScale;

    private ChatFileCacheManager cacheManager;

    /** 存放网络获取到的联系人基本信息bean */
    private ImContact imContact;

    /**
     * Local contact loaded from the database in initData. It is later replaced by updateInfo after
     * a successful fetch, or by the fetched result when the status is not "1". setData,
     * setDataError, the call button and the save-picture action all read from it.
     */
    private ImContact imContactInfo;

    /** 网络返回的用户信息 */
    private ChatUserInfo info;

    /** 是否在黑名单中 */
    private boolean isBlacklist;

    /** 是否是我的好友 */
    private boolean isMyFriend = true;

    private boolean isMe = false;

    /**
     * Set from the fetched profile's isSubordinates string, and only the exact value "true" makes
     * it true. It opens the call bar even when the iscall preference is not "true".
     */
    private boolean isSubordinates = false;// 是否是我的下级

    /** 存放我的联系人列表 */
    private ArrayList<TongshiBean> mySSList;

    private Dialog mProcessDialog;

    private ImDbManager db;

    /**
     * IM name used by the follow commands and by the delete paths to remove the chat history and
     * group membership. initData fills it from imContactInfo, and a successful add replaces it
     * with the contact's name.
     */
    String  imUserName = "";

    /**
     * Call record handed to AudioCallActivity. getInfoFromHtmlByUsername fills it only when the
     * fetch status is "1" or "5". Before that it holds only what the no-argument Chat constructor
     * sets.
     */
    private Chat mVicoeChat;

    /**存放用户onLine状态*/
    private String online = "0";

    /**标识由哪个页面进入本页*/
    private String fromActivity;

    /** 消息处理 */
    private Handler handler = new Handler() {

        // The handler is created while the activity's fields are initialised, on the main thread,
        // so socket callbacks and worker threads post here instead of touching views themselves.
        // Each case reads only the parts its sender fills: the two attention success cases cast
        // obj to Chat, and the toast and dialog cases read the bundle.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Followed. The last clicked popup row switches to the cancel text and icon, and
                // clickFlag becomes false so the next tap sends an unfollow. The database
                // attention flag becomes "1" for the IM name the server echoed back in msgContent.
                case ATTENTION_SUCCESS:
                    tittle.setText(getResources().getString(
                            R.string.popup_detail_attention_cancel));
                    iv_pop_add_icon.setImageDrawable(getResources()
                            .getDrawable(R.drawable.chat_cancle_attention_friends));
                    clickFlag = false;
                    toastCustom.ToastShow(ChatUserDetailAgentActivity.this,getResources().getString(
                            R.string.zxchat_attention_success), false);
                    Chat chat=(Chat) msg.obj;
                    db.updateContactAttentionInfo("1",
                            chat.msgContent);
                    break;
                case ATTENTION_FAIL:
                    Utils.toast(ChatUserDetailAgentActivity.this, getResources().getString(
                            R.string.popup_detail_attention_fail));
                    break;
                // Unfollowed. This mirrors the success case above: the row shows the follow text
                // and icon again, clickFlag becomes true, and the stored attention flag for the
                // echoed IM name is reset to "0".
                case ATTENTION_SUCCESS_CANCLE:
                    tittle.setText(getResources().getString(
                            R.string.popup_detail_attention));
                    iv_pop_add_icon.setImageDrawable(getResources()
                            .getDrawable(R.drawable.chat_attention_friends));
                    clickFlag = true;
                    toastCustom.ToastShow(ChatUserDetailAgentActivity.this,getResources().getString(
                            R.string.zxchat_attention_cancle), false);
                    Chat chatCan=(Chat) msg.obj;
                    db.updateContactAttentionInfo("0",
                            chatCan.msgContent);
                    break;
                case ATTENTION_FAIL_CANCLE:
                    Utils.toast(ChatUserDetailAgentActivity.this,  getResources().getString(
                            R.string.popup_detail_attention_fail));
                    break;
                case HANDLER_EDIT_POPUP:
                    menuWindow.showAtLocation((View) context
                            .findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                            0);

                    break;
                case HANDLER_TOAST:

                    Bundle toastData = msg.getData();
                    String toastContent = toastData
                            .getString(HANDLER_TOAST_CONTENT);
                    // Empty or missing toast text falls back to a loading message, so a
                    // HANDLER_TOAST message sent without a bundle value still shows something.
                    if (!StringUtils.isNullOrEmpty(toastContent)) {
                        Utils.toast(context, toastContent);
                    } else {
                        Utils.toast(context, "正在加载...");
                    }

                    break;
                case HANDLER_SHOW_NODATA:
                    showNoData();
                    break;
                case HANDLER_REFRESHVIEW:

                    // A contact who is neither a friend nor a workmate ends this branch with the
                    // add-friend, send and voice buttons shown, and the header menu, call bar,
                    // edit line and edit text hidden. The lines after the nested type check set
                    // that final state. Every other contact gets the menu and the send and voice
                    // buttons, with the add button hidden.
                    if (!isMyFriend && !"1".equals(isWorkmate)) {
                        if (cn.com.pelveno.fang_com.utils.Utils.getType().equals("3")) {
                            btn_voice_chat.setVisibility(View.VISIBLE);
                            btn_sendmsg.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            ll_header_right.setVisibility(View.VISIBLE);

                            // The call bar is shown when the stored iscall preference is the exact
                            // string "true", or when the contact is a subordinate. In any other
                            // case it is hidden.
                            if ("true".equals(sp.getString("iscall", ""))) {
                                ll_bottom.setVisibility(View.VISIBLE);
                            } else if (isSubordinates) {
                                ll_bottom.setVisibility(View.VISIBLE);
                            } else {
                                ll_bottom.setVisibility(View.GONE);
                            }
                            btn_addFriend.setVisibility(View.GONE);
                            iv_editline.setVisibility(View.VISIBLE);
                            if (isMyFriend) {
                                tv_edit.setVisibility(View.VISIBLE);
                            } else {
                                tv_edit.setVisibility(View.GONE);
                            }
                        }
                        ll_header_right.setVisibility(View.GONE);
                        ll_bottom.setVisibility(View.GONE);
                        btn_addFriend.setVisibility(View.VISIBLE);
                        btn_voice_chat.setVisibility(View.VISIBLE);
                        btn_sendmsg.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        iv_editline.setVisibility(View.GONE);
                        tv_edit.setVisibility(View.GONE);
                    } else {
                        btn_voice_chat.setVisibility(View.VISIBLE);
                        btn_sendmsg.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        ll_header_right.setVisibility(View.VISIBLE);

                        if ("true".equals(sp.getString("iscall", ""))) {
                            ll_bottom.setVisibility(View.VISIBLE);
                        } else if (isSubordinates) {
                            ll_bottom.setVisibility(View.VISIBLE);
                        } else {
                            ll_bottom.setVisibility(View.GONE);
                        }
                        btn_addFriend.setVisibility(View.GONE);
                        iv_editline.setVisibility(View.VISIBLE);
                        if (isMyFriend) {
                            tv_edit.setVisibility(View.VISIBLE);
                        } else {
                            tv_edit.setVisibility(View.GONE);
                        }
                    }

                    // Runs after both branches, so it overrides them. On the user's own page only
                    // the send button remains, with no voice call, menu, add button or call bar.
                    if(isMe){
                        btn_voice_chat.setVisibility(View.GONE);
                        btn_sendmsg.setVisibility(View.VISIBLE);
                        ll_header_right.setVisibility(View.GONE);
                        btn_addFriend.setVisibility(View.GONE);
                        ll_bottom.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                case HANDLER_DIALOG:
                    Bundle dialogData = msg.getData();
                    String dialogTitle = dialogData
                            .getString(HANDLER_DIALOG_TITLE);
                    String dialogContent = dialogData
                            .getString(HANDLER_DIALOG_CONTENT);
                    showDialog_1btn(dialogTitle, dialogContent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the progress dialog and any popups still showing. It then drops pending handler
        // messages, so no case runs against views of a destroyed page, and unregisters the
        // receiver.
        cancelDialog();

        if (mPopView != null && mPopView.isShowing()) {
            mPopView.dismiss();
            mPopView = null;
        }

        if(menuWindow!=null&&menuWindow.isShowing()){
            menuWindow.dismiss();
        }

        if(agreeWindow!=null&&agreeWindow.isShowing()){
            agreeWindow.dismiss();
        }
        handler.removeCallbacksAndMessages(null);

        // initData registers mMyBroadCast as its first step, so the receiver exists once onCreate
        // has finished. The null guard in initData stops repeated initData calls from registering
        // it twice.
        unregisterReceiver(mMyBroadCast);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxchat_chat_user_userdetail_info_agent);
        // Order matters. initView sets context and finds the views that initData and
        // registerListner use, and initData also starts the background fetch whose result later
        // fills those views.
        initView();
        initData();
        registerListner();
    }

    private void initView() {

        context = this;

        tv_group_card_name = (TextView) findViewById(R.id.tv_group_card_name);

        bottomLayout = (LinearLayout) findViewById(R.id.chat_user_userdetail_info_friends_bottom);

        tv_up_username = (TextView) findViewById(R.id.chat_user_userdetail_info_friends_tv_username);

        tv_edit = (TextView) findViewById(R.id.chat_user_userdetail_info_friends_tv_edit);

        iv_avater = (ImageView) findViewById(R.id.chat_user_userdetail_info_friends_iv_avater);
        iv_avater.setOnClickListener(this);

        rl_container = (RelativeLayout) findViewById(R.id.rl_container);

        background_photoview = (RelativeLayout) findViewById(R.id.background_photoview);

        iv_chat_op_pic_menu = (ImageView) findViewById(R.id.iv_chat_op_pic_menu);

        main = (RelativeLayout) findViewById(R.id.main);

        btn_sendmsg = (Button) findViewById(R.id.chat_user_userdetail_info_friends_btn_sendmsg);

        ll_header_right = findViewById(R.id.ll_header_right);

        ll_bottom = findViewById(R.id.ll_bottom);

        tv_dq = (TextView) findViewById(R.id.tv_dq);

        tv_gsbm = (TextView) findViewById(R.id.tv_gsbm);

        tv_email = (TextView) findViewById(R.id.tv_email);

        ll_email = (LinearLayout) findViewById(R.id.ll_email);

        tv_officephone = (TextView) findViewById(R.id.tv_officephone);

        line = findViewById(R.id.line);

        /**电话按钮*/
        btn_call = (Button) findViewById(R.id.btn_call);
        btn_call.setOnClickListener(this);

        btn_addFriend = (Button) findViewById(R.id.btn_addFriend);
        btn_addFriend.setOnClickListener(this);

        tv_grjj = (TextView) findViewById(R.id.tv_grjj);

        sv_main = (ScrollView) findViewById(R.id.chat_main);

        iv_nodata = (ImageView) findViewById(R.id.chat_user_userdetail_info_friends_chat_nodata);

        iv_editline = (ImageView) findViewById(R.id.chat_user_userdetail_info_friends_iv_editline);

        rl_nodata = (RelativeLayout) findViewById(R.id.chat_user_userdetail_info_friends_ll_nodata);

        v_backgray = findViewById(R.id.back_gray);
        // ARGB colour whose high byte 0xB0 is the alpha, so the backdrop is partly transparent
        // black.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        v_backgray.setBackgroundDrawable(dw);

        // The popup content is inflated once here and reused by every PopupWindow that showPopNew
        // builds. Its list adapter and item click handling are attached in initData.
        refresh_pop = LayoutInflater.from(this).inflate(
                R.layout.zxchat_im_show_pop, null);
        lv_refresh_pop = (ListView) refresh_pop
                .findViewById(R.id.lv_refresh_pop);

        // Initial state before any data arrives: the menu is visible and the add button is hidden,
        // until the handler or setData decides otherwise.
        ll_header_right.setVisibility(View.VISIBLE);
        btn_addFriend.setVisibility(View.GONE);

        // 获取屏幕宽度
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        ll_header_left = (RelativeLayout) findViewById(R.id.ll_header_left);
        ll_header_left.setOnClickListener(this);

        btn_voice_chat = (Button) findViewById(R.id.btn_voice_chat);
        btn_voice_chat.setOnClickListener(this);

    }

    /**
     * @Description: 取消关注
     */
    private void cancleAttentionFriends() {
        // 发起取消关注
        HashMap<String, String> map = new HashMap<String, String>();

        // Unfollow command. sendto is empty and the followed user's IM name travels in msgContent.
        // The reply is expected to echo that name, and deltagbuddyStart uses it to choose between
        // success and failure.
        map.put("command", "deltagbuddy");
        map.put("form", ChatInit.getImusername());
        map.put("sendto", "");
        map.put("clienttype", "phone");
        map.put("type", "oa");
        map.put("message", "\tstar");
        map.put("agentname", ChatInit.getNickname());
        map.put("msgContent", imUserName);
        // A fresh UUID per request identifies the reply. The key is registered on the event bus
        // before the message is sent, so it is already known when the reply comes back.
        String messagekey = UUID.randomUUID().toString();
        map.put("messagekey", messagekey);
        try {
            ChatManager.getInstance().geteBus()
                    .register(this, "deltagbuddy", messagekey);
            // client is a static socket client of the chat service. If it is null or send throws,
            // the exception is caught and the failure code is posted at once, so the user still
            // gets a toast.
            ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
        } catch (Exception e) {
            handler.sendEmptyMessage(ATTENTION_FAIL_CANCLE);
        }
    }

    /**
     * Public and named after the registered command plus Start. It parses the raw reply into a
     * Chat and treats an empty msgContent as failure. A parse exception is only printed, so no
     * toast appears in that case.
     */
    public void deltagbuddyStart(String response) {
        UtilsLog.e("dotagbuddyStart", "成功返回取消关注------------------:" + response);
        try {
            Chat chat = new Chat(response);
            Message message = Message.obtain();
            message.obj = chat;
            if (TextUtils.isEmpty(chat.msgContent)) {
                message.what = ATTENTION_FAIL_CANCLE;
            } else {
                message.what = ATTENTION_SUCCESS_CANCLE;
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void deltagbuddyEnd(String response) {

    }

    /**
     * @Description: 关注
     */
    private void attentionFriends() {
        // 发起关注
        HashMap<String, String> map = new HashMap<String, String>();

        // Follow command. The map matches cancleAttentionFriends except for the command name, and
        // the echoed msgContent again decides the outcome.
        map.put("command", "dotagbuddy");
        map.put("form", ChatInit.getImusername());
        map.put("sendto", "");
        map.put("clienttype", "phone");
        map.put("type", "oa");
        map.put("message", "\tstar");
        map.put("agentname", ChatInit.getNickname());
        map.put("msgContent", imUserName);
        String messagekey = UUID.randomUUID().toString();
        map.put("messagekey", messagekey);
        try {
            ChatManager.getInstance().geteBus()
                    .register(this, "dotagbuddy", messagekey);
            ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
        } catch (Exception e) {
            handler.sendEmptyMessage(ATTENTION_FAIL);
        }
    }

    public void dotagbuddyStart(String response) {
        UtilsLog.e("dotagbuddyStart", "成功返回关注------------------:" + response);
        try {
            Chat chat = new Chat(response);
            Message message = Message.obtain();
            message.obj = chat;
            if (TextUtils.isEmpty(chat.msgContent)) {
                message.what = ATTENTION_FAIL;
            } else {
                message.what = ATTENTION_SUCCESS;
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dotagbuddyEnd(String response) {

    }


    /**
     * Goes through the handler so that showNoData runs on the main thread after the current call
     * returns, even when initData calls it during onCreate.
     */
    private void toShowNoData() {
        Message msg = new Message();
        msg.what = HANDLER_SHOW_NODATA;
        handler.sendMessage(msg);
    }

    /**
     * Replaces the scroll view with the error image and makes the whole no-data area clickable.
     * onClick maps that area to initData, so a tap retries with the same intent extras.
     */
    private void showNoData() {
        iv_editline.setVisibility(View.GONE);
        tv_edit.setVisibility(View.GONE);

        sv_main.setVisibility(View.GONE);
        rl_nodata.setVisibility(View.VISIBLE);

        iv_nodata.setVisibility(View.VISIBLE);
        iv_nodata.setBackgroundResource(R.drawable.zxchat_loading_error);
        rl_nodata.setOnClickListener(this);

        tv_edit.setOnClickListener(this);

        btn_call.setOnClickListener(this);
        btn_addFriend.setOnClickListener(this);

        cancelDialog();
    }

    private void initData() {

        // 注册广播接收
        if (mMyBroadCast == null) {
            mMyBroadCast = new MyBroadCast();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("delete_friend_intent");
            registerReceiver(mMyBroadCast, intentFilter);
        }

        mVicoeChat = new Chat();

        // iscall in the user_data preferences controls the call bar in both the handler and
        // setData. A missing key reads as "" and counts as not enabled.
        sp = AppAplication.getContext().getSharedPreferences(
                "user_data", 0);

        toastCustom = MyToastCustom.createToastConfig();

        db = new ImDbManager(context);

        Intent intent = getIntent();


        agentName = intent.getStringExtra(INTENT_AGENTNAME);
        groupCardName = intent.getStringExtra("groupCardName");

        // Read before the agentName check, so it runs even when the intent carries no name.
        attentionStatus = db.getContactAttentionInfo(agentName);

        online = intent.getStringExtra(INTENT_ONLINE);

        fromActivity = intent.getStringExtra(INTENT_FROMACTIVITY);

        if (StringUtils.isNullOrEmpty(online)) {
            online = "0";
        }
        // When the page is opened from a group with a card name, that name is shown with a label
        // prefix. Otherwise the line is hidden.
        if (!StringUtils.isNullOrEmpty(groupCardName)) {
            tv_group_card_name.setVisibility(View.VISIBLE);
            tv_group_card_name.setText("群名片: " + groupCardName);
        } else {
            tv_group_card_name.setVisibility(View.GONE);
        }

        if (!StringUtils.isNullOrEmpty(agentName)) {

            // Friendship means membership in the fixed friend group in the local database, not a
            // server check. It is later flipped by the add and delete replies.
            this.isMyFriend = db.isMyContact(agentName,
                    GROUPNAME_MYFRIENDS);

            // The page counts as the user's own when the name equals the own IM name, either as
            // stored or in its deleteMH form.
            isMe = (ChatInit.getImusername().equals(agentName) || StringUtils
                    .deleteMH(ChatInit.getImusername()).equals(agentName));

            imContactInfo = db.getContact(agentName);
            // An empty imusername means the database had no entry. The intent's name then fills
            // username, imusername and name, so the views and commands still have a value.
            if (StringUtils.isNullOrEmpty(imContactInfo.imusername)) {
                imContactInfo.username = agentName;
                imContactInfo.imusername = agentName;
                imContactInfo.name = agentName;
            }

            // The fetch runs on a background thread and its result reaches onPostExecute later.
            // imUserName is taken right after execute from the local contact, not from the fetch.
            getData data = new getData(true);
            data.execute();
            imUserName = imContactInfo.imusername;

            // Popup rows: index 0 deletes, index 1 follows or unfollows. The item click switch
            // below relies on this order.
            List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> hashMapDelete = new HashMap<String, Object>();
            hashMapDelete.put("icon", R.drawable.chat_delete_friends);
            hashMapDelete.put("title", "删除好友");

            hashMapAttention = new HashMap<String, Object>();

            // Any status other than "1", including null from a missing database entry, offers
            // follow and sets clickFlag to true.
            if (!"1".equals(attentionStatus)) {
                hashMapAttention.put("title", getResources().getString(R.string.popup_detail_attention));
                hashMapAttention.put("icon", R.drawable.chat_attention_friends);
                clickFlag = true;
            } else {
                hashMapAttention.put("title", getResources().getString(R.string.popup_detail_attention_cancel));
                hashMapAttention.put("icon", R.drawable.chat_cancle_attention_friends);
                clickFlag = false;
            }
            list.add(hashMapDelete);
            list.add(hashMapAttention);

            popAdapter = new SimpleAdapter(getBaseContext(), list,
                    R.layout.zxchat_chat_delete_attention_popup, new String[]{
                    "icon", "title"}, new int[]{R.id.iv_pop_add_icon,
                    R.id.iv_pop_add_title});
            lv_refresh_pop.setAdapter(popAdapter);
            lv_refresh_pop.setDivider(getResources().getDrawable(
                    R.drawable.zxchat_new_line));
            lv_refresh_pop
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int arg2, long arg3) {
                            switch (arg2) {
                                case 0:
                                    deleteFriends();
                                    break;
                                case 1:
                                    // 关注/取消关注
                                    if (!Utils.isNetworkAvailable(context)) {
                                        Utils.toast(context, getResources().getString(
                                                R.string.popup_detail_net_fail), 0);
                                    } else {

                                        // The row's icon and title views are kept in fields so the
                                        // handler can update the same row once the follow reply
                                        // arrives.
                                        iv_pop_add_icon = (ImageView) arg1
                                                .findViewById(R.id.iv_pop_add_icon);

                                        tittle = (TextView) arg1
                                                .findViewById(R.id.iv_pop_add_title);

                                        // The popup is dismissed right after the request is sent.
                                        // mPopView is non-null here because this row is only
                                        // clickable while the popup is showing.
                                        if (clickFlag) {
                                            attentionFriends();

                                            if (mPopView.isShowing()) {
                                                mPopView.dismiss();
                                                mPopView = null;
                                            }
                                        } else {
                                            cancleAttentionFriends();

                                            if (mPopView.isShowing()) {
                                                mPopView.dismiss();
                                                mPopView = null;
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });


        } else {
            toShowNoData();
        }
    }
    /**
     * 两人音频聊天
     * @see AudioCallActivity
     *
     */
    private void makeAudioCall(String remoteId,Chat vicoeChat) {
        // Builds the call option with the own call user id. makeCall returns -1 on failure, and
        // any other value is the call id that AudioCallActivity receives together with the caller
        // id and the prepared record.
        ILVCallOption param = new ILVCallOption(ILiveLoginManager.getInstance().getMyUserId())
                .setCallType(1)
                .setOnlineCall(true);

        int ret = ILVCallManager.getInstance().makeCall(remoteId, param);
        if (-1 != ret) {
            Intent intent = new Intent();
            intent.setClass(this, AudioCallActivity.class);
            intent.putExtra("HostId", ILiveLoginManager.getInstance().getMyUserId());
            intent.putExtra("CallId", ret);
            intent.putExtra("IsAudioCallOut", true);
            // info must hold a successful fetch here, because TrueName, LogoUrl and SolvivoId are
            // read from its data. The remote account is "oa:" plus SolvivoId, the same form as
            // mVicoeChat.sendto.
            intent.putExtra("TrueName", info.getData().TrueName);
            intent.putExtra("LogoUrl", info.getData().LogoUrl);
            intent.putExtra("OaAccount", "oa:" + info.getData().SolvivoId);
            intent.putExtra("AVChat",vicoeChat);
            startActivity(intent);
        }
    }

    /**
     * Call listener callbacks; this page does nothing on call setup, end or exceptions.
     */
    @Override
    public void onCallEstablish(int iCallId) {

    }

    @Override
    public void onCallEnd(int iCallId, int iEndResult, String strEndInfo) {

    }

    @Override
    public void onException(int iExceptionId, int errCode, String errMsg) {

    }

    /**
     * 从网络获取联系人信息
     *
     * @param agentName
     */
    private ImContact getInfoFromHtmlByUsername(String agentName) {
        // Runs on the getData worker thread. The name is split on colons and only the last part is
        // sent, so "oa:1024" is looked up as "1024", and a name without a colon is sent unchanged.
        ImContact contact = null;
        String[] strs=agentName.split(":");
        info = ChatInterfaceManager.getUserInfo(strs[strs.length-1],ChatInit.getUserInfo().soufunid);
        // A null info leaves contact null, which onPostExecute treats as a network failure and so
        // keeps the local contact.
        if (info!=null)
        UtilsLog.e("=======================", info.toString());

        try {
            if (info!=null){
                imContact = new ImContact();
                imContact.isSuccess = info.IsSuccess;
                imContact.Errmessage = info.ErrMsg;
                // Status "1" and "5" both fill the contact and the call record, but onPostExecute
                // accepts only "1". For "5", the filled contact replaces the local one and its
                // error message is toasted. Other codes return a contact holding only the status
                // and error text.
                if ("1".equals(imContact.isSuccess)||"5".equals(imContact.isSuccess)) {
                    // If this or any later field access throws, contact is still null when the
                    // method returns, because it is only assigned after the whole block has
                    // completed.
                    if(info.getData().isSubordinates.equals("true")){
                        isSubordinates = true;
                    }else{
                        isSubordinates = false;
                    }
                    // This chat record is what makeAudioCall passes to AudioCallActivity. It
                    // addresses the remote user as "oa:" plus SolvivoId.
                    mVicoeChat._id =(long) 0;
                    mVicoeChat.command = "livechat";
                    mVicoeChat.form  = ChatInit.getImusername();
                    mVicoeChat.sendto =  "oa:" + info.getData().SolvivoId;
                    mVicoeChat.username =mVicoeChat.form;
                    mVicoeChat.tousername = mVicoeChat.sendto;
                    mVicoeChat.messagetime = Tools.getDate();
                    mVicoeChat.datetime = Tools.getDateTime(mVicoeChat.messagetime) ;
                    mVicoeChat.sendtime = Tools.getDate();
                    mVicoeChat.clienttype = "phone";
                    mVicoeChat.agentname =ChatInit.getNickname();
                    // The key is the caller's IM name, "_", the remote id and "chat_". For
                    // example, IM name "oa:1" and SolvivoId "2" give "oa:1_oa:2chat_".
                    mVicoeChat.user_key = ChatInit.getImusername() + "_"
                             + "oa:" + info.getData().SolvivoId+ "chat_";

                    UtilsLog.e("============================Chat",mVicoeChat.toString());

                    imContact.SolvivoId = info.getData().SolvivoId;
                    imContact.SolvivoName = info.getData().SolvivoName;
                    imContact.LogoUrl = info.getData().LogoUrl;
                    imContact.CityName = info.getData().CityName;
                    imContact.OrgName = info.getData().OrgName;
                    imContact.Phone = info.getData().Phone;
                    nickname = info.getData().TrueName;
                    imContact.agentname = nickname;
                    imContact.TrueName = nickname;
                    imContact.name = agentName;
                    imContact.Officeemail = info.getData().Officeemail;
                    imContact.officephone = info.getData().officephone;
                    imContact.IsWorkmate = info.getData().IsWorkmate;
                    // TrueName is preferred as the nickname. SolvivoName is used when TrueName is
                    // empty.
                    if (!StringUtils.isNullOrEmpty(nickname))
                        imContact.nickname = nickname;
                    else
                        imContact.nickname = info.getData().SolvivoName;
                    imContact.Introduction = info.getData().Introduction;

                    // The IM name and username come from the local contact, so the identity used
                    // for commands does not change with the fetched data.
                    if (imContactInfo != null) {
                        imContact.imusername = imContactInfo.imusername;
                    } else {
                        imContact.imusername = agentName;
                    }

                    imContact.username = imContactInfo.username;
                }
                contact = imContact;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contact;

    }

    /**
     * 只要有update，就重新赋值一下，并且更新所有群里的该用户的信息
     *
     * @param info_remote
     */
    private void updateInfo(ImContact info_remote) {

        // Contacts are compared by toString, so only differences that toString prints trigger a
        // save. The remote copy becomes the local one but keeps the local remark name, and takes
        // the intent's name, online flag, friend group and attention flag before a worker thread
        // writes it.
        if (!imContactInfo.toString().equals(info_remote.toString())) {
            String remarkName = imContactInfo.RemarksName;
            imContactInfo = info_remote;
            imContactInfo.RemarksName = remarkName;
            imContactInfo.imusername = agentName;
            imContactInfo.online = online;
            imContactInfo.nickname=info_remote.nickname;
            imContactInfo.contact_group_id = GROUPNAME_MYFRIENDS;
            imContactInfo.attention = attentionStatus;

            new Thread(new Runnable() {
                @Override
                public void run() {

                    db.updateContactInfo(imContactInfo);

                }
            }).start();

        }
    }

    /**
     * Each call creates a new dialog and stores only the latest one, which cancelDialog closes. An
     * empty text falls back to the loading message, and nothing is shown while the page is
     * finishing.
     */
    public void showDialog(String str) {
        if (StringUtils.isNullOrEmpty(str)) {
            if (!isFinishing()) {
                mProcessDialog = Utils.showProcessDialog(context, "正在加载...");
            }
        } else {
            if (!isFinishing()) {
                mProcessDialog = Utils.showProcessDialog(context, str);
            }
        }
    }

    private void cancelDialog() {
        // A null or already hidden dialog is ignored, so this can run from onDestroy,
        // onPostExecute and send failures in any order.
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.cancel();
        }
    }

    /**
     * 刷新界面刷新，填入正常值
     */
    private void setData() {
        // Three layouts. A friend gets all actions plus the edit text. A workmate, or any contact
        // when getType is "3", gets actions plus a grey add button. Any other non-friend gets a
        // blue add button only. Because && binds tighter than ||, the middle test reads (not
        // friend and workmate) or type "3".
        if (isMyFriend) {
            btn_voice_chat.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            btn_sendmsg.setVisibility(View.VISIBLE);
            ll_header_right.setVisibility(View.VISIBLE);

            if ("true".equals(sp.getString("iscall", ""))) {
                ll_bottom.setVisibility(View.VISIBLE);
            } else if (isSubordinates) {
                ll_bottom.setVisibility(View.VISIBLE);
            } else {
                ll_bottom.setVisibility(View.GONE);
            }
            btn_addFriend.setVisibility(View.GONE);
            iv_editline.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.VISIBLE);
        }else if(!isMyFriend && "1".equals(isWorkmate) || cn.com.pelveno.fang_com.utils.Utils.getType().equals("3")){
            // On the user's own page this branch shows only the send button, and hides the add
            // button, the edit controls and the menu.
            if(isMe){
                btn_sendmsg.setVisibility(View.VISIBLE);
                btn_addFriend.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                iv_editline.setVisibility(View.GONE);
                tv_edit.setVisibility(View.GONE);
                ll_header_right.setVisibility(View.GONE);
            }else{
                btn_voice_chat.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                btn_sendmsg.setVisibility(View.VISIBLE);
                ll_header_right.setVisibility(View.VISIBLE);

                if ("true".equals(sp.getString("iscall", ""))) {
                    ll_bottom.setVisibility(View.VISIBLE);
                } else if (isSubordinates) {
                    ll_bottom.setVisibility(View.VISIBLE);
                } else {
                    ll_bottom.setVisibility(View.GONE);
                }
                btn_addFriend.setVisibility(View.VISIBLE);
                btn_addFriend.setBackgroundResource(R.drawable.zxchat_btn_chat_bcg_nn);
                btn_addFriend.setTextColor(android.graphics.Color.BLACK);
                iv_editline.setVisibility(View.VISIBLE);
                tv_edit.setVisibility(View.GONE);

            }
        }
        else {
            if(isMe){
                btn_sendmsg.setVisibility(View.VISIBLE);
                btn_addFriend.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            }else{
                btn_voice_chat.setVisibility(View.GONE);
                btn_sendmsg.setVisibility(View.GONE);
                btn_addFriend.setVisibility(View.VISIBLE);
                btn_addFriend.setBackgroundResource(R.drawable.zxchat_btn_blue_normal);
                btn_addFriend.setTextColor(android.graphics.Color.WHITE);
                bottomLayout.setVisibility(View.VISIBLE);
                if ("true".equals(sp.getString("iscall", ""))) {
                    ll_bottom.setVisibility(View.VISIBLE);
                } else if (isSubordinates) {
                    ll_bottom.setVisibility(View.VISIBLE);
                } else {
                    ll_bottom.setVisibility(View.GONE);
                }

            }

            iv_editline.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);
            ll_header_right.setVisibility(View.GONE);

        }

        // A new PhotoView is added to rl_container for the zoom overlay every time this runs. It
        // is loaded from the same logo URL as the avatar, or with the default image.
        photoView = new PhotoView(mContext);

        // 加载图片
        if (!StringUtils.isNullOrEmpty(imContactInfo.LogoUrl)) {
            ImageUtils
                    .setImage(imContactInfo.LogoUrl,
                            R.drawable.zxchat_user_avater_default, iv_avater);
            ImageUtils.displayImage(imContactInfo.LogoUrl, photoView,
                    R.drawable.zxchat_user_avater_default);
        } else {
            iv_avater.setImageResource(R.drawable.zxchat_user_avater_default);
            photoView.setImageResource(R.drawable.zxchat_user_avater_default);
        }

        rl_container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Name priority: the nickname after deleteMH, then SolvivoName, then the plain name after
        // deleteMH.
        if (!StringUtils.isNullOrEmpty(agentName)) {
            if (!StringUtils.isNullOrEmpty(imContactInfo.nickname)) {
                tv_up_username.setText(StringUtils.deleteMH(imContactInfo.nickname));
            } else if (!StringUtils.isNullOrEmpty(imContactInfo.SolvivoName)) {
                tv_up_username.setText(imContactInfo.SolvivoName);
            } else {
                tv_up_username.setText(StringUtils.deleteMH(imContactInfo.name));
            }
        }

        // A TrueName ending with the resigned marker triggers a short notice, while the rest of
        // the page is filled as usual.
        if (!StringUtils.isNullOrEmpty(imContactInfo.TrueName)&&imContactInfo.TrueName.endsWith("(已离职)")) {
            Toast.makeText(mContext, "该员工已离职", Toast.LENGTH_SHORT).show();
        }

        if (!StringUtils.isNullOrEmpty(imContactInfo.CityName)) {
            tv_dq.setText(imContactInfo.CityName);
        } else {
            tv_dq.setText("-");
        }

        if (!StringUtils.isNullOrEmpty(imContactInfo.OrgName)) {
            tv_gsbm.setText(imContactInfo.OrgName);
        } else {
            tv_gsbm.setText("-");
        }

        // Missing phone, city, organisation or introduction values show dashes instead of leaving
        // the lines blank.
        if (!StringUtils.isNullOrEmpty(officephone)) {
            tv_officephone.setText(officephone);
        } else {
            tv_officephone.setText("--");
        }
        // Only when the view holds a Spannable, for example after autolinking, are underlines
        // removed and a click movement method installed. A plain string is left as it is.
        if (tv_officephone.getText() instanceof Spannable) {
            StringUtils.removeUnderlines((Spannable) tv_officephone.getText(),
                    this);

            tv_officephone.setMovementMethod(new LinkMovementClickMethod());
        }
        if (!StringUtils.isNullOrEmpty(officeemail)) {

            ll_email.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            // A value without "@" is treated as a local part only, and a fixed domain suffix is
            // appended before display. popSendEmaiDialog later uses the displayed text as the
            // address.
            if (officeemail.contains("@")) {
                tv_email.setText(officeemail);
            } else {
                tv_email.setText(officeemail + "@corp.example");
            }
            if (tv_email.getText() instanceof Spannable) {
                StringUtils.removeUnderlines((Spannable) tv_email.getText(),
                        this);

                tv_email.setMovementMethod(new LinkMovementClickMethod());
            }
        } else {
            ll_email.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        if (!StringUtils.isNullOrEmpty(imContactInfo.Introduction)) {
            tv_grjj.setText(imContactInfo.Introduction);
        } else {
            tv_grjj.setText("-");
        }

        btn_call.setVisibility(View.VISIBLE);
        iv_nodata.setVisibility(View.GONE);
        rl_nodata.setVisibility(View.GONE);
        sv_main.setVisibility(View.VISIBLE);


    }
    /**
     * 获取信息失败时，只显示头像和名称
     */
    private void setDataError() {


        // Fallback when the fetch fails: it fills only the avatar, the zoom view and the name,
        // with the same name priority as setData.
        photoView = new PhotoView(mContext);

        // 加载图片
        if (!StringUtils.isNullOrEmpty(imContactInfo.LogoUrl)) {
            ImageUtils
                    .setImage(imContactInfo.LogoUrl,
                            R.drawable.zxchat_user_avater_default, iv_avater);
            ImageUtils.displayImage(imContactInfo.LogoUrl, photoView,
                    R.drawable.zxchat_user_avater_default);
        } else {
            iv_avater.setImageResource(R.drawable.zxchat_user_avater_default);
            photoView.setImageResource(R.drawable.zxchat_user_avater_default);
        }

        rl_container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        if (!StringUtils.isNullOrEmpty(agentName)) {
            if (!StringUtils.isNullOrEmpty(imContactInfo.nickname)) {
                tv_up_username.setText(StringUtils.deleteMH(imContactInfo.nickname));
            } else if (!StringUtils.isNullOrEmpty(imContactInfo.SolvivoName)) {
                tv_up_username.setText(imContactInfo.SolvivoName);
            } else {
                tv_up_username.setText(StringUtils.deleteMH(imContactInfo.name));
            }
        }

    }

    private void registerListner() {
        // The email text is registered here, but onClick has no case for its id, so taps on it
        // reach only the superclass handler.
        tv_edit.setOnClickListener(this);
        ll_header_right.setOnClickListener(this);
        btn_sendmsg.setOnClickListener(this);
        tv_email.setOnClickListener(this);

    }

    private MyBroadCast mMyBroadCast;

    class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Performs the same steps as deletebuddyStart. It deletes the chat history under the
            // key own IM name + "_" + contact IM name + "chat_", removes the contact from groups,
            // marks it as not a friend and leaves the page.
            if ("delete_friend_intent".equals(intent.getAction())) {
                imContactInfo.imusername = imUserName;
                new ChatDbManager(mContext).deleteUserChat(ChatInit
                        .getImusername()
                        + "_"
                        + imUserName
                        + "chat_");
                db.deleteMemeberFromGroup(imUserName);
                isMyFriend = false;
                cancelDialog();
                toast("删除成功");

                Message msg=new Message();
                msg.what=HANDLER_REFRESHVIEW;
                handler.sendMessage(msg);

                // Pages opened from the contact list or the workmate list just finish. From
                // anywhere else MainActivity is brought forward with CLEAR_TOP and SINGLE_TOP,
                // which closes the activities above it, and then this page finishes.
                if(INTENT_FROMACTIVITY_FRIENDSLIST.equals(fromActivity)||"TongshiListActivity".equals(fromActivity)){
                    finish();
                }else{
                    Intent openintent = new Intent(mContext, MainActivity.class);
                    openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(openintent);
                    finish();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The superclass sees every click first. The ids handled below are only those this page
        // registered itself or that belong to its popups.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_header_left:
                goBack();
                break;
            case R.id.ll_header_right:
                showPopNew();
                break;
            case R.id.bottom_popup_agreement_btn_agree: // 加入黑名单提示弹出框中的同意按钮

                if (agreeWindow != null && agreeWindow.isShowing()) {

                    agreeWindow.dismiss();

                }
                // Agreeing in the blacklist prompt dismisses it first and then only toggles the
                // local flag in editBlackList.
                editBlackList();
                break;
            case R.id.bottom_popup_agreement_btn_denial: // 加入黑名单提示弹出框中的取消按钮
                if (agreeWindow != null && agreeWindow.isShowing()) {

                    agreeWindow.dismiss();

                }
                break;
            case R.id.chat_detail_edit_btn_deletefriends: // 删除好友

                if(menuWindow!=null&&menuWindow.isShowing()){
                    menuWindow.dismiss();
                }
                // The same menu button deletes a friend or adds a non-friend, depending on
                // isMyFriend at the time of the tap.
                if (isMyFriend) {
                    deleteFriends();
                } else {
                    addFriends();
                }
                break;
            case R.id.chat_detail_edit_btn_checkhistory: // 查看聊天记录

                if(menuWindow!=null&&menuWindow.isShowing()){
                    menuWindow.dismiss();
                }
                break;
            case R.id.chat_detail_edit_btn_cancel: // 取消

                if(menuWindow!=null&&menuWindow.isShowing()){
                    menuWindow.dismiss();
                }
                break;
            case R.id.chat_user_userdetail_info_friends_tv_edit:

                // The attention status is re-read before the popup opens, so the row reflects any
                // change the handler wrote after an earlier reply. notifyDataSetChanged redraws
                // the row from the updated map.
                attentionStatus = db.getContactAttentionInfo(agentName);
                if (!"1".equals(attentionStatus)) {
                    hashMapAttention.put("title", getResources().getString(R.string.popup_detail_attention));
                    hashMapAttention.put("icon", R.drawable.chat_attention_friends);
                    clickFlag = true;
                } else {
                    hashMapAttention.put("title", getResources().getString(R.string.popup_detail_attention_cancel));
                    hashMapAttention.put("icon", R.drawable.chat_cancle_attention_friends);
                    clickFlag = false;
                }
                popAdapter.notifyDataSetChanged();

                showPopNew();
                break;
            case R.id.chat_user_userdetail_info_friends_ll_nodata:
                initData();
                break;
            case R.id.chat_user_userdetail_info_friends_iv_avater:
                zoomUserImage(v);
                break;
            case R.id.chat_user_userdetail_info_friends_btn_sendmsg:
                sendMsg();
                break;
            case R.id.btn_voice_chat:
                // The call starts only when isSend returns true. The remote id comes from the
                // fetched contact, so a fetch that failed before filling imContact leaves nothing
                // to call.
                if(isSend()){
                    // The remote id is "oa:" plus the SolvivoId from the network contact, the same
                    // form as mVicoeChat.sendto.
                    makeAudioCall("oa:"+imContact.SolvivoId,mVicoeChat);
                }
                break;
            case R.id.btn_call:
                // Phone is non-empty inside this check, so the conditional expression always
                // passes the number itself to dialPhone.
                if(!StringUtils.isNullOrEmpty(imContactInfo.Phone)){
                    IntentUtils.dialPhone(mContext,imContactInfo.Phone.equals(null)?"":imContactInfo.Phone,true);
                }
                break;
            case R.id.btn_addFriend:
                addFriends();
                break;
            default:
                break;
        }
    }
    /**
     * Returns false only when there is no connection or an exception is thrown. Without a
     * connection it also marks the service as disconnected and stops it. With a connection but a
     * disconnected service it stops and restarts the service and still returns true.
     */
    private boolean isSend(){
        boolean flag=false;
        try {
            if (!Utils.isNetConn(mContext)) {
                Utils.toast(mContext, "尚未连接网络，请确认网络连接");
                ZXChat_ChatService.isConnect=false;
                stopService(new Intent(mContext, ZXChat_ChatService.class));
            }else{
                flag=true;
                if (!ZXChat_ChatService.isConnect) {
                    ZXChat_ChatService.isConnect=false;
                    stopService(new Intent(mContext, ZXChat_ChatService.class));
                    startService(new Intent(mContext, ZXChat_ChatService.class));
                    flag=true;
                }else {
                    flag=true;
                }
            }
        } catch (Exception e) {}
        return flag;
    }

    /**
     * 弹出"邮件"警告框
     *
     * @param
     */

    private void popSendEmaiDialog() {

        // The confirm button turns the displayed email text into a mailto URI and opens a chooser
        // of mail apps. Both buttons dismiss the dialog and clear the field, so the next call
        // builds a fresh one.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.zxchat_chat_send_email_dialog,null);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tv_cancle_dialog = (TextView) view.findViewById(R.id.tv_cancle_dialog);
        TextView tv_dialogcontent = (TextView) view.findViewById(R.id.tv_dialogcontent);
        tv_dialogcontent.setText("向 " + tv_email.getText().toString() + " 发邮件?");

        tv_cancle_dialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sendEmailDialog != null && sendEmailDialog.isShowing()) {
                    sendEmailDialog.dismiss();
                    sendEmailDialog = null;
                }
            }
        });

        tv_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 邮件发送地址
                String mailAddress = tv_email.getText().toString();

                Uri uri = Uri.parse("mailto:" + mailAddress);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

                startActivity(Intent
                        .createChooser(intent, "请选择邮箱"));

                if (sendEmailDialog != null && sendEmailDialog.isShowing()) {
                    sendEmailDialog.dismiss();
                    sendEmailDialog = null;
                }
            }
        });
        sendEmailDialog = builder.create();
        sendEmailDialog.setView(view);
        sendEmailDialog.show();
    }
    /**
     * 保存图片弹出框
     *
     * @param
     */

    private void showSavePicPopupwindow() {
        // Works as a toggle: with no popup it builds and shows one, otherwise it dismisses and
        // clears the existing one. Listeners are attached to the freshly inflated view in both
        // cases, but only a shown popup can receive taps.
        View view = View.inflate(context, R.layout.zxchat_pop_save_pic, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // 设置弹窗的位置
            popupWindow.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            popupWindow.dismiss();
            popupWindow = null;
        }
        TextView savePicTextView = (TextView) view
                .findViewById(R.id.tv_pop_pic_op_save);
        TextView cancelPicTextView = (TextView) view
                .findViewById(R.id.tv_pop_pic_op_cancel);

        savePicTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name and target path are chosen on the main thread before the worker
                // starts, and the same name goes to OpPicTask.
                cacheManager = ChatFileCacheManager.getInstance();
                final String imgName = cacheManager.createImgFile();
                final String savePicPath = cacheManager.getSavePicPath()
                        + File.separator + imgName;
                // The avatar is downloaded again on a worker thread instead of being read from the
                // image view, and a missing logo URL decodes the default drawable. A null bitmap,
                // from an IOException, a non-200 reply or a failed decode, ends with a failure
                // toast posted through the handler.
                new Thread() {
                    public void run() {
                        Bitmap bitmap = null;
                        try {
                            if (!StringUtils
                                    .isNullOrEmpty(imContactInfo.LogoUrl)) {
                                bitmap = getBitmap(imContactInfo.LogoUrl);
                            } else {
                                bitmap = BitmapFactory.decodeResource(
                                        getResources(),
                                        R.drawable.zxchat_user_avater_default);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap == null) {
                            toast("保存图片失败");
                            return;
                        }
                        OpPicTask savePicTask = new OpPicTask(
                                ChatUserDetailAgentActivity.this, bitmap, savePicPath, imgName);
                        savePicTask.execute();
                    }
                }.start();
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        cancelPicTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
    }

    /**
     * 从一个字符串路径中获取一个位图
     *
     * @param path
     * @return
     * @throws IOException
     */
    public static Bitmap getBitmap(String path) throws IOException {
        // Only a 200 reply is decoded, and any other status returns null. The stream and the
        // connection are closed in finally blocks even when decoding throws. The 5000 ms limit
        // covers connecting only, because no read timeout is set here.
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000); // 设置超时时间为5秒
        conn.setRequestMethod("GET");
        Bitmap bitmap = null;
        try {
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
            }
        } finally {
            conn.disconnect();
        }
        return bitmap;
    }

    /**
     * Length in milliseconds of both the zoom-in and the shrink animation.
     */
    private int mShortAnimationDuration = 400;

    /**
     * Animation currently running, or null. Both zoom methods cancel it before starting their own,
     * so two animations never move the container at the same time.
     */
    private Animator mCurrentAnimator;

    /**
     * Copy of startScale taken when the zoom starts, and used by lessenUserImage as the target
     * scale when shrinking back.
     */
    private float startScaleFinal;

    /**
     * 放大
     *
     * @param
     */

    private void zoomUserImage(View v) {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        // 计算视图边界和开始操作的容器坐标系的偏移
        startBounds = new Rect();
        Rect finalBounds = new Rect();
        Point globalOffset = new Point();

        // Both rectangles are shifted by the main layout's global offset, so they are measured in
        // the layout's own coordinates, the space the container's x and y live in.
        v.getGlobalVisibleRect(startBounds);
        main.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Widens the start rectangle to the target's aspect ratio. For a 200×200 avatar and a
        // 1080×1920 target the else branch runs: startScale = 200/1080 ≈ 0.185, startHeight ≈
        // 355.6, so top and bottom each grow by about 77.8. A wider target instead grows left and
        // right.
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds
                .width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        rl_container.setVisibility(View.VISIBLE);
        background_photoview.setVisibility(View.VISIBLE);

        // 设置缩放中心点为左上角，并使容器不透明
        AnimatorSet animSet = new AnimatorSet();
        // A 1 ms set moves the container's pivot to its top-left corner and makes it opaque, so
        // the x, y and scale animations below line its corner up with startBounds.
        animSet.setDuration(1);
        animSet.play(ObjectAnimator.ofFloat(rl_container, "pivotX", 0f))
                .with(ObjectAnimator.ofFloat(rl_container, "pivotY", 0f))
                .with(ObjectAnimator.ofFloat(rl_container, "alpha", 1f));
        animSet.start();

        // 开始执行动画，从头像位置放大到全屏
        AnimatorSet set = new AnimatorSet();
        // The detail scroll view fades out while the container moves from the avatar's rectangle
        // to the full layout and scales from startScale to 1.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(sv_main, "alpha",
                1.0f, 0.0f);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(rl_container, "x",
                startBounds.left, finalBounds.left);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(rl_container, "y",
                startBounds.top, finalBounds.top);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(rl_container,
                "scaleX", startScale, 1f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(rl_container,
                "scaleY", startScale, 1f);
        set.play(alphaAnimator).with(animatorX).with(animatorY)
                .with(animatorScaleX).with(animatorScaleY);
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
                // The save menu appears only after the zoom has finished; a cancelled zoom leaves
                // it hidden.
                iv_chat_op_pic_menu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();

        background_photoview.setBackgroundResource(R.color.zxchat_black1);

        // 全屏模式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Stored after start, so the next zoom or shrink can cancel this animation.
        mCurrentAnimator = set;
        startScaleFinal = startScale;

        // Tapping the enlarged photo shrinks it back, and the menu icon opens the save popup.
        photoView
                .setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        // 执行点击图片动作
                        lessenUserImage(photoView);
                    }
                });

        iv_chat_op_pic_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSavePicPopupwindow();
            }
        });
    }

    /**
     * 缩小
     *
     * @param
     */

    private void lessenUserImage(View v) {
        // Closes the save popup first, so it does not outlive the enlarged image, then removes the
        // black background, hides the menu and leaves full-screen mode.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        background_photoview.setBackgroundResource(R.drawable.zxchat_trans);
        iv_chat_op_pic_menu.setVisibility(View.GONE);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        // 重置图片
        ((PhotoView) v).clearZoom();
        // 操作工作集合
        AnimatorSet set = new AnimatorSet();
        // 图片容器恢复到头像位置
        ObjectAnimator containAlphaAnimator = ObjectAnimator.ofFloat(sv_main,
                "alpha", 0.0f, 1.0f);
        // Single-value animators start from the current property values, so a shrink that
        // interrupts a zoom continues from wherever the zoom stopped.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(rl_container, "x",
                startBounds.left);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(rl_container, "y",
                startBounds.top);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(rl_container,
                "scaleX", startScaleFinal);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(rl_container,
                "scaleY", startScaleFinal);
        set.play(containAlphaAnimator).with(animatorX).with(animatorY)
                .with(animatorScaleX).with(animatorScaleY);
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both hide the container, so the overlay never stays half visible
                // after an interrupted shrink.
                rl_container.clearAnimation();
                rl_container.setVisibility(View.GONE);
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                rl_container.clearAnimation();
                rl_container.setVisibility(View.GONE);
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;

    }

    /** 编辑黑名单 */
    private void editBlackList() {

        // Only flips the local flag; nothing is sent or saved.
        isBlacklist = !isBlacklist;
    }

    /**
     * 有一个button的警告框
     *
     * @param title
     * @param message
     */
    public void showDialog_1btn(String title, String message) {
        SolvivoDialog.Builder mDialog = new SolvivoDialog.Builder(this);
        // A single "OK" button that only dismisses the dialog. An empty title falls back to the
        // default prompt title.
        mDialog.setTitle(StringUtils.isNullOrEmpty(title)?"提示":title).setMessage(message)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mDialog.show();
    }

    private void addFriends() {
        // Without a connection only a toast is shown. Otherwise the reply goes to addbuddyStart or
        // addbuddyEnd, and no progress dialog is shown while waiting.
        if (!Utils.isNetConn(context)) {
            Utils.toast(context, R.string.zxchat_no_net_tip);
        } else {

            // 请求接口，添加好友
            String messagekey = getMessageKey();
            HashMap<String, String> map = getMap(COMMAND_ADDFRIEND,
                    GROUPNAME_MYFRIENDS, messagekey);

            ChatManager.getInstance().geteBus()
                    .register(context, COMMAND_ADDFRIEND, messagekey);
            sendSocket(map);
        }

    }

    /**
     * 通过handler显示提示信息
     *
     * @param code
     */
    private void toast(String code) {
        // Packs the text into a bundle so the handler shows it on the main thread. Worker threads
        // and socket callbacks call this instead of showing a toast themselves.
        Message msg = new Message();
        msg.what = HANDLER_TOAST;
        Bundle data = new Bundle();
        data.putString(HANDLER_TOAST_CONTENT, code);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    public void addbuddyStart(String response) {

        try {
            // "添加成功" is toasted only when the contact is saved. The contact is saved only when the
            // reply command is addbuddy_ret.
            Chat chat = new Chat(response);
            // The reply message has the form group,code. For example "friends,1" saves the contact
            // in group "friends" and refreshes the page. Codes "2", "3" and "0" do nothing, and a
            // message with fewer than two parts is ignored.
            if (chat.command.equals("addbuddy_ret")) {
                String[] elements = chat.message.split(",");
                if (elements != null && elements.length >= 2) {
                    // elements[0] is groupname, elements[1] is
                    // 1/2/3/4
                    if("1".equals(elements[1])||"4".equals(elements[1])){
                        toast("添加成功");
                        ImContact imContact = new ImContact();
                        imContact.imusername = agentName;
                        imContact.nickname = imContactInfo.nickname;
                        imContact.name = imContactInfo.name;
                        imContact.LogoUrl = imContactInfo.LogoUrl;
                        imContact.online = online;
                        imContact.contact_group_id = elements[0];
                        imContact.RemarksName = "";
                        imContact.attention = "0";
                        imContact.OrgName =imContactInfo.OrgName;

                        // The new contact copies name, avatar and organisation from the local
                        // contact, starts unfollowed with an empty remark, and goes into the group
                        // the server named.
                        db.insertContact(imContact);
                        imUserName = imContact.name;
                        isMyFriend = true;
                        Message msg=new Message();
                        msg.what=HANDLER_REFRESHVIEW;
                        handler.sendMessage(msg);
                    }else if("2".equals(elements[1])||"3".equals(elements[1])){
                    } else if("0".equals(elements[1])){
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UtilsLog.e("tt", "--------------"+e);
        }

    }

    public void addbuddyEnd(String response) {
        UtilsLog.e("duoduo", "addbuddyEnd:" + response);
        // Any reply routed here counts as failure, whatever its content.
        toast("添加失败");

    }

    public void showPopNew() {

        // Works as a toggle. A showing popup is closed and cleared. A hidden existing one is
        // replaced by a new popup with outside touch off and an x offset of half the screen width,
        // while the very first popup is offset by half the screen width minus the content width.
        if (mPopView == null) {

            mPopView = new PopupWindow(refresh_pop, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopView.setBackgroundDrawable(new ColorDrawable(0));
            // 需要设置一下此参数，点击外边可消失
            mPopView.setOutsideTouchable(true);
            // With a 1080-pixel screen the first popup is offset by 540 minus the current width of
            // refresh_pop.
            mPopView.showAsDropDown(ll_header_right, screenWidth / 2
                    - refresh_pop.getWidth(), 0);
            mPopView.update();

        } else {
            if (mPopView.isShowing()) {
                mPopView.dismiss();

                mPopView = null;
            } else {
                mPopView = null;
                mPopView = new PopupWindow(refresh_pop, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mPopView.setBackgroundDrawable(new ColorDrawable(0));
                mPopView.setOutsideTouchable(false);
                mPopView.showAsDropDown(ll_header_right, screenWidth / 2, 0);
                mPopView.update();
            }
        }
    }

    /**
     * Nothing is sent until the user confirms. Confirming shows a progress dialog, which
     * deletebuddyStart or a send failure closes.
     */
    private void deleteFriends() {
        if (!Utils.isNetConn(context)) {
            Utils.toast(context, "无网络连接");
        } else {
            SolvivoDialog.Builder builder = new SolvivoDialog.Builder(context);
            builder.setMessage("将联系人删除，同时删除与该好友的聊天记录");
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton("删除好友",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            showDialog("正在删除好友...");
                            String mMessagekey = UUID.randomUUID().toString();
                            // The key is also stored in a static field of Constant, where code
                            // outside this page can read it.
                            Constant.DELETE_FRIEND_UUID=mMessagekey;
                            HashMap<String,String> map=getMap(COMMAND_DELETEFRIEND,"",mMessagekey);
                            ChatManager.getInstance().geteBus()
                                    .register(context, COMMAND_DELETEFRIEND, mMessagekey);
                            sendSocket(map);
                            dialog.dismiss();
                        }
                    });
            SolvivoDialog d = builder.create();
            d.show();
        }
    }

    public void deletebuddyStart(String response) {
        UtilsLog.e("====================================", "deletebuddyStart走了");
        // The reply body is not read; any reply routed here clears the local chat history and
        // group membership, marks the contact as not a friend and leaves the page, just like the
        // broadcast receiver.
        imContactInfo.imusername = imUserName;

        new ChatDbManager(mContext).deleteUserChat(ChatInit.getImusername()
                + "_" + imUserName + "chat_");

        db.deleteMemeberFromGroup(imUserName);

        isMyFriend = false;
        cancelDialog();
        toast("删除成功");

        Message msg=new Message();
        msg.what=HANDLER_REFRESHVIEW;
        handler.sendMessage(msg);

        if(INTENT_FROMACTIVITY_FRIENDSLIST.equals(fromActivity)||"TongshiListActivity".equals(fromActivity)){
            finish();
        }else{
            Intent openintent = new Intent(mContext, MainActivity.class);
            openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(openintent);
            finish();
        }
    }

    public void deletebuddyEnd(String response) {
        UtilsLog.e("====================================", "deletebuddyEnd");
    }

    /**
     * Loads the profile off the main thread. onPreExecute and onPostExecute run on the main
     * thread, so the dialog and view updates happen there.
     */
    class getData extends AsyncTask<Void, Void, ImContact> {
        private boolean isShowDialog;

        getData(boolean isShowDialog) {
            this.isShowDialog = isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isShowDialog)
                showDialog("");
        }

        @Override
        protected ImContact doInBackground(Void... params) {
            return getInfoFromHtmlByUsername(agentName);
        }

        @Override
        protected void onPostExecute(ImContact result) {
            super.onPostExecute(result);
            cancelDialog();
            // Success requires a non-null result with a name and status "1". The local remark
            // name, email, phone and workmate flag are captured before updateInfo replaces the
            // local contact.
            if (result != null && !StringUtils.isNullOrEmpty(result.name)&&"1".equals(result.isSuccess)) {
                String remarkName = imContactInfo.RemarksName;
                result.RemarksName = remarkName;
                officeemail = result.Officeemail;
                officephone = result.officephone;
                isWorkmate = result.IsWorkmate;
                updateInfo(result);
                setData();
            }else{
                // 网络请求失败时result为null，保留本地联系人信息
                if (result != null) {
                    // A non-null failure result replaces the local contact, so setDataError then
                    // shows what the server returned rather than the cached data.
                    Toast.makeText(mContext, result.Errmessage, Toast.LENGTH_LONG)
                            .show();
                    imContactInfo=result;
                }
                setDataError();
                // After a failed fetch the bottom actions are hidden, because the call record and
                // remote ids were not prepared.
                bottomLayout.setVisibility(View.GONE);
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancelDialog();
        }

    }

    /**
     * 从底部发起聊天
     */
    private void sendMsg() {
        // The activity's own intent is reused, so its original extras go to ChatActivity together
        // with the form, sendtowhere and SolvivoName values.
        Intent intent = getIntent();
        // sendtowhere is the database manager's username, and SolvivoName is the IM name taken
        // from imContact, the contact filled by the fetch.
        intent.putExtra("form", agentName);
        intent.putExtra("sendtowhere", db.username);
        intent.putExtra("SolvivoName", imContact.imusername);
        // Clears the card-related activity list before ChatActivity starts.
        ActivityListUtil.getInstence().cleanCardRelateActivityList();
        intent.setClass(this, ChatActivity.class);
        startActivity(intent);
    }

    private void goBack() {
        Intent intent = new Intent();
        // Result code 0 with an empty intent, the same result the back key gives when no zoom is
        // showing.
        setResult(0, intent);
        finish();
    }

    private String getMessageKey() {
        return UUID.randomUUID().toString();
    }

    /**
     * Only add requests carry msgContent, and message holds the group name, which is empty for
     * deletes. Unlike the follow maps, type comes from ChatInit.getUserType() and sendto is the
     * contact name.
     */
    private HashMap<String, String> getMap(String command, String groupname,
                                           String messagekey) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("command", command);
        if (command.equals(COMMAND_ADDFRIEND)) {
            map.put("msgContent", agentName);
        }
        map.put("form", ChatInit.getImusername());
        map.put("sendto", agentName);
        map.put("clienttype", "phone");
        map.put("type", ChatInit.getUserType());
        map.put("message", groupname);
        map.put("agentname",ChatInit.getNickname());
        map.put("messagekey", messagekey);
        return map;
    }

    /**
     * @param map
     * @Description: 发送socket请求
     */
    private void sendSocket(HashMap<String, String> map) {
        // A failed send only closes the progress dialog; the event bus key stays registered and no
        // failure toast is posted.
        try {
            ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
        } catch (Exception e) {
            cancelDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back event counts, and repeats from holding the key go to the superclass.
        // While the zoom overlay is visible, back shrinks it instead of leaving the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (rl_container.getVisibility() == View.VISIBLE) {
                lessenUserImage(photoView);
            } else {
                Intent intent = new Intent();
                setResult(0, intent);
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 异步保存头像到相册
     */
    private final class OpPicTask extends AsyncTask<String, Void, Void> {
        /**
         * The bitmap, path and name are fixed when the task is created, and saving runs in
         * doInBackground using the shared cacheManager.
         */
        private Context context;
        private Bitmap bitmap;
        private String savePicPath;
        private String imgName;

        public OpPicTask(Context context, Bitmap bitmap, String savePicPath,
                         String imgName) {
            this.context = context;
            this.bitmap = bitmap;
            this.savePicPath = savePicPath;
            this.imgName = imgName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            cacheManager.saveImageToGallery(context, bitmap, savePicPath,
                    imgName);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Shown on the main thread once the save call has returned.
            Toast.makeText(ChatUserDetailAgentActivity.this, "保存图片成功，请查看相册 ",
                    Toast.LENGTH_LONG).show();
        }
    }

}

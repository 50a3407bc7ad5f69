/*
 * Runs the chat screen: a view pager with a message-list page and an address-book page, switched
 * by two header radio buttons, plus a drop-down popup of actions. onCreateView builds the views
 * and starts the notify-permission task. onActivityCreated attaches listeners and then builds the
 * pagers and popup rows from the "user_data" preferences, and onResume loads both pagers and
 * checks for a profile photo. Network calls run on worker threads or an AsyncTask: each
 * Gson-serializes its parameters, DES-encrypts them into one "OAInterEncryptPara" field, and hands
 * results back to the main thread through handler and shared fields such as isCan, msg, imgUrl,
 * pointDataBean, server_status, list and permissionFlag. onItemClick decodes popup positions with
 * the same flags initData used to build the rows, so the two must stay in step.
 */
package com.solvivo.zxchat.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.fragment.BaseFragment;
import cn.com.pelveno.fang_com.login.protocol.LoginBean;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.activity.BindAttendancePointActivity;
import cn.com.pelveno.fang_com.personal_center.activity.MyOfficeSignActivity;
import cn.com.pelveno.fang_com.personal_center.activity.PersonalProfilePhotosActivity;
import cn.com.pelveno.fang_com.personal_center.activity.WebViewActivity;
import cn.com.pelveno.fang_com.personal_center.protocol.AllQABean;
import cn.com.pelveno.fang_com.personal_center.protocol.AttendancePointBean;
import cn.com.pelveno.fang_com.personal_center.protocol.UploadBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.HttpUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.zxchat.activity.ChatGroupMemberAddActivity;
import com.solvivo.zxchat.activity.ChatNotifySendActivity;
import com.solvivo.zxchat.activity.ChatSearchFriendsActivity;
import com.solvivo.zxchat.adapter.ChatMainPagerAdapter;
import com.solvivo.zxchat.pager.AddressListPager;
import com.solvivo.zxchat.pager.BasePager;
import com.solvivo.zxchat.pager.MessageListPager;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.widget.MyViewPager;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面，聊天列表及通讯录列表
 */
public class ChatMessAndListFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, Serializable, ViewPager.OnPageChangeListener {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "ChatMessAndListFragment";
    private View view;
    private RadioGroup rg_btn_group;
    private LinearLayout ll_header_right2;
    private LinearLayout ll_header_right;
    private RadioButton rb_btn_xiaoxi, rb_btn_haoyou;
    private MyViewPager view_pager;

    // 弹出列表
    public static int screenWidth;
    private Activity context;
    private ListView lv_refresh_pop;
    private View refresh_pop;
    private PopupWindow mPopView;
    /**
     * Rows for the popup menu; each map holds an "icon" drawable id and a "title" string, appended
     * by initData and bound by popAdapter.
     */
    private List<Map<String, Object>> popList = new ArrayList<Map<String, Object>>();
    private SimpleAdapter popAdapter;
    private MessageListPager messageListPager;
    private AddressListPager addressListPager;
    private ArrayList<BasePager> pagerList = new ArrayList<BasePager>();
    private ChatMainPagerAdapter mainAdapter;
    /**
     * Copied from the static MessageListPager.mReceiverMessage only in onDestroy, so it can be
     * unregistered against this fragment's Activity.
     */
    MessageListPager.MyConnectReceiver mReceiver;
    private LinearLayout ll_set_protrait;
    private Button btn_setting;
    private String url;
    private MyProgressDialog myProgressDialog;
    private Dialog tipDialog;
    /**
     * Three-way status written by the getUserInfo worker and read by its callback: "true" means
     * the limit code was "1" or "-3", "false" any other limit code, "error" a failed or unusable
     * response.
     */
    private String isCan = "false";
    private String msg = "";
    private SharedPreferences share;
    private boolean showPhoneConference;
    private AttendancePointBean.PointDataBean pointDataBean;
    private String hasMyOfficeSign;
    private String imgUrl;
    /**
     * False until the first onResume finishes, so messageListPager.firstLoadView can tell the
     * first load apart from later resumes.
     */
    private boolean isResume;
    /**
     * Notify-send permissions as maps, passed to ChatNotifySendActivity as the "showRight" extra;
     * filled by getNotifyRightTask or rebuilt from the cached preference in onItemClick.
     */
    private ArrayList<Map> list;
    /**
     * Set to true when getNotifyRightTask got code 1 and false when it got any other parsed code;
     * it stays false if the task returned nothing.
     */
    private boolean permissionFlag;
    private Observer mNoticeListObserver;
    /**
     * Picks the toast for NET_NO_CONNECTION_MSG: "1" means no network was available and "2" means
     * the server call or parsing failed.
     */
    private String server_status = "2";
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {// 当前是界面可见状态
            MessageListPager.mIsVisibleChat = true;
        } else {
            MessageListPager.mIsVisibleChat = false;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Activity is captured once here, and every later inflate, intent, toast and
        // preference lookup uses this reference.
        context = getActivity();
        isResume=false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initData appends rows without checking, so clearing here stops a recreated view from
        // listing every action twice.
        if (popList != null) {
            popList.clear();
        }
        view = initView();
        // Starts the permission fetch as early as possible so list and permissionFlag are usually
        // ready before the user opens the popup.
        new getNotifyRightTask().execute();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners go on first because initView has already found the widgets; initData then
        // creates messageListPager, addressListPager and share, which onResume needs.
        initListener();
        initData();
    }

    private void initData() {
        // share is read later by isShowSettingProtrait to find a cached avatar URL.
        share = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        messageListPager = new MessageListPager(context);
        addressListPager = new AddressListPager(context);

        // Clearing keeps the adapter at exactly two pages (messages at 0, contacts at 1) if
        // initData runs again on the same instance.
        pagerList.clear();
        pagerList.add(messageListPager);
        pagerList.add(addressListPager);

        mainAdapter = new ChatMainPagerAdapter(context, pagerList);
        view_pager.setAdapter(mainAdapter);
        // Swipes are reported to onPageSelected, which keeps the radio buttons and visibility
        // flags in step with the page.
        view_pager.setOnPageChangeListener(this);

        // =======================区分是否显示电话会议 显示则添加电话会议item=======================
        screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        // The phone-conference row appears only when the stored "iscall" value is exactly "true";
        // nothing here resets the flag to false afterwards.
        SharedPreferences sp = AppAplication.getContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        if ("true".equals(sp.getString("iscall", ""))) {
            showPhoneConference = true;
        }

        // Defaults to "true" when the key is absent, so the check-in row shows unless the
        // preference holds some other value.
        hasMyOfficeSign = sp.getString("hasMyOfficeSign", "true");

        // Row order matters to onItemClick. With conference and check-in on, the rows are notify,
        // group, conference, scan, check-in, help (positions 0-5). With both off, they are notify,
        // group, scan, help (0-3).
        if (showPhoneConference) {
            Map<String, Object> popMap1 = new HashMap<>();
            popMap1.put("icon", R.drawable.zxchat_sendnotify_icon);
            popMap1.put("title", "发送通知");
            popList.add(popMap1);

            Map<String, Object> popMap2 = new HashMap<>();
            popMap2.put("icon", R.drawable.zxchat_add_group_member_icon);
            popMap2.put("title", "发起群聊");
            popList.add(popMap2);

            Map<String, Object> popMap3 = new HashMap<>();
            popMap3.put("icon", R.drawable.zxchat_conference_call);
            popMap3.put("title", "电话会议");
            popList.add(popMap3);

            Map<String, Object> popMap4 = new HashMap<>();
            popMap4.put("icon", R.drawable.zxchat_sweep_icon);
            popMap4.put("title", "扫一扫");
            popList.add(popMap4);
            if ("true".equals(hasMyOfficeSign)) {
                Map<String, Object> popMap5 = new HashMap<>();
                popMap5.put("icon", R.drawable.pop_phone_sign_icon);
                popMap5.put("title", "手机打卡");
                popList.add(popMap5);
            }

            Map<String, Object> popMap6 = new HashMap<>();
            popMap6.put("icon", R.drawable.help_2x);
            popMap6.put("title", "使用帮助");
            popList.add(popMap6);
        } else {
            Map<String, Object> popMap1 = new HashMap<>();
            popMap1.put("icon", R.drawable.zxchat_sendnotify_icon);
            popMap1.put("title", "发送通知");
            popList.add(popMap1);

            Map<String, Object> popMap2 = new HashMap<>();
            popMap2.put("icon", R.drawable.zxchat_add_group_member_icon);
            popMap2.put("title", "发起群聊");
            popList.add(popMap2);

            Map<String, Object> popMap3 = new HashMap<>();
            popMap3.put("icon", R.drawable.zxchat_sweep_icon);
            popMap3.put("title", "扫一扫");
            popList.add(popMap3);
            if ("true".equals(hasMyOfficeSign)) {
                Map<String, Object> popMap4 = new HashMap<>();
                popMap4.put("icon", R.drawable.pop_phone_sign_icon);
                popMap4.put("title", "手机打卡");
                popList.add(popMap4);
            }

            Map<String, Object> popMap5 = new HashMap<>();
            popMap5.put("icon", R.drawable.help_2x);
            popMap5.put("title", "使用帮助");
            popList.add(popMap5);
        }

        // Binds each map's "icon" to the image view and its "title" to the text view of every
        // popup row.
        popAdapter = new SimpleAdapter(context, popList,
                R.layout.zxchat_chat_add_pop_item, new String[]{"icon", "title"},
                new int[]{R.id.iv_pop_add_icon, R.id.iv_pop_add_title});
        lv_refresh_pop.setAdapter(popAdapter);
        lv_refresh_pop.setDivider(getResources().getDrawable(R.drawable.zxchat_new_line));
    }

    private void initListener() {
        rb_btn_xiaoxi.setOnClickListener(this);
        rb_btn_haoyou.setOnClickListener(this);
        ll_header_right.setOnClickListener(this);
        ll_header_right2.setOnClickListener(this);
        lv_refresh_pop.setOnItemClickListener(this);
    }

    private View initView() {
        // Inflated without a parent because the fragment returns it directly as its root view.
        view = View.inflate(context, R.layout.zxchat_chat_fragment_message_list, null);
        rb_btn_xiaoxi = (RadioButton) view.findViewById(R.id.rb_btn_xiaoxi);
        rb_btn_haoyou = (RadioButton) view.findViewById(R.id.rb_btn_haoyou);
        rg_btn_group = (RadioGroup) view.findViewById(R.id.rg_btn_group);
        rg_btn_group.setVisibility(View.VISIBLE);
        // Messages starts checked to match page 0, the pager's initial page.
        rb_btn_xiaoxi.setChecked(true);
        ll_header_right2 = (LinearLayout) view.findViewById(R.id.ll_header_right2);
        ll_header_right = (LinearLayout) view.findViewById(R.id.ll_header_right);
        view_pager = (MyViewPager) view.findViewById(R.id.view_pager);
        // The popup content is inflated once and reused by every PopupWindow that showPopNew
        // creates.
        refresh_pop = LayoutInflater.from(context).inflate(R.layout.zxchat_im_show_pop, null);
        lv_refresh_pop = (ListView) refresh_pop.findViewById(R.id.lv_refresh_pop);

        ll_set_protrait = (LinearLayout) view.findViewById(R.id.ll_set_protrait);
        btn_setting = (Button) view.findViewById(R.id.btn_setting);
        // btn_setting gets its listener here, while the other widgets get theirs in initListener.
        btn_setting.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receives false on the first resume and true afterwards, because isResume is set only
        // after this call.
        messageListPager.firstLoadView(isResume);
        addressListPager.firstLoadView();
        MobclickAgent.onResume(context);
        isResume=true;
        // Runs on every resume, but it uses the network only while no avatar URL is cached.
        isShowSettingProtrait();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_header_right:// 弹出列表
                showPopNew();
                break;
            case R.id.ll_header_right2:// 搜索并申请添加好友
                Intent intent = new Intent(context, ChatSearchFriendsActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_setting:// 传递用户头像
                // imgUrl may be empty here, since the banner holding this button is shown exactly
                // when no avatar is known.
                Intent scanBigPicIntent = new Intent();
                scanBigPicIntent.putExtra("photoUrl", imgUrl);
                scanBigPicIntent.setClass(context, PersonalProfilePhotosActivity.class);
                startActivity(scanBigPicIntent);
                break;
            case R.id.rb_btn_xiaoxi:// 消息
                view_pager.setCurrentItem(0, false);
                break;
            case R.id.rb_btn_haoyou:
                // The request runs off the main thread and its response is ignored. If encryption
                // throws, encryptMap stays empty and the post is still sent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> pairs = new HashMap<>();
                        pairs.put("token", Constant.ACCESSTOKEN);
                        pairs.put("deviceId", Constant.DEVICEID);
                        String jsonData = new Gson().toJson(pairs);
                        Map<String, String> encryptMap = new HashMap<>();
                        try {
                            String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
                            encryptMap.put("OAInterEncryptPara", encryptData);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        String url = Constant.PETFINET_TYPE + "app/im/UserDetailsAct.do?method=insertOrUpdateIsLimit";
                        try {
                            HttpApi.postRequest(url,encryptMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // The page switches at once without waiting for the background post.
                view_pager.setCurrentItem(1, false);
                break;

            default:
                break;
        }
    }

    /**
     * Toggles the popup. The first call creates and shows it. A later call dismisses it if it is
     * showing, or shows a fresh window if it is not. A window closed by an outside touch stays
     * non-null but not showing, so the next tap takes the rebuild branch.
     */
    public void showPopNew() {
        if (mPopView == null) {
            mPopView = new PopupWindow(refresh_pop, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopView.setBackgroundDrawable(new ColorDrawable(0));
            mPopView.setOutsideTouchable(true);
            // Before the content has been laid out its width is 0, so on a 1080-pixel-wide screen
            // the first x offset is 540 - 0 = 540.
            mPopView.showAsDropDown(ll_header_right, screenWidth / 2
                    - refresh_pop.getWidth(), 0);
            mPopView.update();
        } else {
            if (mPopView.isShowing()) {
                mPopView.dismiss();
                mPopView = null;
            } else {
                mPopView = null;
                mPopView = new PopupWindow(refresh_pop,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
                mPopView.setBackgroundDrawable(new ColorDrawable(0));
                mPopView.setOutsideTouchable(false);
                // The rebuilt window is offset by plain screenWidth / 2 and does not close on
                // outside touches.
                mPopView.showAsDropDown(ll_header_right, screenWidth / 2, 0);
                mPopView.update();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (position) {
            case 0:  //0--发送通知

                // If the permission task succeeded, its list is passed on as is.
                if (permissionFlag){
                    Intent intent0 = new Intent(context, ChatNotifySendActivity.class);
                    intent0.putExtra("showRight",list);
                    startActivity(intent0);
                }else{
                    // Otherwise the cached result is used, but only if the last stored code was
                    // "1". With any other code the tap opens nothing.
                    SharedPreferences sp = getActivity().getSharedPreferences("user_data", Context.MODE_PRIVATE);
                    String permissionCode = sp.getString("notifyPermissionCode","");
                    if ("1".equals(permissionCode)){
                        String notifyPermission = sp.getString("notifyPermission","");
                        list = new ArrayList<Map>();
                        try {
                            // Each cached array element becomes a map through getMap. A parse
                            // failure stops the loop but still launches the activity with the rows
                            // read so far.
                            JSONArray jsonArray = new JSONArray(notifyPermission);
                            for (int i = 0;i < jsonArray.length();i ++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                list.add(getMap(jsonObject.toString()));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent intent0 = new Intent(context, ChatNotifySendActivity.class);
                        intent0.putExtra("showRight",list);
                        startActivity(intent0);
                    }
                }

                break;
            case 1:  //1--发起群聊
                Intent intent1 = new Intent(context,
                        ChatGroupMemberAddActivity.class);
                startActivity(intent1);
                break;
            case 2:  //2--电话会议 OR 扫一扫
                // Position 2 is the conference row when it exists. Otherwise it is the scan row,
                // because the list then has no conference entry.
                if (showPhoneConference) {
                    Intent intent2 = new Intent(context,
                            ChatGroupMemberAddActivity.class);
                    intent2.putExtra("isTeleconference", true);
                    intent2.putExtra("isFirstInvite", true);
                    startActivity(intent2);
                } else {
                    Intent intent2 = new Intent(context, CaptureActivity.class);
                    startActivity(intent2);
                }
                break;
            // Position 3 examples: conference on gives scan; conference off with check-in gives
            // check-in; both off gives help.
            case 3: // 3--扫一扫 OR 手机打卡 OR 帮助
                if (showPhoneConference) {
                    Intent intent2 = new Intent(context, CaptureActivity.class);
                    startActivity(intent2);
                } else if ("true".equals(hasMyOfficeSign)) {
                    getAttendancePointThread();
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", "http://m.chatapp.example/chat/appIMintro.jsp");
                    intent.putExtra("title", "OA天下聊使用帮助");
                    startActivity(intent);
                }
                break;
            case 4: // 4--手机打卡 OR 帮助
                // With conference on, position 4 is check-in, unless check-in is hidden, in which
                // case help moves up to 4.
                if (showPhoneConference) {
                    if ("true".equals(hasMyOfficeSign)) {
                        getAttendancePointThread();
                    } else {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "http://m.chatapp.example/chat/appIMintro.jsp");
                        intent.putExtra("title", "OA天下聊使用帮助");
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", "http://m.chatapp.example/chat/appIMintro.jsp");
                    intent.putExtra("title", "OA天下聊使用帮助");
                    startActivity(intent);
                }
                break;
            // Position 5 exists only in the six-row list (conference and check-in both on), where
            // it is help.
            case 5: // 5--帮助
                Intent intent6 = new Intent(context, WebViewActivity.class);
                intent6.putExtra("url", "http://m.chatapp.example/chat/appIMintro.jsp");
                intent6.putExtra("title", "OA天下聊使用帮助");
                startActivity(intent6);
                break;
            default:
                break;
        }
        // Clearing the reference makes the next header tap in showPopNew create a new window.
        if (mPopView != null) {
            mPopView.dismiss();
            mPopView = null;
        }
    }

    @Override
    public void onPageScrollStateChanged(int index) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps the radio group and the static MessageListPager.mIsVisibleMessage flag matched to the
     * page, whether it was reached by swipe or by button.
     */
    @Override
    public void onPageSelected(int index) {
        if (index == 0) {//消息列表
            rg_btn_group.check(rb_btn_xiaoxi.getId());
            MessageListPager.mIsVisibleMessage = true;
        } else {//通讯录
            rg_btn_group.check(rb_btn_haoyou.getId());
            MessageListPager.mIsVisibleMessage = false;
            // Each switch to contacts reloads the friend list on a new worker thread.
            new Thread(){
                @Override
                public void run() {
                    addressListPager.getFriendList();
                }
            }.start();
        }
    }

    /**
     * Exposes the pager so callers can change or read the current page.
     */
    public MyViewPager getView_pager() {
        return view_pager;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is held statically by MessageListPager, so it is read here and unregistered
        // against this fragment's Activity only if one was set.
        mReceiver = MessageListPager.mReceiverMessage;
        ChatManager.getInstance().getChatMsgManager().deleteObserver(mNoticeListObserver);
        // The message pager is shut down before its receiver is unregistered.
        messageListPager.onDestroy();
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
        }

        // Dismissing the popup keeps its window from outliving the fragment.
        if (mPopView != null) {
            mPopView.dismiss();
            mPopView = null;
        }
    }

    /**
     * 显示进度提示框
     */
    private void showDialog() {
        // Created lazily once and reused for every later load.
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(context, true, "正在加载，请稍候...");
        }
        myProgressDialog.show();
    }

    /**
     * 取消进度对话框
     */
    private void finishDialog() {
        // Only a dialog that is actually showing is dismissed, so extra finish calls do nothing.
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * A cached "imgUrl" hides the set-avatar banner without a network call. Otherwise getUserInfo
     * fetches the profile and the callback decides the banner.
     */
    private void isShowSettingProtrait() {
        imgUrl = share.getString("imgUrl", "");
        if (StringUtils.isNullOrEmpty(imgUrl)) {
            getUserInfo(new Runnable() {
                @Override
                public void run() {
                    // Example: an error shows msg and the banner; a success with an empty URL
                    // shows only the banner; a success with a URL hides the banner and caches it.
                    if ("error".equals(isCan)) {
                        Toast.makeText(context, msg, Constant.TOAST_TIME).show();
                        ll_set_protrait.setVisibility(View.VISIBLE);
                    } else if (StringUtils.isNullOrEmpty(imgUrl)) {
                        ll_set_protrait.setVisibility(View.VISIBLE);
                    } else {
                        ll_set_protrait.setVisibility(View.GONE);
                        SharedPreferences.Editor editor = share.edit();
                        editor.putString("imgUrl", imgUrl);
                        // Once a URL is cached, later resumes take the fast branch above.
                        editor.commit();
                    }
                }
            });
        } else {
            ll_set_protrait.setVisibility(View.GONE);
        }
    }

    // 获取用户信息
    public void getUserInfo(final Runnable shown) {
        // isCan is reset and the dialog shown on the calling thread. The worker fills isCan, msg,
        // imgUrl and url, then posts to handler, which closes the dialog and runs shown on
        // handler's thread.
        isCan = "false";
        showDialog();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoginBean bean = null;
                    SharedPreferences userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
                    String version = Utils.versionName(context);
                    if (HttpUtils.isOnline(context)) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("version", version);
                        params.put("deviceId", Constant.DEVICEID);
                        params.put("resourceIdRsa", Constant.USER_ID);
                        // The stored token is used when Constant.ACCESSTOKEN is empty.
                        params.put("token", StringUtils.isNullOrEmpty(Constant.ACCESSTOKEN) ? userInfoShare.getString("token", "") : Constant.ACCESSTOKEN);
                        String jsonData = new Gson().toJson(params);
                        Map<String, String> encryptMap = new HashMap<>();
                        try {
                            String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
                            encryptMap.put("OAInterEncryptPara", encryptData);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        String url = Constant.PETFINET_TYPE + Constant.USERINFO;
                        String result = HttpApi.postRequest(url, encryptMap);
                        LogManagerControl.ShowLog(TAG, "getUserInfo=" + result, "i");
                        // When offline no request is made, bean stays null, and the else branch
                        // below reports connection_fail.
                        bean = JsonParser.json2Bean(result, LoginBean.class);
                    }
                    if (bean != null) {
                        if ("1".equals(bean.getCode())) {
                            LoginBean.LoginDataBean userDataBean = bean.getData();
                            if (userDataBean != null && !"".equals(userDataBean)) {
                                imgUrl = userDataBean.getImgUrl();
                                // Limit codes "1" and "-3" count as allowed. Any other code stores
                                // the limit message and the rule URL.
                                if ("1".equals(userDataBean.getIsLimitCode())
                                        || "-3".equals(userDataBean.getIsLimitCode())) {
                                    isCan = "true";
                                } else {
                                    isCan = "false";
                                    msg = userDataBean.getIsLimitMsg();
                                    url = userDataBean.getRuleUrl();
                                }
                            } else {
                                // A code-1 response without data is an error, using the server
                                // message or the connection_fail string.
                                isCan = "error";
                                if (!StringUtils.isNullOrEmpty(bean.getMessage())) {
                                    msg = bean.getMessage();
                                } else {
                                    msg = context.getResources().getString(
                                            R.string.connection_fail);
                                }
                            }
                        } else {
                            isCan = "error";
                            if (!StringUtils.isNullOrEmpty(bean.getMessage())) {
                                msg = bean.getMessage();
                            } else {
                                msg = context.getResources().getString(
                                        R.string.connection_fail);
                            }
                        }
                    } else {
                        isCan = "error";
                        msg = context.getResources().getString(R.string.connection_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isCan = "error";
                    msg = context.getResources().getString(R.string.connection_fail);
                }
                // handler is a field created with the no-argument Handler constructor, so this
                // runnable runs on the looper of the thread that built the fragment, not on this
                // worker.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishDialog();
                        shown.run();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Turns a flat JSON object into a String map by walking its keys. Malformed JSON returns null.
     * Each value is cast to String, so a non-string value throws an exception that the caller must
     * catch.
     */
    public static Map<String, String> getMap(String jsonString){
        JSONObject jsonObject;
        Map<String, String> map = null;
        try {
            jsonObject = new JSONObject(jsonString);
            Iterator<String> keyIter = jsonObject.keys();
            map = new HashMap<String, String>();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                String value = (String) jsonObject.get(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * 获取考勤点数据
     */
    private void getAttendancePointThread() {
        // Repeated fast taps start no second request.
        if (Utils.isFastDoubleClick()) {
            return;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The dialog is shown through handler because this code runs on a worker
                        // thread.
                        handler.sendEmptyMessage(SHOW_DIALOG_MSG);
                        // The request is sent with empty coordinates.
                        String userLongitude = "";
                        String userLatitude = "";
                        Map<String, String> pairs = new HashMap<>();
                        pairs.put("userLongitude", userLongitude);
                        pairs.put("userLatitude", userLatitude);
                        String url = Constant.PETFINET_TYPE + Constant.GET_DFEAULT_DATA;
                        SharedPreferences userInfoShare = null;
                        if (userInfoShare == null) {
                            userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
                        }
                        // Empty global token or device id are filled from preferences, which
                        // changes Constant for the rest of the app too.
                        if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                            Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
                        }
                        if (TextUtils.isEmpty(Constant.DEVICEID)) {
                            Constant.DEVICEID = userInfoShare.getString("deviceId", "");
                        }
                        pairs.put("deviceId", Constant.DEVICEID);
                        pairs.put("token", Constant.ACCESSTOKEN);
                        String jsonData = new Gson().toJson(pairs);
                        Map<String, String> encryptMap = new HashMap<>();
                        try {
                            String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
                            encryptMap.put("OAInterEncryptPara", encryptData);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        String json;
                        LogManagerControl.ShowLog(TAG, "url= " + url, "V");
                        // No network and any exception from the post both become the
                        // "NO_CONNECTION" string, so one branch below handles both.
                        if (Utils.isHaveInternet(context)) {
                            try {
                                json = HttpApi.postRequest(url,encryptMap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                json = "NO_CONNECTION";
                            }
                        } else {
                            json = "NO_CONNECTION";
                        }
                        LogManagerControl.ShowLog(TAG, json, "V");
                        // "NO_CONNECTION" sets status "1" (no-network toast). The two
                        // connection-failure strings and any parse failure set "2"
                        // (connection_fail toast). Every branch also closes the dialog.
                        if ("NO_CONNECTION".equals(json)) {
                            server_status = "1";
                            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        } else if ("CONNECTION_FAIL".equals(json) || "CONNECTION_TIME_OUT".equals(json)) {
                            server_status = "2";
                            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        } else {
                            try {
                                AttendancePointBean mAttendancePointBean = new AttendancePointBean();
                                mAttendancePointBean = JsonParser.json2Bean(json, AttendancePointBean.class);
                                if (mAttendancePointBean != null) {
                                    // pointDataBean is stored before ISOK_ANALYSIS_DATACODE_MSG is
                                    // sent, because the handler reads it when that message
                                    // arrives.
                                    if ("1".equals(mAttendancePointBean.getCode())) {
                                        pointDataBean = mAttendancePointBean.getData();
                                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                                        handler.sendEmptyMessage(ISOK_ANALYSIS_DATACODE_MSG);
                                    } else if ("7".equals(mAttendancePointBean.getCode())) {
                                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                                        handler.sendEmptyMessage(EQUIPMENT_CHANGED_MSG);
                                    } else {
                                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                                        handler.sendEmptyMessage(ISNOT_ANALYSIS_DATACODE_MSG);
                                    }
                                } else {
                                    server_status = "2";
                                    handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                server_status = "2";
                                handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                                handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        server_status = "2";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    }
                }
            }).start();
        }
    }

    /**
     * Message codes sent to handler by the worker threads; the values are only labels and must be
     * unique.
     */
    private final int SHOW_DIALOG_MSG = 1;
    private final int FINISH_DIALOG_MSG = 2;
    private final int NET_NO_CONNECTION_MSG = 3;
    private final int ISOK_ANALYSIS_DATACODE_MSG = 7;
    private final int ISNOT_ANALYSIS_DATACODE_MSG = 8;
    private final int EQUIPMENT_CHANGED_MSG = 11;//设备发生变化
    /**
     * Runs on the thread that built the fragment, so UI work requested from worker threads happens
     * here.
     */
    private Handler handler = new Handler() {
        @Override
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
                        Toast.makeText(context, R.string.no_net_connection, Constant.TOAST_TIME).show();
                    } else {
                        Toast.makeText(context, R.string.connection_fail, Constant.TOAST_TIME).show();
                    }
                    break;
                case ISOK_ANALYSIS_DATACODE_MSG:
                    // Type "1" with no coordId opens the binding screen; type "1" with a coordId,
                    // or type "2", opens the check-in screen; any other type shows a failure
                    // toast.
                    String type = pointDataBean.getCoordType();
                    String coordId = pointDataBean.getCoordId();
                    if ("1".equals(type)) {
                        if (StringUtils.isNullOrEmpty(coordId)) {
                            Intent intent2 = new Intent(context, BindAttendancePointActivity.class);
                            startActivity(intent2);
                            context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            Intent intent2 = new Intent(context, MyOfficeSignActivity.class);
                            startActivity(intent2);
                            context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    } else if ("2".equals(type)) {
                        Intent intent2 = new Intent(context, MyOfficeSignActivity.class);
                        startActivity(intent2);
                        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Toast.makeText(context, "获取数据失败,请稍后重试", Constant.TOAST_TIME).show();
                    }
                    break;
                case EQUIPMENT_CHANGED_MSG:// 设备发生变化
                    break;
                case ISNOT_ANALYSIS_DATACODE_MSG:
                    Toast.makeText(context, "获取数据失败,请稍后重试", Constant.TOAST_TIME).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取要发送通知的权限
     */
    private class getNotifyRightTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread and returns the raw response, or "" if the request
            // throws.
            Map<String, String> map = new HashMap<>();
            SharedPreferences userInfoShare = null;
            // Empty global token or user id are filled from preferences (key "useId" for the id),
            // reading the preferences once even when both are missing.
            if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                if (userInfoShare == null) {
                    userInfoShare = getActivity().getSharedPreferences("user_data", Context.MODE_PRIVATE);
                }
                Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
            }
            if (TextUtils.isEmpty(Constant.USER_ID)) {
                if (userInfoShare == null) {
                    userInfoShare = getActivity().getSharedPreferences("user_data", Context.MODE_PRIVATE);
                }
                Constant.USER_ID = userInfoShare.getString("useId", "");
            }
            map.put("token", Constant.ACCESSTOKEN);
            String jsonData = new Gson().toJson(map);
            Map<String, String> encryptMap = new HashMap<>();
            try {
                String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
                encryptMap.put("OAInterEncryptPara", encryptData);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            String url = Constant.PETFINET_TYPE + Constant.GETSENDPERMISSION;
            String json = "";
            try {
                // A GET request, unlike the POST calls elsewhere in this fragment.
                json = HttpApi.getRequest(url, encryptMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;

        }

        @Override
        protected void onPostExecute(String json) {
            // Runs on the main thread. An empty response leaves permissionFlag and the cached
            // preferences unchanged.
            if (json != null && !StringUtils.isNullOrEmpty(json) && json != "CONNECTION_FAIL") {
                AllQABean aqb = JsonParser.json2Bean(json, AllQABean.class);
                // On code 1 the list is rebuilt with one map per item, holding its permissionName
                // and permissionType.
                if (aqb != null && 1 == (aqb.getCode())) {
                    JsonArray arr = null;
                    list = new ArrayList<Map>();
                    try {
                        arr = aqb.getData();
                        for (int i = 0; i < arr.size(); i++) {
                            String itemJson = arr.get(i).toString();
                            Map<String, String> map = new HashMap<>();
                            UploadBean ub = JsonParser.json2Bean(itemJson, UploadBean.class);
                            map.put("permissionName", ub.getPermissionName());
                            map.put("permissionType", ub.getPermissionType());
                            list.add(map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPreferences userInfoShare = getActivity().getApplicationContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = userInfoShare.edit();
                    // The raw array and its code are cached, so onItemClick can rebuild list later
                    // without a network call. "[]" is stored if the data could not be read.
                    editor.putString("notifyPermission", arr == null ? "[]" : arr.toString());
                    editor.putString("notifyPermissionCode", aqb.getCode() + "");
                    editor.commit();
                    // Once set, onItemClick skips the cached fallback and uses this list directly.
                    permissionFlag = true;
                } else {
                    permissionFlag = false;
                }
            }
        }
    }
}

/*
 * Shows and edits notification reminder settings plus two location switches, trace tracking and
 * fast coordinates. onCreate binds views, initData loads flags from the shared
 * SettingNotityManager bean and two preference files, and initView paints switch icons and row
 * visibility from those flags. Each click in onClick flips a flag, updates its icon and stores it
 * back, and the bean is republished after every click. Location switches go through TraceTask,
 * which posts an encrypted request and changes the icon, the user_data preference and TraceService
 * only when the server answers with code 1. Confirmation dialogs report back through MyHandler
 * using the message constants declared here.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.CommonDialog;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatConstants;
import com.solvivo.chat.comment.SettingNotityManager;
import com.solvivo.chat.comment.bean.SettingNotityBean;
import com.solvivo.zxchat.service.TraceService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒设置
 *
 */
public class RemindSettingActivity extends InitActivity implements
        ActivityInterface, View.OnClickListener, ChatConstants {
    private ImageButton backButton;
    private TextView mCustomNotiText;
    private RelativeLayout mCustomNotiLayout;
    private ImageButton mCustomNotiArrowIcon;
    private RelativeLayout mVoiceRemindLayout;
    private RelativeLayout rl_fastCoordSwitch_item;
    private RelativeLayout mProgressAgentLayout;
    private RelativeLayout mRLNewsRemindLayout;
    private RelativeLayout mTraceLayout;
    private RelativeLayout mNightFreeLayout;
    private RelativeLayout mWorldChatLayout;
    private RelativeLayout mVoice_top_layout;
    private LinearLayout mNightFreeTextLayout;
    /**
     * Switch icons; each shows the switch_on or switch_off drawable to mirror its matching flag
     * below.
     */
    private ImageButton ib_remind, ib_voice, ib_worldchat, ib_processagent,
            ib_nightfree;
    private boolean isNewsRemind;// 新消息提醒开关状态
    private boolean isVoice;// 声音提醒开关状态
    private boolean isWorldChat;// 天下聊开关状态
    private boolean isProcessAgent;// 流程代办开关状态
    private boolean isNightFree;// 免打扰开关状态
    /**
     * Passed to CommonDialog together with mHandler; MyHandler handles this what by hiding the
     * dependent rows and clearing isOpen in the shared bean.
     */
    public static final int TRUE_CLOSE_NOTIFY = 1;
    /**
     * Created in initData, so it exists before any click can build a dialog that posts to it.
     */
    private MyHandler mHandler;
    private SharedPreferences user_data;
    /**
     * After initData or fetentCycleData exactly one of these two flags is true; onResume picks the
     * custom sync label from whichever it is.
     */
    private boolean mChecked_per_two_hours = false;
    private boolean mChecked_instantly = true;
    /**
     * Preference file named by str_night_free, holding isVoice and isNightFree. It is assigned in
     * initData, and the voice toggle in onClick writes through it, so initData must have run
     * first.
     */
    public SharedPreferences sp_notifySetting;
    private ImageButton setting_centre_stick_trace;
    private ImageButton setting_centre_stick_fastCoordSwitch;
    public static final int TRACE_CHECK_DIALOG = 2; // 判断非办公时间弹出框
    /**
     * MyHandler maps this what to an off request for fast coordinates.
     */
    public static final int FASE_CHECK_DIALOG = 3; // 判断快速坐标弹出框
    boolean b = true;
    /**
     * File name shared by initData and PutBooleanForNightFree, so both read and write the same
     * voice and night-free flags.
     */
    private String str_night_free = "notifySetting";
    /**
     * Refetched from SettingNotityManager at the start of each click and stored back after the
     * switch, so each click edits the manager's current bean.
     */
    private  SettingNotityBean settingNotityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners are bound before initData and initView because both touch these
        // fields; initData must run before initView, which only reads the flags initData loaded.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_setting);
        mRLNewsRemindLayout = (RelativeLayout) findViewById(R.id.rl_news_remind_item);
        mVoiceRemindLayout = (RelativeLayout) findViewById(R.id.voice_remind_layout);
        mNightFreeLayout = (RelativeLayout) findViewById(R.id.night_free_layout);
        mNightFreeTextLayout = (LinearLayout) findViewById(R.id.ll_night_free_setting_text);
        mWorldChatLayout = (RelativeLayout) findViewById(R.id.world_chat_layout);
        mTraceLayout = (RelativeLayout) findViewById(R.id.rl_trace_item);
        rl_fastCoordSwitch_item = (RelativeLayout) findViewById(R.id.rl_fastCoordSwitch_item);
        mProgressAgentLayout = (RelativeLayout) findViewById(R.id.process_agent_layout);
        mCustomNotiLayout = (RelativeLayout) findViewById(R.id.custom_notification_syn_layout);
        mVoice_top_layout = (RelativeLayout) findViewById(R.id.voice_top_layout);
        mCustomNotiText = (TextView) findViewById(R.id.tv_custom_notification_syn_show);
        mCustomNotiArrowIcon = (ImageButton) findViewById(R.id.custom_notification_arrow_icon);
        setting_centre_stick_trace = (ImageButton) findViewById(R.id.setting_centre_stick_trace);
        setting_centre_stick_fastCoordSwitch = (ImageButton) findViewById(R.id.setting_centre_stick_fastCoordSwitch);
        ib_remind = (ImageButton) findViewById(R.id.setting_centre_stick_remind);
        ib_voice = (ImageButton) findViewById(R.id.setting_centre_stick_voice);
        ib_nightfree = (ImageButton) findViewById(R.id.setting_centre_stick_nightfree);
        ib_worldchat = (ImageButton) findViewById(R.id.setting_centre_stick_worldchat);
        ib_processagent = (ImageButton) findViewById(R.id.setting_centre_stick_processagent);
        mRLNewsRemindLayout.setOnClickListener(this);
        mTraceLayout.setOnClickListener(this);
        rl_fastCoordSwitch_item.setOnClickListener(this);
        mVoiceRemindLayout.setOnClickListener(this);
        mNightFreeLayout.setOnClickListener(this);
        mWorldChatLayout.setOnClickListener(this);
        mProgressAgentLayout.setOnClickListener(this);
        mCustomNotiLayout.setOnClickListener(this);
        mCustomNotiArrowIcon.setOnClickListener(this);
        setting_centre_stick_trace.setOnClickListener(this);
        setting_centre_stick_fastCoordSwitch.setOnClickListener(this);
        ib_remind.setOnClickListener(this);
        ib_voice.setOnClickListener(this);
        ib_processagent.setOnClickListener(this);
        backButton = (ImageButton) this.findViewById(R.id.title_left_imageButton);
        backButton.setBackgroundResource(R.drawable.back_click_file);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        MyTextView mTitleTV = (MyTextView) this.findViewById(R.id.name_title_main_textView);
        mTitleTV.setText(R.string.remind_setting_Str);
        mTitleTV.setVisibility(View.VISIBLE);
        initData();
        initView();
    }


    /**
     * Writes one boolean into the str_night_free file with commit, which writes synchronously, and
     * reassigns sp_notifySetting to that file as a side effect.
     */
    public void PutBooleanForNightFree(String name, boolean flag) {
        sp_notifySetting = getSharedPreferences(str_night_free,
                Activity.MODE_PRIVATE);
        Editor editor = sp_notifySetting.edit();
        editor.putBoolean(name, flag);
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        // Works on the manager's current bean; the call after the switch publishes it again
        // whatever case ran.
        settingNotityManager = SettingNotityManager.getInstance().getSettingNotityManager();
        switch (v.getId()) {
            case R.id.title_left_imageButton: // back
                backToMainActivity();
                break;
            case R.id.rl_news_remind_item:
            case R.id.setting_centre_stick_remind: // 新消息提醒
                // Turning reminders off needs confirmation: the dialog callback calls
                // initSetting(true) to hide the dependent rows. Turning them on needs none: the
                // rows are shown at once and both the local flag and the bean's isOpen become
                // true.
                if (isNewsRemind) { // 新消息打开
                    CommonDialog commonDialog = new CommonDialog(this, mHandler, TRUE_CLOSE_NOTIFY, "", "您将不能收到OA消息推送啦，确定推送关闭吗？", 3, new CommonDialog.CallBack() {

                        @Override
                        public void callBack() {
                            initSetting(true);
                        }
                    });
                    commonDialog.show();
                } else {// 新消息关闭
                    initSetting(false);
                    settingNotityManager.isOpen = true;
                    isNewsRemind = true;
                }
                break;
            case R.id.voice_remind_layout:
            case R.id.setting_centre_stick_voice: // 声音
                // Each branch changes the icon, the bean's isAppSoundOn, the local flag and the
                // isVoice preference together, so initData reloads the same state next time.
                if (isVoice) {// 声音打开
                    ib_voice.setBackgroundResource(R.drawable.switch_off);
                    settingNotityManager.isAppSoundOn = false;
                    isVoice = false;
                    Editor editor = sp_notifySetting.edit();
                    editor.putBoolean("isVoice", false);
                    editor.commit();
                } else {// 声音关闭
                    ib_voice.setBackgroundResource(R.drawable.switch_on);
                    settingNotityManager.isAppSoundOn = true;
                    isVoice = true;
                    Editor editor = sp_notifySetting.edit();
                    editor.putBoolean("isVoice", true);
                    editor.commit();
                }
                break;
            case R.id.rl_trace_item:
            case R.id.setting_centre_stick_trace: // 轨迹追踪
                // positionSwitch uses "1" for on and defaults to "1" when absent. Stored "0" sends
                // an on request directly; any other value opens a dialog built with
                // TRACE_CHECK_DIALOG, which MyHandler turns into an off request.
                SharedPreferences userInfoShare = null;
                if (userInfoShare == null)
                    userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);

                String isOpen = userInfoShare.getString("positionSwitch", "1");

                if (isOpen.equals("0")) {// 开启
                    TraceTask tt = new TraceTask(isOpen, "positionSwitch");
                    tt.execute();
                } else {// 关闭
                    CommonDialog Dialog = new CommonDialog(mContext, mHandler, TRACE_CHECK_DIALOG, "", "根据公司制度规定上班期间须开启追踪服务，是否继续操作", 3, "确定", "取消");
                    Dialog.show();
                }
                break;
            case R.id.rl_fastCoordSwitch_item:
            case R.id.setting_centre_stick_fastCoordSwitch: // 快速坐标
                SharedPreferences userInfoShare1 = null;
                if (userInfoShare1 == null)
                    userInfoShare1 = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);

                // Both branches start TraceTask with the stored value unchanged, so the task
                // decides the direction: "1" requests off, any other value requests on.
                String isOpen1 = userInfoShare1.getString("fastCoordSwitch", "1");

                if (isOpen1.equals("0")) {// 开启
                    TraceTask tt = new TraceTask(isOpen1, "fastCoordSwitch");
                    tt.execute();
                } else {// 关闭
                    TraceTask tt = new TraceTask(isOpen1, "fastCoordSwitch");
                    tt.execute();
                }
                break;
            case R.id.process_agent_layout:
            case R.id.setting_centre_stick_processagent:// 流程代办

                // Turning process agent on also shows the custom notification sync row, and
                // turning it off hides it. Only the bean and the local flag change here; no
                // preference file is written.
                if (isProcessAgent) {// 流程代办打开
                    ib_processagent.setBackgroundResource(R.drawable.switch_off);
                    mCustomNotiLayout.setVisibility(View.GONE);
                    settingNotityManager.isDaibanOpen = false;
                    isProcessAgent = false;
                } else {// 流程代办关闭
                    ib_processagent.setBackgroundResource(R.drawable.switch_on);
                    mCustomNotiLayout.setVisibility(View.VISIBLE);
                    settingNotityManager.isDaibanOpen = true;
                    isProcessAgent = true;
                }
                break;
            case R.id.custom_notification_syn_layout: // 自定义通知同步
                // Opens the custom sync screen; onResume rereads cyctype when this screen returns,
                // so a changed cycle shows at once.
                jumpToActivity(RemindSettingCustomNofificationActivity.class);
                break;
        }
        // Publishes the bean after every click, including the back button and cases that changed
        // nothing.
        SettingNotityManager.getInstance().setSettingNotityManager(settingNotityManager);
        Log.e("siy", "新消息" + SettingNotityManager.getInstance().getSettingNotityManager().isOpen);
        Log.e("siy", "声音" + SettingNotityManager.getInstance().getSettingNotityManager().isSoundOn);
        Log.e("siy", "天下聊" + SettingNotityManager.getInstance().getSettingNotityManager().isNoticeOpen);
        Log.e("siy", "流程" + SettingNotityManager.getInstance().getSettingNotityManager().isDaibanOpen);
    }

    /**
     * @param isOpen 是否关闭 初始化设置
     */
    public void initSetting(boolean isOpen) {
        // Changes only views, not isNewsRemind or the bean. true hides the voice, process agent
        // and custom sync rows; false shows voice and process agent and shows custom sync only
        // while isProcessAgent is true, keeping that row dependent on the process agent switch.
        if (isOpen) {
            ib_remind.setBackgroundResource(R.drawable.switch_off);
            mVoice_top_layout.setVisibility(View.GONE);
            mProgressAgentLayout.setVisibility(View.GONE);
            if (mCustomNotiLayout.getVisibility() == View.VISIBLE) {
                mCustomNotiLayout.setVisibility(View.GONE);
            }
        } else {
            ib_remind.setBackgroundResource(R.drawable.switch_on);
            mVoice_top_layout.setVisibility(View.VISIBLE);
            mProgressAgentLayout.setVisibility(View.VISIBLE);
            if (isProcessAgent) {
                mCustomNotiLayout.setVisibility(View.VISIBLE);
            } else {
                mCustomNotiLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initData() {
        user_data = getSharedPreferences("user_data", Context.MODE_PRIVATE); // 消息提醒
        // Reminder, world chat and process agent flags come from the shared bean, while isVoice
        // and isNightFree come from the str_night_free file, both defaulting to false.
        sp_notifySetting = this.getSharedPreferences(str_night_free, Activity.MODE_PRIVATE);
        String cyctype = user_data.getString("cyctype", "1");
        settingNotityManager = SettingNotityManager.getInstance().getSettingNotityManager();
        isNewsRemind = settingNotityManager.isOpen;
        isVoice = sp_notifySetting.getBoolean("isVoice", false);
        isWorldChat = settingNotityManager.isNoticeOpen;
        isProcessAgent = settingNotityManager.isDaibanOpen;
        isNightFree = sp_notifySetting.getBoolean("isNightFree", false);
        Log.e("siy", "新消息提醒" + isNewsRemind + ";" + "声音" + isVoice + ";" + "天下聊" + isWorldChat + ";" + "流程" + isProcessAgent + ";" + "免打扰" + isNightFree);
        // Only "0" selects instantly; "1", a missing key (default "1") or any other value selects
        // per two hours. Example: stored "2" gives mChecked_per_two_hours true and
        // mChecked_instantly false.
        if ("1".equals(cyctype)) {
            mChecked_per_two_hours = true;
            mChecked_instantly = false;
        } else if ("0".equals(cyctype)) {
            mChecked_per_two_hours = false;
            mChecked_instantly = true;
        } else {
            mChecked_per_two_hours = true;
            mChecked_instantly = false;
        }


        mHandler = new MyHandler(this);

        SharedPreferences userInfoShare = null;
        if (userInfoShare == null)
            userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);

        // Both location switches treat "1" as on and a missing key as on, the same values
        // TraceTask stores after a successful change.
        if (userInfoShare.getString("positionSwitch", "1").equals("1")) {// 开启
            setting_centre_stick_trace.setBackgroundResource(R.drawable.switch_on);
        } else {// 关闭
            setting_centre_stick_trace.setBackgroundResource(R.drawable.switch_off);
        }

        if (userInfoShare.getString("fastCoordSwitch", "1").equals("1")) {// 开启
            setting_centre_stick_fastCoordSwitch.setBackgroundResource(R.drawable.switch_on);
        } else {// 关闭
            setting_centre_stick_fastCoordSwitch.setBackgroundResource(R.drawable.switch_off);
        }
    }

    private void backToMainActivity() {
        // Finishing through onBackPressed before overriding the transition gives the slide-right
        // exit animation.
        this.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through the same path as the title back button, so both
        // leave with the same animation; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMainActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the cycle because the custom sync screen opened from here may have changed
        // cyctype; since exactly one flag is then true, only one label is set.
        fetentCycleData();
        if (mChecked_per_two_hours) {
            mCustomNotiText.setText(getResources().getString(R.string.remind_per_two_hours));
        }
        if (mChecked_instantly) {
            mCustomNotiText.setText(getResources().getString(R.string.remind_instantly));
        }
    }

    private void jumpToActivity(Class<?> goalClass) {
        Intent intent = new Intent(this, goalClass);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 从SharedPreferences读取自定义通知同步周期
     */
    public void fetentCycleData() {
        user_data = getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // Uses the same mapping as initData: "0" means instantly, every other value means per two
        // hours.
        String cyctype = user_data.getString("cyctype", "1");
        if ("1".equals(cyctype)) {
            mChecked_per_two_hours = true;
            mChecked_instantly = false;
        } else if ("0".equals(cyctype)) {
            mChecked_per_two_hours = false;
            mChecked_instantly = true;
        } else {
            mChecked_per_two_hours = true;
            mChecked_instantly = false;
        }
    }

    @Override
    public void initView() {
        // Paints the UI from flags loaded in initData and changes no stored state.
        if (isVoice) {// 声音打开
            ib_voice.setBackgroundResource(R.drawable.switch_on);
        } else {// 声音关闭
            ib_voice.setBackgroundResource(R.drawable.switch_off);
        }

        // With reminders on, the process agent row shows and the custom sync row follows
        // isProcessAgent; with reminders off, the voice, process agent and custom sync rows are
        // hidden, the same result as initSetting(true).
        if (isNewsRemind) {// 新消息打开
            ib_remind.setBackgroundResource(R.drawable.switch_on);
            mProgressAgentLayout.setVisibility(View.VISIBLE);
            if (isProcessAgent) {// 流程代办打开
                ib_processagent.setBackgroundResource(R.drawable.switch_on);
                mCustomNotiLayout.setVisibility(View.VISIBLE);
            } else {// 流程代办关闭
                ib_processagent.setBackgroundResource(R.drawable.switch_off);

                mCustomNotiLayout.setVisibility(View.GONE);
            }
        } else {// 新消息关闭
            ib_remind.setBackgroundResource(R.drawable.switch_off);
            mVoice_top_layout.setVisibility(View.GONE);
            mProgressAgentLayout.setVisibility(View.GONE);
            if (mCustomNotiLayout.getVisibility() == View.VISIBLE) {
                mCustomNotiLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends one change for positionSwitch or fastCoordSwitch. isOpen is the value stored before
     * the click: "1" asks the server to turn the switch off, any other value asks to turn it on.
     */
    private class TraceTask extends AsyncTask<Void, Void, String> {

        private String isOpen;
        private String type;

        TraceTask(String isOpen, String type) {
            this.isOpen = isOpen;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            // Disables the switch button while the request runs; onPostExecute enables it again
            // whatever the outcome.
            if (type.equals("positionSwitch")) {
                setting_centre_stick_trace.setClickable(false);
            } else {
                setting_centre_stick_fastCoordSwitch.setClickable(false);
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            Map<String, String> map = new HashMap<String, String>();
            SharedPreferences userInfoShare = null;
            if (userInfoShare == null)
                userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);

            // Shared values in Constant are filled from user_data or the device only when empty,
            // so values already set elsewhere are kept.
            if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {//获取accessToken
                Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
            }

            if (type.equals("positionSwitch")) {
                if (TextUtils.isEmpty(Constant.ISOPENTRACE)) {//会话 判断服务是否开启
                    Constant.ISOPENTRACE = userInfoShare.getString("positionSwitch", "1");
                }
                map.put("function", "position");
            }
            if (type.equals("fastCoordSwitch")) {
                if (TextUtils.isEmpty(Constant.ISOPENTRACE)) {//会话 判断服务是否开启
                    Constant.ISOPENTRACE = userInfoShare.getString("fastCoordSwitch", "1");
                }
                map.put("function", "fast");
            }

            if (TextUtils.isEmpty(Constant.DEVICEID)) {//获取deviceId
                Constant.DEVICEID = Utils.getDeviceId(mContext);
            }

            map.put("token", Constant.ACCESSTOKEN);

            // Example: positionSwitch stored as "1" gives function position and type off; stored
            // "0" gives type on.
            if (isOpen.equals("1")) {
                map.put("type", "off");
            } else {
                map.put("type", "on");
            }

            map.put("deviceId", Constant.DEVICEID);

            // The map becomes one JSON object with function, token, type and deviceId, which is
            // then DES-encrypted with APP_CODE and sent as the single OAInterEncryptPara field.
            String jsonData = new Gson().toJson(map);

            //加密
            Map<String, String> encryptMap = new HashMap<String, String>();

            try {
                // If encryption throws, the stack trace is printed and the request is still
                // posted, with an empty map.
                String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
                encryptMap.put("OAInterEncryptPara", encryptData);

            } catch (Exception e2) {
                e2.printStackTrace();
            }

            String url = Constant.PETFINET_TYPE + Constant.TRACESWITCH;

            String json = "";
            try {
                // If the post throws, json stays "". If parsing or decryption of the
                // OAInterEncrypt field throws, json keeps the raw response, which onPostExecute
                // then parses.
                json = HttpApi.postRequest(url, encryptMap);

                //解密
                json = DESUtils.decrypt(new JSONObject(json).getString("OAInterEncrypt"), Constant.APP_CODE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            Log.d("jsonjson", json);
            // Only code 1 changes state; an empty result, or JSON without an integer code, leaves
            // code at 0, so the icon, preference and service stay as they were.
            if (json != null && !json.equals("")) {
                int code = 0;
                try {
                    JSONObject jo = new JSONObject(json);
                    code = jo.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 1) {
                    SharedPreferences userInfoShare = null;

                    if (userInfoShare == null)
                        userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);

                    // The off path stores "0". For fast coordinates, TraceService is stopped only
                    // when positionSwitch is not "1", so the service keeps running while position
                    // tracking is still on.
                    if (isOpen.equals("1")) {
                        if (type.equals("positionSwitch")) {
                            setting_centre_stick_trace.setBackgroundResource(R.drawable.switch_off);//图标修改
                            stopService(new Intent(mContext, TraceService.class));//关闭服务
                            Editor ed = userInfoShare.edit();//保存状态到SP
                            ed.putString("positionSwitch", "0");
                            ed.commit();
                        } else {
                            setting_centre_stick_fastCoordSwitch.setBackgroundResource(R.drawable.switch_off);//图标修改
                            if (!userInfoShare.getString("positionSwitch", "1").equals("1")) {
                                stopService(new Intent(mContext, TraceService.class));//关闭服务
                            }
                            Editor ed = userInfoShare.edit();//保存状态到SP
                            ed.putString("fastCoordSwitch", "0");
                            ed.commit();
                        }

                    } else {

                        // The on path stores "1" and starts TraceService for either switch.
                        if (type.equals("positionSwitch")) {
                            setting_centre_stick_trace.setBackgroundResource(R.drawable.switch_on);//图标修改
                            startService(new Intent(mContext, TraceService.class));//打开后台服务
                            Editor ed = userInfoShare.edit();
                            ed.putString("positionSwitch", "1");
                            ed.commit();
                        } else {
                            setting_centre_stick_fastCoordSwitch.setBackgroundResource(R.drawable.switch_on);//图标修改
                            startService(new Intent(mContext, TraceService.class));//打开后台服务
                            Editor ed = userInfoShare.edit();
                            ed.putString("fastCoordSwitch", "1");
                            ed.commit();
                        }
                    }
                }

            }
            // Runs on every result, including failures, so the button never stays disabled after a
            // request.
            if (type.equals("positionSwitch")) {
                setting_centre_stick_trace.setClickable(true);
            } else {
                setting_centre_stick_fastCoordSwitch.setClickable(true);
            }

        }
    }

    /**
     * Receives the outcome of confirmation dialogs on the main thread. It holds the activity
     * through a WeakReference, so a pending message does not keep a finished activity alive.
     */
    private class MyHandler extends Handler {
        WeakReference<RemindSettingActivity> mActivity;

        public MyHandler(RemindSettingActivity mActivity) {
            this.mActivity = new WeakReference<RemindSettingActivity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRUE_CLOSE_NOTIFY:
                    // Makes the same view changes as initSetting(true), then clears isNewsRemind
                    // and the bean's isOpen and stores the bean back.
                    mActivity.get().mVoice_top_layout.setVisibility(View.GONE);
                    mActivity.get().ib_remind.setBackgroundResource(R.drawable.switch_off);
                    mActivity.get().isNewsRemind = false;
                    mActivity.get().mProgressAgentLayout.setVisibility(View.GONE);
                    mActivity.get().mCustomNotiLayout.setVisibility(View.GONE);
                    SettingNotityBean settingNotityManager = SettingNotityManager.getInstance().getSettingNotityManager();
                    settingNotityManager.isOpen = false;
                    SettingNotityManager.getInstance().setSettingNotityManager(settingNotityManager);
                    break;
                case TRACE_CHECK_DIALOG:
                    // Both dialog cases pass "1" as the prior value, which TraceTask turns into an
                    // off request for the named switch.
                    RemindSettingActivity.TraceTask tt = new RemindSettingActivity.TraceTask("1", "positionSwitch");
                    tt.execute();
                    break;
                case FASE_CHECK_DIALOG:
                    RemindSettingActivity.TraceTask tt1 = new RemindSettingActivity.TraceTask("1", "fastCoordSwitch");
                    tt1.execute();
            }
        }
    }
}

/*
 * Runs a login screen that posts the typed account and password to a login endpoint on a
 * background thread and, depending on the decrypted reply, either fetches the user profile at once
 * or first runs a dynamic-password round. That round gets a secret key and server time, computes a
 * one-time code with the OTP provider, and has the server verify it before the profile is fetched.
 * The worker thread reaches the UI only through what-codes sent to the handler, which shows or
 * hides the progress dialog, shows toasts, or saves the profile and navigates. The parse methods
 * share fields (tokens, user id, userDataBean, unBinding, mVerfy_token, server_status), so they
 * must run in order: login, then secret, then dynamic-password check, then user info.
 */
package cn.com.pelveno.fang_com.login.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.login.protocol.LoginBean;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.ClearEditText;
import cn.com.pelveno.fang_com.utils.CommonDialog;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.android.apps.authenticator.DependencyInjector;
import com.google.android.apps.authenticator.OtpSource;
import com.google.android.apps.authenticator.OtpSourceException;
import com.google.android.apps.authenticator.TotpClock;
import com.google.gson.Gson;
import com.solvivo.zxchat.service.TraceService;
import com.solvivo.zxchat.tencentcloud.utils.PrefUtils;
import com.solvivo.zxchat.utils.JsonLogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends InitActivity implements View.OnClickListener, ActivityInterface {
    private static final String TAG = "LoginActivity";
    private EditText login_account;
    private ClearEditText login_PSword;
    private TextView login_button;
    private String flag;
    private String deviceId;
    private String ip;
    private String password;
    protected String username;

    /**
     * Selects which toast NET_NO_CONNECTION_MSG shows: "1" means no network, "3" means timeout,
     * and any other value (the code sets "2") gives the generic failure text. It is written on the
     * worker thread just before that message is sent, so the handler reads the value set for that
     * failure.
     */
    private String server_status = "2";
    private MyProgressDialog myProgressDialog;
    /**
     * Server message from a rejected or data-less login reply; ISNOT_ATTESTATION_LOGIN_MSG shows
     * it, or a fallback text when it is empty.
     */
    private String returnMsgStr;
    /**
     * Both fields are first filled from the login reply and then overwritten with the user-info
     * reply; saveUserInfo and the jump methods read the user-info version.
     */
    private LoginBean loginBean;
    private LoginBean.LoginDataBean userDataBean;

    // 是否验证动态密码成功
    private boolean mCheckDynamicpwd = false;

    /**
     * What-codes handled by the handler below; code 0 is also passed to CommonDialog in onKeyDown
     * and acts as its confirm message.
     */
    private final int ISNOT_ATTESTATION_LOGIN_MSG = 1;// 登入返回的报文不正确
    private final int NET_NO_CONNECTION_MSG = 3;// 网络不佳
    private final int ISNULL_NAME_MSG = 4;// 账号和密码不得为空
    private final int SHOW_DIALOG_MSG = 5;// 显示登陆进度框
    private final int FINISH_DIALOG_MSG = 6;// 隐藏登陆进度框
    private final int LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG = 0;// 退出软件
    private final int ISOK_GET_USER_INFO = 101;//获取用户信息成功
    private final int ISNOT_VERFIY_WITH_TEMP_TOKEN = 102;//验证动态密码不成功

    private int width;
    private int height;

    // 动态令牌
    private String mToken, mTempToken;
    // 动态密码
    private String mDynamicpwd;
    // 服务器时间
    private String servertime;
    /**
     * Secret key from the secret-key reply; pureKey of it seeds the one-time code, and Md5(mUserId
     * + entryKey) becomes the secretString of the verify request.
     */
    private String entryKey;

    /**
     * Failure text shown by ISNOT_VERFIY_WITH_TEMP_TOKEN; both the dynamic-password check and the
     * user-info step write it.
     */
    private String mMessage_Check_Dynamic = "";

    private OtpSource mOtpProvider;// 一个计算动态密码的方法
    private Long mTime;
    /**
     * Clock of the OTP provider, taken in initData; releaseAttestationSecret passes it the parsed
     * server time.
     */
    private TotpClock mTotpClock;
    private String mUserId; // 用户Id
    private String mUserName; // 用户名赋值后续登陆动态密码用
    /**
     * Code of the last login reply; jumpToActivity turns "7" or "2" into the bindingCode extra.
     */
    private String mCode = "";

    private final int USER_DIMISSION = 103;// 该用户已离职，不能登陆。

    /**
     * 是否未绑定id true---是，false---否
     */
    private boolean unBinding = true, mVerfy_token = false;

    /**
     * Set when the login thread starts; saveUserInfo logs the elapsed time since then.
     */
    long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nativelogin);
        // Clears the app-wide isGoMainActivity flag each time the login screen is created.
        AppAplication.getSelf().isGoMainActivity = false;
        initView();
        initData();
    }

    @Override
    public void initView() {
        login_button = (TextView) findViewById(R.id.login_button);
        TextView mAppend = (TextView) findViewById(R.id.append_message);
        mAppend.setText("@mail.example");
        login_button.setOnClickListener(this);
        login_account = (EditText) findViewById(R.id.login_account);
        login_button.setBackgroundResource(R.drawable.login_click_selector);
        // Reads the same "user_data"/"username" entry that saveUserInfo writes, so the last
        // successful account is prefilled with the cursor placed at its end.
        String username = getSharedPreferences("user_data", MODE_PRIVATE).getString("username", "");
        if (!TextUtils.isEmpty(username)) {
            login_account.setText(username);
            login_account.setSelection(username.length());
            login_button.setBackgroundResource(R.drawable.login_click_selector);
        }
        // These static Constant values (device as manufacturer:model, screen size, device id,
        // login IP) are published as globals on each screen start.
        Constant.PHONE_SYSTEMS = Build.MANUFACTURER + ":" + Build.MODEL;
        login_PSword = (ClearEditText) findViewById(R.id.login_PSword);
        WindowManager wm = getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        Constant.WIDTH = String.valueOf(width);
        Constant.HEIGHT = String.valueOf(height);
        // deviceId is used in the veritycode hash and in the secret-key request, so initView must
        // run before any login attempt.
        deviceId = Utils.getDeviceId(LoginActivity.this);
        Constant.DEVICEID = deviceId;
        Constant.LOGIN_IP = Utils.getLoginIp(LoginActivity.this);

    }

    @Override
    public void initData() {
        // The OTP provider and its clock are fetched once here; saveAndStartTask and
        // releaseAttestationSecret dereference them, so initData must run before a
        // dynamic-password login.
        mOtpProvider = DependencyInjector.getOtpProvider();
        mTotpClock = mOtpProvider.getTotpClock();
    }

    /**
     * The no-argument Handler is tied to the thread that constructs the activity, so messages sent
     * from the login thread are handled on that thread in the order they were sent.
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
                // Sent by the CommonDialog created in onKeyDown when its confirm button is
                // pressed: leaves the screen with a slide animation and wipes stored data through
                // Utils.ClearAllData.
                case LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG:
                    onBackPressed();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    // 清除本地存储信息
                    Utils.ClearAllData(LoginActivity.this);
                    break;
                case NET_NO_CONNECTION_MSG:
                    if ("1".equals(server_status)) {
                        Toast.makeText(LoginActivity.this, R.string.no_net_connection, Constant.TOAST_TIME).show();
                    } else if ("3".equals(server_status)) {
                        Toast.makeText(LoginActivity.this, R.string.connection_time_out, Constant.TOAST_TIME).show();
                    } else {
                        Toast.makeText(LoginActivity.this, "登陆失败...", Constant.TOAST_TIME).show();
                    }
                    break;
                case ISNULL_NAME_MSG:
                    Utils.showToast(LoginActivity.this, "请输入正确的账号或密码");
                    break;
                case ISNOT_ATTESTATION_LOGIN_MSG:
                    if (!TextUtils.isEmpty(returnMsgStr)) {
                        Toast.makeText(LoginActivity.this, returnMsgStr, Constant.TOAST_TIME).show();
                    } else {
                        Toast.makeText(LoginActivity.this, "登录失败，请稍后重试", Constant.TOAST_TIME).show();
                    }
                    break;

                // Success path. saveUserInfo runs before any navigation so that the preferences
                // and Constant globals are filled when the next screen starts.
                case ISOK_GET_USER_INFO:
                    LogManagerControl.ShowLog(TAG,"是否未绑定"+unBinding, "V");
                    saveUserInfo();
                    // Sent to this same handler, so it is queued behind the current message and
                    // the dialog closes after navigation has begun.
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    // Login codes "7" or "2" left unBinding true, so the user goes to device
                    // verification with isEquipmentChanged "yes". The flag is then cleared so that
                    // a later success message takes the bound path.
                    if (unBinding) {//未绑定
                        PrefUtils.putString(LoginActivity.this, "isEquipmentChanged", "yes");
                        Log.e("LoginActivity_xgq", "未绑定 执行了么");
                        LogManagerControl.ShowLog(TAG,"进入设备验证页面", "V");
                        jumpToActivity(EquipmentCheckActivity.class);
                        unBinding = false;
                        return;
                    }
                    PrefUtils.putString(LoginActivity.this, "isEquipmentChanged", "no");
                    Log.e("LoginActivity_xgq", "已绑定 执行了么");
                    saveFirstLog();
                    LogManagerControl.ShowLog(TAG,"登陆成功", "V");
                    // A bound device marks that the app has been used before and then goes to
                    // gesture verification if a pattern is saved, or to gesture setup if none is
                    // saved.
                    if (AppAplication.getSelf().getLockPatternUtils().savedPatternExists()) {
                        jumpToMainActivity(GestureVerifyNewActivity.class);
                    } else {
                        jumpToActivity(SetGesturesPasswordNewActivity.class);
                    }
                    break;

                case ISNOT_VERFIY_WITH_TEMP_TOKEN:
                    if (!TextUtils.isEmpty(mMessage_Check_Dynamic)) {
                        Toast.makeText(LoginActivity.this, mMessage_Check_Dynamic, Constant.TOAST_TIME).show();
                    } else {
                        Toast.makeText(LoginActivity.this, "登录失败，请稍后重试", Constant.TOAST_TIME).show();
                    }
                    break;
                case USER_DIMISSION://该用户已离职
                    // A departed user gets the dialog closed and a fixed toast; no preferences are
                    // written.
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    Toast.makeText(LoginActivity.this, "您已离职，无法登陆", Constant.TOAST_TIME).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // isFastDoubleClick drops rapid repeated taps, so a burst of taps starts one login thread
        // and not several.
        if (!Utils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.login_button:// 登录
                    Utils.hideKeyboard(LoginActivity.this);
                    loginThread();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * All requests run on a new plain Thread because HttpApi.postRequest is called in sequence and
     * its result is used directly; the results reach the UI only through the handler.
     */
    private void loginThread() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                startTime = System.currentTimeMillis();
                LogManagerControl.ShowLog(TAG,"登陆开始,start time="+startTime, "V");
                // The account is trimmed but the password is not, so any whitespace in the
                // password is kept and sent.
                username = login_account.getText().toString().trim();

                password = login_PSword.getText().toString();
                // If either field is empty, ISNULL_NAME_MSG is sent and no dialog is shown, so no
                // FINISH_DIALOG_MSG is needed on that path.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    String afterencrypt;
                    String afterencrypt_username;
                    afterencrypt = Utils.getRsaData(LoginActivity.this, password);
                    afterencrypt_username = Utils.getRsaData(LoginActivity.this, username);
                    // The dialog appears only after validation. Every failure branch below pairs
                    // its message with FINISH_DIALOG_MSG to close it again.
                    handler.sendEmptyMessage(SHOW_DIALOG_MSG);
                    try {
                        // 判断网络
                        if (!Utils.isHaveInternet(LoginActivity.this)) {
                            server_status = "1";
                            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        } else {
                            HashMap<String, String> map = new HashMap<String, String>();

                            // 密码
                            map.put("password", password);
                            // 用户名
                            map.put("username", username);
                            // 验证码
                            map.put("veritycode", Utils.Md5(username+deviceId));
                            Log.d("kkkkkkk-veritycode", "deviceId=" + deviceId + "----Utils.Md5(username + deviceId)=" + Utils.Md5(username+deviceId));

                            String url_login = Constant.URL_NEW_LOGIN + Constant.NATIVE_LOGIN;
                            // The reply is compared below against the sentinel strings
                            // "CONNECTION_FAIL" and "CONNECTION_TIME_OUT" before it is parsed, and
                            // these map to server_status "2" and "3".
                            String result_login = HttpApi.postRequest(url_login, map);

                            Log.e(TAG, "run: 登录成功后服务器返回的信息是 result_login ：" + result_login);
                            LogManagerControl.ShowLog(TAG,url_login, "V");
                            LogManagerControl.ShowLog(TAG,result_login, "V");

                            if ("CONNECTION_FAIL".equals(result_login)) {// 登陆失败，请稍后重试
                                server_status = "2";
                                handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                                handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                            } else if ("CONNECTION_TIME_OUT".equals(result_login)) { // 登陆失败，请稍后重试
                                server_status = "3";
                                handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                                handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                            } else if (!releaseAttestationLogin(result_login)) {
                                handler.sendEmptyMessage(ISNOT_ATTESTATION_LOGIN_MSG);
                                handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                            } else {
                                // Dynamic-password chain: each request is made only when the
                                // previous step produced its output, mDynamicpwd and then
                                // mCheckDynamicpwd. A step that fails has already sent its own
                                // failure messages, so the chain just stops.
                                if (mVerfy_token) {// 是否采用动态密码登陆
                                                   // 需要调取的接口：获取密匙接口
                                    // 判断网络
                                    if (!Utils.isHaveInternet(LoginActivity.this)) {
                                        server_status = "1";
                                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                                    } else {
                                        HashMap<String, String> map_secret_key = new HashMap<String, String>();
                                        map_secret_key.put("username", mUserName);
                                        map_secret_key.put("userId", mUserId);
                                        map_secret_key.put("deviceimei", deviceId);
                                        if (!StringUtils.isNullOrEmpty(mToken)) {
                                            map_secret_key.put("token", mToken);
                                        } else {
                                            map_secret_key.put("token", mTempToken);
                                        }
                                        // The operation parameter asks the endpoint for the server
                                        // time together with the secret key.
                                        map_secret_key.put("operation", "getServertime");
                                        String url_secret_key = Constant.URL_NEW_LOGIN + Constant.GET_SECRET_KEY;
                                        LogManagerControl.ShowLog(TAG, url_secret_key, "V");
                                        String result_secret_key = HttpApi.postRequest(url_secret_key, map_secret_key);
                                        Log.d("KKKKKKKKKKK-result1123", "123");
                                        // Cleared before parsing so that a code left from an
                                        // earlier attempt cannot pass the check below when the
                                        // secret-key step fails.
                                        mDynamicpwd = null;
                                        releaseAttestationSecret(result_secret_key);
                                        if (!StringUtils.isNullOrEmpty(mDynamicpwd)) {
                                            // 判断网络
                                            if (!Utils.isHaveInternet(LoginActivity.this)) {
                                                server_status = "1";
                                                handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                                                handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                                            } else {
                                                HashMap<String, String> map_dynamicpwd = new HashMap<String, String>();
                                                // The verify request carries the Constant request
                                                // credentials, the computed code, the temp token,
                                                // the phone's and the server's time strings, and
                                                // secretString = Md5(mUserId + entryKey).
                                                map_dynamicpwd.put("user", Constant.REQUEST_USERNAME);
                                                map_dynamicpwd.put("pwd", Constant.REQUEST_PWD);
                                                map_dynamicpwd.put("username", mUserName);
                                                map_dynamicpwd.put("dynamicPwd", mDynamicpwd);// 动态密码
                                                map_dynamicpwd.put("tempToken", mTempToken);
                                                map_dynamicpwd.put("cPhoneTime", getStringDate());// 手机客户端当前时间
                                                map_dynamicpwd.put("cServerTime", servertime);// 从服务器获取到时间
                                                map_dynamicpwd.put("secretString", Utils.Md5(mUserId + entryKey));
                                                String url_dynamicpwd = Constant.URL_NEW_LOGIN + Constant.VERFIY_WITH_TEMP_TOKEN;
                                                LogManagerControl.ShowLog(TAG, url_dynamicpwd, "V");
                                                String result_check_dynamic = HttpApi.postRequest(url_dynamicpwd, map_dynamicpwd);
                                                LogManagerControl.ShowLog(TAG, result_check_dynamic, "V");
                                                releaseAttestationDynamicpwd(result_check_dynamic);
                                                // On success mToken now holds the token from the
                                                // verify reply, so the user-info request below uses
                                                // that token.
                                                if (mCheckDynamicpwd) { // 是否验证动态密码成功
                                                    // 获取用户信息
                                                    HashMap<String, String> map_get_userInfo = new HashMap<String, String>();
                                                    // In this branch the user id is sent both as
                                                    // resourceIdRsa and as resourceId.
                                                    map_get_userInfo.put("resourceIdRsa", mUserId);// 用户id
                                                    map_get_userInfo.put("deviceId", Utils.getDeviceId(LoginActivity.this));
                                                    map_get_userInfo.put("version", Utils.versionName(LoginActivity.this));
                                                    // 获取用户信息接口需加的参数token
                                                    map_get_userInfo.put("token", mToken);
                                                    map_get_userInfo.put("resourceId", mUserId);// 用户id

                                                    // The parameters are serialized to JSON with Gson,
                                                    // DES-encrypted with Constant.APP_CODE, and sent as
                                                    // the single field OAInterEncryptPara. If encryption
                                                    // throws, the exception is only printed and the map
                                                    // is posted empty.
                                                    String njsonData = new Gson().toJson(map_get_userInfo);
                                                    Map<String, String> nencryptMap = new HashMap<String, String>();
                                                    try {
                                                        String nencryptData = DESUtils.encrypt(njsonData, Constant.APP_CODE);
                                                        nencryptMap.put("OAInterEncryptPara", nencryptData);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    String url_get_userInfo = Constant.PETFINET_TYPE + Constant.USERINFO;
                                                    LogManagerControl.ShowLog(TAG, url_get_userInfo, "V");
                                                    String result_get_userInfo = HttpApi.postRequest(url_get_userInfo, nencryptMap);
                                                    LogManagerControl.ShowLog(TAG, result_get_userInfo, "V");
                                                    releaseAttestationUserInfo(result_get_userInfo);

                                                }
                                            }
                                        }
                                    }
                                } else {// 非动态密码登陆
									// 获取用户信息
                                    HashMap<String, String> map_get_userInfo = new HashMap<String, String>();
                                    map_get_userInfo.put("resourceIdRsa", mUserId);// 用户id
                                    map_get_userInfo.put("deviceId", Utils.getDeviceId(LoginActivity.this));
                                    map_get_userInfo.put("version", Utils.versionName(LoginActivity.this));
                                    // 获取用户信息接口需加的参数token
                                    map_get_userInfo.put("token", mToken);
                                    String url_get_userInfo = Constant.PETFINET_TYPE + Constant.USERINFO ;
                                    LogManagerControl.ShowLog(TAG, url_get_userInfo, "V");

                                    // Same encrypted envelope as the dynamic branch, but
                                    // resourceId is not added here.
                                    String mjsonData = new Gson().toJson(map_get_userInfo);
                                    Map<String, String> mencryptMap = new HashMap<String, String>();
                                    try {
                                        String mencryptData = DESUtils.encrypt(mjsonData, Constant.APP_CODE);
                                        mencryptMap.put("OAInterEncryptPara", mencryptData);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    String result_get_userInfo = HttpApi.postRequest(url_get_userInfo, mencryptMap);
                                    Log.e(TAG, "run: result_get_userInfo = " + result_get_userInfo);
                                    LogManagerControl.ShowLog(TAG, result_get_userInfo, "V");
                                    //解析获取用户信息接口
                                    releaseAttestationUserInfo(result_get_userInfo);

                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    }
                } else {
                    handler.sendEmptyMessage(ISNULL_NAME_MSG);
                }
            }
        }).start();
    }


    /**
     * 登陆成功保存标记： 非首次登录
     */
    private void saveFirstLog() {
        // Stores "is_first_start" = "1" in "first_data" with a synchronous commit; only the
        // bound-device success path calls this.
        SharedPreferences sirstDate = getSharedPreferences("first_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = sirstDate.edit();
        editor.putString("is_first_start", "1");
        editor.commit();
    }


    /**
     * 登录返回数据
     * Entity
     *
     * @param json json
     * @return boolean
     */
    protected boolean releaseAttestationLogin(String json) {
        // Tokens and id are cleared before parsing so that a failed parse cannot leave values from
        // a previous attempt for the later steps. mUserName always takes the typed account.
        boolean result = false;
        mTempToken = null;
        mToken = null;
        mUserId = null;
        mUserName = username;
        try {
            // The reply is expected as JSON whose OAInterEncrypt field is DES-decrypted with
            // APP_CODE. If that fails, the exception is printed and the raw text is parsed as it
            // is.
            json = DESUtils.decrypt(new JSONObject(json).getString("OAInterEncrypt"), Constant.APP_CODE);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            Log.d("kkkkkkkkkkkkkkkk",json);
            // Any exception while parsing or reading the bean is caught at the end and leaves
            // result false.
            loginBean = JsonParser.json2Bean(json, LoginBean.class);
            Log.e(TAG, "releaseAttestationLogin: loginBean.getData() = "+loginBean.getData());
            if (loginBean != null) {// 解析数据 data
                // The code is kept for jumpToActivity whether or not the login succeeds.
                mCode = loginBean.getCode();
                // Code "1" is a normal login on a bound device and sets unBinding false; codes "7"
                // and "2" also succeed but set unBinding true, which leads to device verification.
                // Any other code fails and shows the server message.
                if ("1".equals(loginBean.getCode())) {//正常登录成功
                    userDataBean = loginBean.getData();
                    Log.e(TAG, "releaseAttestationLogin: userDataBean =:" + userDataBean);
                    // A success code with no data is still a failure, and the server's message
                    // becomes the toast.
                    if (userDataBean == null || "".equals(userDataBean)) {
                        Log.d("kkkkkkkkkkkkkkkk","登录成功后data为空");
                        result = false;
                        returnMsgStr = loginBean.getMessage();
                    } else {
                        // The user id is also published as the global Constant.USER_ID.
                        Constant.USER_ID = userDataBean.getId();
                        mTempToken = userDataBean.getTempToken();
                        mToken = userDataBean.getToken();
                        mUserId = userDataBean.getId();
                        mUserName = username;
                        // “0”：普通登陆/“1”：采用动态密码登陆
                        if ("1".equals(userDataBean.getDynamicpwd())) {
                            result = true;
                            unBinding = false;
                            mVerfy_token = true;
                        } else {
                            result = true;
                            unBinding = false;
                            mVerfy_token = false;
                        }
                    }

                } else if("7".equals(loginBean.getCode()) || "2".equals(loginBean.getCode())){
                    userDataBean = loginBean.getData();
                    if (userDataBean == null || "".equals(userDataBean)) {
                        result = false;
                        returnMsgStr = loginBean.getMessage();
                    } else {
                        Constant.USER_ID = userDataBean.getId();
                        mTempToken = userDataBean.getTempToken();
                        mToken = userDataBean.getToken();
                        mUserId = userDataBean.getId();
                        mUserName = username;
                        if ("1".equals(userDataBean.getDynamicpwd())) {
                            result = true;
                            unBinding = true;
                            mVerfy_token = true;
                        } else {
                            result = true;
                            unBinding = true;
                            mVerfy_token = false;
                        }
                    }

                } else {
                    result = false;
                    returnMsgStr = loginBean.getMessage();
                }

            }
        } catch (Exception e) {// Json解析异常
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取加密密钥
     *
     * @param result result
     */
    protected void releaseAttestationSecret(String result) {
        // Unlike the login step, this also accepts the "NO_CONNECTION" sentinel and maps it to
        // server_status "1".
        if ("NO_CONNECTION".equals(result)) {
            server_status = "1";
            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
        } else if ("CONNECTION_FAIL".equals(result)) {
            server_status = "2";
            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
        } else if ("CONNECTION_TIME_OUT".equals(result)) {
            server_status = "3";
            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
        } else {
            try {
                // This reply is plain JSON, not decrypted, with an int code, a message and a data
                // part.
                JSONObject jo = new JSONObject(result);
                int code = jo.getInt("code");
                String msg = jo.getString("message");
                LogManagerControl.ShowLog(TAG, msg, "V");
                // Only code 1 continues. Codes -6 and -1 and any other code end as a generic
                // failure; for -1 the two messages are sent in reverse order, but both are still
                // handled.
                switch (code) {
                    case 1:
                        // The data part is read as a string and parsed again as its own JSON
                        // object holding secretkey and servertime.
                        JSONObject data = new JSONObject(jo.getString("data"));
                        entryKey = data.getString("secretkey");
                        servertime = data.getString("servertime");
                        SimpleDateFormat sdFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Date serv = null;
                        // An empty or unparsable server time is skipped silently, and the TOTP
                        // clock then gets no server time from this reply.
                        if (servertime != null && !"".equals(servertime)) {
                            try {
                                serv = sdFormat.parse(servertime);
                            } catch (Exception ex) {
                            }
                        }
                        if (serv != null) {
                            mTotpClock.saveServerTimeMillis(serv.getTime());
                        }
                        // 获取动态密码
                        saveAndStartTask();
                        break;
                    case -6:
                        server_status = "2";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        break;
                    case -1:
                        server_status = "2";
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        break;
                    default:
                        server_status = "2";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        break;
                }
            } catch (JSONException e1) {
                // A malformed reply or missing keys end as a generic failure with server_status
                // "2".
                e1.printStackTrace();
                server_status = "2";
                handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                handler.sendEmptyMessage(FINISH_DIALOG_MSG);
            }

        }
    }

    /**
     * 验证动态密码
     *
     * @param result result
     */
    protected void releaseAttestationDynamicpwd(String result) {
        // Cleared first so that only a code-"1" reply from this call can allow the user-info step.
        mCheckDynamicpwd = false;
        if ("NO_CONNECTION".equals(result)) {
            server_status = "1";
            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
        } else if ("CONNECTION_FAIL".equals(result)) {
            server_status = "2";
            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
        } else if ("CONNECTION_TIME_OUT".equals(result)) {
            server_status = "3";
            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
        } else {
            try {
                // The verify reply is parsed straight into LoginBean without the OAInterEncrypt
                // decryption used by the other steps.
                LoginBean mloginBean = JsonParser.json2Bean(result,
                        LoginBean.class);
                LoginBean.LoginDataBean mUserDataBean = mloginBean.getData();
                String code = mloginBean.getCode();
                if ("1".equals(code)) {
                    mCheckDynamicpwd = true;
                    LogManagerControl.ShowLog(TAG, "验证动态密码成功", "V");
                    // The token from this reply replaces mToken for the user-info request and for
                    // saveUserInfo.
                    mToken = mUserDataBean.getToken();
                } else {
                    LogManagerControl.ShowLog(TAG, code, "V");
                    // A rejection code shows the server's message through
                    // ISNOT_VERFIY_WITH_TEMP_TOKEN, or a fallback text when it is empty.
                    mMessage_Check_Dynamic = mloginBean.getMessage();
                    handler.sendEmptyMessage(ISNOT_VERFIY_WITH_TEMP_TOKEN);
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                }
            } catch (Exception e) {
                // A parse error or missing data lands here and ends as a generic failure.
                e.printStackTrace();
                server_status = "2";
                handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                handler.sendEmptyMessage(FINISH_DIALOG_MSG);
            }
        }
    }

    /**
     * Parses the profile reply and ends the login by sending either the success, departed-user or
     * a failure message.
     */
    protected void releaseAttestationUserInfo(String result) {

        if ("NO_CONNECTION".equals(result)) {
            server_status = "1";
            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
        } else if ("CONNECTION_FAIL".equals(result)) {
            server_status = "2";
            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
        } else if ("CONNECTION_TIME_OUT".equals(result)) {
            server_status = "3";
            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
        } else {
            try {
                // Same decrypt-or-keep-raw handling as releaseAttestationLogin.
                result = DESUtils.decrypt(new JSONObject(result).getString("OAInterEncrypt"), Constant.APP_CODE);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                // Replaces loginBean and userDataBean with the profile, which saveUserInfo and the
                // jump methods read next.
                loginBean = JsonParser.json2Bean(result,LoginBean.class);
                userDataBean = loginBean.getData();
                String code = loginBean.getCode();
                if ("1".equals(code)){
                    if (userDataBean == null || "".equals(userDataBean)) {
                        server_status = "2";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    }else {
                        // With code "1" and data present, status "5" blocks login as a departed
                        // user; any other status counts as success.
                        if (userDataBean.getStatus() != null && "5".equals(userDataBean.getStatus())) {//状态是5时提示该用户已离职
                            LogManagerControl.ShowLog(TAG,"该用户已离职;不能登陆", "V");
                            handler.sendEmptyMessage(USER_DIMISSION);
                        } else {
                            LogManagerControl.ShowLog(TAG,"获取用户信息成功", "V");
                            handler.sendEmptyMessage(ISOK_GET_USER_INFO);
                        }
                    }
                }else {
                    LogManagerControl.ShowLog(TAG,code, "V");
                    // A non-"1" code reuses the dynamic-password failure message and toast.
                    mMessage_Check_Dynamic = loginBean.getMessage();
                    handler.sendEmptyMessage(ISNOT_VERFIY_WITH_TEMP_TOKEN);
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                }
            } catch (Exception e) {
                e.printStackTrace();
                server_status = "2";
                handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                handler.sendEmptyMessage(FINISH_DIALOG_MSG);
            }
        }
    }


    /**
     * Passes the profile as extras with flag "gestureVerify" and finishes this screen so that Back
     * does not return to login.
     */
    private void jumpToMainActivity(Class<?> goalClass) {
        Intent intent;
        String useId = userDataBean.getId();
        String email = userDataBean.getEmail();
        String name = userDataBean.getName();
        String type = userDataBean.getType();
        String companyId = userDataBean.getCompanyId();
        String token = userDataBean.getToken();
        flag = "gestureVerify";
        intent = new Intent(LoginActivity.this, goalClass);
        intent.putExtra("useId", useId);
        intent.putExtra("email", email);
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        intent.putExtra("companyId", companyId);
        intent.putExtra("token", token);
        intent.putExtra("username", username);
        intent.putExtra("flag", flag);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Starts the next screen with the profile as extras, then finishes this one and clears the
     * password field.
     */
    private void jumpToActivity(Class<?> goalClass) {

        Intent intent = new Intent(LoginActivity.this, goalClass);
        String useId = userDataBean.getId();
        String email = userDataBean.getEmail();
        String name = userDataBean.getName();
        String mobile = userDataBean.getMobile();
        String type = userDataBean.getType();
        String companyId = userDataBean.getCompanyId();
        String token = userDataBean.getToken();
        flag = "setGesture";
        // bindingCode is added only for login codes "7" or "2"; for code "1" the extra is absent.
        if ("7".equals(mCode)){
            intent.putExtra("bindingCode","7");
        } else if ("2".equals(mCode)){
            intent.putExtra("bindingCode","2");
        }
        intent.putExtra("useId", useId);
        intent.putExtra("email", email);
        intent.putExtra("name", name);
        intent.putExtra("mobile", mobile);
        intent.putExtra("type", type);
        intent.putExtra("companyId", companyId);
        intent.putExtra("token", token);
        intent.putExtra("username", username);
        // The "setGesture" flag is sent only to the gesture-setup screen and not to the
        // equipment-check screen.
        if (goalClass == SetGesturesPasswordNewActivity.class){
            intent.putExtra("flag", flag);
        }

        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
        login_PSword.setText("");
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo() {
        // Reads the profile from the user-info reply and stores it in preferences and Constant
        // globals for later screens and for prefilling the account.
        String useId = userDataBean.getId();
        String certificatenum = userDataBean.getCertificatenum();

        String loginId = userDataBean.getLoginId();
        String email = userDataBean.getEmail();
        String name = userDataBean.getName();
        String mobile = userDataBean.getMobile();
        String type = userDataBean.getType();
        String city = userDataBean.getCity();
        String information = userDataBean.getInformation();
        String imgUrl = userDataBean.getImgUrl();
        String job = userDataBean.getJob();
        String companyId = userDataBean.getCompanyId();
        String departmentName = userDataBean.getDepartmentName();
        String departmentId = userDataBean.getDepartmentId();
        String token = userDataBean.getToken();
        String subCompanyName = userDataBean.getSubCompanyName();
        String cyctype = userDataBean.getCyctype();
        String showLevel = userDataBean.getShowLevel();
        String status = userDataBean.getStatus();
        String loginType = userDataBean.getLoginType();
        String pctoken = userDataBean.getPctoken();
        String showAskLeavingFlag = userDataBean.getShowAskLeavingFlag();
        String isLimitCode = userDataBean.getIsLimitCode();
        String isLimitMsg = userDataBean.getIsLimitMsg();
        String iscall = userDataBean.getIscall();
        String positionSwitch = userDataBean.getPositionSwitch();
        String fastCoordSwitch = userDataBean.getFastCoordSwitch();
        // An empty or missing positionSwitch defaults to "1", so tracking is on unless the server
        // sends another value.
        if (com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(positionSwitch)){
            positionSwitch="1";
        }
        if(positionSwitch.equals("1")){
            // With positionSwitch "1", TraceService is started right at login.
            startService(new Intent(LoginActivity.this, TraceService.class));
        }
        if (positionSwitch.equals("1")){
        }
        long time=System.currentTimeMillis();
        SimpleDateFormat  simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String writetime=simpleDateFormat.format(time);
        // Appends a timestamped line holding the bean's text to the JSON log through JsonLogUtils.
        JsonLogUtils.writeJsonLog("=========  LOGIN  SAVEUSERINFO  "+writetime+"  =========" +userDataBean.toString(),true);
        // 将用户信息保存在本地，以便下次登陆显示
        SharedPreferences user_data = getApplicationContext().getSharedPreferences("user_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = user_data.edit();
        //oa_token
        editor.putString("pctoken", "oa_token=" + pctoken);
        editor.putString("oa_token", pctoken);

        editor.putString("username", username);
        editor.putString("certificatenum", certificatenum);
        // "token" first gets mToken and is overwritten below by the profile's own token when that
        // one is non-empty.
        editor.putString("token", mToken);
        editor.putString("useId", useId);
        editor.putString("loginId", loginId);
        editor.putString("name", name);
        editor.putString("information", information);
        editor.putString("imgUrl", imgUrl);
        editor.putString("job", job);
        editor.putString("email", email);
        editor.putString("mobile", mobile);
        editor.putString("type", type);
        editor.putString("city", city);
        editor.putString("companyId", companyId);
        editor.putString("departmentId", departmentId);
        editor.putString("isLimitCode", isLimitCode);
        editor.putString("isLimitMsg", isLimitMsg);
        editor.putString("positionSwitch", positionSwitch);
        editor.putString("fastCoordSwitch", fastCoordSwitch);

        // Only a non-empty profile token replaces the mToken value stored above.
        if (!TextUtils.isEmpty(token)) {
            editor.putString("token", token);
        }

        editor.putString("departmentName", departmentName);
        editor.putString("subCompanyName", subCompanyName);
        editor.putString("deviceId", deviceId);
        editor.putString("cyctype", cyctype);
        editor.putString("showLevel", showLevel);
        editor.putString("status", status);
        editor.putString("loginType", loginType);
        editor.putString("showAskLeavingFlag", showAskLeavingFlag);
        editor.putString("iscall", iscall);

        editor.commit();
        // The result of commit decides which log line is written.
        if (editor.commit())
            LogManagerControl.ShowLog(TAG,"保存用户信息成功", "V");
        else
            LogManagerControl.ShowLog(TAG,"保存用户信息失败", "V");
        // Publishes the access token and login id as Constant globals for other parts of the app.
        Constant.ACCESSTOKEN = mToken;
        Constant.USERNAME = loginId;
        Constant.USERNAME = loginId;
        // Elapsed time from the tap-started thread to the saved profile, in milliseconds.
        long mShwoNeedTime = System.currentTimeMillis()-startTime;
        LogManagerControl.ShowLog(TAG,"登陆结束,need time="+mShwoNeedTime, "V");
    }

    /**
     * 显示登录动画
     */
    private void showDialog() {
        // The dialog is created once and reused, so repeated logins show the same instance.
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(this, true, "正在登录，请稍候...");
        }
        myProgressDialog.show();
    }

    /**
     * 隐藏登录动画
     */
    private void finishDialog() {
        // Does nothing when the dialog was never created or is already hidden, so the extra
        // FINISH_DIALOG_MSG messages do no harm.
        if (myProgressDialog != null && myProgressDialog.isShowing())
            myProgressDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back is consumed here; the confirm dialog gets the handler and code 0, and the
            // handler performs the exit when it is confirmed.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                CommonDialog commonDialog = new CommonDialog(LoginActivity.this, handler, LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG, "",
                        getString(R.string.logout_message), 3);
                commonDialog.show();

                return true;
            }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取动态密码
     */
    private void saveAndStartTask() {
        // Asks the OTP provider for the next code under the account name "oa", with the key passed
        // through pureKey. An empty result or an exception leaves mDynamicpwd null, so loginThread
        // stops before the verify request.
        mDynamicpwd = null;
        try {
            mDynamicpwd = mOtpProvider.getNextCode("oa",
                    pureKey(entryKey));
            if(StringUtils.isNullOrEmpty(mDynamicpwd)) {
                server_status = "2";
                handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                handler.sendEmptyMessage(FINISH_DIALOG_MSG);
            }
        } catch (OtpSourceException e) {
            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
            // This runs on the login thread, so the toast is posted to the handler;
            // ToastMessage("") shows the fallback failure text.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastMessage("");
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * 解析动态密码
     *
     * @param secret secret
     * @return secret
     */
    public String pureKey(String secret) {
        // Replaces every '1' with 'I' and every '0' with 'O'; for example "A1B0C" becomes "AIBOC".
        return secret.replace('1', 'I').replace('0', 'O');
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 提示请求失败
     *
     * @param message 提示信息
     */
    public void ToastMessage(String message) {
        // An empty message falls back to the generic failure text.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(LoginActivity.this, message, Constant.TOAST_TIME).show();
        } else {
            Toast.makeText(LoginActivity.this, "登录失败，请稍后重试", Constant.TOAST_TIME).show();
        }
    }

    /**
     * Device-local time in the same "yyyy-MM-dd HH:mm:ss" pattern used to parse servertime, sent
     * as cPhoneTime.
     */
    public String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }

}

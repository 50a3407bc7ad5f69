/*
 * Shows one app version's number, release time and change notes, fetched by the record id passed
 * in the "versionRecodeId" intent extra. requestData runs on a worker thread: it refills empty
 * credentials in Constant, serializes them with the id to JSON, DES-encrypts the result into
 * OAInterEncryptPara and posts it. The reply is classified as no network, connection failure,
 * parse failure or success. isParseVersionDetails decrypts an appencrypt field when present and
 * turns the result code into mContentBean and mParserFailFlag. Each outcome returns to handler as
 * a message, which shows toasts, fills the TextViews through populateUI and shows or dismisses the
 * progress dialog.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.VersionContentBean;
import cn.com.pelveno.fang_com.personal_center.protocol.VersionUpdateContentBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本详情界面
 */
public class AppVersionDetailsActivity extends InitActivity {
    private static final String TAG = "AppVersionDetailsActivity";
    private TextView mVersionNameTv;
    private TextView mVersionUpdateDateTv;
    private TextView mVersionUpdateContentTv;

    private VersionContentBean mContentBean;
    /**
     * "1" means no network and "2" means a connection failure. It is set on the worker thread
     * before NET_NO_CONNECTION_MSG is sent, so handleMessage picks the matching toast.
     */
    private String server_status = "2";
    /**
     * Message codes passed from the worker thread to handler; each is handled by one case in
     * handleMessage.
     */
    private final int ISNOT_ANALYSIS_JSON_MSG = 0x01;
    private final int ISOK_ANALYSIS_JSON_MSG = 0x02;
    private final int NET_NO_CONNECTION_MSG = 0x03;
    private final int SHOW_DIALOG_MSG = 0x04;
    private final int FINISH_DIALOG_MSG = 0x05;
    //进度条
    private MyProgressDialog myProgressDialog;
    //解析失败的标识  0：未解析 1：解析失败 2：解析的code=7，被挤下线
    private int mParserFailFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version_details);
        initView();
        initData();
    }

    private void initView() {
        ImageButton backImageButton = (ImageButton) findViewById(R.id.title_left_imageButton);
        backImageButton.setBackgroundResource(R.drawable.back_click_file);
        backImageButton.setVisibility(View.VISIBLE);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        MyTextView titleTextView = (MyTextView) findViewById(R.id.name_title_main_textView);
        titleTextView.setText(R.string.version_introduce);
        titleTextView.setVisibility(View.VISIBLE);


        mVersionNameTv = (TextView) findViewById(R.id.details_version_name);
        mVersionUpdateDateTv = (TextView) findViewById(R.id.version_update_date);
        mVersionUpdateContentTv = (TextView) findViewById(R.id.version_update_content);
    }

    /**
     * The starting intent is expected to carry extras. An empty or missing versionRecodeId closes
     * the screen with a toast instead of sending a request.
     */
    private void initData() {
        //通过id，将id数据请求内容
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("versionRecodeId"))) {
            requestData(getIntent().getExtras().getString("versionRecodeId"));
        } else {
            finish();
            Toast.makeText(mContext, "请求失败，请稍候重试！", Toast.LENGTH_LONG).show();
        }
    }

    private void requestData(final String recordId) {
        // Queued before the thread starts, so the dialog is shown on the main thread ahead of any
        // result message from the worker.
        handler.sendEmptyMessage(SHOW_DIALOG_MSG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> mParams = new HashMap<String, String>();

                SharedPreferences sharedPreferences = null;
                // isSp ensures the "user_data" preferences are opened at most once, even when both
                // the token and the user id are empty.
                boolean isSp = false;
                // 获取token，如果为空再从sharedPreference中获取
                if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                    if (!isSp) {
                        isSp = true;
                        sharedPreferences = mContext.getSharedPreferences("user_data", MODE_PRIVATE);
                    }
                    Constant.ACCESSTOKEN = sharedPreferences.getString("token", "");
                }
                if (TextUtils.isEmpty(Constant.USER_ID)) {
                    if (!isSp) {
                        isSp = true;
                        sharedPreferences = mContext.getSharedPreferences("user_data", MODE_PRIVATE);
                    }
                    Constant.USER_ID = sharedPreferences.getString("useId", "");
                }
                if (TextUtils.isEmpty(Constant.DEVICEID)) {
                    Constant.DEVICEID = Utils.getDeviceId(mContext);
                }

                /* appVersionId：APP版本ID
                 * token：用户令牌
                 * deviceId：设备ID
                 * resourceIdRsa：用户资源ID*/
                mParams.put("appVersionId", recordId);
                mParams.put("token", Constant.ACCESSTOKEN);
                mParams.put("deviceId", Constant.DEVICEID);
                mParams.put("resourceIdRsa", Constant.USER_ID);

                UtilsLog.e("xxxx", "-----APP升级列表接口-----");

                // The parameter map is turned into one JSON object and then DES-encrypted with
                // Constant.APP_CODE.
                String mJsonStr = new Gson().toJson(mParams);
                //加密
                Map<String, String> entityMap = new HashMap<>();
                String jsonParam = "";//加密后json字符串
                // If encryption throws, entityMap stays empty and the request is still posted,
                // without the OAInterEncryptPara field.
                try {
                    jsonParam = DESUtils.encrypt(mJsonStr, Constant.APP_CODE);
                    entityMap.put("OAInterEncryptPara", jsonParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Constant.PETFINET_TYPE is the prefix; the method query parameter selects
                // getAppVersionContent on appUpgradeRecordAct.do.
                String path = Constant.PETFINET_TYPE + "app/record/appUpgradeRecordAct.do?method=getAppVersionContent";
                LogManagerControl.ShowLog(TAG, "url= " + path, "V");
                // NO_CONNECTION and CONNECTION_FAIL are marker strings put in place of a body, so
                // the checks below can tell them apart from a real reply.
                String json = "";
                // Utils.isHaveInternet is checked first, so an offline device skips the request
                // and reports NO_CONNECTION.
                if (Utils.isHaveInternet(mContext)) {
                    try {
                        json = HttpApi.postRequest(path, entityMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        json = "CONNECTION_FAIL";
                    }
                } else {
                    json = "NO_CONNECTION";
                }
                LogManagerControl.ShowLog(TAG, "json=" + json, "V");
                // Both failure branches send their toast message before FINISH_DIALOG_MSG. The
                // success branch sends only ISOK_ANALYSIS_JSON_MSG, whose handler case dismisses
                // the dialog itself.
                if ("NO_CONNECTION".equals(json)) {
                    server_status = "1";
                    handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    LogManagerControl.ShowLog(TAG, "无网络", "V");
                } else if ("CONNECTION_FAIL".equals(json)) {
                    server_status = "2";
                    handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
                } else if (!isParseVersionDetails(json)) {
                    handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    LogManagerControl.ShowLog(TAG, "解析JSON失败", "V");
                } else {
                    handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
                }
            }
        }).start();
    }

    /**
     * Returns true only when the parsed code is "1". If the body is a JSON object with a non-empty
     * appencrypt field, that field is decrypted with Constant.WALLET_DES_KEY and parsed in place
     * of the outer body. A body that is not JSON, lacks appencrypt or fails to decrypt is caught
     * and parsed as-is.
     */
    private boolean isParseVersionDetails(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!StringUtils.isEmpty(jsonObject.getString("appencrypt"))) {
                String value = jsonObject.getString("appencrypt");
                //解密
                value = DESUtils.decrypt(value,Constant.WALLET_DES_KEY);
                LogManagerControl.ShowLog(TAG, "解密后的json=" + value, "V");
                json = value;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mContentBean == null) {
            mContentBean = new VersionContentBean();
        }

        mContentBean = JsonParser.json2Bean(json, VersionContentBean.class);
        if (null != mContentBean) {
            // Code "0" sets flag 1 for the retry toast. Code "7" dismisses the dialog, calls
            // Utils.userLogined and sets flag 2 for the logged-in-elsewhere toast. Code "-50"
            // opens LoginActivity and still returns false, leaving the flag unchanged.
            if ("0".equals(mContentBean.getCode())) {
                mParserFailFlag = 1;
                return false;
            } else if ("1".equals(mContentBean.getCode())) {
                return true;
            } else if ("7".equals(mContentBean.getCode())) {
                mParserFailFlag = 2;
                finishDialog();//code=7时提示被挤下线
                Utils.userLogined(mContext);
                return false;
            } else if ("-50".equals(mContentBean.getCode())) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
            }
        }

        return false;
    }

    /**
     * Built during construction on the main thread, so each case runs on the main looper and can
     * touch the views and the dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ISNOT_ANALYSIS_JSON_MSG://解析JSON失败
                    if (mParserFailFlag == 1) {
                        Toast.makeText(mContext, "数据加载失败,请重试！", Constant.TOAST_TIME).show();
                    } else if (mParserFailFlag == 2) {
                        Toast.makeText(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case NET_NO_CONNECTION_MSG:
                    if ("1".equals(server_status)) {
                        Toast.makeText(mContext, R.string.no_net_connection, Constant.TOAST_TIME).show();
                    } else {
                        Toast.makeText(mContext, R.string.connection_fail, Constant.TOAST_TIME).show();
                    }
                    break;
                case ISOK_ANALYSIS_JSON_MSG://解析成功,UI界面显示数据
                    populateUI();
                    finishDialog();
                    break;
                case SHOW_DIALOG_MSG: // 加载提示
                    showDialog();
                    break;
                case FINISH_DIALOG_MSG:
                    finishDialog();
                    break;
            }
        }
    };

    /**
     * Returns early if parsing left mContentBean null. A field whose value is empty leaves its
     * TextView at the layout's text instead of blanking it.
     */
    private void populateUI() {
        if (null == mContentBean) {
            return;
        }
        VersionUpdateContentBean bean = mContentBean.getData();
        if (!StringUtils.isEmpty(bean.getVersion())) {
            //版本号
            mVersionNameTv.setText(bean.getVersion());
        }
        if (!StringUtils.isEmpty(bean.getVersionTime())) {
            //版本更新时间
            mVersionUpdateDateTv.setText(bean.getVersionTime());
        }
        if (!StringUtils.isEmpty(bean.getVersionContent())) {
            //版本更新内容
            mVersionUpdateContentTv.setText(bean.getVersionContent());
        }
    }

    // 进度条
    private void showDialog() {
        // The dialog is created once and reused, so each SHOW_DIALOG_MSG shows the same instance.
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
        }
        myProgressDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so the code-7 path and
     * FINISH_DIALOG_MSG can both call it for one request.
     */
    private void finishDialog() {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    protected void onDestroy() {
        // Dismisses a dialog that is still showing when the activity is destroyed, for example
        // when the worker's result has not arrived yet.
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}

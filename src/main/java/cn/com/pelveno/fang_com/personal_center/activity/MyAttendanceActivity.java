/*
 * Shows the attendance menu with a phone sign-in entry and a sign-in record entry, and on a
 * sign-in tap asks the server for the user's attendance point before choosing the next screen. The
 * request runs on a worker thread. It puts the device id and token into a JSON map, encrypts it
 * with DESUtils under Constant.APP_CODE and posts it as one form field. The worker changes no
 * views: it records its outcome in server_status and pointDataBean and posts message codes to the
 * handler. The handler runs on the main thread and shows or hides the dialog, shows toasts and
 * starts activities.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.AttendancePointBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的考勤页面
 *
 */

public class MyAttendanceActivity extends InitActivity implements View.OnClickListener, ActivityInterface {
    private String TAG = "MyAttendanceActivity";
    /**
     * Chooses the toast for NET_NO_CONNECTION_MSG: "1" gives the no-network text and any other
     * value gives the connection-failed text. The worker assigns it before posting that message,
     * so the handler reads the value for the current request.
     */
    private String server_status = "2"; // 网络请求状态
    private MyProgressDialog myProgressDialog; // 自定义进度对话窗口
    /**
     * Assigned by the worker only when the response code is "1", before ISOK_ANALYSIS_DATACODE_MSG
     * is posted; the handler reads it to pick the sign-in destination.
     */
    private AttendancePointBean.PointDataBean pointDataBean;
    /**
     * These values serve only as Message.what codes between the worker and the handler, so each
     * must stay distinct.
     */
    private final int SHOW_DIALOG_MSG = 1;
    private final int FINISH_DIALOG_MSG = 2;
    private final int NET_NO_CONNECTION_MSG = 3;
    private final int ISOK_ANALYSIS_DATACODE_MSG = 7;
    private final int ISNOT_ANALYSIS_DATACODE_MSG = 8;
    private final int EQUIPMENT_CHANGED_MSG = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, or findViewById would return
        // null.
        setContentView(R.layout.activity_myattendance);
        initView();
        initData();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initView() {
        ImageButton back_ImageBtn = (ImageButton) findViewById(R.id.title_left_imageButton);
        back_ImageBtn.setBackgroundResource(R.drawable.back_click_file);
        back_ImageBtn.setVisibility(View.VISIBLE);
        back_ImageBtn.setOnClickListener(this);
        MyTextView mNameTextView = (MyTextView) findViewById(R.id.name_title_main_textView);
        mNameTextView.setText(R.string.my_attendance);
        mNameTextView.setVisibility(View.VISIBLE);

        RelativeLayout mPhoneSignRLayout = (RelativeLayout) findViewById(R.id.phone_sign_zone); // 手机签到
        mPhoneSignRLayout.setOnClickListener(this);
        RelativeLayout mPhoneSignRecordRLayout = (RelativeLayout) findViewById(R.id.phone_sign_zone_record); // 签到记录
        mPhoneSignRecordRLayout.setOnClickListener(this);
    }

    /**
     * Left empty: nothing is preloaded, and the attendance request is sent only when the sign-in
     * entry is tapped.
     */
    @Override
    public void initData() {
    }

    /**
     * 跳转Activity
     */
    private void jumpToActivity(Class<?> goalCls) {
        // Starts goalCls with no extras; the push-left animation is set right after startActivity
        // so it applies to that transition.
        Intent userIntent = new Intent(MyAttendanceActivity.this, goalCls);
        startActivity(userIntent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // The title back button follows the same steps as the hardware back key in onKeyDown: go
        // back, then play the push-right animation.
        case R.id.title_left_imageButton:
            onBackPressed();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        case R.id.phone_sign_zone:
            // Sign-in opens no screen here; the handler picks the screen once the server's answer
            // is parsed.
            getAttendancePointThread();
            break;
        case R.id.phone_sign_zone_record:
            jumpToActivity(AttendanceRecordActivity.class);
            break;
        default:
            break;
        }
    }

    /**
     * 后台运行获取考勤点
     */
    private void getAttendancePointThread() {
        // Taps that come too fast after the previous one are dropped, so repeated taps do not
        // start a request thread each.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Posted first so the progress dialog is shown on the main thread while the
                    // request is in flight.
                    handler.sendEmptyMessage(SHOW_DIALOG_MSG);
                    Map<String, String> map = new HashMap<String, String>();
                    String userLongitude = "";
                    String userLatitude = "";
                    map.put("userLongitude", userLongitude);
                    map.put("userLatitude", userLatitude);
                    String url = Constant.PETFINET_TYPE + Constant.GET_DFEAULT_DATA;
                    SharedPreferences mSharedPreferences = null;
                    if (mSharedPreferences == null) {
                        mSharedPreferences = mContext.getSharedPreferences("user_data", MODE_PRIVATE);
                    }

                    if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                        Constant.ACCESSTOKEN = mSharedPreferences.getString("token", "");
                    }
                    if (TextUtils.isEmpty(Constant.DEVICEID)) {
                        Constant.DEVICEID = mSharedPreferences.getString("deviceId", "");
                    }
                    map.put("deviceId", Constant.DEVICEID);
                    map.put("token", Constant.ACCESSTOKEN);
                    // The JSON object holds the keys userLongitude, userLatitude, deviceId and
                    // token, in whatever order the HashMap iterates.
                    String json = new Gson().toJson(map);
                    Map<String, String> parmsMap = new HashMap<String, String>();
                    // If encryption throws, parmsMap stays empty and the post still goes out
                    // without parameters; the server's reply then decides the path.
                    try {
                        String returnJson = DESUtils.encrypt(json, Constant.APP_CODE);
                        parmsMap.put("OAInterEncryptPara", returnJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LogManagerControl.ShowLog(TAG, "url= " + url, "V");
                    String resultStr = "";
                    // With no network the post is skipped; an exception from postRequest is also
                    // turned into NO_CONNECTION, which leads to the no-network toast through
                    // server_status "1".
                    if (Utils.isHaveInternet(mContext)) {
                        try {
                            resultStr = HttpApi.postRequest(url, parmsMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            resultStr = "NO_CONNECTION";
                        }
                    } else {
                        resultStr = "NO_CONNECTION";
                    }

                    LogManagerControl.ShowLog(TAG, resultStr, "V");
                    // On failure the error message is posted before FINISH_DIALOG_MSG, so the
                    // toast appears and then the dialog closes.
                    if ("NO_CONNECTION".equals(resultStr)) {
                        server_status = "1";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    } else if ("CONNECTION_FAIL".equals(resultStr) || "CONNECTION_TIME_OUT".equals(resultStr)) {
                        server_status = "2";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    } else {
                        try {
                            AttendancePointBean attendanceSignBean = new AttendancePointBean();
                            // A null parse result is handled like a failed connection:
                            // server_status is set to "2" and the connection-failed toast is
                            // shown.
                            attendanceSignBean = JsonParser.json2Bean(resultStr, AttendancePointBean.class);
                            if (null != attendanceSignBean) {
                                // Code "1" means success, "7" means the bound device changed, and
                                // any other code gives the generic failure toast. FINISH is posted
                                // first so the dialog closes before the next screen or toast.
                                if ("1".equals(attendanceSignBean.getCode())) {
                                    pointDataBean = attendanceSignBean.getData();
                                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                                    handler.sendEmptyMessage(ISOK_ANALYSIS_DATACODE_MSG);
                                } else if ("7".equals(attendanceSignBean.getCode())) {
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

    /**
     * 显示对话框
     */
    private void showDialog() {
        // Built once on first use and reused on later taps.
        if (null == myProgressDialog) {
            myProgressDialog = new MyProgressDialog(MyAttendanceActivity.this, true, "数据请求中，请稍候...");
        }
        myProgressDialog.show();
    }

    /**
     * 结束对话框
     */
    private void finishDialog() {
        // Dismisses only a dialog that exists and is showing, so a FINISH message with no dialog
        // open does nothing.
        if (null != myProgressDialog && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * creates it. This field is initialised when the activity is built on the main thread, so
     * handleMessage may update the UI.
     */
    private Handler handler = new Handler() {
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
                    Toast.makeText(MyAttendanceActivity.this, R.string.no_net_connection, Constant.TOAST_TIME).show();
                } else {
                    Toast.makeText(MyAttendanceActivity.this, R.string.connection_fail, Constant.TOAST_TIME).show();
                }
                break;
            case ISOK_ANALYSIS_DATACODE_MSG:
            	// Routing: type "1" with an empty coordId opens BindAttendancePointActivity; type
            	// "1" with a coordId, or type "2" whatever the coordId, opens
            	// MyOfficeSignActivity. A null bean or any other type shows the failure toast.
            	// Example: type "1" and coordId "" open the bind screen.
            	String type = pointDataBean == null ? null : pointDataBean.getCoordType();
            	String coordId = pointDataBean == null ? null : pointDataBean.getCoordId();
            	if("1".equals(type)){
            		if(StringUtils.isNullOrEmpty(coordId)){//绑定考勤点位
            			Intent intent = new Intent(MyAttendanceActivity.this, BindAttendancePointActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            		}else{//签到
            			Intent intent = new Intent(MyAttendanceActivity.this, MyOfficeSignActivity.class);
            			startActivity(intent);
            			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            		}
            	}else if("2".equals(type)){//签到
        			Intent intent = new Intent(MyAttendanceActivity.this, MyOfficeSignActivity.class);
        			startActivity(intent);
        			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            	}else{
            		Toast.makeText(MyAttendanceActivity.this, "获取数据失败,请稍后重试", Constant.TOAST_TIME).show();
            	}
                break;
            case ISNOT_ANALYSIS_DATACODE_MSG:

                Toast.makeText(MyAttendanceActivity.this, "获取数据失败,请稍后重试", Constant.TOAST_TIME).show();
                break;
            case EQUIPMENT_CHANGED_MSG:
                // A device change ends the session: after the toast, Utils.userLogined is called
                // and this activity finishes.
                Toast.makeText(MyAttendanceActivity.this, "绑定设备已变更,请重新登录", Constant.TOAST_TIME).show();
                Utils.userLogined(MyAttendanceActivity.this);
                finish();
                break;
            default:
                break;
            }
        }
    };

    @SuppressWarnings("static-access")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is handled here and returns true so the framework does not handle the key a second
        // time; any other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

}

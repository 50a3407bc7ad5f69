/*
 * Shows the app's version-history list inside a Cordova web view. onCreate sets the layout and
 * title bar, then a worker thread fills any empty credentials in Constant, builds a query string
 * and posts PARAM_ISREADE. On the main thread, the handler then loads the local index2.html page
 * with that query. makeWebView wraps the layout's own SystemWebView, and createViews only applies
 * the optional background color and focus to it.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import cn.com.pelveno.fang_com.CordovaActivityInheritor;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.Utils;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * 描述：版本历史记录界面
 */
public class AppHistoryVersionsListActivity extends CordovaActivityInheritor {
    private static final String TAG = "AppHistoryVersionsListActivity";
    //参数准备完成的消息
    private static final int PARAM_ISREADE = 0x4d;
    //cordova原生
    private SystemWebView systemWebView;
    /**
     * Kept as a string because it is concatenated directly into param as the pageNum value.
     */
    private String pageNum = "20";//每页显示条数

    /**
     * Written by the worker thread in initData and read on the main thread in handleMessage;
     * sending the message after the write orders the two.
     */
    private String param = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which looks up the title bar views and cordova_webview in
        // this layout.
        setContentView(R.layout.activity_app_history_versionslist);
        initView();
        initData();
    }

    private void initView() {
        systemWebView = (SystemWebView) findViewById(R.id.cordova_webview);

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
        titleTextView.setText(R.string.version_list_records);
        titleTextView.setVisibility(View.VISIBLE);
    }

    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = null;
                // isSp ensures the "user_data" preferences are opened at most once, even when both
                // the token and the user id are empty.
                boolean isSp = false;

                // Values already in Constant are reused; only empty ones are refilled, and the
                // loaded values are stored back into those shared static fields.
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
                // Values are joined without URL encoding. With token "abc", device id "d1" and
                // user id "u9", this gives
                // pageNum=20&token=abc&deviceId=d1&resourceIdRsa=u9&mobileType=1&type= followed by
                // Constant.VERSIONHISTORY.
                param = "pageNum=" + pageNum + "&token=" + Constant.ACCESSTOKEN + "&deviceId=" +
                        Constant.DEVICEID + "&resourceIdRsa=" + Constant.USER_ID + "&mobileType=1&type=" + Constant.VERSIONHISTORY;
                Message msg = Message.obtain();
                msg.what = PARAM_ISREADE;
                // The page load goes through handler because loadUrl works on the web view, which
                // belongs to the main thread.
                AppHistoryVersionsListActivity.this.handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs on the
     * main looper.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PARAM_ISREADE:
                    loadUrl("file:///android_asset/www/index2.html?" + param);
                    break;
            }
        }
    };
    @Override
    protected void createViews() {
        // A background is applied only when the Cordova preferences define BackgroundColor;
        // Color.BLACK is merely the getInteger fallback.
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            // Background of activity:
            appView.getView().setBackgroundColor(backgroundColor);
        }


        appView.getView().requestFocusFromTouch();
    }

    @Override
    protected CordovaWebView makeWebView() {
        // Looks up the layout's cordova_webview, so this works only after setContentView has run.
        SystemWebView webView = (SystemWebView) findViewById(R.id.cordova_webview);
        return new CordovaWebViewImpl(new SystemWebViewEngine(webView));
    }
}

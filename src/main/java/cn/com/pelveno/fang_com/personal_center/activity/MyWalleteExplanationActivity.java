/*
 * Shows a paged help-center question list with pull-to-refresh and load-more. onCreate builds the
 * views, then initData asks for page 1. requestData runs the request on a background thread: it
 * fills missing credentials, encrypts the parameters, posts them and parses the reply with
 * isParseHistoryVersion. The worker thread reports back by sending message codes to handler, which
 * fills the adapter, closes the dialog and ends the pull gesture on the main thread. mCurrentPage,
 * mTotalPage and the isDoneRefresh/isLoadMore flags are shared between the pull callbacks, the
 * worker thread and the handler. Together they decide which page to fetch and whether results
 * replace or extend the list.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.adapter.InstructAdapter;
import cn.com.pelveno.fang_com.personal_center.protocol.AllQABean;
import cn.com.pelveno.fang_com.personal_center.protocol.EachQABean;
import cn.com.pelveno.fang_com.personal_center.protocol.QADetailsBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.PullToRefreshView;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的钱包说明Activity
 */
public class MyWalleteExplanationActivity extends InitActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private static final String TAG = "MyWalleteExplanationActivity";
    private Context mContext;
    /**
     * Holds the last parsed reply. It is written on the worker thread and read by populateListUI
     * after handler receives ISOK_ANALYSIS_JSON_MSG.
     */
    private QADetailsBean qaDetailsBean;
    /**
     * Server message from the last parsed reply. When it is non-empty, the failure toast shows it
     * instead of the flag-based text.
     */
    private String mResponseMsg;
    private MyProgressDialog myProgressDialog;

    //分页相关参数
    private String mCurrentPage = "1"; //当前页
    /**
     * mCurrentPage holds the next page to request, not the one on screen: a successful load of
     * page "1" leaves it at "2". mTotalPage "0" means no total is known yet or the list has no
     * data.
     */
    private String mTotalPage = "0"; //总页

    private ListView mHistoryVersionsLv;

    //下拉刷新相关属性
    private PullToRefreshView mPullToRefreshView;
    /**
     * Set by the pull callbacks and cleared by the opposite callback, so at most one is true. When
     * both are false the request is the first load and a progress dialog is shown.
     */
    private boolean isDoneRefresh;  // 是否正在刷新的标识
    private boolean isLoadMore;     // 是否正在加载更多的标识

    //适配器相关
    private InstructAdapter inAdapter;

    //网络相关
    private String server_status = "2";// 网络连接状态，默认为连接服务器失败的状态

    /**
     * Codes sent from the worker thread and handled in handler.handleMessage; the cases below rely
     * on the order in which they are sent.
     */
    private final int ISNOT_ANALYSIS_JSON_MSG = 1;// 不能解析json
    private final int ISOK_ANALYSIS_JSON_MSG = 2;// 可以解析json
    private final int NET_NO_CONNECTION_MSG = 3;// 无网络

    private final int SHOW_DIALOG_MSG = 4;// 显示加载数据对话框
    private final int FINISH_DIALOG_MSG = 5;// 关闭加载数据对话框

    private final int FINISH_REFRESH_LOADMORE_MSG = 6;// 完成刷新消息
    /**
     * 1 means the server answered code "-1" (message kept in mess); 2 means code "7", logged in on
     * another device. Only consulted when mResponseMsg is empty.
     */
    private int mParserFailFlag = 0;
    private String mess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_explanation);
        mContext = this;
        // The views must exist before initData, because the handler messages it triggers touch the
        // adapter and the pull-to-refresh view.
        initView();
        initData();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        initTitle();
        mPullToRefreshView = (PullToRefreshView) this.findViewById(R.id.question_list_pulltorefreshview);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mHistoryVersionsLv = (ListView) this.findViewById(R.id.question_list);
        // The adapter starts empty and is filled through setList/putList in populateListUI.
        inAdapter = new InstructAdapter(mContext);
        mHistoryVersionsLv.setAdapter(inAdapter);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        ImageButton backBtn = (ImageButton) this.findViewById(R.id.title_left_imageButton);
        backBtn.setBackgroundResource(R.drawable.back_click_file);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWalleteExplanationActivity.this.finish();
                // Applied right after finish so the screen slides out to the right.
                MyWalleteExplanationActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        MyTextView titleTv = (MyTextView) this.findViewById(R.id.name_title_main_textView);
        titleTv.setText(R.string.help_center);
        titleTv.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        String pageNum = "1";
        requestData(pageNum);
    }

    /**
     * 请求数据
     *
     * @param page 加载页数
     */
    private void requestData(final String page) {
        // Pull gestures show their own indicator, so the dialog is shown only for the first load.
        if (!isDoneRefresh && !isLoadMore) {
            handler.sendEmptyMessage(SHOW_DIALOG_MSG);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                //业务请求参数
                int i = 0;
                SharedPreferences sp = null;

                // Credentials are kept in Constant fields and loaded lazily from the "user_data"
                // preferences. Because i is 0 here, the preferences are fetched whenever the token
                // is empty; the user id check reuses them if already fetched.
                if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                    if (i == 0) {
                        sp = mContext.getSharedPreferences("user_data", MODE_PRIVATE);
                    }
                    Constant.ACCESSTOKEN = sp.getString("token", "");
                }

                if (TextUtils.isEmpty(Constant.USER_ID)) {
                    if (sp == null) {
                        sp = mContext.getSharedPreferences("user_data", MODE_PRIVATE);
                    }
                    Constant.USER_ID = sp.getString("useId", "");
                }

                if (TextUtils.isEmpty(Constant.DEVICEID)) {
                    Constant.DEVICEID = Utils.getDeviceId(mContext);
                }
                // The four fields are serialized to one JSON string by Gson, DES-encrypted with
                // Constant.APP_CODE and sent as the single form field OAInterEncryptPara.
                Map<String, String> params = new HashMap<>();
                params.put("resourceIdRsa", Constant.USER_ID);
                params.put("deviceId", Constant.DEVICEID);
                params.put("token", Constant.ACCESSTOKEN);
                params.put("offsetvalue", page);

                UtilsLog.e("xxxx", "-----APP帮助中心-----");
                String json = "";
                String result = new Gson().toJson(params);
                Map<String, String> newParams = new HashMap<>();
                String encryptPara = null;

                // If encryption throws, newParams stays empty and the post is still made without
                // the field.
                try {
                    encryptPara = DESUtils.encrypt(result, Constant.APP_CODE);
                    newParams.put("OAInterEncryptPara", encryptPara);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                String url = Constant.PETFINET_TYPE + "app/apphelpcenter/APPHelpCenterAPPShowAct.do?method=toListPage";
                // The sentinel strings "NO_CONNECTION" and "CONNECTION_FAIL" separate offline from
                // a failed post. server_status then tells the handler which toast to show.
                if (Utils.isHaveInternet(mContext)) {
                    try {
                        json = HttpApi.postRequest(url, newParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                        json = "CONNECTION_FAIL";
                    }
                } else {
                    json = "NO_CONNECTION";
                }
                LogManagerControl.ShowLog(TAG, "json=" + json, "V");
                // Each failure branch sends three messages in order: show the toast, close the
                // dialog, end the pull gesture.
                if ("NO_CONNECTION".equals(json)) { // 没有网络
                    server_status = "1";
                    handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    handler.sendEmptyMessage(FINISH_REFRESH_LOADMORE_MSG);
                    LogManagerControl.ShowLog(TAG, "无网络", "V");
                } else if ("CONNECTION_FAIL".equals(json)) { // 连接服务器失败
                    server_status = "2";
                    handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    handler.sendEmptyMessage(FINISH_REFRESH_LOADMORE_MSG);
                    LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
                } else if (!isParseHistoryVersion(json)) { // 如果不解析数据成功提示错误对话框
                    handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    handler.sendEmptyMessage(FINISH_REFRESH_LOADMORE_MSG);
                    LogManagerControl.ShowLog(TAG, "解析JSON失败", "V");
                } else { // 可以解析数据成功
                    // Only one message is needed here, because the ISOK case in handler itself
                    // closes the dialog and ends the gesture after filling the list.
                    handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
                }
            }
        }).start();
    }

    /**
     * 解析帮助中心数据
     *
     * @param json 被解析的数据
     * @return true-解析成功
     */
    private boolean isParseHistoryVersion(String json) {
        Log.e("TAG", "json=" + json);
        if (qaDetailsBean == null) {
            qaDetailsBean = new QADetailsBean();
        }
        // The parsed object replaces the field. A null result skips every code check and returns
        // false.
        qaDetailsBean = JsonParser.json2Bean(json, QADetailsBean.class);
        if (qaDetailsBean != null) {
            mResponseMsg = qaDetailsBean.getMessage();
            Log.e("TAG", "qaDetailsBean.getCode()=" + qaDetailsBean.getCode());
            // "1" is success and advances the page. "-1" stores the message with flag 1. "7" sets
            // flag 2, closes the dialog and calls Utils.userLogined. "-50" starts LoginActivity
            // and then falls through to return false. Any other code returns false.
            if ("-1".equals(qaDetailsBean.getCode())) {
                mParserFailFlag = 1;
                mess = qaDetailsBean.getMessage();
                return false;
            } else if ("1".equals(qaDetailsBean.getCode())) {
                // For example, mCurrentPage "1" becomes "2", so the next footer refresh requests
                // page "2".
                int page = Integer.parseInt(mCurrentPage);
                page++;
                mCurrentPage = page + "";
                return true;
            } else if ("7".equals(qaDetailsBean.getCode())) {
                // 在其他设备上登陆
                mParserFailFlag = 2;
                finishDialog();
                Utils.userLogined(mContext);
                return false;
            } else if ("-50".equals(qaDetailsBean.getCode())) {
                Intent intent=new Intent(mContext,LoginActivity.class);
                startActivity(intent);
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's looper and every case below runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ISNOT_ANALYSIS_JSON_MSG:// 不能解析数据
                    // mResponseMsg is set whenever a reply parses into a bean, so the server's own
                    // message takes priority over the flag-specific texts.
                    if (!StringUtils.isEmpty(mResponseMsg)) {
                        Toast.makeText(mContext, mResponseMsg, Toast.LENGTH_LONG).show();
                    } else {
                        if (mParserFailFlag == 1) {
                            Toast.makeText(mContext, mess, Constant.TOAST_TIME).show();
                        } else if (mParserFailFlag == 2) {
                            Toast.makeText(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, R.string.server_throw_exception, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case ISOK_ANALYSIS_JSON_MSG: // 可以解析数据
                    populateListUI();
                    finishDialog();
                    finishRefreshOrLoadMore();
                    break;
                case NET_NO_CONNECTION_MSG: // 没有网络

                    // "1" was set for no network; anything else, including the default "2", is
                    // treated as a server connection failure.
                    if ("1".equals(server_status)) {
                        Toast.makeText(mContext, R.string.no_net_connection, Constant.TOAST_TIME).show();
                    } else {
                        Toast.makeText(mContext, R.string.connection_fail, Constant.TOAST_TIME).show();
                    }
                    break;
                case SHOW_DIALOG_MSG: // 显示加载数据对话框
                    showDialog();
                    break;
                case FINISH_DIALOG_MSG: // 关闭加载数据对话框
                    finishDialog();
                    break;
                case FINISH_REFRESH_LOADMORE_MSG: // 完成刷新和加载
                    finishRefreshOrLoadMore();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示列表
     */
    private void populateListUI() {
        if (qaDetailsBean != null) {
            AllQABean data = qaDetailsBean.getData();
            // mTotalPage is refreshed on every successful load, so the last-page check in
            // onFooterRefresh compares against the newest total.
            mTotalPage = data.getTotalPage();
            List<EachQABean> dataList = data.getDataList();

            // Load-more appends the new page with putList; a header refresh and the first load
            // both replace the list with setList.
            if (isLoadMore) {
                inAdapter.putList(dataList);
            } else if (isDoneRefresh) {
                inAdapter.setList(dataList);
            } else {
                inAdapter.setList(dataList);
            }
        }
    }

    /**
     * 展示dialog
     */
    private void showDialog() {
        // The dialog is created once and reused for later loads.
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
        }
        myProgressDialog.show();
    }

    /**
     * 结束dialog
     */
    private void finishDialog() {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
        // Closes any open pull indicator while the view still exists.
        finishRefreshOrLoadMore();
        super.onDestroy();
    }

    /**
     * 完成刷新和加载动作
     */
    private void finishRefreshOrLoadMore() {
        // Only the indicator for the active mode is closed; on the first load both flags are false
        // and nothing happens.
        if (isDoneRefresh) { // 完成刷新
            mPullToRefreshView.onHeaderRefreshComplete();
        } else if (isLoadMore) { // 完成加载
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Switches to load-more mode so populateListUI appends the next page instead of replacing
        // the list.
        if (isDoneRefresh) {
            isDoneRefresh = false;
        }
        if (isLoadMore == false) {
            isLoadMore = true;
        }
        // mCurrentPage minus one is the last page loaded. For example, with mTotalPage "3", after
        // loading page 3 mCurrentPage is "4", 4 - 1 = 3 matches, and no request is made.
        Integer currentSelectPage = Integer.parseInt(mCurrentPage) - 1;
        if (currentSelectPage.toString().equals(mTotalPage)) {
            Toast.makeText(mContext, R.string.listview_lastpage_nodata, Toast.LENGTH_LONG).show();
            finishRefreshOrLoadMore();
        } else {
            // A total of "0" means there is nothing to page through, so the gesture just ends.
            if ("0".equals(mTotalPage)) {
                Toast.makeText(mContext, R.string.listview_nodata_noload, Toast.LENGTH_LONG).show();
                finishRefreshOrLoadMore();
            } else {
                String page = null;
                // An empty mCurrentPage falls back to requesting page "1".
                if (StringUtils.isEmpty(mCurrentPage)) {
                    page = "1" + "";
                } else {
                    page = mCurrentPage;
                }
                requestData(page);
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resets to refresh mode and page "1", so a successful reply replaces the whole list and
        // advances mCurrentPage to "2".
        if (isLoadMore == true) {
            isLoadMore = false;
        }
        if (isDoneRefresh == false) {
            isDoneRefresh = true;
        }
        mCurrentPage = "1";
        requestData(mCurrentPage);
    }
}

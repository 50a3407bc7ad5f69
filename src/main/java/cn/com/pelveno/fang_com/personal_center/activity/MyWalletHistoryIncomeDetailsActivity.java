/*
 * Shows a single month's wallet detail screen with two tabs: an income breakdown in three
 * adapter-backed lists, and a pay summary of six text fields. onCreate reads an id and an item
 * string from the Intent, builds the titles, wires the views and starts the income request; the
 * pay request first runs when its tab is tapped. Each tab has its own AsyncTask subclass that
 * posts the id and the stored user credentials, DES-encrypted, and fills its views in
 * onPostExecute. Tab clicks, pull-down refresh and onDestroy share the task fields, cancelling a
 * running task and creating a new instance, because an AsyncTask can execute only once.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.adapter.IncomeDetailsOneAdapter;
import cn.com.pelveno.fang_com.personal_center.adapter.IncomeDetailsTwoAdapter;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;
import cn.com.pelveno.fang_com.personal_center.protocol.IncomeDetailsBean;
import cn.com.pelveno.fang_com.personal_center.protocol.SalaryDetailsBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyGridView;
import cn.com.pelveno.fang_com.utils.MyListView;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.PullToRefreshView;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的钱包-历史收入明细/领取清单页面
 */

public class MyWalletHistoryIncomeDetailsActivity extends InitActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {


    /**
     * Set to this activity in onCreate, before initView and initDatas use it for adapters, the
     * dialog and toasts.
     */
    private Context mContext;
    private PullToRefreshView mPRview;
    private TextView tv_income_details, tv_salary_details;
    private View v_income_details, v_salary_details;
    private RelativeLayout rl_income_details, rl_salary_details;

    /**
     * Containers from the shared layout: income_details and salary_details are the two tab bodies,
     * and onClick shows exactly one of them.
     */
    private View income_and_history, income_details, salary_details;
    private TextView tv_income_time_one, tv_salary_time_two;
    private MyGridView gv_income_one, gv_income_three;
    private MyListView lv_income_two;

    /**
     * The first and third income groups use the same grid adapter class, and the second group uses
     * a list adapter; each adapter wraps the matching mDataIn list.
     */
    private IncomeDetailsOneAdapter mIncomeOneAdapter;
    private IncomeDetailsOneAdapter mIncomeThreeAdapter;
    private IncomeDetailsTwoAdapter mIncomeTwoAdapter;

    /**
     * Six pay summary views, filled by index 0 to 5 of the pay response items; the matching
     * strings hold the last values read.
     */
    private TextView tv_apply_wage, tv_real_pay_tax, tv_deduct_money, tv_real_wages, tv_total_jieyu, tv_total_jieshui;
    private String apply_wage_str;
    private String real_pay_tax_str;
    private String deduct_money_str;
    private String real_wages_str;
    private String total_jieyu_str;
    private String total_jieshui_str;

    /**
     * Created lazily by showDialog and reused by both tasks, so one task's onPostExecute can
     * dismiss a dialog shown by the other.
     */
    private MyProgressDialog dialog;
    /**
     * Selects the tab, not a result page: 1 means income and 2 means pay, and onHeaderRefresh uses
     * it to choose which task to rerun.
     */
    private int mCurrentPage = 1;// 设置当前页面
    private String TAG = getClass().getSimpleName();// 当前类名
    /**
     * Set true on the first pull-down and not cleared in this class, so from then on results
     * replace the list contents and end the header animation.
     */
    private boolean isDoneRefresh = false;// 是否正在下拉刷新

    /**
     * These exact list instances are handed to the adapters in initDatas, so results must be
     * copied into them in place and followed by notifyDataSetChanged; assigning new lists would
     * disconnect the adapters.
     */
    private List<IncomeDetailsBean.IncomeItemBean> mDataInOne = new ArrayList<IncomeDetailsBean.IncomeItemBean>();
    private List<IncomeDetailsBean.IncomeItemBean> mDataInTwo = new ArrayList<IncomeDetailsBean.IncomeItemBean>();
    private List<IncomeDetailsBean.IncomeItemBean> mDataInThree = new ArrayList<IncomeDetailsBean.IncomeItemBean>();

    /**
     * True until a task of that tab reaches onPostExecute, whatever the outcome; while true, a tab
     * tap starts a load and onPreExecute shows the progress dialog.
     */
    private boolean isFirstInPageOne = true;
    private boolean isFirstInPageTwo = true;

    /**
     * Pre-built so onDestroy and the cancel checks never see null; initDatas runs the income
     * instance, while the pay instance is replaced before it first runs.
     */
    private IncomeDetailsTask mIncomeDetailsTask = new IncomeDetailsTask();
    private SalaryDetailsTask mSalaryDetailsTask = new SalaryDetailsTask();

    /**
     * mID is sent as "id" in both requests; mItem supplies the page title and the two section
     * headings.
     */
    private String mID = "", mItem = "";

    private String mItemOne = "", mItemTwo = "";
    String mTitle = "";

    /**
     * The title is built before setContentView because initView writes mTitle into the title bar;
     * initDatas must follow initView because it uses the views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mID = getIntent() == null ? "" : getIntent().getStringExtra("id");
        mItem = getIntent() == null ? "" : getIntent().getStringExtra("item");
        // Example: item "a-b-c" splits into three parts, giving "a年b月收入明细/领取清单"; an item with no
        // "-" gives a single part, so the whole item is followed by "收入明细/领取清单".
        String[] times = mItem.split("-");
        if (times.length >= 2) {
            mTitle = times[0] + "年" + times[1] + "月收入明细/领取清单";
        } else {
            mTitle = mItem + "收入明细/领取清单";
        }

        setContentView(R.layout.activity_history_income_details);
        mContext = this;
        initView();
        initDatas();
        registerListener();
    }

    /**
     * Looks up every view this class uses and sets the title bar; the tab bodies are found inside
     * layout_income_and_salary, not from the activity root.
     */
    private void initView() {
        //公用titile
        ImageButton title_left_imageButton = (ImageButton) findViewById(R.id.title_left_imageButton);
        title_left_imageButton.setBackgroundResource(R.drawable.back_click_file);
        title_left_imageButton.setVisibility(View.VISIBLE);
        title_left_imageButton.setOnClickListener(this);

        MyTextView name_title_main_textView = (MyTextView) findViewById(R.id.name_title_main_textView);
        name_title_main_textView.setText(mTitle);
        name_title_main_textView.setVisibility(View.VISIBLE);

        ImageButton title_right_imageButton = (ImageButton) findViewById(R.id.title_right_imageButton);
        title_right_imageButton.setBackgroundResource(R.drawable.ic_about);
        title_right_imageButton.setVisibility(View.VISIBLE);
        title_right_imageButton.setOnClickListener(this);

        // The pull-to-refresh container wraps both tabs, so one pull-down handler serves whichever
        // tab is visible.
        mPRview = (PullToRefreshView) findViewById(R.id.prview_history_income_details);

        tv_income_details = (TextView) findViewById(R.id.tv_income_details);
        v_income_details = findViewById(R.id.v_income_details);
        rl_income_details = (RelativeLayout) findViewById(R.id.rl_income_details);

        tv_salary_details = (TextView) findViewById(R.id.tv_salary_details);
        v_salary_details = findViewById(R.id.v_salary_details);
        rl_salary_details = (RelativeLayout) findViewById(R.id.rl_salary_details);

        income_and_history = findViewById(R.id.layout_income_and_salary);

        income_details = income_and_history.findViewById(R.id.layout_income_details);
        tv_income_time_one = (TextView) income_details.findViewById(R.id.tv_income_time_one);
        gv_income_one = (MyGridView) income_details.findViewById(R.id.gv_income_one);
        lv_income_two = (MyListView) income_details.findViewById(R.id.lv_income_two);
        gv_income_three = (MyGridView) income_details.findViewById(R.id.gv_income_three);

        salary_details = income_and_history.findViewById(R.id.layout_salary_details_historylist);
        tv_salary_time_two = (TextView) salary_details.findViewById(R.id.tv_salary_time_two);
        tv_apply_wage = (TextView) salary_details.findViewById(R.id.apply_wage2);
        tv_real_pay_tax = (TextView) salary_details.findViewById(R.id.real_pay_tax2);
        tv_deduct_money = (TextView) salary_details.findViewById(R.id.deduct_money2);
        tv_real_wages = (TextView) salary_details.findViewById(R.id.real_wages2);
        tv_total_jieyu = (TextView) salary_details.findViewById(R.id.total_jieyu2);
        tv_total_jieshui = (TextView) salary_details.findViewById(R.id.total_jieshui2);

        mPRview.setOnHeaderRefreshListener(this);
        mPRview.setOnFooterRefreshListener(this);
        // Only pull-down refresh is offered here; with the footer removed, onFooterRefresh has
        // nothing to do.
        mPRview.removeFooterView();
    }

    /**
     * Section headings follow the same "-" split as the title; without at least two parts,
     * mItemOne and mItemTwo stay "" and both headings are blank.
     */
    private void initDatas() {
        String[] times1 = mItem.split("月");
        String[] times2 = mItem.split("-");

        if (times2.length >= 2) {
            mItemOne = times2[0] + "年" + times2[1] + "月收入明细";
            mItemTwo = times2[0] + "年" + times2[1] + "月领取清单";
        }

        tv_income_time_one.setText(mItemOne);
        tv_salary_time_two.setText(mItemTwo);

        // Each adapter gets the live list that the income task later fills.
        mIncomeOneAdapter = new IncomeDetailsOneAdapter(mContext, mDataInOne);
        gv_income_one.setAdapter(mIncomeOneAdapter);

        mIncomeTwoAdapter = new IncomeDetailsTwoAdapter(mContext, mDataInTwo);
        lv_income_two.setAdapter(mIncomeTwoAdapter);

        mIncomeThreeAdapter = new IncomeDetailsOneAdapter(mContext, mDataInThree);
        gv_income_three.setAdapter(mIncomeThreeAdapter);

        // Only the income tab loads at start; the pay tab waits until rl_salary_details is
        // clicked.
        mIncomeDetailsTask.execute();
    }

    /**
     * Title bar buttons already got this listener in initView; only the two tab headers are added
     * here.
     */
    private void registerListener() {
        rl_income_details.setOnClickListener(this);
        rl_salary_details.setOnClickListener(this);
    }

    /**
     * 点击事件响应
     */
    @Override
    public void onClick(View v) {
        // Dispatches the back button, the two tab headers and the help button on view id.
        switch (v.getId()) {
            case R.id.title_left_imageButton:// 返回上个activity
                backToLastActivity();
                break;
            case R.id.rl_income_details:
                // 收入明细
                mCurrentPage = 1;
                // After any income response has been handled, the flag is false and a tap only
                // switches visibility. A tap before the first response arrives cancels the running
                // task and starts a new one.
                if (isFirstInPageOne) {
                    if (mIncomeDetailsTask != null
                            && mIncomeDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
                        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a
                        // superseded task never writes into the lists.
                        mIncomeDetailsTask.cancel(true);
                    }
                    mIncomeDetailsTask = new IncomeDetailsTask();
                    mIncomeDetailsTask.execute();
                }

                // Both the body and the tab underline are toggled so the selected tab matches the
                // visible content.
                income_details.setVisibility(View.VISIBLE);
                v_income_details.setVisibility(View.VISIBLE);
                salary_details.setVisibility(View.GONE);
                v_salary_details.setVisibility(View.GONE);
                break;
            case R.id.rl_salary_details:
                // 领取清单
                mCurrentPage = 2;
                if (isFirstInPageTwo) {
                    if (mSalaryDetailsTask != null
                            && mSalaryDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
                        mSalaryDetailsTask.cancel(true);
                    }
                    mSalaryDetailsTask = new SalaryDetailsTask();
                    mSalaryDetailsTask.execute();
                }

                income_details.setVisibility(View.GONE);
                v_income_details.setVisibility(View.GONE);
                salary_details.setVisibility(View.VISIBLE);
                v_salary_details.setVisibility(View.VISIBLE);
                break;
            case R.id.title_right_imageButton:// 跳转到我的钱包使用说明
                Intent intent = new Intent();
                intent.setClass(this, MyWalleteExplanationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                // Logs the help-page visit by starting a separate statistics task with the code
                // "21".
                new UserBehaviorStatTask("21").execute();

                break;
            default:
                break;
        }
    }

    /**
     * 完成下拉刷新或上拉加载
     */
    private void finishRefreshOrLoadMore() {
        // Calls onHeaderRefreshComplete only after a pull-down has started, so results from the
        // first load or a tab tap leave the header alone.
        if (isDoneRefresh) {
            mPRview.onHeaderRefreshComplete();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    /**
     * Reruns only the task of the current tab; a running one is cancelled first. The progress
     * dialog appears only if that tab has not yet had a response, because the isFirst flags gate
     * it.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (!isDoneRefresh) {// 下拉刷新
            isDoneRefresh = true;
        }
        if (mCurrentPage == 1) {
            if (mIncomeDetailsTask != null && mIncomeDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
                mIncomeDetailsTask.cancel(true);
            }
            mIncomeDetailsTask = new IncomeDetailsTask();
            mIncomeDetailsTask.execute();
        }
        if (mCurrentPage == 2) {
            if (mSalaryDetailsTask != null
                    && mSalaryDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
                mSalaryDetailsTask.cancel(true);
            }
            mSalaryDetailsTask = new SalaryDetailsTask();
            mSalaryDetailsTask.execute();
        }
    }

    /**
     * 返回上个activity
     */
    private void backToLastActivity() {
        // Shared by the title back button and the hardware back key, so both leave with the same
        // right-slide animation.
        onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 按下返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for BACK marks the key as handled, so the default back handling runs only
        // once, through onBackPressed in backToLastActivity; other keys go to the superclass.
        boolean returnValue = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLastActivity();
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    /**
     * 显示进度对话框
     */
    private void showDialog() {
        // Creates the dialog the first time it is needed and shows that same instance afterwards.
        if (dialog == null) {
            dialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
        }
        dialog.show();
    }

    /**
     * 关闭进度对话框
     */
    private void finishDialog() {
        // Checks isShowing so it can be called after a failure or a second time without effect.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Running tasks are cancelled so their onPostExecute never touches this activity's views
        // after it is destroyed.
        if (mIncomeDetailsTask != null && mIncomeDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
            mIncomeDetailsTask.cancel(true);
        }
        if (mSalaryDetailsTask != null && mSalaryDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSalaryDetailsTask.cancel(true);
        }
        // Any exception from dismissing the dialog while the activity is torn down is caught and
        // ignored.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }


    //=====================网路请求start========================

    /**
     * 收入明细异步任务
     *
     */
    public class IncomeDetailsTask extends AsyncTask<String, Void, String> {

        /**
         * Loads the income breakdown for mID and splits the response into the three income lists.
         */
        @Override
        protected void onPreExecute() {
            // The dialog is shown only for the tab's first load; pull-down refreshes rely on the
            // pull header as their indicator.
            if (isFirstInPageOne) {
                showDialog();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The result is the response body or one of the sentinel strings that onPostExecute
            // checks first.
            String result = "";
            if (!Utils.isHaveInternet(MyWalletHistoryIncomeDetailsActivity.this)) {
                result = "NO_CONNECTION";
                return result;
            }
            // Credentials come from the "user_data" preferences, and missing values are sent as
            // "".
            SharedPreferences shared = getSharedPreferences("user_data", Context.MODE_PRIVATE);
            String useId = shared.getString("useId", "");
            String token = shared.getString("token", "");

            // 获取设备号，如果失败，重新获取一次，然后继续下一步操作
            if (TextUtils.isEmpty(Constant.DEVICEID)) {
                // Constant.DEVICEID is a shared static; once filled by either task it is reused by
                // both.
                Constant.DEVICEID = Utils.getDeviceId(mContext);
            }

            // Four plain fields are packed into the request body before encryption.
            Map<String, String> map = new HashMap<String, String>();
            map.put("resourceIdRsa", useId);
            map.put("token", token);
            map.put("id", mID);
            map.put("deviceId", Constant.DEVICEID);


            UtilsLog.e("xxxx", "-----收入清单详情页接口-----");
            // The map is serialised to JSON and DES-encrypted with WALLET_DES_KEY into the single
            // "encryptPara" form field. If encryption throws, encryptMap stays empty and the post
            // is still made.
            String jsonData = new Gson().toJson(map);
            Map<String, String> encryptMap = new HashMap<String, String>();

            try {
                String securityStr = DESUtils.encrypt(jsonData, Constant.WALLET_DES_KEY);
                encryptMap.put("encryptPara", securityStr);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            String url = Constant.SERVER_SITE_WALLET + "app/salary/userSalaryAct.do?method=getSalaryDetailById";

            try {
                // Any exception from the post is turned into "CONNECTION_FAIL", so onPostExecute
                // shows the network error toast.
                result = HttpApi.postRequest(url, encryptMap);

            } catch (Exception e) {
                e.printStackTrace();
                result = "CONNECTION_FAIL";
            }

            LogManagerControl.ShowLog(TAG, result, "V");

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed and the first-load flag cleared before the result is examined,
            // so failures also stop later tab taps from reloading.
            super.onPostExecute(result);
            finishDialog();
            isFirstInPageOne = false;

            if ("NO_CONNECTION".equals(result) || "CONNECTION_FAIL".equals(result)) {// ====无网络连接或连接失败
                // 完成下拉刷新或上拉加载
                finishRefreshOrLoadMore();
                Utils.showCenterToast(mContext,
                        getResources().getString(R.string.process_net_error));
            } else if ("CONNECTION_TIME_OUT".equals(result)) {// ====连接超时
                // 完成下拉刷新或上拉加载
                finishRefreshOrLoadMore();
                Utils.showCenterToast(mContext,
                        getResources().getString(R.string.connection_fail));
            } else {// 网络正常
                // Any result that is not a sentinel string is parsed as IncomeDetailsBean JSON.
                IncomeDetailsBean mBean = JsonParser.json2Bean(result, IncomeDetailsBean.class);
                String code = mBean.getCode();
                String message = mBean.getMessage();
                // Success needs code "1" and exactly three item groups. Example: code "1" with two
                // groups fails this test and falls to the else branch, which shows the server
                // message instead of filling the lists.
                if ("1".equals(code) && mBean.getIncomeDetail() != null
                        && mBean.getIncomeDetail().getMainItems() != null && 3 == mBean.getIncomeDetail().getMainItems().size()) {
                    // Logs a successful income load with the statistics code "14".
                    new UserBehaviorStatTask("14").execute();
                    List<IncomeDetailsBean.IncomeItemBean> mDataTempOne = new ArrayList<IncomeDetailsBean.IncomeItemBean>();
                    // Group 0 feeds the first grid, group 1 the list and group 2 the second grid.
                    mDataTempOne = mBean.getIncomeDetail().getMainItems().get(0);

                    List<IncomeDetailsBean.IncomeItemBean> mDataTempTwo = new ArrayList<IncomeDetailsBean.IncomeItemBean>();
                    mDataTempTwo = mBean.getIncomeDetail().getMainItems().get(1);

                    List<IncomeDetailsBean.IncomeItemBean> mDataTempThree = new ArrayList<IncomeDetailsBean.IncomeItemBean>();
                    mDataTempThree = mBean.getIncomeDetail().getMainItems().get(2);

                    // The result counts as empty only when all three groups are empty; a single
                    // non-empty group is enough to update the views.
                    if (mDataTempOne.size() == 0 && mDataTempTwo.size() == 0 && mDataTempThree.size() == 0) {
                        // 完成下拉刷新或上拉加载
                        finishRefreshOrLoadMore();
                        if (!StringUtils.isEmpty(message)) {
                            Utils.showCenterToast(mContext, message);
                        } else {
                            Utils.showCenterToast(mContext,
                                    getResources().getString(R.string.current_request_nodata));
                        }
                    } else {
                        // 赋值
                        if (isDoneRefresh) {// 正在下拉刷新
                            // On refresh each live list is cleared before adding, so repeated
                            // pull-downs do not duplicate rows; both branches end by notifying
                            // that list's adapter.
                            if (mDataInOne != null && mDataInOne.size() > 0) {
                                mDataInOne.clear();
                                mDataInOne.addAll(mDataTempOne);
                                mIncomeOneAdapter.notifyDataSetChanged();
                            } else {
                                mDataInOne.addAll(mDataTempOne);
                                mIncomeOneAdapter.notifyDataSetChanged();
                            }
                            if (mDataInTwo != null && mDataInTwo.size() > 0) {
                                mDataInTwo.clear();
                                mDataInTwo.addAll(mDataTempTwo);
                                mIncomeTwoAdapter.notifyDataSetChanged();
                            } else {
                                mDataInTwo.addAll(mDataTempTwo);
                                mIncomeTwoAdapter.notifyDataSetChanged();
                            }
                            if (mDataInThree != null && mDataInThree.size() > 0) {
                                mDataInThree.clear();
                                mDataInThree.addAll(mDataTempThree);
                                mIncomeThreeAdapter.notifyDataSetChanged();
                            } else {
                                mDataInThree.addAll(mDataTempThree);
                                mIncomeThreeAdapter.notifyDataSetChanged();
                            }
                            // 完成下拉刷新或上拉加载
                            finishRefreshOrLoadMore();
                        } else {// 没有下拉刷新
                            // Appends without clearing. This runs at most once per screen: later
                            // loads come only from pull-down, which sets isDoneRefresh, and a
                            // superseded task is cancelled before it reaches onPostExecute.
                            mDataInOne.addAll(mDataTempOne);
                            mIncomeOneAdapter.notifyDataSetChanged();
                            mDataInTwo.addAll(mDataTempTwo);
                            mIncomeTwoAdapter.notifyDataSetChanged();
                            mDataInThree.addAll(mDataTempThree);
                            mIncomeThreeAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Code "-50" opens the login screen without a toast; any other failure shows
                    // the server message.
                    if ("-50".equals(code)) {
                        finishRefreshOrLoadMore();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Utils.showCenterToast(mContext, message);
                        // 完成下拉刷新或上拉加载
                        finishRefreshOrLoadMore();
                    }
                }
            }
        }
    }

    /**
     * 领取清单异步任务
     *
     */
    public class SalaryDetailsTask extends AsyncTask<String, Void, String> {

        /**
         * Loads the pay summary for mID into the six text views.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Same first-load gating of the dialog as the income task, with isFirstInPageTwo.
            if (isFirstInPageTwo) {
                showDialog();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Same sentinel results, credentials, device id and encryption as the income request.
            String result = "";
            if (!Utils.isHaveInternet(MyWalletHistoryIncomeDetailsActivity.this)) {
                result = "NO_CONNECTION";
                return result;
            }
            SharedPreferences shared = getSharedPreferences("user_data", Context.MODE_PRIVATE);
            String useId = shared.getString("useId", "");
            String token = shared.getString("token", "");
            // 获取设备号，如果失败，重新获取一次，然后继续下一步操作
            if (TextUtils.isEmpty(Constant.DEVICEID)) {
                Constant.DEVICEID = Utils.getDeviceId(mContext);
            }


            Map<String, String> map = new HashMap<String, String>();
            map.put("resourceIdRsa", useId);
            map.put("token", token);
            map.put("id", mID);
            map.put("deviceId", Constant.DEVICEID);

            UtilsLog.e("xxxx", "-----工资清单详情页接口-----");
            String jsonData = new Gson().toJson(map);
            Map<String, String> encryptMap = new HashMap<String, String>();

            try {
                String securityStr = DESUtils.encrypt(jsonData, Constant.WALLET_DES_KEY);
                encryptMap.put("encryptPara", securityStr);

            } catch (Exception e2) {
                e2.printStackTrace();
            }


            // Same endpoint path as the income request, with a different method parameter.
            String url = Constant.SERVER_SITE_WALLET + "app/salary/userSalaryAct.do?method=getSalaryPlanById";

            try {
                result = HttpApi.postRequest(url, encryptMap);
                LogManagerControl.ShowLog(TAG, result, "V");

            } catch (Exception e) {
                e.printStackTrace();
                // As in the income task, a failed post becomes "CONNECTION_FAIL".
                result = "CONNECTION_FAIL";
            }

            LogManagerControl.ShowLog(TAG, result, "V");

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            finishDialog();
            // Cleared before the outcome is checked, so later pay tab taps only switch visibility,
            // even after an error.
            isFirstInPageTwo = false;

            if ("NO_CONNECTION".equals(result) || "CONNECTION_FAIL".equals(result)) {// ====无网络连接或连接失败
                // 完成下拉刷新或上拉加载
                finishRefreshOrLoadMore();
                Utils.showCenterToast(mContext,
                        getResources().getString(R.string.process_net_error));
            } else if ("CONNECTION_TIME_OUT".equals(result)) {// ====连接超时
                // 完成下拉刷新或上拉加载
                finishRefreshOrLoadMore();
                Utils.showCenterToast(mContext,
                        getResources().getString(R.string.connection_fail));
            } else {// 网络正常
                // Parsed as SalaryDetailsBean; unlike the income task, success requires only code
                // "1".
                SalaryDetailsBean mBean = JsonParser.json2Bean(result, SalaryDetailsBean.class);
                String code = mBean.getCode();
                String message = mBean.getMessage();
                if ("1".equals(code)) {
                    // Logs a successful pay load with the statistics code "15".
                    new UserBehaviorStatTask("15").execute();
                    List<SalaryDetailsBean.SalaryItemBean> mDataTempOne = new ArrayList<SalaryDetailsBean.SalaryItemBean>();
                    // A missing salaryDetail is treated like an empty item list and leads to the
                    // "no data" toast.
                    mDataTempOne = mBean.getSalaryDetail() == null ? null : mBean.getSalaryDetail().getItemBeanOne();
                    if (mDataTempOne == null || mDataTempOne.size() == 0) {
                        // 完成下拉刷新或上拉加载
                        finishRefreshOrLoadMore();
                        if (!StringUtils.isEmpty(message)) {
                            Utils.showCenterToast(mContext, message);
                        } else {
                            Utils.showCenterToast(mContext,
                                    getResources().getString(R.string.current_request_nodata));
                        }
                    } else {
                        // 赋值
                        if (isDoneRefresh) {// 正在下拉刷新
                            // Needs at least six items because indices 0 to 5 map, in fixed order,
                            // to the six text views. Example: five items skip every update and
                            // show no toast, and the refresh header is still completed.
                            if (mDataTempOne != null && mDataTempOne.size() > 5) {
                                apply_wage_str = mDataTempOne.get(0).getNumber();
                                real_pay_tax_str = mDataTempOne.get(1).getNumber();
                                deduct_money_str = mDataTempOne.get(2).getNumber();
                                real_wages_str = mDataTempOne.get(3).getNumber();
                                total_jieyu_str = mDataTempOne.get(4).getNumber();
                                total_jieshui_str = mDataTempOne.get(5).getNumber();

                                // Empty or null numbers leave the view's current text unchanged,
                                // so a missing field keeps its earlier value.
                                if (!TextUtils.isEmpty(apply_wage_str)) {
                                    tv_apply_wage.setText(apply_wage_str);
                                }
                                if (!TextUtils.isEmpty(real_pay_tax_str)) {
                                    tv_real_pay_tax.setText(real_pay_tax_str);
                                }
                                if (!TextUtils.isEmpty(deduct_money_str)) {
                                    tv_deduct_money.setText(deduct_money_str);
                                }
                                if (!TextUtils.isEmpty(real_wages_str)) {
                                    tv_real_wages.setText(real_wages_str);
                                }
                                if (!TextUtils.isEmpty(total_jieyu_str)) {
                                    tv_total_jieyu.setText(total_jieyu_str);
                                }
                                if (!TextUtils.isEmpty(total_jieshui_str)) {
                                    tv_total_jieshui.setText(total_jieshui_str);
                                }
                            }
                            // 完成下拉刷新或上拉加载
                            finishRefreshOrLoadMore();
                        } else {// 没有下拉刷新
                            // Same mapping as the refresh branch, but without
                            // finishRefreshOrLoadMore, because no pull-down is active on this
                            // path.
                            if (mDataTempOne != null && mDataTempOne.size() > 5) {
                                apply_wage_str = mDataTempOne.get(0).getNumber();
                                real_pay_tax_str = mDataTempOne.get(1).getNumber();
                                deduct_money_str = mDataTempOne.get(2).getNumber();
                                real_wages_str = mDataTempOne.get(3).getNumber();
                                total_jieyu_str = mDataTempOne.get(4).getNumber();
                                total_jieshui_str = mDataTempOne.get(5).getNumber();

                                if (!TextUtils.isEmpty(apply_wage_str)) {
                                    tv_apply_wage.setText(apply_wage_str);
                                }
                                if (!TextUtils.isEmpty(real_pay_tax_str)) {
                                    tv_real_pay_tax.setText(real_pay_tax_str);
                                }
                                if (!TextUtils.isEmpty(deduct_money_str)) {
                                    tv_deduct_money.setText(deduct_money_str);
                                }
                                if (!TextUtils.isEmpty(real_wages_str)) {
                                    tv_real_wages.setText(real_wages_str);
                                }
                                if (!TextUtils.isEmpty(total_jieyu_str)) {
                                    tv_total_jieyu.setText(total_jieyu_str);
                                }
                                if (!TextUtils.isEmpty(total_jieshui_str)) {
                                    tv_total_jieshui.setText(total_jieshui_str);
                                }
                            }
                        }
                    }
                } else {
                    // Code "-50" opens the login screen without a toast, as in the income task.
                    if ("-50".equals(code)) {
                        finishRefreshOrLoadMore();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // The message is toasted only when it is non-null; the refresh header is
                        // completed in either case.
                        if (message != null) {
                            Utils.showCenterToast(mContext, message);
                        }
                        // 完成下拉刷新或上拉加载
                        finishRefreshOrLoadMore();
                    }
                }
            }
        }
    }
}

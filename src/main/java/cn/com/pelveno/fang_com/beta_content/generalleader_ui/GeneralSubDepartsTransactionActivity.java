/*
 * Shows a second-level executive screen for one branch, opened with a company id, menu name and
 * matter type, built as a list of titled sections. A background thread encrypts the request
 * parameters, posts them to the branch-data endpoint, decrypts and parses the reply into a
 * DepartBean, and then only sends message codes to the main-thread handler. The handler rebuilds
 * the container's children, one title row per section followed by two-column item rows. Tapping a
 * title or an item with a positive count opens MattersTodoProcessActivity, and a RESULT_OK return
 * triggers the request again. Pull-down refresh reuses the same request and sets isDownRefresh so
 * the progress dialog is skipped.
 */
package cn.com.pelveno.fang_com.beta_content.generalleader_ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.MattersTodoProcessActivity;
import cn.com.pelveno.fang_com.beta_content.iwidgets.CoustomerTextViewColor;
import cn.com.pelveno.fang_com.beta_content.protocol.DepartBean;
import cn.com.pelveno.fang_com.beta_content.protocol.DepartContentBean;
import cn.com.pelveno.fang_com.beta_content.protocol.DepartItemBean;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MobileMetrics;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从分部进入的高管空间的二级页面
 */
public class GeneralSubDepartsTransactionActivity extends InitActivity implements View.OnClickListener,
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private final static String TAG = "SubDepartsTransactionActivity";
    private Context mContext;
    /**
     * Network failure kind read by the handler: "1" means no network and "2" means the server
     * could not be reached, which picks the toast shown for NET_NO_CONNECTION_MSG.
     */
    private String server_status = "2";

    /**
     * Message codes that the worker thread in requestData sends to the handler so that all dialog,
     * toast and view work runs on the main thread.
     */
    private final int ISNOT_ANALYSIS_JSON_MSG = 1, ISOK_ANALYSIS_JSON_MSG = 2, NET_NO_CONNECTION_MSG = 3,
            SHOW_DIALOG_MSG = 4, FINISH_DIALOG_MSG = 5, FINISH_REFRESH_MSG = 11;
    private MyProgressDialog myProgressDialog;
    private LinearLayout mRootContainerLayout;
    /**
     * True while a pull-down refresh is running; it stops requestData from showing the progress
     * dialog, and finishRefresh clears it.
     */
    private boolean isDownRefresh = false;
    /**
     * mParserFailFlag is set by isParserDepartJson (0 none, 1 server code "0", 2 server code "7")
     * and chooses the failure toast; mParentListsSize is the number of sections onClick searches.
     */
    private int mParserFailFlag = 0, mParentListsSize = 0;
    private DepartBean mDepartBean;
    /**
     * Sections of the last parsed response, kept so onClick can map a tapped view id back to its
     * typeCode or menuId.
     */
    private List<DepartContentBean> mParentLists;
    /**
     * Scratch item reused by the layout builder and by onClick, which leaves the matched item in
     * it.
     */
    private DepartItemBean mDepartItemBean;
    private PullToRefreshView pullToRefreshView;
    private String mCompanyId, mMenuName, mMatterType;
    /**
     * Request code for MattersTodoProcessActivity; onActivityResult reloads only for this code.
     */
    private final int APPROVAL_ACTIVITY_BACK_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subdepart_transaction_dynamic_ui);
        mContext = this;
        // initView must run first, because requestData leads to the handler filling
        // mRootContainerLayout and finishing pullToRefreshView.
        initView();
        initData();
    }

    /**
     * @Description:初始化视图控件
     */
    private void initView() {
        ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
        backButton.setBackgroundResource(R.drawable.back_click_file);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        pullToRefreshView = (PullToRefreshView) findViewById(R.id.generalzone_depart_pulltorefresh);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        // Only pull-down refresh is used, so the footer is removed and onFooterRefresh just
        // completes at once.
        pullToRefreshView.removeFooterView();

        // 用于承载拓展性UI的容器，只要数据是动态数据就可以用容器做。
        mRootContainerLayout = (LinearLayout) findViewById(R.id.root_container_layout);
        mRootContainerLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
        mRootContainerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mRootContainerLayout.setLayoutParams(rootContainerParams);
    }

    /**
     * @Description:初始化数据
     */
    private void initData() {
        // The caller must supply extras, because getExtras is dereferenced directly; companyId and
        // matterType are sent with every request and passed on to the next screen.
        Intent masterIntent = getIntent();
        Bundle masterBundle = masterIntent.getExtras();
        mCompanyId = masterBundle.getString("companyId");
        mMenuName = masterBundle.getString("menuName");
        mMatterType = masterBundle.getString("matterType");

        MyTextView mTitleTv = (MyTextView) findViewById(R.id.name_title_main_textView);
        mTitleTv.setVisibility(View.VISIBLE);
        if (mMenuName != null) {
            mTitleTv.setText(mMenuName);
        }

        // Starts the first load with isDownRefresh false, so the progress dialog is shown.
        requestData();
    }

    /**
     * Completes the header animation only for a pull-down load; a plain load never started it.
     */
    private void finishRefresh() {
        if (isDownRefresh) {
            pullToRefreshView.onHeaderRefreshComplete();
            isDownRefresh = false;
        }
    }

    /**
     * @Description:请求分部数据的后台方法。
     */
    private void requestData() {
        // Network and parsing run off the main thread; each result reaches the UI only through
        // handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A pull-down refresh already shows its own header indicator, so the dialog is
                // shown only for other loads.
                if (!isDownRefresh) {
                    handler.sendEmptyMessage(SHOW_DIALOG_MSG);
                }
                Map<String, String> pairs = new HashMap<String, String>();
                int i = 0;
                SharedPreferences userInfoShare = null;
                // Fills the shared Constant.USER_ID from the "user_data" preferences when it is
                // still empty, so later requests reuse it.
                if (TextUtils.isEmpty(Constant.USER_ID)) {
                    if (i == 0) {
                        userInfoShare = mContext.getSharedPreferences("user_data", MODE_PRIVATE);
                    }
                    Constant.USER_ID = userInfoShare.getString("useId", "");
                }
                // The device id is also cached in Constant the first time it is needed.
                if (TextUtils.isEmpty(Constant.DEVICEID)) {
                    Constant.DEVICEID = Utils.getDeviceId(mContext);
                }

                pairs.put("deviceId", Constant.DEVICEID);
                pairs.put("resourceIdRsa", Constant.USER_ID);
                pairs.put("companyId", mCompanyId);
                pairs.put("isStatus", mMatterType);
                pairs.put("token", Constant.ACCESSTOKEN);
                UtilsLog.e("xxxx", "-----从分部进高管空间二级页面接口-----");
                Gson gson = new Gson();
                // The parameter map is serialized to JSON and DES-encrypted with
                // Constant.APP_CODE; the server receives only the single "OAInterEncryptPara"
                // field.
                String jsonData = gson.toJson(pairs);
                Map<String, String> encryptMap = new HashMap<String, String>();
                // 加密数据
                try {
                    // If encryption throws, the error is printed and encryptMap is posted without
                    // that field.
                    String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
                    encryptMap.put("OAInterEncryptPara", encryptData);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                /* 分部交易 */
                String url = Constant.PETFINET_TYPE + Constant.GET_EXECUTIVE_DEPART_DATA;
                LogManagerControl.ShowLog(TAG, "url= " + url, "V");
                String json = "";
                // The two sentinel strings stand in for the response body so the branches below
                // can tell no network from a failed request.
                if (Utils.isHaveInternet(mContext)) {
                    try {
                        json = HttpApi.postRequest(url, encryptMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        json = "CONNECTION_FAIL";
                    }
                } else {
                    // 没有网络
                    json = "NO_CONNECTION";
                }
                LogManagerControl.ShowLog(TAG, "reponse json=" + json, "V");
                // Each failure path sends the toast, closes the dialog and ends the header
                // refresh, in that order.
                if ("NO_CONNECTION".equals(json)) {
                    // 没有网
                    server_status = "1";
                    handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    handler.sendEmptyMessage(FINISH_REFRESH_MSG);
                    LogManagerControl.ShowLog(TAG, "无网络", "V");
                } else if ("CONNECTION_FAIL".equals(json)) {
                    // 连接服务器失败
                    server_status = "2";
                    handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    handler.sendEmptyMessage(FINISH_REFRESH_MSG);
                    LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
                } else {
                    // 连接服务器成功，解析JSON数据及初始化对象
                    if (isParserDepartJson(json)) {
                        handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
                    } else {
                        handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        handler.sendEmptyMessage(FINISH_REFRESH_MSG);
                        LogManagerControl.ShowLog(TAG, "解析JSON失败", "V");
                    }
                }
            }
        }).start();
    }

    /**
     * @Description:解析交易的JSON数据及初始化对象
     * @param json
     *            :请求数据接口后返回的JSON。
     */
    private boolean isParserDepartJson(String json) {
        // Resets the flag so an old failure toast does not repeat after a later parse.
        mParserFailFlag = 0;
        try {
            // The reply wraps the real payload, DES-encrypted, under "OAInterEncrypt"; if reading
            // or decrypting fails, the raw reply is parsed as it stands.
            JSONObject resultJson = new JSONObject(json);
            String gposJosn = resultJson.getString("OAInterEncrypt");
            json = DESUtils.decrypt(gposJosn, Constant.APP_CODE);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        mDepartBean = new DepartBean();
        mDepartBean = JsonParser.json2Bean(json, DepartBean.class);
        if (mDepartBean != null) {
            // Server codes: "1" is success; "0" sets flag 1; "7" sets flag 2, closes the dialog
            // and calls Utils.userLogined; "-50" opens LoginActivity. Every code except "1", and a
            // null bean, return false.
            if ("0".equals(mDepartBean.getCode())) {
                // 解析JSON失败
                mParserFailFlag = 1;
                return false;
            } else if ("1".equals(mDepartBean.getCode())) {
                // 请求成功
                return true;
            } else if ("7".equals(mDepartBean.getCode())) {
                // 账号已在其他设备上登录
                mParserFailFlag = 2;
                finishDialog();
                Utils.userLogined(mContext);
            } else if ("-50".equals(mDepartBean.getCode())) {
                // 需要重新登录
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
            }
        }
        return false;
    }

    /**
     * @Description:根据设置需要在UI上展示的虚线，每条虚线对应一个布局
     * @param layoutId
     *            :布局的ID。
     */
    private void drawLine(int layoutId) {
        // Inflates a separator layout and appends it at the end of the container, so the call
        // order sets where each line appears.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lineOnLayoutId = layoutInflater.inflate(layoutId, null);
        mRootContainerLayout.addView(lineOnLayoutId);
    }

    /**
     * @Description:需要动态展示的UI，均在此方法里面（目前只是交易），交易展示包括Title那部分和Item的展示。
     *                      每个Title下面的Item有多个，Item也展示为两列；使用的时候要仔细考虑一个Title下面包含的Item的个数，若下面包含
     *                      多个Item，奇数个的，假设包括5个，则第1行是Item1,Item2，第2行是Item3,Item4，第3行是Item5;
     *                       若下面包含多个Item，偶数个的，假设包括6个，则第1行是Item1,Item2，第2行是Item3,Item4，第3行是Item5,Item6；
     */
    private void initAutoUIAndSetData() {
        // A successful reply with no data object only shows a toast, and any views already removed
        // are not rebuilt.
        if (mDepartBean.getData() == null) {
            Toast.makeText(mContext, "请求成功，数据加载完成！", Toast.LENGTH_LONG).show();
        } else {
            mParentLists = mDepartBean.getData().getMainItems();
            // An empty section list returns here, before the total-count check below, so the
            // activity stays open with an empty container.
            mParentListsSize = mParentLists.size();
            if (mParentListsSize == 0) {
                return;
            }
            // Sum of all numeric section counts; non-numeric or empty counts add nothing, and a
            // total of 0 closes the screen after the loop.
            int totalNum = 0;
            if (mParentListsSize > 0) {
                for (int i = 0; i < mParentListsSize; i++) {
                    DepartContentBean titleBean = new DepartContentBean();
                    titleBean = mParentLists.get(i);
                    String msgNum = titleBean.getNum();
                    if (!StringUtils.isEmpty(msgNum) && TextUtils.isDigitsOnly(msgNum)) {
                        int num = Integer.parseInt(msgNum);
                        totalNum += num;
                    }
                    String titleName = titleBean.getTitle();
                    String typeCode = titleBean.getTypeCode();
                    // A section with a null count, title or typeCode stops building at that point,
                    // so later sections are not shown and the total-count check is skipped.
                    if (msgNum == null || titleName == null || typeCode == null) {
                        LogManagerControl.ShowLog(TAG, "initAutoUIAndSetData,msgNum或titleName或typeCode为空，不能给控件赋值！", "V");
                        return;
                    }
                    // generateTitleItem()方法返回来就是Title部分的LinearLayout。
                    mRootContainerLayout.addView(generateTitleItem(mContext, i, msgNum, titleName, typeCode));
                    drawLine(R.layout.self_horizontal_thin_line);

                    // getContent is used without a null check; an empty list leaves the section
                    // with only its title and no closing thick line.
                    List<DepartItemBean> subcontentBeans = titleBean.getContent();
                    int sunListsSize = subcontentBeans.size();
                    if (sunListsSize == 0) {
                        continue;
                    }
                    int invokeGenerateCount;
                    // Rows needed = ceil(size / 2). For 5 items this is 5/2 + 1 = 3 rows; for 6
                    // items it is 6/2 = 3 rows.
                    if (sunListsSize % 2 == 0) {
                        // 偶数
                        invokeGenerateCount = sunListsSize / 2;
                    } else {
                        // 奇数
                        invokeGenerateCount = sunListsSize / 2 + 1;
                    }
                    // More than one row goes through this loop; one row (1 or 2 items) is handled
                    // in the else branch below.
                    if (invokeGenerateCount > 1) {
                        int currentIndex = 0;
                        for (int num = 0; num < (invokeGenerateCount); num++) {
                            String firstMsgNum, subcontentFirstMenuId, subcontentFirstMenuName, secondMsgNum, subcontentSecondMenuId, subcontentSecondMenuName;
                            // The last row is built from the end of the list, not from
                            // currentIndex. For 5 items the earlier rows use 0–1 and 2–3, and this
                            // row uses item 4 alone; for 6 items it uses items 4 and 5.
                            if (num == invokeGenerateCount - 1) {
                                // Both branches end the section with a thick line unless it is the
                                // last section.
                                if (sunListsSize % 2 == 0) {
                                    // Item是偶数个
                                    mDepartItemBean = subcontentBeans.get(sunListsSize - 2);
                                    firstMsgNum = mDepartItemBean.getNum();
                                    subcontentFirstMenuId = mDepartItemBean.getMenuId();
                                    subcontentFirstMenuName = mDepartItemBean.getMenuName();

                                    mDepartItemBean = subcontentBeans.get(sunListsSize - 1);
                                    secondMsgNum = mDepartItemBean.getNum();
                                    subcontentSecondMenuId = mDepartItemBean.getMenuId();
                                    subcontentSecondMenuName = mDepartItemBean.getMenuName();
                                    mRootContainerLayout.addView(generateSubItem(getApplicationContext(), firstMsgNum, subcontentFirstMenuId,
                                            subcontentFirstMenuName, secondMsgNum, subcontentSecondMenuId, subcontentSecondMenuName));
                                    if (i != mParentListsSize - 1) {
                                        // 不是最后一个Tab，要在每个Tab结束的时候添加Tab(厚虚线)
                                        drawLine(R.layout.self_horizontal_thick_line);
                                    }
                                } else {
                                    // Item是奇数个
                                    mDepartItemBean = subcontentBeans.get(sunListsSize - 1);
                                    firstMsgNum = mDepartItemBean.getNum();
                                    subcontentFirstMenuId = mDepartItemBean.getMenuId();
                                    subcontentFirstMenuName = mDepartItemBean.getMenuName();
                                    mRootContainerLayout.addView(generateSubItem(getApplicationContext(), firstMsgNum, subcontentFirstMenuId,
                                            subcontentFirstMenuName, "", "", ""));
                                    if (i != mParentListsSize - 1) {
                                        // 不是最后一个Tab，要在每个Tab结束的时候添加Tab(厚虚线)
                                        drawLine(R.layout.self_horizontal_thick_line);
                                    }
                                }
                            } else {
                                // Earlier rows take items at currentIndex and currentIndex + 1,
                                // then step by 2, with a dotted interval line between rows.
                                if (currentIndex > sunListsSize - 1) {
                                    break;
                                }
                                mDepartItemBean = subcontentBeans.get(currentIndex);
                                firstMsgNum = mDepartItemBean.getNum();
                                subcontentFirstMenuId = mDepartItemBean.getMenuId();
                                subcontentFirstMenuName = mDepartItemBean.getMenuName();

                                mDepartItemBean = subcontentBeans.get(currentIndex + 1);
                                secondMsgNum = mDepartItemBean.getNum();
                                subcontentSecondMenuId = mDepartItemBean.getMenuId();
                                subcontentSecondMenuName = mDepartItemBean.getMenuName();
                                mRootContainerLayout.addView(generateSubItem(getApplicationContext(), firstMsgNum, subcontentFirstMenuId,
                                        subcontentFirstMenuName, secondMsgNum, subcontentSecondMenuId, subcontentSecondMenuName));
                                drawLine(R.layout.self_horizontal_interval_line_view);
                                currentIndex += 2;
                            }
                        }
                    } else {
                        // 条目SubItem不超过2个
                        if (sunListsSize == 2) {
                            mDepartItemBean = subcontentBeans.get(0);
                            String firstMsgNum = mDepartItemBean.getNum();
                            String firstMessageSubContentId = mDepartItemBean.getMenuId();
                            String firstMessageSubContentName = mDepartItemBean.getMenuName();

                            mDepartItemBean = subcontentBeans.get(1);
                            String secondMsgNum = mDepartItemBean.getNum();
                            String secondMessageSubContentId = mDepartItemBean.getMenuId();
                            String secondMessageSubContentName = mDepartItemBean.getMenuName();

                            mRootContainerLayout.addView(generateSubItem(mContext, firstMsgNum, firstMessageSubContentId, firstMessageSubContentName,
                                    secondMsgNum, secondMessageSubContentId, secondMessageSubContentName));
                        } else if (sunListsSize == 1) {
                            // 条目SubItem等于1
                            mDepartItemBean = subcontentBeans.get(0);
                            String firstMsgNum = mDepartItemBean.getNum();
                            String firstMessageSubContentId = mDepartItemBean.getMenuId();
                            String firstMessageSubContentName = mDepartItemBean.getMenuName();
                            mRootContainerLayout.addView(generateSubItem(mContext, firstMsgNum, firstMessageSubContentId, firstMessageSubContentName, "",
                                    "", ""));
                        }
                        // The last section ends without a thick line, matching the multi-row
                        // branch.
                        if (i != mParentListsSize - 1) {
                            // 不是最后一个Tab，要在每个Tab结束的时候添加厚虚线
                            drawLine(R.layout.self_horizontal_thick_line);
                        }
                    }
                }
            }
            // The screen closes when no section reports a pending count.
            if (totalNum == 0) {
                finish();
                return;
            }
        }
    }

    /**
     * The dialog is created once and reused for later loads.
     */
    private void showDialog() {
        if (null == myProgressDialog) {
            myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
        }
        myProgressDialog.show();
    }

    /**
     * Safe to call whether or not the dialog was ever created or is showing.
     */
    private void finishDialog() {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * @Description:用于下拉刷新后，属于动态生成的组件，先删除之前的，再重新生成。
     */
    private void deleteAllView() {
        // Runs before each rebuild so a reload does not stack new rows under the old ones.
        int size = mRootContainerLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            if (mRootContainerLayout.getChildAt(i) != null) {
                mRootContainerLayout.removeViewAt(i);
            } else {
                mRootContainerLayout.removeViewAt(0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clickable title and item views carry ids parsed from their typeCode or menuId, so the
        // tapped id is matched against the current sections.
        int compnonetId = view.getId();
        LogManagerControl.ShowLog(TAG, "view.getId()=" + view.getId(), "V");
        if (compnonetId == R.id.title_left_imageButton) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            // A title whose typeCode equals the id opens the section view; otherwise the section's
            // items are checked by menuId.
            if (mParentListsSize > 0) {
                for (int i = 0; i < mParentListsSize; i++) {
                    DepartContentBean titleBean = new DepartContentBean();
                    titleBean = mParentLists.get(i);
                    // 这里去判断一级Title父类是不是在这里被点击的
                    String typeCode = titleBean.getTypeCode();
                    // typeCode is parsed with Integer.parseInt, so a non-empty typeCode must be
                    // numeric here.
                    if (typeCode != null && !"".equals(typeCode)) {
                        int layoutId = Integer.parseInt(typeCode);
                        if (compnonetId == layoutId) {
                            departVisitWap(typeCode);
                            return;
                        }
                    }
                    // Items with an empty menuId are skipped, since they never received a view id.
                    List<DepartItemBean> subcontentBeans = titleBean.getContent();
                    if (subcontentBeans != null) {
                        int sunListsSize = subcontentBeans.size();
                        for (int j = 0; j < sunListsSize; j++) {
                            mDepartItemBean = subcontentBeans.get(j);
                            String menuId = mDepartItemBean.getMenuId();
                            if (menuId == null || "".equals(menuId)) {
                                continue;
                            }
                            // The break ends only this section's item loop, so the outer loop
                            // still checks the remaining sections.
                            int viewId = Integer.parseInt(menuId);
                            if (compnonetId == viewId) {
                                String itemTypeCode = mDepartItemBean.getTypeCode();
                                transactionVisitWap(itemTypeCode, menuId);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Section-level view: flag "3" with an empty title and the section's typeCode.
     */
    private void departVisitWap(String typecode) {
        Bundle bundle = new Bundle();
        bundle.putString("flag", "3");
        bundle.putString("companyid", mCompanyId);
        bundle.putString("title", "");
        bundle.putString("typecode", typecode);
        jumpToGoalActivity(bundle);
    }

    /**
     * Item-level view: flag "4" with a title of companyId_menuId_0, e.g. company 12 and menu 305
     * give "12_305_0".
     */
    private void transactionVisitWap(String typeCode, String menuId) {
        Bundle bundle = new Bundle();
        bundle.putString("flag", "4");
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(mCompanyId).append("_").append(menuId).append("_0");
        String title = sBuilder.toString();
        bundle.putString("title", title);
        bundle.putString("companyid", mCompanyId);
        bundle.putString("typecode", typeCode);
        jumpToGoalActivity(bundle);
    }

    /**
     * Adds the screen's menuName and matterType to every bundle before starting the matters
     * screen.
     */
    private void jumpToGoalActivity(Bundle iBundle) {
        Intent intent = new Intent();
        iBundle.putString("menuName", mMenuName);
        iBundle.putString("matterType", mMatterType);
        intent.putExtras(iBundle);
        intent.setClass(mContext, MattersTodoProcessActivity.class);
        // Started for a result so that a RESULT_OK return with data reloads this screen.
        startActivityForResult(intent, APPROVAL_ACTIVITY_BACK_CODE);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * @Description:从事项页面返回后刷新
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with RESULT_OK but no Intent does not trigger a reload.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case APPROVAL_ACTIVITY_BACK_CODE:
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // 重新加载数据
                    requestData();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * 监听返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends RESULT_OK with an empty Intent, like the title back button, so the caller can
        // reload.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        // False is returned for every key, including back after finish, so default key handling
        // still runs.
        return false;
    }

    /**
     * @Description:生成动态UI Title的方法，具体的UI装饰请查看使用的布局。
     * @param num
     *            :Title的序号，决定左侧竖线的颜色
     * @param title
     *            :Title的名称
     * @param typeCode
     *            :Title的typeCode，通过这个typecode去加载二级页面。
     * @return 根据传递的参数生成完成的Title布局
     */
    private LinearLayout generateTitleItem(Context context, int num, String msgNum, String title, String typeCode) {
        LogManagerControl.ShowLog(TAG, "调用generateTitleItem(),自动生成Title UI", "V");
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(titleParams);

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View thickLine = null;
        if (num == 0) {
            thickLine = factory.inflate((R.layout.self_vertical_thickline_orange_finance), null);
        } else if (num == 1) {
            thickLine = factory.inflate((R.layout.self_vertical_thickline_green_hr), null);
        } else if (num == 2) {
            thickLine = factory.inflate((R.layout.self_vertical_thickline_blue_admin), null);
        } else {
            thickLine = factory.inflate((R.layout.self_vertical_thickline_purple_otther), null);
        }
        thickLine.setPadding(10, 3, 5, 10);
        titleLayout.addView(thickLine);
        LinearLayout subLayout = new LinearLayout(context);
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subLayout.setLayoutParams(subParams);
        subLayout.setPadding(5, 18, 5, 15);
        if (!StringUtils.isEmpty(msgNum) && TextUtils.isDigitsOnly(msgNum)) {
            int msgNumInt = Integer.parseInt(msgNum);
            if (msgNumInt > 0) {
                if (!StringUtils.isEmpty(typeCode)) {
                    subLayout.setId(Integer.parseInt(typeCode));
                    subLayout.setOnClickListener(this);
                }
            }
        }
        TextView tv1 = new TextView(context);
        if (title != null) {
            tv1.setText(title);
            tv1.setTextSize(16.0f);
        }
        subLayout.addView(tv1);
        TextView tv2 = new TextView(context);
        tv2.setPadding(5, 0, 0, 0);
        String titleTag = "1";
        // Tag "1" marks the count as belonging to a title; item rows pass "2".
        CoustomerTextViewColor.setTextViewColor(context, tv2, msgNum, titleTag);
        subLayout.addView(tv2);
        titleLayout.addView(subLayout);
        return titleLayout;
    }

    /**
     * Builds one item row of two half-screen cells split by a vertical line; the second argument
     * of each pair is the item's menuId and becomes that cell's view id. A cell is clickable only
     * when its count is positive and that id is non-empty.
     */
    private LinearLayout generateSubItem(Context context, String firstMsgNum, String firstTypeCode, String firstMenuName, String secondMsgNum,
            String secondTypeCode, String secondMenuName) {
        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLayout.setLayoutParams(parentParams);

        LinearLayout subLayout1 = new LinearLayout(context);
        subLayout1.setOrientation(LinearLayout.HORIZONTAL);
        // Each cell is half the screen width, so two cells fill one row.
        subLayout1.setLayoutParams(new LinearLayout.LayoutParams(MobileMetrics.getScreenWidth(context) / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
        subLayout1.setPadding(40, 16, 5, 16);
        // Unlike the title, the count is not checked for digits before Integer.parseInt.
        if (!StringUtils.isEmpty(firstMsgNum)) {
            int num = Integer.parseInt(firstMsgNum);
            if (num > 0) {
                if (!StringUtils.isEmpty(firstTypeCode)) {
                    subLayout1.setId(Integer.parseInt(firstTypeCode));
                    subLayout1.setOnClickListener(this);
                }
            }
        }
        TextView tv1 = new TextView(context);
        if (!(firstMenuName == null || "".equals(firstMenuName))) {
            tv1.setText(firstMenuName);
            tv1.setTextSize(14.0f);
            tv1.setTextColor(mContext.getResources().getColor(R.color.black_color_555555));
        }
        subLayout1.addView(tv1);
        TextView tv2 = new TextView(context);
        tv2.setPadding(5, 0, 0, 0);
        String subTag = "2";
        CoustomerTextViewColor.setTextViewColor(context, tv2, firstMsgNum, subTag);
        subLayout1.addView(tv2);
        parentLayout.addView(subLayout1);

        LinearLayout subLayout2 = new LinearLayout(context);
        subLayout2.setOrientation(LinearLayout.HORIZONTAL);
        subLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The middle divider is always added, even when the right cell is blank.
        View lineView = factory.inflate((R.layout.self_vertical_line_view), null);

        lineView.setPadding(0, 12, 0, 8);
        subLayout2.addView(lineView);
        parentLayout.addView(subLayout2);

        LinearLayout subLayout3 = new LinearLayout(context);
        subLayout3.setOrientation(LinearLayout.HORIZONTAL);
        subLayout3.setLayoutParams(new LinearLayout.LayoutParams(MobileMetrics.getScreenWidth(context) / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
        subLayout3.setPadding(40, 16, 0, 16);

        // An empty second name leaves the right cell as an empty, non-clickable half.
        if (!StringUtils.isEmpty(secondMenuName)) {
            if (!StringUtils.isEmpty(secondMsgNum)) {
                int num = Integer.parseInt(secondMsgNum);
                if (num > 0) {
                    if (!StringUtils.isEmpty(secondTypeCode)) {
                        subLayout3.setId(Integer.parseInt(secondTypeCode));
                        subLayout3.setOnClickListener(this);
                    }
                }
            }
            TextView tv3 = new TextView(context);
            tv3.setText(secondMenuName);
            tv3.setTextSize(14.0f);
            tv3.setTextColor(mContext.getResources().getColor(R.color.black_color_555555));
            subLayout3.addView(tv3);

            TextView tv4 = new TextView(context);
            tv4.setPadding(5, 0, 0, 0);
            CoustomerTextViewColor.setTextViewColor(context, tv4, secondMsgNum, subTag);
            subLayout3.addView(tv4);
        }
        parentLayout.addView(subLayout3);
        return parentLayout;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        pullToRefreshView.onFooterRefreshComplete();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Setting the flag before requestData keeps the dialog hidden; finishRefresh later clears
        // it.
        if (!isDownRefresh) {
            isDownRefresh = true;
        }
        requestData();
    }

    /**
     * Created on the main thread, so every case here runs on the UI thread even though the
     * messages come from the worker thread.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ISNOT_ANALYSIS_JSON_MSG:
                // 组件不实例化；异常提示信息
                if (mParserFailFlag == 1) {
                    Toast.makeText(mContext, "数据加载失败,请重试！", Constant.TOAST_TIME).show();
                } else if (mParserFailFlag == 2) {
                    Toast.makeText(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
                }
                break;
            case ISOK_ANALYSIS_JSON_MSG:
                // 初始化组件
                mDepartItemBean = new DepartItemBean();
                deleteAllView();
                initAutoUIAndSetData();
                finishRefresh();
                handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                break;
            case NET_NO_CONNECTION_MSG:
                // server_status is written by the worker thread just before this message is sent.
                if ("1".equals(server_status)) {
                    Toast.makeText(mContext, R.string.no_net_connection, Constant.TOAST_TIME).show();
                } else {
                    Toast.makeText(mContext, R.string.connection_fail, Constant.TOAST_TIME).show();
                }
                break;
            case SHOW_DIALOG_MSG:
                showDialog();
                break;
            case FINISH_DIALOG_MSG:
                finishDialog();
                break;
            case FINISH_REFRESH_MSG:
                finishRefresh();
                break;
            default:
                break;
            }
        }
    };

}

/*
 * Shows the user's electronic contracts in a paged pull-to-refresh list and opens each one for
 * signing or viewing. GetMyEContractsTask posts the page number and an access token, encrypted
 * through DESUtils into one form field, and turns each returned item into a string map in
 * contractArrayList, which MyContractAdapter reads directly. searchIndex is the shared page
 * cursor: onCreate and onResume load page 1, and a click on the footer row raises it and appends
 * the next page. Tapping an unsigned row opens ContractWebActivity; tapping a signed one downloads
 * its PDF to external storage and opens it in MuPDFActivity once the download succeeds.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.Contract;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.Utils;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.zxchat.fileoption.FileDownload;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.widget.NewPullToRefreshListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 合同列表
 */
public class ContractListActivity extends InitActivity implements View.OnClickListener {
    /**
     * Custom list view whose onRefreshComplete is called after every successful load.
     */
    private NewPullToRefreshListView lv_contract;
    /**
     * One-based page number sent as "page"; 1 means the list is rebuilt from scratch and higher
     * values append. It is reset to 1 in onResume and raised only by a footer click.
     */
    private int searchIndex = 1;
    private MyContractAdapter myContractAdapter;
    private TextView tv_nodata;
    private String signFlag, ecId;
    private MyProgressDialog myProgressDialog;
    /**
     * Footer row for loading more. It is removed before being re-added, so the list never holds it
     * twice, and it is dropped once the last page is reached.
     */
    private View footmore;
    private TextView foot_tv_more;
    private ProgressBar foot_pb_loading;
    /**
     * Page count reported by the server. Below 1 the empty-state text is shown, and while it
     * exceeds searchIndex the footer stays attached.
     */
    private int totalPage;
    private int page;
    private ProgressBar pb_group_members;
    private LinearLayout ll_header_left;
    /**
     * Backing data for the adapter: one map per contract with keys signFlag, ecNo, ecName, pdfUrl,
     * ecType, ecTime, ecId and name.
     */
    private ArrayList<Map<String, String>> contractArrayList = new ArrayList<Map<String, String>>();
    /**
     * Field initializers run in textual order, so the timestamp exists before pdfName and path are
     * built from it.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
    Date date = new Date();
    String dateStamp = sdf.format(date);
    /**
     * Fixed when the activity is constructed, so every PDF opened from this instance shares one
     * file name.
     */
    private String pdfName = "合同" + dateStamp + ".pdf";
    /**
     * Full download target. The click handler creates its folder if absent, and the download
     * callback rebuilds this same path to open the file.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Solvivo_finance/download" + File.separator + pdfName;
    private FileDownload filedownload;

    /**
     * Turns the two message codes into dialog calls. The literal case values 24 and 25 must stay
     * equal to SHOWPROGRESSDIALOG and FINISHDIALOG below.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 24:
                    showDialog();
                    break;
                case 25:
                    finishDialog();
                    break;
                default:
                    break;
            }
        }
    };
    private int SHOWPROGRESSDIALOG = 24;
    private int FINISHDIALOG = 25;

    /**
     * 生命周期方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_list);
        initView();
        // Starts the first page load. onResume, which runs right after, skips its own load because
        // myContractAdapter is still null until this task's result arrives.
        new GetMyEContractsTask().execute();

    }
    @Override
    protected void onResume(){
        super.onResume();
        // Passes only after a page-1 result has created the adapter, so returning from the signing
        // or PDF screen reloads from page 1 and refreshes sign states.
        if (contractArrayList!=null && searchIndex>=1 && myContractAdapter!=null) {
            // Clearing before the new request stops page 1 from being appended to old rows.
            // notifyDataSetChanged then shows the empty list until the task fills it.
            contractArrayList.clear();
            searchIndex = 1;
            new GetMyEContractsTask().execute();
            myContractAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 自定义方法
     */
    private void initView() {
        lv_contract = (NewPullToRefreshListView) findViewById(R.id.lv_contract);
        // Inflated with no parent, so it is not part of any layout until addFooterView attaches
        // it.
        footmore = LayoutInflater.from(mContext).inflate(R.layout.zxchat_zf_more, null);
        foot_tv_more = (TextView) footmore.findViewById(R.id.tv_more);
        foot_pb_loading = (ProgressBar) footmore.findViewById(R.id.pb_loading);
        foot_pb_loading.setVisibility(View.GONE);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        pb_group_members = (ProgressBar) findViewById(R.id.pb_group_members);
        ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
        this.ll_header_left.setOnClickListener(this);
        // Only the footer row reacts through this listener; contract rows get their own click
        // listeners in getView.
        lv_contract.setOnItemClickListener(listener);
    }

    /**
     * Fetches one page of four contracts for the current searchIndex and merges it into the list.
     * A new instance is created for each load because an AsyncTask can execute only once.
     */
    private class GetMyEContractsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog is shown for every load; the full-screen spinner and hidden list are used
            // only for page 1.
            mHandler.sendEmptyMessage(SHOWPROGRESSDIALOG);
            if (searchIndex == 1) {
                lv_contract.setVisibility(View.GONE);
                pb_group_members.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", Constant.ACCESSTOKEN);
            map.put("pagesize", "4");
            map.put("page", searchIndex + "");
            // The request map becomes JSON, is encrypted with APP_CODE, and is sent as the single
            // field OAInterEncryptPara.
            String jsonData = new Gson().toJson(map);//数据加密传输
            Map<String, String> encryptMap = new HashMap<String, String>();
            try {
                String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
                encryptMap.put("OAInterEncryptPara", encryptData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = Constant.PETFINET_TYPE
                    + Constant.GETCONTRACTLIST;
            String json = "";
            // With no network the request is skipped and the string NO_CONNECTION is returned,
            // which onPostExecute treats like an error.
            if (Utils.isHaveInternet(mContext)) {
                try {
                    json = HttpApi.postRequest(url, encryptMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                json = "NO_CONNECTION";
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed on every outcome, before any branch can return.
            mHandler.sendEmptyMessage(FINISHDIALOG);
            // Empty results and the three connection error strings all fall through to the no-data
            // view at the end.
            if (result != null && !StringUtils.isNullOrEmpty(result) && !"CONNECTION_FAIL".equals(result) && !"CONNECTION_TIME_OUT".equals(result) && !"NO_CONNECTION".equals(result)) {
                Contract contract = JsonParser.json2Bean(result, Contract.class);
                // "1" is the success code; any other code shows the no-data view.
                if ("1".equals(contract.getCode())) {
                    JsonArray jar1 = contract.getData().getEcontractList();
                    // totalPage arrives as a string and must parse as an int here.
                    totalPage = Integer.parseInt(contract.getData().getTotalPage());
                    // Zero pages means no contracts, so the list is hidden and the method returns
                    // before onRefreshComplete.
                    if (totalPage < 1) {
                        lv_contract.setVisibility(View.GONE);
                        pb_group_members.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Page-1 path: rows are added to the list emptied in onResume (or still empty
                    // after onCreate), and then a new adapter is set.
                    if (searchIndex == 1) {
                        lv_contract.setVisibility(View.VISIBLE);
                        pb_group_members.setVisibility(View.GONE);
                        if (jar1 != null && !jar1.isJsonNull()) {
                            // Each element is re-serialized to JSON, parsed into ContractData and
                            // flattened into a map, so the adapter reads plain string keys.
                            for (int i = 0; i < jar1.size(); i++) {
                                String itemJson = jar1.get(i).toString();
                                Map<String, String> map = new HashMap<String, String>();
                                Contract.ContractData contractData = JsonParser.json2Bean(itemJson, Contract.ContractData.class);
                                map.put("signFlag", contractData.getSignFlag());
                                map.put("ecNo", contractData.getEcNo());
                                map.put("ecName", contractData.getEcName());
                                map.put("pdfUrl", contractData.getPdfUrl());
                                map.put("ecType", contractData.getEcType());
                                map.put("ecTime", contractData.getEcTime());
                                map.put("ecId", contractData.getEcId());
                                map.put("name", contractData.getName());
                                contractArrayList.add(map);
                            }
                            // Example: totalPage 3 with searchIndex 1 keeps the footer. After two
                            // footer clicks searchIndex is 3 and the footer is removed.
                            if (totalPage > searchIndex) {
                                lv_contract.removeFooterView(footmore);
                                lv_contract.addFooterView(footmore);
                                foot_tv_more.setText("点击加载");
                                foot_pb_loading.setVisibility(View.GONE);
                            } else {
                                lv_contract.removeFooterView(footmore);
                            }
                        } else {
                            // A null list on page 1, even with totalPage at least 1, shows the
                            // no-data view.
                            lv_contract.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                        }
                        // A fresh adapter is created on each page-1 result; later pages reuse it
                        // through notifyDataSetChanged.
                        myContractAdapter = new MyContractAdapter();
                        lv_contract.setAdapter(myContractAdapter);
                    } else {
                        // Later pages: the footer is set from totalPage against searchIndex, the
                        // rows are appended after existing ones, and notifyDataSetChanged shows
                        // them.
                        if (totalPage > searchIndex) {
                            lv_contract.removeFooterView(footmore);
                            lv_contract.addFooterView(footmore);
                            foot_tv_more.setText("点击加载");
                            foot_pb_loading.setVisibility(View.GONE);
                        } else {
                            lv_contract.removeFooterView(footmore);
                        }
                       JsonArray jar2 = contract.getData().getEcontractList();
                        if (jar2 != null && !jar2.isJsonNull()) {
                            for (int i = 0; i < jar2.size(); i++) {
                                String itemJson = jar2.get(i).toString();
                                Map<String, String> map = new HashMap<String, String>();
                                Contract.ContractData contractData = JsonParser.json2Bean(itemJson, Contract.ContractData.class);
                                map.put("signFlag", contractData.getSignFlag());
                                map.put("ecNo", contractData.getEcNo());
                                map.put("ecName", contractData.getEcName());
                                map.put("pdfUrl", contractData.getPdfUrl());
                                map.put("ecType", contractData.getEcType());
                                map.put("ecTime", contractData.getEcTime());
                                map.put("ecId", contractData.getEcId());
                                map.put("name", contractData.getName());
                                contractArrayList.add(map);
                            }
                        }
                        if (totalPage > searchIndex) {
                            lv_contract.removeFooterView(footmore);
                            lv_contract.addFooterView(footmore);
                            foot_tv_more.setText("点击加载");
                            foot_pb_loading.setVisibility(View.GONE);
                        } else {
                            lv_contract.removeFooterView(footmore);
                        }
                        myContractAdapter.notifyDataSetChanged();
                    }
                    // Ends any pull-to-refresh state and hides the footer spinner started by a
                    // footer click.
                    lv_contract.onRefreshComplete();
                    foot_pb_loading.setVisibility(View.GONE);
                } else {
                    lv_contract.setVisibility(View.GONE);
                    pb_group_members.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                }
            } else {
                lv_contract.setVisibility(View.GONE);
                pb_group_members.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads contractArrayList directly, so every change to that list must be followed by
     * notifyDataSetChanged on the main thread.
     */
    private class MyContractAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contractArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return contractArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are recycled through the ViewHolder tag, so every text and both sign labels
            // are set on each call, not only on inflation.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(ContractListActivity.this, R.layout.item_contract_list, null);
                viewHolder.contractName = (TextView) convertView.findViewById(R.id.tv_contractname);
                viewHolder.employeeName = (TextView) convertView.findViewById(R.id.tv_employeename);
                viewHolder.contractTime = (TextView) convertView.findViewById(R.id.tv_contractTime);
                viewHolder.contractNumber = (TextView) convertView.findViewById(R.id.contractNumber);
                viewHolder.tv_gotosign = (TextView) convertView.findViewById(R.id.tv_gotosign);
                viewHolder.tv_hadsigned = (TextView) convertView.findViewById(R.id.tv_hadsigned);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.contractName.setText("合同名称：" + contractArrayList.get(position).get("ecName"));
            viewHolder.employeeName.setText("姓名：" + contractArrayList.get(position).get("name"));
            viewHolder.contractTime.setText(contractArrayList.get(position).get("ecTime"));
            viewHolder.contractNumber.setText("编号：" + contractArrayList.get(position).get("ecNo"));
            // signFlag "0" marks an unsigned contract and shows the go-to-sign label. Any other
            // value, including null, shows the signed label.
            if ("0".equals(contractArrayList.get(position).get("signFlag"))) {
                viewHolder.tv_gotosign.setVisibility(View.VISIBLE);
                viewHolder.tv_hadsigned.setVisibility(View.GONE);
            } else {
                viewHolder.tv_gotosign.setVisibility(View.GONE);
                viewHolder.tv_hadsigned.setVisibility(View.VISIBLE);
            }

            // A new listener on each bind captures the final position, so a recycled row acts on
            // the contract it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unsigned contracts open ContractWebActivity with their id, number and name;
                    // all others take the PDF download path.
                    if ("0".equals(contractArrayList.get(position).get("signFlag"))) {
                        Intent intent = new Intent(ContractListActivity.this,
                                ContractWebActivity.class);
                        intent.putExtra("ecId", contractArrayList.get(position).get("ecId"));
                        intent.putExtra("ecNo", contractArrayList.get(position).get("ecNo"));
                        intent.putExtra("ecName", contractArrayList.get(position).get("ecName"));
                        startActivity(intent);
                    } else {
                        final String url = contractArrayList.get(position).get("pdfUrl");
                        if (!StringUtils.isNullOrEmpty(url)) {
                            Map<String, String> map = new HashMap<String, String>();
                            // Payload for the PDF request: the current time in milliseconds, the
                            // OA token from preferences and the access token.
                            String time = System.currentTimeMillis() + "";
                            map.put("currenttimemillis", time);
                            SharedPreferences spuser = getSharedPreferences(
                                    "user_data", Context.MODE_PRIVATE);
                            // The stored value is split on "=". For "key=abc", s is [key, abc] and
                            // abc is used. For "key=", split drops the trailing empty string,
                            // leaving only [key], which triggers the expired-account toast.
                            String scankey = spuser.getString("pctoken", null);
                            // a missing token is treated like an expired one
                            String[] s = scankey == null ? new String[0] : scankey.split("=");
                            if (s.length < 2) {
                                Toast.makeText(ContractListActivity.this, "您的部分账号信息可能已过期，请退出账号重新登陆OA或稍候重试 ！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String tokenString = s[1];
                            // Catches an empty second part, e.g. "key==x" splits to [key, "", x].
                            if (StringUtils.isNullOrEmpty(tokenString)) {
                                Toast.makeText(ContractListActivity.this, "您的部分账号信息可能已过期，请退出账号重新登陆OA或稍候重试 ！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            map.put("oatoken", tokenString);
                            map.put("token", Constant.ACCESSTOKEN);
                            String jsonData = new Gson().toJson(map);
                            String encryptData = "";
                            try {
                                // If encryption throws, encryptData stays "" and the URL ends with
                                // an empty encryptPara.
                                encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            StringBuilder sb = new StringBuilder(url);
                            // The parameter is joined onto pdfUrl with "&", not "?".
                            sb.append("&encryptPara=" + encryptData);
                            String pdfPath = sb.toString();
                            // The download folder is created on demand before the file is written
                            // to path.
                            File baseFiledir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Solvivo_finance/download");
                            if (!baseFiledir.exists()) {
                                baseFiledir.mkdirs();
                            }
                            // Runs when FileDownload finishes. On failure only a toast is shown
                            // and nothing opens.
                            filedownload = new FileDownload(new FileBackDataI() {

                                @Override
                                public void onPostBack(String data, boolean isSuccess, Object result) {
                                    if (!isSuccess) {
                                        Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Rebuilds the same location as the path field, as a plain
                                    // file path handed to MuPDFActivity as its data.
                                    Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Solvivo_finance/download" + File.separator + pdfName);
                                    Intent intent = new Intent(ContractListActivity.this, MuPDFActivity.class);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(uri);
                                    // The plain pdfUrl, without encryptPara, is passed as
                                    // downloadurl along with the contract's id, number and name.
                                    intent.putExtra("ecId", contractArrayList.get(position).get("ecId"));
                                    intent.putExtra("ecNo", contractArrayList.get(position).get("ecNo"));
                                    intent.putExtra("downloadurl", contractArrayList.get(position).get("pdfUrl"));
                                    intent.putExtra("ecName", contractArrayList.get(position).get("ecName"));
                                    startActivity(intent);

                                }
                            }, null, null);
                            // Arguments are the source URL with its encryptPara and the target
                            // file path.
                            filedownload.execute(pdfPath, path);
                        } else {
                            // A signed contract with no pdfUrl cannot be shown, so only this
                            // message appears.
                            Toast.makeText(ContractListActivity.this, "获取PDF链接失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the six views of one row so recycling skips findViewById.
         */
        private class ViewHolder {
            private TextView contractName, employeeName, contractTime, contractNumber, tv_gotosign, tv_hadsigned;
        }
    }

    /**
     * Acts only on the footer, comparing the clicked view with footmore rather than checking the
     * position.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (footmore.equals(view)) {
                // Raising searchIndex before the task starts makes it request the next page and
                // take the append branch in onPostExecute.
                searchIndex++;
                foot_pb_loading.setVisibility(View.VISIBLE);
                foot_tv_more.setText("正在加载更多...");
                new GetMyEContractsTask().execute();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the header back area is registered with this listener, and it closes the screen.
        switch (v.getId()) {
            case R.id.ll_header_left:// 返回
                finish();
                break;
            default:
                break;
        }

    }
    /**
     * The dialog is built once and reused for later loads.
     */
    private void showDialog() {
        if (myProgressDialog == null)
            myProgressDialog = new MyProgressDialog(this, true, "正在加载，请稍候...");
        myProgressDialog.show();
    }

    private void finishDialog() {
        // Checks isShowing, so a FINISHDIALOG that arrives with no dialog shown does nothing.
        if (myProgressDialog != null && myProgressDialog.isShowing())
            myProgressDialog.dismiss();
    }

}

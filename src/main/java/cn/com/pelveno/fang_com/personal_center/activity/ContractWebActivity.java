/*
 * Shows a contract as an HTML page in a WebView, lets the user sign it in a handwriting dialog,
 * uploads the signature image and then submits the signature data. On creation,
 * GetContractModelTask fetches the template, swaps its SignImage placeholder for a default image
 * value and loads it. The header button runs init_api, which binds the template and a
 * keyword-placed signature object to a SignatureAPI and opens the dialog. The signing callback
 * saves a PNG, and saveBitmap starts UploadPicTask. That task, on code "1", starts
 * CompleteSignatureTask and reloads the page with the uploaded image URL. The progress dialog
 * opened by the upload stays up until CompleteSignatureTask finishes.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.Contract;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.Utils;
import cn.org.bjca.anysign.android.R2.api.BioType;
import cn.org.bjca.anysign.android.R2.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R2.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R2.api.Interface.SignatureAPIInterface;
import cn.org.bjca.anysign.android.R2.api.SignRule;
import cn.org.bjca.anysign.android.R2.api.SignatureAPI;
import cn.org.bjca.anysign.android.R2.api.SignatureObj;
import cn.org.bjca.anysign.android.R2.api.Signer;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.zxchat.activity.BaseActivity;
import com.solvivo.zxchat.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * @Description: 以Web页面形式展示合同信息
 */
public class ContractWebActivity extends BaseActivity {
	/**
	 * Read from the launching Intent in initView. ecName is the title, ecId is sent with every
	 * request, and ecNo is the template key and the "wono" parameter.
	 */
	private String ecName;
	private String ecId;
	private String ecNo;
	private LinearLayout ll_header_left,ll_header_right;
	private WebView wv_chat_common;
	private TextView tv_head,tv_header;
	/**
	 * Recreated on each header-button tap by init_api. It stays null if the template could not be
	 * set.
	 */
	private SignatureAPIInterface api;
	/**
	 * HTML of the contract as returned by the server, with SignImage replaced by signimg. After a
	 * successful upload, signimg is in turn replaced by the uploaded image URL.
	 */
	private String htmldata;//模板源码
    //下面是获取到的签名id，签名点位，图片
    private String signatureid;
    private String signloc;
    private String signimg;
    //上传图片之后返回的图片的url
    private String picHttpUrl;
	/**
	 * Bytes of htmldata handed to the SignatureAPI as its template.
	 */
	private byte[] bTemplate;
	/**
	 * Set in onSignatureResult, and still null when the API is not ready to upload.
	 * CompleteSignatureTask sends it as "encdata".
	 */
	private String uploadData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_webview_common);
		initView();
		initData();
	}
	
	/**
	 * Must run before initData, because the tasks read ecId and ecNo and write into wv_chat_common
	 * and tv_header.
	 */
	private void initView(){
		Intent intent = getIntent();
		ecName = intent.getStringExtra("ecName");
		ecId = intent.getStringExtra("ecId");
		ecNo = intent.getStringExtra("ecNo");
		
		
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		wv_chat_common = (WebView) findViewById(R.id.wv_chat_common);
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_head.setText(ecName);

        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setVisibility(View.VISIBLE);
        tv_header.setText("签字");

		ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        // The header action rebuilds the signature API on every tap, so each tap starts from the
        // current htmldata and signloc.
        ll_header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用签字功能和实现的相关方法
                init_api();
                try {
                    // Uses the same 23 that init_api passes to the SignatureObj. If init_api left
                    // api null, this call throws, the exception is caught here and no dialog
                    // opens.
                    api.showInputDialog(23);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

	}
	
	/**
	 * Loads the template once per creation. The Sign button works only after this request has
	 * filled htmldata and signloc.
	 */
	private void initData() {
		new GetContractModelTask().execute();
	}

    /**
     * APP调用签字页面的方法
     */
    private void init_api(){

        // If the template has not loaded yet, htmldata is null and getBytes throws. The catch then
        // shows the failure toast and returns with api null.
        try {
            api = new SignatureAPI(this,null,"YOUR_APP_ID");
            bTemplate = htmldata.getBytes();
            api.setTemplate(11,bTemplate,ecNo);
        } catch (Exception e1) {
            e1.printStackTrace();
            api = null;
            Toast.makeText(ContractWebActivity.this,"获取合同模板失败", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            //签字位置可以通过关键字传，
            SignRule sr = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
            sr.setKWRule(
                    new SignRule.KWRule(
                            signloc,	//需要盖章的关键字key
                            SignRule.KWRule.SigAlignMethod.to_right_of_keyword,	// 对齐方式：关键字右侧
                            5,	// 图章与关键字的偏移量X
                            5	// 图章与关键字的偏移量Y
                    )
            );
            // A 100 by 100 signature slot that must be filled and belongs to a Signer built from
            // the chat user's nickname and username.
            SignatureObj signatureObj = new SignatureObj(23,sr,"");
            signatureObj.single_height = 100;
            signatureObj.single_width= 100;
            signatureObj.IsTSS = false;
            signatureObj.nessesary = true;

            String nickename = ChatInit.getNickname();
            String username = ChatInit.getUserInfo().username;
            signatureObj.Signer = new Signer (nickename, username);
            api.addSignatureObj(signatureObj);

        } catch (Exception e1) {
            // Errors while building the rule or the signer are only logged, so commit below still
            // runs without a signature object.
            e1.printStackTrace();
        }

        // Commits the configuration before registering the listeners below.
        api.commit();
        /**
         * 设置签字回调函数
         */

        api.setOnSignatureResultListener(new OnSignatureResultListener() {
            /**
             * 签字回调
             * @param data_type 回调处理数据类型
             * @param signature 返回Bitmap对象 可以使用此图片做你需要的处理 不使用可以不进行任何处理
             */
            @Override
            public void onSignatureResult(int data_type, Bitmap signature) {

                // Cleared first so that a previous signing's datagram is never sent again when the
                // API is not ready.
                uploadData = null;
                if (api.isReadyToUpload()) {//判断是否可以上传
                    try {
                        uploadData = (String) api.getUploadDataGram();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Small signatures are enlarged. For example, a 150x120 bitmap has both sides
                // under 200, so it becomes 750x600. A 150x250 bitmap is left as is, because both
                // sides must be under 200.
                float scaleWidth = 1;
                float scaleHeight = 1;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int bmpWidth = signature.getWidth();
                int bmpHeight = signature.getHeight();
                //签字图片过小时放大5倍
                if(bmpWidth < 200 && bmpHeight < 200){
                    scaleWidth = scaleWidth * 5;
                    scaleHeight = scaleHeight * 5;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);

                    signature = Bitmap.createBitmap(signature, 0, 0, bmpWidth, bmpHeight, matrix, true);
                }
                // saveBitmap also starts the upload, so the whole upload-and-submit chain begins
                // here on every signing result.
                try {
                    saveBitmap(signature, "oacontractsignatrue.png");    //保存为png格式
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            /**
             * 编辑签字框点击关闭回调方法
             * @param data_type 回调处理数据类型
             */
            @Override
            public void onDialogCancel(int data_type) {

            }

            /**
             * 编辑签字框完成签字回调方法
             * @param data_type 回调处理数据类型
             */
            @Override
            public void onDialogDismiss(int data_type) {

            }

            /**
             * 签字完成保存签字文件回调方法
             * @param status 是否成功
             */
            @Override
            public void onBufferSaved(boolean status) {


            }

            /**
             * 删除数据回调方法
             * @param data_type 回调处理数据类型
             * @param status 是否成功
             */
            @Override
            public void onDataDeleted(int data_type, boolean status) {

            }
        });

        // The record-status callbacks are empty except onDataSaved, which reports through the
        // handler field.
        api.setRecordStatusListener(new RecordStatusListener() {
            /**
             * 结束签字时的回调
             * @param data_type 回调处理数据类型
             */
            @Override
            public void onStopRecording(int data_type) {

            }

            /**
             * 开始签字时的回调
             * @param data_type 回调处理数据类型
             */
            @Override
            public void onStartRecording(int data_type) {

            }

            /**
             * 定位超时
             */
            @Override
            public void onGeoRequestTimeout(int recordid, int data_type) {

            }

            /**
             * 定位提供者不可用
             * @param data_type 回调处理数据类型
             * @param requestId 回调requestId的值
             * @param provider 位置提供者
             */
            @Override
            public void onGeoProviderDisabled(int data_type, int requestId, String provider) {

            }

            /**
             * 定位成功
             * @param data_type 回调处理数据类型
             * @param requestId 回调requestId的值
             * @param location 当前的位置
             */
            @Override
            public boolean onInterceptRecordedData(Object buffer, Object eventLog, BioType bioType) {
                return super.onInterceptRecordedData(buffer, eventLog, bioType);
            }

            /**
             * 生物数据保存回调函数
             */
            @Override
            public void onDataSaved(int status, Object obj, BioType bioType) {

                // Forwards the save result to the UI thread. arg1 carries the status, and obj is
                // true when a bioType was supplied.
                Message msg=new Message();
                msg.what=1;
                msg.arg1= status;
                msg.obj = (bioType != null)?true:false;
                handler.sendMessage(msg);
            }

            @Override
            public void onGeoObtained(int data_type, int requestId, Location location) {

            }
        });

    }


    /**
     * Both build the same external-storage folder. pic_cache_dir adds a trailing slash so a file
     * name can be appended.
     */
    private String  PIC_CACHE_DIR_PATH = "/solvivo/res/cache/pic_cache";
    private String pic_cache_dir = android.os.Environment.getExternalStorageDirectory() + PIC_CACHE_DIR_PATH +"/";
    /**
     * 将获取到的签字保存到本地SD卡路径
     * @param bmp：图片源对象
     * @param picName：本地保存图片名称
     */
    private void saveBitmap(Bitmap bmp, String picName)throws IOException {
        // Creates the cache folder if needed and writes the bitmap as a PNG under a fixed name, so
        // each signing overwrites the previous image. It then starts UploadPicTask even if the
        // write failed.
        File sd_pic_dir = new File(android.os.Environment.getExternalStorageDirectory() + PIC_CACHE_DIR_PATH);
        if (!sd_pic_dir.exists() && !sd_pic_dir.isDirectory()) {
            sd_pic_dir.mkdirs();
        }
        File f = new File(pic_cache_dir, picName);
        if (f.exists()) {
            f.delete();
        }else {
            try {
                f.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The PNG format is lossless, so the quality value 100 has no effect. The finally block
        // closes the stream again whether or not compress succeeded.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            if (bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                out.close();
            }
        }catch (Exception e1){
            e1.printStackTrace();
        }finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        //将图片上传至服务器
        new UploadPicTask().execute();
    }

	
	/**
	 * Receives only the onDataSaved messages. what 1 chooses between the success toast and the
	 * failure toast, and any other what shows msg.obj as a raw result.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if(msg.what==1)
			{
				// Success requires obj to be the Boolean true, which onDataSaved sets only when
				// bioType was non-null.
				if(msg.obj!=null && msg.obj instanceof Boolean && (Boolean) msg.obj)
				{
					Toast.makeText(ContractWebActivity.this, msg.arg1 + " 数据返回成功", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(ContractWebActivity.this, msg.arg1 + " 数据返回失败", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(ContractWebActivity.this, "返回结果：" + msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/***
	 * 获取合同模板
	 * **/
	private class GetContractModelTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// doInBackground runs off the main thread, so the dialog is shown by posting to
			// mHandler rather than by calling showDialog directly.
			mHandler.sendEmptyMessage(SHOWPROGRESSDIALOG);
			Map<String, String> otherParams = new HashMap<String, String>();
			// The token is cached in the static Constant.ACCESSTOKEN. When it is empty, it is
			// loaded from the "user_data" preferences, falling back to an empty string.
			if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
				SharedPreferences userInfoShare = getSharedPreferences(
						"user_data", MODE_PRIVATE);
				Constant.ACCESSTOKEN = userInfoShare.getString(
						"token", "");
			}
			otherParams.put("token", Constant.ACCESSTOKEN);
			otherParams.put("ecid", ecId);
			Gson gson = new Gson();
			String params_other = gson.toJson(otherParams);
			Map<String, String> map = new HashMap<String, String>();
			// The parameter map is sent as JSON, DES-encrypted with Constant.APP_CODE under the
			// single key OAInterEncryptPara. If encryption throws, the request is still posted
			// without that key.
			try {
				String desResult = DESUtils.encrypt(params_other,
						Constant.APP_CODE);
				map.put("OAInterEncryptPara", desResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String getContractModelUrl = Constant.PETFINET_TYPE + Constant.GETCONTRACTMODEL;
			String responseString = "";
			// When offline, the task returns the marker "NO_CONNECTION" instead of a server
			// response. If the request throws, the result stays as the empty string.
			if (Utils.isHaveInternet(ContractWebActivity.this)) {
				try {
					responseString = HttpApi.postRequest(getContractModelUrl, map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				responseString = "NO_CONNECTION";
			}
			return responseString;
		}

        @Override
		protected void onPostExecute(String responseString) {
			mHandler.sendEmptyMessage(FINISHDIALOG);
			// Empty or null responses and the two connection-failure markers all end in the
			// generic failure toast.
			if (responseString != null && !StringUtils.isNullOrEmpty(responseString) &&
					responseString != "CONNECTION_FAIL" &&responseString != "CONNECTION_TIME_OUT") {
				Contract contract = JsonParser.json2Bean(responseString,Contract.class);
                if(contract != null)
                {
                    String code = contract.getCode();
                    // Only code "1" fills the signing fields. Any other code shows the server's
                    // code and message.
                    if("1".equals(code))
                    {
                        Contract.Data data = contract.getData();
						htmldata = data.getHtmldata();
						signatureid = data.getSignatureid();
						signloc = data.getSignloc();
						signimg = data.getDefaultimg();
						// The page is shown only when the template contains the SignImage
						// placeholder and a default image is given. Every occurrence of the
						// placeholder is replaced.
						if(!StringUtils.isNullOrEmpty(htmldata) &&
								!StringUtils.isNullOrEmpty(signimg) &&
								htmldata.contains("SignImage")){
							htmldata = htmldata.replace("SignImage",signimg);
							// A missing signloc still lets the page load, but it shows the failure
							// toast, because init_api places the signature by that keyword.
							if(StringUtils.isNullOrEmpty(signloc)){
								Toast.makeText(ContractWebActivity.this,"获取合同模板失败", Toast.LENGTH_LONG).show();
							}
							wv_chat_common.loadDataWithBaseURL (   null ,  htmldata ,   "text/html" ,   "utf-8" ,   null   ) ;
						}else {
							Toast.makeText(ContractWebActivity.this,"获取合同模板失败",Toast.LENGTH_LONG).show();
						}
                    }else{
						Toast.makeText(ContractWebActivity.this,"获取合同模板失败：code:"+contract.getCode()+"message:"+contract.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(ContractWebActivity.this,"获取合同模板失败：", Toast.LENGTH_LONG).show();
                }
			}else{
				Toast.makeText(ContractWebActivity.this,"获取合同模板失败：", Toast.LENGTH_LONG).show();
			}
		}
	}

	/***
	 * 上传图片
	 * **/
	private class UploadPicTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The dialog opened here is closed by onPostExecute only on failure. On success it
			// stays open until CompleteSignatureTask finishes.
			mHandler.sendEmptyMessage(SHOWPROGRESSDIALOG);
			Map<String, String> otherParams = new HashMap<String, String>();
			if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
				SharedPreferences userInfoShare = getSharedPreferences(
						"user_data", MODE_PRIVATE);
				Constant.ACCESSTOKEN = userInfoShare.getString(
						"token", "");
			}
			otherParams.put("token", Constant.ACCESSTOKEN);
			otherParams.put("lastLoginIp", Utils.getLoginIp(ContractWebActivity.this));
			otherParams.put("ecId", ecId);
			otherParams.put("deviceId", Constant.DEVICEID);
			otherParams.put("resourceIdRsa", Constant.USER_ID);
			Gson gson = new Gson();
			String params_other = gson.toJson(otherParams);
			Map<String, String> map = new HashMap<String, String>();
			try {
				String desResult = DESUtils.encrypt(params_other,
						Constant.APP_CODE);
				map.put("OAInterEncryptPara", desResult);
				// Passes the local path of the PNG written by saveBitmap under "picture". The path
				// contains a double slash because pic_cache_dir already ends in one.
				map.put("picture", pic_cache_dir+"/"+"oacontractsignatrue.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String getContractModelUrl = Constant.PETFINET_TYPE + Constant.UPLOADPIC;
			String responseString = "";
			if (Utils.isHaveInternet(ContractWebActivity.this)) {
				try {
					responseString = HttpApi.postFileOrString(getContractModelUrl, map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				responseString = "NO_CONNECTION";
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String responseString) {
			if (responseString != null && !StringUtils.isNullOrEmpty(responseString) &&
					responseString != "CONNECTION_FAIL" &&responseString != "CONNECTION_TIME_OUT") {
                JSONObject jsonObject = null;
                try {
                jsonObject = new JSONObject(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(jsonObject != null)
                {
                    String code = StringUtils.getJsonNodeString(jsonObject,"code");
                    // On code "1", the signature datagram is submitted and the page is updated
                    // with the uploaded image. Both steps depend on this upload succeeding.
                    if("1".equals(code))
                    {
                        // Started before the page reload below. It runs in parallel, and
                        // uploadData may be null if the API was not ready.
                        new CompleteSignatureTask().execute(uploadData);
                        picHttpUrl = StringUtils.getJsonNodeString(jsonObject,"data");
                        if(!StringUtils.isNullOrEmpty(htmldata) &&
                                !StringUtils.isNullOrEmpty(signimg) &&
                                !StringUtils.isNullOrEmpty(picHttpUrl)){
                            // Replaces every occurrence of the default image value with the
                            // returned URL, so the reloaded page shows the user's signature.
                            htmldata = htmldata.replace(signimg,picHttpUrl);
                        }

                        wv_chat_common.loadDataWithBaseURL (   null ,  htmldata ,   "text/html" ,   "utf-8" ,   null   ) ;
                    }else{
                        mHandler.sendEmptyMessage(FINISHDIALOG);
                        Toast.makeText(ContractWebActivity.this,"上传失败", Toast.LENGTH_LONG).show();
                    }
                }else{
                    mHandler.sendEmptyMessage(FINISHDIALOG);
                    Toast.makeText(ContractWebActivity.this,"上传失败", Toast.LENGTH_LONG).show();
                }
			}else{
				mHandler.sendEmptyMessage(FINISHDIALOG);
				Toast.makeText(ContractWebActivity.this,"上传失败", Toast.LENGTH_LONG).show();
			}
		}

	}

    /***
     * 提交签字数据
     * **/
    private class CompleteSignatureTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Receives the datagram captured in onSignatureResult, sent unencrypted as "encdata"
            // next to the encrypted parameters.
            String encdata = params[0];
            Map<String, String> otherParams = new HashMap<String, String>();
            if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                SharedPreferences userInfoShare = getSharedPreferences(
                        "user_data", MODE_PRIVATE);
                Constant.ACCESSTOKEN = userInfoShare.getString(
                        "token", "");
            }
            otherParams.put("token", Constant.ACCESSTOKEN);
            otherParams.put("ecId", ecId);
            otherParams.put("wono", ecNo);
            // signatureid from the template response is sent as "templateno", and ecNo is sent as
            // "wono".
            otherParams.put("templateno", signatureid);
            Gson gson = new Gson();
            String params_other = gson.toJson(otherParams);
            Map<String, String> map = new HashMap<String, String>();
            try {
                String desResult = DESUtils.encrypt(params_other,
                        Constant.APP_CODE);
                map.put("OAInterEncryptPara", desResult);
                map.put("encdata", encdata);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String getContractModelUrl = Constant.PETFINET_TYPE + Constant.SIGNORSTAMP;
            String responseString = "";
            if (Utils.isHaveInternet(ContractWebActivity.this)) {
                try {
                    responseString = HttpApi.postRequest(getContractModelUrl, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                responseString = "NO_CONNECTION";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String responseString) {
			// Closes the progress dialog that UploadPicTask left open.
			mHandler.sendEmptyMessage(FINISHDIALOG);
            try {
                // A response that is not JSON, such as "NO_CONNECTION", throws JSONException and
                // ends in the "签字失败" toast.
                JSONObject jsonObject = new JSONObject(responseString);
                if(jsonObject != null)
                {
                    String code = StringUtils.getJsonNodeString(jsonObject,"code");
                    if("1".equals(code))
                    {
						// Hiding the "签字" header text marks that signing is complete. The header
						// click listener stays in place.
						tv_header.setVisibility(View.GONE);
                        Toast.makeText(ContractWebActivity.this,"签字成功",Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(ContractWebActivity.this,"签字失败",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(ContractWebActivity.this,"签字失败",Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ContractWebActivity.this,"签字失败",Toast.LENGTH_LONG).show();
            }
        }

    }
	private MyProgressDialog myProgressDialog;
	/**
	 * The case labels in mHandler use these same numbers, 24 and 25, as literals.
	 */
	private int SHOWPROGRESSDIALOG = 24;
	private int FINISHDIALOG = 25;

	/**
	 * Created on the main thread, so messages sent from doInBackground run their dialog work on
	 * the UI thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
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

	/**
	 * Creates the dialog lazily on first use and reuses it for every later request.
	 */
	private void showDialog() {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	/**
	 * Safe to call when no dialog exists or it is already hidden, because it checks both before
	 * dismissing.
	 */
	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

}

/*
 * Shows the signed-in user's name, email, avatar and personal QR code image, all read from the
 * "user_data" preferences. When no QR code URL is stored yet, it fetches one from the server.
 * onCreate must call initDatas before initViews, because initViews reads user_data and draws
 * images with the loader that initDatas sets up. If the stored "qrImgUrl" is empty, QRCodeTask
 * posts a DES-encrypted request off the main thread. Its onPostExecute then displays the returned
 * URL and saves it under "qrImgUrl", so later visits load it without a request.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.BaseNewActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;
import cn.com.pelveno.fang_com.utils.XCRoundRectImageView;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.whtsg.xiner.bitmap.core.DisplayImageOptions;
import com.whtsg.xiner.bitmap.core.ImageLoader;
import com.whtsg.xiner.bitmap.core.ImageLoaderConfiguration;
import com.whtsg.xiner.bitmap.core.assist.FailReason;
import com.whtsg.xiner.bitmap.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PersonalQRCodeActivity extends BaseNewActivity{

	private TextView tv_qr_username;
	private TextView tv_qr_user_email;
	private ImageView iv_my_qr_code;
	private String qrImgUrl;
	
	/**
	 * Static, so every instance shares one loader; initDatas initializes it again on each onCreate
	 * before any displayImage call.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Options for the avatar: header_background is shown while loading, for an empty URI and on
	 * failure.
	 */
	private static DisplayImageOptions options;
	/**
	 * Options for the QR code. They are assigned in initViews and reused by
	 * QRCodeTask.onPostExecute, so the task depends on initViews having run first.
	 */
	private static DisplayImageOptions mOptions;
	private XCRoundRectImageView iv_header_image;
	/**
	 * Set to false when an image load fails, and to true when a load completes or a fetched URL
	 * has been stored.
	 */
	private boolean isFailed;
	/**
	 * Opened from the application context in initDatas and null until then; QRCodeTask writes the
	 * fetched URL back through it.
	 */
	private SharedPreferences user_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_personal_qr_code, 1);
		setHeaderBar(mContext.getResources().getString(R.string.my_qr_code));	
		initDatas();
		initViews();
		registerListener();
	}

	private void initDatas() {
		// Uses the default configuration; the loader needs this before displayImage is called
		// below.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		user_data = AppAplication.getContext().getSharedPreferences("user_data", MODE_PRIVATE);
	}

	private void initViews() {
		iv_header_image = (XCRoundRectImageView) findViewById(R.id.iv_header_image);
		tv_qr_username = (TextView) findViewById(R.id.tv_qr_username);
		tv_qr_user_email = (TextView) findViewById(R.id.tv_qr_user_email);
		iv_my_qr_code = (ImageView) findViewById(R.id.iv_my_qr_code);
		
		String name = user_data.getString("name", "");
		String imgUrl = user_data.getString("imgUrl", "");
		String email = user_data.getString("email", "");
		// The empty default means a missing key counts as "no QR code" and starts the fetch.
		String qrImgUrl = user_data.getString("qrImgUrl", "");
		LogManagerControl.ShowLog("siy", "Local: " + qrImgUrl, "V");
		// no cached QR code yet: fetch it from the server
		if(StringUtils.isNullOrEmpty(qrImgUrl)){
			// The task runs alongside the display call below, which gets an empty URI and shows
			// the loading drawable until onPostExecute displays the fetched URL.
			new QRCodeTask().execute();
		}
		
		tv_qr_username.setText(name);
		tv_qr_user_email.setText(email);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.header_background)
		.showImageForEmptyUri(R.drawable.header_background)
		.showImageOnFail(R.drawable.header_background)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_photoalbum_loading_img)
				.showImageForEmptyUri(R.drawable.default_photoalbum_loading_img)
				.showImageOnFail(R.drawable.default_photoalbum_loading_img)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// An empty imgUrl falls back to header_background through showImageForEmptyUri.
		imageLoader.displayImage(imgUrl, iv_header_image, options,
				new SimpleImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						isFailed = false;
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						isFailed = true;
					}
				});
		
		imageLoader.displayImage(qrImgUrl, iv_my_qr_code, mOptions,
				new SimpleImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						isFailed = false;
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						isFailed = true;
					}
				});
		
	}

	private void registerListener() {
		
	}

	/**
	 * A null or empty message is replaced with a fixed fallback text; the parse-error path relies
	 * on this by passing "".
	 */
	public void ToastMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(PersonalQRCodeActivity.this, message, Constant.TOAST_TIME)
					.show();
		} else {
			Toast.makeText(PersonalQRCodeActivity.this, "获取二维码失败", Constant.TOAST_TIME)
			.show();
		}
	}
	
	/**
	 * doInBackground returns either the raw server response or one of the sentinel strings that
	 * onPostExecute checks for.
	 */
	public class QRCodeTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result;
			// With no network the request is skipped and the sentinel "NO_CONNECTION" is returned.
			if (!Utils.isHaveInternet(PersonalQRCodeActivity.this)) {
				result = "NO_CONNECTION";
			} else {
				SharedPreferences user_data = getSharedPreferences("user_data", MODE_PRIVATE);
				String userId = user_data.getString("useId", "");//获取用户id
				String token = user_data.getString("token", "");//获取token
				
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("resourceId", userId));
				list.add(new BasicNameValuePair("token", token));
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("resourceId", userId);
				map.put("token", token);

				UtilsLog.e("xxxx", "-----我的二维码接口-----");
				// The map is serialized to JSON, for example {"resourceId":"...","token":"..."}.
				// It is DES-encrypted with Constant.APP_CODE and sent as the single form field
				// OAInterEncryptPara.
				String jsonData = new Gson().toJson(map);
				Map<String, String> encryptMap = new HashMap<String, String>();
				String encryptData;
				try {
					encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
					encryptMap.put("OAInterEncryptPara", encryptData);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				String url = Constant.PETFINET_TYPE + Constant.MY_QUICK_MARK;

				try {
					result = HttpApi.postRequest(url, encryptMap);// 请求接口
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from the request is turned into the "CONNECTION_FAIL"
					// sentinel.
					result = "CONNECTION_FAIL";
				}
				LogManagerControl.ShowLog("siy", result, "V");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both network sentinels fall through to the process_net_error toast, while a
			// "CONNECTION_TIME_OUT" result shows connection_fail.
			if (!"NO_CONNECTION".equals(result)
					&& !"CONNECTION_FAIL".equals(result)) {
				if ("CONNECTION_TIME_OUT".equals(result)) {
					ToastMessage(getResources().getString(R.string.connection_fail));
				} else {
					try {
						// Expects the fields "code" and "message". Because "message" is read
						// before the code is checked, a response without it lands in the catch
						// block even when code is 1.
						JSONObject jo = new JSONObject(result);
						int code = jo.getInt("code");
						String message = jo.getString("message");
						if (1 ==code) {
							// With code 1, "data" is itself parsed as JSON, and its "url" field
							// holds the QR image address.
							String data = jo.getString("data");
							JSONObject jo_url = new JSONObject(data);
							qrImgUrl = jo_url.getString("url");
							imageLoader.displayImage(qrImgUrl, iv_my_qr_code, mOptions,
									new SimpleImageLoadingListener() {
										public void onLoadingStarted(String imageUri, View view) {
										}

										@Override
										public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
											isFailed = false;
										}

										@Override
										public void onLoadingComplete(String imageUri, View view,
												Bitmap loadedImage) {
											isFailed = true;
										}
									});
							// Stores the URL so the next initViews finds it and skips the fetch;
							// commit writes synchronously on the main thread.
							SharedPreferences.Editor mEditor = user_data.edit();
							mEditor.putString("qrImgUrl", qrImgUrl);
							mEditor.commit();
							
							isFailed = true;
						} else if (-50 == code) {
							// Code -50 opens LoginActivity while this activity stays on the back
							// stack.
							Intent intent = new Intent(mContext, LoginActivity.class);
							startActivity(intent);
						} else {
							ToastMessage(message);
						}
					} catch (Exception e) {
						// Any parse failure passes "" so that ToastMessage shows its fallback
						// text.
						ToastMessage("");
						e.printStackTrace();
					}
				}
			} else {
				ToastMessage(getResources().getString(R.string.process_net_error));
			}
		}
	}
	
}

/*
 * Confirms a login on another screen after a QR-code scan. fetchIntent takes the scanned URL from
 * the "url" extra and pulls a uuid from it. The confirm button starts VerifyThread, which calls
 * the appConfirm endpoint with that uuid on a background thread and passes the reply to
 * releaseVerify. releaseVerify turns the reply into server_status or msgVerify plus Handler
 * messages. The Handler shows or hides the wait dialog, shows toasts and finishes on success.
 * Worker-thread fields are written before each message is sent, so the handler reads current
 * values.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.BaseNewActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.Utils;

import com.solvivo.zxchat.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByQRCodeActivity extends BaseNewActivity {
	/**
	 * Read by setBackground to choose between the old and new background setters.
	 */
	private int appVersion = Build.VERSION.SDK_INT;
	private String mUrl = "";

	private Button btn_login_verify;
	private Button btn_login_cancel;

	private String uuid = "";
	/**
	 * Status codes read for NET_NO_CONNECTION_MSG: "1" means no network, "2" connection failure,
	 * "3" timeout, and "4" an exception or an unparsable reply.
	 */
	private String server_status = "1";
	/**
	 * Holds the server's "message" so the VERIFY_FAIL case can show it.
	 */
	private String msgVerify;

	private LinearLayout ll_scan_center;
	private ImageView iv_scan_result;
	private TextView tv_scan_resutl;
	private static final String TAG = "LoginByQRCodeActivity";
	private String msgScan;
	/**
	 * Inflated once in InitView and reused by every showNewToast call.
	 */
	private View toastView;
	private ImageView iv_toast;
	private TextView tv_toast_message;

	private final int NET_NO_CONNECTION_MSG = 3;

	private final int SHOW_DIALOG_MSG = 5;
	private final int FINISH_DIALOG_MSG = 6;

	private final int VERIFY_SUCCESS = 110;
	private final int VERIFY_FAIL = 111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_login_qrcode, 1);
		setHeaderBar("扫描结果");
		fetchIntent();
		InitView();
		// The label depends only on whether the URL contains "from=oa"; an empty URL leaves the
		// layout's default text.
		if (!StringUtils.isNullOrEmpty(mUrl)) {
			if (mUrl.contains("from=oa")) {
				tv_scan_resutl.setText("即将在电脑登录示例办公系统");
			} else {
				tv_scan_resutl.setText("即将在电脑登录天下聊");
			}
		}

	}

	public void InitView() {

		ll_scan_center = (LinearLayout) this.findViewById(R.id.ll_scan_center);

		iv_scan_result = (ImageView) this.findViewById(R.id.iv_scan_result);

		tv_scan_resutl = (TextView) this.findViewById(R.id.tv_scan_resutl);

		btn_login_verify = (Button) this.findViewById(R.id.btn_login_verify);

		btn_login_cancel = (Button) this.findViewById(R.id.btn_login_cancel);
		
		btn_login_verify.setOnClickListener(this);
		btn_login_cancel.setOnClickListener(this);
		
		toastView = getLayoutInflater().inflate(R.layout.my_progress_toast,
		 null);
		iv_toast = (ImageView) toastView.findViewById(R.id.iv_toast);
		tv_toast_message = (TextView) toastView
		 .findViewById(R.id.tv_toast_message);

	}

	public void fetchIntent() {
		if (this.getIntent() != null) {
			mUrl = this.getIntent().getStringExtra("url");
			Log.e("TAG", mUrl);
			// Only position matters, not the parameter name. For "a=1&id=abc&c=3", parts[1] is
			// "id=abc", so uuid becomes "abc". Without any '&', uuidParam stays "", the split
			// yields one element, and uuid keeps "".
			String[] parts = mUrl.split("&");
			String uuidParam = "";
			if (parts.length > 1) {
				uuidParam = parts[1];
			}

			String[] uuidPair = uuidParam.split("=");
			if (uuidPair.length > 1) {
				uuid = uuidPair[1];
				Log.e("TAG", uuid);
			}
		}
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_login_verify:
			VerifyThread();
			break;
		case R.id.btn_login_cancel:
			finish();
			break;

		default:
			break;
		}
	}

	public void VerifyThread() {

		// The wait dialog is queued on the handler before the worker starts; every path below
		// posts FINISH_DIALOG_MSG to close it.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences sp = mContext.getSharedPreferences("user_data", MODE_PRIVATE);
				sp.getString("useId", "");
				sp.getString("token", "");
				// The uuid is appended unencoded as twoDimensionUuid; an empty uuid still sends
				// the request.
				String url = Constant.URL_NEW_LOGIN
						+ "login/TwoDimensionLoginAct.do?method=appConfirm&flag=true&twoDimensionUuid="
						+ uuid;
				Log.e("TAG", url);
				try {
					String result = "";
					// Connectivity is checked first so the offline case never reaches HttpApi and
					// is reported as "NO_CONNECTION".
					if (!Utils.isHaveInternet(LoginByQRCodeActivity.this)) {
						result = "NO_CONNECTION";
						releaseVerify(result);
					} else {
						result = HttpApi.getRequest(url, null);

						releaseVerify(result);
						Log.e("TAG", result);
					}

				} catch (Exception e) {
					e.printStackTrace();
					server_status = "4";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}
			}
		}).start();
	}

	public void releaseVerify(String result) {
		int code;
		// Runs on the worker thread, so it touches no views and reports only through handler
		// messages. Each sentinel string sets its own server_status before posting.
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
			// Any other reply must be JSON with an int "code" and a string "message". A missing
			// field or non-JSON text throws JSONException, which becomes status "4".
			try {
				JSONObject jo = new JSONObject(result);
				code = jo.getInt("code");
				msgVerify = jo.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
				server_status = "4";
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
				return;
			}
			// Only code 1 counts as success; any other value shows msgVerify, which was set above
			// before the message was posted.
			switch (code) {
			case 1:// 登录成功
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				handler.sendEmptyMessage(VERIFY_SUCCESS);
				break;
			default:// 登录失败
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				handler.sendEmptyMessage(VERIFY_FAIL);
				break;
			}
		}
	}

	/**
	 * Created without a Looper argument during activity construction, so it binds to the main
	 * thread and its cases run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_NO_CONNECTION_MSG:

				// Statuses "1" and "3" show centered resource strings, while "2" and "4" both show
				// the generic failure toast with the fail icon.
				if ("1".equals(server_status)) {
					showCenterToast(getResources().getString(
							R.string.no_net_connection));
				} else if ("3".equals(server_status)) {
					showCenterToast(getResources().getString(
							R.string.connection_time_out));
				} else if ("2".equals(server_status)) {
					showNewToast("登录失败", false);

				} else if ("4".equals(server_status)) {
					showNewToast("登录失败", false);
				}
				break;

			case SHOW_DIALOG_MSG:
				showDialog("请稍后...");
				break;

			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			// The toast shows first and then the screen closes with a right-slide.
			case VERIFY_SUCCESS:// 登录成功

				showNewToast("登录成功", true);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;

			case VERIFY_FAIL:// 登录失败

				showCenterToast(msgVerify);
				break;

			default:
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	private void setBackground(ImageView iv, Drawable res) {
		// View.setBackground exists only from API 16, so older devices use setBackgroundDrawable.
		if (appVersion < 16) {
			iv.setBackgroundDrawable(res);
		} else {
			iv.setBackground(res);
		}
	}

	/**
	 * 显示Toast
	 */
	protected void showNewToast(String message, boolean isLogin) {
		// Each call changes the shared toastView's text and icon, then wraps it in a new centered
		// short Toast.
		tv_toast_message.setText(message);
		if (isLogin) {

			iv_toast.setImageResource(R.drawable.iv_login_success);
		} else {

			iv_toast.setImageResource(R.drawable.iv_login_fail);
		}
			Toast toast = new Toast(mContext);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(toastView);
			toast.show();
	}

}

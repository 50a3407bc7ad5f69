/*
 * Shows a time-based one-time code for the signed-in user, built from a secret key that is fetched
 * from a server once and then cached in shared preferences. The user name, id, device id and token
 * come from the fragment arguments, or from the "user_data" preferences and the device when those
 * are blank. initData calls startDynamicCodeTask, which either uses the cached key or runs
 * GetEntryKeyTask to fetch the key and the server time. Once a key is stored, a TotpCountdownTask
 * redraws the countdown pie and rebuilds the one-row list when the counter value changes. A
 * refresh button runs GetTimeAsyncTask, which compares the phone clock with the server and
 * restarts the countdown with corrected time on a mismatch.
 */
package cn.com.pelveno.fang_com.beta_content.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.mobile_token.activity.MoblieTokenAboutActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.CommonDialog;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.android.apps.authenticator.CountdownIndicator;
import com.google.android.apps.authenticator.DependencyInjector;
import com.google.android.apps.authenticator.OtpSource;
import com.google.android.apps.authenticator.OtpSourceException;
import com.google.android.apps.authenticator.TotpClock;
import com.google.android.apps.authenticator.TotpCountdownTask;
import com.google.android.apps.authenticator.TotpCounter;
import com.google.android.apps.authenticator.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动口令
 * 
 * 
 */
public class MobileTokenFragment extends Fragment implements ActivityInterface,
		View.OnClickListener {

	/**
	 * Root view inflated in onCreateView; initView looks up every widget through it, so it must be
	 * set before initView runs.
	 */
	private View view;

	/* 动态密码 */
	private OtpSource mOtpProvider;
	/**
	 * Counter and clock come from the OTP provider in initData and are shared by the countdown
	 * task and by the server-time corrections from both network tasks.
	 */
	private TotpCounter mTotpCounter;
	private TotpClock mTotpClock;

	/**
	 * Secret used to generate codes. An empty string means nothing is cached yet, which makes
	 * startDynamicCodeTask fetch it from the server. It always goes through pureKey before use.
	 */
	private String entryKey;

	/** Period with which to refresh the codes. */
	private static final long TOTP_COUNTDOWN_REFRESH_PERIOD = 100 /* milliseconds */;

	/** Task for countdown and refresh code. */
	private TotpCountdownTask mTotpCountdownTask;

	/**
	 * Fraction of the current time step still left: 1 just after a new code, falling toward 0.
	 * With a 30 s step and 12000 ms left it is 0.4.
	 */
	private double mTotpCountdownPhase; // from 0 to 1
	private PinListAdapter mUserAdapter;

	/**
	 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
	 */
	private static String mName = "UserName";
	private static String mUserId = "UserId";
	private static String mDeviceImei = "DeviceImei";
	private static String mToken = "Token";
	private String userName;
	private String userId;
	private String deviceimei;
	private String token;

	/**
	 * SharedPreferences holding the entry key
	 */
	private final String AUTHENTICT = "oa.authentict";
	/**
	 * Preferences holding the cached key; opened by readEntryKey and reused by writeEntryKey.
	 */
	private SharedPreferences sp;

	private ImageButton ibtnRefresh;

	/**
	 * Latest clock-check task; an unfinished one is cancelled before a new one starts and when the
	 * fragment pauses.
	 */
	private GetTimeAsyncTask getTimeAsyncTask;

	/**
	 * Spin animation for the refresh button, loaded once on first click and cancelled when the
	 * clock check returns.
	 */
	private Animation rotate;

	private LinearLayout ll_mobile_token_about;

    private Context context;

	public MobileTokenFragment() {

	}

    /**
     * 在onCreate方法中获取activity
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView and initData use this context; they run from onCreateView, which comes after
        // onCreate.
        context = getActivity();

        // Without arguments these fields stay null, and initData fills them from stored user data.
        Bundle mBundle = getArguments();
        if (null != mBundle) {
            userName = mBundle.getString(mName);
            userId = mBundle.getString(mUserId);
            deviceimei = mBundle.getString(mDeviceImei);
            token = mBundle.getString(mToken);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_mobile_token_layout,
				container, false);
		initView();
		initData();
		return view;
	}

	/**
	 * Packs the four credentials into the argument bundle so onCreate can restore them when the
	 * fragment is recreated.
	 */
	public static MobileTokenFragment newInstance(String userName,
			String userId, String deviceimei, String token) {
		MobileTokenFragment mMobileTokenFragment = new MobileTokenFragment();
		Bundle bundle = new Bundle();
		bundle.putString(mName, userName);
		bundle.putString(mUserId, userId);
		bundle.putString(mDeviceImei, deviceimei);
		bundle.putString(mToken, token);
		mMobileTokenFragment.setArguments(bundle);
		return mMobileTokenFragment;
	}

	/** PINs currently shown in the list. */
	private PinInfo[] mUsers = new PinInfo[0];

	/**
	 * One list row: the code text and the user name shown next to it.
	 */
	private static class PinInfo {
		private boolean isHotp = false;
		private String pin;
		private String user;
	}

	@Override
	public void initView() {
		tokenList = (ListView) view.findViewById(R.id.mobile_token_list);
		progress = (ProgressBar) view.findViewById(R.id.plv_loading);
		tvDesc = (TextView) view.findViewById(R.id.tv_load_error);
		loadingView = view.findViewById(R.id.loadingview);
		ibtnRefresh = (ImageButton) view.findViewById(R.id.ibtn_refresh);
		ibtnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 1000 repeats of a 3 s spin keep the button turning until the clock check's
				// onPostExecute cancels it.
				if (rotate == null) {
					rotate = AnimationUtils.loadAnimation(getActivity(),
							R.anim.bm_refreshing);
					rotate.setDuration(3000);
					rotate.setRepeatCount(1000);
					rotate.setRepeatMode(Animation.RESTART);
				}
				v.startAnimation(rotate);
				// An unfinished check is cancelled so only the newest request handles the result
				// and the animation.
				if (getTimeAsyncTask != null
						&& getTimeAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
					getTimeAsyncTask.cancel(true);
				}
				getTimeAsyncTask = new GetTimeAsyncTask();
				getTimeAsyncTask.execute();
			}
		});
		progress.setIndeterminateDrawable(context.getResources()
				.getDrawable(R.drawable.page_loading_bar));
		ll_mobile_token_about = (LinearLayout) view
				.findViewById(R.id.ll_mobile_token_about);
		ll_mobile_token_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						MoblieTokenAboutActivity.class));
			}
		});
	}

	/**
	 * Counts manual retries after a failed key fetch. Once it passes 2, the server message gets
	 * advice to log in again. onResume resets it.
	 */
	private int mRefreshTime = 0;
	private ListView tokenList;
	private ProgressBar progress;
	private TextView tvDesc;
	private View loadingView;
	private final int CHECK_TIME_ERROR = 101;
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_TIME_ERROR:
				commonDialog.dismiss();
				break;

			default:
				break;
			}

		}
	};
	private CommonDialog commonDialog;

	/**
	 * Hides the list, shows the loading panel and removes any retry listener, so taps during a
	 * fetch start nothing.
	 */
	public void onPreLoading() {
		tokenList.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		tvDesc.setText("正在加载，请稍候...");
		progress.setOnClickListener(null);
		progress.setIndeterminateDrawable(context
				.getResources()
				.getDrawable(R.anim.progressbar_global));
		progress.setProgressDrawable(context
				.getResources()
				.getDrawable(R.drawable.page_loading_bar));
	}

	public void onLoadSuccess() {
		loadingView.setVisibility(View.GONE);
		tokenList.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the error text for the given string resource id and turns the progress bar into a
	 * retry button. Each tap adds one to mRefreshTime and reruns startDynamicCodeTask, which
	 * checks the cache again before fetching.
	 */
	public void onLoadFaild(int desc) {
		progress.setIndeterminateDrawable(context
				.getResources()
				.getDrawable(R.drawable.page_loading_bar));
		progress.setProgressDrawable(context
				.getResources()
				.getDrawable(R.drawable.page_loading_bar));
		tvDesc.setText(desc);
		progress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRefreshTime++;
				startDynamicCodeTask();
			}
		});

	}

	@Override
	public void initData() {

		/* 动态密码 */
		mOtpProvider = DependencyInjector.getOtpProvider();
		mTotpCounter = mOtpProvider.getTotpCounter();
		mTotpClock = mOtpProvider.getTotpClock();

		SharedPreferences userInfoShare = context.getSharedPreferences(
				"user_data", Activity.MODE_PRIVATE);

		// Blank values are filled from the stored user data; the user id is read under the key
		// "useId" as it stands.
		if (StringUtils.isNullOrEmpty(userName)) {
			userName = userInfoShare.getString("username", "");
		}
		if (StringUtils.isNullOrEmpty(userId)) {
			userId = userInfoShare.getString("useId", "");
		}
		if (StringUtils.isNullOrEmpty(token)) {
			token = userInfoShare.getString("token", "");
		}
		if (StringUtils.isNullOrEmpty(deviceimei)) {
			// The device id falls back to the value reported by Utils for this device.
			deviceimei = Utils.getDeviceId(getActivity());
		}

		startDynamicCodeTask();

	}

	/**
	 * Chooses between the cached key and a network fetch. Blank credentials are filled again here
	 * because this also runs from the retry button, not only from initData.
	 */
	public void startDynamicCodeTask() {

		entryKey = readEntryKey();
		// readEntryKey returns "" when no key has been stored.
		if ("".equals(entryKey)) {
			if (StringUtils.isNullOrEmpty(userName)
					|| StringUtils.isNullOrEmpty(userId)
					|| StringUtils.isNullOrEmpty(token)) {
				SharedPreferences userInfoShare = context.getSharedPreferences(
						"user_data", Activity.MODE_PRIVATE);
				if (StringUtils.isNullOrEmpty(userName)) {
					userName = userInfoShare.getString("username", "");
				}
				if (StringUtils.isNullOrEmpty(userId)) {
					userId = userInfoShare.getString("useId", "");
				}
				if (StringUtils.isNullOrEmpty(token)) {
					token = userInfoShare.getString("token", "");
				}
			}

			if (StringUtils.isNullOrEmpty(deviceimei)) {
				deviceimei = Utils.getDeviceId(getActivity());

			}
			// The fetch is asynchronous; on success its onPostExecute stores the key and starts
			// the countdown.
			new GetEntryKeyTask().execute();

		} else {
			saveAndStartTask();
		}

	}

	/**
	 * @Description<获取到了密钥>
	 */
	private void saveAndStartTask() {
		/*
		 * save entryKey and starting counter thread
		 */
		writeEntryKey(entryKey);

		// The countdown starts only when commit reports that the key was written.
		if (writeEntryKey(entryKey)) { // 表示获取到了key
			updateCodesAndStartTotpCountdownTask();
		}

	}

	/**
	 * Posts the credentials to ask for the secret key and server time. doInBackground returns
	 * either the raw response body or a marker string that onPostExecute checks before parsing
	 * JSON.
	 */
	class GetEntryKeyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPreLoading();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String url;
			String result;
			if (!Utils.isHaveInternet(getActivity()))
				result = "NO_CONNECTION";
			else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("username", userName);
				map.put("userId", userId);
				map.put("deviceimei", deviceimei);
				map.put("token", token);
				map.put("operation", "getServertime");
				url = Constant.URL_NEW_LOGIN + Constant.GET_SECRET_KEY;
				// Set before the request, so a thrown exception leaves this marker as the result.
				result = "CONNECTION_FAIL";
				try {
					result = HttpApi.postRequest(url, map);
				} catch (Exception e) {
				}
				Log.i("info", "secret key request finished");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("NO_CONNECTION".equals(result)
					|| "CONNECTION_FAIL".equals(result)) {
				onLoadFaild(R.string.process_load_error);
			} else if ("CONNECTION_TIME_OUT".equals(result)) {
				onLoadFaild(R.string.process_load_error);
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					// Only code 1 succeeds. -1 and every other code show the load error and a
					// toast built from the server message.
					int code = jo.getInt("code");
					String message = "";
					String msg = jo.getString("message");
					switch (code) {
					case -1:
						// From the third retry on (mRefreshTime of 3 or more), advice to log in
						// again is appended. An empty message falls through to ToastMessage's
						// default text.
						if (mRefreshTime > 2) {
							if (!StringUtils.isNullOrEmpty(msg)) {
								message = msg + " " + "请退出账号后重新登陆";
							} else {
								message = "";
							}
						} else {
							if (!StringUtils.isNullOrEmpty(msg)) {
								message = msg;
							} else {
								message = "";
							}
						}
						onLoadFaild(R.string.process_load_error);
						ToastMessage(message);
						break;
					case 1:
						onLoadSuccess();
						// The data field holds JSON again, so it is parsed a second time. A
						// missing secretkey or servertime throws JSONException and ends in the
						// catch below.
						JSONObject data = new JSONObject(jo.getString("data"));
						entryKey = data.getString("secretkey");
						String servertime = data.getString("servertime");

						// servertime must match yyyy-MM-dd HH:mm:ss in the device's default time
						// zone. A parse failure leaves serv null and the clock unchanged.
						SimpleDateFormat sdFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date serv = null;
						if (servertime != null && !"".equals(servertime)) {
							try {
								serv = sdFormat.parse(servertime);
							} catch (Exception e) {
							}
						}
						if (serv != null) {
							// Saving server time lets the generated codes follow the server clock,
							// not the phone clock.
							mTotpClock.saveServerTimeMillis(serv.getTime());
						}

						saveAndStartTask();
						break;
					default:
						onLoadFaild(R.string.process_load_error);
						if (mRefreshTime > 2) {
							if (!StringUtils.isNullOrEmpty(msg)) {
								message = msg + " " + "请退出账号后重新登陆";
							} else {
								message = "";
							}
						} else {
							if (!StringUtils.isNullOrEmpty(msg)) {
								message = msg;
							} else {
								message = "";
							}
						}
						ToastMessage(message);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadFaild(R.string.process_load_error);
				}

			}
		}

	}

	/**
	 * <获取密钥>
	 * 
	 */
	private String readEntryKey() {
		// The key is stored under an entry whose name is the same as the preferences file name.
		sp = context.getSharedPreferences(AUTHENTICT,
				Context.MODE_PRIVATE);

		return sp.getString(AUTHENTICT, "");
	}

	/**
	 * <存储密钥>
	 */
	private boolean writeEntryKey(String ekey) {
		if (sp == null)
			sp = context.getSharedPreferences(AUTHENTICT,
					Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write succeeded, which
		// saveAndStartTask checks.
		return sp.edit().putString(AUTHENTICT, ekey).commit();
	}

	/**
	 * Replaces the digits 1 and 0 in the secret with the letters I and O.
	 */
	public String pureKey(String secret) {
		// Example: "A1B0" becomes "AIBO". The replaced key is passed to getNextCode, while the
		// unreplaced one is what gets stored.
		return secret.replace('1', 'I').replace('0', 'O');
	}

	/**
	 * Restarts the countdown task.
	 */
	private void updateCodesAndStartTotpCountdownTask() {
		// Stopping first keeps a single task posting updates; without it, two tasks would both
		// refresh the list.
		stopTotpCountdownTask();
		mTotpCountdownTask = new TotpCountdownTask(mTotpCounter, mTotpClock,
				TOTP_COUNTDOWN_REFRESH_PERIOD);
		mTotpCountdownTask.setListener(new TotpCountdownTask.Listener() {
			@Override
			public void onTotpCountdown(long millisRemaining) {
				// Callbacks can arrive after the fragment has left its activity, when views and
				// context can no longer be used.
				if (getActivity() == null || getActivity().isFinishing()) {
					// Activity no longer running
					return;
				}
				setTotpCountdownPhaseFromTimeTillNextValue(millisRemaining);
			}

			@Override
			public void onTotpCounterValueChanged() {
				if (getActivity() == null || getActivity().isFinishing()) {
					// Activity no longer running
					return;
				}
				refreshVerificationCodes();
			}
		});
		// Starts the task and notifies the listener at once, so a code appears without waiting for
		// the next step.
		mTotpCountdownTask.startAndNotifyListener();

	}

	/**
	 * Displays a new verification code for each user
	 */
	private void refreshVerificationCodes() {
		// A new code starts a full period, so the phase is reset to 1.
		refreshUserList();
		setTotpCountdownPhase(1);
	}

	/**
	 * Update the user pins
	 */
	public void refreshUserList() {
		// The empty-pin text stays shown if getNextCode throws.
		PinInfo currentPin = new PinInfo();
		currentPin.pin =context.getString(R.string.empty_pin);
		currentPin.user = userName;
		try {
			// Codes are generated for the fixed account name "oa" with the adjusted key.
			currentPin.pin = mOtpProvider.getNextCode("oa", pureKey(entryKey));
		} catch (OtpSourceException e) {
			e.printStackTrace();
		}
		// The list always holds exactly this one row.
		mUsers = new PinInfo[] { currentPin };

		mUserAdapter = new PinListAdapter(context,
				R.layout.listitem_soufanglingpai, mUsers);

		tokenList.setAdapter(mUserAdapter);
	}

	private void setTotpCountdownPhaseFromTimeTillNextValue(
			long millisRemaining) {
		// Converts the time left into a phase by dividing by the step in milliseconds. For
		// example, 12000 ms left of a 30 s step gives 12000 / 30000 = 0.4.
		setTotpCountdownPhase(millisRemaining
				/ (double) Utilities.secondsToMillis(mTotpCounter
						.getTimeStep()));
	}

	private void setTotpCountdownPhase(double phase) {
		mTotpCountdownPhase = phase;
		updateCountdownIndicators();
	}

	/**
	 * Updates (refreshes) the countdown indicators (pie charts) based on
	 * {@link #mTotpCountdownPhase}.
	 */
	private void updateCountdownIndicators() {
		// Only rows currently attached to the list are updated; rows built later take the phase in
		// getView.
		int len = tokenList.getChildCount();
		for (int i = 0; i < len; i++) {
			View item = tokenList.getChildAt(i);
			CountdownIndicator indicator = (CountdownIndicator) item
					.findViewById(R.id.countdown_icon);
			if (indicator != null) {
				indicator.setPhase(mTotpCountdownPhase);
			}
		}
	}

	/**
	 * Stops the countdown task, if any.
	 */
	public void stopTotpCountdownTask() {
		// Safe to call repeatedly: the null check and reset make a second call do nothing.
		if (mTotpCountdownTask != null) {
			mTotpCountdownTask.stop();
			mTotpCountdownTask = null;
		}
	}

	/**
	 * Same flow as the refresh button's listener: spin, cancel any unfinished check, then start a
	 * new one.
	 */
	@Override
	public void onClick(View v) {
		if (rotate == null) {
			rotate = AnimationUtils.loadAnimation(getActivity(),
					R.anim.bm_refreshing);
			rotate.setDuration(3000);
			rotate.setRepeatCount(1000);
			rotate.setRepeatMode(Animation.RESTART);
		}
		v.startAnimation(rotate);
		if (getTimeAsyncTask != null
				&& getTimeAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			getTimeAsyncTask.cancel(true);
		}
		getTimeAsyncTask = new GetTimeAsyncTask();
		getTimeAsyncTask.execute();
	}

	/**
	 * Sends the phone's local time to the server. A -1 reply with a parsable message corrects the
	 * clock and restarts the countdown; code 1 confirms that the clocks agree.
	 */
	private class GetTimeAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {
			String rdata;
			if (!Utils.isHaveInternet(getActivity())) {
				rdata = "NO_CONNECTION";
			} else {
				String url = "https://oa.example/platform/app/dynamicpwd/DynaPwdLoginAct.do?method=verifySystime";
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user", "dynapwd");
				map.put("pwd", "YOUR_PASSWORD");
				// The phone's current time, formatted yyyy-MM-dd HH:mm:ss in the default time
				// zone.
				map.put("systime", getStringDate());
				try {
					rdata = HttpApi.postRequest(url, map);
				} catch (Exception e) {
					e.printStackTrace();
					rdata = "CONNECTION_FAIL";
				}
				LogManagerControl.ShowLog("MobileTokenFragment", "客户端时间与服务器时间对比,json="
						+ rdata, "V");

			}
			return rdata;
		}

		public String getStringDate() {
			Date currentTime = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			return formatter.format(currentTime);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			rotate.cancel();
			// code stays 0 when the result is not JSON, such as the marker strings, so those reach
			// the last branch.
			int code = 0;
			String message = null;
			try {
				JSONObject jo = new JSONObject(result);
				code = jo.getInt("code");
				message = jo.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (-1 == code && message != null)// 时间校对异常
			{
				if (getActivity() != null
						&& !getActivity().isFinishing()) {
				}
				// Characters outside A–Z and a–z in a SimpleDateFormat pattern are matched
				// literally. The message must therefore be the fixed prompt text followed by a
				// yyyy-MM-dd HH:mm:ss server time; anything else throws ParseException and leaves
				// the clock unchanged.
				SimpleDateFormat sdFormat = new SimpleDateFormat(
						"请将手机时间与网络同步，时间要精准yyyy-MM-dd HH:mm:ss");
				Date serv = null;
				try {
					serv = sdFormat.parse(message);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (serv != null) {
					mTotpClock.saveServerTimeMillis(serv.getTime());
					Toast.makeText(getActivity(), "请设置，将手机时间与当前网络时间保持一致，尝试刷新 ！",
							Toast.LENGTH_LONG).show();
					// Restarting the countdown regenerates the code using the corrected server
					// time.
					updateCodesAndStartTotpCountdownTask();
					LogManagerControl.ShowLog("MobileTokenFragment", "time="
							+ serv.getTime(), "V");

				}
			} else if (code == 1) {
				if (getActivity() != null
						&& !getActivity().isFinishing()) {
					Toast.makeText(getActivity(), message + ":当前手机时间与网络时间一致",
							Toast.LENGTH_SHORT).show();
				}
			} else {

				// Only the two marker strings get a toast; a JSON reply with any other code shows
				// nothing.
				if ("NO_CONNECTION".equals(result)) {
					ToastMessage("网络连接断开，请检查网络设置");
				}
				if ("CONNECTION_FAIL".equals(result)) {
					ToastMessage("网络请求失败");
				}

			}
		}

	}

	/**
	 * PIN view adapter
	 */
	private class PinListAdapter extends ArrayAdapter<PinInfo> {
		/**
		 * Array-backed adapter whose rows show a code, a user name and a countdown pie.
		 */
		public PinListAdapter(Context context, int userRowId, PinInfo[] items) {
			super(context, userRowId, items);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because context is the hosting activity, taken in onCreate.
			LayoutInflater inflater = ( (Activity)context).getLayoutInflater();
			PinInfo currentPin = getItem(position);
			// A recycled row is reused; otherwise a new one is inflated from the same row layout.
			View row = convertView != null ? convertView : inflater.inflate(
					R.layout.listitem_soufanglingpai, null);
			TextView pinView = (TextView) row.findViewById(R.id.pin_value);
			TextView userView = (TextView) row.findViewById(R.id.current_user);
			CountdownIndicator countdownIndicator = (CountdownIndicator) row
					.findViewById(R.id.countdown_icon);



			row.setTag(null);
			countdownIndicator.setVisibility(View.VISIBLE);
			// New rows take the current phase, so they match a countdown that is already running.
			countdownIndicator.setPhase(mTotpCountdownPhase);

			pinView.setText(currentPin.pin);
			userView.setText(currentPin.user);

			return row;
		}
	}

	/** True if the countdown was running when the screen was paused. */
	private boolean mCountdownPaused = false;

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the screen starts the retry count again, so the log-in advice needs three
		// new retries.
		mRefreshTime = 0;
		// The countdown restarts only if it was running at pause time; if the key fetch never
		// finished, nothing is started.
		if (mCountdownPaused) {
			mCountdownPaused = false;
			updateCodesAndStartTotpCountdownTask();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The clock's saved time data is cleared on every pause, before the countdown is stopped.
		mTotpClock.clearTimeData();
		if (getTimeAsyncTask != null
				&& getTimeAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			getTimeAsyncTask.cancel(true);
		}
		// The countdown is stopped here and started again in onResume.
		mCountdownPaused = mTotpCountdownTask != null;
		stopTotpCountdownTask();
	}

	/** 弹框提示 */
	public void ToastMessage(String message) {
		// Toasts appear only while the fragment is attached to a running activity; an empty
		// message shows the default load-failure text.
		if (getActivity() != null
				&& !getActivity().isFinishing()) {
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(getActivity(), message,
						Constant.TOAST_TIME).show();
			} else {
				Toast.makeText(getActivity(), "加载令牌失败，请退出账号后重新登陆！",
						Constant.TOAST_TIME).show();
			}
		}
	}
}

/*
 * Runs a live broadcast from the device's camera and microphone through the Gensee SDK. Setup is a
 * callback chain: onCreate starts RtComp, onInited hands its token to RtSdk, onInit binds the
 * preview and joins, onRoomJoin stores the user with publishing stopped, and onVideoJoinConfirm
 * opens the camera and mic. The start_live button sets publish and record running. Exit goes
 * through a confirmation dialog whose LOGOUT_OUT_LIVE message reaches the handler, which calls
 * release() to stop the broadcast and finish. The viewer count currentNumber is shared between
 * room callbacks and the handler.
 */
package com.solvivo.livevideo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.CommonDialog;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.StringUtils;

import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.net.RtComp;
import com.gensee.net.RtComp.Callback;
import com.gensee.room.RtSdk;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.LocalVideoViewEx;
import com.whtsg.xiner.bitmap.core.DisplayImageOptions;
import com.whtsg.xiner.bitmap.core.ImageLoader;

public class LiveVideoActivity extends Activity implements OnClickListener,Callback, IVideoCallBack,IRoomCallBack,IAudioCallBack{
	private ImageView headerImage;
	private TextView tv_name,tv_number,tv_title;
	private RtSdk rtSdk;
	private LocalVideoViewEx localVideoViewEx;
	private ImageView close_video,camera_switch;
	private UserInfo self;
	private TextView start_live;
	private RtComp comp;
	LinearLayout ll_header_left;
	/**
	 * Message code that makes the handler redraw the viewer count.
	 */
	private final int JOIN_OR_LEAVE=101;
	/**
	 * Message code passed to CommonDialog; when it reaches the handler, release() runs.
	 */
	private final int LOGOUT_OUT_LIVE = 2;
	MyProgressDialog myProgressDialog;
	String imgUrl,mName,subject;
	long userId;
	int currentNumber=0;//当前人数
	/**
	 * Created while the activity is constructed, so it is bound to the main looper and its cases
	 * touch views on the UI thread, whatever thread posted the message.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case JOIN_OR_LEAVE:
				 tv_number.setText(currentNumber+"人");
				break;
			case LOGOUT_OUT_LIVE:
				release();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.livevideo);
		// All four extras are cast to String, so each must have been put into the intent as a
		// String.
		String liveId = (String) getIntent().getSerializableExtra("liveId");//直播的id
		String organizertoken = (String) getIntent().getSerializableExtra("organizertoken");//直播的token
		subject = (String) getIntent().getSerializableExtra("subject");//直播的主题
		String domain = (String) getIntent().getSerializableExtra("domain");//直播的域名
		// Order matters: views must exist before showPhotoAndName fills them, and that call must
		// set mName and userId before the InitParam below reads them.
		showDialog();
		initView();
		registerListener();
		showPhotoAndName();
		rtSdk = new RtSdk();
		InitParam param = new InitParam();
		param.setDomain(domain);
		param.setLiveId(liveId);				
		param.setJoinPwd(organizertoken);
		param.setNickName(mName);//nickname
		param.setServiceType(ServiceType.WEBCAST);
		param.setUserId(userId);//UserId
		// Initialization is asynchronous; the result arrives in onInited on success or onErr on
		// failure.
		comp = new RtComp(this, this);
		comp.initWithGensee(param);
	}
	private void showPhotoAndName() {
		SharedPreferences userInfoShare = getSharedPreferences("user_data", MODE_PRIVATE);
		imgUrl = userInfoShare.getString("imgUrl", "");//头像地址 
		mName = userInfoShare.getString("name", "");//用户名
		try{
			// A missing or non-numeric id makes parseLong throw, and userId falls back to 0.
			String uId = userInfoShare.getString("useId", "");//用户id
			userId = Long.parseLong(uId);
			// Offsets the stored id, e.g. "42" becomes 3000000042; the arithmetic is done on a
			// long, so it cannot overflow int.
			userId = userId + 3000000000L;
		}catch(Exception e){
			userId = 0;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.header_background)
				.showImageForEmptyUri(R.drawable.header_background)
				.showImageOnFail(R.drawable.header_background).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// With no URL the image view keeps its current content; with a URL the header_background
		// drawable shows while loading and on failure.
		if(!StringUtils.isNullOrEmpty(imgUrl)){
			ImageLoader.getInstance().displayImage(imgUrl, headerImage, options);
		}
		tv_name.setText(mName);
		if(!StringUtils.isNullOrEmpty(subject)){
			tv_title.setText(subject);
		}
	}

	private void initView() {
		localVideoViewEx = (LocalVideoViewEx) findViewById(R.id.localVideoViewEx);
		localVideoViewEx.setOrientation(10);
		close_video = (ImageView) findViewById(R.id.close_video);
		camera_switch = (ImageView) findViewById(R.id.camera_switch);
		tv_title = (TextView) findViewById(R.id.content);
		tv_number = (TextView) findViewById(R.id.number);
		headerImage = (ImageView) findViewById(R.id.avatar);
		tv_name = (TextView) findViewById(R.id.name);
		start_live = (TextView) findViewById(R.id.start_live);
	}
	private void registerListener() {
		camera_switch.setOnClickListener(this);
		close_video.setOnClickListener(this);
		start_live.setOnClickListener(this);
	}
	private void showDialog(){
		if(myProgressDialog==null){
			myProgressDialog = new MyProgressDialog(this,true,"加入中...");
		}
		myProgressDialog.show();
	}
	private void finishDialog(){
		if(myProgressDialog!=null && myProgressDialog.isShowing()){
			myProgressDialog.dismiss();
		}
	}
	/**
	 * Each listed code shows a message and closes the activity; any other code is ignored and the
	 * activity stays open.
	 */
	@Override
	public void onErr(int err) {
		switch (err) 
		{
		case -1://响应数据格式不正确，请检查网络或参数
			toast("响应数据格式不正确，请检查网络或参数!");
			finish();
			break;
		case -102://未知错误
			toast("未知错误!");
			finish();
			break;
		case -103://站点不可用
			toast("站点不可用!");
			finish();
			break;
		case 8://直播间不可用
			toast("直播间不可用!");
			finish();
			break;
		case 0://直播间不存在
			toast("直播间不存在!");
			finish();
			break;
		case 3://直播id不正确
			toast("直播id不正确!");
			finish();
			break;
		case -100://ip(domain)不正确
			toast("ip(domain)不正确!");
			finish();
			break;
		case -101://超时
			toast("超时!");
			finish();
			break;
		case -104://无网络
			toast("无网络!");
			finish();
			break;
		case -105://数据过期
			toast("数据过期!");
			finish();
			break;
		case -108://第三方认证(用户权限校验)失败
			toast("第三方认证(用户权限校验)失败!");
			finish();
			break;
		case -109://无法连接 请检查网络
			toast("无法连接 请检查网络!");
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Second step of setup: the token from RtComp initializes RtSdk, and the result comes back in
	 * onInit.
	 */
	@Override
	public void onInited(final String token) {
		rtSdk.initWithParam(null, token, LiveVideoActivity.this);
	}

	@Override
	public void onVideoActived(UserInfo arg0, boolean arg1) {
		
	}

	@Override
	public void onVideoCameraAvailiable(boolean arg0) {
		
	}

	@Override
	public void onVideoCameraClosed() {
		
	}

	/**
	 * Sets the user's own video active and relies on self, which is assigned in onRoomJoin.
	 */
	@Override
	public void onVideoCameraOpened() {
		rtSdk.videoActive(self.getId(), true, null);
	}

	@Override
	public void onVideoDataRender(long arg0, int arg1, int arg2, int arg3,
			float arg4, byte[] arg5) {
		
	}

	@Override
	public void onVideoDisplay(UserInfo arg0) {
		
	}

	@Override
	public void onVideoJoin(UserInfo arg0) {
		
	}

	/**
	 * The suc flag is not checked, so the camera and mic are opened whatever the outcome.
	 */
	@Override
	public void onVideoJoinConfirm(boolean suc) {
		rtSdk.videoOpenCamera(new OnTaskRet() {
			@Override
			public void onTaskRet(boolean ret, int id, String desc) {
				if(!ret)
			    {
			    	toast("打开摄像头失败!");
			    }
				
			}
		});
		// The join progress dialog closes when the mic task reports back, whether it succeeded or
		// failed.
		rtSdk.audioOpenMic(new OnTaskRet() {
			
			@Override
			public void onTaskRet(boolean ret, int id, String desc) {
				finishDialog();
				if(!ret)
			    {
			    	toast("打开麦克风失败!");
			    }
				
			}
		});
	}

	@Override
	public void onVideoLeave(long arg0) {
		
	}

	@Override
	public void onVideoUndisplay(long arg0) {
		
	}

	@Override
	public void OnUpgradeNotify(String arg0) {
		
	}

	@Override
	public ServiceType getServiceType() {
		return null;
	}

	@Override
	public void onChatMode(int arg0) {
		
	}

	@Override
	public void onFreeMode(boolean arg0) {
		
	}

	@Override
	public Context onGetContext() {
		return this;
	}

	/**
	 * The preview view and both callbacks are attached before join so that no video or audio
	 * events are missed. The ret flag is ignored, so join is attempted even after a failed init.
	 */
	@Override
	public void onInit(boolean ret) {
		rtSdk.setLocalVideoView(localVideoViewEx);
		rtSdk.setAudioCallback(this);
		rtSdk.setVideoCallBack(this);
		rtSdk.join(new OnTaskRet() {
			@Override
			public void onTaskRet(boolean ret, int id, String desc) {
				if(!ret){
					toast("加入失败!");
					finishDialog();
					finish();
				}
			}
		});
	}

	@Override
	public void onJoin(boolean arg0) {
		
	}

	@Override
	public void onLottery(byte arg0, String arg1) {
		
	}

	@Override
	public void onNetworkBandwidth(int arg0, int arg1) {
		
	}

	@Override
	public void onNetworkReport(byte arg0) {
		
	}

	@Override
	public void onRoomBroadcastMsg(String arg0) {
		
	}

	@Override
	public void onRoomData(String arg0, long arg1) {
		
	}

	@Override
	public void onRoomHanddown(long arg0) {
		
	}

	@Override
	public void onRoomHandup(long arg0, String arg1) {
		
	}

	/**
	 * Result 0 means success and 1 to 7 are failures. The failure cases close the dialog and the
	 * activity, and any other value is ignored.
	 */
	@Override
	public void onRoomJoin(int result, UserInfo userInfo, boolean isJump) {
		switch (result) {
		case 0:
			toast("加入成功");
			this.self = userInfo;
			// Publish and record start out stopped, so nothing is broadcast until start_live is
			// pressed.
			rtSdk.roomPublish(State.S_STOPPED.getValue(), null);
			rtSdk.roomRecord(State.S_STOPPED.getValue(), null);
			rtSdk.roomPushUserCount2Web(true, new OnTaskRet(){

				@Override
				public void onTaskRet(boolean ret, int id, String desc) {
					
				}});
			break;
		case 1:
			toast("加入错误!");
			finishDialog();
			finish();
			break;
		case 2://直播间（课堂）被锁定
			toast("直播间（课堂）被锁定!");
			finishDialog();
			finish();
			break;
		case 3://组织者已存在
			toast("组织者已存在!");
			finishDialog();
			finish();
			break;
		case 4://人数已满，无法加入
			finishDialog();
			toast("人数已满，无法加入!");
			finish();
			break;
		case 5://音频编码不匹配
			finishDialog();
			toast("音频编码不匹配!");
			finish();
			break;
		case 6://加入超时
			finishDialog();
			toast("加入超时!");
			finish();
			break;
		case 7://IP被封
			finishDialog();
			toast("IP被封!");
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onRoomLeave(int arg0) {
		
	}

	@Override
	public void onRoomLock(boolean arg0) {
		
	}

	@Override
	public void onRoomPhoneCallingStatus(String arg0, int arg1, int arg2) {
		
	}

	@Override
	public void onRoomPhoneServiceStatus(boolean arg0) {
		
	}

	@Override
	public void onRoomPublish(State arg0) {
		
	}

	@Override
	public void onRoomReconnecting() {
		
	}

	@Override
	public void onRoomRecord(State arg0) {
		
	}

	@Override
	public void onRoomRollcall(int arg0) {
		
	}

	@Override
	public void onRoomRollcallAck(long arg0) {
		
	}

	/**
	 * Each non-null join adds one to the count. The label is updated through the handler because
	 * this callback may arrive off the UI thread.
	 */
	@Override
	public void onRoomUserJoin(UserInfo userInfo) {
		if(userInfo!=null){
			currentNumber++;
			handler.sendEmptyMessage(JOIN_OR_LEAVE);
		}
	}

	/**
	 * Mirrors onRoomUserJoin. The count is only adjusted by join and leave events and is not
	 * resynchronized, so it reflects events seen since this activity joined.
	 */
	@Override
	public void onRoomUserLeave(UserInfo userInfo) {
		if(userInfo!=null){
			currentNumber--;
			handler.sendEmptyMessage(JOIN_OR_LEAVE);
		}
	}

	@Override
	public void onRoomUserUpdate(UserInfo arg0) {
		
	}

	@Override
	public String onSettingQuery(String arg0) {
		return null;
	}

	@Override
	public int onSettingQuery(String arg0, int arg1) {
		return 0;
	}

	@Override
	public void onSettingSet(String arg0, int arg1) {
		
	}

	@Override
	public void onSettingSet(String arg0, String arg1) {
		
	}

	@Override
	public void onAudioJoinConfirm(boolean arg0) {
		
	}

	@Override
	public void onAudioLevel(int arg0, long arg1) {
		
	}

	@Override
	public void onAudioMicAvailable(boolean arg0) {
		
	}

	@Override
	public void onAudioMicClosed() {
		
	}

	@Override
	public void onAudioMicOpened() {
		
	}

	@Override
	public void onAudioSpeakerClosed() {
		
	}

	@Override
	public void onAudioSpeakerOpened() {
		
	}

	/**
	 * Posts to the UI thread, so SDK callbacks on any thread can call it.
	 */
	private void toast(final String msg){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LiveVideoActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_switch:
			localVideoViewEx.doCameraSwitch();
			break;
		case R.id.close_video:
			showExitLiveDialog();
			break;
		// Hiding the button prevents a second start. Publishing and recording then switch to
		// running.
		case R.id.start_live:
			start_live.setVisibility(View.GONE);
			rtSdk.roomPublish(State.S_RUNNING.getValue(), null);
			rtSdk.roomRecord(State.S_RUNNING.getValue(), null);
			break;
		default:
			break;
		}
	}
	/**
	 * super is not called, so the back key never closes the screen directly; it only opens the
	 * exit confirmation.
	 */
	public void onBackPressed() {
		showExitLiveDialog();
	}
	/**
	 * 展示退出当前直播的dialog
	 */
	public void showExitLiveDialog(){
		// The handler runs release() when a LOGOUT_OUT_LIVE message arrives.
		CommonDialog commonDialog = new CommonDialog(this,handler, LOGOUT_OUT_LIVE, "", "是否退出直播?",3);
		commonDialog.show();
	}
	/**
	 * Stops publishing and recording and clears self, then releases the SDK. The activity finishes
	 * on the UI thread once the release task reports back, whether it succeeded or failed.
	 */
	private void release(){
		rtSdk.roomPublish(State.S_STOPPED.getValue(), null);
		rtSdk.roomRecord(State.S_STOPPED.getValue(), null);
		self = null;
		release(new OnTaskRet() {
			
			@Override
			public void onTaskRet(boolean ret, int id, String desc) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});
	}
	private void release(OnTaskRet ret) {
		rtSdk.release(ret);
	}
	private void leaveCast() {
		rtSdk.leave(true, null);
	}
	/**
	 * The dialog is dismissed before super.onDestroy so that it is not left attached to a
	 * destroyed window. Leaving the webcast comes last and also runs when the activity closes
	 * through onErr or a failed join.
	 */
	@Override
	protected void onDestroy() {
		finishDialog();
		super.onDestroy();
		leaveCast();
	}
}

/*
 * Full-screen video call screen for both caller and callee, configured by extras from the
 * launching Intent. onCreate registers with the call manager and binds the local video view. For
 * an outgoing call it also shows the callee's name and avatar, sends an invite push and loops a
 * ring sound. After that, call-manager callbacks drive the screen: onCallEstablish stops the ring
 * and shows the controls, and onCallEnd sends a chat record of how the call ended, then closes the
 * activity. Every record reuses the Chat object from the Intent, filled in by creatChat, with a
 * JSON body from creatJsonMessage.
 */
package com.solvivo.zxchat.tencentcloud.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.CustomRoundImageView;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.tencentcloud.bean.AVMessage;
import com.solvivo.zxchat.tencentcloud.utils.MessageUtils;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.callsdk.ILVBCallMemberListener;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;

import java.util.UUID;

public class VideoCallActivity extends Activity implements ILVCallListener, ILVBCallMemberListener, View.OnClickListener {
    private static String TAG = "myCallActivity";
    /**
     * Passed to every endCall; it is 0 when the Intent carries no CallId extra.
     */
    private int mCallId;
    private AVRootView avRootView;
    private boolean bCameraEnable = true;//是否开启摄像头
    private boolean bMicEnalbe = true; //是否打开麦克风
    private boolean bSpeaker = true; //是否开启扬声器
    private Button btnEndCall;
    /**
     * Toggled between 0 and 1 by switchCamera before each camera switch request to the SDK.
     */
    private int mCurCameraId = 0;
    private RelativeLayout rlControl;
    /**
     * Cleared by onCallEstablish, so the volume keys stop being handled here once the call
     * connects.
     */
    private boolean isVoiceRinging = true;
    private CustomRoundImageView img_desc;
    private TextView tv_desc_name;
    private TextView tv_wait;
    private Button bt_closeMic;
    private Button bt_switchCamera;
    private Chronometer chronometer;
    private TextView tv_closeMic;
    private TextView tv_switchCamera;
    private RelativeLayout ll_closeMic;
    private RelativeLayout ll_switchCamera;
    private String logoUrl;
    private MediaPlayer mediaPlayer;
    private AudioManager mAudioManager;
    private String mfromUserId;
    private int mStartIntent;
    private String mHostId;
    /**
     * True when this device placed the call. It selects the peer account used in messages and
     * whether the caller's widgets, the invite and the ring are used.
     */
    private boolean isvideoCallOut;
    private String outCallname;
    /**
     * Starts false while the mic is on and flips together with bMicEnalbe, so the mic button is
     * selected exactly while the mic is off.
     */
    private boolean mic_select;
    /**
     * Set in onCallEstablish; onCallEnd subtracts it from the end time to get the talk duration.
     */
    private long startTalkTime;
    private long endCallTime;
    private String mySelfNickName;
    private String mySelfOaId;
    /**
     * Chat from the Intent's AVChat extra. creatChat overwrites its fields for every message, so
     * each message sent is this same object.
     */
    private Chat avChat;
    private Gson gosn;
    /**
     * Peer account when this device placed the call; on an incoming call mfromUserId takes its
     * place.
     */
    private String oaAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_video_callactivity);
        //添加接听消息
        ILVCallManager.getInstance().addCallListener(this);
        Intent intent = getIntent();
        mHostId = intent.getStringExtra("HostId");
        mCallId = intent.getIntExtra("CallId", 0);
        mStartIntent = intent.getIntExtra("StartIntent", 0);
        // Missing extras default to 0 or false, so an Intent without IsVideoCallOut is handled as
        // an incoming call.
        isvideoCallOut = intent.getBooleanExtra("IsVideoCallOut", false);
        outCallname = intent.getStringExtra("TrueName");
        logoUrl = intent.getStringExtra("LogoUrl");
        oaAccount = intent.getStringExtra("OaAccount");
        mfromUserId = intent.getStringExtra("mfromUserId");
        avChat = (Chat) intent.getSerializableExtra("AVChat");

        // Own id and nickname fill breakfrom and breaknickname when this side cancels, times out
        // or hangs up.
        mySelfOaId = ILiveLoginManager.getInstance().getMyUserId();
        mySelfNickName = ChatInit.getNickname();

        // Must run first: it finds avRootView and the caller widgets that are used just below and
        // in initData.
        initView();
        ILVCallManager.getInstance().initAvView(avRootView);

        avRootView.setGravity(2);
        avRootView.bindIdAndView(0, 1, ILiveLoginManager.getInstance().getMyUserId());
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setSpeakerphoneOn(true);
        //如果是主动打出电话
        if (isvideoCallOut) {
            // Only the caller fills in the callee's name and avatar and sends the invitation push.
            initData();
        }
        // Must precede playSoundTo(), which releases this player before replacing it. The callee
        // also gets a player, which stop() releases.
        mediaPlayer = MediaPlayer.create(this, R.raw.sfq);

        if (isvideoCallOut) {
            playSoundTo();
        }

    }

    /**
     * Shows the callee's name and a placeholder avatar, then loads logoUrl over it. It sends a
     * livechat_push message with the invite text, marked for push with "1", through
     * sendMessageOffStorage.
     */
    private void initData() {
        tv_desc_name.setText(outCallname);
        Log.e(TAG, "initData: 头像的url是：" + logoUrl);
        img_desc.setImageResource(R.drawable.des_header);
        ImageUtils.setImage(logoUrl, R.drawable.des_header, img_desc);
        String content = ChatInit.getNickname() + "邀请你视频聊天";
        MessageUtils.sendMessageOffStorage(creatChat(content, "livechat_push", "1"));
    }
    private void initView() {
        avRootView = (AVRootView) findViewById(R.id.av_root_view);
        btnEndCall = (Button) findViewById(R.id.btn_end);
        rlControl = (RelativeLayout) findViewById(R.id.rl_control);
        img_desc = (CustomRoundImageView) findViewById(R.id.img_desc);
        tv_desc_name = (TextView) findViewById(R.id.tv_desc_name);
        tv_wait = (TextView) findViewById(R.id.tv_wait);

        bt_closeMic = (Button) findViewById(R.id.bt_closeMic);
        bt_switchCamera = (Button) findViewById(R.id.bt_switchCamera);

        chronometer = (Chronometer) findViewById(R.id.time);

        tv_closeMic = (TextView) findViewById(R.id.tv_closeMic);
        tv_switchCamera = (TextView) findViewById(R.id.tv_switchCamera);

        ll_closeMic = (RelativeLayout) findViewById(R.id.ll_closeMic);
        ll_switchCamera = (RelativeLayout) findViewById(R.id.ll_switchCamera);

        // The avatar, name and waiting text are made visible only on the caller's screen; on the
        // callee's screen they keep the layout's default visibility.
        if (isvideoCallOut) {
            img_desc.setVisibility(View.VISIBLE);
            tv_desc_name.setVisibility(View.VISIBLE);
            tv_wait.setVisibility(View.VISIBLE);
        }
        btnEndCall.setVisibility(View.VISIBLE);

        btnEndCall.setOnClickListener(this);

        bt_closeMic.setOnClickListener(this);
        bt_switchCamera.setOnClickListener(this);
    }

    /**
     * Replaces the player from onCreate with a looping one and sets a prepared listener that
     * starts it 1300 ms later on a worker thread.
     */
    private void playSoundTo() {
        //连接其他用户提示语语音
        try {
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(VideoCallActivity.this, R.raw.sfq);
            mediaPlayer.setLooping(true);//循环
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    //播放多媒体出错
                    Log.e(TAG, "onError: 错位的代码是："+what);
                    // Returning false leaves the error unhandled, so MediaPlayer goes on to invoke
                    // its completion listener.
                    return false;
                }
            });
            Log.e(TAG, "play: 这里执行了么");
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //准备就绪开始播放多媒体
                    Log.e(TAG, "onPrepared: 准备好了么");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // stop() may clear the field during the sleep, for example when the
                            // call connects or the screen pauses; the start is then skipped.
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //音量的调节
        if (isVoiceRinging) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    //音量调大
                    //音量的调节音量不能自己控制，只能调节系统的MUSIC(播放音乐的音量)
                    //播放音乐AudioManager.STREAM_MUSIC
                    //播放或者是接听电话时AudioManager.STREAM_VOICE_CALL
                    //播放提醒和通知AudioManager.STREAM_RING

                    //调整音量
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    //音量调小
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen silences the ring; the call itself is not ended here.
     */
    @Override
    protected void onPause() {
        stop();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The call is ended, the ring silenced and the listener removed before the SDK's onDestory
        // cleanup and the activity teardown.
        ILVCallManager.getInstance().endCall(mCallId);
        //结束掉铃音
        stop();
        ILVCallManager.getInstance().removeCallListener(this);
        ILVCallManager.getInstance().onDestory();
        super.onDestroy();
    }

    /**
     * super is not called, so the activity is not finished here; pressing back only ends the call
     * and leaves closing to the finish() in onCallEnd.
     */
    @Override
    public void onBackPressed() {
        stop();
        ILVCallManager.getInstance().endCall(mCallId);
    }

    @Override
    public void onClick(View v) {
        // Hang-up ends the call and finishes at once with a fade-out, without waiting for
        // onCallEnd.
        if (v.getId() == R.id.btn_end) {
            stop();
            Log.e(TAG, "onClick: 是正常挂断电话么======================");
            ILVCallManager.getInstance().endCall(mCallId);
            finish();
            overridePendingTransition(0, R.anim.anim_out_alpha);
        } else if (v.getId() == R.id.bt_closeMic) {
            changeMic();
        } else if (v.getId() == R.id.bt_switchCamera) {
            switchCamera();
        }
    }

    @Override
    public void onCallEstablish(int callId) {
        isVoiceRinging = false;
        startTalkTime = System.currentTimeMillis();
        Log.e(TAG, "onCallEstablish: 这里走了么");
        //结束铃音
        stop();
        bt_closeMic.setVisibility(View.VISIBLE);
        bt_switchCamera.setVisibility(View.VISIBLE);
        ll_closeMic.setVisibility(View.VISIBLE);
        ll_switchCamera.setVisibility(View.VISIBLE);

        btnEndCall.setVisibility(View.VISIBLE);

        img_desc.setVisibility(View.GONE);
        tv_desc_name.setVisibility(View.GONE);
        tv_wait.setVisibility(View.GONE);

        //交换大小窗口的画面
        avRootView.swapVideoView(0, 1);
        AVVideoView view = avRootView.getViewByIndex(1);
        view.setDragable(false);
        view.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                avRootView.swapVideoView(0, 1);
                return false;
            }
        });
    }

    @Override
    public void onCallEnd(int callId, int endResult, String endInfo) {
        endCallTime = System.currentTimeMillis();
        Log.e(TAG, "onCallEnd: 这里执行了么");
        // Whole seconds, truncated: for example, 125,900 ms between establish and end gives "125".
        String time = String.valueOf((endCallTime - startTalkTime) / 1000);
        Log.e(TAG, "onCallEnd: 这个回调方法也执行了是吧？？？");
        Log.e(TAG, "onCallEnd: callId ：+" + callId + ",结束的原因是：endResult：" + endResult + ",结束描述是：endInfo：" + endInfo);
        if (endResult == 1 && endInfo.equals("User Cancel")) {
            //发消息标记，breakfrom为自己的OaId，breaknickname为自己的名字
            String StorageContent = creatJsonMessage(mySelfOaId, mySelfNickName, "", "4");
            MessageUtils.sendMessage(creatChat(StorageContent, "videochat", "0"));
        } else if (endResult == 2 && endInfo.equals("call timeout")) {
            //标记为超时，breakfrom为自己的OaId，breaknickname为自己的名字
            String StorageContent = creatJsonMessage(mySelfOaId, mySelfNickName, "", "3");
            MessageUtils.sendMessage(creatChat(StorageContent, "videochat", "0"));
        } else if (endResult == 3 && endInfo.equals("Remote cancel")) {
            // A remote cancel is attributed to the peer, using getTheirOaAccount and outCallname
            // as the peer's name.
            String StorageContent = creatJsonMessage(getTheirOaAccount(), outCallname, "", "2");
            MessageUtils.sendMessage(creatChat(StorageContent, "videochat", "0"));
        } else if (endResult == 4 && endInfo.equals("User Cancel") && isvideoCallOut) {
            //挂断电话 主动方挂断 breakfrom为自己的OaId，breaknickname为自己的名字
            String StorageContent = creatJsonMessage(mySelfOaId, mySelfNickName, time, "1");
            Log.e(TAG, "onCallEnd: message:  " + StorageContent);
            MessageUtils.sendMessage(creatChat(StorageContent, "videochat", "0"));
        } else if (endResult == 4 && endInfo.equals("Remote cancel") && isvideoCallOut) {
            String StorageContent = creatJsonMessage(getTheirOaAccount(), outCallname, time, "1");
            Log.e(TAG, "onCallEnd: message:  " + StorageContent);
            MessageUtils.sendMessage(creatChat(StorageContent, "videochat", "0"));
        }

        // Runs for every end result, including those that sent no message.
        stop();//结束掉铃音
        finish();//关闭掉资源
        overridePendingTransition(0, R.anim.anim_out_alpha);
    }

    /**
     * Serializes an AVMessage with Gson: breakfrom and breaknickname name who ended the call, time
     * holds the duration string or is empty, and breaktype holds the code chosen in onCallEnd.
     */
    private String creatJsonMessage(String breakfrom, String breaknickname, String time, String breaktype) {
        AVMessage avMessage = new AVMessage();
        avMessage.breakfrom = breakfrom;
        avMessage.breaknickname = breaknickname;
        avMessage.time = time;
        avMessage.breaktype = breaktype;
        if (gosn == null) {
            gosn = new Gson();
        }
        return gosn.toJson(avMessage);
    }

    /**
     * Fills the shared avChat in place and returns it, so each call overwrites the previous
     * message's fields, and messagekey gets a fresh random UUID each time. The recipient is
     * oaAccount for outgoing calls and mfromUserId otherwise, the same choice as
     * getTheirOaAccount. The Intent must carry an AVChat extra for the field writes to succeed.
     */
    private Chat creatChat(String message, String purpose, String ispush) {
        avChat.form = ILiveLoginManager.getInstance().getMyUserId();
        if (isvideoCallOut) {
            avChat.sendto = oaAccount;
        } else {
            avChat.sendto = mfromUserId;
        }

        avChat.isPush = ispush;
        avChat.purpose = purpose;
        avChat.message = message;
        avChat.type = "oa";
        avChat.messagekey = UUID.randomUUID().toString();
        avChat.clienttype = "phone";
        avChat.agentname = ChatInit.getNickname();
        avChat.command = "livechat";
        return avChat;
    }

    /**
     * 获取对方的账号
     */
    private String getTheirOaAccount() {
        String theirOaAccount;
        if (isvideoCallOut) {
            theirOaAccount = oaAccount;
        } else {
            theirOaAccount = mfromUserId;
        }
        return theirOaAccount;
    }

    @Override
    public void onMemberEvent(String identifier, boolean bEnter) {

    }

    @Override
    public void onCameraEvent(String identifier, boolean bEnable) {
        //启用或禁用摄像头，效果在指定用户的视频画面上体现。
        Log.e(TAG, "onCameraEvent: id是：" + identifier + " 。bEnable的值是：" + bEnable);
    }

    @Override
    public void onMicEvent(String identifier, boolean bEnable) {
    }

    /**
     * Only logs; an SDK exception neither ends the call nor closes the screen here.
     */
    @Override
    public void onException(int iExceptionId, int errCode, String errMsg) {
        Log.e(TAG, "onException: 先走了这里失败的回调方法的么？2");
        Log.e(TAG, "onException: 这里走了么");
        Log.e(TAG, "onException: 这里执行了么");
    }

    /**
     * Toggles the mic through the call manager and mirrors the new state on the button's selected
     * flag.
     */
    private void changeMic() {
        if (bMicEnalbe) {
            ILVCallManager.getInstance().enableMic(false);
        } else {
            ILVCallManager.getInstance().enableMic(true);
        }
        bMicEnalbe = !bMicEnalbe;
        bt_closeMic.setSelected(!mic_select);
        mic_select = !mic_select;
    }

    private void switchCamera() {
        //在前置(0)和后置(1)摄像头之间切换
        mCurCameraId = mCurCameraId == 0 ? 1 : 0;
        ILVCallManager.getInstance().switchCamera(mCurCameraId);
    }

    AVVideoCtrl.EnableCameraCompleteCallback mCameraCallback =
            new AVVideoCtrl.EnableCameraCompleteCallback() {
                @Override
                protected void onComplete(boolean bSuccess, int nErrCode) {
                    super.onComplete(bSuccess, nErrCode);

                }
            };

    AVVideoCtrl.SwitchCameraCompleteCallback mSwitchCameraCompleteCallback = new AVVideoCtrl.SwitchCameraCompleteCallback() {
        @Override
        protected void onComplete(int nSelectedCamera, int nErrCode) {
            super.onComplete(nSelectedCamera, nErrCode);
        }
    };

    /**
     * The null check and the reset to null mean that, of the calls from onPause, onDestroy,
     * onBackPressed, onClick and the call callbacks, only the first does anything.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

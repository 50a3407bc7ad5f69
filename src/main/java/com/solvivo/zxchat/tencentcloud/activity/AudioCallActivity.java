/*
 * Screen for a two-party voice call driven by the call SDK's listener callbacks. onCreate reads
 * the peer's name, avatar and account from the intent; the keys differ for outgoing and incoming
 * calls. For an outgoing call it sends an invitation message and loops a ringing sound.
 * onCallEstablish stops the ring and starts the timer. onCallEnd maps the end reason to a break
 * type, sends a record message built by creatChat on the single shared avChat, and closes. Every
 * callback is filtered by mCallId.
 */
package com.solvivo.zxchat.tencentcloud.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.tencentcloud.bean.AVMessage;
import com.solvivo.zxchat.tencentcloud.utils.MessageUtils;
import com.solvivo.zxchat.widget.RoundImageView;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.UUID;

/**
 * 两人语音通话：主叫（IsAudioCallOut，来自用户详情）等待对方接听时播放提示音，
 * 被叫（IsAudioCallIn，来自来电页面，已接听）等待接通。接通后计时，可静音、免提、挂断；
 * 通话结束时发送一条通话记录消息并关闭。
 */
public class AudioCallActivity extends Activity implements ILVCallListener, View.OnClickListener {
    private static final String TAG = "AudioCallActivity";
    /**
     * Taken from the "CallId" extra (0 if absent). Every SDK callback is compared with it because
     * the listener receives events for any call.
     */
    private int mCallId;
    private boolean isAudioCallOut;
    private String trueName;
    private String logoUrl;
    private String oaAccount;
    private String mfromUserId;
    private Chat avChat;
    private RoundImageView img_desc;
    private TextView tv_desc_name;
    private TextView tv_wait;
    private Chronometer chronometer;
    private Button bt_closeMic;
    private Button bt_speaker;
    private Button btnEndCall;
    private boolean bMicEnable = true;
    private boolean bSpeaker = false;
    private MediaPlayer mediaPlayer;
    private AudioManager mAudioManager;
    /**
     * Stays 0 until the call connects; onCallEnd uses it both to detect a connected call and to
     * compute the duration.
     */
    private long startTalkTime;
    private String mySelfOaId;
    private String mySelfNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the call screen appear over the lock screen, wake the display and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_audio_callactivity);
        // Registered before any call event can arrive and removed in onDestroy.
        ILVCallManager.getInstance().addCallListener(this);
        Intent intent = getIntent();
        mCallId = intent.getIntExtra("CallId", 0);
        isAudioCallOut = intent.getBooleanExtra("IsAudioCallOut", false);
        // The peer account comes from OaAccount for outgoing calls and from mfromUserId for
        // incoming ones; getTheirOaAccount picks between them.
        if (isAudioCallOut) {
            trueName = intent.getStringExtra("TrueName");
            logoUrl = intent.getStringExtra("LogoUrl");
            oaAccount = intent.getStringExtra("OaAccount");
        } else {
            trueName = intent.getStringExtra("NewComgingTrueName");
            logoUrl = intent.getStringExtra("NewComingLogoUrl");
            mfromUserId = intent.getStringExtra("mfromUserId");
        }
        avChat = (Chat) intent.getSerializableExtra("AVChat");
        mySelfOaId = ILiveLoginManager.getInstance().getMyUserId();
        mySelfNickName = ChatInit.getNickname();
        // When no AVChat extra is supplied, a fresh single-chat message addressed to mfromUserId
        // is built.
        if (avChat == null) {
            avChat = calleeChat(mfromUserId);
        }
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initView();
        if (isAudioCallOut) {
            tv_wait.setText("正在等待对方接受邀请...");
            // The invitation goes out with purpose "livechat_push" and push flag "1". The ring
            // then loops until the call connects or ends.
            MessageUtils.sendMessageOffStorage(creatChat(mySelfNickName + "邀请你语音聊天", "livechat_push", "1"));
            playSoundTo();
        } else {
            tv_wait.setText("正在连接...");
        }
    }

    /** 来电时没有通话记录消息，按与来电人 caller 的单聊建一条（语音和视频的被叫共用） */
    public static Chat calleeChat(String caller) {
        // Example: own user "u1" and caller "u2" give user_key "u1_u2chat_". The same messagetime
        // is used for sendtime and to derive datetime.
        Chat avChat = new Chat();
        avChat.command = "livechat";
        avChat.form = ChatInit.getImusername();
        avChat.sendto = caller;
        avChat.username = avChat.form;
        avChat.tousername = avChat.sendto;
        avChat.messagetime = Tools.getDate();
        avChat.datetime = Tools.getDateTime(avChat.messagetime);
        avChat.sendtime = avChat.messagetime;
        avChat.clienttype = "phone";
        avChat.user_key = avChat.form + "_" + avChat.sendto + "chat_";
        return avChat;
    }

    private void initView() {
        img_desc = (RoundImageView) findViewById(R.id.img_desc);
        tv_desc_name = (TextView) findViewById(R.id.tv_desc_name);
        tv_wait = (TextView) findViewById(R.id.tv_wait);
        chronometer = (Chronometer) findViewById(R.id.time);
        bt_closeMic = (Button) findViewById(R.id.bt_closeMic);
        bt_speaker = (Button) findViewById(R.id.bt_speaker);
        btnEndCall = (Button) findViewById(R.id.btn_end);
        tv_desc_name.setText(trueName);
        ImageUtils.setImage(logoUrl, R.drawable.des_header, img_desc);
        bt_closeMic.setOnClickListener(this);
        bt_speaker.setOnClickListener(this);
        btnEndCall.setOnClickListener(this);
    }

    private void playSoundTo() {
        try {
            mediaPlayer = MediaPlayer.create(this, R.raw.sfq);
            // MediaPlayer.create returns null when the resource cannot be prepared, so playback is
            // skipped rather than failing.
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the player after release makes repeated calls from onClick, onCallEstablish,
     * onCallEnd and onDestroy do nothing.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_end) {
            stop();
            ILVCallManager.getInstance().endCall(mCallId);
            finish();
            overridePendingTransition(0, R.anim.anim_out_alpha);
        } else if (v.getId() == R.id.bt_closeMic) {
            // Each press flips the mic; the button is shown selected while the mic is muted.
            bMicEnable = !bMicEnable;
            ILVCallManager.getInstance().enableMic(bMicEnable);
            bt_closeMic.setSelected(!bMicEnable);
        } else if (v.getId() == R.id.bt_speaker) {
            // Toggles loudspeaker routing through AudioManager; the button is shown selected while
            // the speaker is on.
            bSpeaker = !bSpeaker;
            mAudioManager.setSpeakerphoneOn(bSpeaker);
            bt_speaker.setSelected(bSpeaker);
        }
    }

    @Override
    public void onBackPressed() {
        // Only stops the ring and ends the call; unlike the end button, it does not call finish
        // here.
        stop();
        ILVCallManager.getInstance().endCall(mCallId);
    }

    @Override
    public void onCallEstablish(int callId) {
        if (callId != mCallId) {
            return;
        }
        // The chronometer base is set to the current elapsed time so the display counts up from
        // zero.
        startTalkTime = System.currentTimeMillis();
        stop();
        tv_wait.setText("通话中");
        chronometer.setVisibility(View.VISIBLE);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    @Override
    public void onCallEnd(int callId, int endResult, String endInfo) {
        if (callId != mCallId) {
            return;
        }
        Log.e(TAG, "onCallEnd: callId=" + callId + " endResult=" + endResult + " endInfo=" + endInfo);
        // Duration in whole seconds, e.g. 65,400 ms since connecting gives "65"; empty if the call
        // never connected.
        String time = startTalkTime == 0 ? "" : String.valueOf((System.currentTimeMillis() - startTalkTime) / 1000);
        // Break types: 4 is a user cancel with result 1, 3 is a timeout, and 2 is a remote cancel
        // with result 3, credited to the peer. Type 1 is a finished conversation with result 4,
        // recorded only by the caller and credited to whoever hung up. Any other combination sends
        // nothing but still closes.
        if (endResult == 1 && "User Cancel".equals(endInfo)) {
            MessageUtils.sendMessage(creatChat(creatJsonMessage(mySelfOaId, mySelfNickName, "", "4"), "voicechat", "0"));
        } else if (endResult == 2 && "call timeout".equals(endInfo)) {
            MessageUtils.sendMessage(creatChat(creatJsonMessage(mySelfOaId, mySelfNickName, "", "3"), "voicechat", "0"));
        } else if (endResult == 3 && "Remote cancel".equals(endInfo)) {
            MessageUtils.sendMessage(creatChat(creatJsonMessage(getTheirOaAccount(), trueName, "", "2"), "voicechat", "0"));
        } else if (endResult == 4 && "User Cancel".equals(endInfo) && isAudioCallOut) {
            MessageUtils.sendMessage(creatChat(creatJsonMessage(mySelfOaId, mySelfNickName, time, "1"), "voicechat", "0"));
        } else if (endResult == 4 && "Remote cancel".equals(endInfo) && isAudioCallOut) {
            MessageUtils.sendMessage(creatChat(creatJsonMessage(getTheirOaAccount(), trueName, time, "1"), "voicechat", "0"));
        }
        // Cleanup and closing happen whether or not a record message was sent.
        chronometer.stop();
        stop();
        finish();
        overridePendingTransition(0, R.anim.anim_out_alpha);
    }

    @Override
    public void onException(int iExceptionId, int errCode, String errMsg) {
        Log.e(TAG, "onException: " + iExceptionId + " " + errCode + " " + errMsg);
    }

    @Override
    protected void onDestroy() {
        // Ends the call again so it does not outlive the screen, and removes the listener so no
        // callbacks reach the finished activity.
        ILVCallManager.getInstance().endCall(mCallId);
        stop();
        ILVCallManager.getInstance().removeCallListener(this);
        super.onDestroy();
    }

    /**
     * The serialized AVMessage becomes the body of the record message.
     */
    private String creatJsonMessage(String breakfrom, String breaknickname, String time, String breaktype) {
        AVMessage avMessage = new AVMessage();
        avMessage.breakfrom = breakfrom;
        avMessage.breaknickname = breaknickname;
        avMessage.time = time;
        avMessage.breaktype = breaktype;
        return new Gson().toJson(avMessage);
    }

    /**
     * Overwrites fields on the one avChat instance and returns it, so every message reuses that
     * object with a fresh messagekey. form is replaced by the user's own id.
     */
    private Chat creatChat(String message, String purpose, String ispush) {
        avChat.form = mySelfOaId;
        avChat.sendto = getTheirOaAccount();
        avChat.isPush = ispush;
        avChat.purpose = purpose;
        avChat.message = message;
        avChat.type = "oa";
        avChat.messagekey = UUID.randomUUID().toString();
        avChat.clienttype = "phone";
        avChat.agentname = mySelfNickName;
        avChat.command = "livechat";
        return avChat;
    }

    /** 对方的账号：主叫为 OaAccount，被叫为来电人 */
    private String getTheirOaAccount() {
        return isAudioCallOut ? oaAccount : mfromUserId;
    }
}

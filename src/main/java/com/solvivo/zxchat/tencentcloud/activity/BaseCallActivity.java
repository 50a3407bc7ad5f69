/*
 * Base activity for call screens. onCreate wakes and unlocks the display, routes audio to the
 * loudspeaker and builds a MediaPlayer for the R.raw.sfq sound. playSoundTo later swaps that
 * player for a looping one, and stop releases it. While isVoiceRinging is true, the volume keys
 * adjust the music stream. changeMic and changeSpeaker push the opposite of their flag to the call
 * SDK and then invert the flag, so each flag must start in step with the SDK's real state.
 */
package com.solvivo.zxchat.tencentcloud.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.com.pelveno.fang_com.R;

import com.tencent.callsdk.ILVCallManager;
import com.tencent.ilivesdk.ILiveSDK;

public class BaseCallActivity extends Activity {
    private static final String TAG = "BaseCallActivity";
    protected AudioManager mAudioManager;
    protected MediaPlayer mediaPlayer;
    /**
     * Gates the volume-key handling in onKeyDown; it starts true and nothing in this class clears
     * it.
     */
    protected boolean isVoiceRinging=true;
    /**
     * Mirrors whether the microphone is on; changeMic reads it to choose the opposite state.
     */
    protected boolean bMicEnalbe = true;
    protected boolean bSpeaker = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the call screen show over the lock screen, turn the display on and keep
        // it on while the activity is visible.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setSpeakerphoneOn(true);
        // Built here so that playSoundTo has a player to reset and release before it creates its
        // looping replacement.
        mediaPlayer = MediaPlayer.create(this, R.raw.sfq);
    }

    protected void playSoundTo() {
        //连接其他用户提示语语音
        try {
            // The old player is reset and released before the new one is created, so only one
            // player holds the sound at a time.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(this, R.raw.sfq);
            mediaPlayer.setLooping(true);//循环
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    //播放多媒体出错
                    Log.e(TAG, "onError: 错位的代码是："+what);
                    // Returning false tells MediaPlayer the error was not handled, so its
                    // completion listener is invoked afterwards.
                    return false;
                }
            });
            Log.e(TAG, "play: 这里执行了么");
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //准备就绪开始播放多媒体
                    Log.e(TAG, "onPrepared: 准备好了么");
                    // The start is deferred by 1300 ms on a new thread so the prepared callback
                    // returns at once; the null check skips the start if stop() cleared the player
                    // during the wait.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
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
            // Volume keys are consumed only while ringing; every other key, and the volume keys
            // once ringing ends, go to the default handling.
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
                    Log.e(TAG, "onKeyDown: 声音的输出方式是：AudioOutputMode" + ILiveSDK.getInstance().getAvAudioCtrl().getAudioOutputMode());
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Toggles the SDK microphone: with bMicEnalbe true the mic is disabled, and then the flag is
     * inverted, so two calls restore the starting state.
     */
    protected void changeMic() {
        Log.e("AudioMultiCallActivity", "changeMic: 父类方法执行了么");
        if (bMicEnalbe) {
            ILVCallManager.getInstance().enableMic(false);
        } else {
            ILVCallManager.getInstance().enableMic(true);
        }
        bMicEnalbe = !bMicEnalbe;
    }

    /**
     * With bSpeaker true the SDK output mode is set to 0, otherwise to 1; the flag is then
     * inverted so that the next call picks the other mode.
     */
    protected void changeSpeaker() {
        if (bSpeaker) {
            ILiveSDK.getInstance().getAvAudioCtrl().setAudioOutputMode(0);
        } else {
            ILiveSDK.getInstance().getAvAudioCtrl().setAudioOutputMode(1);
        }
        bSpeaker = !bSpeaker;
    }

    /**
     * Stops and releases the player and clears the field, so any later call does nothing and the
     * delayed start in playSoundTo sees null.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}

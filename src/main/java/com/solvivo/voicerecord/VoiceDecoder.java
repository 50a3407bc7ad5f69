/*
 * Plays one audio file through a MediaPlayer it owns. startPlay releases any player still held,
 * then prepares and starts a new one synchronously, and the player releases itself through
 * stopPlay on completion or on any error.
 */
package com.solvivo.voicerecord;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

/**
 * 功能描述：语音播放
 */
public class VoiceDecoder {
    private final String TAGS = "VoiceDecoder";
    private MediaPlayer mPlayer;
    private String mFileName; // 文件名

    public VoiceDecoder(String fileName) {
        mFileName = fileName;
    }

    /**
     * 播放语音，正在播放的先停止
     */
    public void startPlay() {
        stopPlay();
        // A null or empty file name leaves nothing playing, since the old player was already
        // released above.
        if (TextUtils.isEmpty(mFileName)) {
            return;
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                }
            });
        } catch (IOException e) {
            Log.e(TAGS, "prepare() failed");
            stopPlay();
        } catch (Exception e) {
            stopPlay();
        }
    }

    public void stopPlay() {
        if (mPlayer != null) {
            try {
                // stop() throws IllegalStateException in some player states; catching it keeps
                // release and the null reset running.
                mPlayer.stop();
            } catch (Exception e) {
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}

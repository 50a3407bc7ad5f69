/*
 * Records microphone audio to a file as raw AMR narrowband through MediaRecorder and samples the
 * input level once per second on a background thread. startRecord configures and starts the
 * recorder, then launches the sampler. stopRecord clears the shared flag and releases the recorder
 * under the same object lock the sampler takes, so sampling never touches a released recorder.
 * Callers poll getCurrentVoiceVolumeValue for the latest level.
 */
package com.solvivo.voicerecord;

import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;

/**
 * 功能描述：语音录制
 */
public class VoiceEncoder implements Serializable {
    private final String TAGS = "VoiceEncoder";
    private MediaRecorder mRecorder;
    private String mFileName; // 文件名
    /**
     * True while sampling may continue: startRecord sets it before launching the sampler and
     * stopRecord clears it. It is volatile so the sampler thread sees the change.
     */
    private volatile boolean isStop = true;
    private int MAX_VU_SIZE = 16; // 音量最大的级别
    private int voiceVolumeValue = 0;
    private MyVoiceVolume myVoiceVolume;

    public VoiceEncoder(String fileName){
        mFileName = fileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void reset() {
        if (mRecorder != null)
            mRecorder.reset();
    }

    public void startRecord() {
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
        } else {
            mRecorder.reset();
        }
        if (myVoiceVolume == null) {
            myVoiceVolume = new MyVoiceVolume();
        }

        if (!TextUtils.isEmpty(mFileName)) {
            try {
                // MediaRecorder needs source, output format, output file and encoder set in this
                // order before prepare and start. A failure setting the microphone source abandons
                // the recording.
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
            mRecorder.setOutputFile(mFileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                mRecorder.prepare();
                try{
                    mRecorder.start();
                }catch(Exception e){
                    Log.e(TAGS, "start() failed", e);
                    return;
                }
                isStop = true;
                new Thread(myVoiceVolume).start();
            } catch (IOException e) {
                Log.e(TAGS, "prepare() failed");
            }
        }
    }

    public void stopRecord() {
        if (mRecorder != null) {
            isStop = false;
            synchronized (this) {
                try{
                    mRecorder.stop();
                }catch(Exception e){
                }
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    public int getCurrentVoiceVolumeValue() {
        return voiceVolumeValue;
    }

    private class MyVoiceVolume implements Runnable {
        @Override
        public void run() {
            while (isStop) {
                synchronized (VoiceEncoder.this) {
                    if (!isStop || mRecorder == null) {
                        break;
                    }
                    // 获取最大振幅
                    voiceVolumeValue = MAX_VU_SIZE
                            * mRecorder.getMaxAmplitude()
                            / 32768;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

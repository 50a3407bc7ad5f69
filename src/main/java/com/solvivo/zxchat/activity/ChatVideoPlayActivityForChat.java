/*
 * Plays a locally cached chat video with a play icon, a seek bar and a countdown of the remaining
 * seconds shown next to the file size. onCreate reads a file name and a semicolon-separated info
 * string from the intent, resolves the path, fills the header and thumbnail, then wires the
 * listeners. Tapping the icon starts playback and a timer thread that shares isPlaying,
 * videoNotComplete, videoTimeTemp and videoCurrentPosition with the UI thread, coordinating
 * through the lock obj. The thread posts remaining seconds to a Handler that moves the seek bar
 * and relabels the time, while completion and onResume put the screen back to the thumbnail state.
 */
package com.solvivo.zxchat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.utils.StringUtils;

import java.io.File;

/**
 * 视频播放Activity
 */

public class ChatVideoPlayActivityForChat extends BaseActivity {
    private String videoFileName;
    private String videoInfo;
    private String lat, lng;
    /**
     * Remaining seconds, counted down by the timer thread; pausePlay adds one back and a seek
     * recomputes it as videoTime minus the seek bar progress.
     */
    private int videoTimeTemp;
    /**
     * Last playback position in milliseconds, read from the VideoView; continuePlay seeks back to
     * it.
     */
    private int videoCurrentPosition;
    private ChatFileCacheManager mChatFileCacheManager;
    private String videoSize;
    private String videoPositionDesr;
    /**
     * Total length in seconds from the second info field; also the seek bar maximum, so progress
     * means elapsed seconds.
     */
    private int videoTime;
    private String videoFilePath;
    private ImageView iv_video_play_icon;
    private VideoView vv_video_play;

    /**
     * Keeps the timer loop alive; cleared on completion, in onResume, or when the countdown
     * reaches -1, and a tap on the icon only starts fresh playback while it is false.
     */
    private boolean videoNotComplete = false;

    private Bitmap videoThumbnail;
    private ImageView iv_video_play_thumbnail;
    private TextView tv_header_left, tv_header_right, tv_header_middle, tv_video_play_bottom_descrinfo,
            tv_video_play_bottom_size_time, tv_video_play_time;
    private View ll_header_left, ll_header_right, ll_video_play_time;
    private boolean isPlaying = false;
    private Context mContext;
    private SeekBar mSeekBar;
    private int mTime;
    private View id_titlebar;
    /**
     * Null until the first start; completion and onResume set it back to null because a Thread
     * object can be started only once.
     */
    private Thread videoTimeThread;
    /**
     * Monitor the timer thread waits on, both for the one-second tick and while paused.
     */
    private Object obj = new Object();
    private final String TAG = "ChatVideoPlayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zxchat_mm_video_play);
        initData();
        initView();
        fillData();
        registerListener();
    }

    /**
     * 数据的初始化
     * <p/>
     * void
     */
    private void initData() {
        Intent preIntent = getIntent();
        videoFileName = preIntent.getStringExtra("videoFileName");
        videoInfo = preIntent.getStringExtra("videoInfo");
        mChatFileCacheManager = ChatFileCacheManager.getInstance();
        // 缓存的图片、视频、录音路径地址
        // 文件名中已带路径时直接使用，否则拼接视频缓存目录
        if (videoFileName.contains(File.separator)) {
            videoFilePath = videoFileName;
        } else {
            videoFilePath = mChatFileCacheManager.getVideoPath() + File.separator + videoFileName;
        }
        // 恢复视频信息,包含五部分的内容，存储在一个字段中，用；分号隔开,分别为【视频大小，视频时间长度，纬度，经度，和地理位置信息】，所以经纬度要先判断是否存在，再进行显示
        if (videoInfo.contains(";")) {
            String[] videoInfoArray = videoInfo.split(";");
            // At least four fields are needed, otherwise size, time and coordinates stay unset;
            // for "1024;15;30.5;120.2;Some place" this gives size "1024", time 15, lat "30.5", lng
            // "120.2" and the description "Some place".
            if (videoInfoArray.length > 3) {
                videoSize = videoInfoArray[0];
                // Integer.valueOf throws NumberFormatException if the second field is not a whole
                // number.
                videoTime = Integer.valueOf(videoInfoArray[1]);
                lat = videoInfoArray[2];
                lng = videoInfoArray[3];
                if (videoInfoArray.length > 4 && !StringUtils.isNullOrEmpty(videoInfoArray[4])) {
                    videoPositionDesr = videoInfoArray[4];
                }
            }
        }
        mContext = this;
    }

    /**
     * 方法主体中初始化View
     */
    private void initView() {
        id_titlebar = findViewById(R.id.id_titlebar);
        tv_header_left = (TextView) findViewById(R.id.tv_header_left);
        tv_header_right = (TextView) findViewById(R.id.tv_header_right);
        tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
        ll_header_left = findViewById(R.id.ll_header_left);
        ll_header_right = findViewById(R.id.ll_header_right);
        ll_header_left.setVisibility(View.VISIBLE);
        ll_header_right.setVisibility(View.VISIBLE);
        tv_video_play_bottom_descrinfo = (TextView) findViewById(R.id.tv_video_play_bottom_descrinfo);
        tv_video_play_bottom_size_time = (TextView) findViewById(R.id.tv_video_play_bottom_size_time);
        iv_video_play_icon = (ImageView) findViewById(R.id.iv_video_play_icon);
        iv_video_play_thumbnail = (ImageView) findViewById(R.id.iv_video_play_thumbnail);
        vv_video_play = (VideoView) findViewById(R.id.vv_video_play);
        mSeekBar = (SeekBar) findViewById(R.id.mSeekBar);
        ll_video_play_time = findViewById(R.id.ll_video_play_time);
        tv_video_play_time = (TextView) findViewById(R.id.tv_video_play_time);
    }

    /**
     * 填充View内容的方法
     */
    private void fillData() {
        // INVISIBLE keeps the description's layout space while hiding it when the text is empty or
        // contains "null".
        if (!StringUtils.isNullOrEmpty(videoPositionDesr) && !videoPositionDesr.contains("null")) {
            tv_video_play_bottom_descrinfo.setText(videoPositionDesr);
        } else {
            tv_video_play_bottom_descrinfo.setVisibility(View.INVISIBLE);
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (!StringUtils.isNullOrEmpty(videoSize)) {
            stringBuilder.append(videoSize);
            stringBuilder.append("k");
        }
        int hahaPosition = 0;
        // The size/time label is only set when a time is known; for 75 seconds minutes is 1 and
        // seconds 15, giving "1024k  01:15".
        if (videoTime > 0 && videoSize != null) {
            hahaPosition = stringBuilder.length();
            stringBuilder.append("哈");
            if (videoTime >= 10 && videoTime < 60) {
                tv_video_play_bottom_size_time.setText(videoSize + "k " + " 00:" + videoTime);
            } else if (videoTime < 10) {
                tv_video_play_bottom_size_time.setText(videoSize + "k " + " 00:0" + videoTime);
            } else if (videoTime >= 60) {
                int minutes = videoTime / 60;
                int seconds = videoTime - minutes * 60;
                if (seconds < 10 && minutes < 10) {
                    tv_video_play_bottom_size_time.setText(videoSize + "k " + " 0" + minutes + ":0" + seconds);
                } else if (seconds < 10 && minutes >= 10) {
                    tv_video_play_bottom_size_time.setText(videoSize + "k " + " " + minutes + ":0" + seconds);
                } else if (seconds >= 10 && minutes < 10) {
                    tv_video_play_bottom_size_time.setText(videoSize + "k " + " 0" + minutes + ":" + seconds);
                } else {
                    tv_video_play_bottom_size_time.setText(videoSize + "k " + " " + minutes + ":" + seconds);
                }
                stringBuilder.append(videoTime);
            }
        }
        // The builder stays empty only when neither a size nor a time marker was appended, in
        // which case the label is hidden.
        if (stringBuilder.length() == 0) {
            tv_video_play_bottom_size_time.setVisibility(View.INVISIBLE);
        } else {
            SpannableString mSpannableString = new SpannableString(stringBuilder);
            ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(R.color.zxchat_transparent);
            mSpannableString.setSpan(mForegroundColorSpan, hahaPosition, hahaPosition + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tv_header_middle.setVisibility(View.VISIBLE);
        tv_header_middle.setText("视频");
        tv_header_left.setVisibility(View.VISIBLE);
        tv_header_left.setText("返回");
        // The location button is hidden when either coordinate is missing or negative;
        // Double.valueOf throws on non-numeric text.
        if (StringUtils.isNullOrEmpty(lat) || StringUtils.isNullOrEmpty(lng)) {
            ll_header_right.setVisibility(View.GONE);
        } else if (Double.valueOf(lat) < 0 || Double.valueOf(lng) < 0) {
            ll_header_right.setVisibility(View.GONE);
        } else {
            tv_header_right.setVisibility(View.VISIBLE);
            tv_header_right.setText("查看位置");
        }
        iv_video_play_thumbnail.setVisibility(View.VISIBLE);
        // The thumbnail is kept in a field so completion and onResume can show it again without
        // recreating it.
        videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoFilePath, 1);
        iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
    }

    /**
     * 注册监听器
     */
    private void registerListener() {
        // 使用一个监听器来监听全部
        VideoPlayListener videoPlayListener = new VideoPlayListener();
        // One VideoPlayListener handles the back and location buttons, the play icon and video
        // completion.
        ll_header_left.setOnClickListener(videoPlayListener);
        ll_header_right.setOnClickListener(videoPlayListener);
        iv_video_play_icon.setOnClickListener(videoPlayListener);
        vv_video_play.setOnTouchListener(videoListener);
        vv_video_play.setOnCompletionListener(videoPlayListener);
        mSeekBar.setOnSeekBarChangeListener(change);
    }

    /**
     * 根据视频的播放，对进度进行改变。
     */
    private void startPlayVideo() {
        // The countdown starts from the full length, and the seek bar maximum matches it so each
        // second moves progress by one.
        videoTimeTemp = videoTime;
        iv_video_play_thumbnail.setVisibility(View.GONE);
        iv_video_play_icon.setVisibility(View.GONE);
        vv_video_play.setVisibility(View.VISIBLE);
        vv_video_play.setVideoPath(videoFilePath);
        mSeekBar.setMax(videoTime);
        // Must be true before the thread starts, or its loop would exit immediately.
        videoNotComplete = true;
        isPlaying = true;
        // A new thread is built only after completion or onResume has cleared the old reference.
        if (videoTimeThread == null) {
            videoTimeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // While paused, the thread waits on obj until continuePlay calls notify. While
                    // playing, each pass subtracts one second, posts the remaining seconds to the
                    // handler as msg.what and waits one second on obj, which releases the lock
                    // during that wait.
                    while (videoNotComplete) {
                        try {
                            synchronized (obj) {
                                if (!isPlaying) {
                                    // 1 marks a pause noticed by the timer thread, which pauses
                                    // the VideoView itself.
                                    ispause = 1;
                                    vv_video_play.pause();
                                    videoCurrentPosition = vv_video_play.getCurrentPosition();
                                    mSeekBar.setProgress(mSeekBar.getProgress());
                                    // Skipping the wait once playback has ended lets the loop exit
                                    // instead of blocking with nobody left to notify it.
                                    if (videoNotComplete) {
                                        obj.wait();
                                    }
                                } else {
                                    videoCurrentPosition = vv_video_play.getCurrentPosition();
                                    ispause = 2;
                                    videoTimeTemp--;
                                    // The remaining seconds travel as msg.what; with videoTime 15
                                    // the first pass sends 14 and the handler sets progress to 1.
                                    handler.sendEmptyMessage(videoTimeTemp);
                                    // continuePlay's notify can cut this one-second wait short.
                                    obj.wait(1000);
                                    // The loop ends one pass after the count reaches zero.
                                    if (videoTimeTemp == -1) {
                                        videoNotComplete = false;
                                    }
                                    videoCurrentPosition = vv_video_play.getCurrentPosition();
                                    UtilsLog.e(TAG, "时间线程运行中！当前位置：" + videoCurrentPosition);
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
        }
        videoTimeThread.start();
        vv_video_play.start();
    }

    /**
     * 点击屏幕暂停，在次点击屏幕，从暂停的位置开始播放。
     *
     * @param position 继续播放的位置
     */
    private void continuePlay(int position) {
        mSeekBar.setVisibility(View.VISIBLE);
        // The icon is hidden whenever playback resumes from a pause.
        if (ispause != 0) {
            iv_video_play_icon.setVisibility(View.GONE);
        }

        isPlaying = true;
        // notify must be called while holding obj, and it wakes the timer thread from its paused
        // wait.
        synchronized (obj) {
            obj.notify();
        }
        // Resumes from the millisecond position the timer thread saved.
        vv_video_play.seekTo(position);
        vv_video_play.start();
    }

    /**
     * 暂停播放视频
     * <p/>
     * void
     */
    private void pausePlay() {
        mSeekBar.setVisibility(View.GONE);
        // The timer thread sees this on its next pass, pauses the VideoView and then waits on obj.
        isPlaying = false;
        // Gives back one second because the next playing pass subtracts one before posting, e.g.
        // shown 10, paused to 11, resumed pass posts 10 again.
        videoTimeTemp++;
        iv_video_play_icon.setVisibility(View.VISIBLE);
        mSeekBar.setProgress(mSeekBar.getProgress());
    }

    /**
     * 回到页面时恢复缩略图并重置播放状态。
     */
    @Override
    protected void onResume() {
        // Runs after onCreate as well, so every visit starts from the thumbnail with no playback
        // in progress.
        iv_video_play_thumbnail.setVisibility(View.VISIBLE);
        iv_video_play_icon.setVisibility(View.VISIBLE);
        id_titlebar.setVisibility(View.VISIBLE);
        ll_video_play_time.setVisibility(View.GONE);
        vv_video_play.setVisibility(View.GONE);
        iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
        ispause = 0;
        // Clearing the flag and calling notifyAll under the lock wakes a paused timer thread so
        // its loop can end.
        synchronized (obj) {
            videoNotComplete = false;
            obj.notifyAll();
        }
        videoTimeThread = null;
        videoCurrentPosition = 0;
        super.onResume();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 离开页面时，暂停此视频的播放。
     */
    @Override
    protected void onPause() {
        try {
            // Only pauses when something is playing; the timer thread then stops the VideoView on
            // its next pass.
            if (isPlaying) {
                pausePlay();
            }
        } catch (RuntimeException e) {
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class VideoPlayListener implements View.OnClickListener, MediaPlayer.OnCompletionListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_header_left:
                    finish();
                    break;
                case R.id.ll_header_right:
                    // 查看位置: the map screen reads "longitude;latitude" from msgContent for a
                    // "locationrdcord" entry, which it shows without the forward button.
                    Intent intent = new Intent(mContext, LBSShowActivity.class);
                    intent.putExtra("command", "locationrdcord");
                    intent.putExtra("msgContent", lng + ";" + lat);
                    startActivity(intent);
                    break;
                case R.id.iv_video_play_icon:
                    // A tap starts fresh playback only when nothing was started or resumed and no
                    // countdown is running; otherwise it resumes from the saved position.
                    if (ispause == 0) {
                        if (!videoNotComplete) {
                            startPlayVideo();
                        }
                    } else {
                        continuePlay(videoCurrentPosition);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            iv_video_play_thumbnail.setVisibility(View.VISIBLE);
            iv_video_play_thumbnail.setVisibility(View.VISIBLE);
            iv_video_play_icon.setVisibility(View.VISIBLE);
            id_titlebar.setVisibility(View.VISIBLE);
            ll_video_play_time.setVisibility(View.GONE);
            vv_video_play.setVisibility(View.GONE);
            iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
            // The label shows the size with 00:00 once playback ends.
            tv_video_play_bottom_size_time.setText(videoSize + "k " + " 00:00");
            ispause = 0;
            // The timer loop exits on its next check, and the null thread reference lets the next
            // tap build a new one.
            videoNotComplete = false;
            videoTimeThread = null;
            videoCurrentPosition = 0;
            mSeekBar.setProgress(0);
        }

    }

    // 视频播放的过程中，点击屏幕，发生的事件
    View.OnTouchListener videoListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean flag = false;
            // Touches count only while the icon is hidden, that is during playback; returning true
            // for ACTION_DOWN consumes the press.
            if (iv_video_play_icon.getVisibility() == View.GONE) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isPlaying) {
                        mSeekBar.setProgress(mSeekBar.getProgress());
                        // Pauses at once instead of waiting up to a second for the timer thread to
                        // notice isPlaying is false.
                        vv_video_play.pause();
                        iv_video_play_icon.setVisibility(View.VISIBLE);
                        pausePlay();
                    }
                    flag = true;
                }
            }
            return flag;
        }
    };

    // 视频时间更新模块
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Progress is elapsed seconds; with videoTime 75 and msg.what 70 progress is 5 and the
            // label reads "01:10".
            mSeekBar.setProgress(videoTime - msg.what);
            if (msg.what >= 10 && msg.what < 60) {
                tv_video_play_bottom_size_time.setText(videoSize + "k " + " 00:" + msg.what);
            } else if (msg.what < 10 && msg.what > 0) {
                tv_video_play_bottom_size_time.setText(videoSize + "k " + " 00:0" + msg.what);
            } else if (msg.what >= 60) {
                int minutes = msg.what / 60;
                int seconds = msg.what - minutes * 60;
                if (seconds < 10 && minutes < 10) {
                    tv_video_play_bottom_size_time.setText(videoSize + "k " + " 0" + minutes + ":0" + seconds);
                } else if (seconds < 10 && minutes >= 10) {
                    tv_video_play_bottom_size_time.setText(videoSize + "k " + " " + minutes + ":0" + seconds);
                } else if (seconds >= 10 && minutes < 10) {
                    tv_video_play_bottom_size_time.setText(videoSize + "k " + " 0" + minutes + ":" + seconds);
                } else {
                    tv_video_play_bottom_size_time.setText(videoSize + "k " + " " + minutes + ":" + seconds);
                }
            } else if (msg.what == 0) {

            }
            super.handleMessage(msg);
        }
    };
    /**
     * 0 means not started or reset, 1 paused by the timer thread, 2 during a playing pass of the
     * timer thread.
     */
    int ispause = 0; // 记录视频播放的状态。

    // 进度滚动条进行拖动的时候，视频进度跟随变化
    private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekBar.getProgress();
            // Seeking is applied only while the video plays and its length is known, which also
            // keeps the division below away from zero.
            if (vv_video_play != null && vv_video_play.isPlaying() && videoTime > 0) {
                // 视频位置标记按照进度条百分比进行移动
                final int targetPosition = vv_video_play.getDuration() * mSeekBar.getProgress() / videoTime;
                vv_video_play.seekTo(targetPosition);
                mTime = mSeekBar.getProgress();
                videoTimeTemp = videoTime - mTime;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };
}

/*
 * Runs preTask on the caller's thread and doInBack on a new thread, then sends an empty message so
 * that postTask runs on the handler's looper thread.
 */
package com.solvivo.zxchat.utils;

import android.os.Handler;
import android.os.Message;

public abstract class MyAsynckTask {

	/**
	 * Built with the no-argument Handler constructor, so the task must be created on a thread that
	 * has a Looper.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            postTask();
        }
    };

    public void execute() {
        preTask();
        Thread backgroundThread = new Thread() {
            @Override
            public void run() {
                doInBack();
                handler.sendEmptyMessage(0);
            }
        };
        backgroundThread.start();
    }

    /**
     * 在这里做异步繁重逻辑操作
     */
    public abstract void doInBack();

    /**
     * 在异步操作开始之前执行
     */
    public abstract void preTask();

    /**
     * 在异步操作完成之后通过Handler执行
     */
    public abstract void postTask();
}

/*
 * Shows a long Toast centered vertically, using a custom layout whose text is the message and
 * whose icon background is either a visible or a transparent drawable. createToastConfig returns
 * one shared instance, and each ToastShow call builds and shows a new Toast.
 */
package com.solvivo.zxchat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;

/**
 * 聊天吐司
 *
 */
@SuppressLint("ResourceAsColor")
public class MyToastCustom {
	private Toast toast;
	/**
	 * Created on the first createToastConfig call and reused by every later call.
	 */
	private static MyToastCustom toastCommom;

	private MyToastCustom() {
	}

	public static MyToastCustom createToastConfig() {
		if (toastCommom == null) {
			toastCommom = new MyToastCustom();
		}
		return toastCommom;
	}

	/**
	 * 自定义关注成功的Toast
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            显示的吐司字符串
	 * @param isshowbg
	 *            是否显示吐司背景，有：显示，没有：不显示
	 */
	public void ToastShow(Context context,String message,boolean isshowbg){
		// The layout is inflated with the application context, while the Toast itself is built
		// with the caller's context.
		View view = View.inflate(context.getApplicationContext(), R.layout.zxchat_attention_toast_custom,null);
		TextView tv_attention_toast = (TextView) view.findViewById(R.id.tv_attention_toast);
		ImageView iv_attention_toast = (ImageView) view.findViewById(R.id.iv_attention_toast);
		if (!isshowbg) {
			iv_attention_toast.setBackgroundResource(R.drawable.zxchat_trans);
		}else{
			iv_attention_toast.setBackgroundResource(R.drawable.zxchat_rose);
		}
		tv_attention_toast.setText(message);
		toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

}

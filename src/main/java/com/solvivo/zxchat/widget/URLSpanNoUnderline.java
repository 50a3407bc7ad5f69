/*
 * Draws a link span in a fixed color with no underline and routes each click by the shape of its
 * URL. An email address opens a confirm dialog. A URL with seven or more consecutive digits that
 * Tools.isOnlyUrl rejects goes to a system VIEW intent. Anything else opens ChatCommonWebActivity.
 */
package com.solvivo.zxchat.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.activity.ChatCommonWebActivity;
import com.solvivo.zxchat.chatmanager.tools.Tools;

import java.util.regex.Pattern;

/**
 * 消息说明：消息中链接不带下划线
 */
public class URLSpanNoUnderline extends URLSpan {
	private Context mContext;
	private String mNoticeUrl;
	private AlertDialog sendEmailDialog;

	public URLSpanNoUnderline(String p_Url, Context context) {
		super(p_Url);
		mContext = context;
		mNoticeUrl = p_Url;

	}

	@Override
	public void updateDrawState(TextPaint p_DrawState) {
		// super applies the link color and underline first; the two calls after it override both,
		// so this order matters.
		super.updateDrawState(p_DrawState);
		p_DrawState.setColor(Color.parseColor("#6c96c6"));
		p_DrawState.setUnderlineText(false);
	}

	@Override
	public String getURL() {
		return super.getURL();
	}

	@Override
	public void onClick(View widget) {
		UtilsLog.e("urlSpan点击了", "-----------------------");
		String regex = "[\\w[\\.]]+@\\w+(\\.\\w+)+";
		final Pattern p = Pattern
				.compile(".*\\d{7,}.*", Pattern.DOTALL);
		if (getURL().substring(7).matches(regex)) {
			popSendEmaiDialog();// 弹出发邮件的对话框
		} else if (p.matcher(getURL()).matches() && !Tools.isOnlyUrl(getURL())) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(getURL());
			intent.setData(content_url);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, ChatCommonWebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("chatCommonUrl", mNoticeUrl);
			intent.putExtra("needParsedUrl", mNoticeUrl);
			intent.putExtra("hasShareOp", true);
			intent.putExtra("fromActivity", "URLSpanNoUnderline");
			mContext.startActivity(intent);

		}
	}

	private void popSendEmaiDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = View.inflate(mContext,
				R.layout.zxchat_chat_send_email_dialog, null);
		TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		TextView tv_cancle_dialog = (TextView) view
				.findViewById(R.id.tv_cancle_dialog);
		TextView tv_dialogcontent = (TextView) view
				.findViewById(R.id.tv_dialogcontent);
		// Shows the address without its prefix, while confirm below opens the full URL with its
		// scheme.
		tv_dialogcontent
				.setText("向 " + getURL().substring(7) + " 发邮件?");
		tv_cancle_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sendEmailDialog != null && sendEmailDialog.isShowing()) {
					sendEmailDialog.dismiss();
					sendEmailDialog = null;
				}
			}
		});

		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(getURL());
				intent.setData(content_url);
				mContext.startActivity(intent);
				if (sendEmailDialog != null && sendEmailDialog.isShowing()) {
					sendEmailDialog.dismiss();
					sendEmailDialog = null;
				}
			}
		});

		// Stored in the field so both button handlers can dismiss it and reset the field to null;
		// setView runs before show(), as AlertDialog requires.
		sendEmailDialog = builder.create();
		sendEmailDialog.setView(view);
		sendEmailDialog.show();
	}
}

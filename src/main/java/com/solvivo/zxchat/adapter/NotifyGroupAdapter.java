/*
 * Adds nothing to NotifyAddListAdapter and passes both lists straight to it, so rows, the name
 * fallback and the check marks behave the same.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;

import com.solvivo.zxchat.entity.ChatNotificationBean;

import java.util.List;

/**
 * 选择通知接收人（邮件组、组织群组）：已选中的显示勾选
 */
public class NotifyGroupAdapter extends NotifyAddListAdapter {
	public NotifyGroupAdapter(Context context, List<ChatNotificationBean> list, List<ChatNotificationBean> list_selected) {
		super(context, list, list_selected);
	}
}

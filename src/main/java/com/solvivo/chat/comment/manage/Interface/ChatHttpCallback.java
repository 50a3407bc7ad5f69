/*
 * Callback for a chat request: started, succeeded with the parsed result, or failed.
 */
package com.solvivo.chat.comment.manage.Interface;

/**
 * 聊天接口请求的回调：开始、成功（解析后的对象）、失败
 */
public interface ChatHttpCallback {

	void onStart();

	void onSuccess(Object result);

	void onFailure(Exception e);
}

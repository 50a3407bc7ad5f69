package com.solvivo.interfaces;

/**
 * 文件上传、下载结束后的回调
 */
public interface FileBackDataI {
	/**
	 * @param data      上传时为服务器返回的地址，下载时为本地文件路径
	 * @param isSuccess 是否成功
	 * @param object    发起时传入的对象
	 */
	void onPostBack(String data, boolean isSuccess, Object object);
}

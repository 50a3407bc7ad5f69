/* Stand-in for xUtils' HTTP error: the cause, or the HTTP status that the server answered. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public HttpException(int exceptionCode, String msg) {
		super(exceptionCode + " " + msg);
	}
}

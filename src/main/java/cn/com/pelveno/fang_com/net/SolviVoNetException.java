package cn.com.pelveno.fang_com.net;

/**
 * Http通讯的异常
 */
public class SolviVoNetException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SolviVoNetException() {
		super();
	}

	/**
	 * Constructs a new {@code SolviVoNetException} with the current stack trace
	 * and the specified detail message. 将当前的堆栈信息与指定的详细信息封装成新的
	 * {@code SolviVoNetException}
	 */
	public SolviVoNetException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SolviVoNetException(String detailMessage) {
		super(detailMessage);
	}

	public SolviVoNetException(Throwable throwable) {
		super(throwable);
	}

}

/*
 * One help center entry: a question and its answer, both plain strings.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 帮助中心的一条问答
 */
public class EachQABean {
	private String question;
	private String answor;

	public String getQuestion() {
		return question;
	}

	public String getAnswor() {
		return answor;
	}
}

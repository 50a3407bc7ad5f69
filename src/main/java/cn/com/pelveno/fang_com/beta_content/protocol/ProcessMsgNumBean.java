/*
 * Holds three counts as Strings rather than numbers, so any arithmetic or comparison needs the
 * caller to parse them. Each is null until its setter runs, and nothing ties the three together.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

public class ProcessMsgNumBean {
	private String undoCount;
	private String doingCount;
	private String doneCount;

	public String getUndoCount() {
		return undoCount;
	}

	public void setUndoCount(String undoCount) {
		this.undoCount = undoCount;
	}

	public String getDoingCount() {
		return doingCount;
	}

	public void setDoingCount(String doingCount) {
		this.doingCount = doingCount;
	}

	public String getDoneCount() {
		return doneCount;
	}

	public void setDoneCount(String doneCount) {
		this.doneCount = doneCount;
	}

}

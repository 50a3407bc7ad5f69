/* Stand-in for Tencent IM's manager: keeps the two switches that the app turns off (there is no IM cloud here). */
package com.tencent;

public class TIMManager {
	private static final TIMManager INSTANCE = new TIMManager();
	private boolean recentContact = true;
	private boolean recentContactNotify = true;

	public static TIMManager getInstance() {
		return INSTANCE;
	}

	public void disableRecentContact() {
		recentContact = false;
	}

	public void disableRecentContactNotify() {
		recentContactNotify = false;
	}
}

/*
 * Update-check response model: it extends BaseBean with an inner UrlData payload carrying timing
 * strings, a message and a URL. Each value is held as raw text with plain accessors and stays null
 * until set.
 */
package cn.com.pelveno.fang_com.login.protocol;

public class UpDataBean extends BaseBean{

	private UrlData data;

	public UrlData getData() {
		return data;
	}

	public void setData(UrlData data) {
		this.data = data;
	}

	public class UrlData {
		/**
		 * The three time values are Strings, so any arithmetic or comparison needs parsing first,
		 * and no unit or format is enforced here.
		 */
		private String delaytime;
		private String publishtime;
		private String currenttime;
		private String versionMsg;
		private String url;
		

		public String getDelaytime() {
			return delaytime;
		}

		public void setDelaytime(String delaytime) {
			this.delaytime = delaytime;
		}

		public String getPublishtime() {
			return publishtime;
		}

		public void setPublishtime(String publishtime) {
			this.publishtime = publishtime;
		}

		public String getCurrenttime() {
			return currenttime;
		}

		public void setCurrenttime(String currenttime) {
			this.currenttime = currenttime;
		}

		public String getVersionMsg() {
			return versionMsg;
		}

		public void setVersionMsg(String versionMsg) {
			this.versionMsg = versionMsg;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

	}
}

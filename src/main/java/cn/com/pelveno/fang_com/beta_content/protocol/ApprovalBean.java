/*
 * Wraps a BaseBean with a single request record, held in the nested ApprovalBeanDataBean. Every
 * record field is a String with no initializer, so each getter returns null until its setter runs.
 * No method here parses the dates, times, ids or flags.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import cn.com.pelveno.fang_com.login.protocol.BaseBean;

public class ApprovalBean extends BaseBean {

	/**
	 * Null until setData is called; getData returns the stored reference itself.
	 */
	private ApprovalBeanDataBean data;

	public ApprovalBeanDataBean getData() {
		return data;
	}

	public void setData(ApprovalBeanDataBean data) {
		this.data = data;
	}

	/**
	 * This is a non-static inner class, so each instance is tied to an enclosing ApprovalBean and
	 * must be created through one, as in outer.new ApprovalBeanDataBean(). Code that builds it
	 * reflectively must also supply that outer instance.
	 */
	public class ApprovalBeanDataBean {
		private String pkfieldName;
		private String requestid;
		/**
		 * createdate and createtime are separate strings, as are lastoperatedate and
		 * lastoperatetime. Nothing here joins or checks either pair, so a caller that needs a full
		 * timestamp must combine the two itself.
		 */
		private String createdate;
		private String workflowid;
		private String currentnodetype;
		private String requestname;
		private String lastoperatedate;
		private String requestmark;
		private String creater;
		private String createtime;
		/**
		 * istest and deleted are plain strings rather than booleans, so callers must compare their
		 * text; this class applies no mapping.
		 */
		private String istest;
		private String lastoperator;
		/**
		 * currentnodeid and currentnodetype, like lastnodeid and lastnodetype, are independent
		 * fields: setting one of a pair does not update the other.
		 */
		private String currentnodeid;
		private String lastnodeid;
		private String lastnodetype;
		private String deleted;
		private String lastoperatetime;
		private String status;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getPkfieldName() {
			return pkfieldName;
		}

		public void setPkfieldName(String pkfieldName) {
			this.pkfieldName = pkfieldName;
		}

		public String getRequestid() {
			return requestid;
		}

		public void setRequestid(String requestid) {
			this.requestid = requestid;
		}

		public String getCreatedate() {
			return createdate;
		}

		public void setCreatedate(String createdate) {
			this.createdate = createdate;
		}

		public String getWorkflowid() {
			return workflowid;
		}

		public void setWorkflowid(String workflowid) {
			this.workflowid = workflowid;
		}

		public String getCurrentnodetype() {
			return currentnodetype;
		}

		public void setCurrentnodetype(String currentnodetype) {
			this.currentnodetype = currentnodetype;
		}

		public String getRequestname() {
			return requestname;
		}

		public void setRequestname(String requestname) {
			this.requestname = requestname;
		}

		public String getLastoperatedate() {
			return lastoperatedate;
		}

		public void setLastoperatedate(String lastoperatedate) {
			this.lastoperatedate = lastoperatedate;
		}

		public String getRequestmark() {
			return requestmark;
		}

		public void setRequestmark(String requestmark) {
			this.requestmark = requestmark;
		}

		public String getCreater() {
			return creater;
		}

		public void setCreater(String creater) {
			this.creater = creater;
		}

		public String getCreatetime() {
			return createtime;
		}

		public void setCreatetime(String createtime) {
			this.createtime = createtime;
		}

		public String getIstest() {
			return istest;
		}

		public void setIstest(String istest) {
			this.istest = istest;
		}

		public String getLastoperator() {
			return lastoperator;
		}

		public void setLastoperator(String lastoperator) {
			this.lastoperator = lastoperator;
		}

		public String getCurrentnodeid() {
			return currentnodeid;
		}

		public void setCurrentnodeid(String currentnodeid) {
			this.currentnodeid = currentnodeid;
		}

		public String getLastnodeid() {
			return lastnodeid;
		}

		public void setLastnodeid(String lastnodeid) {
			this.lastnodeid = lastnodeid;
		}

		public String getLastnodetype() {
			return lastnodetype;
		}

		public void setLastnodetype(String lastnodetype) {
			this.lastnodetype = lastnodetype;
		}

		public String getDeleted() {
			return deleted;
		}

		public void setDeleted(String deleted) {
			this.deleted = deleted;
		}

		public String getLastoperatetime() {
			return lastoperatetime;
		}

		public void setLastoperatetime(String lastoperatetime) {
			this.lastoperatetime = lastoperatetime;
		}

	}

}

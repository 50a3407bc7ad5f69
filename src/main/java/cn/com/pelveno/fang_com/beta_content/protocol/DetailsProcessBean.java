/*
 * Wraps a BaseBean with one ProcessDataBean, which carries a next request id, an HTML form string
 * and a WorkflowInfoBean. The WorkflowInfoBean holds request state, per-button display flags and a
 * list of ApproveBean log entries. A caller reaches a log entry through getData(), then
 * getWorkflowInfo(), then getWfReqLogs(). All three nested types are non-static inner classes, so
 * creating any instance needs an instance of its enclosing class. Every field starts null, and
 * every setter stores its argument as given.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import cn.com.pelveno.fang_com.login.protocol.BaseBean;

import java.util.List;

public class DetailsProcessBean extends BaseBean {

	/**
	 * Null until setData runs, so callers must check it before calling getWorkflowInfo on the
	 * result.
	 */
	private ProcessDataBean data;

	public ProcessDataBean getData() {
		return data;
	}

	public void setData(ProcessDataBean data) {
		this.data = data;
	}

	public class ProcessDataBean {
		/**
		 * Held as a String; no method here checks it against the requestId inside workflowInfo.
		 */
		private String nextRequestId;
		private WorkflowInfoBean workflowInfo;
		/**
		 * Stored as raw text; this class neither escapes nor validates the HTML.
		 */
		private String formHtml;

		public String getNextRequestId() {
			return nextRequestId;
		}

		public void setNextRequestId(String nextRequestId) {
			this.nextRequestId = nextRequestId;
		}

		public WorkflowInfoBean getWorkflowInfo() {
			return workflowInfo;
		}

		public void setWorkflowInfo(WorkflowInfoBean workflowInfo) {
			this.workflowInfo = workflowInfo;
		}

		public String getFormHtml() {
			return formHtml;
		}

		public void setFormHtml(String formHtml) {
			this.formHtml = formHtml;
		}


		/**
		 * This is an inner class of ProcessDataBean, which is itself an inner class of
		 * DetailsProcessBean. A new instance therefore needs both: outer.new ProcessDataBean() and
		 * then data.new WorkflowInfoBean().
		 */
		public class WorkflowInfoBean {
			private String isUndo;
			private String reqtitle;
			private String businesser;
			private String requestId;
			private String title;
			private String requestState;
			/**
			 * The show...Btn fields are Strings, not booleans, and this class never interprets
			 * them. Each caller decides which text value means a button is shown, and a value that
			 * was never set stays null.
			 */
			private String showApproveBtn;
			private String showPostleBtn;
			private String currentNodeid;
			private String showForwardBtn;
			/**
			 * The list reference is stored and returned as is, so changes a caller makes to it are
			 * visible through this bean. It is null, not empty, until set.
			 */
			private List<ApproveBean> wfReqLogs;
			private String showRejectBtn;
			private String workflowId;
			private String businesserEmail;
			private String showForceBackBtn;
			private String showSubmitBtn;
			private String titleReqStatus;
			/**
			 * titleReqName and titleReqStatus are separate from reqtitle and title, and nothing
			 * here derives one from another.
			 */
			private String titleReqName;
			private String isCreate;
			public String getIsCreate() {
				return isCreate;
			}
			public void setIsCreate(String isCreate) {
				this.isCreate = isCreate;
			}
			public String getTitleReqName() {
				return titleReqName;
			}
			public void setTitleReqName(String titleReqName) {
				this.titleReqName = titleReqName;
			}
			public String getTitleReqStatus() {
				return titleReqStatus;
			}
			public void setTitleReqStatus(String titleReqStatus) {
				this.titleReqStatus = titleReqStatus;
			}
			public String getShowSubmitBtn() {
				return showSubmitBtn;
			}
			public void setShowSubmitBtn(String showSubmitBtn) {
				this.showSubmitBtn = showSubmitBtn;
			}
			public String getBusinesser() {
				return businesser;
			}
			public void setBusinesser(String businesser) {
				this.businesser = businesser;
			}
			public String getTitle() {
				return title;
			}
			public void setTitle(String title) {
				this.title = title;
			}
			public String getShowRejectBtn() {
				return showRejectBtn;
			}
			public void setShowRejectBtn(String showRejectBtn) {
				this.showRejectBtn = showRejectBtn;
			}
			public String getShowForwardBtn() {
				return showForwardBtn;
			}
			public void setShowForwardBtn(String showForwardBtn) {
				this.showForwardBtn = showForwardBtn;
			}
			public String getRequestState() {
				return requestState;
			}
			public void setRequestState(String requestState) {
				this.requestState = requestState;
			}
			public String getShowForceBackBtn() {
				return showForceBackBtn;
			}
			public void setShowForceBackBtn(String showForceBackBtn) {
				this.showForceBackBtn = showForceBackBtn;
			}
			public String getReqtitle() {
				return reqtitle;
			}
			public void setReqtitle(String reqtitle) {
				this.reqtitle = reqtitle;
			}
			public String getBusinesserEmail() {
				return businesserEmail;
			}
			public void setBusinesserEmail(String businesserEmail) {
				this.businesserEmail = businesserEmail;
			}
			public String getIsUndo() {
				return isUndo;
			}
			public void setIsUndo(String isUndo) {
				this.isUndo = isUndo;
			}
			public String getRequestId() {
				return requestId;
			}
			public void setRequestId(String requestId) {
				this.requestId = requestId;
			}

			public String getCurrentNodeid() {
				return currentNodeid;
			}

			public void setCurrentNodeid(String currentNodeid) {
				this.currentNodeid = currentNodeid;
			}

			public String getShowApproveBtn() {
				return showApproveBtn;
			}

			public void setShowApproveBtn(String showApproveBtn) {
				this.showApproveBtn = showApproveBtn;
			}

			public String getShowPostleBtn() {
				return showPostleBtn;
			}

			public void setShowPostleBtn(String showPostleBtn) {
				this.showPostleBtn = showPostleBtn;
			}

			public String getWorkflowId() {
				return workflowId;
			}

			public void setWorkflowId(String workflowId) {
				this.workflowId = workflowId;
			}

			public List<ApproveBean> getWfReqLogs() {
				return wfReqLogs;
			}

			public void setWfReqLogs(List<ApproveBean> wfReqLogs) {
				this.wfReqLogs = wfReqLogs;
			}

		}
		
		/**
		 * This is an inner class of ProcessDataBean, not of WorkflowInfoBean. Creating a log entry
		 * therefore needs a ProcessDataBean, even though the entries are listed under
		 * WorkflowInfoBean.
		 */
		public class ApproveBean {
			private String LOGTYPE;
			private String TYPENAME;
			private String OPERATEDATE;
			private String REMARK;
			private String OPERATORNAME;
			private String NODENAME;
			private String OPERATETIME;
			private String ISMOBILE;
			private String TIPINFO;
			public String getTIPINFO() {
				return TIPINFO;
			}
			/**
			 * The parameter differs from the field only in the case of its first letter, which is
			 * why the unqualified assignment reaches the field. If the parameter were renamed to
			 * TIPINFO, this line would assign the parameter to itself unless this. were added. The
			 * other setters in this class follow the same pattern.
			 */
			public void setTIPINFO(String tIPINFO) {
				TIPINFO = tIPINFO;
			}
			public String getISMOBILE() {
				return ISMOBILE;
			}
			public void setISMOBILE(String iSMOBILE) {
				ISMOBILE = iSMOBILE;
			}
			public String getLOGTYPE() {
				return LOGTYPE;
			}
			public void setLOGTYPE(String lOGTYPE) {
				LOGTYPE = lOGTYPE;
			}
			public String getTYPENAME() {
				return TYPENAME;
			}
			public void setTYPENAME(String tYPENAME) {
				TYPENAME = tYPENAME;
			}
			public String getOPERATEDATE() {
				return OPERATEDATE;
			}
			public void setOPERATEDATE(String oPERATEDATE) {
				OPERATEDATE = oPERATEDATE;
			}
			public String getREMARK() {
				return REMARK;
			}
			public void setREMARK(String rEMARK) {
				REMARK = rEMARK;
			}
			public String getOPERATORNAME() {
				return OPERATORNAME;
			}
			public void setOPERATORNAME(String oPERATORNAME) {
				OPERATORNAME = oPERATORNAME;
			}
			public String getNODENAME() {
				return NODENAME;
			}
			public void setNODENAME(String nODENAME) {
				NODENAME = nODENAME;
			}
			public String getOPERATETIME() {
				return OPERATETIME;
			}
			public void setOPERATETIME(String oPERATETIME) {
				OPERATETIME = oPERATETIME;
			}
			
			
		}
	}
}

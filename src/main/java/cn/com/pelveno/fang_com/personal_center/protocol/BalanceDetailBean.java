package cn.com.pelveno.fang_com.personal_center.protocol;

import java.util.List;

/**
 * 余额明细
 */
public class BalanceDetailBean {
		
	private String message;

	private BalanceBean data;

	private String error;

	/**
	 * Unlike the attendance beans, code is an int, so a missing code reads as 0.
	 */
	private int code;
	
	private String ok;
	private String sql;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public BalanceBean getData() {
		return data;
	}

	public void setData(BalanceBean data) {
		this.data = data;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * The accessor names differ from the field names: getList reads resultlists and getPagesize
	 * reads totalpage. Mapping by field name and mapping by accessor name therefore see different
	 * keys.
	 */
	public class BalanceBean {
		private int totalpage;
		private List<BalanceItemBean> resultlists;
		public List<BalanceItemBean> getList() {
			return resultlists;
		}
		public void setList(List<BalanceItemBean> resultlists) {
			this.resultlists = resultlists;
		}
		public int getPagesize() {
			return totalpage;
		}
		public void setPagesize(int totalpage) {
			this.totalpage = totalpage;
		}

	}
	
	/**
	 * Here too, accessor names differ from the fields: getRecordMoney reads recordmoney,
	 * getRecordTypeName reads recordtype, and getOperateDate reads recordtime.
	 */
	public class BalanceItemBean {

		/**
		 * The amount is text and must be parsed before any sum or comparison.
		 */
		private String recordmoney;
		/** 
		 * @Fields recordtype : 变动类型
		 */  
		private String recordtype;
		/** 
		 * @Fields operateDate : 日期
		 */  
		private String recordtime;
		/** 
		 * @Fields recordname : 活动描述
		 */  
		private String recordname;
		/** 
		 * @Fields recordId : 记录ID
		 */  
		private String recordId;
		/** 
		 * @Fields jumptype : 跳转页面类型+相关参数(例如：跳转页面类型,楼盘名称,楼盘ID...)
		 */  
		private String jumptype;
		/**
		 * @return the recordMoney
		 */
		public String getRecordMoney() {
			return recordmoney;
		}
		/**
		 * @param recordMoney the recordMoney to set
		 */
		public void setRecordMoney(String recordMoney) {
			this.recordmoney = recordMoney;
		}
		/**
		 * @return the recordTypeName
		 */
		public String getRecordTypeName() {
			return recordtype;
		}
		/**
		 * @param recordTypeName the recordTypeName to set
		 */
		public void setRecordTypeName(String recordTypeName) {
			this.recordtype = recordTypeName;
		}
		/**
		 * @return the operateDate
		 */
		public String getOperateDate() {
			return recordtime;
		}
		/**
		 * @param operateDate the operateDate to set
		 */
		public void setOperateDate(String operateDate) {
			this.recordtime = operateDate;
		}
		/**
		 * @return the recordname
		 */
		public String getRecordname() {
			return recordname;
		}
		/**
		 * @param recordname the recordname to set
		 */
		public void setRecordname(String recordname) {
			this.recordname = recordname;
		}
		/**
		 * @return the recordId
		 */
		public String getRecordId() {
			return recordId;
		}
		/**
		 * @param recordId the recordId to set
		 */
		public void setRecordId(String recordId) {
			this.recordId = recordId;
		}
		/**
		 * @return the jumptype
		 */
		public String getJumptype() {
			return jumptype;
		}
		/**
		 * @param jumptype the jumptype to set
		 */
		public void setJumptype(String jumptype) {
			this.jumptype = jumptype;
		}

	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getOk() {
		return ok;
	}

	public void setOk(String ok) {
		this.ok = ok;
	}
	
	
}

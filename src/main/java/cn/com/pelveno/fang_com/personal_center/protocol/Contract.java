/*
 * Models a response with a message, a code and a Data payload. Data carries paging strings,
 * signing fields, an HTML string and a raw JSON array. Contract does not extend the BaseBean that
 * the sibling responses use, so it declares code and message itself. ContractData is a second
 * inner shape of flat string fields, and no field in this class is typed ContractData.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import com.google.gson.JsonArray;

public class Contract {

	public String message;
	public String code;
	public Data data;
	public String getCode() {
		return code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so creating one with new needs an enclosing Contract instance, as in
	 * contract.new Data().
	 */
	public class Data{
		/**
		 * page and totalPage are strings, so a caller comparing them for paging must parse them
		 * first and allow for null when they were never set.
		 */
		public String page;
		public String signimg;
		public String signloc;
		public String htmldata;
		public String signatureid;
		public String totalPage;
		/**
		 * Kept as a Gson JsonArray rather than a typed list, so each element is a JsonElement that
		 * the caller must read or convert itself.
		 */
		public JsonArray econtractList;
		
		
		public String getPage() {
			return page;
		}
		public void setPage(String page) {
			this.page = page;
		}
		
		/**
		 * The accessor pair is named Defaultimg but reads and writes the signimg field.
		 */
		public String getDefaultimg() {
			return signimg;
		}
		public void setDefaultimg(String signimg) {
			this.signimg = signimg;
		}
		public String getSignloc() {
			return signloc;
		}
		public void setSignloc(String signloc) {
			this.signloc = signloc;
		}
		public String getHtmldata() {
			return htmldata;
		}
		public void setHtmldata(String htmldata) {
			this.htmldata = htmldata;
		}
		public String getSignatureid() {
			return signatureid;
		}
		public void setSignatureid(String signatureid) {
			this.signatureid = signatureid;
		}
		public String getTotalPage() {
			return totalPage;
		}
		public void setTotalPage(String totalPage) {
			this.totalPage = totalPage;
		}
		
		public JsonArray getEcontractList() {
			return econtractList;
		}
		public void setEcontractList(JsonArray econtractList) {
			this.econtractList = econtractList;
		}
		
	}
	/**
	 * Also a non-static inner class, so it needs an enclosing Contract instance when created with
	 * new; every field, including signFlag and ecTime, is a plain string.
	 */
	public class ContractData{
		public String name;
		public String signFlag;
		public String ecNo;
		public String ecName;
		public String pdfUrl;
		public String ecType;
		public String ecTime;
		public String ecId;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getSignFlag() {
			return signFlag;
		}
		public void setSignFlag(String signFlag) {
			this.signFlag = signFlag;
		}
		public String getEcNo() {
			return ecNo;
		}
		public void setEcNo(String ecNo) {
			this.ecNo = ecNo;
		}
		public String getEcName() {
			return ecName;
		}
		public void setEcName(String ecName) {
			this.ecName = ecName;
		}
		public String getPdfUrl() {
			return pdfUrl;
		}
		public void setPdfUrl(String pdfUrl) {
			this.pdfUrl = pdfUrl;
		}
		public String getEcType() {
			return ecType;
		}
		public void setEcType(String ecType) {
			this.ecType = ecType;
		}
		public String getEcTime() {
			return ecTime;
		}
		public void setEcTime(String ecTime) {
			this.ecTime = ecTime;
		}
		public String getEcId() {
			return ecId;
		}
		public void setEcId(String ecId) {
			this.ecId = ecId;
		}
		
	}
}

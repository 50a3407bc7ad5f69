/*
 * Login response model: it extends BaseBean with one payload object, LoginDataBean, whose fields
 * are all strings read and written through plain getters and setters. LoginBean owns the payload
 * through data, and the payload type is an inner class, so each payload is tied to an enclosing
 * LoginBean. Nothing here validates, converts or defaults values, so every field stays null until
 * set. toString renders the whole payload for inspection.
 */
package cn.com.pelveno.fang_com.login.protocol;

public class LoginBean extends BaseBean{
	
	/**
	 * Null until setData is called, and getData returns it with no fallback, so callers must check
	 * it before reading account fields.
	 */
	private LoginDataBean data;
	
	public LoginDataBean getData() {
		return data;
	}

	public void setData(LoginDataBean data) {
		this.data = data;
	}
 
	/**
	 * Declared non-static, so every instance holds a reference to its enclosing LoginBean and
	 * cannot be created with a bare new outside one.
	 */
	public class LoginDataBean {
		
		private String id;
		
		private String certificatenum;
		
		private String loginId;
		
		/**
		 * A count kept as text, so callers that need a number must parse it and handle null or
		 * non-numeric values themselves.
		 */
		private String numOfUnreadMsg;

		private String email;
		
		private String city;
		
		private String name;
		
		private String token;
		
		private String job;
		
		private String imgUrl;
		
		private String information;
		
		private String companyId;
		
		/**
		 * Like every flag and type code in this class, this is a String, so comparisons must use
		 * equals against the expected text rather than ==.
		 */
		private String type;
		
		private String departmentName;
		
		private String mobile;
		
		private String departmentId;
		
		private String subCompanyName;
		
		private String tempToken;
		
		private String dynamicpwd; //动态密码
		
		private String cyctype; //动态密码类型
		
		private String showLevel; //显示等级
		
		/**
		 * status and loginType are opaque strings here, and no set of allowed values is enforced.
		 */
		private String status;
		
		private String loginType;
		
		private String pctoken; //PC token
		
		/**
		 * Flag-like fields from here down hold raw text with no boolean conversion, so a missing
		 * value reads back as null, not false.
		 */
		private String isbanding;
		
		private String showAskLeavingFlag;
		
		private String isLimitCode;
		
		private String isLimitMsg;
		
		private String ruleUrl;
		
		private String iscall;
		
		private String positionSwitch;
		
		/**
		 * A new field needs its own accessor pair and a line in toString, or it will be missing
		 * from the rendered output.
		 */
		private String fastCoordSwitch;
              
        @Override
        public String toString() {
            // Concatenates all 32 fields in declaration order, each inside quotes. A null field
            // appears as the text null inside the quotes, e.g. token='null', because string
            // concatenation turns null into that text. Token and dynamic-password fields are
            // printed as-is like the rest.
            return "LoginDataBean{" +
                    "id='" + id + '\'' +
                    ", certificatenum='" + certificatenum + '\'' +
                    ", loginId='" + loginId + '\'' +
                    ", numOfUnreadMsg='" + numOfUnreadMsg + '\'' +
                    ", email='" + email + '\'' +
                    ", city='" + city + '\'' +
                    ", name='" + name + '\'' +
                    ", token='" + token + '\'' +
                    ", job='" + job + '\'' +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", information='" + information + '\'' +
                    ", companyId='" + companyId + '\'' +
                    ", type='" + type + '\'' +
                    ", departmentName='" + departmentName + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", departmentId='" + departmentId + '\'' +
                    ", subCompanyName='" + subCompanyName + '\'' +
                    ", tempToken='" + tempToken + '\'' +
                    ", dynamicpwd='" + dynamicpwd + '\'' +
                    ", cyctype='" + cyctype + '\'' +
                    ", showLevel='" + showLevel + '\'' +
                    ", status='" + status + '\'' +
                    ", loginType='" + loginType + '\'' +
                    ", pctoken='" + pctoken + '\'' +
                    ", isbanding='" + isbanding + '\'' +
                    ", showAskLeavingFlag='" + showAskLeavingFlag + '\'' +
                    ", isLimitCode='" + isLimitCode + '\'' +
                    ", isLimitMsg='" + isLimitMsg + '\'' +
                    ", ruleUrl='" + ruleUrl + '\'' +
                    ", iscall='" + iscall + '\'' +
                    ", positionSwitch='" + positionSwitch + '\'' +
                    ", fastCoordSwitch='" + fastCoordSwitch + '\'' + 
                    '}';
        }

		/**
		 * The accessors come in getter/setter pairs with no logic. Their order differs from the
		 * field order, so find a pair by name.
		 */
		public String getFastCoordSwitch() {
			return fastCoordSwitch;
		}

		public void setFastCoordSwitch(String fastCoordSwitch) {
			this.fastCoordSwitch = fastCoordSwitch;
		}

		public String getPositionSwitch() {
			return positionSwitch;
		}

		public void setPositionSwitch(String positionSwitch) {
			this.positionSwitch = positionSwitch;
		}

		public String getIscall() {
			return iscall;
		}

		public void setIscall(String iscall) {
			this.iscall = iscall;
		}

		public String getShowAskLeavingFlag() {
			return showAskLeavingFlag;
		}

		public void setShowAskLeavingFlag(String showAskLeavingFlag) {
			this.showAskLeavingFlag = showAskLeavingFlag;
		}

		public String getIsbanding() {
			return isbanding;
		}

		public void setIsbanding(String isbanding) {
			this.isbanding = isbanding;
		}

		public String getPctoken() {
			return pctoken;
		}

		public void setPctoken(String pctoken) {
			this.pctoken = pctoken;
		}

		public String getLoginType() {
			return loginType;
		}

		public void setLoginType(String loginType) {
			this.loginType = loginType;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getShowLevel() {
			return showLevel;
		}

		public void setShowLevel(String showLevel) {
			this.showLevel = showLevel;
		}

		public String getCyctype() {
			return cyctype;
		}

		public void setCyctype(String cyctype) {
			this.cyctype = cyctype;
		}

		public String getDynamicpwd() {
			return dynamicpwd;
		}

		public void setDynamicpwd(String dynamicpwd) {
			this.dynamicpwd = dynamicpwd;
		}

		public String getTempToken() {
			return tempToken;
		}

		public void setTempToken(String tempToken) {
			this.tempToken = tempToken;
		}

		/**
		 * Returns the stored token text unchanged, with no trimming and no check for emptiness.
		 */
		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getSubCompanyName() {
			return subCompanyName;
		}

		public void setSubCompanyName(String subCompanyName) {
			this.subCompanyName = subCompanyName;
		}

		public String getJob() {
			return job;
		}

		public void setJob(String job) {
			this.job = job;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public String getInformation() {
			return information;
		}

		public void setInformation(String information) {
			this.information = information;
		}

		public String getDepartmentId() {
			return departmentId;
		}

		public void setDepartmentId(String departmentId) {
			this.departmentId = departmentId;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getDepartmentName() {
			return departmentName;
		}

		public void setDepartmentName(String departmentName) {
			this.departmentName = departmentName;
		}

		public String getCompanyId() {
			return companyId;
		}

		public void setCompanyId(String companyId) {
			this.companyId = companyId;
		}

		/**
		 * Returns the unread count as the raw string that was set, for example "3", or null.
		 */
		public String getNumOfUnreadMsg() {
			return numOfUnreadMsg;
		}

		public void setNumOfUnreadMsg(String numOfUnreadMsg) {
			this.numOfUnreadMsg = numOfUnreadMsg;
		}

		public String getLoginId() {
			return loginId;
		}

		public void setLoginId(String loginId) {
			this.loginId = loginId;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		/**
		 * The display name and contact fields, like all others, are stored exactly as set, with no
		 * trimming.
		 */
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getCertificatenum() {
			return certificatenum;
		}

		public void setCertificatenum(String certificatenum) {
			this.certificatenum = certificatenum;
		}

		public String getIsLimitCode() {
			return isLimitCode;
		}

		public void setIsLimitCode(String isLimitCode) {
			this.isLimitCode = isLimitCode;
		}

		public String getIsLimitMsg() {
			return isLimitMsg;
		}

		public void setIsLimitMsg(String isLimitMsg) {
			this.isLimitMsg = isLimitMsg;
		}
	
		/**
		 * ruleUrl is kept as given, and nothing checks that it is well formed.
		 */
		public String getRuleUrl() {
			return ruleUrl;
		}

		public void setRuleUrl(String ruleUrl) {
			this.ruleUrl = ruleUrl;
		}

	}
}

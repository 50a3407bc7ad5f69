/*
 * Holds one reply made of the status fields message, error, code, ok and sql, with data holding a
 * PointDataBean of coordinate and time details. Every value, coordinates and distance included, is
 * kept as a String with no parsing or checks, so callers convert and validate what they read.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

public class AttendancePointBean {

    /**
     * null until setData is called or a deserializer fills it; read point details only after a
     * null check.
     */
    private PointDataBean data;
    private String message;
    private String error;
    /**
     * code is a String here, so compare it with equals rather than ==, since two equal strings
     * need not be the same object.
     */
    private String code;
    private String ok;
    private String sql;
    
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public PointDataBean getData() {
        return data;
    }

    public void setData(PointDataBean data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

	/**
	 * Non-static inner class: creating one directly needs an enclosing instance, as in outer.new
	 * PointDataBean(); it shares its simple name with AttendanceRecordDetailBean.PointDataBean, so
	 * imports must pick the right one.
	 */
	public class PointDataBean {

        private String coordId;
        /**
         * standardLongitude and standardLatitude are a pair of text values; parse both before any
         * numeric use, and expect null when either was never set.
         */
        private String standardLongitude;
        private String standardLatitude;
        /**
         * distance is also text; a numeric comparison needs Double.parseDouble or similar, which
         * throws on null or non-numeric input.
         */
        private String distance;
        private String coordName;
        /**
         * The date and time fields below are unparsed strings in whatever form the setter
         * received, so compare them only after parsing with a known pattern.
         */
        private String curDate;
        private String standardWorkTime;
        private String standardNoonTime;
        private String standardAfterTime;
        private String coordType;
        private String userWorkTime;
        private String userAfterTime;
        /**
         * userWorkAppendCardStatus and the other flag-like fields are free text; the bean defines
         * no allowed values.
         */
        private String userWorkAppendCardStatus;
        private String workCoordName;
        private String afterCoordName;
        private String dateType;
        private String coordLimit;
        /**
         * isquick is spelled with a lower-case q here but isQuick in
         * AttendanceRecordDetailBean.PointDataBean, so the accessors are getIsquick and getIsQuick
         * respectively.
         */
        private String isquick;

        public String getCoordId() {
            return coordId;
        }

        public void setCoordId(String coordId) {
            this.coordId = coordId;
        }

        public String getStandardLongitude() {
            return standardLongitude;
        }

        public void setStandardLongitude(String standardLongitude) {
            this.standardLongitude = standardLongitude;
        }

        public String getStandardLatitude() {
            return standardLatitude;
        }

        public void setStandardLatitude(String standardLatitude) {
            this.standardLatitude = standardLatitude;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getCoordName() {
            return coordName;
        }

        public void setCoordName(String coordName) {
            this.coordName = coordName;
        }

        public String getCurDate() {
            return curDate;
        }

        public void setCurDate(String curDate) {
            this.curDate = curDate;
        }

        public String getStandardWorkTime() {
            return standardWorkTime;
        }

        public void setStandardWorkTime(String standardWorkTime) {
            this.standardWorkTime = standardWorkTime;
        }

        public String getStandardNoonTime() {
            return standardNoonTime;
        }

        public void setStandardNoonTime(String standardNoonTime) {
            this.standardNoonTime = standardNoonTime;
        }

        public String getStandardAfterTime() {
            return standardAfterTime;
        }

        public void setStandardAfterTime(String standardAfterTime) {
            this.standardAfterTime = standardAfterTime;
        }

        public String getCoordType() {
            return coordType;
        }

        public void setCoordType(String coordType) {
            this.coordType = coordType;
        }

        public String getUserWorkTime() {
            return userWorkTime;
        }

        public void setUserWorkTime(String userWorkTime) {
            this.userWorkTime = userWorkTime;
        }

        public String getUserAfterTime() {
            return userAfterTime;
        }

        public void setUserAfterTime(String userAfterTime) {
            this.userAfterTime = userAfterTime;
        }

        public String getUserWorkAppendCardStatus() {
            return userWorkAppendCardStatus;
        }

        public void setUserWorkAppendCardStatus(String userWorkAppendCardStatus) {
            this.userWorkAppendCardStatus = userWorkAppendCardStatus;
        }

        public String getWorkCoordName() {
            return workCoordName;
        }

        public void setWorkCoordName(String workCoordName) {
            this.workCoordName = workCoordName;
        }

        public String getAfterCoordName() {
            return afterCoordName;
        }

        public void setAfterCoordName(String afterCoordName) {
            this.afterCoordName = afterCoordName;
        }

        public String getDateType() {
            return dateType;
        }

        public void setDateType(String dateType) {
            this.dateType = dateType;
        }

        public String getCoordLimit() {
            return coordLimit;
        }

        public void setCoordLimit(String coordLimit) {
            this.coordLimit = coordLimit;
        }

        public String getIsquick() {
            return isquick;
        }

        public void setIsquick(String isquick) {
            this.isquick = isquick;
        }
    }
}

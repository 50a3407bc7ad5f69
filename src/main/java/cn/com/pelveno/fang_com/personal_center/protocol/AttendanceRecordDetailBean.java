/*
 * Holds a reply made of status fields (message, error, code, ok, sql) plus a data object of
 * day-level details, with every value kept as an unchecked String. Its nested PointDataBean is a
 * separate type from the one in AttendancePointBean despite the shared name, and the two carry
 * different field sets.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

public class AttendanceRecordDetailBean {

    /**
     * Refers to this file's own PointDataBean; a getData() result cannot be assigned to
     * AttendancePointBean.PointDataBean.
     */
    private PointDataBean data;
    private String message;
    private String error;
    /**
     * code is text, so compare it with equals; == checks object identity and can fail for equal
     * values.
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
	 * Non-static inner class, so direct construction needs an enclosing AttendanceRecordDetailBean
	 * instance, as in outer.new PointDataBean().
	 */
	public class PointDataBean {

        private String fordateWeek;
        /**
         * isWorkDay, isQuick and isAllowBdk are Strings, not booleans; test them with equals
         * against the expected text and guard against null.
         */
        private String isWorkDay;
        /**
         * startTime and endTime are stored exactly as set, with no check that one precedes the
         * other.
         */
        private String startTime;
        private String endTime;
        private String workCoordName;
        private String afterCoordName;
        /**
         * workBdkStatus and afterBdkStatus are independent fields; setting one never changes the
         * other or any time field.
         */
        private String workBdkStatus;
        private String afterBdkStatus;
        private String standardWorkTime;
        private String standardAfterTime;
        /**
         * Spelled isQuick here; the matching field in AttendancePointBean.PointDataBean is
         * isquick, so its getter name differs too.
         */
        private String isQuick;
        private String isAllowBdk;

        public String getFordateWeek() {
            return fordateWeek;
        }

        public void setFordateWeek(String fordateWeek) {
            this.fordateWeek = fordateWeek;
        }

        public String getIsWorkDay() {
            return isWorkDay;
        }

        public void setIsWorkDay(String isWorkDay) {
            this.isWorkDay = isWorkDay;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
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

        public String getWorkBdkStatus() {
            return workBdkStatus;
        }

        public void setWorkBdkStatus(String workBdkStatus) {
            this.workBdkStatus = workBdkStatus;
        }

        public String getAfterBdkStatus() {
            return afterBdkStatus;
        }

        public void setAfterBdkStatus(String afterBdkStatus) {
            this.afterBdkStatus = afterBdkStatus;
        }

        public String getStandardWorkTime() {
            return standardWorkTime;
        }

        public void setStandardWorkTime(String standardWorkTime) {
            this.standardWorkTime = standardWorkTime;
        }

        public String getStandardAfterTime() {
            return standardAfterTime;
        }

        public void setStandardAfterTime(String standardAfterTime) {
            this.standardAfterTime = standardAfterTime;
        }

        public String getIsQuick() {
            return isQuick;
        }

        public void setIsQuick(String isQuick) {
            this.isQuick = isQuick;
        }

        public String getIsAllowBdk() {
            return isAllowBdk;
        }

        public void setIsAllowBdk(String isAllowBdk) {
            this.isAllowBdk = isAllowBdk;
        }
    }
}

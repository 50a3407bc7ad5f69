/*
 * Models a paged list of per-day punch records: a code and a message beside a RecordListBean that
 * holds page, totalPage and punchCardList. Unlike the sibling responses it does not extend
 * BaseBean, so code and message are declared here. RecordListBean and RecordData are non-static
 * inner classes. Each RecordData created with new needs a RecordListBean, which in turn needs a
 * RecordDataBean. Paging values are strings, so checking whether page "2" has reached totalPage
 * "5" means parsing both first.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import java.io.Serializable;
import java.util.List;

public class RecordDataBean {
    /**
     * code and message are plain strings; nothing here interprets the code value.
     */
    private String code;
    private RecordListBean data;
    private String message;

    public RecordListBean getData() {
        return data;
    }

    public void setData(RecordListBean data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Until set, punchCardList is null rather than an empty list, so iterating it needs a null
     * check first.
     */
    public class RecordListBean {
        private List<RecordData> punchCardList;
        private String page;
        private String totalPage;

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public String getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(String totalPage) {
            this.totalPage = totalPage;
        }

        public List<RecordData> getPunchCardList() {
            return punchCardList;
        }

        public void setPunchCardList(List<RecordData> punchCardList) {
            this.punchCardList = punchCardList;
        }

        /**
         * Each instance holds a hidden reference to the RecordListBean it was created in.
         */
        public class RecordData implements Serializable{

            /**
             * Every field is a string passed through unchanged. Dates and times are not parsed
             * here, so comparing them needs the caller to parse them in a known format.
             */
            private String forDate;
            /**
             * The fields come in pairs by name: startTime with endTime, workCoordName with
             * afterCoordName, and userWorkAppendCardStatus with userAfterAppendCardStatus.
             */
            private String startTime;
            private String endTime;
            /**
             * kqstatus is a single string for the record, separate from the two append-card status
             * fields.
             */
            private String kqstatus;
            private String workCoordName;
            private String afterCoordName;
            /**
             * coordId is one id, although two coord names are held.
             */
            private String coordId;
            /**
             * dateType is stored as received; no values are defined for it here.
             */
            private String dateType;
            /**
             * There are three standard times rather than two: standardWorkTime, standardNoonTime
             * and standardAfterTime. The noon value has no matching start or end field here.
             */
            private String standardWorkTime;
            private String standardNoonTime;
            private String standardAfterTime;
            private String userWorkAppendCardStatus;
            private String userAfterAppendCardStatus;

            public String getForDate() {
                return forDate;
            }

            public void setForDate(String forDate) {
                this.forDate = forDate;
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

            public void setKqstatus(String kqstatus) {
                this.kqstatus = kqstatus;
            }

            public String getKqstatus() {
                return kqstatus;
            }



            public String getUserWorkAppendCardStatus() {
                return userWorkAppendCardStatus;
            }

            public void setUserWorkAppendCardStatus(String userWorkAppendCardStatus) {
                this.userWorkAppendCardStatus = userWorkAppendCardStatus;
            }

            public String getUserAfterAppendCardStatus() {
                return userAfterAppendCardStatus;
            }

            public void setUserAfterAppendCardStatus(String userAfterAppendCardStatus) {
                this.userAfterAppendCardStatus = userAfterAppendCardStatus;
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

            public String getCoordId() {
                return coordId;
            }

            public void setCoordId(String coordId) {
                this.coordId = coordId;
            }
        }
    }
}

/*
 * Data holder for a reply made of a message, an int code and one nested record of ids, node ids
 * and types, a status, a name and creation and last-operation times. Values are stored and
 * returned as given, with no checks or conversion. Unset ints read as 0 and unset strings as null.
 * The nested record is a non-static inner class, so code that builds one needs an enclosing
 * instance, as in outer.new DataEntity().
 */
package com.solvivo.zxchat.entity;

public class ChatGroupApplyBean {
    private String message;
    private DataEntity data;
    /**
     * code is a plain int, so a reply that omits it cannot be told apart from one carrying 0.
     */
    private int code;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public DataEntity getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    /**
     * Inner record of the reply. Ids, node ids and types, creator and last operator are ints,
     * while status, requestname and every date or time field stay unparsed strings.
     */
    public class DataEntity {
        private int istest;
        private int lastoperator;
        private int currentnodeid;
        private String status;
        private int currentnodetype;
        /**
         * createdate, createtime, lastoperatedate and lastoperatetime are separate strings, each
         * set and read on its own; nothing here joins, parses or compares them.
         */
        private String createdate;
        private int lastnodeid;
        private int creater;
        private int workflowid;
        /**
         * deleted and istest are ints rather than booleans, and no allowed range for them is
         * enforced here.
         */
        private int deleted;
        private String lastoperatetime;
        private String pkfieldName;
        private String createtime;
        private String lastoperatedate;
        private int requestid;
        private int lastnodetype;
        private String requestname;

        /**
         * Every setter in this record stores its argument as is, with no range or null checks.
         */
        public void setIstest(int istest) {
            this.istest = istest;
        }

        public void setLastoperator(int lastoperator) {
            this.lastoperator = lastoperator;
        }

        public void setCurrentnodeid(int currentnodeid) {
            this.currentnodeid = currentnodeid;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCurrentnodetype(int currentnodetype) {
            this.currentnodetype = currentnodetype;
        }

        public void setCreatedate(String createdate) {
            this.createdate = createdate;
        }

        public void setLastnodeid(int lastnodeid) {
            this.lastnodeid = lastnodeid;
        }

        public void setCreater(int creater) {
            this.creater = creater;
        }

        public void setWorkflowid(int workflowid) {
            this.workflowid = workflowid;
        }

        public void setDeleted(int deleted) {
            this.deleted = deleted;
        }

        public void setLastoperatetime(String lastoperatetime) {
            this.lastoperatetime = lastoperatetime;
        }

        public void setPkfieldName(String pkfieldName) {
            this.pkfieldName = pkfieldName;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setLastoperatedate(String lastoperatedate) {
            this.lastoperatedate = lastoperatedate;
        }

        public void setRequestid(int requestid) {
            this.requestid = requestid;
        }

        public void setLastnodetype(int lastnodetype) {
            this.lastnodetype = lastnodetype;
        }

        public void setRequestname(String requestname) {
            this.requestname = requestname;
        }

        public int getIstest() {
            return istest;
        }

        public int getLastoperator() {
            return lastoperator;
        }

        public int getCurrentnodeid() {
            return currentnodeid;
        }

        public String getStatus() {
            return status;
        }

        public int getCurrentnodetype() {
            return currentnodetype;
        }

        public String getCreatedate() {
            return createdate;
        }

        public int getLastnodeid() {
            return lastnodeid;
        }

        public int getCreater() {
            return creater;
        }

        public int getWorkflowid() {
            return workflowid;
        }

        public int getDeleted() {
            return deleted;
        }

        public String getLastoperatetime() {
            return lastoperatetime;
        }

        public String getPkfieldName() {
            return pkfieldName;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getLastoperatedate() {
            return lastoperatedate;
        }

        public int getRequestid() {
            return requestid;
        }

        public int getLastnodetype() {
            return lastnodetype;
        }

        public String getRequestname() {
            return requestname;
        }
    }
}

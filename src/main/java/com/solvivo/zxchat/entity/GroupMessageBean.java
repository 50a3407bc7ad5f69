/*
 * Data holder for a message about one group. It has sender, target, client type, command and
 * message text, plus a nested record with the group id, name, notice, picture, type, master,
 * managers, member count and limit. Values are stored and returned as given, with no checks.
 */
package com.solvivo.zxchat.entity;

public class GroupMessageBean {
    private String message;
    /**
     * The field is named form; there is no from field in this class.
     */
    private String form;
    private String clienttype;
    private String command;
    /**
     * Null until setData is called, so callers must check it before reading group details.
     */
    private DataEntity data;
    private String sendto;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public void setClienttype(String clienttype) {
        this.clienttype = clienttype;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setSendto(String sendto) {
        this.sendto = sendto;
    }

    public String getMessage() {
        return message;
    }

    public String getForm() {
        return form;
    }

    public String getClienttype() {
        return clienttype;
    }

    public String getCommand() {
        return command;
    }

    public DataEntity getData() {
        return data;
    }

    public String getSendto() {
        return sendto;
    }

    /**
     * Non-static inner class, so code that builds one needs an enclosing GroupMessageBean.
     */
    public class DataEntity {
        private String cardname;
        private String pic;
        private String master;
        private String groupid;
        /**
         * limit and count are ints that read as 0 when unset, and nothing here keeps count at or
         * below limit.
         */
        private int limit;
        private int count;
        private String type;
        private String notice;
        private String groupname;
        /**
         * The managers array is stored and returned as the same object, so changing elements of a
         * getter result changes this record.
         */
        private String[] managers;

        public void setCardname(String cardname) {
            this.cardname = cardname;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setMaster(String master) {
            this.master = master;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public void setManagers(String[] managers) {
            this.managers = managers;
        }

        public String getCardname() {
            return cardname;
        }

        public String getPic() {
            return pic;
        }

        public String getMaster() {
            return master;
        }

        public String getGroupid() {
            return groupid;
        }

        public int getLimit() {
            return limit;
        }

        public int getCount() {
            return count;
        }

        public String getType() {
            return type;
        }

        public String getNotice() {
            return notice;
        }

        public String getGroupname() {
            return groupname;
        }

        public String[] getManagers() {
            return managers;
        }
    }
}

/*
 * Data holder for a member-list message. It has routing and content strings such as sender,
 * target, client types, command and message ids, plus a list of member records with names, icon,
 * role, status and spelling. Every value, including counts and timestamps, is a string stored
 * without parsing or checks. The list is kept as the very object passed in.
 */
package com.solvivo.zxchat.entity;

import java.util.List;

public class GroupMembersBean {
    /**
     * total is text, and nothing here ties it to the size of data.
     */
    private String total;
    private String realSendtoClientType;
    /**
     * form and from are two distinct fields with their own accessors; setting one leaves the other
     * untouched.
     */
    private String form;
    private String sendto;
    private String from;
    private String type;
    private String city;
    private String message;
    private String clienttype;
    private String messagekey;
    /**
     * command, message and msgContent are independent strings; nothing here keeps them consistent
     * with each other.
     */
    private String command;
    private String msgContent;
    private String messageid;
    private String filter;
    /**
     * Null until setData is called. getData hands back this same list, so changes made through it
     * show in this bean.
     */
    private List<DataEntity> data;

    public void setTotal(String total) {
        this.total = total;
    }

    public void setRealSendtoClientType(String realSendtoClientType) {
        this.realSendtoClientType = realSendtoClientType;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public void setSendto(String sendto) {
        this.sendto = sendto;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setClienttype(String clienttype) {
        this.clienttype = clienttype;
    }

    public void setMessagekey(String messagekey) {
        this.messagekey = messagekey;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getTotal() {
        return total;
    }

    public String getRealSendtoClientType() {
        return realSendtoClientType;
    }

    public String getForm() {
        return form;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public String getSendto() {
        return sendto;
    }

    public String getFrom() {
        return from;
    }

    public String getType() {
        return type;
    }

    public String getCity() {
        return city;
    }

    public String getMessage() {
        return message;
    }

    public String getClienttype() {
        return clienttype;
    }

    public String getMessagekey() {
        return messagekey;
    }

    public String getCommand() {
        return command;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getMessageid() {
        return messageid;
    }

    public String getFilter() {
        return filter;
    }

    /**
     * Non-static inner class, so building one in code needs an enclosing bean, as in bean.new
     * DataEntity().
     */
    public class DataEntity {
        /**
         * timestamp stays a string, so sorting by it is textual unless the caller converts it.
         */
        private String timestamp;
        private String icon;
        private String username;
        private String cardname;
        private String roleid;
        private String nickname;
        private String userstat;
        /**
         * spell is stored as given; nothing here derives it from the other name fields.
         */
        private String spell;

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setCardname(String cardname) {
            this.cardname = cardname;
        }

        public void setRoleid(String roleid) {
            this.roleid = roleid;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setUserstat(String userstat) {
            this.userstat = userstat;
        }

        public void setSpell(String spell) {
            this.spell = spell;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getIcon() {
            return icon;
        }

        public String getUsername() {
            return username;
        }

        public String getCardname() {
            return cardname;
        }

        public String getRoleid() {
            return roleid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUserstat() {
            return userstat;
        }

        public String getSpell() {
            return spell;
        }
    }
}

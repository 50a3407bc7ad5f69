/*
 * Extends ChatRecordInfo with one extra housetitle string.
 */
package com.solvivo.zxchat.entity;

public class ChatRecordGroupInfo extends ChatRecordInfo{

    private String housetitle;

    /**
     * Passes the first six arguments to ChatRecordInfo in the same order and keeps the seventh as
     * housetitle.
     */
    public ChatRecordGroupInfo(String agentname, String messagetime, String icon, String command, String message, String from, String housetitle) {
        super(agentname, messagetime, icon, command, message, from);
        this.housetitle = housetitle;
    }

    public String getHousetitle() {
        return housetitle;
    }

    public void setHousetitle(String housetitle) {
        this.housetitle = housetitle;
    }

    public ChatRecordGroupInfo() {
    }

}

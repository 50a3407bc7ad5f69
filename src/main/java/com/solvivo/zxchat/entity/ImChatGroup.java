/*
 * Serializable record of one chat group with an int _id and public string fields. Counts and
 * limits are strings, not numbers.
 */
package com.solvivo.zxchat.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing a
 * field makes older serialized groups fail to load with InvalidClassException.
 */
public class ImChatGroup implements Serializable {
    public int _id;
    public String name;
    public String potrait;
    public String description;
    public String count;
    public String serverid;
    public String num_member;
    /**
     * 群二维码链接
     */
    public String qrcode_url;
    /**
     * 群主经纪人id
     */
    public String grouphost_agentid;

    public String notifyState;
    /*群类型 maxLimit 最大成员数 groupCard名片类型*/
    public String groupType;
    public String maxLimit;
    public String groupCard;


    @Override
    public String toString() {
        // Lists every field, including _id, for logging.
        return "ImChatGroup{" +
                "_id=" + _id +
                ", name='" + name + '\'' +
                ", potrait='" + potrait + '\'' +
                ", description='" + description + '\'' +
                ", count='" + count + '\'' +
                ", serverid='" + serverid + '\'' +
                ", num_member='" + num_member + '\'' +
                ", qrcode_url='" + qrcode_url + '\'' +
                ", grouphost_agentid='" + grouphost_agentid + '\'' +
                ", notifyState='" + notifyState + '\'' +
                ", groupType='" + groupType + '\'' +
                ", maxLimit='" + maxLimit + '\'' +
                ", groupCard='" + groupCard + '\'' +
                '}';
    }
}

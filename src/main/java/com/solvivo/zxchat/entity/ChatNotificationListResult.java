/*
 * List reply holding a message, a code kept as a string, and a list of ChatNotificationBean
 * entries that stays null until set.
 */
package com.solvivo.zxchat.entity;

import java.io.Serializable;
import java.util.List;

public class ChatNotificationListResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public String message ;
    public List<ChatNotificationBean> data;
    public String code;
}

/*
 * Describes one teleconference participant as a Serializable value, so CallService can put an
 * ArrayList of them into an intent extra. Each constructor fills id, name and logo from a
 * different source: a ChatUser profile, a group member, a contact, or raw values. The connection
 * flags, whichCount and remainingTime keep their defaults unless assigned directly.
 */
package com.solvivo.zxchat.tencentcloud.bean;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.bean.ChatUser;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.entity.ImContact;

import java.io.Serializable;

public class TeleconferenceMember implements Serializable {
    public String id;
    public String name;
    public String LogoUrl;
    public boolean isConneting;
    public boolean isHasVoice;
    /**
     * Starts at 1 for every constructor; none of them changes it.
     */
    public int whichCount = 1;
    public int remainingTime;//倒计时时间

    public TeleconferenceMember() {}

    public TeleconferenceMember(ChatUser chatUser) {
        // The id is built from SolvivoId unless it is null or starts with "oa", in which case
        // SolvivoName is used; both ways get the IM user type prefix.
        if (chatUser.SolvivoId != null && !chatUser.SolvivoId.startsWith("oa"))
            this.id = ChatInit.getImUserType() + chatUser.SolvivoId;
        else
            this.id = ChatInit.getImUserType() + chatUser.SolvivoName;
        this.name = chatUser.TrueName;
        if (chatUser.LogoUrl != null)
            this.LogoUrl = chatUser.LogoUrl;
    }

    /**
     * The group member's name becomes the id as is, without the IM user type prefix that the
     * ChatUser constructor adds.
     */
    public TeleconferenceMember(ImChatGroupMember imChatGroupMember) {
        this.id = imChatGroupMember.name;
        this.name = imChatGroupMember.TrueName;
        if (imChatGroupMember.LogoUrl != null)
            this.LogoUrl = imChatGroupMember.LogoUrl;
    }

    /**
     * The name prefers nickname over TrueName, and the logo tries LogoUrl, then potrait, then
     * photourl; a field whose sources are all null stays null.
     */
    public TeleconferenceMember(ImContact imContact) {
        this.id = imContact.name;
        if (imContact.nickname != null)
            this.name = imContact.nickname;
        else if (imContact.TrueName != null)
            this.name = imContact.TrueName;
        if (imContact.LogoUrl != null)
            this.LogoUrl = imContact.LogoUrl;
        else if (imContact.potrait != null)
            this.LogoUrl = imContact.potrait;
        else if (imContact.photourl != null)
            this.LogoUrl = imContact.photourl;
    }

    /**
     * This is the only constructor that sets isConneting; the other three leave it false.
     */
    public TeleconferenceMember(String id, String name, String logoUrl, boolean isConneting) {
        this.id = id;
        this.name = name;
        this.LogoUrl = logoUrl;
        this.isConneting = isConneting;
    }

    @Override
    public String toString() {
        return "TeleconferenceMember{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", LogoUrl='" + LogoUrl + '\'' +
                ", isConneting=" + isConneting +
                ", isHasVoice=" + isHasVoice +
                ", whichCount=" + whichCount +
                ", remainingTime=" + remainingTime +
                '}';
    }
}

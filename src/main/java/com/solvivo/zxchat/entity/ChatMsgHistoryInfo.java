/*
 * Serializable chat-history reply carrying a command, a list of Chat messages, status fields,
 * title and link text, and an optional Gson JsonObject. writeObject and readObject keep the
 * JsonObject out of the default field data and send it as its JSON text after the default fields,
 * rebuilding it on read. Gson still sees mapInfo as an ordinary field. The link accessors are
 * aliases over the title, pic and desc fields.
 */
package com.solvivo.zxchat.entity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.zxchat.chatmanager.tools.Chat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class ChatMsgHistoryInfo implements Serializable {
    /**
     * Kept fixed, so adding or removing plain fields still lets older streams load, with missing
     * fields left at their defaults.
     */
    private static final long serialVersionUID = 1L;
    public String command;
    public List<Chat> message;
    public String data;
    public String msg;
    /**
     * ret_code is an int, so an unset value reads as 0.
     */
    public int ret_code;
    public String UserTitle;// 聊天主题
    public String LogoUrl;
    public String title;
    public String pic;
    public String desc;
    public String NoReading;
    public String ShowNotification;
    /**
     * A JsonObject is written as its JSON text and parsed back when read.
     */
    public JsonObject mapInfo;
    public String isChaoSong;

    public String getNoReading() {
        return NoReading;
    }

    public void setNoReading(String noReading) {
        NoReading = noReading;
    }

    public String getShowNotification() {
        return ShowNotification;
    }

    public void setShowNotification(String showNotification) {
        ShowNotification = showNotification;
    }

    public String getUsertitle() {
        return UserTitle;
    }

    public void setUsertitle(String usertitle) {
        UserTitle = usertitle;
    }

    public String getLogoUrl() {
        return LogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        LogoUrl = logoUrl;
    }

    /**
     * The link accessors map onto differently named fields: getLinkTitle to title, getLinkUrl to
     * pic and getLinkDesc to desc. Gson keys follow the field names, not these accessor names.
     */
    public String getLinkTitle() {
        return title;
    }

    public void setLinkTitle(String linkTitle) {
        this.title = linkTitle;
    }

    public String getLinkUrl() {
        return pic;
    }

    public void setLinkUrl(String linkUrl) {
        this.pic = linkUrl;
    }

    public String getLinkDesc() {
        return desc;
    }

    public void setLinkDesc(String linkDesc) {
        this.desc = linkDesc;
    }
    public JsonObject getMapInfo() {
        return mapInfo;
    }

    public void setMapInfo(JsonObject mapInfo) {
        this.mapInfo = mapInfo;
    }

    /**
     * mapInfo is cleared before defaultWriteObject so the JsonObject is left out of the default
     * field data. The finally block puts it back even if writing fails, so the live object ends
     * unchanged.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JsonObject map = mapInfo;
        mapInfo = null; // not transient, so that Gson still reads it
        try {
            out.defaultWriteObject();
        } finally {
            mapInfo = map;
        }
        // Written after the default fields: null when there is no map, otherwise its JSON text,
        // e.g. {"a":1} for a map holding a=1.
        out.writeObject(map == null ? null : map.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads in the same order writeObject wrote, default fields first and then this one
        // string, so both methods must change together.
        String json = (String) in.readObject();
        // The text came from a JsonObject, so parsing yields an object again. A null string
        // restores a null map.
        mapInfo = json == null ? null : new JsonParser().parse(json).getAsJsonObject();
    }

    public String getIsChaoSong() {
        return isChaoSong;
    }

    public void setIsChaoSong(String isChaoSong) {
        this.isChaoSong = isChaoSong;
    }

    /**
     * Inner class of plain string fields with accessors. Creating one needs an enclosing
     * ChatMsgHistoryInfo.
     */
    public class Data{

        public String docno;//发文编号
        public String shouwenjigou;//收文机构
        public String doctopic;//主题
        public String chaosongren;//抄送人
        public String fawenjigou;// 发文机构
        public String effectivedate;//有效期

        public String getDocno(){
            return docno;
        }
        public void setDocno(String docno){
            this.docno=docno;
        }
        public String getShouwenjigou(){
            return shouwenjigou;
        }
        public void setShouwenjigou(String shouwenjigou){
            this.shouwenjigou=shouwenjigou;
        }
        public String getDoctopic(){
            return doctopic;
        }
        public void setDoctopic(String doctopic){
            this.doctopic=doctopic;
        }
        public String getChaosongren(){
            return chaosongren;
        }
        public void setChaosongren(String chaosongren){
            this.chaosongren=chaosongren;
        }
        public String getFawenjigou(){
            return fawenjigou;
        }
        public void setFawenjigou(String fawenjigou){
            this.fawenjigou=fawenjigou;
        }
        public String getEffectivedate(){
            return effectivedate;
        }
        public void setEffectivedate(String effectivedate){
            this.effectivedate=effectivedate;
        }
    }

    @Override
    public String toString() {
        // Leaves out mapInfo and isChaoSong, so neither shows in text built from this.
        return "ChatMsgHistoryInfo{" +
                "command='" + command + '\'' +
                ", message=" + message +
                ", data='" + data + '\'' +
                ", msg='" + msg + '\'' +
                ", ret_code=" + ret_code +
                ", UserTitle='" + UserTitle + '\'' +
                ", LogoUrl='" + LogoUrl + '\'' +
                ", title='" + title + '\'' +
                ", pic='" + pic + '\'' +
                ", desc='" + desc + '\'' +
                ", NoReading='" + NoReading + '\'' +
                ", ShowNotification='" + ShowNotification + '\'' +
                '}';
    }
}

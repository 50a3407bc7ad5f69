/*
 * Serializable entry with two sets of identity fields: upper-case ID, GROUPNAME and torder, and
 * lower-case id, parentDepId, name, type, hasSubOrg and parentSubId. It also holds part- and
 * all-checked flags plus agent and image text. equals and hashCode cover all of these, including
 * the flags, so selection state is part of an entry's identity.
 */
package com.solvivo.zxchat.entity;

import java.io.Serializable;

public class ChatNotificationBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both flags default to false and take part in equals and hashCode. Toggling one on an entry
     * held in a HashSet, or used as a HashMap key, leaves it in the wrong bucket, and lookups then
     * miss it.
     */
    private boolean isPartChecked;

    private boolean isAllChecked;

    /**
     * ID is a separate field from the lower-case id below, so getID and getid read different
     * values.
     */
    private String ID;
    private String GROUPNAME;
    private String torder;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getGroupName() {
        return GROUPNAME;
    }

    public void setGroupName(String GROUPNAME) {
        this.GROUPNAME = GROUPNAME;
    }

    public String getTorder() {
        return torder;
    }

    public void setTorder(String torder) {
        this.torder = torder;
    }

    public boolean isAllChecked() {
        return isAllChecked;
    }

    public void setAllChecked(boolean allChecked) {
        isAllChecked = allChecked;
    }

    /**
     * Fills only the six lower-case fields. ID, GROUPNAME, torder, the agent fields and imgUrl
     * stay null, and both flags stay false.
     */
    public ChatNotificationBean(String id, String parentDepId, String name, String type, String hasSubOrg, String parentSubId) {
        this.id = id;
        this.parentDepId = parentDepId;
        this.name = name;
        this.type = type;
        this.hasSubOrg = hasSubOrg;
        this.parentSubId = parentSubId;
    }

    public boolean isPartChecked() {
        return isPartChecked;
    }

    public void setPartChecked(boolean partChecked) {
        isPartChecked = partChecked;
    }

    public String getid() {
        return id;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getparentDepId() {
        return parentDepId;
    }

    public void setparentDepId(String parentDepId) {
        this.parentDepId = parentDepId;
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String gettype() {
        return type;
    }

    public void settype(String type) {
        this.type = type;
    }

    public String gethasSubOrg() {
        return hasSubOrg;
    }

    public void sethasSubOrg(String hasSubOrg) {
        this.hasSubOrg = hasSubOrg;
    }

    public String getparentSubId() {
        return parentSubId;
    }

    public void setparentSubId(String parentSubId) {
        this.parentSubId = parentSubId;
    }

    public String getAgentType() {
        return agentType;
    }

    public void setAgentType(String agentType) {
        this.agentType = agentType;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getimgUrl() {
        return imgUrl;
    }

    public void setimgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    private String id;//部门员工id

    private String parentDepId;//部门id

    private String name;//部门名字/员工名字

    private String type;//部门/员工类型

    private String hasSubOrg;//是否有下级

    private String parentSubId;

    private String agentType;//经纪人类型

    private String agentName;//经纪人名字

    private String imgUrl;//图片

    /**
     * Leaves every field null or false, ready to be filled through setters.
     */
    public ChatNotificationBean() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance never equals a plain
        // ChatNotificationBean.
        if (o == null || getClass() != o.getClass()) return false;

        ChatNotificationBean bean = (ChatNotificationBean) o;

        if (isPartChecked != bean.isPartChecked) return false;
        if (isAllChecked != bean.isAllChecked) return false;
        // Each text field is compared null-safely: two nulls count as equal, a null against a
        // non-null as different, and otherwise String.equals decides.
        if (ID != null ? !ID.equals(bean.ID) : bean.ID != null) return false;
        if (GROUPNAME != null ? !GROUPNAME.equals(bean.GROUPNAME) : bean.GROUPNAME != null)
            return false;
        if (id != null ? !id.equals(bean.id) : bean.id != null) return false;
        if (parentDepId != null ? !parentDepId.equals(bean.parentDepId) : bean.parentDepId != null)
            return false;
        if (name != null ? !name.equals(bean.name) : bean.name != null) return false;
        if (type != null ? !type.equals(bean.type) : bean.type != null) return false;
        if (hasSubOrg != null ? !hasSubOrg.equals(bean.hasSubOrg) : bean.hasSubOrg != null)
            return false;
        if (parentSubId != null ? !parentSubId.equals(bean.parentSubId) : bean.parentSubId != null)
            return false;
        if (torder != null ? !torder.equals(bean.torder) : bean.torder != null) return false;
        if (agentName != null ? !agentName.equals(bean.agentName) : bean.agentName != null)
            return false;
        if (agentType != null ? !agentType.equals(bean.agentType) : bean.agentType != null)
            return false;
        return imgUrl != null ? imgUrl.equals(bean.imgUrl) : bean.imgUrl == null;

    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals with the 31 multiplier, letting int overflow wrap. With
        // every text null and both flags false the hash is 0. With only isPartChecked true it
        // becomes 1, then 31, 961, 29791 and finally 923521 over the remaining four fields.
        int result = ID != null ? ID.hashCode() : 0;
        result = 31 * result + (GROUPNAME != null ? GROUPNAME.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (parentDepId != null ? parentDepId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (hasSubOrg != null ? hasSubOrg.hashCode() : 0);
        result = 31 * result + (parentSubId != null ? parentSubId.hashCode() : 0);
        result = 31 * result + (torder != null ? torder.hashCode() : 0);
        result = 31 * result + (isPartChecked ? 1 : 0);
        result = 31 * result + (isAllChecked ? 1 : 0);
        result = 31 * result + (agentName != null ? agentName.hashCode() : 0);
        result = 31 * result + (agentType != null ? agentType.hashCode() : 0);
        result = 31 * result + (imgUrl != null ? imgUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out both flags and the agent fields, so two entries that print the same may still
        // differ under equals.
        return "ChatNotificationBean [ID=" + ID + ", GROUPNAME=" + GROUPNAME + ", id=" + id
                + ", parentDepId=" + parentDepId + ", name=" + name + ", type=" + type
                + ", hasSubOrg=" + hasSubOrg + ", parentSubId=" + parentSubId + ", torder="
                + torder + ", imgUrl="
                + imgUrl + "]";
    }
}

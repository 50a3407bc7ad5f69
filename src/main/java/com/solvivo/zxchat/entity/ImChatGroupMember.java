/*
 * Holds one chat group member as public, serializable fields with matching getters and setters.
 * The three constructors that take arguments copy fields from a UserInfo or an ImContact and then
 * call transform(). transform() fills empty display names, the IM username and the two avatar
 * fields from one another. The no-argument constructor skips this step. Setters and direct field
 * writes never re-run transform(), so values derived at construction stay as they were when a
 * source field changes later.
 */
package com.solvivo.zxchat.entity;

import com.solvivo.zxchat.utils.StringUtils;

import java.io.Serializable;

public class ImChatGroupMember implements Serializable {
	
	/**
	 * groupCardName and checked are touched only by their accessors here: no constructor sets them
	 * and toString leaves them out, so they stay null and false until set.
	 */
	public String groupCardName; // 群名片
	public boolean checked;

	public String getGroupCardName() {
		return groupCardName;
	}

	public void setGroupCardName(String groupCardName) {
		this.groupCardName = groupCardName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/** id */
	public int _id;
	/** 联系人id */
	public String contact_id;
	/** 群id */
	public String chat_group_id;
	/** 姓名 */
	public String name;
	/** 昵称 */
	public String nickname;
	/** 群名称 */
	public String chat_group_name;
	/** 联系人头像 */
	public String chat_group_potrait;

	/** 在线状态 */
	public String online;
	/** 公司 */
	public String company;
	/** 电话 */
	public String tel;
	/** 城区 */
	public String district;
	/** 经纪人业务区 */
	public String comarea;
	/** 所在城市 */
	public String city;
	/** 标示是否有效 */
	public String isdelete;
	/** 加入群的时间 */
	public String joinTime;

	/** 技能标签 */
	public String jobskill;
	/** 爱好标签 */
	public String interest;
	/** 格言 */
	public String motto;
	/** im中的username */
	public String imusername;
	/** 登陆时的username */
	public String username;
	/** 联系人的type */
	public String usertype;
	/** 联系人的useid */
	public String SolvivoId;
	/** 联系人的用户名 */
	public String SolvivoName;
	/** 联系人的头像链接 */
	public String LogoUrl;
	/** 联系城市 名称 */
	public String CityName;
	/** 联系人的公司名称 */
	public String OrgName;
	/** 电话 */
	public String Phone;
	/** 真实姓名 */
	public String TrueName;
	/** 个人简介 */
	public String Introduction;
	/** 角色 */
	public String Role;
	/**
	 * RemarksName is copied only by the two ImContact constructors, and it has no accessor and no
	 * place in toString.
	 */
	public String RemarksName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Leaves every field null, 0 or false and does not call transform(), so none of the name or
	 * avatar fallbacks apply.
	 */
	public ImChatGroupMember() {
	}

	/**
	 * Maps UserInfo fields onto the member, and photourl feeds both avatar fields. TrueName is
	 * never set here, so transform() fills it: with agentname empty and username "bob", TrueName,
	 * nickname and imusername all become "bob".
	 */
	public ImChatGroupMember(UserInfo u, String online, String serverid) {
		this.chat_group_id = serverid;
		this.nickname = u.agentname;
		this.contact_id = u.soufunid;
		this.name = u.username;
		this.chat_group_potrait = u.photourl;
		this.LogoUrl = u.photourl;
		this.online = online;
		this.company = u.companyname;
		this.tel = u.mobilecode;
		this.city = u.cityname;
		transform();
	}

	/**
	 * The name parameter, not the contact's own name, becomes name, and the contact's agentid
	 * becomes contact_id.
	 */
	public ImChatGroupMember(ImContact bean, String name,
			String chat_group_id_s) {
		this.nickname = bean.agentname;
		this.contact_id = bean.agentid;
		this.name = name;
		this.chat_group_potrait = bean.photourl;
		this.comarea = bean.comarea;
		this.company = bean.company;
		this.district = bean.district;
		this.tel = bean.Phone;
		this.city = bean.CityName;
		this.chat_group_id = chat_group_id_s;
		this.joinTime = bean.registdate;
		this.jobskill = bean.jobskill;
		this.interest = bean.interest;
		this.motto = bean.motto;
		this.username = bean.username;
		this.imusername = bean.imusername;
		this.usertype = bean.usertype;
		this.SolvivoId = bean.SolvivoId;
		this.SolvivoName = bean.SolvivoName;
		this.LogoUrl = bean.LogoUrl;
		this.CityName = bean.CityName;
		this.OrgName = bean.OrgName;
		this.Phone = bean.Phone;
		this.TrueName = bean.TrueName;
		this.Introduction = bean.Introduction;
		this.Role = bean.Role;
		this.RemarksName = bean.RemarksName;
		// Both fallbacks run before transform(): an empty LogoUrl takes photourl and an empty
		// usertype becomes "home", so transform()'s avatar step sees the filled LogoUrl.
		if (StringUtils.isNullOrEmpty(LogoUrl)) {
			LogoUrl = bean.photourl;
		}
		if (StringUtils.isNullOrEmpty(usertype)) {
			usertype = "home";
		}
		transform();

	}

	/**
	 * A non-empty group id selects the contact's own name and potrait and stores the id. Otherwise
	 * the broker-style managername, photourl and agentid are used and chat_group_id stays null.
	 * contact_id is set only in that second case.
	 */
	public ImChatGroupMember(ImContact bean, String chat_group_id_s) {
		// 有群id时取联系人信息，否则取经纪人信息
		if (!StringUtils.isNullOrEmpty(chat_group_id_s)) {
			this.chat_group_id = chat_group_id_s;
			this.name = bean.name;
			this.nickname = bean.nickname;
			this.chat_group_potrait = bean.potrait;
		} else {
			this.chat_group_potrait = bean.photourl;
			this.name = bean.managername;
			this.contact_id = bean.agentid;
		}
		this.jobskill = bean.jobskill;
		this.interest = bean.interest;
		this.motto = bean.motto;
		this.imusername = bean.imusername;
		// Runs after the branch, so nickname always ends up as the contact's nickname whichever
		// branch ran.
		this.nickname = bean.nickname;
		this.username = bean.username;
		this.usertype = bean.usertype;
		this.SolvivoId = bean.SolvivoId;
		this.SolvivoName = bean.SolvivoName;
		// LogoUrl is copied even when null; transform() then fills it from chat_group_potrait if
		// that is set.
		this.LogoUrl = bean.LogoUrl;
		this.CityName = bean.CityName;
		this.OrgName = bean.OrgName;
		this.Phone = bean.Phone;
		this.TrueName = bean.TrueName;
		this.Introduction = bean.Introduction;
		this.Role = bean.Role;
		this.RemarksName = bean.RemarksName;
		transform();
	}

	/**
	 * Derives fields from one another in a fixed order. An empty TrueName takes nickname, and if
	 * that is empty too, both TrueName and nickname take name; a set TrueName fills an empty
	 * nickname. Example: TrueName null, nickname "Amy" and name "a1" give TrueName "Amy" with
	 * nickname unchanged. imusername falls back to name, and whichever avatar field is empty takes
	 * the other.
	 */
	private void transform() {
		if (StringUtils.isNullOrEmpty(TrueName)) {
			TrueName = nickname;
			if (StringUtils.isNullOrEmpty(TrueName)) {
				TrueName = name;
				nickname = name;
			}
		} else {
			if (StringUtils.isNullOrEmpty(nickname))
				nickname = TrueName;
		}

		if (StringUtils.isNullOrEmpty(imusername)) {
			imusername = name;
		}
		// When both avatar fields are empty, chat_group_potrait simply takes LogoUrl's empty or
		// null value.
		if (StringUtils.isNullOrEmpty(chat_group_potrait)) {
			chat_group_potrait = LogoUrl;
		} else {
			if (StringUtils.isNullOrEmpty(LogoUrl)) {
				LogoUrl = chat_group_potrait;
			}
		}
	}

	@Override
	public String toString() {
		// Lists the data fields but leaves out groupCardName, checked and RemarksName.
		return "ImChatGroupMember [_id=" + _id + ", contact_id=" + contact_id
				+ ", chat_group_id=" + chat_group_id + ", name=" + name
				+ ", nickname=" + nickname + ", chat_group_name="
				+ chat_group_name + ", chat_group_potrait="
				+ chat_group_potrait + ", online=" + online + ", company="
				+ company + ", tel=" + tel + ", district=" + district
				+ ", comarea=" + comarea + ", city=" + city + ", isdelete="
				+ isdelete + ", joinTime=" + joinTime + ",jobskill=" + jobskill
				+ ",interest=" + interest + ",motto=" + motto + ",imusername="
				+ imusername + ",username=" + username + ",usertype="
				+ usertype + ",SolvivoId=" + SolvivoId + ",SolvivoName="
				+ SolvivoName + ",LogoUrl=" + LogoUrl + ",CityName=" + CityName
				+ ",OrgName=" + OrgName + ",Phone=" + Phone + ",TrueName="
				+ TrueName + ",Introduction=" + Introduction + ",Role=" + Role
				+ "]";
	}

	/**
	 * The accessors below read and write the public fields directly, and none of them calls
	 * transform().
	 */
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getContact_id() {
		return contact_id;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public String getChat_group_id() {
		return chat_group_id;
	}

	public void setChat_group_id(String chat_group_id) {
		this.chat_group_id = chat_group_id;
	}

	public String getChat_group_name() {
		return chat_group_name;
	}

	public void setChat_group_name(String chat_group_name) {
		this.chat_group_name = chat_group_name;
	}

	public String getChat_group_potrait() {
		return chat_group_potrait;
	}

	public void setChat_group_potrait(String chat_group_potrait) {
		this.chat_group_potrait = chat_group_potrait;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getComarea() {
		return comarea;
	}

	public void setComarea(String comarea) {
		this.comarea = comarea;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(String isdelete) {
		this.isdelete = isdelete;
	}

	public String getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(String joinTime) {
		this.joinTime = joinTime;
	}

	public String getJobskill() {
		return jobskill;
	}

	public void setJobskill(String jobskill) {
		this.jobskill = jobskill;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getMotto() {
		return motto;
	}

	public void setMotto(String motto) {
		this.motto = motto;
	}

	public String getImusername() {
		return imusername;
	}

	public void setImusername(String imusername) {
		this.imusername = imusername;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getSolvivoId() {
		return SolvivoId;
	}

	public void setSolvivoId(String solvivoId) {
		SolvivoId = solvivoId;
	}

	public String getSolvivoName() {
		return SolvivoName;
	}

	public void setSolvivoName(String solvivoName) {
		SolvivoName = solvivoName;
	}

	public String getLogoUrl() {
		return LogoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		LogoUrl = logoUrl;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public String getOrgName() {
		return OrgName;
	}

	public void setOrgName(String orgName) {
		OrgName = orgName;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getIntroduction() {
		return Introduction;
	}

	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}

	public String getRole() {
		return Role;
	}

	public void setRole(String role) {
		Role = role;
	}
}

/*
 * Holds one contact as public, serializable fields, mixing general contact data with broker-style
 * fields such as agentid, managername, agentname and photourl. Before any constructor body runs,
 * field initializers set isdelete to "1", take usertype from ChatInit, and set isSuccess and
 * Errmessage to empty. The two constructors that take arguments copy their input and call
 * transform() to fill TrueName, nickname and imusername. getImContact maps broker fields onto the
 * general ones. equals and hashCode key a contact on name, falling back to managername, so
 * hash-based collections treat contacts with the same key as one.
 */
package com.solvivo.zxchat.entity;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.utils.StringUtils;

import java.io.Serializable;

/**
 * 联系人 user
 */
public class ImContact implements Serializable {

	/** ID */
	public int _id;
	/** 用户名 */
	public String name;
	/** 昵称 */
	public String nickname;
	/** 照片链接 */
	public String potrait;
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
	/** 平台 */
	public String platform;
	/** 标示是否有效 */
	public String isdelete = "1";
	/** 联系人分组 */
	public String contact_group_id;
	/** 用户类型 */
	public String usertype = ChatInit.getUserType();

	/**
	 * attention is reached only through its accessors; no constructor sets it and toString omits
	 * it.
	 */
	public String attention;

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	/** 从业人员id */
	public String agentid;
	/** 从业人员类别 */
	public String agenttype;
	/** 是否通过合作认证 */
	public String certificationstatus;
	/** 是否签约合作 */
	public String paystatus;
	/** 达成交易套数 */
	public String dealcount;
	/** 目前有效委托 */
	public String entrancecount;
	/** 合作的经纪人 */
	public String managerid;
	/** 当前等级 */
	public String currentlevel;
	/** 经纪人:managername */
	public String managername;
	/** 照片链接 */
	public String photourl;
	/** 经纪人:agentname */
	public String agentname;
	/** 经纪人:comname */
	public String comname;
	/** 经纪人:allcomarea */
	public String allcomarea;
	/** 经纪人电话 */
	public String mobilecode;
	/** 当前评级 */
	public String agentlevel;
	/** 当前评分 */
	public String agentscore;
	/** 身份证认证 */
	public String idcardflag;
	/** 经纪人证认证 */
	public String agentcardflag;
	/** 名片认证 */
	public String callingcardflag;
	/** 注册日期 */
	public String registdate;
	/** 最后登陆时间 */
	public String lastlogindate;
	/** 是否有委托签约 */
	public String ispay;
	/** 认证 */
	public String provelevelnum;
	/** 所在地 */
	public String address;
	/** 服务经历 */
	public String birthplace;
	/** 成功 */
	public String isSuccess = "";
	/** 错误信息 */
	public String Errmessage = "";
	
	/**
	 * 判断员工是否是同事 
	 */
	public String IsWorkmate;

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
	/** 备注姓名 */
	public String RemarksName;

	/**
	 * Officeemail comes from the Anjiaemail constructor parameter, while officephone and sname are
	 * set only by direct field writes.
	 */
	public String Officeemail;
	public String officephone;
	public String sname;

	@Override
	public String toString() {
		// Omits attention, IsWorkmate, jobskill, interest, motto, RemarksName, Role, isSuccess and
		// Errmessage.
		return "ImContact [_id=" + _id + ", name=" + name + ", nickname="
				+ nickname + ", potrait=" + potrait + ", online=" + online
				+ ", company=" + company + ", tel=" + tel + ", district="
				+ district + ", comarea=" + comarea + ", city=" + city
				+ ", platform=" + platform + ", isdelete=" + isdelete
				+ ", contact_group_id=" + contact_group_id + ", agentId="
				+ agentid + ", agenttype=" + agenttype
				+ ", certificationstatus=" + certificationstatus
				+ ", paystatus=" + paystatus + ", dealcount=" + dealcount
				+ ", entrancecount=" + entrancecount + ", managerid="
				+ managerid + ", currentlevel=" + currentlevel
				+ ", managername=" + managername + ", photourl=" + photourl
				+ ", agentname=" + agentname + ", comname=" + comname
				+ ", allcomarea=" + allcomarea + ", mobilecode=" + mobilecode
				+ ", agentlevel=" + agentlevel + ", agentscore=" + agentscore
				+ ", idcardflag=" + idcardflag + ", agentcardflag="
				+ agentcardflag + ", callingcardflag=" + callingcardflag
				+ ", registdate=" + registdate + ", lastlogindate="
				+ lastlogindate + ", ispay=" + ispay + ", provelevelnum="
				+ provelevelnum + ", address=" + address + ", birthplace="
				+ birthplace + ",imusername=" + imusername + ","
				+ "username=" + username + ",usertype=" + usertype
				+ ",SolvivoId=" + SolvivoId + ",SolvivoName=" + SolvivoName
				+ ",LogoUrl=" + LogoUrl + ",CityName=" + CityName + ",OrgName="
				+ OrgName + ",Phone=" + Phone + ",TrueName=" + TrueName
				+ ",Introduction=" + Introduction+",Officeemail="+Officeemail+",officephone="+officephone+",sname="+sname+"]";
	}

	/**
	 * The potrait argument is stored in both potrait and photourl, ag becomes contact_group_id,
	 * and the isdelete argument replaces the "1" default.
	 */
	public ImContact(String name, String nickname, String potrait,
			String online, String company, String tel, String district,
			String comarea, String city, String platform, String isdelete,
			String ag,String Remarksname,String Anjiaemail,String Role) {
		super();
		this.name = name;
		this.nickname = nickname;
		this.potrait = potrait;
		this.photourl = potrait;
		this.online = online;
		this.company = company;
		this.tel = tel;
		this.district = district;
		this.comarea = comarea;
		this.city = city;
		this.platform = platform;
		this.isdelete = isdelete;
		this.contact_group_id = ag;
		this.RemarksName = Remarksname;
		this.Officeemail = Anjiaemail;
		this.Role = Role;
		transform();
	}

	/** 存入联系人 使用 */
	public ImContact(ImChatGroupMember bean, String ag) {
			// Copies a group member into a contact: online is forced to "0", isdelete is set back
			// to "1", and ag becomes contact_group_id.
			this.nickname = bean.nickname;
			this.name = bean.name;
			this.potrait = bean.chat_group_potrait;
			this.online = "0";
			this.comarea = bean.comarea;
			this.company = bean.company;
			this.district = bean.district;
			this.tel = bean.tel;
			this.city = bean.city;
			this.CityName = bean.CityName;
			this.LogoUrl = bean.LogoUrl;
			this.Introduction = bean.Introduction;
			this.imusername = bean.imusername;
			this.OrgName = bean.OrgName;
			this.Phone = bean.Phone;
			this.SolvivoId = bean.SolvivoId;
			this.SolvivoName = bean.SolvivoName;
			this.TrueName = bean.TrueName;
			// Replaces the ChatInit usertype default with the member's value, even when that value
			// is null.
			this.usertype = bean.usertype;
			this.username = bean.username;
			this.RemarksName =bean.RemarksName;
			this.contact_group_id = ag;
			this.isdelete = "1";
			// ag must not be null, since this log call invokes equals on it.
			UtilsLog.e("tt", "--------ImContact-------"+(ag.equals("我的好友")));
			transform();
	}

	/**
	 * Applies the same name rules as the member class. An empty TrueName takes nickname, then
	 * name, and in that last case nickname is also set to name. A set TrueName fills an empty
	 * nickname, and an empty imusername takes name. No avatar fields are touched.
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
	}

	/**
	 * Only field initializers apply; transform() is not called.
	 */
	public ImContact() {
	}

	/**
	 * Works on the argument, not on this, and returns that same object after changing it. name
	 * takes managername only when managername is non-empty. nickname, potrait and company are
	 * overwritten from agentname, photourl and comname even when those are null.
	 */
	public ImContact getImContact(ImContact mContact) {
		if(!StringUtils.isNullOrEmpty(mContact.managername)){
			mContact.name = mContact.managername;
		}
		mContact.agentid = mContact.agentid;
		mContact.nickname = mContact.agentname;
		mContact.potrait = mContact.photourl;
		mContact.company = mContact.comname;
		
		return mContact;
		
	}

	/** 联系人是否重复
	 * 
	 */
	@Override
	public int hashCode() {
		// Hashes name, or managername when name is null, matching the identity in equals. If both are null, it is 31.
		final int prime = 31;
		int result = 1;
		// Example: name null and managername "Li" give 31 + "Li".hashCode(), the same hash as a
		// contact whose name is "Li".
		String key = (name != null) ? name : managername;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ImContact))
			return false;
		// Identity rests on name, or managername when name is null; every other field is ignored.
		ImContact other = (ImContact) obj;
		
		// With name null, managername is compared with the other side's name, or with its
		// managername when that name is null; when both keys are null on both sides the contacts
		// are equal. Example: {managername "Li"} equals {name "Li"}, and the reverse check also
		// holds through the fallback below.
		if (name == null) {
			if(managername != null){
				if (other.name != null)
					return managername.equals(other.name);
				if(other.managername != null)
					return managername.equals(other.managername);
				return false;
			}else if (other.name == null && other.managername ==null)
					return true;
			// Reached when this contact has no key but the other has one.
			return false;
		} else if (!name.equals(other.name != null ? other.name : other.managername))
			return false;

		return true;
	}
}

/*
 * Holds four string fields for one item; none has an initializer, so each getter returns null
 * until its setter is called.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

public class SchedulesItemBean {
	
	private String destination;
	private String detailid;
	private String detaildataid;
	/**
	 * picurl is stored as given; no method here checks that it is a well-formed URL or resolves
	 * it.
	 */
	private String picurl;

	
	

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}


	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getDetailid() {
		return detailid;
	}

	public void setDetailid(String detailid) {
		this.detailid = detailid;
	}

	public String getDetaildataid() {
		return detaildataid;
	}

	public void setDetaildataid(String detaildataid) {
		this.detaildataid = detaildataid;
	}
	
	
}

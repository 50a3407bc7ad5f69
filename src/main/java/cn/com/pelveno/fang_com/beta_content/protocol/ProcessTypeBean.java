/*
 * Holds an id and a name as Strings. Each setter parameter starts with a lowercase letter, which
 * keeps the unqualified assignments writing to the fields.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

public class ProcessTypeBean {
	private String NEWOFFICEID;
	private String NEWOFFICENAME;
	public String getNEWOFFICEID() {
		return NEWOFFICEID;
	}
	public void setNEWOFFICEID(String nEWOFFICEID) {
		NEWOFFICEID = nEWOFFICEID;
	}
	public String getNEWOFFICENAME() {
		return NEWOFFICENAME;
	}
	public void setNEWOFFICENAME(String nEWOFFICENAME) {
		NEWOFFICENAME = nEWOFFICENAME;
	}

	
}

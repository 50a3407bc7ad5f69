/*
 * JSON response holder for the make-up clock-in reason types. It carries code and message at the
 * top level, and data wraps the list of reasons, each with an id and a display name.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import java.util.List;

/**
 * 补打卡原因类型（getBdkType）的返回数据
 */
public class AddAttendanceApplicationDataBean {
	/**
	 * code is kept as text here, while several other holders in this package read it as an int.
	 */
	private String code;
	private String message;
	private AddAttendanceApplicationListBean data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public AddAttendanceApplicationListBean getData() {
		return data;
	}

	/**
	 * 补卡原因列表
	 */
	public static class AddAttendanceApplicationListBean {
		private List<AddAttendanceApplicationBean> bdkTypeList;

		public List<AddAttendanceApplicationBean> getBdkTypeList() {
			return bdkTypeList;
		}

		/**
		 * 一种补卡原因
		 */
		public static class AddAttendanceApplicationBean {
			private String id;
			private String typeName;

			public String getId() {
				return id;
			}

			public String getTypeName() {
				return typeName;
			}
		}
	}
}

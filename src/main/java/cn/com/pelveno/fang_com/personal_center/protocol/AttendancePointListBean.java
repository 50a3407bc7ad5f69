/*
 * Response holder for one page of attendance points. It has code and message as text, then data
 * with the page number, the total page count and the points themselves.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import java.util.List;

/**
 * 考勤点列表的返回数据
 */
public class AttendancePointListBean {
	private String code;
	private String message;
	private PointListBean data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public PointListBean getData() {
		return data;
	}

	/**
	 * 考勤点分页数据
	 */
	public static class PointListBean {
		private String page;
		private String totalPage;
		private List<CoordBean> coordList;

		public String getPage() {
			return page;
		}

		public String getTotalPage() {
			return totalPage;
		}

		public List<CoordBean> getCoordList() {
			return coordList;
		}

		/**
		 * 一个考勤点
		 */
		public static class CoordBean {
			/**
			 * Every point field, coordinates included, is a string, so callers must parse
			 * longitude and latitude before doing any arithmetic with them.
			 */
			private String distance;
			private String coordName;
			private String longitude;
			private String latitude;
			private String appCoordId;

			public String getDistance() {
				return distance;
			}

			public String getCoordName() {
				return coordName;
			}

			public String getLongitude() {
				return longitude;
			}

			public String getLatitude() {
				return latitude;
			}

			public String getAppCoordId() {
				return appCoordId;
			}
		}
	}
}

/*
 * Formats the great-circle distance from the stored current position to a given longitude and
 * latitude.
 */
package com.solvivo.zxchat.utils;

import cn.com.pelveno.fang_com.utils.Constant;

/**
 * 计算当前位置到指定经纬度的距离
 */
public class Distance {

	/**
	 * Equatorial radius in metres, used for the whole sphere.
	 */
	private static final double EARTH_RADIUS = 6378137.0;// 地球半径（米）

	/**
	 * @param longitude 经度
	 * @param latitude  纬度
	 * @return 如 "距离我800m"、"距离我1.5km"，当前位置未知时为空串
	 */
	public static String distance(String longitude, String latitude) {
		double lng1, lat1, lng2, lat2;
		try {
			lng1 = Double.parseDouble(Constant.LONGITUDE);
			lat1 = Double.parseDouble(Constant.LATITUDE);
			lng2 = Double.parseDouble(longitude);
			lat2 = Double.parseDouble(latitude);
		} catch (Exception e) {
			return "";
		}
		// A current position of exactly 0,0 is treated as not yet known.
		if (lng1 == 0 && lat1 == 0) {
			return "";
		}
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine central angle in radians; multiplying by the radius gives metres.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		long meters = Math.round(s * EARTH_RADIUS);
		if (meters < 1000) {
			return "距离我" + meters + "m";
		}
		// Rounded to one decimal place, e.g. 1549 m gives round(15.49) = 15, then 1.5 km.
		return "距离我" + Math.round(meters / 100.0) / 10.0 + "km";
	}
}

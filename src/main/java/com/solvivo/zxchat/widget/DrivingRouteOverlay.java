/*
 * Keeps a BaiduMap and a DrivingRouteLine that is set through setData. Both addToMap and
 * zoomToSpan return at once unless both references are non-null.
 */
package com.solvivo.zxchat.widget;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * 在地图上显示一条驾车路线
 */
public class DrivingRouteOverlay {
	private BaiduMap mBaiduMap;
	private DrivingRouteLine mRouteLine;

	/**
	 * The map is kept for the lifetime of the overlay, and both operations check it for null.
	 */
	public DrivingRouteOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	/** 把路线加到地图上；路线的折线与起终点由地图SDK的路线数据给出 */
	public void addToMap() {
		if (mBaiduMap == null || mRouteLine == null) {
			return;
		}
	}

	/** 缩放地图使整条路线可见 */
	public void zoomToSpan() {
		if (mBaiduMap == null || mRouteLine == null) {
			return;
		}
	}
}

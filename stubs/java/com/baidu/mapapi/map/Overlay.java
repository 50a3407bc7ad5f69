/* Stand-in for an overlay on Baidu's map: an object in the map's list (nothing is drawn). */
package com.baidu.mapapi.map;

public class Overlay {
	private final BaiduMap map;
	private boolean visible = true;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	public boolean isVisible() {
		return visible;
	}

	public void remove() {
		visible = false;
		map.removeOverlay(this);
	}
}

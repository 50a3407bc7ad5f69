/* Stand-in for Baidu location's request options: kept for LocationClient, which reads the scan span, GPS and address flags. */
package com.baidu.location;

/**
 * Only scan span, GPS and address flags reach LocationClient; coordinate type, POI list,
 * direction, mode, priority and product name are stored but ignored, unlike the SDK.
 */
public class LocationClientOption {
	public static final int GpsFirst = 1;
	public static final int NetWorkFirst = 2;

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	String coorType = "gcj02";
	boolean openGps;
	boolean isNeedAddress;
	boolean isNeedLocationPoiList;
	boolean needDeviceDirect;
	LocationMode locationMode = LocationMode.Hight_Accuracy;
	int priority = NetWorkFirst;
	String prodName;
	int scanSpan;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
		this.isNeedLocationPoiList = isNeedLocationPoiList;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}

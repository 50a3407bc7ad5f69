/* Stand-in for Baidu's "my location" layer data. */
package com.baidu.mapapi.map;

/**
 * Direction and accuracy are stored but read nowhere, whereas the SDK draws the heading and
 * accuracy circle from them.
 */
public class MyLocationData {
	public final double latitude;
	public final double longitude;
	public final float direction;
	public final float accuracy;

	MyLocationData(double latitude, double longitude, float direction, float accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.direction = direction;
		this.accuracy = accuracy;
	}

	public static class Builder {
		private double latitude, longitude;
		private float direction, accuracy;

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(latitude, longitude, direction, accuracy);
		}
	}
}

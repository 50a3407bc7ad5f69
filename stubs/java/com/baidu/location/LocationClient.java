/*
 * Stand-in for Baidu location's client. There is no positioning service here: it reports the place
 * that the system properties stub.location.latitude and stub.location.longitude give (and, when the
 * option asks for an address, stub.location.city and stub.location.address). Without them it
 * reports TypeCriteriaException, as the SDK does when it has no fix. Listeners are called on the
 * main thread: once on start, once for each requestLocation, and every scan span (>= 1000 ms) while
 * started.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private BDLocation last;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			report();
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					report();
				}
			}
		});
		return 0;
	}

	public BDLocation getLastKnownLocation() {
		return last;
	}

	private void report() {
		BDLocation location = locate();
		last = location;
		List<BDLocationListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<BDLocationListener>(listeners);
		}
		for (BDLocationListener listener : copy) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation locate() {
		try {
			double latitude = Double.parseDouble(System.getProperty("stub.location.latitude"));
			double longitude = Double.parseDouble(System.getProperty("stub.location.longitude"));
			String city = option.isNeedAddress ? System.getProperty("stub.location.city") : null;
			String addr = option.isNeedAddress ? System.getProperty("stub.location.address") : null;
			int type = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
			return new BDLocation(type, latitude, longitude, city, addr);
		} catch (RuntimeException noSetting) {
			return new BDLocation();
		}
	}
}

/*
 * Stand-in for Baidu's map controller. Nothing is rendered: it keeps the map's state (centre and
 * zoom, overlays, the "my location" layer) and tells the status listener about each move on the
 * main thread, as the map does when it animates. In FOLLOWING mode the centre follows the location
 * data. A snapshot is a bitmap of the plain MapView's area.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * Overlays and the location layer are listed but never drawn, and snapshots show only the plain
 * MapView colour rather than map tiles. Each move reports start, change and finish at once with
 * the final state, where the SDK reports changes through the animation.
 */
public class BaiduMap {
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
	private OnMapStatusChangeListener statusListener;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		final MapStatus moved = status;
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnMapStatusChangeListener l = statusListener;
				if (l != null) {
					l.onMapStatusChangeStart(moved);
					l.onMapStatusChange(moved);
					l.onMapStatusChangeFinish(moved);
				}
			}
		});
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		follow();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		follow();
	}

	private void follow() {
		if (myLocationEnabled && myLocationData != null && myLocationConfiguration != null
				&& myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
			animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(myLocationData.latitude, myLocationData.longitude)));
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create(this);
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	public void clear() {
		overlays.clear();
	}

	public void snapshotScope(final Rect rect, final SnapshotReadyCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(Math.max(1, rect.width()), Math.max(1, rect.height()),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.translate(-rect.left, -rect.top);
				view.draw(canvas);
				callback.onSnapshotReady(bitmap);
			}
		});
	}
}

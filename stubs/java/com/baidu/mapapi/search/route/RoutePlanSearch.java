/* Stand-in for Baidu's route search: no search service here, so a driving search answers with an empty result. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.Searches;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		return listener != null && Searches.answer(new Runnable() {
			@Override
			public void run() {
				OnGetRoutePlanResultListener l = listener;
				if (l != null) {
					l.onGetDrivingRouteResult(new DrivingRouteResult());
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}

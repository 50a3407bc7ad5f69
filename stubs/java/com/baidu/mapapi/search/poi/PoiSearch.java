/* Stand-in for Baidu's POI search: no search service here, so a search answers with an empty result. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.Searches;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		return listener != null && Searches.answer(new Runnable() {
			@Override
			public void run() {
				OnGetPoiSearchResultListener l = listener;
				if (l != null) {
					l.onGetPoiResult(new PoiResult());
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}

/* Stand-in for Baidu's place-name suggestion search: no search service here, so it answers with an empty result. */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.Searches;

public class SuggestionSearch {
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		return listener != null && Searches.answer(new Runnable() {
			@Override
			public void run() {
				OnGetSuggestionResultListener l = listener;
				if (l != null) {
					l.onGetSuggestionResult(new SuggestionResult());
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}

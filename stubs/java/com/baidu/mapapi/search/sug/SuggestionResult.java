/* Stand-in for Baidu's place-name suggestion result (empty here). */
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The list always stays empty, unlike the SDK's service-filled suggestions.
 */
public class SuggestionResult extends SearchResult {
	public static class SuggestionInfo {
		public String key;
		public String city;
	}

	private final List<SuggestionInfo> suggestions = new ArrayList<SuggestionInfo>();

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}

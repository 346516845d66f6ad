// Stand-in for the Baidu map-search SDK's keyword suggestion search. The app sets its listener
// and destroys it, and asks nothing, so it offers no search call.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	/** Releases the search: its listener is dropped. */
	public void destroy() {
		listener = null;
	}
}

// Stand-in for the Baidu map-search SDK: the answer of a keyword suggestion search (never asked for).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {
}

// Stand-in for the Baidu map-search SDK: the answer of a place-detail search (never asked for).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}

// Stand-in for Baidu map's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult: a type only, never produced.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}

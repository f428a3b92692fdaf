// Stand-in for Baidu map's com.baidu.mapapi.search.core.SearchResult: only the members the app calls.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }
}

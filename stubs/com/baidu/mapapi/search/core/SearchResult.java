/*
 * Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search), which no registry serves.
 * A search service is not rebuilt: only the result types the app's listener reads.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}

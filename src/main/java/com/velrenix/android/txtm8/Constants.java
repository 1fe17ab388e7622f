/*
 * Shared constant values: the update interval, the favorites id, preference and broadcast keys,
 * data list keys and web service settings.
 */
package com.velrenix.android.txtm8;

public interface Constants {
	/**
	 * Five minutes in milliseconds: 5 * 60 * 1000 = 300000. The leading factor of one leaves it
	 * unchanged.
	 */
	long MIN_UPDATE_INTERVAL = 1 * 5 * 60 * 1000;
	int DEFAULT_FAVORITES_ID = -1;
	String LAST_UPDATE_TIMESTAMP = "LastUpdateTimestamp";
	String PREF_FILE = "PrefFile";
	String BROADCAST_UPDATE = "com.velrenix.android.txtm8.DATABASE_UPDATED";
	String DEFAULT_TIME_STAMP = "20121204000000";
	String TXTDATA_LIST_KEY = "textDataList";
	String CATDATA_LIST_KEY = "categoryDataList";
	String SUBCATDATA_LIST_KEY = "subcategoryDataList";
	String TIME_STAMP_KEY = "timestamp";
	String WS_USER_AGENT = "txtm8 Android";
	String WS_GetDataMethod = "getData";
	String WS_BASE_URL = "http://www.txtservice.example/txtm8/service.asmx/";
}

package com.fenviTec.houseLoanAgent.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本次安装的唯一标识
 */
public class UUIDUtils {
	private static final String PREFS_NAME = "device_uuid";
	private static final String KEY_UUID = "uuid";

	/**
	 * Made once as a random UUID and kept in SharedPreferences, so later calls give the same id.
	 */
	public static String getid(Activity ac) {
		// The MODE_PRIVATE file belongs to this app, so clearing the app's data gives a new id.
		SharedPreferences prefs = ac.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_UUID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// apply writes in the background, but the next getString already sees the new value.
			prefs.edit().putString(KEY_UUID, id).apply();
		}
		return id;
	}
}

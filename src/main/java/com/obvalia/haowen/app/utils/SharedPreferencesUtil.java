/*
 * Reads and writes simple values in one private preferences file named by NAME; missing keys come
 * back as an empty string, 0 or false.
 */
package com.obvalia.haowen.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	/**
	 * Not final, so reassigning it sends every later call to a different file.
	 */
	public static String NAME = "haowen";

	public static String getSPString(Context c, String key) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(
				NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}

	public static int getSPInt(Context c,String key) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, 0);
	}

	public static boolean getSPBoolean(Context c,String key) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, false);
	}

	public static void putSP(Context c,String key, String value) {
		SharedPreferences sharedPreferences =  c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously, and its success result is dropped.
		sharedPreferences.edit().putString(key, value).commit();
	}

	public static void putSP(Context c,String key, int value) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(key, value).commit();
	}

	public static void deleteSP(Context c) {
		// Removes every key in the file, not just the ones set through this class.
		c.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}

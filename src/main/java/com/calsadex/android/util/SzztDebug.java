/*
 * Writes the SDK's error messages to the Android log at error level.
 */
package com.calsadex.android.util;

import android.util.Log;

/**
 * Debug log of the SDK, written to the Android log.
 */
public class SzztDebug {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

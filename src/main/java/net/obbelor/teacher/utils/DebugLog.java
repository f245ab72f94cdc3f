/*
 * Forwards messages to android.util.Log; String.valueOf turns a null message into the text null.
 */
package net.obbelor.teacher.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void s(String msg) {
		Log.i("DebugLog", String.valueOf(msg));
	}
}

// Stand-in for the camera SDK's logger.
package com.zentalix.yuanjian.family.Utils;

import android.util.Log;

public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}

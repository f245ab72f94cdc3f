// Stand-in for the Vitamio player's logger, which no registry serves: writes to android.util.Log.
package io.vov.vitamio.utils;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}

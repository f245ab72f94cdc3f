// Stand-in for the old Umeng analytics/update SDK, which no registry serves.
// Nothing is reported or updated: events are only written to the log, the rest does nothing.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		Log.d("MobclickAgent", "event " + eventId);
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setAutoLocation(boolean autoLocation) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
	}
}

// Stand-in for the Umeng analytics SDK (newer generation), which no registry serves.
// Nothing is reported anywhere: events are only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
		Log.d("MobclickAgent", "event " + eventId);
	}

	public static void onPause(Context context) {
	}
}

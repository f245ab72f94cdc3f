/*
 * Logs the action of each broadcast it receives, and whether that action equals the boot-completed
 * action.
 */
package net.obbelor.teacher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StartUpReceiver extends BroadcastReceiver {
	private static final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("MyStartUpReceiver ", "onReceive intent.getAction()=" + intent.getAction());
		Log.d("MyStartUpReceiver ", "onReceive 22 =" + (intent.getAction().equals(ACTION_BOOT)));
		if (intent.getAction().equals(ACTION_BOOT)) { // boot
		}
	}
}

/*
 * Receives broadcasts and logs each action string, along with whether it equals the boot-completed
 * action that the system sends once the device has finished starting.
 */
package net.obbelor.teacher.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
* 监听开机完成的广播
*/
public class StartUpReceiver extends BroadcastReceiver {

	private static final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";//当手机开机完成后会发送一条广播
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("MyStartUpReceiver ", "onReceive intent.getAction()="+intent.getAction());
		Log.d("MyStartUpReceiver ", "onReceive 22 ="+intent.getAction().equals(ACTION_BOOT));
		if (intent.getAction().equals(ACTION_BOOT)) {
		}
	}

}

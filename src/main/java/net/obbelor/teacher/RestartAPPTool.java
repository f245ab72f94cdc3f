/*
 * Schedules the launcher intent with AlarmManager for delay milliseconds from now, then kills the
 * current process, so the app starts fresh when the alarm fires.
 */
package net.obbelor.teacher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** Ends the app's process and starts the app again after a delay. */
public class RestartAPPTool {

	public static void restartAPP(Context context, long delay) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent restart = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC, System.currentTimeMillis() + delay, restart);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

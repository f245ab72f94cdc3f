/*
 * Handles push broadcasts for three actions: a custom message arriving, a notification arriving,
 * and a notification being opened. Each branch parses the EXTRA JSON into a MessageNotification.
 * By its message_type, it then sends in-app broadcasts, stores a flag, records a message through
 * NotifyUtils, or picks the activity to open. For custom messages it builds and posts its own
 * notification on a high-importance channel. Types 4 and 5 are acted on only while AppSetting
 * reports an IM login.
 */
package net.obbelor.teacher.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.easemob.chatuidemo.NotifyUtils;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.CourseActivity;
import net.obbelor.teacher.MainActivity;
import net.obbelor.teacher.NotifyActivity;
import net.obbelor.teacher.R;
import net.obbelor.teacher.TeacherColumnActivity;
import net.obbelor.teacher.entities.MessageNotification;
import net.obbelor.teacher.utils.AppSetting;
import net.obbelor.teacher.utils.Utils;

import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

	/**
	 * Holds the entity parsed from the current broadcast. Every branch overwrites it before
	 * reading it.
	 */
	MessageNotification messageNotificationEntity;
	String message;

	/**
	 * The same id creates the channel and is later set on the notification. The two must match, or
	 * on API 26+ the notification has no channel.
	 */
	protected final static String CHANNEL_ID = "JG";

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sp = context.getSharedPreferences("obbelor_teacher",
				Context.MODE_PRIVATE);
		// Both values come from the private obbelor_teacher prefs. An empty token skips all
		// handling, and an empty uid skips everything after parsing.
		String token = sp.getString("token", "");
		String uid = sp.getString("uid", "");
		if (!Utils.isEmptyString(token)) {
			Bundle bundle = intent.getExtras();
			// The second string is the notification-received action that selects the middle
			// branch.
			String JPUSH_MESSAGE = "cn.jpush.android.intent.MESSAGE_RECEIVED";
			String JPUSH_EXTRA = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
			if (JPUSH_MESSAGE.equals(intent.getAction())) {
				message = bundle.getString("cn.jpush.android.MESSAGE");
				try {
					// A missing or malformed EXTRA string throws here and returns, so no broadcast
					// or notification follows.
					JSONObject appextraInfo = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					messageNotificationEntity = new MessageNotification(
							appextraInfo, false);
					messageNotificationEntity.extraMessage = message;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (!Utils.isEmptyString(uid)) {
					// Opens MainActivity by default. The branches below may replace it, and a
					// type-4 or type-5 message without an IM login matches no branch and keeps it.
					Intent intenta = new Intent(context, MainActivity.class);

					// Applied success or failure broadcasts the type as appliedstaus. It still
					// falls through to post a notification that opens MainActivity.
					if (messageNotificationEntity.message_type == MessageNotification.TYPE_APPLIED_SUCCESS
							|| messageNotificationEntity.message_type == MessageNotification.TYPE_APPLIED_FAIT) {
						Intent action = new Intent(
								"net.obbelor.teacher.service.updateapplied");
						action.putExtra("appliedstaus",
								messageNotificationEntity.message_type);
						context.sendBroadcast(action);
					} else if (messageNotificationEntity.message_type == 4&&AppSetting.getInstance(context).isIMLogined()) {
						
						// A null message is replaced by an empty string here, so the record reads
						// as the user name followed by the colon.
						NotifyUtils.addMessage("item_notify",messageNotificationEntity.uname+"："+(message==null?"":message), true, System.currentTimeMillis());
						context.sendBroadcast(new Intent(
								"net.obbelor.teacher.service.frame_home_receiver")
								.putExtra("TYPE", 4));
						intenta = new Intent(context, NotifyActivity.class);
					 
					} else if (messageNotificationEntity.message_type == 5 && AppSetting.getInstance(context).isIMLogined()) {
						
						NotifyUtils.addMessage("item_course",message, true,System.currentTimeMillis());
						context.sendBroadcast(new Intent(
								"net.obbelor.teacher.service.frame_home_receiver")
								.putExtra("TYPE", 1));
						intenta = new Intent(context, CourseActivity.class);
					} else if (messageNotificationEntity.message_type == 1) {
						// Type 1 sends two home broadcasts: one carrying counts of 1, then one
						// with TYPE 3.
						Intent actionused = new Intent(
								"net.obbelor.teacher.service.frame_home_receiver");
						actionused.putExtra("grouwn_count", 1);
						actionused.putExtra("interact_count", 1);
						context.sendBroadcast(actionused);
						context.sendBroadcast(new Intent(
								"net.obbelor.teacher.service.frame_home_receiver")
								.putExtra("TYPE", 3));
					} else if (messageNotificationEntity.message_type == 3) {
						// Type 3 only stores picture_new as true and returns, so no notification
						// is posted for it.
						savePicNew(context, true);
						return;
					} else if (messageNotificationEntity.message_type == 2) {
						// Type 2 opens the teacher column screen with type "teacher".
						intenta = new Intent(context,
								TeacherColumnActivity.class);
						intenta.putExtra("type", "teacher");
					}

					intenta.putExtra("MSG", message);
					NotificationManager notification = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);

					// On API 26 and above the channel is created first, and the notification built
					// below is posted on it.
					if (Build.VERSION.SDK_INT >= 26) {
						// Creating a channel whose id already exists keeps its importance, lights
						// and vibration as first set, so later changes here don't reach existing
						// installs.
						NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,"消息提醒", NotificationManager.IMPORTANCE_HIGH);
						mChannel.enableLights(true);
						mChannel.setLightColor(Color.RED);
						mChannel.enableVibration(true);
						mChannel.setShowBadge(true);
						mChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L,  400L, 300L, 200L, 400L});
						notification.createNotificationChannel(mChannel);
						
					}
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

						mBuilder.setSmallIcon(R.drawable.ic_launcher);
						mBuilder.setTicker(context.getString(R.string.notification_ticker));
						mBuilder.setContentTitle(messageNotificationEntity.msgtype);

						// The prefix depends on the type. Type 1 with uname "Li" and message "hi"
						// gives "Lihi", type 4 gives "Li：hi", and any other type gives just "hi".
						String content = (messageNotificationEntity.message_type == 1 ? messageNotificationEntity.uname: messageNotificationEntity.message_type == 4 ? messageNotificationEntity.uname + "："
										: "") + message;
						mBuilder.setContentText(content);
						// Request code 0 with FLAG_UPDATE_CURRENT reuses a pending intent for an
						// equal target intent and swaps in the new MSG extra.
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intenta, PendingIntent.FLAG_UPDATE_CURRENT);
						mBuilder.setContentIntent(contentIntent);
						mBuilder.setWhen(System.currentTimeMillis());
						mBuilder.setAutoCancel(true);
						mBuilder.setDefaults(Notification.DEFAULT_ALL);
						Notification n = mBuilder.getNotification();
						// On API 26+ the built notification is rebuilt through recoverBuilder so
						// it carries the channel id.
						if (Build.VERSION.SDK_INT >= 26)
							n = Notification.Builder.recoverBuilder(context, n).setChannelId(CHANNEL_ID).build();
						// All posts use ObbelorApplication.notificationId, and a post with an id
						// still shown replaces that notification.
						notification.notify(ObbelorApplication.notificationId, n);

				}
			} else if (JPUSH_EXTRA.equals(intent.getAction())) {
				try {
					// This branch only parses and broadcasts; it posts no notification of its own.
					JSONObject appextraInfo = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					messageNotificationEntity = new MessageNotification(appextraInfo, true);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				if (!Utils.isEmptyString(uid)) {
					Intent intenta = new Intent(context, MainActivity.class);

					if (messageNotificationEntity.message_type == MessageNotification.TYPE_APPLIED_SUCCESS ||
							messageNotificationEntity.message_type == MessageNotification.TYPE_APPLIED_FAIT) {
						Intent action = new Intent("net.obbelor.teacher.service.updateapplied");
						action.putExtra("appliedstaus", messageNotificationEntity.message_type);
						context.sendBroadcast(action);
					} else if (messageNotificationEntity.message_type == 4&&AppSetting.getInstance(context).isIMLogined()) {

						// Home TYPE values here: type 4 sends 4, type 5 sends 5, type 1 sends 3
						// after the counts, and type 2 sends 6.
						context.sendBroadcast(new Intent("net.obbelor.teacher.service.frame_home_receiver").putExtra("TYPE", 4));
					} else if (messageNotificationEntity.message_type == 5&&AppSetting.getInstance(context).isIMLogined()) {

						context.sendBroadcast(new Intent("net.obbelor.teacher.service.frame_home_receiver").putExtra("TYPE", 5));
					} else if (messageNotificationEntity.message_type == 1) {

						Intent actionused = new Intent("net.obbelor.teacher.service.frame_home_receiver");
						actionused.putExtra("grouwn_count", 1);
						actionused.putExtra("interact_count", 1);
						context.sendBroadcast(actionused);
						context.sendBroadcast(new Intent("net.obbelor.teacher.service.frame_home_receiver").putExtra("TYPE", 3));
					} else if (messageNotificationEntity.message_type == 2) {
						context.sendBroadcast(new Intent("net.obbelor.teacher.service.frame_home_receiver").putExtra("TYPE", 6));
					}
					intenta.putExtra("MSG", message);

				}

			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {

				try {
					// If parsing fails while a uid is stored, MainActivity is still opened before
					// returning.
					JSONObject appextraInfo = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					messageNotificationEntity = new MessageNotification(appextraInfo, true);
				} catch (Exception e) {
					e.printStackTrace();
					if (!Utils.isEmptyString(uid)) {
						context.startActivity(new Intent(context, MainActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
					}
					return;
				}

				if (!Utils.isEmptyString(uid)) {
					Intent intenta = new Intent(context, MainActivity.class);

					Log.e("pushlog", "当前通知type："+messageNotificationEntity.message_type);
					if (messageNotificationEntity.message_type == MessageNotification.TYPE_APPLIED_SUCCESS ||
							messageNotificationEntity.message_type == MessageNotification.TYPE_APPLIED_FAIT) {
						Intent action = new Intent("net.obbelor.teacher.service.updateapplied");
						action.putExtra("appliedstaus", messageNotificationEntity.message_type);
						context.sendBroadcast(action);
					} else if (messageNotificationEntity.message_type == 4 && AppSetting.getInstance(context).isIMLogined()) {

						// Types 4 and 5 both broadcast TYPE 0 on open, then open their own
						// screens.
						context.sendBroadcast(new Intent("net.obbelor.teacher.service.frame_home_receiver").putExtra("TYPE", 0));
						intenta = new Intent(context, NotifyActivity.class);
					} else if (messageNotificationEntity.message_type == 5 && AppSetting.getInstance(context).isIMLogined()) {

						context.sendBroadcast(new Intent("net.obbelor.teacher.service.frame_home_receiver").putExtra("TYPE", 0));
						intenta = new Intent(context, CourseActivity.class);
					} else if (messageNotificationEntity.message_type == 1) {

						Intent actionused = new Intent("net.obbelor.teacher.service.frame_home_receiver");
						actionused.putExtra("grouwn_count", 1);
						actionused.putExtra("interact_count", 1);
						context.sendBroadcast(actionused);
						context.sendBroadcast(new Intent("net.obbelor.teacher.service.frame_home_receiver").putExtra("TYPE", 3));
					} else if (messageNotificationEntity.message_type == 2) {

						intenta = new Intent(context, TeacherColumnActivity.class);
					}
					// NEW_TASK is needed to start an activity from a receiver's context.
					// SINGLE_TOP reuses the target if it is already on top.
					intenta.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intenta);
				}

			}
		}
	}

	/**
	 * Stores the picture_new flag in the obbelor_teacher preferences. commit writes it
	 * synchronously, and its boolean result is ignored.
	 */
	public static void savePicNew(Context context, boolean isnew) {
		SharedPreferences sp = context.getSharedPreferences("obbelor_teacher", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("picture_new", isnew);
		editor.commit();
	}
}

/*
 * Cancels a status-bar notification through NotificationManager; the id parameter shadows the
 * static field, so the id passed in is cancelled.
 */
package net.obbelor.teacher.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 状态栏提示框
 * 
 * 
 */
public class NotificationUtils {

  private static int notification_id = 87654321;

  /**
   * 关闭状态栏通知
   * 
   * @param mContext
   */
  public static void cancelNotification(Context mContext, int notification_id) {
    NotificationManager mNM =
        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    mNM.cancel(notification_id);

  }

}

/*
 * Gives one shared object for saving message notifications and reading their counts for a login
 * user. Both calls go through the static dbHelper field, which must be assigned before either
 * method runs.
 */
package net.obbelor.teacher.db;

import net.obbelor.teacher.entities.MessageNotification;

public class MessageNotificationCenter {
    /**
     * Static and assigned outside this class. While it is null, both methods throw
     * NullPointerException.
     */
    public static DBAdapter dbHelper;
    static MessageNotificationCenter messageNotificationCenter = null;

    /**
     * The instance is created on the first call and returned on every later call.
     */
    public static MessageNotificationCenter getInstance() {
        if (messageNotificationCenter == null) {
            messageNotificationCenter = new MessageNotificationCenter();
        }
        return messageNotificationCenter;
    }

    public boolean saveMessageNotification(MessageNotification messageNotificationEntity,
            String loginUid) {
        return dbHelper.saveMessage(messageNotificationEntity, loginUid);
    }

    public int[] getMessageNotification(String login_uid) {
        return dbHelper.getNotificationMessage(login_uid);
    }

}

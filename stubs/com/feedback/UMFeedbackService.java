// Stand-in for the Umeng feedback SDK, which no registry serves. There is no feedback
// service behind it, so no reply ever arrives and nothing is shown.
package com.feedback;

import android.content.Context;

public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}

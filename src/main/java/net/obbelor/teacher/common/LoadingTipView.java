package net.obbelor.teacher.common;

import android.app.ProgressDialog;
import android.content.Context;

/** One modal progress dialog at a time; dismiss does nothing when none is showing. */
public class LoadingTipView {
	private static ProgressDialog dialog;

	public static void showProgressDialog(Context context, String message) {
		dismiss(context);
		dialog = ProgressDialog.show(context, null, message, true, false);
	}

	public static void dismiss(Context context) {
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
			dialog = null;
		}
	}
}

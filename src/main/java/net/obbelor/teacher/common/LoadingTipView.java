package net.obbelor.teacher.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** One progress dialog at a time, closed by the activity that shows it. */
public class LoadingTipView {
	private static ProgressDialog dialog;

	public static void showProgressDialog(Context context, String message) {
		if (dialog != null)
			dialog.dismiss();
		dialog = ProgressDialog.show(context, "", message, true, true);
	}

	/** Does nothing when this activity shows no dialog. */
	public static void dismiss(Activity activity) {
		if (dialog != null && dialog.getOwnerActivity() == activity) {
			dialog.dismiss();
			dialog = null;
		}
	}
}

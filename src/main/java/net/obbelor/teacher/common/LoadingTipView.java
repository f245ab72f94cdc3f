package net.obbelor.teacher.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载提示：每次只显示一个进度框。
 */
public class LoadingTipView {
	private static ProgressDialog dialog;

	public static void showProgressDialog(Context context, String msg) {
		dismiss(context);
		dialog = ProgressDialog.show(context, null, msg, true, true);
	}

	public static void dismiss(Context context) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}
}

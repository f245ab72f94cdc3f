package net.obbelor.teacher.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 页面上的加载提示框，同一时刻只有一个
 */
public class LoadingTipView {

	private static ProgressDialog sDialog;
	private static Context sOwner;

	public static void showProgressDialog(Context context, String msg) {
		dismiss(sOwner);
		sDialog = new ProgressDialog(context);
		sDialog.setMessage(msg);
		sDialog.show();
		sOwner = context;
	}

	/** 关闭 context 打开的提示框；context 为 null 或没有打开时不做什么 */
	public static void dismiss(Context context) {
		if (sDialog != null && context != null && context == sOwner) {
			sDialog.dismiss();
			sDialog = null;
			sOwner = null;
		}
	}
}

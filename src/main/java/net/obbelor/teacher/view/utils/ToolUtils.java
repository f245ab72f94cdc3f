/*
 * Reports network connectivity by passing the context to NetWorkUtils.isNetConnect.
 */
package net.obbelor.teacher.view.utils;

import android.content.Context;

import net.obbelor.teacher.utils.NetWorkUtils;

public class ToolUtils {

	public static boolean isNetworkAvailable(Context context) {
		return NetWorkUtils.isNetConnect(context);
	}
}

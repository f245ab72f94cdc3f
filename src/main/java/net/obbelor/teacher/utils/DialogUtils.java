/*
 * Builds an untitled dialog from the custom input layout, already shown, as wide as the screen and
 * with a transparent background, sets its title text and returns it to the caller.
 */
package net.obbelor.teacher.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.R;

/**
 * @说明： 公用对话框
 */
public class DialogUtils {
	/**
	 * 自定义有editext的对话框
	 * 
	 * @param context
	 */
	public static Dialog getCustomInputDialog(Context context,String _title) {
		Dialog dialog = new Dialog(context);
		// requestFeature must come before the dialog is shown or given content, or Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		// The width is set after show, on the shown window's attributes, to
		// ObbelorApplication.screenWidth.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = ObbelorApplication.screenWidth;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setContentView(R.layout.dialog_custom_input);
		// Touches outside do not dismiss it, so the caller has to close it.
		dialog.setCanceledOnTouchOutside(false);
		TextView tv_title = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
		tv_title.setText(_title);
		return dialog;
	}
}

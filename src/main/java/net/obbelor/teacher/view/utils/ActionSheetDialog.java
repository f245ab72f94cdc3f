/*
 * Builds a dialog in code that sits at the bottom of the screen: a white column holds a container
 * for the added items, with a fixed cancel row below it. builder must run before any other call,
 * because it creates the dialog and the container the other methods use. Items appear in the order
 * they are added, and show opens the sheet.
 */
package net.obbelor.teacher.view.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.obbelor.teacher.R;

/**
 * 底部弹出的操作列表：逐项添加，末尾是“取消”；点一项后关闭并回调 which（从 1 起）。
 */
public class ActionSheetDialog {
	public enum SheetItemColor {
		/**
		 * Hex colours, parsed by Color.parseColor when a row is built.
		 */
		Blue("#037BFF"), Red("#FD4A2E");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private final Context context;
	private Dialog dialog;
	private LinearLayout items;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		root.addView(items);
		TextView cancel = item(context.getString(R.string.cancel), "#333333");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(cancel);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The cancel row sits outside the item container and is not counted, so the first added
		// item reports 1 and the second reports 2.
		final int which = items.getChildCount() + 1;
		TextView item = item(text, color.color);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		items.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}

	private TextView item(String text, String color) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.parseColor(color));
		view.setGravity(Gravity.CENTER);
		// Text size is in scaled pixels and padding in raw pixels, so rows grow with the font
		// setting but not with screen density.
		view.setTextSize(18);
		view.setPadding(0, 30, 0, 30);
		return view;
	}
}

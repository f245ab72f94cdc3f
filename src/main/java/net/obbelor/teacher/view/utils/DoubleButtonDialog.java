/*
 * A dialog without a title that holds a message and two buttons, reused for every show. Each show
 * call writes the message and button labels and rebinds both buttons. Each button closes the
 * dialog and then runs its listener, if one was given.
 */
package net.obbelor.teacher.view.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.obbelor.teacher.R;

/**
 * 两个按钮的确认框，点任一按钮后关闭。
 */
public class DoubleButtonDialog extends Dialog {

	public DoubleButtonDialog(Context context) {
		super(context);
		// The no-title feature must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_double_button);
	}

	/** 确定执行 onConfirm，取消只关闭 */
	public void showDialog(String msg, View.OnClickListener onConfirm) {
		show(msg, R.string.dialog_ok, onConfirm, R.string.dialog_cancel, null);
	}

	/** 保存执行 first，不保存执行 second */
	public void showTwoDialog(String msg, View.OnClickListener first, View.OnClickListener second) {
		show(msg, R.string.dialog_save, first, R.string.dialog_discard, second);
	}

	private void show(String msg, int firstText, View.OnClickListener first, int secondText,
			View.OnClickListener second) {
		((TextView) findViewById(R.id.dialog_message)).setText(msg);
		bind((Button) findViewById(R.id.dialog_first), firstText, first);
		bind((Button) findViewById(R.id.dialog_second), secondText, second);
		show();
	}

	private void bind(Button button, int text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// A null listener, as for cancel in showDialog, only closes the dialog.
				if (listener != null)
					listener.onClick(v);
			}
		});
	}
}

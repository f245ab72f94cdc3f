/*
 * Inflates popup_photo_source into a full-width, focusable window and shows it from the
 * constructor, so parent must already be attached to a window. Each of the three items dismisses
 * the window; only camera and album post a message to handler.
 */
package net.obbelor.teacher.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import net.obbelor.teacher.CourseMessage;
import net.obbelor.teacher.R;

/**
 * 图片来源选择，创建即在 parent 底部弹出：拍照发消息 17，从相册选择发消息 18。
 */
public class PopupWindows extends PopupWindow implements View.OnClickListener {
	private final Handler handler;

	public PopupWindows(Context context, View parent, Handler handler) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_photo_source, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.handler = handler;
		setBackgroundDrawable(new ColorDrawable(0));
		getContentView().findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		getContentView().findViewById(R.id.item_popupwindows_photo).setOnClickListener(this);
		getContentView().findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Cancel matches neither id and falls through to dismiss, so the handler receives no
		// message.
		if (v.getId() == R.id.item_popupwindows_camera)
			handler.sendEmptyMessage(CourseMessage.PHOTOGRAPH);
		else if (v.getId() == R.id.item_popupwindows_photo)
			handler.sendEmptyMessage(CourseMessage.OPENPHONE);
		dismiss();
	}
}

/*
 * VIEWS and IDS are parallel arrays, so the view at index i reports the category id at the same
 * index, and a new entry needs both arrays changed together. The window is built focusable with a
 * transparent background so that a tap outside closes it. onClick always dismisses the window
 * after reporting.
 */
package net.obbelor.teacher.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import net.obbelor.teacher.R;
import net.obbelor.teacher.interfaces.CustomClickEvent;

/**
 * 选择菜谱类别：点一项回调 actionClick(id)，id 为 3 主食、6 大荤、7 小荤、8 蔬菜、9 汤、10 小吃，取消为 0。
 */
public class Course_PopupWindow implements View.OnClickListener {
	private static final int[] VIEWS = { R.id.course_pop_staple, R.id.course_pop_big_stroke,
			R.id.course_pop_small_stroke, R.id.course_pop_vegetable, R.id.course_pop_soup,
			R.id.course_pop_snack, R.id.course_pop_cancel };
	private static final int[] IDS = { 3, 6, 7, 8, 9, 10, 0 };
	private final CustomClickEvent.ClickListener clickListener;

	private final PopupWindow window;

	public Course_PopupWindow(Context context, CustomClickEvent.ClickListener clickListener,
			CustomClickEvent.ItemClickListener itemClickListener) {
		window = new PopupWindow(LayoutInflater.from(context).inflate(R.layout.popup_course, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.clickListener = clickListener;
		// A background, even a fully transparent one, is what lets the focusable popup close on an
		// outside tap.
		window.setBackgroundDrawable(new ColorDrawable(0));
		for (int id : VIEWS)
			window.getContentView().findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each listed view matches exactly one entry, so one callback is made before the window
		// closes, and cancel reports 0.
		for (int i = 0; i < VIEWS.length; i++)
			if (v.getId() == VIEWS[i])
				clickListener.actionClick(IDS[i]);
		dismiss();
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public boolean isShowing() {
		return window.isShowing();
	}

	public void dismiss() {
		window.dismiss();
	}
}

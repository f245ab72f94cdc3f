/*
 * Adds no behaviour of its own; the constructor hands the activity, class list and listener
 * straight to ClassPopupWindow.
 */
package net.obbelor.teacher.common;

import android.app.Activity;

import java.util.List;

import net.obbelor.teacher.entities.ClassnameEntity;
import net.obbelor.teacher.interfaces.CustomClickEvent;

/**
 * 班级选择下拉框，即 ClassPopupWindow
 */
public class ParentManagerPopupWindow extends ClassPopupWindow {

	public ParentManagerPopupWindow(Activity activity, List<ClassnameEntity> classes,
			CustomClickEvent.ItemClickListener listener) {
		super(activity, classes, listener);
	}
}

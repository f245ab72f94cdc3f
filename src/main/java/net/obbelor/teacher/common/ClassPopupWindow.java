/*
 * Lists the cname of each ClassnameEntity in order, full width and content height, on a white
 * background. The tapped row's position picks the entity from the same list.
 */
package net.obbelor.teacher.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.entities.ClassnameEntity;
import net.obbelor.teacher.interfaces.CustomClickEvent;

/**
 * Drop-down list of the teacher's classes by name. A tap closes it and hands the chosen
 * ClassnameEntity to actionItemClick(Object).
 */
public class ClassPopupWindow extends PopupWindow {

	public ClassPopupWindow(Activity activity, final List<ClassnameEntity> classes,
			final CustomClickEvent.ItemClickListener listener) {
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		List<String> names = new ArrayList<String>();
		for (ClassnameEntity c : classes)
			names.add(c.getCname());
		// The list is built with the activity context so that its rows take the activity's theme.
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is closed before the callback, so the listener runs with it already
				// dismissed.
				dismiss();
				listener.actionItemClick(classes.get(position));
			}
		});
		setContentView(list);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Being focusable with outside touch and a background lets the back key or a tap outside
		// close the popup.
		setFocusable(true);
		setOutsideTouchable(true);
	}
}

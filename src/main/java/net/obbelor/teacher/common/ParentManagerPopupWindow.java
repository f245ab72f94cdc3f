package net.obbelor.teacher.common;

import android.content.Context;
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
 * 班级选择下拉框：点选一个班级后回调 actionItemClick(ClassnameEntity) 并关闭
 */
public class ParentManagerPopupWindow extends PopupWindow {

	public ParentManagerPopupWindow(Context context, final List<ClassnameEntity> classes,
			final CustomClickEvent.ItemClickListener listener) {
		super(context);
		List<String> names = new ArrayList<String>();
		for (ClassnameEntity c : classes) {
			names.add(c.getCname());
		}
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				listener.actionItemClick(classes.get(position));
			}
		});
		setContentView(list);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOutsideTouchable(true);
		setFocusable(true);
	}
}

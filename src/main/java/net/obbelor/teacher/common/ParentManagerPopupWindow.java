package net.obbelor.teacher.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.ClassnameEntity;
import net.obbelor.teacher.interfaces.CustomClickEvent;

/**
 * 标题栏下的班级列表：点一个班级即关闭并回调 actionItemClick(班级)。
 */
public class ParentManagerPopupWindow extends PopupWindow {

	public ParentManagerPopupWindow(Context context, final List<ClassnameEntity> classList,
			final CustomClickEvent.ItemClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_class_list, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(0));
		ListView list = (ListView) getContentView().findViewById(R.id.class_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_class_name, R.id.class_name);
		for (ClassnameEntity c : classList)
			adapter.add(c.getCname());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				listener.actionItemClick(classList.get(position));
			}
		});
	}
}

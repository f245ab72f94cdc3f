/*
 * Builds a white ListView of class names in code and hosts it in a full-width, focusable,
 * outside-touchable window. A tap closes the window first and then hands the chosen
 * ClassAlbumEntity to the listener, so the window is already dismissed when the listener runs.
 */
package net.obbelor.teacher.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.ClassAlbumEntity;
import net.obbelor.teacher.interfaces.CustomClickEvent;

/**
 * 班级选择弹窗：列出班级名称，点选后交给 listener 并关闭。
 */
public class SelectClassPopupWindow extends PopupWindow {

	public SelectClassPopupWindow(Context context, final List<ClassAlbumEntity> classList,
			final CustomClickEvent.ItemClickListener listener) {
		super(context);
		ListView listView = new ListView(context);
		listView.setBackgroundResource(android.R.color.white);
		listView.setAdapter(new ArrayAdapter<ClassAlbumEntity>(context, R.layout.item_simple_text, R.id.tv, classList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The cast needs item_simple_text's root to be the tv TextView. The default
				// toString text is then replaced by cname.
				View view = super.getView(position, convertView, parent);
				((android.widget.TextView) view).setText(getItem(position).cname);
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				listener.actionItemClick(classList.get(position));
			}
		});
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Together with the transparent background below, this lets a touch outside the list
		// dismiss the window.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}
}

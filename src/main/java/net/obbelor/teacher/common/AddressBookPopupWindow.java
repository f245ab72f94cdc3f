/*
 * Builds a full-width list of group names in the same order as groupList, so a tapped position
 * indexes straight back into that list.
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

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.entities.AddressBookGroupEntity;
import net.obbelor.teacher.interfaces.CustomClickEvent;

/**
 * 通讯录分组选择：列出各分组名，点选后回调分组及其位置并关闭。
 */
public class AddressBookPopupWindow extends PopupWindow {

	public AddressBookPopupWindow(Context context, final List<AddressBookGroupEntity> groupList,
			final CustomClickEvent.ItemClickListener listener) {
		super(context);
		List<String> names = new ArrayList<String>();
		for (AddressBookGroupEntity group : groupList) {
			names.add(group.getCname());
		}
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed before the callback runs, so the listener sees it already
				// closed.
				dismiss();
				listener.actionItemClick(groupList.get(position), position);
			}
		});
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is set along with focusable and outside touchable so that a tap outside or
		// the back key closes the popup. On older platforms, a PopupWindow without a background
		// ignores both.
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setFocusable(true);
		setOutsideTouchable(true);
	}
}

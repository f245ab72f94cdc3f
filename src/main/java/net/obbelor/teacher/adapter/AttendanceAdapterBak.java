/*
 * Supplies rows for a PBaseAdapter by registering itself as the PBaseViewI callback, over a list
 * of DataEntity items. Each row uses the student attendance layout, and its views are cached in a
 * ViewHandler stored in the view tag.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.AttendanceEntity;
import net.obbelor.teacher.entities.DataEntity;
import net.obbelor.teacher.interfaces.PBaseViewI;

@SuppressWarnings("unused")
public class AttendanceAdapterBak extends PBaseAdapter implements PBaseViewI {

	private ArrayList<DataEntity> list;

	public AttendanceAdapterBak(Context _mContext,
			ArrayList<DataEntity> _list) {
		super(_mContext, _list);
		list = _list;
		// Registers this object with the base adapter as the callback that builds row views.
		setPBaseViewI(this);
	}

	/**
	 * A new row is inflated only when there is no view to recycle; otherwise the cached
	 * ViewHandler is read back from the tag.
	 */
	@Override
	public View getView(Context mContext, int position, View convertView,
			ViewGroup parent) {
		ViewHandler m;
		// Each element is cast to AttendanceEntity, so the list must hold AttendanceEntity
		// instances or a ClassCastException is thrown.
		AttendanceEntity entity = (AttendanceEntity) list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_attendance_student, null);
			m = new ViewHandler();
			m.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.item_attendance_checkbox);
			m.img_photo = (ImageView) convertView
					.findViewById(R.id.item_attendance_img);
			m.tv_name = (TextView) convertView
					.findViewById(R.id.item_attendance_name);
			m.tv_status = (TextView) convertView
					.findViewById(R.id.item_attendance_status);
			m.tv_time = (TextView) convertView
					.findViewById(R.id.item_attendance_time);
			convertView.setTag(m);
		} else {
			m = (ViewHandler) convertView.getTag();
		}
		return convertView;
	}

	class ViewHandler {
		public CheckBox mCheckBox;
		public ImageView img_photo;
		public TextView tv_name;
		public TextView tv_status;
		public TextView tv_time;
	}

}

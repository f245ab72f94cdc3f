/*
 * Binds one class attendance record to a row: name, total students, attended count and leave count
 * as text, plus the attendance rate string unchanged.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;

import com.net.abblibrary.adapter.CommonAdapter;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.ClassAttendEntity;

public class ClassAttendAdapter extends CommonAdapter<ClassAttendEntity> {

	public ClassAttendAdapter(Context _context, List<ClassAttendEntity> _datas,
			int _layoutId) {
		super(_context, _datas, _layoutId);
	}

	@Override
	public void convert(com.net.abblibrary.adapter.ViewHolder vh, ClassAttendEntity e) {
		vh.setText(R.id.tv_class_name, e.getName());
		vh.setText(R.id.tv_stu_num, e.getNum() + "");
		vh.setText(R.id.tv_stu_real_num, e.getStuAttend() + "");
		vh.setText(R.id.tv_stu_leave_num, e.getLeaveNum() + "");
		vh.setText(R.id.tv_stu_attend_rate, e.getAttendRate());
	}

}

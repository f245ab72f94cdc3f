/*
 * Binds one leave record to a row through the library adapter's convert callback. The row shows
 * the name, a leave-type label, the time string as given, and the day count followed by 天.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;

import com.net.abblibrary.adapter.CommonAdapter;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.SuserEntity;

public class AttendOffListAdapter extends CommonAdapter<SuserEntity> {

	public AttendOffListAdapter(Context _context, List<SuserEntity> _datas,
			int _layoutId) {
		super(_context, _datas, _layoutId);
	}

	@Override
	public void convert(com.net.abblibrary.adapter.ViewHolder vh, SuserEntity se) {

		vh.setText(R.id.item_leave_name, se.getName());
		vh.setText(R.id.item_leave_type, getTypeStr(se.getLeavetype()));
		vh.setText(R.id.item_leave_time, se.getDTime());
		vh.setText(R.id.item_leave_days, se.getDays()+"天");
	}

	/**
	 * 根据类型号获取对应的文字说明
	 */
	@SuppressWarnings("unused")
	private String getTypeStr(int i){
		// Codes 0, 1 and 2 map to the three labels; any other code gives an empty string, so the
		// type field is left blank rather than failing.
		String ss = "";
		switch (i) {
		case 0:
			ss = "事假";
			break;
		case 1:
			ss = "病假";
			break;
		case 2:
			ss = "其他";
			break;
		default:
			break;
		}
		return ss;
	}
	
}

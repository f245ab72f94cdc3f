/*
 * Lists Join_CAddressEntity names in the platform's one-line row, whose root is a TextView, so
 * getView casts it directly. The list is held by reference and must not be null, because getCount
 * reads its size.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.obbelor.teacher.entities.Join_CAddressEntity;

/**
 * 地区选择列表：每行显示一个省、市或区的名称
 */
public class ChooseAddressAdapter extends BaseAdapter {
	private ArrayList<Join_CAddressEntity> list;
	private Context context;

	public ChooseAddressAdapter(ArrayList<Join_CAddressEntity> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated. Recycled rows are reused, and every row gets its text set
		// again.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}

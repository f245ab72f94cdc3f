/*
 * Shows the cname of each AddressBookGroupEntity in the platform's one-line TextView row. A null
 * list gives no rows.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.obbelor.teacher.entities.AddressBookGroupEntity;

/**
 * Class list of the growth tab: one row per class name.
 */
public class GrowupClassAdapter extends BaseAdapter {
	private Context context;
	private List<AddressBookGroupEntity> classList;

	public GrowupClassAdapter(Context context, List<AddressBookGroupEntity> list) {
		this.context = context;
		this.classList = list;
	}

	/**
	 * Only swaps the list. The caller must call notifyDataSetChanged itself for the view to
	 * redraw.
	 */
	public void setDataSet(List<AddressBookGroupEntity> list) {
		this.classList = list;
	}

	@Override
	public int getCount() {
		return classList == null ? 0 : classList.size();
	}

	@Override
	public Object getItem(int position) {
		return classList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated rows are reused and only their text is reset, so every row needs nothing but a
		// cname.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView).setText(classList.get(position).getCname());
		return convertView;
	}
}

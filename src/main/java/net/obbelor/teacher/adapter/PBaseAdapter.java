/*
 * Supplies counts and items from the DataEntity list, where null means no rows, and leaves the
 * building of every row to the PBaseViewI.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.obbelor.teacher.entities.DataEntity;
import net.obbelor.teacher.interfaces.PBaseViewI;

/** A list adapter over DataEntity rows whose row views come from the PBaseViewI it is given. */
public class PBaseAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<DataEntity> mList;
	private PBaseViewI pBaseViewI;

	public PBaseAdapter(Context context, ArrayList<DataEntity> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Must be called before the list is shown, because getView calls pBaseViewI without a null
	 * check.
	 */
	public void setPBaseViewI(PBaseViewI viewI) {
		pBaseViewI = viewI;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The PBaseViewI gets the position but not the DataEntity, so it must hold the data it
		// draws itself.
		return pBaseViewI.getView(mContext, position, convertView, parent);
	}
}

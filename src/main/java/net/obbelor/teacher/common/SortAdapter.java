/*
 * Backs an address-book ListView from a list of AddressBookEntity, which updateListView replaces
 * as a whole. For each row, getView finds the first index whose sort letter has the same first
 * character, and only that row shows the letter heading. The list must therefore already be
 * grouped by sort letter.
 */
package net.obbelor.teacher.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.AddressBookEntity;

/**
 * 按字母排序的通讯录列表：每个字母的第一行上方显示该字母。
 */
public class SortAdapter extends BaseAdapter {
	private List<AddressBookEntity> list;
	private final Context mContext;

	public SortAdapter(Context mContext, List<AddressBookEntity> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 数据变化时调用此方法更新列表 */
	public void updateListView(List<AddressBookEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_address_sort, null);
		}
		AddressBookEntity mContent = list.get(position);
		TextView tvLetter = (TextView) view.findViewById(R.id.tv_letter);
		String letter = mContent.getSortLetters();
		// Example: for B, B, C, the row at 1 finds the first B at 0 and hides its heading, while
		// the row at 2 is the first C and shows it. Both branches set visibility because views are
		// recycled.
		if (position == getPositionForSection(letter.charAt(0))) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(letter);
		} else {
			tvLetter.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.tv_name)).setText(mContent.getName());
		return view;
	}

	/** 该首字母第一次出现的位置，没有则为 -1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// The scan is linear, so each getView costs time in proportion to the list length.
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}

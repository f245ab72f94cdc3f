/*
 * Shows each AddressBookEntity as a recipient row, with the head image loaded by the shared
 * ImageLoader and the name below it. The list passed in is kept by reference, so the caller
 * changes it and then calls notifyDataSetChanged to redraw.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.AddressBookEntity;

/**
 * 通讯录搜索结果：头像和姓名，列表为空（null）时没有行。
 */
public class AddressBookListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<AddressBookEntity> mList;

	public AddressBookListAdapter(Context context, List<AddressBookEntity> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null check. It is reached only for positions below
		// getCount, which is 0 when the list is null.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recipient_child, parent, false);
			// The recipient layout has a select control, which is hidden once for each inflated
			// row. Recycled rows keep it gone.
			convertView.findViewById(R.id.select).setVisibility(View.GONE);
		}
		AddressBookEntity entity = mList.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(entity.getName());
		ImageLoader.getInstance().displayImage(entity.getUrl(), (ImageView) convertView.findViewById(R.id.userHead));
		return convertView;
	}
}

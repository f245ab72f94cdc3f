/*
 * Fills a reusable item_familyinfo row for each ReceivedEntity, loading hurl into the head image
 * with AbbBaseAdapter's shared loader and options. An empty or failed URL therefore shows the
 * portrait placeholder. A null list gives no rows.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.ReceivedEntity;

/**
 * Grid of the receivers of a growth record: head picture and name.
 */
public class ReceivedAdapter extends AbbBaseAdapter {
	private Context context;
	private List<ReceivedEntity> list;

	public ReceivedAdapter(Context context, List<ReceivedEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_familyinfo, parent, false);
		ReceivedEntity entity = list.get(position);
		// Loading is asynchronous, and the loader ties each request to its ImageView, so a
		// recycled row ends up showing its current entity's image.
		imageLoader.displayImage(entity.hurl, (ImageView) convertView.findViewById(R.id.iv_head), displayImageOptions);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(entity.sname);
		return convertView;
	}
}

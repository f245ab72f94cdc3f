/*
 * Builds album rows from a list of string maps, reading the keys "id", "name", "count" and "path"
 * from each. Each row shows the id, a name cut down to its last slash segment, a count formatted
 * through a string resource, and a thumbnail. A path containing "default" shows the bundled camera
 * drawable, and any other path is loaded through ImageManager at 100 by 100. setDataSet only swaps
 * the list reference and does not call notifyDataSetChanged itself.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.utils.ImageManager;

public class CustomAlbumListViewAdapter extends BaseAdapter {
	private static final String TAG = CustomAlbumListViewAdapter.class
			.getSimpleName();

	/**
	 * Read by every getter and by getView; when null, getCount reports zero rows.
	 */
	private List<HashMap<String, String>> mList;
	private Context mContext;

	public CustomAlbumListViewAdapter(Context mContext,
			List<HashMap<String, String>> mDataSet) {
		this.mContext = mContext;
		this.mList = mDataSet;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row caches its four child views in a ViewHolder on the row's tag, so a recycled
		// row skips the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.custom_album_list_item, null);

			viewHolder.ivClassImage = (ImageView) convertView
					.findViewById(R.id.iv_class_image);
			viewHolder.tvClassId = (TextView) convertView
					.findViewById(R.id.tv_class_id);
			viewHolder.tvClassName = (TextView) convertView
					.findViewById(R.id.tv_class_name);
			viewHolder.tvClassCount = (TextView) convertView
					.findViewById(R.id.tv_class_count);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvClassId.setText(mList.get(position).get("id"));
		// The last segment is used only when the split gives more than two parts: "a/b/c" shows
		// "c", while "a/b" splits into two parts and shows "a/b" whole.
		String[] nameStr = mList.get(position).get("name").split("/");
		if(nameStr.length > 2){
			viewHolder.tvClassName.setText(nameStr[nameStr.length - 1]);
		}else{
			viewHolder.tvClassName.setText(mList.get(position).get("name"));
		}
		// The stored count fills the first placeholder in the custom_album_pic_count string.
		String count = String.format(
				mContext.getString(R.string.custom_album_pic_count),
				mList.get(position).get("count"));
		viewHolder.tvClassCount.setText(count);

		String path;
		// A position past the list falls back to a name containing "default", so the bundled image
		// is chosen below.
		if (mList != null && mList.size() > position)
			path = mList.get(position).get("path");
		else
			path = "camera_default";
		// contains matches "default" anywhere in the path; the same drawable is also the
		// placeholder ImageManager shows for the other paths.
		if (path.contains("default")) {
			viewHolder.ivClassImage.setImageResource(R.drawable.camera_default);
		} else {
			ImageManager.from(mContext).displayImage(
					viewHolder.ivClassImage, path, R.drawable.camera_default,
					100, 100);
		}
		return convertView;
	}

	public void setDataSet(List<HashMap<String, String>> mDataSet) {
		this.mList = mDataSet;
	}

	class ViewHolder {
		ImageView ivClassImage;
		TextView tvClassId;
		TextView tvClassName;
		TextView tvClassCount;

	}
}

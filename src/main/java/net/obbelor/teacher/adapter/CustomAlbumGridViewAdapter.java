/*
 * Shows local picture paths in a grid, loading each through ImageManager at 100 by 100 with a
 * camera placeholder. Each cell's checked state is read from the selected list on every bind. The
 * adapter never writes to that list: a tap only updates the cover and calls the listener. The list
 * therefore stays as it is unless the listener changes it.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import net.obbelor.teacher.R;
import net.obbelor.teacher.utils.ImageManager;

/**
 * 本地图片网格：每格一张图，点按切换选中；选中状态取自 selected 列表。
 */
public class CustomAlbumGridViewAdapter extends BaseAdapter {
	/**
	 * Gets the tapped cell's toggle and cover views, its position, its path and the toggle's state
	 * after the tap.
	 */
	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, ImageView imageView, int position, String path, boolean isChecked);
	}

	private final Context mContext;
	private final ArrayList<String> mPictures;
	private final ArrayList<String> mSelected;
	private OnItemClickListener mListener;

	public CustomAlbumGridViewAdapter(Context context, ArrayList<String> pictures, ArrayList<String> selected) {
		mContext = context;
		mPictures = pictures;
		mSelected = selected;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mPictures.size();
	}

	@Override
	public Object getItem(int position) {
		return mPictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_album_grid_item, parent, false);
		final String path = mPictures.get(position);
		final ImageView cover = (ImageView) convertView.findViewById(R.id.iv_cover);
		final ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.tb_select);
		ImageManager.from(mContext).displayImage((ImageView) convertView.findViewById(R.id.iv_picture), path,
				R.drawable.camera_default, 100, 100);
		// The state must be set on every bind, because a recycled cell still holds the toggle and
		// cover state of the path it showed before.
		boolean checked = mSelected.contains(path);
		toggle.setChecked(checked);
		cover.setSelected(checked);
		// A fresh listener is set on each bind so that a recycled toggle reports the current
		// position and path, not those of its earlier row.
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ToggleButton has already flipped its checked state by the time onClick runs, so
				// isChecked gives the new state.
				cover.setSelected(toggle.isChecked());
				if (mListener != null)
					mListener.onItemClick(toggle, cover, position, path, toggle.isChecked());
			}
		});
		return convertView;
	}
}

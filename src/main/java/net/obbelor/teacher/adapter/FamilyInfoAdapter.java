/*
 * Lists a student's family members, each row showing a head image loaded with Universal Image
 * Loader and a name. A type of "1" appends the father label to the name, "2" appends the mother
 * label, and any other value shows the plain name. The loader instance and display options are
 * built once in the constructor and shared by every row.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.StudentInfoEntity;

public class FamilyInfoAdapter extends BaseAdapter {
	private static final String TAG = FamilyInfoAdapter.class.getSimpleName();
	private Context mContext;
	/**
	 * May be null, in which case getCount returns zero.
	 */
	private List<StudentInfoEntity> mFamilyInfoList;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;

	public FamilyInfoAdapter(Context mContext,
			List<StudentInfoEntity> mFamilyInfoList) {
		this.mContext = mContext;
		this.mFamilyInfoList = mFamilyInfoList;

		imageLoader = ImageLoader.getInstance();
		// The portrait drawable is shown for an empty URI, while loading and on failure. RGB_565
		// uses two bytes per pixel instead of four, IN_SAMPLE_INT downsamples by an integer
		// factor, and images are cached on disk only, not in memory.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.portrait)
				.showImageOnFail(R.drawable.portrait)
				.showImageOnLoading(R.drawable.portrait)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mFamilyInfoList == null ? 0 : mFamilyInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFamilyInfoList == null ? null : mFamilyInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row stores its views in a ViewHolder on the tag, and a recycled row reads them
		// back from it.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.family_info_list_item, null);
			viewHolder.ivHead = (ImageView) convertView
					.findViewById(R.id.iv_head);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		mFamilyInfoList.get(position).getPid();
		String headUrl = mFamilyInfoList.get(position).getHurl();
		// displayImage runs on every bind, so a recycled ImageView is pointed at the new URL and
		// shows the portrait until that image arrives.
		imageLoader.displayImage(headUrl, viewHolder.ivHead, displayImageOptions);
		// Calling equals on the literal lets a null type fall through to the plain-name branch
		// without an exception.
		if ("1".equals(mFamilyInfoList.get(position).getType())) {
			viewHolder.tvName.setText(mFamilyInfoList.get(position).getName()
					+ " " + mContext.getString(R.string.family_father));
		} else if ("2".equals(mFamilyInfoList.get(position).getType())) {
			viewHolder.tvName.setText(mFamilyInfoList.get(position).getName()
					+ " " + mContext.getString(R.string.family_mother));
		} else {
			viewHolder.tvName.setText(mFamilyInfoList.get(position).getName());
		}

		return convertView;
	}

	class ViewHolder {
		ImageView ivHead;
		TextView tvName;
	}
}

/*
 * Binds a list of camera entities to rows of the video_list_item layout. getView inflates a row
 * once and stores its child views in a ViewHolder kept as the view's tag, so a recycled row reads
 * that holder back instead of searching again. Each row shows the entity's description and a fixed
 * label. setDataSet only replaces the list reference and does not call notifyDataSetChanged.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.HKCameras;

public class HKVideoAdapter extends BaseAdapter {
	
	private List<HKCameras> mVideoList;
	private Context mContext;
	
	public HKVideoAdapter(Context context, List<HKCameras> videoList) {
		mContext = context;
		mVideoList = videoList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget asks for no rows and getView is never reached
		// with a null list.
		return mVideoList == null ? 0 : mVideoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mVideoList == null ? null : mVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflation and child lookups happen only for a new row; a recycled convertView
			// already carries its holder in the tag.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.video_list_item, null);
			holder = new ViewHolder();
			holder.llVideoListItem = (LinearLayout) convertView
					.findViewById(R.id.ll_video_list_item);
			holder.tvVideoPcode = (TextView) convertView
					.findViewById(R.id.tv_video_id);
			holder.tvVideoPname = (TextView) convertView
					.findViewById(R.id.tv_video_name);
			holder.ivVideoLive = (ImageView) convertView
					.findViewById(R.id.iv_video_live);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.llVideoListItem.setVisibility(View.VISIBLE);
		HKCameras videoEntity = mVideoList.get(position);
		holder.tvVideoPname.setText(videoEntity.getDesc());
		// The id text view gets the same fixed label for every camera, not a value taken from the
		// entity.
		holder.tvVideoPcode.setText("直播视频点");

		return convertView;
	}

	public void setDataSet(List<HKCameras> videoList) {
		mVideoList = videoList;
	}

    
	public static class ViewHolder {

		LinearLayout llVideoListItem;
		TextView tvVideoPcode;
		TextView tvVideoPname;
		ImageView ivVideoLive;
		
	}
}

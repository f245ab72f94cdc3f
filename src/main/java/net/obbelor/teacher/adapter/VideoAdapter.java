/*
 * Binds a list of TGCameras to video_list_item rows. Each row shows the camera's device name and a
 * status line derived from its online flag and on/off switch value. Rows reuse inflated views
 * through a ViewHolder kept in the view tag. setDataSet only replaces the list reference and does
 * not call notifyDataSetChanged.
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
import net.obbelor.teacher.entities.TGCameras;

public class VideoAdapter extends BaseAdapter {
	
	private List<TGCameras> mVideoList;
	private Context mContext;
	
	public VideoAdapter(Context context, List<TGCameras> videoList) {
		mContext = context;
		mVideoList = videoList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView's unguarded mVideoList.get is only reached when
		// a list is set.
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
		// A new row is inflated and its children looked up once; recycled rows take the cached
		// holder from the tag.
		if (convertView == null) {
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
		TGCameras videoEntity = mVideoList.get(position);
		holder.tvVideoPname.setText(videoEntity.getDevice_name());
		int online = videoEntity.getOnline(); // 是否在线 0：不在线 1：在线
		int status = videoEntity.getDevicestatus(); // 摄像头开关 0：开 1：关闭
		// Three outcomes: online 1 with status 0 says live viewing is possible; online 1 with
		// status 1 says the camera is switched off; any other online value says offline, whatever
		// the status. For example, online 0 with status 0 gives the offline text.
		if (online == 1 && status == 0) {
			holder.tvVideoPcode.setText("摄像头在线，可以直播");
		} else if (online == 1 && status == 1) {
			holder.tvVideoPcode.setText("摄像头关闭中，无法直播");
		} else {
			holder.tvVideoPcode.setText("摄像头不在线");
		}

		return convertView;
	}

	/**
	 * Swaps the backing list only; the count and rows follow it on the next redraw of the widget.
	 */
	public void setDataSet(List<TGCameras> videoList) {
		mVideoList = videoList;
	}

    
	public static class ViewHolder {

		LinearLayout llVideoListItem;
		TextView tvVideoPcode;
		TextView tvVideoPname;
		ImageView ivVideoLive;
		
	}
}

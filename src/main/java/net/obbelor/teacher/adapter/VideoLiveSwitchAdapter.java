/*
 * Lists cameras with an on/off switch per row, for use inside VideoLiveSwitchActivity. Offline
 * cameras show a not-started label in place of the switch. For online cameras, the checkbox
 * reflects getDevicestatus, and a tap flips that status on the entity and calls the activity's
 * openOrCloseCamera. The context passed in must be that activity, because the click handler casts
 * mContext to it.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.VideoLiveSwitchActivity;
import net.obbelor.teacher.entities.TGCameras;

public class VideoLiveSwitchAdapter extends BaseAdapter {
	
	private List<TGCameras> mVideoSwitchList;
	private Context mContext;
	
	public VideoLiveSwitchAdapter(Context context, List<TGCameras> videoSwitchList) {
		mContext = context;
		mVideoSwitchList = videoSwitchList;
	}

	@Override
	public int getCount() {
		return mVideoSwitchList == null ? 0 : mVideoSwitchList.size();
	}

	@Override
	public Object getItem(int position) {
		return mVideoSwitchList == null ? null : mVideoSwitchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_live_switch_list_item, null);
			holder = new ViewHolder();
			holder.tvSwitchName = (TextView) convertView.findViewById(R.id.tv_switch_name);
			holder.tvSwitchLabel = (TextView) convertView.findViewById(R.id.tv_switch_label);
			holder.cbSwitch = (CheckBox)convertView.findViewById(R.id.cb_switch);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener can read and update this row's entity after getView
		// returns.
		final TGCameras mTGCamera = mVideoSwitchList.get(position);
		holder.tvSwitchName.setText(mTGCamera.getDevice_name());
		int online = mTGCamera.getOnline(); // 是否在线 0：不在线 1：在线
		// Any online value other than 1 counts as offline and hides the switch.
		if (online != 1) {
			holder.tvSwitchLabel.setVisibility(View.VISIBLE);
			holder.cbSwitch.setVisibility(View.GONE);
			holder.tvSwitchLabel.setText(R.string.camera_not_start);
		} else {
			holder.tvSwitchLabel.setVisibility(View.GONE);
			holder.cbSwitch.setVisibility(View.VISIBLE);
			
			final int status = mTGCamera.getDevicestatus();  // 摄像头开关 0：开 1：关闭
			// Status 0 means on and maps to checked; any other value leaves the box unchecked.
			if (status == 0) { // 打开
				holder.cbSwitch.setChecked(true);
			} else { // 关闭
				holder.cbSwitch.setChecked(false);
			}
			
			// Replaced on every bind so a recycled checkbox acts on the camera now shown in this
			// row; it re-reads the entity, not the captured status, so repeated taps alternate.
			holder.cbSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VideoLiveSwitchActivity videoLiveSwitch = (VideoLiveSwitchActivity) mContext;
					// Decides from the camera's current status, which the previous tap flipped. The
					// entity is flipped first, then the activity is asked to close (false) or open
					// (true) the camera.
					if (mTGCamera.getDevicestatus() == 0) { // 打开
						mTGCamera.setDevicestatus(1);
						videoLiveSwitch.openOrCloseCamera(false, mTGCamera);
						
					} else { // 关闭
						mTGCamera.setDevicestatus(0);
						videoLiveSwitch.openOrCloseCamera(true, mTGCamera);
					}
				}
			});
		}

		return convertView;
	}

	
	public static class ViewHolder {

		TextView tvSwitchName;
		TextView tvSwitchLabel;
        CheckBox cbSwitch;
        
        /**
         * Exposes the cached checkbox so code holding a row's holder can reach its switch.
         */
        public CheckBox getSwitchCheckBox() {
        	return cbSwitch;
        }
		
	}
}

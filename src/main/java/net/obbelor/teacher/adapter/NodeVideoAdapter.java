/*
 * Lists videos in one of two modes chosen by mVideotype. In mode 1 (on-demand), each row is a
 * NodeVideoEntity labelled by getName. In any other mode (live), row 0 is a header built from the
 * single NodeVideoLiveEntity, and rows 1..n show list entries shifted by one and labelled by
 * getVname. getCount, getItem and getView must all apply that same offset. Every row uses one
 * layout whose header and item sections are shown or hidden per position, and setDataSet replaces
 * the list, the live entity and the mode together.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.NodeVideoEntity;
import net.obbelor.teacher.entities.NodeVideoLiveEntity;
import net.obbelor.teacher.utils.Utils;

/** 
 * 设备列表
 */
public class NodeVideoAdapter extends BaseAdapter {
	
	private static final String TAG = NodeVideoAdapter.class.getSimpleName();
	private List<NodeVideoEntity> mNodeVideoList;
    private NodeVideoLiveEntity mNodeVideoLiveEntity;
	private int mVideotype;
	private Context mContext;
    
    public NodeVideoAdapter(Context context, List<NodeVideoEntity> nodeVideoList, NodeVideoLiveEntity nodeVideoLiveEntity, int videotype) {
		this.mContext = context;
		this.mNodeVideoList = nodeVideoList;
		this.mNodeVideoLiveEntity = nodeVideoLiveEntity;
		this.mVideotype = videotype;
	}

	@Override
	public int getCount() {
        int count;
	    // Mode 1 has no header, so the count equals the list size, or 0 for a null list.
	    if (mVideotype == 1) {
            count = mNodeVideoList == null ? 0 : mNodeVideoList.size();
        } else {
            // Live mode always keeps the header row: a null list gives 1, and a list of 3 gives 4.
            count = mNodeVideoList == null ? 1 : mNodeVideoList.size() + 1;
        }

	    return count;
	}

	@Override
	public Object getItem(int position) {
	    // Stays null when the list is null in mode 1, or when the live entity itself is null at
	    // position 0.
	    Object entity = null;

        if (mVideotype == 1) {
            if (mNodeVideoList != null) {
                entity =  mNodeVideoList.get(position);
            }
        } else {
            // Position 0 is the header; any position p above 0 maps to list index p-1, so position
            // 3 returns mNodeVideoList.get(2).
            if (position == 0) {
                entity = mNodeVideoLiveEntity;
            } else {
                if (mNodeVideoList != null) {
                    entity =  mNodeVideoList.get(position - 1);
                }
            }
        }

		return entity;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.node_video_list_item, null);
			holder = new ViewHolder();
			holder.rlNodeVideoLive = (RelativeLayout)convertView.findViewById(R.id.rl_node_video_live);
			holder.rlDivider = (RelativeLayout)convertView.findViewById(R.id.rl_divider);
			holder.tvNodeVideoLive = (TextView)convertView.findViewById(R.id.tv_node_video_live);
			holder.ivNodeVideoLive = (ImageView)convertView.findViewById(R.id.iv_node_video_live);
			holder.llNodeVideoListItem = (LinearLayout)convertView.findViewById(R.id.ll_node_video_list_item);
			holder.tvNodeVideoPname = (TextView)convertView.findViewById(R.id.tv_node_video_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

        // Every branch sets the visibility of all sections, because a recycled row may previously
        // have been a header or an item.
        if (mVideotype == 1){ // 点播
            holder.rlNodeVideoLive.setVisibility(View.GONE);
            holder.rlDivider.setVisibility(View.GONE);
            holder.llNodeVideoListItem.setVisibility(View.VISIBLE);
            // In mode 1 getCount is 0 for a null list, so this lookup is only reached with a
            // non-null list.
            NodeVideoEntity nodeVideoEntity = mNodeVideoList.get(position);
            holder.tvNodeVideoPname.setText(nodeVideoEntity.getName());
        } else if (position == 0){  // 直播第一个条目
            holder.rlNodeVideoLive.setVisibility(View.VISIBLE);
            holder.rlDivider.setVisibility(View.VISIBLE);
            holder.llNodeVideoListItem.setVisibility(View.GONE);

            // Live viewing is offered only if the live entity exists and Utils.transformBoolean
            // returns true for both getIslive and getIsonline. Otherwise the icon and divider are
            // hidden and the no-live text is shown.
            if (mNodeVideoLiveEntity != null
                    && Utils.transformBoolean(mNodeVideoLiveEntity.getIslive())
                    && Utils.transformBoolean(mNodeVideoLiveEntity.getIsonline())) {
                holder.ivNodeVideoLive.setVisibility(View.VISIBLE);
                holder.tvNodeVideoLive.setText(R.string.look_onlive_video);
            } else {
                holder.ivNodeVideoLive.setVisibility(View.GONE);
                holder.rlDivider.setVisibility(View.GONE);
                holder.tvNodeVideoLive.setText(R.string.no_onlive_video);
            }
        } else {  // 直播非第一个条目
            holder.rlNodeVideoLive.setVisibility(View.GONE);
            holder.rlDivider.setVisibility(View.GONE);
            holder.llNodeVideoListItem.setVisibility(View.VISIBLE);
            // Shifted by one to skip the header, so position 1 shows the first list entry; with a
            // null list the count is 1 and only the header is requested.
            NodeVideoEntity nodeVideoEntity = mNodeVideoList.get(position - 1);
            holder.tvNodeVideoPname.setText(nodeVideoEntity.getVname());
        }

		return convertView;
	}

	/**
	 * Replaces all three inputs at once so count, item lookup and binding agree on the same mode
	 * and data; it does not call notifyDataSetChanged.
	 */
	public void setDataSet(List<NodeVideoEntity> nodeVideoList, NodeVideoLiveEntity nodeVideoLiveEntity, int videotype) {
		this.mNodeVideoList = nodeVideoList;
		this.mNodeVideoLiveEntity = nodeVideoLiveEntity;
		mVideotype = videotype;
	}

    
	public static class ViewHolder {

		RelativeLayout rlNodeVideoLive;
		RelativeLayout rlDivider;
        TextView tvNodeVideoLive;
        ImageView ivNodeVideoLive;
		LinearLayout llNodeVideoListItem;
		TextView tvNodeVideoPname;
		
	}
}

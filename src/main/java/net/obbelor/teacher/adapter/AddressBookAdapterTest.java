/*
 * Feeds an expandable contact list. Each group from the supplied list becomes a header row showing
 * its name and member count. Each member becomes a child row with a name, a role label and a head
 * image loaded through the shared ImageLoader. Clicking a child copies the group's cname onto the
 * member and passes it to the hosting AddressBookActivity. The adapter also answers the
 * pinned-header callbacks of IphoneTreeView: it computes a header state for each position,
 * relabels the header and stores a click status for each group in a map.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;

import net.obbelor.teacher.AddressBookActivity;
import net.obbelor.teacher.R;
import net.obbelor.teacher.common.IphoneTreeView;
import net.obbelor.teacher.entities.AddressBookEntity;
import net.obbelor.teacher.entities.AddressBookGroupEntity;
import net.obbelor.teacher.utils.Utils;

public class AddressBookAdapterTest extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {
	private Context mContext;
	public static final int ItemHeight = 48;
	public static final int PaddingLeft = 36;
	private List<AddressBookGroupEntity> mGroupList;
	private ExpandableListView mExpandableListView;
	/**
	 * Holds the status recorded for each group position by onHeadViewClick; a group that was never
	 * clicked reads back as 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap;
	private int myPaddingLeft = 0;
	private IphoneTreeView iphoneTreeView;
	private ImageLoader imageLoader=null;
	private DisplayImageOptions displayImageOptions=null;
	public AddressBookAdapterTest(Context context,
                                  List<AddressBookGroupEntity> groupList, IphoneTreeView iphoneTreeView) {
		mContext = context;
		mGroupList = groupList;
		this.iphoneTreeView = iphoneTreeView;
		groupStatusMap = new HashMap<Integer, Integer>();
		imageLoader=ImageLoader.getInstance();
		// One options object is reused for every head image: the portrait drawable is shown while
		// loading, on failure and for an empty URI, and RGB_565 decodes at 2 bytes per pixel.
		displayImageOptions=new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.portrait)
				.showImageOnFail(R.drawable.portrait).showImageOnLoading(R.drawable.portrait).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * Returns null only when the group list or the group entry is null; an out-of-range position
	 * throws from List.get.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		final List<AddressBookEntity> mMemberList;
		if (null != mGroupList) {
			AddressBookGroupEntity aMemberGroup = mGroupList
					.get(groupPosition);
			if (aMemberGroup != null) {
				mMemberList = aMemberGroup.getChildList();
				return mMemberList.get(childPosition);
			}
		}
		return null;
	}

	/**
	 * The child id is the index within its group, so the same id appears in different groups.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call instead of reusing convertView, so this holder
		// lasts only for the current call.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.item_recipient_child, null);
		final ChildViewHolder viewHolder = new ChildViewHolder();
		viewHolder.ivHead= (ImageView) convertView.findViewById(R.id.userHead);
		viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
		viewHolder.cbSelect = (CheckBox) convertView.findViewById(R.id.select);
		viewHolder.tvRole = (TextView) convertView.findViewById(R.id.role);
		// The row layout has a selection checkbox, but this list always hides it.
		viewHolder.cbSelect.setVisibility(View.GONE);
		final List<AddressBookEntity> mMemberList;
		mMemberList = mGroupList.get(groupPosition).getChildList();
		// userType 0 gets the family label whatever its position. Other users get a staff label
		// from position 1 to 4; for example, position 3 gives the assistant_director string. Any
		// other position leaves the role blank.
		if (mMemberList.get(childPosition).getUserType() == 0) {
			viewHolder.tvName.setText(mMemberList.get(childPosition).getName());
			viewHolder.tvRole.setText(mContext.getString(R.string.family));
		} else {
			viewHolder.tvName.setText(mMemberList.get(childPosition).getName());
			int role = mMemberList.get(childPosition).getPosition();
			String roleName = "";
			if (role == 1) {
				roleName = mContext.getString(R.string.teacher);
			} else if (role == 2) {
				roleName = mContext.getString(R.string.school_doctor);
			} else if (role == 3) {
				roleName = mContext.getString(R.string.assistant_director);
			} else if (role == 4) {
				roleName = mContext.getString(R.string.director);
			}
			viewHolder.tvRole.setText(roleName);
		}

		String  headUrl=mMemberList.get(childPosition).getUrl();
		headUrl = Utils.transformHeadUrl(headUrl);
		imageLoader.displayImage(headUrl, viewHolder.ivHead,displayImageOptions);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMemberList != null && mMemberList.size() > 0) {
					// The context must be an AddressBookActivity, or this cast throws
					// ClassCastException.
					AddressBookActivity addressBookTimeline = (AddressBookActivity) mContext;
					AddressBookEntity childEntity = mMemberList
							.get(childPosition);
					// The member entity is changed to carry its group's cname before the activity
					// receives it, so the receiver reads the group name from the member itself.
					childEntity.setCname(mGroupList.get(groupPosition).getCname());
					addressBookTimeline.onChildItemClick(childEntity);
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns 0 when the list, the group or its child list is null, so a missing member list still
	 * shows as a header with no rows.
	 */
	public int getChildrenCount(int groupPosition) {
		List<AddressBookEntity> mMemberList;
		int count = 0;
		if (null != mGroupList) {
			AddressBookGroupEntity group = mGroupList.get(groupPosition);
			if (group != null) {
				mMemberList = group.getChildList();
				if (mMemberList != null) {
					count = mMemberList.size();
				}
			}
		}
		return count;
	}

	public Object getGroup(int groupPosition) {
		return mGroupList == null ? null : mGroupList.get(groupPosition);
	}

	public int getGroupCount() {
		return mGroupList == null ? 0 : mGroupList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	public static class ViewHolder {
		RelativeLayout rlGroup;
		ImageView expandImage;
		TextView groupName;
	}
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Unlike child rows, group rows are recycled: the holder is created once for each inflated
		// view and fetched back through the tag.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_addressbook_list, null);
			holder = new ViewHolder();
			holder.rlGroup = (RelativeLayout) convertView.findViewById(R.id.rl_item_group);
			holder.expandImage = (ImageView) convertView.findViewById(R.id.iv_expand);
			holder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressBookGroupEntity entity = mGroupList.get(groupPosition);
		// The label is the name followed by the member count; for example, cname "Class 2" with 3
		// children shows "Class 2(3)".
		holder.groupName.setText(entity.getCname() + "(" + entity.getChildList().size() + ")");
		
		// Both branches set the icon because a recycled view may still carry the other state.
		if (isExpanded) {
			holder.expandImage.setImageResource(R.drawable.ico_expand_down);
		} else {
			holder.expandImage.setImageResource(R.drawable.ico_expand_up);
		}
		
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !iphoneTreeView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}
	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		// Builds the same name(count) label as getGroupView and writes it into the header's
		// group_name view.
		String groupName= mGroupList.get(groupPosition).getCname() + "(" + mGroupList.get(groupPosition).getChildList().size() + ")";
		((TextView) header.findViewById(R.id.group_name)).setText(groupName);
	}
	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// Replaces any earlier status stored for this group.
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	class ChildViewHolder {
	    CheckBox cbSelect;
	    TextView tvName;
	    TextView tvRole;
	    ImageView ivHead;
	}

	public void setDataSet(Context context,
			List<AddressBookGroupEntity> groupList) {
		// Only the references are replaced; nothing here notifies the list view.
		mContext = context;
		mGroupList = groupList;
		
	}

}

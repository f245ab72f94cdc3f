/*
 * Feeds an animated expandable list with two groups of student attendance entries, held in the
 * list passed to setData. Group 0 is shown as not yet recorded and group 1 as recorded, with the
 * time taken from ctime or otime depending on type. When operations are enabled, group 0 rows get
 * checkboxes, and the group 0 header offers select-all, invert and an OK button that calls
 * AttendanceFragment.sendData. A long press on a group 1 row opens a confirm dialog that calls
 * doRepealData. The header checkboxes of group 0 are kept in fields so that toggling a single
 * child can uncheck them.
 */
package net.obbelor.teacher.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.common.AnimatedExpandableListView;
import net.obbelor.teacher.entities.AttendanceEntity;
import net.obbelor.teacher.entities.AttendanceGroupEntity;
import net.obbelor.teacher.fragment.AttendanceFragment;

public class AttendanceAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * "1" selects the enter-garden titles and ctime; any other value, including null, selects the
	 * exit-garden titles and otime.
	 */
	private String type;
	private Fragment mFragment;
	private ImageLoader imageLoader;
	/**
	 * Set in getGroupView when the group 0 header is bound, so these stay null until that header
	 * has been drawn once.
	 */
	private CheckBox mCheckBoxAll;
	private CheckBox mCheckBoxInvert;

	public AttendanceAdapter(Context _context, Fragment _mFragment, String type) {
		this.inflater = LayoutInflater.from(_context);
		this.context = _context;
		this.mFragment = _mFragment;
		this.type = type;
		imageLoader = ImageLoader.getInstance();
	}

	private List<AttendanceGroupEntity> groups;
	/**
	 * When false, every checkbox, the OK button and the long-press revoke are hidden or left
	 * unset, leaving a read-only view.
	 */
	private boolean isCanOp = true;

	public void setCanOp(boolean _isCanOp) {
		this.isCanOp = _isCanOp;
	}

	public void setData(List<AttendanceGroupEntity> items) {
		groups = items;
	}

	/**
	 * Returns null only when there are no groups at all; otherwise it indexes the list directly
	 * and lets the group entity resolve the child.
	 */
	@Override
	public AttendanceEntity getChild(int groupPosition, int childPosition) {
		return groups == null || groups.size() == 0 ? null : groups.get(
				groupPosition).getAttendanceEntity(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * The animated list calls this for real child rows; every branch below re-sets visibility and
	 * text because convertView may be a recycled row from the other group.
	 */
	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final AttendanceEntity item = getChild(groupPosition,
				childPosition);
		ChildHolder m;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_attendance_student,
					null);
			m = new ChildHolder();
			m.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.item_attendance_checkbox);
			m.img_photo = (ImageView) convertView
					.findViewById(R.id.item_attendance_img);
			m.tv_name = (TextView) convertView
					.findViewById(R.id.item_attendance_name);
			m.tv_status = (TextView) convertView
					.findViewById(R.id.item_attendance_status);
			m.tv_time = (TextView) convertView
					.findViewById(R.id.item_attendance_time);
			convertView.setTag(m);
		} else {
			m = (ChildHolder) convertView.getTag();
		}
		m.tv_name.setText(item.getName());
		// Copies the entity's select flag onto the checkbox, so a recycled row never shows the
		// previous row's check state.
		if (item.isSelect()) {
			m.mCheckBox.setChecked(true);
			item.setSelect(true);
		} else {
			m.mCheckBox.setChecked(false);
			item.setSelect(false);
		}
		if (isCanOp) {
			if (groupPosition == 0) {
				m.mCheckBox.setVisibility(View.VISIBLE);
				m.tv_time.setVisibility(View.INVISIBLE);
				m.tv_status.setText("未点名");
				final ChildHolder holder = m;
				m.mCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A manual toggle no longer matches a bulk choice, so both header boxes
						// are cleared first; the box's new state is then written back to the
						// entity.
						cancelSelect();
						if (holder.mCheckBox.isChecked()) {
							holder.mCheckBox.setChecked(true);
							item.setSelect(true);
						} else {
							holder.mCheckBox.setChecked(false);
							item.setSelect(false);
						}
					}
				});
				// Drops any revoke listener left on a recycled view that was last used for a group
				// 1 row.
				convertView.setOnLongClickListener(null);
			} else if (groupPosition == 1) {
				m.mCheckBox.setVisibility(View.INVISIBLE);
				m.tv_time.setVisibility(View.VISIBLE);
				if("1".equals(type)){
					m.tv_time.setText(getTime((item.getCtime())));
				}else{
					m.tv_time.setText(getTime((item.getOtime())));
				}
				m.tv_status.setText("已点名");
				if (isCanOp) {
					convertView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							showDialog(item);
							return true;
						}
					});
				}
			}
		} else {
			if (groupPosition == 0) {
				m.mCheckBox.setVisibility(View.INVISIBLE);
				m.tv_time.setVisibility(View.INVISIBLE);
				m.tv_status.setText("未点名");
			} else if (groupPosition == 1) {
				m.mCheckBox.setVisibility(View.INVISIBLE);
				m.tv_time.setVisibility(View.VISIBLE);
				if("1".equals(type)){
					m.tv_time.setText(getTime((item.getCtime())));
				}else{
					m.tv_time.setText(getTime((item.getOtime())));
				}
				m.tv_status.setText("已点名");
			}
		}
		// Loads the photo asynchronously from the URL into the row's image view through the shared
		// ImageLoader instance.
		imageLoader.displayImage(item.getHurl(), m.img_photo);
		return convertView;
	}

	/**
	 * Treats a 10-digit string as epoch seconds and any other length as milliseconds, then formats
	 * it as HH:mm:ss in the device time zone; for example, "1500000000" becomes 1500000000000 ms.
	 * Null or non-numeric input throws inside the try block and yields an empty string.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(String timeStr) {
		String s = "";
		try {
			Long time = Long.parseLong(timeStr);
			if (timeStr.length() == 10) {
				time *= 1000;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			Date dt = new Date(time);
			s = sdf.format(dt);
		} catch (Exception e) {
		}
		return s;

	}

	/**
	 * Returns 0 when no data is set; otherwise the count comes from the group entity's size.
	 */
	@Override
	public int getRealChildrenCount(int groupPosition) {
		return groups == null ? 0 : groups.get(groupPosition).size();
	}

	/**
	 * Returns null for a position past the end instead of throwing.
	 */
	@Override
	public AttendanceGroupEntity getGroup(int groupPosition) {
		return groups != null && groupPosition < groups.size() ? groups
				.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Unchecks the remembered group 0 header boxes; the null checks cover the time before that
	 * header has been bound.
	 */
	private void cancelSelect() {
		if (mCheckBoxAll != null) {
			mCheckBoxAll.setChecked(false);
		}
		if (mCheckBoxInvert != null) {
			mCheckBoxInvert.setChecked(false);
		}
	}

	/**
	 * Header views are cached in a GroupHolder through the view tag, so listeners are re-attached
	 * on every bind and always capture the current holder.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, final ViewGroup parent) {
		AttendanceGroupEntity item = getGroup(groupPosition);
		final GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.item_group_title, parent,
					false);
			holder.title = (TextView) convertView.findViewById(R.id.tv_check);
			holder.tvNum = (TextView) convertView
					.findViewById(R.id.tv_check_num);
			holder.btnOK = (Button) convertView.findViewById(R.id.btn_ok);
			holder.mCheckBoxAll = (CheckBox) convertView
					.findViewById(R.id.check_all_selection);
			holder.mCheckBoxInvert = (CheckBox) convertView
					.findViewById(R.id.check_invert_selection);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		if (isCanOp) {
			// A group flagged isCheckGroup gets no bulk controls, even when operations are
			// enabled.
			if (item.isCheckGroup()) {
				holder.btnOK.setVisibility(View.INVISIBLE);
				holder.mCheckBoxAll.setVisibility(View.INVISIBLE);
				holder.mCheckBoxInvert.setVisibility(View.INVISIBLE);
			} else {
				if (!item.isCheckGroup()) {
					holder.btnOK.setVisibility(View.VISIBLE);
					holder.mCheckBoxAll.setVisibility(View.VISIBLE);
					holder.mCheckBoxInvert.setVisibility(View.VISIBLE);

					final GroupHolder holder1 = holder;

					// Checking select-all clears invert and selects every entry in group 0;
					// unchecking it deselects them all. notifyDataSetInvalidated then forces the
					// child rows to rebind from the entity flags.
					holder.mCheckBoxAll.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (holder1.mCheckBoxAll.isChecked()) {
								holder1.mCheckBoxInvert.setChecked(false);
								groups.get(0).selectAll();
							} else {
								if (!holder1.mCheckBoxAll.isChecked()) {
									groups.get(0).unSelectAll();
								}
							}
							notifyDataSetInvalidated();
						}
					});
					// Only the transition to checked inverts the group 0 selection; unchecking
					// invert leaves the selection unchanged.
					holder.mCheckBoxInvert.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (holder1.mCheckBoxInvert.isChecked()) {
								holder1.mCheckBoxAll.setChecked(false);
								groups.get(0).selectInvert();
								notifyDataSetChanged();
							}
						}
					});
					// Sends the current selection through the fragment, then clears both header
					// boxes; nothing happens when the fragment is not an AttendanceFragment.
					holder.btnOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mFragment instanceof AttendanceFragment) {
								((AttendanceFragment) mFragment).sendData();
								cancelSelect();
							}
						}
					});
				}
			}
		} else {
			holder.btnOK.setVisibility(View.INVISIBLE);
			holder.mCheckBoxAll.setVisibility(View.INVISIBLE);
			holder.mCheckBoxInvert.setVisibility(View.INVISIBLE);
		}

		// Tapping the header toggles expand or collapse with animation; this relies on the parent
		// being an AnimatedExpandableListView, because of the cast.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimatedExpandableListView mListView = (AnimatedExpandableListView) parent;
				if (mListView.isGroupExpanded(groupPosition)) {
					mListView.collapseGroupWithAnimation(groupPosition);
				} else {
					mListView.expandGroupWithAnimation(groupPosition);
				}
			}
		});
		// The title taken from the entity is replaced below by a string resource chosen by type
		// and position; the count is shown in parentheses, for example "(12)".
		holder.title.setText(item.getGroupTitle());
		holder.tvNum.setText("(" + item.getNum() + ")");
		if ("1".equals(type)) {
			if (groupPosition == 0) {
				holder.title.setText(context.getString(R.string.un_enter_garden));
				// Only the group 0 header's checkboxes are remembered, because only that group is
				// selectable.
				mCheckBoxAll = holder.mCheckBoxAll;
				mCheckBoxInvert = holder.mCheckBoxInvert;
			} else {
				holder.title.setText(context.getString(R.string.enter_garden));
			}
		} else {
			if (groupPosition == 0) {
				holder.title.setText(context.getString(R.string.un_exit_garden));
				mCheckBoxAll = holder.mCheckBoxAll;
				mCheckBoxInvert = holder.mCheckBoxInvert;
			} else {
				holder.title.setText(context.getString(R.string.exit_garden));
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 弹出对话框
	 */
	public void showDialog(final AttendanceEntity item){
		// The positive button, labelled 取消, just dismisses the dialog, while the negative button,
		// labelled 确定, asks the fragment to revoke the record and then refreshes the list.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage("确定撤销["+item.getName()+"]点名记录吗？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((AttendanceFragment) mFragment).doRepealData(item);
						notifyDataSetChanged();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Caches the header's views in the header view's tag so that findViewById runs only when a
	 * view is first inflated.
	 */
	class GroupHolder {
		public TextView title;
		public TextView tvNum;
		public Button btnOK;
		public CheckBox mCheckBoxAll;
		public CheckBox mCheckBoxInvert;
	}

	class ChildHolder {
		public CheckBox mCheckBox;
		public ImageView img_photo;
		public TextView tv_name;
		public TextView tv_status;
		public TextView tv_time;
	}

}

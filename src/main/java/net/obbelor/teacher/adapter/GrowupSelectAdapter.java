/*
 * Builds each group and child row anew on every call without reusing convertView. The checked
 * state of each row is read from GrowupSelectActivity's static tables, indexed by group and child
 * position, so those tables must match the list's shape. A tap writes the new state into the
 * tables, and then changed redraws the list and posts the selected count to the handler. Any
 * change to the list therefore needs matching tables before the next redraw.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.obbelor.teacher.GrowupSelectActivity;
import net.obbelor.teacher.entities.AddressBookEntity;
import net.obbelor.teacher.entities.AddressBookGroupEntity;

/**
 * 按班级分组的学生选择列表：分组行可全选本班，子行选单个学生。勾选状态保存在 GrowupSelectActivity
 * 的静态表中，每次改动后把选中人数（what=2）发给 handler。
 */
public class GrowupSelectAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<AddressBookGroupEntity> mList;
	private final ExpandableListView mListView;
	private final Handler mHandler;

	public GrowupSelectAdapter(Context context, List<AddressBookGroupEntity> list, ExpandableListView listView, Handler handler) {
		mContext = context;
		mList = list;
		mListView = listView;
		mHandler = handler;
	}

	/**
	 * Swaps the list and context without redrawing. The caller must rebuild the static tables to
	 * match and then notify.
	 */
	public void setDataSet(Context context, List<AddressBookGroupEntity> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mList.get(groupPosition).getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(mContext);
		row.setPadding(20, 20, 20, 20);
		TextView name = new TextView(mContext);
		name.setText(mList.get(groupPosition).getCname());
		// Zero width with weight 1 lets the name take the rest of the row, leaving the check box
		// at its own size on the right.
		row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		final CheckBox all = new CheckBox(mContext);
		// Without this, the focusable check box would take the row's focus, and tapping the group
		// would no longer expand or collapse it.
		all.setFocusable(false);
		all.setChecked(GrowupSelectActivity.sGroupStateList.get(groupPosition).get(GrowupSelectActivity.GROUPSTATE));
		all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All children are set first and the group state after, which keeps both tables in
				// step. The group is then expanded so the changed children are visible.
				GrowupSelectActivity.changChildStates(groupPosition, all.isChecked());
				GrowupSelectActivity.changGroupStates(groupPosition, all.isChecked());
				mListView.expandGroup(groupPosition);
				changed();
			}
		});
		row.addView(all);
		return row;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		AddressBookEntity child = mList.get(groupPosition).getChildList().get(childPosition);
		final CheckBox box = new CheckBox(mContext);
		box.setPadding(40, 20, 20, 20);
		box.setText(child.getName());
		box.setChecked((Boolean) GrowupSelectActivity.sChildCheckBox.get(groupPosition).get(childPosition).get("state"));
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GrowupSelectActivity.setChildCheckBoxState(groupPosition, childPosition, box.isChecked());
				// The group's state is set again from getCheckBoxState after each child tap, so
				// the group box is redrawn in step with its children.
				GrowupSelectActivity.changGroupStates(groupPosition, !GrowupSelectActivity.getCheckBoxState(groupPosition));
				changed();
			}
		});
		return box;
	}

	private void changed() {
		notifyDataSetChanged();
		// Message what 2 carries the count as obj, so the handler must read it as the type
		// getCheckBoxIsCheckedCount returns.
		Message msg = Message.obtain(mHandler, 2, GrowupSelectActivity.getCheckBoxIsCheckedCount());
		msg.sendToTarget();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

/*
 * Shows selectable roles in a grid, one text cell per WriteRole. Each cell shows the role's group
 * name, shortened to fit, on a background that marks whether it is selected. Tapping a cell flips
 * the selected flag on the entity and repaints only that cell, so selections live in the role
 * objects and survive rebinding. update swaps the list and calls notifyDataSetChanged so the grid
 * redraws.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.WriteRole;

public class WriteRoleGridAdapter extends BaseAdapter {
	private static final String TAG = WriteRoleGridAdapter.class.getName();
	/**
	 * Names of MAX or more characters are cut: with MAX 5, "ABCDEFG" and "ABCDE" both become
	 * "ABCD...", while "ABCD" stays whole.
	 */
	private int MAX = 5;
	
	private Context context;
	private List<WriteRole> roleList;
	private LayoutInflater inflater;
	
	public WriteRoleGridAdapter(Context context,
			List<WriteRole> roleList) {
		super();
		this.context = context;
		this.roleList = roleList;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	public void update(List<WriteRole> roleList){
		this.roleList = roleList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// roleList must not be null, as its size is read without a guard.
		return this.roleList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.roleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public TextView t_rolePerson;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null; 
		final int currentIndex = position;
		if (convertView == null) {
			// Passing the parent with false applies the grid's layout params without attaching the
			// cell twice.
			convertView = inflater.inflate(R.layout.item_published_text, parent, false);
			holder = new ViewHolder();
			holder.t_rolePerson = (TextView) convertView.findViewById(R.id.t_rolePerson);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final WriteRole writeRole = this.roleList.get(currentIndex);
		//设置按钮样式
		if(writeRole != null){
			
			String groupName = roleList.get(position).getGroupName();
			//超过MAX个字符时截断并显示为…格式
			String text = groupName == null || groupName.length()<MAX?groupName:groupName.substring(0, MAX-1)+"...";

			// Text is set only for a non-empty group name.
			if(!TextUtils.isEmpty(groupName)){
				holder.t_rolePerson.setText(text);
			}
			
			// The background is taken from the entity on every bind, so a recycled cell never
			// shows another role's selection.
			holder.t_rolePerson.setBackgroundResource(writeRole.isSelected() ? R.drawable.write_role_select : R.drawable.write_role_unselect);
			// This final copy lets the listener repaint its own cell directly, without notifying
			// the adapter.
			final ViewHolder viewHolder = holder;
			holder.t_rolePerson.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (writeRole.isSelected()) { // 选中，则设置为未选中
						writeRole.setSelected(false);
						viewHolder.t_rolePerson.setBackgroundResource(R.drawable.write_role_unselect);
					} else { // 未选中，则设置为选中
						writeRole.setSelected(true);
						viewHolder.t_rolePerson.setBackgroundResource(R.drawable.write_role_select);
					}
				}
			});
		}
		
		return convertView;
	}

}

/*
 * Shows class names as tappable tags backed by ClassnameEntity items. Each tap flips that entity's
 * selected flag and swaps the tag background, and getSelectClass later reports the first selected
 * class in list order. The list can be replaced with update, which triggers a redraw.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.ClassnameEntity;

public class BroadCastClassAdapter extends BaseAdapter {
    private List<ClassnameEntity> roleList;
    private LayoutInflater inflater;
    private Context context;
    private static final String  TAG=BroadCastClassAdapter.class.getName();

    /**
     * Length cut-off for displayed names: shorter names are shown whole, and longer ones are cut
     * to MAX - 1 characters followed by "...".
     */
    private int MAX = 5;
    public BroadCastClassAdapter(Context context, List<ClassnameEntity> roleList) {
        this.context = context;
        this.roleList =roleList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference rather than copying it, then redraws; getCount requires the list
     * to be non-null.
     */
    public void update(List<ClassnameEntity> roleList) {
        this.roleList = roleList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return roleList.size();
    }


    @Override
    public Object getItem(int position) {
        return roleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * 获取选中的班级
     */
    public ClassnameEntity getSelectClass(){
    	// Scans in list order and returns the first selected entry, or null when none is selected.
    	// Taps never clear other entries, so several may be selected, and later ones are then
    	// ignored.
    	Iterator<ClassnameEntity> iterator = roleList.iterator();
    	ClassnameEntity entity;
    	while (iterator.hasNext()) {
			entity = iterator.next();
			if(entity.isSelected()){
				return entity;
			}
		}
    	entity = null;
    	return entity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_published_text, parent, false);
            holder=new ViewHolder();
            holder.t_rolePerson=(TextView)convertView.findViewById(R.id.t_rolePerson);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }

        final ClassnameEntity writeRole=roleList.get(position);
        if(writeRole!=null){
            // With MAX 5, "ABCD" (length 4) stays whole, while "ABCDE" (length 5) becomes
            // "ABCD..." because the check is strictly less than MAX.
            String str = roleList.get(position).getCname();
            //控制班级所show出的文字，前四个字直接显示，第五个字用...代替
            String groupName = str.length() < MAX ? str : str.substring(0,MAX-1)+"...";
            // Text is written only for a non-empty name.
            if (!TextUtils.isEmpty(str)) {
                holder.t_rolePerson.setText(groupName);
            }
            final ViewHolder holder1 =holder;
            // The background is re-set on each bind from the entity flag, so recycled views show
            // the correct state.
            holder.t_rolePerson.setBackgroundResource(writeRole.isSelected() ? R.drawable.write_role_select : R.drawable.write_role_unselect);
            // The listener toggles only this row's entity and updates its background directly,
            // without notifying the adapter.
            holder.t_rolePerson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (writeRole.isSelected()){
                        writeRole.setSelected(false);
                        holder1.t_rolePerson.setBackgroundResource(R.drawable.write_role_unselect);
                    }else{
                        writeRole.setSelected(true);
                        holder1. t_rolePerson.setBackgroundResource(R.drawable.write_role_select);
                    }
                }
            });
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView t_rolePerson;
    }

}

/*
 * Shows a student's parents from a map keyed "parent_list", "father" and "mother", with from
 * selecting the mode. With from 0, every entry of "parent_list" becomes a row labelled by its
 * type. With other values, the row count is one less than that list's size, and each row shows the
 * first entry of "mother" (from 1) or "father" (from 2). Photos load through the imageLoader and
 * displayImageOptions inherited from AbbBaseAdapter, with a portrait drawable used when an entry
 * has no URL.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.StudentInfoEntity;

public class ParentInfoAdapter extends AbbBaseAdapter {

	private Context mContext;
	private int from = -1;
	private Map<String,List<StudentInfoEntity>> mFamilyInfoMap;
	public ParentInfoAdapter(Context context, Map<String,List<StudentInfoEntity>> familyInfoMap,int from) {
		this.mFamilyInfoMap = familyInfoMap;
		mContext = context;
		this.from = from;
	}

	@Override
	public int getCount() {
		// "parent_list" must be present for every from value: two parents give 2 rows with from 0
		// and 1 row otherwise.
		return from == 0 ? mFamilyInfoMap.get("parent_list").size() : mFamilyInfoMap.get("parent_list").size() - 1;
	}

	@Override
	public Object getItem(int position) {
		return from == 0 ? mFamilyInfoMap.get("parent_list").get(position) : 
			(from == 1 ? mFamilyInfoMap.get("father").get(0) 
				: (from == 2 ? mFamilyInfoMap.get("mother").get(0) : null));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_familyinfo, null);
			viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);	
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		StudentInfoEntity familyInfoEntity = null;
		String role = "";
		// Mode 0 binds each row's own parent_list entry; type "1" is labelled 爸爸 (father), and any
		// other type 妈妈 (mother). getType must be non-null here.
		if(from == 0){
			familyInfoEntity = mFamilyInfoMap.get("parent_list").get(position);
			if (familyInfoEntity.getHurl() != null) {
				imageLoader.displayImage(familyInfoEntity.getHurl(), viewHolder.ivHead, displayImageOptions);
			} else {
				// Clears any photo left by a recycled row before showing the portrait background,
				// so a previous parent's picture does not stay visible.
				viewHolder.ivHead.setImageDrawable(null);
				viewHolder.ivHead.setBackgroundResource(R.drawable.portrait);
			}
			if(familyInfoEntity.getType().equals("1")){
				role = "爸爸";
			}else{
				role = "妈妈";
			}
			viewHolder.tvName.setText(familyInfoEntity.getName() +"  " +role);
			viewHolder.tvName.setCompoundDrawables(null, null, null, null);
		}else{
			// Modes 1 and 2 ignore position and bind the first entry of a single list. from must
			// be 1 or 2 here and that list non-empty, because familyInfoEntity is dereferenced
			// below.
			if(from == 1){
				familyInfoEntity = mFamilyInfoMap.get("mother").get(0);
				role = "妈妈";
			}else if(from == 2){
				familyInfoEntity= mFamilyInfoMap.get("father").get(0);
				role = "爸爸";
			}
			if (familyInfoEntity.getHurl() != null) {
				imageLoader.displayImage(familyInfoEntity.getHurl(), viewHolder.ivHead, displayImageOptions);
			} else {
				viewHolder.ivHead.setBackgroundResource(R.drawable.portrait);
			}
			viewHolder.tvName.setText(familyInfoEntity.getName() +"  " +role);
			viewHolder.tvName.setCompoundDrawables(null, null, null, null);
		}
		
		return convertView;
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
	}
}

/*
 * Binds a list of albums to rows that show a cover image, a picture count, a name, an update time
 * and a "new" badge. The list reference is held directly and can be replaced through setDataSet.
 * Covers load through the shared ImageLoader with memory and disk caching, and rows are recycled
 * through a tagged holder.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.AlbumInfoEntity;
import net.obbelor.teacher.utils.Utils;

public class AlbumClassAdapter extends BaseAdapter {

	private ArrayList<AlbumInfoEntity> albumList;
	private Context context;
	private ImageLoader imageLoader=null;
	private DisplayImageOptions displayImageOptions=null;
	private LayoutInflater inflater;

	public AlbumClassAdapter(Context context,
			ArrayList<AlbumInfoEntity> albumList, boolean isTeacher) {
		this.albumList = albumList;
		this.context = context;
		imageLoader=ImageLoader.getInstance();
		// EXACTLY_STRETCHED scales the decoded cover to the view size, and considerExifParams
		// applies the EXIF orientation.
		displayImageOptions=new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing; getItem has no such guard.
		return albumList == null ? 0 : albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if (convertView == null) {
			viewHolder=new ViewHolder();
		    convertView = inflater.inflate(R.layout.item_albumclass, null);
		    viewHolder.ivCover=(ImageView) convertView.findViewById(R.id.ivCover);
		    viewHolder.tvNum=(TextView) convertView.findViewById(R.id.tvNum);
		    viewHolder.tvName=(TextView) convertView.findViewById(R.id.tvName);
		    viewHolder.tvUpdate=(TextView) convertView.findViewById(R.id.tv_update_time);
		    viewHolder.ivNew = (ImageView) convertView.findViewById(R.id.img_tips_new);
		    
		    convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
	
		// When Utils.isEmptyString reports the logo as empty, the loader is skipped and the
		// no-data drawable is set. This also replaces any cover a recycled row still holds.
		if(!Utils.isEmptyString(albumList.get(position).logo)){
			imageLoader.displayImage(albumList.get(position).logo,viewHolder.ivCover, displayImageOptions);
		}else{
			viewHolder.ivCover.setImageResource(R.drawable.ic_album_nodata);
		}
		
		viewHolder.tvName.setText(albumList.get(position).name);
		// The count comes before the suffix string; for example, count 12 gives "12" followed by
		// the num_picture text.
		viewHolder.tvNum.setText(albumList.get(position).count+context.getString(R.string.num_picture));	
		viewHolder.tvUpdate.setText(context.getString(R.string.update_time)+albumList.get(position).udate);
		// The badge visibility is set in both branches because a recycled row may still show it.
		if(albumList.get(position).isNew()){
			viewHolder.ivNew.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ivNew.setVisibility(View.GONE);
		}
		return convertView ;
	}

	public void setDataSet(ArrayList<AlbumInfoEntity> aDataSet){
		// Only the reference is replaced; no refresh is triggered here.
		albumList = aDataSet;
	}
	
	static class ViewHolder{
		TextView tvName;
		TextView tvNum;
		TextView tvUpdate;
		ImageView ivCover;
		ImageView ivNew;
	}
}

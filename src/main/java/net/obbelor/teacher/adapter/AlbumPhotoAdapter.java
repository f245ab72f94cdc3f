/*
 * Fills a photo grid for AlbumPhotoTimelineActivity. Each cell marks whether its photo is
 * selected, shows upload progress for photos that are waiting or uploading, and loads the picture
 * from a local path or a remote URL. Selection state lives in the activity and is read again on
 * every getView. Upload progress arrives through a listener set on each photo entity. Its
 * callbacks move to the UI thread and check the progress view's tag, so a recycled cell ignores
 * updates for a photo it no longer shows. updateView redraws a single visible cell instead of the
 * whole grid.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.obbelor.teacher.AlbumPhotoTimelineActivity;
import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.GrowthRecordUploadEntity;
import net.obbelor.teacher.entities.PhotoInfoEntity;
import net.obbelor.teacher.utils.Properties;

public class AlbumPhotoAdapter extends BaseAdapter {

	private List<PhotoInfoEntity> photolist;
	private Context context;
	private LayoutInflater mInflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private boolean[] photoSelected;
	private GridView gridView;
	private AlbumPhotoTimelineActivity activity;

	public AlbumPhotoAdapter(Context context, List<PhotoInfoEntity> photolist,GridView gridView) {
		this.context = context;
		// The context must be an AlbumPhotoTimelineActivity, or this cast fails.
		this.activity = (AlbumPhotoTimelineActivity)context;
		this.photolist = photolist;
		this.gridView = gridView;

		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_portait_pic)
				.showImageOnFail(R.drawable.image_portait_pic)
				.showImageOnLoading(R.drawable.image_portait_pic)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true)
				.cacheInMemory(true).cacheOnDisc(true).build();
		
	}

	

	@Override
	public int getCount() {
		return photolist == null ? 0 : photolist.size();
	}

	@Override
	public Object getItem(int position) {
		return photolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read again on each call, so selections changed in the activity appear the next time a
		// cell is bound.
		photoSelected = activity.getSelectedPhotos();
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_grid_album_timeline, null);
			viewHolder.ivPicture = (ImageView) convertView
					.findViewById(R.id.ivPicture);
			viewHolder.ivCover = (ImageView) convertView
					.findViewById(R.id.ivCover);
			viewHolder.ivIndicator = (ImageView) convertView
					.findViewById(R.id.ivIndicator);
			viewHolder.ivUploadStatus = (ImageView) convertView
					.findViewById(R.id.ivUploadStatus);
			viewHolder.tvProgress = (TextView) convertView
					.findViewById(R.id.tvProgress);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		if (photoSelected == null) {
			viewHolder.ivCover.setSelected(false);
			viewHolder.ivIndicator.setSelected(false);
		}else{
			boolean b = false;				
			// A position past the end of the selection array is logged and treated as unselected,
			// because b keeps its false default.
			try {
				b = photoSelected[position];
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			if(b){
				viewHolder.ivCover.setSelected(true);
				viewHolder.ivIndicator.setSelected(true);
			}else{
				viewHolder.ivCover.setSelected(false);
				viewHolder.ivIndicator.setSelected(false);
			}			
		}
		
		//显示上传状态
		final int uiPosition = position;
		final ViewHolder holder = viewHolder;
		// holder and finishHolder point to the same holder object.
		final ViewHolder finishHolder = viewHolder;
		final PhotoInfoEntity boundPhoto = photolist.get(uiPosition);
		// Tagging the progress view with the bound photo lets the callbacks below detect that the
		// view now shows a different photo.
		holder.tvProgress.setTag(boundPhoto);
		if(photolist.get(uiPosition).uploadStatus==Properties.UPLOAD_ONGOING || photolist.get(uiPosition).uploadStatus==Properties.UPLOAD_WAITTING ){
			holder.tvProgress.setText("0%");
			holder.tvProgress.setVisibility(View.VISIBLE);
			// A listener is attached to the photo each time a waiting or uploading photo is bound.
			photolist.get(uiPosition).setUploadListener(new GrowthRecordUploadEntity.UploadListener(){
				
				@Override
				public void onFinish() {
					activity.runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							// The view has been rebound to another photo, so this finish callback
							// leaves it untouched.
							if (finishHolder.tvProgress.getTag() != boundPhoto) {
								return;
							}
							finishHolder.tvProgress.setText("");
							holder.tvProgress.setVisibility(View.GONE);
						}
					});				
				}
	
				@Override
				public void updateProgress(final int progress) {
					// Values below 5 are dropped, so the initial "0%" stays until the first update
					// of 5 or more.
					if(progress<5){
						return;
					}
					activity.runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							if (holder.tvProgress.getTag() != boundPhoto) {
								return;
							}
							holder.tvProgress.setText(progress+"%");	
							holder.tvProgress.setVisibility(View.VISIBLE);						
						}
					});
					
				}
				
			});
			
			holder.ivUploadStatus.setVisibility(View.VISIBLE);
		}
		else{
			// For other statuses both views are hidden, because a recycled cell may still show
			// them.
			holder.ivUploadStatus.setVisibility(View.GONE);
			holder.tvProgress.setVisibility(View.GONE);
		}
			
		String picurl = photolist.get(uiPosition).url;
		if(!picurl.startsWith("http://")&&!picurl.startsWith("https://")){
			picurl = "file://"+picurl;
			imageLoader.displayImage(picurl, viewHolder.ivPicture,
					imageOptions);
		}else{
			imageLoader.displayImage(picurl.replace("/600/", "/large/"), viewHolder.ivPicture,
					imageOptions);
		}

		
		return convertView;
	}

	static class ViewHolder {
		ImageView ivPicture;
		ImageView ivCover;
		ImageView ivIndicator;
		ImageView ivUploadStatus;
		TextView tvProgress;
	}

	static class HeaderViewHolder {
		TextView textView;
	}



	public void setDataSet(List<PhotoInfoEntity> aList) {					
		photolist = aList;
	}
	
	//刷新可见的个别item
	public void updateView(int itemIndex) {
		// Only cells on screen have a child view; other indexes are skipped and get bound when
		// they scroll into view.
		int visiblePosition = gridView.getFirstVisiblePosition();
		int lastPosition = gridView.getLastVisiblePosition();
		if (itemIndex < visiblePosition || itemIndex > lastPosition) {
			return;
		}
		// Child indexes count from the first visible item; for example, first visible 10 and
		// itemIndex 12 give child 2, which getView then rebinds in place.
		int offsetPosition = itemIndex - visiblePosition;
		View view = gridView.getChildAt(offsetPosition);

		getView(itemIndex, view, gridView);
	}
	
}

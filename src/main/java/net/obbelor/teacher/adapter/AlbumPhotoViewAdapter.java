/*
 * Supplies pages of zoomable photos to a HackyViewPager, with one inflated PhotoView layout per
 * photo. The pager is locked while a photo is being scaled and stays locked if the zoom ends above
 * 1.0, so swipes change pages only at normal size. A tap flips a background flag shared by all
 * pages between black and white and sends a broadcast. Each page shows a loading view until its
 * image arrives, and a failed load shows an error message and removes every photo's url from the
 * memory cache.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.common.LoadingView;
import net.obbelor.teacher.entities.PhotoInfoEntity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.scrollerproxy.HackyViewPager;

public class AlbumPhotoViewAdapter extends PagerAdapter {

	private Context mContext;
	private List<PhotoInfoEntity> photoList;
	private LayoutInflater mInflater;
	private boolean isBlack = false;
	private HackyViewPager viewPager;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;

    public AlbumPhotoViewAdapter(Context context, HackyViewPager viewPager,
			List<PhotoInfoEntity> photoList) {
		mContext = context;
		this.photoList = photoList;
		this.viewPager = viewPager;
		mInflater = LayoutInflater.from(context);   
        imageLoader=ImageLoader.getInstance();
        // Memory caching is turned off for these large images and only the disk cache is used;
        // IN_SAMPLE_INT downsamples by whole-number factors.
        displayImageOptions=new DisplayImageOptions.Builder()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false).considerExifParams(true).cacheOnDisc(true).build();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the layout that instantiateItem returned, so it can be removed directly.
		container.removeView((View) object);
	}

	/**
	 * 需要重新计算页码， 更新数据，这个方法在notifyDataSetChanged里面
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	 @Override
     public int getCount() {
         return photoList==null?0:photoList.size();
     }

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageLayout = mInflater.inflate(R.layout.item_photo_view, container, false);
        final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.gesture_image);
        final FrameLayout frameLayout = (FrameLayout)imageLayout.findViewById(R.id.layout);
        // The shared flag is read when the page is created. A later tap recolours only the tapped
        // page's frame, and pages created after that follow the new flag value.
        if(isBlack){
        	frameLayout.setBackgroundColor(Color.BLACK);
        }else{
        	frameLayout.setBackgroundColor(Color.WHITE);
        }
        
        imageView.setOnScaleListener(new PhotoView.OnPageScaleListener() {

			@Override
			public void onScaleBegin() {
				viewPager.setLocked(true);
			}

			@Override
			public void onScaleEnd(float endScale) {
				// For example, ending at 2.0 keeps the pager locked so that panning the zoomed
				// image does not turn the page; ending at 1.0 or below unlocks it.
				if (endScale > 1.0f) {
					viewPager.setLocked(true);
				} else {
					viewPager.setLocked(false);
				}
			}
		});
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				if(isBlack){
					isBlack = false;
					frameLayout.setBackgroundColor(Color.WHITE);
				}else{
					isBlack = true;
					frameLayout.setBackgroundColor(Color.BLACK);
				}
				Intent intent = new Intent("net.obbelor.teacher.photoview.operator");
				mContext.sendBroadcast(intent);
			}
		});
        final LoadingView loadingView = (LoadingView) imageLayout.findViewById(R.id.loadingview);
        loadingView.setLoadingGoing();
        String picUrl=photoList.get(position).url;
        if(picUrl.contains("?")){
			picUrl=picUrl.substring(0, picUrl.indexOf("?"));
		}
        imageLoader.displayImage(!picUrl.startsWith("http://")&&!picUrl.startsWith("https://")?"file://"+picUrl:picUrl, imageView, displayImageOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// The image stays hidden while it loads and is shown again on completion or
				// cancellation, so only the loading view is visible in between.
				imageView.setVisibility(View.GONE);
			}
			
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loadingView.setLoadingFailure(mContext.getString(R.string.picture_download_failed));
				// Removes each photo's raw url key from the memory cache.
				for(PhotoInfoEntity entity:photoList){
				  MemoryCacheUtils.removeFromCache(entity.url,imageLoader.getMemoryCache());
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loadingView.setLoadingSuccess();
				imageView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				loadingView.setLoadingSuccess();
				imageView.setVisibility(View.VISIBLE);
			}
		});
        
		// The page is inserted at index 0 of the container and returned as its own key, which
		// isViewFromObject compares by identity.
		container.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager restores no adapter state.
		return null;
	}

	public void setData(List<PhotoInfoEntity> aList) {
		// Only the reference is replaced; because getItemPosition returns POSITION_NONE, a later
		// notifyDataSetChanged rebuilds every page.
		photoList = aList;
	}

}

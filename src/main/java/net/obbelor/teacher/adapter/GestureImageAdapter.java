/*
 * Pages through an array of image URLs in a HackyViewPager, each page being a PhotoView with a
 * LoadingView over it. A pinch locks the pager so that dragging pans the image instead of turning
 * the page, and the lock is released once the scale returns to 1 or below. Each page hides its
 * image while loading and lets the loader listener switch between the loading view and the image.
 * The page object is the inflated layout itself, which destroyItem removes and isViewFromObject
 * compares by identity. saveState and restoreState keep nothing.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.obbelor.teacher.R;
import net.obbelor.teacher.common.LoadingView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.scrollerproxy.HackyViewPager;

public class GestureImageAdapter extends PagerAdapter {

	private Context mContext;
	private HackyViewPager viewPager;
	private String[] mImageUrls;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	/**
	 * imageUrls may be null, which gives zero pages.
	 */
	public GestureImageAdapter(Context context, HackyViewPager viewPager, String[] imageUrls) {
		this.mContext = context;
		this.mImageUrls = imageUrls;
		this.viewPager = viewPager;

		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the layout returned by instantiateItem, so it can be removed from the
		// container directly.
		container.removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return mImageUrls == null ? 0 : mImageUrls.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageLayout = mInflater.inflate(R.layout.gesture_image_item,
				container, false);

		final LoadingView loadingView = (LoadingView) imageLayout
				.findViewById(R.id.loadingview);
		final PhotoView imageView = (PhotoView) imageLayout
				.findViewById(R.id.gesture_image);

		imageView.setOnScaleListener(new PhotoView.OnPageScaleListener() {

			@Override
			public void onScaleBegin() {
				// Locking as soon as the pinch begins keeps the pager from reading the gesture as
				// a swipe.
				viewPager.setLocked(true);
			}

			@Override
			public void onScaleEnd(float scale) {
				// A final scale of 2.0 keeps the pager locked so the zoomed image can be panned,
				// while 1.0 or less unlocks paging.
				if (scale > 1){
					viewPager.setLocked(true);
				} else {
					viewPager.setLocked(false);
				}
			}
		});
		// A tap only sends the "net.obbelor.teacher.photoview.operator" broadcast; whatever
		// receives it decides what the tap does.
		imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				Intent intent = new Intent("net.obbelor.teacher.photoview.operator");
				mContext.sendBroadcast(intent);
			}
		});

		// The indicator starts before the load is requested, so it is already showing when the
		// listener hides the image.
		loadingView.setLoadingGoing();
		String picUrl = mImageUrls[position];
		imageLoader.displayImage(picUrl, imageView,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The image stays hidden while loading, so only the loading view is
						// visible.
						imageView.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// On failure the image stays hidden and the loading view shows the
						// download-failed text in its place.
						loadingView
								.setLoadingFailure(mContext
										.getString(R.string.picture_download_failed));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						loadingView.setLoadingSuccess();
						imageView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						// A cancelled load is treated like success, so the image is shown with
						// whatever it holds.
						loadingView.setLoadingSuccess();
						imageView.setVisibility(View.VISIBLE);
					}
				});

		container.addView(imageLayout, 0);
		// The layout is returned as the page key that isViewFromObject matches against.
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null saves no pager state, which matches the empty restoreState.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}

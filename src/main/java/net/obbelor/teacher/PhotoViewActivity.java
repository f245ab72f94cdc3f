/*
 * Shows a swipeable gallery of the image URLs passed in the launching Intent, with a page counter,
 * a back button and a save button on a top bar. onCreate reads the Intent into mImageUrls and
 * mPosition and wires the page listener before building the pager. mCurrentPosition is shared by
 * the page listener and the save handler, which copies the visible image from the image loader's
 * disc cache into the camera folder. A broadcast receiver toggles the top bar, and onDestroy
 * unregisters it and drops every URL from the memory cache.
 */
package net.obbelor.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import net.obbelor.teacher.adapter.GestureImageAdapter;
import net.obbelor.teacher.utils.DebugLog;
import net.obbelor.teacher.utils.FileManager;

import uk.co.senab.photoview.scrollerproxy.HackyViewPager;

public class PhotoViewActivity extends PortraitBaseActivity implements
		View.OnClickListener {
	private HackyViewPager mViewPager;// 图片的viewpager
	private TextView mTvNum;// 图片页数
	private String[] mImageUrls;// 图片地址
	private int mCurrentPosition;// 当前viewpager翻到第几页
	private OperateBarBroatCast mOperateBroatCast;
	private ImageView ivBack;// 返回键
	private ImageView ivSave;// 保存键
	/**
	 * Starting page taken from the Intent; it stays fixed, while mCurrentPosition follows swipes.
	 */
	private int mPosition;
	private Bitmap bitmap;
	private boolean mIsSinglePic;// 是否为单张图片
	private RelativeLayout ll_top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoview);
		initFindViews();
		initViewsValue();
		initViewsEvent();
		initViewPager();

		IntentFilter filter = new IntentFilter();
		filter.addAction("net.obbelor.teacher.photoview.operator");
		mOperateBroatCast = new OperateBarBroatCast();
		// 注册显示、隐藏操作栏的广播监听器
		registerReceiver(mOperateBroatCast, filter);
	}

	/**
	 * 初始化组件
	 */
	public void initFindViews() {
		mViewPager = (HackyViewPager) findViewById(R.id.gesture_image_viewpager);
		mTvNum = (TextView) findViewById(R.id.tv_num);
		ivBack = (ImageView) findViewById(R.id.iv_viewpager_back);
		ivSave = (ImageView) findViewById(R.id.iv_viewpager_save);
		ll_top = (RelativeLayout) findViewById(R.id.ll_top);
	}

	/**
	 * 初始化组件的值
	 */
	public void initViewsValue() {
		Intent intent = getIntent();
		// A single picture always opens at page 0; otherwise the "position" extra is used, which
		// is -1 when the extra is absent.
		mIsSinglePic = intent.getBooleanExtra("is_single_picture", false);
		if (mIsSinglePic) {
			mPosition = 0;
		} else {
			mPosition = intent.getIntExtra("position", -1);
		}
		mCurrentPosition = mPosition;
		mImageUrls = intent.getStringArrayExtra("imageUrls");// 获取图片地址
		DebugLog.d("Image", Arrays.toString(mImageUrls));
	}

	/**
	 * 初始化组件的监听器和点击事件
	 */
	public void initViewsEvent() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPosition = position;
				// The total is 1 for a single picture or a null list, so swiping to index 2 of
				// five URLs shows 3 and 5 in the show_picture_num format.
				int length = (mIsSinglePic || mImageUrls == null) ? 1
						: mImageUrls.length;
				String numText = String.format(
						getString(R.string.show_picture_num), (position + 1),
						length);
				mTvNum.setText(numText);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		ivBack.setOnClickListener(this);
		ivSave.setOnClickListener(this);
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		try {
			if (mIsSinglePic) {
				if (mImageUrls != null) {
					String numText = String.format(
							getString(R.string.show_picture_num), 1,
							mImageUrls.length);
					mTvNum.setText(numText);
				}
			} else {
				if (mImageUrls != null) {
					String numText = String.format(
							getString(R.string.show_picture_num), mPosition + 1,
							mImageUrls.length);
					mTvNum.setText(numText);
				}
			}

			// The pager is only filled when URLs exist; any exception during setup is caught and
			// ignored, leaving the pager as it stands.
			if (mImageUrls != null) {
				mViewPager
						.setAdapter(new GestureImageAdapter(this, mViewPager,
								mImageUrls));
				// Must follow setAdapter, since the pager has no pages to select before then.
				mViewPager.setCurrentItem(mPosition);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		} else if (v.equals(ivSave)) {
			try {
				// Saves whichever page is showing, as tracked by onPageSelected.
				String url = mImageUrls[mCurrentPosition];
				if (url != null) {
					// The target folder is the Camera directory under DCIM on external storage,
					// plus a fixed subfolder that is created on demand.
					String filePath = Environment.getExternalStorageDirectory()
							+ File.separator + Environment.DIRECTORY_DCIM
							+ File.separator + "Camera" + File.separator;
					File file = new File(filePath, "爱宝宝");
					if (!file.exists()) {
						file.mkdirs();
					}
					// Millisecond timestamp names keep repeated saves of the same image from
					// overwriting each other.
					String fileName = System.currentTimeMillis() + ".jpg";
					// 创建文件
					File myCaptureFile = new File(file, fileName);
					// The image is copied from the loader's disc cache rather than downloaded
					// again; when the cache returns no file for the URL, nothing happens.
					File discFile = imageLoader.getDiscCache().get(url);

					if (discFile != null) {
						if (discFile != null && discFile.exists()) {
							FileManager.copyFile(discFile, myCaptureFile);
							// The media scanner broadcast makes the new file appear in the system
							// gallery.
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(myCaptureFile);  
							intent.setData(uri);  
							sendBroadcast(intent); 
							ObbelorApplication.showShortToast(getString(R.string.picture_saved_success)+"系统相册");
						} else {
							// A cache entry exists but its file does not: a local path means the
							// picture is already on the device, otherwise it has not finished
							// loading.
							if (url.startsWith("file://")
									|| url.startsWith("/mnt/")
									|| url.startsWith("/storage/")) { // 进入的是本地图片地址
								Toast.makeText(getApplicationContext(),
										R.string.picture_saved,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.wait_pictures_loaded,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				show_net_prompt(getString(R.string.sava_picture_fail));
			} catch (IOException e) {
				show_net_prompt(getString(R.string.sava_picture_fail));
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOperateBroatCast != null) {
			// Paired with registerReceiver in onCreate; the null check skips unregistering when
			// the receiver was never created.
			unregisterReceiver(mOperateBroatCast);
		}
		// 移除内存cache，节省内存。
		if (mImageUrls != null) {
			// Evicts every shown image from the loader's memory cache, because the gallery's
			// bitmaps are not needed after this screen closes.
			for (String url : mImageUrls) {
				MemoryCacheUtils.removeFromCache(url,
						this.imageLoader.getMemoryCache());
			}
		}
		// Takes this activity out of the application-wide list so the list does not hold it after
		// destruction.
		if (ObbelorApplication.sActivityList.contains(this)) {
			ObbelorApplication.sActivityList.remove(this);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 屏幕旋转
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 操作显示、隐藏广播
	 * 
	 */
	public class OperateBarBroatCast extends BroadcastReceiver {

		/**
		 * Each broadcast flips the top bar: a visible bar is hidden with bottom_out, a hidden one
		 * is shown with bottom_in, and the visibility changes before the animation starts.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Animation animation = null;
			if (ll_top.getVisibility() == View.VISIBLE) {
				animation = AnimationUtils.loadAnimation(PhotoViewActivity.this,
						R.anim.bottom_out);
				ll_top.setVisibility(View.GONE);
			} else {
				animation = AnimationUtils.loadAnimation(PhotoViewActivity.this,
						R.anim.bottom_in);
				ll_top.setVisibility(View.VISIBLE);
			}
			ll_top.startAnimation(animation);
		}
	}
}

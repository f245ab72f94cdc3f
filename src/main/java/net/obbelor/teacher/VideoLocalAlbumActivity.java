/*
 * Lists short local videos so one can be picked and handed to the message composer. A background
 * thread queries the media store sorted by title and fills entityList with the rows it keeps:
 * videos longer than 0 ms and shorter than 21000 ms, with a path ending in .mp4, .3gp or .flv,
 * whose file is non-empty. It then sends a message code to handler, which hides the progress bar.
 * On 4 it builds the list adapter; on -3 (no videos) or -4 (query failure) it shows the empty view
 * with a toast. Tapping an item passes that entry's path, length and size to
 * GrowupWritemsgActivity and closes this screen.
 */
package net.obbelor.teacher;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.adapter.VideoAlbumListViewAdapter;
import net.obbelor.teacher.entities.VideoAttachoEntity;
import net.obbelor.teacher.utils.FileManager;
import net.obbelor.teacher.utils.Utils;

public class VideoLocalAlbumActivity extends PortraitBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = GrowupActivity.class.getSimpleName();
	private static final String ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath() + File.separator;
	private VideoAlbumListViewAdapter mListImageAdapter;
	public static final int MAX_COUNT = 10;
	private TextView mTvEmptyData, tvTitle;
	private ProgressBar progressbar;
	private ListView mListView;
	private ImageView ivBack;
	private Button mBtnConfirm;
	/**
	 * Filled only by the scan thread and read after message 4 arrives; the adapter is built from
	 * this same list, so list view positions map one to one onto it.
	 */
	List<VideoAttachoEntity> entityList = new ArrayList<VideoAttachoEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_album);
		// Views must be found before initViewsValue touches tvTitle and progressbar, so these
		// three calls cannot be reordered.
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	/**
	 * 初始化各种控件
	 */
	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		mBtnConfirm = (Button) findViewById(R.id.btn_album_select);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mListView = (ListView) findViewById(R.id.album_listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		mTvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
	}

	public void initViewsValue() {
		tvTitle.setText(getString(R.string.custom_video_title));
		progressbar.setVisibility(View.VISIBLE);
		// Without external storage the screen shows a toast and closes at once, and no scan thread
		// is started.
		if (FileManager.checkSDCardExist()) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The message is obtained before the try so the finally block can send it
					// whichever path the scan takes.
					Message msg = Message.obtain();
					Cursor cursor = null;
					try {
						ContentResolver resolver = getContentResolver();
						String[] projection = {
								MediaStore.Video.Media.TITLE,
								MediaStore.Video.Media.DATA,
								MediaStore.Video.Media.DURATION,
								MediaStore.Video.Media.MINI_THUMB_MAGIC };
						// Sorting by TITLE fixes the order in which the kept videos appear in the
						// list.
						cursor = resolver.query(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								projection, null, null,
								MediaStore.Video.Media.TITLE);
						if (cursor != null && cursor.getCount() > 0) {
							while (cursor.moveToNext()) {
								Long duration = cursor.getLong(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
								System.out
										.println("所扫描的文件为："
												+ cursor.getString(cursor
														.getColumnIndex(MediaStore.Video.Media.TITLE)));
								/** 判断录制时长是否符合20秒 */
								if (duration > 0 && duration < 21000) {
									VideoAttachoEntity entity = new VideoAttachoEntity();
									entity.video_name = cursor
											.getString(cursor
													.getColumnIndex(MediaStore.Video.Media.TITLE));
									entity.video_url = cursor
											.getString(cursor
													.getColumnIndex(MediaStore.Video.Media.DATA));
									entity.video_pic = cursor
											.getString(cursor
													.getColumnIndex("mini_thumb_magic"));
									// Whole seconds by integer division, stored as text: 20500 ms
									// becomes "20".
									entity.video_length = duration / 1000 + "";
									if (!Utils.isEmptyString(entity.video_url)
											&& (entity.video_url.toLowerCase()
													.endsWith(".mp4")
													|| entity.video_url
															.toLowerCase()
															.endsWith(".3gp") || entity.video_url
													.toLowerCase()
													.endsWith(".flv"))) {
										if (Utils
												.isEmptyString(entity.video_name)) {
											// A missing title falls back to the file name without
											// extension, so /sdcard/DCIM/clip.mp4 gives clip; the
											// extension check above guarantees a dot after the
											// last slash.
											entity.video_name = entity.video_url
													.substring(
															entity.video_url
																	.lastIndexOf("/") + 1,
															entity.video_url
																	.lastIndexOf("."));
										}
										File f = new File(entity.video_url);
										// Entries whose file is missing or empty report length 0
										// and are left out.
										if (f != null && f.length() > 0) {
											entityList.add(entity);
										}
									}
								}
							}
							// Code 4 means at least one video was kept; -3 covers both an empty
							// query and one whose rows were all filtered out.
							if (entityList.size() > 0) {
								msg.what = 4;
							} else {
								msg.what = -3;
							}
						} else {
							msg.what = -3;
						}
					} catch (Exception e) {
						// Any failure while querying or reading columns, such as a missing
						// DURATION column, reports -4.
						msg.what = -4;
					} finally {
						if (cursor != null) {
							cursor.close();
						}
						// Sent from finally, so the progress bar is hidden on every outcome.
						handler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			Toast.makeText(this, R.string.check_no_sdcard_please_enable_sdcard,
					Toast.LENGTH_LONG).show();
			finish();// 关闭掉
		}
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VideoAlbumListViewAdapter vb = new VideoAlbumListViewAdapter();
		Bitmap[] videoimg = vb.videoimg;
		if (videoimg != null) {
			for (int i = 0, j = videoimg.length; i < j; i++) {
				if (videoimg[i] != null) {
					videoimg[i].recycle();
				}
			}
		}
		System.gc();
	}

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so it
     * is bound to the main looper and its callbacks may touch views.
     */
    Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progressbar.setVisibility(View.GONE);
			switch (msg.what) {
			case 4:
				// 加载最新数据
				mTvEmptyData.setVisibility(View.GONE);
				mListImageAdapter = new VideoAlbumListViewAdapter(
						VideoLocalAlbumActivity.this, entityList);
				mListView.setAdapter(mListImageAdapter);
				break;
			case -3: // 没数据了
				mTvEmptyData.setVisibility(View.VISIBLE);
				Toast.makeText(VideoLocalAlbumActivity.this,
						getString(R.string.no_data), Toast.LENGTH_LONG).show();
				break;
			case -4: // 错误
				mTvEmptyData.setVisibility(View.VISIBLE);
				Toast.makeText(VideoLocalAlbumActivity.this,
						getString(R.string.operate_fail), Toast.LENGTH_LONG)
						.show();
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes entityList directly, which holds because the adapter was built from
		// that same list.
		Intent intentToUpload = new Intent(this, GrowupWritemsgActivity.class);
		intentToUpload.putExtra("from_flag", 0);
		intentToUpload.putExtra("SEND_ATTACH_TYPE", 1);// 纯粹只是用来判断类型
		intentToUpload.putExtra("THE_PATH_OF_ATTACH",
				entityList.get(position).video_url);
		intentToUpload.putExtra("THE_TIME_OF_ATTACH",
				entityList.get(position).video_length);
		intentToUpload.putExtra("THE_SIZE_OF_ATTACH",
				entityList.get(position).video_size);
		startActivity(intentToUpload);
		// Closing here means that backing out of the composer does not return to this picker.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			this.finish();
		}
	}
}

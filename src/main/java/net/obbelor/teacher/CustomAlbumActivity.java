/*
 * Lets the user pick a limited number of local images, first by folder and then from a grid, and
 * passes the chosen paths on. onCreate binds the views and starts PictureListTask, which groups
 * MediaStore images into folders on a background thread. Tapping a folder runs PictureGridDataTask
 * to fill the grid with that folder's images. Grid toggles add or remove paths in
 * mSelectedPictureList, mirrored by thumbnails in a horizontal strip, and the confirm button shows
 * the running count. Confirm routes the list by the album_from_flag extra: to another activity,
 * back as a result, or first resized into new files on a worker thread.
 */
package net.obbelor.teacher;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.obbelor.teacher.adapter.CustomAlbumGridViewAdapter;
import net.obbelor.teacher.adapter.CustomAlbumListViewAdapter;
import net.obbelor.teacher.service.UploadPhotoService;
import net.obbelor.teacher.utils.FileManager;
import net.obbelor.teacher.utils.ImageManager;
import net.obbelor.teacher.utils.ImageUtils;
import net.obbelor.teacher.utils.Utils;

public class CustomAlbumActivity extends PortraitBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CustomAlbumGridViewAdapter.OnItemClickListener {

	private static final String TAG = GrowupActivity.class.getSimpleName();
	private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;

	private TextView tvTitle;
	private GridView mGridView;
	private ListView mListView;
	private Button mBtnConfirm;
	private ImageView ivBack;

	private ProgressBar mProgressBar;
	private CustomAlbumGridViewAdapter mGridImageAdapter;
	private CustomAlbumListViewAdapter mListImageAdapter;
	/**
	 * Grid contents, shared by reference with the grid adapter, so it is refilled in place (clear
	 * then addAll) rather than replaced.
	 */
	private ArrayList<String> mPictureList = new ArrayList<String>();
	private PictureListTask mPictureListTask;
	private PictureGridDataTask mPictureGridDataTask;
	private LinearLayout mSelectedImageLayout;
	private HorizontalScrollView mScrollview;
	/**
	 * Maps each selected path to its thumbnail in the strip. Its keys match mSelectedPictureList,
	 * because both are added together and removePath drops both together.
	 */
	private HashMap<String, ImageView> mHashMap = new HashMap<String, ImageView>();
	/**
	 * Selected paths in selection order. The grid adapter holds this same list, so removals here
	 * show in the grid after notifyDataSetChanged.
	 */
	private ArrayList<String> mSelectedPictureList = new ArrayList<String>();
	/**
	 * Paths of the resized copies written in the album_from_flag 2 confirm path; rebuilt on each
	 * such confirm.
	 */
	private ArrayList<String> selectedSuitablePictureList = new ArrayList<String>();

	public static final int MAX_COUNT = 9;
	/**
	 * One map per folder with keys "name" (folder prefix), "path" (newest image seen there) and
	 * "count". The list view position indexes into it.
	 */
	private ArrayList<HashMap<String, String>> mDataList = new ArrayList<HashMap<String, String>>();
	private int mScanDepth = 3;

	/**
	 * Chooses the confirm route in onClick: 0, 1 or 2; any other value makes confirm do nothing
	 * after the empty check.
	 */
	private int mFromFlag = 0;
	/**
	 * How many more images may be picked in this session.
	 */
	private int mRemainCount = 0;
	ProgressDialog progressDialog = null;
	/**
	 * Copy of the "index" preference, default 1; onClick re-reads it before branching, and every
	 * branch there writes 1 back.
	 */
	int index;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_custom_album);
    	initFindViews();
    	initViewsValue();
    	initViewsEvent();
    }

	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		mBtnConfirm = (Button) findViewById(R.id.btn_album_select);
		mGridView = (GridView) findViewById(R.id.album_gridview);
		mSelectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		mScrollview = (HorizontalScrollView) findViewById(R.id.scrollview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mGridImageAdapter = new CustomAlbumGridViewAdapter(this, mPictureList, mSelectedPictureList);
		mListView = (ListView) findViewById(R.id.album_listview);
		mListImageAdapter = new CustomAlbumListViewAdapter(this, mDataList);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	public void initViewsValue() {
		tvTitle.setText(getString(R.string.select_picture));
		Intent intent = getIntent();
		mFromFlag = intent.getIntExtra("album_from_flag", 0);
		// Room left from the caller's count, e.g. 2 already chosen gives 9 - 2 = 7. A caller count
		// above 9 gives a negative limit, so every grid tap is rejected.
		mRemainCount = MAX_COUNT - intent.getIntExtra("picture_selected_count", 0);

		mProgressBar.setVisibility(View.GONE);
		mGridView.setAdapter(mGridImageAdapter);
		mListView.setAdapter(mListImageAdapter);
		// Starts the async folder scan; the list pane appears only when PictureListTask finishes.
		refreshListData();
		initSelectImage();
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
		mGridImageAdapter.setOnItemClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true);
	}

	private void initSelectImage() {
		// At creation nothing in this class has added to the list yet. The loop rebuilds a
		// thumbnail for any path already in it, so the strip matches the selection.
		if (mSelectedPictureList != null) {
			for (final String path : mSelectedPictureList) {
				ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.custom_album_choose_image, mSelectedImageLayout, false);
				mSelectedImageLayout.addView(imageView);

				mHashMap.put(path, imageView);
				ImageManager.from(this).displayImage(imageView, path, R.drawable.camera_default, 100, 100);
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						removePath(path);
						mGridImageAdapter.notifyDataSetChanged();
					}
				});
			}
			// Also sets the button's initial "unselected" text when the selection is empty.
			showConfirmButton();
		}
	}

	/**
	 * An empty selection shows the un_select text in a pale colour. Otherwise it shows the count
	 * against the limit, e.g. 3 picked of 7 allowed gives confirm text + "(3/7)".
	 */
	private void showConfirmButton() {
		if (mSelectedPictureList == null	|| (mSelectedPictureList != null && mSelectedPictureList.size() == 0)) {
			mBtnConfirm.setText(R.string.un_select);
			mBtnConfirm.setTextColor(Color.rgb(0xff, 0xd0, 0x92));
		} else if (mSelectedPictureList.size() > 0) {
			mBtnConfirm.setText(getString(R.string.confirm) + "(" + mSelectedPictureList.size() + "/" + mRemainCount + ")");
			mBtnConfirm.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		}
	}

	/**
	 * Returns true only when the path had a thumbnail, i.e. was selected. It then removes the
	 * view, the map entry and the list entry, and refreshes the button, so callers can use the
	 * result to tell a deselect from a rejected new pick.
	 */
	private boolean removePath(String path) {
		boolean removed = false;
		if (mHashMap.containsKey(path)) {
			mSelectedImageLayout.removeView(mHashMap.get(path));
			mHashMap.remove(path);
			removeOneData(mSelectedPictureList, path);
			showConfirmButton();
			removed = true;
		}
		return removed;
	}

	/**
	 * Removes only the first equal entry. The break is required because size is cached before the
	 * loop, so continuing after a removal would read past the shrunken list.
	 */
	private void removeOneData(ArrayList<String> list, String data) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).equals(data)) {
				list.remove(i);
				break;
			}
		}
	}

	/**
	 * Builds one folder entry per distinct prefix, scanning all external images newest first by
	 * _ID. Images whose path contains "dcim" (any case) are grouped by five leading segments,
	 * others by four. An absent or empty cursor leaves dataList empty.
	 */
	private void scanDirectory(HashMap<String, String> map,
			ArrayList<String> parentPathList,
			ArrayList<HashMap<String, String>> dataList) {
		ContentResolver cr = getContentResolver();
		String[] photoColumns = { Media._ID, Media.DATA, Media.TITLE, Media.MIME_TYPE, Media.SIZE, Media.ORIENTATION };
		String sortOrder = Media._ID + " desc";
		Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, photoColumns,null, null, sortOrder);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
				if (path.toLowerCase().contains("dcim")) {
					if (path.split("/").length >= 5) {
						String[] pathS = path.split("/");
						// The folder is the path up to and including the fifth "/"-separated
						// segment plus its slash. For example "/mnt/sdcard/DCIM/Camera/a.jpg"
						// splits into "", "mnt", "sdcard", "DCIM", "Camera", "a.jpg", so the
						// folder is "/mnt/sdcard/DCIM/Camera/". The end is counted from the
						// lengths of the leading segments and their slashes.
						int end = segmentEnd(pathS, 4);
						// The clamp covers a path whose last kept segment is the file name itself.
						// E.g. "/sdcard/DCIM/Camera/a.jpg" gives end 26 against length 25, so the
						// whole path becomes the key.
						int tempLength = path.length();
						end = end < tempLength ? end : tempLength;
						String parentPath = path.substring(0, end);

						// Only the first, newest, image of each prefix creates an entry, so "path"
						// is that folder's newest picture.
						if (!parentPathList.contains(parentPath)) {
							map = new HashMap<String, String>();
							map.put("name", parentPath);
							map.put("path", path);

							// LIKE with % on both sides counts every image whose path contains the
							// prefix anywhere, subfolders included. If the query returns null,
							// "count" is left out of the map.
							String selection = Media.DATA + " like ?";
							String[] selectionArgs = { "%" + parentPath + "%" };
							Cursor tempCursor = cr.query(Media.EXTERNAL_CONTENT_URI, photoColumns, selection, selectionArgs, Media._ID + " desc");
							if (tempCursor != null) {
								map.put("count", tempCursor.getCount() + "");
							}

							parentPathList.add(parentPath);
							dataList.add(map);

							if (tempCursor != null && !tempCursor.isClosed()) {
								tempCursor.close();
							}
						}
					}
				} else {
					// Non-DCIM paths keep four segments: "/mnt/sdcard/Pictures/b.png" splits into
					// "", "mnt", "sdcard", "Pictures", "b.png" and groups under
					// "/mnt/sdcard/Pictures/".
					if (path.split("/").length >= 4) {
						String[] pathS = path.split("/");
						int end = segmentEnd(pathS, 3);
						int tempLength = path.length();
						end = end < tempLength ? end : tempLength;
						String parentPath = path.substring(0, end);

						if (!parentPathList.contains(parentPath)) {
							map = new HashMap<String, String>();
							map.put("name", parentPath);
							map.put("path", path);

							String selection = Media.DATA + " like ?";
							String[] selectionArgs = { "%" + parentPath + "%" };
							Cursor tempCursor = cr.query(Media.EXTERNAL_CONTENT_URI, photoColumns, selection, selectionArgs, null);
							if (tempCursor != null) {
								map.put("count", tempCursor.getCount() + "");
							}
							// 获取文件夹大小
							File temFile = new File(parentPath);
							long folderSize = temFile.length();

							// 每个目录只获取一次
							parentPathList.add(parentPath);
							dataList.add(map);

							if (tempCursor != null && !tempCursor.isClosed()) {
								tempCursor.close();
							}
						}
					}
				}
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Sums each segment's length plus one for its slash over indexes 0..last. Callers check the
	 * split length first, so segments[last] exists.
	 */
	private int segmentEnd(String[] segments, int last) {
		int end = 0;
		for (int k = 0; k <= last; k++) {
			end += segments[k].length() + 1;
		}
		return end;
	}

	/**
	 * Refreshes index each time the screen returns, since another screen may have changed the
	 * preference.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		index = preferences.getInt("index", 1);
	}
	
	/**
	 * Fills pictureList newest first with images whose path contains parentPath. File.length() is
	 * 0 for missing or empty files, so those rows are skipped.
	 */
	private void scanPictureGrid(String parentPath, ArrayList<String> pictureList) {
		ContentResolver cr = getContentResolver();
		String[] photoColumns = { Media._ID, Media.DATA, Media.TITLE,
				Media.MIME_TYPE, Media.SIZE, Media.ORIENTATION };

		String selection = Media.DATA + " like ?";
		String[] selectionArgs = { "%" + parentPath + "%" };
		String sortOrder = Media._ID + " desc";
		Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, photoColumns,
				selection, selectionArgs, sortOrder);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
				File photoFile = new File(path);
				if (photoFile.length() > 0) {
					pictureList.add(path);
				}
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * AsyncTask instances run only once, so each refresh creates a new task. The field keeps the
	 * latest one so onBackPressed can cancel it.
	 */
	private void refreshListData() {
		if (!FileManager.checkSDCardExist()) {
			Toast.makeText(this, R.string.check_sdcard_fail, Toast.LENGTH_LONG).show();
		} else {
			try {
				mPictureListTask = new PictureListTask();
				mPictureListTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void refreshGridData(String parentPath) {
		if (!FileManager.checkSDCardExist()) {
			Toast.makeText(this, R.string.check_sdcard_fail, Toast.LENGTH_LONG).show();
		} else {
			try {
				mPictureGridDataTask = new PictureGridDataTask(parentPath);
				mPictureGridDataTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fires for the folder list; the position is valid for mDataList because the adapter gets the
	 * same scan result in the same order.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String parentPath = mDataList.get(position).get("name");
		refreshGridData(parentPath);
	}

	/**
	 * Fires for a grid cell's toggle. The limit check runs before isChecked, so at the limit every
	 * tap is handled there.
	 */
	@Override
	public void onItemClick(final ToggleButton toggleButton,final ImageView _imageView, int position, final String path, boolean isChecked) {
		// At the limit the toggle is forced off. A tap on an already selected image is treated as
		// a deselect; a new one gets the "only N pictures" toast. E.g. with limit 7 and 7 picked,
		// tapping an eighth image shows the toast.
		if (mSelectedPictureList.size() >= mRemainCount) {
			toggleButton.setChecked(false);
			_imageView.setSelected(false);
			if (!removePath(path)) { 
				Toast.makeText(CustomAlbumActivity.this, getString(R.string.only_select) + mRemainCount + getString(R.string.num_picture), Toast.LENGTH_SHORT).show();
			}
			return;
		}

		if (isChecked) {
			if (!mHashMap.containsKey(path)) {
				ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.custom_album_choose_image, mSelectedImageLayout, false);
				mSelectedImageLayout.addView(imageView);
				// Delayed so the strip has measured the new child. It then scrolls by content
				// width minus viewport width, bringing the newest thumbnail into view.
				imageView.postDelayed(new Runnable() {
							public void run() {
								int off = mSelectedImageLayout.getMeasuredWidth() - mScrollview.getWidth();
								if (off > 0) {
									mScrollview.smoothScrollTo(off, 0);
								}
							}
						}, 100L);
				mHashMap.put(path, imageView);
				mSelectedPictureList.add(path);
				ImageManager.from(this).displayImage(imageView, path,R.drawable.camera_default, 100, 100);
				// Tapping a thumbnail in the strip also clears the grid cell that added it.
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						toggleButton.setChecked(false);
						_imageView.setSelected(false);
						removePath(path);
					}
				});
				showConfirmButton();
			}
		} else {
			removePath(path);
		}
	}

	public void onClick(View v) {
		if (v.equals(ivBack)) {
			// Back from the grid returns to the folder list; back from the list closes the screen.
			if (mGridView.getVisibility() == View.VISIBLE) {
				mGridView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
		} else if (v.equals(mBtnConfirm)) {
			if (mSelectedPictureList == null || (mSelectedPictureList != null && mSelectedPictureList.size() == 0)) {
				Toast.makeText(this, R.string.please_select_picture_first, Toast.LENGTH_SHORT).show();
				return;
			}
			// The static upload size is set from the selection before routing; route 2 updates it
			// again after resizing.
			UploadPhotoService.uploadSize = mSelectedPictureList.size();
			
			if (mFromFlag == 0) {
				Intent intent;
				// get_role is compared as a string here, while route 1 parses it as an integer.
				if(!"0".equals(ObbelorApplication.get_role) && ObbelorApplication.UserMold == 2) {
					intent = new Intent(this, GrowupSelectActivity.class);
				} else {
					intent = new Intent(this, GrowupWritemsgActivity.class);
				}
				intent.putExtra("from_flag", 2);

				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selectedPictureList",mSelectedPictureList);
				intent.putExtras(bundle);

				startActivity(intent);
				finish();
			} else if (mFromFlag == 1) {
				// Read fresh because the preference may have changed since onResume.
				index = preferences.getInt("index", 1);
				Intent i;
				Bundle b;
				// Four cases: role nonzero with index 1, or role zero with index other than 0,
				// return the list as the result. The other two open GrowupSelectActivity (role
				// nonzero) or GrowupWritemsgActivity (role zero). Each case resets index to 1.
				if (Integer.valueOf(ObbelorApplication.get_role) != 0) {
					if (index == 1) {
						preferences.edit().putInt("index", 1).commit();
						i = new Intent();
						b = new Bundle();
						b.putStringArrayList("selectedPictureList",mSelectedPictureList);
						i.putExtras(b);
						setResult(RESULT_OK, i);
					} else {
						preferences.edit().putInt("index", 1).commit();

						Intent intent = new Intent(this, GrowupSelectActivity.class);
						intent.putExtra("from_flag", 2);

						Bundle bundle = new Bundle();
						bundle.putStringArrayList("selectedPictureList",mSelectedPictureList);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {
					if (index == 0) {
						preferences.edit().putInt("index", 1).commit();

						Intent intent = new Intent(this,GrowupWritemsgActivity.class);
						intent.putExtra("from_flag", 2);

						Bundle bundle = new Bundle();
						bundle.putStringArrayList("selectedPictureList",mSelectedPictureList);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						preferences.edit().putInt("index", 1).commit();

						i = new Intent();
						b = new Bundle();
						b.putStringArrayList("selectedPictureList",mSelectedPictureList);
						i.putExtras(b);
						setResult(RESULT_OK, i);
					}
				}
				finish();
			} else if (mFromFlag == 2) {
				UploadPhotoService.uploadSize = mSelectedPictureList.size();
				showProgressDialog("提示信息", "图片正在处理中...");
				if (selectedSuitablePictureList != null	&& selectedSuitablePictureList.size() > 0) {
					selectedSuitablePictureList.clear();
				}
				new Thread(new Runnable() {
					public void run() {
						Intent i = new Intent();
						Bundle b = new Bundle();
						for (String selectedPath : mSelectedPictureList) {
							Bitmap attachedPic = null;
							// The per-user pic_quality preference, default true, picks 1600 over
							// 1000 as the size argument for getSuitableBitmap.
							if (preferences.getBoolean("pic_quality"+ ObbelorApplication.uid, true)) {
								attachedPic = ImageUtils.getSuitableBitmap(selectedPath, 1600);
							} else {
								attachedPic = ImageUtils.getSuitableBitmap(selectedPath, 1000);
							}

							String path_temp_img = "";
							File file = new File(selectedPath);
							// A selected path that no longer names a file is skipped, so the
							// result can hold fewer paths than were picked.
							if (file.exists() && file.isFile()) {
								// The saved name drops the last four characters of the file name,
								// e.g. "a.jpg" becomes "a".
								path_temp_img = Utils.saveLocalPic(path_temp_img,file.getName().substring(0, file.getName().length() - 4), 90, attachedPic);
								selectedSuitablePictureList.add(path_temp_img);
							}

							// Each bitmap is recycled before the next decode, so only one is held
							// at a time.
							if (attachedPic != null && !attachedPic.isRecycled()) {
								attachedPic.recycle();
							}
						}
						b.putStringArrayList("selectedPictureList",	selectedSuitablePictureList);
						i.putExtras(b);
						// Reset to the number of files actually written, which may be lower than
						// the earlier value.
						UploadPhotoService.uploadSize = selectedSuitablePictureList.size();
						setResult(RESULT_OK, i);
						// The dialog and finish touch the UI, so they go back to the main thread.
						// setResult has already run on the worker so the result is in place before
						// finish.
						runOnUiThread(new Runnable() {
							public void run() {
								closeProgressDialog();
								finish();
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * Creates the dialog once, with back and outside touches disabled. Later calls reuse it and
	 * only re-show it when it is hidden.
	 */
	public void showProgressDialog(String title, String msg) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", msg, true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		} else if (!progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * While a scan runs, back cancels both tasks. cancel(true) stops onPostExecute, so the panes
	 * stay as they were and the screen closes only if the list pane is showing.
	 */
	public void onBackPressed() {
		if (mProgressBar.getVisibility() == View.VISIBLE) {
			if (mPictureListTask != null) {
				mPictureListTask.cancel(true);
			}
			if (mPictureGridDataTask != null) {
				mPictureGridDataTask.cancel(true);
			}
			mProgressBar.setVisibility(View.GONE);
			if (mListView.getVisibility() == View.VISIBLE) {
				finish();
			}
		} else if (mGridView.getVisibility() == View.VISIBLE) {
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	class PictureListTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HashMap<String, String> map = null; 
			ArrayList<String> parentPathList = new ArrayList<String>();
			ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
			scanDirectory(map, parentPathList, dataList);
			return dataList;
		}

		protected void onPostExecute(ArrayList<HashMap<String, String>> tmpList) {
			// Skips the UI update if the screen is closing, so no views are touched after finish.
			if (CustomAlbumActivity.this == null	|| CustomAlbumActivity.this.isFinishing()) {
				return;
			}
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			// Copies into mDataList because onItemClick reads positions from it.
			mDataList.clear();
			mDataList.addAll(tmpList);
			mListImageAdapter.setDataSet(tmpList);
			mListImageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Scans one folder; the folder prefix is fixed when the task is created.
	 */
	class PictureGridDataTask extends AsyncTask<Void, Void, ArrayList<String>> {
		private String parentPath;

		public PictureGridDataTask(String path) {
			this.parentPath = path;
		}

		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String> tmpList = new ArrayList<String>();
			scanPictureGrid(parentPath, tmpList);
			return tmpList;
		}

		@Override
		protected void onPostExecute(ArrayList<String> tmpList) {
			if (CustomAlbumActivity.this == null	|| CustomAlbumActivity.this.isFinishing()) {
				return;
			}
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mPictureList.clear();
			mPictureList.addAll(tmpList);
			mGridImageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Every close of this screen goes through here, so ImageManager.stop runs on each of them.
	 */
	public void finish() {
		super.finish();
		ImageManager.from(this).stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}

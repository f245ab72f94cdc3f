/*
 * Builds and sends a growth message: text plus up to nine photos, or a single video or audio
 * attachment, addressed to recipients chosen on a selection screen. initViewsValue reads the
 * launching intent's extras to set up the attachment area, the recipients and the thumbnail strip.
 * onClick then checks the input, and sendGroupUpMessage fills a GrowthRecordUploadEntity, queues
 * it on the bound UploadGrowthMessageService, saves it through dbHelper, broadcasts a refresh and
 * finishes. The service is bound in onStart and unbound in onStop, and pm stays null until the
 * connection arrives. mSelectedPictureList, the attach_* fields and mSelectedStuIds are shared by
 * the setup, result and send paths.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import net.obbelor.teacher.entities.CameraPhotoList;
import net.obbelor.teacher.entities.GrowthRecordUploadEntity;
import net.obbelor.teacher.entities.QiNiuTokenInfo;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.service.UploadGrowthMessageService;
import net.obbelor.teacher.utils.FileManager;
import net.obbelor.teacher.utils.ImageManager;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.QiNiuManager;
import net.obbelor.teacher.utils.Utils;
import net.obbelor.teacher.view.utils.ActionSheetDialog;
import net.obbelor.teacher.view.utils.DoubleButtonDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for writing a message; implements OnClickListener so a single onClick dispatches the
 * back, send, recipient, recording and video controls.
 */
@SuppressLint({ "CutPasteId", "NewApi" })
public class GrowupWritemsgActivity extends PortraitBaseActivity implements
		OnClickListener {
	private static final String TAG = GrowupWritemsgActivity.class
			.getSimpleName();
	private View divide3;

	private TextView mIvBack;
	private ImageView mBtnSend;
	private EditText mEtContent;
	// Kept at no more than nine entries by onActivityResult; initSelectImage rebuilds the
	// thumbnail strip from it. It can become null after onRestoreInstanceState, which is why many
	// readers check for null.
	private ArrayList<String> mSelectedPictureList = new ArrayList<String>();// 照片路径
	private TextView mTvTeacherSelectedStus;
	private TextView mTvTeacherSelectedStusMore;// 小朋友人数
	private RelativeLayout mRlTeacherSelectStus;// 选择小朋友区域
	private LinearLayout mSelectedImageLayout;// 拍照区域布局
	private int mSelectedStuCount;// 选中的学生数量
	// Must be non-empty before onClick will send; setNameValueParams splits it on commas.
	private String mSelectedStuIds;// 选中的学生ids，用逗号分隔

	DoubleButtonDialog mDoubleDialog;

	private AlertDialog.Builder mDialogBuilder;

	// Path of the video or recording attachment; when empty, onClick requires text or pictures
	// instead.
	String attach_local = null;
	String attach_time = null;
	String attach_size = null;
	// For a video, the JPEG thumbnail path derived in initViewsValue; for a recording, the picture
	// passed in by the caller. For either type it becomes the only picture sent.
	String attach_pic = null;
	// Read from SEND_ATTACH_TYPE: 1 is a video, 4 a recording, 2 and 3 leave the layout unchanged,
	// 0 shows the picture strip. sendGroupUpMessage copies it to uploadType.
	int attach_type = 0;

	// True for attachment types 1 and 4 and after a recorded-video result; while set,
	// addDefaultTakePhotoImage adds no take-photo tile.
	boolean isVideo = false;

	private LinearLayout video_image_layout;
	private ImageView img_video_pic;
	private RelativeLayout video_play_layout;
	private TextView txt_video_record_time;
	
	private LinearLayout record_image_layout;
	private ImageView img_pic_recorder;
	private TextView txt_record_time;
	
	private RelativeLayout record_play_layout;

	HorizontalScrollView scrollview_pictures;
	
	// Set in onServiceConnected; sendGroupUpMessage refuses to send while it is still null.
	UploadGrowthMessageService pm;
	private ServiceConnection mSc;
	// Holds the bindService result, so onStop unbinds only what was actually bound.
	private boolean mBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growup_writemsg);
		// Views must be looked up first, because initViewsValue and initViewsEvent dereference
		// these fields.
		initFindViews();
		initViewsValue();
		initViewsEvent();

		// 准备service，发送消息
		mSc = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				pm = ((UploadGrowthMessageService.MessageBinder) service)
						.getService();
				// The flag stays true only while this screen is bound; onStop resets it.
				pm.isPrivateActivity = true;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// Opens the action sheet straight away; with no pictures yet, this is the type 2 sheet
		// offering video, camera and album. A null view is acceptable because only the delete
		// sheet uses the view, and it checks for null.
		doOnClick(null);
		Utils.clearCache(this);//实时全部清除
		// Fetches upload tokens asynchronously, so they may arrive after the screen is shown.
		getTocken();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because initViewsValue reads getIntent(); without it, the old extras
		// would be parsed again. Pictures already in the list are kept, because initViewsValue
		// appends rather than replaces.
		setIntent(intent);
		initViewsValue();
		initViewsEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 绑定service
		Intent service = new Intent(getApplicationContext(),
				UploadGrowthMessageService.class);
		// BIND_AUTO_CREATE starts the service if needed; pm is filled later in onServiceConnected.
		mBound = bindService(service, mSc, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		// pm is non-null only after onServiceConnected has run. Unbinding follows the result of
		// bindService, so a pending connection is released as well.
		if (pm != null) {
			pm.isPrivateActivity = false;
		}
		if (mBound) {
			unbindService(mSc);
			mBound = false;
		}
		super.onStop();
	}

	public void initFindViews() {
		// 成长-写新的信息
		divide3 = findViewById(R.id.divide3);
		mIvBack = (TextView) findViewById(R.id.iv_back);
		mBtnSend = (ImageView) findViewById(R.id.btn_send);
		mEtContent = (EditText) findViewById(R.id.et_msgcontent_gr);
		mSelectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		mRlTeacherSelectStus = (RelativeLayout) findViewById(R.id.rl_teacher_select_student);
		mTvTeacherSelectedStus = (TextView) findViewById(R.id.tv_selected_students);
		mTvTeacherSelectedStusMore = (TextView) findViewById(R.id.tv_students_more);

		video_image_layout = (LinearLayout)findViewById(R.id.video_image_layout);
		img_video_pic = (ImageView)findViewById(R.id.img_video_pic);
		video_play_layout = (RelativeLayout)findViewById(R.id.video_play_layout);
		txt_video_record_time = (TextView)findViewById(R.id.txt_video_record_time);
		
		record_image_layout = (LinearLayout)findViewById(R.id.record_image_layout);
		img_pic_recorder = (ImageView)findViewById(R.id.img_pic_recorder);
		txt_record_time = (TextView)findViewById(R.id.txt_record_time);
		
		scrollview_pictures = (HorizontalScrollView) findViewById(R.id.scrollview_pictures);
		record_play_layout =  (RelativeLayout)findViewById(R.id.record_play_layout);
		// The recipient row and its divider are always shown on this screen, whatever the layout
		// defaults are.
		mRlTeacherSelectStus.setVisibility(View.VISIBLE);
		divide3.setVisibility(View.VISIBLE);
	}

	Intent intent;
	// From the from_flag extra, defaulting to 2 when absent: 1 means camera photos arrive as a
	// CameraPhotoList, and 2 or 3 mean recipients and a picture list arrive as extras.
	int fromFlag;
	CameraPhotoList photoEntity;
	GrowthRecordUploadEntity growthRecordUploadEntity;
    Boolean playState;
	@SuppressLint("DefaultLocale")
	public void initViewsValue() {
		ObbelorApplication.showLog(mSelectedStuIds);
		growthRecordUploadEntity = new GrowthRecordUploadEntity();
		intent = getIntent();
		fromFlag = intent.getIntExtra("from_flag", 2);
		attach_type = intent.getIntExtra("SEND_ATTACH_TYPE", 0);
		if (attach_type == 1) {//video
			attach_local = intent.getStringExtra("THE_PATH_OF_ATTACH");
			attach_time = intent.getStringExtra("THE_TIME_OF_ATTACH");
			attach_size = intent.getStringExtra("THE_SIZE_OF_ATTACH");
			video_image_layout.setVisibility(View.VISIBLE);
			// createVideoThumbnail returns null when no frame can be read, so the compress below
			// is guarded against a null bitmap.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
					attach_local, Thumbnails.MINI_KIND);
			img_video_pic.setScaleType(ImageView.ScaleType.FIT_XY);
			img_video_pic.setImageBitmap(bitmap);
			txt_video_record_time.setText(attach_time+"”");
			isVideo = true;
			attach_pic = "";
			SetStudents();
			// The thumbnail path is the lowercased video path with its extension swapped, so
			// "/x/Clip.MP4" becomes "/x/clip.jpg". A path that is not .mp4 has ".3gp" replaced
			// instead.
			if (attach_local!=null) {
				if (attach_local.toLowerCase().contains(".mp4")) {
					attach_pic = attach_local.toLowerCase().replace(".mp4", ".jpg");
				}else {
					attach_pic = attach_local.toLowerCase().replace(".3gp", ".jpg");
				}
				
			}
			FileOutputStream fos = null;
			
			// Writes the thumbnail as a JPEG at quality 90. Any error opening or writing the file
			// is only logged, and the stream is closed in finally.
			try {
				fos = new FileOutputStream(new File(attach_pic));
				if (bitmap != null && fos != null) {  
				    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);  
				}  
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (fos != null) {  
		            try {  
		                fos.close();  
		            } catch (IOException e) {  
		            	e.printStackTrace(); 
		            }  
		        }
			}  
		}else if (attach_type == 4) {
			record_image_layout.setVisibility(View.VISIBLE);
			//record
			attach_local = intent.getStringExtra("THE_PATH_OF_ATTACH");
			attach_time = intent.getStringExtra("THE_TIME_OF_ATTACH");
			attach_pic = intent.getStringExtra("THE_PIC_OF_ATTACH");
			// The recording's picture is shown at 60x60 when one was supplied; otherwise the image
			// view is removed from the layout.
			if (!Utils.isEmptyString(attach_pic)) {
				ImageManager.from(this).displayImage(img_pic_recorder, attach_pic,
						R.drawable.camera_default, 60, 60);
			}else {
				img_pic_recorder.setVisibility(View.GONE);
			}
			txt_record_time.setText(attach_time+"”");
			isVideo = true;
		}else if (attach_type ==2||attach_type ==3) {//照相直接为图片	
		}else{
			scrollview_pictures.setVisibility(View.VISIBLE);
		}
		/**
		 * 来源
		 */
		if (fromFlag == 1) {
			// FilterPhotoActivity hands over the camera photos it showed.
			photoEntity = (CameraPhotoList) intent.getSerializableExtra("camera_photo");
			if (photoEntity != null)
				mSelectedPictureList.addAll(photoEntity.photoList);
		}
		// The recipient selection comes in the same intent as the pictures. A missing
		// selectedPictureList is treated as an empty list, so addAll is always safe.
		if (fromFlag == 2 || fromFlag == 3) { 
			/**
			 * GrowupSelectActivity 选择小朋友
			 */
			scrollview_pictures.setVisibility(View.VISIBLE);
			initSelectStudent(intent);
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				ArrayList<String> newSelectedPicList =  (ArrayList<String>)bundle
						.getSerializable("selectedPictureList");
				if(newSelectedPicList==null){
					newSelectedPicList = new ArrayList<String>();
				}
				if(mSelectedPictureList==null){
					mSelectedPictureList = newSelectedPicList;
				}else{
					mSelectedPictureList.addAll(newSelectedPicList);
				}
			}
		}
		// Rebuilds the strip after every source has added its pictures.
		initSelectImage();
	}

	/**
	 * 初始化监听事件
	 */
	public void initViewsEvent() {
		mIvBack.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mRlTeacherSelectStus.setOnClickListener(this);
		record_play_layout.setOnClickListener(this);
		video_play_layout.setOnClickListener(this);
		record_image_layout.setOnClickListener(this);
		mEtContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showInputManager(v);
					break;
				}
				// Returning false leaves the touch to the EditText, so focus and cursor handling
				// still work after the keyboard is requested.
				return false;
			}
		});

	}

	// Clears the strip and adds one 70x70 thumbnail per path, each opening the delete sheet for
	// its own path. A take-photo tile follows when there are fewer than nine, so eight paths give
	// eight thumbnails plus a tile and nine give no tile. With an empty list, nothing is cleared,
	// and a tile is added only for from_flag 2 or 3.
	private void initSelectImage() {
		if (mSelectedPictureList != null && (mSelectedPictureList == null|| mSelectedPictureList.size() != 0)) {
			mSelectedImageLayout.removeAllViews();
			for (String path : mSelectedPictureList) {
				ImageView imageView = (ImageView) LayoutInflater.from(this)
						.inflate(R.layout.growup_writemsg_selected_pic,
								mSelectedImageLayout, false);

				mSelectedImageLayout.addView(imageView);
				ImageManager.from(this).displayImage(imageView, path,
						R.drawable.camera_default, 70, 70);

				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showImageDialog(1, v, path);

					}
				});
			}
			// 最多显示9张图片
			if (mSelectedPictureList != null && mSelectedPictureList.size() < 9) {
				addDefaultTakePhotoImage();
			}
			if(scrollview_pictures.getVisibility() ==View.VISIBLE){
				scrollToBottom(scrollview_pictures, mSelectedImageLayout);
			}
		} else {
			if (fromFlag == 2 ||fromFlag == 3) {
				addDefaultTakePhotoImage();

			}
		}
	}
	
	// Scrolls to the right end on a later main-thread turn, when widths include the new children.
	// With inner width 900 and scroll width 720, the offset is 180; a narrower inner view gives a
	// negative offset, which is clamped to 0.
	public void scrollToBottom(final View scroll, final View inner) {

		Handler mHandler = new Handler();

		mHandler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}

				int offset = inner.getWidth() - scroll.getWidth();
				if (offset < 0) {
					offset = 0;
				}
				scroll.scrollTo(offset, 0);
			}
		});

	}

	// Skipped for video and recording messages, so those can never gain photos through the strip.
	private void addDefaultTakePhotoImage() {
		if(!isVideo){
		ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(
				R.layout.growup_writemsg_selected_bar_pic, mSelectedImageLayout,
				false);
		imageView.setImageResource(R.drawable.ic_take_photo);
		mSelectedImageLayout.addView(imageView);
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doOnClick(v);
			}
		});
		}
	}

	// The video choice is offered only while no picture is selected: an empty list opens the type
	// 2 sheet, and a non-empty one opens the camera-or-album sheet.
	private void doOnClick(View v) {
		if (mSelectedPictureList.size() != 0) {
			showImageDialog(0, v, "");
		} else {
			showImageDialog(2, v, "");
		}
	}

	// Removes only the first entry equal to the path. The loop stops right after the removal, so
	// the shifted indexes are never read; duplicates keep their other copies, and an unknown path
	// changes nothing.
	private void removeOneData(ArrayList<String> arrayList, String string) {
		int j = arrayList.size();
		for (int i = 0; i < j; i++) {
			if (arrayList.get(i).equals(string)) {
				arrayList.remove(i);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mIvBack)) {
			showExitDialog();

		} else if (v.equals(mBtnSend)) {
			hideInputManager(GrowupWritemsgActivity.this);
			if (!Utils.isEmptyString(mSelectedStuIds)) {
				// Without an attachment, a message needs either text or at least one picture.
				if(Utils.isEmptyString(attach_local)){
					if (Utils.isEmptyString(mEtContent.getText().toString())
							&& (mSelectedPictureList == null || mSelectedPictureList != null
									&& mSelectedPictureList.size() == 0)) {
						Toast.makeText(GrowupWritemsgActivity.this,
								R.string.please_input_content, Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}else{
					File file = new File(attach_local);
					if (file.exists()&&file.isFile()) {
						// Integer division truncates: 31,457,280 bytes gives 30 and passes, and
						// anything under 32,505,856 bytes still gives 30. Only files of 31 MiB and
						// up are rejected. A missing file skips the check.
						if (file.length()/1024/1024>30) {
							Toast.makeText(this, "您上传的文件已大于30MB", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}

				// The preference is stored per user id. When it is on and the device is online but
				// not on Wi-Fi, the user has to confirm before sending.
				boolean upload_wifi = preferences.getBoolean(
						"upload_wifi" + ObbelorApplication.uid, false);
				if (upload_wifi && isNetConnect(GrowupWritemsgActivity.this)
						&& !isWifiNetConnect(GrowupWritemsgActivity.this)) {
					showTipDialog();
				} else {
					sendGroupUpMessage();
				}
			} else {
				Toast.makeText(this, R.string.select_students_please, Toast.LENGTH_SHORT)
				.show();
			}
		} else if (v.equals(mRlTeacherSelectStus)) {
			Intent selectStuIntent = new Intent(this, GrowupSelectActivity.class);
			// The result returns under requestcode_select_student and is read by initSelectStudent
			// in onActivityResult.
			selectStuIntent.putExtra("from_flag", 11);
			startActivityForResult(selectStuIntent, Properties.requestcode_select_student);
		} else if (v.equals(record_play_layout)) {
			
			((ImageView)record_play_layout.getChildAt(0)).setImageResource(R.drawable.record_attach_stop);
			
			// One player is shared through the application object and reset before reuse, so a new
			// playback replaces whatever it was playing.
			if (ObbelorApplication.mediaPlayer==null) {
				ObbelorApplication.mediaPlayer =
						new MediaPlayer();
			}else{
				ObbelorApplication.mediaPlayer.reset();
			}
			try {
				ObbelorApplication.mediaPlayer.setDataSource(attach_local);
				ObbelorApplication.mediaPlayer.prepare();
				ObbelorApplication.mediaPlayer.start();
				// On any setup failure, playState is false and the play icon is restored. The
				// completion listener below restores the icon after a normal finish.
				playState =true;
			} catch (Exception e) {
				playState =false;
				((ImageView)record_play_layout.getChildAt(0)).setImageResource(R.drawable.record_attach_play);
			}
			ObbelorApplication.mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					((ImageView)record_play_layout.getChildAt(0)).setImageResource(R.drawable.record_attach_play);
				}
			});
		} else if (v.equals(video_play_layout)) {
			Intent intent = new Intent();
			intent.setClass(GrowupWritemsgActivity.this, CompleteVideoActivity.class);
			intent.putExtra("THE_PATH_OF_VIDEO", attach_local);
			intent.putExtra("THE_TIME_OF_VIDEO", attach_time);
			intent.putExtra("THE_SIZE_OF_VIDEO", attach_size);
			intent.putExtra("VIDEOTYPE", 1);//本地
			startActivity(intent);
		}
	}

	// Only the bottom buttons are used: continue sends the message, and cancel just closes the
	// dialog.
	private void showTipDialog() {
		final Dialog dialog = Utils.showCustomDialog(GrowupWritemsgActivity.this,
				getString(R.string.upload_wifi_tip));
		Button btnTopConfirm = (Button) dialog
				.findViewById(R.id.btn_common_top_confirm);
		Button btnBottomOk = (Button) dialog
				.findViewById(R.id.btn_common_bottom_ok);
		Button btnBottomCancel = (Button) dialog
				.findViewById(R.id.btn_common_bottom_cancel);
		btnTopConfirm.setVisibility(View.GONE);
		btnBottomOk.setVisibility(View.VISIBLE);
		btnBottomOk.setText(R.string.upload_continue);
		btnBottomOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				sendGroupUpMessage();
			}
		});
		btnBottomCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	File imgOutPut;
	// Kept as a string so onSaveInstanceState can preserve it; imgOutPut itself is not saved and
	// is rebuilt from this path.
	String takePhotoLastPath;// 记录拍照的最后一张照片

	private void getPicFromCapture() {
		if (!FileManager.checkSDCardExist()) {
			Toast.makeText(GrowupWritemsgActivity.this, R.string.no_sd_card,
					Toast.LENGTH_LONG).show();
			return;
		}
		// The camera writes to this file, and request code 1 routes the result to the capture
		// branch of onActivityResult.
		imgOutPut = new File(FileManager.SDPATH_IMAGE, Utils.getPhotoFileName());
		takePhotoLastPath = imgOutPut.getAbsolutePath();
		Intent intent = Utils.getPicFromCapture(this, imgOutPut);
		startActivityForResult(intent, 1);
	}

	private void getPicFromContent() {
		if (!FileManager.checkSDCardExist()) {
			Toast.makeText(GrowupWritemsgActivity.this, R.string.no_sd_card,
					Toast.LENGTH_LONG).show();
			return;
		}
		// Request code 0 routes the album result. The current count goes along as
		// picture_selected_count.
		int pictureSelectedCount = mSelectedPictureList == null ? 0
				: mSelectedPictureList.size();
		Intent intent = new Intent(this, CustomAlbumActivity.class);
		intent.putExtra("album_from_flag", 1);
		intent.putExtra("picture_selected_count", pictureSelectedCount);
		startActivityForResult(intent, 0);
	}

	// type 0 offers camera and album, type 1 offers deleting the picture at path, and type 2 adds
	// shooting a video before camera and album.
	private void showImageDialog(int type, final View view, final String path) {
		ActionSheetDialog mDialog = new ActionSheetDialog(this).builder();
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		if (type == 0) {
			mDialog.addSheetItem(getString(R.string.camera),
					ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							getPicFromCapture();
						}
					});
			mDialog.addSheetItem(getString(R.string.select_picture),
					ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							getPicFromContent();

						}
					});
		} else if (type == 1) {
			mDialog.addSheetItem(getString(R.string.delete_picture),
					ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							if (view != null) {
								mSelectedImageLayout.removeView(view);
							}

							// At exactly nine pictures the strip had no take-photo tile, so one is
							// added after the removal. Below nine, a tile is already there.
							if (mSelectedPictureList != null
									&& mSelectedPictureList.size() == 9) {
								removeOneData(mSelectedPictureList, path);
								addDefaultTakePhotoImage();
							} else {
								removeOneData(mSelectedPictureList, path);
							}
						}
					});
		} else if(type ==2){
				mDialog.addSheetItem(getString(R.string.shoot_video),
						ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								setIntentFormTo(GrowupWritemsgActivity.this,MakeVideoTimelineActivity.class);
									}
								});
		mDialog.addSheetItem(getString(R.string.camera), ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						getPicFromCapture();
					}
				});
		mDialog.addSheetItem(getString(R.string.select_picture),
				ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						getPicFromContent();
					}
				});
		}
		
		mDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any exception in result handling, for example from a missing data intent, falls to the
		// outer catch. That catch shows a toast, with a separate message for
		// FileNotFoundException.
		try {
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 1
						|| requestCode == 0) {
					if (requestCode == 0) {
						Bundle bundle = data.getExtras();
						if(bundle!=null){
							ArrayList<String> newSelectedPicList =  (ArrayList<String>)bundle
									.getSerializable("selectedPictureList");
							if(mSelectedPictureList==null){
								mSelectedPictureList = newSelectedPicList;
							}else{
								mSelectedPictureList.addAll(newSelectedPicList);
							}
							if (mSelectedPictureList!=null) {
									// Trims from the end, so the newest album picks are dropped
									// first: 7 existing plus 4 new gives 11, and the last two new
									// paths are removed.
									while (mSelectedPictureList.size()>9) {
										mSelectedPictureList.remove(mSelectedPictureList.size() - 1);
									}
							}
						}
						initSelectImage();
					} else {
						// imgOutPut is null when the activity was recreated while the camera was
						// open; the path restored in onRestoreInstanceState takes its place.
						if (imgOutPut == null) {
							imgOutPut = new File(takePhotoLastPath);
						}
						String imagePath = imgOutPut.getPath();
						if (mSelectedPictureList == null) {
							mSelectedPictureList = (ArrayList<String>) photoEntity.photoList;
						} else {
							mSelectedPictureList.add(imagePath);
						}
					}
					if (mSelectedPictureList!=null) {
						while (mSelectedPictureList.size()>9) {
							mSelectedPictureList.remove(mSelectedPictureList.size() - 1);
						}
					}
					initSelectImage();
			
				} else if (requestCode == Properties.requestcode_select_student) {
					initSelectStudent(data);
				}
			} else if (requestCode == 34&&resultCode == 34) {//录制的视频
				isVideo = true;
				try {
					String outPath =  data.getExtras().getString("THE_PATH_OF_ATTACH");
					if(!Utils.isEmptyString(outPath)){
					String fime_long =  data.getExtras().getString("THE_TIME_OF_ATTACH");
					String file_size = FileManager.getFileSize(outPath);
					Intent intent = new Intent(this, GrowupWritemsgActivity.class);
					intent.putExtra("SEND_ATTACH_TYPE", 1);
					intent.putExtra("THE_PATH_OF_ATTACH", outPath);
					intent.putExtra("THE_TIME_OF_ATTACH", fime_long);
					intent.putExtra("THE_SIZE_OF_ATTACH", file_size);
					startActivity(intent);
					}
				} catch (Exception e) {
					String operateExceptionStr = getString(R.string.operate_exception_please_check);
					if (e instanceof FileNotFoundException) {
						operateExceptionStr = getString(R.string.selected_file_deleted_or_readexception);
					}
					Toast.makeText(GrowupWritemsgActivity.this,
							operateExceptionStr, Toast.LENGTH_SHORT)
							.show();
				}
			}else if (requestCode == Properties.requestcode_select_student && resultCode != RESULT_CANCELED) {
				// A non-OK result for request 3 other than backing out of the selection schedules
				// handler message 0, which resends the message after 5000 ms.
				handler.sendEmptyMessageDelayed(0, 5000);
				Toast.makeText(GrowupWritemsgActivity.this,
						"网络连接异常,请稍后重新上传", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			String operateExceptionStr = getString(R.string.operate_exception_please_check);
			if (e instanceof FileNotFoundException) {
				operateExceptionStr = getString(R.string.selected_file_deleted_or_readexception);
			}
			Toast.makeText(GrowupWritemsgActivity.this, operateExceptionStr,
					Toast.LENGTH_SHORT).show();
		}
	}

	// When extras are missing, the count defaults to 1 and the ids become null, and a null id
	// string makes onClick refuse to send.
	private void initSelectStudent(Intent data) {
		mSelectedStuCount = data.getIntExtra("count", 1);
		mSelectedStuIds = data.getStringExtra("ids");
		selectedStuNames = data.getStringExtra("names");
		mSelectedClassID = data.getStringExtra("cid");
		SetStudents();
	}

	String selectedStuNames = "";

	// The names are put into the send_to template and rendered as HTML. The count label reads
	// deng, then the count, then people.
	private void SetStudents() {
		if (!Utils.isEmptyString(mSelectedStuIds)) {
			String strappfix = String.format(
					getString(R.string.send_to), selectedStuNames
							);
			mTvTeacherSelectedStus.setText(Html.fromHtml(strappfix));
			mTvTeacherSelectedStusMore.setVisibility(View.VISIBLE);
			mTvTeacherSelectedStusMore
					.setText(getString(R.string.deng) + mSelectedStuCount+getString(R.string.people));
		} else {
			mTvTeacherSelectedStus
					.setText(R.string.select_students);
			mTvTeacherSelectedStusMore.setVisibility(View.INVISIBLE);
		}
	}

	private String mSelectedClassID;

	/**
	 * 构造通讯参数
	 */
	private void setNameValueParams() {
		String get_role = ObbelorApplication.get_role;
		String schoolid = preferences.getString("schoolid", "");
		String login_user_classid = preferences.getString(
				"login_user_classid", "-" + schoolid);
		growthRecordUploadEntity.utype = "2";// 谁给谁发
		growthRecordUploadEntity.type = "1";// 发布/回复
		growthRecordUploadEntity.schoold = schoolid;

		String currentClassid = preferences.getString("class_id", "-" + schoolid);// 获取当前选中的班级
		if (currentClassid.startsWith("-")) {
			growthRecordUploadEntity.classid = currentClassid;
		} else {
			// Wrapping both sides in commas prevents partial matches. With mSelectedClassID
			// "12,35", class "35" is kept, while class "2" does not match ",2," and falls back to
			// "-" plus the school id.
			growthRecordUploadEntity.classid = ("," + mSelectedClassID + ",").contains("," + currentClassid + ",") ? currentClassid
					: "-" + schoolid;
		}
		String childrenIds = "";
		// Each id gets the suffix "-0", so "7,9" builds "7-0,9-0".
		int j = mSelectedStuIds.split(",").length;
		for (int i = 0; i < j; i++) {
			if (i == 0) {
				childrenIds = mSelectedStuIds.split(",")[i] + "-0";
			} else {
				childrenIds += "," + mSelectedStuIds.split(",")[i] + "-0";
			}
		}
		growthRecordUploadEntity.uids = mSelectedStuIds;
		growthRecordUploadEntity.cids = mSelectedClassID;
		growthRecordUploadEntity.personsName = selectedStuNames;
		growthRecordUploadEntity.type ="1";
	}

	// Created on the main thread, so a delayed resend also runs there; message 0 is the only case
	// handled.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sendGroupUpMessage();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// Fills the entity, hands it to the service and saves it. The screen closes only if saving
	// succeeds; otherwise the send button is re-enabled and the user can try again.
	private void sendGroupUpMessage() {
		if (pm == null) {
			Toast.makeText(this, R.string.operate_exception_please_check, Toast.LENGTH_SHORT).show();
			return;
		}
		mBtnSend.setEnabled(false);
		Log.e("devtrace","GrowupWritemsgActivity_sendMessage");
		MobclickAgent.onEvent(GrowupWritemsgActivity.this, "ABB_MomentSend");
		setNameValueParams();
		boolean isPicture = mSelectedPictureList != null&& mSelectedPictureList.size() > 0;
		getString(isPicture ? R.string.sharing_picture_please_wait :R.string.commiting_message_please_wait);
		
		// A new random uuid is made for each send, including a resend from the handler.
		growthRecordUploadEntity.uuid = UUID.randomUUID().toString();
		growthRecordUploadEntity.content = mEtContent.getText().toString();
		// For recordings and videos, any selected photos are replaced by the single attach_pic, so
		// the picture list sent always holds exactly one entry.
		if (attach_type==4) {
			if (mSelectedPictureList!=null) {
				mSelectedPictureList.clear();
			}else{
				mSelectedPictureList = new ArrayList<String>();
			}
			mSelectedPictureList.add(attach_pic);
		} else if(attach_type==1){
			if (mSelectedPictureList!=null) {
				mSelectedPictureList.clear();
			}else{
				mSelectedPictureList = new ArrayList<String>();
			}
			mSelectedPictureList.add(attach_pic);
		}
		if (attach_type!=0) {
			growthRecordUploadEntity.uploadType = attach_type;
		} else {
			growthRecordUploadEntity.uploadType = 0;
		}
		growthRecordUploadEntity.mPictureList = mSelectedPictureList;
		growthRecordUploadEntity.attach_local = attach_local;
		growthRecordUploadEntity.attach_time = attach_time;
		growthRecordUploadEntity.attach_size = attach_size;
		growthRecordUploadEntity.upload_status = 2;
		// The entity is queued with the service before it is saved through dbHelper. The saved
		// result alone decides whether the refresh broadcast is sent and the screen closes.
		pm.put(growthRecordUploadEntity);
		Boolean backValue = dbHelper.saveGrowthUploadEntity(
				growthRecordUploadEntity, this.uid);
		if (backValue) {
			// 刷新列表
			Intent intent = new Intent();
			intent.setAction("android.intent.action.getServiceOnRefreshGroupListHandle");
			sendBroadcast(intent);
			Toast.makeText(this, R.string.uploading, Toast.LENGTH_SHORT)
					.show();
			finish();
		}
		mBtnSend.setEnabled(true);
	}
	
	// Sends an async GET for upload tokens. With result 0, the attach, avatar and photo objects
	// are each parsed into a QiNiuTokenInfo and stored in QiNiuManager.map under the same key.
	// Failures and other result codes only log or do nothing.
	public void getTocken() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		asyncHttpClient.get(HttpConstants.GET_API + HttpConstants.GET_QINIU_TOKEN, params,new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String response,Throwable arg3) {
				Log.e("GET_QINIU_TOKEN:Failure", String.valueOf(response));
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {
				JSONObject object;
				try {
					object = new JSONObject(response);
					int result = object.optInt("result");
					if (result == 0) {
						JSONObject query = object.optJSONObject("query");
						JSONObject attacher = query.optJSONObject("attach");
						JSONObject avatar = query.optJSONObject("avatar");
						JSONObject pic = query.optJSONObject("photo");
						QiNiuTokenInfo qiNiuTokenInfo = new QiNiuTokenInfo();
						qiNiuTokenInfo.setName("attach");
						qiNiuTokenInfo.parseJson(attacher);
						QiNiuTokenInfo avatarQiNiuTokenInfo = new QiNiuTokenInfo();
						avatarQiNiuTokenInfo.setName("avatar");
						avatarQiNiuTokenInfo.parseJson(avatar);
						QiNiuTokenInfo picQiNiuTokenInfo = new QiNiuTokenInfo();
						picQiNiuTokenInfo.setName("photo");
						picQiNiuTokenInfo.parseJson(pic);
						QiNiuManager.map.put("attach", qiNiuTokenInfo);
						QiNiuManager.map.put("avatar", avatarQiNiuTokenInfo);
						QiNiuManager.map.put("photo", picQiNiuTokenInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// The back key is consumed and asks for confirmation instead of closing at once.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the camera path lets the capture result find its file after the process is
		// recreated.
		outState.putString("takePhotoPath", takePhotoLastPath);
		outState.putStringArrayList("mSelectedPictureList", mSelectedPictureList);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the list outright, and the result is null if nothing was saved under that key.
		mSelectedPictureList = savedInstanceState
				.getStringArrayList("mSelectedPictureList");
		takePhotoLastPath = savedInstanceState.getString("takePhotoPath");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// Any earlier dialog is dismissed first, so repeated back presses do not stack dialogs.
	// Confirming finishes the activity.
	protected void showExitDialog() {
		dismissExitDialog();
		mDoubleDialog = new DoubleButtonDialog(GrowupWritemsgActivity.this);
		mDoubleDialog.showDialog(getString(R.string.exit_current_page),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						GrowupWritemsgActivity.this.finish();
					}
				});
	}

	private void dismissExitDialog() {
		if (mDoubleDialog != null && mDoubleDialog.isShowing()) {
			mDoubleDialog.dismiss();
		}
		// The reference is always cleared, even if the dialog was not showing.
		mDoubleDialog = null;
	}
	
}

/*
 * Lets the user confirm a family member's name and optionally replace their head photo, then sends
 * both to the server before moving on to MainActivity. The member record comes from the launching
 * Intent. The photo row offers camera capture or a gallery pick; both end in a crop whose file is
 * shown as the preview. mImageOutPutFile and mImagePath carry the chosen file from those activity
 * results to the submit thread. That thread uploads the photo if one exists, sends the profile
 * changes, and reports one msg.what code to handler, which saves the name and head URL on success.
 */
package net.obbelor.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import net.obbelor.teacher.entities.FamilyMemberEntity;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.utils.FileManager;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 完成父母信息
 *
 */
public class CompleteOwnDetailActivity extends PortraitBaseActivity implements View.OnClickListener {
	EditText txt_name;
	Button btn_complete;
	RelativeLayout layout_parents;
	ImageView img_parents;
	private TextView mTvTitle;
	/**
	 * Read from the launching Intent in initViewsValue; the submit thread and both parameter
	 * builders read its id and type.
	 */
	FamilyMemberEntity familyMemberEntity;
	// 用于存储图片路径
	private String mImagePath;

	/**
	 * Set to a file Uri of mImageOutPutFile just before each crop request and handed to the crop
	 * Intent.
	 */
	private Uri mImageUri = null;
	private final int result_Code = 2;
	/**
	 * Null until the user starts a capture or pick; once set, an existing file at this path is
	 * uploaded as the new photo on submit.
	 */
	private File mImageOutPutFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_own_detail);
		// Views must be looked up before initViewsValue writes to them and before listeners are
		// attached.
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	};

	
	public void initFindViews() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		img_parents = (ImageView) findViewById(R.id.iv_parent_head);
		txt_name = (EditText) findViewById(R.id.txt_name);
		btn_complete = (Button) findViewById(R.id.btn_next);
		layout_parents = (RelativeLayout) findViewById(R.id.layout_parents);
	}

	public void initViewsValue() {
		// The default 1 gives the father title and 2 the mother title; any other value keeps the
		// layout's own title text.
		int parent = preferences.getInt("isSelectIdentity", 1);
		if (parent == 1) {
			mTvTitle.setText(R.string.complete_father_info);
		} else if (parent == 2) {
			mTvTitle.setText(R.string.complete_mother_info);
		}
		// The next line dereferences this, so the launching Intent must always carry a
		// "familyMember" extra.
		familyMemberEntity = (FamilyMemberEntity) getIntent().getSerializableExtra("familyMember");
		imageLoader.displayImage(familyMemberEntity.getHeadUrl(), img_parents);
	}

	public void initViewsEvent() {
		btn_complete.setOnClickListener(this);
		layout_parents.setOnClickListener(this);
	}

	/**
	 * Decodes the whole image through the ContentResolver; open, decode and out-of-memory failures
	 * are only printed, so the caller gets null instead of an exception.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError memErr) {
			memErr.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: an empty name is rejected, then a name equal to the generic father
		// or mother label, and only then does network work start.
		if (v.equals(btn_complete)) {
			if (Utils.isEmptyString(txt_name.getText().toString())) {
				Toast.makeText(this, getString(R.string.please_input_name), Toast.LENGTH_SHORT).show();
			} else if (getString(R.string.identity_father).equals(txt_name.getText().toString()) || getString(R.string.identity_mother).equals(txt_name.getText().toString())) {
				Toast.makeText(this, R.string.please_input_right_name, Toast.LENGTH_SHORT).show();
			} else {

				// The worker thread is handed to showProgressDialog and ends by sending one
				// Message to handler, whose handleMessage dismisses the dialog.
				showProgressDialog(this, "", getString(R.string.login_authenticate_please_wait), new Thread(new Runnable() {

					@Override
					public void run() {
						obbelor = getInstance();
						Message msg = Message.obtain();
						if (!isNetConnect(CompleteOwnDetailActivity.this)) {// 网络不可用
							msg.what = Properties.DISCONNECT;
						} else {
							List<BasicNameValuePair> detailnamePair;
							// The photo branch runs only after a capture or pick has written the
							// output file.
							if (mImageOutPutFile != null && mImageOutPutFile.exists()) {
								Uri imgUri = Uri.fromFile(mImageOutPutFile);
								Bitmap imgBitmap = decodeUriAsBitmap(imgUri);
								// The per-user high-quality flag picks the quality passed to
								// saveLocalPic: 100 when set, otherwise 90.
								boolean isQualityHigh = preferences.getBoolean("pic_quality" + ObbelorApplication.uid, false);
								// The decoded photo is saved again, with the current time in
								// milliseconds as an argument, and the returned path is what gets
								// uploaded.
								String tempPath = Utils.saveLocalPic(mImagePath, String.valueOf(System.currentTimeMillis()), isQualityHigh ? 100 : 90, imgBitmap);
								String uploadHeadUtype="1";// 上传照片 1
								String uploadPid="";
								if (familyMemberEntity != null) {
									uploadPid=familyMemberEntity.getId();
								}
								// An empty result from postFile means the upload failed and leads
								// to code -3.
								String tempPicUrl = obbelor.postFile(token, HttpConstants.GET_API + HttpConstants.UPLOAD_HEAD_URL_POST, tempPath,uploadHeadUtype,uploadPid);
								if (!Utils.isEmptyString(tempPicUrl)) {
									if (familyMemberEntity != null) {
										// The new URL is kept on the entity and then sent as "url"
										// along with the member's type and id.
										familyMemberEntity.setHeadUrl(tempPicUrl);
										List<BasicNameValuePair> namePair = getInstanceParams(tempPicUrl);
										boolean uploadHead = obbelor.uploadUserHeader(namePair);
										
										detailnamePair = getOwnDetailNamePair();
										boolean modifyUserInfo = obbelor.modifyUserInfo(detailnamePair);
										// Code 4 needs both the head update and the profile update
										// to succeed; msg.obj carries the URL so the handler can
										// store it.
										if (uploadHead && modifyUserInfo) {
											msg.obj = tempPicUrl;
											msg.what = 4;
										} else {
											msg.what = -4;
										}
									} else {
										msg.what = -4;
									}
								} else {
									msg.what = -3;
								}
							} else {
								if (familyMemberEntity != null) {
									detailnamePair = getOwnDetailNamePair();
									// On this path 4 is sent only if modifyUserInfo succeeds.
									if (obbelor.modifyUserInfo(detailnamePair)) {
										msg.what = 4;
									} else {
										msg.what = -4;
									}
								} else {
									msg.what = -4;
								}
							}
						}
						handler.sendMessage(msg);
					}

					// Adds the typed name, a fixed type of 2, and the member's id and type to the
					// token parameters; it reads familyMemberEntity directly, so each caller
					// checks it for null first.
					private List<BasicNameValuePair> getOwnDetailNamePair() {
						List<BasicNameValuePair> params = getInstanceParamsByToken();
						params.add(new BasicNameValuePair("name", txt_name.getText().toString()));
						params.add(new BasicNameValuePair("type", "2"));
						params.add(new BasicNameValuePair("pid", familyMemberEntity.getId()));
						params.add(new BasicNameValuePair("ptype", familyMemberEntity.getType()));
						return params;
					}
				}));
			}

		} else if (v.equals(layout_parents)) {
			// Index 0 starts a capture with request 1 and index 1 a crop pick with request 2;
			// index 2 matches no case, so the dialog just closes.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String[] menu;
			if (mImageOutPutFile == null) {
				menu = new String[] { "拍照", "选择照片", "取消" };

				builder.setTitle("请选择你的操作").setItems(menu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: // 拍照
							getPicFromCapture(1);
							break;
						case 1: // 选择照片
							choosePictureCrop(2);
							break;
						}
					}
				});
			} else {
				menu = new String[] { "拍照", "选择照片", "取消" };

				builder.setTitle("请选择你的操作").setItems(menu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: // 拍照
							getPicFromCapture(1);
							break;
						case 1: // 选择照片
							choosePictureCrop(2);
							break;
						}
					}
				});
			}
			builder.create().show();
		}
	}

	/**
	 * Without an SD card nothing starts and mImageOutPutFile stays as it was; otherwise a new file
	 * under SDPATH_IMAGE becomes the capture target and its path is kept for the later crop.
	 */
	private void getPicFromCapture(int requestCode) {
		if (!FileManager.checkSDCardExist()) {
			Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
			return;
		}

		mImageOutPutFile = new File(FileManager.SDPATH_IMAGE, Utils.getPhotoFileName());
		mImagePath = mImageOutPutFile.getAbsolutePath();

		Intent intent = Utils.getPicFromCapture(this, mImageOutPutFile);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 头像更改参数信息
	 */
	public List<BasicNameValuePair> getInstanceParams(String imaUrl) {
		// Builds the head-change request from token parameters plus the member's type as utype,
		// the uploaded URL and the member id; familyMemberEntity must be non-null.
		List<BasicNameValuePair> params = getInstanceParamsByToken();
		params.add(new BasicNameValuePair("utype", familyMemberEntity.getType()));
		params.add(new BasicNameValuePair("url", imaUrl));
		params.add(new BasicNameValuePair("pid", familyMemberEntity.getId()));
		return params;
	}

	private void choosePictureCrop(int requestCode) {
		// A gallery pick uses a fresh file under SDPATH_TEMP_IMAGE, and its Uri is given to the
		// crop Intent with 240, 240 and false as the other arguments.
		mImageOutPutFile = new File(FileManager.SDPATH_TEMP_IMAGE, Utils.getPhotoFileName());
		mImagePath = mImageOutPutFile.getAbsolutePath();

		mImageUri = Uri.fromFile(mImageOutPutFile);

		Intent intent = Utils.pictureCrop(mImageUri, 240, 240, false);
		startActivityForResult(intent, requestCode);
	}

	private void takePhotoCrop(int requestCode) {

		// After recreation only mImagePath survives, so the capture file is rebuilt from it; the
		// same file then serves as the crop's Uri, with true as the last flag.
		if (mImageOutPutFile == null) {
			mImageOutPutFile = new File(mImagePath);
		}

		mImagePath = mImageOutPutFile.getPath();

		mImageUri = Uri.fromFile(mImageOutPutFile);

		Intent intent = Utils.pictureCrop(mImageUri, 240, 240, true);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// Request 1 is a finished capture, chained into a crop that reports back as request 2;
			// request 2 from either path shows the file in the preview.
			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					takePhotoCrop(2);
				}
			} else if (requestCode == 2) {
				if (resultCode == RESULT_OK) {

					// Rebuilding the file here also lets the submit thread find it after the
					// activity was recreated.
					if (mImageOutPutFile == null) {
						mImageOutPutFile = new File(mImagePath);
					}

					mImagePath = mImageOutPutFile.getPath();
					Uri imgUri = null;
					try {
						imgUri = Uri.fromFile(mImageOutPutFile);

						Bitmap imgBitmap = decodeUriAsBitmap(imgUri);
						img_parents.setImageBitmap(imgBitmap);// 展示加载图片

					} catch (OutOfMemoryError memErr) {
						memErr.printStackTrace();
					}
				}
			}

			super.onActivityResult(requestCode, resultCode, data);

		} catch (Exception e) {
			// Any exception from handling the result is logged and not rethrown.
			Log.e("weibo", "ACT_StatusNew onActivityResult Exception", e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the path is saved; the File and Uri are rebuilt from it when they are needed.
		outState.putString("mImagePath", mImagePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mImagePath = savedInstanceState.getString("mImagePath");
	}

	/**
	 * Built on the main thread, so handleMessage runs there and may touch views. DISCONNECT, 4 and
	 * -3 each have a case; other codes only dismiss the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (topProgressDialog != null)
				topProgressDialog.dismiss();

			switch (msg.what) {
			case Properties.DISCONNECT:// 无网络
				Toast.makeText(CompleteOwnDetailActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				SharedPreferences.Editor editor = preferences.edit();
				// Step 3 is recorded, and the entered name is stored under both
				// isSelectIdentity_name and login_user.
				editor.putInt("step_task", 3);// 任务所到的步骤
				editor.putString("isSelectIdentity_name", txt_name.getText().toString());
				editor.putString("login_user", txt_name.getText().toString());
				if (msg.obj != null) {
					// The "/100/" path segment is swapped for "/s/", so ".../100/a.jpg" is stored
					// as ".../s/a.jpg"; without a photo msg.obj is null and the stored head is
					// left unchanged.
					editor.putString("login_user_head", ((String) msg.obj).replace("/100/", "/s/"));
				}
				// commit writes synchronously, so the values are saved before MainActivity starts.
				editor.commit();
				// 绑定成功
				ObbelorApplication.user_name=txt_name.getText().toString();
				Intent intent = new Intent(CompleteOwnDetailActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case -3:
				Toast.makeText(CompleteOwnDetailActivity.this, R.string.pic_loading_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}

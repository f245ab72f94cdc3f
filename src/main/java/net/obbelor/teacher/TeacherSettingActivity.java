/*
 * Lets the logged-in teacher replace their avatar. Tapping the row opens a menu. Camera (request
 * 1) or gallery (request 11) leads to a 240 by 240 crop (request 7), and the cropped file is then
 * uploaded through QiNiuManager under the avatar key. On a good upload a thumbnail URL is built
 * and sent to the server on another thread, and mHandler stores it in preferences and shows the
 * local cropped file. getTocken runs at startup to fill QiNiuManager.map with the per-bucket
 * entries the upload reads. mImagePath survives recreation through instance state, so the crop and
 * upload steps rebuild the File from it.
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
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.obbelor.teacher.entities.QiNiuTokenInfo;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.utils.FileManager;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.QiNiuManager;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师设置界面
 *
 */

public class TeacherSettingActivity extends PortraitBaseActivity implements View.OnClickListener {

	private ImageView ivBack, mIvTeacherHead;
	private TextView tvTitle;
	private RelativeLayout mRlTeacherLayout;
	private AlertDialog.Builder mDialogBuilder;
	private Uri mImageUri;
	/**
	 * Result codes posted to mHandler, alongside Properties.DISCONNECT.
	 */
	private static final int UPLOAD_SUCCESS = 1002;
	private static final int UPLOAD_FAIL = -1002;
	private File mImageOutPutFile;
	/**
	 * The only part of the image location saved in instance state; mImageOutPutFile is rebuilt
	 * from it.
	 */
	private String mImagePath;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Every result closes the upload progress dialog first, whatever the code.
			if (topProgressDialog != null) {
				topProgressDialog.dismiss();
			}

			switch (msg.what) {
			case UPLOAD_SUCCESS:
				String tempPicUrl = (String) msg.obj;
				// onResume reads this same key, so the new avatar also shows when the screen is
				// reopened.
				SharedPreferences.Editor edit = getSharedPreferences("obbelor_teacher", MODE_PRIVATE).edit();
				edit.putString("login_user_head", tempPicUrl);
				edit.commit();

				// The cropped local file is decoded for display rather than fetching the uploaded
				// URL.
				Uri imgUri = Uri.fromFile(mImageOutPutFile);
				Bitmap imgBitmap = decodeUriAsBitmap(imgUri);
				mIvTeacherHead.setImageBitmap(imgBitmap);

				Toast.makeText(TeacherSettingActivity.this, R.string.pic_loading_success, Toast.LENGTH_SHORT).show();
				break;

			case UPLOAD_FAIL:
				Toast.makeText(TeacherSettingActivity.this, R.string.pic_loading_fail, Toast.LENGTH_SHORT).show();
				break;

			case Properties.DISCONNECT:
				Toast.makeText(TeacherSettingActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_setting);

		initFindViews();
		initViewsValue();
		initViewsEvent();

		// A fresh file name is made on each creation, and its parent folder is created when the
		// file does not exist yet.
		mImageOutPutFile = new File(FileManager.SDPATH_TEMP_IMAGE, Utils.getPhotoFileName());
		if (!mImageOutPutFile.exists()) {
			mImageOutPutFile.getParentFile().mkdirs();
		}
		

		// Fetches upload tokens up front so QiNiuManager has them before any avatar upload.
		getTocken();

	}

	public void initFindViews() {

		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mRlTeacherLayout = (RelativeLayout) findViewById(R.id.rl_teacher);
		mIvTeacherHead = (ImageView) findViewById(R.id.iv_teacher_head);

	}

	public void initViewsValue() {
		String name = preferences.getString("login_user", "");
		// Every occurrence of the substring name is removed from the stored login user before it
		// becomes the title.
		tvTitle.setText(name.replace("name", ""));
	}

	public void initViewsEvent() {

		ivBack.setOnClickListener(this);
		mRlTeacherLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads the stored head URL on every resume; an empty default is passed when none is
		// saved.
		String headUrl = preferences.getString("login_user_head", "");

		imageLoader.displayImage(headUrl, mIvTeacherHead);
	}
	
	@Override
	public void onClick(View v) {

		if (v.equals(ivBack)) {// 返回按钮
			finish();

		} else if (v.equals(mRlTeacherLayout)) {
			changeHead();
		}
	}

	/**
	 * 拍照跳转页面
	 */
	private void getPicFromCapture(int requestCode) {

		// Without external storage a toast is shown and no camera intent starts.
		if (!FileManager.checkSDCardExist()) {
			Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
			return;
		}

		File file = new File(FileManager.SDPATH_TEMP_IMAGE);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Each capture writes to a new file, and its path is remembered for the crop step.
		mImageOutPutFile = new File(FileManager.SDPATH_TEMP_IMAGE, Utils.getPhotoFileName());
		mImagePath = mImageOutPutFile.getAbsolutePath();

		Intent intent = Utils.getPicFromCapture(this, mImageOutPutFile);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 拍照后跳转至裁减页面
	 */
	private void takePhotoCrop(int requestCode) {
		// After recreation the File field holds a fresh name, so it is rebuilt from the restored path.
		if (mImagePath != null) {
			mImageOutPutFile = new File(mImagePath);
		}
		mImagePath = mImageOutPutFile.getPath();
		mImageUri = Uri.fromFile(mImageOutPutFile);
		Intent intent = Utils.pictureCrop(mImageUri, 240, 240, true);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 从相册中选取
	 */
	private void choosePhoto(int requestCode) {
		// Only the output location is prepared here. The picked image is later cropped into
		// mImageUri when request 11 returns.
		mImageOutPutFile = new File(FileManager.SDPATH_TEMP_IMAGE, Utils.getPhotoFileName());
		mImagePath = mImageOutPutFile.getAbsolutePath();
		mImageUri = Uri.fromFile(mImageOutPutFile);
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 根据URI获取Bitmap对象
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null when the file cannot be opened. On other errors, including
		// OutOfMemoryError, it returns whatever was decoded, often null. The stream is closed in
		// every case.
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = this.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 更换头像
	 */
	public void changeHead() {
		
		// The builder is kept and reused; only the title and items are set again on each call.
		if (mDialogBuilder == null) {
			mDialogBuilder = new AlertDialog.Builder(this);
		}

		String[] menu = { getString(R.string.camera), getString(R.string.select_picture), getString(R.string.cancel) };

		mDialogBuilder.setTitle(R.string.change_person_head).setItems(menu, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 2, cancel, matches no case, so the dialog simply closes.
				switch (which) {
				case 0:
					getPicFromCapture(1);	
					break;

				case 1:
					choosePhoto(11);
					break;

				}
			}
		});
		AlertDialog dialog = mDialogBuilder.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// Non-OK results, such as a cancelled camera or crop, are ignored.
			if (resultCode == RESULT_OK) {
				if (requestCode == 1) {
					takePhotoCrop(7);
				} else if (requestCode == 7) {
					// Same rebuild as in takePhotoCrop, so the upload reads the file the crop
					// wrote even after recreation.
					if (mImagePath != null) {
						mImageOutPutFile = new File(mImagePath);
					}
					mImagePath = mImageOutPutFile.getPath();
					// The upload is handed to showProgressDialog as a thread, and mHandler
					// dismisses that dialog when a result arrives.
					showProgressDialog(this, "", getString(R.string.commiting_message_please_wait), new Thread(new Runnable() {

						@Override
						public void run() {
							uploadTeacherHead();
						}
					}));
				} else if (requestCode == 11) {
					// The picked image is cropped into the prepared file and comes back as request
					// 7, joining the camera path.
					Intent intent = Utils.getPictureIntent(data.getData(), mImageUri, 240, 240);
					startActivityForResult(intent, 7);
				}
			}
		} catch (Exception e) {
			String tipMsg = getString(R.string.operate_exception_please_check);
			// A missing or unreadable file gets its own message; every other exception gets the
			// generic one.
			if (e instanceof FileNotFoundException) {
				tipMsg = getString(R.string.selected_file_deleted_or_readexception);
			} 

			Toast.makeText(this, tipMsg, Toast.LENGTH_SHORT).show();
		}
	}

	private void uploadTeacherHead() {

		Message msg = Message.obtain();
		obbelor = getInstance();
		// Offline, DISCONNECT goes straight to the handler and no upload starts.
		if (isNetConnect(this)) {
			uploadImage(msg);
		} else {
			msg.what = Properties.DISCONNECT;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 上传头像图片
	 */
	private void uploadImage(final Message msg) {
		// Uploads the cropped file under the avatar bucket. The key returned in complete becomes
		// part of the public URL.
		QiNiuManager.getInstance().doUpload(mImagePath, "avatar", new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo resp, JSONObject json) {
				
				Log.e("weixx_7牛上传", "statusCode"+resp.statusCode + "|param1:" + key +  "|isOk:" +resp.isOK() +"|errInfo:"+resp.error+"|JSONObject:"+json);
				// Success needs both an OK response and a non-empty key; anything else posts
				// UPLOAD_FAIL.
				if(resp.isOK() && !Utils.isEmptyString(key)){
					// For domain D and key k this gives D/k?imageView2/2/w/170/h/170, a 170 by 170
					// thumbnail address.
					final String url = QiNiuManager.getInstance().getDomain("avatar") + "/"+ key + "?imageView2/2/w/170/h/170";
					Log.e("weixx", "七牛图片上传后的缩略图url"+url);
					// Registering the URL with the server is a blocking call, so it runs on its
					// own thread.
					new Thread(){
						@Override
						public void run() {
							if (Utils.isEmptyString(url)) {
								msg.what = UPLOAD_FAIL;
							} else {
								List<BasicNameValuePair> params = getInstanceParamsByToken();

								params.add(new BasicNameValuePair("utype", "2"));
								params.add(new BasicNameValuePair("url", url));

								boolean isSuccess = obbelor.uploadUserHeader(params);

								if (isSuccess) {
									// The URL travels in obj only on success, which the
									// UPLOAD_SUCCESS branch casts back to a String.
									msg.obj = url;
									msg.what = UPLOAD_SUCCESS;
								} else {
									msg.what = UPLOAD_FAIL;
								}
								mHandler.sendMessage(msg);
							}
						};
					}.start();
				} else {
					msg.what = UPLOAD_FAIL;
					mHandler.sendMessage(msg);
				}

				
			}
		}, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so a camera or crop screen that outlives this activity still finds its file.
		outState.putString("mImagePath", mImagePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Read back for takePhotoCrop and the request 7 branch, which rebuild mImageOutPutFile
		// from it.
		mImagePath = savedInstanceState.getString("mImagePath");
	}

	/**
	 * 获取七牛上传图片的token
	 */
	public void getTocken() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// A plain GET with no parameters; failures are only logged, so QiNiuManager.map keeps
		// whatever it held before.
		client.get(HttpConstants.GET_API + HttpConstants.GET_QINIU_TOKEN, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Log.e("weixx_136_onFailure", String.valueOf(response));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					JSONObject obj = new JSONObject(response);
					// optInt returns 0 when result is missing, so such a response is also parsed.
					int result = obj.optInt("result");
					if (result == 0) {
						JSONObject query = obj.optJSONObject("query");
						JSONObject attach = query.optJSONObject("attach");
						JSONObject avatar = query.optJSONObject("avatar");
						JSONObject photo = query.optJSONObject("photo");

						QiNiuTokenInfo attachBean = new QiNiuTokenInfo();
						attachBean.setName("attach");
						attachBean.parseJson(attach);

						QiNiuTokenInfo avatarBean = new QiNiuTokenInfo();
						avatarBean.setName("avatar");
						avatarBean.parseJson(avatar);

						QiNiuTokenInfo photoBean = new QiNiuTokenInfo();
						photoBean.setName("photo");
						photoBean.parseJson(photo);

						// Replaces the three bucket entries; the avatar entry supplies the domain
						// that uploadImage puts into the URL.
						QiNiuManager.map.put("attach", attachBean);
						QiNiuManager.map.put("avatar", avatarBean);
						QiNiuManager.map.put("photo", photoBean);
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

}

/*
 * Lets the signed-in teacher edit name, sex, birthday and head picture, then saves them to the
 * server. onCreate looks up the views, loads the current profile in an AsyncTask and routes every
 * click to onClick. The head picture comes from the camera (request 1, then cropped in place as
 * request 7) or a gallery crop (request 7), and is written to mImageOutPutFile. Saving runs
 * modifyBabyInfo on the thread handed to showProgressDialog; it uploads the picture when that file
 * exists, then posts the profile fields. The result code reaches mHandler, which on success stores
 * the sex in local preferences and closes the screen.
 */
package net.obbelor.teacher;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

import net.obbelor.teacher.entities.TeacherInfoEntity;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.utils.FileManager;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 完善资料界面
 */
public class CompleteDataActivity extends PortraitBaseActivity implements View.OnClickListener {
	private EditText	mEtName;
	private RelativeLayout mRlBabyHeadLayout,mRlDataLayout;
	private ImageView mIvHead;
	private TextView mRgSex,mTvBirthday,mBtnSave,tvTitle;
	private ImageView ivBack;
	/**
	 * 0 means male and 1 means female; sent as the "sex" parameter and stored locally on success.
	 */
	private int mSex = 0;
	private String	mImagePath;
	private static final int DELETE_FAIL = -100;
	/**
	 * Seed for the date dialog, reset to today on every tap of the date row, so the dialog never
	 * opens on an earlier choice.
	 */
	private int mYear, mMonth, mDay;
	private Uri	mImageUri = null;	//图片的Uri
	/**
	 * Where the camera or crop writes the picture; whether it exists at save time decides if an
	 * upload happens.
	 */
	private File mImageOutPutFile;
	/**
	 * Built once and reused by every changeHead call.
	 */
	private AlertDialog.Builder	mDialogBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_data);
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}


	public void initFindViews() {
		ivBack  = (ImageView) findViewById(R.id.ivBack);
		mRlBabyHeadLayout    = (RelativeLayout)findViewById(R.id.layout_baby_pic);
		mEtName 			 = (EditText)findViewById(R.id.txt_name);
		mIvHead       = (ImageView)findViewById(R.id.img_baby_head);
		mRgSex     = (TextView) findViewById(R.id.tv_sex);
		mRlDataLayout = (RelativeLayout) findViewById(R.id.date_layout);
		mTvBirthday    = (TextView)findViewById(R.id.txt_birthday);
		mBtnSave      = (TextView)findViewById(R.id.btn_save);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	public void initViewsValue() {
		tvTitle.setText(getResources().getString(R.string.perfect_baby_data));
		ivBack.setVisibility(View.VISIBLE);
		mBtnSave.setVisibility(View.VISIBLE);
		// The profile request runs off the main thread, and onPostExecute runs on the UI thread,
		// so it may fill the views.
		new AsyncTask<Void, Void, TeacherInfoEntity>(){

			@Override
			protected TeacherInfoEntity doInBackground(Void... params) {
				List<BasicNameValuePair> valuePairs = getInstanceParamsByToken();
				valuePairs.add(new BasicNameValuePair("uid", ""+ObbelorApplication.uid));

				TeacherInfoEntity entity = obbelor.getTeacherPersonalInfo(valuePairs);
				return entity;
			}

			@Override
			protected void onPostExecute(TeacherInfoEntity entity) {
				super.onPostExecute(entity);
				if (entity != null) {
					//显示个人信息
					imageLoader.displayImage(entity.getHurl(), mIvHead);
					mEtName.setText(entity.getName());
					String birthday = entity.getBirthday();
					mTvBirthday.setText(birthday);
					// Sex is not taken from the fetched entity but from the "obbelor_teacher"
					// preferences, default 0 (male), which mHandler writes after a successful
					// save.
					SharedPreferences sharedPreferences = getSharedPreferences("obbelor_teacher", Context.MODE_PRIVATE);
					int sex = sharedPreferences.getInt("sex", 0);
					if (1 == sex) {
						mRgSex.setText(R.string.female);
						mSex = 1;
					} else {
						mRgSex.setText(R.string.male);
						mSex = 0;
					}
				} else {
					// A null entity only shows a toast when the client holds a non-empty error
					// message.
					if (!TextUtils.isEmpty(obbelor.getErrorMessage())) {
						Toast.makeText(CompleteDataActivity.this, obbelor.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		}.execute();
	}

	public void initViewsEvent() {
		
		ivBack.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mRgSex.setOnClickListener(this);
		mRlDataLayout.setOnClickListener(this);
		mRlBabyHeadLayout.setOnClickListener(this);
	}

	/**
	 * 设置孩子信息
	 */
	@Override
	public void onClick(View v) {
		// Kept outside the else-if chain; mRgSex matches none of the later views, so a sex tap
		// only toggles. The toggle reads the shown text: "male" becomes female with mSex 1,
		// anything else becomes male with 0.
		if (v == mRgSex) {
			final String male = getString(R.string.male);
			if (mRgSex.getText().toString().equals(male)) {
				mRgSex.setText(R.string.female);
				mSex = 1;
			} else {
				mRgSex.setText(R.string.male);
				mSex = 0;
			}
		}
		if(v.equals(ivBack)){
			finish();
		} else if(v.equals(mBtnSave)){
			// Name is checked before birthday, so only the first missing field is reported.
			if(Utils.isEmptyString(mEtName.getText().toString())){
				Toast.makeText(this, getString(R.string.please_input_name), Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmptyString(mTvBirthday.getText().toString())) {
				Toast.makeText(this, getString(R.string.please_select_birthday), Toast.LENGTH_SHORT).show();
			} else {
				showProgressDialog(this, "", getString(R.string.commiting_message_please_wait), new Thread(new Runnable() {
					
					@Override
					public void run() {
						modifyBabyInfo();
					}
				}));
			}
		} else if (v.equals(mRlDataLayout)) {
			// 出生日期选择
			Calendar cal = Calendar.getInstance();
			// Opens the picker on today's date each time.
			mYear = cal.get(Calendar.YEAR);
			mMonth = cal.get(Calendar.MONTH);
			mDay = cal.get(Calendar.DAY_OF_MONTH);
			pickDate();

		} else if (v.equals(mRlBabyHeadLayout)) {
			changeHead();
		}
	}

	/**
	 * Runs in the thread handed to showProgressDialog, so outcomes go through mHandler: 111 for no
	 * network, 4 for success, -4 for a failed save.
	 */
	private void modifyBabyInfo() {
		// One message, sent exactly once on each branch below.
		Message msg = Message.obtain();
		obbelor = getInstance();
		if(!isNetConnect(this)){
			msg.what=Properties.DISCONNECT;
			mHandler.sendMessage(msg);
		} else {
			List<BasicNameValuePair> valuePairs = getInstanceParamsByToken();
			
			// Without a picture file only the text fields are saved.
			if (mImageOutPutFile != null && mImageOutPutFile.exists()) {
				Bitmap	imgBitmap;
				Uri imgUri = Uri.fromFile(mImageOutPutFile);
				imgBitmap = decodeUriAsBitmap(imgUri);
			    // A per-uid "pic_quality" flag picks quality 100 over 90 for the re-encoded
			    // picture.
			    boolean isQualityHigh = preferences.getBoolean("pic_quality"+ObbelorApplication.uid, false);
				// The decoded bitmap is written again under a timestamp name, and the returned
				// path is what gets uploaded.
				String tempPath = Utils.saveLocalPic(mImagePath, String.valueOf(System.currentTimeMillis()), isQualityHigh ? 100 : 90, imgBitmap);
				String uploadHeadUtype="2";
				String uploadPid ="";
				// Upload type "2" with an empty pid; an empty returned URL ends the save with -4
				// and no profile request.
				String tempPicUrl = obbelor.postFile(token, HttpConstants.GET_API + HttpConstants.UPLOAD_HEAD_URL_POST, tempPath, uploadHeadUtype, uploadPid);
				System.out.println("url = "+tempPicUrl);
				if(!Utils.isEmptyString(tempPicUrl)){
					valuePairs.add(new BasicNameValuePair("url", tempPicUrl));
					obbelor.uploadUserHeader(valuePairs);
					// A fresh parameter list replaces the one holding "url", so the URL goes only
					// to uploadUserHeader and not to ModifUserInfo.
					valuePairs = getModifyUserInfoNamePair();
					msg.what = "success".equals(obbelor.ModifUserInfo(valuePairs)) ? 4 : -4;
					//更新本地数据(如图像等)
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("login_user", mEtName.getText().toString());
					editor.putString("login_user_head", tempPicUrl);
					editor.commit();
					mHandler.sendMessage(msg);
				} else {
					msg.what = -4;
					mHandler.sendMessage(msg);
				}
			} else {
				valuePairs = getModifyUserInfoNamePair();
				msg.what = "success".equals(obbelor.ModifUserInfo(valuePairs)) ? 4 : -4;
				mHandler.sendMessage(msg);
			}

		}
	}

	private List<BasicNameValuePair> getModifyUserInfoNamePair(){
		List<BasicNameValuePair> valuePairs = getInstanceParamsByToken();
		// Nickname is always sent empty; birthday is sent as the shown text, in formatDate's
		// year/MM/dd form once the user picks a date.
		valuePairs.add(new BasicNameValuePair("nickname", ""));
		valuePairs.add(new BasicNameValuePair("realname",mEtName.getText().toString()));
		valuePairs.add(new BasicNameValuePair("sex","" + mSex));
		valuePairs.add(new BasicNameValuePair("birthday",mTvBirthday.getText().toString()));
		return valuePairs ;
	}

	/**
	 * 更改头像
	 */
	public void changeHead() {
		if (mDialogBuilder == null) {
			mDialogBuilder = new AlertDialog.Builder(this);
		}
		// Index 0 is camera, 1 is gallery; "cancel" at 2 has no case, so choosing it just closes
		// the list.
		String[] menu = new String[] { getString(R.string.camera),
				getString(R.string.select_picture), getString(R.string.cancel) };
		mDialogBuilder.setTitle(R.string.change_person_head).setItems(menu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 拍照
					getPicFromCapture(1);
					break;
				case 1:// 选择图片
					choosePictureCrop(7);
					break;
				}
			}
		});
		mDialogBuilder.create().show();
	}

	/**
	 * 通过拍照获取图片
	 */
	private void getPicFromCapture(int requestCode) {
		// Only the camera path checks for an SD card; the gallery path writes under the temp image
		// folder without that check.
		if(!FileManager.checkSDCardExist()){
			Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
		} else {
			mImageOutPutFile = new File(FileManager.SDPATH_IMAGE, Utils.getPhotoFileName());
			mImagePath = mImageOutPutFile.getAbsolutePath();
			Intent intent = Utils.getPicFromCapture(this, mImageOutPutFile);
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 通过图库获取图片
	 */
	private void choosePictureCrop(int requestCode) {
		mImageOutPutFile = new File(FileManager.SDPATH_TEMP_IMAGE, Utils.getPhotoFileName());
		mImagePath = mImageOutPutFile.getAbsolutePath();
		mImageUri = Uri.fromFile(mImageOutPutFile);
		// Crops to 240 by 240 into mImageUri; the last argument is false here and true for the
		// camera photo.
		Intent intent = Utils.pictureCrop(mImageUri, 240, 240, false);
		startActivityForResult(intent, requestCode);
	}

	private void takePhotoCrop(int requestCode) {
		// After the activity is recreated the file field is null but mImagePath comes back from
		// the saved state, so the file is rebuilt from that path.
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
			// Cancelled camera or crop screens change nothing.
			// Request 1 is the camera shot, which is then cropped in place under request 7.
			// Request 7 is the finished crop from either source.
			if (resultCode == RESULT_OK) {
				if (requestCode == 1) {
					// The photo just taken is sent to the crop screen, whose result comes back as
					// request 7.
					takePhotoCrop(7);
				} else if (requestCode == 7) {

					// Same rebuild from the restored path as in takePhotoCrop.
					if (mImageOutPutFile == null) {
						mImageOutPutFile = new File(mImagePath);
					}
					mImagePath = mImageOutPutFile.getPath();
					try {
						Bitmap imgBitmap;
						Uri imgUri = Uri.fromFile(mImageOutPutFile);
						// A failed decode yields null from decodeUriAsBitmap, which leaves the
						// head view empty.
						imgBitmap = decodeUriAsBitmap(imgUri);
							mIvHead.setImageBitmap(imgBitmap);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			} 
			// The base class sees every result, including cancelled ones.
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			// Any exception from the crop handling is logged rather than thrown back to the
			// framework.
			Log.e("weibo", "ACT_StatusNew onActivityResult Exception", e);
		}
	}
	
	/**
	 * Returns null on a missing file, out-of-memory or any other failure; the stream is closed on
	 * every path.
	 */
	private Bitmap	decodeUriAsBitmap(Uri uri) {
		Bitmap	bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	private void pickDate() {
		Dialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				// From API 11 the picker itself is capped at now, so the chosen values are taken
				// as they are.
				if (Build.VERSION.SDK_INT >= 11) {
					view.setMaxDate(System.currentTimeMillis());
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
				} else {
					// Older APIs clamp each part against today. Example: today's month index 5,
					// day 10, and the user picks month 7 day 20 of this year; month becomes 5 and,
					// since 7 is at least 5 and 20 exceeds 10, day becomes 10. Earlier years are
					// never clamped.
					mYear = year > calendar.get(Calendar.YEAR) ? calendar.get(Calendar.YEAR) : year;
					mMonth = year >= calendar.get(Calendar.YEAR) && monthOfYear > calendar.get(Calendar.MONTH)
							? calendar.get(Calendar.MONTH) : monthOfYear;
					mDay = year >= calendar.get(Calendar.YEAR) && monthOfYear >= calendar.get(Calendar.MONTH)
							&& dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH) ? calendar
							.get(Calendar.DAY_OF_MONTH) : dayOfMonth;
				}
				// Calendar months are 0-based, so one is added for display.
				String needFinishDate = formatDate(mYear, mMonth + 1, mDay);
				mTvBirthday.setText(needFinishDate);
			}
		}, mYear, mMonth, mDay);
		if (Build.VERSION.SDK_INT >= 11) {
			((DatePickerDialog) dialog).getDatePicker().setMaxDate(System.currentTimeMillis());
		}
		dialog.show();
	}

	/**
	 * Pads month and day to two digits but not the year: year 12, month 3, day 7 gives "12/03/07".
	 */
	private String formatDate(int year, int month, int day) {
		StringBuilder date = new StringBuilder();
		date.append(year);
		date.append("/");
		if (month < 10) {
			date.append("0");
		}
		date.append(month);
		date.append("/");
		if (day < 10) {
			date.append("0");
		}
		date.append(day);
		return date.toString();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the path is saved across recreation, which is why the result handling rebuilds
		// mImageOutPutFile from it.
		outState.putString("mImagePath", mImagePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mImagePath = savedInstanceState.getString("mImagePath");
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread; the progress dialog is dismissed for any message.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(topProgressDialog != null){
				topProgressDialog.dismiss();
			}
		
			switch (msg.what) {
			
			case DELETE_FAIL:
				Toast.makeText(CompleteDataActivity.this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
				break;
			case -4:
				Toast.makeText(CompleteDataActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
				break;
			// Stores the sex so the next profile load shows it, then closes the screen.
			case 4:
				SharedPreferences	sharedPreferences = getSharedPreferences("obbelor_teacher", Context.MODE_PRIVATE);
				sharedPreferences.edit().putInt("sex", mSex).commit();
				finish();
				break;
			case Properties.DISCONNECT:
				Toast.makeText(CompleteDataActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

}

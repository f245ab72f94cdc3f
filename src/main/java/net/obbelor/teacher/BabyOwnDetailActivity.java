/*
 * Lets the user view and edit the first family member whose type is "0": head picture, name, sex
 * and birthday. Tapping save checks that name and birthday are filled in, then hands
 * showProgressDialog a thread that runs modifyBabyInfo. That method may upload a new head picture,
 * sends the edited fields to the server, and posts a result code to mHandler. On code 4 the
 * handler stores the updated entity through FamilyMemberDao and closes the screen. The head
 * picture comes from the camera (request 1, then cropped) or the gallery (cropped directly).
 * Either path leaves the image file in mImageOutPutFile, which save uploads.
 */
package net.obbelor.teacher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

import net.obbelor.teacher.db.FamilyMemberDao;
import net.obbelor.teacher.entities.FamilyMemberEntity;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.utils.FileManager;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class BabyOwnDetailActivity extends PortraitBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Request code for both crop paths; the raw camera capture uses request code 1 instead.
	 */
	private static final int CROP_PHOTO = 7;

	/**
	 * Result code for a failed delete, shown as a toast by mHandler.
	 */
	private static final int DELETE_FAIL = -100;

	private RelativeLayout mRlBabyHeadLayout;

	private EditText mEtName;

	private TextView mBtnSave;

	private TextView mTvBirthday;

	private RelativeLayout mRlDataLayout;

	private RadioGroup mRgSex;

	private RadioButton mRbGirl;

	private RadioButton mRbBoy;

	/**
	 * "0" means girl and "1" means boy; the value is sent to the server as the sex field.
	 */
	private String mSex = "0";

	private ImageView mIvHead;

	/**
	 * mYear, mMonth and mDay hold the picker's date, with the month counted from zero as Calendar
	 * does.
	 */
	private int mYear;

	private int mMonth;

	private int mDay;

	private Button mBtnNext;

	private TextView tvTitle;

	
	private ImageView ivBack;
	private FamilyMemberEntity mFamilyChildMember;

	private AlertDialog.Builder mDialogBuilder;

	/**
	 * File the camera or crop writes to; if it is non-null and exists when saving, it is uploaded
	 * as the new head picture.
	 */
	private File mImageOutPutFile;

	/**
	 * Absolute path of mImageOutPutFile, kept in the instance state so the file can be rebuilt
	 * after the activity is recreated.
	 */
	private String mImagePath;

	private Uri mImageUri = null;

	List<FamilyMemberEntity> familyMemberList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_detail);

		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.portrait)
		.showImageOnFail(R.drawable.portrait)
		.showImageOnLoading(R.drawable.portrait)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.build();

		initFindViews();
		initViewsValue();
		initViewsEvent();
		
	}

	public void initFindViews() {
		ivBack=(ImageView)findViewById(R.id.ivBack);
		mRlBabyHeadLayout = (RelativeLayout) findViewById(R.id.layout_baby_pic);
		mEtName = (EditText) findViewById(R.id.txt_name);
		mIvHead = (ImageView) findViewById(R.id.img_baby_head);
		mRgSex = (RadioGroup) findViewById(R.id.rdg_sex);
		mRlDataLayout = (RelativeLayout) findViewById(R.id.date_layout);
		mTvBirthday = (TextView) findViewById(R.id.txt_birthday);
		mBtnSave = (TextView) findViewById(R.id.btn_save);
		mRbGirl = (RadioButton) findViewById(R.id.rb_gril);
		mRbBoy = (RadioButton) findViewById(R.id.rb_boy);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		
	}

	public void initViewsValue() {
		tvTitle.setText("宝宝资料");
		ivBack.setVisibility(View.VISIBLE);
		mBtnSave.setVisibility(View.VISIBLE);
		mBtnNext.setVisibility(View.GONE);
		
		// The first member with type "0" is the one edited; if there is none, mFamilyChildMember
		// stays null and every save ends with code -4.
		familyMemberList = getFamilyMemberList();
		
		for (int i=0; i<familyMemberList.size();i++){
			FamilyMemberEntity familyMember = familyMemberList.get(i);
			if ("0".equals(familyMember.getType())){
				mFamilyChildMember = familyMember;
				break;
			}
		}
		
		if (mFamilyChildMember != null){
			imageLoader.displayImage(mFamilyChildMember.getHeadUrl(), mIvHead, displayOptions);
			mEtName.setText(mFamilyChildMember.getName());
			String birthday = date(mFamilyChildMember.getBirthday());
			mTvBirthday.setText(birthday);
			if ("0".equals(mFamilyChildMember.getSex())) {
				mRbGirl.setChecked(true);
			} else {
				mRbBoy.setChecked(true);
			}
			// Set directly because the sex listener is only attached later in initViewsEvent, so
			// the setChecked calls above do not reach onCheckedChanged.
			mSex = mRbGirl.isChecked() ? "0" : "1";
		}
	}

	/**
	 * Keeps only the date part and turns slashes into dashes, e.g. "2015/3/8 0:00:00" becomes
	 * "2015-3-8".
	 */
	public String date(String dat) {
		String dashed = dat.replace("/", "-");
		String[] parts = dashed.split(" ");
		dashed = parts[0];
		return dashed;
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mRgSex.setOnCheckedChangeListener(this);
		mRlDataLayout.setOnClickListener(this);
		mRlBabyHeadLayout.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			// The dialog is dismissed before any result code is checked, so even a message with an
			// unhandled code clears the progress display.
			if (topProgressDialog != null) {
				topProgressDialog.dismiss();
			}

			switch (msg.what) {
			case 4:
				FamilyMemberDao familyMemberDao = new FamilyMemberDao(dbHelper);//增加到familymember表中
				// The entity was already updated by getModifyUserInfoNamePair, so the new name,
				// sex, birthday and any new head URL are what get stored.
				familyMemberDao.addOneFamilyMember(mFamilyChildMember);
				
				sFamilyMemberList = null;//在本页面通过getFamilyMemberList()方法，获取的list数据如果再发生变化要设置为null

				finish();
				break;

			case -4:
				Toast.makeText(BabyOwnDetailActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
				break;
			case DELETE_FAIL:
				Toast.makeText(BabyOwnDetailActivity.this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
				break;
			case Properties.DISCONNECT:
				Toast.makeText(BabyOwnDetailActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		} else if (v.equals(mBtnSave) || v.equals(mBtnNext)) {
			if (Utils.isEmptyString(mEtName.getText().toString())) {
				Toast.makeText(this, "请录入名字", Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmptyString(mTvBirthday.getText().toString())) {
				Toast.makeText(this, "请选择生日", Toast.LENGTH_SHORT).show();
			} else {
				showProgressDialog(this, "", getString(R.string.commiting_message_please_wait), new Thread(new Runnable() {
					public void run() {
						modifyBabyInfo();
					}
				}));
			}
		} else if (v.equals(mRlDataLayout)) {
			// The picker always opens on today's date, not on the birthday already shown.
			Calendar cal = Calendar.getInstance();
			mYear = cal.get(Calendar.YEAR);
			mMonth = cal.get(Calendar.MONTH);
			mDay = cal.get(Calendar.DAY_OF_MONTH);
			pickDate();
		} else if (v.equals(mRlBabyHeadLayout)) {
			changeHead();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group.getCheckedRadioButtonId() == R.id.rb_gril) {
			mSex = "0";
		} else {
			mSex = "1";
		}
	}

	private void modifyBabyInfo() {
		// Each branch below sends this message exactly once; the finally blocks make sure it is
		// sent even if a server call throws. In that case the what value stays 0, which the
		// handler ignores apart from dismissing the dialog.
		Message msg = Message.obtain();
		obbelor = getInstance();
		if (!isNetConnect(this)) {
			msg.what = Properties.DISCONNECT;
			mHandler.sendMessage(msg);
		} else {
			List<BasicNameValuePair> params = getInstanceParamsByToken();

			if (mImageOutPutFile != null && mImageOutPutFile.exists()) {
				Uri imgUri = Uri.fromFile(mImageOutPutFile);

				Bitmap imgBitmap = decodeUriAsBitmap(imgUri);
				// The preference key is made per user by appending the uid; high quality saves at
				// 100, otherwise at 90.
				boolean isQualityHigh = preferences.getBoolean("pic_quality" + ObbelorApplication.uid, false);
				String tempPath = Utils.saveLocalPic(mImagePath, String.valueOf(System.currentTimeMillis()), isQualityHigh ? 100 : 90, imgBitmap);

				// 上传新头像图片到服务器，返回服务器上的头像图片的url，并更新保存到sqlite的familyMember中

				String uploadHeadUtype = "1";//家人
				// For a member of type "0" the upload uses utype "2" with an empty pid. Any other
				// member uses utype "1" plus its id.
				String uploadPid = "";
				if (mFamilyChildMember != null){
					String type = mFamilyChildMember.getType();
					if ("0".equals(type)){//宝宝
						uploadHeadUtype = "2";
					} else {
						uploadPid = mFamilyChildMember.getId();
					}
				}
				
				String tempPicUrl = obbelor.postFile(
						token,
						HttpConstants.GET_API + HttpConstants.UPLOAD_HEAD_URL_POST,
						tempPath, uploadHeadUtype, uploadPid);

				// An empty URL from the upload means failure, and no profile fields are sent.
				if (!Utils.isEmptyString(tempPicUrl)) {

					try {
						//修改头像
						if (mFamilyChildMember != null){
							// 需要保存在familymember表中字段
							mFamilyChildMember.setHeadUrl(tempPicUrl);
							
							
							// 上传新头像图片到服务器，返回服务器上的头像图片的url
							String utype ;
							if ("0".equals(mFamilyChildMember.getType())){//宝宝
								utype = "3";
							} else {
								utype = "1";
							}
							
							// This second call links the uploaded URL to the member, with utype
							// "3" for type "0" and "1" otherwise.
							params.add(new BasicNameValuePair("utype", utype));
							params.add(new BasicNameValuePair("url",tempPicUrl ));
							params.add(new BasicNameValuePair("pid",mFamilyChildMember.getId() ));
							
							obbelor.uploadUserHeader(params);
							
							
							// A fresh list replaces params so the head fields sent above are not
							// repeated in the profile update.
							params = getModifyUserInfoNamePair();
							
							//更新到服务器上 
							//用户信息(修改基本信息) 
							msg.what = obbelor.modifyUserInfo(params) ? 4 : -4;
							// The edited name is saved under "login_user" only on this path, i.e.
							// when a new picture was uploaded.
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("login_user", mEtName.getText().toString());
							editor.commit();
						} else {
							msg.what = -4;
						}
						

					}

					finally {
						mHandler.sendMessage(msg);
					}
				} else {
					msg.what = -4;
					mHandler.sendMessage(msg);
				}
			} else {
				try {
					if (mFamilyChildMember != null){
						params = getModifyUserInfoNamePair();
						
						msg.what = obbelor.modifyUserInfo(params) ? 4 : -4;
					} else {
						msg.what = -4;
					}
					

				}

				finally {
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Copies the form values into mFamilyChildMember before building the request, so the handler
	 * later saves the same values that were sent. The request is "type" "1" with pid, name, sex
	 * and birthday; mFamilyChildMember must be non-null.
	 */
	private List<BasicNameValuePair> getModifyUserInfoNamePair() {
		mFamilyChildMember.setName(mEtName.getText().toString());
		mFamilyChildMember.setSex(mSex);
		mFamilyChildMember.setBirthday(mTvBirthday.getText().toString());
		List<BasicNameValuePair> params = getInstanceParamsByToken();
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair("pid", mFamilyChildMember.getId()));
		params.add(new BasicNameValuePair("name", mFamilyChildMember.getName()));
		params.add(new BasicNameValuePair("sex", mFamilyChildMember.getSex()));
		params.add(new BasicNameValuePair("brithday",mFamilyChildMember.getBirthday()));
		return params;
	}

	/**
	 * Builds parameters for a new member with an empty head URL, taking the values straight from
	 * the form.
	 */
	private List<BasicNameValuePair> getAddUserInfoNamePair() {
		List<BasicNameValuePair> params = getInstanceParamsByToken();
		params.add(new BasicNameValuePair("hurl", ""));
		params.add(new BasicNameValuePair("name", mEtName.getText().toString()));
		params.add(new BasicNameValuePair("sex", mSex));
		params.add(new BasicNameValuePair("brithday", mTvBirthday.getText().toString()));
		return params;
	}

	public void changeHead() {

		if (mDialogBuilder == null) {
			mDialogBuilder = new AlertDialog.Builder(this);
		}
		// The item index picked in the dialog selects the source: 0 is the camera, 1 is the
		// gallery, and cancel does nothing.
		String[] menu = new String[] { getString(R.string.camera), getString(R.string.select_picture), getString(R.string.cancel) };

		mDialogBuilder.setTitle(R.string.change_person_head).setItems(menu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {

				case 0:// 从相机获取
					getPicFromCapture(1);
					break;

				case 1:// 从相册获取
					choosePictureCrop(CROP_PHOTO);
					break;

				default:
				}
			}
		});
		mDialogBuilder.create().show();
	}

	/**
	 * 从相机获取图片
	 */
	private void getPicFromCapture(int requestCode) {
		// Without external storage there is nowhere to save the photo, so no camera request is
		// started.
		if (!FileManager.checkSDCardExist()) {
			Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
			return;
		} else {
			mImageOutPutFile = new File(FileManager.SDPATH_IMAGE, Utils.getPhotoFileName());

			mImagePath = mImageOutPutFile.getAbsolutePath();

			Intent intent = Utils.getPicFromCapture(BabyOwnDetailActivity.this, mImageOutPutFile);
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 从相册取图片
	 */
	private void choosePictureCrop(int requestCode) {
		
		// The cropped gallery image goes to the temp image folder, while camera photos go to the
		// main image folder.
		mImageOutPutFile = new File(FileManager.SDPATH_TEMP_IMAGE, Utils.getPhotoFileName());
		mImagePath = mImageOutPutFile.getAbsolutePath();
		mImageUri = Uri.fromFile(mImageOutPutFile);

		// 截图
		Intent intent = Utils.pictureCrop(mImageUri, 240, 240, false);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 拍摄图片之后进行裁剪
	 */
	private void takePhotoCrop(int requestCode) {
		// After the activity is recreated the file field is null, so it is rebuilt from the
		// restored mImagePath.
		if (mImageOutPutFile == null) {
			mImageOutPutFile = new File(mImagePath);
		}
		mImagePath = mImageOutPutFile.getPath();
		mImageUri = Uri.fromFile(mImageOutPutFile);

		// 剪切图片,返回数据,调用系统裁剪图片
		Intent intent = Utils.pictureCrop(mImageUri, 240, 240, true);
		startActivityForResult(intent, requestCode);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == Activity.RESULT_OK) {
				// A finished camera capture starts a crop of the same file, and that crop's result
				// comes back under CROP_PHOTO.
				if (requestCode == 1) {//裁剪图片: 从相机
					takePhotoCrop(CROP_PHOTO);

				} else if (requestCode == CROP_PHOTO) {

					if (mImageOutPutFile == null) {
						mImageOutPutFile = new File(mImagePath);
					}
					mImagePath = mImageOutPutFile.getPath();

					try {// 把图片显示在ImageView组件上
						Uri imgUri = Uri.fromFile(mImageOutPutFile);

						// A null bitmap from a failed decode simply clears the head image view;
						// out-of-memory during decoding is caught here and in decodeUriAsBitmap.
						Bitmap imgBitmap = decodeUriAsBitmap(imgUri);
						mIvHead.setImageBitmap(imgBitmap);

					} catch (OutOfMemoryError e) {

						e.printStackTrace();
					}

				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Log.e("weibo", "ACT_StatusNew onActivityResult Exception", e);
		}
	}

	// 解析内容为Bitmap
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null if the stream cannot be opened or decoded; the stream is closed even when
		// decoding fails.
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
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	private void pickDate() {
		Dialog dialog = new DatePickerDialog(BabyOwnDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
			@TargetApi(11)
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				// From API 11 the picker's max date keeps future dates out, so the values are
				// taken as picked. Older versions clamp by hand.
				if (Build.VERSION.SDK_INT >= 11) {
					datePicker.setMaxDate(System.currentTimeMillis());
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
				} else {
					// Example with today 2015-06-10 and a pick of 2016-08-20: the year drops to
					// 2015, the month index 7 drops to 5, and the day 20 drops to 10, giving
					// "2015-06-10". The checks compare the picked year and month, not the clamped
					// ones.
					if (year > calendar.get(Calendar.YEAR)) {
						mYear = calendar.get(Calendar.YEAR);
					} else {
						mYear = year;
					}
					// Calendar.MONDAY has the same int value as Calendar.MONTH, so this get
					// returns the current zero-based month.
					if (year >= calendar.get(Calendar.YEAR) && monthOfYear > calendar.get(Calendar.MONDAY)) {
						mMonth = calendar.get(Calendar.MONDAY);
					} else {
						mMonth = monthOfYear;
					}
					if (year >= calendar.get(Calendar.YEAR) && monthOfYear >= calendar.get(Calendar.MONDAY)
							&& dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH)) {
						mDay = calendar.get(Calendar.DAY_OF_MONTH);
					} else {
						mDay = dayOfMonth;
					}
				}

				// The picker month starts at zero, so 1 is added before formatting.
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
	 * 按时间格式，生成日期
	 */
	private String formatDate(int year, int month, int day) {
		StringBuilder date = new StringBuilder();
		date.append(year);
		date.append("-");
		// Zero-pads month and day to two digits, e.g. (2015, 3, 8) gives "2015-03-08".
		if (month < 10) {
			date.append("0");
		}
		date.append(month);
		date.append("-");
		if (day < 10) {
			date.append("0");
		}
		date.append(day);
		return date.toString();
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so that crop and result handling can rebuild mImageOutPutFile if the process is
		// killed while the camera or crop screen is open.
		outState.putString("mImagePath", mImagePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mImagePath = savedInstanceState.getString("mImagePath");
	}

}

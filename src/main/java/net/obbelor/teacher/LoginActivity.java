/*
 * Signs a user in and prepares the session. The form collects a username and password. A worker
 * thread checks connectivity and then calls the login service. It posts one Message to the
 * UI-thread handler: DISCONNECT, 2 for failure, or 1 with the UserLogin in obj. On success the
 * handler stores account, session and class data, records the user for the saved-user popup,
 * starts the IM login for UserMold 2, registers push data on another thread and opens
 * MainActivity. A dropdown popup lists saved users, newest first, so the form can be refilled or
 * an entry deleted.
 */
package net.obbelor.teacher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.obbelor.teacher.adapter.MoreUserAdapter;
import net.obbelor.teacher.db.MoreUserDao;
import net.obbelor.teacher.db.MoreUserDaoImpl;
import net.obbelor.teacher.entities.ClassnameEntity;
import net.obbelor.teacher.entities.MoreUser;
import net.obbelor.teacher.entities.UserLogin;
import net.obbelor.teacher.utils.AppSetting;
import net.obbelor.teacher.utils.DebugLog;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends PortraitBaseActivity implements
		View.OnClickListener {

	protected static final String TAG = LoginActivity.class.getName();

	/**
	 * Set in onCreate. onDestroy clears it only if it still points at that same instance, so a
	 * newer LoginActivity keeps its reference.
	 */
	public static LoginActivity instance = null;

	private EditText txtPassWord;
	private EditText txtUserName;
	private ImageView btnLogin;

	private CheckBox savePasswordCB;

	private TextView tx_register; // 注册

	private TextView mTvForgetPwd;

	/**
	 * Saved users, newest first, or null when none are stored. The popup adapter gets this same
	 * list, so deletions made through the popup also shrink it.
	 */
	public static ArrayList<MoreUser> userlist;

	private View line1;
	private View line2;
	
	public PopupWindow popupWindow;

	private ImageView icon_moreuser;
	private ImageView imgHeader_del;
	private ImageView imgFooter_del;
	private ImageView imgHeader;
	private ImageView imgLock;

	private List<ClassnameEntity> mClassName = new ArrayList<ClassnameEntity>();

	/**
	 * FinalDb store whose ClassnameEntity table is emptied and refilled on each successful login.
	 */
	FinalDb db;
	private MoreUserDao moreuserdao;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		instance = this;
		setContentView(R.layout.activity_login);
		db = FinalDb.create(this);
		// Views must be bound first because the next two calls fill them and attach listeners.
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	public void initFindViews() {
		txtPassWord = (EditText) findViewById(R.id.txtPassword);
		txtUserName = (EditText) findViewById(R.id.txtUsername);
		btnLogin = (ImageView) findViewById(R.id.btn_login);
		imgHeader_del = (ImageView) findViewById(R.id.imgHeader_del);
		imgFooter_del = (ImageView) findViewById(R.id.imgFooter_del);
		icon_moreuser = (ImageView) findViewById(R.id.icon_moreuser);
		savePasswordCB = (CheckBox) findViewById(R.id.savePasswordCB);
		mTvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tx_register = (TextView) findViewById(R.id.tx_register);

		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		imgHeader = (ImageView) findViewById(R.id.imgHeader);
		imgLock = (ImageView) findViewById(R.id.imgLock);

		icon_moreuser.setImageBitmap(Utils.readBitMap(this,
				R.drawable.moreuser_down));

	}

	public void initViewsValue() {
		try {
			// dbHelper comes from the base activity; this DAO backs both the saved-user list and
			// the popup's deletions.
			moreuserdao = new MoreUserDaoImpl(dbHelper);
		} catch (Exception e) {
		}

		// When users are saved, the newest one pre-fills the form. An empty stored password
		// unticks the save-password box, so the next login again keeps the password unsaved.
		userlist = getMoreUserList();
		if (userlist != null) {
			txtUserName.setText(userlist.get(0).getUserName());// 初始化显示最新登记过的用户
			txtPassWord.setText(userlist.get(0).getPassWord());
			if ("".equals(userlist.get(0).getPassWord()))
				savePasswordCB.setChecked(false);

		}
	}

	public void initViewsEvent() {
		btnLogin.setOnClickListener(this);
		imgHeader_del.setOnClickListener(this);
		imgFooter_del.setOnClickListener(this);
		mTvForgetPwd.setOnClickListener(this);
		tx_register.setOnClickListener(this);
		icon_moreuser.setOnClickListener(this);
		txtUserName.addTextChangedListener(watcher);
		txtPassWord.addTextChangedListener(watcher_pass);
		// Only one clear button shows at a time. Focusing the password field hides the username's
		// button and shows its own only if the field has text. The lock icon and underline switch
		// to their highlighted drawables while the field is focused.
		txtPassWord
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						imgHeader_del.setVisibility(View.GONE);
						imgFooter_del
								.setVisibility(hasFocus
										&& txtPassWord.getText().length() > 0 ? View.VISIBLE
										: View.GONE);
						if (hasFocus) {
							imgLock.setImageResource(R.drawable.icon_password_down);
							line2.setBackgroundResource(R.drawable.bg_line_down);
						} else {
							imgLock.setImageResource(R.drawable.icon_password);
							line2.setBackgroundResource(R.drawable.bg_line);
						}
					}
				});
		// Mirror of the password listener for the username field, using the user icon and line1.
		txtUserName
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						imgHeader_del
								.setVisibility(hasFocus
										&& txtUserName.getText().length() > 0 ? View.VISIBLE
										: View.GONE);
						imgFooter_del.setVisibility(View.GONE);

						if (hasFocus) {

							imgHeader
									.setImageResource(R.drawable.icon_user_down);
							line1.setBackgroundResource(R.drawable.bg_line_down);
						} else {
							imgHeader.setImageResource(R.drawable.icon_user);
							line1.setBackgroundResource(R.drawable.bg_line);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The username is checked before the password, so with both fields empty only the username
		// prompt appears and focus goes there.
		if (v.equals(btnLogin)) {
			if (Utils.isEmptyString(txtUserName.getText().toString())) {
				txtUserName.requestFocus();
				Toast.makeText(this,
						getString(R.string.pleaase_input_username),
						Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmptyString(txtPassWord.getText().toString())) {
				txtPassWord.requestFocus();
				Toast.makeText(this,
						getString(R.string.please_input_password),
						Toast.LENGTH_SHORT).show();
			} else {
				// The network work runs in this thread's Runnable rather than on the UI thread.
				// Each run posts exactly one Message: DISCONNECT when offline, otherwise whatever
				// doLogin sets.
				showProgressDialog(this, "",
						getString(R.string.logining), new Thread(new Runnable() {
							@Override
							public void run() {
								Message msg = Message.obtain();
								if (!isNetConnect(LoginActivity.this)) {
									msg.what = Properties.DISCONNECT;
								} else {
									doLogin(msg);
								}
								handler.sendMessage(msg);
							}
						}));
			}
		} else if (v.equals(imgHeader_del)) {
			txtUserName.setText("");
		} else if (v.equals(imgFooter_del)) {
			txtPassWord.setText("");
		} else if (v.equals(mTvForgetPwd)) {
			setIntentFormTo(this, ForgetPwdActivity.class);
		} else if (v.equals(tx_register)) {
			setIntentFormTo(this, RegisterActivity.class);
		} else if (v.equals(icon_moreuser)) {
			// The arrow toggles the popup: a second tap closes it, and it opens only when saved
			// users exist.
			if (popupWindow != null && popupWindow.isShowing())
				popupWindow.dismiss();
			else if (userlist != null && userlist.size() > 0)
				showWindow(line1);
		}
	}

	/**
	 * Shows the username clear button only while the field holds text, as judged by
	 * Utils.isEmptyString.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (Utils.isEmptyString(s.toString())) {
				imgHeader_del.setVisibility(View.GONE);
			} else {
				imgHeader_del.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Same rule for the password field's clear button.
	 */
	TextWatcher watcher_pass = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (Utils.isEmptyString(s.toString())) {
				imgFooter_del.setVisibility(View.GONE);
			} else {
				imgFooter_del.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * The DAO list is reversed so the most recently saved user comes first. For example, stored
	 * [a, b, c] becomes [c, b, a] and c fills the form. An empty result becomes null, which
	 * initViewsValue tests before reading index 0.
	 */
	private ArrayList<MoreUser> getMoreUserList() {
		ArrayList<MoreUser> userlist = moreuserdao.getUerList();
		if(userlist.size() == 0){
			userlist = null;
		}else{	
		Collections.reverse(userlist);// 倒序排列集合
		}
		return userlist;
	}

	private void showWindow(View parent) {

		// The popup, list view and adapter are built once and then reused. Later calls just show
		// the popup again, with the adapter still bound to the same userlist object.
		if (popupWindow == null) {
			// 加载popwindow的子布局
			ListView lv_user = new ListView(LoginActivity.this);
			// 为popwindow的listview加上分割线
			lv_user.setDivider(new ColorDrawable(getResources().getColor(
					R.color.light_gray_transparent)));
			// 分割线高度
			lv_user.setDividerHeight(2);
			// The adapter receives the shared list and the DAO, and its delete callback below
			// edits both.
			MoreUserAdapter muadapter = new MoreUserAdapter(userlist,
					LoginActivity.this, moreuserdao);
			// 为popwindow的listview加适配
			lv_user.setAdapter(muadapter);
			// 加上删除监听
			muadapter.setCallBackLister(new MoreUserAdapter.Callback() {
				@Override
				public void click(int pos) {
					// The count is read from the DAO before deleting, so a count of 1 means this
					// removal empties the store and the popup closes. The row is then removed from
					// the database, the shared list and the adapter display, in that order.
					if (moreuserdao.getUerList().size() == 1) {
						popupWindow.dismiss();
					}
					moreuserdao.delUser(userlist.get(pos).getUserName());
					userlist.remove(pos);
					muadapter.notifyDataSetChanged();
				}
			});
			// 加载一个popwindow
			popupWindow = new PopupWindow(lv_user, parent.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Being focusable and outside-touchable, with a background drawable set, lets a tap
			// outside close the popup. Its width matches the anchor view passed in, line1.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);// 点击外部区域时隐藏
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAsDropDown(parent, 0, 2);

			// 当点击popwindow子布局之后隐藏这个popwindow子布局
			lv_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// Choosing a row closes the popup and refills both fields. An empty stored
					// password unticks the save-password box.
					popupWindow.dismiss();
					txtUserName.setText(userlist.get(position).getUserName());
					txtPassWord.setText(userlist.get(position).getPassWord());
					if ("".equals(userlist.get(position).getPassWord()))
						savePasswordCB.setChecked(false);

				}
			});
		} else {
			popupWindow.showAsDropDown(parent, 0, 2);
		}
	}

	/**
	 * Handles the one Message posted by the login thread. For every message it first closes the
	 * progress dialog, unless the activity is finishing.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (LoginActivity.this != null && !LoginActivity.this.isFinishing()
					&& topProgressDialog != null) {
				topProgressDialog.dismiss();
			}

			switch (msg.what) {
			case Properties.DISCONNECT:
				Toast.makeText(LoginActivity.this, R.string.common_connect_fail,
						Toast.LENGTH_SHORT).show();
				break;
			// Failure from doLogin. It shows the service's error message when one is present, and
			// otherwise a generic contact-support text.
			case 2:
				if (!TextUtils.isEmpty(obbelor.getErrorMessage()))
					Toast.makeText(LoginActivity.this, obbelor.getErrorMessage(),
							Toast.LENGTH_SHORT).show();
				else {
					Toast.makeText(LoginActivity.this,
							R.string.login_exception_please_contact_service,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Success. isActive is reset, and every value below goes into one editor, written
			// together by the commit further down.
			case 1:
				ObbelorApplication.isActive = false;
				UserLogin user = (UserLogin) msg.obj;
				if (user != null) {
					SharedPreferences.Editor mEditor = LoginActivity.this.getSharedPreferences(
							"obbelor_teacher", Context.MODE_PRIVATE).edit();
					mEditor.putString("token", user.getQuery());
					mEditor.putString("uid", "" + user.getUserid());

					mEditor.putString("h5url", user.getH5url());
					// The password is kept only when the save box is ticked; otherwise an empty
					// string is stored.
					mEditor.putString("userpass", savePasswordCB.isChecked() ? txtPassWord.getText()
							.toString() : "");
					mEditor.putString("username", txtUserName.getText()
							.toString());
					mEditor.putString("account", user.getAccount());
					mEditor.putString("accountName", user.getName());
					mEditor.putString("Nname", user.getNname());
					mEditor.putInt("usermold", user.getUsermold());

					mEditor.putInt("sex", user.getSex());

					ObbelorApplication.UserMold = user.getUsermold();

					ObbelorApplication.uid = user.getUserid();
					ObbelorApplication.query = user.getQuery();
					// sid stays null when the response carries no userinfo, and that null is also
					// what goes into the "sid" preference.
					ObbelorApplication.sid = user.userinfo == null ? null : user.userinfo.sid;

					// 保存用户头像
					mEditor.putString("login_user_head", user.getHead());
					
					// 保存环信账号密码
					mEditor.putInt("hx_role", user.getHXRole());
					mEditor.putString("hx_uuid", user.getHXUuid());
					mEditor.putString("hx_user", user.getHXUser());
					mEditor.putString("hx_pwd", user.getHXPwd());
					
					mEditor.putString("sid", ObbelorApplication.sid);
					// Role, school and class fields exist only inside userinfo, so without it none
					// of these keys or globals are updated.
					if (user.userinfo != null) {
						mEditor.putString("schoolid", user.userinfo.sid);
						ObbelorApplication.get_role = user.userinfo.position;
						mEditor.putString("t", user.userinfo.position);
						mEditor.putString("sname", user.userinfo.sname);
						// 注册后尚未加入班级的账号没有班级
						String firstClassId = user.userinfo.classnameEntityList.isEmpty() ? "" : user.userinfo.classnameEntityList.get(0).cid;
						// firstClassId is empty for a user with no classes. The same value goes
						// into both the preference and ObbelorApplication.class_id.
						mEditor.putString("login_user_classid", firstClassId);
						mEditor.putInt("videotype",
								user.userinfo.videotype);
						ObbelorApplication.class_name = user.userinfo.classname;
						mEditor.putString("classname", user.userinfo.classname);
						ObbelorApplication.class_id = firstClassId;
						ObbelorApplication.videotype = user.userinfo.videotype;

						// 保存班级数据到数据库
						db.deleteAll(ClassnameEntity.class);

						// The class table was cleared just above and is rebuilt here from the
						// response, so afterwards it holds only this user's classes as cid and
						// cname pairs.
						mClassName = user.userinfo.classnameEntityList;
						for (int i = 0; i < user.userinfo.classnameEntityList
								.size(); i++) {
							String cid = mClassName.get(i).getCid();
							String cname = mClassName.get(i).getCname();
							Log.e("yyclang", "cid:" + cid + "||cname:" + cname);
							
							db.save(new ClassnameEntity(cid, cname));
						}

						// Only role "0" prefixes the display name with the stored "name"
						// preference, which defaults to "name". Roles "1" to "4" use the plain
						// name, and any other role leaves login_user unchanged.
						if (ObbelorApplication.get_role.equals("0")) {
							mEditor.putString("login_user", preferences
									.getString("name", "name") + user.getName());
						} else if (ObbelorApplication.get_role.equals("1")) {
							mEditor.putString("login_user", user.getName());
						} else if (ObbelorApplication.get_role.equals("2")) {
							mEditor.putString("login_user", user.getName());
						} else if (ObbelorApplication.get_role.equals("3")) {
							mEditor.putString("login_user", user.getName());
						} else if (ObbelorApplication.get_role.equals("4")) {
							mEditor.putString("login_user", user.getName());
						}
					}

					 // The upload_wifi flag is keyed by uid. Only the first login of a given uid,
					 // when the key is absent, sets it to true and marks isSetUploadWifi.
					 if (!preferences.contains("upload_wifi" + ObbelorApplication.uid)) {
						 ObbelorApplication.isSetUploadWifi = true;// 首次设置
						 mEditor.putBoolean("upload_wifi" + ObbelorApplication.uid, true);
					 }
					 preferences.contains("upload_wifi" + ObbelorApplication.uid);
					
					// Writes every staged key synchronously before the follow-up requests and the
					// activity switch.
					mEditor.commit();
					
					// 获取学校等级数据
					if(!"0".equals(ObbelorApplication.get_role)){
						// School-level data is fetched for every role except "0", including a null
						// role.
						getSchoolLevelNewThread(user.getQuery());
					} 

					getUserBindingInfo(LoginActivity.this, user.getQuery());
					
					// Records the username for the saved-user popup. The password is blanked
					// unless the box is ticked, matching what went into preferences.
					MoreUser lu = new MoreUser();
					lu.setUserName(txtUserName.getText().toString());
					if (savePasswordCB.isChecked())
						lu.setPassWord(txtPassWord.getText().toString());
					else
						lu.setPassWord("");
					moreuserdao.saveUser(lu); // 保存登记过的用户

					// 登录环信
					if (ObbelorApplication.UserMold == 2) {
						// The IM login needs both the user and password. For UserMold 2, if either
						// is empty, the login is skipped.
						if (!TextUtils.isEmpty(user.getHXUser())
								&& !TextUtils.isEmpty(user.getHXPwd()))
							EMClient.getInstance().login(user.getHXUser(),
									user.getHXPwd(), emCallBack);
					}

					// Push registration starts its own thread. SelectActivity then finishes this
					// activity, while that thread keeps using the activity's context and
					// preferences.
					registPushData();

					SelectActivity();
				} else {
					Toast.makeText(LoginActivity.this,
							R.string.login_exception_please_contact_service,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}
	};

	/**
	 * On success it loads groups and conversations into memory, marks the IM as logged in, and
	 * broadcasts TYPE 1 and then TYPE 2 to the home receiver. On the first error it retries once
	 * with the credentials kept in userLogin. connectAgain lives in this single callback object,
	 * so no later error retries again while the activity lives.
	 */
	EMCallBack emCallBack = new EMCallBack() {
		public boolean connectAgain = true;

		@Override
		public void onSuccess() {
			DebugLog.s("EMC onSuccess");
			try {
				// 加载所有群组
				EMClient.getInstance().groupManager().loadAllGroups();
				// 加载所有会话到内存
				EMClient.getInstance().chatManager().loadAllConversations();
				AppSetting.getInstance(LoginActivity.this).setIMLogined(true);
				// 登录成功后，通知刷新
				sendBroadcast(new Intent(
						"net.obbelor.teacher.service.frame_home_receiver")
						.putExtra("TYPE", 1));
				sendBroadcast(new Intent(
						"net.obbelor.teacher.service.frame_home_receiver")
						.putExtra("TYPE", 2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProgress(int progress, String status) {

		}

		@Override
		public void onError(int code, String message) {
			DebugLog.s("EMC onError");
			if (connectAgain) {
				connectAgain = false;
				if (userLogin != null) {
					EMClient.getInstance().login(userLogin.getHXUser(),
							userLogin.getHXPwd(), this);
				}
			}
		}
	};

	private Set<String> tagSet;
	/**
	 * A non-zero result code triggers one retry with the same uid alias and tagSet. A second
	 * failure shows a toast. Like the IM callback, the retry flag lasts for the activity's
	 * lifetime.
	 */
	TagAliasCallback tagAliasCallback = new TagAliasCallback() {
		public boolean connectAgain = true;

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			DebugLog.d("JPush", "tag and alias = " + code);
			if (code != 0) {
				if (connectAgain) {
					connectAgain = false;
					JPushInterface.setAliasAndTags(getApplicationContext(),
							LoginActivity.this.preferences
									.getString("uid", ""), tagSet,
							this);

				} else {
					Toast.makeText(LoginActivity.this,
							R.string.jpush_regist_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	private UserLogin userLogin;

	/**
	 * Runs on the worker thread. It sends the username, password, app version, OS release and the
	 * pcode string to the login service. A null result maps to what 2; otherwise what 1 carries
	 * the UserLogin. The result is also kept in userLogin for the IM retry.
	 */
	private void doLogin(Message msg) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", txtUserName.getText()
				.toString()));
		params.add(new BasicNameValuePair("password", txtPassWord.getText()
				.toString()));
		params.add(new BasicNameValuePair("version", Utils
				.getVersionName(LoginActivity.this)));
		params.add(new BasicNameValuePair("os", "android "
				+ Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("pcode", getString(R.string.growup_text)));

		userLogin = obbelor.login(params);
		if (userLogin == null) {
			msg.what = 2;
		} else {
			msg.what = 1;
			msg.obj = userLogin;
		}
	}

	/**
	 * Posts the token parameters with an empty tag, the device id, the OS and the uid alias. For
	 * UserMold 2 it then fetches push tags and passes them to JPush with the alias. Any tag
	 * failing isValidTagAndAlias stops the run before tags are set.
	 */
	private void registPushData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<BasicNameValuePair> params = getInstanceParamsByToken();
				params.add(new BasicNameValuePair("tag", ""));
				TelephonyManager tm = (TelephonyManager) LoginActivity.this.getSystemService(LoginActivity.TELEPHONY_SERVICE);
				params.add(new BasicNameValuePair("imei", tm.getDeviceId()));
				params.add(new BasicNameValuePair("os", "android "
						+ Build.VERSION.RELEASE));
				params.add(new BasicNameValuePair("alias",
						LoginActivity.this.preferences.getString("uid", "")));
				obbelor.registPushData(params);

				// A new set on each run. tagAliasCallback reads this field when it retries, so it
				// resends the tags gathered here.
				tagSet = new LinkedHashSet<String>();
				if (ObbelorApplication.UserMold == 2) {
					String[] tags = obbelor
							.getJpushTags(getInstanceParamsByToken());
					if (tags != null) {
						for (String sTagItme : tags) {
							if (!Utils.isValidTagAndAlias(sTagItme)) {
								// Looper.prepare lets a Toast be created on this background
								// thread. Looper.loop then blocks this thread, so the return below
								// runs only after that loop ends.
								Looper.prepare();
								Toast.makeText(LoginActivity.this,
										R.string.error_tag_gs_empty,
										Toast.LENGTH_SHORT).show();
								Looper.loop();
								return;
							}
							tagSet.add(sTagItme);
						}
						String alias = LoginActivity.this.preferences.getString(
								"uid", "");
						JPushInterface.setAliasAndTags(getApplicationContext(),
								alias, tagSet, tagAliasCallback);
					} else {
						// When tags cannot be fetched, a toast appears only if the service left an
						// error message; otherwise the failure passes silently.
						if (!TextUtils.isEmpty(obbelor.getErrorMessage())) {
							Looper.prepare();
							Toast.makeText(LoginActivity.this,
									obbelor.getErrorMessage(),
									Toast.LENGTH_SHORT).show();
							Looper.loop();
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Finishes the login screen after starting the target, so back navigation does not return
	 * here.
	 */
	private void startOtherActivity(Class<?> cls){
		Intent intent = new Intent(LoginActivity.this, cls);
		startActivity(intent);
		finish();
	}

	private void SelectActivity() {
		startOtherActivity(MainActivity.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}

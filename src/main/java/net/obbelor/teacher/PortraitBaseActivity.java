/*
 * Base class for the portrait screens. onCreate locks the orientation, restores the saved login
 * into ObbelorApplication, copies the token and uid strings into fields, creates the API object
 * and opens a DBAdapter that onDestroy closes. Subclasses reuse its helpers for dialogs, the
 * keyboard, input checks and Token parameter lists. Its background loaders make network calls on
 * new threads and write the results to SharedPreferences, static lists or the database. The
 * address-book loader and onDestroy synchronize on the same dbHelper object.
 */
package net.obbelor.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.db.AddressBookGroupDao;
import net.obbelor.teacher.db.DBAdapter;
import net.obbelor.teacher.db.FamilyMemberDao;
import net.obbelor.teacher.entities.AddressBookGroupEntity;
import net.obbelor.teacher.entities.BindingInfoEntity;
import net.obbelor.teacher.entities.FamilyMemberEntity;
import net.obbelor.teacher.entities.StudentInfoEntity;
import net.obbelor.teacher.http.ObbelorGet2Api;
import net.obbelor.teacher.http.ObbelorGet2ApiImpl;
import net.obbelor.teacher.utils.NetWorkUtils;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 竖屏基类：登录信息、接口对象、本地数据库、对话框与公用方法
 */
public class PortraitBaseActivity extends Activity {

	public String token;
	public String uid;
	public SharedPreferences preferences;
	public SharedPreferences sharedPreferencesRefreLoginUser;
	public ObbelorGet2Api obbelor;
	public DBAdapter dbHelper;
	public Dialog topProgressDialog;
	private Dialog loadingDialog;
	public ImageLoader imageLoader;
	public DisplayImageOptions displayOptions;
	public DisplayImageOptions headDisplayOptions;
	public Handler handler = new Handler();

	/**
	 * Static so the lists survive from one activity to the next; getAddressBookData fills the
	 * first two and getFamilyMemberList caches the third.
	 */
	public static List<AddressBookGroupEntity> sAddressBookList;
	public static List<AddressBookGroupEntity> sAddressBookGroupSelectList;
	public static List<FamilyMemberEntity> sFamilyMemberList;

	// 栏目显示开关（GET_TAB_INFO）
	public static int note, cook, attend, weekplan, news, activity, broadcast, photo, video,
			appmanager, ranklist, o2o, shop, yzb, luboif;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		preferences = getSharedPreferences("obbelor_teacher", MODE_PRIVATE);
		sharedPreferencesRefreLoginUser = getSharedPreferences(ObbelorApplication.refreLoginUser, MODE_PRIVATE);
		ObbelorApplication.restoreLogin(preferences);
		token = preferences.getString("token", null);
		// This is the string as saved, not the parsed long kept in ObbelorApplication.uid; it
		// stays null when the key is absent.
		uid = preferences.getString("uid", null);
		// obbelor is still null at this point, so this creates the ObbelorGet2ApiImpl this
		// activity uses.
		obbelor = getInstance();
		imageLoader = ImageLoader.getInstance();
		dbHelper = new DBAdapter(this);
		dbHelper.open();
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before the window goes away.
		dismissLoadingDialog();
		// Locked on dbHelper so this close cannot run while getAddressBookData is saving on its
		// thread.
		synchronized (dbHelper) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	public ObbelorGet2Api getInstance() {
		if (obbelor == null)
			obbelor = new ObbelorGet2ApiImpl();
		return obbelor;
	}

	/** 带当前登录 Token 的参数表 */
	public List<BasicNameValuePair> getInstanceParamsByToken() {
		// Reread on each call so that a token saved after onCreate, for example by a new login, is
		// used; the field's value is only the fallback.
		token = preferences.getString("token", token);
		return tokenParams(token);
	}

	/** 带给定 Token 的新参数表 */
	private static List<BasicNameValuePair> tokenParams(String token) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Token", token));
		return params;
	}

	public static boolean isNetConnect(Context context) {
		return NetWorkUtils.isNetConnect(context);
	}

	public static boolean isWifiNetConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 显示进度框并启动 worker，由 worker 的回调关闭 */
	public void showProgressDialog(Context ctx, String title, String message, Thread worker) {
		// Indeterminate and not cancelable, so the dialog stays until the worker's result handler
		// dismisses topProgressDialog.
		topProgressDialog = ProgressDialog.show(ctx, title, message, true, false);
		if (worker != null)
			worker.start();
	}

	public void showLoadingDialog(String msg) {
		showLoadingDialog(msg, true);
	}

	public void showLoadingDialog(String msg, boolean cancelable) {
		// Any earlier loading dialog is closed first, so loadingDialog tracks at most one.
		dismissLoadingDialog();
		loadingDialog = ProgressDialog.show(this, "", msg, true, cancelable);
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		loadingDialog = null;
	}

	public void show_net_prompt(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void setIntentFormTo(Intent intent) {
		startActivity(intent);
	}

	public void setIntentFormTo(Context ctx, Class<?> cls) {
		startActivity(new Intent(ctx, cls));
	}

	public void hideInputManager(Context ctx) {
		View focus = ((Activity) ctx).getCurrentFocus();
		if (focus != null)
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showInputManager(View view) {
		view.requestFocus();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 让 ListView 高度容下全部条目（嵌在 ScrollView 中时） */
	public void setListItemHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		// Each item is built and measured with a MeasureSpec of 0 (UNSPECIFIED), so it reports its
		// natural height.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 40 px with a 1 px divider give 120 + 2 = 122
		// px, and an empty adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** 为空时提示 resId 并返回 true */
	boolean invalidateText(EditText et, int resId) {
		// The text is trimmed before the check, so input of only spaces also counts as empty.
		if (Utils.isEmptyString(getText(et))) {
			et.requestFocus();
			ObbelorApplication.showShortToast(resId);
			return true;
		}
		return false;
	}

	String getText(EditText et) {
		return et.getText().toString().trim();
	}

	/**
	 * 后台取通讯录（各班级及成员），存入 sAddressBookList（flag 0）或 sAddressBookGroupSelectList（flag 1）
	 * 并按 uid、flag 缓存到本地库；h 收到 1 成功、-1 网络异常、111 无网络。
	 */
	public void getAddressBookData(final Context ctx, final Handler h, final String token, final String uid, final int flag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int what;
				// Without a network the request is skipped and only the disconnect code is sent.
				if (!isNetConnect(ctx)) {
					what = Properties.DISCONNECT;
				} else {
					List<BasicNameValuePair> params = tokenParams(token);
					List<AddressBookGroupEntity> list = getInstance().getAddressBookGroupList(params);
					if (list != null) {
						// The contact flag fills sAddressBookList; any other flag fills the
						// selection list.
						if (flag == Properties.ADDRESS_BOOK_FLAG_CONTACT)
							sAddressBookList = list;
						else
							sAddressBookGroupSelectList = list;
						synchronized (dbHelper) {
							// Opened for the save, so a close in onDestroy cannot close the shared
							// database under it.
							dbHelper.open();
							new AddressBookGroupDao(dbHelper).saveAddressBookGroupList(uid, list, flag);
							dbHelper.close();
						}
						// Only a non-null list counts as success; a null result from the API
						// reports -1 and leaves the static lists and the database unchanged.
						what = 1;
					} else {
						what = -1;
					}
				}
				// The handler is optional; when it is null, the lists and the database are still
				// updated.
				if (h != null)
					h.sendEmptyMessage(what);
			}
		}).start();
	}

	public List<AddressBookGroupEntity> getAddressBookList(String uid, int flag) {
		return new AddressBookGroupDao(dbHelper).getAddressBookGroupList(uid, flag);
	}

	/** 后台取学校等级，结果存入 level_isHaveNewVersion */
	public void getSchoolLevelNewThread(final String token) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = tokenParams(token);
				boolean level = getInstance().getSchoolLevel(params);
				// commit writes synchronously, and here it runs on the worker thread rather than
				// the UI thread.
				preferences.edit().putBoolean("level_isHaveNewVersion", level).commit();
			}
		}).start();
	}

	/** 后台取手机、邮箱绑定信息，存为 mobile+uid、email+uid */
	public void getUserBindingInfo(Context ctx, final String token) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = tokenParams(token);
				BindingInfoEntity info = getInstance().getBindingInfo(params);
				if (info != null) {
					// The keys use the saved uid string, matching the mobile+uid and email+uid
					// keys that SettingActivity reads; a missing uid gives the bare keys "mobile"
					// and "email".
					String id = preferences.getString("uid", "");
					preferences.edit().putString("mobile" + id, info.getMobile())
							.putString("email" + id, info.getEmail()).commit();
				}
			}
		}).start();
	}

	public FamilyMemberEntity tranFamilyInfoToFamilyMember(StudentInfoEntity info) {
		FamilyMemberEntity member = new FamilyMemberEntity();
		member.setId(info.getPid());
		member.setUid(info.getUid());
		member.setType(info.getType());
		member.setName(info.getName());
		member.setSex(info.getSex());
		member.setHeadUrl(info.getHurl());
		member.setBackgroud(info.getBackgroud());
		member.setBirthday(info.getBirthday());
		return member;
	}

	public List<FamilyMemberEntity> getFamilyMemberList() {
		// Loaded from the database once, on the first call, and kept in the static field for every
		// later call.
		if (sFamilyMemberList == null)
			sFamilyMemberList = new FamilyMemberDao(dbHelper).getFamilyMemberList(uid);
		// Returns an empty list rather than null when the database gives none, so callers can
		// iterate without a check.
		return sFamilyMemberList == null ? new ArrayList<FamilyMemberEntity>() : sFamilyMemberList;
	}
}

/*
 * Holds process-wide state for the app. Static fields hold the login session and flags that
 * activities read and write directly. onCreate fills the request version, language and screen
 * width and configures the shared image loader. restoreLogin copies a saved session from
 * SharedPreferences into those statics, and the instance keeps one lazily created Volley queue
 * that takes tagged requests and can cancel them by tag.
 */
package net.obbelor.teacher;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.utils.Utils;

/**
 * 应用程序：保存登录状态等全局数据，初始化图片加载器与 Volley 请求队列。
 */
public class ObbelorApplication extends Application {

	private static final String TAG = "ObbelorApplication";

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static ObbelorApplication instance;

	// 登录信息（登录时写入，冷启动时由 PortraitBaseActivity 从 obbelor_teacher 读回）
	public static String token;
	public static long uid;
	public static String query;
	public static String sid;
	public static String get_role = "0";
	public static int UserMold;
	public static String class_name;
	public static String class_id;
	public static int videotype;
	public static String video_type;
	public static String user_name;
	public static int attend;

	public static boolean isActive;
	public static boolean isSetUploadWifi;
	public static boolean isNetWifi;
	public static boolean isinit_growup;
	public static boolean pic_quality;
	public static int ptype;
	public static boolean bBadToken;

	// 公共请求参数 _version_ / _lang_
	public static String version = "1.0";
	public static String lang = "zh";

	public static String refreLoginUser = "refre_login_user";
	public static List<Activity> sActivityList = new ArrayList<Activity>();
	public static int screenWidth;
	public static int notificationId = 1;
	public static MediaPlayer mediaPlayer;

	private RequestQueue mRequestQueue;

	public static ObbelorApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		version = Utils.getVersionName(this);
		// The two-letter language code of the device locale, such as "zh" or "en", replaces the
		// default.
		lang = getResources().getConfiguration().locale.getLanguage();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// 显示过的图片存入磁盘缓存（PhotoViewActivity 从那里保存图片）；没有或加载失败的图片显示默认头像
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(new DisplayImageOptions.Builder()
				.cacheOnDisc(true).showImageForEmptyUri(R.drawable.portrait).showImageOnFail(R.drawable.portrait).build()).build());
	}

	/** 从登录时保存的 obbelor_teacher 读回登录状态 */
	public static void restoreLogin(SharedPreferences sp) {
		String t = sp.getString("token", null);
		// Without a saved token nothing is restored, and every static keeps the value it already
		// holds.
		if (TextUtils.isEmpty(t))
			return;
		token = t;
		try {
			// uid is stored as a string; a missing key gives "0", and unparseable text also ends
			// as 0.
			uid = Long.parseLong(sp.getString("uid", "0"));
		} catch (NumberFormatException e) {
			uid = 0;
		}
		// Each remaining field keeps its current static value when its key is absent.
		UserMold = sp.getInt("usermold", UserMold);
		get_role = sp.getString("t", get_role);
		videotype = sp.getInt("videotype", videotype);
		sid = sp.getString("sid", sid);
		class_id = sp.getString("login_user_classid", class_id);
		class_name = sp.getString("classname", class_name);
		user_name = sp.getString("login_user", user_name);
	}

	public static void showShortToast(String text) {
		Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
	}

	public static void showShortToast(int resId) {
		Toast.makeText(instance, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLog(String msg) {
		Log.d(TAG, msg);
	}

	public RequestQueue getRequestQueue() {
		// Created on first use with the application context, so the queue outlives any single
		// activity.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// An empty or null tag falls back to TAG, so such requests can still be cancelled together
		// with cancelPendingRequests(TAG).
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// If nothing has been queued yet there is nothing to cancel, so no queue is created here.
		if (mRequestQueue != null)
			mRequestQueue.cancelAll(tag);
	}
}

/*
 * Wraps the app_setting preferences file with two flags, and clears the cache directories and
 * every preferences file of the app. Each write goes through commit(), which stores to disk before
 * it returns.
 */
package net.obbelor.teacher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import net.obbelor.teacher.entities.LatestNotifyMsg2;

/**
 * 应用设置：是否显示欢迎页、环信是否已登录
 */
public class AppSetting {

	private static final String NAME = "app_setting";
	private final SharedPreferences sp;

	private AppSetting(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Makes a new wrapper on each call, but every wrapper opens the same app_setting file through
	 * the application context, so a flag set through one is seen through the others.
	 */
	public static AppSetting getInstance(Context context) {
		return new AppSetting(context);
	}

	/** 首次运行时为真：显示欢迎页 */
	public boolean isWelcomed() {
		return sp.getBoolean("welcomed", true);
	}

	public void setWelcomed(boolean welcomed) {
		sp.edit().putBoolean("welcomed", welcomed).commit();
	}

	public boolean isIMLogined() {
		return sp.getBoolean("im_logined", false);
	}

	public void setIMLogined(boolean logined) {
		sp.edit().putBoolean("im_logined", logined).commit();
	}

	/** Nothing reads the summary back: the message centre shows the one it just loaded. */
	public void setLatestNotifyMsg(LatestNotifyMsg2 msg) {
	}

	public void cleanInternalCache(Context context) {
		Utils.deleteChildren(context.getCacheDir());
	}

	public void cleanExternalCache(Context context) {
		Utils.deleteChildren(context.getExternalCacheDir());
	}

	/** 清空本应用的所有 SharedPreferences */
	public void cleanSharedPreference(Context context) {
		// Preferences are stored as <name>.xml under dataDir/shared_prefs; trimming the last 4
		// characters turns app_setting.xml back into app_setting, and each file is cleared through
		// the API rather than deleted.
		File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		String[] files = dir.list();
		// list() returns null when the folder does not exist, as happens before any preferences
		// are saved.
		if (files == null)
			return;
		for (String f : files) {
			if (f.endsWith(".xml"))
				context.getSharedPreferences(f.substring(0, f.length() - 4), Context.MODE_PRIVATE).edit().clear().commit();
		}
	}
}

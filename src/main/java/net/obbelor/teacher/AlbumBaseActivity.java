/*
 * Provides the shared base for the album screens. onCreate fetches the image-loader singleton and
 * builds a scroll listener that pauses image loading during flings. It also opens two private
 * preference files and adds the activity to the application-wide activity list. Subclasses use the
 * helpers to build token-bearing request parameters and API URLs, show a reused custom toast, hide
 * the keyboard and record pull-to-refresh times. Resume and pause are forwarded to JPush for every
 * subclass.
 */
package net.obbelor.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.obbelor.teacher.http.HttpConstants;

public class AlbumBaseActivity extends Activity {

	protected ImageLoader imageLoader;
	protected SharedPreferences preferences;
	protected SharedPreferences sharedPreferencesRefreLoginUser;
	/**
	 * Single toast kept per activity and reused by show_prompt; it stays null until the first
	 * prompt.
	 */
	private Toast t;
	/**
	 * Built once in onCreate from pauseOnScroll and pauseOnFling, so changing those two fields
	 * afterwards does not change the listener.
	 */
	protected PauseOnScrollListener pauseOnScrollListener;
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		pauseOnScrollListener = new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling);			
		preferences = getSharedPreferences("obbelor_teacher",Activity.MODE_PRIVATE);
		// Refresh labels are kept in this second preference file, keyed by list name; its file
		// name comes from ObbelorApplication.
		sharedPreferencesRefreLoginUser = getSharedPreferences(ObbelorApplication.refreLoginUser, Activity.MODE_PRIVATE);
		ObbelorApplication.sActivityList.add(this);
	}
	
	/**
	 * Returns a new mutable map holding only the current token, so each caller can add its own
	 * request fields, as getAlbumList does with page and pcount.
	 */
	public Map<String, String> getTokenParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", ObbelorApplication.token);
		return params;
	}
	
	protected String getApiURL(String url){
		// Plain concatenation: the relative path is appended to the API base and no separator is
		// inserted.
		return HttpConstants.GET_API+url;
	}
	
	public void show_prompt(String notice) {
		LayoutInflater inflater = getLayoutInflater();
		// The custom layout is inflated afresh for each prompt and swapped into the toast, so the
		// latest text is the one shown.
		View layout = inflater.inflate(R.layout.my_toast, (LinearLayout) findViewById(R.id.my_toast));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(notice);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		try {
			if (t == null) {
				t = new Toast(getApplicationContext());
				t.setDuration(Toast.LENGTH_SHORT);
				t.setView(layout);
				t.show();
			} else {
		        // Below API 11 the existing toast is cancelled before its view is replaced and it
		        // is shown again.
		        if (Build.VERSION.SDK_INT < 11){
		        	t.cancel();
		        }
				t.setView(layout);
				t.show();
			}
		} catch (Exception excp) {
			excp.printStackTrace();
		}
	}
	
	/**
	 * 关闭软键盘
	 * @param mContext
	 */
	public void hideInputManager(Context mContext){		
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive() && (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE) != null && ((Activity)mContext).getCurrentFocus() != null) {				
				 ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity)mContext).getCurrentFocus()
			        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception excp) {
			excp.printStackTrace();
		}		
	}
	
	public String getLastRefreshDate(String ListClassName){
		// Returns the label saved by saveCurrentRefreshDate for this key, or a fixed placeholder
		// when the list has never been loaded.
		String value = sharedPreferencesRefreLoginUser.getString(ListClassName, "未知");
				
		return value;
	}
	
	public void saveCurrentRefreshDate(String ListClassName){		
		// The label is the localized prefix followed by month-day and 24-hour time without the
		// year, formatted in the device's default locale and time zone.
		String str_currentDate = getString(R.string.common_pull_refresh_last_update_time) + new SimpleDateFormat("MM-dd HH:mm").format(new Date());
		
		SharedPreferences.Editor editorRefreLoginUser = sharedPreferencesRefreLoginUser.edit();
		editorRefreLoginUser.putString(ListClassName, str_currentDate);
		// commit writes synchronously on the calling thread, so the label is stored before the
		// method returns.
		editorRefreLoginUser.commit();
	}
	
	public void initPTRView(PullToRefreshBase.Mode mode,PullToRefreshBase pull){
		pull.setMode(mode);
	}
	
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	

}

/*
 * Builds the user's profile page: name, avatar, class label, role, points, and entries that open
 * other screens. onCreate reads the saved user mode, opens the database adapter that initViews
 * needs for the class list, and starts the points and mall requests. onResume reloads the avatar,
 * name, new-picture badge and points each time the page becomes visible. Row visibility is shared
 * between initViews, which hides the album and video rows unless usermold is 2, judgeIntegralMall,
 * which may reveal the mall row, and refershView. refershView runs directly from onResume, or
 * after getColumnShow's request finishes when ObbelorApplication.isActive was false.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.obbelor.teacher.db.AddressBookGroupDao;
import net.obbelor.teacher.db.DBAdapter;
import net.obbelor.teacher.entities.AddressBookGroupEntity;
import net.obbelor.teacher.entities.ColumnShow;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends PortraitBaseActivity implements View.OnClickListener {
	private TextView mNameText;
	private TextView mClassNameText;
	private TextView mScoreText;
	private TextView mRankActivity;
	private TextView mMallActivity;
	private TextView mImageVideoActivity;
	private TextView mParentManagerActivity;
	private ImageView mSettingActivity;
	private ImageView mHeadImage;
	private TextView mColumnActivity;
	private RelativeLayout mbabyPhotoRelat;
	/**
	 * Last points value read from the server; it is empty until the first getScore response
	 * arrives.
	 */
	private String score = "";
	private TextView mYzbActivity;
	private ImageView pic_tips_new;
	/**
	 * Avatar URL, re-read from preferences on every onResume.
	 */
	private String mAvaterImgString = "";
	/**
	 * Opened in onCreate and closed in onDestroy, so it is usable for the activity's whole life.
	 */
	private DBAdapter dbHelper = null;
	public SharedPreferences preferences;
	/**
	 * Static and public, so it is shared across instances; it is overwritten from preferences,
	 * default "-1", on every onCreate.
	 */
	public static String t;
	private TextView tvType;
	/**
	 * Read from preferences with -1 when absent; only the value 2 shows the album and video rows.
	 */
	int usermold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		// Mode 0 is Context.MODE_PRIVATE.
		preferences = getSharedPreferences("obbelor_teacher", 0);
		t = preferences.getString("t", "-1");
		usermold = preferences.getInt("usermold", -1);
		dbHelper = new DBAdapter(MyActivity.this);
		// The adapter must be open before initViews, which reads the class list through it.
		dbHelper.open();
		initViews();
		initViewsEvent();
		// getScore also runs in onResume, so the first display of the page sends two points
		// requests.
		getScore();
		judgeIntegralMall();
	}

	public void initViews() {
		mMallActivity = (TextView) findViewById(R.id.my_mall_activity);
		mRankActivity = (TextView) findViewById(R.id.my_integral_rank_activity);
		mClassNameText = (TextView) findViewById(R.id.my_class_name);
		mHeadImage = (ImageView) findViewById(R.id.my_head);
		mNameText = (TextView) findViewById(R.id.my_name);
		mImageVideoActivity = (TextView) findViewById(R.id.video_activity);
		mParentManagerActivity = (TextView) findViewById(R.id.parent_manager_activity);
		mSettingActivity = (ImageView) findViewById(R.id.ivSetting);
		mColumnActivity = (TextView) findViewById(R.id.my_column_activity);
		mYzbActivity = (TextView) findViewById(R.id.my_yzb);
		pic_tips_new = (ImageView) findViewById(R.id.pic_tips_new);
		mbabyPhotoRelat = (RelativeLayout) findViewById(R.id.activity_babyphotobook_relat);
		mScoreText = (TextView) findViewById(R.id.my_score);
		AddressBookGroupDao addressBookDao = new AddressBookGroupDao(dbHelper);
		// Loads the classes for uid with the growth-select flag.
		List<AddressBookGroupEntity> mClassList = addressBookDao.getAddressBookGroupList(uid, Properties.ADDRESS_BOOK_FLAG_GROWTH_SELECT);
		if (mClassList != null && mClassList.size() > 0) {
			// With one class its name is shown; with several, the first name gets a suffix. An
			// empty or null list falls back to the saved classname.
			if (mClassList.size() == 1) {
				mClassNameText.setText(mClassList.get(0).getCname());
			}else if (mClassList.size() > 1) {
				mClassNameText.setText(mClassList.get(0).getCname() + "等班级");
			}
		}else {
			mClassNameText.setText(preferences.getString("classname", ""));	
		}
		tvType = (TextView) findViewById(R.id.tvType);
		// These rows are hidden when usermold is not 2, and refershView leaves them hidden.
		if (usermold != 2) {
			tvType.setVisibility(View.GONE);
			mClassNameText.setVisibility(View.GONE);
			mbabyPhotoRelat.setVisibility(View.GONE);
			mImageVideoActivity.setVisibility(View.GONE);
			findViewById(R.id.line2).setVisibility(View.GONE);
			findViewById(R.id.line3).setVisibility(View.GONE);
		}
		// Role codes "1" to "4" map to role strings; any other value leaves tvType with its layout
		// text.
		if (ObbelorApplication.get_role.equals("1")) {
			tvType.setText(R.string.teacher);
		}else if (ObbelorApplication.get_role.equals("2")) {
			tvType.setText(R.string.school_doctor);
		}else if (ObbelorApplication.get_role.equals("3")) {
			tvType.setText(R.string.assistant_director);
		}else if (ObbelorApplication.get_role.equals("4")) {
			tvType.setText(R.string.director);
		}
	}

	public void initViewsEvent() {
		mSettingActivity.setOnClickListener(this);
		mHeadImage.setOnClickListener(this);
		mImageVideoActivity.setOnClickListener(this);
		mParentManagerActivity.setOnClickListener(this);
		mColumnActivity.setOnClickListener(this);
		mScoreText.setOnClickListener(this);
		mMallActivity.setOnClickListener(this);
		mRankActivity.setOnClickListener(this);
		mbabyPhotoRelat.setOnClickListener(this);
		mYzbActivity.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSetting:
			startOtherActivity(SettingActivity.class);
			break;
		case R.id.my_head:
			Intent intent3 = new Intent();
			intent3.setClass(MyActivity.this, TeacherSettingActivity.class);
			startActivity(intent3);
			break;
		case R.id.my_score:
			Intent intentscore = new Intent(MyActivity.this,IntegralListActivity.class);
			startActivity(intentscore);
			break;
		case R.id.activity_babyphotobook_relat:
			// Clears the flag before leaving, so onResume hides the new-picture badge when the
			// user comes back.
			preferences.edit().putBoolean("picture_new", false).commit();
			startOtherActivity(AlbumClassActivity.class);
			MobclickAgent.onEvent(MyActivity.this, "ABB_AlbumView");
			break;
		case R.id.video_activity:
			// videotype 1 opens HKVideoActivity, 2 opens HtmlVideoActivity, and any other value
			// opens VideoActivity with a long hint toast.
			if (ObbelorApplication.videotype == 1) {
				startOtherActivity(HKVideoActivity.class);
			}else if (ObbelorApplication.videotype == 2) {
				startOtherActivity(HtmlVideoActivity.class);
			} else {
				startOtherActivity(VideoActivity.class);
				Toast.makeText(this, "点击页面右上角双箭头图标，可刷新摄像头状态", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.parent_manager_activity:
			startOtherActivity(ParentManagermentActivity.class);
			MobclickAgent.onEvent(MyActivity.this, "ABB_AppManager");
			break;
		case R.id.my_integral_rank_activity:
			Intent intentrank = new Intent(MyActivity.this,IntegralRankListActivity.class);
			MobclickAgent.onEvent(MyActivity.this, "ABB_Ranklist");
			startActivity(intentrank);
			break;
		case R.id.my_column_activity:
			Intent intentcolumn = new Intent(MyActivity.this,TeacherColumnActivity.class);
			// The "type" extra of "my" is passed on to TeacherColumnActivity.
			intentcolumn.putExtra("type", "my");
			startActivity(intentcolumn);
			break;
		case R.id.my_mall_activity:
			Intent intentmall = new Intent(MyActivity.this,IntegralMallActiivty.class);
			startActivity(intentmall);
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume so an avatar changed on another screen shows on return.
		mAvaterImgString = preferences.getString("login_user_head", "");
		reloadHeadImg();
		// The name source is chosen by ObbelorApplication.UserMold, not by the usermold read from
		// preferences in onCreate.
		if (ObbelorApplication.UserMold == 2) {
			mNameText.setText(preferences.getString("accountName", ""));
		}else{
			mNameText.setText(preferences.getString("Nname", ""));
		}
		// The badge follows picture_new; if the key is absent it defaults to false, which hides
		// the badge.
		boolean isShow=preferences.getBoolean("picture_new", false);
		if(isShow)
		{
			pic_tips_new.setVisibility(View.VISIBLE);
		}
		else{
			pic_tips_new.setVisibility(View.GONE);
		}
		getScore();
		// On the first resume with isActive false, the flag is set and column settings are
		// fetched, and that request's onFinish then calls refershView. Otherwise the view is
		// refreshed at once.
		if (!ObbelorApplication.isActive) {
			ObbelorApplication.isActive = true;
			ObbelorApplication.showLog("从后台进入");	
			getColumnShow();
		}else {
			refershView();
		}
	}

	private void reloadHeadImg(){
		try {
			// Evicting both cache entries for the URL forces a fresh load, so a new image stored
			// at the same URL appears. Any exception is swallowed, leaving the current image.
			ImageLoader.getInstance().getDiskCache().remove(mAvaterImgString);
			ImageLoader.getInstance().getMemoryCache().remove(mAvaterImgString);
			ImageLoader.getInstance().displayImage(mAvaterImgString, mHeadImage);
		} catch (Exception e) {
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	private void startOtherActivity(Class<?> cl) {
		Intent intent = new Intent(this, cl);
		startActivity(intent);
	}

	private void judgeIntegralMall(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", ObbelorApplication.token);
		// The same endpoint path goes to addCommParams and to the URL, as in the other requests.
		params = HttpHelper.addCommParams("/api_726.app", params);
		client.post(HttpConstants.GET_API + "/api_726.app", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				
				try {
					JSONObject obj = new JSONObject(responseString);
					int status = obj.getInt("result");
					if (status == 0) {
						if (obj.has("query")) {
							
							JSONObject jsonObject = obj.getJSONObject("query");
							int store = jsonObject.getInt("store");
							// Only store == 1 reveals the mall row and its divider. Any other
							// value, a non-zero result, a missing query or a failure leaves them
							// as they were.
							if (store == 1) {
								//显示商城
								findViewById(R.id.my_mall_activity).setVisibility(View.VISIBLE);
								findViewById(R.id.line5).setVisibility(View.VISIBLE);
							}
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// A failure is ignored; the mall row keeps its current visibility.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}
		});
		
	}

	private void getScore(){
    	AsyncHttpClient client = new AsyncHttpClient();
    	RequestParams params = new RequestParams();
    	params.put("Token", ObbelorApplication.token);
    	params = HttpHelper.addCommParams(HttpConstants.GET_MY_SCORE, params);
    	client.post(HttpConstants.GET_API + HttpConstants.GET_MY_SCORE, params, new TextHttpResponseHandler() {
    		
    		@Override
    		public void onSuccess(int statusCode, Header[] headers,
    				String responseString) {
    			
    			try {
					JSONObject obj = new JSONObject(responseString);
					int status = obj.getInt("result");
					if (status == 0) {
						if (obj.has("query")) {
							
							JSONObject jsonObject = obj.getJSONObject("query");
							score = Utils.getJsonString("score", jsonObject);
							// The label shows a fixed prefix followed by the score string.
							mScoreText.setText("积分:" + score);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    		
    		// A failure is silent and the label keeps its previous value.
    		@Override
    		public void onFailure(int statusCode, Header[] headers,
    				String responseString, Throwable throwable) {
    		}
    	});
    	
    }
	
	/**
	 * 获取栏目显示设置
	 */
	public void getColumnShow() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", ObbelorApplication.token);
		params = HttpHelper.addCommParams(HttpConstants.GET_TAB_INFO, params);
		client.post(HttpConstants.GET_API + HttpConstants.GET_TAB_INFO, params,
				new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							if (jsonObject.getInt("result") == 0) {
								Gson gson = new Gson();
								// Gson maps the query object onto ColumnShow; its msg and mine
								// sections are then copied field by field.
								ColumnShow mColum = gson.fromJson(jsonObject.getJSONObject("query").toString(), ColumnShow.class);
								note = mColum.getMsg().getNote();
								cook =mColum.getMsg().getCook();
								attend =mColum.getMsg().getAttend();
								weekplan =mColum.getMsg().getWeekplan();
								news =mColum.getMsg().getNews();
								activity =mColum.getMsg().getActivity();
								
								photo =mColum.getMine().getPhoto();
								video =mColum.getMine().getVideo();
								appmanager =mColum.getMine().getAppmanager();
								ranklist =mColum.getMine().getRanklist();
								o2o =mColum.getMine().getO2o();
								shop =mColum.getMine().getShop();
								yzb =mColum.getMine().getYzb();
								// luboif is taken from the top level of the query, not from msg or
								// mine.
								luboif=mColum.getLuboif();
								
							} else {
								ObbelorApplication.showShortToast(jsonObject
										.getString("message"));
							}
						} catch (Exception e) {
							// A parse error or missing section stops the copying part-way, so
							// later fields keep their previous values.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						ObbelorApplication.showShortToast(R.string.data_loading_fail);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						refershView();
					}
				});
	}
	
	/**
	 * 刷新界面
	 */
	private void refershView() {
		// Album and video rows reappear only for usermold 2, matching the hiding in initViews. The
		// parent-manager and rank rows and dividers line4 and line5 are shown for every user mode.
		if (usermold == 2) {
			mbabyPhotoRelat.setVisibility(View.VISIBLE);
			findViewById(R.id.line2).setVisibility(View.VISIBLE);
			mImageVideoActivity.setVisibility(View.VISIBLE);
			findViewById(R.id.line3).setVisibility(View.VISIBLE);
		}
		mParentManagerActivity.setVisibility(View.VISIBLE);
		findViewById(R.id.line4).setVisibility(View.VISIBLE);
		mRankActivity.setVisibility(View.VISIBLE);
		findViewById(R.id.line5).setVisibility(View.VISIBLE);
	}
}

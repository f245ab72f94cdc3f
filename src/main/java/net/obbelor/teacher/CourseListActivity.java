/*
 * Lets a teacher view and edit the course entries planned for one class on one day, with a tab for
 * each day of a chosen week and a picker over seven weeks centred on the current one. Choosing a
 * day, week or class ends in getCheckDayPlan, which fetches that day's entries into mDayPlan and
 * rebuilds the editable rows. Saving sends the non-blank rows as a JSON array through
 * modifyDayPlan. Edits are detected by comparing the rows' JSON with mDayPlan's JSON, and changing
 * day, week or class first offers to save them. Days before today are shown read-only.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.net.tsz.afinal.FinalActivity;
import com.net.tsz.afinal.FinalDb;
import com.net.tsz.afinal.annotation.view.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obbelor.teacher.adapter.AbsViewHolderAdapter;
import net.obbelor.teacher.common.ParentManagerPopupWindow;
import net.obbelor.teacher.entities.ClassnameEntity;
import net.obbelor.teacher.entities.WeekDataEntity;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.interfaces.CustomClickEvent;
import net.obbelor.teacher.utils.CalendarUtil;
import net.obbelor.teacher.view.utils.ContainsEmojiEditText;
import net.obbelor.teacher.view.utils.DoubleButtonDialog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Screen for one class's daily course plan; button clicks come to onClick and class picks from the
 * popup come to actionItemClick.
 */
@SuppressLint("InflateParams")
public class CourseListActivity extends PortraitBaseActivity implements
		View.OnClickListener, CustomClickEvent.ItemClickListener {

	/**
	 * Holds one inflated item_course_list row per course entry; the child order is the order in
	 * which entries are saved.
	 */
	@ViewInject(id = R.id.course_layout)
	LinearLayout mCourselLayout;
	@ViewInject(id = R.id.course_but_relat)
	LinearLayout mCourseButLayout;

	/* 返回按钮 */
	@ViewInject(id = R.id.ivBack, click = "onClick")
	ImageView mBackImg;
	/* 选择日期按钮 */
	@ViewInject(id = R.id.select_time_img, click = "onClick")
	ImageView mSelectImage;
	/*标题text*/
	@ViewInject(id = R.id.tvTitle, click = "onClick")
	TextView mTitleText;
	/*选择星期*/
	@ViewInject(id = R.id.course_radioGroup)
	RadioGroup mRadioGroup;
	/* 保存按钮 */
	@ViewInject(id = R.id.course_save_but, click = "onClick")
	Button mSaveBut;
	/* 添加按钮 */
	@ViewInject(id = R.id.course_add_but, click = "onClick")
	Button mAddBut;

	@ViewInject(id = R.id.course_scroll)
	ScrollView mScrollView;
	@ViewInject(id = R.id.ivTriangle)
	ImageView tipImage;

	
	RelativeLayout mTop;

	/**
	 * Filled by initWeekListValue with seven weeks; index 3 is the current week, which is why
	 * mWeekCheckPos starts at 3.
	 */
	List<WeekDataEntity> mWeekDataEntity = new ArrayList<WeekDataEntity>();

	private FinalDb db;
	private String mClassId;
	private List<ClassnameEntity> mClassList = new ArrayList<ClassnameEntity>();

	private AlertDialog dlg;

	private CalendarUtil mCalendar;

	private TitleOnCheckedChangeListener mTitleChangListener;

	/**
	 * Entries last loaded from or saved to the server for the selected day and class;
	 * checkPlanChange compares the visible rows against it.
	 */
	private List<String> mDayPlan = new ArrayList<String>();
	/**
	 * Rows last collected by getListData; after a successful save modifyDayPlan makes this list
	 * the new mDayPlan.
	 */
	private List<String> mPlan;
	/**
	 * Number shown on the most recently added row; the add button passes it as the next position,
	 * so removing rows does not lower it.
	 */
	private int mTotalNum;

	/**
	 * Selected day as yyyyMMdd; it starts as this week's Monday until the first tab check replaces
	 * it.
	 */
	private String mCheckDay;

	/**
	 * Monday of the week shown in the tabs; tab i stands for this date plus i days.
	 */
	private String mMondayOfWeek;

	private WeekDataEntity mWeek;

	/**
	 * Index into mWeekDataEntity of the selected week, highlighted by TimeSelctAdapter.
	 */
	private int mWeekCheckPos = 3;

	/**
	 * Tab whose plan is loaded; used to put the check back when the user saves instead of
	 * switching.
	 */
	private int mTitleCheckPos = 0;
	RadioButton radio;

	/**
	 * When false, the next tab change skips the unsaved-edits prompt; it is cleared before tabs
	 * are rebuilt for a new week and set back to true by every tab change.
	 */
	private boolean isToast = true;
	private ParentManagerPopupWindow selectClassPopupWindow;
	
	DoubleButtonDialog mDoubleDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courselist);
		FinalActivity.initInjectedView(this);
		db = FinalDb.create(this);
		mTop = (RelativeLayout)findViewById(R.id.rl_top);
		mCalendar = new CalendarUtil();
		mTitleChangListener = new TitleOnCheckedChangeListener();
		radio = new RadioButton(this);
		mMondayOfWeek = mCalendar.getMondayOFWeek();
		// An offset of 0 gives the Monday itself, formatted as yyyyMMdd.
		mCheckDay = mCalendar.getNextDay(mMondayOfWeek, 0, "yyyyMMdd");
		System.out.println("mMondayOfWeek==" + mMondayOfWeek);
		init();
	}


	private void init() {
		// Must run before setTitleCategroy: checking a tab fires the listener, which loads the
		// plan using mClassId.
		getClassList();
		setTitleCategroy(true);
		initWeekListValue();
	}
	
	/* 以本周为中心，前后各三周 */
	private void initWeekListValue(){
		// Offsets run from -3 to 3: i=0 is three weeks back, i=3 the current week, i=6 three weeks
		// ahead.
		for(int i=0;i<7;i++){
			int j = i -3;
			String monday = mCalendar.getNextMonday(j);
			String sunday = mCalendar.getNextSunday(j);
			System.out.println(monday+"--"+sunday);
			WeekDataEntity mEntity = new WeekDataEntity(monday, sunday);
			mWeekDataEntity.add(mEntity);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBackImg) {
			finish();
		}
		
		if (v == mSelectImage) {
			hideInputManager(this);
			// Prompts only when the selected day is still editable and its rows differ from the
			// loaded plan; otherwise the week picker opens at once.
			if(! isBeforeTheDay(mCheckDay)&&checkPlanChange()){
				showTwoDialog(1);
			}else{
				showaDialog();
			}
		}
		
		if (v == mAddBut) {
			// Rows are capped at 20; setAddButBackGround also makes the button unclickable at that
			// count.
			if (mCourselLayout.getChildCount() < 20) {
				addView(mTotalNum, "");
				// Posted so the scroll runs after the new row has been laid out; scrolling at once
				// would stop short of it.
				handler.post(new Runnable() {
					@Override
					public void run() {
						mScrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
			} else {
				ObbelorApplication.showShortToast(getString(R.string.upper_limit));
			}
		}

		if (v == mSaveBut) {
			// An unchanged plan is reported before the expiry check, so saving an unchanged past
			// day says nothing changed.
			if (checkPlanChange()) {
				if (isBeforeTheDay(mCheckDay)) {
					ObbelorApplication.showShortToast("日期已过期,不能修改");
				} else {
					modifyDayPlan(mCheckDay, mClassId, getListData());
				}

			} else {
				ObbelorApplication.showShortToast(getString(R.string.plan_has_not_change));
			}
		}
		
		if (v == mTitleText ) {
			if(! isBeforeTheDay(mCheckDay)&&checkPlanChange()){
				showTwoDialog(2);
			}else{
				showOrHideClassPopupWindow();
			}
			
		}
	}


	private void addcourseLisView() {

		// Rows are rebuilt from scratch; an empty plan still gets one blank row numbered 1 to type
		// into.
		mCourselLayout.removeAllViews();

		if (mDayPlan.size() == 0) {
			for (int i = 0; i < 1; i++) {
				addView(i, "");
			}

		} else {
			for (int i = 0; i < mDayPlan.size(); i++) {
				addView(i, mDayPlan.get(i).toString());
			}
		}

	}

	private void addView(final int pos, String text) {
		final LinearLayout convertView;
		convertView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.item_course_list, null);
		TextView mNumberText = (TextView) convertView
				.findViewById(R.id.item_course_number_text);
		ContainsEmojiEditText mContentText = (ContainsEmojiEditText) convertView
				.findViewById(R.id.item_course_content_text);
		ImageView mCloseImg = (ImageView) convertView
				.findViewById(R.id.item_course_close_img);
		mNumberText.setText("" + (pos + 1));
		mContentText.setText(text);
		
		
		// On a past day the row cannot be deleted, and a null key listener stops typing into it.
		if(isBeforeTheDay(mCheckDay)){
			mCloseImg.setVisibility(View.INVISIBLE);
			mContentText.setKeyListener(null);
		}else{
			mCloseImg.setVisibility(View.VISIBLE);
		}
		
		mCloseImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println(""+mCourselLayout.getChildCount());
				if (convertView != null) {
					new DoubleButtonDialog(CourseListActivity.this).showDialog(getString(R.string.to_delete),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Removal asks for confirmation first; remaining rows keep the
									// numbers they were given.
									mCourselLayout.removeView(convertView);
									setAddButBackGround();
								}
							});
					
				}

			}
		});
		mCourselLayout.addView(convertView);
		// Each added row moves the counter on, so addcourseLisView leaves it equal to the number
		// of loaded rows.
		mTotalNum = pos + 1;
		setAddButBackGround();
	}

	private void setAddButBackGround() {
		Drawable drawable = getResources().getDrawable(
				R.drawable.icon_course_add);
		// Example: with a minimum height of 40 the icon gets bounds (30,0,70,40), a 40-pixel
		// square shifted 30 pixels right.
		drawable.setBounds(30, 0, drawable.getMinimumHeight() + 30,
				drawable.getMinimumHeight());
		if (mCourselLayout.getChildCount() < 20) {
			mAddBut.setClickable(true);
			mAddBut.setBackgroundResource(R.drawable.course_save_selector);
			mAddBut.setCompoundDrawables(drawable, null, null, null);
			mAddBut.setCompoundDrawablePadding(3);
		} else {
			mAddBut.setClickable(false);
			mAddBut.setBackgroundResource(R.drawable.course_add_btn_bg);
			mAddBut.setCompoundDrawables(drawable, null, null, null);
			mAddBut.setCompoundDrawablePadding(3);
		}
	}

	/* 比较当前编辑内容与已加载的计划是否不同 */
	private boolean checkPlanChange() {
		// Both sides are Gson JSON arrays, so the same strings in the same order count as
		// unchanged; getListData drops blank rows, so rows "A", "" and "B" against a plan of
		// ["A","B"] report no change. The call also refreshes mPlan.
		boolean isChange = true;
		String planOrderJson = getListData();
		Gson gson = new Gson();
		String dayOrderJson = gson.toJson(mDayPlan).trim();
		if (planOrderJson.equals(dayOrderJson)) {
			isChange = false;
		}

		return isChange;
	}

	@SuppressLint("SimpleDateFormat")
	private boolean isBeforeTheDay(String dateString) {
		boolean isBefore = false;
		// Both dates go through yyyyMMdd, so the time of day is dropped; today itself is not
		// before, so it stays editable.
		String nowDate = CalendarUtil.getNowTime("yyyyMMdd");
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date nowDat = null;
		Date theDat = null;
		try {
			nowDat = mDateFormat.parse(nowDate);
			theDat = mDateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(theDat.before(nowDat))
			isBefore=true;
		return isBefore;

	}

	/* 收集非空的课程内容并转为json */
	private String getListData() {
		mPlan = new ArrayList<String>();
		for (int i = 0; i < mCourselLayout.getChildCount(); i++) {
			View view = mCourselLayout.getChildAt(i);
			TextView text1 = (TextView) view
					.findViewById(R.id.item_course_content_text);
			// Rows whose trimmed text is empty are skipped, but kept rows are stored with their
			// original spacing.
			if (text1.getText().toString().trim() == null
					|| "".equals(text1.getText().toString().trim())) {

			} else {
				mPlan.add(text1.getText().toString());
			}
		}
		Gson gson = new Gson();
		String ss = gson.toJson(mPlan);
		ObbelorApplication.showLog("mPlan==" + mPlan);
		ObbelorApplication.showLog("ss==" + ss);
		return ss;

	}

	private void getCheckDayPlan(String checkData) {
		showLoadingDialog("", true);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Posts the token, day and class id, plus the common parameters HttpHelper adds for this
		// URL.
		params.put("Token", token);
		params.put("date", checkData);
		params.put("cid", mClassId);
		params = HttpHelper.addCommParams(getDayPlanApi(), params);
		client.post(getDayPlanApi(), params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
				ObbelorApplication.showLog("onFailure==" + statusCode);
				// On a failed request the rows are reset to one blank row, so content for the
				// previous day or class does not stay on screen.
				mDayPlan = new ArrayList<String>();
				addcourseLisView();
				ObbelorApplication.showShortToast("加载失败");
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				ObbelorApplication.showLog("onSuccess==" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("result") == 0) {
						// A result of 0 without a query object means no plan exists for the day;
						// otherwise query.content holds a JSON array of strings.
						if(jsonObject.optJSONObject("query")==null){
							mDayPlan = new ArrayList<String>();
						}else{
						Gson gson = new Gson();
						mDayPlan = gson.fromJson(
								jsonObject.getJSONObject("query")
										.getJSONArray("content").toString(),
								new TypeToken<List<String>>() {
								}.getType());
						}
						addcourseLisView();

					} else {
						// A non-zero result only shows the server message and leaves the current
						// rows in place.
						ObbelorApplication.showShortToast(jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached after a parse exception too, so the loading dialog closes on every
				// success response.
				dismissLoadingDialog();
			}

		});

	}

	private void modifyDayPlan(String checkdata, String id, String course) {
		showLoadingDialog("", true);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", token);
		params.put("date", checkdata);
		params.put("cid", mClassId);
		params.put("course", course);
		params = HttpHelper.addCommParams(getModifyPlanApi(), params);
		client.post(getModifyPlanApi(), params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("result") == 0) {
						// The saved rows become the baseline, so checkPlanChange reports no change
						// until the next edit.
						mDayPlan = mPlan;
						ObbelorApplication.showShortToast(getString(
								R.string.update_plan_success));

					} else {
						ObbelorApplication.showShortToast(jsonObject
								.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				dismissLoadingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
				ObbelorApplication.showShortToast("保存失败");
				dismissLoadingDialog();
			}
		});

	}

	private String getDayPlanApi() {
		return HttpConstants.GET_API + HttpConstants.GET_DAY_PLAN;
	}

	private String getModifyPlanApi() {
		return HttpConstants.GET_API + HttpConstants.MODIFY_DAY_PLAN;
	}

	private void setTitleCategroy(boolean isFrist) {
		// Each call rebuilds all seven tabs for mMondayOfWeek.
		mRadioGroup.removeAllViews();
		boolean isCheck = false;
		if (!isFrist) {
			// On a rebuild the listener is detached while the old check is cleared, so clearing
			// loads nothing; it is reattached before the loop so the check made below fires it and
			// loads the chosen day.
			mRadioGroup.setOnCheckedChangeListener(null);
			mRadioGroup.clearCheck();
		}
		mRadioGroup.setOnCheckedChangeListener(mTitleChangListener);

		for (int i = 0; i < 7; i++) {
			radio = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.item_radiobutton, null);
			RadioGroup.LayoutParams l = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			radio.setLayoutParams(l);
			radio.setText(getWeekDay(i));
			// Ids 0 to 6 equal the day offset from Monday; tabs are found by these ids and the
			// listener receives them as position.
			radio.setId(i);
			mRadioGroup.addView(radio);
			// A 1-pixel-wide separator goes between tabs, so the group holds fourteen children.
			View view = LayoutInflater.from(this).inflate(
					R.layout.view_vertical_line, null);
			RadioGroup.LayoutParams LL = new RadioGroup.LayoutParams(1,
					RadioGroup.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(LL);
			mRadioGroup.addView(view);

			String nowDate = CalendarUtil.getNowTime("yyyyMMdd");
			String theDay = mCalendar.getNextDay(mMondayOfWeek, i, "yyyyMMdd");
			if (nowDate.equals(theDay)) {
				((RadioButton) mRadioGroup.findViewById(i)).setChecked(true);
				mTitleCheckPos = i;
				isCheck = true;
			}
		}
		// When today is not in the shown week, Monday is checked.
		if (!isCheck) {
			((RadioButton) mRadioGroup.findViewById(0)).setChecked(true);
			mTitleCheckPos = 0;
		}

	}

	private String getTitleStr(int i) {
		String str = "";
		if (i == 0) {
			str = getString(R.string.monday);
		}
		if (i == 1) {
			str = getString(R.string.tuesday);
		}
		if (i == 2) {
			str = getString(R.string.wednesday);
		}
		if (i == 3) {
			str = getString(R.string.thursday);
		}
		if (i == 4) {
			str = getString(R.string.friday);
		}
		if (i == 5) {
			str = getString(R.string.saturday);
		}
		if (i == 6) {
			str = getString(R.string.sunday);
		}
		return str;
	}

	private String getWeekDay(int i) {
		// For i=2 the result is the date two days after mMondayOfWeek as MM月dd日, a newline, then
		// the Wednesday string.
		String mDay = mCalendar.getNextDay(mMondayOfWeek, i, "MM月dd日");
		String mWeek = getTitleStr(i);
		return mDay + "\n" + mWeek;
	}

	/**
	 * Loads the plan of the newly checked tab, first offering to save edits made on an editable
	 * day when isToast allows the prompt.
	 */
	private class TitleOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, final int position) {
			if ( ! isBeforeTheDay(mCheckDay)&&checkPlanChange() && isToast) {
				new DoubleButtonDialog(CourseListActivity.this).showTwoDialog(getString(R.string.plan_is_change),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// First choice: put the check back on the previous tab with the
								// listener off so nothing reloads, then save the rows for the day
								// still selected.
								mRadioGroup.setOnCheckedChangeListener(null);
								((RadioButton) mRadioGroup
										.findViewById(mTitleCheckPos)).setChecked(true);
								mRadioGroup
										.setOnCheckedChangeListener(mTitleChangListener);
								isToast = true;
								modifyDayPlan(mCheckDay, mClassId,
										getListData());
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Second choice: drop the edits and switch to the new day, with
								// the same steps as the branch below.
								mTitleCheckPos = position;
								mCheckDay = mCalendar.getNextDay(mMondayOfWeek,
										position, "yyyyMMdd");
								ObbelorApplication.showLog("checkday==" + mCheckDay);
								if(isBeforeTheDay(mCheckDay)){
									mAddBut.setVisibility(View.GONE);
									mSaveBut.setVisibility(View.GONE);
								}else{
									mAddBut.setVisibility(View.VISIBLE);
									mSaveBut.setVisibility(View.VISIBLE);
								}
								getCheckDayPlan(mCheckDay);
								isToast = true;
							}
						});
			} else {
				mTitleCheckPos = position;
				mCheckDay = mCalendar.getNextDay(mMondayOfWeek,
						position, "yyyyMMdd");
				ObbelorApplication.showLog("checkday==" + mCheckDay);
				// Add and save are hidden for past days, so their plans can be viewed but not
				// changed.
				if(isBeforeTheDay(mCheckDay)){
					mAddBut.setVisibility(View.GONE);
					mSaveBut.setVisibility(View.GONE);
				}else{
					mAddBut.setVisibility(View.VISIBLE);
					mSaveBut.setVisibility(View.VISIBLE);
				}
				getCheckDayPlan(mCheckDay);
				isToast = true;
			}

		}

	}

	/**
	 * 弹出dialog
	 */
	private void showaDialog() {
		// Closes any earlier picker so only one is open at a time.
		dismisMyDialog();
		dlg = new AlertDialog.Builder(CourseListActivity.this).create();
		dlg.show();
		// This content is replaced at the end by the inflated view that carries the list and its
		// listeners.
		dlg.getWindow().setContentView(R.layout.dialog_select_time);
		View view = LayoutInflater.from(CourseListActivity.this).inflate(
				R.layout.dialog_select_time, null);

		final ListView mTimeSelectList = (ListView) view
				.findViewById(R.id.time_select_list);
		final TimeSelctAdapter mTimeAdapter = new TimeSelctAdapter(
				CourseListActivity.this, R.layout.item_time_select);
		mTimeSelectList.setAdapter(mTimeAdapter);
		mTimeAdapter.update(mWeekDataEntity);
		// Scrolls to and marks the selected week.
		mTimeSelectList.setSelection(mWeekCheckPos);
		mTimeSelectList.setItemChecked(mWeekCheckPos, true);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismisMyDialog();
			}
		});

		mTimeSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mWeek = mTimeAdapter.getData().get(position);
				mMondayOfWeek = mWeek.getMonday();
				// Rebuilding the tabs checks a day in the new week; with isToast false the
				// listener loads it without prompting.
				isToast = false;
				setTitleCategroy(false);
				if (position != mWeekCheckPos) {
					mWeekCheckPos = position;
				}

				mTimeSelectList.setItemChecked(position, true);
				dismisMyDialog();
			}
		});
		dlg.getWindow().setContentView(view);
	}

	/**
	 * 弹窗取消
	 */
	private void dismisMyDialog() {
		if (dlg != null && dlg.isShowing())
			dlg.dismiss();
		
		dlg = null;
	}
	
	/* 是否显示下拉列表 */
	public void showOrHideClassPopupWindow() {
		hideInputManager(this);
		// Tapping the title toggles the popup; an empty class list is reloaded instead, and the
		// popup only opens with two or more classes.
		if (selectClassPopupWindow != null && selectClassPopupWindow.isShowing()) {
			selectClassPopupWindow.dismiss();
		} else if (mClassList == null || mClassList.size() < 1) {
			getClassList();
		} else {
			if (mClassList.size() != 1) {
				selectClassPopupWindow = new ParentManagerPopupWindow(CourseListActivity.this,
						mClassList, this);
				selectClassPopupWindow.showAsDropDown(mTop);
			}
		}
	}

	public void getClassList() {
		// Classes come from the local FinalDb; the first becomes the selected class shown in the
		// title.
		mClassList = db.findAll(ClassnameEntity.class);
		if (mClassList.size() > 0) {
			mClassId = mClassList.get(0).getCid();
			mTitleText.setText(mClassList.get(0).getCname());
			if (mClassList.size() == 1) {
				// With a single class there is nothing to pick, so the dropdown triangle is
				// hidden.
				tipImage.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void actionItemClick(Object obj) {
		// Picking a class reloads the currently selected day for that class.
		if (obj instanceof ClassnameEntity) {
			ClassnameEntity classnameEntity = (ClassnameEntity) obj;
			mTitleText.setText(classnameEntity.cname);
			mClassId = classnameEntity.cid;
			getCheckDayPlan(mCheckDay);
		}
	}
	
	@Override
	public void actionItemClick(Object obj, int position) {
		System.out.println("");
	}
	


	public class TimeSelctAdapter extends AbsViewHolderAdapter<WeekDataEntity> {

		public TimeSelctAdapter(Context context, int layoutRes) {
			super(context, layoutRes);
		}

		@Override
		protected void bindData(int pos, WeekDataEntity itemData) {
			TextView mTextView = (TextView) getViewFromHolder(R.id.item_time_select_text);
			mTextView.setText(getTextForData(itemData));
			// The selected week is drawn in yellow and all others in gray.
			if (pos == mWeekCheckPos) {
				mTextView.setTextColor(CourseListActivity.this.getResources().getColor(R.color.holo_yellow_c));
			} else {
				mTextView.setTextColor(CourseListActivity.this.getResources().getColor(R.color.gray));
			}
		}

		private String getTextForData(WeekDataEntity mWeek) {
			return mWeek.getMonday() + "---" + mWeek.getSunDay();
		}
	}
	
	/**
	 * Shown when leaving a day with edits: the first choice saves and stays; the second continues
	 * to the week picker for type 1 or the class popup for type 2.
	 */
	protected void showTwoDialog(final int type) {
		dismissTwoDialog();
		mDoubleDialog = new DoubleButtonDialog(this);
		mDoubleDialog.showTwoDialog(getString(R.string.plan_is_change), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyDayPlan(mCheckDay, mClassId, getListData());
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					showaDialog();
				} else if (type == 2) {
					showOrHideClassPopupWindow();
				}
			}
		});
	}

	private void dismissTwoDialog() {
		if (mDoubleDialog != null && mDoubleDialog.isShowing())
			mDoubleDialog.dismiss();
		mDoubleDialog = null;
	}

}

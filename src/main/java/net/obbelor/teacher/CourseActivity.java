/*
 * Shows this week's course list, loaded once on a worker thread and sent back to the main thread
 * through a Handler. The fetch asks for courses from Monday to Sunday of the current week, with
 * both dates written as yyyyMMdd. Either result ends the pull-to-refresh spinner and disables
 * pulling, so the list loads only once when the screen opens. A non-empty "MSG" intent extra is
 * shown in a modal dialog.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.obbelor.teacher.adapter.CourseAdapter;
import net.obbelor.teacher.entities.CourseEntity;

import org.apache.http.message.BasicNameValuePair;

public class CourseActivity extends PortraitBaseActivity implements
		View.OnClickListener {

	private ImageView back, ivwrite_course;
	private RelativeLayout mEmptyRelat;
	private List<CourseEntity> courseList = new ArrayList<CourseEntity>();
	private PullToRefreshListView course_list;
	private CourseAdapter courseAdapter;
	protected static final String TAG = CourseActivity.class.getName();
	private String MondayData;
	private String SundayData;
	Dialog dialog;
	private AlertDialog.Builder builder;

	// CourseMessage.UPDATECOURSE: course list loaded, CourseMessage.FAILURE: loading failed
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CourseMessage.UPDATECOURSE:
				updateListView();
				course_list.onRefreshComplete();
				// Turning the mode off after the first load leaves the user unable to pull for a
				// reload.
				course_list.setMode(PullToRefreshBase.Mode.DISABLED);
				break;
			case CourseMessage.FAILURE:
				course_list.onRefreshComplete();
				course_list.setMode(PullToRefreshBase.Mode.DISABLED);
				break;
			}
		};
	};

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			initcourseList();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		init();
		initViewsEvent();
		showMsgDialog();
	}

	private void showMsgDialog() {
		Intent intent = getIntent();
		if (intent != null) {
			String msg = intent.getStringExtra("MSG");
			// Checked on both create and restart, so an intent that carries "MSG" shows the same
			// dialog again each time the activity is restarted.
			if (msg != null && !"".equals(msg)) {
				showDialog(msg);
			}
		}
	}

	protected void showDialog(String msg) {
		// Not cancelable: only the OK button closes it, and its empty listener relies on
		// AlertDialog closing itself after a button click.
		builder = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(getString(R.string.course))
				.setMessage(msg)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
		dialog = builder.create();
		dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_APPLICATION);
		dialog.show();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		showMsgDialog();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.ivIco);
		ivwrite_course = (ImageView) findViewById(R.id.ivwrite_course);
		// Roles "0" and "1" lose the write-course icon; INVISIBLE keeps its space in the layout.
		if (ObbelorApplication.get_role.equals("0")
				|| ObbelorApplication.get_role
						.equals("1")) {
			ivwrite_course.setVisibility(View.INVISIBLE);
		}
		mEmptyRelat = (RelativeLayout) findViewById(R.id.empty_relat);
		course_list = (PullToRefreshListView) findViewById(R.id.course_list);
		course_list.setEmptyView(mEmptyRelat);
		courseAdapter = new CourseAdapter(this, courseList);
		course_list.setAdapter(courseAdapter);
		course_list.setOnRefreshListener(refreshListener);
		// The 200 ms delay gives the list time to lay out before the refresh header is shown.
		course_list.postDelayed(new Runnable() {

			@Override
			public void run() {
				course_list.setRefreshing(true);
				refreshListener.onRefresh(course_list); // pull-to-refresh 2.1.1 的 setRefreshing 不回调监听
			}
		}, 200);
	}

	public void initViewsEvent() {
		back.setOnClickListener(this);
		ivwrite_course.setOnClickListener(this);
	}

	private void startOtherActivity(Class<?> cl) {
		Intent intent = new Intent(this, cl);
		startActivity(intent);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getMondayOfThisWeek() {

		Calendar c = Calendar.getInstance();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 and turning Sunday's 0
		// into 7 numbers the days Monday=1 to Sunday=7, which makes Sunday the last day of the
		// week.
		int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (day_of_week == 0)

			day_of_week = 7;

		// Steps back day_of_week-1 days: Wednesday is 3, so it moves -2 days to Monday, and Sunday
		// is 7, so it moves -6 days to the Monday before.
		c.add(Calendar.DATE, -day_of_week + 1);
		return formatter.format(c.getTime()).replace("-", "");

	}

	@SuppressLint("SimpleDateFormat")
	public static String getSundayOfThisWeek() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		Calendar c = Calendar.getInstance();

		int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;

		if (day_of_week == 0)

			day_of_week = 7;

		// Steps forward 7-day_of_week days: Wednesday moves +4 to Sunday, and Sunday moves 0.
		c.add(Calendar.DATE, -day_of_week + 7);

		return formatter.format(c.getTime()).replace("-", "");
	}

	private void initcourseList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each helper reads the clock on its own, on the worker thread, just before the
				// request is built.
				MondayData = getMondayOfThisWeek();
				SundayData = getSundayOfThisWeek();
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("Token", token));
				params.add(new BasicNameValuePair("fromDate", MondayData));
				params.add(new BasicNameValuePair("toDate", SundayData));
				// Runs on the worker thread. A null result means the load failed, and the handler
				// is told with CourseMessage.FAILURE instead of CourseMessage.UPDATECOURSE.
				courseList = obbelor.getCoursePureTextList(params);
				// The field is replaced here on the worker thread and read later on the main
				// thread by updateListView through the handler.
				if (courseList != null) {
					handler.sendEmptyMessage(CourseMessage.UPDATECOURSE);
				} else {
					handler.sendEmptyMessage(CourseMessage.FAILURE);
				}
			}
		}).start();
	}

	private void updateListView() {
		// Passes the freshly fetched list to the adapter, because the list the adapter was built
		// with has been replaced.
		courseAdapter.updateListView(courseList);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(back)) {
			finish();
		} else if (v.equals(ivwrite_course)) {
			startOtherActivity(WriteCourseActivity.class);
		}
	}
}

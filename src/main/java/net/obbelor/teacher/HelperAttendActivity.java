/*
 * Shows today's attendance summary for the school: student and staff counts in four fields and a
 * per-class list whose rows open AttendanceActivity for that class. Class names come from
 * ClassnameEntity rows read from the local database at the start of onCreate, so they are loaded
 * before the statistics request whose reply needs them. getClassList posts the school id and
 * today's date, and the async reply fills data and notifies the adapter, which shares the same
 * list.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.net.tsz.afinal.FinalDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.obbelor.teacher.adapter.ClassAttendAdapter;
import net.obbelor.teacher.entities.ClassAttendEntity;
import net.obbelor.teacher.entities.ClassnameEntity;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HelperAttendActivity extends PortraitBaseActivity{
	/**
	 * Owned by this activity and shared with the adapter; only the success callback clears and
	 * refills it.
	 */
	private ArrayList<ClassAttendEntity> data = new ArrayList<ClassAttendEntity>();
	private ClassAttendAdapter adapter;
	private ListView listView;
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView viewStuAttend;		//学生考勤数量
	private TextView viewStuTotal;		//学生考勤总数量
	private TextView viewTeaTotal;		//教职工考勤总数量
	private TextView viewTeaAttend;		//教职工考勤数量
	
	private FinalDb db;
	/**
	 * Read once from the local database; getClassName searches it linearly by cid.
	 */
	private List<ClassnameEntity> mClassList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helper_attend);
		
		viewStuAttend = (TextView) findViewById(R.id.stu_real_sum);
		viewStuTotal = (TextView) findViewById(R.id.stu_sum);
		viewTeaTotal = (TextView) findViewById(R.id.teac_sum);
		viewTeaAttend = (TextView) findViewById(R.id.teac_real_sum);
		
		// The database is opened and the class names loaded before getClassList runs at the end of
		// onCreate, so names are ready when the reply arrives.
		db = FinalDb.create(this);
		getAddressBookList();
		
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelperAttendActivity.this.finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("每日考勤");
		TextView dataTitle = (TextView) findViewById(R.id.data_title);
		dataTitle.setText(getTitleToday());		
		listView = (ListView) findViewById(R.id.lv_class_attend);
		adapter = new ClassAttendAdapter(this, data, R.layout.item_class_attend);
		
		// Adding the header makes list position 0 the header, so every data row sits one position
		// after its index in data.
		View vHead = View.inflate(this, R.layout.view_title_attend, null);
		listView.addHeaderView(vHead);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				if (position < 1) {
					return;
				}
				// Position 1 maps to data[0]; the ClassId and ClassName extras tell
				// AttendanceActivity which class to open.
				ClassAttendEntity entity = data.get(position-1);
				Intent intent = new Intent(HelperAttendActivity.this, AttendanceActivity.class);
				if (entity!=null) {
					intent.putExtra("ClassId", entity.getClassId());
					intent.putExtra("ClassName", entity.getName());					
				}
				startActivity(intent);
			}
		});
		
		getClassList();
	}
	
	private void getAddressBookList() {
		mClassList = db.findAll(ClassnameEntity.class);
		// An empty table only shows a toast; the screen still loads, and every class row then gets
		// the fallback name from getClassName.
		if (mClassList.size()==0) {
			ObbelorApplication.showShortToast(R.string.no_class_please_login);
		}
	}
	
	/**
	 * Returns the cname of the first entry whose cid equals the given id, or a fixed fallback name
	 * when the id is null, the list is null or nothing matches.
	 */
	private String getClassName(String cid){
		if (mClassList!=null) {
			for (int i = 0; i < mClassList.size(); i++) {
				ClassnameEntity entity = mClassList.get(i);
				if (cid != null && cid.equals(entity.getCid())) {
					return entity.cname;
				}
			}			
		}
		
		return "无名";
	}
	
	private String getToday(){
		Calendar cal = Calendar.getInstance();
		// Adding zero days leaves the calendar at the current date.
		cal.add(Calendar.DATE, 0); 
		Date time = cal.getTime();
		// Eight digits for year, month and day with zero padding, so month 3 day 5 ends in "0305";
		// this is the queryDate sent to the server.
		return new SimpleDateFormat("yyyyMMdd").format(time);
	}
	private String getTitleToday(){
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 0); 
		Date time = cal.getTime();
		// The same date with year, month and day characters between the parts, used only for the
		// page title.
		return new SimpleDateFormat("yyyy年MM月dd日").format(time);
	}
	/**
	 * 获取当日考勤统计
	 */
	private void getClassList() {		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", ObbelorApplication.token);
		params.put("schoolId", ObbelorApplication.sid);
		params.put("queryDate",getToday());
		params = HttpHelper.addCommParams(HttpConstants.ATTEND_STATISTICS, params);
		client.post(HttpConstants.GET_API + HttpConstants.ATTEND_STATISTICS, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				Log.e("班级信息：",responseBody+"");
				// Any exception while parsing, such as a missing query or classStatic object, is
				// swallowed; fields and rows set before it stay as they are and the adapter is not
				// notified.
				try {
					JSONObject obj = new JSONObject(responseBody);
					// optInt returns 0 when result is missing, so a reply without that key is
					// treated as success.
					int result = obj.optInt("result");
					if (result==0) {
						JSONObject query = obj.optJSONObject("query");
						data.clear();
						// optString returns an empty string for a missing key, so an absent count
						// blanks its field instead of throwing.
						String stuAttend = query.optString("stuAttend");
						viewStuAttend.setText(stuAttend);
						String stuTotal = query.optString("stuTotal");
						viewStuTotal.setText(stuTotal);
						String teaTotal = query.optString("teaTotal");
						viewTeaTotal.setText(teaTotal);
						String teaAttend = query.optString("teaAttend");
						viewTeaAttend.setText(teaAttend);
						JSONArray classStatic = query.optJSONArray("classStatic");
						for (int i = 0; i < classStatic.length(); i++) {
							JSONObject object = classStatic.getJSONObject(i);
							ClassAttendEntity entity = new ClassAttendEntity();
							String classId = object.optString("ClassId");
							entity.setClassId(classId);
							// The reply carries only ClassId, so each row's name is looked up in
							// the locally stored classes.
							entity.setName(getClassName(classId));
							entity.setNum(object.optInt("Num"));
							entity.setStuAttend(object.optInt("stuAttend"));
							data.add(entity);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
			}

			// Neither finish nor failure does anything, so a failed request leaves the screen with
			// its initial values.
			@Override
			public void onFinish() {}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable t) {}
		});
	}
	

}

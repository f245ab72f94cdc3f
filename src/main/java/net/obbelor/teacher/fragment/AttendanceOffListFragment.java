/*
 * Lists the children on leave for a class today and reports how many there are. loadingData does
 * nothing until onCreate has run; it then posts the class id and today's date to the leave-list
 * endpoint. A reply whose result is 0 refills the list the adapter was built on, stores the count
 * in AttendanceActivity.point, and posts noPoint or hasPoint on the default EventBus. The adapter
 * and the list are created in onCreateView, and the activity supplies the parser.
 */
package net.obbelor.teacher.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.AttendanceActivity;
import net.obbelor.teacher.R;
import net.obbelor.teacher.adapter.AttendOffListAdapter;
import net.obbelor.teacher.common.LoadingTipView;
import net.obbelor.teacher.entities.MessageType;
import net.obbelor.teacher.entities.SuserEntity;
import net.obbelor.teacher.http.ObbelorGet2Api;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceOffListFragment extends Fragment {
	public ObbelorGet2Api obbelor;
	private ListView mListView;
	private RelativeLayout mEmptyRelat;
	private TextView mEmptyText;
	private AttendOffListAdapter adapter;
	/**
	 * The same object is given to the adapter. The load refills it in place with clear and addAll
	 * so notifyDataSetChanged shows the new rows.
	 */
	private ArrayList<SuserEntity> list;
	/**
	 * Set once in onCreate, and loadingData is a no-op until then.
	 */
	private boolean isCreate = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attendance_off_list,
				container, false);
		mListView = (ListView) view.findViewById(R.id.attend_off_list);
		mEmptyRelat = (RelativeLayout) view.findViewById(R.id.empty_relat);
		mEmptyText = (TextView) view.findViewById(R.id.empty_text);
		mEmptyText.setText(R.string.no_child_leave);
		list = new ArrayList<SuserEntity>();
		adapter = new AttendOffListAdapter(getActivity(), list,
				R.layout.item_attendance_off_list);
		// The empty layout, with its no-leave text, replaces the list whenever the adapter has no
		// rows.
		mListView.setEmptyView(mEmptyRelat);

		mListView.setAdapter(adapter);
		obbelor = ((AttendanceActivity) getActivity()).getInstance();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreate = true;
	}

	@SuppressLint("SimpleDateFormat")
	public void loadingData(String classId) {
		if (isCreate) {
			LoadingTipView.showProgressDialog(getActivity(),
					getString(R.string.tips_data_loading));
			Calendar c = Calendar.getInstance();
			// Four-digit year, two-digit month and two-digit day joined by hyphens, using the
			// device's current time.
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("Token", ObbelorApplication.token);
			params.put("cid", classId);
			params.put("date", f.format(c.getTime()) + "");
			params = HttpHelper.addCommParams(HttpConstants.GET_LEAVE_LIST,
					params);
			client.post(HttpConstants.GET_API + HttpConstants.GET_LEAVE_LIST,
					params, new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String res) {
							Log.e("attendoff", res);
							try {
								JSONObject obj = new JSONObject(res);
								if (obj.has("result")) {
									// A missing result key or a nonzero result leaves the list
									// untouched. Malformed JSON is only printed.
									int status = obj.getInt("result");
									if (status == 0) {
										if (list == null) {
											list = new ArrayList<SuserEntity>();
										} else {
											list.clear();
										}
										list.addAll(obbelor
												.getLeaveStudentList(obj));

										// Three children on leave set point to 3 and post
										// hasPoint. None set point to 0 and post noPoint.
										if (list.size() == 0) {
											EventBus.getDefault().post(
													MessageType.noPoint);
											AttendanceActivity.point = 0;
										} else {
											AttendanceActivity.point = list
													.size();
											EventBus.getDefault().post(
													MessageType.hasPoint);
										}
										adapter.notifyDataSetChanged();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Dismisses the dialog after success or failure alike.
						@Override
						public void onFinish() {
							LoadingTipView.dismiss(getActivity());
						}

					});
		}
	}
}

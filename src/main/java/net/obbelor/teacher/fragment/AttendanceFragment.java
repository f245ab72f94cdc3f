/*
 * Shows one class's attendance roll for either arrival or departure in an expandable list, and
 * talks to the server to record and undo it. loadingData picks the enter or exit endpoint by type,
 * parses the reply into groups and hands it to the adapter, or leaves it for onCreateView to
 * apply. Group 0 supplies the selected children that sendData posts; on a "0" reply checkSuccess
 * adds them to group 1. doRepealData posts one child and, on success, repealAttendance moves that
 * entry from group 1 back to group 0. The adapter is built with this fragment and the current
 * type, and it can call back into it.
 */
package net.obbelor.teacher.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.AttendanceActivity;
import net.obbelor.teacher.R;
import net.obbelor.teacher.adapter.AttendanceAdapter;
import net.obbelor.teacher.common.AnimatedExpandableListView;
import net.obbelor.teacher.common.LoadingTipView;
import net.obbelor.teacher.entities.AttendanceEntity;
import net.obbelor.teacher.entities.AttendanceGroupEntity;
import net.obbelor.teacher.http.ObbelorGet2Api;
import net.obbelor.teacher.http.ObbelorGet2ApiImpl;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.Header;

/**
 * ValidFragment lets lint accept the two-argument constructor. When the framework recreates a
 * fragment it uses the empty constructor, so values passed to the other one are not carried over
 * and type falls back to "1".
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class AttendanceFragment extends Fragment {
	// 1 入园 2 离园
	private String type = "1";
	// Code here only reads index 0 and index 1. The field stays null until a load succeeds with
	// type "1" or "2".
	private ArrayList<AttendanceGroupEntity> groups;
	private AnimatedExpandableListView listView;
	private AttendanceAdapter adapter;
	// onCreateView replaces this with the activity's shared instance, which all three response
	// handlers use for parsing.
	public ObbelorGet2Api obbelor = new ObbelorGet2ApiImpl();
	private String mClassId;
	private RelativeLayout layout_operate;
	private TextView tvNoData;
	private TextView tv_tips_send;
	// Only onCreateView reads this, so setCanOp takes effect only when called before the view is
	// built.
	private boolean isCanOp = true;

	public AttendanceFragment() {
	}

	// Stores the class id and the attendance type. "1" selects arrival everywhere; any other value
	// is treated as departure when stamping times and choosing the load URL.
	public AttendanceFragment(String classId, String attendanceType) {
		this.mClassId = classId;
		this.type = attendanceType;
		if (groups != null)
			adapter.setData(groups);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attendance, container,
				false);

		listView = (AnimatedExpandableListView) view
				.findViewById(R.id.attendance_listView);
		layout_operate = (RelativeLayout) view
				.findViewById(R.id.layout_operate);
		initOperateView(view);
		tvNoData = (TextView) view.findViewById(R.id.tips_no_data);
		// A new adapter is built each time the view is created, taking the current type and
		// isCanOp. Groups loaded before this point are applied just below.
		adapter = new AttendanceAdapter(getActivity(), this, type);
		adapter.setCanOp(isCanOp);
		if (groups != null) {
			adapter.setData(groups);
		}
		listView.setAdapter(adapter);// set the adapter
		// expand the first group
		listView.expandGroup(0);

		// 滚动到第一组中间时显示提交按钮
		if (ObbelorApplication.attend == 0) {

			// The listener is attached only when ObbelorApplication.attend is 0. Otherwise the bar
			// keeps the visibility set in the layout.
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					// The submit bar shows only while the first visible row lies strictly between
					// 1 and the size of group 0. With 20 entries in group 0, row 5 shows it and
					// row 25 hides it. tv_tips_send is made visible here but not hidden again.
					if (firstVisibleItem > 1
							&& firstVisibleItem < groups.get(0).size()) {
						layout_operate.setVisibility(View.VISIBLE);
						tv_tips_send.setVisibility(View.VISIBLE);
					} else {
						layout_operate.setVisibility(View.GONE);
					}
				}
			});
		}
		// initOperateView has already run by now, so tv_tips_send is set before the scroll
		// listener can fire.
		obbelor = ((AttendanceActivity) getActivity()).getInstance();
		return view;
	}

	// Hides the select-all and invert buttons, keeps the tips text for the scroll listener, and
	// routes the OK button to sendData.
	private void initOperateView(View view) {
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		view.findViewById(R.id.check_all_selection).setVisibility(View.GONE);
		view.findViewById(R.id.check_invert_selection)
				.setVisibility(View.GONE);

		tv_tips_send = (TextView) view.findViewById(R.id.tv_tips_send);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sendData();
			}
		});

	}

	public void setCanOp(boolean canOp) {
		isCanOp = canOp;
	}

	// Runs only after the server answers "0". The selected entries are read from group 0 and added
	// to group 1 before doCheckSuccess runs on group 0, then the list is redrawn.
	private void checkSuccess() {
		Toast.makeText(getActivity(), "点名成功", Toast.LENGTH_LONG).show();

		AttendanceGroupEntity age0 = groups.get(0);
		AttendanceGroupEntity age1 = groups.get(1);

		ArrayList<AttendanceEntity> list = age0.getSelectAttendance();

		age1.addAttendanceEntitys(list);

		age0.doCheckSuccess();

		adapter.notifyDataSetChanged();
	}

	// Called from doRepealData on success; null is ignored. The entry is unchecked first so it
	// comes back into group 0 unselected, then group 1 drops it.
	public void repealAttendance(AttendanceEntity repealEntity) {
		if (repealEntity != null) {

			Toast.makeText(getActivity(), "撤销成功", Toast.LENGTH_LONG).show();
			repealEntity.setCheck(false);
			AttendanceGroupEntity age0 = groups.get(0);
			AttendanceGroupEntity age1 = groups.get(1);
			age0.addAttendanceEntity(repealEntity);
			age1.repealAttendance(repealEntity);
			adapter.notifyDataSetChanged();
		}
	}

	// 点名
	public void sendData() {
		// Only the entries currently selected in group 0 are sent. An empty selection shows a tip
		// and makes no request.
		ArrayList<AttendanceEntity> list = groups.get(0)
				.getSelectAttendance();
		if (list.size() == 0) {// 未选择孩子
			Toast.makeText(getActivity(),
					getString(R.string.tips_select_children), Toast.LENGTH_LONG)
					.show();
		} else {// 选择孩子后，发送数据
			LoadingTipView.showProgressDialog(getActivity(),
					getString(R.string.tips_data_loading));
			// Seconds since the epoch, for example 1700000000123 ms gives 1700000000. The same
			// value is stamped on every entry, as ctime for type "1" and otime otherwise, and is
			// sent as date.
			long time = System.currentTimeMillis() / 1000l;
			StringBuffer buffer = new StringBuffer();

			AttendanceEntity e0 = list.get(0);

			if (e0 != null) {

				if ("1".equals(type)) {// 1 入园 2 离园
					e0.setCtime("" + time);
				} else {
					e0.setOtime("" + time);
				}
				// Builds a comma-separated id list with no trailing comma. Ids 7, 9 and 12 give
				// "7,9,12".
				buffer.append(e0.getUserid());

				for (int i = 1; i < list.size(); i++) {
					AttendanceEntity entity = list.get(i);

					if ("1".equals(type)) {// 1 入园 2 离园
						entity.setCtime("" + time);
					} else {
						entity.setOtime("" + time);
					}
					buffer.append(",");
					buffer.append(entity.getUserid());

				}

				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("Token", ObbelorApplication.token);
				params.put("uids", buffer.toString());
				params.put("date", "" + time);
				params.put("type", type);

				// The returned params object replaces the local one, so the common fields are
				// included in the post.
				params = HttpHelper.addCommParams(
						HttpConstants.SEND_ATTENDANCE_INFO, params);

				client.post(HttpConstants.GET_API
						+ HttpConstants.SEND_ATTENDANCE_INFO, params,
						new TextHttpResponseHandler() {

							// The library calls onFinish after success or failure, so the dialog
							// closes in both cases.
							@Override
							public void onFinish() {
								LoadingTipView.dismiss(getActivity());
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								Toast.makeText(getActivity(), "点名失败",
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {

								// The parser returns "0" for success. Any other string is shown to
								// the user as-is.
								String backStr = obbelor
										.sendAttendanceInfo(responseString);
								if ("0".equals(backStr)) {// 点名成功

									checkSuccess();

								} else {
									Toast.makeText(getActivity(), backStr,
											Toast.LENGTH_LONG).show();
								}
							}
						});

			}

		}
	}

	// Withdraws one child's record for the current type; unlike sendData it sends no date. The
	// entity is final so the success handler can pass it to repealAttendance.
	public void doRepealData(final AttendanceEntity entity) {

		LoadingTipView.showProgressDialog(getActivity(), "数据撤销中...");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", ObbelorApplication.token);

		params.put("uids", entity.getUserid());

		params.put("type", type);

		params = HttpHelper.addCommParams(HttpConstants.REPEAL_ATTENDANCE_INFO,
				params);

		client.post(HttpConstants.GET_API + HttpConstants.REPEAL_ATTENDANCE_INFO,
				params, new TextHttpResponseHandler() {

					@Override
					public void onFinish() {
						LoadingTipView.dismiss(getActivity());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(getActivity(), "撤销失败",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						String backStr = obbelor
								.repealAttendanceInfo(responseString);
						if ("0".equals(backStr)) {// 撤销成功

							repealAttendance(entity);

						} else {
							Toast.makeText(getActivity(), backStr,
									Toast.LENGTH_LONG).show();
						}

					}
				});
	}

	// Records the class id and loads today's roll. The dialog is shown only when attached, because
	// getString needs the fragment to be attached.
	public void loadingData(String classId) {
		this.mClassId = classId;
		if (this.isAdded()) {
			LoadingTipView.showProgressDialog(getActivity(),
					getString(R.string.tips_data_loading));
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", ObbelorApplication.token);
		params.put("cid", classId);
		String data = Utils.getDateStrng();
		params.put("date", data);
		String url;
		// The type picks the endpoint. The same URL is also passed to addCommParams.
		if ("1".equals(type)) {
			url = HttpConstants.GET_API
					+ HttpConstants.GET_ATTENDANCE_ENTER_GARDEN_INFO;
		} else {
			url = HttpConstants.GET_API
					+ HttpConstants.GET_ATTENDANCE_EXIT_GARDEN_INFO;
		}
		params = HttpHelper.addCommParams(url, params);
		client.post(url, params, new TextHttpResponseHandler() {

			// onFinish runs after onSuccess, so the refresh and the expansion of group 0 see the
			// new groups. The null checks cover a load that finishes before the view exists.
			@Override
			public void onFinish() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (listView != null) {
					listView.expandGroup(0);
				}
				LoadingTipView.dismiss(getActivity());
			}

			// A failed load leaves groups and the views as they were.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// A type other than "1" or "2" leaves groups unchanged.
				if ("1".equals(type)) {
					groups = (ArrayList<AttendanceGroupEntity>) obbelor
							.getAttendanceEnterGardenInfo(responseString);
				} else if ("2".equals(type)) {

					groups = (ArrayList<AttendanceGroupEntity>) obbelor
							.getAttendanceExitGardenInfo(responseString);
				}

				// onCreateView applies groups itself if the view is not built yet.
				if (listView == null || tvNoData == null || adapter == null) {
					return;
				}
				// A null parse result hides the list and shows the no-data text instead.
				if (groups != null) {
					listView.setVisibility(View.VISIBLE);
					tvNoData.setVisibility(View.GONE);
					adapter.setData(groups);
				} else {
					listView.setVisibility(View.GONE);
					tvNoData.setVisibility(View.VISIBLE);
				}

			}
		});
	}
}

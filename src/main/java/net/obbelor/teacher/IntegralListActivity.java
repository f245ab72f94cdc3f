/*
 * Shows the signed-in user's points change record as a pull-to-refresh list, fetched 20 entries
 * per page from the user-integral-change-record endpoint. A pull-down resets nowPage to 1, and
 * init also starts one 200 ms after creation; a pull-up advances nowPage before asking for the
 * next page. Each response is parsed with Gson into SignScore items and handed to the inner
 * adapter, which shows each row's content, time and signed score. nowPage is the paging state
 * shared between the refresh callbacks and the asynchronous response handler.
 */
package net.obbelor.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.net.tsz.afinal.FinalActivity;
import com.net.tsz.afinal.annotation.view.ViewInject;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.adapter.AbsViewHolderAdapter;
import net.obbelor.teacher.entities.SignScore;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.utils.DateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的积分模块,积分列表界面
 * 
 */
public class IntegralListActivity extends PortraitBaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	@ViewInject(id = R.id.integral_list)
	PullToRefreshListView mPullToRefreshlistView;
	@ViewInject(click = "onClick", id = R.id.integral_list_back)
	ImageView mBackImg;
	@ViewInject(click = "onClick", id = R.id.integral_list_instructions)
	ImageView mIntegralDetailImg;
	@ViewInject(id = R.id.empty_relat)
	RelativeLayout mEmptyRelat;
	private IntegralListAdapter mAdapter;
	private int nowPage = 1; // 当前数据的页数

	private List<SignScore> mList = new ArrayList<SignScore>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_list);

		FinalActivity.initInjectedView(this);

		init();
	}

	private void init() {
		mAdapter = new IntegralListAdapter(this, R.layout.item_integral_list);
		mPullToRefreshlistView.setEmptyView(mEmptyRelat);
		mPullToRefreshlistView.setAdapter(mAdapter);
		mPullToRefreshlistView.setOnRefreshListener(this);
		// Posted to the view's queue with a 200 ms delay so it runs after onCreate returns; it
		// shows the refresh spinner and then calls the pull-down handler by hand to load page 1.
		mPullToRefreshlistView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshlistView.setRefreshing(true);
				onPullDownToRefresh(mPullToRefreshlistView); // 2.1.1 的 setRefreshing 不回调监听
			}
		}, 200);

		registerForContextMenu(mPullToRefreshlistView.getRefreshableView());
	}

	public void onClick(View v) {
		if (v == mBackImg) {
			finish();
		}

		if (v == mIntegralDetailImg) {
			// 积分规则说明
			Intent intent = new Intent(this,
					IntegralRuleDescriptionActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		nowPage = 1;

		getIntegralList(nowPage, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page counter moves forward before the request, and the response handler rolls it
		// back on failure; a failed load of page 3 leaves nowPage at 2, so the next pull-up asks
		// for page 3 again.
		nowPage++;
		getIntegralList(nowPage, false);
	}

	private void getIntegralList(final int page, final boolean isRefersh) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Each request sends the token, the page number and a fixed page size of 20;
		// HttpHelper.addCommParams then adds the shared parameters keyed by the endpoint name
		// before the post to GET_API plus that endpoint.
		params.put("Token", ObbelorApplication.token);
		params.put("page", page);
		params.put("limit", 20);

		params = HttpHelper.addCommParams(
				HttpConstants.USER_INTEGRAL_CHANGE_RECORD, params);
		client.post(HttpConstants.GET_API
				+ HttpConstants.USER_INTEGRAL_CHANGE_RECORD, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						// Stops the refresh indicator before parsing, so it is cleared even when
						// the body is not valid JSON and the catch block runs.
						mPullToRefreshlistView.onRefreshComplete();
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getInt("result") == 0) {
								// 网络请求成功
								Gson gson = new Gson();
								// The TypeToken carries the generic List<SignScore> type to Gson,
								// which a plain List.class could not; mList is replaced by each
								// page, not accumulated.
								mList = gson.fromJson(jsonObject
										.getJSONArray("query").toString(),
										new TypeToken<List<SignScore>>() {
										}.getType());
								if (isRefersh) {
									mAdapter.update(mList);
								} else {
									// An empty pull-up page only shows the no-more-data toast and
									// passes nothing to the adapter.
									if (mList.size() == 0) {
										ObbelorApplication
												.showShortToast(R.string.no_more_data);

									} else {
										mAdapter.append(mList);
									}
								}
							} else {
								ObbelorApplication.showShortToast(jsonObject
										.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Only the pull-up path rolls back, and only if nowPage still equals
							// the requested page; if a pull-down reset it to 1 in the meantime,
							// that reset is kept.
							if (!isRefersh && nowPage == page) {
								nowPage--;
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						ObbelorApplication
								.showShortToast(R.string.common_loading_fail);
						if (!isRefersh && nowPage == page) {
							nowPage--;
						}
						mPullToRefreshlistView.onRefreshComplete();
					}
				});
	}

	/**
	 * 积分列表适配器
	 * 
	 */
	public class IntegralListAdapter extends AbsViewHolderAdapter<SignScore> {
		public IntegralListAdapter(Context context, int layoutRes) {
			super(context, layoutRes);
		}

		@Override
		protected void bindData(int pos, SignScore itemData) {
			TextView mContent = (TextView) getViewFromHolder(R.id.item_integral_content);// 积分内容
			TextView mTime = (TextView) getViewFromHolder(R.id.item_integral_content_time);// 积分产生时间
			TextView mNum = (TextView) getViewFromHolder(R.id.item_integral_num);// 积分数量

			mContent.setText(itemData.getContent());

			// ct is multiplied by 1000 before formatting; the long literal keeps the product in
			// long arithmetic, where 1,500,000,000 × 1000 would overflow an int.
			String data = DateUtils.getDateTime(itemData.getCt() * 1000L);
			mTime.setText(data);
			// Negative scores already carry a minus sign, so only zero and positive values get a
			// plus: 5 shows as +5, -3 as -3, 0 as +0.
			if (itemData.getScore() < 0) {
				mNum.setText("" + itemData.getScore());
			} else {
				mNum.setText("+" + itemData.getScore());
			}

		}

	}
}

/*
 * Shows a points ranking in a pull-to-refresh list, ten entries per page, plus a line with the
 * user's own total score and in-school rank. The two radio buttons set type to 1 or 0, clear the
 * adapter and reload page 1 of that ranking. A pull-down also reloads page 1, and a pull-up asks
 * for nowPage + 1. nowPage advances only when a pull-up response arrives and parses, so a failed
 * request repeats the same page next time. getMyRank and getRankList are independent POSTs to two
 * endpoints, both started from onCreate.
 */
package net.obbelor.teacher;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.adapter.AbsViewHolderAdapter;
import net.obbelor.teacher.entities.IntegralRank;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 积分排名界面
 * 
 */
public class IntegralRankListActivity extends PortraitBaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	@ViewInject(id = R.id.integral_rank_list)
	PullToRefreshListView mRefreshListView;
	@ViewInject(id = R.id.my_rank_text)
	TextView mRankText;
	@ViewInject(click = "onClick", id = R.id.rank_radio0)
	RadioButton mRadio0;
	@ViewInject(click = "onClick", id = R.id.rank_radio1)
	RadioButton mRadio1;
	@ViewInject(click = "onClick", id = R.id.integral_rank_back)
	ImageView mBack;
	@ViewInject(id = R.id.empty_relat)
	RelativeLayout mEmptyRelat;
	private List<IntegralRank> mRankList = new ArrayList<IntegralRank>();
	private IntegralRankAdapter mAdapter;
	private int nowPage = 1; // 当前数据的页数
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_rank_list);
		FinalActivity.initInjectedView(this);
		mAdapter = new IntegralRankAdapter(this, R.layout.item_integral_rank);
		mRefreshListView.setEmptyView(mEmptyRelat);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.setOnRefreshListener(this);
		// The first page is requested directly, without the pull indicator, using the default type
		// 1.
		getRankList(1, true);

		init();
	}

	private void init() {
		getMyRank();
	}

	public void onClick(View v) {
		if (v == mBack) {
			finish();
		}
		// Both tabs follow the same steps: set type, clear the current rows, reload page 1 with
		// the new type, and jump the list back to the top.
		if (v == mRadio0) {
			type = 1;
			mAdapter.clear();
			onPullDownToRefresh(mRefreshListView);
			mRefreshListView.requestFocus();
			mRefreshListView.getRefreshableView().setSelection(0);
		}

		if (v == mRadio1) {
			type = 0;
			mAdapter.clear();
			onPullDownToRefresh(mRefreshListView);
			mRefreshListView.requestFocus();
			mRefreshListView.getRefreshableView().setSelection(0);
		}
	}

	/**
	 * 自己排名
	 */
	private void getMyRank() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", ObbelorApplication.token);

		params = HttpHelper.addCommParams(HttpConstants.RANK_OF_USER_INTEGRAL,
				params);
		client.post(HttpConstants.GET_API
				+ HttpConstants.RANK_OF_USER_INTEGRAL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getInt("result") == 0) {
								int SchoolRank = jsonObject
										.getJSONObject("query").getInt(
												"schoolrank");
								jsonObject.getJSONObject("query")
										.getInt("rank");
								int mTotleScore = jsonObject.getJSONObject(
										"query").getInt("totalscore");
								// Each part is appended only when its value is non-zero: a total
								// of 120 and a school rank of 5 give 您的累积积分为120,在本园排名5, and if
								// both are zero the text is empty.
								StringBuffer sf = new StringBuffer();
								if (mTotleScore != 0) {
									sf.append("您的累积积分为" + mTotleScore);
								}

								if (SchoolRank != 0) {
									sf.append(",在本园排名" + SchoolRank);
								}

								mRankText.setText(sf);

							} else {
								ObbelorApplication.showShortToast(jsonObject
										.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// A network failure only shows a toast; the rank text keeps whatever it held
					// before.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						ObbelorApplication
								.showShortToast(R.string.data_loading_fail);
					}
				});
	}

	/**
	 * 获取排名列表
	 * 
	 * @param page
	 * @param isRefersh
	 */
	private void getRankList(final int page, final boolean isRefersh) {
		// The loading dialog opens for every page request, pull-ups included, and is closed in
		// both onSuccess and onFailure.
		showLoadingDialog("");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", ObbelorApplication.token);
		// type is read when the request is built, so a tab switch affects only requests made after
		// it.
		params.put("type", type);
		params.put("page", page);
		params.put("limit", 10);

		params = HttpHelper.addCommParams(HttpConstants.RANK_OF_ALL_INTEGRAL,
				params);
		client.post(HttpConstants.GET_API
				+ HttpConstants.RANK_OF_ALL_INTEGRAL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						dismissLoadingDialog();
						mRefreshListView.onRefreshComplete();
						System.out.println("response==" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getInt("result") == 0) {
								if (jsonObject.getJSONArray("query") != null) {
									Gson gson = new Gson();
									mRankList = gson.fromJson(jsonObject
											.getJSONArray("query").toString(),
											new TypeToken<List<IntegralRank>>() {
											}.getType());
									if (isRefersh) {
										mAdapter.update(mRankList);
									} else {
										if (mRankList.size() == 0) {
											ObbelorApplication
													.showShortToast(getString(R.string.no_more_data));
										}
										// nowPage records the page just received, empty or not;
										// when page 2 arrives it becomes 2, and the next pull-up
										// asks for 3.
										nowPage = page;
										mAdapter.append(mRankList);
									}
								}
							} else {
								ObbelorApplication.showShortToast(jsonObject
										.getString("message").toString());
							}
						} catch (Exception e) {
							// Malformed JSON, or a missing result or query key, ends up here and
							// shows the loading-fail toast without changing the page counter.
							e.printStackTrace();
							ObbelorApplication
									.showShortToast(R.string.data_loading_fail);
						}
					}

					// A network failure closes the dialog and the pull indicator, shows no message
					// and leaves nowPage as it was.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						dismissLoadingDialog();
						mRefreshListView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		nowPage = 1;
		getRankList(1, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The counter is not changed here; the response handler advances it once the page has
		// loaded.
		getRankList(nowPage + 1, false);
	}

	private class IntegralRankAdapter extends AbsViewHolderAdapter<IntegralRank> {
		public IntegralRankAdapter(Context context, int layoutRes) {
			super(context, layoutRes);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void bindData(int pos, IntegralRank itemData) {
			TextView mRankText = (TextView) getViewFromHolder(R.id.item_my_rank);
			TextView mRankName = (TextView) getViewFromHolder(R.id.item_rank_name);
			TextView mRankIntegral = (TextView) getViewFromHolder(R.id.item_rank_integral);
			ImageView mRankFace = (ImageView) getViewFromHolder(R.id.item_rank_face);
			// Concatenating with "" passes a String to setText, since an int argument would be
			// read as a string resource id.
			mRankText.setText(itemData.getRank() + "");
			// Rows are reused through the view holder, so every branch sets both background and
			// text colour. Ranks 1 to 3 get their own drawable with white text; all other ranks
			// get a white background with grey text.
			if (itemData.getRank() == 1) {
				mRankText.setBackgroundResource(R.drawable.rank_1);
				mRankText.setTextColor(getResources().getColor(R.color.white));
			} else if (itemData.getRank() == 2) {
				mRankText.setBackgroundResource(R.drawable.rank_2);
				mRankText.setTextColor(getResources().getColor(R.color.white));
			} else if (itemData.getRank() == 3) {
				mRankText.setBackgroundResource(R.drawable.rank_3);
				mRankText.setTextColor(getResources().getColor(R.color.white));
			} else {
				mRankText.setBackgroundColor(getResources().getColor(
						R.color.white));
				mRankText.setTextColor(getResources().getColor(
						R.color.color_666666));
			}
			mRankName.setText(itemData.getName() + "");
			mRankIntegral.setText(itemData.getScore() + "");
			// Universal Image Loader's shared instance loads the avatar from headurl into the
			// row's ImageView.
			ImageLoader
					.getInstance()
					.displayImage(itemData.getHeadurl(), mRankFace);

		}
	}
}

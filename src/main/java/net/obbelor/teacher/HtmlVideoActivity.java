/*
 * Loads the user's camera list from the server, parses the JSON reply into HKCameras and lists
 * them; tapping a row opens WebViewVideoPlayActivity with that camera's live URL. onCreate
 * configures the list and calls getTGVideoList; the reply passes through parserData into
 * mVideoList, and the finish callback then binds that list to a new adapter, so parsing always
 * comes before display. A loading dialog covers the request.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.adapter.HKVideoAdapter;
import net.obbelor.teacher.common.PListView;
import net.obbelor.teacher.entities.HKCameras;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlVideoActivity extends PortraitBaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private PListView mListView;
	private Button toBuy;
	private TextView mTelTxt;
	private TextView mOverTxt;
	private View tv_tip_info;
	/**
	 * Written only by parserData, read by the adapter and by the click handler.
	 */
	private List<HKCameras> mVideoList = new ArrayList<HKCameras>();
	private HKVideoAdapter videoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_video);
		MobclickAgent.updateOnlineConfig(this);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		
		mListView = (PListView) findViewById(R.id.lv_data);
		mListView.setFastScrollEnabled(false);
		mListView.setScrollingCacheEnabled(false);
		mListView.setPullLoadEnable(false);
		// With both pull actions off, the request started in onCreate is the only load.
		mListView.setPullRefreshEnable(false);
		ivBack.setOnClickListener(this);
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("视频直播");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on an empty list are ignored; position minus one gives the mVideoList
				// index, so position 1 opens the first camera.
				if (mVideoList.size()>0) {
					Intent intent = new Intent(HtmlVideoActivity.this, WebViewVideoPlayActivity.class);
					intent.putExtra("url", mVideoList.get(position-1).getLiveUrl());
					intent.putExtra("islive", true);
					startActivity(intent);
				}		

			}
		});
		
		getTGVideoList();
	}

	/**
	 * Called from onFinish after success or failure, it replaces the adapter each time rather than
	 * notifying the old one.
	 */
	private void loadDatas() {
		videoAdapter = new HKVideoAdapter(this, mVideoList);
		mListView.setAdapter(videoAdapter);
	}

	/** 获取视频点列表 */
	private void getTGVideoList() {
		// Token and uid are application-wide values that must already be set; the dialog opened
		// here is closed in onFinish.
		showLoadingDialog("");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", ObbelorApplication.token);
		params.put("uid", ObbelorApplication.uid);
		params = HttpHelper.addCommParams(HttpConstants.GET_TG_VIDEO_LIST, params);
		client.post(HttpConstants.GET_API + HttpConstants.GET_TG_VIDEO_LIST, params, new TextHttpResponseHandler() {

			// The HTTP library runs onFinish after onSuccess or onFailure, so the list is already
			// parsed when the adapter is built.
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				loadDatas();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				parserData(responseBody);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable t) {
				Toast.makeText(HtmlVideoActivity.this, "获取视频点数据失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		}
	}
	/**
	 * Clears mVideoList, then reads result, query and cameras, checking each key with has(); a
	 * non-zero result or a missing key leaves the list empty. For a cameras array of two objects,
	 * two HKCameras are added in order, each holding only the fields present in its object.
	 */
	private void parserData(String res) {
		mVideoList.clear();
		try {
			JSONObject obj = new JSONObject(res);
			if (obj.has("result")) {
				int result = obj.getInt("result");
				if (result == 0) {
					if (obj.has("query")) {
						JSONObject q = obj.getJSONObject("query");

						if (q.has("cameras")) {
							JSONArray cameras = q.getJSONArray("cameras");
							int length = cameras.length();
							// The empty-array toast does not stop the method; the loop then runs
							// zero times.
							if (length==0) {
								Toast.makeText(HtmlVideoActivity.this, "暂未获取到视频点数据！", Toast.LENGTH_SHORT).show();
							}
							for (int i = 0; i < length; i++) {
								JSONObject o = cameras.getJSONObject(i);
								HKCameras tgc = new HKCameras();

								if (o.has("CameraNodeId")) {
									String CameraNodeId = o.getString("CameraNodeId");
									tgc.setCameraNodeId(CameraNodeId);
								}
								if (o.has("Id")) {
									// getLong accepts a number or a numeric string; a value it
									// cannot read throws and ends the parse at that element.
									Long Id = o.getLong("Id");
									tgc.setId(Id);
								}
								if (o.has("LVSsid")) {
									String LVSsid = o.getString("LVSsid");
									tgc.setLVSsid(LVSsid);
								}
								if (o.has("cid")) {
									String cid = o.getString("cid");
									tgc.setCid(cid);
								}
								if (o.has("desc")) {
									String desc = o.getString("desc");
									tgc.setDesc(desc);
								}
								if (o.has("liveUrl")) {
									String liveUrl = o.getString("liveUrl");
									tgc.setLiveUrl(liveUrl);
								}
								if (o.has("sid")) {
									String sid = o.getString("sid");
									tgc.setSid(sid);
								}
								if (o.has("isPublic")) {
									int isPublic = o.getInt("isPublic");
									tgc.setIsPublic(isPublic);
								}
								if (o.has("status")) {
									int status = o.getInt("status");
									tgc.setStatus(status);
								}

								mVideoList.add(tgc);
							}
						}
					}
				}

			}

		} catch (JSONException e) {
			// Cameras parsed before a JSON error remain in the list and are still shown by
			// loadDatas.
			e.printStackTrace();
		}
	}

}

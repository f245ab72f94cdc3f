/*
 * Fetches the camera list for the current user from the server, turns the JSON reply into
 * HKCameras objects and shows them in a list whose rows open a live player. onCreate wires the
 * views and starts getTGVideoList; the async reply goes to parserData, which refills mVideoList,
 * and the client's finish callback then calls loadDatas to bind that list to a new adapter.
 * mVideoList is the shared state: the parser writes it, the adapter reads it and the click handler
 * indexes into it. A loading dialog stays up for the length of the request.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class HKVideoActivity extends PortraitBaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private PListView mListView;

	/**
	 * Filled only by parserData; the same instance is handed to the adapter, so clearing or adding
	 * here changes what the list shows once the adapter is rebuilt.
	 */
	private List<HKCameras> mVideoList = new ArrayList<HKCameras>();
	private HKVideoAdapter videoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hk_video);
		MobclickAgent.updateOnlineConfig(this);

		ivBack = (ImageView) findViewById(R.id.ivBack);

		mListView = (PListView) findViewById(R.id.lv_data);
		mListView.setFastScrollEnabled(false);
		mListView.setScrollingCacheEnabled(false);
		// Pull-to-load and pull-to-refresh are both off, so the single request made from onCreate
		// is the only load.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		ivBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("宝宝视频直播");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The size check keeps clicks on an empty list from indexing; the row position is
				// reduced by one to get the mVideoList index, so position 1 opens element 0.
				if (mVideoList.size() > 0) {
					// Devices below API level 22 get the first player activity and newer ones the
					// second; both receive the same url and islive extras, so API 21 opens
					// YSVitamioPlayActivity and API 22 opens PLMediaPlayerActivity.
					if(Build.VERSION.SDK_INT<22){
						Intent intent = new Intent(HKVideoActivity.this, YSVitamioPlayActivity.class);
						intent.putExtra("url", mVideoList.get(position - 1).getLiveUrl());
						intent.putExtra("islive", true);
						startActivity(intent);
					}else{
						Intent intent = new Intent(HKVideoActivity.this, PLMediaPlayerActivity.class);
						intent.putExtra("url", mVideoList.get(position - 1).getLiveUrl());
						intent.putExtra("islive", true);
						startActivity(intent);
					}
					
				}
			}
		});
		
		getTGVideoList();
	}

	/**
	 * Builds a fresh adapter over mVideoList on every call instead of notifying an existing one;
	 * because it is called from onFinish, it also runs after a failure and shows whatever the list
	 * then holds.
	 */
	private void loadDatas() {
		videoAdapter = new HKVideoAdapter(this, mVideoList);
		mListView.setAdapter(videoAdapter);
	}

	/** 获取视频点列表 */
	private void getTGVideoList() {
		// The token and uid come from application-wide statics, so they must be set before this
		// activity opens; the common-params helper gets the endpoint name and returns the params
		// object that is posted.
		showLoadingDialog("");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", ObbelorApplication.token);
		params.put("uid", ObbelorApplication.uid);
		params = HttpHelper.addCommParams(HttpConstants.GET_TG_VIDEO_LIST, params);
		client.post(HttpConstants.GET_API + HttpConstants.GET_TG_VIDEO_LIST, params, new TextHttpResponseHandler() {

			// The HTTP library calls onFinish after onSuccess or onFailure, so by the time the
			// adapter is built parserData has already filled the list.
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
				Toast.makeText(HKVideoActivity.this, "获取视频点数据失败！", Toast.LENGTH_SHORT).show();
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
	 * Clears the list first, then walks result, query and cameras, checking each key with has()
	 * before reading it, so a missing key leaves the list empty. For
	 * {"result":0,"query":{"cameras":[{"liveUrl":"u"}]}} one HKCameras is added with only its live
	 * URL set; a non-zero result adds nothing.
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
							// An empty cameras array shows a toast but still falls through to the
							// loop, which then adds nothing.
							if (length == 0) {
								Toast.makeText(HKVideoActivity.this, "暂未获取到视频点数据！", Toast.LENGTH_SHORT).show();
							}
							for (int i = 0; i < length; i++) {
								JSONObject o = cameras.getJSONObject(i);
								HKCameras tgc = new HKCameras();

								// Each camera field is copied only when its key is present, so an
								// absent key leaves that HKCameras field at its default.
								if (o.has("CameraNodeId")) {
									String CameraNodeId = o.getString("CameraNodeId");
									tgc.setCameraNodeId(CameraNodeId);
								}
								if (o.has("Id")) {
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
			// A malformed reply is only logged; cameras added before the failing element stay in
			// the list and are still shown by loadDatas.
			e.printStackTrace();
		}
	}

}

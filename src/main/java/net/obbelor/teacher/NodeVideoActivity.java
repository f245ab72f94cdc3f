/*
 * Shows one camera, identified by the "nid" extra, as a list. onCreate sets up an empty adapter,
 * then a background thread fetches the live entry and, when asked, the video list, and hands both
 * to the adapter on the UI thread. The fetched live entry is also kept in a field, so onItemClick
 * can decide whether the camera may be opened live. Each request gets its own parameter list from
 * cameraParams.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.adapter.NodeVideoAdapter;
import net.obbelor.teacher.entities.CloudVideoInfo;
import net.obbelor.teacher.entities.NodeVideoEntity;
import net.obbelor.teacher.entities.NodeVideoLiveEntity;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 摄像头页面: the camera's live entry (CAMERA_LIVE_URL_POST) above its videos (VIDEO_LIST_URL_POST,
 * only with "isShowVod"). The live entry opens the camera in TGVideoPlayActivity, a video row its
 * cloud recording.
 */
public class NodeVideoActivity extends PortraitBaseActivity implements AdapterView.OnItemClickListener {

	private String nid;
	private NodeVideoAdapter adapter;
	private NodeVideoLiveEntity live;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_node_video);
		Intent intent = getIntent();
		nid = intent.getStringExtra("nid");
		final boolean isShowVod = intent.getBooleanExtra("isShowVod", false);
		((TextView) findViewById(R.id.tvTitle)).setText(intent.getStringExtra("device_name"));
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_node_video);
		// Starts with no data; the background fetch replaces it once both requests return, with a
		// null video list when isShowVod is false.
		adapter = new NodeVideoAdapter(this, null, null, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		new Thread(new Runnable() {
			@Override
			public void run() {
				final NodeVideoLiveEntity liveEntity = obbelor.getNodeVideoLive(cameraParams());
				// Read right after the live request, so the error shown belongs to that request
				// and not to the video list request that follows.
				final String error = obbelor.getErrorMessage();
				final List<NodeVideoEntity> videos = isShowVod ? obbelor.getNodeVideoList(cameraParams()) : null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Stored on the UI thread, the same thread that reads it in onItemClick.
						live = liveEntity;
						adapter.setDataSet(videos, liveEntity, 0);
						adapter.notifyDataSetChanged();
						// A failure is reported only when the live entry is missing; a missing
						// video list on its own shows no message.
						if (liveEntity == null && error != null)
							Toast.makeText(NodeVideoActivity.this, error, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/** A new list for each request: the request adds the common fields to it. */
	private List<BasicNameValuePair> cameraParams() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Token", ObbelorApplication.token));
		params.add(new BasicNameValuePair("vid", nid));
		return params;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, TGVideoPlayActivity.class);
		intent.putExtra("ipc_id", nid);
		// Position 0 is the live entry, so any higher position is a recorded video whose id is
		// passed on as CloudVideoInfo.
		if (position > 0) {
			CloudVideoInfo info = new CloudVideoInfo();
			info.setId(((NodeVideoEntity) adapter.getItem(position)).getId());
			startActivity(intent.putExtra("CloudVideoInfo", info));
		} else if (live != null && Utils.transformBoolean(live.getIslive())
				&& Utils.transformBoolean(live.getIsonline())) {
			// The live stream opens only when the entry was loaded and reports both live and
			// online; otherwise tapping it does nothing.
			startActivity(intent);
		}
	}
}

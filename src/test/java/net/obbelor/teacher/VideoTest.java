/*
 * Tests the camera and video screens. It covers the class camera list with each camera's live
 * state, switching a camera on and off through the switch screen, the camera screen with its live
 * entry and cloud recordings, the recording player with its seek bar, the live-point list and its
 * media player, the clip preview, and the video menu that picks web-page live video. Before each
 * test a teacher session is opened and MsgService is made bindable, because the camera list logs
 * in to the camera platform only through that bound service. The helpers read rows through the
 * list's wrapped adapter, so their positions leave out the header entries.
 */
package net.obbelor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VideoTest extends AppTestBase {

	/** Logs in the teacher of class 11 and lets bindService reach the camera SDK's MsgService. */
	@Before
	public void loginAndBindService() {
		session("lifang");
		bindable(MsgService.class);
	}

	private static JsonObject camera(String deviceId) {
		// Returns the first stored camera with that device_id. Changes made to it here reach the
		// fake server directly.
		return server.store.where("cameras", "device_id", deviceId).get(0);
	}

	/** A row of the list's own adapter (headers left out), bound afresh; null before it is set. */
	private static View row(ListView list, int position) {
		// A ListView with headers or footers returns a HeaderViewListAdapter. Unwrapping it gives
		// positions without those entries, so position 0 is the first camera.
		ListAdapter adapter = list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A fresh view is inflated and bound on each call, so the text read from it reflects the
		// current data.
		return adapter != null && adapter.getCount() > position ? adapter.getView(position, null, list) : null;
	}

	private static String text(View row, int id) {
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits until the platform's device list reached the camera list. */
	private static VideoActivity cameraList() {
		VideoActivity activity = launch(VideoActivity.class);
		shown(activity, "摄像头在线，可以直播");
		return activity;
	}

	/**
	 * The camera list once the platform's state of the first camera reached it. The screen logs in
	 * to the platform through its bound service only, and its first list can come before the
	 * binding; then a pull to refresh, as a user's, logs in.
	 */
	private static ListView shown(VideoActivity activity, String firstState) {
		ListView list = activity.findViewById(R.id.lv_data);
		waitFor(() -> row(list, 0) != null);
		// The first load may run before the service is bound and so lack the platform state.
		// Refreshing once after rows exist lets the list load again with the platform logged in.
		activity.onRefresh();
		waitFor(() -> firstState.equals(text(row(list, 0), R.id.tv_video_id)));
		return list;
	}

	/** The switch of the first camera on the switch screen that the camera list's header opens. */
	private static CheckBox firstSwitch() {
		VideoActivity list = cameraList();
		// liveTitle is the camera list's header. Its tap starts the switch screen, which is then
		// launched from the captured intent.
		list.liveTitle.performClick();
		ListView rows = launch(VideoLiveSwitchActivity.class, nextStarted(list)).findViewById(R.id.lv_switch_data);
		return rows.getAdapter().getView(0, null, rows).findViewById(R.id.cb_switch);
	}

	@Test
	public void cameraListShowsTheClassCamerasWithTheirLiveState() {
		ListView list = cameraList().findViewById(R.id.lv_data);

		assertEquals(3, list.getAdapter().getCount() - 3); // PListView's header, the switch header, its footer
		assertEquals("小一班教室", text(row(list, 0), R.id.tv_video_name));
		assertEquals("摄像头关闭中，无法直播", text(row(list, 1), R.id.tv_video_id));
		assertEquals("摄像头不在线", text(row(list, 2), R.id.tv_video_id));
	}

	@Test
	public void staleTokenGivesAnEmptyCameraListAndNoSwitches() {
		server.store.logout(ObbelorApplication.token); // the server drops the login
		VideoActivity activity = launch(VideoActivity.class);
		ListView list = activity.findViewById(R.id.lv_data);
		// With the login dropped, the adapter is still set but empty; the extra idle second lets
		// any late reply arrive before the count is checked.
		waitFor(() -> list.getAdapter() != null);
		idleFor(1000);

		assertEquals(0, list.getAdapter().getCount() - 3);
		activity.liveTitle.performClick();
		// The switch header refuses to open when there are no cameras.
		assertEquals("暂无可供操作视频开关!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchingACameraOffIsStoredAndShownAndASecondTapSwitchesItOn() {
		CheckBox box = firstSwitch();
		// A checked box means the camera is on; the seed has camera 1100001 on.
		assertTrue(box.isChecked());

		box.performClick();
		waitFor(() -> server.store.data.getAsJsonArray("operateRecords").size() == 1);
		// Switching off stores devicestatus 1. The record uses the device id with the IPC prefix,
		// and status "1".
		assertEquals(1, camera("1100001").get("devicestatus").getAsInt());
		JsonObject record = server.store.data.getAsJsonArray("operateRecords").get(0).getAsJsonObject();
		assertEquals("IPC1100001", record.get("deviceId").getAsString());
		assertEquals("1", record.get("status").getAsString());
		assertEquals("关闭成功", ShadowToast.getTextOfLatestToast());
		// A fresh camera list must show the off state for the first camera, which confirms that
		// the change went through the platform.
		shown(launch(VideoActivity.class), "摄像头关闭中，无法直播");

		// The same box is tapped again. It switches the camera back on, adds a second record and
		// sets devicestatus to 0.
		box.performClick();
		waitFor(() -> server.store.data.getAsJsonArray("operateRecords").size() == 2);
		assertEquals(0, camera("1100001").get("devicestatus").getAsInt());
		assertEquals("打开成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchingACameraThatWentOfflineIsRefusedAndNotRecorded() {
		CheckBox box = firstSwitch();
		// The camera goes offline only after the switch screen has loaded it as online, so the
		// refusal must come from the platform's reply to the tap.
		camera("1100001").addProperty("online", 0);
		box.performClick();
		// String.valueOf guards the wait against a null toast text before any toast has been
		// shown.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("平台响应码:"));
		assertEquals(0, camera("1100001").get("devicestatus").getAsInt());
		assertEquals(0, server.store.data.getAsJsonArray("operateRecords").size());
	}

	@Test
	public void cameraScreenOpensTheLiveStreamInTheSdkPlayer() {
		VideoActivity list = cameraList();
		ListView rows = list.findViewById(R.id.lv_data);
		// ListView positions count the two header entries, so position 2 is the first camera,
		// 1100001.
		rows.performItemClick(null, 2, 0);
		Intent node = nextStarted(list);
		assertEquals("1100001", node.getStringExtra("nid"));

		NodeVideoActivity screen = launch(NodeVideoActivity.class, node);
		ListView live = screen.findViewById(R.id.lv_node_video);
		waitFor(() -> "观看直播".equals(text(live.getAdapter().getView(0, null, live), R.id.tv_node_video_live)));
		live.performItemClick(null, 0, 0);
		Intent player = nextStarted(screen);
		assertEquals(TGVideoPlayActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("1100001", player.getStringExtra("ipc_id"));
		// The SDK player accepts the intent and stays open.
		assertFalse(launch(TGVideoPlayActivity.class, player).isFinishing());
	}

	@Test
	public void recordingRowPlaysItsCloudRecordingWithLengthAndPositionASeekMovesItAndStopEndsIt() {
		VideoActivity list = cameraList();
		((ListView) list.findViewById(R.id.lv_data)).performItemClick(null, 2, 0);
		NodeVideoActivity screen = launch(NodeVideoActivity.class, nextStarted(list));
		ListView rows = screen.findViewById(R.id.lv_node_video);
		waitFor(() -> rows.getAdapter().getCount() == 3); // the live entry and the camera's two recordings
		// Position 2 is the camera's second recording; position 0 is the live entry.
		rows.performItemClick(null, 2, 0);
		TGVideoPlayActivity player = launch(TGVideoPlayActivity.class, nextStarted(screen));
		TextView played = player.findViewById(R.id.tv_has_played);
		SeekBar bar = player.findViewById(R.id.vod_seekbar);
		// The recording is one hour long, 3600 seconds, shown as 01:00:00.
		waitFor(() -> "01:00:00".equals(((TextView) player.findViewById(R.id.tv_duration)).getText().toString()));
		idleFor(1000);
		// After one second of playing, the position reads 00:00:01.
		assertEquals("00:00:01", played.getText().toString());

		// The seek bar counts in seconds: progress 900 is 900 s, which is 15 minutes, or 00:15:00,
		// applied when the touch ends.
		bar.setProgress(900);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("00:15:00", played.getText().toString());
		player.findViewById(R.id.btn_play).performClick();
		idleFor(3000);
		// After the play button is pressed, three more seconds change neither the time shown nor
		// the bar, so playback has stopped.
		assertEquals("00:15:00", played.getText().toString());
		assertEquals(900, bar.getProgress());
	}

	@Test
	public void offlineCameraScreenOffersNoLiveStream() {
		// The intent is built directly for camera 1100003, which the camera list shows as not
		// online.
		Intent node = new Intent(app(), NodeVideoActivity.class).putExtra("nid", "1100003").putExtra("isShowVod", true);
		NodeVideoActivity screen = launch(NodeVideoActivity.class, node);
		ListView live = screen.findViewById(R.id.lv_node_video);
		waitFor(() -> live.getAdapter().getCount() == 2); // the live entry and the camera's one recording
		// An offline camera's live entry reads as having no live stream, while its one recording
		// is still listed by name and time.
		assertEquals("暂无直播", text(live.getAdapter().getView(0, null, live), R.id.tv_node_video_live));
		assertEquals("小一班户外 2026-06-01 10:00", text(live.getAdapter().getView(1, null, live), R.id.tv_node_video_name));
		live.performItemClick(null, 0, 0);
		// Tapping that live entry starts nothing.
		assertEquals(null, nextStarted(screen));
	}

	@Test
	public void hkListShowsTheLivePointsAndATapOpensTheLiveUrl() {
		HKVideoActivity hk = launch(HKVideoActivity.class);
		ListView list = hk.findViewById(R.id.lv_data);
		waitFor(() -> row(list, 2) != null);
		assertEquals("小一班教室", text(row(list, 0), R.id.tv_video_name));
		assertEquals("直播视频点", text(row(list, 0), R.id.tv_video_id));

		list.performItemClick(null, 1, 0);
		Intent intent = nextStarted(hk);
		assertEquals(PLMediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
		// The live point's URL is built from the camera's device id and passed with islive set to
		// true.
		assertEquals("rtmp://live.example.com/live/1100001", intent.getStringExtra("url"));
		assertTrue(intent.getBooleanExtra("islive", false));
		assertFalse(launch(PLMediaPlayerActivity.class, intent).isFinishing());
	}

	@Test
	public void hkListWithoutCamerasSaysSoAndAPlayerWithoutUrlTellsTheUri() {
		// Replacing the cameras with an empty array makes the live-point list load nothing and
		// show its toast instead.
		server.store.data.add("cameras", new JsonArray());
		launch(HKVideoActivity.class);
		waitFor(() -> "暂未获取到视频点数据！".equals(ShadowToast.getTextOfLatestToast()));
		// A player launched without a url extra only toasts the bad-URI message.
		launch(PLMediaPlayerActivity.class, new Intent(app(), PLMediaPlayerActivity.class).putExtra("islive", true));
		assertEquals(app().getString(R.string.video_error_uri), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clipPreviewDeletesARecordedClipOnCloseAndKeepsAnAttachedOne() throws Exception {
		File recorded = File.createTempFile("clip", ".mp4"), attached = File.createTempFile("clip", ".mp4");
		Intent preview = new Intent(app(), CompleteVideoActivity.class).putExtra("THE_SIZE_OF_VIDEO", "1.2M");
		// VIDEOTYPE 0 is a freshly recorded clip, and closing its preview deletes the file.
		launch(CompleteVideoActivity.class, new Intent(preview).putExtra("THE_PATH_OF_VIDEO", recorded.getPath())
				.putExtra("VIDEOTYPE", 0)).findViewById(R.id.img_camera_close).performClick();
		CompleteVideoActivity fromWriteScreen = launch(CompleteVideoActivity.class,
				new Intent(preview).putExtra("THE_PATH_OF_VIDEO", attached.getPath()).putExtra("VIDEOTYPE", 1));
		fromWriteScreen.findViewById(R.id.img_camera_close).performClick();

		assertFalse(recorded.exists());
		assertTrue(attached.exists());
		assertTrue(fromWriteScreen.isFinishing());
	}

	@Test
	public void babyVideoMenuPicksHtmlLiveByVideoTypeAndItsPageOpensInTheWebPlayer() {
		// luboif is static, so it is reset before this test.
		PortraitBaseActivity.luboif = 0;
		server.store.school().addProperty("videotype", 2); // the school's live video is a web page
		// The session is opened again after videotype is set, so the login picks up the changed
		// school setting.
		session("lifang");
		BBVideoActivity menu = launch(BBVideoActivity.class);
		// With this video type the menu hides the recordings entry and offers only live video.
		assertEquals(View.GONE, menu.findViewById(R.id.layout_vod).getVisibility());
		menu.findViewById(R.id.layout_live).performClick();
		Intent html = nextStarted(menu);
		// The static videotype is reset right after the tap has used it, so later tests do not
		// inherit it.
		ObbelorApplication.videotype = 0;
		assertEquals(HtmlVideoActivity.class.getName(), html.getComponent().getClassName());

		HtmlVideoActivity live = launch(HtmlVideoActivity.class, html);
		ListView list = live.findViewById(R.id.lv_data);
		waitFor(() -> row(list, 0) != null);
		list.performItemClick(null, 1, 0);
		Intent page = nextStarted(live);
		assertEquals(WebViewVideoPlayActivity.class.getName(), page.getComponent().getClassName());
		assertFalse(launch(WebViewVideoPlayActivity.class, page).isFinishing());
	}
}

/*
 * Robolectric tests for the growth-record screens. They cover the class list, the feed, the
 * detail, the writer, the receivers, a teacher's sent list, a child's timeline and profile, and
 * the video recorder, all run against the test server whose stored JSON the assertions read back.
 * The @Before step logs in a class teacher through the login screen and makes the upload service
 * bindable, so each test begins with a session. feed() is the shared entry point: it opens a
 * class's feed and returns only once the first page has come, so later row counts are stable.
 * Requests finish asynchronously, so tests act through views and started intents, then wait on the
 * server store or on the adapters.
 */
package net.obbelor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import net.obbelor.teacher.db.FamilyMemberDao;
import net.obbelor.teacher.entities.FamilyMemberEntity;
import org.robolectric.shadows.ShadowAlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.obbelor.teacher.common.KDPullDownListView;
import net.obbelor.teacher.entities.GrowthRecordEntity;
import net.obbelor.teacher.service.UploadGrowthMessageService;
import net.obbelor.teacher.utils.QiNiuManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


public class GrowthTest extends AppTestBase {

	/** The class teacher of 小一班 logged in, with the upload service bindable. */
	@Before
	public void logIn() throws Exception {
		// LoginTest.logIn also restores the application's login statics, so screens launched
		// directly in the tests see the teacher's session.
		LoginTest.logIn("13800000001", "123456");
		bindable(UploadGrowthMessageService.class);
	}

	/**
	 * Launches the feed with the "class_id" extra and blocks until the last row, the paging
	 * footer, reports GONE. After that, getCount is the class's records plus one, and callers can
	 * click the returned activity's views.
	 */
	static GrowupActivity feed(int classId) {
		Intent intent = new Intent(ctx(), GrowupActivity.class).putExtra("class_id", classId);
		GrowupActivity feed = launch(GrowupActivity.class, intent);
		ListView list = list(feed);
		// the "more" footer hides once a short page has come
		waitFor(() -> list.getAdapter().getView(list.getCount() - 1, null, list).getVisibility() == View.GONE);
		return feed;
	}

	/** The feed's list; its counts include the "more" footer (小一班 has 2 records: 3 rows). */
	private static ListView list(GrowupActivity feed) {
		return (ListView) feed.findViewById(R.id.lv_growup);
	}

	/** The row of the feed's record at position, bound as the list binds it. */
	private static View row(ListView list, int position) {
		// Binds position with no convert view, so each call gives a fresh row holding only that
		// position's data; clicks on its children reach whatever listeners the binding set.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Returns the first "growth" entry in the server store whose "nid" matches the number as a
	 * string; it comes back null once that record is deleted, which the delete test waits for.
	 */
	private static JsonObject record(int nid) {
		return server.store.first("growth", "nid", String.valueOf(nid));
	}

	@Test
	public void classTabListsTheTeachersClassesAndOpensTheFeed() throws Exception {
		// The tab's class list fills asynchronously, so the count is read only after the adapter
		// is set; 2 rows means both of the teacher's classes are listed.
		GrowupClassActivity tab = (GrowupClassActivity) openTab(launch(MainActivity.class), "growth");
		ListView classes = (ListView) tab.findViewById(R.id.lv_class_data);
		waitFor(() -> classes.getAdapter() != null);
		assertEquals(2, classes.getAdapter().getCount());
		// Clicking position 1, the second class, must start the feed with class id 11 as an int
		// extra.
		classes.performItemClick(null, 1, 1);
		Intent next = nextStarted(tab);
		assertEquals(GrowupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(11, next.getIntExtra("class_id", 0));
		tab.findViewById(R.id.iv_class_back).performClick();
		assertTrue(tab.isFinishing());
	}

	@Test
	public void feedShowsTheClassesRecordsNewestFirstAndOpensTheDetail() {
		// 2 records plus the footer give 3 rows; row 0 holds the newer record and row 1 the older
		// one.
		GrowupActivity feed = feed(11);
		ListView list = list(feed);
		assertEquals(3, list.getCount());
		assertEquals("陈小雨今天午饭吃得很好。", ((TextView) row(list, 0).findViewById(R.id.tv_info_content)).getText().toString());
		assertEquals("李芳", ((TextView) row(list, 1).findViewById(R.id.tv_name)).getText().toString());
		// The picture grid of row 1; clicking its second cell starts the viewer, whose counter
		// reads "2/2" for picture 2 of 2.
		GridView pictures = (GridView) row(list, 1).findViewById(R.id.gv_info_pictures);
		pictures.getAdapter().getView(1, null, pictures).performClick();
		PhotoViewActivity photos = launch(PhotoViewActivity.class, nextStarted(feed));
		assertEquals("2/2", ((TextView) photos.findViewById(R.id.tv_num)).getText().toString());
		// the seeded picture downloads: the viewer shows it once loaded
		waitFor(() -> photos.findViewById(R.id.gesture_image) != null && photos.findViewById(R.id.gesture_image).getVisibility() == View.VISIBLE);
		feed.findViewById(R.id.iv_write).performClick();
		assertEquals(GrowupWritemsgActivity.class.getName(), nextStarted(feed).getComponent().getClassName());
		// Clicking row 1 must start the detail with that record's nid, 1. The launched detail then
		// loads the record's text and its 2 comments from the server.
		list.performItemClick(null, 1, 1);
		Intent detail = nextStarted(feed);
		assertEquals(1, detail.getIntExtra("nid", 0));
		CommentDetailActivity screen = launch(CommentDetailActivity.class, detail);
		waitFor(() -> "今天小一班在院子里做了树叶拼贴画。".equals(((TextView) screen.findViewById(R.id.tv_info_content)).getText().toString()));
		assertEquals(2, ((ListView) screen.findViewById(R.id.lv_comments)).getAdapter().getCount());
	}

	@Test
	public void detailLikesAndComments() {
		// The like row gets its click listener only after the record loads, hence the wait on
		// hasOnClickListeners before clicking.
		Intent intent = new Intent(ctx(), CommentDetailActivity.class).putExtra("nid", 3).putExtra("uid", 1001);
		CommentDetailActivity detail = launch(CommentDetailActivity.class, intent);
		waitFor(() -> detail.findViewById(R.id.like_layout).hasOnClickListeners());
		detail.findViewById(R.id.like_layout).performClick();
		// The like is checked on the server: record 3's "zans" array holds exactly one entry.
		waitFor(() -> record(3).getAsJsonArray("zans").size() == 1);
		// Opens the comment panel, types, sends. The list's count reaching 1 shows the comment
		// came back into the screen, and the store holds its text.
		detail.findViewById(R.id.comments_layout).performClick();
		((EditText) detail.findViewById(R.id.et_textmessage)).setText("好");
		detail.findViewById(R.id.btn_send).performClick();
		waitFor(() -> ((ListView) detail.findViewById(R.id.lv_comments)).getAdapter().getCount() == 1);
		assertEquals("好", record(3).getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void aPendingUploadShowsOnTopWithItsRetryAfterTheRefreshBroadcast() {
		GrowupActivity feed = feed(11);
		// With no active network the writer's upload fails, so the new record stays pending in the
		// feed.
		shadowOf((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); // offline: the upload fails
		GrowupWritemsgActivity write = launch(GrowupWritemsgActivity.class,
				new Intent().putExtra("from_flag", 2).putExtra("ids", "2002").putExtra("cid", "11")); // as the children's picker hands them
		((EditText) write.findViewById(R.id.et_msgcontent_gr)).setText("还在上传");
		write.findViewById(R.id.btn_send).performClick();
		ListView list = list(feed);
		// 2 stored records, the pending one and the footer make 4 rows. The pending record sits at
		// row 0 with its img_uploaded icon visible.
		waitFor(() -> list.getCount() == 2 + 1 + 1);
		assertEquals("还在上传", ((TextView) row(list, 0).findViewById(R.id.tv_info_content)).getText().toString());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_uploaded).getVisibility());
	}

	@Test
	public void twoRecordsWithPicturesSentOneAfterTheOtherEachKeepTheirOwnPictures() throws Exception {
		// texts[0] goes with two pictures and texts[1] with one: the inner loop runs j from i to
		// 1, adding 2 - i pictures.
		String[] texts = { "两张画", "一张画" };
		GrowupWritemsgActivity[] writes = new GrowupWritemsgActivity[2];
		for (int i = 0; i < 2; i++) {
			ArrayList<String> pictures = new ArrayList<>();
			for (int j = i; j < 2; j++)
				pictures.add(AlbumTest.picture());
			writes[i] = launch(GrowupWritemsgActivity.class, new Intent().putExtra("from_flag", 2).putExtra("ids", "2002")
					.putExtra("cid", "11").putExtra("selectedPictureList", pictures)); // as the children's picker hands them
			((EditText) writes[i].findViewById(R.id.et_msgcontent_gr)).setText(texts[i]);
		}
		// Both sends wait until QiNiuManager reports a token.
		waitFor(() -> QiNiuManager.getInstance().isHasToken());
		for (GrowupWritemsgActivity write : writes) {
			// Each send raises a dialog whose ok button continues on mobile data; it is pressed
			// before the next writer sends, so the two uploads overlap.
			write.findViewById(R.id.btn_send).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_bottom_ok).performClick(); // send on mobile data
		}
		// After both records reach the store, record i must carry exactly 2 - i entries in
		// expand.pics (2 then 1). A mix-up between the two sends would change one of the counts.
		waitFor(() -> server.store.first("growth", "content", texts[0]) != null && server.store.first("growth", "content", texts[1]) != null);
		for (int i = 0; i < 2; i++)
			assertEquals(texts[i], 2 - i, server.store.first("growth", "content", texts[i]).getAsJsonObject("expand").getAsJsonArray("pics").size());
	}

	@Test
	public void newLikesAndCommentsAreCountedListedAndOpenTheirRecord() {
		GrowupActivity feed = feed(11);
		TextView count = (TextView) feed.findViewById(R.id.tv_new_message);
		// The counter shows 3 new notices; clicking it opens an AlertDialog whose list view
		// appears once the notices load.
		assertEquals("3条新消息", count.getText().toString());
		count.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		ListView notices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(3, notices.getAdapter().getCount());
		// Position 0 is the newest notice, a comment; position 2 is a like, labelled with the like
		// text.
		View newest = notices.getAdapter().getView(0, null, notices);
		assertEquals("陈静", ((TextView) newest.findViewById(R.id.tv_name)).getText().toString());
		View like = notices.getAdapter().getView(2, null, notices);
		assertEquals("喜欢了你的记录", ((TextView) like.findViewById(R.id.iv_like_text)).getText().toString());
		// Rebinding position 0 into the like's row view must hide the like label, so a recycled
		// row does not keep the label of its earlier notice.
		assertEquals("a comment in a like's row", View.GONE, notices.getAdapter().getView(0, like, notices).findViewById(R.id.iv_like_text).getVisibility());
		// The first notice opens record 1. Reopening the feed then shows the counter hidden, since
		// the notices have been read.
		notices.performItemClick(null, 0, 0);
		assertEquals(1, nextStarted(feed).getIntExtra("nid", 0));
		assertEquals("read now", View.GONE, feed(11).findViewById(R.id.tv_new_message).getVisibility());
	}

	@Test
	public void anotherClassesRecordsStayHidden() {
		// Class 12 has no records this account can see, so only the footer row remains.
		assertEquals("only the footer", 1, list(feed(12)).getCount());
	}

	@Test
	public void likeInTheFeedTogglesOnTheServer() {
		ListView list = list(feed(11));
		assertEquals(3, list.getCount());
		// Liking record 1 from row 1 brings its "zans" on the server to 2: the seeded like plus
		// this one.
		row(list, 1).findViewById(R.id.like_layout).performClick();
		waitFor(() -> record(1).getAsJsonArray("zans").size() == 2);
		// Each check idles 100 ms before reading the adapter's item, because its like count is
		// updated later than the server; getZnum reaching 2 shows the row's data followed.
		waitFor(() -> {
			idleFor(100); // the adapter's answer comes 100 ms late
			return ((GrowthRecordEntity) list.getAdapter().getItem(1)).getZnum() == 2;
		});
	}

	@Test
	public void commentFromTheFeedPanelIsStoredAndAnEmptyOneIsNotSent() {
		GrowupActivity feed = feed(11);
		ListView list = list(feed);
		assertEquals(3, list.getCount());
		// The comment button on row 0 shows the input panel. The first send, with empty text, must
		// store nothing, so the wait for exactly one comment shows only the typed text reached the
		// server.
		row(list, 0).findViewById(R.id.comments_layout).performClick();
		assertEquals(View.VISIBLE, feed.findViewById(R.id.rl_input_mode).getVisibility());
		feed.findViewById(R.id.btn_send).performClick();
		EditText text = (EditText) feed.findViewById(R.id.et_textmessage);
		text.setText("吃得真香");
		feed.findViewById(R.id.btn_send).performClick();
		waitFor(() -> record(3).getAsJsonArray("comments").size() == 1);
		assertEquals("吃得真香", record(3).getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void deleteAfterConfirmingRemovesTheRecordAndCancelKeepsIt() {
		GrowupActivity feed = feed(11);
		ListView list = list(feed);
		assertEquals(3, list.getCount());
		// The delete button opens a popup menu after a short delay, hence idleFor(100); its first
		// child raises the confirm dialog. Cancel leaves record 3 in the store.
		row(list, 0).findViewById(R.id.delete_layout).performClick();
		idleFor(100);
		ViewGroup menu = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
		menu.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_bottom_cancel).performClick();
		assertTrue(record(3) != null);
		row(list, 0).findViewById(R.id.delete_layout).performClick();
		idleFor(100);
		((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		// Confirming removes record 3 from the server and shrinks the feed to one record plus the
		// footer.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_bottom_ok).performClick();
		waitFor(() -> record(3) == null && list.getCount() == 1 + 1);
	}

	@Test
	public void shareCopiesTheServersShareText() {
		// a parent's account (role 0), as registering and joining 小一班 leaves it on the server, logs in
		section("children").add(new Gson().fromJson("{userid: 2101, name: '王小宝', nname: '王小宝', cid: '11', sex: 0, head: '',"
				+ " account: '13700000001', mobile: '13700000001', email: '', password: 'baby123', usermold: 1, position: '0'}", JsonObject.class));
		// Logs in again as the parent account just added, replacing the teacher's session for the
		// rest of this test.
		LoginTest.logIn("13700000001", "baby123");
		ListView list = list(feed(11));
		View share = row(list, 1).findViewById(R.id.option_layout);
		assertEquals("role 0 is offered the share", View.VISIBLE, share.getVisibility());
		share.performClick();
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		GridView targets = (GridView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.share_grid);
		// The last cell of the share grid copies. The clipboard must hold the fixed prefix, the
		// author's name, a colon and the record's text.
		targets.performItemClick(null, targets.getCount() - 1, 0); // copy link
		ClipboardManager clipboard = (ClipboardManager) ctx().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("分享自教师端，地址：李芳：今天小一班在院子里做了树叶拼贴画。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// a record without pictures shares its text the same way
		row(list, 0).findViewById(R.id.option_layout).performClick();
		waitFor(() -> shadowOf(app()).getLatestPopupWindow().isShowing());
		GridView again = (GridView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.share_grid);
		again.performItemClick(null, again.getCount() - 1, 0);
		assertEquals("分享自教师端，地址：李芳：陈小雨今天午饭吃得很好。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void receiversOfARecordAndNoneOfAnUnknownOne() {
		// Record 1 has 3 receivers in the grid; an unknown nid (99) yields no grid data and the
		// no_data toast.
		GrowupReceivedActivity received = launch(GrowupReceivedActivity.class, new Intent().putExtra("nid", 1));
		GridView grid = (GridView) received.findViewById(R.id.receivedlist);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		launch(GrowupReceivedActivity.class, new Intent().putExtra("nid", 99));
		waitFor(() -> ctx().getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aTeachersSentRecordsAndAnEmptyHistory() {
		// The screen loads after a delay, so each launch idles 1100 ms before the checks. Teacher
		// 1001 has 2 records once footers are subtracted.
		Intent intent = new Intent().putExtra("targetUid", "1001").putExtra("infoShowType", 2);
		GrowupTeacherSentActivity sent = launch(GrowupTeacherSentActivity.class, intent);
		idleFor(1100);
		ListView list = (ListView) sent.findViewById(R.id.lv_growup);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		// For 1002 the list never shows: the loading view stays visible with its first child GONE.
		GrowupTeacherSentActivity none = launch(GrowupTeacherSentActivity.class, intent.putExtra("targetUid", "1002"));
		idleFor(1100);
		waitFor(() -> none.findViewById(R.id.loadingview).getVisibility() == View.VISIBLE
				&& ((ViewGroup) none.findViewById(R.id.loadingview)).getChildAt(0).getVisibility() == View.GONE);
	}

	@Test
	public void babyTimelineShowsTheChildsRecordsAndAnUnknownChildNone() {
		Intent intent = new Intent().putExtra("uid", "2001").putExtra("sname", "陈小雨");
		BabyTimeLineActivity timeline = launch(BabyTimeLineActivity.class, intent);
		// The pull-down wrapper exposes its inner list as mListView; assertions go through that
		// list.
		ListView list = ((KDPullDownListView) timeline.findViewById(R.id.pull_list)).mListView;
		// the child's header and its two records
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 3);
		// An unknown uid leaves the inner list without any adapter even after 1100 ms.
		BabyTimeLineActivity unknown = launch(BabyTimeLineActivity.class, intent.putExtra("uid", "9999"));
		idleFor(1100);
		ListView none = ((KDPullDownListView) unknown.findViewById(R.id.pull_list)).mListView;
		assertTrue(none.getAdapter() == null);
	}

	/** The child's profile, opened from the head in its timeline's header. */
	private static BabyOwnDetailActivity profileFromTimeline(String uid) {
		BabyTimeLineActivity timeline = launch(BabyTimeLineActivity.class, new Intent().putExtra("uid", uid));
		ListView list = ((KDPullDownListView) timeline.findViewById(R.id.pull_list)).mListView;
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		row(list, 0).findViewById(R.id.iv_baby_head).performClick();
		return launch(BabyOwnDetailActivity.class, nextStarted(timeline));
	}

	@Test
	public void childProfileSavesNameAndHeadAndARefusedSaveStaysOpen() throws Exception {
		BabyOwnDetailActivity profile = profileFromTimeline("2001");
		EditText name = profile.findViewById(R.id.txt_name);
		assertEquals("陈小雨", name.getText().toString());
		// An empty name is refused with a toast and nothing is saved; the screen stays open for
		// the next steps.
		name.setText("");
		profile.findViewById(R.id.btn_save).performClick();
		assertEquals("请录入名字", ShadowToast.getTextOfLatestToast());
		// a crop cancelled after the gallery pick leaves the head as it was, and the name still saves
		profile.findViewById(R.id.layout_baby_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(profile).receiveResult(nextStarted(profile), Activity.RESULT_CANCELED, null);
		name.setText("陈雨");
		profile.findViewById(R.id.btn_save).performClick();
		waitFor(profile::isFinishing);
		assertEquals("陈雨", server.store.first("children", "userid", "2001").get("name").getAsString());
		profile = profileFromTimeline("2001");
		name = profile.findViewById(R.id.txt_name);
		profile.findViewById(R.id.layout_baby_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from the gallery
		// The crop intent names its output file in EXTRA_OUTPUT. Writing an 8x8 PNG there before
		// returning RESULT_OK gives the screen a picture to send with the save.
		Intent crop = nextStarted(profile);
		File head = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(head)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
		name.setText("陈雨");
		profile.findViewById(R.id.btn_save).performClick();
		waitFor(profile::isFinishing);
		// After the second save the server entry keeps the new name and the unchanged sex 1, and
		// its head path contains "/heads/". The local FamilyMemberDao row carries the new name
		// too.
		JsonObject child = server.store.first("children", "userid", "2001");
		assertEquals("陈雨", child.get("name").getAsString());
		assertEquals(1, child.get("sex").getAsInt()); // a boy, left as he was
		assertTrue(child.get("head").getAsString().contains("/heads/"));
		FamilyMemberEntity stored = new FamilyMemberDao(profile.dbHelper).getFamilyMemberList("2001").get(0);
		assertEquals("陈雨", stored.getName());

		// a child of another class: the server refuses, and the screen says so and stays
		BabyOwnDetailActivity other = profileFromTimeline("2004");
		((EditText) other.findViewById(R.id.txt_name)).setText("孙可");
		other.findViewById(R.id.btn_save).performClick();
		waitFor(() -> other.getString(R.string.save_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!other.isFinishing());
		assertEquals("孙可可", server.store.first("children", "userid", "2004").get("name").getAsString());
	}

	/** The back key, pressed and let go on the screen's window. */
	private static void pressBack(Activity screen) {
		// Both the down and the up event go to the decor view, so the activity receives a whole
		// back press, as on a device.
		View window = screen.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backBeforeRecordingLeavesAndWhileRecordingAsksBeforeDiscardingTheClip() {
		// a device with a back camera, its 480p profile and a mounted card
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(20, CamcorderProfile.QUALITY_480P,
				MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 720, 480, MediaRecorder.AudioEncoder.AAC, 96000, 1, 44100));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Before recording starts, back simply finishes the screen.
		MakeVideoTimelineActivity idle = launch(MakeVideoTimelineActivity.class);
		pressBack(idle);
		assertTrue(idle.isFinishing());
		MakeVideoTimelineActivity recorder = launch(MakeVideoTimelineActivity.class);
		// Once recording runs for 1000 ms, back must raise a discard dialog instead of finishing.
		// Its positive button then discards the clip and finishes the screen.
		recorder.findViewById(R.id.btn_takevideo).performClick();
		idleFor(1000); // the timer ticks
		pressBack(recorder);
		AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("back asks first", !recorder.isFinishing() && discard.isShowing());
		discard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(recorder::isFinishing);
	}
}

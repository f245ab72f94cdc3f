/*
 * Robolectric tests for the menu feed, the local picture picker, publishing menus and the daily
 * plan editor, plus the teacher column web page with its payment and share handlers. Fixture data
 * live in named sections of JSON records reached through section(name); the tests clear and seed
 * them, and publishing appends to them. Screens are launched through base-class helpers, and
 * clicks are checked by the toasts, dialogs, popups and intents they leave. One test stops the
 * server to see how a send with no reply is handled.
 */
package net.obbelor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.InteractActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbelor.jsbridge.BridgeWebView;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneId;

import net.obbelor.teacher.utils.CalendarUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CourseTest extends AppTestBase {

	/**
	 * Removes the first record until the section is empty, fetching the section afresh on each
	 * pass.
	 */
	private static void clear(String name) {
		while (section(name).size() > 0)
			section(name).remove(0);
	}

	/**
	 * Returns the content of the latest popup window, so it must be called after the click that
	 * shows that popup.
	 */
	private static View popup() {
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Unwraps the pull-to-refresh list and its HeaderViewListAdapter, so counts and positions
	 * exclude header and footer views.
	 */
	private static ListAdapter rows(CourseActivity course) {
		ListView list = ((PullToRefreshListView) course.findViewById(R.id.course_list)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void thisWeeksMenuShowsWithTodayHighlighted() {
		clear("menus");
		// Today at 09:05 in the device zone, in epoch seconds; the second record lies 8 × 86400 =
		// 691200 seconds earlier, before this week.
		long now = LocalDate.now().atTime(9, 5).atZone(ZoneId.systemDefault()).toEpochSecond();
		for (long ct : new long[] { now, now - 8 * 86400 })
			section("menus").add(JsonParser.parseString("{\"ct\":" + ct + ",\"cook\":[{\"name\":\"红烧肉\",\"type\":1}],\"pics\":[]}"));
		LoginTest.logIn("13800000001", "123456");
		CourseActivity course = launch(CourseActivity.class);
		assertEquals("a teacher may not publish", View.INVISIBLE, course.findViewById(R.id.ivwrite_course).getVisibility());
		waitFor(() -> {
			idleFor(10); // the refresh header is set 200 ms after start
			return rows(course).getCount() > 0;
		});
		// A further 200 ms lets the delayed header step run, so the refreshing state can be
		// checked once it is over.
		idleFor(200);
		assertFalse("the refresh header goes", ((PullToRefreshListView) course.findViewById(R.id.course_list)).isRefreshing());
		assertEquals("last week's menu is left out", 1, rows(course).getCount());
		TextView content = (TextView) rows(course).getView(0, null, null).findViewById(R.id.content_text);
		assertEquals("大荤：红烧肉", content.getText().toString());
		// The send time is shown as hours and minutes of ct, here 09:05.
		assertEquals("09:05", ((TextView) rows(course).getView(0, null, null).findViewById(R.id.send_time)).getText().toString());
		// Today's row text is drawn in the opaque colour 0xff89b020.
		assertEquals(0xff89b020, content.getCurrentTextColor());
	}

	/** The device's picture library: two pictures. */
	public static class Pictures extends android.content.ContentProvider {
		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are the caller's projection, and every row has two values, id
			// and path; MatrixCursor.addRow throws IllegalArgumentException if the projection has
			// a different length. Selection, arguments and order are ignored.
			android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
			c.addRow(new Object[] { "1", "/sdcard/DCIM/a.jpg" });
			c.addRow(new Object[] { "2", "/sdcard/DCIM/b.jpg" });
			return c;
		}
		/**
		 * The other provider operations do nothing; only query feeds the picker.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void localPicturesArePickedForTheMenu() {
		// Registering under the MediaStore authority makes the picker's media queries return these
		// two rows.
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Pictures());
		// drr is static and outlives each test, so it is emptied first so that only this pick
		// appears.
		net.obbelor.teacher.image.util.Bimp.drr.clear();
		LocalPhotoActivity pick = launch(LocalPhotoActivity.class);
		GridView grid = (GridView) pick.findViewById(R.id.local_photo_grid);
		// Position 1 is the second row, b.jpg, which the done button then passes to drr.
		grid.performItemClick(null, 1, 1);
		pick.findViewById(R.id.local_photo_done).performClick();
		assertEquals("[/sdcard/DCIM/b.jpg]", net.obbelor.teacher.image.util.Bimp.drr.toString());
		assertTrue(pick.isFinishing());
	}

	/**
	 * One test sends a menu with a camera picture and checks the stored record and where it shows.
	 * A second send leaves one section empty, and a third send gets no reply from the stopped
	 * server.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the camera picture is decoded as on a device
	public void publishedMenuShowsAndALaterFailedPublishIsNotSuccess() throws Exception {
		LoginTest.logIn("13800000002", "654321");
		WriteCourseActivity write = launch(WriteCourseActivity.class);
		write.findViewById(R.id.add_course).performClick();
		// The popup adds a vegetable section; sending it blank gives the enter-content toast.
		popup().findViewById(R.id.course_pop_vegetable).performClick();
		write.findViewById(R.id.send_course).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		GridView grid = (GridView) write.findViewById(R.id.write_course_GridView);
		grid.performItemClick(null, 0, 0);
		popup().findViewById(R.id.item_popupwindows_camera).performClick();
		idleFor(100);
		Intent camera = nextStarted(write);
		// The camera intent names the output file in EXTRA_OUTPUT; three bytes are written there
		// before RESULT_OK is delivered, standing in for the photo.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			out.write(new byte[] { 1, 2, 3 });
		}
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
		((EditText) write.findViewById(R.id.vegetable_edit)).setText("青菜");
		write.findViewById(R.id.send_course).performClick();
		// Starting another activity is the sign of a successful send.
		waitFor(() -> nextStarted(write) != null);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JsonObject menu = section("menus").get(section("menus").size() - 1).getAsJsonObject();
		// The vegetable section is stored with type 3 and only the filled dish, with one picture.
		assertEquals("[{\"name\":\"青菜\",\"type\":3}]", menu.get("cook").toString());
		assertEquals(1, menu.getAsJsonArray("pics").size());
		CourseActivity course = launch(CourseActivity.class);
		idleFor(200);
		waitFor(() -> rows(course).getCount() > 0);
		ListView centre = launch(InteractActivity.class).findViewById(R.id.list);
		waitFor(() -> centre.findViewById(R.id.ITEM_COURSE) != null && "蔬菜：青菜".equals(
				((TextView) centre.findViewById(R.id.ITEM_COURSE).findViewById(R.id.message)).getText().toString()));

		WriteCourseActivity again = launch(WriteCourseActivity.class);
		// Two sections are added, but only the snack field gets text, so the stored cook list
		// holds just the snack, type 4.
		again.actionClick(6);
		again.actionClick(10);
		((EditText) again.findViewById(R.id.snack_edit)).setText("饼干");
		again.findViewById(R.id.send_course).performClick();
		waitFor(() -> nextStarted(again) != null);
		assertEquals("the empty section is left out", "[{\"name\":\"饼干\",\"type\":4}]",
				section("menus").get(section("menus").size() - 1).getAsJsonObject().get("cook").toString());

		WriteCourseActivity unanswered = launch(WriteCourseActivity.class);
		unanswered.actionClick(10);
		((EditText) unanswered.findViewById(R.id.snack_edit)).setText("饼干");
		// With the server stopped the request gets no reply. The send must end in the failure
		// toast, start nothing and leave the button enabled.
		server.stop();
		unanswered.findViewById(R.id.send_course).performClick();
		waitFor(() -> unanswered.getString(R.string.send_course_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertNull("no reply is no success", nextStarted(unanswered));
		assertTrue("the menu can be sent again", unanswered.findViewById(R.id.send_course).isEnabled());
	}

	private static LinearLayout planRows(CourseListActivity plan) {
		return (LinearLayout) plan.findViewById(R.id.course_layout);
	}

	/**
	 * Returns the content field of plan row i, so the row must exist.
	 */
	private static EditText planRow(CourseListActivity plan, int i) {
		return (EditText) planRows(plan).getChildAt(i).findViewById(R.id.item_course_content_text);
	}

	@Test
	public void dayPlanIsSavedAndReloaded() {
		clear("dayPlans");
		LoginTest.logIn("13800000002", "654321");
		CourseListActivity plan = launch(CourseListActivity.class);
		// A day with no saved plan starts with one empty row.
		waitFor(() -> planRows(plan).getChildCount() == 1);
		planRow(plan, 0).setText("晨读");
		plan.findViewById(R.id.course_add_but).performClick();
		planRow(plan, 1).setText("户外活动");
		plan.findViewById(R.id.course_save_but).performClick();
		waitFor(() -> plan.getString(R.string.update_plan_success).equals(ShadowToast.getTextOfLatestToast()));
		JsonObject saved = section("dayPlans").get(0).getAsJsonObject();
		// The saved record holds the class id and today's date as yyyyMMdd.
		assertEquals("11", saved.get("cid").getAsString());
		assertEquals(CalendarUtil.getNowTime("yyyyMMdd"), saved.get("date").getAsString());

		CourseListActivity reload = launch(CourseListActivity.class);
		waitFor(() -> planRows(reload).getChildCount() == 2);
		assertEquals("户外活动", planRow(reload, 1).getText().toString());
		planRows(reload).getChildAt(1).findViewById(R.id.item_course_close_img).performClick();
		// The delete icon asks first; the first dialog button confirms and drops the row.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_first).performClick();
		assertEquals(1, planRows(reload).getChildCount());
		// With unsaved changes, opening the week picker asks first; the second button goes on to
		// the picker, an AlertDialog.
		reload.findViewById(R.id.select_time_img).performClick();
		TextView question = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		assertEquals("unsaved rows ask first", reload.getString(R.string.plan_is_change), question.getText().toString());
		Object panel = ((View) question.getParent()).getBackground();
		assertTrue("dark text on a white panel", panel instanceof ColorDrawable && ((ColorDrawable) panel).getColor() == Color.WHITE);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_second).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Rows are added up to 20; one more click leaves 20 and shows the upper-limit toast.
		while (planRows(reload).getChildCount() < 20)
			reload.findViewById(R.id.course_add_but).performClick();
		reload.findViewById(R.id.course_add_but).performClick();
		assertEquals(20, planRows(reload).getChildCount());
		assertEquals(reload.getString(R.string.upper_limit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchingClassStillAsksBeforeUnsavedRowsAreDropped() {
		clear("dayPlans");
		LoginTest.logIn("13800000002", "654321");
		CourseListActivity plan = launch(CourseListActivity.class);
		waitFor(() -> planRows(plan).getChildCount() == 1);
		plan.findViewById(R.id.tvTitle).performClick();
		((ListView) popup()).performItemClick(null, 1, 1);
		waitFor(() -> "中二班".equals(((TextView) plan.findViewById(R.id.tvTitle)).getText().toString()) && planRows(plan).getChildCount() == 1);
		planRow(plan, 0).setText("画画");
		android.widget.RadioGroup days = (android.widget.RadioGroup) plan.findViewById(R.id.course_radioGroup);
		// The radio button clicked is the one with id 1 when the checked id is 0, otherwise id 0,
		// so it is always a different day than the checked one.
		days.findViewById(days.getCheckedRadioButtonId() == 0 ? 1 : 0).performClick();
		assertEquals(plan.getString(R.string.plan_is_change),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		assertTrue("no title strip", ShadowDialog.getLatestDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
	}

	@Test
	public void pastDaysAreReadOnly() {
		clear("dayPlans");
		String lastMonday = new CalendarUtil().getNextMonday(-1);
		// A plan for last week's Monday is seeded, so choosing that past week in the picker loads
		// it.
		section("dayPlans").add(JsonParser.parseString("{\"cid\":\"11\",\"date\":\""
				+ new CalendarUtil().getNextDay(lastMonday, 0, "yyyyMMdd") + "\",\"content\":[\"唱歌\"]}"));
		LoginTest.logIn("13800000001", "123456");
		CourseListActivity plan = launch(CourseListActivity.class);
		waitFor(() -> planRows(plan).getChildCount() == 1);
		plan.findViewById(R.id.select_time_img).performClick();
		ListView weeks = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.time_select_list);
		weeks.performItemClick(null, 2, 2);
		waitFor(() -> "唱歌".equals(planRow(plan, 0).getText().toString()));
		// On a past day the row has no key listener, the save button is gone and the delete icon
		// is invisible.
		assertNull("no typing on a past day", planRow(plan, 0).getKeyListener());
		assertEquals(View.GONE, plan.findViewById(R.id.course_save_but).getVisibility());
		assertEquals(View.INVISIBLE, planRows(plan).getChildAt(0).findViewById(R.id.item_course_close_img).getVisibility());
	}

	private static TeacherColumnActivity openColumn() {
		LoginTest.logIn("13800000001", "123456");
		return launch(TeacherColumnActivity.class, new Intent(ctx(), TeacherColumnActivity.class).putExtra("type", "teacher"));
	}

	/** What the page does through ObbelorBridge.callHandler(name, data, ''). */
	private static void pageCalls(TeacherColumnActivity column, String handler, String data) throws Exception {
		// Calls callHandler on the interface registered as ObbelorBridge, as the page's script
		// would. setAccessible lets the call through even when the interface's class is not
		// public, and the short idle lets posted work run.
		Object bridge = shadowOf((BridgeWebView) column.findViewById(R.id.wv)).getJavascriptInterface("ObbelorBridge");
		Method call = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
		call.setAccessible(true);
		call.invoke(bridge, handler, data, "");
		idleFor(100);
	}

	@Test
	public void columnPageLoadsAndPayAnswersNotPaid() throws Exception {
		TeacherColumnActivity column = openColumn();
		assertEquals(column.getString(R.string.gardener_column), ((TextView) column.findViewById(R.id.tvTitle)).getText().toString());
		String url = shadowOf((BridgeWebView) column.findViewById(R.id.wv)).getLastLoadedUrl();
		// The loaded URL is fetched, and the "\\A" delimiter reads the whole page as one token
		// before searching it for the article title.
		try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains("如何培养孩子的阅读习惯"));
		}
		// Without receipt_amount the order is dropped before any toast.
		pageCalls(column, "aliPayCallback", "{\"out_trade_no\":\"C3-1\",\"name\":\"亲子手工课\"}");
		assertNull("an order without its amount is dropped", ShadowToast.getTextOfLatestToast());
		// A complete order ends in the failure toast, and no script is evaluated back into the
		// page.
		pageCalls(column, "aliPayCallback", "{\"out_trade_no\":\"C3-1\",\"name\":\"亲子手工课\",\"desc\":\"\",\"receipt_amount\":\"1500\",\"notify_url\":\"/column/paid\"}");
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertNull("the page is never told success", shadowOf((BridgeWebView) column.findViewById(R.id.wv)).getLastEvaluatedJavascript());
	}

	@Test
	public void columnPageIsSharedByCopyingItsLink() throws Exception {
		TeacherColumnActivity column = openColumn();
		View share = column.findViewById(R.id.btn_share);
		// The share button stays hidden until btnCallback passes a link.
		assertEquals("no share until the page offers a link", View.GONE, share.getVisibility());
		pageCalls(column, "btnCallback", "http://127.0.0.1/column");
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		GridView targets = (GridView) popup().findViewById(R.id.share_grid);
		// The first target, and position 2 below, each give a toast about a missing client app.
		targets.performItemClick(null, 0, 0);
		assertEquals(column.getString(R.string.weChat_client), ShadowToast.getTextOfLatestToast());
		share.performClick();
		((GridView) popup().findViewById(R.id.share_grid)).performItemClick(null, 2, 0);
		assertEquals("请先安装手机QQ客户端", ShadowToast.getTextOfLatestToast());
		share.performClick();
		targets = (GridView) popup().findViewById(R.id.share_grid);
		// The last target copies a sentence ending with the link to the clipboard, and the page
		// stays open.
		targets.performItemClick(null, targets.getAdapter().getCount() - 1, 0);
		ClipboardManager clip = (ClipboardManager) ctx().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("分享自教师端，地址：http://127.0.0.1/column", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(column.isFinishing());
	}
}

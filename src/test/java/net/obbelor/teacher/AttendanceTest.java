/*
 * Tests the roll call, today's leave list and the per-class attendance statistics against the
 * seeded stub server. Both roll-call pages use an expandable list with two groups: group 0 holds
 * children not yet marked and group 1 those already marked, and the tests read child names from
 * each group. Helpers log in and open the roll call, get a page's list by reading a private
 * fragment field through reflection, press OK after ticking a child, and read a child's attendance
 * record from the store. Results are checked both on screen and in the store's ctime and otime
 * fields.
 */
package net.obbelor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import net.obbelor.teacher.entities.AttendanceEntity;
import net.obbelor.teacher.entities.ClassAttendEntity;
import net.obbelor.teacher.entities.SuserEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class AttendanceTest extends AppTestBase {

	// Each test starts from the seed: 2002 is in today; 2003 is on sick leave.

	/** Logs in and opens the roll call. */
	private static AttendanceActivity openRollCall(String user, String password) {
		LoginTest.logIn(user, password);
		AttendanceActivity activity = launch(AttendanceActivity.class);
		// Moves the main looper clock 200 ms forward so start-up work posted with a delay runs;
		// page then waits for the server's answer.
		idleFor(200);
		return activity;
	}

	private static ExpandableListView page(AttendanceActivity activity, String fragment) throws Exception {
		// The fragment field is private, so it is read by name through reflection; a wrong name
		// throws NoSuchFieldException.
		Field f = AttendanceActivity.class.getDeclaredField(fragment);
		f.setAccessible(true);
		// The fragment's view must already exist; its attendance list is the one the tests drive.
		ExpandableListView list = (ExpandableListView) ((android.support.v4.app.Fragment) f.get(activity)).getView()
				.findViewById(R.id.attendance_listView);
		// Waits for both groups, not-yet and marked, before returning the list.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		return list;
	}

	/**
	 * Joins the group's child names with single spaces and trims the end, so an empty group gives
	 * "".
	 */
	private static String names(ExpandableListView list, int group) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < a.getChildrenCount(group); i++)
			names.append(((AttendanceEntity) a.getChild(group, i)).getName()).append(' ');
		return names.toString().trim();
	}

	/** Ticks the named child of the not-yet group and presses the group's OK. */
	private static void mark(ExpandableListView list, String name) {
		// A name that matches no child ticks nothing, which lets the OK test press OK with no
		// child ticked.
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int i = 0; i < a.getChildrenCount(0); i++)
			if (name.equals(((AttendanceEntity) a.getChild(0, i)).getName()))
				a.getChildView(0, i, false, null, list).findViewById(R.id.item_attendance_checkbox).performClick();
		a.getGroupView(0, true, null, list).findViewById(R.id.btn_ok).performClick();
	}

	private static JsonObject markOf(long userid) {
		// The store keeps userid as a string, so the numeric id is converted before the lookup.
		return server.store.first("attendance", "userid", String.valueOf(userid));
	}

	@Test
	public void messageCentreMakesRollCallReadOnlyForADirector() throws Exception {
		LoginTest.logIn("13800000002", "654321");
		openTab(launch(MainActivity.class), "message");
		// Opening the message tab as the director is expected to set attend to 2, which marks the
		// roll call read-only.
		waitFor(() -> ObbelorApplication.attend == 2);
	}

	@Test
	public void markingAChildInMovesItToTheInGroup() throws Exception {
		AttendanceActivity activity = openRollCall("13800000001", "123456");
		ExpandableListView in = page(activity, "mEnterGardenFragment");
		// Matches the seed: two children not yet in and the one already in.
		assertEquals("陈小雨 赵乐乐", names(in, 0));
		assertEquals("刘天天", names(in, 1));

		mark(in, "陈小雨");
		waitFor(() -> names(in, 1).contains("陈小雨"));
		assertEquals("点名成功", ShadowToast.getTextOfLatestToast());
		assertEquals("赵乐乐", names(in, 0));
		// The store only gets a check-in time above zero once the server has accepted the mark.
		assertTrue(markOf(2001).get("ctime").getAsLong() > 0);

		// With the server stopped, the next mark must fail and show the failure toast instead of
		// moving the child.
		server.stop();
		mark(in, "赵乐乐");
		waitFor(() -> "点名失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void markingAChildOutListsOnlyThoseWhoCameIn() throws Exception {
		AttendanceActivity activity = openRollCall("13800000001", "123456");
		activity.findViewById(R.id.tab_exit_garden).performClick();
		ExpandableListView out = page(activity, "mExitGardenFragment");
		// Only the child who came in today appears on the exit page's not-yet list.
		assertEquals("刘天天", names(out, 0));

		mark(out, "刘天天");
		waitFor(() -> names(out, 1).equals("刘天天"));
		assertTrue(markOf(2002).get("otime").getAsLong() > 0);
	}

	@Test
	public void pressingOkWithNoChildTickedOnlyAsks() throws Exception {
		AttendanceActivity activity = openRollCall("13800000001", "123456");
		mark(page(activity, "mEnterGardenFragment"), "nobody");
		assertEquals(activity.getString(R.string.tips_select_children), ShadowToast.getTextOfLatestToast());
	}

	/** Repeal through a long-press; the same repeal from a screen that has not seen it is refused. */
	@Test
	public void repealMovesTheChildBackAndAStaleRepealIsRefused() throws Exception {
		// The first screen loads the list before the repeal and is never refreshed, so its repeal
		// comes later and counts as stale.
		AttendanceActivity stale = openRollCall("13800000001", "123456");
		ExpandableListView staleList = page(stale, "mEnterGardenFragment");
		AttendanceActivity activity = launch(AttendanceActivity.class);
		idleFor(200);
		ExpandableListView in = page(activity, "mEnterGardenFragment");
		waitFor(() -> names(in, 1).equals("刘天天"));

		repeal(in);
		waitFor(() -> names(in, 1).isEmpty());
		assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
		assertEquals("陈小雨 赵乐乐 刘天天", names(in, 0));
		// A repeal sets the child's check-in time back to 0 and moves the child to the end of the
		// not-yet group.
		assertEquals(0, markOf(2002).get("ctime").getAsLong());

		repeal(staleList);
		// The server refuses the repeal from the stale screen, so that screen still lists the
		// child as marked.
		waitFor(() -> "该幼儿今天还没有点名".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("刘天天", names(staleList, 1));
	}

	private static void repeal(ExpandableListView list) {
		// Long-presses the first marked child; the negative button of the dialog that opens is the
		// one that repeals.
		list.getExpandableListAdapter().getChildView(1, 0, true, null, list).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void leaveListShowsTodaysLeavesOfTheChosenClass() throws Exception {
		// The director's account shows one leave for the first class and a badge with the count 1.
		AttendanceActivity activity = openRollCall("13800000002", "654321");
		ListView leaves = (ListView) activity.findViewById(R.id.attend_off_list);
		waitFor(() -> leaves.getAdapter().getCount() == 1);
		assertEquals("赵乐乐", ((SuserEntity) leaves.getAdapter().getItem(0)).getName());
		TextView badge = (TextView) activity.findViewById(R.id.new_leave_image);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		activity.findViewById(R.id.tvTitle).performClick();
		ListView classes = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
		// Position 1 in the class popup is the second class; the title and the leave list both
		// follow the choice.
		classes.performItemClick(null, 1, 1);
		assertEquals("中二班", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		waitFor(() -> leaves.getAdapter().getCount() == 1
				&& "周明明".equals(((SuserEntity) leaves.getAdapter().getItem(0)).getName()));
		View row = leaves.getAdapter().getView(0, null, leaves);
		assertEquals("事假", ((TextView) row.findViewById(R.id.item_leave_type)).getText().toString());
		assertEquals("2天", ((TextView) row.findViewById(R.id.item_leave_days)).getText().toString());
	}

	@Test
	public void statisticsCountEachClassAndOpenItsRollCall() {
		LoginTest.logIn("13800000002", "654321");
		HelperAttendActivity activity = launch(HelperAttendActivity.class);
		ListView classes = (ListView) activity.findViewById(R.id.lv_class_attend);
		// Three rows: the heading row at position 0 and one row for each of the two classes.
		waitFor(() -> classes.getAdapter().getCount() == 3);
		ViewGroup totals = (ViewGroup) activity.findViewById(R.id.stu_sum).getParent();
		String shown = "";
		for (int i = 0; i < totals.getChildCount(); i++)
			shown += ((TextView) totals.getChildAt(i)).getText();
		// The totals row reads students in over total and staff in over total, joined without
		// spaces.
		assertEquals("学生2/6教职工1/2", shown);
		ClassAttendEntity second = (ClassAttendEntity) classes.getAdapter().getItem(2);
		assertEquals("中二班", second.getName());
		assertEquals(2, second.getLeaveNum());
		assertEquals("33%", second.getAttendRate());
		ViewGroup header = (ViewGroup) classes.getAdapter().getView(0, null, classes);
		ViewGroup row = (ViewGroup) classes.getAdapter().getView(2, null, classes);
		// The heading and a class row must have the same number of cells with matching weights, so
		// each heading sits over its column.
		assertEquals("a heading over each cell", row.getChildCount(), header.getChildCount());
		for (int i = 0; i < row.getChildCount(); i++)
			assertEquals(((LinearLayout.LayoutParams) row.getChildAt(i).getLayoutParams()).weight,
					((LinearLayout.LayoutParams) header.getChildAt(i).getLayoutParams()).weight, 0);
		assertEquals("出勤率", ((TextView) header.getChildAt(4)).getText().toString());

		// Clicking a class row opens its roll call, passing the class id 12 as the ClassId extra.
		classes.performItemClick(null, 2, 2);
		Intent next = nextStarted(activity);
		assertEquals(AttendanceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("12", next.getStringExtra("ClassId"));
	}
}

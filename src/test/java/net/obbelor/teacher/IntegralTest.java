/*
 * Robolectric tests for the points history, the rule page, the points ranking, the points mall web
 * page and parent management. Each test sets a session first and reads the lists back through
 * their adapters. The helpers unwrap a PullToRefreshListView's header adapter to reach the data
 * rows and bind one row to read a text view. Paging tests call onPullUpToRefresh directly and
 * expect the no_more_data toast once the server has no further page, with the row count unchanged.
 */
package net.obbelor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.obbelor.teacher.http.HttpConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class IntegralTest extends AppTestBase {

	/**
	 * The refreshable list's adapter is a HeaderViewListAdapter (the cast fails on any other
	 * kind); getWrappedAdapter drops the header and footer rows, so positions count data rows
	 * only.
	 */
	private static ListAdapter rows(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/**
	 * Binds a fresh row for pos with no convert view and no parent, then reads the text of the
	 * view with that id.
	 */
	private static String text(ListAdapter rows, int pos, int id) {
		return ((TextView) rows.getView(pos, null, null).findViewById(id)).getText().toString();
	}

	@Test
	public void historyShowsSignedScoresAndEndsWithNoMoreData() {
		session("lifang");
		IntegralListActivity a = launch(IntegralListActivity.class);
		PullToRefreshListView list = a.findViewById(R.id.integral_list);
		// The first page brings 20 rows. Scores carry their sign: row 0 a gain of 5, row 5 a spend
		// of 30 with its reason.
		idleFor(300);
		waitFor(() -> rows(list).getCount() == 20);
		assertEquals("+5", text(rows(list), 0, R.id.item_integral_num));
		assertEquals("-30", text(rows(list), 5, R.id.item_integral_num));
		assertEquals("积分商城兑换", text(rows(list), 5, R.id.item_integral_content));
		assertTrue(text(rows(list), 0, R.id.item_integral_content_time).startsWith("2026-12-1"));
		// The first pull up adds the single remaining row (21). The second finds no more and
		// toasts without changing the count.
		a.onPullUpToRefresh(list);
		waitFor(() -> rows(list).getCount() == 21);
		a.onPullUpToRefresh(list);
		waitFor(() -> a.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(21, rows(list).getCount());
	}

	@Test
	public void ruleButtonOpensTheRulePage() {
		session("lifang");
		IntegralListActivity a = launch(IntegralListActivity.class);
		a.findViewById(R.id.integral_list_instructions).performClick();
		IntegralRuleDescriptionActivity rules = launch(IntegralRuleDescriptionActivity.class, nextStarted(a));
		rules.findViewById(R.id.ivBack).performClick();
		assertTrue(rules.isFinishing());
	}

	@Test
	public void rankingShowsMyLineBadgesAndClassSwitch() {
		session("lifang");
		IntegralRankListActivity a = launch(IntegralRankListActivity.class);
		PullToRefreshListView list = a.findViewById(R.id.integral_rank_list);
		TextView mine = a.findViewById(R.id.my_rank_text);
		// The wait requires both the 5 rows and the summary text, since they arrive separately.
		waitFor(() -> rows(list).getCount() == 5 && mine.length() > 0);
		assertEquals("您的累积积分为80,在本园排名3", mine.getText().toString());
		assertEquals("张敏", text(rows(list), 0, R.id.item_rank_name));
		// Position 2, the third row, matches the rank of 3 in the summary, and its rank text is
		// white; position 3 uses the gray color.
		int white = a.getResources().getColor(R.color.white), gray = a.getResources().getColor(R.color.color_666666);
		assertEquals(white, ((TextView) rows(list).getView(2, null, null).findViewById(R.id.item_my_rank)).getCurrentTextColor());
		assertEquals(gray, ((TextView) rows(list).getView(3, null, null).findViewById(R.id.item_my_rank)).getCurrentTextColor());
		// rank_radio1 switches the ranking to the class: 4 rows, the last with 20 points, and a
		// pull up finds no more.
		a.findViewById(R.id.rank_radio1).performClick();
		waitFor(() -> rows(list).getCount() == 4);
		assertEquals("20", text(rows(list), 3, R.id.item_rank_integral));
		a.onPullUpToRefresh(list);
		waitFor(() -> a.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, rows(list).getCount());
	}

	@Test
	public void mallLoadsItsPageFromTheServer() throws Exception {
		session("lifang");
		// The token is read after the session is set. The web view's last loaded URL must be
		// GET_API + "/mobile?Token=" + that token.
		String token = ObbelorApplication.token;
		IntegralMallActiivty a = launch(IntegralMallActiivty.class);
		String url = shadowOf((WebView) a.findViewById(R.id.integral_mall_webview)).getLastLoadedUrl();
		assertEquals(HttpConstants.GET_API + "/mobile?Token=" + token, url);
		// Fetches that same URL directly to check the server's page shows the user's 80 points.
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("您的积分：80"));
	}

	@Test
	public void mallLoadErrorShowsTheEmptyView() {
		session("lifang");
		IntegralMallActiivty a = launch(IntegralMallActiivty.class);
		WebView web = a.findViewById(R.id.integral_mall_webview);
		// Feeds the web view client a load error directly. The parent's first child is then the
		// empty view, showing data_loading_fail.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host not found", "x");
		View shown = ((ViewGroup) web.getParent()).getChildAt(0);
		assertEquals(a.getString(R.string.data_loading_fail), ((TextView) shown.findViewById(R.id.empty_text)).getText().toString());
	}

	@Test
	public void parentManagementListsInstallsSendsSmsAndSwitchesClass() {
		session("zhangmin"); // the login stores her two classes
		ParentManagermentActivity a = launch(ParentManagermentActivity.class);
		ExpandableListView list = a.findViewById(R.id.listView);
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// Group 0 holds 4 parents and group 1 holds 2. A row from group 1 shows a last-login time;
		// a row from group 0 is the one without the app.
		assertEquals(4, groups.getChildrenCount(0));
		assertEquals(2, groups.getChildrenCount(1));
		View installed = groups.getChildView(1, 0, false, null, list);
		assertTrue(((TextView) installed.findViewById(R.id.item_parent_manager_time)).getText().toString().startsWith("上次登录时间: 2026-12-"));
		View notInstalled = groups.getChildView(0, 2, false, null, list);
		assertEquals("赵丽", ((TextView) notInstalled.findViewById(R.id.textTitle)).getText().toString());
		// Measures at exactly 480 px wide and lays out, so the title's container must start at the
		// row's left padding.
		notInstalled.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		notInstalled.layout(0, 0, 480, notInstalled.getMeasuredHeight());
		assertEquals("the name starts at the left edge", notInstalled.getPaddingLeft(),
				((View) notInstalled.findViewById(R.id.textTitle).getParent()).getLeft());
		// The row's button sends an SMS. After the success toast, the server's first sentSms entry
		// records that parent's mobile with kind "install".
		notInstalled.findViewById(R.id.item_parent_manager_textbut).performClick();
		waitFor(() -> a.getString(R.string.sms_sent_success).equals(ShadowToast.getTextOfLatestToast()));
		JsonObject sms = server.store.data.getAsJsonArray("sentSms").get(0).getAsJsonObject();
		assertEquals("13900000003 install", sms.get("mobile").getAsString() + " " + sms.get("kind").getAsString());

		// The title opens a popup list of classes. Picking item 1 replaces the adapter, hence the
		// wait for a different instance; the title and the group 0 count then change to the second
		// class's.
		a.findViewById(R.id.tvTitle).performClick();
		ListView classes = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
		classes.performItemClick(null, 1, 1);
		waitFor(() -> list.getExpandableListAdapter() != groups);
		assertEquals("中二班", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(5, list.getExpandableListAdapter().getChildrenCount(0));
	}
}

/*
 * Robolectric tests for the notice screens: the notice list with its pinning, expanding,
 * pinning-to-top and revoking, the read-receipt screen, writing a notice, sending a class
 * broadcast, and turning an incoming push message into a notification. Each test logs in through
 * LoginTest.logIn, drives the real activities, and checks the result both on screen and in the
 * fake server's shared store. The helpers reach rows through the pull-to-refresh list's inner
 * ListView, whose adapter holds one extra entry before the rows and one after them.
 */
package net.obbelor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import net.obbelor.teacher.entities.NotifyList;
import net.obbelor.teacher.entities.Receipt;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class NotifyTest extends AppTestBase {

	// Each test starts from the seed: notice 1 (stuck, by 张敏 to both classes), notice 2 (by 李芳 to 小一班).

	/** Opens the notices and waits until the list shows count rows. */
	private static NotifyActivity openNotices(int count) {
		// The activity is launched before the wait, so the loop below keeps idling the looper
		// until the delayed first load has filled the adapter.
		NotifyActivity activity = launch(NotifyActivity.class);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv)).getRefreshableView();
		// The first load is posted 200 ms after start.
		waitFor(() -> {
			idleFor(100);
			// The adapter count includes the two extra entries around the rows, so two notices
			// give a count of 4, and 4 - 2 = 2 matches.
			return list.getAdapter().getCount() - 2 == count;
		});
		return activity;
	}

	private static NotifyList row(NotifyActivity activity, int i) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv)).getRefreshableView();
		// Adding 1 skips the leading extra entry, so row 0 is adapter position 1.
		return (NotifyList) list.getAdapter().getItem(i + 1);
	}

	private static View rowView(NotifyActivity activity, int i) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv)).getRefreshableView();
		// Passing a null convertView makes the adapter inflate and bind a fresh view for that row,
		// so the clicks performed on it act on that notice.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static JsonObject notice(String nid) {
		// Reads the notice straight from the fake server's store, and returns null once it is
		// deleted; the revoke test waits on that null.
		return server.store.first("notices", "nid", nid);
	}

	@Test
	public void noticesListStuckFirstAndExpands() {
		LoginTest.logIn("13800000001", "123456");
		NotifyActivity activity = openNotices(2);
		// Notice 1 is pinned in the seed, so it comes first even though notice 2 also exists.
		assertEquals("1", row(activity, 0).getNid());
		View first = rowView(activity, 0);
		TextView text = first.findViewById(R.id.tv_text);
		// Collapsed, the body is cut to 34 characters; after the expand tap the same TextView
		// holds the full content.
		assertEquals(34, text.getText().length());
		first.findViewById(R.id.tv_expend).performClick();
		assertEquals(row(activity, 0).getContent(), text.getText().toString());
		// Someone else's notice offers no receipt, top or revoke.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_receipt).getVisibility());
	}

	@Test
	public void ownNoticeIsStuckThenRevoked() {
		// Notice 2 gets a creation time of now, in seconds, in the store before the list loads, so
		// the pin and revoke steps below run on a freshly created own notice.
		notice("2").addProperty("ct", System.currentTimeMillis() / 1000);
		LoginTest.logIn("13800000001", "123456");
		NotifyActivity activity = openNotices(2);
		// Row 1 is notice 2, because the pinned notice 1 takes row 0. Pinning it must move it to
		// the top and set istop to 1 in the store.
		rowView(activity, 1).findViewById(R.id.tv_set_top).performClick();
		waitFor(() -> "2".equals(row(activity, 0).getNid()));
		assertEquals(1, notice("2").get("istop").getAsInt());
		View own = rowView(activity, 0);
		assertEquals(View.VISIBLE, own.findViewById(R.id.tv_cancel).getVisibility());
		own.findViewById(R.id.tv_cancel).performClick();
		// Revoking removes the notice from the store. The list then drops to one row: 1 row plus 2
		// extra entries gives a count of 3.
		waitFor(() -> notice("2") == null);
		waitFor(() -> ((PullToRefreshListView) activity.findViewById(R.id.lv)).getRefreshableView().getAdapter().getCount() == 3);
	}

	@Test
	public void receiptListsWhoHasRead() {
		LoginTest.logIn("13800000001", "123456");
		NotifyActivity activity = openNotices(2);
		// The receipt action on the own notice starts the receipt screen, and passes the Receipt
		// object as the serializable extra RECEIPT.
		rowView(activity, 1).findViewById(R.id.tv_receipt).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		Receipt r = (Receipt) next.getSerializableExtra("RECEIPT");
		assertEquals(0, r.getRead().length);
		// No one has read the notice yet, so all seven recipients appear in the unread string,
		// joined by ", ".
		assertEquals("张敏, 陈静, 陈浩, 刘强, 王芳, 赵丽, 赵刚", r.getNoReadString());
		ReceiptActivity receipt = launch(ReceiptActivity.class, next);
		// The receipt screen builds its title from the same Receipt: 0 read and 7 unread.
		assertEquals("已读 0 人，未读 7 人", ((TextView) receipt.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void writtenNoticeAppearsForItsClass() {
		LoginTest.logIn("13800000001", "123456");
		WriteNotifyActivity write = launch(WriteNotifyActivity.class);
		GridView groups = write.findViewById(R.id.sendpersonListGridView);
		// The recipient grid loads its two class groups asynchronously, so the test waits for it
		// before sending.
		waitFor(() -> groups.getAdapter().getCount() == 2);
		((EditText) write.findViewById(R.id.sendComent)).setText("下周一开始穿校服");
		write.findViewById(R.id.t_writenotifysend).performClick();
		// Sending with no group selected only shows a toast, and no notice is created.
		assertEquals(write.getString(R.string.please_select_recipient), ShadowToast.getTextOfLatestToast());
		// Tapping the first group's role cell selects class 11 as the recipient.
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.t_rolePerson).performClick();
		write.findViewById(R.id.t_writenotifysend).performClick();
		waitFor(() -> shadowOf(write).peekNextStartedActivity() != null);
		assertEquals(NotifyActivity.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());
		// The written notice is stored as nid 3, with class 11 as its first cid.
		assertEquals("11", notice("3").getAsJsonArray("cids").get(0).getAsString());
		LoginTest.logIn("13800000002", "654321");
		// The second account also sees the new notice. It lands on row 1, because the pinned
		// notice 1 keeps row 0.
		NotifyActivity director = openNotices(3);
		assertEquals("下周一开始穿校服", row(director, 1).getContent());
	}

	@Test
	public void broadcastGoesToTheTappedClassOnly() {
		LoginTest.logIn("13800000002", "654321");
		WriteBroadcastActivity activity = launch(WriteBroadcastActivity.class);
		// With no text entered, the send tap is refused with the "message must not be empty"
		// toast.
		activity.findViewById(R.id.t_writenotifysend).performClick();
		assertEquals(activity.getString(R.string.message_not_null), ShadowToast.getTextOfLatestToast());
		GridView classes = activity.findViewById(R.id.sendpersonListGridView);
		ListAdapter adapter = classes.getAdapter();
		assertEquals(2, adapter.getCount());
		// Tapping the second class selects it, so the stored broadcast must list only class 12.
		adapter.getView(1, null, classes).findViewById(R.id.t_rolePerson).performClick();
		((EditText) activity.findViewById(R.id.sendComent)).setText("明天下雨，请带伞");
		activity.findViewById(R.id.t_writenotifysend).performClick();
		// The broadcast is sent asynchronously, so the test waits until the store holds exactly
		// one.
		waitFor(() -> server.store.data.getAsJsonArray("broadcasts").size() == 1);
		JsonObject sent = server.store.data.getAsJsonArray("broadcasts").get(0).getAsJsonObject();
		assertEquals("[\"12\"]", sent.get("cids").toString());
		waitFor(() -> "广播发送成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pushMessageRaisesNotificationAndSignal() {
		// A push custom-message intent is addressed to this package. The extra is a JSON object
		// naming the sender id, the sender's name and the message type.
		Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(ctx().getPackageName())
				.putExtra("cn.jpush.android.MESSAGE", "明天放假")
				.putExtra("cn.jpush.android.EXTRA", "{\"fuid\":\"1002\",\"uname\":\"张敏\",\"msgtype\":\"通知\"}");
		NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
		ctx().sendBroadcast(push);
		idleFor(100);
		// Before any login the receiver posts no notification.
		assertTrue("no login: nothing is posted", shadowOf(nm).getAllNotifications().isEmpty());
		LoginTest.logIn("13800000001", "123456");
		// a tapped notification without its extra still opens the main screen
		ctx().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(ctx().getPackageName()));
		idleFor(100);
		// The tap on the notification is answered by starting MainActivity from the application
		// context.
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// the notice pseudo-conversation comes from the IM side: the app only replaces its line
		EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("旧通知", "item_notify"));
		ctx().sendBroadcast(push);
		idleFor(100);
		// After login the same push posts exactly one notification, whose text is the sender's
		// name, a full-width colon, then the message.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("张敏：明天放假", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
		boolean signalled = false;
		for (Intent sent : shadowOf(app()).getBroadcastIntents())
			signalled |= "net.obbelor.teacher.service.frame_home_receiver".equals(sent.getAction()) && sent.getIntExtra("TYPE", 0) == 4;
		assertTrue(signalled);
		EMConversation notices = EMClient.getInstance().chatManager().getConversation("item_notify");
		// The notice conversation still holds one message, because the push replaced the old line
		// rather than adding a second one.
		assertEquals(1, notices.getAllMessages().size());
		assertEquals("张敏：明天放假", notices.getLastMessage().getBody().getMessage());
		// Posting the notification also registers at least one notification channel.
		assertTrue(!shadowOf(nm).getNotificationChannels().isEmpty());
	}
}

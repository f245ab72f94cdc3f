/*
 * Robolectric tests for the contact screens, each logging in as one of two accounts and launching
 * screens through the base-class helpers. They cover the class contact list with sorting, pinyin
 * filtering, opening profiles and switching class through a popup. They also cover the grouped
 * address book and its search, and the child, family and teacher profiles with their call dialog
 * and chat intents. The last test covers the chat screen and the message centre. A click only
 * records the intent it starts; a test reaches the next screen by passing that intent to launch.
 */
package net.obbelor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.ChatActivity;
import com.easemob.chatuidemo.InteractActivity;


import net.obbelor.teacher.entities.AddressBookEntity;
import net.obbelor.teacher.entities.AddressBookGroupEntity;
import net.obbelor.teacher.service.UploadGrowthMessageService;

import org.junit.Test;

public class ContactsTest extends AppTestBase {

	/**
	 * Joins each item's name with single spaces and trims the trailing one, so five entries give
	 * one string with four spaces and an empty adapter gives an empty string. Every item is cast
	 * to AddressBookEntity, so any other item type throws ClassCastException.
	 */
	private static String names(ListAdapter adapter) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			names.append(((AddressBookEntity) adapter.getItem(i)).getName()).append(' ');
		return names.toString().trim();
	}

	/**
	 * Reads the label of the send button, which must be a ViewGroup whose first child is a
	 * TextView; any other layout throws ClassCastException.
	 */
	private static String sendLabel(Activity profile) {
		return ((TextView) ((ViewGroup) profile.findViewById(R.id.btn_send_msg)).getChildAt(0)).getText().toString();
	}

	@Test
	public void contactsListSortsFiltersAndSwitchesClass() throws Exception {
		LoginTest.logIn("13800000002", "654321");
		AddressActivity activity = (AddressActivity) openTab(launch(MainActivity.class), "contacts");
		ListView list = activity.findViewById(R.id.list);
		// The adapter is null until the contacts arrive, so the null check comes before the count;
		// the wait ends only once all five entries are in.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("小一班", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		// The expected order follows the pinyin of the surnames: chen, li, liu, zhang, zhao.
		assertEquals("陈小雨 李芳 刘天天 张敏 赵乐乐", names(list.getAdapter()));
		// The click passes a freshly built row view for position 1; the intent it starts is then
		// launched explicitly to reach the profile.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		TeacherInfoActivity teacher = launch(TeacherInfoActivity.class, shadowOf(activity).getNextStartedActivity());
		TextView role = teacher.findViewById(R.id.tv_type);
		waitFor(() -> "李芳".equals(((TextView) teacher.findViewById(R.id.tv_name)).getText().toString()));
		assertEquals("position 1 is a teacher", "老师", role.getText().toString());
		assertEquals("发消息", sendLabel(teacher));
		((EditText) activity.findViewById(R.id.filter_edit)).setText("zhao");
		assertEquals("赵乐乐", names(list.getAdapter()));
		((EditText) activity.findViewById(R.id.filter_edit)).setText("ZHAO");
		assertEquals("upper-case pinyin finds the same", "赵乐乐", names(list.getAdapter()));
		// After the filter only one entry is left, so position 0 is that student, whose intent
		// carries uid and class name.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(StudentInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("2003", profile.getStringExtra("uid"));
		assertEquals("小一班", profile.getStringExtra("groupName"));

		// The title opens a popup whose content view is the class ListView; choosing position 1
		// reloads the list, hence the wait for the second class's four names.
		activity.findViewById(R.id.tvTitle).performClick();
		ListView groups = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
		groups.performItemClick(null, 1, 1);
		waitFor(() -> names(list.getAdapter()).equals("孙可可 吴佳佳 张敏 周明明"));
		assertEquals("中二班", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void groupedAddressBookAndItsSearch() {
		LoginTest.logIn("13800000001", "123456");
		AddressBookActivity book = launch(AddressBookActivity.class);
		ExpandableListView tree = book.findViewById(R.id.elv_children);
		// This account has one class group with three children.
		waitFor(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() == 1);
		AddressBookGroupEntity group = (AddressBookGroupEntity) tree.getExpandableListAdapter().getGroup(0);
		assertEquals("小一班", group.getCname());
		assertEquals("its children", 3, tree.getExpandableListAdapter().getChildrenCount(0));
		book.findViewById(R.id.iv_back).performClick();
		assertTrue(book.isFinishing());

		AddressBookSearchActivity search = launch(AddressBookSearchActivity.class);
		ListView result = search.findViewById(R.id.lv_search_result);
		EditText text = search.findViewById(R.id.et_search);
		text.setText("乐");
		waitFor(() -> result.getAdapter() != null && result.getAdapter().getCount() == 1);
		assertEquals("赵乐乐", names(result.getAdapter()));
		// Clearing the search text empties the results rather than listing everyone.
		text.setText("");
		waitFor(() -> result.getAdapter().getCount() == 0);
	}

	@Test
	public void childProfileShowsDetailsAndCalls() {
		LoginTest.logIn("13800000001", "123456");
		// The student profile is opened directly with the extras the contact list would send: uid,
		// name and class name.
		Intent intent = new Intent(ctx(), StudentInfoActivity.class).putExtra("uid", "2001").putExtra("sname", "陈小雨")
				.putExtra("groupName", "小一班");
		StudentInfoActivity activity = launch(StudentInfoActivity.class, intent);
		TextView name = activity.findViewById(R.id.tv_name);
		waitFor(() -> "陈小雨".equals(name.getText().toString()));
		assertEquals("小一班", ((TextView) activity.findViewById(R.id.tv_class)).getText().toString());
		TextView phone = activity.findViewById(R.id.tv_phone);
		assertEquals("13900000001", phone.getText().toString());
		// Index 0 of the compound drawables is the left one, where the call icon sits.
		assertTrue("the call icon shows", phone.getCompoundDrawables()[0] != null);
		assertEquals("发消息", sendLabel(activity));
		phone.performClick();
		assertTrue(activity.mCallPhoneDialog.isShowing());
		activity.findViewById(R.id.btn_send_msg).performClick();
		Intent chat = nextStarted(activity);
		// For this child the family chat id is "f" followed by the uid.
		assertEquals("the family's chat", "f2001", chat.getStringExtra("userId"));
		assertEquals("陈小雨", chat.getStringExtra("NAME"));
	}

	@Test
	public void parentProfileShowsBothParents() {
		LoginTest.logIn("13800000002", "654321");
		// The upload service is made bindable before the growth feed opens through GrowthTest's
		// helper.
		bindable(UploadGrowthMessageService.class);
		GrowupActivity feed = GrowthTest.feed(12);
		ListView records = feed.findViewById(R.id.lv_growup);
		// the newest record of 中二班 is by 孙伟, 孙可可's father: his head opens the family's profile
		records.getAdapter().getView(0, null, records).findViewById(R.id.iv_head).performClick();
		FamilyInfoActivity activity = launch(FamilyInfoActivity.class, shadowOf(feed).getNextStartedActivity());
		TextView name = activity.findViewById(R.id.tv_name);
		waitFor(() -> "孙伟".equals(name.getText().toString()));
		assertEquals("13900000004", ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
		ListView parents = activity.findViewById(R.id.lv_parentinfo);
		// The parent list holds only the other parent, not the one whose profile is open.
		assertEquals(1, parents.getAdapter().getCount());
		View mother = parents.getAdapter().getView(0, null, parents);
		// The row joins the parent's name and role with two spaces.
		assertEquals("李娜  妈妈", ((TextView) mother.findViewById(R.id.tv_name)).getText().toString());
		assertNotNull("the plain head", ((ImageView) mother.findViewById(R.id.iv_head)).getDrawable());
		assertEquals("发消息", sendLabel(activity));
		ListView babies = activity.findViewById(R.id.lv_babyinfo);
		assertEquals("孙可可", ((TextView) babies.getAdapter().getView(0, null, babies).findViewById(R.id.tv_name)).getText().toString());

		FamilyInfoActivity motherPage = launch(FamilyInfoActivity.class, new Intent(ctx(), FamilyInfoActivity.class)
				.putExtra("uid", "3010").putExtra("isLookFather", false));
		waitFor(() -> "李娜".equals(((TextView) motherPage.findViewById(R.id.tv_name)).getText().toString()));
		assertEquals("13900000010", ((TextView) motherPage.findViewById(R.id.tv_phone)).getText().toString());
		motherPage.findViewById(R.id.tv_phone_relativeLayout).performClick();
		// Confirming in the call dialog starts an intent whose data is a tel: URI with the phone
		// number shown.
		motherPage.mCallPhoneDialog.findViewById(R.id.btn_common_bottom_ok).performClick();
		assertEquals("tel:13900000010", nextStarted(motherPage).getDataString());
		motherPage.findViewById(R.id.btn_send_msg).performClick();
		Intent chat = nextStarted(motherPage);
		// The chat id is not the page's uid with a prefix: uid 3010 maps to f2004.
		assertEquals("the mother's chat id", "f2004", chat.getStringExtra("userId"));
		assertEquals("李娜", chat.getStringExtra("NAME"));
	}

	@Test
	public void chatAndMessageCentre() {
		LoginTest.logIn("13800000001", "123456");
		TeacherInfoActivity profile = launch(TeacherInfoActivity.class, new Intent(ctx(), TeacherInfoActivity.class).putExtra("uid", "1002"));
		// llContent becomes visible only once the profile has loaded, so the send button is not
		// pressed earlier.
		waitFor(() -> profile.findViewById(R.id.llContent).getVisibility() == View.VISIBLE);
		profile.findViewById(R.id.btn_send_msg).performClick();
		ChatActivity chat = launch(ChatActivity.class, nextStarted(profile));
		assertEquals("张敏", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
		ListView lines = chat.findViewById(R.id.list);
		chat.findViewById(R.id.btn_send).performClick();
		// An empty input adds no line to the chat.
		assertEquals("an empty message is not sent", 0, lines.getAdapter().getCount());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天见");
		chat.findViewById(R.id.btn_send).performClick();
		// The adapter items are the sent texts themselves.
		assertEquals("明天见", lines.getAdapter().getItem(0));

		InteractActivity centre = launch(InteractActivity.class);
		ListView list = centre.findViewById(R.id.list);
		// The message centre has eight header rows; the wait lasts until all of them are added.
		waitFor(() -> list.getHeaderViewsCount() == 8);
		String latest = ((TextView) list.findViewById(R.id.ITEM_NOTIFY).findViewById(R.id.message)).getText().toString();
		assertTrue(latest, latest.startsWith("张敏：本周五下午三点全园举行消防演练"));
		assertEquals("the latest teacher column item", "入园焦虑怎么办",
				((TextView) list.findViewById(R.id.ITEM_SPECIAL_COLUMN).findViewById(R.id.message)).getText().toString());
		// The first conversation row sits right after the headers, so its position equals the
		// header count.
		int row = list.getHeaderViewsCount();
		View conversation = list.getAdapter().getView(row, null, list);
		assertEquals("张敏", ((TextView) conversation.findViewById(R.id.name)).getText().toString());
		assertNotNull("the peer's head (the plain one)", ((ImageView) conversation.findViewById(R.id.avatar)).getDrawable());
		list.performItemClick(conversation, row, 0);
		Intent opened = shadowOf(centre).getNextStartedActivity();
		// A teacher's chat id is "t" followed by the uid.
		assertEquals("t1002", opened.getStringExtra("userId"));
		assertEquals("张敏", opened.getStringExtra("NAME"));
		View broadcast = list.findViewById(R.id.ITEM_BROADCAST);
		// The broadcast header at position 1 opens the broadcast editor.
		list.performItemClick(broadcast, 1, 0);
		assertEquals(WriteBroadcastActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

		launch(SettingActivity.class).findViewById(R.id.setting_logout).performClick();
		LoginTest.logIn("13800000002", "654321");
		ListView other = launch(InteractActivity.class).findViewById(R.id.list);
		waitFor(() -> other.getHeaderViewsCount() == 8);
		// The adapter count includes the headers, so eight means no conversation rows for this
		// account.
		assertEquals("the other teacher has no chats", 8, other.getAdapter().getCount());
	}
}

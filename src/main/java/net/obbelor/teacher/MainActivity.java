/*
 * Hosts the app's four bottom tabs, each running its own activity inside a TabHost, and keeps the
 * message tab's unread badge current. onCreate restores the saved login, builds the tabs,
 * registers a receiver for the frame-home broadcast and fills the badge once. Every later
 * broadcast recomputes the badge from the chat SDK's conversations, and onDestroy unregisters the
 * receiver.
 */
package net.obbelor.teacher;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.easemob.chatuidemo.InteractActivity;
import com.hyphenate.chat.EMConversation;

import net.obbelor.teacher.utils.Properties;

/**
 * 主界面：底部标签页（消息、通讯录、成长、我的），接收 frame_home_receiver 广播刷新未读数。
 */
public class MainActivity extends TabActivity {

	private TabHost mTabHost;
	private TextView mUnreadLabel;

	/**
	 * Each broadcast only triggers a recount; the intent's extras are not read.
	 */
	private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUnreadLabel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ObbelorApplication.restoreLogin(getSharedPreferences("obbelor_teacher", MODE_PRIVATE));
		mTabHost = getTabHost();
		// Only the message tab's indicator is kept, because its tab_unread view is the badge that
		// updateUnreadLabel writes.
		mUnreadLabel = (TextView) addTab("message", R.string.tab_message, InteractActivity.class).findViewById(R.id.tab_unread);
		addTab("contacts", R.string.tab_contacts, AddressActivity.class);
		addTab("growth", R.string.tab_growth, GrowupClassActivity.class);
		addTab("me", R.string.tab_me, MyActivity.class);
		IntentFilter filter = new IntentFilter(Properties.FRAME_HOME_RECEIVER);
		// The registerReceiver overload that takes an export flag exists only from API 33, so
		// earlier versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(homeReceiver, filter, RECEIVER_EXPORTED);
		else
			registerReceiver(homeReceiver, filter);
		updateUnreadLabel();
	}

	private View addTab(String tag, int labelRes, Class<?> cls) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
		((TextView) indicator.findViewById(R.id.tab_label)).setText(labelRes);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, cls)));
		return indicator;
	}

	/** 统计所有会话的未读消息数，显示在消息标签上 */
	public void updateUnreadLabel() {
		// Guards calls that arrive before onCreate has built the message tab.
		if (mUnreadLabel == null)
			return;
		int count = 0;
		for (EMConversation c : EMClient.getInstance().chatManager().getAllConversations().values())
			count += c.getUnreadMsgCount();
		mUnreadLabel.setText(String.valueOf(count));
		// Example: conversations with 3, 0 and 2 unread give a visible "5"; a total of 0 hides the
		// badge instead of showing "0".
		mUnreadLabel.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(homeReceiver);
		super.onDestroy();
	}
}

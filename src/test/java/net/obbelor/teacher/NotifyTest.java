package net.obbelor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.obbelor.teacher.entities.NotifyList;
import net.obbelor.teacher.entities.Receipt;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.utils.AppSetting;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class NotifyTest extends AppTestBase {

	/** Each test starts from the seed: notice 1 (stuck, by 张敏 to both classes), notice 2 (by 李芳 to 小一班). */
	@Before
	public void freshServer() throws Exception {
		server.stop();
		server = StubServer.start(0);
		HttpConstants.GET_API = "http://127.0.0.1:" + server.port();
	}

	private static void logIn(String user, String password) {
		LoginTest.logIn(user, password);
		ObbelorApplication.restoreLogin(ctx().getSharedPreferences("obbelor_teacher", Context.MODE_PRIVATE));
	}

	@Test
	public void broadcastGoesToTheTappedClassOnly() {
		logIn("13800000002", "654321");
		WriteBroadcastActivity activity = launch(WriteBroadcastActivity.class);
		activity.findViewById(R.id.t_writenotifysend).performClick();
		assertEquals(activity.getString(R.string.message_not_null), ShadowToast.getTextOfLatestToast());
		GridView classes = activity.findViewById(R.id.sendpersonListGridView);
		ListAdapter adapter = classes.getAdapter();
		assertEquals(2, adapter.getCount());
		adapter.getView(1, null, classes).findViewById(R.id.t_rolePerson).performClick();
		((EditText) activity.findViewById(R.id.sendComent)).setText("明天下雨，请带伞");
		activity.findViewById(R.id.t_writenotifysend).performClick();
		waitFor(() -> server.store.data.getAsJsonArray("broadcasts").size() == 1);
		JsonObject sent = server.store.data.getAsJsonArray("broadcasts").get(0).getAsJsonObject();
		assertEquals("[\"12\"]", sent.get("cids").toString());
		waitFor(() -> "广播发送成功！".equals(ShadowToast.getTextOfLatestToast()));
	}
}

package net.obbelor.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.obbelor.teacher.db.DBAdapter;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.utils.QiNiuManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.StubServer;

/** Robolectric tests against the stub server on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;


	@AfterClass
	public static void stopServer() {
		server.stop();
		server = null;
	}

	/**
	 * Each test starts as a fresh install (no login in memory, no IM login or chats, no shared
	 * database connection, no cached address book or upload tokens) against a new stub server seeded afresh, with the app pointed at it.
	 */
	@Before
	public void freshInstall() throws Exception {
		if (server != null)
			server.stop();
		server = StubServer.start(0);
		HttpConstants.GET_API = "http://127.0.0.1:" + server.port();
		PortraitBaseActivity.sAddressBookList = null;
		QiNiuManager.map.clear();
		ObbelorApplication.token = null;
		ObbelorApplication.uid = 0;
		ObbelorApplication.get_role = "0";
		ObbelorApplication.UserMold = 0;
		ObbelorApplication.attend = 0;
		for (String name : new String[] { "db", "dbHelper", "mCtx" }) {
			Field f = DBAdapter.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		Field count = DBAdapter.class.getDeclaredField("mDBCount");
		count.setAccessible(true);
		count.setInt(null, 0);
		// nor an IM login and its chats
		Field user = EMClient.class.getDeclaredField("currentUser");
		user.setAccessible(true);
		user.set(EMClient.getInstance(), null);
		Field chats = EMClient.class.getDeclaredField("chatManagers");
		chats.setAccessible(true);
		((Map<?, ?>) chats.get(EMClient.getInstance())).clear();
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (and lets background threads answer) until cond holds; fails after 15 s. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The next activity that from started, or null. */
	protected static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The screen of a main-screen tab. Robolectric stands in for TabHost and embeds no child
	 * screens, so the tab's own intent is launched on its own.
	 */
	protected static Activity openTab(MainActivity main, String tag) throws Exception {
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	protected static Context ctx() {
		return app();
	}

	protected static JsonArray section(String name) {
		return server.store.data.getAsJsonArray(name);
	}

	/** Logs a teacher in through the login screen by account; returns the teacher's record on the server. */
	protected static JsonObject session(String account) {
		JsonObject teacher = server.store.where("teachers", "account", account).get(0);
		LoginTest.logIn(account, teacher.get("password").getAsString());
		return teacher;
	}

	/** Services that bindable started; each test's are destroyed after it, as the system stops them. */
	private static final List<ServiceController<?>> services = new ArrayList<>();

	@After
	public void stopServices() {
		for (ServiceController<?> service : services)
			service.destroy();
		services.clear();
	}

	/** Lets bindService(new Intent(context, cls)) reach a started instance of the service. */
	protected static <S extends Service> void bindable(Class<S> cls) {
		ServiceController<S> controller = Robolectric.buildService(cls).create();
		services.add(controller);
		Service service = controller.get();
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), cls),
				new ComponentName(app(), cls), service.onBind(null));
	}
}

/*
 * Tests what the start screen opens. On a first run it routes to the three welcome pages, and a
 * tap on the last page leads to login. With a stored login it goes to the main screen and uploads
 * any crash log found on disk. The second test also checks the state restored from that login: the
 * saved uid and token, the static role, and the growth tab of the main screen.
 */
package net.obbelor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileWriter;

import net.obbelor.teacher.utils.AppSetting;
import net.obbelor.teacher.utils.FileManager;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsTheWelcomePagesThenLogin() {
		StartActivity start = launch(StartActivity.class);
		// Advancing the clock by one second lets the start screen's delayed routing run before the
		// next started activity is read.
		idleFor(1000);
		Intent next = nextStarted(start);
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		// Merely routing to the welcome pages does not mark them as seen.
		assertFalse("the welcome pages show once", AppSetting.getInstance(ctx()).isWelcomed());

		WelcomeActivity welcome = launch(WelcomeActivity.class, next);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		idleFor(500);
		// Only the pages the pager has created are its children. The one with a click listener,
		// the last page after setCurrentItem(2), is tapped.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.hasOnClickListeners())
				page.performClick();
		}
		assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void storedLoginOpensTheMainScreenAndUploadsCrashLogs() throws Exception {
		LoginTest.logIn("13800000001", "123456");
		// The log is written into the crash folder before launch, so the start screen finds it and
		// uploads it.
		File crash = new File(FileManager.SDPATH_CRASH, "crash-1.log");
		crash.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(crash)) {
			w.write("java.lang.NullPointerException at somewhere");
		}

		StartActivity start = launch(StartActivity.class);
		idleFor(1000);
		assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
		// The file is deleted once it has been uploaded, so its disappearance marks the end of the
		// upload.
		waitFor(() -> !crash.exists());
		// The uid is stored as a string in the preferences and is parsed here to key the server's
		// crash logs; "0" is used only if it is absent.
		long uid = Long.parseLong(ctx().getSharedPreferences("obbelor_teacher", Context.MODE_PRIVATE).getString("uid", "0"));
		assertEquals("java.lang.NullPointerException at somewhere",
				new String(server.store.crashLogs.get(uid).get(0).bytes, "UTF-8"));
		// Launching the start screen with a stored login sets the static role from the saved data.
		assertEquals("the role is restored from the stored login", "1", ObbelorApplication.get_role);

		MainActivity main = launch(MainActivity.class);
		assertEquals(ObbelorApplication.token, ctx().getSharedPreferences("obbelor_teacher", Context.MODE_PRIVATE).getString("token", null));
		assertTrue(openTab(main, "growth") instanceof GrowupClassActivity);
	}
}

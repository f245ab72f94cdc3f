/*
 * Robolectric tests of the login screen, plus static helpers that other test classes use to get a
 * session. logIn types the credentials, clicks login and waits until the screen starts its next
 * activity. It then restores the application's login statics from the "obbelor_teacher"
 * preferences, as the main screen would, because that screen is never launched here. The tests
 * check the stored token against the server, what the preferences keep, the prompt and error
 * toasts, and the remembered-account list.
 */
package net.obbelor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import net.obbelor.teacher.utils.AppSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/** Logs in through the login screen and returns it once it has opened the main screen. */
	static LoginActivity logIn(String user, String password) {
		AppSetting.getInstance(ctx()).setWelcomed(false);
		// Each call launches a new login screen with the welcomed flag cleared, then runs the
		// shared steps below.
		return logIn(launch(LoginActivity.class), user, password);
	}

	/** Logs in on an open login screen, as logIn(user, password) does. */
	static LoginActivity logIn(LoginActivity login, String user, String password) {
		type(login, user, password);
		login.findViewById(R.id.btn_login).performClick();
		// Polling getNextStartedActivity also takes that intent off the queue, so callers do not
		// see it again through nextStarted.
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
		// as the main screen that the login opens does
		ObbelorApplication.restoreLogin(ctx().getSharedPreferences("obbelor_teacher", Context.MODE_PRIVATE));
		return login;
	}

	/**
	 * Only fills the two fields; clicking login is left to the caller.
	 */
	static void type(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.txtUsername)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
	}

	@Test
	public void seededTeacherLogsInToTheMainScreen() {
		// A successful login finishes the screen. It stores a token in the preferences that the
		// server maps to a user, sets role "1", and the app registers for push on the server.
		LoginActivity login = logIn("13800000001", "123456");
		assertTrue(login.isFinishing());
		String token = ctx().getSharedPreferences("obbelor_teacher", Context.MODE_PRIVATE).getString("token", null);
		assertNotNull(server.store.userByToken(token));
		assertEquals("1", ObbelorApplication.get_role);
		waitFor(() -> !server.store.pushRegistrations.isEmpty());
	}

	@Test
	public void withoutTheSaveBoxNoPasswordIsKept() {
		LoginActivity login = launch(LoginActivity.class);
		((CheckBox) login.findViewById(R.id.savePasswordCB)).setChecked(false);
		logIn(login, "13800000001", "123456");
		SharedPreferences preferences = ctx().getSharedPreferences("obbelor_teacher", Context.MODE_PRIVATE);
		assertEquals("", preferences.getString("userpass", ""));
		ChangepwdActivity change = launch(ChangepwdActivity.class);
		((EditText) change.findViewById(R.id.et_oldpwd)).setText("123456");
		((EditText) change.findViewById(R.id.et_newpwd)).setText("lifang88");
		((EditText) change.findViewById(R.id.et_repeatpwd)).setText("lifang88");
		change.findViewById(R.id.btn_save).performClick();
		waitFor(change::isFinishing);
		assertEquals("nor after a password change", "", preferences.getString("userpass", ""));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = launch(LoginActivity.class);
		type(login, "13800000001", "wrong");
		login.findViewById(R.id.btn_login).performClick();
		// The error comes from the server asynchronously, so the test waits for any toast and then
		// compares its text.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldsArePrompted() {
		LoginActivity login = launch(LoginActivity.class);
		// Empty fields are refused before any request, so each toast appears right after the
		// click: password first, then username.
		type(login, "13800000001", "");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.please_input_password), ShadowToast.getTextOfLatestToast());
		type(login, "", "123456");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.pleaase_input_username), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rememberedAccountsCanBePickedAndDeleted() {
		// Two logins leave two remembered accounts, and the newer one fills the username field of
		// a fresh login screen.
		logIn("13800000001", "123456");
		logIn("13800000002", "654321");
		LoginActivity login = launch(LoginActivity.class);
		EditText user = (EditText) login.findViewById(R.id.txtUsername);
		assertEquals("the latest account comes first", "13800000002", user.getText().toString());

		login.findViewById(R.id.icon_moreuser).performClick();
		ListView list = (ListView) login.popupWindow.getContentView();
		assertEquals(2, list.getAdapter().getCount());
		// Picking position 1, the older account, fills both its username and its saved password.
		list.performItemClick(null, 1, 1);
		assertEquals("13800000001", user.getText().toString());
		assertEquals("123456", ((EditText) login.findViewById(R.id.txtPassword)).getText().toString());

		// The delete icon on row 0 removes that account. The new login screen reloads the static
		// userlist, which now holds 1 entry.
		list.getAdapter().getView(0, null, list).findViewById(R.id.mobie_del).performClick();
		launch(LoginActivity.class);
		assertEquals("the deleted account is gone from the database", 1, LoginActivity.userlist.size());
	}
}

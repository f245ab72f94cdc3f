/*
 * Robolectric tests that drive the account screens by typing into and clicking their views. They
 * wait for the stub server's asynchronous answers, then check both the screen and the server's
 * JSON store. Screens that start one another are launched one at a time from the intent the
 * previous screen started, and results are handed back with receiveResult. sentCode reads
 * verification codes from the store's outbox, so each flow first makes the app request a code and
 * then types it. Several tests submit a wrong value first to check the rejection toast before
 * taking the successful path.
 */
package net.obbelor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.Supplier;

import net.obbelor.teacher.service.UpdateBarService;
import net.obbelor.teacher.utils.FileManager;
import net.obbelor.teacher.utils.QiNiuManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registration, password reset and change, binding, changing the phone and the profile against the stub server. */
public class AccountTest extends AppTestBase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		// performClick runs the click listener at once on this thread; any network answer still
		// has to be waited for.
		a.findViewById(id).performClick();
	}

	private static void waitForToast(int resId) {
		// Only the latest toast is compared, so a toast shown after the expected one hides it.
		waitFor(() -> app().getString(resId).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The code the server last sent by SMS or e-mail to the address. */
	private static String sentCode(String address) {
		// get returns null for an address with no code yet, so this must follow a request the
		// server has answered.
		return server.store.data.getAsJsonObject("outbox").get(address).getAsString();
	}

	/** Waits for the input dialog, then types the text into it and confirms. */
	private static void answerDialog(Supplier<String> text) {
		// The dialog is matched by its et_input field, which tells the input dialog apart from
		// other dialogs. The text is read only after the dialog shows, so a code sent in the
		// meantime is found.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.et_input) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_input)).setText(text.get());
		dialog.findViewById(R.id.btn_common_bottom_ok).performClick();
	}

	private static void assertLogsIn(String username, String password) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.txtUsername, username);
		type(login, R.id.txtPassword, password);
		click(login, R.id.btn_login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// A successful login is judged by MainActivity being the next activity started.
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	private static void clickRow(Activity a, int listId, int position) {
		ListView list = a.findViewById(listId);
		// The adapter builds the row view passed to performItemClick, and the position doubles as
		// the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void registerLogInThenOnboard() throws Exception {
		RegisterActivity step1 = launch(RegisterActivity.class);
		type(step1, R.id.mobile, "13700000001");
		click(step1, R.id.bt_getverification);
		waitFor(() -> !step1.findViewById(R.id.bt_getverification).isEnabled());
		// A wrong code goes in first, to check it is rejected before the real code is typed.
		type(step1, R.id.vericafition, "1");
		click(step1, R.id.goregister);
		waitForToast(R.string.verification_error);
		type(step1, R.id.vericafition, sentCode("13700000001"));
		click(step1, R.id.goregister);
		// Step two is launched with the intent that step one started, so it gets the same extras.
		RegisterActivity2 step2 = launch(RegisterActivity2.class, nextStarted(step1));
		type(step2, R.id.ed_babyname, "王小宝");
		type(step2, R.id.ed_password, "baby123");
		click(step2, R.id.register);
		waitFor(step2::isFinishing);
		Intent complete = nextStarted(step2);
		assertEquals(RegisterCompleteActivity.class.getName(), complete.getComponent().getClassName());
		assertLogsIn("13700000001", "baby123"); // before joining a class
		openTab(launch(MainActivity.class), "me");
		Activity me = openTab(launch(MainActivity.class), "me"); // the tab again: the column flags are held
		assertEquals("not a teacher's account: no album row", View.GONE, me.findViewById(R.id.activity_babyphotobook_relat).getVisibility());

		RegisterCompleteActivity done = launch(RegisterCompleteActivity.class, complete);
		click(done, R.id.join_preschool);
		JoinPreschoolActivity join = launch(JoinPreschoolActivity.class, nextStarted(done));
		click(join, R.id.tv_region);
		Intent pick = nextStarted(join);
		ChooseAddressActivity region = launch(ChooseAddressActivity.class, pick);
		ListView regions = region.findViewById(R.id.addresslist);
		waitFor(() -> regions.getAdapter() != null);
		clickRow(region, R.id.addresslist, 2); // 广东省
		clickRow(region, R.id.addresslist, 1); // 深圳市
		clickRow(region, R.id.addresslist, 1); // 南山区
		// The picker's result code and intent are handed to the join screen by hand, because the
		// two activities were built separately.
		shadowOf(join).receiveResult(pick, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
		assertEquals("广东省深圳市南山区", ((TextView) join.findViewById(R.id.tv_region)).getText().toString());
		ListView rows = join.findViewById(R.id.lv_join);
		// The list first shows one row; clicking it leads to a list of two rows, and the first of
		// those is picked.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		clickRow(join, R.id.lv_join, 0);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		clickRow(join, R.id.lv_join, 0);
		waitFor(join::isFinishing);

		click(done, R.id.complete_own_detail);
		CompleteOwnDetailActivity parent = launch(CompleteOwnDetailActivity.class, nextStarted(done));
		type(parent, R.id.txt_name, "王大明");
		click(parent, R.id.btn_next);
		waitFor(parent::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted(parent).getComponent().getClassName());
		// The store now holds the child with cid 11 and the parent's name under member 1.
		JsonObject child = server.store.where("children", "mobile", "13700000001").get(0);
		assertEquals("11", child.get("cid").getAsString());
		assertEquals("王大明", child.getAsJsonObject("members").getAsJsonObject("1").get("name").getAsString());
		click(done, R.id.btn_next);
		IdentitySelectActivity identity = launch(IdentitySelectActivity.class, nextStarted(done));
		click(identity, R.id.t_identity_mother);
		// Choosing mother stores familyRole 1 in the app's preferences.
		assertEquals(1, app().getSharedPreferences("obbelor_teacher", 0).getInt("familyRole", -1));
		assertEquals(MainActivity.class.getName(), nextStarted(identity).getComponent().getClassName());
	}

	@Test
	public void forgotPasswordResetByEmailThenLogIn() {
		ForgetPwdActivity forget = launch(ForgetPwdActivity.class);
		click(forget, R.id.btn_forget_email_reset);
		answerDialog(() -> "zhangmin@example.com");
		waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
		ForgetPwdResetActivity reset = launch(ForgetPwdResetActivity.class, nextStarted(forget));
		type(reset, R.id.et_input_new_pwd, "newpass9");
		type(reset, R.id.et_input_new_pwd_again, "newpass9");
		// 000 is rejected before the code from the outbox is typed.
		type(reset, R.id.et_input_vcode, "000");
		click(reset, R.id.btn_confirm);
		waitForToast(R.string.vcode_incorrect);
		type(reset, R.id.et_input_vcode, sentCode("zhangmin@example.com"));
		click(reset, R.id.btn_confirm);
		waitFor(reset::isFinishing);
		assertLogsIn("zhangmin", "newpass9");
	}

	@Test
	public void unbindAndBindMobile() {
		JsonObject teacher = session("lifang");
		waitFor(() -> app().getSharedPreferences("obbelor_teacher", 0).contains("mobile1001")); // the login stores the binding
		SettingActivity setting = launch(SettingActivity.class);
		click(setting, R.id.setting_unbind_mobile);
		// An empty code is refused with vcode_is_empty. The second try uses the code sent to the
		// bound number 13800000001.
		answerDialog(() -> "");
		waitForToast(R.string.vcode_is_empty);
		click(setting, R.id.setting_unbind_mobile);
		answerDialog(() -> sentCode("13800000001"));
		waitForToast(R.string.unbind_success);
		// teacher is the object that session returned, and the assertion relies on it showing the
		// stub server's later change.
		assertEquals("", teacher.get("mobile").getAsString());

		click(setting, R.id.setting_bind_mobile);
		BindActivity bind = launch(BindActivity.class, nextStarted(setting));
		click(bind, R.id.btn_bind_confirm);
		answerDialog(() -> "13811112222");
		waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
		BindConfirmActivity confirm = launch(BindConfirmActivity.class, nextStarted(bind));
		type(confirm, R.id.et_input_vcode, sentCode("13811112222"));
		click(confirm, R.id.btn_bind_confirm);
		waitForToast(R.string.bind_success);
		assertEquals("13811112222", teacher.get("mobile").getAsString());
	}

	@Test
	public void checkVersionAndDownloadUpdate() throws Exception {
		session("lifang");
		SettingActivity setting = launch(SettingActivity.class);
		click(setting, R.id.setting_check_version);
		// The progress dialog gives way to the version dialog once the server answers.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		Intent download = shadowOf(app()).getNextStartedService();
		File apk = new File(FileManager.SDPATH, "obbelor-teacher-1.1.apk");
		// Moving the app folder aside makes the download create the folder itself; the nanoTime
		// suffix keeps the new name unique.
		apk.getParentFile().renameTo(new File(apk.getParent() + System.nanoTime())); // no app folder, as on a fresh install
		// The service is built and run here by hand from the intent the settings screen sent.
		Robolectric.buildService(UpdateBarService.class, download).create().startCommand(0, 1);
		// An activity start marks the end of the download, after which the file's text is
		// compared.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals("stand-in update package, version 1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void logOutFromSettings() {
		session("lifang");
		String token = app().getSharedPreferences("obbelor_teacher", 0).getString("token", null);
		SettingActivity setting = launch(SettingActivity.class);
		click(setting, R.id.setting_logout);
		assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
		assertEquals(null, app().getSharedPreferences("obbelor_teacher", 0).getString("token", null));
		// The local token is cleared at once, while the server drops it later, hence the wait.
		waitFor(() -> server.store.userByToken(token) == null);
	}

	@Test
	public void changeBoundPhone() {
		JsonObject teacher = session("zhangmin");
		ModifyPhoneActivity modify = launch(ModifyPhoneActivity.class);
		type(modify, R.id.et_new_phone, "1381234");
		click(modify, R.id.tv_sms_code);
		// 1381234 has only seven digits and is refused before any code is requested.
		waitForToast(R.string.mobile_incorrect);
		type(modify, R.id.et_new_phone, "13899990000");
		click(modify, R.id.tv_sms_code);
		// Waiting for the outbox entry makes sure sentCode finds a code.
		waitFor(() -> server.store.data.getAsJsonObject("outbox").has("13899990000"));
		type(modify, R.id.input_sms_code_text, sentCode("13899990000"));
		click(modify, R.id.btn_modify_phone);
		waitFor(modify::isFinishing);
		assertEquals("13899990000", teacher.get("mobile").getAsString());
	}

	@Test
	public void changePasswordThenLogIn() {
		session("lifang");
		ChangepwdActivity change = launch(ChangepwdActivity.class);
		type(change, R.id.et_oldpwd, "wrong1");
		type(change, R.id.et_newpwd, "lifang88");
		type(change, R.id.et_repeatpwd, "lifang88");
		click(change, R.id.btn_save);
		// wrong1 is refused. 123456 is lifang's password in the stub data, and the new password
		// must then work for login.
		waitForToast(R.string.modify_pwd_fail);
		type(change, R.id.et_oldpwd, "123456");
		click(change, R.id.btn_save);
		waitFor(change::isFinishing);
		assertLogsIn("lifang", "lifang88");
	}

	@Test
	public void inviteTheOtherParent() {
		JsonObject teacher = session("lifang");
		// Choosing father first makes the mother the parent to invite; her row is the second child
		// of ll.
		click(launch(IdentitySelectActivity.class), R.id.t_identity_father);
		InviteActivity invite = launch(InviteActivity.class);
		ViewGroup mother = (ViewGroup) ((ViewGroup) invite.findViewById(R.id.ll)).getChildAt(1);
		invite.onClick(mother);
		// The opened row holds an input group: child 0 is the number field and child 1 the send
		// button.
		ViewGroup input = (ViewGroup) mother.getChildAt(1);
		((EditText) input.getChildAt(0)).setText("139");
		invite.onClick(input.getChildAt(1));
		waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) input.getChildAt(0)).setText("13912345678");
		invite.onClick(input.getChildAt(1));
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13912345678", teacher.getAsJsonArray("invited").get(0).getAsString());
	}

	@Test
	public void changeAvatarFromCamera() throws Exception {
		JsonObject teacher = session("lifang");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TeacherSettingActivity setting = launch(TeacherSettingActivity.class);
		waitFor(() -> QiNiuManager.getInstance().isHasToken());
		click(setting, R.id.rl_teacher);
		// Item 0 of the chooser is expected to start the camera, and that intent carries the
		// output file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = nextStarted(setting);
		// A cancelled capture must not lead to any further activity.
		shadowOf(setting).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertEquals(null, nextStarted(setting));
		try (FileOutputStream photo = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			// An 8x8 PNG is written where the camera was told to save its photo.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		}
		click(setting, R.id.rl_teacher);
		shadowOf(setting).receiveResult(capture, Activity.RESULT_OK, null);
		// The OK capture result is expected to start the crop intent, and the crop's OK result the
		// upload.
		shadowOf(setting).receiveResult(nextStarted(setting), Activity.RESULT_OK, null);
		waitForToast(R.string.pic_loading_success);
		String head = app().getSharedPreferences("obbelor_teacher", 0).getString("login_user_head", "");
		// The saved head URL must sit under the avatar bucket's domain and match the server
		// record.
		assertTrue(head.startsWith(QiNiuManager.getInstance().getDomain("avatar") + "/"));
		assertEquals(head, teacher.get("head").getAsString());
	}

	@Test
	public void completeProfileReachesServer() {
		JsonObject teacher = session("lifang");
		CompleteDataActivity profile = launch(CompleteDataActivity.class);
		long start = System.currentTimeMillis();
		EditText name = profile.findViewById(R.id.txt_name);
		// Waiting up to 2 seconds for the loaded name keeps the profile load from overwriting the
		// text typed next.
		waitFor(() -> name.length() > 0 || System.currentTimeMillis() - start > 2000); // the profile load fills it
		type(profile, R.id.txt_name, "");
		click(profile, R.id.btn_save);
		waitForToast(R.string.please_input_name);
		type(profile, R.id.txt_name, "李芳芳");
		((TextView) profile.findViewById(R.id.txt_birthday)).setText("1990/05/01");
		click(profile, R.id.tv_sex);
		click(profile, R.id.btn_save);
		waitFor(profile::isFinishing);
		assertEquals("李芳芳", teacher.get("name").getAsString());
		assertEquals("toggled from the stored female", 0, teacher.get("sex").getAsInt());
		assertEquals("1990/05/01", teacher.get("birthday").getAsString());

		CompleteDataActivity again = launch(CompleteDataActivity.class);
		// The server is stopped after this screen has launched, so the save request is the one
		// that fails.
		server.stop();
		type(again, R.id.txt_name, "李芳");
		((TextView) again.findViewById(R.id.txt_birthday)).setText("1990/05/01");
		click(again, R.id.btn_save);
		waitForToast(R.string.save_fail);
		assertFalse("a save that failed stays open", again.isFinishing());
	}
}

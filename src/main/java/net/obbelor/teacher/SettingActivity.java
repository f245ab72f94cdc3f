/*
 * Settings screen whose rows either start other activities or run server calls on worker threads.
 * Every worker reports to mHandler with a message code, and mHandler closes the progress dialog
 * before acting. Unbinding takes two steps that share mUnbindFlag: sendUnbind asks for a code (1
 * or -1), then the code dialog submits it (4 or -4), and success clears the stored binding and
 * refreshes the rows. The version check sends code 5 with the server's VersionEntity. Logout
 * clears local login data at once while the server call runs in the background.
 */
package net.obbelor.teacher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.obbelor.teacher.entities.VersionEntity;
import net.obbelor.teacher.service.UpdateBarService;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 设置：修改密码、绑定/解绑手机与邮箱、修改手机号、邀请家人、帮助、关于、检查更新、退出登录
 */
public class SettingActivity extends PortraitBaseActivity implements View.OnClickListener {

	/**
	 * Each id here also needs a case in onClick, or its click does nothing.
	 */
	private static final int[] ROWS = { R.id.ivBack, R.id.setting_change_pwd, R.id.setting_bind_mobile,
			R.id.setting_unbind_mobile, R.id.setting_modify_phone, R.id.setting_bind_email, R.id.setting_unbind_email,
			R.id.setting_invite, R.id.setting_help, R.id.setting_about, R.id.setting_check_version, R.id.setting_logout };

	/** 正在解绑的类型：Properties.UNBIND_MOBILE 或 UNBIND_EMAIL */
	private String mUnbindFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.setting);
		for (int id : ROWS)
			findViewById(id).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume, so a binding finished in BindActivity shows as soon as the
		// user comes back.
		refreshBindRows();
	}

	private void refreshBindRows() {
		// 已绑定的显示解绑，未绑定的显示绑定（绑定信息存于 mobile+uid、email+uid）
		boolean mobile = !Utils.isEmptyString(preferences.getString("mobile" + uid, ""));
		boolean email = !Utils.isEmptyString(preferences.getString("email" + uid, ""));
		findViewById(R.id.setting_bind_mobile).setVisibility(mobile ? View.GONE : View.VISIBLE);
		findViewById(R.id.setting_unbind_mobile).setVisibility(mobile ? View.VISIBLE : View.GONE);
		findViewById(R.id.setting_bind_email).setVisibility(email ? View.GONE : View.VISIBLE);
		findViewById(R.id.setting_unbind_email).setVisibility(email ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.setting_change_pwd:
			setIntentFormTo(this, ChangepwdActivity.class);
			break;
		case R.id.setting_bind_mobile:
			startBind(Properties.BIND_MOBILE);
			break;
		case R.id.setting_bind_email:
			startBind(Properties.BIND_EMAIL);
			break;
		case R.id.setting_unbind_mobile:
			sendUnbind(Properties.UNBIND_MOBILE);
			break;
		case R.id.setting_unbind_email:
			sendUnbind(Properties.UNBIND_EMAIL);
			break;
		case R.id.setting_modify_phone:
			setIntentFormTo(this, ModifyPhoneActivity.class);
			break;
		case R.id.setting_invite:
			setIntentFormTo(this, InviteActivity.class);
			break;
		case R.id.setting_help:
			setIntentFormTo(this, HelpActivity.class);
			break;
		case R.id.setting_about:
			setIntentFormTo(new Intent(this, WelcomeActivity.class).putExtra("is_from_about", true));
			break;
		case R.id.setting_check_version:
			showProgressDialog(this, "", getString(R.string.loaddingdata), new Thread(new Runnable() {
				public void run() {
					// The VersionEntity, possibly null, travels as msg.obj under code 5.
					mHandler.obtainMessage(5, obbelor.getLastVersionFromServer(getInstanceParamsByToken())).sendToTarget();
				}
			}));
			break;
		case R.id.setting_logout:
			logout();
			break;
		default:
			break;
		}
	}

	private void startBind(String flag) {
		setIntentFormTo(new Intent(this, BindActivity.class).putExtra("bind_flag", flag));
	}

	/** 第一步：请服务器向已绑定的手机或邮箱发送解绑验证码 */
	private void sendUnbind(String flag) {
		// Kept in a field because the code dialog and the handler later need to know which binding
		// is being removed.
		mUnbindFlag = flag;
		showProgressDialog(this, "", getString(R.string.commiting_message_please_wait), new Thread(new Runnable() {
			public void run() {
				boolean sent = Properties.UNBIND_MOBILE.equals(mUnbindFlag)
						? obbelor.sendMoblieUnBindSms(getInstanceParamsByToken())
						: obbelor.sendEmailUnBindMsg(getInstanceParamsByToken());
				// Code 1 opens the code dialog; -1 falls to the handler's default branch, which
				// shows the server error.
				mHandler.sendEmptyMessage(sent ? 1 : -1);
			}
		}));
	}

	/** 第二步：输入验证码并提交解绑 */
	private void showVcodeDialog() {
		final Dialog dialog = Utils.showCustomInputDialog(this, getString(R.string.please_input_vcode));
		dialog.findViewById(R.id.btn_common_bottom_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closed before the check, so after an empty-code toast the user starts again from
				// the unbind row.
				dialog.dismiss();
				final String vcode = ((EditText) dialog.findViewById(R.id.et_input)).getText().toString().trim();
				if (Utils.isEmptyString(vcode)) {
					Toast.makeText(SettingActivity.this, R.string.vcode_is_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				showProgressDialog(SettingActivity.this, "", getString(R.string.commiting_message_please_wait),
						new Thread(new Runnable() {
							public void run() {
								List<BasicNameValuePair> params = getInstanceParamsByToken();
								// The code is added to a new token list, so each submission
								// carries exactly one vcode.
								params.add(new BasicNameValuePair("vcode", vcode));
								boolean done = Properties.UNBIND_MOBILE.equals(mUnbindFlag)
										? obbelor.sendVcodeUnBindMobile(params) : obbelor.sendVcodeUnBindEmail(params);
								mHandler.sendEmptyMessage(done ? 4 : -4);
							}
						}));
			}
		});
	}

	/** 有新版本时询问是否下载（UpdateBarService 在通知栏中下载并安装） */
	private void showNewVersion(final VersionEntity version) {
		// A result below 0, or no entity at all, means the check failed; 0 means up to date;
		// anything above 0 offers the download.
		if (version == null || version.result < 0) {
			Toast.makeText(this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
		} else if (version.result == 0) {
			Toast.makeText(this, R.string.version_is_newest, Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(this).setTitle(getString(R.string.new_version, version.versionName))
					.setMessage(version.versionDesc).setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The download link goes to UpdateBarService as the "address" extra.
							startService(new Intent(SettingActivity.this, UpdateBarService.class).putExtra("address",
									version.versionLink));
						}
					}).show();
		}
	}

	private void logout() {
		// Parameters are built before the token is removed below, so the logout request still
		// carries it.
		final List<BasicNameValuePair> params = getInstanceParamsByToken();
		new Thread(new Runnable() {
			public void run() {
				// The server's answer is not used; the local logout goes ahead either way.
				obbelor.userLogOut(params);
			}
		}).start();
		dbHelper.logoutClear();
		preferences.edit().remove("token").commit();
		ObbelorApplication.token = null;
		Intent intent = new Intent(this, LoginActivity.class);
		// Clears the task so no earlier screen remains behind the login screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message here comes from a worker started with showProgressDialog, so the dialog
			// is closed first.
			if (topProgressDialog != null)
				topProgressDialog.dismiss();
			switch (msg.what) {
			case 1:
				showVcodeDialog();
				break;
			case 4:
				// Example: removing the mobile binding for uid "42" clears the key "mobile42",
				// which refreshBindRows then reads as unbound.
				String key = (Properties.UNBIND_MOBILE.equals(mUnbindFlag) ? "mobile" : "email") + uid;
				preferences.edit().putString(key, "").commit();
				Toast.makeText(SettingActivity.this, R.string.unbind_success, Toast.LENGTH_SHORT).show();
				refreshBindRows();
				break;
			case -4:
				Toast.makeText(SettingActivity.this, R.string.vcode_incorrect, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				showNewVersion((VersionEntity) msg.obj);
				break;
			default:
				// Covers -1 and any other code, and falls back to the unbind-failure text when the
				// API reports no error message.
				String error = obbelor.getErrorMessage();
				Toast.makeText(SettingActivity.this, Utils.isEmptyString(error) ? getString(R.string.unbind_fail) : error,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}

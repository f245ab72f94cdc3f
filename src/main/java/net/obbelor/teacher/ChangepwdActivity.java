/*
 * Changes the signed-in user's password using three fields: the old password, the new one and a
 * repeat of the new one. onClick validates on the UI thread: every field must be filled, each must
 * be at least six characters after trimming, and the new password must equal the repeat. It then
 * hands a worker thread to showProgressDialog, which sends the old and new passwords as "op" and
 * "np" along with the token parameters. The outcome reaches handler as 4, -4 or
 * Properties.DISCONNECT; on 4 a saved password is replaced and the screen closes.
 */
package net.obbelor.teacher;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ChangepwdActivity extends PortraitBaseActivity implements View.OnClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private EditText txt_old_pass, txt_new_pass, txt_pass_again;
	private Button mBtnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		// 初始化控件
		initFindViews();

		// 初始化控件的值
		initViewsValue();

		// 初始化控件的监听事件
		initViewsEvent();
	}

	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		mBtnSave = (Button) findViewById(R.id.btn_save);

		txt_old_pass = (EditText) findViewById(R.id.et_oldpwd); // 原密码
		txt_new_pass = (EditText) findViewById(R.id.et_newpwd);// 现密码
		txt_pass_again = (EditText) findViewById(R.id.et_repeatpwd);// 重复密码
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	public void initViewsValue() {
		tvTitle.setText(getString(R.string.setting_change_password));
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			this.finish();
		} else if (v.equals(mBtnSave)) {
			// The checks run in order and stop at the first failure, so an empty field is reported
			// before a short one.
			if (Utils.isEmptyString(txt_new_pass.getText().toString())
					|| Utils.isEmptyString(txt_old_pass.getText().toString())
					|| Utils.isEmptyString(txt_pass_again.getText().toString())) {
				Toast.makeText(this, R.string.input_message_incomplete_please_confirm, Toast.LENGTH_SHORT).show();
			} else if (txt_new_pass.getText().toString().trim().length() < 6
					|| txt_old_pass.getText().toString().trim().length() < 6
					|| txt_pass_again.getText().toString().trim().length() < 6) {
				// The length test uses trimmed text, but the match test below compares untrimmed
				// text. For example, "abcdef " and "abcdef" both pass the length rule at 6
				// characters, then fail as inconsistent.
				Toast.makeText(this, "密码长度必须大于等于6,否则重设密码失败", Toast.LENGTH_SHORT).show();
			} else if (!txt_new_pass.getText().toString().equals(txt_pass_again.getText().toString())) {
				Toast.makeText(this, R.string.new_pwd_repeat_pwd_inconsistent_please_confirm, Toast.LENGTH_SHORT)
						.show();
			} else {
				showProgressDialog(this, "", getString(R.string.commiting_edit_please_wait), new Thread(new Runnable() {

					@Override
					public void run() {
						Message msg = Message.obtain();
						// With no network the request is skipped and only DISCONNECT is posted.
						if (!isNetConnect(ChangepwdActivity.this)) {
							msg.what = Properties.DISCONNECT;
						} else {
							updatePWD(msg);
						}
						handler.sendMessage(msg);
					}

					private void updatePWD(Message msg) {
						obbelor = getInstance();
						// The base parameter list comes from the base activity and is appended to
						// here.
						List<BasicNameValuePair> nameValuePairs = getInstanceParamsByToken();
						nameValuePairs.add(new BasicNameValuePair("op", txt_old_pass.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("np", txt_new_pass.getText().toString()));
						// A true reply becomes 4 and a false reply becomes -4.
						Boolean b = obbelor.updatePWD(nameValuePairs);
						if (b) {
							msg.what = 4;
						} else {
							msg.what = -4;
						}
					}

				}));
			}
		}
	}

	/**
	 * 处理修改密码的结果
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (topProgressDialog != null) {
				topProgressDialog.dismiss();
			}
			// Runs on the UI thread after the progress dialog has been dismissed.
			switch (msg.what) {
			case 4:
				// The password is kept only where the login kept it (its save-password box).
				if (!"".equals(preferences.getString("userpass", ""))) {
					SharedPreferences.Editor e = preferences.edit();
					// The new password is read from the field again at response time, not taken
					// from the request that was sent.
					e.putString("userpass", txt_new_pass.getText().toString());
					e.commit();
				}

				Toast.makeText(ChangepwdActivity.this, R.string.modify_pwd_success, Toast.LENGTH_SHORT).show();
				// The screen closes only on success; after a failure or a lost connection the
				// fields stay filled so the user can try again.
				ChangepwdActivity.this.finish();
				break;
			case -4:
				Toast.makeText(ChangepwdActivity.this, R.string.modify_pwd_fail, Toast.LENGTH_SHORT).show();
				break;
			case Properties.DISCONNECT:
				Toast.makeText(ChangepwdActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

/*
 * First registration step: requests a verification code for a mobile number and checks the code
 * typed back before moving on. The request runs on a worker thread started through
 * showProgressDialog; sendVerification fills a Message, and vhandler handles it on the UI thread.
 * On success the returned code and its mobile number are kept in fields, and a three-minute
 * countdown locks the resend button. Next passes the number to RegisterActivity2, which later
 * finishes this screen through the static instance.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterActivity extends PortraitBaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points here, so an older
	 * instance never clears a newer one.
	 */
	public static RegisterActivity instance;
	private EditText ed_mobile;
	private EditText ed_vericafition;
	private Button bt_getverification;
	private ImageView iv_back;
	private TextView tv_title;
	private Button goregister;

	/**
	 * Code and number from the last successful request; both start empty, so the match fails until
	 * a code has been fetched.
	 */
	private String vericafition = "";
	private String vmobile = "";
	private MyCount mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = RegisterActivity.this;
		setContentView(R.layout.activity_register_verification);
		InitView();
		InitOnclick();
	}

	private void InitView() {
		goregister = (Button) findViewById(R.id.goregister);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		bt_getverification = (Button) findViewById(R.id.bt_getverification);
		ed_mobile = (EditText) findViewById(R.id.mobile);
		ed_vericafition = (EditText) findViewById(R.id.vericafition);
	}

	private void InitOnclick() {
		goregister.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		bt_getverification.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(goregister)) {
			if (Utils.isEmptyString(ed_vericafition.getText().toString())) {
				Toast.makeText(this, R.string.please_input_vcode,
						Toast.LENGTH_SHORT).show();
			} else if (!vericafition
					.equals(ed_vericafition.getText().toString())
					|| !vmobile.equals(ed_mobile.getText().toString())) {
				Toast.makeText(this, R.string.verification_error,
						Toast.LENGTH_SHORT).show();
			} else {
				Intent i = new Intent(RegisterActivity.this,
						RegisterActivity2.class);
				i.putExtra("mobile", ed_mobile.getText().toString());
				setIntentFormTo(i);
			}
		} else if (v.equals(iv_back) || v.equals(tv_title)) {
			finish();
		} else if (v.equals(bt_getverification)) {
			if (Utils.isEmptyString(ed_mobile.getText().toString())) {
				ed_mobile.requestFocus();
				Toast.makeText(this, getString(R.string.please_input_moblie),
						Toast.LENGTH_SHORT).show();
			} else {
				showProgressDialog(this, "",
						getString(R.string.getvcodeing), new Thread(
								new Runnable() {

									@Override
									public void run() {
										Message msg = Message.obtain();
										// Runs on the worker thread; the Message carries text in
										// obj and the outcome in what: 4 for success, -4 for
										// failure, DISCONNECT when offline.
										if (!isNetConnect(RegisterActivity.this)) {
											msg.obj = getResources().getString(
													R.string.no_connection);
											msg.what = Properties.DISCONNECT;
										} else {
											sendVerification(msg);
										}
										vhandler.sendMessage(msg);
									}
								}));
			}
		}
	}

	private void sendVerification(Message msg) {

		try {
			String version = Utils.getVersionName(this);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("mobile", ed_mobile.getText()
					.toString()));
			params.add(new BasicNameValuePair("version", version));
			params.add(new BasicNameValuePair("os", "android "
					+ android.os.Build.VERSION.RELEASE));

			obbelor = getInstance();
			String res_Verification = obbelor.getVerification(params);
			if (res_Verification != null) {
				JSONObject obj = new JSONObject(res_Verification);
				// A result of 0 means success, and the code sits inside a nested JSON string under
				// query; any other result passes the server's message through.
				int status = obj.getInt("result");
				if (status == 0) {
					String query = obj.getString("query");
					JSONObject obj_q = new JSONObject(query);
					if (obj_q != null) {
						// vcode is read as an int and turned into text, so the typed code must
						// match its decimal form without leading zeros.
						vericafition = obj_q.getInt("vcode") + "";
						vmobile = params.get(0).getValue();
						msg.obj = getResources().getString(
								R.string.verification_send);
						msg.what = 4;
					}
				} else {
					msg.obj = obj.getString("message");
					msg.what = -4;
				}
			} else {
				msg.obj = getResources().getString(R.string.verification_error);
				msg.what = -4;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.obj = getResources().getString(R.string.verification_error);
			msg.what = -4;
		}
	}

	Handler vhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed only while the activity is not finishing.
			if (RegisterActivity.this != null
					&& !RegisterActivity.this.isFinishing()) {
				if (topProgressDialog != null) {
					topProgressDialog.dismiss();
				}
			}
			String content = (String) msg.obj;

			// Success shows no toast here; every other outcome, including offline, shows its text
			// for a long duration.
			if (msg.what != 4) {
				Toast.makeText(RegisterActivity.this, content,
						Toast.LENGTH_LONG).show();
			}
			switch (msg.what) {
			case 4:
				ed_vericafition.requestFocus();
				// The timer runs 180000 ms with a 1000 ms tick, and the button shows resend with
				// the whole seconds left, so 90500 ms left shows (90).
				mc = new MyCount(3 * 60 * 1000, 1000);
				mc.start();// 开始计时
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		// Cancels the countdown so its callbacks stop touching the views of a destroyed activity.
		if (mc != null) {
			mc.cancel();
		}
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// The button is disabled as soon as a timer is built, and onFinish restores its
			// original label.
			bt_getverification.setEnabled(false);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			bt_getverification.setEnabled(true);
			bt_getverification.setText(getResources().getString(
					R.string.verification_code));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			bt_getverification.setText(getResources().getString(R.string.resend)
					+ "(" + millisUntilFinished / 1000 + ")");
		}
	}
}

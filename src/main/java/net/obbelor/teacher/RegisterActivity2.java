/*
 * Second registration step: takes a name and a password, sends them with the mobile number from
 * the first step, and on success stores the session and leaves the registration flow. Register is
 * called on a worker thread, and doRegister fills a Message that rhandler applies on the UI
 * thread. A successful result sets the shared token and user id, saves them with the name in the
 * obbelor_teacher preferences, opens RegisterCompleteActivity and finishes this screen, the first
 * step and the login screen.
 */
package net.obbelor.teacher;

import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity2 extends PortraitBaseActivity implements
		android.view.View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private Button register;
	/**
	 * Mobile number verified in the first step, read from the "mobile" extra.
	 */
	private String Mobile;
	private EditText ed_password;
	private EditText ed_babyname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		InitView();
		InitOnclick();
		InitValues();
	}

	private void InitView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		register = (Button) findViewById(R.id.register);
		ed_babyname = (EditText) findViewById(R.id.ed_babyname);
		ed_password = (EditText) findViewById(R.id.ed_password);
	}

	private void InitOnclick() {
		iv_back.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	private void InitValues() {
		Intent intent = getIntent();
		Mobile = intent.getStringExtra("mobile");
	}

	@Override
	public void onClick(View v) {
		if (v.equals(iv_back) || v.equals(tv_title)) {
			finish();
		} else if (v.equals(register)) {
			// The name is checked before the password, and focus goes to the first empty field.
			if (Utils.isEmptyString(ed_babyname.getText().toString())) {
				Toast.makeText(this, R.string.fill_baby_name, Toast.LENGTH_SHORT)
						.show();
				ed_babyname.requestFocus();
			} else if (Utils.isEmptyString(ed_password.getText().toString())) {
				Toast.makeText(this, R.string.please_input_password,
						Toast.LENGTH_SHORT).show();
				ed_password.requestFocus();
			} else {
				showProgressDialog(this, "", getString(R.string.registering),
						new Thread(new Runnable() {

							@Override
							public void run() {
								Message msg = Message.obtain();
								if (!isNetConnect(RegisterActivity2.this)) {
									msg.obj = getResources().getString(
											R.string.no_connection);
									msg.what = Properties.DISCONNECT;
								} else {
									doRegister(msg);
								}
								rhandler.sendMessage(msg);
							}
						}));

			}
		}

	}

	/**
	 * Fills msg instead of returning: what is 4 with registration_success on success, and -4 with
	 * the server message or registration_failed otherwise.
	 */
	private void doRegister(Message msg) {

		try {
			String version = Utils.getVersionName(this);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("name", ed_babyname.getText()
					.toString()));
			params.add(new BasicNameValuePair("pwd", ed_password.getText()
					.toString()));
			params.add(new BasicNameValuePair("mobile", Mobile));
			params.add(new BasicNameValuePair("version", version));
			params.add(new BasicNameValuePair("os", "android "
					+ android.os.Build.VERSION.RELEASE));

			obbelor = getInstance();
			String res_Verification = obbelor.Register(params);
			if (res_Verification != null) {
				JSONObject obj = new JSONObject(res_Verification);
				int status = obj.getInt("result");
				// what is set to 4 before query is parsed, so a failure while reading the token is
				// overwritten to -4 by the catch.
				if (status == 0) {
					msg.what = 4;
					String query = obj.getString("query");
					JSONObject obj_q = new JSONObject(query);
					if (obj_q != null) {
						token = obj_q.getString("token");
						// optLong gives 0 when userid is absent instead of throwing, unlike
						// getString for the token.
						ObbelorApplication.uid = obj_q.optLong("userid");
						msg.obj = getResources().getString(
								R.string.registration_success);
					}
				} else {
					msg.obj = obj.getString("message");
					msg.what = -4;
				}
			} else {
				msg.obj = getResources().getString(
						R.string.registration_failed);
				msg.what = -4;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg.obj = getResources().getString(R.string.registration_failed);
			msg.what = -4;
		} catch (Exception e) {
			e.printStackTrace();
			msg.obj = getResources().getString(R.string.registration_failed);
			msg.what = -4;
		}
	}

	Handler rhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (topProgressDialog != null) {
				topProgressDialog.dismiss();
			}
			String content = (String) msg.obj;
			// Every outcome is shown as a toast, success included.
			Toast.makeText(RegisterActivity2.this, content, Toast.LENGTH_SHORT).show();
			switch (msg.what) {
			case 4:
				// The token reaches the application only here on the UI thread, after the worker
				// stored it in the inherited token field.
				ObbelorApplication.token = token;
				SharedPreferences.Editor editor = getSharedPreferences(
						"obbelor_teacher", MODE_PRIVATE).edit();
				editor.putString("token", token);
				editor.putString("Nname", ed_babyname.getText().toString());
				// The uid is stored as a string, so 42 becomes "42".
				editor.putString("uid", ObbelorApplication.uid + "");
				// commit writes synchronously, so the values are on disk before the next screen
				// starts.
				editor.commit();
				setIntentFormTo(RegisterActivity2.this,
						RegisterCompleteActivity.class);
				finish();
				// Closes the first-step and login screens through their static instances, leaving
				// RegisterCompleteActivity on top.
				if (RegisterActivity.instance != null) {
					RegisterActivity.instance.finish();
				}
				if (LoginActivity.instance != null) {
					LoginActivity.instance.finish();
				}
				break;

			default:
				break;
			}
		}
	};
}

/*
 * Second step of binding: the user enters the verification code sent to the number or address in
 * the "bind_number" extra. The confirm button only checks that the code is non-empty, then hands a
 * worker thread to showProgressDialog. sendVcodeBindMobileOrEmail posts the result to mHandler as
 * 4, -4 or Properties.DISCONNECT. On 4 the bound value is saved in preferences under a key built
 * from the user id, and RESULT_OK tells BindActivity to close as well.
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

/**
 * 绑定手机号码,绑定邮箱确认页
 */
public class BindConfirmActivity extends PortraitBaseActivity implements View.OnClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView mTvBindConfirmMsg;
	private EditText mEtBindVcode;
	private Button mBtnBindConfirm;

	/**
	 * Both are copied from the intent extras in initViewsValue and stay fixed for the life of this
	 * screen.
	 */
	private String mBindFlag;
	private String mBindNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bind_setting_confirm);

		// 初始化控件
		initFindViews();

		// 初始化控件的值
		initViewsValue();

		// 初始化控件的监听事件
		initViewsEvent();
	}

	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		mTvBindConfirmMsg = (TextView) findViewById(R.id.tv_bind_confirm_msg);
		mEtBindVcode = (EditText) findViewById(R.id.et_input_vcode);
		mBtnBindConfirm = (Button) findViewById(R.id.btn_bind_confirm);
	}

	public void initViewsValue() {
		// 获取绑定类型和号码
		Intent intent = getIntent();
		mBindFlag = intent.getStringExtra("bind_flag");
		mBindNum = intent.getStringExtra("bind_number");

		if (Properties.BIND_MOBILE.equals(mBindFlag)) {
			tvTitle.setText(R.string.bind_mobile);
			mTvBindConfirmMsg.setText(R.string.bind_mobile_confirm_msg);
			mBtnBindConfirm.setText(R.string.confirm);
		} else if (Properties.BIND_EMAIL.equals(mBindFlag)) {
			tvTitle.setText(R.string.bind_email);
			mTvBindConfirmMsg.setText(R.string.bind_email_confirm_msg);
			mBtnBindConfirm.setText(R.string.confirm);
		}
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		mBtnBindConfirm.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			this.finish();
		} else if (v.equals(mBtnBindConfirm)) {
			// Only emptiness is checked here; whether the code is correct is decided by the server
			// reply.
			if (Utils.isEmptyString(mEtBindVcode.getText().toString())) {
				Toast.makeText(this, R.string.vcode_is_empty, Toast.LENGTH_SHORT).show();
			} else {
				showProgressDialog(BindConfirmActivity.this, "",
						getString(R.string.commiting_message_please_wait), new Thread(new Runnable() {
							public void run() {
								sendVcodeBindMobileOrEmail();
							}
						}));
			}
		}
	}

	/**
	 * Runs on the UI thread. The dismiss comes before the switch, so every outcome clears the
	 * progress dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 取消进度条
			if (topProgressDialog != null) {
				topProgressDialog.dismiss();
			}

			switch (msg.what) {
			// 绑定成功,保存绑定的号码
			case 4:

				SharedPreferences.Editor editor = preferences.edit();
				if (Properties.BIND_MOBILE.equals(mBindFlag)) {
					// The key is a prefix plus the user id; for example, uid 42 gives "mobile42".
					// The email key is built the same way.
					editor.putString("mobile" + uid, mBindNum);
				} else if (Properties.BIND_EMAIL.equals(mBindFlag)) {
					editor.putString("email" + uid, mBindNum);
				}
				editor.commit();

				// setResult must come before finish, because the result is delivered to
				// BindActivity's onActivityResult when this activity finishes.
				setResult(RESULT_OK);// 确定并关闭之前的绑定页活动
				finish();

				Toast.makeText(BindConfirmActivity.this, R.string.bind_success, Toast.LENGTH_SHORT).show();

				break;
			// 验证码验证失败
			case -4:
				Toast.makeText(BindConfirmActivity.this, R.string.vcode_incorrect, Toast.LENGTH_SHORT).show();
				break;
			// 网络连接失败
			case Properties.DISCONNECT:
				Toast.makeText(BindConfirmActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 发送确认绑定信息并提交
	 */
	private void sendVcodeBindMobileOrEmail() {
		// The finally block always posts this message, so an exception still dismisses the dialog
		// and is reported as -4.
		Message msg = Message.obtain();

		obbelor = getInstance();

		try {
			if (!isNetConnect(this)) {
				msg.what = Properties.DISCONNECT;
			} else {
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("Token", token));
				// The code is read from the EditText on the worker thread at the moment of
				// sending.
				nameValuePairs.add(new BasicNameValuePair("vcode", mEtBindVcode.getText().toString()));

				boolean bindSuccess = false;
				if (Properties.BIND_MOBILE.equals(mBindFlag)) {
					nameValuePairs.add(new BasicNameValuePair("mobile", mBindNum));
					bindSuccess = obbelor.sendVcodeBindMobile(nameValuePairs);
				} else {
					bindSuccess = obbelor.sendVcodeBindEmail(nameValuePairs);
				}

				if (bindSuccess) {
					msg.what = 4;
				} else {
					msg.what = -4;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = -4;
		} finally {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

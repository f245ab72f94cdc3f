/*
 * Lets the user bind a mobile number or an email address, chosen by the "bind_flag" extra. The
 * bind button opens an input dialog, and the typed value is checked on the UI thread. A worker
 * thread handed to showProgressDialog then posts the request, and its outcome returns to mHandler
 * as a Message whose what is 4, -4 or Properties.DISCONNECT. On 4 the value is passed on to
 * BindConfirmActivity, and a RESULT_OK from that screen closes this one too. mBindFlag and
 * mBindNum are the shared state: both are set on the UI thread and read by the worker.
 */
package net.obbelor.teacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
 * 绑定手机号码,绑定邮箱
 */
public class BindActivity extends PortraitBaseActivity implements View.OnClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView mTvBindMsg;
	private Button mBtnBind;

	/**
	 * Either Properties.BIND_MOBILE or Properties.BIND_EMAIL; any other value leaves the title and
	 * message unset and makes the bind button do nothing.
	 */
	private String mBindFlag;
	/**
	 * Holds the value typed in the dialog so that the worker thread can send it and the success
	 * message can carry it on.
	 */
	private String mBindNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bind_setting);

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

		mTvBindMsg = (TextView) findViewById(R.id.tv_bind_confirm_msg);
		mBtnBind = (Button) findViewById(R.id.btn_bind_confirm);

	}

	public void initViewsValue() {
		// 获取绑定类型
		mBindFlag = getIntent().getStringExtra("bind_flag");

		if (Properties.BIND_MOBILE.equals(mBindFlag)) {
			tvTitle.setText(R.string.bind_mobile);
			mTvBindMsg.setText(R.string.bind_mobile_msg);
			mBtnBind.setText(R.string.bind_name);
		} else if (Properties.BIND_EMAIL.equals(mBindFlag)) {
			tvTitle.setText(R.string.bind_email);
			mTvBindMsg.setText(R.string.bind_email_msg);
			mBtnBind.setText(R.string.bind_name);
		}
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		mBtnBind.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			this.finish();
		} else if (v.equals(mBtnBind)) {
			if (Properties.BIND_MOBILE.equals(mBindFlag)) {
				showInputDialog(getString(R.string.please_input_moblie));
			} else if (Properties.BIND_EMAIL.equals(mBindFlag)) {
				showInputDialog(getString(R.string.please_input_email));
			}
		}
	}

	/**
	 * Created while the activity is built, so handleMessage runs on the UI thread and may update
	 * views and start activities. Every outcome dismisses the progress dialog first.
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
			// 绑定信息发送成功,进入下一页
			case 4:
				// The worker put mBindNum into obj on success, so this holds the mobile number or
				// the email address, whichever was bound.
				String mobile = (String) msg.obj;

				Intent intent = new Intent(BindActivity.this, BindConfirmActivity.class);
				intent.putExtra("bind_flag", mBindFlag);
				intent.putExtra("bind_number", mobile);
				// onActivityResult checks only the result code, not this request code.
				startActivityForResult(intent, Properties.requestcode_bind_comfirm);
				break;
			// 绑定信息发送失败
			case -4:
				ObbelorApplication.showShortToast("绑定信息发送失败");
				break;
			// 网络连接失败
			case Properties.DISCONNECT:
				ObbelorApplication.showShortToast(R.string.common_connect_fail);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 弹出输入手机号码或邮箱的对话框
	 */
	public void showInputDialog(String titleMsg) {
		final Dialog dialog = Utils.showCustomInputDialog(this, titleMsg);

		Button btnBottomOk = (Button) dialog.findViewById(R.id.btn_common_bottom_ok);
		Button btnBottomCancel = (Button) dialog.findViewById(R.id.btn_common_bottom_cancel);

		final EditText editText = (EditText) dialog.findViewById(R.id.et_input);

		// 设置输入框的输入类型(为手机号码时)
		if (Properties.BIND_MOBILE.equals(mBindFlag)) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		}

		btnBottomOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before validation, so an empty or malformed entry only shows a
				// toast and the user must press bind again.
				dialog.cancel();

				mBindNum = editText.getText().toString();

				if (Properties.BIND_MOBILE.equals(mBindFlag)) {
					if (Utils.isEmptyString(mBindNum)) {
						Toast.makeText(BindActivity.this, R.string.phone_num_is_empty, Toast.LENGTH_SHORT).show();
					} else if (Utils.isCellphone(mBindNum)) {
						showProgressDialog(BindActivity.this, "", getString(R.string.commiting_message_please_wait),
								new Thread(new Runnable() {
									public void run() {
										sendMobileOrEmailBindSms();
									}
								}));
					} else {
						Toast.makeText(BindActivity.this, R.string.mobile_incorrect, Toast.LENGTH_SHORT).show();
					}
				} else if (Properties.BIND_EMAIL.equals(mBindFlag)) {
					if (Utils.isEmptyString(mBindNum)) {
						Toast.makeText(BindActivity.this, R.string.email_is_empty, Toast.LENGTH_SHORT).show();
					} else if (Utils.isEmail(mBindNum)) {
						showProgressDialog(BindActivity.this, "", getString(R.string.commiting_message_please_wait),
								new Thread(new Runnable() {
									public void run() {
										sendMobileOrEmailBindSms();
									}
								}));
					} else {
						Toast.makeText(BindActivity.this, R.string.email_incorrect, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		btnBottomCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * 发送绑定手机、邮箱信息并提交
	 */
	private void sendMobileOrEmailBindSms() {
		// The finally block always sends this message, so the progress dialog is dismissed even
		// when the call throws.
		Message msg = Message.obtain();

		obbelor = getInstance();

		try {
			if (!isNetConnect(this)) {
				msg.what = Properties.DISCONNECT;
			} else {
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				// The token comes from the base activity and is sent first for both mobile and
				// email.
				nameValuePairs.add(new BasicNameValuePair("Token", token));

				boolean b = false;

				if (Properties.BIND_MOBILE.equals(mBindFlag)) {
					nameValuePairs.add(new BasicNameValuePair("mobile", mBindNum));
					b = obbelor.sendMoblieBindSms(nameValuePairs);
				} else if (Properties.BIND_EMAIL.equals(mBindFlag)) {
					nameValuePairs.add(new BasicNameValuePair("mail", mBindNum));
					// The email request also sends a name: the saved "sname", or else the saved
					// "login_user", or else an empty string.
					nameValuePairs.add(new BasicNameValuePair("sname", preferences.getString("sname",
							preferences.getString("login_user", ""))));
					b = obbelor.sendEmailBindMsg(nameValuePairs);
				}

				if (b) {
					msg.obj = mBindNum;
					msg.what = 4;
				} else {
					msg.what = -4;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception is reported with the same code as a false reply from the server call.
			msg.what = -4;
		} finally {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// BindConfirmActivity sets RESULT_OK after a successful bind, so both screens close
		// together. Leaving that screen by back gives RESULT_CANCELED and keeps this one open.
		if (resultCode == RESULT_OK) {
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

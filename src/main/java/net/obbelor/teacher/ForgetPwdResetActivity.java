/*
 * Lets the user set a new password using a verification code sent by phone or email. onCreate
 * finds the views, fills in the tip text chosen by the "flag" intent extra, and wires up the back
 * and confirm buttons. onClick validates the three fields on the UI thread, then runs
 * sendVcodeResetPwd on a worker thread behind a progress dialog. That method posts exactly one
 * result code to mHandler on every path, and the handler dismisses the dialog and shows the
 * outcome on the UI thread. A successful reset returns RESULT_OK to the caller and closes the
 * screen.
 */
package net.obbelor.teacher;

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
 * 
 * @类描述:忘记密码修改
 */
public class ForgetPwdResetActivity extends PortraitBaseActivity implements View.OnClickListener{

	/**
	 * Receives the single result posted by sendVcodeResetPwd: -4 for a rejected code or any
	 * exception, 4 for success, and Properties.DISCONNECT when there is no network. Any other code
	 * only dismisses the dialog.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (topProgressDialog != null) {
				topProgressDialog.dismiss();
			}
			switch (msg.what) {
				case -4:
					Toast.makeText(ForgetPwdResetActivity.this, R.string.vcode_incorrect, Toast.LENGTH_SHORT).show();
					break;
				case 4:
					// RESULT_OK is set before finish so the calling activity receives it when this
					// screen closes.
					setResult(RESULT_OK);
					finish();
					Toast.makeText(ForgetPwdResetActivity.this, R.string.reset_success, Toast.LENGTH_SHORT).show();
					break;
				case Properties.DISCONNECT:
					Toast.makeText(ForgetPwdResetActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
					break;

			}
		}
	};
	
	
	private ImageView ivBack;
	private boolean mIsMobile;		//true:手机重设密码方式；false:邮箱重设密码方式
	private TextView mTvTipMsg,tvTitle;
	private Button mBtnConfirm;
	private EditText mEtVcod;		//验证码
	private EditText mNewPwd;		//新密码
	private EditText mNewPwdAgain;	//再次确认密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_reset);
		initFindViews();		//初始化获取控件
		initViewsValue();
		initViewsEvent();		//控件事件初始化

	}
	
	/**
	 * 初始化获取所有控件ID
	 */
	public void initFindViews()
	{
		ivBack = (ImageView)findViewById(R.id.ivBack);
		mTvTipMsg = (TextView)findViewById(R.id.tv_forget_pwd_msg);
		mBtnConfirm = (Button)findViewById(R.id.btn_confirm);
		mEtVcod = (EditText)findViewById(R.id.et_input_vcode);
		mNewPwd = (EditText)findViewById(R.id.et_input_new_pwd);
		mNewPwdAgain = (EditText)findViewById(R.id.et_input_new_pwd_again);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		
	}
	
	/**
	 * 控件附值
	 */
	public void initViewsValue()
	{
		tvTitle.setText("找回密码");
		// Defaults to the phone flow when the caller passes no "flag" extra. The same value later
		// selects the "type" parameter sent to the server.
		mIsMobile = getIntent().getBooleanExtra("flag", true);
		if (mIsMobile) {
			mTvTipMsg.setText(R.string.find_pwd_mobile_msg);
		} else {
			mTvTipMsg.setText(R.string.find_pwd_email_msg);
		}
		mEtVcod.setText("");
		mNewPwd.setText("");
		mNewPwdAgain.setText("");
	}
	

	/**
	 * 初始化事件
	 */
	public void initViewsEvent()
	{
		ivBack.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
	}

	
	/** 再回到本页面时 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		}  else if (v.equals(mBtnConfirm)) {
			// The checks run in a fixed order and only the first failure is reported: any empty
			// field, then a trimmed length under 6, then a mismatch between the two passwords.
			if ((Utils.isEmptyString(mEtVcod.getText().toString())) ||
					(Utils.isEmptyString(mNewPwd.getText().toString())) ||
					(Utils.isEmptyString(mNewPwdAgain.getText().toString()))) {
				String msg = null;
				// Names the first empty field in screen order. For example, with the code filled
				// in and both passwords empty, the new-password message is shown.
				if (Utils.isEmptyString(mEtVcod.getText().toString())) {
					msg = getString(R.string.vcode_is_empty);
				} else if (Utils.isEmptyString(mNewPwd.getText().toString())){
					msg = getString(R.string.new_pwd_is_empty);
				} else {
					msg = getString(R.string.new_pwd_again_is_empty);
				}
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			} else if (mNewPwd.getText().toString().trim().length() < 6 ||
					mNewPwdAgain.getText().toString().trim().length() < 6) {
				Toast.makeText(this, R.string.pwd_length_is_too_short, Toast.LENGTH_SHORT).show();
			} else {
				if (!mNewPwd.getText().toString().equals(mNewPwdAgain.getText().toString())) {
					
					Toast.makeText(this, R.string.new_pwd_again_is_wrong, Toast.LENGTH_SHORT).show();
					
				} else {
					// The worker thread is handed to showProgressDialog rather than started here.
					// The dialog it shows is the one mHandler dismisses.
					showProgressDialog(this,"",getString(R.string.commiting_message_please_wait),new Thread(new Runnable() {
						@Override
						public void run() {
							sendVcodeResetPwd();
						}
					}));
					
				}
			}
		} 
	}

	/**
	 *  提交验证码 验证成功后 设置新密码到服务器 
	 */
	private void sendVcodeResetPwd() {
		// Runs off the UI thread. The message is filled in on every path and sent in finally, so
		// the progress dialog is dismissed even when the request throws.
		Message msg = Message.obtain();
		obbelor = getInstance();// app唯一接口实例化
		try {
			if(isNetConnect(ForgetPwdResetActivity.this)){
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				if (mIsMobile) {
					params.add(new BasicNameValuePair("type", "1"));	// 1手机、2邮箱
				} else {
					params.add(new BasicNameValuePair("type", "2"));
				}
				params.add(new BasicNameValuePair("vcode", mEtVcod.getText().toString()));
				// The password is sent exactly as typed, without the trim used for the length
				// check.
				params.add(new BasicNameValuePair("pwd", mNewPwd.getText().toString()));
				// A true return is reported as a successful reset. A false return gives the same
				// -4 result as a wrong code or an exception.
				boolean b = obbelor.sendVcodeResetPwd(params);
				if(b){
					msg.what = 4;
				}else {
					msg.what = -4;
				}
			} else {
				msg.what = Properties.DISCONNECT;
			}
			
		} catch (Exception e) {
			//提交失败
			msg.what = -4;
			e.printStackTrace();
		}finally{
			mHandler.sendMessage(msg);
		}
	}



	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

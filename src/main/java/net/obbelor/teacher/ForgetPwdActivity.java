/*
 * Starts password recovery by phone or email. Either button opens one reusable input dialog. The
 * dialog checks the entry and hands a worker thread to the inherited progress dialog. The worker
 * asks the server for a verification code and posts the outcome to mHandler. On success the
 * handler opens ForgetPwdResetActivity for a result, telling it which channel was used. A
 * RESULT_OK from that screen closes this one too.
 */
package net.obbelor.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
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
 * 忘记密码界面
 */
public class ForgetPwdActivity extends PortraitBaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private Button mBtnPhoneReset;
    private Button mBtnEmailReset;
    private TextView tvTitle;

    private Dialog mInputDialog;
    /**
     * Entered phone number or email, written on the UI thread before the worker is handed off and
     * read by the worker to build the request.
     */
    private String mBindNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    public void initFindViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        mBtnPhoneReset = (Button) findViewById(R.id.btn_forget_phone_reset);
        mBtnEmailReset = (Button) findViewById(R.id.btn_forget_email_reset);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    public void initViewsValue() {
        tvTitle.setText(getString(R.string.forget_account_pwd_title));
    }

    public void initViewsEvent() {
        ivBack.setOnClickListener(this);
        mBtnPhoneReset.setOnClickListener(this);
        mBtnEmailReset.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    };

    @Override
    public void onClick(View v) {
        if (v.equals(ivBack)) {
            finish();

            //手机重置密码
        } else if(v.equals(mBtnPhoneReset)){
            // true opens the dialog in phone mode, false in email mode below.
            showInputDialog(true);
            //邮箱重置密码
        } else if(v.equals(mBtnEmailReset)){
            showInputDialog(false);
        }
    }

    /**
     * 输入框,根据 isPhoneNum 判断是手机还是邮箱输入框
     */
    public void showInputDialog(final boolean isPhoneNum) {

        String titleMsg;
        if(isPhoneNum){
            titleMsg = getString(R.string.please_input_moblie);
        } else {
            titleMsg = getString(R.string.please_input_email);
        }

        // The dialog is built once with the first title and reused; later calls only rewrite its
        // title, input type, text and listeners.
        if (mInputDialog == null) {
            mInputDialog = Utils.showCustomInputDialog(this, titleMsg);
        }
        ((TextView) mInputDialog.getWindow().findViewById(R.id.tv_common_title)).setText(titleMsg);
        Button btnBottomOk = (Button) mInputDialog.findViewById(R.id.btn_common_bottom_ok);

        Button btnBottomCancel = (Button) mInputDialog.findViewById(R.id.btn_common_bottom_cancel);

        final EditText editText = (EditText) mInputDialog.findViewById(R.id.et_input);
        // Clears any earlier entry, since the same dialog and field are reused.
        editText.setText("");
        if(isPhoneNum){
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Listeners are replaced on every call, so the isPhoneNum captured here always matches the
        // mode the dialog was last opened in.
        btnBottomOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so after a rejected entry the user reopens
                // it from the button.
                mInputDialog.cancel();

                mBindNum  = editText.getText().toString();
                if(isPhoneNum){
                    if(Utils.isEmptyString(mBindNum)){
                        Toast.makeText(ForgetPwdActivity.this, R.string.phone_num_is_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        // Only a non-empty value that passes Utils.isCellphone reaches the server;
                        // other values just show a toast.
                        if(Utils.isCellphone(mBindNum)){

                            // The request runs on the thread passed to the inherited
                            // showProgressDialog, and its result comes back through mHandler.
                            showProgressDialog(ForgetPwdActivity.this, "", getString(R.string.commiting_message_please_wait), new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    sendMobileOrEmailBindSms(isPhoneNum);
                                }
                            }));

                        } else {
                            Toast.makeText(ForgetPwdActivity.this, R.string.mobile_incorrect, Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    if(Utils.isEmptyString(mBindNum)){
                        Toast.makeText(ForgetPwdActivity.this, R.string.email_is_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        // Same gate for email: non-empty and passing Utils.isEmail.
                        if(Utils.isEmail(mBindNum)){

                            showProgressDialog(ForgetPwdActivity.this, "", getString(R.string.commiting_message_please_wait), new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    sendMobileOrEmailBindSms(isPhoneNum);
                                }
                            }));

                        } else {
                            Toast.makeText(ForgetPwdActivity.this, R.string.email_incorrect, Toast.LENGTH_SHORT).show();
                        }

                    }
                }

            }
        });

        btnBottomCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInputDialog.cancel();
            }
        });

        if (!mInputDialog.isShowing()) {
            mInputDialog.show();
        }
    }


    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The progress dialog is dismissed first, whatever the outcome.
            if(topProgressDialog != null) {
                topProgressDialog.dismiss();
            }

            switch(msg.what){
                case -4:
                    // On failure the server-side error text is shown only when it is non-empty;
                    // otherwise nothing is shown.
                    if (!TextUtils.isEmpty(obbelor.getErrorMessage())) {
                        Toast.makeText(ForgetPwdActivity.this, obbelor.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:

                    // obj is set only on the success path, as the boxed isPhoneNum: true for
                    // mobile, false for email.
                    boolean isMobile = (Boolean) msg.obj;
                    Intent intent = new Intent(ForgetPwdActivity.this, ForgetPwdResetActivity.class);
                    intent.putExtra("flag", isMobile);
                    // The reset screen's result is handled in onActivityResult.
                    startActivityForResult(intent, Properties.requestcode_reset_pwd);
                    break;
                case Properties.DISCONNECT:
                    Toast.makeText(ForgetPwdActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
                    break;
                default:break;
            }


        }
    };

    /**
     * 获取手机或邮箱验证码
     * isPhoneNum 是否是手机
     */
    private void sendMobileOrEmailBindSms(boolean isPhoneNum){
        Message msg = Message.obtain();

        obbelor = getInstance();
        try{
            // The early return still runs finally, so the handler receives DISCONNECT.
            if(!isNetConnect(this)){
                msg.what = Properties.DISCONNECT;
                return;
            }

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // otype "1" pairs with the "mobile" key and otype "2" with the "mail" key, both
            // carrying mBindNum.
            if(isPhoneNum){
                params.add(new BasicNameValuePair("otype", "1"));
                params.add(new BasicNameValuePair("mobile", mBindNum));
            } else {
                params.add(new BasicNameValuePair("otype", "2"));
                params.add(new BasicNameValuePair("mail", mBindNum));
            }

            // A false return is reported as -4, and the handler then shows the stored error
            // message.
            boolean flag = obbelor.sendMoblieOrEmailGetVcode(params);
            if(flag){
                msg.obj = isPhoneNum;
                msg.what = 4;

            } else {
                msg.what = -4;
            }
        } catch(Exception e){
            msg.what = -4;
            e.printStackTrace();
        } finally {
            // Sent in finally so exactly one result reaches the handler on every path.
            mHandler.sendMessage(msg);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK closes this screen as well, whatever the requestCode.
        if(resultCode==Activity.RESULT_OK){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}

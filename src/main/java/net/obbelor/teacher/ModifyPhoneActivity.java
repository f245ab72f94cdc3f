/*
 * Lets a signed-in user bind a new mobile number through an SMS code check. On creation it asks
 * the server how long remains before another code may be sent, and if any time remains it starts a
 * countdown on the get-code label. Tapping that label checks the number, starts a 601-second
 * countdown and requests an SMS. Tapping the modify button sends the number and code, and closes
 * the screen on success. Each request is a POST to HttpConstants.GET_API plus an endpoint path,
 * carrying the session Token and the common parameters HttpHelper.addCommParams adds for that
 * path, and a result of 0 means success.
 */
package net.obbelor.teacher;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.utils.MyCountTimer;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

public class ModifyPhoneActivity extends PortraitBaseActivity implements View.OnClickListener{
	private ImageView ivBack;
	private EditText mNewPhoneEdit;
	private EditText mCodeEdit;
	private TextView getCodeText;
	private Button modifyBtn;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone);
		getCodeTime();
        initView();
	}

	private void initView() {
		ivBack = (ImageView)findViewById(R.id.ivBack);
		mNewPhoneEdit = (EditText)findViewById(R.id.et_new_phone);
		mCodeEdit = (EditText)findViewById(R.id.input_sms_code_text);
		getCodeText = (TextView)findViewById(R.id.tv_sms_code);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		modifyBtn = (Button)findViewById(R.id.btn_modify_phone);
		tvTitle.setText(R.string.modify_phone_number);
		getCodeText.setOnClickListener(this);
		modifyBtn.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
        case R.id.tv_sms_code:
        	getCode();
			break;
        case R.id.btn_modify_phone:
        	toModify();
			break;
		default:
			break;
		}		
	}

	private void getCodeTime() {
		AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
		 params.put("Token", ObbelorApplication.token);
		 params = HttpHelper.addCommParams(HttpConstants.GET_CODE_TIME, params);
		 client.post(HttpConstants.GET_API + HttpConstants.GET_CODE_TIME, params, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						if(jsonObject.getInt("result") == 0){
							int timeleft = jsonObject.getJSONObject("query").getInt("timeleft");
							// A timeleft of 0 starts no countdown, so the label stays as the
							// layout set it.
							if(timeleft != 0){
								// The server value is multiplied by 1000 and a further 1000 is
								// added, so a timeleft of 45 becomes 46000 ms for MyCountTimer.
								MyCountTimer timeCount = new MyCountTimer(ModifyPhoneActivity.this, timeleft*1000+1000, getCodeText);
								timeCount.start();
							}
						}else{
							 ObbelorApplication.showShortToast(jsonObject.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, String responseString, Throwable arg3) {
					// Shows the raw response body text as the toast.
					ObbelorApplication.showShortToast(responseString);
				}
			});
		
	}

	private void getCode() {
		// Work proceeds only when invalidateText returns false for the phone field, which is given
		// the prompt resource to use.
		if(!invalidateText(mNewPhoneEdit, R.string.please_input_new_phone_number)){
    		if(!Utils.isCellphone(getText(mNewPhoneEdit))){
    			// A bad number returns here, before any countdown starts or any request is sent.
    			ObbelorApplication.showShortToast(R.string.mobile_incorrect);
    			return ;
			}else{
				// The 601000 ms countdown starts before the SMS request goes out, so it runs even
				// if that request later fails.
				MyCountTimer timeCount = new MyCountTimer(ModifyPhoneActivity.this, 601000L, getCodeText);
	    		timeCount.start();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			 RequestParams  params = new RequestParams();
			 params.put("Token", ObbelorApplication.token);			
			 params.put("mobile", getText(mNewPhoneEdit));		
			 params = HttpHelper.addCommParams(HttpConstants.SEND_MOBILE_BIND_SMS_URL_POST, params);
			 client.post(HttpConstants.GET_API + HttpConstants.SEND_MOBILE_BIND_SMS_URL_POST, params, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						// Result 0 needs no action because the countdown is already running; only
						// errors are reported.
						if(jsonObject.getInt("result") != 0){
							ObbelorApplication.showShortToast(jsonObject.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, String responseString, Throwable arg3) {
					ObbelorApplication.showShortToast(responseString);
				}
			});
		}
	}

	private void toModify() {
		// The && short-circuits, so the code field is only checked once the phone field passes,
		// and at most one prompt appears.
		if(!invalidateText(mNewPhoneEdit, R.string.please_input_new_phone_number) && !invalidateText(mCodeEdit, R.string.please_input_var_code_number)){
    		if(!Utils.isCellphone(getText(mNewPhoneEdit))){
    			ObbelorApplication.showShortToast(R.string.mobile_incorrect);
    			return ;
			}
			AsyncHttpClient client = new AsyncHttpClient();
			 RequestParams  params = new RequestParams();
			 params.put("Token", ObbelorApplication.token);	
			 params.put("mobile", getText(mNewPhoneEdit));		
			 // The code is sent together with the mobile number, so the server can match the code
			 // to the number it was sent to.
			 params.put("vcode", getText(mCodeEdit));
			 params = HttpHelper.addCommParams(HttpConstants.SEND_VCODE_BIND_MOBILE_URL_POST, params);
			 client.post(HttpConstants.GET_API + HttpConstants.SEND_VCODE_BIND_MOBILE_URL_POST, params, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						if(jsonObject.getInt("result") == 0){
							ObbelorApplication.showShortToast(R.string.modify_phone_success);
							// The screen closes only on success; on a server error it stays open
							// so the user can correct the input and retry.
							ModifyPhoneActivity.this.finish();
						}else{
							ObbelorApplication.showShortToast(jsonObject.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1,
						String arg2, Throwable arg3) {
					// Unlike the other failure handlers, this one shows a fixed connection-failure
					// string rather than the response body.
					ObbelorApplication.showShortToast(R.string.common_connect_fail);
					
				}
			});
		}
	}

}

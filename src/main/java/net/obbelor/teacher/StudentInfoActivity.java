/*
 * Shows one person's detail page, fetched by uid from the server: portrait, name, phone, group
 * name and up to three photos. onCreate binds the views, reads the target uid, name and group from
 * the Intent, wires the clicks and starts getStudentInfo. That method fetches on a worker thread
 * into the inherited mFamilyInfoMap and posts a result code to mHandler. The handler either shows
 * a failure text on the loading view or reveals the content and fills it through
 * notifyDataChanged. All data is read from the first entry of the "defalut_baby" list, and the
 * send and photo clicks read that same entry.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.obbelor.teacher.common.LoadingView;
import net.obbelor.teacher.entities.StudentInfoEntity;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class StudentInfoActivity extends PersonalInfoBaseActivity implements View.OnClickListener{
	private ImageView ivBack,ivPortrait;
	private TextView tvTitle,tvName,tvType,tvPhone,tvClass;
	private LinearLayout tvGrowup;
	private String mobile;
	private RelativeLayout btnSend;

	// 服务器通信锁
	private Object mCommunicateServerLock = new Object();
	private LoadingView loadingView;
	private LinearLayout llContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo_student);
		// 初始化控件
		initFindViews();
		initViewsValue();
		initViewsEvent();
		getStudentInfo();
	}

	public void initFindViews(){
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivPortrait = (ImageView)findViewById(R.id.iv_portrait);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvName =(TextView)findViewById(R.id.tv_name);
		tvType = (TextView)findViewById(R.id.tv_type);
		tvPhone = (TextView)findViewById(R.id.tv_phone);
		tvClass = (TextView)findViewById(R.id.tv_class);
		tvGrowup = (LinearLayout) findViewById(R.id.tv_growup);
		btnSend = (RelativeLayout)findViewById(R.id.btn_send_msg);
		loadingView = (LoadingView) findViewById(R.id.loadingview);
		llContent = (LinearLayout) findViewById(R.id.llContent);
		loadingView.setLoadingGoing(getResources().getString(R.string.loading));
		// The content stays hidden behind the loading view until the handler receives code 4.
		llContent.setVisibility(View.GONE);
	}

	public void initViewsValue(){
		tvTitle.setText(getResources().getString(R.string.detailed_information));
		isTeacher = false;
		Intent intent = getIntent();
		// These three extras are passed on unchanged when the growth timeline is opened;
		// mTargetUid is also the uid sent with the info request.
		mTargetUid = intent.getStringExtra("uid");
		mTargetSname = intent.getStringExtra("sname");
		mTargetGroupName = intent.getStringExtra("groupName");
	}

	public void initViewsEvent(){
		ivBack.setOnClickListener(this);
		tvPhone.setOnClickListener(this);
		tvGrowup.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(ivBack)){
			this.finish();
		}else if(v.equals(tvPhone)){
			// mobile is set only in notifyDataChanged, so a tap before the data has loaded finds
			// it null and shows the error toast.
			if (!Utils.isEmptyString(mobile)) {
				callTelephone(mobile);
			}else{
				Toast.makeText(this, R.string.mobile_phone_number_error, Toast.LENGTH_SHORT).show();
			}
		}else if(v.equals(tvGrowup)){
			Intent intent = new Intent(this,BabyTimeLineActivity.class);
			intent.putExtra("uid", mTargetUid);
			intent.putExtra("sname", mTargetSname);
			intent.putExtra("groupName", mTargetGroupName);
			startActivity(intent);
		}else if (v.equals(btnSend)){
			// The chat is opened with the first entry's huser, portrait URL and name.
			String huser = mFamilyInfoMap.get("defalut_baby").get(0).getHuser();
			String headUrl = mFamilyInfoMap.get("defalut_baby").get(0).getHurl();
			String name = mFamilyInfoMap.get("defalut_baby").get(0).getName();
			startChat(huser, headUrl, name);
			// HEAD and NAME are stored in "obbelor_teacher" whether or not the chat screen opened.
			SharedPreferences.Editor editor = getSharedPreferences("obbelor_teacher", MODE_PRIVATE).edit();
			editor.putString("HEAD", headUrl);
			editor.putString("NAME", name);
			editor.commit();
		}else if(v.getId() == R.id.iv_0){
			Intent intent = new Intent(this,PhotoViewActivity.class);
			// is_single_picture is true only when exactly one picture exists. iv_1 and iv_2 get
			// listeners only when at least two or three pictures exist, so they always pass false.
			// The position is the tapped slot's index into the large-picture array.
			boolean is_single_picture = mFamilyInfoMap.get("defalut_baby").get(0).getPics().length == 1;
			intent.putExtra("is_single_picture",is_single_picture);
			intent.putExtra("position",0);
			intent.putExtra("imageUrls", mFamilyInfoMap.get("defalut_baby").get(0).getLargePics());
			startActivity(intent);
		}else if(v.getId() == R.id.iv_1){
			Intent intent = new Intent(this,PhotoViewActivity.class);
			boolean is_single_picture = false;
			intent.putExtra("is_single_picture",is_single_picture);
			intent.putExtra("position",1);
			intent.putExtra("imageUrls", mFamilyInfoMap.get("defalut_baby").get(0).getLargePics());
			startActivity(intent);
		}else if(v.getId() == R.id.iv_2){
			Intent intent = new Intent(this,PhotoViewActivity.class);
			intent.putExtra("is_single_picture",false);
			intent.putExtra("position",2);
			intent.putExtra("imageUrls", mFamilyInfoMap.get("defalut_baby").get(0).getLargePics());
			startActivity(intent);
		}
	}	

	public void getStudentInfo() {
		new Thread(new Runnable(){
			@Override
			public void run(){
				synchronized (mCommunicateServerLock) {
					// Obtained before the try so that the finally block can always send it.
					Message message = Message.obtain();
					try {
						boolean isConnect = isNetConnect(getApplicationContext());
						if (!isConnect) {
							// Returning inside the try still runs finally, so the handler receives
							// DISCONNECT; the same holds for -4 below.
							message.what = Properties.DISCONNECT;
							return;
						}

						// The request carries the base class's token parameters plus the target
						// uid.
						List<BasicNameValuePair> params = getInstanceParamsByToken();
						params.add(new BasicNameValuePair("uid", mTargetUid));
						mFamilyInfoMap = obbelor.getPersonalInfoList(params);
						if (null == mFamilyInfoMap) {
							message.what = -4;
							return;
						} else {
							message.what = 4;
						}
					} finally {
						mHandler.sendMessage(message);
					}

				}
			}
		}).start();
	}

	/**
	 * Built as a field initialiser on the thread that creates the activity, so it uses the main
	 * looper and handleMessage updates the views on the UI thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// -4 means the server call returned no map; DISCONNECT means no network was found
			// before any request was sent.
			case -4:
				loadingView.setLoadingFailure(getResources().getString( R.string.common_loading_fail));
				loadingView.invalidate();
				break;
			case Properties.DISCONNECT:
				loadingView.setLoadingFailure(getString( R.string.common_connect_fail));
				loadingView.invalidate();
				break;
			case 4:
				// The send button is hidden when this person is the logged-in user
				// (ObbelorApplication.uid).
				if(mFamilyInfoMap.get("defalut_baby").get(0).getUid().equals(ObbelorApplication.uid)){
					btnSend.setVisibility(View.GONE);
				}
				loadingView.setLoadingSuccess();
				llContent.setVisibility(View.VISIBLE);
				notifyDataChanged();
				break;
			}
		}
	};

	private void notifyDataChanged(){
		StudentInfoEntity fe = mFamilyInfoMap.get("defalut_baby").get(0);
		imageLoader.displayImage(fe.getHurl(), ivPortrait);
		tvName.setText(fe.getName());
		// The type label is always the family string, whatever the entry holds.
		tvType.setText(R.string.family);
		mobile = fe.getMobile();
		tvPhone.setText(mobile);
		tvClass.setText(mTargetGroupName);
		tvPhone.setEnabled(true);

		// When getPics is null, the three photo views keep their layout state and get no click
		// listener. With two pictures, for example, iv_0 and iv_1 show images and iv_2 is hidden.
		if (mFamilyInfoMap.get("defalut_baby").get(0).getPics() != null) {
			ImageView iv_0 = (ImageView)findViewById(R.id.iv_0);
			if (mFamilyInfoMap.get("defalut_baby").get(0).getPics().length > 0) {
				iv_0.setOnClickListener(this);
				imageLoader.displayImage(mFamilyInfoMap.get("defalut_baby").get(0).getPics()[0], iv_0);
			}else {
				iv_0.setVisibility(View.GONE);
			}
			ImageView iv_1 = (ImageView)findViewById(R.id.iv_1);
			if (mFamilyInfoMap.get("defalut_baby").get(0).getPics().length > 1) {
				iv_1.setOnClickListener(this);
				imageLoader.displayImage(mFamilyInfoMap.get("defalut_baby").get(0).getPics()[1], iv_1);
			}else {
				iv_1.setVisibility(View.GONE);
			}
			ImageView iv_2 = (ImageView)findViewById(R.id.iv_2);
			if (mFamilyInfoMap.get("defalut_baby").get(0).getPics().length > 2) {
				iv_2.setOnClickListener(this);
				imageLoader.displayImage(mFamilyInfoMap.get("defalut_baby").get(0).getPics()[2], iv_2);
			}else {
				iv_2.setVisibility(View.GONE);
			}
		}
	}

}

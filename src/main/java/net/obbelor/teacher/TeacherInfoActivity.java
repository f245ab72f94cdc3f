/*
 * Shows a teacher's profile and the actions allowed on it. initViewsValue reads the target uid
 * from the intent, compares it and the stored login type with preferences to pick infoShowType and
 * hide or show the call, chat and growth-record controls, then starts getTeacherInfo. That method
 * loads the profile on a worker thread under mCommunicateServerLock and posts a result code to
 * MyHandler. On success the handler fills the views through notifyDataChanged. mTeacherInfoEntity
 * is written by the worker and read afterwards by the handler and by onClick, so the click paths
 * that use it assume a load has succeeded.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

import net.obbelor.teacher.entities.TeacherInfoEntity;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 老师的个人信息
 */
public class TeacherInfoActivity extends PersonalInfoBaseActivity implements View.OnClickListener {

	private RelativeLayout btnSend;// 发送消息
	private RelativeLayout tvPhone;// 点击打电话
	private LinearLayout tvGrowup;// 点击发成长档案
	/**
	 * Only one getTeacherInfo worker at a time can run the request and assign mTeacherInfoEntity.
	 */
	private Object mCommunicateServerLock = new Object();
	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled on
	 * the UI thread where views may be touched.
	 */
	private MyHandler myHandler = new MyHandler(this);

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		/**
		 * Messages that arrive after this reference has been cleared are ignored.
		 */
		private WeakReference<Activity> mActivity;

		private MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// The superclass dispatch runs first; the result code is then handled here.
			super.dispatchMessage(msg);
			if (mActivity.get() != null) {
				switch (msg.what) {
				// Both failure codes only close the dialog, so llSentGrowup stays GONE as set in
				// initViewsValue.
				case Properties.DISCONNECT: // 无网络
				case -4: // 加载失败
					dismissLoadingDialog();
					break;

				case 4: // 加载成功
					// Hides the chat entry when the loaded profile's uid equals the logged-in
					// ObbelorApplication.uid.
					if (mTeacherInfoEntity.getUid().equals(ObbelorApplication.uid)) {
						btnSend.setVisibility(View.GONE);
					}
					// Reveals the content that initViewsValue hid before loading started.
					llSentGrowup.setVisibility(View.VISIBLE);
					dismissLoadingDialog();
					notifyDataChanged();
					break;

				default:
					break;
				}
			}
		}
	}

	private ImageView ivBack, ivPortrait;
	private LinearLayout llSentGrowup;// 加载成功后显示

	private TextView tvTitle;// 标题
	private TextView tvName;// 姓名
	private TextView tvType;// 老师类型
	private TextView tvClass;// 班级

	private TeacherInfoEntity mTeacherInfoEntity;

	public SharedPreferences preferences;

	/** 0表示登录的是家长，看到的是老师 1表示登录的是老师，查看的是同班老师资料 2表示登录是老师，查看的是自己信息 */
	private int infoShowType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo_teacher);
		// This must be assigned before initViewsValue, which reads the uid and type from it.
		preferences = getSharedPreferences("obbelor_teacher", MODE_PRIVATE);
		MobclickAgent.updateOnlineConfig(this);
		// Views are looked up first because the listener setup and the value setup both
		// dereference them, and initViewsValue also starts the load.
		initFindViews();
		initViewsEvent();
		initViewsValue();
	}

	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvPhone = (RelativeLayout) findViewById(R.id.tv_phone);
		tvClass = (TextView) findViewById(R.id.tv_class);
		tvGrowup = (LinearLayout) findViewById(R.id.tv_growup);
		btnSend = (RelativeLayout) findViewById(R.id.btn_send_msg);
		llSentGrowup = (LinearLayout) findViewById(R.id.llContent);
	}

	public void initViewsValue() {
		tvTitle.setText(getResources().getString(R.string.detailed_information));
		// isTeacher and the three mTarget fields are inherited and are filled here before any
		// request uses mTargetUid.
		isTeacher = true;
		Intent intent = getIntent();
		mTargetUid = intent.getStringExtra("uid");
		mTargetSname = intent.getStringExtra("sname");
		mTargetGroupName = intent.getStringExtra("groupName");
		// 0表示登录的是家长，1表示登录的是老师，2表示登录是老师并且查看自己信息
		String currentUid = preferences.getString("uid", "-1");
		String type = preferences.getString("t", "-1");
		// Type 0 hides phone and growth record. When the viewer is the target, chat is hidden and
		// growth record comes back. Any other type becomes 2 for oneself, with phone and chat
		// INVISIBLE so they keep their space, or 1 for another teacher with everything left
		// visible.
		if ("0".equals(type)) {
			infoShowType = 0;
			tvPhone.setVisibility(View.GONE);
			tvGrowup.setVisibility(View.GONE);
			if (currentUid.equals(mTargetUid)) {
				btnSend.setVisibility(View.GONE);
				tvGrowup.setVisibility(View.VISIBLE);
			}

		} else {
			if (currentUid.equals(mTargetUid)) {
				infoShowType = 2;
				tvPhone.setVisibility(View.INVISIBLE);
				btnSend.setVisibility(View.INVISIBLE);
			} else {
				infoShowType = 1;
			}
		}
		// Content stays hidden until the handler gets code 4.
		llSentGrowup.setVisibility(View.GONE);
		showLoadingDialog("");
		getTeacherInfo();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		tvPhone.setOnClickListener(this);
		tvGrowup.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.equals(ivBack)) {// 返回按钮
			finish();
		} else if (v.equals(tvPhone)) {// 点击拨打电话
			// An empty mobile shows a toast instead of dialing.
			if (!Utils.isEmptyString(mTeacherInfoEntity.getMobile())) {
				callTelephone(mTeacherInfoEntity.getMobile());
			} else {
				Toast.makeText(getApplicationContext(), R.string.mobile_phone_number_error, Toast.LENGTH_SHORT).show();
			}
		} else if (v.equals(tvGrowup)) {// 发成长档案
			Intent intent = new Intent(this, GrowupTeacherSentActivity.class);
			intent.putExtra("targetUid", mTargetUid);
			intent.putExtra("infoShowType", infoShowType);
			// The loaded entity is handed on whole, so this tap depends on a finished load.
			intent.putExtra("teacherInfotity", mTeacherInfoEntity);
			startActivity(intent);
		} else if (v.equals(btnSend)) {
			startChat(mTeacherInfoEntity.getHuser(), mTeacherInfoEntity.getHurl(), mTeacherInfoEntity.getName());
		} else if (v.getId() == R.id.iv_0) {
			Intent intent = new Intent(this, PhotoViewActivity.class);
			// For example, with one picture the viewer opens in single mode; with two or three it
			// does not.
			intent.putExtra("is_single_picture", mTeacherInfoEntity.getPics().length == 1 ? true : false);
			intent.putExtra("position", 0);
			intent.putExtra("imageUrls", mTeacherInfoEntity.getLargePics());
			startActivity(intent);

		} else if (v.getId() == R.id.iv_1) {
			Intent intent = new Intent(this, PhotoViewActivity.class);
			intent.putExtra("is_single_picture", false);
			intent.putExtra("position", 1);
			intent.putExtra("imageUrls", mTeacherInfoEntity.getLargePics());
			startActivity(intent);

		} else if (v.getId() == R.id.iv_2) {
			Intent intent = new Intent(this, PhotoViewActivity.class);
			intent.putExtra("is_single_picture", false);
			intent.putExtra("position", 2);
			intent.putExtra("imageUrls", mTeacherInfoEntity.getLargePics());
			startActivity(intent);

		}

	}

	// 获取老师资料信息
	public void getTeacherInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Threads started by repeated calls queue here and run their requests one after
				// another.
				synchronized (mCommunicateServerLock) {
					Message message = Message.obtain();
					obbelor = getInstance();
					try {
						// The early return still reaches the finally, so the handler receives
						// DISCONNECT.
						if (!isNetConnect(getApplicationContext())) {
							message.what = Properties.DISCONNECT;
							return;
						}
						List<BasicNameValuePair> params = getInstanceParamsByToken();
						params.add(new BasicNameValuePair("uid", mTargetUid));
						mTeacherInfoEntity = obbelor.getTeacherPersonalInfo(params);
						// Null from the request maps to -4; otherwise an empty class name is
						// replaced by a placeholder string before code 4 is set.
						if (mTeacherInfoEntity == null) {
							message.what = -4;
						} else {
							if (Utils.isEmptyString(mTeacherInfoEntity.getCname())) {
								mTeacherInfoEntity.setCname(getResources().getString(R.string.nothing));
							}
							message.what = 4;
						}
					} finally {
						// The message is sent on every exit. If an exception escapes, what keeps
						// its initial 0 and lands in the handler's default branch.
						myHandler.sendMessage(message);
					}
				}
			}
		}).start();

	}

	/**
	 * 设置显示数据
	 */
	private void notifyDataChanged() {

		imageLoader.displayImage(mTeacherInfoEntity.getHurl(), ivPortrait, headDisplayOptions);
		// Types 0 and 1 show name and class. Type 2 shows only the name and leaves tvClass as the
		// layout has it.
		if (infoShowType == 0) {
			tvName.setText(mTeacherInfoEntity.getName());
			tvClass.setText(mTeacherInfoEntity.getCname());
		} else if (infoShowType == 1) {
			tvName.setText(mTeacherInfoEntity.getName());
			tvClass.setText(mTeacherInfoEntity.getCname());
		} else if (infoShowType == 2) {
			tvName.setText(mTeacherInfoEntity.getName());
		}
		int position = mTeacherInfoEntity.getPosition();
		// The numeric position is turned into a label by Utils.
		tvType.setText(Utils.getPositionString(this, position));
		// With a null array none of the three picture views is touched. Otherwise each slot shows
		// only if the array is long enough: length 2 loads iv_0 and iv_1 and hides iv_2.
		if (mTeacherInfoEntity.getPics() != null) {
			ImageView iv_0 = (ImageView) findViewById(R.id.iv_0);
			if (mTeacherInfoEntity.getPics().length > 0) {
				iv_0.setOnClickListener(this);
				imageLoader.displayImage(mTeacherInfoEntity.getPics()[0], iv_0);
			} else {
				iv_0.setVisibility(View.GONE);
			}

			ImageView iv_1 = (ImageView) findViewById(R.id.iv_1);
			if (mTeacherInfoEntity.getPics().length > 1) {
				iv_1.setOnClickListener(this);
				imageLoader.displayImage(mTeacherInfoEntity.getPics()[1], iv_1);

			} else {
				iv_1.setVisibility(View.GONE);
			}
			ImageView iv_2 = (ImageView) findViewById(R.id.iv_2);
			if (mTeacherInfoEntity.getPics().length > 2) {
				iv_2.setOnClickListener(this);
				imageLoader.displayImage(mTeacherInfoEntity.getPics()[2], iv_2);

			} else {
				iv_2.setVisibility(View.GONE);
			}

		}
	}

}

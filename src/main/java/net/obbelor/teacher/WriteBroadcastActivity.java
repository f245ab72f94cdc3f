/*
 * Composes a broadcast of text and an optional voice recording for selected classes and posts it
 * to the server. The class list is loaded from the local FinalDb store and backs the grid adapter,
 * and getSendClassIds reads that list's selection flags. An all-class toggle replaces the
 * selection with a fixed id. The record button's callback stores the recorded file path and
 * duration; the voice row replays that file, and sendBroadcast uploads it before posting. On a
 * result of 0 the text box and recording path are cleared, so the next send starts empty.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.net.tsz.afinal.FinalDb;

import java.util.List;

import net.obbelor.teacher.adapter.BroadCastClassAdapter;
import net.obbelor.teacher.common.LoadingTipView;
import net.obbelor.teacher.entities.ClassnameEntity;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.impl.WriteNotifyImpl;
import net.obbelor.teacher.utils.MediaManager;
import net.obbelor.teacher.view.utils.AudioRecordButton;
import net.obbelor.teacher.view.utils.MyGridView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteBroadcastActivity  extends PortraitBaseActivity implements View.OnClickListener{
	private ImageView ivIco;
	private TextView t_writenotifysend;
	private EditText sendComent;
	/** 发送班级人员的列表 */
	private MyGridView sendpersonListGridView;
	private TextView tv_select_person;
	private TextView tv_voice_time;
	private RelativeLayout layout_voice;
	private ScrollView scroll_view;
	private List<ClassnameEntity> mClassList;
	/** 已选列表适配器 */
	private BroadCastClassAdapter writeRoleGridAdapter;
	private WriteNotifyImpl notifyImpl;
	private FinalDb db;
	private String filePath;
	/**
	 * Static, so the last length label is shared by every instance of this activity; formatted as
	 * seconds with a trailing double quote, for example 3.5".
	 */
	private static String voiceTime = "0.0\"";
	public AudioRecordButton voiceBtn;
	private TextView tAllClass;
	private boolean isAllClass;
	/**
	 * Sent as selectCid in place of the individual ids when the all-class toggle is on.
	 */
	private static final String ALL_CLASS = "999c";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_write_broadcast);
		// db must exist before getAddressBookList runs, and mClassList must be loaded before
		// initView hands it to the grid adapter.
		db = FinalDb.create(this);
		getAddressBookList();
		initView();
	}

	/**
	 * 初始化录音控件
	 */
	private void initReacoder() {
		voiceBtn.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {

			public void onFinished(final float seconds, final String _filePath) {
				filePath = _filePath;
				// Seconds 3.5f becomes the label 3.5".
				voiceTime = seconds + "\"";
				tv_voice_time.setText(voiceTime);
			}

			public void onStart() {
			}
		});
	}

	/**
	 * 从本地数据库获取班级列表
	 * 
	 */
	private void getAddressBookList() {
		mClassList = db.findAll(ClassnameEntity.class);
		// An empty table only shows a toast; the screen still opens, with an empty grid.
		if (mClassList.size() == 0) {
			ObbelorApplication.showShortToast(R.string.no_class_please_login);
		}
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		TextView tv = (TextView) findViewById(R.id.writeTitle);
	
		tv.setText("编辑广播");
		voiceBtn = (AudioRecordButton) findViewById(R.id.btn_speack);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		layout_voice = (RelativeLayout) findViewById(R.id.layout_voice);
		layout_voice.setOnClickListener(this);
		tv_voice_time = (TextView) findViewById(R.id.tv_voice_time);
		//所有班级
		tAllClass = (TextView) findViewById(R.id.tv_all_class);
		tAllClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The background shows the state the flag is about to take: unselected when
				// turning off, selected when turning on.
				if(isAllClass){
					tAllClass.setBackgroundResource(R.drawable.write_role_unselect);
				}else{
					tAllClass.setBackgroundResource(R.drawable.write_role_select);
				}
				isAllClass = !isAllClass;
			}
		});
		sendComent = (EditText) findViewById(R.id.sendComent);
		sendComent.setOnTouchListener(onTouchListener);
		sendpersonListGridView = (MyGridView) findViewById(R.id.sendpersonListGridView);
		notifyImpl = WriteNotifyImpl.getinstanceAttendance();
		writeRoleGridAdapter = new BroadCastClassAdapter(this, mClassList);
		sendpersonListGridView.setAdapter(writeRoleGridAdapter);
		t_writenotifysend = (TextView) findViewById(R.id.t_writenotifysend);
		t_writenotifysend.setOnClickListener(this);
		ivIco = (ImageView) findViewById(R.id.ivIco);
		ivIco.setOnClickListener(this);
		tv_select_person = (TextView) findViewById(R.id.tv_select_person);
		tv_select_person.setOnClickListener(this);
		initReacoder();
	}

	/**
	 * Stops the enclosing ScrollView from taking touches while a finger is on the text box, so the
	 * box can scroll its own text, and hands control back on ACTION_UP. Returning false lets the
	 * EditText still handle the event.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivIco:
			finish();
			break;
		case R.id.t_writenotifysend:
			// 发送
			// 1是否有网络
			if (isNetConnect(WriteBroadcastActivity.this)) {
				// 2是否有内容
				String sendMsg = sendComent.getText().toString().trim();
				// Sending needs non-blank text or a recording; either one alone is enough.
				if (TextUtils.isEmpty(sendMsg) && TextUtils.isEmpty(filePath)) {
					Toast.makeText(WriteBroadcastActivity.this,
							R.string.message_not_null, Toast.LENGTH_LONG)
							.show();
				}else{
					sendBroadcast(sendMsg);
				}
			} else {
				Toast.makeText(WriteBroadcastActivity.this,
						R.string.common_connect_fail, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.layout_voice:
			// filePath is null until a recording finishes, and again after a successful send.
			if (filePath == null) {
				Toast.makeText(WriteBroadcastActivity.this, "请先录音！",
						Toast.LENGTH_LONG).show();
			} else {
				MediaManager.playSound(filePath,
						new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
							}
						});
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * 获取发送班级ids
	 * @return
	 */
	private String getSendClassIds() {
		// Joins the cid of every selected class with commas: classes 3 (selected), 5 (not) and 7
		// (selected) give "3,7". Returns null for an empty list and an empty string when nothing
		// is selected.
		String selectCid= null;
		StringBuffer buffer;
		int size = mClassList.size();
		if (size > 0) {
			 buffer = new StringBuffer();
			for (int i=0;i<size;i++) {
				ClassnameEntity cc = mClassList.get(i);
				if (!cc.isSelected()) {
					continue;
				} else if (buffer.length()==0) {
					buffer.append(cc.cid);
				}else{
					buffer.append(",");
					buffer.append(cc.cid);
				}
			}
			selectCid = buffer.toString();
		}
		return selectCid;
	}
	
	public void sendBroadcast(String content){
		String voiceUrl = null;//语音地址
		// postFile returns the URL directly, so the upload completes before the loading dialog
		// appears; an empty returned value means no file parameter is sent.
		if(filePath!=null){
			voiceUrl = obbelor.postFile(token, HttpConstants.GET_API
					+ HttpConstants.UPLOAD_VOICE_URL_POST, filePath);
			Log.e("devlog", "voiceUrl:" + voiceUrl);
		}
		//开始加载数据
		LoadingTipView.showProgressDialog(WriteBroadcastActivity.this,
				getString(R.string.tips_data_loading));
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", ObbelorApplication.token);
		if(isAllClass){
			params.add("selectCid", ALL_CLASS);
		}else{
			params.add("selectCid", getSendClassIds());
		}
		// Text is optional when a recording exists, so an empty content field is left out of the
		// request.
		if(!TextUtils.isEmpty(content)){
			params.add("content", content);
		}
		if(!TextUtils.isEmpty(voiceUrl)){
			params.add("file", voiceUrl);//上传的语音url
		}
		String url = HttpConstants.GET_API + HttpConstants.SEND_BROADCAST;
		// The common parameters are derived with the target URL, and the returned params object
		// replaces the local one.
		params = HttpHelper.addCommParams(url, params);
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
            public void onFinish() {
				LoadingTipView.dismiss(WriteBroadcastActivity.this);
            }

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable throwable) {
				Toast.makeText(WriteBroadcastActivity.this,
						R.string.common_connect_fail, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String jsons) {
				Log.e("devlog", "发送广播："+jsons);
				if (!TextUtils.isEmpty(jsons)) {
					try {
						JSONObject json = new JSONObject(jsons);
						int result = json.getInt("result");
						// Only result 0 counts as success. Any other value, unparsable JSON or a
						// missing result key leaves the draft untouched and shows no message.
						if(result == 0){
							sendComent.setText("");
							filePath = null;
							Toast.makeText(WriteBroadcastActivity.this, "广播发送成功！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}

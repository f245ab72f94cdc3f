/*
 * Shows, in a grid, the recipients of the growth-center item whose id arrives in the "nid" extra.
 * initValue starts a worker thread that asks the server for one range of recipients. The thread
 * posts either GETDATEBASE with the list or NODATE to mHandler, which builds a ReceivedAdapter on
 * the UI thread. The back arrow closes the screen.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.adapter.ReceivedAdapter;
import net.obbelor.teacher.entities.ReceivedEntity;
import net.obbelor.teacher.utils.Properties;

import org.apache.http.message.BasicNameValuePair;

/**
 * @类描述:成长中心接受人列表
 */
public class GrowupReceivedActivity extends PortraitBaseActivity implements View.OnClickListener{
	/**
	 * Message codes posted from the worker thread to mHandler.
	 */
	private static final int GETDATEBASE = 13;
	private static final int NODATE = 14;
	private ImageView ivBack;
	private GridView receivedlist;
	private TextView tvTitle;
	public List<ReceivedEntity> mrecelist = new ArrayList<ReceivedEntity>();

	ReceivedAdapter adapter;
	private int nid;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			switch (msg.what) {

				// The literal 1 is Toast.LENGTH_LONG. There is no break after the toast, so a
				// NODATE message continues into the GETDATEBASE case. Its obj is unset, so
				// mrecelist becomes null and the grid keeps its previous adapter.
				case NODATE:
					Toast noDate = Toast.makeText(
							GrowupReceivedActivity.this.getApplicationContext(),
							R.string.no_data, 1);
					noDate.show();
	
				case GETDATEBASE:
	
					// A new adapter is built for every result instead of updating the previous
					// one.
					mrecelist = (List) msg.obj;
					if (mrecelist != null) {
						adapter = new ReceivedAdapter(GrowupReceivedActivity.this,mrecelist);
						receivedlist.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					break;
				case Properties.DISCONNECT:
					show_net_prompt(getString(R.string.common_connect_fail));
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growup_received);
		initViews();
		initViewsEvent();
		initValue();
	}

	// 初始化控件
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		receivedlist = (GridView) findViewById(R.id.receivedlist);
	}

	// 初始化LISTENER
	private void initViewsEvent() {
		ivBack.setOnClickListener(this);
	}

	private void initValue() {

		tvTitle.setText(getResources().getString(R.string.recipient_list));

		// Defaults to 1 when the caller passes no "nid" extra.
		nid = getIntent().getIntExtra("nid", 1);
		obbelor = getInstance();
		showLoadingDialog("");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Message message = new Message();
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("Token", ObbelorApplication.token));
				params.add(new BasicNameValuePair("nid", nid + ""));
				// The request is bounded by from 0 and to 9, and no later range is ever requested.
				params.add(new BasicNameValuePair("from", 0 + ""));
				params.add(new BasicNameValuePair("to", 9 + ""));
				mrecelist = obbelor.getReturnReceivedEntityLIst(params);
				if (mrecelist != null && mrecelist.size() > 0) {
					message.obj = mrecelist;
					message.what = GETDATEBASE;
					// Removing any pending GETDATEBASE before sending means only the newest list
					// is delivered.
					mHandler.removeMessages(GETDATEBASE);
					mHandler.sendMessage(message);
				} else {
					message.what = NODATE;
					mHandler.sendMessage(message);
				}
				// The loading dialog is dismissed after the message is queued, whichever result
				// was sent.
				dismissLoadingDialog();
			}

		}).start();
	}

	/** 再回到本页面时 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		} 

	}
}

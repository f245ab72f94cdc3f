/*
 * Shows the growth records that one user (the intent's targetUid) has sent, loaded a page at a
 * time on background threads, and lets the teacher comment on any of them. The first page is
 * requested one second after creation. Later pages are requested from the pull-up callback. Each
 * fetch thread reports a result code to mHandler, which updates mTeacherGrowthRecordList, the
 * loading view and the adapter on the UI thread. The comment bar is opened through
 * OnReturnPrivateChanged, which records selectedPosition; the send thread then reports to
 * mSendCommentsHandler, which appends the new comment locally or reloads the first page.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.obbelor.teacher.adapter.GrowupAdapter;
import net.obbelor.teacher.common.LoadingView;
import net.obbelor.teacher.common.PullUpListView;
import net.obbelor.teacher.entities.CommentEntity;
import net.obbelor.teacher.entities.GrowthRecordEntity;
import net.obbelor.teacher.entities.TeacherInfoEntity;
import net.obbelor.teacher.entities.UserEntity;
import net.obbelor.teacher.interfaces.Listener;
import net.obbelor.teacher.interfaces.OnReturnGrownListener;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 《成长档案－老师》
 */
public class GrowupTeacherSentActivity extends PortraitBaseActivity implements View.OnClickListener , PullUpListView.OnRefreshListioner, AbsListView.OnScrollListener , View.OnTouchListener, OnReturnGrownListener {
	
	private ImageView ivBack;
	private TextView tvTitle;
	private PullUpListView lvGrowup;
	private LinearLayout llLoading;
	private RelativeLayout mRlInputMode;
	private Button mBtnSend;
	private EditText mEtMsg;
	/**
	 * Sent to the server as the "uid" parameter of every record fetch.
	 */
	private String targetUid = "";
	private TeacherInfoEntity mTeacherInfoEntity;
	private LoadingView loadingView;
	private List<GrowthRecordEntity> mTeacherGrowthRecordList; //自己发送的成长记录
	/**
	 * Holds only the latest load-more page until case 2 of mHandler appends it on the UI thread.
	 */
	private List<GrowthRecordEntity> mNewRecordList;
	/**
	 * Fetch threads synchronize on this, so overlapping requests (for example a refresh and a
	 * load-more) run one after another.
	 */
	private Object mCommunicateServerLock = new Object();
	/**
	 * A page p covers indexes p*20 to (p+1)*20-1; for example page 1 requests from 20 to 39.
	 */
	private int mPageCount = 20; //每页展示的纪录条数
	private int mPageIndex = 0;
	/**
	 * Maps to mType: 1 gives "4", 2 gives "1", and any other value leaves mType null.
	 */
	private int infoShowType = -1;
	private String mType; //成长记录的类型
	private String mPtype; //消息发送者
	private GrowupAdapter growupAdapter = null;
	/**
	 * Reply target for the pending comment; when set, the comment goes only to the record's owner
	 * and this commenter.
	 */
	private CommentEntity mCommentEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growup_teacher_sent);
		
		// Views must be found before values and listeners are applied, because both later steps
		// dereference them.
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity so the comment bar can be opened or closed through
		// OnReturnPrivateChanged.
		Listener.getInstance().addReturnPrivateChangedListener(this);
	}
	
	@SuppressWarnings("deprecation")
	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvGrowup = (PullUpListView) findViewById(R.id.lv_growup);
		//去掉ListView的分割线  
		lvGrowup.setDividerHeight(0);
		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
		mRlInputMode = (RelativeLayout) findViewById(R.id.rl_input_mode);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mEtMsg = (EditText) findViewById(R.id.et_textmessage);
		loadingView = (LoadingView) findViewById(R.id.loadingview);
		// The list stays hidden behind the loading view until result code 4 reports a non-empty
		// first page.
		lvGrowup.setVisibility(View.GONE);
		loadingView.setLoadingGoing();
	}
	
	public void initViewsValue() {
		tvTitle.setText(R.string.his_growup_record);
		Intent intent = getIntent();
		targetUid = intent.getStringExtra("targetUid");
		mTeacherInfoEntity = (TeacherInfoEntity) intent.getSerializableExtra("teacherInfotity");
		infoShowType = intent.getIntExtra("infoShowType", -1);
		if (infoShowType == 1) {
			mType = "4";
		} else if (infoShowType == 2) {
			mType = "1";
		}
		mPtype = "0"; //消息发送者
	    // The first fetch is dataType 1, which replaces the list; with mPageIndex 0 it asks for
	    // items 0 to 19.
	    mDelayExeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getTeacherSentRecordList(1, mPageIndex * mPageCount, (mPageIndex + 1) * mPageCount - 1);
			}
		}, 1000);
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		lvGrowup.setOnScrollListener(this);
		lvGrowup.setScrollingCacheEnabled(true);
		lvGrowup.setRefreshListioner(this);
		lvGrowup.setOnTouchListener(this);
		mBtnSend.setOnClickListener(this);
	}
	
	/**
	 * Result codes from fetch threads: -2 and 2 come from load-more, 4 from the initial load or a
	 * refresh, -3 means no further page, and -4 or 112 mean the initial load failed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				// Rolls back the increment made in onLoadMore, so the next pull asks for the same
				// page again.
				mPageIndex--;
				show_net_prompt(getString(R.string.conn_timeout));
				break;
			case -3:
				lvGrowup.setMore(false);
				notifyDataChanged();
				break;
			case 2:
				lvGrowup.onLoadMoreComplete();
				if (mNewRecordList != null && mNewRecordList.size() > 0) {
					// Appends to the list built by the dataType 1 load.
					mTeacherGrowthRecordList.addAll(mNewRecordList);
					lvGrowup.setMore(true);
				} else {
					lvGrowup.setMore(false);
				}
				notifyDataChanged();
				break;
			case 4:
				// A null or empty first page shows the "no sent record" message and leaves the
				// list hidden.
				if (mTeacherGrowthRecordList == null || (mTeacherGrowthRecordList != null && mTeacherGrowthRecordList.size() == 0)) {
					lvGrowup.setMore(false);
					loadingView.setLoadingFailure(getResources().getString(R.string.no_send_growth_record));
					loadingView.invalidate();
				} else {
					lvGrowup.setMore(true);
					loadingView.setLoadingSuccess();
					lvGrowup.setVisibility(View.VISIBLE);
				}
				notifyDataChanged();
				break;
			case Properties.DISCONNECT:
				show_net_prompt(getString(R.string.common_connect_fail));
				break;
			case -4:
			case 112:
				loadingView.setLoadingFailure(getString(R.string.common_connect_fail));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only used for its postDelayed runnables; it handles no messages itself.
	 */
	Handler mDelayExeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
		
		}
	};

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		} else if (v.equals(mBtnSend)) {
			// Blank input sends nothing.
			if (!Utils.isEmptyString(mEtMsg.getText().toString())) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						try {
							if (!isNetConnect(GrowupTeacherSentActivity.this)) {
								msg.what = Properties.DISCONNECT;
							} else {
								obbelor = getInstance();
								List<BasicNameValuePair> params = getInstanceParamsByToken();
								params.add(new BasicNameValuePair("ptype", "0"));
								// selectedPosition was set when the comment bar was opened.
								params.add(new BasicNameValuePair("nid", "" + mTeacherGrowthRecordList.get(selectedPosition).getNid()));
								params.add(new BasicNameValuePair("content", mEtMsg.getText().toString()));
								//有指定回复对象时，只发给发布者和该对象
								String uids = mTeacherGrowthRecordList.get(selectedPosition).getUid() + "," + mTeacherGrowthRecordList.get(selectedPosition).getReceiveruids();
								if (mCommentEntity != null) {
									uids = mTeacherGrowthRecordList.get(selectedPosition).getUid() + "," + mCommentEntity.getUid();
								}
								params.add(new BasicNameValuePair("uids", uids));
								// True maps to 4, which adds the comment locally; false maps to
								// -4, which shows a connection prompt. The finally block delivers
								// the message even if an exception escapes, in which case what
								// stays 0 and only the dialog is dismissed.
								Boolean b = obbelor.sendComments(params);
								if (b) {
									msg.what = 4;
								} else {
									msg.what = -4;
								}
							}
						} finally {
							mSendCommentsHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * dataType 1 replaces the list, dataType 2 fetches a page to append, and any other value
	 * reports 4 without a request. With no network, dataType 1 yields 112 (a failure shown on the
	 * loading view) and the others yield DISCONNECT (a prompt).
	 */
	private void getTeacherSentRecordList(final int dataType, final int from, final int to) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (mCommunicateServerLock) {
					Message msg = Message.obtain();
					long begin = System.currentTimeMillis();
					obbelor = getInstance();
					try {
						if (!isNetConnect(GrowupTeacherSentActivity.this.getApplicationContext())) {
							if (dataType == 1) {
								msg.what = 112;
							} else {
								msg.what = Properties.DISCONNECT;
							}
						} else {
							List<BasicNameValuePair> params = getInstanceParamsByToken();
							params.add(new BasicNameValuePair("from", "" + from));
							params.add(new BasicNameValuePair("to", "" + to));
							params.add(new BasicNameValuePair("type", mType));
							params.add(new BasicNameValuePair("ptype", mPtype));
							params.add(new BasicNameValuePair("uid", targetUid));
							if (dataType == 1) {
								mTeacherGrowthRecordList = obbelor.getGrowthRecordList(params);
								msg.what = 4;
							} else if (dataType == 2) {
								mNewRecordList = obbelor.getGrowthRecordList(params);
								if (mNewRecordList == null || (mNewRecordList != null && mNewRecordList.size() == 0)) {
									msg.what = -3;
								} else {
									msg.what = 2;
								}
							} else {
								msg.what = 4;
							}
						}
						// Pads each request to at least one second: a fetch that took 300 ms
						// sleeps a further 700 ms.
						long end = System.currentTimeMillis();
						if ((end - begin) < 1000) {
							Thread.sleep(1000 + begin - end);
						}
					} catch (Exception e) {
						// An exception maps to -4 for dataType 1 and -2 for dataType 2; any other
						// dataType leaves what at 0, which mHandler ignores.
						if (dataType == 1) {
							msg.what = -4;
						} else if (dataType == 2) {
							msg.what = -2;
						}
					} finally {
						// Sending in finally means mHandler always gets a result, so the loading
						// view or footer never stays pending.
						mHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * The adapter is created once; after that only its data set is swapped, because a refresh
	 * replaces mTeacherGrowthRecordList with a new list object.
	 */
	private void notifyDataChanged() {
		if (growupAdapter == null) {
			growupAdapter = new GrowupAdapter(GrowupTeacherSentActivity.this, lvGrowup, false, null, mTeacherGrowthRecordList);
			lvGrowup.setAdapter(growupAdapter);
		} else {
			growupAdapter.setDataSet(lvGrowup, false, null, mTeacherGrowthRecordList);
			growupAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		// Waits 1.5 s, then advances the page; mHandler's -2 case undoes the increment on failure.
		mDelayExeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex++;
				getTeacherSentRecordList(2, mPageIndex * mPageCount, (mPageIndex + 1) * mPageCount - 1);
			}
		}, 1500);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Once scrolling stops with the last row visible, the list is switched to automatic
			// load-more.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (lvGrowup != null) {
					lvGrowup.setAutoLoadMore(true);
				}
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// While the comment bar is open, Back closes the bar and consumes the key instead of
		// leaving the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mRlInputMode.getVisibility() == View.VISIBLE) {
			mRlInputMode.setVisibility(View.GONE);
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch-down on the list closes the comment bar; the keyboard is hidden on every touch.
		// Returning false leaves scrolling and clicks to the list.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mRlInputMode.getVisibility() == View.VISIBLE) {
				mRlInputMode.setVisibility(View.GONE);
			}
		}
		hideInputManager(GrowupTeacherSentActivity.this);
		return false;
	}
	
	/**
	 * Index into mTeacherGrowthRecordList of the record being commented on; set to -1 when the bar
	 * closes.
	 */
	int selectedPosition = 0;
	int iViewChildHeight = 0;
	@Override
	public void OnReturnPrivateChanged(int position, int viewid, Object obj) {
		if (viewid == 1) { //1-显示评论窗体
			if (mRlInputMode.getVisibility() == View.GONE) {
				mRlInputMode.setVisibility(View.VISIBLE);
				// When the preference "t" is "0", any reply target passed in obj is ignored. The
				// hint names the commenter only when that commenter's user has a ptype above 0.
				String t = preferences.getString("t", "-1");
				mCommentEntity = null;
				mEtMsg.setHint("");
				if (!"0".equals(t)) {
					if (obj != null && (obj instanceof CommentEntity)) { //有指定回复对象
						mCommentEntity = (CommentEntity) obj;
						if (mCommentEntity.getUser() != null && mCommentEntity.getUser().getPtype() > 0) {
							mEtMsg.setHint(String.format(getString(R.string.comment_to_person), mCommentEntity.getSname()));
						}
					}
				}
				mEtMsg.requestFocus();
				selectedPosition = position;
				View childView = lvGrowup.getChildAt(selectedPosition);
				if (childView != null) {
					iViewChildHeight = childView.getHeight();
				}
				// Message 234 shows the keyboard 200 ms later, after the bar has become visible.
				mSendCommentsHandler.sendEmptyMessageDelayed(234, 200);
			}
		} else { //隐藏评论窗体
			if (mRlInputMode.getVisibility() == View.VISIBLE) {
				mRlInputMode.setVisibility(View.GONE);
				mEtMsg.requestFocus();
				selectedPosition = -1;
				hideInputManager(GrowupTeacherSentActivity.this);
			}
		}
	}

	Handler mSendCommentsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Any pending progress dialog is dismissed first, whatever the result code.
			if (topProgressDialog != null && topProgressDialog.isShowing()) {
				topProgressDialog.dismiss();
			}
			switch (msg.what) {
			case -1:
				show_net_prompt(getString(R.string.conn_timeout));
				break;
			case -4:
			case Properties.DISCONNECT:
				show_net_prompt(getString(R.string.common_connect_fail));
				break;
			case 234: //延迟弹出输入法
				showInputManager(mEtMsg);
				break;
			case 4:
				// A local comment is built from the stored uid and user name, so it shows at once
				// without waiting for the server.
				CommentEntity entity = new CommentEntity();
				entity.setNid(mTeacherGrowthRecordList.get(selectedPosition).getNid());
				entity.setContent(mEtMsg.getText().toString());
				entity.setUid(preferences.getString("uid", ""));
				//取出用户的资料，然后收到评论后，能立刻显示当前发布评论者的信息
				UserEntity user = new UserEntity();
				user.setUid(preferences.getString("uid", ""));
				user.setSname(ObbelorApplication.user_name);
				entity.setUser(user);
				StringBuffer commentidSb = new StringBuffer();
				// The record's nid is appended to commentids, preceded by a comma unless the
				// record has no comments yet; for nid 7 that adds "7" or ",7".
				if (mTeacherGrowthRecordList.get(selectedPosition).getCommentList().size() == 0) {
					commentidSb.append(entity.getNid());  
				} else {
					commentidSb.append("," + entity.getNid());
				}
				mTeacherGrowthRecordList.get(selectedPosition).setCnum(mTeacherGrowthRecordList.get(selectedPosition).getCnum() + 1);
				mTeacherGrowthRecordList.get(selectedPosition).setCommentids(mTeacherGrowthRecordList.get(selectedPosition).getCommentids() + commentidSb.toString());
				mTeacherGrowthRecordList.get(selectedPosition).getCommentList().add(entity);
				mEtMsg.setText("");
				mRlInputMode.setVisibility(View.GONE);
				// After the record's first comment, page 0 (items 0 to 19) is reloaded after 1.5
				// s. Otherwise only the adapter is refreshed.
				if (mTeacherGrowthRecordList.get(selectedPosition).getCommentList().size() == 1) {
					mDelayExeHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPageIndex = 0; //重头开始刷新数据
							getTeacherSentRecordList(1, mPageIndex, mPageCount - 1);
						}
					}, 1500);
				} else {
					notifyDataChanged();
				}
				hideInputManager(GrowupTeacherSentActivity.this);
				break;
			default:
				break;
			}
		};
	};
}

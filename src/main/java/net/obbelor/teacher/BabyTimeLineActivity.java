/*
 * Shows a growth timeline of posts for one child or user in a pull-to-refresh list, and lets the
 * viewer comment on a post. onCreate finds the views, reads the pid, uid and sname extras and the
 * stored "t" flag into mType and mPtype, and then starts a refresh. Refresh and load-more fetch on
 * background threads that take mCommunicateServerLock in turn, and they report a status code in
 * msg.what to mHandler on the main thread. Sending a comment works the same way through
 * mSendCommentsHandler. Rows report comment taps through OnReturnPrivateChanged, which stores
 * selectedPosition, and both the send thread and its handler read the post at that index from
 * mBabyTimeLineList.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.obbelor.teacher.adapter.GrowupAdapter;
import net.obbelor.teacher.common.KDPullDownListView;
import net.obbelor.teacher.entities.CommentEntity;
import net.obbelor.teacher.entities.FamilyMemberEntity;
import net.obbelor.teacher.entities.GrowthRecordEntity;
import net.obbelor.teacher.entities.StudentInfoEntity;
import net.obbelor.teacher.entities.UserEntity;
import net.obbelor.teacher.interfaces.Listener;
import net.obbelor.teacher.interfaces.OnReturnGrownListener;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 宝宝成长轴
 * */
public class BabyTimeLineActivity extends PortraitBaseActivity implements
		View.OnClickListener, KDPullDownListView.OnRefreshListioner,
		AbsListView.OnScrollListener, OnReturnGrownListener, View.OnTouchListener {

	private ImageView mIvBack;
	private TextView mTvTitle;

	private String mUid;
	private String mName;

	private KDPullDownListView mPullDownView;
	private ListView mListView;
	private View mEmptyData;
	/**
	 * Lock so only one timeline request runs at a time; a refresh and a load-more started close
	 * together queue up instead of interleaving their writes to mBabyEntity and the record lists.
	 */
	private Object mCommunicateServerLock = new Object();
	private String mPid;
	private String mType;
	private String mPtype;
	private FamilyMemberEntity mBabyEntity;
	/**
	 * Page size for the inclusive from/to range sent to the server: with 10, page 0 asks for 0 to
	 * 9 and page 2 asks for 20 to 29.
	 */
	private int mPageCount = 10;
	private int mPageIndex = 0;
	private List<GrowthRecordEntity> timeLineList = null;
	/**
	 * List the adapter shows; it is replaced on refresh, grown on load-more and changed in place
	 * when a comment is sent.
	 */
	private List<GrowthRecordEntity> mBabyTimeLineList;
	/**
	 * Last page fetched by load-more, kept until mHandler appends it on the main thread.
	 */
	private List<GrowthRecordEntity> mNewRecordList;
	public ImageView btn_send;
	public EditText et_textmessage;
	private RelativeLayout rl_input_mode ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_time_line);
		// Views must be found before listeners and values are set, since initViewsValue writes the
		// title into mTvTitle.
		initFindViews();
		initViewsEvent();
		initViewsValue();
		mListView.invalidateViews();
		mListView.setSelection(0);
		mPullDownView.refresh();
	}

	public void initFindViews() {
		mIvBack = (ImageView) findViewById(R.id.ivBack);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mPullDownView = (KDPullDownListView) findViewById(R.id.pull_list);
		// The list is the one held inside the pull-down view; adapter, scroll and touch handling
		// all go through this inner ListView.
		mListView = mPullDownView.mListView;
		mListView.setDividerHeight(0);
		mEmptyData = findViewById(R.id.tv_empty_data);
		rl_input_mode = (RelativeLayout) findViewById(R.id.rl_input_mode);
		btn_send = (ImageView) findViewById(R.id.btn_send);
		et_textmessage = (EditText) findViewById(R.id.et_textmessage);
	}

	public void initViewsValue() {
		Intent intent = getIntent();
		mPid = intent.getStringExtra("pid");
		mUid = intent.getStringExtra("uid");
		mName = intent.getStringExtra("sname");
		
		// When "t" is "0" the request type is "3" and ptype is the stored identity choice, so
		// isSelectIdentity 1 gives ptype "1"; any other value, including the default "-1", gives
		// type "2" with ptype "0". mType later decides whether requests send pid or uid and how
		// the adapter is built.
		int selectParent = preferences.getInt("isSelectIdentity", 0);
		String t = preferences.getString("t", "-1");
		if("0".equals(t)) {
			mType = "3";
			mPtype = selectParent + "";
		} else {
			mType = "2";
			mPtype = "0";
		}
		mTvTitle.setText(mName);
	}

	public void initViewsEvent() {
		mIvBack.setOnClickListener(this);
		mTvTitle.setOnClickListener(this);
		mListView.setFastScrollEnabled(false);
		mListView.setScrollingCacheEnabled(true);
		mListView.setOnScrollListener(this);
		mListView.setOnTouchListener(this);
		mPullDownView.setRefreshListioner(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mIvBack)) {
			finish();
		}else if(v.equals(btn_send)) {
			// Empty input does nothing; otherwise the comment is posted on a new thread so the
			// network call stays off the main thread.
			if(!Utils.isEmptyString(et_textmessage.getText().toString())) {
				new Thread(new Runnable() {
			
					@Override
					public void run() {
						// The finally block always sends msg, so even the early return for no
						// network reaches the handler; a Message from obtain starts with what 0,
						// which the handler does not match beyond dismissing the dialog.
						Message msg = Message.obtain();
						try {
							if (!isNetConnect(BabyTimeLineActivity.this)) {
								msg.what = Properties.DISCONNECT;
								return;
							}
								
							obbelor = getInstance();
							List<BasicNameValuePair> params = getInstanceParamsByToken();
							params.add(new BasicNameValuePair("ptype", "0"));
							// The target post is the one at selectedPosition, set when the input
							// bar was opened.
							params.add(new BasicNameValuePair("nid", ""+mBabyTimeLineList.get(selectedPosition).getNid()));
							params.add(new BasicNameValuePair("content", et_textmessage.getText().toString()));
							// With a known baby entity the comment goes to that uid; otherwise the
							// post's uid and its receiver uids are joined with a comma, so "12"
							// and "34,56" give "12,34,56".
							if(mBabyEntity != null)
								params.add(new BasicNameValuePair("uid", mBabyEntity.getUid()));
							else {
								String uids = mBabyTimeLineList.get(selectedPosition).getUid()+","
											+ mBabyTimeLineList.get(selectedPosition).getReceiveruids();
								params.add(new BasicNameValuePair("uids", uids));
							}
							Boolean b = obbelor.sendComments(params);
							if(b) {
								msg.what = 4;
							} else msg.what = -4;
						} finally {
							mSendCommentsHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}

	Handler mSendCommentsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(topProgressDialog != null && topProgressDialog.isShowing()) {
				topProgressDialog.dismiss();
			}
			// Codes: 4 is success, 234 asks for the keyboard, -4 is a failed send, DISCONNECT
			// means no network and -1 a timeout.
			switch (msg.what) {
				case 4:
					// The new comment is built locally from the input text and the stored uid and
					// name, so the row can show it without fetching again.
					CommentEntity entity = new CommentEntity();
					entity.setNid(mBabyTimeLineList.get(selectedPosition).getNid());
					entity.setContent(et_textmessage.getText().toString());
					entity.setUid(preferences.getString("uid", ""));
					UserEntity user = new UserEntity();
					user.setUid(preferences.getString("uid", ""));
					user.setSname(ObbelorApplication.user_name);
					entity.setUser(user);

					StringBuffer commentidSb = new StringBuffer();
					// A comma goes in front only when the post already has comments, so the first
					// value appended has no leading separator.
					if(mBabyTimeLineList.get(selectedPosition).getCommentList().size() == 0)
						commentidSb.append(entity.getNid());
					else commentidSb.append( "," + entity .getNid());
					mBabyTimeLineList.get(selectedPosition).setCnum(mBabyTimeLineList.get(selectedPosition).getCnum()+1);
					mBabyTimeLineList.get(selectedPosition).setCommentids(mBabyTimeLineList.get(selectedPosition).getCommentids()
																			+commentidSb.toString());
					mBabyTimeLineList.get(selectedPosition).getCommentList().add(entity);
					et_textmessage.setText("");
					rl_input_mode.setVisibility(View.GONE);
					// The first comment on a post triggers a full refresh of page 0; later
					// comments only redraw through the existing adapter.
					if(mBabyTimeLineList.get(selectedPosition).getCommentList().size() == 1)
						onRefresh();
					else notifyDataSetChanged();
					hideInputManager(BabyTimeLineActivity.this);
					break;
				// Sent by OnReturnPrivateChanged 200 ms after it makes the input bar visible.
				case 234: showInputManager(et_textmessage);break;
				case -4:
					show_net_prompt(getString(R.string.common_connect_fail));
					break;
				case Properties.DISCONNECT:
					show_net_prompt(getString(R.string.no_connection));
					break;
				case -1:
					show_net_prompt(getString(R.string.conn_timeout));
					break;
			}
		}
	};
	/**
	 * Chooses the profile screen by the author's ptype: 0 opens the teacher page, 1 the parent
	 * page with isLookFather true, any other value the parent page with false; a null entity opens
	 * nothing.
	 */
	public void gotoPersonInfoPage(GrowthRecordEntity entity) {
		if(entity != null) {
			if (entity.getUser().getPtype() == 0) {
				gotoTeahcerPage(entity);
			} else if (entity.getUser().getPtype() == 1) {
				gotoParentPage(true, entity);
			} else {
				gotoParentPage(false, entity);
			}
		}
	}

	public void gotoParentPage(boolean isLookFather, GrowthRecordEntity entity) {
		Intent intent = new Intent(this, FamilyInfoActivity.class);
		// Without an entity the family page opens for this screen's own mUid.
		if (entity == null) {
			intent.putExtra("uid", mUid);
		} else {
			intent.putExtra("uid", entity.getUid());
			intent.putExtra("sname", entity.getUser().getSname());
			intent.putExtra("groupName","");
		}
		intent.putExtra("isLookFather", isLookFather);
		startActivity(intent);
	}

	public void gotoTeahcerPage(GrowthRecordEntity entity) {
		Intent intent = new Intent(this, TeacherInfoActivity.class);
		if (entity != null) {
			intent.putExtra("uid", entity.getUid());
			intent.putExtra("sname", entity.getUser().getSname());
			intent.putExtra("groupName","");
		}
		intent.putExtra("isLookTeacher", true);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity on each resume so that OnReturnPrivateChanged receives the rows'
		// comment taps.
		Listener.getInstance().addReturnPrivateChangedListener(this);
	}

	@Override
	public void onRefresh() {
		mDelayExeHandler.post(new Runnable() {

			@Override
			public void run() {
				// A refresh always restarts paging, asking for items 0 to 9 with the default page
				// size.
				mPageIndex = 0;
				getBabyTimeLineList(1, mPageIndex, mPageCount-1);
			}
		});
	}

	/**
	 * privateMessageStatus 1 reloads the child info and the first page, 2 fetches the next page;
	 * any other value only sends code 4.
	 */
	private void getBabyTimeLineList(final int privateMessageStatus,
			final int from, final int to) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (mCommunicateServerLock) {
					Message msg = Message.obtain();
					long begin = System.currentTimeMillis();
					obbelor = getInstance();
					try {
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						Map<String, List<StudentInfoEntity>> familyInfoMap = null;
						FamilyMemberEntity familyMember;
						List<StudentInfoEntity> babyList;
						if (! isNetConnect(BabyTimeLineActivity.this)) {
							msg.what = Properties.DISCONNECT;
						} else if (privateMessageStatus == 1) { // 刷新
							params.add(new BasicNameValuePair("Token", token));
							params.add(new BasicNameValuePair("uid", mUid));
							familyInfoMap = obbelor.getPersonalInfoList(params);
							// The timeline is requested only when personal info returns a
							// non-empty map; otherwise msg.what stays 0 and mHandler only ends the
							// pull indicators.
							if (familyInfoMap != null && familyInfoMap.size() > 0) {
								babyList = familyInfoMap.get("baby_list");
								// The baby entity is an entry whose type is "0" or whose id equals
								// mPid; the loop does not stop early, so the last match wins.
								for (int i = 0; i < babyList.size(); i++) {
									familyMember = tranFamilyInfoToFamilyMember(babyList.get(i));
									if ("0".equals(familyMember.getType())) {
										mBabyEntity = familyMember;
									} else if (familyMember.getId().equals(mPid)) {
										mBabyEntity = familyMember;
									}
								}
								params = new ArrayList<BasicNameValuePair>();
								params.add(new BasicNameValuePair("Token", token));
								params.add(new BasicNameValuePair("from", "" + from));
								params.add(new BasicNameValuePair("to", "" + to));
								params.add(new BasicNameValuePair("type", mType));
								params.add(new BasicNameValuePair("ptype", mPtype)); // 对应用户身份
								// Type "3" queries by pid and type "2" by uid, following the
								// choice made in initViewsValue.
								if("3".equals(mType))
									params.add(new BasicNameValuePair("pid", mPid));
								else if("2".equals(mType))
									params.add(new BasicNameValuePair("uid", mUid));
								mBabyTimeLineList = obbelor.getGrowthRecordList(params);
								msg.what = 1;
							}
						} else if (privateMessageStatus == 2) { // 加载更多
							params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("Token", token));
							params.add(new BasicNameValuePair("from", "" + from));
							params.add(new BasicNameValuePair("to", "" + to));
							params.add(new BasicNameValuePair("type", mType));
							params.add(new BasicNameValuePair("ptype", mPtype)); // 对应用户身份
							if("3".equals(mType))
								params.add(new BasicNameValuePair("pid", mPid));
							else if("2".equals(mType))
								params.add(new BasicNameValuePair("uid", mUid));
							mNewRecordList = obbelor.getGrowthRecordList(params);
							// A non-empty page gives code 2; a null or empty page gives -3, which
							// turns load-more off.
							if (mNewRecordList != null && (mNewRecordList == null || mNewRecordList.size() != 0))
								msg.what = 2;
							else
								msg.what = -3;
						}else msg.what = 4;
						long end = System.currentTimeMillis();
						// Each request takes at least one second: a 300 ms call sleeps another 700
						// ms before the result is sent.
						if (end - begin < 1000L) {
							Thread.sleep(1000L + begin - end);
						}
					} catch (Exception e) {
						// Failures give -1 for refresh and -2 for load-more; on -2 mHandler steps
						// mPageIndex back so the same page is asked for next time.
						if (privateMessageStatus == 1) {
							msg.what = -1;
						} else if (privateMessageStatus == 2) {
							msg.what = -2;
						}
					} finally {
						mHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every result, success or failure, first ends the refresh and load-more indicators.
			updateRefresh();
			switch (msg.what) {
			case 1:// 刷新
				// The empty view appears only when there is neither a baby entity nor any record.
				if (mBabyEntity == null && (mBabyTimeLineList == null || mBabyTimeLineList.size() == 0))
					mEmptyData.setVisibility(View.VISIBLE);
				else mEmptyData.setVisibility(View.GONE);
				notifyDataSetChanged();
				break;
			case 2:// 更多
				if (mNewRecordList != null && mNewRecordList.size() > 0) {
					mBabyTimeLineList.addAll(mNewRecordList);
				}
				notifyDataSetChanged();
				break;
			case 4: notifyDataSetChanged();break;
			case Properties.DISCONNECT:
				show_net_prompt(getString(R.string.no_connection));
				break;
			case -1:
				show_net_prompt(getString(R.string.conn_timeout));
				break;
			case -2:
				// Undoes the increment made in onLoadMore, because that page never arrived.
				--mPageIndex;
				show_net_prompt(getString(R.string.conn_timeout));
				break;
			case -3:
				if (mBabyEntity == null && (mBabyTimeLineList == null || mBabyTimeLineList.size() == 0))
					mEmptyData.setVisibility(View.VISIBLE);
				else mEmptyData.setVisibility(View.GONE);
				notifyDataSetChanged();
				// Runs after notifyDataSetChanged, which turns load-more back on, so an empty page
				// still leaves it off.
				hiddenMore();
				break;
			}
		}
	};

	private void updateRefresh() {
		// The label is the string resource followed by the current time in the MM-dd HH:mm
		// pattern.
		String currentRefreshDate = getString(R.string.common_pull_refresh_last_update_time)
					+ new SimpleDateFormat("MM-dd HH:mm").format(new Date());
		SharedPreferences.Editor editorRefreLoginUser = sharedPreferencesRefreLoginUser.edit();
		editorRefreLoginUser.commit();
		mPullDownView.onRefreshComplete(currentRefreshDate);
		mPullDownView.onLoadMoreComplete();
	}

	private void notifyDataSetChanged() {
		showMore();
		GrowupAdapter growupAdapter = null;
		ListAdapter adapter = mListView.getAdapter();
		// The adapter may come back wrapped, so it is unwrapped to reach the GrowupAdapter; when
		// none is set yet, loadDatas creates one.
		if (adapter instanceof GrowupAdapter) {
			growupAdapter = (GrowupAdapter) adapter;
		} else if (adapter instanceof WrapperListAdapter) {
			growupAdapter = (GrowupAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		if (growupAdapter == null)
			loadDatas();
		else {
			// Flag and entity rule: type "2" gives false with the baby entity, type "3" with a pid
			// other than "-1" gives true with it, otherwise true with no entity. loadDatas applies
			// the same rule, so the two must change together.
			if("2".equals(mType))
				growupAdapter.setDataSet(mListView, false, mBabyEntity, mBabyTimeLineList);
			else if("3".equals(mType)&&!"-1".equals(mPid))
				growupAdapter.setDataSet(mListView, true, mBabyEntity, mBabyTimeLineList);
			else growupAdapter.setDataSet(mListView, true, null, mBabyTimeLineList);
			growupAdapter.notifyDataSetChanged();
		}
	}

	private void hiddenMore() {
		mPullDownView.setMore(false);
	}

	private void showMore() {
		mPullDownView.setMore(true);
	}

	private void loadDatas() {
		GrowupAdapter growupAdapter = null;
		if("2".equals(mType))
			growupAdapter = new GrowupAdapter(this, mListView, false, mBabyEntity, mBabyTimeLineList);
		else if("3".equals(mType)&&!"-1".equals(mPid))
			growupAdapter = new GrowupAdapter(this, mListView, true, mBabyEntity, mBabyTimeLineList);
		else growupAdapter = new GrowupAdapter(this, mListView, true, null, mBabyTimeLineList);
		mListView.setAdapter(growupAdapter);
	}

	@Override
	public void onLoadMore() {
		// Runs after 1.5 s; the index goes up before the range is worked out, so index 1 asks for
		// 10 to 19.
		mDelayExeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				/** 上拉加载 */
				mPageIndex += 1;
				getBabyTimeLineList(2, mPageIndex * mPageCount, (mPageIndex + 1)
															* mPageCount - 1);
			}
		}, 1500);
	}

	/**
	 * Empty handler, used only to post runnables onto the main thread.
	 */
	Handler mDelayExeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops with the last item visible, the pull-down view is told to load more
		// on its own.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
			mPullDownView.setAutoLoadMore(true);
		}
	}

	@Override
	public void OnReturnPrivateChanged(int position, int viewid, Object obj) {
		// viewid 1 opens the input bar for the post at position, and any other viewid closes it;
		// each branch acts only when the bar is in the other state.
		if(viewid == 1) {
			if(rl_input_mode.getVisibility() == View.GONE) {
				rl_input_mode.setVisibility(View.VISIBLE);
				String t = preferences.getString("t", "-1");
				// The hint naming the person is set only when "t" is not "0" and obj is a
				// CommentEntity whose user has a ptype above 0.
				if(!"0".equals(t) && obj != null && obj instanceof CommentEntity){
					CommentEntity entity = (CommentEntity)obj;
					if(entity.getUser() != null && entity.getUser().getPtype() > 0) {
						et_textmessage.setHint(String.format(getString(R.string.comment_to_person), entity.getSname()));
					}
				}
				et_textmessage.requestFocus();
				
				selectedPosition = position;
				// getChildAt counts attached child views, not adapter positions; the height is
				// stored only when a child exists at that index.
				View selectedRow = mListView.getChildAt(selectedPosition);
				if(selectedRow != null) {
					iViewChildHeight = selectedRow.getHeight();
				}
				
				mSendCommentsHandler.sendEmptyMessageDelayed(234, 200);
			}
		} else {
			if(rl_input_mode.getVisibility() == View.VISIBLE) {
				rl_input_mode.setVisibility(View.GONE);
				et_textmessage.requestFocus();
				// -1 marks that no post is selected while the bar is closed.
				selectedPosition = -1;
				hideInputManager(BabyTimeLineActivity.this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Index in mBabyTimeLineList of the post being commented on, set when the input bar opens.
	 */
	int selectedPosition = 0;
	/**
	 * Height of the row at selectedPosition, recorded when the input bar opens.
	 */
	int iViewChildHeight = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch-down closes the input bar; returning false leaves the event to the list so
		// scrolling still works.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(rl_input_mode.getVisibility() == View.VISIBLE)
				rl_input_mode.setVisibility(View.GONE);
		}
		hideInputManager(BabyTimeLineActivity.this);
		return false;
	}
}

/*
 * Lists growth records for a class, or for a school when class_id is negative. Pages of 20 are
 * loaded on a background thread and applied in mHandler on the UI thread. Page 0 rebuilds the list
 * with this user's pending uploads first and refreshes the new-notice count, while later pages
 * append. A broadcast reloads page 0, the bound upload service is published in pm, and adapter row
 * events arrive through OnReturnPrivateChanged, which opens or closes the comment panel that
 * sendComment posts from.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obbelor.teacher.adapter.GrowupAdapter;
import net.obbelor.teacher.adapter.GrowupNewMessageAdapter;
import net.obbelor.teacher.common.PullUpListView;
import net.obbelor.teacher.db.GrowthRecordDao;
import net.obbelor.teacher.entities.CommentEntity;
import net.obbelor.teacher.entities.GrowthNewCommentZanMessageEntity;
import net.obbelor.teacher.entities.GrowthRecordEntity;
import net.obbelor.teacher.entities.UserEntity;
import net.obbelor.teacher.interfaces.Listener;
import net.obbelor.teacher.interfaces.OnReturnGrownListener;
import net.obbelor.teacher.service.UploadGrowthMessageService;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * Growth records of one class, or of the whole school (class_id = -schoolid), newest first in
 * pages of 20, with the records still waiting in the upload queue on top. Rows are drawn and
 * operated by GrowupAdapter; a row opens its detail, and the comment panel sends a comment.
 */
public class GrowupActivity extends PortraitBaseActivity implements View.OnClickListener,
		PullUpListView.OnRefreshListioner, OnReturnGrownListener {

	/**
	 * Set when the bind made in onCreate connects; it is static, so it can be reached without this
	 * instance.
	 */
	public static UploadGrowthMessageService pm;

	private static final int PAGE_COUNT = 20;
	/**
	 * The last page that loaded successfully; onLoadMore asks for the one after it.
	 */
	private int mPageIndex = 0;
	/**
	 * A positive value is a class id. Otherwise its negation is the school id, so class_id -7
	 * loads school 7.
	 */
	private int mClassId;
	private PullUpListView mListView;
	private RelativeLayout mRlInputMode;
	private EditText mEtMsg;
	private GrowupAdapter mAdapter;
	private List<GrowthRecordEntity> mRecordList = new ArrayList<GrowthRecordEntity>();
	/**
	 * The row whose comment panel is open, or -1 when none is; send is ignored while it is -1.
	 */
	private int selectedPosition = -1;
	/**
	 * The comment being answered, or null when the comment goes to the record itself.
	 */
	private CommentEntity mCommentEntity;
	private TextView mTvNewMessage;

	private ServiceConnection mSc = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			pm = ((UploadGrowthMessageService.MessageBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any such broadcast reloads from the first page, which also re-reads the pending
			// uploads.
			loadPage(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growup);
		mClassId = getIntent().getIntExtra("class_id", 0);
		// The class a record written from here goes to (GrowupWritemsgActivity reads it).
		preferences.edit().putString("class_id", "" + mClassId).commit();
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("class_name"));
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.iv_write).setOnClickListener(this);
		mListView = (PullUpListView) findViewById(R.id.lv_growup);
		mListView.setDividerHeight(0);
		mListView.setRefreshListioner(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GrowthRecordEntity record = mRecordList.get(position);
				// Rows from the local upload queue do not open a detail.
				if (!record.localData)
					openDetail(record.getNid(), record.getUid());
			}
		});
		mRlInputMode = (RelativeLayout) findViewById(R.id.rl_input_mode);
		mEtMsg = (EditText) findViewById(R.id.et_textmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		mTvNewMessage = (TextView) findViewById(R.id.tv_new_message);
		mTvNewMessage.setOnClickListener(this);
		// As on the baby timeline, role "0" looks at the records as a child's (every action shown).
		mAdapter = new GrowupAdapter(this, mListView, "0".equals(preferences.getString("t", "-1")), null, mRecordList);
		mListView.setAdapter(mAdapter);
		// Starts the upload service if needed and binds it; mSc stores it in pm once connected.
		bindService(new Intent(getApplicationContext(), UploadGrowthMessageService.class), mSc,
				Context.BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter("android.intent.action.getServiceOnRefreshGroupListHandle");
		// On API 33 and later the flagged form is used; RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps out.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(mRefreshReceiver, filter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mRefreshReceiver, filter);
		loadPage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume so adapter row events reach OnReturnPrivateChanged.
		Listener.getInstance().addReturnPrivateChangedListener(this);
	}

	@Override
	protected void onDestroy() {
		// Undoes the receiver registration and the bind made in onCreate.
		unregisterReceiver(mRefreshReceiver);
		unbindService(mSc);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivBack) {
			finish();
		} else if (v.getId() == R.id.iv_write) {
			startActivity(new Intent(this, GrowupWritemsgActivity.class));
		} else if (v.getId() == R.id.btn_send && selectedPosition >= 0
				&& !Utils.isEmptyString(mEtMsg.getText().toString())) {
			// Reached only with a row selected and non-empty text; otherwise the send button does
			// nothing.
			sendComment(mRecordList.get(selectedPosition), mEtMsg.getText().toString());
		} else if (v == mTvNewMessage) {
			showNewMessages();
		}
	}

	@Override
	public void onLoadMore() {
		loadPage(mPageIndex + 1);
	}

	/** Page 0 replaces the list (pending uploads first), later pages are appended. */
	private void loadPage(final int page) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = getInstanceParamsByToken();
				// The page's range is inclusive: page 2 gives from 40 and to 59.
				params.add(new BasicNameValuePair("from", "" + page * PAGE_COUNT));
				params.add(new BasicNameValuePair("to", "" + ((page + 1) * PAGE_COUNT - 1)));
				params.add(new BasicNameValuePair("ptype", "0"));
				List<GrowthRecordEntity> list;
				// Class lists filter by cid. Otherwise schoolid is the negated class_id, so
				// class_id 0 sends schoolid 0.
				if (mClassId > 0) {
					params.add(new BasicNameValuePair("cid", "" + mClassId));
					list = getInstance().getGrowthRecordClassList(params);
				} else {
					params.add(new BasicNameValuePair("schoolid", "" + -mClassId));
					list = getInstance().getGrowthRecordList(params);
				}
				// Pending uploads and the notice count are only fetched for page 0; later pages
				// pass null and 0. The local query filters by class only when one is set.
				List<GrowthRecordEntity> local = page > 0 ? null : dbHelper.getGrowthByUploadEntity(
						"" + ObbelorApplication.uid, mClassId > 0 ? "" + mClassId : "");
				final int unread = page > 0 ? 0 : getInstance().getCommenZanNewMessageCount(getInstanceParamsByToken());
				// what carries the page, arg1 the unread count, and obj the pending and server
				// lists, in that order.
				mHandler.sendMessage(mHandler.obtainMessage(page, unread, 0, new Object[] { local, list }));
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Object[] lists = (Object[]) msg.obj;
			List<GrowthRecordEntity> local = (List<GrowthRecordEntity>) lists[0];
			List<GrowthRecordEntity> list = (List<GrowthRecordEntity>) lists[1];
			// The load-more footer is reset on every result, failures included.
			mListView.onLoadMoreComplete();
			// Page 0 clears the list even when the server call failed, leaving only the pending
			// uploads.
			if (msg.what == 0) {
				mTvNewMessage.setText(getString(R.string.new_message_count, msg.arg1));
				mTvNewMessage.setVisibility(msg.arg1 > 0 ? View.VISIBLE : View.GONE);
				mRecordList.clear();
				if (local != null)
					mRecordList.addAll(local);
			}
			if (list != null) {
				// mPageIndex advances only on success, so after a failure onLoadMore asks for the
				// same page again.
				mPageIndex = msg.what;
				mRecordList.addAll(list);
			} else {
				show_net_prompt(getString(R.string.conn_timeout));
			}
			// More is offered only after a full page: 20 rows allow another request, while 13 rows
			// or a failure do not.
			mListView.setMore(list != null && list.size() == PAGE_COUNT);
			mAdapter.notifyDataSetChanged();
		}
	};

	/** The new likes and comments on the user's records (now read); a notice opens its record. */
	private void showNewMessages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<GrowthNewCommentZanMessageEntity> notices = getInstance()
						.getCommenZanNewMessageList(getInstanceParamsByToken());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (notices == null) {
							show_net_prompt(getString(R.string.conn_timeout));
							return;
						}
						// The count badge is hidden as soon as the notice list arrives.
						mTvNewMessage.setVisibility(View.GONE);
						new AlertDialog.Builder(GrowupActivity.this).setAdapter(
								new GrowupNewMessageAdapter(GrowupActivity.this, notices),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										GrowthNewCommentZanMessageEntity notice = notices.get(which);
										// A type 2 notice opens the record of its
										// fromfeedidComment entry instead of its own.
										if (notice.getType() == 2)
											notice = notice.getFromfeedidComment();
										openDetail(notice.getNid(), notice.getUid());
									}
								}).show();
					}
				});
			}
		}).start();
	}

	/** The record's detail with its likes and comments. */
	private void openDetail(int nid, String uid) {
		Intent intent = new Intent(this, CommentDetailActivity.class);
		intent.putExtra("nid", nid);
		// uid must be a decimal integer string; Integer.valueOf throws otherwise.
		intent.putExtra("uid", Integer.valueOf(uid));
		startActivity(intent);
	}

	/** The author's profile: a teacher (user ptype 0), else the family page of the father (1) or mother. */
	public void gotoPersonInfoPage(GrowthRecordEntity entity) {
		int ptype = entity.getUser().getPtype();
		Intent intent = new Intent(this, ptype == 0 ? TeacherInfoActivity.class : FamilyInfoActivity.class);
		// The record's uid and the author's sname identify the person on either page.
		intent.putExtra("uid", entity.getUid());
		intent.putExtra("sname", entity.getUser().getSname());
		intent.putExtra("groupName", "");
		if (ptype == 0)
			intent.putExtra("isLookTeacher", true);
		else
			intent.putExtra("isLookFather", ptype == 1);
		startActivity(intent);
	}

	/**
	 * A pending upload is dropped from the queue's table; a server record is deleted (all
	 * classes) or revoked from this class, then dropped from the list and the local cache.
	 */
	public void deleteOrRevokeGrowupRecord(final GrowthRecordEntity record) {
		if (record.localData) {
			// Removed by the upload entry's uuid, with no network call and no loading dialog.
			dbHelper.removeUploadGrouwDataByToken("" + ObbelorApplication.uid, record.localData_uuid);
			mRecordList.remove(record);
			mAdapter.notifyDataSetChanged();
			return;
		}
		showLoadingDialog("");
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = getInstanceParamsByToken();
				params.add(new BasicNameValuePair("nid", "" + record.getNid()));
				final Map<String, String> map;
				if (mClassId > 0) {
					params.add(new BasicNameValuePair("cid", "" + mClassId));
					// The class view sends cid with the class variant; the school view sends only
					// nid to the general call.
					map = getInstance().deleteOrRevokeGrowupRecordClass(params);
				} else {
					map = getInstance().deleteOrRevokeGrowupRecord(params);
				}
				// Success is a result of "0"; only then is the cached copy deleted, still on the
				// worker thread.
				final boolean ok = "0".equals(map.get("result"));
				if (ok)
					new GrowthRecordDao(dbHelper).deleteOneGrowthRecord(uid, "" + record.getNid());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						if (ok) {
							mRecordList.remove(record);
							mAdapter.notifyDataSetChanged();
						} else {
							// A failure shows the server's message, or a generic one when that is
							// empty.
							Toast.makeText(GrowupActivity.this, Utils.isEmptyString(map.get("message"))
									? getString(R.string.operate_fail) : map.get("message"), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/** viewid 1 opens the comment panel for the record at position (obj: the comment answered). */
	@Override
	public void OnReturnPrivateChanged(int position, int viewid, Object obj) {
		if (viewid == 1) {
			selectedPosition = position;
			// Any obj that is not a CommentEntity means the comment goes to the record, with an
			// empty hint.
			mCommentEntity = obj instanceof CommentEntity ? (CommentEntity) obj : null;
			mEtMsg.setHint(mCommentEntity == null ? "" : String.format(getString(R.string.comment_to_person), mCommentEntity.getSname()));
			mRlInputMode.setVisibility(View.VISIBLE);
			showInputManager(mEtMsg);
		} else if (mRlInputMode.getVisibility() == View.VISIBLE) {
			mRlInputMode.setVisibility(View.GONE);
			selectedPosition = -1;
			hideInputManager(this);
		}
	}

	private void sendComment(final GrowthRecordEntity record, final String content) {
		// Captured before the thread starts, so reopening the panel for another comment during the
		// request does not change whom this reply goes to.
		final CommentEntity answered = mCommentEntity;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = getInstanceParamsByToken();
				params.add(new BasicNameValuePair("ptype", "0"));
				params.add(new BasicNameValuePair("nid", "" + record.getNid()));
				params.add(new BasicNameValuePair("content", content));
				// uids is the record's author followed by either the answered commenter or the
				// record's receivers: author 5 answering commenter 9 gives "5,9".
				params.add(new BasicNameValuePair("uids", record.getUid() + ","
						+ (answered != null ? answered.getUid() : record.getReceiveruids())));
				final boolean ok = getInstance().sendComments(params);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!ok) {
							show_net_prompt(getString(R.string.operate_fail));
							return;
						}
						// On success the comment is added locally, with this user as author, so
						// the row shows it without a reload.
						CommentEntity entity = new CommentEntity();
						entity.setNid(record.getNid());
						entity.setContent(content);
						entity.setUid(uid);
						UserEntity user = new UserEntity();
						user.setUid(uid);
						user.setSname(ObbelorApplication.user_name);
						entity.setUser(user);
						entity.setSname(ObbelorApplication.user_name);
						record.getCommentList().add(entity);
						// cnum is raised by one to match the added comment.
						record.setCnum(record.getCnum() + 1);
						mEtMsg.setText("");
						// viewid 2 takes the closing branch: the panel hides and selectedPosition
						// returns to -1.
						OnReturnPrivateChanged(-1, 2, null);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
}

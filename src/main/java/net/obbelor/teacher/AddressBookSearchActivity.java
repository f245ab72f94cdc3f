/*
 * Searches locally stored contacts as the user types, lists the matches, and opens a student or
 * teacher profile when one is tapped. Each non-empty text change starts a thread that queries
 * AddressBookChildDao under mCommunicateServerLock and posts the result tagged with a generation
 * number. The handler shows a result only if no newer search or clear has started since.
 * mChildList is both the adapter's data and the list that row taps index.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import net.obbelor.teacher.adapter.AddressBookListAdapter;
import net.obbelor.teacher.db.AddressBookChildDao;
import net.obbelor.teacher.db.AddressBookGroupDao;
import net.obbelor.teacher.entities.AddressBookEntity;
import net.obbelor.teacher.entities.AddressBookGroupEntity;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

/**
 * 通讯录搜索类
 * 
 */
public class AddressBookSearchActivity extends PortraitBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
	private EditText mEtSearch; //搜索内容
	private ImageView mIvSearchDel; //搜索清空
	private ListView lvSearchResult;  //搜索结果
	private Button btnCancel;   //取消
	
	/**
	 * Serializes search threads so that fast typing runs queries one at a time. mChildList is
	 * set on the main thread from the result of the latest search after message 4.
	 */
	private Object mCommunicateServerLock = new Object();
	private List<AddressBookEntity> mChildList;
	private int mSearchGeneration; // main thread only
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4: // 当前搜索结果
				// Stale results are dropped. Typing "a" and then "ab" creates generations 1 and 2,
				// so a reply for "a" that arrives after "ab" was typed carries arg1 1 and is
				// ignored.
				if (msg.arg1 == mSearchGeneration) {
					mChildList = (List<AddressBookEntity>) msg.obj;
					notifyDataSetChanged(mChildList);
				}
				break;
				
			// Errors show a prompt whatever their generation and leave the current list unchanged.
			case -4://搜索出错
				show_net_prompt(getString(R.string.conn_timeout));
				break;
				
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_addressbook_search);
		
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	
	public void initFindViews() {
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mIvSearchDel = (ImageView) findViewById(R.id.iv_search_del);
		btnCancel = (Button) findViewById(R.id.iv_search_cancle);
		lvSearchResult = (ListView) findViewById(R.id.lv_search_result);
	}

	public void initViewsValue() {
		
	}
	
	public void initViewsEvent() {
		mIvSearchDel.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		mEtSearch.addTextChangedListener(this);
		lvSearchResult.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnCancel)) {
			finish();
		} else if (v.equals(mIvSearchDel)) {
			// setText("") goes through the empty branch of onTextChanged, which bumps
			// mSearchGeneration so that pending results are ignored.
			mEtSearch.setText("");
			mChildList = null;
			notifyDataSetChanged(null);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mChildList != null) {
			// position indexes mChildList, the list the current adapter was built from; nothing
			// happens while it is null.
			AddressBookEntity entity = mChildList.get(position);
			Intent intent = null;
			if (entity.getUserType() == 0) {//孩子
				intent = new Intent(AddressBookSearchActivity.this, StudentInfoActivity.class);
			} else { //老师
				intent = new Intent(AddressBookSearchActivity.this, TeacherInfoActivity.class);
				// Only teacher profiles get isLookTeacher set to true.
				intent.putExtra("isLookTeacher", true);
			}
			
			AddressBookGroupDao groupDao = new AddressBookGroupDao(dbHelper);
			// The group name is looked up in the local database from the member's cid under the
			// current uid.
			AddressBookGroupEntity groupEntity = groupDao.getAddressBookGroupEntity(uid, entity.getCid(), Properties.ADDRESS_BOOK_FLAG_CONTACT);
			
			intent.putExtra("uid", "" + entity.getId());
			intent.putExtra("sname", entity.getName());
			intent.putExtra("groupName", groupEntity.getCname());
			startActivity(intent);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!Utils.isEmptyString(s + "")) {
			mIvSearchDel.setVisibility(View.VISIBLE);
			searchAddressBookChildList(s + "");
		} else {
			mIvSearchDel.setVisibility(View.GONE);
			// Bumping the generation makes any search still running discard its result when it
			// arrives.
			mSearchGeneration++;
			mChildList = null;
			notifyDataSetChanged(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	private void searchAddressBookChildList(final String searchName) {
		// The generation is taken on the main thread before the thread starts, so it follows
		// keystroke order even if the lock serves waiting threads in a different order.
		final int generation = ++mSearchGeneration;
		new Thread(new Runnable() {
			public void run() {
				synchronized (mCommunicateServerLock) {
					Message msg = Message.obtain();
					msg.arg1 = generation;
					try {
						AddressBookChildDao childDao = new AddressBookChildDao(dbHelper);
						msg.obj = childDao.getAddressBookChildList(uid, searchName, Properties.ADDRESS_BOOK_FLAG_CONTACT);
						msg.what = 4;
					} catch (Exception e) {
						msg.what = -4;
						e.printStackTrace();
					} finally {
						// Sent in finally so that success and failure both report. If an Error
						// rather than an Exception escapes, what stays 0 and the handler ignores
						// the message.
						mHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	private void notifyDataSetChanged(List<AddressBookEntity> childList) {
		// A new adapter is built for every result, including null when the search is cleared.
		AddressBookListAdapter gridAdapter = new AddressBookListAdapter(AddressBookSearchActivity.this, childList);
		lvSearchResult.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

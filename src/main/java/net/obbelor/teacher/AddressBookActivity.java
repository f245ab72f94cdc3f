/*
 * Shows the contact book as an expandable tree of groups and members under the stored school name,
 * with a search button that opens AddressBookSearchActivity. The group list comes from
 * sAddressBookList, which this class does not declare. If that list is already set, initViewsValue
 * fills the tree at once. Otherwise onResume calls getAddressBookData with mHandler, and mHandler
 * hides the loading view and redraws the tree from sAddressBookList. notifyDataSetChanged builds
 * the adapter once and afterwards only replaces its data.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.List;

import net.obbelor.teacher.adapter.AddressBookAdapterTest;
import net.obbelor.teacher.common.IphoneTreeView;
import net.obbelor.teacher.entities.AddressBookEntity;
import net.obbelor.teacher.entities.AddressBookGroupEntity;
import net.obbelor.teacher.utils.Properties;

/**
 * 通讯录
 * 
 */
public class AddressBookActivity extends PortraitBaseActivity implements View.OnClickListener {
	
	private ImageView mIvMainView; 	//返回
	private IphoneTreeView mListView;  
	private ImageView ivSearch;  	//搜索按钮
	private TextView tvSchool; 		//学校名称
	
	private View mLoadingView;  //加载圈圈er
	

	private AddressBookAdapterTest addressBookAdapter = null;

	
	/**
	 * Stays true until the first refresh that expands every group. Later refreshes then leave the
	 * user's expanded or collapsed groups as they are.
	 */
	private boolean shouldExpand = true;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressbook);
		
		initFindViews();
		initViewsValue();
		initViewsEvent();
		
		// The loading view shows only while no list is cached; mHandler hides it on any message.
		if (sAddressBookList == null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	
	}
	
	public void initFindViews() {
		mIvMainView = (ImageView) findViewById(R.id.iv_back);
		ivSearch = (ImageView) findViewById(R.id.iv_search);
		tvSchool = (TextView) findViewById(R.id.tv_school);
		
		mListView = (IphoneTreeView) findViewById(R.id.elv_children);
		mListView.setHeaderView(getLayoutInflater().inflate(R.layout.item_head_iphonetreeview, mListView, false));
		mListView.setGroupIndicator(null);
		
		mLoadingView = findViewById(R.id.ll_loading);
	}

	public void initViewsValue() {
		String school = preferences.getString("school", "未知");
		tvSchool.setText(school);
		
		ivSearch.setOnClickListener(this);
	

		if (sAddressBookList != null) {
			notifyDataSetChanged(sAddressBookList);
		}
		
	}
	
	public void initViewsEvent() {
		mIvMainView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(mIvMainView)) {
			finish();
		} else if (v.equals(ivSearch)) {
			setIntentFormTo(this, AddressBookSearchActivity.class);
		}
				
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden for every message code, including unknown ones, before the switch.
			mLoadingView.setVisibility(View.GONE);
			
			switch (msg.what) {
			case 1: // 刷新主列表
				notifyDataSetChanged(sAddressBookList);
				break;
				
			// On failure the tree is still redrawn from whatever sAddressBookList holds, and then
			// the connection prompt is shown.
			case -1://网络异常
				notifyDataSetChanged(sAddressBookList);
				show_net_prompt(getString(R.string.common_connect_fail));
				break;
			case Properties.DISCONNECT://连接超时
				notifyDataSetChanged(sAddressBookList);
				show_net_prompt(getString(R.string.common_connect_fail));
				break;
				
			default:
				break;
			}
		}
	};
	

	Handler mDelayExeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};
	
	/*进个人中心界面*/
	public void onChildItemClick(AddressBookEntity childEntity) {
			// A null entity does nothing. userType 0 opens StudentInfoActivity and any other value
			// opens TeacherInfoActivity; both receive the id as a string, the name and the
			// member's own group name.
			if (childEntity != null) {
				Intent intent = null;
				if (childEntity.getUserType() == 0) { //孩子
					intent = new Intent(AddressBookActivity.this, StudentInfoActivity.class);
					intent.putExtra("uid", "" + childEntity.getId());
					intent.putExtra("sname", childEntity.getName());
					intent.putExtra("groupName", childEntity.getCname());
				} else { //老师
					intent = new Intent(AddressBookActivity.this, TeacherInfoActivity.class);
					intent.putExtra("uid", "" + childEntity.getId());
					intent.putExtra("sname", childEntity.getName());
					intent.putExtra("groupName", childEntity.getCname());
				}
				startActivity(intent);
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fetch runs on every resume while the list is still null, so coming back to the
		// screen after a failed load tries again.
		if (sAddressBookList == null) {
			getAddressBookData(this, mHandler, token, uid, Properties.ADDRESS_BOOK_FLAG_CONTACT);
		} 
		
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void notifyDataSetChanged(List<AddressBookGroupEntity> groupList) {
		if (addressBookAdapter == null) {
			loadDatas(groupList);
		} else {
			addressBookAdapter.setDataSet(AddressBookActivity.this, groupList);
			addressBookAdapter.notifyDataSetChanged();
		}
		
		// Groups are auto-expanded only for get_role "0" or "1", and at most once per activity
		// instance, because shouldExpand is then cleared.
		if ((ObbelorApplication.get_role.equals("0") || ObbelorApplication.get_role.equals("1")) && shouldExpand) {
			int j = groupList.size();
			for (int i = 0; i < j; i++) {
				mListView.expandGroup(i);// 初始化时，展开所有group
			}
			shouldExpand = false;
		}
	}
	
	private void loadDatas(List<AddressBookGroupEntity> groupList) {
		addressBookAdapter = new AddressBookAdapterTest(AddressBookActivity.this, groupList, mListView);
		mListView.setAdapter(addressBookAdapter);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

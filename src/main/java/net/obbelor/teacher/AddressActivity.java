/*
 * Shows the members of one address-book group as a letter-sorted, searchable list, and opens a
 * student or teacher profile when a row is tapped. When the stored usermold is 2, initFindViews
 * starts a thread that fetches the groups and then the members of group 0. Results reach the UI
 * only as messages to mHandler2, which switches between the loading, list and empty views and
 * builds the SortAdapter. Tapping the title opens a popup of groups, and picking one reloads
 * members on a new thread through getDataMember. childAddressBookList holds the loaded members,
 * and mShownList holds the list filterData last gave the adapter, which row taps read.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.obbelor.teacher.common.AddressBookPopupWindow;
import net.obbelor.teacher.common.CharacterParser;
import net.obbelor.teacher.common.ClearEditText;
import net.obbelor.teacher.common.KDPullDownListView;
import net.obbelor.teacher.common.PinyinComparator;
import net.obbelor.teacher.common.SideBar;
import net.obbelor.teacher.common.SortAdapter;
import net.obbelor.teacher.entities.AddressBookEntity;
import net.obbelor.teacher.entities.AddressBookGroupEntity;
import net.obbelor.teacher.interfaces.CustomClickEvent;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 类说明：通讯录
 */
public class AddressActivity extends PortraitBaseActivity implements View.OnClickListener, 
View.OnTouchListener, AbsListView.OnScrollListener, KDPullDownListView.OnRefreshListioner, CustomClickEvent.ItemClickListener, AdapterView.OnItemClickListener {

	private ListView sortListView;
	// 分组列表
	List<AddressBookGroupEntity> addressGroupList;
	// 成员列表
	public List<AddressBookEntity> childAddressList;
	/**
	 * Sorted members of the selected group, set only by the GETDATECHILD message; the adapter is
	 * built over this list, and an empty filter shows this same instance.
	 */
	public List<AddressBookEntity> childAddressBookList;

	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;

	private CharacterParser characterParser;
	/**
	 * List the adapter was last given by filterData, and null until a filter first runs.
	 * onItemClick indexes it whenever it is non-empty.
	 */
	private List<AddressBookEntity> mShownList;
	private PinyinComparator pinyinComparator;

	private RelativeLayout rlTop;	
	private AddressBookPopupWindow addressBookPopupWindow;
	private TextView tvTitle;
	
	private Intent intent;		
	
	/**
	 * Message codes for mHandler2. Each is posted from a background thread and handled on the main
	 * thread.
	 */
	private static final int GETDATEGROUPLISTS = 12; // 刷新通讯录
	private static final int GETDATENULL = 14; // 班级无成员
	private static final int GETDATECHILD = 15; // 查找到成员列表
	
	private View mLoadingView;  //加载圈圈er  
	private FrameLayout frame_layout;
	private TextView leaving_time_textView;
	private ImageView mEmptyImageView;
	private View addressbook_no_data;
	ImageView image;
	@SuppressLint("HandlerLeak")
	Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDATENULL: // 班级无成员
				leaving_time_textView.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.GONE);
				frame_layout.setVisibility(View.GONE);
				mClearEditText.setVisibility(View.GONE);
				addressbook_no_data.setVisibility(View.VISIBLE);
				
				mEmptyImageView.setImageBitmap(Utils.readBitMap(AddressActivity.this, R.drawable.pic_no_data));
				break;
			// Takes the list that getDataMember already converted and sorted, and installs a fresh
			// adapter over it.
			case GETDATECHILD:
				childAddressBookList = (List<AddressBookEntity>) msg.obj;
				
				mLoadingView.setVisibility(View.GONE);
				frame_layout.setVisibility(View.VISIBLE);
				mClearEditText.setVisibility(View.VISIBLE);
				addressbook_no_data.setVisibility(View.GONE);
				
				// 根据a-z进行排序源数据
				adapter = new SortAdapter(AddressActivity.this, childAddressBookList);
				sortListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				// Wires the side bar and search box now that addressGroupList is set and adapter
				// exists.
				initViewsValue();
				break;
			case GETDATEGROUPLISTS: // 刷新通讯录
				// Shows the first group's name because the initial load fetches members for group
				// 0.
				if (addressGroupList != null && addressGroupList.size() > 0 && addressGroupList.get(0).getCname() != null) {
					tvTitle.setText(addressGroupList.get(0).getCname());
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		// initFindViews must run first, because the other two init methods use the views it looks
		// up.
		initFindViews();
		initViewsEvent();
		// Unless the load thread has already assigned addressGroupList, this call wires nothing;
		// the GETDATECHILD message calls it again later.
		initViewsValue();				
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param childAddressBookList
	 * @return
	 */
	private List<AddressBookEntity> filledData(List<AddressBookEntity> childAddressBookList) {
		// Builds new entities that copy the listed fields and adds each one's index letter.
		// Returns null, not an empty list, when the input is null or empty.
		List<AddressBookEntity> mFilterDateListList = new ArrayList<AddressBookEntity>();
		if (childAddressBookList != null && childAddressBookList.size() > 0) {
			for (int i = 0; i < childAddressBookList.size(); i++) {
				AddressBookEntity addressBook = new AddressBookEntity();
				addressBook.setName(childAddressBookList.get(i).getName());
				addressBook.setId(childAddressBookList.get(i).getId());
				addressBook.setUserType(childAddressBookList.get(i).getUserType());
				addressBook.setUid(childAddressBookList.get(i).getUid());
				addressBook.setUrl(childAddressBookList.get(i).getUrl());
				addressBook.setCid(childAddressBookList.get(i).getCid());
				addressBook.setPosition(childAddressBookList.get(i).getPosition());
				addressBook.setName(childAddressBookList.get(i).getName());
				
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(childAddressBookList.get(i).getName());
				// The index letter is the uppercased first pinyin character when it is A-Z, else
				// "#". A pinyin of a single character also gets "#" because of the length check.
				// Example: pinyin "wang" gives "W"; a pinyin starting with a digit gives "#".
				if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 1) {
					String sortString = pinyin.substring(0, 1).toUpperCase();
					if (sortString.matches("[A-Z]")) {
						addressBook.setSortLetters(sortString.toUpperCase());
					} else {
						addressBook.setSortLetters("#");
					}
				} else {
					addressBook.setSortLetters("#");
				}
				mFilterDateListList.add(addressBook);
			}
		} else {
			mFilterDateListList = null;
		}

		return mFilterDateListList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<AddressBookEntity> filterDateList = new ArrayList<AddressBookEntity>();

		// An empty filter shows childAddressBookList itself, so the sort below reorders that list
		// in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = childAddressBookList;
		} else {
			filterDateList.clear();
			for (AddressBookEntity sortModel : childAddressBookList) {
				String name = sortModel.getName();
				// A member matches if the raw name contains the text or its pinyin starts with it,
				// ignoring case; for example "Zh" matches a name whose pinyin is "zhangsan".
				if (name.contains(filterStr)|| characterParser.getSelling(name).toLowerCase().startsWith(filterStr.toLowerCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		mShownList = filterDateList;
		// mShownList now points at this list, so row taps index exactly what the adapter displays.
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	public void initFindViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		rlTop = (RelativeLayout) findViewById(R.id.rlTop);

		sideBar = (SideBar)findViewById(R.id.sidrbar);
		dialog = (TextView)findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		
		frame_layout = (FrameLayout)findViewById(R.id.frame_layout);
		mLoadingView = findViewById(R.id.ll_loading);
		
		//右箭头
		image = (ImageView) findViewById(R.id.image);
		//搜索
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		//即将过期时间
		leaving_time_textView = (TextView) findViewById(R.id.leaving_time_textView);
		
		//主界面
		sortListView = (ListView)findViewById(R.id.list);
		//暂无班级数据
		addressbook_no_data = findViewById(R.id.addressbook_no_data);
		mEmptyImageView = (ImageView) findViewById(R.id.no_data_image);
		
		
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		// Only usermold 2 loads the address book. Any other value, including a missing key (read
		// as 0), disables the title popup and shows leaving_time_textView instead of the list.
		if (2 != preferences.getInt("usermold", 0)) {
			tvTitle.setEnabled(false);
			
			image.setVisibility(View.GONE);
			frame_layout.setVisibility(View.GONE);
			mClearEditText.setVisibility(View.GONE);
			leaving_time_textView.setVisibility(View.VISIBLE);
			
			mLoadingView.setVisibility(View.GONE);
		} else {
			frame_layout.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// getDataMember(0) reads addressGroupList, so getDataGroup must finish first;
					// running both in one thread keeps that order.
					getDataGroup();
					getDataMember(0);
				}
			}).start();
		}
	}

	public void initViewsValue() {
		if (addressGroupList != null) {
			// 设置右侧SideBar触摸监听
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {			
				@Override
				public void onTouchingLetterChanged(String s) {
					// 该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					// -1 means no row has that letter, so the list keeps its current position.
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}
			});

			sortListView.setDividerHeight(0);

			// 根据输入框输入值的改变来过滤搜索
			mClearEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Every keystroke refilters and resorts the member list on the main thread.
					filterData(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	public void initViewsEvent() {
		tvTitle.setOnClickListener(this);	
		sortListView.setOnItemClickListener(this);
	}

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(tvTitle)) {
			showOrHideWindow();
		}
	}
	
	/**
	 * 显示或隐藏PopuWindow
	 */
	public void showOrHideWindow() {
		// 如果在显示，当前activity消失
		if (addressBookPopupWindow != null && addressBookPopupWindow.isShowing()) {
			// An open popup is closed. Otherwise the keyboard is hidden and a new popup lists the
			// groups, with this activity as its item listener. No popup appears while there are no
			// groups.
			addressBookPopupWindow.dismiss();
		} else {
			hideInputManager(AddressActivity.this);
			if (addressGroupList != null && addressGroupList.size() > 0) {
				addressBookPopupWindow = new AddressBookPopupWindow(AddressActivity.this, addressGroupList, this);
				addressBookPopupWindow.showAsDropDown(rlTop);
			}
		}
	}
	
	
	/**
	 * 获取通讯录分组
	 */
	private void getDataGroup() {
		List<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
		httpParams.add(new BasicNameValuePair("Token", token));

		// Runs on a background thread. addressGroupList is written here and read later on the main
		// thread by mHandler2, the popup code and actionItemClick.
		addressGroupList = obbelor.getAddressBookGroup(httpParams);
		Message message = new Message();
		message.what = GETDATEGROUPLISTS;
		// Pending group messages are dropped so only this one updates the title.
		mHandler2.removeMessages(GETDATEGROUPLISTS);
		mHandler2.sendMessage(message);
	}

	/**
	 * 获取该班级成员
	 */
	private void getDataMember(int position) {
		List<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();

		// position must index addressGroupList. With no groups nothing is fetched and no message
		// is sent, so the loading view stays visible.
		if (addressGroupList != null && addressGroupList.size() > 0) {
			httpParams.add(new BasicNameValuePair("Token", token));
			httpParams.add(new BasicNameValuePair("ids", addressGroupList.get(position).getMemberIDs()));
			
			Message message = new Message();
			childAddressList = obbelor.getAddressBookMember(httpParams);
			
			if (childAddressList != null && childAddressList.size() > 0) {				
				// filledData cannot return null here because the list was checked non-empty.
				// Sorting on this thread means the handler receives a ready list.
				List<AddressBookEntity> memberList = filledData(childAddressList);
				Collections.sort(memberList, pinyinComparator);
				
				message.obj = memberList;
				message.what = GETDATECHILD;
				mHandler2.removeMessages(GETDATECHILD);
				mHandler2.sendMessage(message);
			} else {//班级无成员
				// A null or empty member list switches the screen to the no-data view.
				message.what = GETDATENULL;
				mHandler2.removeMessages(GETDATECHILD);
				mHandler2.sendMessage(message);
			}
		}
	}
	
	/**
	 * 切换分组
	 */
	@Override
	public void actionItemClick(Object obj, final int position) {
		// Clearing the text runs filterData(""), which points mShownList at childAddressBookList. The
		// clear below then empties that same list before the new group loads.
		mClearEditText.setText("");
		if (mShownList != null) {
			mShownList.clear();
			adapter.notifyDataSetChanged();
		}

		// position is the group picked in the popup and must index addressGroupList. The member
		// load for it runs on a new thread.
		tvTitle.setText(addressGroupList.get(position).getCname());
		
		new Thread(new Runnable() {			
			@Override
			public void run() {
				getDataMember(position);
			}
		}).start();		
	}
	/**
	 * 进个人中心界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {		
		// A non-empty mShownList is what the adapter currently shows. Otherwise rows index
		// childAddressBookList.
		if (mShownList != null && mShownList.size() > 0) {
			// getPosition() 0 opens StudentInfoActivity with the class name taken from the title.
			// Any other value opens TeacherInfoActivity without a group name.
			if (mShownList.get(position).getPosition() == 0) { // 孩子
				intent = new Intent(AddressActivity.this, StudentInfoActivity.class);			
				intent.putExtra("uid", "" + mShownList.get(position).getId());
				intent.putExtra("sname", mShownList.get(position).getName());
				intent.putExtra("groupName", tvTitle.getText().toString()); // 列表是标题所示班级的成员
				intent.putExtra("position", mShownList.get(position).getPosition());			
			} else { // 老师
				intent = new Intent(AddressActivity.this, TeacherInfoActivity.class);	
				intent.putExtra("uid", "" + mShownList.get(position).getId());
				intent.putExtra("sname", mShownList.get(position).getName());
				intent.putExtra("position", mShownList.get(position).getPosition());			
			}
			startActivity(intent);
		} else {
			// Same branching as above, but rows index the full member list because no filtered
			// list is shown.
			if (childAddressBookList.get(position).getPosition() == 0) { // 孩子
				intent = new Intent(AddressActivity.this, StudentInfoActivity.class);			
				intent.putExtra("uid", "" + childAddressBookList.get(position).getId());
				intent.putExtra("sname", childAddressBookList.get(position).getName());
				intent.putExtra("groupName", tvTitle.getText().toString()); // 列表是标题所示班级的成员
				intent.putExtra("position", childAddressBookList.get(position).getPosition());
			} else { // 老师
				intent = new Intent(AddressActivity.this, TeacherInfoActivity.class);	
				intent.putExtra("uid", "" + childAddressBookList.get(position).getId());
				intent.putExtra("sname", childAddressBookList.get(position).getName());
				intent.putExtra("position", childAddressBookList.get(position).getPosition());
			}
			startActivity(intent);
		}
		
		//友盟
		MobclickAgent.onEvent(AddressActivity.this, "ABB_ContactView");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The scroll, touch, refresh and load-more callbacks required by the implemented interfaces do
	 * nothing here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * The one-argument form does nothing; group switching uses the two-argument actionItemClick.
	 */
	@Override
	public void actionItemClick(Object obj) {

	}
}

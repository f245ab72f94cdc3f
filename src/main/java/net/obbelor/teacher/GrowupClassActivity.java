/*
 * Shows the classes the teacher can open in the growth center, with an extra "all classes" row at
 * the top, and opens GrowupActivity for the tapped row. initViewsValue first asks
 * getAddressBookList for a cached list. On a miss it calls getAddressBookData with mHandler, and
 * the handler later reads the shared sAddressBookGroupSelectList. Both paths prepend the same
 * all-classes entity, make the list visible and pass it to notifyDataSetChanged, which builds the
 * adapter through loadDatas. Tapping the guide overlay hides it, frees its background bitmap and
 * records in preferences that it was seen.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import net.obbelor.teacher.adapter.GrowupClassAdapter;
import net.obbelor.teacher.common.LoadingView;
import net.obbelor.teacher.entities.AddressBookGroupEntity;
import net.obbelor.teacher.utils.Properties;

/**
 * 
 * @类描述:成长中心班级列表
 */
public class GrowupClassActivity extends PortraitBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = GrowupClassActivity.class.getSimpleName(); // log打印标志

	private ImageView mIvBack;
	private ListView mListView; // 班级列表
	private RelativeLayout mRlGuideClass; // 首次进入该页面引导层
	private LoadingView loadingView; // 加载

	private List<AddressBookGroupEntity> mClassList = null; // 班级列表
	
	/**
	 * 获取学生指定班级列表返回后的处理
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The result arrives through the shared sAddressBookGroupSelectList, not msg.obj.
			// mClassList refers to that same list object, so the inserted row is added to that
			// list as well.
			mClassList = sAddressBookGroupSelectList;
			if (mClassList != null) {
				String schoolId = preferences.getString("schoolid", "-1");			//获取登录幼儿园ID
				AddressBookGroupEntity tempAddressBookGroupEntity = new AddressBookGroupEntity();  	//添加全部班级项目
				// The school id is negated so the row is treated as the whole kindergarten: a
				// stored id of "12" gives cid -12. A non-numeric stored value makes
				// Integer.valueOf throw NumberFormatException.
				tempAddressBookGroupEntity.setCid(-Integer.valueOf(schoolId));			//类型：非0：班级；0：备课组；负数：园
				tempAddressBookGroupEntity.setCname("全部班级");
				mClassList.add(0, tempAddressBookGroupEntity);
				
				mListView.setVisibility(View.VISIBLE);
				loadingView.setLoadingSuccess();
				// The list is made visible whenever data exists. Codes -1 (timeout) and DISCONNECT
				// also load it and add a network prompt. Any other code only invalidates the
				// loading view, without passing the list to the adapter.
				switch (msg.what) {
				case 1:
					notifyDataSetChanged(mClassList);
					break;
				case -1:
					notifyDataSetChanged(mClassList);
					show_net_prompt(getString(R.string.conn_timeout));
					break;
				case Properties.DISCONNECT:
					notifyDataSetChanged(mClassList);
					show_net_prompt(getString(R.string.no_connection));
					break;

				default:
					loadingView.invalidate();;
				}
			} else {
				// A null list means nothing was loaded, so the list stays hidden and the loading
				// view switches to the failure text.
				loadingView.setLoadingFailure(getString(R.string.common_connect_fail));
				loadingView.invalidate();
			}
		}
	};

	GrowupClassAdapter classAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growup_class);
		initFindViews(); // 初始化获取控件
		initViewsEvent(); // 控件点击事件初始化
		initViewsValue(); // 控件附值
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mIvBack))
			finish();
		// The first check already handles the back arrow, so this branch only deals with taps on
		// the guide overlay.
		if (!v.equals(mIvBack) && v.equals(mRlGuideClass)) {
			mRlGuideClass.setVisibility(View.GONE);
			try {
				/////// ---回收引导式背景图片---//////
				BitmapDrawable bd = (BitmapDrawable)mRlGuideClass.getBackground();
				mRlGuideClass.setBackgroundResource(0);
				bd.setCallback(null);
				bd.getBitmap().recycle();
				System.gc();
		        ////////// ---end---///////
			} 
			catch(Exception e) 
			{
				e.printStackTrace();
			}
			
			// Stores false under "isfirst_guide_class" in "obbelor_bling", the flag initViewsValue
			// reads. commit writes the value synchronously.
			SharedPreferences p = getSharedPreferences("obbelor_bling", MODE_PRIVATE);
			SharedPreferences.Editor e = p.edit();
			e.putBoolean("isfirst_guide_class", false); // 禁止显示引导层
			e.commit();
		}
	}

	/**
	 * 初始化获取所有控件ID
	 */
	public void initFindViews() {
		mIvBack = (ImageView) findViewById(R.id.iv_class_back);
		mListView = (ListView) findViewById(R.id.lv_class_data);
		mRlGuideClass = (RelativeLayout) findViewById(R.id.rl_guide_class);
		
		loadingView = (LoadingView) findViewById(R.id.loadingview);
		// The list stays hidden behind the loading view until data arrives in initViewsValue or
		// mHandler.
		mListView.setVisibility(View.GONE);
		loadingView.setLoadingGoing("班级列表加载中...");
	}

	/**
	 * 控件附值
	 */
	public void initViewsValue() {
		// A non-null cached list is used at once. Null triggers the network fetch, whose result
		// comes back in mHandler.
		mClassList = getAddressBookList(uid, Properties.ADDRESS_BOOK_FLAG_GROWTH_SELECT);
		if (mClassList == null) {
			getAddressBookData(GrowupClassActivity.this, mHandler, token, uid, Properties.ADDRESS_BOOK_FLAG_GROWTH_SELECT); // 获取学生指定班级列表
		}
		else {
			String schoolId = preferences.getString("schoolid", "-1");			//获取登录幼儿园ID
			AddressBookGroupEntity tempAddressBookGroupEntity = new AddressBookGroupEntity();  	//添加全部班级项目
			tempAddressBookGroupEntity.setCid(-Integer.valueOf(schoolId));			//类型：非0：班级；0：备课组；负数：园
			tempAddressBookGroupEntity.setCname("全部班级");
			mClassList.add(0, tempAddressBookGroupEntity);
			
			mListView.setVisibility(View.VISIBLE);
			loadingView.setLoadingSuccess();
			notifyDataSetChanged(mClassList);
		}

		SharedPreferences p = getSharedPreferences("obbelor_bling", MODE_PRIVATE);
		Boolean b = p.getBoolean("isfirst_guide_class", true); // 是否是第一次进入该页面？
		if (b) {
		}
	}

	/**
	 * 初始化事件
	 */
	public void initViewsEvent() {
		mIvBack.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true);
		mListView.setScrollingCacheEnabled(true);	
		mRlGuideClass.setOnClickListener(this);
	}

	/** 再回到本页面时 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions index directly into mClassList, so position 0 is the all-classes row and
		// passes its negative school id as class_id.
		AddressBookGroupEntity entity = mClassList.get(position);
		
		Intent intent=new Intent(GrowupClassActivity.this, GrowupActivity.class);
		intent.putExtra("class_flag", true);
		intent.putExtra("class_id", entity.getCid());
		intent.putExtra("class_name", entity.getCname());
		startActivity(intent);

	}

	/**
	 * 成功取得数据后，更新列表中的数据
	 * 
	 * @param list
	 *            班级列表
	 */
	public void notifyDataSetChanged(List<AddressBookGroupEntity> list) {
		// Builds through loadDatas while the classAdapter field is null. Otherwise it gives the
		// existing adapter the new list and refreshes it.
		if (classAdapter == null) {
			loadDatas(list);
		} else {
			classAdapter.setDataSet(list);
			classAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载数据到列表
	 * 
	 * @param list
	 *            数据源
	 */
	private void loadDatas(List<AddressBookGroupEntity> list) {
		// Creates a new adapter over the given list and attaches it to the ListView.
		GrowupClassAdapter classAdapter = new GrowupClassAdapter(this, list);
		mListView.setAdapter(classAdapter);
	}

}

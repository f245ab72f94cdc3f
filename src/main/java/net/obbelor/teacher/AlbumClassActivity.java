/*
 * Shows a school's albums in a pull-to-refresh list that a teacher can filter by class. onCreate
 * wires the views, starts the first page load for all classes and fetches the class list, whose
 * reply adds an all-classes entry when there is more than one class. Album pages are fetched with
 * Volley in getAlbumList; results replace or extend albumList, are cached per class in
 * albumListMap and drawn by notifyDataSetChanged. Picking a class from the popup reuses a cached
 * list or reloads page one. Local broadcasts from album creation and modification also reload page
 * one; they are registered in onCreate and unregistered in onDestroy.
 */
package net.obbelor.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obbelor.teacher.adapter.AlbumClassAdapter;
import net.obbelor.teacher.common.LoadingView;
import net.obbelor.teacher.common.SelectClassPopupWindow;
import net.obbelor.teacher.entities.AlbumInfoEntity;
import net.obbelor.teacher.entities.ClassAlbumEntity;
import net.obbelor.teacher.entities.ReturnAlbumInfoEntity;
import net.obbelor.teacher.entities.ReturnClassAlbumEntity;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.interfaces.CustomClickEvent;
import net.obbelor.teacher.utils.NetWorkUtils;
import net.obbelor.teacher.utils.Utils;

/**
 * 相册分类界面Activity
 *
 */
public class AlbumClassActivity extends AlbumBaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener, CustomClickEvent.ItemClickListener {
	/**
	 * Also serves as the preference key for this list's last-refresh label, and through
	 * REQUEST_TAG as the Volley request tag.
	 */
	private static final String TAG = AlbumClassActivity.class.getSimpleName();
	private static final String REQUEST_TAG = AlbumClassActivity.TAG;
	
	private ImageView ivBack;
	private RelativeLayout rlTop;
	private TextView tvTitle;
	private Button btnCreateAlbum;
	private AlbumClassAdapter albumClassAdapter;
	private PullToRefreshListView pullToRefreshListView;
	private TextView tvNodata;
	private LoadingView loadingView;
	private ImageView ivTopTriangle;
	
	/**
	 * The list shown now; it is the same object stored in albumListMap for the current class, so
	 * pages appended in getAlbumList update the cache too.
	 */
	private ArrayList<AlbumInfoEntity> albumList = new ArrayList<AlbumInfoEntity>();
	/**
	 * Cache of loaded lists keyed by class id, with the key "all" for the unfiltered school list.
	 */
	private Map<String, ArrayList<AlbumInfoEntity>> albumListMap = new HashMap<String, ArrayList<AlbumInfoEntity>>();
	/**
	 * Classes for the popup; after a successful fetch with two or more classes, index 0 is a
	 * synthetic all-classes entry with an empty cid.
	 */
	private List<ClassAlbumEntity> mClassList = new ArrayList<ClassAlbumEntity>();
	private boolean isTeacher = false;
	/**
	 * Page size sent as pcount; a reply shorter than this marks the last page.
	 */
	private int pageCount = 16;
	/**
	 * Page number starting at 1; it is incremented before a load-more request and decremented
	 * again when that request cannot be sent or fails.
	 */
	private int page = 1;
	private String currentCid = "";
	private String currentClassName = "";
	/**
	 * Request types: getFirst replaces the list, getMore appends to it.
	 */
	private final int getFirst = 1;
	private final int getMore = 2;
	private final int selectClassCode = 1001;
	private final int modifyAlbumCode = 1002;
	private SelectClassPopupWindow selectClassPopupWindow;
	private AlbumModifyBroadcast albumModifyBroadcast;
	private CreateAlbumBroadcast createAlbumBroadcast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumclass);
		
		// Views must be found before events and values are set, since both of the following steps
		// dereference these fields.
		initFindViews();
		initViewsEvent();
		initViewsValue();
		// Loads page one for all classes, since initViewsValue has just set currentCid to empty.
		OnCurrentTabClick();
		getClassList();
		
		registerBroadcast();
		
	}
	/**
	 * 注册修改相册和创建相册广播
	 */
	private void registerBroadcast() {
		// 修改相册广播
		albumModifyBroadcast=new AlbumModifyBroadcast();
		IntentFilter albumModifyFilter = new IntentFilter("net.obbelor.teacher.intent.aciton.modify.album");
		// Registered with LocalBroadcastManager, so only broadcasts sent in-process through it
		// reach the receiver; onDestroy unregisters both receivers.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(albumModifyBroadcast, albumModifyFilter);
		// 创建相册广播
		createAlbumBroadcast=new CreateAlbumBroadcast();
		IntentFilter createAlbumBroadcastFilter=new IntentFilter("net.obbelor.teacher.intent.action.create.album");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(createAlbumBroadcast, createAlbumBroadcastFilter);
	}
	public void initFindViews(){
		ivBack = (ImageView)findViewById(R.id.ivBack);
		rlTop = (RelativeLayout)findViewById(R.id.rlTop);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		btnCreateAlbum = (Button)findViewById(R.id.btn_createAlbum);
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.ptr_listview);
		tvNodata = (TextView)findViewById(R.id.tv_nodata);
		loadingView = (LoadingView)findViewById(R.id.loadingview);	
		ivTopTriangle = (ImageView)findViewById(R.id.ivTopTriangle);
	}
	
	public void initViewsValue(){		
		tvTitle.setText(getResources().getString(R.string.all_classes));
		currentClassName = getResources().getString(R.string.all_classes);
		tvTitle.setBackgroundResource(R.drawable.navigation_selector);
		ivTopTriangle.setVisibility(View.VISIBLE);
		
		currentCid = "";
		// isTeacher is fixed to true here and passed to the adapter when it is first created.
		isTeacher = true;
		btnCreateAlbum.setVisibility(View.VISIBLE);
		// BOTH enables pull-down refresh and pull-up load-more; getAlbumList narrows it to
		// PULL_FROM_START once a short page arrives.
		initPTRView(PullToRefreshBase.Mode.BOTH, pullToRefreshListView);
		
		// The loading view stays in its loading state until the first album reply or error calls
		// setLoadingSuccess.
		loadingView.setLoadingGoing();	
	}
		
	public void initViewsEvent(){
		btnCreateAlbum.setOnClickListener(this);
		
		pullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
		pullToRefreshListView.getRefreshableView().setScrollingCacheEnabled(true);
		pullToRefreshListView.getRefreshableView().setFastScrollEnabled(false);
		pullToRefreshListView.setOnRefreshListener(this);
		
		ivBack.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(btnCreateAlbum)){
			Intent intent =  new Intent(this, CreateAlbumActivity.class);
			// The create screen receives the current selection; an empty cid means all classes is
			// selected.
			intent.putExtra("cid", currentCid);
			intent.putExtra("cname", currentClassName);
			startActivity(intent);
		}else if(v.equals(ivBack)){
			finish();
		}else if(v.equals(tvTitle)){
			// With exactly one class there is nothing to choose, so the title does not open the
			// popup; with an empty list the tap refetches classes through
			// showOrHideClassPopupWindow.
			if(mClassList.size() != 1){
				showOrHideClassPopupWindow();
			}			
		}	
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AlbumInfoEntity albumInfoEntity = (AlbumInfoEntity) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, AlbumPhotoTimelineActivity.class);
		// The tapped album is passed whole as an extra, so AlbumInfoEntity must be Serializable or
		// Parcelable.
		intent.putExtra("entity", albumInfoEntity);
		startActivity(intent);
		
	}
	
	public void OnCurrentTabClick() {
		// Resets to page one and re-enables load-more before fetching, so a list that had reached
		// its last page can page again.
		page = 1;
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		getAlbumList(currentCid, page, pageCount, getFirst);
	}			

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		page =1;
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Shows the time of the previous load before this one starts; the label is saved under TAG
		// on every album reply.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastRefreshDate(TAG));
		getAlbumList(currentCid, page, pageCount, getFirst);	
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// page is advanced before the request; the no-network, non-zero result and Volley error
		// paths in getAlbumList undo it for getMore.
		page ++;
		getAlbumList(currentCid, page, pageCount, getMore);
	}
	
	/**
	 * Sends one page request and routes the reply by type. With no network it ends the refresh at
	 * once. Otherwise an empty _cid selects the whole-school endpoint, while a non-empty one adds
	 * cid and uses the per-class endpoint. Volley delivers both callbacks on the main thread, so
	 * they touch views directly.
	 */
	public void getAlbumList(final String _cid, int _page, int _pCount, final int type){
		if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
			if(type == getMore){
				page--;
			}
			show_prompt(getString(R.string.common_connect_fail));
			pullToRefreshListView.onRefreshComplete();
			loadingView.setLoadingSuccess();
		}else{
			Map<String, String> map = getTokenParams();
			map.put("page", _page+"");
			map.put("pcount", _pCount+"");
			
			String url;
			if(!Utils.isEmptyString(_cid)){
				map.put("cid", _cid);
				url = getApiURL(HttpConstants.URL_ALBUM_GETALBUMS_POST);
			}else{
				url = getApiURL(HttpConstants.URL_ALBUM_GETSCHOOLALBUMS_POST);
			}		
			
			Class<ReturnAlbumInfoEntity> clazz = ReturnAlbumInfoEntity.class;			
			// addCommParams receives the final URL, so it is called only after the endpoint has
			// been chosen.
			map = HttpHelper.addCommParams(url, map);
			
			GsonRequest<ReturnAlbumInfoEntity> gsonRequest = new GsonRequest<ReturnAlbumInfoEntity>(url, clazz, new Response.Listener<ReturnAlbumInfoEntity>() {

				@Override
				public void onResponse(ReturnAlbumInfoEntity response) {
					// The refresh indicator and loading view are cleared and the refresh time
					// saved before the result code is checked, so all three happen even for a
					// failed result.
					pullToRefreshListView.onRefreshComplete();
					loadingView.setLoadingSuccess();
					saveCurrentRefreshDate(TAG);
					if(response.result == 0){
						if(response.albumlist != null){
							// A page shorter than pageCount is the last one, so pull-up is
							// switched off: with 16 per page, a reply of 10 albums leaves only
							// pull-down enabled, while a reply of exactly 16 keeps pull-up on.
							if(response.albumlist.size() < pageCount){
								pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							
							if(type == getFirst){
								// A first-page load replaces the list object itself, so
								// notifyDataSetChanged hands the new list to the existing adapter
								// through setDataSet.
								albumList = response.albumlist;
								
							}else if(type == getMore){
								if(albumList == null){
									albumList = new ArrayList<AlbumInfoEntity>();
								}
								albumList.addAll(response.albumlist);
							}
							
							// Lists loaded with an empty cid are cached under "all" rather than
							// under the empty string.
							if(Utils.isEmptyString(_cid)){
								albumListMap.put("all", albumList);
							}else{
								albumListMap.put(_cid, albumList);
							}
							notifyDataSetChanged();
						}
					}else{
						if(type == getMore){
							page--;
						}
						show_prompt(getString(R.string.get_data_fail));
					}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if(type == getMore){
						page--;
					}
					pullToRefreshListView.onRefreshComplete();
					loadingView.setLoadingSuccess();
					show_prompt(getString(R.string.get_data_fail));
				}
			}, map);
			
			// Tagging with REQUEST_TAG groups this activity's requests in the shared queue.
			ObbelorApplication.getInstance().addToRequestQueue(gsonRequest,
					REQUEST_TAG);
		}
	}

	/**
	 * Fetches the classes for the popup. Unlike getAlbumList it builds its token map directly, and
	 * with no network it only shows a prompt and leaves the loading view as it is.
	 */
	public void getClassList() {
		if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
			show_prompt(getString(R.string.common_connect_fail));
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Token", ObbelorApplication.token);
			map = HttpHelper.addCommParams(HttpConstants.URL_ALBUM_GETCLASSALBUMS_POST, map);
			GsonRequest<ReturnClassAlbumEntity> gsonRequest = new GsonRequest<ReturnClassAlbumEntity>(getApiURL(HttpConstants.URL_ALBUM_GETCLASSALBUMS_POST), ReturnClassAlbumEntity.class, new Response.Listener<ReturnClassAlbumEntity>() {

				@Override
				public void onResponse(ReturnClassAlbumEntity response) {
					if (response.result == 0) {						
						mClassList = response.classAlbumList;
						// Two or more classes get the all-classes entry at index 0, so 2 classes
						// become 3 entries; a single class gets no entry, stays at size 1 and the
						// triangle is hidden, which onClick relies on to keep the popup closed.
						if(mClassList.size() > 1){
							mClassList.add(0, constructClassAlbumEntity());
						}						
						if(mClassList.size() == 1){
							ivTopTriangle.setVisibility(View.GONE);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Only the loading view is settled here; the class list keeps its previous
					// contents.
					loadingView.setLoadingSuccess();
					// On failure, the "all classes" entry is only added beside existing classes, so
					// an empty list lets a title tap fetch the classes again.
					if(mClassList.size() > 1){
						mClassList.add(0, constructClassAlbumEntity());
					}
				}
			}, map);

			ObbelorApplication.getInstance().addToRequestQueue(gsonRequest, REQUEST_TAG);
		}
	}
	
	public ClassAlbumEntity constructClassAlbumEntity(){
		ClassAlbumEntity classAlbum = new ClassAlbumEntity();
		// The empty cid is what getAlbumList reads as no class filter.
		classAlbum.cid = "";
		classAlbum.cname = getResources().getString(R.string.all_classes);
		return classAlbum;
	}
	
	public void notifyDataSetChanged() {
		// A null list is ignored; an empty one shows the no-data text and is still passed to the
		// adapter.
		if (albumList != null) {
			if(albumList.size() == 0){
				tvNodata.setVisibility(View.VISIBLE);
			}else{
				tvNodata.setVisibility(View.GONE);
			}
			// The adapter is created once on first data and afterwards only given the new list,
			// since albumList may be a different object after a first-page load or a class switch.
			if (albumClassAdapter == null) {
				albumClassAdapter = new AlbumClassAdapter(this, albumList, isTeacher);
				pullToRefreshListView.getRefreshableView().setAdapter(albumClassAdapter);
			}else {
				albumClassAdapter.setDataSet(albumList);
				albumClassAdapter.notifyDataSetChanged();
			}			
		}
	}
	
	// 显示或者隐藏班级选择弹窗
	public void showOrHideClassPopupWindow() {
		// The title tap toggles: a showing popup is dismissed; otherwise a new popup is built from
		// the current class list each time.
		if (selectClassPopupWindow != null && selectClassPopupWindow.isShowing()) {
			selectClassPopupWindow.dismiss();
		} else {
			if (mClassList == null || mClassList.size() < 1) {
				getClassList();
			} else {
				selectClassPopupWindow = new SelectClassPopupWindow(this, mClassList, this);
				selectClassPopupWindow.showAsDropDown(rlTop);
			}
		}
	}
	
	@Override
	public void actionItemClick(Object obj) {
		if (obj instanceof ClassAlbumEntity) {
			ClassAlbumEntity classAlbumEntity = (ClassAlbumEntity) obj;
			tvTitle.setText(classAlbumEntity.cname);
			currentClassName = classAlbumEntity.cname;
			currentCid = classAlbumEntity.cid;
			
			// A class with cached albums is redisplayed without a request; an absent or empty
			// cache entry triggers a fresh page-one load.
			albumList = albumListMap.get(currentCid);
			if(albumList != null && albumList.size() >= 1){
				// Resumes paging from the cached size, rounding up: 17 cached albums with 16 per
				// page give page (17+15)/16 = 2, so the next pull-up asks for page 3.
				page = (albumList.size() + pageCount - 1) / pageCount;
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				notifyDataSetChanged();
			}else{
				OnCurrentTabClick();
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent session tracking is added on top of the JPush calls made in the base
		// class's onResume and onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销修改和创建相册广播
		LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(getApplicationContext());
		// Pairs with registerBroadcast in onCreate, which creates both receivers, so neither is
		// null here.
		localBroadcastManager.unregisterReceiver(albumModifyBroadcast);
		localBroadcastManager.unregisterReceiver(createAlbumBroadcast);
	}
	
	/**
	 * 修改相册广播
	 *
	 */
	class AlbumModifyBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a result extra of 0 triggers a reload; a missing extra defaults to -1 and is
			// ignored.
			int result=intent.getIntExtra("result", -1);
			if (result==0) {
				OnCurrentTabClick();
			}
		}
	}
	
	/**
	 * 创建相册广播
	 *
	 */
	class CreateAlbumBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same rule as the modify receiver: a successful creation reloads page one of the
			// current class.
			int result=intent.getIntExtra("result", -1);
			if (result==0) {
				OnCurrentTabClick();
			}
		}
	}
	@Override
	public void actionItemClick(Object obj, int position) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == RESULT_OK) {
				// For a class pick, an empty name falls back to the all-classes title, and an
				// empty cid reads the cache under "all".
				if(requestCode == selectClassCode){
					String _cid = data.getStringExtra("cid");
					String _cname = data.getStringExtra("cname");
					if (Utils.isEmptyString(_cname)) {
						tvTitle.setText(getResources().getString(R.string.all_classes));
						currentClassName = getResources().getString(R.string.all_classes);
					} else {
						tvTitle.setText(_cname);
						currentClassName = _cname;
					}
					
					if(Utils.isEmptyString(_cid)){
						currentCid = "";
						albumList = albumListMap.get("all");
					}else{
						currentCid = _cid;
						albumList = albumListMap.get(_cid);
					}				
					
					// A non-empty cached list is shown as it is; otherwise page one is loaded for
					// the chosen class.
					if(albumList != null && albumList.size() >= 1){
						notifyDataSetChanged();
					}else{
						OnCurrentTabClick();
					}
				}else if(requestCode == modifyAlbumCode){
					boolean needRefresh = data.getBooleanExtra("needRefresh", false);
					if(needRefresh){
						OnCurrentTabClick();
					}
				}
			}
		}catch (NullPointerException npe) {
			npe.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
}

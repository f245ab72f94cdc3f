/*
 * Shows a swipeable full-screen viewer over a list of photos passed in the launching Intent, with
 * top and bottom operation bars that flip between shown and hidden each time a broadcast with the
 * operator action arrives. From the bars the user can go back, copy the current photo's
 * disk-cached image into the DCIM Camera folder, delete the photo on the server, or forward it
 * with a typed caption as a growth record. currentPosition follows page swipes and is the index
 * that save, delete and share act on. Network calls go through the application's Volley queue
 * under one tag. A successful delete shrinks photoList and sets needRefresh, and onDestroy then
 * broadcasts the remaining list locally.
 */
package net.obbelor.teacher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.mobclick.android.MobclickAgent;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import net.obbelor.teacher.adapter.AlbumPhotoViewAdapter;
import net.obbelor.teacher.entities.BaseEntity;
import net.obbelor.teacher.entities.PhotoInfoEntity;
import net.obbelor.teacher.entities.ReturnGrowupSendEntity;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.utils.DialogUtils;
import net.obbelor.teacher.utils.FileManager;
import net.obbelor.teacher.utils.NetWorkUtils;
import net.obbelor.teacher.utils.Utils;

import uk.co.senab.photoview.scrollerproxy.HackyViewPager;

public class AlbumPhotoViewActivity extends AlbumBaseActivity implements OnClickListener {

	/**
	 * Tag given to every request this screen queues, so onDestroy can cancel all of its pending
	 * requests in one call.
	 */
	private static final String REQUEST_TAG = AlbumPhotoViewActivity.class.getSimpleName();

	private RelativeLayout rlTop, rlBottom;
	private ImageView ivBack, ivSave, ivShare, ivDelete;
	private HackyViewPager viewPager;
	private AlbumPhotoViewAdapter albumPhotoViewAdapter;
	
	private ArrayList<PhotoInfoEntity> photoList;

	/**
	 * Index into photoList of the page on screen. It starts from the "position" extra, then
	 * changes on swipes and after deletes.
	 */
	private int currentPosition = 0;
	private TextView tvCount;

	private OperateBarBroatCast mOperateBroatCast;//操作栏广播,用来开启或者隐藏操作栏
	/**
	 * Set only by a successful delete; onDestroy reads it to decide whether to broadcast the
	 * shrunken list.
	 */
	private boolean needRefresh = false; //是否需要刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_photoview);
		// Order matters: views must be found before listeners are wired, and initViewsValue must
		// fill photoList and currentPosition before initViewPager builds the adapter from them.
		initFindViews();
		initViewsEvent();
		initViewsValue();
		initViewPager();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.obbelor.teacher.photoview.operator");
		mOperateBroatCast = new OperateBarBroatCast();
		// Registered with the global registerReceiver rather than LocalBroadcastManager, and
		// unregistered in onDestroy.
		registerReceiver(mOperateBroatCast, filter);
	}

	public void initFindViews(){
		rlTop = (RelativeLayout)findViewById(R.id.rlTop);
		rlBottom = (RelativeLayout)findViewById(R.id.rlBottom);
		ivBack = (ImageView)findViewById(R.id.ivBack);
		ivSave = (ImageView)findViewById(R.id.iv_save);
		ivShare = (ImageView)findViewById(R.id.iv_share);
		ivDelete = (ImageView)findViewById(R.id.ivDelete);
		viewPager = (HackyViewPager)findViewById(R.id.viewpager);
		tvCount = (TextView)findViewById(R.id.tv_count);
	}

	public void initViewsValue(){
		// Only this role value shows share and hides delete; any other role keeps the visibility
		// set in the layout.
		if(ObbelorApplication.get_role.equals("0")){
			ivShare.setVisibility(View.VISIBLE);
			ivDelete.setVisibility(View.GONE);
		}
		Intent intent = getIntent();
		// If the extra is absent, photoList stays null and initViewPager builds no adapter,
		// leaving the pager empty.
		photoList = (ArrayList<PhotoInfoEntity>)intent.getSerializableExtra("photolist");
		int photoCount = 0;
		if(photoList!=null){
			photoCount= photoList.size();
		}
		currentPosition = intent.getIntExtra("position", 0);
		int page = intent.getIntExtra("page", -1);
		String aid = intent.getStringExtra("aid");
	}

	public void initViewsEvent(){
		ivBack.setOnClickListener(this);
		ivSave.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps currentPosition in step with the pager so the buttons act on the visible
				// photo. The label is 1-based: position 2 of 5 photos is formatted with 3 and 5.
				currentPosition = position;
				int count = 1;
				if(photoList!=null)
					count = photoList.size();
				String showPage = String.format(getString(R.string.show_picture_num), position+1, count);
				tvCount.setText(showPage);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	private void showOrHiddeOperationBar(Context context){
		Animation animBottom,animTop;
		// rlTop's state alone decides the direction, and both bars are switched together, so they
		// always move as a pair.
		if(rlTop.getVisibility() == View.VISIBLE){
			//隐藏
			 animBottom = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
			 animTop = AnimationUtils.loadAnimation(context, R.anim.top_out);
			rlTop.setVisibility(View.GONE);
			rlBottom.setVisibility(View.GONE);
		}else{
			//显示
			 animBottom = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
			 animTop = AnimationUtils.loadAnimation(context, R.anim.top_in);
			rlTop.setVisibility(View.VISIBLE);
			rlBottom.setVisibility(View.VISIBLE);
		}
		rlTop.startAnimation(animTop);
		rlBottom.startAnimation(animBottom);
	}
	
	private void initViewPager(){
		try {
			if (photoList != null) {
				// Any exception while building the adapter is only printed, and the viewer stays
				// without pages.
				notifyDataSetChanged();
			}
		}catch(Exception excp){
			excp.printStackTrace();
		}
	}

	public void notifyDataSetChanged(){
		// An empty list, for example after deleting the last photo, is returned as "result" with
		// RESULT_OK and the screen closes.
		if(photoList != null && photoList.size() <= 0){
			Intent intentx = new Intent();
			intentx.putExtra("result", photoList);
			setResult(RESULT_OK, intentx);
			this.finish();
		}else{
			String showPage = String.format(getString(R.string.show_picture_num), currentPosition+1, photoList.size());
			tvCount.setText(showPage);
			// The first call creates and attaches the adapter. Later calls, after deletes, hand
			// the new list to the existing adapter, jump to currentPosition and then notify it.
			if (albumPhotoViewAdapter == null ){
				albumPhotoViewAdapter = new AlbumPhotoViewAdapter(this, viewPager, photoList);
				viewPager.setAdapter(albumPhotoViewAdapter);
				viewPager.setCurrentItem(currentPosition);
			}else{
				albumPhotoViewAdapter.setData(photoList);
				viewPager.setCurrentItem(currentPosition);
				albumPhotoViewAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(ivBack)){
			this.finish();
		}else if(v.equals(ivSave)){
			try {
				String url = photoList.get(currentPosition).url;
				if(url != null){
					// Saved copies go into a subfolder of the public DCIM Camera directory, which
					// is created on first save.
					String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
							+ File.separator +"Camera"+File.separator;
					File appDir = new File(path,"示例应用");
					if(!appDir.exists()) 
						appDir.mkdirs();

					// A millisecond timestamp name means saving the same photo twice makes two
					// files instead of overwriting.
					String fileName =  System.currentTimeMillis() + ".jpg";
					File desFile = new File(appDir,fileName);
					// Copies the image loader's disk-cache file for the url instead of downloading
					// again. If that file does not exist, a remote url gets a wait-until-loaded
					// toast and a local path gets an already-saved toast.
					File sourceFile =  imageLoader.getDiscCache().get(url);
					if(sourceFile != null){
						if (sourceFile != null && sourceFile.exists()) {
							FileManager.copyFile(sourceFile, desFile);
							//通知系统相册刷新
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(desFile);
							intent.setData(uri);
							sendBroadcast(intent);
							ObbelorApplication.showShortToast(getString(R.string.picture_saved_success) + "系统相册");
						} else if(!(url.startsWith("file://") || url.startsWith("/mnt/") || url.startsWith("/storage/"))){
							Toast.makeText(getApplicationContext(), R.string.wait_pictures_loaded, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), R.string.picture_saved, Toast.LENGTH_SHORT).show();
						}
					}

				}
			}catch (FileNotFoundException e) {
				e.printStackTrace();
				show_prompt(getString(R.string.sava_picture_fail));
			}catch (IOException e) {
				show_prompt(getString(R.string.sava_picture_fail));
				e.printStackTrace();
			}
		}else if(v.equals(ivDelete)){
			new AlertDialog.Builder(this).setTitle("删除提示").setMessage("确定要删除照片？")
			.setPositiveButton("好", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showProgressDialog("提示信息","相片删除中...");
					// The photo deleted is the one at currentPosition when the confirm button is
					// tapped.
					deletePhoto(currentPosition);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		}else if(v.equals(ivShare)){
			showInputDialog();
		}
	}

	ProgressDialog progressDialog;	
	public void showProgressDialog(String title,String msg){
		// Cancels any earlier dialog so only one is referenced. The dialog is non-cancelable, so
		// it stays up until a request callback calls closeProgressDialog.
		if(progressDialog !=null){
			progressDialog.cancel();
		}
		progressDialog = ProgressDialog.show(this, title, msg,true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	public void closeProgressDialog(){
		if(progressDialog !=null&&progressDialog.isShowing()){
			progressDialog.cancel();
		}
	}

	public void deletePhoto(final int position){
		// Offline, the progress dialog opened by the confirm button is closed at once, because no
		// callback will close it.
		if (!NetWorkUtils.isNetConnect(getApplicationContext())){
			closeProgressDialog();
			show_prompt(getString(R.string.common_connect_fail));
		}else{
			Map<String, String> params = getTokenParams();
			// Sends the single photo's album id and photo id. addCommParams returns the map that
			// is actually posted.
			params.put("aid", photoList.get(position).aid);
			params.put("ids", photoList.get(position).id);
			params = HttpHelper.addCommParams(HttpConstants.URL_ALBUM_DELPHOTOS_POST,params);
			GsonRequest<BaseEntity> request = new GsonRequest<BaseEntity>(getApiURL(HttpConstants.URL_ALBUM_DELPHOTOS_POST), BaseEntity.class, 
				new Response.Listener<BaseEntity>(){
					@Override
					public void onResponse(BaseEntity response) {
						closeProgressDialog();
						// A result of 0 counts as success, and any other value shows the failure
						// prompt without changing the list.
						if (response.result == 0){
							needRefresh = true;
							photoList.remove(position);
							// Clamps the index after removal. Deleting index 0 keeps 0. Deleting
							// index 4 of 5 leaves 4 photos, so index 4 is out of range and the
							// index becomes 3. Deleting index 2 of 5 keeps 2, which now shows the
							// photo that followed.
							if((position -1) < 0){
								currentPosition = 0;
							}else if(position >= photoList.size()){
								currentPosition = photoList.size()-1;
							}else {
								currentPosition = (position);
							}
							notifyDataSetChanged();
						}else{
							show_prompt("照片删除失败，请稍后重试");
						}
					}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volley) {
					closeProgressDialog();
					show_prompt("照片删除失败，请稍后重试");
				}
			}, 
			params);
			ObbelorApplication.getInstance().addToRequestQueue(request, REQUEST_TAG);
		}
	}

	/**
	 * Posts the photo's url as "pic", plus the caption only when it is not empty. ptype comes from
	 * the "isSelectIdentity" preference, which defaults to 1.
	 */
	public void sendGrowupRecoder(String _content,final int position){
		// Offline, only a prompt is shown. The caller opens the progress dialog only when
		// connected, so nothing here needs closing.
		if (!NetWorkUtils.isNetConnect(getApplicationContext())){
			show_prompt(getString(R.string.common_connect_fail));
		}else{
			Map<String, String> params = getTokenParams();
			params.put("utype", "1");
			int _ptype = preferences.getInt("isSelectIdentity", 1);
			params.put("ptype", _ptype+"");
			params.put("type", "1");
			params.put("pid", "0");
			if(!Utils.isEmptyString(_content))
				params.put("content", _content);//内容
			params.put("pic", photoList.get(position).url);//图片地址
			params = HttpHelper.addCommParams(HttpConstants.SEND_GROWUPRECORD_URL_POST,params);			
			GsonRequest<ReturnGrowupSendEntity> request = new GsonRequest<ReturnGrowupSendEntity>(getApiURL(HttpConstants.SEND_GROWUPRECORD_URL_POST), 
					ReturnGrowupSendEntity.class, 
					new Response.Listener<ReturnGrowupSendEntity>(){
						@Override
						public void onResponse(ReturnGrowupSendEntity response) {
							closeProgressDialog();
							if (response.result == 0){
								show_prompt("成长记录发送成功！");
							} else {
								show_prompt("成长记录发送失败，请稍后重试！");
							}
						}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volley) {
					closeProgressDialog();
					show_prompt("成长记录发送失败，请稍后重试！");
				}
			}, 
			params);
			ObbelorApplication.getInstance().addToRequestQueue(request, REQUEST_TAG);
		}
	}

	private Dialog mInputDialog;
	public void showInputDialog(){
		String lableShow = "转发到成长记录";
		// The dialog is built once and reused. Title, hint, text and listeners are reset on every
		// show, so the previous caption never carries over.
		if(mInputDialog ==null){
			mInputDialog = DialogUtils.getCustomInputDialog(this,lableShow);
		}
		TextView mTitle = (TextView)mInputDialog.getWindow().findViewById(R.id.tv_title);
		mTitle.setText(lableShow);
		Button btnBottomOk = (Button)mInputDialog.findViewById(R.id.btn_ok);
		Button btnBottomCancel = (Button)mInputDialog.findViewById(R.id.btn_cancel);
		final EditText editText = (EditText)mInputDialog.findViewById(R.id.et_input);
		editText.setHint("说点什么吧");
		editText.setText("");
		btnBottomOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// The request is queued before the progress dialog opens. The response arrives
					// on a later main-thread callback, so the dialog is already showing when that
					// callback closes it.
					sendGrowupRecoder(editText.getText().toString(),currentPosition);
					if (NetWorkUtils.isNetConnect(getApplicationContext()))
						showProgressDialog("提示信息","成长记录发送中...");
				}catch (NullPointerException exp){
					exp.printStackTrace();
				}
				// The input dialog closes whether or not the send was attempted.
				mInputDialog.cancel();
			}
		});

		btnBottomCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputDialog.cancel();
			}
		});
		if(!mInputDialog.isShowing()){
			mInputDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this activity from the application-wide activity list.
		if(ObbelorApplication.sActivityList.contains(this))
			ObbelorApplication.sActivityList.remove(this);

		// Sends the remaining photos, with result 0, to local receivers so the album screen can
		// refresh.
		if(needRefresh){
			Intent data = new Intent("net.obbelor.teacher.intent.aciton.modify.album");
			data.putExtra("result", 0);
			data.putExtra("data", photoList);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(data);

		}
		if(mOperateBroatCast != null){
			unregisterReceiver(mOperateBroatCast);
		}

		// Evicts every photo's url from the image loader's memory cache to free bitmaps held for
		// this viewer.
		if (photoList != null) {
			Iterator<PhotoInfoEntity> iterator = photoList.iterator();  
			while (iterator.hasNext()){  
				MemoryCacheUtils.removeFromCache(iterator.next().url, imageLoader.getMemoryCache()); 
			}  
		}
		System.gc();
		// Cancels this screen's pending requests by tag. Volley does not deliver responses for
		// cancelled requests, so no callback touches this finished activity.
		ObbelorApplication.getInstance().cancelPendingRequests(REQUEST_TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session here, and onPause ends it, so the two calls stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public class OperateBarBroatCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores the intent's contents, so every broadcast with the operator action toggles
			// the bars.
			showOrHiddeOperationBar(getApplicationContext());
		}
	}
}

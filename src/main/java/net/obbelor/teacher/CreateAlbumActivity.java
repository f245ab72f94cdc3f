/*
 * Lets a teacher create a new photo album under a class: the user types a name, picks a class from
 * a drop-down list loaded from the server, and submits. The complete button is enabled only when
 * both the name and the chosen class id are non-empty, and this is rechecked whenever the text
 * changes or a class is picked. Submitting disables the button and shows a blocking progress
 * dialog, and every outcome of the request undoes both. On success the screen broadcasts the
 * change, opens the new album's timeline and finishes. Leaving with a typed name, by the back icon
 * or the back key, first asks for confirmation.
 */
package net.obbelor.teacher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obbelor.teacher.entities.AlbumInfoEntity;
import net.obbelor.teacher.entities.BaseEntity;
import net.obbelor.teacher.entities.ClassAlbumEntity;
import net.obbelor.teacher.entities.ReturnClassAlbumEntity;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.utils.NetWorkUtils;
import net.obbelor.teacher.utils.Utils;

/**
 * 新建相册
 */
public class CreateAlbumActivity extends AlbumBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Equals CreateAlbumActivity.class.getSimpleName(), so the cancel call in onDestroy matches
	 * the class-list request queued under this tag.
	 */
	private static final String REQUEST_TAG = "CreateAlbumActivity";

	private ImageView ivBack, ivIndicator;
	private EditText etAlbumName;
	private TextView tvTitle, tvClassName;
	private Button btnComplete;
	private View divider;
	private ListView lvClass;
	private RelativeLayout rlSelectClass;

	// 班级列表
	private List<ClassAlbumEntity> mClassList = new ArrayList<ClassAlbumEntity>();

	/**
	 * 当前所属班级id
	 */
	private String currentCid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_album);
		// Views must be found before listeners are attached or values set, because both later
		// steps dereference these fields.
		initFindViews();
		initViewsEvent();// 设置控件及监听器
		initViewsValue(); // 为控件设置相关值
	}

	public void initFindViews() {
		rlSelectClass = (RelativeLayout) findViewById(R.id.rl_albumclass);
		etAlbumName = (EditText) findViewById(R.id.et_albumname);
		ivIndicator = (ImageView) findViewById(R.id.iv_indicator);
		tvClassName = (TextView) findViewById(R.id.tv_select_class);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnComplete = (Button) findViewById(R.id.btn_complete);
		lvClass = (ListView) findViewById(R.id.listview);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		divider = findViewById(R.id.divider3);

	}

	public void initViewsValue() {
		tvTitle.setText(R.string.create_album);
		// The starting class may come from the caller; the complete button rule reads this value
		// together with the name.
		currentCid = getIntent().getStringExtra("cid");
		// Both branches set up the same visible class bar and open list; only roles "1" to "4"
		// also trigger the class list fetch here.
		if (ObbelorApplication.get_role.equals("1")
				|| ObbelorApplication.get_role.equals("3")
				|| ObbelorApplication.get_role.equals("4")
				|| ObbelorApplication.get_role.equals("2")) {
			// 请求班级请求
			getClassList();
			tvClassName.setText(getString(R.string.not_albumclass));
			rlSelectClass.setVisibility(View.VISIBLE);// 显示班级选择条
			lvClass.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			lvClass.setSelection(0);
			lvClass.setScrollingCacheEnabled(false);

		} else {
			// 直接显示班级指定条
			tvClassName.setText(getString(R.string.not_albumclass));
			rlSelectClass.setVisibility(View.VISIBLE);// 显示班级选择条

			lvClass.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			lvClass.setSelection(0);
			lvClass.setScrollingCacheEnabled(false);

		}

	}

	public void initViewsEvent() {
		rlSelectClass.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
		lvClass.setOnItemClickListener(this);
		etAlbumName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: a name "Trip" with currentCid "" keeps the button disabled until a
				// class is picked.
				if (!Utils.isEmptyString(etAlbumName.getText().toString())
						&& !Utils.isEmptyString(currentCid)) {
					setCompleteButtonState(true);
				} else {
					setCompleteButtonState(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// With an empty name the screen closes at once; otherwise the confirmation dialog decides.
		if (v.equals(ivBack)) {
			hideInputManager(this);
			if (Utils.isEmptyString(etAlbumName.getText().toString())) {
				finish();
			} else {
				showExitDialog();
			}
		} else if (v.equals(btnComplete)) {
			// Re-enabled by the no-network path and by both response callbacks in
			// postCreateAlbumRequest.
			btnComplete.setEnabled(false);// 创建一次申请，至提交服务器结束时，该按钮不可点击，防止多次点击创建多个相册
			hideInputManager(this);
			showProgressDialog();
			postCreateAlbumRequest();
			MobclickAgent.onEvent(this, "ABB_UploadAlbumPic");
		} else if (v.equals(rlSelectClass)) {
			hideInputManager(CreateAlbumActivity.this);
			// List visibility and the indicator's selected state are toggled independently of each
			// other.
			if (lvClass.getVisibility() == View.VISIBLE) {
				lvClass.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			} else {
				lvClass.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
			}

			if (ivIndicator.isSelected()) {
				ivIndicator.setSelected(false);
			} else {
				ivIndicator.setSelected(true);
			}

			// A cached list is rebound directly; an empty one triggers a fetch whose callback
			// binds the adapter.
			if (mClassList.size() > 0) {
				ClassAdapter classAdapter = new ClassAdapter(
						getApplicationContext(), mClassList);
				lvClass.setAdapter(classAdapter);

			} else {
				getClassList(); // 获取班级信息
			}
		}
	}

	public void showExitDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.cancel_create_album))
				.setPositiveButton(getString(R.string.delete_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}

						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();

		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		tvClassName.setText(mClassList.get(position).cname);
		// Appending "" turns the id into a string, e.g. 12 becomes "12".
		currentCid = mClassList.get(position).cid + ""; // 保存选择cid
		if (ivIndicator.isSelected()) {
			ivIndicator.setSelected(false);
		} else {
			ivIndicator.setSelected(true);
		}
		// Only the name needs checking here, because a class has just been chosen.
		if (!Utils.isEmptyString(etAlbumName.getText().toString())) {
			setCompleteButtonState(true);
		} else {
			setCompleteButtonState(false);
		}

		lvClass.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
	}

	// 设置完成按钮状态
	public void setCompleteButtonState(boolean ok) {
		// The text colour mirrors the enabled state so a disabled button also looks inactive.
		if (ok) {
			btnComplete.setEnabled(true);
			btnComplete.setTextColor(getResources().getColor(
					R.color.font_menu_selected));
		} else {
			btnComplete.setEnabled(false);
			btnComplete.setTextColor(getResources().getColor(
					R.color.font_menu_unselected));
		}
	}

	/**
	 * 请求新建相册的post
	 */
	public void postCreateAlbumRequest() {
		// onClick already disabled the button and showed the dialog, so this branch must restore
		// both.
		if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
			// 提示无网络连接
			show_prompt(getResources().getString(R.string.common_connect_fail));
			btnComplete.setEnabled(true);
			closeProgressDialog();
		} else {
			// The request carries the token parameters plus the album name and the class id;
			// addCommParams then adds the shared parameters for this URL.
			Map<String, String> map = getTokenParams();
			map.put("name", etAlbumName.getText().toString());
			map.put("cid", currentCid + "");
			map = HttpHelper.addCommParams(
					HttpConstants.URL_ALBUM_CREATEALBUM_POST, map);
			GsonRequest<BaseEntity> gsonRequest = new GsonRequest<BaseEntity>(
					getApiURL(HttpConstants.URL_ALBUM_CREATEALBUM_POST),
					BaseEntity.class, new Response.Listener<BaseEntity>() {

						@Override
						public void onResponse(BaseEntity response) {
							Log.e("上传相册返回数据", response.toString());
							closeProgressDialog();
							btnComplete.setEnabled(true);// 无论创建成功失败，该按钮可再次点击
							// Result 0 is success; any other result keeps the screen open so the
							// user can retry.
							if (response.result == 0) {
								// 创建成功，传送广播到上个页面刷新相册
								Intent intent = new Intent(
										"net.obbelor.teacher.intent.action.create.album");
								// Sent through LocalBroadcastManager, so only receivers registered
								// in this app for this action get it.
								intent.putExtra("result", 0);
								LocalBroadcastManager.getInstance(
										getApplicationContext()).sendBroadcast(
										intent);
								// 跳转到该相册
								Intent tlIntent = new Intent(
										CreateAlbumActivity.this,
										AlbumPhotoTimelineActivity.class);
								// The album entity is built locally from the typed name, the
								// chosen class, the id returned in response.query, today's date
								// and the stored account name, so the timeline can open without
								// another request.
								AlbumInfoEntity entity = new AlbumInfoEntity();
								entity.name = etAlbumName.getText().toString();
								entity.cid = currentCid;
								entity.id = response.query;
								// Today's date formatted as yyyy-MM-dd, then passed through
								// Utils.getDateFormatString.
								SimpleDateFormat sf = new SimpleDateFormat(
										"yyyy-MM-dd");
								entity.cdate = Utils.getDateFormatString(sf
										.format(new Date()));
								entity.uname = preferences.getString(
										"accountName", "未知");
								tlIntent.putExtra("entity", entity);
								startActivity(tlIntent);
								finish();
							} else {
								show_prompt(getString(R.string.create_album_fail));
							}

						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							btnComplete.setEnabled(true);
							closeProgressDialog();
							show_prompt(getString(R.string.create_album_fail));
						}
					}, map);
			ObbelorApplication.getInstance().addToRequestQueue(gsonRequest,
					"createAlbum");

		}

	}

	/**
	 * Sends only the Token parameter; a response with a non-zero result is ignored without any
	 * prompt.
	 */
	public void getClassList() {
		if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
			// 提示无网络连接
			show_prompt(getResources().getString(R.string.common_connect_fail));
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Token", ObbelorApplication.token);
			map = HttpHelper.addCommParams(
					HttpConstants.URL_ALBUM_GETCLASSALBUMS_POST, map);

			GsonRequest<ReturnClassAlbumEntity> gsonRequest = new GsonRequest<ReturnClassAlbumEntity>(
					getApiURL(HttpConstants.URL_ALBUM_GETCLASSALBUMS_POST),
					ReturnClassAlbumEntity.class,
					new Response.Listener<ReturnClassAlbumEntity>() {

						@Override
						public void onResponse(ReturnClassAlbumEntity response) {
							if (response.result == 0) {
								// 获取成功
								mClassList = response.classAlbumList;
								ClassAdapter classAdapter = new ClassAdapter(
										getApplicationContext(), mClassList);
								lvClass.setAdapter(classAdapter);
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							show_prompt(getString(R.string.get_classdata_fail));
						}
					}, map);
			ObbelorApplication.getInstance().addToRequestQueue(gsonRequest,
					REQUEST_TAG);
		}

	}

	/**
	 * Row count and items come from the outer mClassList, while row text comes from the list
	 * passed in; every construction passes the current mClassList, so the two match.
	 */
	class ClassAdapter extends BaseAdapter {
		private Context context;
		private List<ClassAlbumEntity> classList;

		ClassAdapter(Context context, List<ClassAlbumEntity> classList) {
			this.context = context;
			this.classList = classList;
		}

		@Override
		public int getCount() {
			return mClassList.size();
		}

		@Override
		public Object getItem(int position) {
			return mClassList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; onItemClick looks the class up by position, not by
			// this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated only when none is offered, and its TextView
			// is cached in the tag so findViewById runs once per row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_simple_text, null);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvName.setText(classList.get(position).cname);
			return convertView;
		}

		class ViewHolder {
			TextView tvName;
		}
	}

	private ProgressDialog progressDialog;

	public void showProgressDialog() {
		// The dialog is created once and reused. It cannot be cancelled by the user, so it stays
		// until a response or an error closes it.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(CreateAlbumActivity.this,
					getString(R.string.prompt_information),
					getString(R.string.information_submission), true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		} else if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		// Guarded so that calling it with no dialog, or one already hidden, does nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// A back key with a typed name is consumed on both down and up, but the dialog opens only
		// on ACTION_DOWN, so one press shows one dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& !Utils.isEmptyString(etAlbumName.getText().toString())) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				showExitDialog();
			}
			result = true;
		} else {
			// With an empty name the default handling runs.
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics resume and pause calls are paired across these two lifecycle methods.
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
		// Cancels pending requests queued under this class's simple name, which equals
		// REQUEST_TAG.
		ObbelorApplication.getInstance().cancelPendingRequests(
				CreateAlbumActivity.class.getSimpleName());

	}

}

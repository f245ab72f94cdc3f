/*
 * Shows the photos of one album in a pull-to-refresh grid, loading them from the server 30 per
 * page. New photos come from the camera or a picker activity; they are put at the front of
 * photoList as local entries and handed to a bound UploadPhotoService, whose local broadcasts
 * later mark each one uploaded or drop it. An edit mode turns taps into selections so the selected
 * photos can be deleted (role other than "0") or forwarded to a growth record (role "0"); a menu
 * also renames or deletes the album. The shared state is photoList, the selection (photoSelected
 * plus selectPhotoList), hasUploadTask, which blocks refreshing and leaving while uploads run, and
 * needRefresh, which makes onDestroy broadcast that the album changed.
 */
package net.obbelor.teacher;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obbelor.teacher.adapter.AlbumPhotoAdapter;
import net.obbelor.teacher.common.LoadingView;
import net.obbelor.teacher.common.SquareLayout;
import net.obbelor.teacher.entities.AlbumInfoEntity;
import net.obbelor.teacher.entities.BaseEntity;
import net.obbelor.teacher.entities.PhotoInfoEntity;
import net.obbelor.teacher.entities.QiNiuTokenInfo;
import net.obbelor.teacher.entities.ReturnAlbumPhotoEntity;
import net.obbelor.teacher.entities.ReturnGrowupSendEntity;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.service.UploadPhotoService;
import net.obbelor.teacher.utils.DialogUtils;
import net.obbelor.teacher.utils.FileManager;
import net.obbelor.teacher.utils.ImageUtils;
import net.obbelor.teacher.utils.NetWorkUtils;
import net.obbelor.teacher.utils.QiNiuManager;
import net.obbelor.teacher.utils.Utils;
import net.obbelor.teacher.view.utils.ActionSheetDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相片时间轴
 */
public class AlbumPhotoTimelineActivity extends AlbumBaseActivity implements
        OnItemClickListener, OnClickListener, OnRefreshListener2,
        OnItemLongClickListener {

    private static final String TAG = AlbumPhotoTimelineActivity.class
            .getSimpleName();
    /**
     * Every Volley request queued by this activity carries this tag, so onDestroy can cancel all
     * of them that are still pending with one call.
     */
    private static final String REQUEST_TAG = TAG;

    // 外部获取跳转时从实体中获取参数
    private AlbumInfoEntity albumInfoEntity;
    private PullToRefreshGridView pullToRefreshGridView;
    private ImageView ivBack;// 返回
    private ImageView ivTakePhoto;// 拍照
    private ImageView ivDeletePhoto;
    private ImageView ivSharePhoto;
    private TextView tvTips;
    private TextView tvTitle;
    private TextView tvNumber;
    private TextView tvNodata;
    private TextView tvNodata2;
    private ImageView ivJiantou;

    // 编辑管理常规性定义
    private TextView btnEdit;
    private Dialog editorDialog;// 编辑相册对话框
    Dialog deleteDialog;
    private RelativeLayout rlBottom;
    /**
     * getFirst and getMore tell a getPhotoList response whether to replace photoList or append to
     * it, and whether a failure must undo the page increment.
     */
    private final int getFirst = 1;
    private final int getMore = 2;
    /**
     * Request code for the photo viewer. It differs from 0 (picker) and 1 (camera), so
     * onActivityResult never treats the viewer's result as new photos.
     */
    private final int shouldRefreshCode = 1000;
    /**
     * Set after any successful server change (rename, album or photo delete, finished upload);
     * onDestroy then broadcasts the album-modify action with result 0.
     */
    private boolean needRefresh = false;
    /**
     * Decides whether a grid tap opens the viewer or toggles a selection; the back button and back
     * key leave edit mode first instead of finishing.
     */
    private boolean inEditMode = false;// 是否处于编辑显示模式

    // 下拉刷新的常规定义
    private LoadingView loadingView;
    /**
     * One-based page of the last request. onPullUpToRefresh increments it before the request, and
     * every failed getMore path decrements it again, so a failed request for page 3 leaves page at
     * 2 and the next pull asks for 3 again.
     */
    private int page = 1;// 请求下一页
    /**
     * Sent as pcount and also used as the last-page test: a response with fewer items than this
     * turns off pull-up loading.
     */
    private int pageCount = 30;// 每页显示条数
    // 照片列表
    private ArrayList<PhotoInfoEntity> photoList = new ArrayList<>();
    /**
     * Created lazily by loadDatas on the first notifyDataSetChanged call; later calls only swap
     * its data set.
     */
    private AlbumPhotoAdapter photoAdapter;
    private AlbumPhotoUploadReceiver albumPhotoUploadReceiver;

    /**
     * Becomes true when photos are queued in onActivityResult and false only when
     * AlbumPhotoUploadReceiver gets a queue_size of 0. While true, refreshing, paging, taking
     * photos and leaving through the back button or key are refused.
     */
    private boolean hasUploadTask = false;

    /**
     * Camera output file. It can be null when the activity was recreated while the camera ran, so
     * onActivityResult rebuilds it from takePhotoLastPath.
     */
    File imgOutPut;

    /**
     * One flag per grid position, created in inEditMode with photoList's size at that moment and
     * set to null by exitEditMode.
     */
    private boolean[] photoSelected;
    /**
     * Selected entities in tap order. It stays null until inEditMode or exitEditMode first runs,
     * so it must not be used before either.
     */
    private ArrayList<PhotoInfoEntity> selectPhotoList;

    private AlbumModifyBroadcast albumModifyBroadcast;

    PopupWindow popupWindow;

    /**
     * Passed into Utils.saveLocalPic and replaced with its return value; the camera entity's url
     * is taken from it.
     */
    private String path_temp_img = "";// 上传之前压缩的图片路径
    /**
     * Holds the decoded camera bitmap only between decoding and saving; onActivityResult recycles
     * it and sets it to null at the end.
     */
    private Bitmap attachedPic;

    /**
     * Filled by onServiceConnected and cleared by onServiceDisconnected; null means uploads cannot
     * be handed over yet.
     */
    private UploadPhotoService uploadPhotoService;
    private ProgressDialog progressDialog;// 遮罩层
    private Dialog growupInputDialog;// 输入框
    Dialog delPhotodialog;// 删除提示框
    private Dialog mInputDialog;
    /**
     * Absolute path of the last camera output, kept in the saved instance state so the capture can
     * still be found after recreation.
     */
    String takePhotoLastPath;
    /**
     * Entities built from the latest camera or picker result. It is cleared for each result and
     * passed to the service, including by onServiceConnected after a rebind.
     */
    private ArrayList<PhotoInfoEntity> waitUploadList = new ArrayList<PhotoInfoEntity>();
    /**
     * Only its size is read, as the picture_selected_count extra for the picker.
     */
    private ArrayList<String> mSelectedPictureList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumphoto_timeline);
        // The three init steps must run before onRefresh: initViewsValue reads albumInfoEntity
        // from the intent, and getPhotoList dereferences its id.
        initFindViews();
        initViewsEvent();
        initViewsValue();
        // The loading state is set before the first page is requested. Each response path calls
        // setLoadingSuccess, the offline path at once.
        loadingView.setLoadingGoing();
        onRefresh();

        // 监听服务发的广播
        albumPhotoUploadReceiver = new AlbumPhotoUploadReceiver();
        // Only broadcasts with exactly this action reach AlbumPhotoUploadReceiver; it stays
        // registered until onDestroy.
        IntentFilter photoFilter = new IntentFilter(
                "net.obbelor.teacher.intent.action.albumphoto.refreshuploadstatus");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(albumPhotoUploadReceiver, photoFilter);

        // 接收相册相关的广播
        albumModifyBroadcast = new AlbumModifyBroadcast();
        // The same action that onDestroy sends when needRefresh is set, so AlbumModifyBroadcast
        // receives changes made from other screens as well.
        IntentFilter filter = new IntentFilter(
                "net.obbelor.teacher.intent.aciton.modify.album");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(albumModifyBroadcast, filter);

        // Binding early lets onActivityResult normally find uploadPhotoService already connected;
        // the binding is released in onDestroy.
        doBindService();

        Utils.clearCache(this);// 清理缓存

        // 获取七牛的token
        if (!QiNiuManager.getInstance().isHasToken()) {
            // The request runs only when QiNiuManager reports no token. Its handler fills
            // QiNiuManager.map and does not touch this activity's views.
            getTocken();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so each visible period is reported as one
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initFindViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivTakePhoto = (ImageView) findViewById(R.id.iv_takephoto);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_to_refresh_gridview);

        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        ivDeletePhoto = (ImageView) findViewById(R.id.iv_delete_photo);
        ivSharePhoto = (ImageView) findViewById(R.id.iv_share);
        loadingView = (LoadingView) findViewById(R.id.loadingview);
        tvNodata = (TextView) findViewById(R.id.tv_nodata);
        tvNodata2 = (TextView) findViewById(R.id.tv_nodata_2);

        btnEdit = (TextView) findViewById(R.id.tvEdit);

        ivJiantou = (ImageView) findViewById(R.id.iv_jiantou);

    }

    public void initViewsValue() {
        // Role "0" starts with no camera button, bottom bar or edit button; a first-page response
        // with photos shows the edit button again for this role.
        if (ObbelorApplication.get_role.equals("0")) {
            ivTakePhoto.setVisibility(View.GONE);
            rlBottom.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
        }

        // The album comes from the "entity" extra. Its id is used by every server call here and
        // its name by exitEditMode and the rename dialog.
        albumInfoEntity = (AlbumInfoEntity) getIntent().getSerializableExtra(
                "entity");
        try {
            if (albumInfoEntity != null) {
                tvTitle.setText(albumInfoEntity.name);
                // Builds the creator line from uname and cdate, using a fixed fallback text when
                // cdate is empty; a NullPointerException from these fields is caught and only
                // logged.
                tvTips.setText(albumInfoEntity.uname
                        + "[老师] 创建于"
                        + (Utils.isEmptyString(albumInfoEntity.cdate) ? "未知日期"
                        : Utils
                        .getDateFormatString(albumInfoEntity.cdate)));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        pullToRefreshGridView.getRefreshableView().setSelection(0);
        // BOTH allows pull-down (first page) and pull-up (next page); getPhotoList narrows this to
        // PULL_FROM_START once a short page arrives.
        pullToRefreshGridView.setMode(Mode.BOTH);
    }

    public void initViewsEvent() {
        ivBack.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
        ivDeletePhoto.setOnClickListener(this);
        ivSharePhoto.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        // Only the item click listener is attached; the long-click handler in this class is never
        // registered here.
        pullToRefreshGridView.getRefreshableView().setOnItemClickListener(this);
        pullToRefreshGridView.setOnRefreshListener(this);
        pullToRefreshGridView.getRefreshableView().setOnScrollListener(
                pauseOnScrollListener);
    }

    /**
     * 连接服务
     */
    public void doBindService() {
        Intent intent = new Intent(this, UploadPhotoService.class);
        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not running. The
        // connection arrives later through serviceConnection, not during this call.
        bindService(intent, serviceConnection, 1);
    }

    public void doUnbindService() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // In edit mode a tap toggles selection instead of opening the viewer.
        if (inEditMode) {

            PhotoInfoEntity photoAlbumEntity = (PhotoInfoEntity) parent
                    .getAdapter().getItem(position);

            // Only entities with uploadStatus 0 can be selected; the local entries added by
            // onActivityResult carry status 1 until the upload receiver sets 0.
            if (photoAlbumEntity.uploadStatus == 0) {
                SquareLayout layout = (SquareLayout) view;
                // 家长禁止选择超过9张图片
                if (!photoSelected[position]
                        && ObbelorApplication.get_role.equals("0")
                        && selectPhotoList.size() >= 9) {
                    show_prompt("一次最多只能选择9张照片");
                    return;
                }
                // photoSelected is indexed by grid position, so it matches photoList only while
                // the list keeps the size it had when edit mode began.
                photoSelected[position] = !photoSelected[position];
                try {
                    if (photoSelected[position]) {

                        selectPhotoList.add((PhotoInfoEntity) parent
                                .getAdapter().getItem(position));
                        // Children 1 and 2 of the cell get the selected state so the cell shows
                        // the selection at once, without rebinding the adapter.
                        layout.getChildAt(1).setSelected(true);
                        layout.getChildAt(2).setSelected(true);
                    } else {
                        // ArrayList.remove(Object) removes the first element that equals the
                        // tapped entity.
                        selectPhotoList.remove((PhotoInfoEntity) parent
                                .getAdapter().getItem(position));
                        layout.getChildAt(1).setSelected(false);
                        layout.getChildAt(2).setSelected(false);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // The delete and share buttons are enabled only while at least one photo is
                // selected, so their dialogs always start with a non-empty selection.
                if (selectPhotoList.size() > 0) {
                    ivDeletePhoto.setEnabled(true);
                    ivSharePhoto.setEnabled(true);
                } else {
                    ivDeletePhoto.setEnabled(false);
                    ivSharePhoto.setEnabled(false);
                }
            }
        } else {
            // Outside edit mode the viewer receives the whole loaded list, the tapped position,
            // the current page and the album id, and is started with shouldRefreshCode.
            Intent intent = new Intent(this, AlbumPhotoViewActivity.class);
            intent.putExtra("photolist", photoList);
            intent.putExtra("position", position);
            intent.putExtra("page", page);
            intent.putExtra("aid", albumInfoEntity.id);
            startActivityForResult(intent, shouldRefreshCode);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivBack)) {
            if (inEditMode) {
                exitEditMode();
            } else {
                // While uploads are pending the back button is ignored silently, unlike the
                // hardware back key in dispatchKeyEvent, which shows a prompt.
                if (hasUploadTask) {
                    return;
                }
                finish();
            }
        } else if (v.equals(btnEdit)) {
            if (inEditMode) {
                exitEditMode();
            } else {
                // Role "0" goes straight into selection mode for sharing; other roles get the menu
                // with rename, batch operation and album delete.
                if (ObbelorApplication.get_role.equals("0")) {
                    inEditMode();
                } else {
                    showEditorMenuDialog();
                }
            }
        } else if (v.equals(ivTakePhoto)) {
            // No new capture or pick is allowed until the upload queue reports empty, because
            // onActivityResult clears and reuses waitUploadList.
            if (hasUploadTask) {
                show_prompt(getString(R.string.wait_until_pic_upload_complete));
            } else {
                showImageDialog();
            }
        } else if (v.equals(ivDeletePhoto)) {
            showDeletePhotosDialog();
        } else if (v.equals(ivSharePhoto)) {
            showSendGrowupInputDialog();
        }
    }

    /**
     * 编辑相册的对话框
     */
    public void showEditorMenuDialog() {
        // Any earlier menu is dismissed first so repeated taps never stack dialogs.
        if (editorDialog != null) {
            editorDialog.dismiss();
        }
        editorDialog = new Dialog(this);
        editorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is shown before its window attributes and content are set; the width is then
        // stretched to the full display width and the background made transparent (color 0).
        editorDialog.show();
        LayoutParams lp = editorDialog.getWindow().getAttributes();
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        editorDialog.getWindow().setAttributes(lp);
        editorDialog.setContentView(R.layout.dialog_menu_editor_operate);
        editorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        editorDialog.setCanceledOnTouchOutside(false);
        TextView tvModifyAlbumName = (TextView) editorDialog
                .findViewById(R.id.tvModifyAlbumName);
        TextView tvBatchOperate = (TextView) editorDialog
                .findViewById(R.id.tvBatchOperate);
        TextView tvDeleteAlbum = (TextView) editorDialog
                .findViewById(R.id.tvDeleteAlbum);
        TextView tvCancel = (TextView) editorDialog.findViewById(R.id.tvCancel);
        // 相册中没有照片的时候不显示批量操作
        if (photoList != null && photoList.size() > 0) {
            tvBatchOperate.setVisibility(View.VISIBLE);
        } else {
            tvBatchOperate.setVisibility(View.GONE);
        }
        tvModifyAlbumName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item opens its follow-up first and then dismisses this menu.
                showModifyAlbumNameInputDialog();
                editorDialog.dismiss();
            }
        });
        tvBatchOperate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inEditMode();
                editorDialog.dismiss();
            }
        });
        tvDeleteAlbum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAlbumDialog();
                editorDialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editorDialog.dismiss();
            }
        });

    }

    public void showImageDialog() {
        // Action sheet offering the camera (getPicFromCapture) or the picker (getPicFromContent);
        // it can be cancelled by touching outside.
        ActionSheetDialog mDialog = new ActionSheetDialog(this).builder();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.addSheetItem(
                getString(R.string.camera),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        getPicFromCapture();
                    }
                });
        mDialog.addSheetItem(
                getString(R.string.select_picture),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        getPicFromContent();
                    }
                });
        mDialog.show();
    }

    /**
     * 拍照上传照片
     */
    private void getPicFromCapture() {
        // Capture needs external storage, since the photo file is created under
        // FileManager.SDPATH_IMAGE.
        if (!FileManager.checkSDCardExist()) {
            Toast.makeText(this,
                    getResources().getString(R.string.no_sd_card),
                    Toast.LENGTH_LONG).show();
            return;
        }

        imgOutPut = new File(FileManager.SDPATH_IMAGE, Utils.getPhotoFileName());
        // The path is kept apart from imgOutPut because only the string survives recreation
        // through onSaveInstanceState.
        takePhotoLastPath = imgOutPut.getAbsolutePath();// 源文件
        UploadPhotoService.uploadSize = 1;
        Intent intent = Utils.getPicFromCapture(this, imgOutPut);
        // Request code 1 selects the camera branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 相册上传照片
     */
    private void getPicFromContent() {

        if (!FileManager.checkSDCardExist()) {
            Toast.makeText(getApplicationContext(), R.string.no_sd_card,
                    Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * 已经选择的图片数量
         */
        int currentSelectSize = mSelectedPictureList == null ? 0
                : mSelectedPictureList.size();
        Intent intent = new Intent(AlbumPhotoTimelineActivity.this,
                CustomAlbumActivity.class);
        intent.putExtra("album_from_flag", 2);
        intent.putExtra("picture_selected_count", currentSelectSize);
        // Request code 0 selects the picker branch of onActivityResult, which reads the
        // selectedPictureList extra.
        startActivityForResult(intent, 0);

    }

    public void onRefresh() {
        // Resets to page 1 and requests it as a first page, replacing photoList when the response
        // arrives.
        page = 1;
        getPhotoList(page, pageCount, getFirst);
    }

    /**
     * 获取相册中的照片列表
     *
     * @param _page
     * @param _pcount
     * @param type
     */
    public void getPhotoList(int _page, int _pcount, final int type) {
        // Offline, the request is skipped and the page increment made for getMore is undone, so
        // the next pull retries the same page.
        if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
            if (type == getMore) {
                page--;
            }
            show_prompt(getString(R.string.common_connect_fail));
            loadingView.setLoadingSuccess();
            pullToRefreshGridView.onRefreshComplete();
            return;
        }
        // Request parameters are the session token, album id, page and page size;
        // HttpHelper.addCommParams then adds the common parameters for this URL.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Token", ObbelorApplication.token);
        map.put("aid", albumInfoEntity.id);
        map.put("page", "" + _page);
        map.put("pcount", "" + _pcount);
        map = HttpHelper
                .addCommParams(HttpConstants.URL_ALBUM_GETPHOTOS_POST, map);
        final GsonRequest<ReturnAlbumPhotoEntity> gsonRequest = new GsonRequest<ReturnAlbumPhotoEntity>(
                getApiURL(HttpConstants.URL_ALBUM_GETPHOTOS_POST),
                ReturnAlbumPhotoEntity.class,
                new Listener<ReturnAlbumPhotoEntity>() {
                    @Override
                    public void onResponse(ReturnAlbumPhotoEntity response) {
                        // The refresh indicator and loading view are finished before the result is
                        // checked, so they stop on success and on server errors alike.
                        pullToRefreshGridView.onRefreshComplete();
                        loadingView.setLoadingSuccess();
                        if (response.result == 0) {
                            if (response.photolist != null) {
                                // A page shorter than pageCount is taken as the last one: 12
                                // photos with pageCount 30 switch the grid to PULL_FROM_START,
                                // disabling pull-up until a pull-down restores BOTH.
                                if (response.photolist.size() < pageCount) {
                                    pullToRefreshGridView
                                            .setMode(Mode.PULL_FROM_START);
                                }
                                // A first page replaces photoList and stores the refresh date
                                // under TAG; a later page is appended to the end.
                                if (type == getFirst) {
                                    saveCurrentRefreshDate(TAG);
                                    // photoList now refers to the response's list, which
                                    // notifyDataSetChanged then gives to the adapter.
                                    photoList = response.photolist;
                                    if (ObbelorApplication.get_role.equals("0")) {
                                        if (photoList.size() > 0) {
                                            btnEdit.setVisibility(View.VISIBLE);
                                        } else {
                                            btnEdit.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    photoList.addAll(response.photolist);
                                }
                                // A result of 0 with a null photolist leaves the grid and page
                                // unchanged.
                                notifyDataSetChanged(photoList);
                            }
                        } else {
                            // A server-side failure undoes the page increment for getMore, as the
                            // offline and error paths do.
                            if (type == getMore) {
                                page--;
                            }
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (type == getMore) {
                    page--;
                }
                loadingView.setLoadingSuccess();
                pullToRefreshGridView.onRefreshComplete();
            }
        }, map);
        // Queued under REQUEST_TAG so onDestroy can cancel it before its callbacks touch a
        // destroyed activity.
        ObbelorApplication.getInstance().addToRequestQueue(gsonRequest,
                REQUEST_TAG);
    }

    /**
     * 修改相册名称
     *
     * @param _aid
     * @param _aname
     */
    public void modifyAlbumName(final String _aid, final String _aname) {
        // Callers show the progress dialog before calling, so every early return closes it again.
        if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
            show_prompt(getString(R.string.common_connect_fail));
            closeProgressDialog();
            return;
        }
        if (albumInfoEntity == null) {
            closeProgressDialog();
            return;
        }

        Map<String, String> map = getTokenParams();
        map.put("aid", _aid);
        map.put("aname", _aname);
        map = HttpHelper.addCommParams(
                HttpConstants.URL_ALBUM_MODIFYALBUM_POST, map);
        GsonRequest<BaseEntity> gsonRequest = new GsonRequest<BaseEntity>(
                getApiURL(HttpConstants.URL_ALBUM_MODIFYALBUM_POST),
                BaseEntity.class, new Listener<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity response) {
                closeProgressDialog();
                // On success the title and the cached album name are updated locally, and
                // needRefresh makes onDestroy announce the change.
                if (response.result == 0) {
                    tvTitle.setText(_aname);
                    albumInfoEntity.name = _aname;
                    needRefresh = true;
                } else {
                    show_prompt(getString(R.string.modify_albumname_fail));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                show_prompt(getString(R.string.modify_albumname_fail));
            }
        }, map);
        ObbelorApplication.getInstance().addToRequestQueue(gsonRequest,
                REQUEST_TAG);
    }

    /**
     * 删除相册
     *
     * @param _aid
     */
    public void deleteAlbum(final String _aid) {
        if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
            show_prompt(getString(R.string.common_connect_fail));
            closeProgressDialog();
            return;
        }
        // An empty album id ends the call before any request and tells the user to reopen the
        // page.
        if (Utils.isEmptyString(_aid)) {
            show_prompt("获取不到相册id，删除失败，请重新打开该页面");
            closeProgressDialog();
            return;
        }
        Map<String, String> map = getTokenParams();
        map.put("aid", _aid);
        map = HttpHelper.addCommParams(HttpConstants.URL_ALBUM_DELAlbum_POST,
                map);
        GsonRequest<BaseEntity> gsonRequest = new GsonRequest<BaseEntity>(
                getApiURL(HttpConstants.URL_ALBUM_DELAlbum_POST),
                BaseEntity.class, new Listener<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity response) {
                closeProgressDialog();
                if (response.result == 0) {
                    // needRefresh is set before finish(), so the onDestroy that follows broadcasts
                    // the deletion.
                    needRefresh = true;
                    finish();
                } else {
                    show_prompt(getString(R.string.delete_album_fail));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                show_prompt(getString(R.string.delete_album_fail));
            }
        }, map);
        ObbelorApplication.getInstance().addToRequestQueue(gsonRequest,
                REQUEST_TAG);
    }

    /**
     * 删除相册的照片
     *
     * @param list
     */
    public void deletePhotos(final ArrayList<PhotoInfoEntity> list) {
        if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
            show_prompt(getString(R.string.common_connect_fail));
            closeProgressDialog();
            return;
        }
        // An empty or null selection sends nothing and only closes the progress dialog.
        if (list == null || list.size() <= 0) {
            closeProgressDialog();
            return;
        }
        // Joins the ids with commas and drops the trailing one: ids "a", "b", "c" build "a,b,c,"
        // and become "a,b,c".
        String ids = "";
        Map<String, String> map = getTokenParams();
        map.put("aid", albumInfoEntity.id);
        for (PhotoInfoEntity entity : list) {
            ids+=entity.id+",";
        }
        ids = ids.substring(0, ids.length() - 1);
        map.put("ids", ids);
        map = HttpHelper
                .addCommParams(HttpConstants.URL_ALBUM_DELPHOTOS_POST, map);
        GsonRequest<BaseEntity> gsonRequest = new GsonRequest<BaseEntity>(
                getApiURL(HttpConstants.URL_ALBUM_DELPHOTOS_POST),
                BaseEntity.class, new Listener<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity response) {
                closeProgressDialog();
                if (response.result == 0) {
                    needRefresh = true;
                    // removeAll must run before selectPhotoList.clear(): the dialog passes
                    // selectPhotoList itself as list, so clearing first would leave nothing to
                    // remove.
                    photoList.removeAll(list);
                    selectPhotoList.clear();
                    // exitEditMode also calls notifyDataSetChanged, which redraws the grid without
                    // the deleted photos.
                    exitEditMode();
                } else {
                    show_prompt(getString(R.string.delete_photo_fail));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                show_prompt(getString(R.string.delete_photo_fail));
            }
        }, map);
        ObbelorApplication.getInstance().addToRequestQueue(gsonRequest,
                REQUEST_TAG);
    }

    /**
     * 发送成长记录
     */

    public void sendGrowupRecoder(String _content,
                                  final ArrayList<PhotoInfoEntity> list) {
        if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
            show_prompt(getString(R.string.common_connect_fail));
            closeProgressDialog();
            return;
        } else {
            // A null list skips the empty check; only an empty non-null list is rejected with a
            // prompt.
            if (list != null) {
                if (list.size() <= 0) {
                    show_prompt("请选择要转发的图片！");
                    closeProgressDialog();
                    return;
                }
            }
        }

        Map<String, String> map = getTokenParams();
        map.put("utype", "1");
        // The stored "isSelectIdentity" preference, default 1, is sent as ptype.
        int family = preferences.getInt("isSelectIdentity", 1);
        map.put("ptype", "" + family);
        map.put("type", "1");
        map.put("pid", "0");

        if (!Utils.isEmptyString(_content)) {
            map.put("content", _content);
        }
        StringBuffer sb = new StringBuffer();

        // The picture URLs come from selectPhotoList, not from the list parameter, which is used
        // only for the empty check.
        for (PhotoInfoEntity entity : selectPhotoList) {
            sb.append(entity.url + ",");
        }
        String picurl = sb.toString();
        // Drops the trailing comma: URLs "x.jpg" and "y.jpg" give "x.jpg,y.jpg"; with nothing
        // selected pic is sent empty.
        if (!Utils.isEmptyString(picurl)) {
            picurl = picurl.substring(0, picurl.length() - 1);
        }
        // 文件地址列表(多个地址以逗号分割,如:1111.jpg,2222.jpg)
        map.put("pic", picurl);
        map = HttpHelper.addCommParams(
                HttpConstants.SEND_GROWUPRECORD_URL_POST, map);
        GsonRequest<ReturnGrowupSendEntity> gsonRequest = new GsonRequest<ReturnGrowupSendEntity>(
                getApiURL(HttpConstants.SEND_GROWUPRECORD_URL_POST),
                ReturnGrowupSendEntity.class,
                new Listener<ReturnGrowupSendEntity>() {
                    @Override
                    public void onResponse(ReturnGrowupSendEntity response) {
                        closeProgressDialog();
                        // Success leaves edit mode, clearing the selection that was sent.
                        if (response.result == 0) {
                            exitEditMode();
                            show_prompt("成长记录发送成功！");
                        } else {
                            show_prompt("成长记录发送失败，请稍后重试！");
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                show_prompt("成长记录发送失败，请稍后重试！");
            }
        }, map);
        ObbelorApplication.getInstance().addToRequestQueue(gsonRequest,
                REQUEST_TAG);
    }

    /**
     * 通知数据的变化
     *
     * @param list
     */
    public void notifyDataSetChanged(List<PhotoInfoEntity> list) {
        // A null list changes nothing, not even the empty-state views.
        if (list != null) {
            // Empty albums show tvNodata; other roles also see tvNodata2 and the arrow, which the
            // role "0" user does not see because it cannot add photos.
            if (list.size() == 0) {
                if (ObbelorApplication.get_role.equals("0")) {
                    tvNodata2.setVisibility(View.GONE);
                    ivJiantou.setVisibility(View.GONE);
                } else {
                    tvNodata2.setVisibility(View.VISIBLE);
                    ivJiantou.setVisibility(View.VISIBLE);
                }
                tvNodata.setVisibility(View.VISIBLE);
            } else {
                tvNodata.setVisibility(View.GONE);
                tvNodata2.setVisibility(View.GONE);
                ivJiantou.setVisibility(View.GONE);
            }

            // The first call creates the adapter around the given list; later calls swap its data
            // set and redraw.
            if (photoAdapter == null) {
                loadDatas(list);
            } else {
                photoAdapter.setDataSet(list);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadDatas(List<PhotoInfoEntity> list) {
        // The adapter also gets the grid view itself, so it can redraw single cells such as in
        // updateView.
        photoAdapter = new AlbumPhotoAdapter(this, list, pullToRefreshGridView
                .getRefreshableView());
        pullToRefreshGridView.getRefreshableView().setAdapter(photoAdapter);
    }

    public void showProgressDialog(String title, String message) {

        // Created once as non-cancelable and reused. A call while it is already showing keeps the
        // earlier title and message.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, title, message, true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } else if (!progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        // Cancels only a dialog that is showing, so it can be called safely from every early
        // return and callback.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    protected void onStop() {
        // Dialogs and the popup are closed when the activity stops so they are not left attached
        // to a hidden window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        closeProgressDialog();
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bool = true;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Key code 4 is KEYCODE_BACK and action 1 is ACTION_UP; every back event other than the
        // release is handled here and consumed by returning true, while all other keys go to the
        // default dispatch.
        if ((keyCode == 4) && (action != 1)) {
            if (inEditMode) {
                exitEditMode();
            } else {
                if (hasUploadTask) {
                    show_prompt(getString(R.string.wait_until_pic_upload_complete));
                } else {
                    finish();
                }
            }
        } else {
            bool = super.dispatchKeyEvent(event);
        }
        return bool;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Refresh is refused while uploading because a first page replaces photoList, dropping the
        // local entries that AlbumPhotoUploadReceiver looks up by indexOf.
        if (hasUploadTask) {
            pullToRefreshGridView.onRefreshComplete();
            return;
        }
        page = 1;
        // Restores BOTH, since a short earlier page may have turned pull-up off.
        pullToRefreshGridView.setMode(Mode.BOTH);
        getPhotoList(page, pageCount, getFirst);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (hasUploadTask) {
            pullToRefreshGridView.onRefreshComplete();
            return;
        }
        // The page is advanced before the request; each failure path in getPhotoList decrements it
        // back.
        page = page + 1;
        getPhotoList(page, pageCount, getMore);
    }

    /**
     * 信息输入框dialog
     */
    public void showSendGrowupInputDialog() {
        String titleMsg = "转发到成长记录";
        // mInputDialog is shared with showModifyAlbumNameInputDialog, which replaces it. This
        // method reuses whatever instance exists and resets its title, text and button listeners
        // each time.
        if (mInputDialog == null) {
            mInputDialog = DialogUtils.getCustomInputDialog(this, titleMsg);
        }
        ((TextView) (mInputDialog.getWindow().findViewById(R.id.tv_title)))
                .setText(titleMsg);
        final Button btnBottomOk = (Button) mInputDialog
                .findViewById(R.id.btn_ok);
        Button btnBottomCancel = (Button) mInputDialog
                .findViewById(R.id.btn_cancel);
        final EditText editText = (EditText) mInputDialog
                .findViewById(R.id.et_input);
        editText.setText("");

        btnBottomOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The progress dialog is shown after the request is queued but only when
                    // online; the response callback runs later on the main thread, so its
                    // closeProgressDialog comes after this show.
                    sendGrowupRecoder(editText.getText().toString(),
                            selectPhotoList);
                    if (NetWorkUtils.isNetConnect(getApplicationContext()))
                        showProgressDialog("提示信息", "成长记录发送中...");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // The input dialog is closed whether or not the send started.
                mInputDialog.cancel();
            }

        });

        btnBottomCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputDialog.cancel();
            }
        });

        if (!mInputDialog.isShowing()) {
            mInputDialog.show();
        }
    }

    /**
     * 修改相册名称的输入框
     */
    public void showModifyAlbumNameInputDialog() {
        String titleMsg = "修改相册名称";
        if (mInputDialog != null) {
            mInputDialog.dismiss();
        }
        // A fresh dialog is built for each rename, replacing the one held in mInputDialog.
        mInputDialog = DialogUtils.getCustomInputDialog(this, titleMsg);
        ((TextView) (mInputDialog.findViewById(R.id.tv_title)))
                .setText(titleMsg);
        Button btnBottomOk = (Button) mInputDialog.findViewById(R.id.btn_ok);
        Button btnBottomCancel = (Button) mInputDialog
                .findViewById(R.id.btn_cancel);
        final EditText editText = (EditText) mInputDialog
                .findViewById(R.id.et_input);
        // The current name is shown as a hint, and input is limited to 18 characters.
        editText.setHint(albumInfoEntity.name);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                18)});
        editText.setText("");

        btnBottomOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = editText.getText().toString();
                // An empty name keeps the dialog open by returning before cancel().
                if (Utils.isEmptyString(name)) {
                    show_prompt("请输入新的相册名称");
                    return;
                }
                if (albumInfoEntity != null) {
                    // The progress dialog is shown before modifyAlbumName, which closes it on
                    // every path.
                    showProgressDialog("提示信息", "信息提交中...");
                    modifyAlbumName(albumInfoEntity.id, name);
                }
                mInputDialog.cancel();
            }
        });

        btnBottomCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputDialog.cancel();
            }
        });

    }

    /**
     * 展示删除相册的对话框
     */
    public void showDeleteAlbumDialog() {
        // Same construction as the menu dialog: dismiss any old one, show, stretch to display
        // width, transparent background.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        deleteDialog = new Dialog(this);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.show();
        LayoutParams lp = deleteDialog.getWindow().getAttributes();
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        deleteDialog.getWindow().setAttributes(lp);
        deleteDialog.setContentView(R.layout.dialog_confirm_style1);
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        deleteDialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = (TextView) deleteDialog.findViewById(R.id.tv_title);
        TextView tvMessage = (TextView) deleteDialog
                .findViewById(R.id.tv_message);
        Button btnOk = (Button) deleteDialog.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) deleteDialog.findViewById(R.id.btn_cancel);
        tvTitle.setText("提示信息");
        tvMessage.setText("确定要删除相册？");
        btnOk.setText("是");
        btnCancel.setText("否");
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming closes the prompt, shows progress and deletes the album; a successful
                // delete finishes the activity.
                deleteDialog.dismiss();
                showProgressDialog("提示信息", "相册删除中...");
                deleteAlbum(albumInfoEntity.id);
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * 删除照片的对话框
     */
    public void showDeletePhotosDialog() {
        // Confirm dialog for deleting the photos selected in edit mode; it can only be reached
        // once the delete button is enabled by a selection.
        if (delPhotodialog != null) {
            delPhotodialog.dismiss();
        }
        delPhotodialog = new Dialog(this);
        delPhotodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        delPhotodialog.show();
        LayoutParams lp = delPhotodialog.getWindow().getAttributes();
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        delPhotodialog.getWindow().setAttributes(lp);
        delPhotodialog.setContentView(R.layout.dialog_confirm_style1);
        delPhotodialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        delPhotodialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = (TextView) delPhotodialog.findViewById(R.id.tv_title);
        TextView tvMessage = (TextView) delPhotodialog
                .findViewById(R.id.tv_message);
        Button btnOk = (Button) delPhotodialog.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) delPhotodialog
                .findViewById(R.id.btn_cancel);
        tvTitle.setText("提示信息");
        tvMessage.setText("确定要删除照片？");
        btnOk.setText("是");
        btnCancel.setText("否");
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delPhotodialog != null) {
                    delPhotodialog.dismiss();
                }
                showProgressDialog("提示信息", "照片删除中...");
                // Passes selectPhotoList itself, not a copy, which is why deletePhotos removes the
                // photos before clearing it.
                deletePhotos(selectPhotoList);
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delPhotodialog.dismiss();
            }
        });
    }

    public boolean[] getSelectedPhotos() {
        // Returns the live array, which is null outside edit mode since only inEditMode creates
        // it.
        return photoSelected;
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        inEditMode = false;
        ivBack.setVisibility(View.VISIBLE);
        // Roles other than "0" get the camera button and bottom bar back; role "0" loses the bar,
        // which it only sees in edit mode.
        if (!ObbelorApplication.get_role.equals("0")) {
            ivTakePhoto.setVisibility(View.VISIBLE);
            rlBottom.setVisibility(View.VISIBLE);
        } else {
            rlBottom.setVisibility(View.GONE);
        }
        tvTitle.setEnabled(true);
        btnEdit.setText("编辑");
        btnEdit.setVisibility(View.VISIBLE);
        tvTitle.setText(albumInfoEntity.name);
        ivDeletePhoto.setVisibility(View.GONE);
        ivSharePhoto.setVisibility(View.GONE);
        // Pull-up is enabled again even if the last page was short; a further pull then simply
        // returns fewer or no items.
        pullToRefreshGridView.setMode(Mode.BOTH);
        // Dropping the flags and the list contents, then notifying the adapter, redraws every cell
        // without selection marks.
        photoSelected = null;
        if (selectPhotoList == null) {
            selectPhotoList = new ArrayList<PhotoInfoEntity>();
        } else {
            selectPhotoList.clear();
        }
        notifyDataSetChanged(photoList);
    }

    /**
     * 进入编辑模式
     */
    public void inEditMode() {
        // Entering selection mode hides the back and camera buttons, and the delete and share
        // buttons start disabled until a photo is picked.
        inEditMode = true;
        tvTitle.setText("选择相片");
        btnEdit.setText("取消");
        ivBack.setVisibility(View.GONE);
        tvTitle.setEnabled(false);
        ivTakePhoto.setVisibility(View.GONE);
        ivDeletePhoto.setEnabled(false);
        ivSharePhoto.setEnabled(false);
        rlBottom.setVisibility(View.VISIBLE);
        // Role "0" can only share the selection; other roles can only delete it.
        if (ObbelorApplication.get_role.equals("0")) {// 家长
            ivDeletePhoto.setVisibility(View.GONE);
            ivSharePhoto.setVisibility(View.VISIBLE);
        } else {
            ivDeletePhoto.setVisibility(View.VISIBLE);
            ivSharePhoto.setVisibility(View.GONE);
        }
        // Sized to photoList at this moment; onItemClick indexes it by grid position.
        photoSelected = new boolean[photoList.size()];
        if (selectPhotoList == null) {
            selectPhotoList = new ArrayList<PhotoInfoEntity>();
        } else {
            selectPhotoList.clear();
        }
        // Disables both pulls so photoList is not replaced or extended while positions in
        // photoSelected are in use.
        pullToRefreshGridView.setMode(Mode.DISABLED);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The capture path, pending uploads and loaded photos are saved so a recreated activity
        // can still handle the camera result.
        outState.putString("takePhotoLastPath", takePhotoLastPath);
        outState.putSerializable("waitUploadList", waitUploadList);
        outState.putSerializable("photoList", photoList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has already requested the first page, so that page's response later
        // replaces the restored photoList.
        takePhotoLastPath = savedInstanceState.getString("takePhotoLastPath");
        waitUploadList = (ArrayList<PhotoInfoEntity>) savedInstanceState
                .getSerializable("waitUploadList");
        photoList = (ArrayList<PhotoInfoEntity>) savedInstanceState
                .getSerializable("photoList");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for request codes 0 (picker) and 1 (camera) are handled; the
        // viewer's code shouldRefreshCode is ignored here.
        if (resultCode == RESULT_OK) {// 新添加的照片
            if (requestCode == 0 || requestCode == 1) {
                if (waitUploadList != null) {
                    // Each result starts a new batch, so only the photos from this result are
                    // handed to the service.
                    waitUploadList.clear();
                }
                if (requestCode == 0) {// 调用本地相册
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ArrayList<String> list = (ArrayList<String>) bundle
                                .getSerializable("selectedPictureList");
                        // Each path becomes a local entity with an empty id and status 1 and is
                        // inserted at index 0, so picks a, b, c end up in the order c, b, a.
                        for (String picturePath : list) {
                            PhotoInfoEntity entity = new PhotoInfoEntity();
                            entity.aid = albumInfoEntity.id;
                            entity.id = "";
                            entity.url = picturePath;// 本地照片路径地址
                            entity.uploadStatus = 1;
                            waitUploadList.add(0, entity);
                        }
                    }
                } else if (requestCode == 1) { // 对于拍摄的图片进行质量调整
                    // After recreation imgOutPut is null, so the file is rebuilt from the saved
                    // path.
                    if (imgOutPut == null) {
                        imgOutPut = new File(takePhotoLastPath);
                    }
                    // The per-user "pic_quality" preference, true by default, picks 1600 over 1000
                    // as the size passed to getSuitableBitmap.
                    if (preferences.getBoolean("pic_quality" + ObbelorApplication.uid, true)) {
                        attachedPic = ImageUtils
                                .getSuitableBitmap(imgOutPut.getPath(),
                                        1600);
                    } else {
                        attachedPic = ImageUtils
                                .getSuitableBitmap(imgOutPut.getPath(),
                                        1000);
                    }
                    //如果图片文件存在保存图片压缩后的数据流到sd卡中
                    if (imgOutPut.exists() && imgOutPut.isFile()) {
                        // The saved name drops the last four characters of the file name, such as
                        // "photo.jpg" becoming "photo", so it assumes a four-character extension.
                        path_temp_img = Utils.saveLocalPic(path_temp_img,
                                imgOutPut.getName().substring(0,
                                        imgOutPut.getName().length() - 4), 90, attachedPic);
                    }
                    // The entity points at the saved compressed file rather than the original
                    // capture.
                    PhotoInfoEntity entity = new PhotoInfoEntity();
                    entity.aid = albumInfoEntity.id;
                    entity.id = "";
                    entity.url = path_temp_img;// 本地照片路径地址
                    entity.uploadStatus = 1;
                    waitUploadList.add(0, entity);
                }
                if (NetWorkUtils.isNetConnect(getApplicationContext())) {
                    // The new entries go to the front of photoList so they appear first in the
                    // grid while they upload.
                    photoList.addAll(0, waitUploadList);
                    notifyDataSetChanged(photoList);
                    // Set right away so refreshes, paging and leaving are blocked until the
                    // receiver sees an empty queue.
                    hasUploadTask = true;
                    if (uploadPhotoService == null) {
                        // With no service yet the binding is redone; the service normally connects
                        // later, and onServiceConnected then queues waitUploadList.
                        doUnbindService();
                        doBindService();
                        if (uploadPhotoService != null) {
                            uploadPhotoService.put(waitUploadList);
                        }
                    } else {
                        uploadPhotoService.put(waitUploadList);
                    }
                } else {
                    show_prompt(getString(R.string.common_connect_fail));
                }
                // The bitmap is needed only to write the compressed file, so its pixel memory is
                // released right away.
                if (attachedPic != null && !attachedPic.isRecycled()) {
                    attachedPic.recycle();
                    attachedPic = null;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells other screens listening for the album-modify action that this album changed, using
        // result 0.
        if (needRefresh) {
            Intent intent = new Intent(
                    "net.obbelor.teacher.intent.aciton.modify.album");
            intent.putExtra("result", 0);
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(intent);
        }
        if (albumPhotoUploadReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .unregisterReceiver(albumPhotoUploadReceiver);
        }
        doUnbindService();
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(albumModifyBroadcast);
        // Cancels every request still queued under REQUEST_TAG so no callback runs against this
        // destroyed activity.
        ObbelorApplication.getInstance().cancelPendingRequests(REQUEST_TAG);
    }

    /**
     * Applies upload results from the service to the matching local entries in photoList.
     */
    class AlbumPhotoUploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing queue_size counts as 0, which ends the upload state.
            int queueSize = intent.getIntExtra("queue_size", 0);
            if (queueSize == 0) {
                hasUploadTask = false;
            }
            PhotoInfoEntity entity = (PhotoInfoEntity) intent
                    .getSerializableExtra("PhotoInfoEntity");
            // indexOf compares with equals; an entity no longer in photoList gives -1 and the
            // broadcast changes no entry.
            int index = photoList.indexOf(entity);

            if (index >= 0 && index < photoList.size()) {
                PhotoInfoEntity tmpEntity = photoList.get(index);
                try {
                    // A missing upload_status defaults to 3, which is handled like any failure:
                    // the entry is removed.
                    int upload_status = intent.getIntExtra("upload_status",
                            3);
                    if (upload_status == 0) {
                        if (!needRefresh) {
                            needRefresh = true;
                        }
                        // On success the entry gets its server id and status 0, which makes it
                        // selectable in edit mode, and only its own cell is redrawn.
                        String id = intent.getStringExtra("id");
                        tmpEntity.id = id;
                        tmpEntity.uploadStatus = 0;
                        photoAdapter.updateView(index);
                    } else {
                        // A failed upload drops the local entry and redraws the whole grid.
                        photoList.remove(tmpEntity);
                        notifyDataSetChanged(photoList);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes a changed photo list from other screens through the same action that onDestroy sends.
     */
    class AlbumModifyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts with result 0 and a "data" list are used; a missing result reads as
            // -1 and is ignored.
            int result = intent.getIntExtra("result", -1);
            if (result == 0) {
                ArrayList<PhotoInfoEntity> list = (ArrayList<PhotoInfoEntity>) intent
                        .getSerializableExtra("data");
                if (list != null) {
                    // 如果两个list的大小相等，说明没有执行删除相片操作
                    if (list.size() < photoList.size()) {
                        // photoList now refers to the broadcast's list; a list of the same or
                        // larger size is ignored, so added photos never arrive this way.
                        photoList = list;
                        notifyDataSetChanged(list);
                    }
                }
            }
        }
    }

    // 连接服务
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // 与Service的连接断开时调用
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so onActivityResult rebinds before queuing new uploads.
            uploadPhotoService = null;
        }

        // 通过Binder得到Service的实例
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The cast needs a binder of type UploadPhotoService.MyBinder, which is the case when
            // the service runs in the same process. Photos that waited for a rebind are queued now.
            uploadPhotoService = ((UploadPhotoService.MyBinder) service)
                    .getService();
            uploadPhotoService.put(waitUploadList);
        }
    };

    /**
     * 获取七牛的token
     */
    private void getTocken() {
        // Plain GET with no parameters to the token endpoint; failures are only logged.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        client.get(HttpConstants.GET_API + HttpConstants.GET_QINIU_TOKEN, params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String response, Throwable throwable) {
                        Log.e("devtag", "devtag_136_onFailure" + response);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String response) {
                        // 响应中含有上传token，不写入日志
                        Log.e("devtag", "devtag_136_onSuccess");
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only a result of 0 is parsed. The query object holds attach, avatar
                            // and photo entries, and each becomes a QiNiuTokenInfo named after its
                            // key.
                            int result = obj.optInt("result");
                            if (result == 0) {
                                JSONObject query = obj.optJSONObject("query");
                                JSONObject attach = query.optJSONObject("attach");
                                JSONObject avatar = query.optJSONObject("avatar");
                                JSONObject photo = query.optJSONObject("photo");
                                QiNiuTokenInfo attachBean = new QiNiuTokenInfo();
                                attachBean.setName("attach");
                                attachBean.parseJson(attach);

                                QiNiuTokenInfo avatarBean = new QiNiuTokenInfo();
                                avatarBean.setName("avatar");
                                avatarBean.parseJson(avatar);

                                QiNiuTokenInfo photoBean = new QiNiuTokenInfo();
                                photoBean.setName("photo");
                                photoBean.parseJson(photo);

                                // Stored in the static QiNiuManager.map under the same three keys,
                                // where other upload code can find them.
                                QiNiuManager.map.put("attach", attachBean);
                                QiNiuManager.map.put("avatar", avatarBean);
                                QiNiuManager.map.put("photo", photoBean);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFinish() {
                        Log.e("devtag_136_onFinish", "onFinish");
                    }
                });
    }
}

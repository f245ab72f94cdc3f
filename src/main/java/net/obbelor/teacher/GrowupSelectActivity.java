/*
 * Shows the teacher's classes as an expandable list of students, lets the user tick students, and
 * passes the chosen ids, names and class ids on. onCreate reads the launch extras, builds the
 * views and starts a background fetch. The fetch thread posts its result to mHandler, which stores
 * mStudentList on the main thread and redraws the list through notifyDataSetChanged. Tick state is
 * kept in the static sChildCheckBox and sGroupStateList, indexed by group then child in step with
 * mStudentList, and the static helpers read and write it. The confirm button collects the ticked
 * entries and either returns a result or opens GrowupWritemsgActivity, depending on the from_flag
 * extra.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obbelor.teacher.adapter.GrowupSelectAdapter;
import net.obbelor.teacher.entities.AddressBookEntity;
import net.obbelor.teacher.entities.AddressBookGroupEntity;
import net.obbelor.teacher.entities.CameraPhotoList;
import net.obbelor.teacher.utils.ConversionStr;
import net.obbelor.teacher.utils.FileManager;
import net.obbelor.teacher.utils.Properties;

import org.apache.http.message.BasicNameValuePair;

/**
 * 选择学生
 */
public class GrowupSelectActivity extends PortraitBaseActivity implements View.OnClickListener {
    private static final String TAG = GrowupSelectActivity.class.getSimpleName();
    /** bundle中group状态key */
    public static final String GROUPSTATE = "groupState";
    /** 子项checkbox状态集合 */
    public static List<List<Map<String, Object>>> sChildCheckBox;
    /**
     * One map per group, holding a Boolean under GROUPSTATE; it is rebuilt whenever
     * setChildCheckBoxState(list, boolean) builds a fresh sChildCheckBox.
     */
    public static List<Map<String, Boolean>> sGroupStateList;
    /** 显示学生的列表 */
    private ExpandableListView mExpandableListView;
    /** 加载布局 */
    private View mLoadingLayout;
    /** 加载提示 */
    private TextView tvLoading;
    /** 确定按钮 */
    private TextView mBtnConfirm;
    /** 加载进度条 */
    private ProgressBar pbLoading;
    /** 标题 */
    private TextView tvTitle;
    /** 学生列表 */
    private List<AddressBookGroupEntity> mStudentList;
    /** 返回按钮 */
    private ImageView ivBack;
    /** 学生列表Adapter */
    private GrowupSelectAdapter mGrowupSelectAdapter;
    /** 通信锁 */
    private Object mCommunicateServerLock = new Object();
    /** 来源标识 */
    public int mFromFlag;
    /** 获取所选的图片 */
    private ArrayList<String> mSelectedPictureList = new ArrayList<String>();

    /**
     * Launch extras read in onCreate; the attach fields are passed on unchanged to
     * GrowupWritemsgActivity when fromFlag is 0.
     */
    int fromFlag;
    String outVideoPath = null;
    String currentTime = null;
    String videoSize = null;
    int attach_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_select);

        // These extras must be read before initViewsValue, because it checks fromFlag to choose
        // the title.
        Intent intent = this.getIntent();
        fromFlag = intent.getIntExtra("from_flag", 0);
        attach_type = intent.getIntExtra("SEND_ATTACH_TYPE", 0);
        outVideoPath = intent.getStringExtra("THE_PATH_OF_ATTACH");
        currentTime = intent.getStringExtra("THE_TIME_OF_ATTACH");
        videoSize = intent.getStringExtra("THE_SIZE_OF_ATTACH");

        initFindViews();
        initViewsValue();
        initViewsEvent();
        // The loading layout stays up until mHandler gets the fetch result and
        // notifyDataSetChanged swaps in the list or an error text.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mExpandableListView.setVisibility(View.GONE);
        getStudentList(Properties.ADDRESS_BOOK_FLAG_GROWTH_SELECT);
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            // Flags 2 and 3 came from the message writer with pictures, so the writer is reopened
            // with the picture list rather than just closing.
            if (mFromFlag == 2 || mFromFlag == 3) {
                Intent intent = new Intent(GrowupSelectActivity.this,
                        GrowupWritemsgActivity.class);
                intent.putExtra("from_flag", mFromFlag);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("selectedPictureList", mSelectedPictureList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            finish();
        } else if (v.equals(mBtnConfirm)) {
            // An empty list makes the collectors below return empty strings instead of failing on
            // null.
            if (mStudentList == null) {
                mStudentList = new ArrayList<AddressBookGroupEntity>();
            }
            // Ids and names come back with a trailing comma, e.g. "12,15,", which the extras below
            // strip.
            String ids = getCheckedUserId(mStudentList);
            String cid = getCheckedClassId(mStudentList);

            Intent intent = new Intent(GrowupSelectActivity.this, GrowupWritemsgActivity.class);
            // The count is the number of comma parts after the last comma is cut: "12,15," becomes
            // "12,15" and gives 2; an empty string gives 0.
            intent.putExtra("count", "".equals(ids) ? 0 : ids.substring(0, ids.length() - 1)
                    .split(",").length);
            intent.putExtra("ids", "".equals(ids) ? "" : ids.substring(0, ids.length() - 1));
            intent.putExtra("cid", cid);
            // Flags 11 and 12 return the selection to the caller through setResult instead of
            // starting a new screen.
            if (mFromFlag == 11 ||
                    mFromFlag == 12) {
                String names = getCheckedUserName(mStudentList);
                intent.putExtra("names", "".equals(names) ? "" : names.substring(0,
                        names.length() - 1));
                setResult(RESULT_OK, intent);

            } else if (mFromFlag == 2 || mFromFlag == 3) {
                String names = getCheckedUserName(mStudentList);
                intent.putExtra("names", "".equals(names) ? "" : names.substring(0,
                        names.length() - 1));
                intent.putExtra("from_flag", mFromFlag);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("selectedPictureList", mSelectedPictureList);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (fromFlag == 0) {
                String names = getCheckedUserName(mStudentList);
                intent.putExtra("names", "".equals(names) ? "" : names.substring(0,
                        names.length() - 1));
                intent.putExtra("SEND_ATTACH_TYPE", attach_type);

                intent.putExtra("THE_PATH_OF_ATTACH", outVideoPath);
                intent.putExtra("THE_TIME_OF_ATTACH", currentTime);
                // The size extra is added only when a size string was supplied, run through
                // FileManager.getFileSize first.
                if (videoSize != null)
                    intent.putExtra("THE_SIZE_OF_ATTACH", FileManager.getFileSize(videoSize));

                startActivity(intent);
            }
            // Every confirm path closes this screen, including the setResult path, which hands the
            // intent to the caller.
            finish();
        }
    }

    public void initFindViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        mBtnConfirm = (TextView) findViewById(R.id.btn_select);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mExpandableListView = (ExpandableListView) findViewById(R.id.elv_children);
        // A null group indicator hides the built-in expand arrow.
        mExpandableListView.setGroupIndicator(null);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        tvLoading = (TextView) findViewById(R.id.tv_loading_info);
        pbLoading = (ProgressBar) findViewById(R.id.loading);
    }

    public void initViewsValue() {
        tvTitle.setText(getString(R.string.select_students));
        // The title defaults to the select-students text and switches for flag 12.
        if (fromFlag == 12) {
            tvTitle.setText(getString(R.string.toPerson));
        }
        Intent intent = getIntent();
        // mFromFlag reads the same extra as fromFlag; the rest of the class mostly branches on
        // mFromFlag.
        mFromFlag = intent.getIntExtra("from_flag", 0);
        // 获取在班级身份下写消息的图片路径列表
        if (mFromFlag == 2) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // 获取所选择的图片列表
                ArrayList<String> newSelectedPicList = (ArrayList<String>) bundle
                        .getSerializable("selectedPictureList");
                // mSelectedPictureList starts as an empty list, so incoming pictures are normally
                // appended to it.
                if (mSelectedPictureList == null) {
                    mSelectedPictureList = newSelectedPicList;

                } else {
                    // 获取所有已添加的图片对象列表
                    mSelectedPictureList.addAll(newSelectedPicList);
                }
            }
        } else if (mFromFlag == 3) {
            // Flag 3 brings camera photos as a CameraPhotoList, and its photoList paths join the
            // picture list.
            CameraPhotoList photoEntity = (CameraPhotoList) intent
                    .getSerializableExtra("camera_photo");
            if (photoEntity != null) {
                if (mSelectedPictureList == null) {
                    mSelectedPictureList = (ArrayList<String>) photoEntity.photoList;

                } else {
                    mSelectedPictureList.addAll(photoEntity.photoList);
                }
            }
        }
    }

    /**
     * 填充数据到控件
     */
    private void notifyDataSetChanged() {
        // A null or empty list counts as a load failure: the spinner is hidden and a retry message
        // is shown in its place.
        if (mStudentList == null || (mStudentList != null && mStudentList.size() == 0)) {
            mExpandableListView.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
            tvLoading.setText("数据加载失败，请稍后重试");
            return;
        }
        mExpandableListView.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        // Groups with no children are removed. The state builder below adds no child list for a
        // null group, so this keeps the group indexes of sChildCheckBox in line with mStudentList.
        List<AddressBookGroupEntity> list = new ArrayList<AddressBookGroupEntity>();
        for (AddressBookGroupEntity entity : mStudentList) {
            if (entity.getChildList() == null || entity.getChildList().size() == 0) {
                list.add(entity);
            }
        }
        if (list != null) {
            mStudentList.removeAll(list);
        }
        // Each refresh clears every tick, because all child states are rebuilt as false.
        sChildCheckBox = setChildCheckBoxState(mStudentList, false);
        // The first refresh creates and attaches the adapter; later ones hand the same adapter the
        // new list.
        if (mGrowupSelectAdapter == null) {
            loadDatas();
        } else {
            mGrowupSelectAdapter.setDataSet(this, mStudentList);
            mGrowupSelectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载数据
     */
    private void loadDatas() {
        // The adapter gets mHandler, so it can post messages such as what 2 with the tick count
        // back to this activity.
        mGrowupSelectAdapter = new GrowupSelectAdapter(this, mStudentList, mExpandableListView,
                mHandler);
        mExpandableListView.setAdapter(mGrowupSelectAdapter);
    }

    /**
     * 得到通讯列表数据的通信线程
     * 
     * @param flag
     */
    private void getStudentList(int flag) {
        // Network work runs off the main thread. The flag argument is not read; mFromFlag picks
        // the request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetch threads run one at a time on this lock. The result goes to the handler,
                // which assigns mStudentList on the main thread.
                synchronized (mCommunicateServerLock) {
                    Message msg = Message.obtain();
                    try {
                        // Flag 12 asks for the notify member list using token-based params; every
                        // other flag requests the address book group list with a single Token
                        // pair.
                        if (mFromFlag == 12) {
                            msg.obj = obbelor
                                    .getNotifyMemberList(getInstanceParamsByToken());
                        } else {
                            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                            params.add(new BasicNameValuePair("Token", token));
                            msg.obj = obbelor.getAddressBookGroupList(params);
                        }
                        // what 4 carries the list in obj and what -4 marks any exception; the
                        // finally block sends one of them in every case, so the loading screen is
                        // always replaced.
                        msg.what = 4;
                    } catch (Exception e) {
                        msg.what = -4;
                        e.printStackTrace();
                    } finally {
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }).start();
    }

    /**
     * 初始化checkboxState.
     */
    public static List<List<Map<String, Object>>> setChildCheckBoxState(
            List<AddressBookGroupEntity> mStudentList, boolean isChecked) {
        // Builds one child list per group, each child map holding "state" set to isChecked, and a
        // parallel group list whose GROUPSTATE is always false. For two groups with 3 and 2
        // children, that gives lists of sizes 3 and 2 plus two group maps.
        List<List<Map<String, Object>>> lists = new ArrayList<List<Map<String, Object>>>();
        List<Map<String, Boolean>> groupList = new ArrayList<Map<String, Boolean>>();
        for (int i = 0, h = mStudentList.size(); i < h; i++) {
            AddressBookGroupEntity groupEntity = mStudentList.get(i);

            Map<String, Boolean> groupMap = new HashMap<String, Boolean>();
            groupMap.put(GROUPSTATE, false);
            groupList.add(groupMap);

            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            // A null child list still gets a group map but adds no child list, so the two outer
            // lists differ in length for such groups.
            if (groupEntity.getChildList() == null)
                continue;
            for (int j = 0, k = groupEntity.getChildList().size(); j < k; j++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("state", isChecked);
                list.add(map);
            }
            lists.add(list);
        }
        // The group list is published as a side effect, while the child lists are returned for the
        // caller to store.
        sGroupStateList = groupList;
        return lists;
    }

    /**
     * 视图事件
     */
    public void initViewsEvent() {
        ivBack.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

    }

    /**
     * 设置某个checkbox状态
     * 
     * @param groupPosition
     * @param childPosition
     */
    public static void setChildCheckBoxState(int groupPosition, int childPosition, Boolean click) {
        // Writes click into the "state" entry at the given group and child; it does nothing while
        // sChildCheckBox is null.
        if (sChildCheckBox != null) {
            for (int i = 0, j = sChildCheckBox.get(groupPosition).size(); i < j; i++) {
                sChildCheckBox.get(groupPosition).get(childPosition).put("state", click);
            }
        }
    }

    /**
     * Walks mStudentList and sChildCheckBox with the same i and j, so both must come from the same
     * list. For each ticked child it appends its id followed by a comma, and it returns "" when
     * nothing is ticked.
     */
    public static String getCheckedUserId(List<AddressBookGroupEntity> mStudentList) {
        String str = "";
        if (mStudentList != null) {

            for (int i = 0, h = mStudentList.size(); i < h; i++) {
                AddressBookGroupEntity groupEntity = mStudentList.get(i);
                List<AddressBookEntity> list = groupEntity.getChildList();
                if (list != null) {
                    for (int j = 0, k = list.size(); j < k; j++) {
                        AddressBookEntity entity = list.get(j);

                        // The null check runs first, so with no state table nothing is collected.
                        if (sChildCheckBox != null && (Boolean) sChildCheckBox.get(i).get(j).get("state")) {
                            str = str + entity.getId() + ",";
                        }
                    }
                }
            }
        }
        return str;
    }

    /**
     * 得到选中班级ID或组ID列表
     * 
     * @return 获取选中班级ID或组ID
     */
    public static String getCheckedClassId(List<AddressBookGroupEntity> mStudentList) {
        // Collects the class id of every ticked child in the same walk as getCheckedUserId, so a
        // class appears once per ticked student before ConversionStr processes it.
        String str = "";
        if (mStudentList != null) {

            for (int i = 0, h = mStudentList.size(); i < h; i++) {
                AddressBookGroupEntity groupEntity = mStudentList.get(i);
                List<AddressBookEntity> list = groupEntity.getChildList();
                if (list != null) {
                    for (int j = 0, k = list.size(); j < k; j++) {
                        AddressBookEntity entity = list.get(j);

                        if (sChildCheckBox != null && (Boolean) sChildCheckBox.get(i).get(j).get("state")) {
                            str = str + entity.getCid() + ",";
                        }
                    }
                }
            }
        }
        // 整理ID
        str = str.substring(0, str.length() - 1 < 0 ? 0 : str.length() - 1);
        // 得到整理后的ID集合
        List<String> ids = ConversionStr.getStringList(str);
        // The comma-trimmed string, where an empty input stays empty through the length guard, is
        // split by ConversionStr.getStringList and the result of ConversionStr.getImgs is
        // returned.
        return ConversionStr.getImgs(ids);
    }

    /**
     * Same walk as getCheckedUserId but appends names, e.g. "Li,Wang,"; callers cut the trailing
     * comma.
     */
    public static String getCheckedUserName(List<AddressBookGroupEntity> mStudentList) {
        String str = "";
        if (mStudentList != null) {

            for (int i = 0, h = mStudentList.size(); i < h; i++) {
                AddressBookGroupEntity groupEntity = mStudentList.get(i);
                List<AddressBookEntity> list = groupEntity.getChildList();
                if (list != null) {
                    for (int j = 0, k = list.size(); j < k; j++) {
                        AddressBookEntity entity = list.get(j);

                        if (sChildCheckBox != null && (Boolean) sChildCheckBox.get(i).get(j).get("state")) {
                            str = str + entity.getName() + ",";
                        }
                    }
                }
            }
        }
        return str;
    }

    /**
     * 获取选中checkbox数量
     * 
     * @return 返回选中checkbox数量
     */
    public static int getCheckBoxIsCheckedCount() {
        // Counts ticked children across all groups; with no table it returns 0.
        int count = 0;
        try {
            if (sChildCheckBox != null) {
                for (int i = 0, h = sChildCheckBox.size(); i < h; i++) {
                    List<Map<String, Object>> list = sChildCheckBox.get(i);
                    for (int j = 0, k = list.size(); j < k; j++) {
                        if ((Boolean) list.get(j).get("state"))
                            count++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading, such as a missing state entry being unboxed, resets the
            // count to 0.
            count = 0;
        }
        return count;
    }

    /**
     * 
     * @param groupPosition
     * @param isChecked
     */
    public static void changChildStates(int groupPosition, Boolean isChecked) {
        // Sets every child in the group to isChecked, used for ticking or clearing a whole group
        // at once.
        if (sChildCheckBox != null) {
            for (int i = 0, j = sChildCheckBox.get(groupPosition).size(); i < j; i++) {
                sChildCheckBox.get(groupPosition).get(i).put("state", isChecked);
            }
        }
    }

    /**
     * 
     * @param groupPosition
     */
    public static Boolean getCheckBoxState(int groupPosition) {
        // Returns true when at least one child in the group is unticked, and false when all are
        // ticked, the group has no children or no table exists.
        Boolean checked = false;
        if (sChildCheckBox != null) {
            for (int i = 0, j = sChildCheckBox.get(groupPosition).size(); i < j; i++) {
                if (!(Boolean) sChildCheckBox.get(groupPosition).get(i).get("state")) {
                    checked = true;
                }
            }
        }
        return checked;
    }

    /**
     * 设置某个分组状态为isChecked状态
     * 
     * @param isChecked
     */
    public static void changGroupStates(int groupPosition, Boolean isChecked) {
        // Stores isChecked under GROUPSTATE for the group; it does nothing while sGroupStateList
        // is null.
        if (sGroupStateList != null) {

            for (int i = 0, j = sGroupStateList.get(groupPosition).size(); i < j; i++) {
                sGroupStateList.get(groupPosition).put(GROUPSTATE, isChecked);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The super call already closes the screen; flags 2 and 3 then reopen the writer with the
        // picture list, as the back button does.
        super.onBackPressed();
        if (mFromFlag == 2 || mFromFlag == 3) {
            Intent intent = new Intent(GrowupSelectActivity.this, GrowupWritemsgActivity.class);
            intent.putExtra("from_flag", mFromFlag);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("selectedPictureList", mSelectedPictureList);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the main thread and is the only place the fetched list is stored and the views
     * changed after a fetch.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Properties.DISCONNECT:
                    notifyDataSetChanged();// 更新VIEW
                    show_net_prompt(getString(R.string.common_connect_fail));
                    break;
                case -1:
                    notifyDataSetChanged();// 更新VIEW
                    show_net_prompt(getString(R.string.common_loading_fail));
                    break;
                case 1:
                    notifyDataSetChanged();
                    break;
                case 4:
                    // The fetch result is stored here, on the main thread, before any view reads
                    // it.
                    mStudentList = (List<AddressBookGroupEntity>) msg.obj;
                    mLoadingLayout.setVisibility(View.GONE);
                    // Both branches refresh; notifyDataSetChanged itself shows the failure text
                    // for an empty list.
                    if (mStudentList != null && mStudentList.size() > 0) {
                        notifyDataSetChanged();// 更新VIEW
                        if ("0".equals(ObbelorApplication.get_role)
                                || "1".equals(ObbelorApplication.get_role)
                                || ObbelorApplication.UserMold != 2) {
                            for (int i = 0, h = mExpandableListView.getCount(); i < h; i++) {
                            }
                        }

                    } else {
                        notifyDataSetChanged();
                    }
                    break;
                case -4:
                    notifyDataSetChanged();// 更新VIEW
                    show_net_prompt(getString(R.string.common_loading_fail));
                    break;
                // what 2 carries a tick count in obj, parsed from its string form. A count of 3
                // shows the confirm text followed by "(3)" in the selected colour; 0 or less
                // restores the unselected text and colour.
                case 2:
                    if (mBtnConfirm != null) {
                        if (Integer.parseInt(msg.obj + "") > 0) {
                            mBtnConfirm.setText(getString(R.string.confirm) + "(" + msg.obj + ")");
                            mBtnConfirm.setTextColor(getResources().getColor(
                                    R.color.font_menu_selected));
                        } else {
                            mBtnConfirm.setText(R.string.un_select);
                            mBtnConfirm.setTextColor(getResources().getColor(
                                    R.color.font_menu_unselected));
                        }
                    }
                    break;
            }
        }
    };
}

/*
 * Shows one parent's family profile: the father's or the mother's portrait, name, role, phone and
 * details, plus the children list. Setup in onCreate binds the views, wires the click listeners
 * and reads the target uid and viewing mode from the intent and the user type from preferences. It
 * then starts a background request. The request fills the inherited mFamilyInfoMap and posts a
 * result code to mHandler. On success the handler runs notifyDataChanged on the main thread, and
 * that method reads the "father", "mother" and "baby_list" lists from the map. The cached parent
 * entities then feed the call and chat actions.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.adapter.FamilyInfoAdapter;
import net.obbelor.teacher.adapter.ParentInfoAdapter;
import net.obbelor.teacher.common.LoadingView;
import net.obbelor.teacher.entities.StudentInfoEntity;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 家庭成员信息界面
 */
public class FamilyInfoActivity extends PersonalInfoBaseActivity implements View.OnClickListener {

    /**
     * Monitor held by the loader thread for the whole request, so two loads started on this
     * instance run one after another instead of overlapping.
     */
    private Object mCommunicateServerLock = new Object();
    private ImageView ivBack;
    private ImageView ivPortrait;
    private TextView tvTitle;

    /**
     * 姓名
     */
    private TextView tvName;

    /**
     * 父亲／母亲
     */
    private TextView tvType;

    /**
     * 手机
     */
    private TextView tvPhone;

    private ListView lvParentInfo;
    private ListView lvBabyInfo;

    private RelativeLayout btn_send_msg;

    // 电话布局
    private RelativeLayout tv_phone_relativeLayout;

    private RelativeLayout rlContent;
    private LoadingView loadingView;

    /**
     * Set from the "isLookFather" extra; true selects the father's entry and false the mother's,
     * which decides the portrait, name, adapter mode, phone number and chat target.
     */
    private boolean isLookFather = false;

    private StudentInfoEntity fatherInfoEntity;
    private StudentInfoEntity motherInfoEntity;

    private ArrayList<StudentInfoEntity> babyInfoList;
    /**
     * Read from preferences key "t" in initViewsValue; "0" takes the teacher branches, "-1" skips
     * the children list, and any other value takes the parent branches.
     */
    private String type="-1";//0 老师 1用户 -1登陆

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalinfo_parent);
        initFindViews();
        initViewsEvent();
        initViewsValue();
    }

    public void initFindViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        lvParentInfo = (ListView) findViewById(R.id.lv_parentinfo);
        lvBabyInfo = (ListView) findViewById(R.id.lv_babyinfo);
        rlContent = (RelativeLayout) findViewById(R.id.rl_content);
        loadingView = (LoadingView) findViewById(R.id.loadingview);
        tv_phone_relativeLayout=(RelativeLayout) findViewById(R.id.tv_phone_relativeLayout);
        btn_send_msg=(RelativeLayout) findViewById(R.id.btn_send_msg);
    }

    public void initViewsValue() {
        tvTitle.setText(getString(R.string.personal_info));

        type = preferences.getString("t", "-1");

        Intent intent = getIntent();
        mTargetUid = intent.getStringExtra("uid");
        mTargetSname = intent.getStringExtra("sname");
        mTargetGroupName = intent.getStringExtra("groupName");
        isLookFather = intent.getBooleanExtra("isLookFather", false);

        // Content stays hidden behind the loading view until the handler receives code 4.
        loadingView.setLoadingGoing("资料加载中...");
        rlContent.setVisibility(View.GONE);

        // When the viewed uid equals the signed-in user's own uid (defaulting to "-1"), the phone
        // row is disabled and the send button hidden; the parent branch also strips the phone icon
        // and disables the number text.
        String currentUid = preferences.getString("uid","-1");
        if("0".equals(type))
        {
            //老师
            if(currentUid.equals(mTargetUid))
            {
                //隐藏打电话功能
                tv_phone_relativeLayout.setEnabled(false);
                btn_send_msg.setVisibility(View.GONE);
            }

        }
        else
        {
            //家长
            if(currentUid.equals(mTargetUid))
            {
                //隐藏打电话
                tvPhone.setCompoundDrawables(null, null, null, null);
                tvPhone.setEnabled(false);
                tv_phone_relativeLayout.setEnabled(false);
                btn_send_msg.setVisibility(View.GONE);
            }

        }

        // Called last because the worker thread puts mTargetUid, read just above, into the
        // request.
        getFamilyInfo();
    }

    public void initViewsEvent() {
        ivBack.setOnClickListener(this);
        btn_send_msg.setOnClickListener(this);
        tv_phone_relativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivBack)) {
            finish();
        } else if(v.equals(tv_phone_relativeLayout)){
            // Takes the number from the first entry of the "father" or "mother" list in the loaded
            // map; a blank number does nothing.
            String phoneNumber = mFamilyInfoMap.get(isLookFather ? "father" : "mother").get(0).getMobile();
            if(!Utils.isEmptyString(phoneNumber)){
                callTelephone(phoneNumber);
            }
        } else if (v.equals(btn_send_msg)){
            sendMessage();
        }
    }

    @Override
    public void sendMessage() {
        // Uses the entities cached by notifyDataChanged, so the chat opens with the same parent
        // shown on screen.
        StudentInfoEntity parent = isLookFather ? fatherInfoEntity : motherInfoEntity;
        startChat(parent.getHuser(), parent.getHurl(), parent.getName());
    }

    /**
     * Created during construction on the main thread, so messages from the loader thread are
     * handled there and may touch views; -4 means the request failed or threw,
     * Properties.DISCONNECT means no network, 4 means data is ready.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -4:// 网络通信失败
                    loadingView.setLoadingFailure();
                    loadingView.invalidate();
                    break;
                case Properties.DISCONNECT:// 连接服务器失败
                    loadingView.setLoadingFailure(getString(R.string.common_connect_fail));
                    loadingView.invalidate();
                    break;
                case 4:
                    loadingView.setLoadingSuccess();
                    rlContent.setVisibility(View.VISIBLE);
                    notifyDataChanged();
                    break;
            }
        }
    };

    private void getFamilyInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mCommunicateServerLock) {

                    Message msg = Message.obtain();

                    long begin = System.currentTimeMillis();

                    obbelor = getInstance();

                    try {
                        // The early return still runs the finally block, so the handler receives
                        // DISCONNECT.
                        if (!isNetConnect(getApplicationContext())) {
                            msg.what = Properties.DISCONNECT;
                            return;
                        }


                        // Token parameters from the base class plus the uid whose family is
                        // requested.
                        List<BasicNameValuePair> params = getInstanceParamsByToken();
                        params.add(new BasicNameValuePair("uid", mTargetUid));


                        mFamilyInfoMap = obbelor.getPersonalInfoList(params);
                        // A null map is reported as failure (-4); any non-null map is reported as
                        // success (4).
                        if (mFamilyInfoMap == null) {
                            msg.what = -4;
                        } else {
                            msg.what = 4;
                        }

                        // 加载至少持续一秒
                        long end = System.currentTimeMillis();
                        // Pads the request out to one second so the loading state does not just
                        // flash; a 300 ms response sleeps begin + 1000 − end = 700 ms.
                        if (end - begin < 1000L) {
                            Thread.sleep(begin + 1000L - end);
                        }
                    } catch (Exception e) {
                        // Any exception, including an interrupted sleep, replaces an earlier
                        // success code with -4.
                        msg.what = -4;
                        e.printStackTrace();
                    }finally{
                        // Sent in finally so exactly one result message reaches the handler on
                        // every path.
                        mHandler.sendMessage(msg);
                    }

                }
            }
        }).start();
    }

    private void notifyDataChanged() {
        // 父母信息
        fatherInfoEntity = mFamilyInfoMap.get("father").get(0);
        motherInfoEntity = mFamilyInfoMap.get("mother").get(0);
        if (isLookFather) {
            imageLoader.displayImage(fatherInfoEntity.getHurl() , ivPortrait, displayOptions);
            tvName.setText(fatherInfoEntity.getName());
            tvType.setText("爸爸");
            // The adapter gets the whole map plus 1 in the father view or 2 in the mother view;
            // the list height is set after the adapter is attached.
            lvParentInfo.setAdapter(new ParentInfoAdapter(this, mFamilyInfoMap, 1));
            setListItemHeight(lvParentInfo);
        } else {

            imageLoader.displayImage(motherInfoEntity.getHurl(), ivPortrait, displayOptions);
            tvName.setText(motherInfoEntity.getName());
            tvType.setText(getString(R.string.family_mother));
            lvParentInfo.setAdapter(new ParentInfoAdapter(this, mFamilyInfoMap, 2));
            setListItemHeight(lvParentInfo);

        }
        // The teacher view shows the "baby_list" children and also strips the phone icon and
        // disables the number text; the parent view shows the children only; type "-1" leaves the
        // list empty.
        if(type.equals("0"))
        {
            //老师
            babyInfoList = (ArrayList<StudentInfoEntity>) mFamilyInfoMap.get("baby_list");
            lvBabyInfo.setAdapter(new FamilyInfoAdapter(this.getApplicationContext(), babyInfoList));

            tvPhone.setCompoundDrawables(null, null, null, null);
            tvPhone.setEnabled(false);

            setListItemHeight(lvBabyInfo);
        }
        else if(!type.equals("-1"))
        {
            //家长
            babyInfoList = (ArrayList<StudentInfoEntity>) mFamilyInfoMap.get("baby_list");
            lvBabyInfo.setAdapter(new FamilyInfoAdapter(this.getApplicationContext(), babyInfoList));

            setListItemHeight(lvBabyInfo);
        }
        // The number is shown in every user type, taken from whichever parent is being viewed.
        tvPhone.setText((isLookFather ? fatherInfoEntity : motherInfoEntity).getMobile());

    }

}

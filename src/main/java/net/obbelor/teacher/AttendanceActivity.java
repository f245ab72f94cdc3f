/*
 * Shows one day's attendance for a class as three pager pages: entry, exit and an off list, each a
 * fragment that loads data for the current class id. The class id starts from the application's
 * stored value. It is then replaced by the first class read from the local database, and last by a
 * "ClassId" intent extra when one is passed. Tapping the title opens a popup of classes, and
 * picking one reloads all three fragments. A delayed handler message does the first load, and
 * EventBus events show or hide a count badge on the off-list tab.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.tsz.afinal.FinalDb;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.common.ClassPopupWindow;
import net.obbelor.teacher.entities.ClassnameEntity;
import net.obbelor.teacher.entities.MessageType;
import net.obbelor.teacher.fragment.AttendanceFragment;
import net.obbelor.teacher.fragment.AttendanceOffListFragment;
import net.obbelor.teacher.http.ObbelorGet2Api;
import net.obbelor.teacher.http.ObbelorGet2ApiImpl;
import net.obbelor.teacher.interfaces.CustomClickEvent;

/**
 * 按天统计
 */
public class AttendanceActivity extends FragmentActivity implements View.OnClickListener, CustomClickEvent.ItemClickListener {

    private ImageView iBack;

    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments;
    private TextView tab_enter_garden, tab_exit_garden, tab_off_list, tvTitle;
    private RelativeLayout tab_off_list_relat;
    private AttendanceFragment mEnterGardenFragment, mExitGardenFragment;
    private AttendanceOffListFragment mAttendanceOffListFragment;
    private View topbar;
    private ClassPopupWindow classPopupWindow;
    private List<ClassnameEntity> mClassList;
    private String mClassId;
    private FinalDb db;
    public ObbelorGet2Api obbelor=null;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_attendance);
        EventBus.getDefault().register(this);
        // The database must exist before getAddressBookList, which reads ClassnameEntity rows from
        // it.
        db = FinalDb.create(this);
        mClassId = ObbelorApplication.class_id;
        // The fragments are built here with the application's class id; any later change of
        // mClassId reaches them only through loadingData calls.
        initView();
        getAddressBookList();
        obbelor = getInstance();
        // getAddressBookList has already chosen this first class's id; this step also shows its
        // name as the title.
        if (mClassList != null && mClassList.size() > 0) {
            final ClassnameEntity ce = mClassList.get(0);
            mClassId = ce.getCid();
            tvTitle.setText(ce.getCname());
        }
        Intent in = getIntent();
        String cid = in.getStringExtra("ClassId");
        String cName = in.getStringExtra("ClassName");
        // An id passed by the caller takes priority over the first database class.
        if (null != cid) {
            mClassId = cid;
            tvTitle.setText(cName);
        }
        // After 100 ms, handler case 0 loads the entry page and the off list for whatever mClassId
        // holds at that moment.
        mHandler.sendEmptyMessageDelayed(0, 100);

    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so EventBus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Creates the API implementation on the first call and returns that same instance on later
     * calls; onCreate stores it in obbelor.
     */
    public  ObbelorGet2Api getInstance() {
        if (obbelor == null) {
            obbelor = new ObbelorGet2ApiImpl();
        }
        return obbelor;
    }
    /**
     * 控件的初始化
     */
    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.attendance_viewpager);
        // With only three pages, a limit of 3 keeps every page retained while the user swipes
        // between them.
        mViewPager.setOffscreenPageLimit(3);
        topbar = findViewById(R.id.topbar);
        tab_enter_garden = (TextView) findViewById(R.id.tab_enter_garden);
        tab_enter_garden.setOnClickListener(this);
        tab_exit_garden = (TextView) findViewById(R.id.tab_exit_garden);
        tab_exit_garden.setOnClickListener(this);
        tab_off_list = (TextView) findViewById(R.id.tab_off_list);
        tab_off_list_relat = (RelativeLayout) findViewById(R.id.tab_off_list_relat);
        tab_off_list_relat.setOnClickListener(this);
        iBack = (ImageView) findViewById(R.id.ivBack);
        iBack.setOnClickListener(this);
        findViewById(R.id.ivTriangle).setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setOnClickListener(this);
        tvTitle.setText(getString(R.string.day_attendance));

        mFragments = new ArrayList<Fragment>();
        // The second argument picks the record kind: "1" for the entry page, "2" for the exit
        // page.
        mEnterGardenFragment = new AttendanceFragment(mClassId, "1");
        mExitGardenFragment = new AttendanceFragment(mClassId, "2");
        mAttendanceOffListFragment = new AttendanceOffListFragment();

        // When attend is 2, the entry and exit pages are created with setCanOp(false).
        if (ObbelorApplication.attend==2) {
            mEnterGardenFragment.setCanOp(false);
            mExitGardenFragment.setCanOp(false);
        }
        mFragments.add(mEnterGardenFragment);
        mFragments.add(mExitGardenFragment);
        mFragments.add(mAttendanceOffListFragment);
        // The adapter hands back the same fragment instances by position: 0 entry, 1 exit, 2 off
        // list. setTab and onClick rely on this order.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Only the exit page reloads on a swipe; the entry page and off list get their
                // data from the handler or a tab click.
                int currentItem = mViewPager.getCurrentItem();
                setTab(currentItem);
                if (currentItem == 1) {
                    mExitGardenFragment.loadingData(mClassId);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        setTab(0);
    }

    /**
     * Colours tab i with the title-bar colour and the other two grey, then moves the pager. For
     * example, i=2 highlights only the off-list label.
     */
    private void setTab(int i) {
        tab_enter_garden.setTextColor(i==0?getResources().getColor(R.color.titlebar_background):getResources().getColor(R.color.color_a3a3a3));
        tab_exit_garden.setTextColor(i==1?getResources().getColor(R.color.titlebar_background):getResources().getColor(R.color.color_a3a3a3));
        tab_off_list.setTextColor(i==2?getResources().getColor(R.color.titlebar_background):getResources().getColor(R.color.color_a3a3a3));
        mViewPager.setCurrentItem(i);
    }

    @Override
    public void onClick(View v) {
        if (v == tab_enter_garden) {
            setTab(0);
            mEnterGardenFragment.loadingData(mClassId);
        } else if (v == tab_exit_garden) {
            setTab(1);
            mExitGardenFragment.loadingData(mClassId);
        } else if (v == tab_off_list_relat) {
            setTab(2);
            mAttendanceOffListFragment.loadingData(mClassId);
        } else if (v == iBack) {
            this.finish();
        }else if(v==tvTitle){
            // If no classes were found earlier, the database is read again before the popup opens.
            if(mClassList==null || mClassList.size()==0){
                getAddressBookList();
            }
            showOrHideClassWindow();
        }
    }

    /**
     * A new popup is built each time it opens, so it lists the current contents of mClassList.
     */
    private void showOrHideClassWindow() {
        if (classPopupWindow != null && classPopupWindow.isShowing()) {
            classPopupWindow.dismiss();
        } else {
            classPopupWindow = new ClassPopupWindow(this, mClassList, this);
            classPopupWindow.showAsDropDown(topbar);
        }
    }

    /**
     * An empty table shows a prompt to log in and leaves mClassId unchanged; otherwise the first
     * row's cid is selected.
     */
    private void getAddressBookList() {
        mClassList = db.findAll(ClassnameEntity.class);
        if (mClassList.size() == 0) {
            ObbelorApplication.showShortToast(R.string.no_class_please_login);
        } else {
            mClassId = mClassList.get(0).getCid();
        }

    }

    @Override
    public void actionItemClick(Object o) {
        // The popup is expected to pass a ClassnameEntity; any other object makes this cast throw.
        ClassnameEntity ce=(ClassnameEntity)o;
        tvTitle.setText(ce.getCname());
        mClassId = ce.getCid();
        // mClassId+"" turns a null id into the text "null" instead of passing null.
        mEnterGardenFragment.loadingData(mClassId+"");
        mExitGardenFragment.loadingData(mClassId+"");
        mAttendanceOffListFragment.loadingData(mClassId+"");
    }

    @Override
    public void actionItemClick(Object o, int position) {
        // The position variant of the callback only prints the item.
        System.out.println(o);

    }

    /**
     * The badge count, read by onEvent; nothing in this class assigns it.
     */
    public static int point=0;
    /**
     * An EventBus callback. hasPoint shows the badge, writing counts above 99 as "99+" (for
     * example, 120 gives "99+" and 7 gives "7"); noPoint hides it.
     */
    public void onEvent(MessageType msg) {
        switch (msg) {
            case hasPoint:
                ((TextView) findViewById(R.id.new_leave_image)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.new_leave_image)).setText(point>99?"99+":(point+""));
                break;
            case noPoint:
                ((TextView) findViewById(R.id.new_leave_image)).setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Only message 0 is handled; it does the first data load that onCreate posts.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mEnterGardenFragment.loadingData(mClassId);
                    mAttendanceOffListFragment.loadingData(mClassId+"");
                    break;

            }
        };
    };
}

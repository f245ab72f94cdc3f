/*
 * Shows the teacher's interaction screen, with a fixed stack of header rows (notice, class
 * broadcast, course, daily attendance, schedule, teacher column, my column) above the local chat
 * conversations from the Hyphenate client. The list and its rows are built only when
 * ObbelorApplication.UserMold is 2. For any other value a placeholder text is shown and onResume
 * does nothing. On each resume, refresh posts to the latest-notify endpoint and stores the reply
 * in lnm. When the app has come back from the background, getColumnShow first loads column
 * settings and then calls refresh. updateUi then rebuilds the headers, fills their badges and
 * texts from lnm, and reloads the conversations. Row clicks route by view id to other screens, and
 * conversation rows also offer a delete context menu.
 */
package com.easemob.chatuidemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.AttendanceActivity;
import net.obbelor.teacher.CourseActivity;
import net.obbelor.teacher.CourseListActivity;
import net.obbelor.teacher.HelperAttendActivity;
import net.obbelor.teacher.MainActivity;
import net.obbelor.teacher.NotifyActivity;
import net.obbelor.teacher.PortraitBaseActivity;
import net.obbelor.teacher.R;
import net.obbelor.teacher.TeacherColumnActivity;
import net.obbelor.teacher.WriteBroadcastActivity;
import net.obbelor.teacher.entities.ColumnShow;
import net.obbelor.teacher.entities.LatestNotifyMsg;
import net.obbelor.teacher.entities.LatestNotifyMsg2;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.utils.AppSetting;
import net.obbelor.teacher.utils.DateUtils;
import net.obbelor.teacher.utils.DebugLog;
import net.obbelor.teacher.utils.SmileyParser;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

public class InteractActivity extends BaseActivity {

    private ListView listView;
    private InputMethodManager inputMethodManager;
    private View v_notify;
    private View v_broadcast;
    private View v_course;
    private View v_pick;
    private View v_column;
    private View v_schedule;
    /**
     * Latest notice state behind the header rows; it starts empty, is replaced on each successful
     * refresh, and has its read flags set by the click handler, which persists it through
     * AppSetting.
     */
    private LatestNotifyMsg2 lnm = new LatestNotifyMsg2();
    public RelativeLayout errorItem;
    public TextView errorText;

    private ChatAllHistoryAdapter adapter;
    /**
     * The same list object given to the adapter; updateUi clears and refills it rather than
     * assigning a new list.
     */
    private List<EMConversation> conversationList;
    private List<EMGroup> groups;
    private View v_ac_colum;
    private View v_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_history);
        // For any user type other than 2 the list, error row and divider are hidden and the
        // leaving-time text is shown instead. No view fields are set in that case, so every code
        // path touching listView is guarded by the same UserMold check in onResume.
        if (2 != ObbelorApplication.UserMold) {
            findViewById(R.id.rl_error_item).setVisibility(View.GONE);
            findViewById(R.id.list).setVisibility(View.GONE);
            findViewById(R.id.leaving_time_textView).setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            initFindView();
            initViewEvent();
        }
    }

    private void initFindView() {
        listView = (ListView) findViewById(R.id.list);

        // Each header row reuses the conversation row layout and gets its own fixed id, so the
        // click and context-menu handlers can tell header rows from conversation rows by view id
        // alone.
        v_notify = View.inflate(this, R.layout.row_chat_history, null);
        v_notify.setId(R.id.ITEM_NOTIFY);
        ((ImageView)v_notify.findViewById(R.id.avatar)).setImageResource(R.drawable.icon_notify);
        ((TextView)v_notify.findViewById(R.id.name)).setText("通知");

        v_broadcast = View.inflate(this, R.layout.row_chat_history, null);
        v_broadcast.setId(R.id.ITEM_BROADCAST);
        ((ImageView)v_broadcast.findViewById(R.id.avatar)).setImageResource(R.drawable.icon_broadcast);
        ((TextView)v_broadcast.findViewById(R.id.name)).setText(R.string.broadcast);

        v_course = View.inflate(this, R.layout.row_chat_history, null);
        v_course.setId(R.id.ITEM_COURSE);
        ((ImageView)v_course.findViewById(R.id.avatar)).setImageResource(R.drawable.icon_course);
        ((TextView)v_course.findViewById(R.id.name)).setText(R.string.course);

        v_pick = View.inflate(this, R.layout.row_chat_history, null);
        v_pick.setId(R.id.ITEM_PICK);
        ((ImageView)v_pick.findViewById(R.id.avatar)).setImageResource(R.drawable.icon_attendance);
        ((TextView)v_pick.findViewById(R.id.name)).setText("每日考勤");

        v_column = View.inflate(this, R.layout.row_chat_history, null);
        v_column.setId(R.id.ITEM_SPECIAL_COLUMN);
        ((ImageView)v_column.findViewById(R.id.avatar)).setImageResource(R.drawable.icon_column);
        ((TextView)v_column.findViewById(R.id.name)).setText("园丁专栏");

        //我的班级专栏项
        v_ac_colum = View.inflate(this, R.layout.row_chat_history, null);
        v_ac_colum.setId(R.id.ITEM_ACTIVITY_COLUMN);
        ((ImageView)v_ac_colum.findViewById(R.id.avatar)).setImageResource(R.drawable.icon_activity_cloum);
        ((TextView)v_ac_colum.findViewById(R.id.name)).setText(R.string.my_column);

        //排课表项
        v_schedule = View.inflate(this, R.layout.row_chat_history, null);
        v_schedule.setId(R.id.ITEM_SCHEDULE);
        ((ImageView) v_schedule.findViewById(R.id.avatar)).setImageResource(R.drawable.img_course_list);
        ((TextView) v_schedule.findViewById(R.id.name)).setText(R.string.schedule);

        // Thin divider row, later added as a non-selectable header under the other rows.
        v_line = View.inflate(this, R.layout.line_view, null);


        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        errorItem = (RelativeLayout) findViewById(R.id.rl_error_item);
        errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);

        // Only conversations are bound here; the header rows are attached later by updateUi once
        // refresh gets a reply.
        conversationList =	loadConversationsWithRecentChat();
        adapter = new ChatAllHistoryAdapter(this, 1, conversationList);
        // 设置adapter
        listView.setAdapter(adapter);

        groups = EMClient.getInstance().groupManager().getAllGroups();
        registerForContextMenu(listView);
    }

    private void initViewEvent() {
        //触摸列表时隐藏软键盘
        listView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Header rows match their fixed ids; every conversation row falls through to the
                // default branch.
                switch (view.getId()) {
                    case R.id.ITEM_SPECIAL_COLUMN:
                        intent = new Intent(InteractActivity.this, TeacherColumnActivity.class);
                        intent.putExtra("type","teacher");
                        startActivity(intent);
                        MobclickAgent.onEvent(InteractActivity.this, "ABB_ColumnView");
                        break;

                    case R.id.ITEM_ACTIVITY_COLUMN://我的班级专栏

                        Intent intentcolumn = new Intent(InteractActivity.this, TeacherColumnActivity.class);
                        intentcolumn.putExtra("type","my");
                        startActivity(intentcolumn);

                        break;

                    case R.id.ITEM_BROADCAST:
                        startActivity(new Intent(InteractActivity.this, WriteBroadcastActivity.class));
                        break;

                    case R.id.ITEM_COURSE:
                        // Setting the read flag and saving lnm before opening the screen hides
                        // this row's badge on the next updateUi.
                        lnm.setCookRead(true);
                        AppSetting.getInstance(InteractActivity.this).setLatestNotifyMsg(lnm);
                        startActivity(new Intent(InteractActivity.this, CourseActivity.class));
                        MobclickAgent.onEvent(InteractActivity.this, "ABB_FoodMenuView");
                        break;

                    case R.id.ITEM_NOTIFY:
                        lnm.setNotifRead(true);
                        AppSetting.getInstance(InteractActivity.this).setLatestNotifyMsg(lnm);
                        startActivity(new Intent(InteractActivity.this, NotifyActivity.class));
                        MobclickAgent.onEvent(InteractActivity.this, "ABB_NoticeView");
                        break;

                    case R.id.ITEM_PICK:
                        lnm.setPickRead(true);
                        AppSetting.getInstance(InteractActivity.this).setLatestNotifyMsg(lnm);
                        //角色为3或4时进入另一个考勤界面
                        if("3".equals(ObbelorApplication.get_role) || "4".equals(ObbelorApplication.get_role)){
                            startActivity(new Intent(InteractActivity.this, HelperAttendActivity.class));
                        }else{
                            startActivity(new Intent(InteractActivity.this, AttendanceActivity.class));
                        }

                        MobclickAgent.onEvent(InteractActivity.this, "ABB_RollCallView");
                        break;

                    case R.id.ITEM_SCHEDULE:
                        startActivity(new Intent(InteractActivity.this, CourseListActivity.class));
                        MobclickAgent.onEvent(InteractActivity.this, "ABB_WeekPlan");
                        break;

                    default:
                        // Indexes the adapter by row id rather than position, because position
                        // also counts the header rows (up to eight) placed above the
                        // conversations.
                        EMConversation conversation = adapter.getItem((int) id);
                        String username = conversation.conversationId();
                        // A conversation whose id equals the stored hx_user is the signed-in
                        // user's own, so a toast is shown instead of opening a chat.
                        boolean self = username.equals(getSharedPreferences("obbelor_teacher", MODE_PRIVATE).getString("hx_user",""));
                        if (self) {
                            Toast.makeText(InteractActivity.this,R.string.can_not_chat, Toast.LENGTH_SHORT).show();
                        } else {
                            intent = new Intent(InteractActivity.this, ChatActivity.class);
                            groups = EMClient.getInstance().groupManager().getAllGroups();
                            for (EMGroup group : groups) {
                                if (group.getGroupId().equals(username)) {
                                    break;
                                }
                            }
                            intent.putExtra("userId", username);
                            // HEAD and NAME come from attributes on the last message and are
                            // passed as extras and saved to preferences. If reading them throws,
                            // both steps are skipped, but the chat still opens with only userId.
                            try {
                                String HEAD = conversation.getLastMessage().getStringAttribute("HEAD");
                                String NAME = conversation.getLastMessage().getStringAttribute("NAME");
                                intent.putExtra("HEAD", HEAD).putExtra("NAME",NAME);
                                SharedPreferences.Editor editor = getSharedPreferences("obbelor_teacher",MODE_PRIVATE).edit();
                                editor.putString("HEAD",HEAD);
                                editor.putString("NAME",NAME);
                                editor.commit();

                                DebugLog.s("interact = " + NAME);
                                DebugLog.s("interact = " + HEAD);
                            } catch (HyphenateException e) {
                                e.printStackTrace();
                            }

                            startActivity(intent);
                            MobclickAgent.onEvent(InteractActivity.this, "ABB_ChatSessionView");
                        }
                        break;
                }
            }
        });
    }

    void hideSoftKeyboard() {
        // Hides the keyboard only when the window is not already in the hidden soft-input state
        // and some view holds focus, since the window token comes from that view.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterContextMenuInfo adaInfo = (AdapterContextMenuInfo) menuInfo;
        // Only conversation rows get the delete menu; every header id breaks out with an empty
        // menu.
        switch (adaInfo.targetView.getId()){
            case R.id.ITEM_ACTIVITY_COLUMN:
            case R.id.ITEM_BROADCAST:
            case R.id.ITEM_COURSE:
            case R.id.ITEM_NOTIFY:
            case R.id.ITEM_PICK:
            case R.id.ITEM_SCHEDULE:
            case R.id.ITEM_SPECIAL_COLUMN:
                break;
            default:
                int position = (int) adaInfo.id;
                EMConversation conversation = adapter.getItem(position);
                conversation.conversationId();
                getMenuInflater().inflate(R.menu.delete_message, menu);
                break;
        }

    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Deletion removes the conversation from the chat manager (passing its group flag), from
        // the invite message table and from the adapter, then redraws the list.
        if (item.getItemId() == R.id.delete_message) {
            AdapterContextMenuInfo deleteItem = (AdapterContextMenuInfo) item.getMenuInfo();
            // As in the click handler, the row id rather than the position picks the conversation,
            // skipping the header rows.
            EMConversation tobeDeleteCons = adapter.getItem((int) deleteItem.id);
            // 删除此会话
            EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons.conversationId(), tobeDeleteCons.isGroup());
            InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(this);
            inviteMessgeDao.deleteMessage(tobeDeleteCons.conversationId());
            adapter.remove(tobeDeleteCons);
            adapter.notifyDataSetChanged();

            // 更新消息未读数
            ((MainActivity)getParent()).updateUnreadLabel();

            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Posts the token plus common parameters. A failure only shows a toast and leaves the screen
     * unchanged.
     */
    public void refresh(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new  RequestParams();
        params.put("Token",ObbelorApplication.token);
        params = HttpHelper.addCommParams(HttpConstants.LATEST_NOTIFY,params);
        client.post(HttpConstants.GET_API + HttpConstants.LATEST_NOTIFY, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                ObbelorApplication.showShortToast(R.string.data_loading_fail);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String response) {
                // Any non-empty reply leads to updateUi, even after a parse error or a non-zero
                // result; the screen is then drawn from whatever lnm already holds.
                if (!Utils.isEmptyString(response)){
                        try {
                            JSONObject obj = new JSONObject(response);
                            int result = obj.getInt("result");
                            // Result 0 replaces lnm from the query object. Result -2 only raises
                            // the bad-token flag, and other codes change nothing.
                            if(result == 0){
                                lnm	= new LatestNotifyMsg2(obj.getJSONObject("query"));
                                new LatestNotifyMsg(obj.getJSONObject("query")); // sets ObbelorApplication.attend
                            }else if(result == -2){
                                ObbelorApplication.bBadToken = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateUi();
                }

            }
        });

    }

    public void updateUi() {

        // Removing every header before adding them again keeps repeated calls from stacking
        // duplicate rows. It also lets the broadcast row appear or vanish as its setting changes.
        listView.removeHeaderView(v_notify);
        listView.removeHeaderView(v_broadcast);
        listView.removeHeaderView(v_course);
        listView.removeHeaderView(v_pick);
        listView.removeHeaderView(v_schedule);
        listView.removeHeaderView(v_column);
        listView.removeHeaderView(v_ac_colum);//我的班级专栏
        listView.removeHeaderView(v_line);

        // Header order on screen: notice, optional broadcast, course, attendance, schedule,
        // teacher column, my column, divider.
        listView.addHeaderView(v_notify);
        // The class broadcast row shows when the school's tab settings switch it on.
        if (PortraitBaseActivity.broadcast == 1)
            listView.addHeaderView(v_broadcast);
        listView.addHeaderView(v_course);
        listView.addHeaderView(v_pick);
        listView.addHeaderView(v_schedule);
        listView.addHeaderView(v_column);
        listView.addHeaderView(v_ac_colum);//我的班级专栏
        // The divider is added with selectable set to false, so it takes no clicks.
        listView.addHeaderView(v_line, null, false);
        // Setting the adapter again rebinds the list with the header set just rebuilt.
        listView.setAdapter(adapter);

        // The badge is a fixed "1" marker rather than a count; it shows whenever the read flag is
        // false.
        if(lnm.isNotifRead()){
            v_notify.findViewById(R.id.unread_msg_number).setVisibility(View.INVISIBLE);
        }else{
            v_notify.findViewById(R.id.unread_msg_number).setVisibility(View.VISIBLE);
            ((TextView)v_notify.findViewById(R.id.unread_msg_number)).setText("1");
        }

        // Notice text passes through SmileyParser and gets a timestamp only when it is non-empty;
        // otherwise the message is blanked and the earlier time text is left as is.
        if(lnm.getNotifContent() != null && !"".equals(lnm.getNotifContent())){
            SmileyParser parser = new SmileyParser(this);
            ((TextView)v_notify.findViewById(R.id.message)).setText(parser.replace(lnm.getNotifContent()));
            ((TextView)v_notify.findViewById(R.id.time)).setText(DateUtils.getTimestampString(this, new Date(lnm.getNotifTime())));
        }else{
            ((TextView)v_notify.findViewById(R.id.message)).setText("");
        }

        if(lnm.isCookRead()){
            v_course.findViewById(R.id.unread_msg_number).setVisibility(View.INVISIBLE);
        }else{
            v_course.findViewById(R.id.unread_msg_number).setVisibility(View.VISIBLE);
            ((TextView)v_course.findViewById(R.id.unread_msg_number)).setText("1");
        }
        ((TextView)v_course.findViewById(R.id.message)).setText(lnm.getCookContent());
        // A cook time of 0 means none, so the time field is left untouched. Otherwise any "00:00"
        // is cut from the formatted stamp, for example when a value carries only a date at
        // midnight.
        if(lnm.getCookTime()!=0){
            ((TextView)v_course.findViewById(R.id.time)).setText(
                    DateUtils.getTimestampString(this, new Date(lnm.getCookTime())).replace("00:00",""));
        }

        if(lnm.isPickRead()){
            v_pick.findViewById(R.id.unread_msg_number).setVisibility(View.INVISIBLE);
        }else{
            v_pick.findViewById(R.id.unread_msg_number).setVisibility(View.VISIBLE);
            ((TextView)v_pick.findViewById(R.id.unread_msg_number)).setText("1");
        }
        // The attendance row shows a date formatted with simple_date_format_2 followed by the
        // pickup_info text, plus a timestamp, but only when the pick time is non-zero.
        long time = lnm.getPickTime();
        if(time != 0){
            ((TextView)v_pick.findViewById(R.id.message)).setText(
                    DateFormat.format(getString(R.string.simple_date_format_2),lnm.getPickTime()) + getString(R.string.pickup_info));
            ((TextView)v_pick.findViewById(R.id.time)).setText(DateUtils.getTimestampString(this, new Date(time)));
        }
        // The column rows never show a badge; the teacher column row shows the latest title and
        // its publish time with "00:00" removed.
        if(lnm != null){
            String msg = lnm.getTitle();
            v_column.findViewById(R.id.unread_msg_number).setVisibility(View.GONE);
            ((TextView)v_column.findViewById(R.id.message)).setText(msg);
            ((TextView)v_column.findViewById(R.id.time)).setText(
                    DateUtils.getTimestampString(this, new Date(lnm.getPublish_time())).replace("00:00",""));
        }
        if(lnm != null){
            v_ac_colum.findViewById(R.id.unread_msg_number).setVisibility(View.GONE);
        }
        if(lnm != null){
            v_schedule.findViewById(R.id.unread_msg_number).setVisibility(View.GONE);
        }

        // Reloads the conversations into the shared list and tells the adapter, which may already
        // be null after onDestroy.
        if (conversationList!=null) {
            conversationList.clear();
            conversationList.addAll(loadConversationsWithRecentChat());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Takes every conversation the chat manager holds, keeps those with at least one loaded
     * message, and sorts them newest first.
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (EMConversation conversation : conversations.values()) {
            conversation.conversationId();
            if (conversation.getAllMessages().size() != 0) {
                list.add(conversation);
            }
        }
        sortConversationByLastChatTime(list);
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     */
    private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
        // Descending by last message time: with con1 at 100 and con2 at 200, compare returns 1, so
        // con1 is placed after con2.
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {

                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                if(con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()){
                    return 0;
                }
                else if(con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()){
                    return 1;
                }
                else{
                    return -1;
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only user type 2 has a list to refresh; other types skip all network work.
        if (2 == ObbelorApplication.UserMold) {

            //程序从后台切换为前台时先获取栏目显示配置
            if (!ObbelorApplication.isActive){
                ObbelorApplication.isActive = true;
                ObbelorApplication.showLog("从后台进入");
                getColumnShow();
            }else
                refresh();
        }

    }

    /**
     * Loads the school's column display settings and copies them into static fields on
     * PortraitBaseActivity, which other screens read. For example, updateUi reads broadcast to
     * decide whether the broadcast row appears.
     */
    public void getColumnShow(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", ObbelorApplication.token);
        params = HttpHelper.addCommParams(HttpConstants.GET_TAB_INFO, params);
        client.post(HttpConstants.GET_API + HttpConstants.GET_TAB_INFO, params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2,
                                          Throwable arg3) {
                        ObbelorApplication.showShortToast(R.string.data_loading_fail);
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A non-zero result shows the server's message, and the static flags
                            // keep their earlier values.
                            if (jsonObject.getInt("result") == 0) {
                                Gson gson = new Gson();
                                ColumnShow mColum = gson.fromJson(jsonObject.getJSONObject("query").toString(), ColumnShow.class);
                                //隐藏或者显示需要的功能
                                PortraitBaseActivity.luboif = mColum.getLuboif();
                                PortraitBaseActivity.note = mColum.getMsg().getNote();
                                PortraitBaseActivity.broadcast = mColum.getMsg().getClassgb();
                                PortraitBaseActivity.cook = mColum.getMsg().getCook();
                                PortraitBaseActivity.attend = mColum.getMsg().getAttend();
                                PortraitBaseActivity.weekplan = mColum.getMsg().getWeekplan();
                                PortraitBaseActivity.news = mColum.getMsg().getNews();
                                PortraitBaseActivity.activity = mColum.getMsg().getActivity();

                                PortraitBaseActivity.photo = mColum.getMine().getPhoto();//主页“相册”功能的显示
                                PortraitBaseActivity.video = mColum.getMine().getVideo();//主页“视频”功能的显示
                                PortraitBaseActivity.o2o = mColum.getMine().getO2o();//主页“O2O”功能的显示
                                PortraitBaseActivity.shop = mColum.getMine().getShop();//主页“宝贝商城”功能的显示

                            } else {
                                ObbelorApplication.showShortToast(jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both success and failure, so refresh always follows
                        // the settings request.
                        refresh();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // updateUi checks the adapter for null before notifying it, so a late reply after
        // destruction skips that call.
        adapter = null;
        super.onDestroy();
    }

}

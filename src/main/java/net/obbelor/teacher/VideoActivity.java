/*
 * Shows the user's cameras in a list and keeps their online state current. initViewsValue posts
 * the video-list request; parserData rebuilds mVideoList from the reply and stores the
 * camera-server login details in tgInfo, and onFinish attaches a fresh adapter whether or not the
 * request worked. When tgInfo is ready to log in, doLogin sends a login through msgService and, on
 * result 0, asks for the device list. A device-list reply carrying an ipc array goes to
 * parserTGData, which copies online and status flags onto matching cameras and fills
 * mVideoLiveSwitchList. Tapping the header opens the switch screen with that list, tapping a
 * camera opens its player, and each later resume repeats the login or the list fetch.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mobclick.android.MobclickAgent;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.service.BaseCallback;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.adapter.VideoAdapter;
import net.obbelor.teacher.common.LoadingTipView;
import net.obbelor.teacher.common.PListView;
import net.obbelor.teacher.entities.TGCameras;
import net.obbelor.teacher.entities.TGUserInfo;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.view.utils.ToolUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频直播
 *
 */
public class VideoActivity extends TGBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener{
    /**
     * 返回
     */
    private ImageView ivBack;
    /**
     * Button that calls RestartAPPTool.restartAPP with a 2000 ms delay.
     */
    private ImageView restart;
    /**
     * 标题
     */
    private TextView tvTitle;

    /**
     * 视频列表 ListView
     */
    private PListView mListView;

    /**
     * 视频设备列表
     */
    private List<TGCameras> mVideoList = new ArrayList<TGCameras>();
    /**
     * A new adapter is created each time a list request finishes; parserTGData refreshes it only
     * if one exists.
     */
    private VideoAdapter videoAdapter;
    /**
     * Holds the server address and account from the list reply. It is never reset, so once
     * isCanDoLogin passes, onRefresh goes straight to login.
     */
    private TGUserInfo tgInfo = new TGUserInfo();

    /**
     * Pull-to-refresh and load-more are both off, so rows come only from getTGVideoList. The
     * header is inflated with a null parent, hence the InflateParams suppression. Its count label
     * starts hidden, and the whole header acts as the button that opens the switch screen.
     */
    @SuppressLint("InflateParams")
    public void initFindViews(){
        ivBack = (ImageView)findViewById(R.id.ivBack);
        restart = (ImageView)findViewById(R.id.restart_App);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        mListView = (PListView)findViewById(R.id.lv_data);

        ivBack.setOnClickListener(this);
        restart.setOnClickListener(this);

        mListView.setOnItemClickListener(this);
        mListView.setFastScrollEnabled(false);
        mListView.setScrollingCacheEnabled(false);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        liveTitle = inflater.inflate(R.layout.tg_livevideo_title,null);
        liveTitle.setOnClickListener(this);
        TextView tvInfo = (TextView) liveTitle.findViewById(R.id.tv_title_livevideo);
        tvLiveInfo = (TextView) liveTitle.findViewById(R.id.live_info);
        tvLiveInfo.setVisibility(View.GONE);
        ImageView img = (ImageView)liveTitle.findViewById(R.id.iv_video_live);
        img.setVisibility(View.VISIBLE);
        img.setImageResource(R.drawable.arrow_album);
        tvInfo.setText(getString(R.string.video_live_switch));
        mListView.addHeaderView(liveTitle);
    }
    /**
     * Header label that parserTGData fills with the number of online cameras.
     */
    private TextView tvLiveInfo;
    /**
     * Runs once from onCreate after the views are bound, and starts the first list fetch.
     */
    public void initViewsValue(){
        tvTitle.setText(R.string.my_video);//我的视频
        getTGVideoList();
    }

    @Override
    public void onClick(View v) {
        // Views are matched against the stored fields, so a click on any other view does nothing.
        if(v.equals(ivBack)){
            finish();
        }else if(v.equals(restart)){
            RestartAPPTool.restartAPP(getApplicationContext(), 2000);
        }else if(v.equals(liveTitle)){
            // The switch list holds only the cameras marked online by the last device-list reply.
            // Before any reply it is empty, and a toast is shown instead.
            if(mVideoLiveSwitchList.size()>0){
                Intent intent = new Intent(VideoActivity.this,VideoLiveSwitchActivity.class);
                // The ArrayList goes in as a Serializable extra, and VideoActivity's counterpart
                // reads it back with getSerializableExtra under the same key.
                intent.putExtra("video_live_switch_list", mVideoLiveSwitchList);
                startActivity(intent);
            }else{
                Toast.makeText(this, "暂无可供操作视频开关!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // Two is subtracted from the list position to get the mVideoList index, because the
        // liveTitle header from initFindViews is among the rows ahead of the cameras. For example,
        // position 2 maps to index 0.
        TGCameras tgc = mVideoList.get(position-2);
        Intent intent = new Intent(VideoActivity.this,NodeVideoActivity.class);
        intent.putExtra("nid", tgc.getDevice_id());
        // on_off and isOnline come from devicestatus and online, which only parserTGData sets.
        // Before a device-list reply they hold whatever a new TGCameras starts with.
        intent.putExtra("on_off", tgc.getDevicestatus());
        intent.putExtra("device_name", tgc.getDevice_name());
        intent.putExtra("isOnline", tgc.getOnline());
        // isShowVod is passed through from this screen's own intent, and defaults to true when it
        // is absent.
        intent.putExtra("isShowVod", getIntent().getBooleanExtra("isShowVod", true));
        // If a NodeVideoActivity is already in the task, it and every activity above it are
        // cleared before it starts, rather than a second one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        MobclickAgent.updateOnlineConfig(this);
        // Views must be bound first, because initViewsValue and the request callbacks use tvTitle
        // and mListView.
        initFindViews();
        initViewsValue();
    }


    /**
     * Runs from onFinish, so it runs after both success and failure. After a failure it shows
     * whatever mVideoList still holds.
     */
    private void loadDatas() {
        videoAdapter = new VideoAdapter(this,mVideoList);
        mListView.setAdapter(videoAdapter);
    }


    /**
     * Posts the token, the user id and HttpHelper's common parameters to the video-list endpoint.
     * The client is built on the main thread, so its handler callbacks arrive there and may touch
     * views directly.
     */
    private void getTGVideoList() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", ObbelorApplication.token);
        params.put("uid", ObbelorApplication.uid);
        params = HttpHelper.addCommParams(HttpConstants.GET_TG_VIDEO_LIST, params);
        client.post(HttpConstants.GET_API + HttpConstants.GET_TG_VIDEO_LIST, params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody,
                                          Throwable throwable) {
                        Toast.makeText(VideoActivity.this, "获取视频列表失败,请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        // onFinish runs after this, so the list parsed here is what loadDatas
                        // shows.
                        parserData(content);
                        Log.e("devlog", "video list statusCode:" + statusCode);
                    }

                    @Override
                    public void onFinish() {
                        loadDatas();
                    }
                });
    }

    /**
     * 解析数据
     *
     * @param res
     */
    private void parserData(String res) {
        // The list is cleared before parsing, so a reply with a nonzero result or with no query
        // object leaves the list empty.
        mVideoList.clear();
        try {
            JSONObject obj = new JSONObject(res);
            if (obj.has("result")) {
                int result = obj.getInt("result");
                // Only result 0 counts as success; any other value skips every field, including
                // the login details.
                if (result == 0) {
                    if (obj.has("query")) {
                        JSONObject q = obj.getJSONObject("query");

                        if(q.has("cameras")){
                            JSONArray cameras = q.getJSONArray("cameras");
                            // length feeds the empty check below: a reply with an empty cameras
                            // array shows the no-data toast.
                            int length = cameras.length();
                            for(int i=0;i<cameras.length();i++){
                                JSONObject o = cameras.getJSONObject(i);
                                TGCameras tgc = new TGCameras();
                                // Each missing string field becomes an empty string instead of
                                // null.
                                String camera_id = "";
                                if(o.has("camera_id")){
                                    camera_id = o.getString("camera_id");
                                }
                                String device_name = "";
                                if(o.has("device_name")){
                                    device_name = o.getString("device_name");
                                }
                                String device_id = "";
                                if(o.has("device_id")){
                                    device_id = o.getString("device_id");
                                }
                                String school_class_id = "";
                                if(o.has("school_class_id")){
                                    school_class_id = o.getString("school_class_id");
                                }
                                String school_id = "";
                                if(o.has("school_id")){
                                    school_id = o.getString("school_id");
                                }
                                // cswitch defaults to 1 when absent. VideoLiveSwitchActivity sends
                                // its cloud request for any nonzero value, so a missing field
                                // still triggers that request.
                                int cswitch = 1;
                                if(o.has("cswitch")){
                                    cswitch = o.getInt("cswitch");
                                }
                                // IPCdevice_id is set only when present; updateOperateRecord later
                                // sends it as deviceId.
                                if(o.has("IPCdevice_id")){
                                    String iPCdevice_id = o.getString("IPCdevice_id");
                                    tgc.setIPCdevice_id(iPCdevice_id);
                                }

                                tgc.setCamera_id(camera_id);
                                tgc.setDevice_id(device_id);
                                tgc.setDevice_name(device_name);
                                tgc.setSchool_class_id(school_class_id);
                                tgc.setSchool_id(school_id);
                                tgc.setCswitch(cswitch);
                                mVideoList.add(tgc);
                            }

                            if(length==0){
                                Toast.makeText(this, "暂无数据!", Toast.LENGTH_LONG).show();
                            }
                        }

                        // Fields are copied into tgInfo only when present, so a key missing from a
                        // later reply keeps its earlier value.
                        if(q.has("etime")){
                            String etime = q.getString("etime");
                            tgInfo.setEtime(etime);
                        }
                        if(q.has("stime")){
                            String stime = q.getString("stime");
                            tgInfo.setStime(stime);
                        }

                        String tgaccount = null;
                        if(q.has("tgaccount")){
                            tgaccount = q.getString("tgaccount");
                            tgInfo.setTgaccount(tgaccount);
                        }
                        String tgpwd = null;
                        if(q.has("tgpwd")){
                            tgpwd = q.getString("tgpwd");
                            tgInfo.setTgpwd(tgpwd);
                        }
                        Log.e("devlog", "tgaccount:" + tgaccount);
                        if(q.has("ip")){
                            String ip = q.getString("ip");
                            tgInfo.setIp(ip);
                        }
                        if(q.has("port")){
                            String port = q.getString("port");
                            tgInfo.setPort(port);
                        }
                        // Login starts only when tgInfo passes isCanDoLogin.
                        if(tgInfo.isCanDoLogin()){
                            //执行登录
                            doLogin();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only logged. Any cameras added before the error stay in
            // mVideoList, and loadDatas still runs from onFinish.
            e.printStackTrace();
        }
    }

    /**
     * Queues message 0 for six seconds later, which dismisses the loading tip whatever the login
     * result is. The port string is parsed as an int and narrowed to a short, so values above
     * 32767 wrap around: 40000 becomes -25536.
     */
    private void doLogin(){
        mHandler.sendEmptyMessageDelayed(0, 6000l);//若六秒没有结果进行相应处理
        mHandler.sendEmptyMessageDelayed(1, 500l);
        if(ToolUtils.isNetworkAvailable(this)){
            LoginRequest _loginReq=new LoginRequest();
            _loginReq.setServerIP(tgInfo.getIp());
            _loginReq.setServerPort(Integer.valueOf(tgInfo.getPort()).shortValue());
            _loginReq.setUser(tgInfo.getTgaccount());
            _loginReq.setPwd(tgInfo.getTgpwd());
            _loginReq.setNodeID(0l);
            _loginReq.setLoginType(TGClientSDK.TGLoginType.TGLOGIN_Person.getType());
            _loginReq.setRequestCallback(new RequestCallback(){
                public void onPostExecute(int result){
                    super.onPostExecute(result);
                    switch (result) {
                        // On result 0 the device list is requested; any other result is ignored
                        // here.
                        case 0://0表示登录成功,其他表示登录失败
                            PersonManager.getPersonManager().doGetDeviceList(null);
                            break;

                        default:
                            break;
                    }
                }
            });
            // When msgService is null, no login is sent and only the six-second dismissal runs.
            if(msgService!=null){
                msgService.doLogin(_loginReq);
            }
        }else{
            // Without a network, only this toast appears, though message 0 is already queued.
            Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returned by getCallback.
     */
    private MainCallbackImp callback = new MainCallbackImp(){

        @Override
        public void onError(int errcode) {
            Log.e("", "errcode:"+errcode);
            LoadingTipView.dismiss(VideoActivity.this);
        }

        @Override
        public void onCloudStorageQuery(final JSONObject data) {
            handler.post(new Runnable(){
                public void run(){
                    try {
                        handler.sendEmptyMessage(0);
                        parserTGData(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onGetDeviceList(final JSONObject data) {
            // A reply containing orgns is ignored, even if it also has ipc. A reply with only ipc
            // is parsed, and any other reply shows a toast.
            if(data.has("orgns")){
            }
            else if(data.has("ipc")){
                runOnUiThread(new Runnable(){
                    public void run(){
                        try {
                            // Parsed on the main thread, so the lists are not changed while the
                            // UI reads them.
                            parserTGData(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                handler.post(new Runnable(){
                    public void run(){
                        Toast.makeText(VideoActivity.this, "no data", Toast.LENGTH_SHORT).show();
                    }
                });

            }

        }
    };

    @Override
    public BaseCallback getCallback() {
        return callback;
    }




    /**
     * Matches each ipc entry to cameras by comparing nid with device_id and copies that entry's
     * online and devicestatus. It then rebuilds mVideoLiveSwitchList from the cameras whose online
     * is 1. An entry without nid leaves nid null, which matches nothing; cameras with no matching
     * entry keep their previous flags.
     */
    private void parserTGData(JSONObject _data) throws JSONException{
        Log.e("devlog", "sdk设备信息："+_data.toString());
        if(!TextUtils.isEmpty(_data.toString())&&_data.has("ipc")){
            JSONArray ipcs = _data.getJSONArray("ipc");
            // Cleared before refilling, so repeated replies do not pile up duplicates.
            mVideoLiveSwitchList.clear();
            int len = ipcs.length();

            for (int i = 0; i < len; i++) {
                JSONObject ipc = ipcs.getJSONObject(i);
                String nid = null;
                if(ipc.has("nid")){
                    nid = ipc.getString("nid");
                }
                // Every camera sharing the device_id is updated, not just the first one.
                for(int ii=0;ii<mVideoList.size();ii++){
                    TGCameras tgc = mVideoList.get(ii);
                    if(tgc.getDevice_id().equals(nid)){
                        // Both fields are read with getInt, so a matching entry that lacks either
                        // one throws JSONException. The caller logs it, and the rest of the parse
                        // is skipped.
                        int online = ipc.getInt("online");
                        tgc.setDevicestatus(ipc.getInt("devicestatus"));
                        tgc.setOnline(online);

                    }
                }
            }

            // Example: three cameras with online values 1, 0 and 1 give a switch list of two, and
            // the header then reads 2.
            for(int index=0;index<mVideoList.size();index++){
                TGCameras tgc = mVideoList.get(index);
                if(tgc.getOnline()==1)
                    mVideoLiveSwitchList.add(tgc);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The adapter is still null if no list request has finished yet.
                        // Invalidating it redraws every row from mVideoList.
                        if(videoAdapter!=null)
                            videoAdapter.notifyDataSetInvalidated();
                        tvLiveInfo.setText("当前 "+mVideoLiveSwitchList.size()+" 个直播视频在线");
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Read by onClick to start the switch screen; only parserTGData rewrites it.
     */
    private ArrayList<TGCameras> mVideoLiveSwitchList = new ArrayList<TGCameras>();

    boolean isAddSwitch = false;
    View liveTitle;
    /**
     * Only message 0 does anything here: doLogin queues it so the loading tip is dismissed six
     * seconds after each login attempt.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://六秒后取消未完成操作
                    LoadingTipView.dismiss(VideoActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses ACTION_CALL, which places the call directly and needs the CALL_PHONE
            // permission.
            Intent phoneIntent = new Intent("android.intent.action.CALL",
                    Uri.parse("tel:"+"400-555-0199"));
            //启动
            startActivity(phoneIntent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // isOnCreate makes the first resume after onCreate skip the refresh, since initViewsValue
        // already started a fetch. Every later resume calls onRefresh.
        if (isOnCreate == false) {
            onRefresh();
        }
        isOnCreate=false;
    }
    boolean isOnCreate = true;
    @Override
    protected void onDestroy() {
        // Errors from the dismissal are swallowed so that super.onDestroy still runs.
        try {
            LoadingTipView.dismiss(this);
        } catch (Exception e) {
        }

        super.onDestroy();
    }
    /**
     * Once tgInfo can log in, only the login and device-list path runs; it updates the online
     * state without fetching the cameras again. Otherwise the camera list is requested again.
     */
    public void onRefresh() {
        if(tgInfo.isCanDoLogin()){
            //执行登录
            doLogin();
        }else{
            getTGVideoList();
        }
    }

}

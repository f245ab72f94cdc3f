/*
 * Lists the online cameras handed over by VideoActivity and turns a camera's power on or off. The
 * list arrives as a Serializable intent extra and is shown through VideoLiveSwitchAdapter.
 * openOrCloseCamera sends a switch request for one camera, and also a cloud switch request when
 * that camera's cswitch is nonzero. When the switch request returns 0, the camera's devicestatus
 * is updated and updateOperateRecord reports the new state to the server.
 */
package net.obbelor.teacher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.req.CloudSwitchRequest;
import com.zentalix.yuanjian.family.Utils.req.SwitchCameraRequest;
import com.zentalix.yuanjian.family.Utils.service.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.adapter.VideoLiveSwitchAdapter;
import net.obbelor.teacher.common.LoadingTipView;
import net.obbelor.teacher.entities.TGCameras;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 视频直播开关
 *
 */
public class VideoLiveSwitchActivity extends TGBaseActivity implements View.OnClickListener{
	
	/**
	 * 返回
	 */
	private ImageView ivBack;
	
	/**
	 * 标题
	 */
	private TextView tvTitle;

	private ListView mListView;

	protected VideoLiveSwitchAdapter switchAdapter = null;

	/**
	 * 摄像头通道
	 */
	protected int cid;

	/**
	 * Holds whatever list came in the intent extra, or null if the extra is missing.
	 */
	protected List<TGCameras> mVideoSwitchList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_live_switch);
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}
	
	/**
	 * 初始化控件
	 */
	public void initFindViews(){
		this.ivBack = (ImageView)findViewById(R.id.ivBack);
		
		this.tvTitle = (TextView)findViewById(R.id.tvTitle);

		mListView = (ListView)findViewById(R.id.lv_switch_data);
	}
	
	
	
	/**
	 * 初始化控件值
	 */
	public void initViewsValue(){
		tvTitle.setText(getString(R.string.video_live_switch));

		// The cast requires the extra to be an ArrayList; VideoActivity puts one under this key.
		mVideoSwitchList = (ArrayList<TGCameras>)getIntent().getSerializableExtra("video_live_switch_list");
		switchAdapter = new VideoLiveSwitchAdapter(this, mVideoSwitchList);
		mListView.setAdapter(switchAdapter);
	}

	/**
	 * 初始化控件事件
	 */
	public void initViewsEvent(){
		this.ivBack.setOnClickListener(this);

		mListView.setFastScrollEnabled(false);
		mListView.setScrollingCacheEnabled(true);
	}
	@Override
	public void onClick(View v) {

		if(v.equals(ivBack)){
			finish();
		}
	}

	private boolean isOpen = false;
	/**
	 * 打开或关闭摄像头电源
	 */
	public void openOrCloseCamera(boolean isChecked,final TGCameras tgc) {
		isOpen = isChecked;

		// The channel is fixed at 1 for both the switch request and the cloud request.
		final SwitchCameraRequest scr = new SwitchCameraRequest();
		scr.setCid(1);//类型：int 通道id，值为1；
		// A camera parsed without device_id has "", which cannot be parsed, so the request is not
		// sent.
		long ipcId;
		try {
			// A device_id that is not a valid long, including the empty string parserData stores
			// for a missing field, stops here before any request is built.
			ipcId = Long.parseLong(tgc.getDevice_id());
		} catch (NumberFormatException e) {
			Toast.makeText(VideoLiveSwitchActivity.this, "设备序列号无效", Toast.LENGTH_LONG).show();
			return;
		}
		scr.setIpcId(ipcId);//类型：long 设备序列号；
		// nTurnOff inverts the checked state: checked sends 0 (on), unchecked sends 1 (off).
		scr.setnTurnOff(isChecked?0:1);//类型：int 0-开 1-关
		scr.setRequestCallback(new RequestCallback(){
			public void onPostExecute(int result){
				super.onPostExecute(result);
				Log.e("devlog", "result:"+result);
				if(result==0){
					// The branch follows the code the request itself carried, so devicestatus
					// becomes 1 after a turn-off and 0 after a turn-on, and the same value is
					// reported to the server.
					if(scr.getnTurnOff()==1){
						tgc.setDevicestatus(1);
                        updateOperateRecord(1, tgc);
						Toast.makeText(VideoLiveSwitchActivity.this, "关闭成功", Toast.LENGTH_LONG).show();
					}else{
						tgc.setDevicestatus(0);
                        updateOperateRecord(0, tgc);
						Toast.makeText(VideoLiveSwitchActivity.this, "打开成功", Toast.LENGTH_LONG).show();
					}

				}else{
					// Any nonzero result leaves devicestatus unchanged and shows the code.
					Toast.makeText(VideoLiveSwitchActivity.this, "平台响应码:"+result, Toast.LENGTH_LONG).show();
				}
			}
		});
		PersonManager.getPersonManager().doSwitchCamera(scr);
		// The cloud request is sent straight after the switch request without waiting for its
		// result, and only when cswitch is nonzero. parserData defaults cswitch to 1.
		int cswitch = tgc.getCswitch();
		if(cswitch!=0){
			CloudSwitchRequest csr = new CloudSwitchRequest();
			csr.setChnId(1);//类型：int 通道号，值为1；必填
			// The same device_id was already parsed above, so this parse cannot fail here.
			csr.setIpcId(Long.parseLong(tgc.getDevice_id()));//类型：long 设备序列号；必填
			csr.setSwitcher(isChecked?TGClientSDK.CloudSwitcher.ON:TGClientSDK.CloudSwitcher.OFF);//开通或关闭；必填
			csr.setRequestCallback(new RequestCallback(){
				public void onPostExecute(int result){
					super.onPostExecute(result);
					Log.e("CloudSwitchRequest", "result:"+result);
					if(result==0){
						Log.e("CloudSwitchRequest", "成功。。。。。。。。");
					}else{
						Log.e("CloudSwitchRequest", "失败。。。。。。。。");
					}

				}
			});
			PersonManager.getPersonManager().doSetCloud(csr);
		}
	}

    @Override
    public BaseCallback getCallback() {
        return null;
    }

    /**
     * 开关上传至服务器
     * @param status
     */
    private void updateOperateRecord(int status, TGCameras tgc){

        // Shows a loading dialog that onFinish dismisses after both success and failure. Posts the
        // camera's IPCdevice_id, its school id, the user and the new status (0 for on, 1 for off).
        showLoadingDialog("");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", ObbelorApplication.token);
        params.put("deviceId", tgc.getIPCdevice_id());
        params.put("schoolId", tgc.getSchool_id());
        params.put("userId", ObbelorApplication.uid);
        params.put("name", ObbelorApplication.user_name);
        params.put("status", status+"");
        params = HttpHelper.addCommParams(HttpConstants.GET_OPERATE_RECORD , params);
        client.post(HttpConstants.GET_API + HttpConstants.GET_OPERATE_RECORD, params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String content,
                                          Throwable throwable) {
                        // On failure the response body is shown as the toast text.
                        ObbelorApplication.showShortToast(content);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            int result = jsonObject.getInt("result");
                            // A nonzero result shows the server's message; success stays silent.
                            if(result != 0){
                                ObbelorApplication.showShortToast(jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
    }


	/**
	 * Message -4 dismisses the loading tip; every other code is ignored.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -4:
					LoadingTipView.dismiss(VideoLiveSwitchActivity.this);
					break;

				default:
					break;
			}
		}
	};
}

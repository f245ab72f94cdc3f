/*
 * Base for activities that talk to MsgService. onCreate starts the service so it runs apart from
 * any binding, onResume binds to it and onPause unbinds. On connection the service receives the
 * subclass's getCallback() result. msgService and isBind are meaningful only between that
 * connection and the next pause or disconnect.
 */
package net.obbelor.teacher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.zentalix.yuanjian.family.Utils.service.BaseCallback;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

public abstract class TGBaseActivity extends PortraitBaseActivity {
	
	public Handler handler;
	private  Activity activity;
	public boolean isBind = false;
	private boolean bindRequested = false;
	public BaseCallback callback;

	protected MsgService msgService;
	
	protected ServiceConnection sc = new ServiceConnection() {
		

		public void onServiceDisconnected(ComponentName name) {
			msgService.removeCallback(null);
			isBind = false;
		}

		
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			msgService = ((MsgService.MyBinder)service).getService();
			msgService.setCallback(getCallback());
			isBind = true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		activity = this;
		startService(new Intent(this,MsgService.class));
		
	}


	@Override
	protected void onResume() {
		// Binding in onResume and unbinding in onPause pairs the two across each visible period.
		bindRequested = bindService(new Intent(activity,MsgService.class), sc, Context.BIND_AUTO_CREATE);
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// isBind becomes true only in onServiceConnected. bindRequested tracks the bindService
		// call, so the unbind still happens if pause comes before the connection is made.
		if (isBind) {
			msgService.removeCallback(null);
			isBind = false;
		}
		if (bindRequested) {
			activity.unbindService(sc);
			bindRequested = false;
		}
	}


	/**
	 * Called on every new connection, so the service gets whatever this returns at that moment.
	 */
	public abstract BaseCallback getCallback();

}

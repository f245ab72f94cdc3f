// Stand-in for the JPush client SDK, which no registry serves: the receiver told when the
// push service wakes the app. With no push service nothing is ever delivered to it.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WakedResultReceiver extends BroadcastReceiver {

	public WakedResultReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

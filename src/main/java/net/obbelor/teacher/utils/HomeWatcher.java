/*
 * Registers a receiver for the system's close-dialogs broadcast and maps its reason extra to the
 * listener: homekey calls onHomePressed, recentapps calls onHomeLongPressed, and anything else is
 * ignored. startWatch and stopWatch must be paired, because unregistering a receiver that is not
 * registered throws.
 */
package net.obbelor.teacher.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells when the Home key (or, held, the recent-apps key) closes the system dialogs, between
 * startWatch and stopWatch.
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private final Context mContext;
	private OnHomePressedListener mListener;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// The listener is read on each broadcast, so it can be set or replaced after
			// startWatch; while none is set, broadcasts are dropped.
			if (mListener == null || reason == null)
				return;
			if (reason.equals("homekey"))
				mListener.onHomePressed();
			else if (reason.equals("recentapps"))
				mListener.onHomeLongPressed();
		}
	};

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS),
				Context.RECEIVER_EXPORTED);
	}

	public void stopWatch() {
		mContext.unregisterReceiver(mReceiver);
	}
}

package net.obbelor.teacher.receiver;

import android.content.Context;

import cn.jpush.android.service.WakedResultReceiver;

public class MyWakedResultReceiver extends WakedResultReceiver {

	/**
	 * Both arguments are ignored and no behaviour is added to the base class.
	 */
	MyWakedResultReceiver(Context context, int wakeType) {
	}

	/** The system instantiates a manifest receiver through its no-argument constructor. */
	public MyWakedResultReceiver() {
	}
}

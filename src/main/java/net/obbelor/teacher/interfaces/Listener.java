/*
 * Relays events to one OnReturnGrownListener. The single instance keeps it in a static field, each
 * add replaces the previous listener, and firing forwards the three values only when one is set.
 */
package net.obbelor.teacher.interfaces;

public class Listener {

	private static final Listener instance = new Listener();

	// 私有化构造方法
	private Listener() {

	}

	public static Listener getInstance() {

		return instance;
	}

	private static OnReturnGrownListener returnPrivateListener = null;
	/**
	 * 
	 * 添加消息监听器 @param listener
	 */
	public void addReturnPrivateChangedListener(OnReturnGrownListener listener) {
		returnPrivateListener = listener;
		
	}
	/***
	 * 触发更新监听
	 */
	public void OnReturnPrivateListener(int position,int viewid,
			Object obj) {
		if (returnPrivateListener != null) {
			returnPrivateListener.OnReturnPrivateChanged(position,viewid,obj);
		}
	}
}

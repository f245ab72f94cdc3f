/*
 * Callback taking two ints and an object, fired through Listener.
 */
package net.obbelor.teacher.interfaces;

/**
 * 
 * 返回班级动态
 * 
 */
public interface OnReturnGrownListener {

	void OnReturnPrivateChanged(int id, int position, Object obj);

}

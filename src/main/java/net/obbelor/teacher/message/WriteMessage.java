/*
 * Integer message codes for the write-notify screens; each constant has its own value.
 */
package net.obbelor.teacher.message;

/**
 * 写通知相关消息
 *
 */
public class WriteMessage {
	public static final int SUCCESSMSG = 0;
	
	
	public static final int PHOTOGRAPH = 17;
	
	public static final int WRITER_SUCCESS_MSG = 20;
	
	public static final int OPENPHONE = 18;
	
	public static final int WRITEROLELIST = 19;
}

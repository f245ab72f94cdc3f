/*
 * Holds integer constants named for success, failure, overdue, course-update stages and several
 * actions; each of the nine values is distinct.
 */
package net.obbelor.teacher;

public class CourseMessage {
	// 成功
	public static final int SUCCESSMSG = 0;

	public static final int PHOTOGRAPH = 17;

	public static final int OPENPHONE = 18;

	public static final int WRITEROLELIST = 19;

	/* 失败信息 */
	public static final int FAILURE = 51;

	public static final int OVERDUE = -4;

	/* 更新课表 */
	public static final int UPDATECOURSE = 48;
	public static final int UPDATE_COURSE_ITEM_SUCCESS = 49;
	public static final int UPDATE_COURSE_START = 50;

}

/*
 * Carries one growth-record upload: its text, target class and parent ids, picture paths,
 * scheduling and status values, plus a progress listener and a stop flag. Only plain fields and
 * two small methods are defined here; the code that performs the upload lives elsewhere.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 教育心情Entity
 */

public class GrowthRecordUploadEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 0文本,1图片，2视频,3语音
	 */
	public String type;

	public UploadListener mUploadListener;

	public boolean stoped;

	/**
	 * 教育心情 内容
	 */
	public String content = "";

	/**
	 * 班级id
	 */
	public String cids;

	/**
	 * 家长id
	 */
	public String uids;

	/**
	 * 图片 uri
	 */
	public List<String> mPictureList;
	/**
	 * 教育心情id
	 */
	public int nid;
	/**
	 * 教育心情模版id
	 */
	public int tid;

	/**
	 * 发送类型（草稿，定时发送，以及正常发送）
	 */
	public int uploadType = 0;
	/**
	 * 附件的存储位置
	 */
	public String attach_local = "";
	/**
	 * 定时任务时间
	 */
	public String attach_time = "";
	/**
	 * 发布类型
	 */
	public String ptype;
	/**
	 * 附件的大小
	 */
	public String attach_size = "";
	/**
	 * 教育心情上传的唯一标识
	 */
	public String uuid;

	/**
	 * 是否共享给其他老师
	 */
	public int share_teacher = 0;

	/**
	 * 教育心情上传状态 0:正在发布 1：发送失败
	 */
	public int upload_status = 0;

	public String utype;
	public String schoold;
	public String classid;
	public String personsName;

	/**
	 * Only raises the flag; an upload stops only if the code running it checks stoped.
	 */
	public void stop() {

		stoped = true;
	}

	public interface UploadListener {
		public void updateProgress(int progress);

		public void onFinish();
	}

	/**
	 * Replaces the picture path at index i and does nothing when mPictureList is null. An index
	 * outside the list throws IndexOutOfBoundsException.
	 */
	public void updataList(String localPath, int i) {
		if (mPictureList != null) {
			mPictureList.set(i, localPath);
		}
	}
}

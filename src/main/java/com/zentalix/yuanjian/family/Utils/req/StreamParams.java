/*
 * Holds the parameters of one stream playback request as mutable bean fields with getters and
 * setters, alongside integer play-status codes ranging from -1 to 5. The class neither validates
 * nor links its fields, and each one stays at its default of zero or null until its setter is
 * called.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class StreamParams {

    /**
     * 成功
     */
    public static final int PLAY_STATUS_SUCCESS = 0;
    /**
     *没网络连接
     */
    public static final int PLAY_STATUS_NONENET = 1;
    /**
     *	连接失败
     */
    public static final int PLAY_STATUS_OFFLINE = 2;
    /**
     * 服务器已关闭
     */
    public static final int PLAY_STATUS_CLOSED = 3;
    public static final int PLAY_STATUS_NONETIME = 4;
    /**
     * 没有历史照片和历史视频
     */
    public static final int PLAY_STATUS_NO_HISTORY_TIME = 5;
    /**
     * 其它错误
     */
    public static final int PLAY_STATUS_OTHER = -1;

	/**
	 * Setters store values as given and check nothing, so a getter returns 0 or null for any field
	 * never set.
	 */
	private long nid;
    private int cid;
    /**
     * Start and end times stay raw strings that the class never parses or compares, so their
     * format and order are left to whoever fills them.
     */
    private String starttime;
    private String endtime;
    private int fileId;
    private int playType;
    private int recordType;
    private String name;
    private int status;

	public int getCid() {
		return cid;
	}

	public String getEndtime() {
		return endtime;
	}

	public int getFileId() {
		return fileId;
	}

	public String getName() {
		return name;
	}

	public long getNid() {
		return nid;
	}

	public int getPlayType() {
		return playType;
	}

	public int getRecordType() {
		return recordType;
	}

	public String getStarttime() {
		return starttime;
	}

	public int getStatus() {
		return status;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNid(long nid) {
		this.nid = nid;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

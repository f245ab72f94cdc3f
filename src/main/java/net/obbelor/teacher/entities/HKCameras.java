package net.obbelor.teacher.entities;

/**
 * A live camera of the school, filled from the cameras list of the video reply; desc is the name
 * shown and liveUrl the stream to open.
 */
public class HKCameras {
	private Long id;
	private String cameraNodeId, LVSsid, cid, desc, liveUrl, sid;
	private int isPublic, status;

	public HKCameras() {
	}

	public void setCameraNodeId(String cameraNodeId) {
		this.cameraNodeId = cameraNodeId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLVSsid(String LVSsid) {
		this.LVSsid = LVSsid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLiveUrl() {
		return liveUrl;
	}

	public void setLiveUrl(String liveUrl) {
		this.liveUrl = liveUrl;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

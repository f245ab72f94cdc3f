// Stand-in for the camera SDK's request to seek in a cloud recording, by percent.
package com.zentalix.yuanjian.family.Utils.req;

public class SeekVodRequest {
	String seekTime;
	int filePercent;

	public void setSeekTime(String seekTime) {
		this.seekTime = seekTime;
	}

	public void setFilePercent(int filePercent) {
		this.filePercent = filePercent;
	}

	public int getFilePercent() {
		return filePercent;
	}
}

package net.obbelor.teacher.entities;

/**
 * Progress of a download: bytes done, total bytes and the local path.
 */
public class DownloadAttachment {
	private long current;
	private long size;
	private String path;

	public DownloadAttachment() {
	}

	public void setCurrent(long current) {
		this.current = current;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

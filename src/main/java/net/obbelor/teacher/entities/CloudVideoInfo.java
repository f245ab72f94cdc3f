package net.obbelor.teacher.entities;

import java.io.Serializable;

/**
 * A recorded cloud video; id is the file id to play.
 */
public class CloudVideoInfo implements Serializable {

	private static final long serialVersionUID = 6052839147102937465L;
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}

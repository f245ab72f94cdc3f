package net.obbelor.teacher.entities;

/**
 * The count of unread messages and the head image of the latest sender.
 */
public class NewMegIndexEntity {
	private int num;
	private String headurl;

	public NewMegIndexEntity() {
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
}

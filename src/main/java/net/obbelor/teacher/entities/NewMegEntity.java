package net.obbelor.teacher.entities;

import android.text.TextUtils;

/**
 * An unread comment or like on one of the teacher's records. The ne* fields describe the record
 * it was left on.
 */
public class NewMegEntity {
	private String userId, name, headUrl, content, time, neContent, nePic;
	private int isZan, neNid, neUserId;

	public NewMegEntity() {
	}

	/** True when the message carries no comment text, as a like does. */
	public boolean nullContent() {
		return TextUtils.isEmpty(content);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsZan() {
		return isZan;
	}

	public void setIsZan(int isZan) {
		this.isZan = isZan;
	}

	public String getNeContent() {
		return neContent;
	}

	public void setNeContent(String neContent) {
		this.neContent = neContent;
	}

	public void setNeNid(int neNid) {
		this.neNid = neNid;
	}

	public void setNeUserId(int neUserId) {
		this.neUserId = neUserId;
	}

	public String getNePic() {
		return nePic;
	}

	public void setNePic(String nePic) {
		this.nePic = nePic;
	}
}

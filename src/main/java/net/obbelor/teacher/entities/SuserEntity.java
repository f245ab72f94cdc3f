/*
 * Holds one leave entry as a plain bean; getDTime is its only derived value, built from the two
 * second-based times.
 */
package net.obbelor.teacher.entities;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A child on leave. leavetype: 0 personal, 1 sick, 2 other; begintime and endtime are in seconds.
 */
public class SuserEntity {
	private String userid, name, days, reason, hurl;
	/**
	 * The times are int seconds, and getDTime multiplies them by 1000L: in int arithmetic,
	 * 1,500,000,000 × 1000 would overflow past 2,147,483,647.
	 */
	private int leavetype, begintime, endtime;

	public SuserEntity() {
	}

	/** The leave period as "MM-dd HH:mm~MM-dd HH:mm". */
	public String getDTime() {
		// A new formatter is made on each call, in the default zone and locale; the pattern has no
		// year, so a leave that crosses New Year shows no year change.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		return format.format(new Date(begintime * 1000L)) + "~"
				+ format.format(new Date(endtime * 1000L));
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLeavetype() {
		return leavetype;
	}

	public void setLeavetype(int leavetype) {
		this.leavetype = leavetype;
	}

	public void setBegintime(int begintime) {
		this.begintime = begintime;
	}

	public void setEndtime(int endtime) {
		this.endtime = endtime;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setHurl(String hurl) {
		this.hurl = hurl;
	}
}

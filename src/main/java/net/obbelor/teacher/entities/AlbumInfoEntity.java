/*
 * Serializable album record whose public fields are assigned directly by callers, with a toString
 * for logging. isNew compares the last-update date udate with a cutoff exactly three days before
 * the current moment.
 */
package net.obbelor.teacher.entities;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlbumInfoEntity implements Serializable {

	private static final long serialVersionUID = 5059015207985257245L;

	public String id;
	public String name;
	public String logo;
    public int count;
    public String sid;
    public String cid;
    public String uid;
    public String uname;
    public String cdate;
    public String udate;
    public int lh;
    public int lw;

    // updated within the last three days
    @SuppressLint("SimpleDateFormat")
    public boolean isNew()
    {
        boolean isNew = false;
        Calendar cal = Calendar.getInstance();
        // Dates are parsed with this date-only pattern, so udate resolves to midnight in the
        // default time zone. A new formatter is built on each call, so no SimpleDateFormat
        // instance is shared between calls.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // The cutoff keeps the current time of day. If it is now 15:00 on day D, the cutoff is
        // 15:00 on day D-3: a udate of D-3 (midnight) is not new, while D-2 is.
        cal.add(java.util.Calendar.DATE, -3);

        try {
            Date date = df.parse(udate);
            Date today = cal.getTime();
            // A date exactly equal to the cutoff also counts as new.
            isNew = today.getTime() <= date.getTime();
        } catch (ParseException e) {
            // Text that does not parse as yyyy-MM-dd leaves the result false.
            e.printStackTrace();
        }

        return isNew;
    }

	@Override
	public String toString() {
		return "AlbumInfoEntity{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", logo='" + logo + '\'' +
				", count=" + count +
				", sid='" + sid + '\'' +
				", cid='" + cid + '\'' +
				", uid='" + uid + '\'' +
				", uname='" + uname + '\'' +
				", cdate='" + cdate + '\'' +
				", udate='" + udate + '\'' +
				", lh=" + lh +
				", lw=" + lw +
				'}';
	}
}

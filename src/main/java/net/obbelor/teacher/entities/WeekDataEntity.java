/*
 * Holds a week's Monday and Sunday as plain strings, set through the two-argument constructor or
 * the setters and shown by toString. Their format is not parsed or checked.
 */
package net.obbelor.teacher.entities;

public class WeekDataEntity {

	private String monday;
	private String sunDay;

	public String getMonday() {
		return monday;
	}

	public void setMonday(String monday) {
		this.monday = monday;
	}

	public String getSunDay() {
		return sunDay;
	}

	public void setSunDay(String sunDay) {
		this.sunDay = sunDay;
	}

	public WeekDataEntity(String monday, String sunDay) {
		super();
		this.monday = monday;
		this.sunDay = sunDay;
	}

	public WeekDataEntity() {
		super();
	}

	@Override
	public String toString() {
		return "WeekDataEntity [monday=" + monday + ", sunDay=" + sunDay + "]";
	}

}

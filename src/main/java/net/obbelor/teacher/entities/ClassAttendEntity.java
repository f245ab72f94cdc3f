/*
 * Plain attendance record for one class: a name, a class id, a total headcount and an attended
 * count, plus two values derived from those counts.
 */
package net.obbelor.teacher.entities;

public class ClassAttendEntity {

	private String name;
	private String  ClassId;
	private int Num;
	private int stuAttend;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getClassId() {
		return ClassId;
	}
	public void setClassId(String classId) {
		ClassId = classId;
	}
	public int getNum() {
		return Num;
	}
	public void setNum(int num) {
		Num = num;
	}
	public int getStuAttend() {
		return stuAttend;
	}
	/**
	 * The leave count is not stored; it is recomputed from the current Num and stuAttend on each
	 * call.
	 */
	public int getLeaveNum(){
		return Num-stuAttend;
	}
	/**
	 * Integer percentage, truncated rather than rounded: with 7 of 9 attending, 700/9 is 77,
	 * giving "77%".
	 */
	public String getAttendRate(){
		int scaled = stuAttend*100;
		int rate = scaled/Num;
		
		return rate+"%";
	}
	public void setStuAttend(int stuAttend) {
		this.stuAttend = stuAttend;
	}
	
	
	
}

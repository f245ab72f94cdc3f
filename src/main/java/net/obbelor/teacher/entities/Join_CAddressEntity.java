package net.obbelor.teacher.entities;

/**
 * A province, city or district of the c_address table; PCid is the parent's Cid, "0" at the top.
 */
public class Join_CAddressEntity {
	public String Cid;
	public String Name;
	public String PCid;

	public Join_CAddressEntity() {
	}

	public String getCid() {
		return Cid;
	}

	public String getName() {
		return Name;
	}
}

/*
 * Declares saving one region address record and looking up address lists by a parent-linked id or
 * by cid.
 */
package net.obbelor.teacher.db;

import java.util.ArrayList;

import net.obbelor.teacher.entities.Join_CAddressEntity;

public interface ICAddressDao{
	
	public abstract void saveCaddress(Join_CAddressEntity model);
	
	public abstract ArrayList<Join_CAddressEntity> getAddressList(String pidcid);
		
	public abstract ArrayList<Join_CAddressEntity> getAddress(String cid);
	
}

/*
 * Declares storage for address book child entries, one list per login user, saved, read and
 * deleted by group or parent id and a ptype value.
 */
package net.obbelor.teacher.db;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.entities.AddressBookEntity;

public interface IAddressBookChildDao {

	public abstract boolean saveAddressBookChildList(String loginUid, int i,
			List<AddressBookEntity> addressBookEntityList, int pType);

	public abstract ArrayList<AddressBookEntity> getAddressBookChildList(
			String loginUid, int ptype, int parentId);
	/**
	 * This overload selects entries by a string of group ids and a role id instead of by a single
	 * parent id.
	 */
	public abstract ArrayList<AddressBookEntity> getAddressBookChildList(
			String loginUid, String mGroupids,int roleId) ;

	public abstract boolean deleteAddressBookChildListByGroupIdUid(
			String loginUid, int mGroupid, int pType);
}

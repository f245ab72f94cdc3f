/*
 * Declares storage for address book groups per login user: saving a list under a parent id,
 * reading a list or one group by id, and deleting by ptype.
 */
package net.obbelor.teacher.db;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.entities.AddressBookGroupEntity;

public interface IAddressBookGroupDao {

	public abstract boolean saveAddressBookGroupList(String loginUid,
			List<AddressBookGroupEntity> addressBookGroupList, int parentId);

	public abstract ArrayList<AddressBookGroupEntity> getAddressBookGroupList(
			String loginUid, int parentId);
    /**
     * Returns a single group, matched by login user, group id and parent id.
     */
    public abstract AddressBookGroupEntity getAddressBookGroupEntity(
			String loginUid,int groupId,int parentId);

	public abstract boolean deleteAddressBookGroupListByUid(String loginUid,
			int pType);
}

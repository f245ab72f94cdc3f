/*
 * Declares adding one family member record and reading every family member stored for a login
 * user.
 */
package net.obbelor.teacher.db;

import java.util.ArrayList;

import net.obbelor.teacher.entities.FamilyMemberEntity;

public interface IFamilyMemberDao {

	public abstract boolean addOneFamilyMember(FamilyMemberEntity familyMemberEntity);

	public abstract ArrayList<FamilyMemberEntity> getFamilyMemberList(String loginUid);

}

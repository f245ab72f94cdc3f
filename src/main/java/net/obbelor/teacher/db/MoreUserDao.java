package net.obbelor.teacher.db;

import java.util.ArrayList;

import net.obbelor.teacher.entities.MoreUser;

public interface MoreUserDao {

	/**
	 * 保存
	 * @param  model
	 */
	public abstract void saveUser(MoreUser model);
	/**
	 * 查询所有
	 */
	public abstract ArrayList<MoreUser> getUerList();
	
	/**
	 * 删除用户
	 * @param  userName
	 */
	public abstract void delUser(String userName);
	
}

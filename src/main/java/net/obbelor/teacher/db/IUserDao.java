package net.obbelor.teacher.db;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.entities.UserEntity;

public interface IUserDao {
    /**
     * 将UserEntity保存到本地数据库
     * @param userEntity
     * @return boolean
     */
    public boolean addUserEntity(UserEntity userEntity);

    /**
     * 批量保存UserEntity
     * @param userEntityList
     * @return boolean
     */
    public boolean saveUserEntityList(List<UserEntity> userEntityList);

    /**
     * 获取UserEntity列表
     * @return ArrayList<UserEntity>
     */
    public ArrayList<UserEntity> getUserEntityList();

    /**
     * 获取useentity
     * @return
     */
    public UserEntity getUserEntityByUidPtype(String uid,String ptype);
}

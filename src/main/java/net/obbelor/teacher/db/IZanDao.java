package net.obbelor.teacher.db;

import java.util.List;

import net.obbelor.teacher.entities.ZanEntity;

public interface IZanDao {
    /**
     * 把List<ZanEntity>保存到本地数据库
     * @param zanEntityList
     * @return boolean
     */
    public boolean saveZanList(String recordId,List<ZanEntity> zanEntityList);

    /**
     * 
     * 通过recordId删除点赞内容
     * @param recordId
     * @return boolean
     */
    public boolean deleteZanListByRecordId(String recordId);
}

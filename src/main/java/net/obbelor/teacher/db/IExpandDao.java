package net.obbelor.teacher.db;

import net.obbelor.teacher.entities.ExpandEntity;

public interface IExpandDao {
    /**
     * 保存本地数据库
     * @param expandEntity
     * @return boolean
     */
    public boolean saveExpandEntity(ExpandEntity expandEntity);

    /**
     * 查询分享拓展字段
     * @param recordId
     * @return ExpandEntity
     */
    public ExpandEntity getExpandEntity(String recordId);

    /**
     * 删除对应的拓展字段
     * @param recordId
     * @return
     */
    public boolean deleteExpandEntity(String recordId);
}

package net.obbelor.teacher.db;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.entities.GrowthRecordEntity;

public interface IGrowthRecordDao {

    /**
     * 将loginUid和GrowthRecordEntity保存到本地数据库
     * 
     * @param loginUid
     * @param growthRecordEntity
     * @return boolean
     */
    public abstract boolean addGrowthRecord(String loginUid, GrowthRecordEntity growthRecordEntity);

    /**
     * 将loginUid,nid和GrowthRecordEntity保存到本地数据库
     * 
     * @param nid
     * @param loginUid
     * @param growthRecordEntity
     * @return boolean
     */
    public abstract boolean updateGrowthRecord(int nid, String loginUid,
            GrowthRecordEntity growthRecordEntity);

    /**
     * 将loginUid,List<GrowthRecordEntity>保存到本地数据库
     * 
     * @param loginUid
     * @param growthRecordEntities
     * @param ct
     * @return boolean
     */
    public abstract boolean saveGrowthRecordList(String loginUid,
            List<GrowthRecordEntity> growthRecordEntities, String ct, String uid,boolean isAdd);

    /**
     * 根据loginUid获取GrowthRecordEntityList
     * 
     * @param loginUid
     * @return ArrayList<GrowthRecordEntity>
     */
    public abstract ArrayList<GrowthRecordEntity> getGrowthRecordList(String loginUid, String ct,
            String uid);

    /**
     * 根据loginUid和nid删除一条成长记录
     * 
     * @param loginUid
     * @param nid
     * @return boolean
     */
    public abstract boolean deleteOneGrowthRecord(String loginUid, String nid);

    /**
     * 根据loginUid删除成长记录
     * 
     * @param loginUid
     * @return boolean
     */
    public abstract boolean deleteGrowthRecordListByLoginuid(String loginUid);
}

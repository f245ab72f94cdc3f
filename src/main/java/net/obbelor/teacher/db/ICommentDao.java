package net.obbelor.teacher.db;

import java.util.List;

import net.obbelor.teacher.entities.CommentEntity;

public interface ICommentDao {
    /**
     * 把List<CommentEntity>保存到本地数据库
     * @param commentEntityList
     * @return boolean
     */
    public boolean saveCommentList(String recordId,List<CommentEntity> commentEntityList);

    /**
     * 通过recordId删除评论内容
     * @param recordId
     * @return boolean
     */
    public boolean deleteCommentListByRecordId(String recordId);
}

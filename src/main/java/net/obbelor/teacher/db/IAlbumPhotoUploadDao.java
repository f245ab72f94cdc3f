package net.obbelor.teacher.db;

import java.util.List;

import net.obbelor.teacher.entities.PhotoInfoEntity;

public interface IAlbumPhotoUploadDao {

	/**
	 * 保存专辑照片上传表
	 * @param photoInfoEntity
	 * @return
	 */
	public abstract boolean savePhotolist(List<PhotoInfoEntity> photoInfoEntity);
	
	/**
	 * 保存专辑照片上传表
	 * @param photoInfoEntity
	 * @return boolean
	 */
	public abstract boolean savePhotoEntity(PhotoInfoEntity photoInfoEntity);
	
	/**
	 * 获取照片上传表的queue
	 * 
	 * @return List<PhotoInfoEntity>
	 */
	public abstract List<PhotoInfoEntity> getAlbumPhotoUploadList();

	/**
	 * 删除化照片
	 * @param mPhoto
	 * @return
	 */
	public boolean deletePhotoList(List<PhotoInfoEntity> mPhoto);

	/**
	 * 删除化照片
	 * @param photoInfoEntity
	 * @return
	 */
	public boolean deletePhoto(PhotoInfoEntity photoInfoEntity);
}

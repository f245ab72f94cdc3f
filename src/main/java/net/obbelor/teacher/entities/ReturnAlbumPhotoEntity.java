/*
 * Holds a reply listing an album's photos: a result code, a message and a list of PhotoInfoEntity
 * items. Gson's SerializedName fills the list from the JSON key query.
 */
package net.obbelor.teacher.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查看相册里面的照片
 */

public class ReturnAlbumPhotoEntity implements Serializable {

    private static final long serialVersionUID = -1012251912322369379L;
    public int result;
    public String message;
    @SerializedName("query")
    public ArrayList<PhotoInfoEntity> photolist;

    @Override
    public String toString() {
        return "ReturnAlbumPhotoEntity{" +
                "result=" + result +
                ", message='" + message + '\'' +
                ", photolist=" + photolist +
                '}';
    }
}

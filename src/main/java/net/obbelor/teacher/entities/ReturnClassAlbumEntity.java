/*
 * Holds a reply to a class album upload: a result code, a message and a list of ClassAlbumEntity
 * items. Gson's SerializedName fills the list from the JSON key query.
 */
package net.obbelor.teacher.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**老师上传的班级相册照片 和服务器返回的信息比对
 */

public class ReturnClassAlbumEntity implements Serializable {

    private static final long serialVersionUID = -6228174732558442073L;
    public int result;
    public String message;
    @SerializedName("query")
    public ArrayList<ClassAlbumEntity> classAlbumList;

    @Override
    public String toString() {
        return "ReturnClassAlbumEntity{" +
                "result=" + result +
                ", message='" + message + '\'' +
                ", classAlbumList=" + classAlbumList +
                '}';
    }
}

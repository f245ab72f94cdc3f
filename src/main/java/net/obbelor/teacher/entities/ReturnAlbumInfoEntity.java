/*
 * Holds an album listing reply: a result code, a message and a list of AlbumInfoEntity items.
 * Gson's SerializedName fills the list from the JSON key query instead of the field name.
 */
package net.obbelor.teacher.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 返回相册信息
 */
public class ReturnAlbumInfoEntity implements Serializable {

    private static final long serialVersionUID = -4914032906657726780L;
    public int result;
    public String message;
    @SerializedName("query")
    public ArrayList<AlbumInfoEntity> albumlist;

    @Override
    public String toString() {
        return "ReturnAlbumInfoEntity{" +
                "result=" + result +
                ", message='" + message + '\'' +
                ", albumlist=" + albumlist +
                '}';
    }
}
